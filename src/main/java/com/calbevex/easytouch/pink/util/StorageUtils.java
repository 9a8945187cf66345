/*
 * Reports whether external storage is mounted for reading and writing; a read-only mount gives
 * false.
 */
package com.calbevex.easytouch.pink.util;

import android.os.Environment;

public final class StorageUtils {
	private static final String TAG = "SdCardUtils";

	public static boolean isSdCardMounted() {
		String sdStatus = Environment.getExternalStorageState();
		return sdStatus.equals(Environment.MEDIA_MOUNTED);
	}
}
