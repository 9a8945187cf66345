/*
 * Calls LifecycleTracker.killSelf when it receives the KILL_MYSELF action and ignores every other
 * action.
 */
package com.calbevex.easytouch.pink.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevex.simpletools.common.log.LifecycleTracker;

public class KillSelfBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from the constant side means a null action simply fails the test.
		if ("com.calbevex.intent.action.KILL_MYSELF".equals(intent.getAction())) {
		    LifecycleTracker.killSelf();
		}
	}

}
