package com.calbevex.easytouch.pink.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calbevex.simpletools.common.log.Logger;

/**
 * Base of the app's floating dialogs. Such a dialog sits in a system window over other apps, so
 * nothing closes it when the user leaves with the home or recent-apps key; this one listens for
 * the system-dialog close while it is shown and dismisses itself.
 */
public class HomeKeyDialog extends Dialog {

    private static final String TAG = "HomeKeyDialog";

    private boolean receiverRegistered = false;

    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra("reason");
            // The power menu ("globalactions") leaves the dialog up.
            if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                if (isShowing()) {
                    dismiss();
                }
            }
        }
    };

    public HomeKeyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            getContext().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                getContext().unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
    }
}
