/*
 * Device admin receiver that passes every broadcast to DeviceAdminReceiver unchanged, so default
 * admin callbacks handle them.
 */
package com.calbevex.easytouch.pink.broadcastreceiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/***
 * 设置锁屏Admin
 */
public class LockScreenAdmin extends DeviceAdminReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
