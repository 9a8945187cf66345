/*
 * Device-admin receiver that adds no behavior: every broadcast goes straight to
 * DeviceAdminReceiver's own handling.
 */
package com.calbevex.easytouch.pink;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class LockScreenAdmin extends DeviceAdminReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

}
