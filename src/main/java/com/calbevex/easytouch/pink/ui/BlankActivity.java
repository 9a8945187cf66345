package com.calbevex.easytouch.pink.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Transparent screen shown over the lock screen. Showing it asks the system to put an insecure
 * keyguard away, so that what the panel opens next can be seen. It either finishes at once
 * (launch with keep false) or stays until setOverlayVisible(false) or until something covers it.
 */
public class BlankActivity extends Activity {

    private static WeakReference<BlankActivity> current;
    /** True while a kept screen was closed by setOverlayVisible(false) and may come back. */
    private static boolean hiddenByCall = false;

    private boolean keep;
    private final Handler handler = new Handler();

    public static void launch(Context context, boolean keep) {
        Intent intent = new Intent(context, BlankActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("keep", keep);
        context.startActivity(intent);
    }

    /** Closes the kept screen, or brings back the one closed by the previous call. */
    public static void setOverlayVisible(Context context, boolean visible) {
        BlankActivity activity = current == null ? null : current.get();
        if (!visible) {
            if (activity != null && activity.keep && !activity.isFinishing()) {
                hiddenByCall = true;
                activity.finish();
            }
        } else if (hiddenByCall) {
            hiddenByCall = false;
            launch(context, true);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keep = getIntent().getBooleanExtra("keep", false);
        current = new WeakReference<BlankActivity>(this);
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        if (!keep) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once covered it has done its job.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (current != null && current.get() == this) {
            current = null;
        }
        super.onDestroy();
    }
}
