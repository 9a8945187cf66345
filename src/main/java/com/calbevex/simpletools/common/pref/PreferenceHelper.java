/*
 * Typed settings over the string store. Every getter reads the current file, parses the value and
 * falls back to the default when the key is absent, and every setter writes the value's string
 * form at once.
 */
package com.calbevex.simpletools.common.pref;

/**
 * The app's settings, read and written from both processes through a FilePrefStore in
 * prefStoreDirectory (the app's files directory, set by whoever starts first).
 */
public class PreferenceHelper {

	/**
	 * Must be set before the first get or put, since every call looks the store up by this
	 * directory.
	 */
	public static String prefStoreDirectory;

	private static FilePrefStore store() {
		return FilePrefStore.getInstance(prefStoreDirectory);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		String value = store().get(key);
		// parseBoolean answers true only for "true" in any letter case, so any other stored text
		// reads as false, not as the default.
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	public static int getInt(String key, int defValue) {
		String value = store().get(key);
		try {
			return value == null ? defValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// Text that is not a whole number, e.g. "abc" or "3.5", gives the default.
			return defValue;
		}
	}

	public static long getLong(String key, long defValue) {
		String value = store().get(key);
		try {
			return value == null ? defValue : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static String getString(String key, String defValue) {
		String value = store().get(key);
		return value == null ? defValue : value;
	}

	public static void putBoolean(String key, boolean value) {
		store().put(key, String.valueOf(value));
	}

	public static void putInt(String key, int value) {
		store().put(key, String.valueOf(value));
	}

	public static void putLong(String key, long value) {
		store().put(key, String.valueOf(value));
	}

	public static void putString(String key, String value) {
		// A null value removes the key, so a later getString answers its default.
		store().put(key, value);
	}
}
