/*
 * For every broadcast it receives, shows a short toast containing the ACTION_ITEM_CLICK string,
 * whatever the incoming intent's action or extras.
 */
package com.calbevex.easytouch.pink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NotificationActionBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_ITEM_CLICK = "com.calbevex.intent.action.ITEM_CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, ACTION_ITEM_CLICK, Toast.LENGTH_SHORT).show();
    }

}
