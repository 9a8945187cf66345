package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

/** Stand-in for the Facebook app-events logger: the activation goes to the system log. */
public class AppEventsLogger {

	public static void activateApp(Application application) {
		Log.d("AppEventsLogger", "activate " + application.getPackageName());
	}
}
