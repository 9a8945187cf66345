/*
 * Sends usage data to two services: an event with a single type attribute to Umeng, and screen
 * views and events to the Google Analytics Tracker held by the Application.
 */
package com.calbevex.easytouch.pink.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calbevex.easytouch.Application;

import java.util.HashMap;

public final class AnalyticsTracker {

    public static void reportEventWithType(final Context context,
            final String event, String type) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", type);
        MobclickAgent.onEvent(context, event, hashMap);
    }
    
	public static void trackScreenView(String screenName) {
        Tracker tracker = Application.getTracker();
		// The screen name stays set on the shared tracker, so later hits sent through it also
		// carry it.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public static void trackEvent(String category, String action, String label) {
        Tracker tracker = Application.getTracker();
		// A null or empty label is left off the event rather than sent as an empty string.
		if(TextUtils.isEmpty(label)) {
            tracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.build());
		}else {
            tracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.build());
		}

	}
}
