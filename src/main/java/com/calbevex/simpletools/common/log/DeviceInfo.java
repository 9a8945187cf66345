/*
 * Reads the app's own manifest meta-data for a channel name. It answers an empty string when the
 * entry is absent, and also when the package lookup fails, after logging that failure as a
 * warning.
 */
package com.calbevex.simpletools.common.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DeviceInfo {

	/** The distribution channel named by the manifest's UMENG_CHANNEL meta-data, or "". */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException("DeviceInfo", e);
		}
		return "";
	}
}
