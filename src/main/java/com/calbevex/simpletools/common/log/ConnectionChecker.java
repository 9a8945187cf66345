/*
 * Static device helpers: network state from the connectivity service, free memory from the
 * activity manager, and a once-only flag per key kept through PreferenceHelper, whose store
 * directory must be set before isFirstTime runs. isNetworkAvailable answers exactly as
 * isConnected.
 */
package com.calbevex.simpletools.common.log;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbevex.simpletools.common.pref.PreferenceHelper;

public class ConnectionChecker {

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service there is no network to report, so the answer is false
		// rather than an exception.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isConnected(context);
	}

	/** Free memory of the device in bytes. */
	public static long getAvailableMemory(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		return info.availMem;
	}

	/** True the first time it is asked for the given key, false after. */
	public static boolean isFirstTime(String key) {
		String flag = "first_time_" + key;
		// A missing flag reads as true, so the first call writes false and answers true, and every
		// later call for the key reads false.
		if (PreferenceHelper.getBoolean(flag, true)) {
			PreferenceHelper.putBoolean(flag, false);
			return true;
		}
		return false;
	}
}
