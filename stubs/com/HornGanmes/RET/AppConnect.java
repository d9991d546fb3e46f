// Stand-in for the ad and points SDK, which no registry serves: ads are on (AdFlag "1"), the ads and
// the offer wall are plain placeholders, and the points balance starts at 0 (unpaid).
package com.HornGanmes.RET;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AppConnect {

	private static AppConnect instance;
	private int points;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void initPopAd(Context context) {
	}

	/** The service's online parameters for this app: only AdFlag is set. */
	public String getConfig(String key, String defaultValue) {
		return "AdFlag".equals(key) ? "1" : defaultValue;
	}

	public void showPopAd(Context context) {
		Toast.makeText(context, "插屏广告", Toast.LENGTH_SHORT).show();
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "积分墙", Toast.LENGTH_SHORT).show();
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("积分", points);
	}

	public View getPopAdView(Context context) {
		TextView view = new TextView(context);
		view.setText("广告");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xFF1565C0);
		return view;
	}

	public void close() {
		instance = null;
	}
}
