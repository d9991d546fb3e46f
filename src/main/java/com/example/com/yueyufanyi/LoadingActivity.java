/*
 * An activity that only runs the base creation step; it sets no layout and keeps no state of its
 * own.
 */
package com.example.com.yueyufanyi;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

public class LoadingActivity extends SherlockActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
