package com.tapjoy;

/** Stand-in for the Tapjoy SDK (see TapjoyConnect): its log switch. */
public class TapjoyLog {
	public static void enableLogging(boolean enable) {
	}
}
