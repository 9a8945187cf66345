package com.calbevex.easytouch.pink.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * Empty screen that MainSplashActivity starts on the OPPO R9tm while the first-run guide shows.
 * It closes when the guide sends "com.calbevex.easytouch.guide.oppor9.complete".
 */
public class OPPOR9BlankActivity extends Activity {
    static final String ACTION_GUIDE_COMPLETE = "com.calbevex.easytouch.guide.oppor9.complete";

    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_GUIDE_COMPLETE);
        // From Android 13 a receiver registered at run time says whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(completeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(completeReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(completeReceiver);
        super.onDestroy();
    }
}
