package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics (Play services, not served by any registry): hands out Trackers that log. */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
