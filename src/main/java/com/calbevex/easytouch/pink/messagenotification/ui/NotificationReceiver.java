package com.calbevex.easytouch.pink.messagenotification.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the open message list when a notification is captured or removed: 50 ms later the
 * list is resized and redrawn. The list itself is edited by the service.
 */
final class NotificationReceiver extends BroadcastReceiver {
    private final EasyTouchNotificationActivity dialog;

    NotificationReceiver(EasyTouchNotificationActivity dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.calbevex.easytouch.pink.action_capture_notification".equals(action)
                || "com.calbevex.easytouch.pink.action_cancel_notification".equals(action)) {
            dialog.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.updateListHeight();
                    dialog.adapter.notifyDataSetChanged();
                }
            }, 50);
        }
    }
}
