/*
 * Package-manager queries: the activities that answer a main launcher intent, and whether an app
 * carries a system flag.
 */
package com.calbevex.simpletools.common.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

public class InstalledAppsProvider {

	/** The launcher activities of the installed apps. */
	public static List<ResolveInfo> queryLauncherApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	public static boolean isSystemApp(ApplicationInfo info) {
		// Either flag counts, so a system app that has an installed update still answers true.
		return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
	}
}
