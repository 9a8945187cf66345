/*
 * Shows a short toast of a fixed action string for any broadcast it receives, without reading the
 * intent.
 */
package com.calbevex.easytouch.pink.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NotificationActionBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "com.calbevex.intent.action.ITEM_CLICK",
				Toast.LENGTH_SHORT).show();
	}
}
