/*
 * Receiver whose onReceive compares the action with PACKAGE_REPLACED and takes no step either way,
 * so broadcasts have no effect.
 */
package com.calbevex.easytouch.pink.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdatePackageReplacedReceiver  extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		action.equals("android.intent.action.PACKAGE_REPLACED");
	}

}
