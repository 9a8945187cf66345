/*
 * Broadcast receiver whose onReceive does nothing, so any delivered broadcast has no effect.
 */
package com.calbevex.easytouch.pink.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppWidgetUpdateReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
