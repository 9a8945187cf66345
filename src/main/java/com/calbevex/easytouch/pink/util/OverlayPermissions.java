/*
 * Checks and requests Android's draw-over-other-apps and modify-system-settings permissions. Both
 * are only needed from API 23 on; below that, overlays are reported as allowed and the requests do
 * nothing.
 */
package com.calbevex.easytouch.pink.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Method;

public final class OverlayPermissions {
	private static final String logTag = "PermissionUtils";

	public static boolean canDrawOverlays(Context ctx) throws ClassNotFoundException, NoSuchMethodError,
			ReflectiveOperationException {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		} else {
			// Looked up by reflection so it also builds against older SDKs
			Class<?> settingsClass = Class.forName("android.provider.Settings");
			Method canDrawOverlaysMethod = settingsClass.getMethod("canDrawOverlays", Context.class);
			// Static method, so the receiver is null, and the Boolean result is unboxed.
			return (Boolean) canDrawOverlaysMethod.invoke(null, ctx);
		}
	}

	public static void requestOverlayPermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			String packageName = activity.getPackageName();
			Intent i = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + packageName));
			// The user's choice comes back to the activity's onActivityResult with request code
			// 10001.
			activity.startActivityForResult(i, 10001);
		}
	}
	
	public static void requestWriteSettings(Context activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			String packageName = activity.getPackageName();
			Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + packageName));
			// Needed because a non-Activity context can only start an activity in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}
}
