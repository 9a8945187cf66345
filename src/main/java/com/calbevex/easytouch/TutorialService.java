package com.calbevex.easytouch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.easytouch.ui350.MainSplashActivity;

/**
 * Started by ETGuildTipActivity when a float window tip is dismissed, with the "action" extra
 * "check_floatwindow". When the float window is allowed by then, the app is opened again from the
 * splash, which continues the start flow; otherwise nothing happens. The service stops itself
 * after each command.
 */
public class TutorialService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getStringExtra("action");
        if ("check_floatwindow".equals(action) && VendorUtils.isAutoStartEnabled(getApplicationContext())) {
            Intent splash = new Intent(getApplicationContext(), MainSplashActivity.class);
            splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splash);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
