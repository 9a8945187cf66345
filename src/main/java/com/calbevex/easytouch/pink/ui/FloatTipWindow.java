/*
 * Shows a short text in its own overlay window and removes it after a delay. showText sets the
 * text and returns the same object, so a call can chain into show(). show adds the inflated
 * TextView to the WindowManager once and schedules hideRunnable on the handler, and hide takes the
 * view out again. Whether the view has a parent is the only state that tells if the window is up.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.simpletools.common.log.Logger;

/**
 * A toast drawn in the app's own overlay window, for systems (MIUI) that hide the toasts of apps
 * in the background. show() puts the text up near the bottom of the screen for two seconds.
 */
public final class FloatTipWindow {

    /**
     * Tag for the exception logs written when adding or removing the view fails.
     */
    private static final String TAG = "FloatTipWindow";
    private static final long SHOW_TIME = 2000L;

    private final WindowManager windowManager;
    private final TextView textView;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so this object
     * must be created on a thread that has one, and hide runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public FloatTipWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent, so getParent() stays null until show adds the view; that null
        // is the "not shown" test.
        textView = (TextView) View.inflate(context, R.layout.float_tip_window, null);
    }

    public FloatTipWindow showText(String text) {
        textView.setText(text);
        return this;
    }

    /** Shows the window, or keeps it up two seconds longer when it is already shown. */
    public void show() {
        // Dropping the pending hide first restarts the timer: show at 0 s and again at 1.5 s hides
        // at 3.5 s.
        handler.removeCallbacks(hideRunnable);
        if (textView.getParent() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // Not focusable and not touchable, so keys and touches go to the app beneath, as with
            // a toast.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // With BOTTOM gravity, y is the distance up from the bottom edge.
            params.y = textView.getResources().getDimensionPixelSize(R.dimen.float_tip_bottom_offset);
            params.windowAnimations = android.R.style.Animation_Toast;
            try {
                windowManager.addView(textView, params);
            } catch (Exception e) {
                Logger.logException(TAG, e);
                // Returning here skips the postDelayed below, so a failed add schedules no hide.
                return;
            }
        }
        handler.postDelayed(hideRunnable, SHOW_TIME);
    }

    private void hide() {
        // The parent check makes hide do nothing when the view is already gone.
        if (textView.getParent() != null) {
            try {
                windowManager.removeView(textView);
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
    }
}
