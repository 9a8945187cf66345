package com.calbevex.easytouch.pink.util;

/**
 * Where the float button stood before the soft keyboard pushed it up. isNeedRelocation is set
 * when the button is moved for the keyboard and cleared once it is put back to gButtonY.
 */
public final class FloatKeyboardMonitor {
	public static boolean isNeedRelocation = false;
	public static int gButtonY;
}
