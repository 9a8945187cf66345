package com.calbevex.easytouch.pink.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.calbevex.easytouch.ui350.ETGuildTipActivity;
import com.calbevex.simpletools.common.log.Logger;

/**
 * Blank screen that opens the system settings page a feature needs and then lays the matching
 * tip (ETGuildTipActivity) over it: 20 notification access, 33 usage access (recent apps), 34
 * the accessibility service. Any other type only brings the app to the front for a moment, which
 * some systems require before the app may switch a radio or the flashlight.
 */
public class GuideBlankActivity extends Activity {

    private static final String TAG = "GuideBlankActivity";
    public static final int TYPE_NOTIFICATION_ACCESS = 20;
    public static final int TYPE_USAGE_ACCESS = 33;
    public static final int TYPE_ACCESSIBILITY = 34;

    private final Handler handler = new Handler();

    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, GuideBlankActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int type = getIntent().getIntExtra("type", -1);
        String settingsAction = null;
        if (type == TYPE_NOTIFICATION_ACCESS) {
            settingsAction = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
        } else if (type == TYPE_USAGE_ACCESS) {
            settingsAction = Settings.ACTION_USAGE_ACCESS_SETTINGS;
        } else if (type == TYPE_ACCESSIBILITY) {
            settingsAction = Settings.ACTION_ACCESSIBILITY_SETTINGS;
        }
        if (settingsAction == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000L);
            return;
        }
        try {
            startActivity(new Intent(settingsAction));
        } catch (Exception e) {
            // Without the page there is nothing to explain.
            Logger.logException(TAG, e);
            finish();
            return;
        }
        // The tip goes over the settings page once that page is up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ETGuildTipActivity.showTip(GuideBlankActivity.this, type);
                finish();
            }
        }, 500L);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
