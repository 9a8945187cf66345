/*
 * Pairs a Context with a Notification that callers build and store in the public field.
 */
package com.calbevex.easytouch.pink.notify;

import android.app.Notification;
import android.content.Context;

public final class NotificationHolder {

    public Context context;
    public Notification notification;

    public NotificationHolder(Context context) {
        this.context = context;
    }
}
