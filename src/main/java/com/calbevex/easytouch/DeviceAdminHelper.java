package com.calbevex.easytouch;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the request that makes this app a device admin, which the lock screen action needs.
 */
public final class DeviceAdminHelper {

	/** Starts DeviceAdminAddActivity; it locks the screen once the user grants the admin. */
	public static void openDeviceAdminSettings(Context context) {
		Intent intent = new Intent(context, DeviceAdminAddActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
