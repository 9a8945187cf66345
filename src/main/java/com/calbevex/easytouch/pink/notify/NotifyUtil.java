/*
 * Wraps a NotificationManager and a NotificationCompat builder tied to one notification id given
 * at construction, and offers a static helper to give any builder a big-picture style.
 */
package com.calbevex.easytouch.pink.notify;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

@SuppressLint("NewApi")
public final class NotifyUtil {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    private int notificationId;

    @SuppressWarnings("unused")
    private static final String TAG = "NotifyUtil";

    /**
     * Uptime in milliseconds at construction, cast to int.
     */
    int createdTime = (int) SystemClock.uptimeMillis();

    private Context context;

    public NotifyUtil(Context context, int notifyId) {
        notificationId = notifyId;
        this.context = context;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this.context);
    }

    /**
     * Static and independent of any instance: sets the big picture and the large icon shown when
     * the notification is expanded, then installs the style on the builder passed in.
     */
    public static void setBigPictureStyle(NotificationCompat.Builder builderTemp, Bitmap largeIcon, Bitmap bitmap) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(bitmap);
        bigPictureStyle.bigLargeIcon(largeIcon);
        builderTemp.setStyle(bigPictureStyle);
    }

}
