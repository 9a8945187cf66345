package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's start-up (an analytics and sign-in service): keeps the context. */
public class FacebookSdk {

	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
