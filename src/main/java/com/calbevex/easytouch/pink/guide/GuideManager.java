/*
 * Single shared holder for the guide's float button, the app's WindowManager and the guide
 * notification. The float button's listeners call into it: showing the button refreshes its alpha,
 * and a click posts a notification that hides the button. The same notification id is used for
 * posting and cancelling, so cancelNotification() clears exactly what showNotification() posted.
 */
package com.calbevex.easytouch.pink.guide;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.simpletools.common.log.Logger;

public final class GuideManager {

    public Context context;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Assigned by callers, not by this class; updateAlpha() needs it set, while the other methods
     * skip a null button.
     */
    public FloatImageButton floatButton = null;

    private static final String TAG = "FloatGuideButton";

    /**
     * Created on the constructing thread, so that thread needs a Looper.
     */
    Handler handler = new Handler();

    private static GuideManager instance;

    private GuideManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The context from the first call is kept for the life of the singleton; contexts passed later
     * are ignored.
     */
    public static GuideManager getInstance(Context context) {
        if (null == instance) {
            instance = new GuideManager(context);
        }
        return instance;
    }

    public final void updateAlpha() {
        // Adds 25 to the assistive-touch alpha so the guide button looks a little more opaque, for
        // example 100 becomes 125 on Drawable's 0–255 scale.
        int alpha = AssistiveTouchLogic.getInstance().getAlpha() + 25;
        floatButton.getFloatButton().getBackground().setAlpha(alpha);
    }

    /**
     * Posts a notification whose tap sends the show-button broadcast, then hides the float button
     * so only the notification remains.
     */
    public final void showNotification() {
        // show notification
        PendingIntent contentIntent = PendingIntent.getBroadcast(
                context, (int) System.currentTimeMillis(),
                new Intent("com.calbevex.easytouch.guide.notification.button.show"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher));
        builder.setContentTitle(context.getResources().getString(R.string.easy_touch_in_here));
        builder.setContentText(context.getResources()
                .getString(R.string.click_here_back_to_screen));
        builder.setContentIntent(contentIntent);

        builder.setPriority(Notification.PRIORITY_DEFAULT);

        builder.setTicker(context.getResources().getString(R.string.easy_touch_in_here));
        // Auto-cancel is off, so tapping does not remove the notification; it stays until
        // cancelNotification() clears id 30002.
        builder.setAutoCancel(false);
        Notification notification = builder.build();

        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 30002 means a new call replaces the existing notification rather than
            // stacking a second one.
            notificationManager.notify(30002, notification);
        }

        // hide the float button while the notification is shown
        hideFloatButton();
    }

    public final void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(30002);
    }

    /**
     * Only hides the view; it stays attached to the window, unlike removeFloatButton().
     */
    public final void hideFloatButton() {
        if (floatButton != null) {
            floatButton.setVisibility(View.GONE);
        }
    }

    /**
     * The field is cleared only when removeView succeeds, so after a failure a later call can try
     * again; every exception is logged, not rethrown.
     */
    public final synchronized void removeFloatButton() {
        try {
            if (windowManager == null) {
                return;
            }
            if (floatButton != null) {
                try {
                    windowManager.removeView(floatButton);
                    floatButton = null;
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
    }
}
