/*
 * Reacts to a change in the observed ringtone setting by redrawing panel slots and asking the
 * service to post the notification again.
 */
package com.calbevex.easytouch.pink.notify;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.calbevex.easytouch.EasyTouchService;

// 铃声
public final class RingtoneObserver extends ContentObserver {
    final CustomNotificationPanel panel;

    public RingtoneObserver(CustomNotificationPanel customNotificationPanel, final Handler handler) {
        super(handler);
        this.panel = customNotificationPanel;
    }

    @Override
    public final void onChange(final boolean selfChange) {
        if (panel.notification != null) {
            final RemoteViews contentView = panel.notification.contentView;
            // The RINGTONE key matches no specific case in refreshItemsForUri, so only the slots
            // redrawn for every URI, flashlight, ringer and sync, are updated.
            panel.refreshItemsForUri(contentView, Settings.System.getUriFor(Settings.System.RINGTONE));
            panel.notification.contentView = contentView;
            panel.context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
        }
    }
}
