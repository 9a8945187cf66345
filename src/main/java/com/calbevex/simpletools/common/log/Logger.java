/*
 * Thin wrappers over the platform log. error and logError write at error level, logException at
 * warning, both log overloads at info and logDebug at debug, and each Throwable also becomes the
 * message through String.valueOf.
 */
package com.calbevex.simpletools.common.log;

import android.util.Log;

/** The app's log. */
public class Logger {

	public static void error(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}

	public static void logError(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}

	public static void logException(String tag, Throwable e) {
		Log.w(tag, String.valueOf(e), e);
	}

	public static void log(String tag, Throwable e) {
		Log.i(tag, String.valueOf(e), e);
	}

	public static void log(String message) {
		Log.i("Logger", message);
	}

	public static void logDebug(String tag, String message) {
		Log.d(tag, message);
	}
}
