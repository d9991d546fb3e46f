/*
 * Static state shared across the app: the saved translation count and the ad flag read at startup.
 */
package com.example.com.yueyufanyi;

public class Setting {

	public static int totaltranCount = 0;
	public static String isShowAdString = "0";
}
