/*
 * Builds and caches the ongoing notification that a foreground service can show, in one of two
 * styles chosen by an int stored in shared preferences. buildNotification reads that stored type
 * on every call. Type 1 and unknown values yield null, type 2 yields a plain launcher notification
 * kept in a NotificationHolder, and type 3 yields a quick-settings style panel kept in a
 * CustomNotificationPanel. Each holder builds its notification once and reuses it afterwards; the
 * panel also registers its settings observers and broadcast receiver at that first build.
 * saveNotificationType stores a new type and broadcasts the change.
 */
package com.calbevex.easytouch.pink.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.notify.CustomNotificationPanel;
import com.calbevex.easytouch.pink.notify.AirplaneModeObserver;
import com.calbevex.easytouch.pink.notify.BluetoothObserver;
import com.calbevex.easytouch.pink.notify.BrightnessModeObserver;
import com.calbevex.easytouch.pink.notify.BrightnessObserver;
import com.calbevex.easytouch.pink.notify.LocationObserver;
import com.calbevex.easytouch.pink.notify.RingtoneObserver;
import com.calbevex.easytouch.pink.notify.RotationObserver;
import com.calbevex.easytouch.pink.notify.NotificationHolder;
import com.calbevex.easytouch.ui350.MainSplashActivity;
import com.calbevex.easytouch.ui350.NotificationSettingActivity350;

/**
 * Process-wide singleton whose two holders are created lazily and live as long as the instance, so
 * switching the type back and forth reuses whatever each holder already built.
 */
public final class ForegroundNotificationManager
{
    public static final String TAG = "ForegoundNotificationManager";
    /**
     * Set on the first getInstance call and never cleared here.
     */
    public static ForegroundNotificationManager instance;
    /**
     * Points at whichever holder buildNotification used last; it keeps its previous value when the
     * stored type is 1 or unknown.
     */
    public Object currentNotifier;
    /**
     * Kept for the instance's lifetime and used both to create the holders and to read and write
     * the preferences.
     */
    private Context appContext;
    private NotificationHolder notifier;
    private CustomNotificationPanel panelNotifier;

    private ForegroundNotificationManager(Context context)
    {
        appContext = context;
    }

    /**
     * Creates the instance lazily; once it exists, the context argument is ignored, so only the
     * first caller's context is kept.
     */
    public static ForegroundNotificationManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ForegroundNotificationManager(context);
        }
        return instance;
    }

    public final Notification buildNotification()
    {

        // The type is re-read on each call, so a saved change takes effect at the next build
        // without any reset. Example: on API level 10 or lower with nothing saved the type is 1
        // and this returns null; on later levels the default 3 selects the custom panel.
        int type = loadNotificationType();

        if (type == 1)
        {
            return null;
        }


        if (type == 2)
        {          //普通通知模式

            if (notifier == null)
            {
                notifier = new NotificationHolder(appContext);
            }
            currentNotifier = notifier;
            NotificationHolder holder = notifier;
            // Built only once per holder; later calls return the cached object, so new strings or
            // icons are not picked up while this holder keeps its notification.
            if (holder.notification == null)
            {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setComponent(new ComponentName(holder.context, MainSplashActivity.class));
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The request code is the current time in milliseconds narrowed to int, keeping
                // only its low 32 bits.
                PendingIntent contentIntent = PendingIntent.getActivity(holder.context,
                        (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(holder.context);
                String model = Build.MODEL;
                // 未知机型或 HUAWEI T8951 使用透明小图标
                if (!TextUtils.isEmpty(model) && !"HUAWEI T8951".equalsIgnoreCase(model))
                {
                    builder.setSmallIcon(R.drawable.ic_notification);
                }
                else
                {
                    builder.setSmallIcon(R.drawable.transparent);
                }
                builder.setLargeIcon(BitmapFactory.decodeResource(holder.context.getResources(), R.drawable.ic_launcher));
                // Minimum priority ranks this ongoing notification below other notifications in
                // the shade.
                builder.setPriority(NotificationCompat.PRIORITY_MIN);
                builder.setContentTitle(holder.context.getString(R.string.notification_foreground_title));
                builder.setContentText(holder.context.getString(R.string.notification_foreground_text));
                builder.setContentIntent(contentIntent);
                holder.notification = builder.build();
                // Plain assignment replaces every flag the builder set, leaving
                // FLAG_FOREGROUND_SERVICE as the only flag.
                holder.notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            }
            return holder.notification;
        }

        if (type == 3)
        {         //自定义通知模式

            if (panelNotifier == null)
            {
                panelNotifier = new CustomNotificationPanel(appContext);
            }
            currentNotifier = panelNotifier;
            CustomNotificationPanel panel = panelNotifier;
            if (panel.notification == null)
            {
                String brand = Build.BRAND;
                RemoteViews views;
                // One brand gets its own layout variant; a null brand falls through to the default
                // layout.
                if (brand != null && brand.equalsIgnoreCase("Meizu"))
                {
                    views = new RemoteViews(panel.context.getPackageName(), R.layout.notification_custom_meizu);
                }
                else
                {
                    views = new RemoteViews(panel.context.getPackageName(), R.layout.notification_custom);
                }
                // Slot 6 views are resolved by resource name at run time; getIdentifier returns 0
                // when a name is absent from the chosen layout.
                int itemId = panel.context.getResources().getIdentifier("item_6", "id", panel.context.getPackageName());
                int iconId = panel.context.getResources().getIdentifier("icon_6", "id", panel.context.getPackageName());
                int indicatorId = panel.context.getResources().getIdentifier("indicator_6", "id", panel.context.getPackageName());
                // Slot 6 becomes a shortcut: it is shown, its indicator is hidden, it gets the
                // settings icon, and it opens the notification settings screen.
                views.setViewVisibility(itemId, View.VISIBLE);
                views.setViewVisibility(indicatorId, View.INVISIBLE);
                views.setImageViewResource(iconId, R.drawable.icon_to_notification_setting);
                Intent intent = new Intent(panel.context, NotificationSettingActivity350.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                int requestCode = (int) (System.currentTimeMillis() + 6L);
                PendingIntent settingIntent = PendingIntent.getActivity(panel.context, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(itemId, settingIntent);
                // The panel receives the views only after slot 6 is set up and before they are
                // attached to the builder.
                panel.populateItems(views);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(panel.context);
                String model = Build.MODEL;
                if (!TextUtils.isEmpty(model) && !"HUAWEI T8951".equalsIgnoreCase(model))
                {
                    builder.setSmallIcon(R.drawable.ic_notification);
                }
                else
                {
                    builder.setSmallIcon(R.drawable.transparent);
                }
                builder.setPriority(NotificationCompat.PRIORITY_MIN);
                builder.setContent(views);
                // Tapping the notification body opens the same settings screen as slot 6.
                builder.setContentIntent(settingIntent);
                panel.notification = builder.build();
                // The RemoteViews are also assigned to contentView directly after build, in
                // addition to setContent.
                panel.notification.contentView = views;
                // As in the plain branch, this assignment overwrites all builder flags.
                panel.notification.flags = Notification.FLAG_FOREGROUND_SERVICE;

                // 监听系统设置的变化，以刷新通知面板
                panel.context.getContentResolver()
                        .registerContentObserver(Settings.System.getUriFor("screen_brightness"), true,
                        new BrightnessObserver(panel, panel.handler));
                // Like the brightness observer above, each observer gets the panel and its handler
                // and watches its URI including descendants. They are registered only when this
                // holder's notification is first built, so repeated calls do not add more
                // registrations.
                panel.context.getContentResolver()
                        .registerContentObserver(Settings.System.getUriFor("screen_brightness_mode"), true,
                        new BrightnessModeObserver(panel, panel.handler));
                panel.context.getContentResolver()
                        .registerContentObserver(Settings.System.getUriFor("airplane_mode_on"), true,
                        new AirplaneModeObserver(panel, panel.handler));
                panel.context.getContentResolver()
                        .registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), true,
                        new RotationObserver(panel, panel.handler));
                panel.context.getContentResolver()
                        .registerContentObserver(Settings.System.getUriFor("bluetooth_on"), true,
                        new BluetoothObserver(panel, panel.handler));
                // Location providers are read from the secure settings table, unlike the other
                // URIs, which come from the system table.
                panel.context.getContentResolver()
                        .registerContentObserver(Settings.Secure.getUriFor("location_providers_allowed"), true,
                        new LocationObserver(panel, panel.handler));
                panel.context.getContentResolver()
                        .registerContentObserver(Settings.System.getUriFor("ringtone"), true,
                        new RingtoneObserver(panel, panel.handler));

                // One receiver handles the panel's own click and customisation actions, a refresh
                // action, and system connectivity, Bluetooth, sync, ringer and data-state
                // broadcasts.
                IntentFilter filter = new IntentFilter();
                filter.addAction(CustomNotificationPanel.ACTION_ITEM_CLICK);
                filter.addAction(CustomNotificationPanel.ACTION_CUSTOM_CHANGED);
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
                filter.addAction("android.media.RINGER_MODE_CHANGED");
                filter.addAction("android.intent.action.ANY_DATA_STATE");
                filter.addAction("com.custom.refresh.panel.message");
                panel.context.registerReceiver(panel.receiver, filter);
            }
            // Later calls return the cached panel notification without registering anything again.
            return panel.notification;
        }
        // Any stored type other than 1, 2 or 3 also yields null.
        return null;
    }

    /**
     * commit writes synchronously before the broadcast is sent, so a receiver that calls
     * loadNotificationType reads the new value; the type also travels in the intent extra under
     * the same key.
     */
    public final void saveNotificationType(int type)
    {
        SharedPreferences prefs = appContext.getSharedPreferences("notification_config", Context.MODE_PRIVATE);
        prefs.edit().putInt("foreground_notification",
                type).commit();

        Intent intent = new Intent(EasyTouchService.ACTION_FOREGROUND_NOTIFICATION_CHANGED);
        intent.putExtra("foreground_notification", type);
        appContext.sendBroadcast(intent);
    }

    public final int loadNotificationType()
    {
        SharedPreferences prefs;
        // The default depends on the platform: API level 10 and lower fall back to 1 (no
        // notification) and later levels to 3 (custom panel); a saved value always takes
        // precedence.
        if (Build.VERSION.SDK_INT <= 10)
        {
            prefs = appContext.getSharedPreferences("notification_config", Context.MODE_PRIVATE);
            return prefs.getInt("foreground_notification", 1);

        } else
        {
            prefs = appContext.getSharedPreferences("notification_config", Context.MODE_PRIVATE);
            return prefs.getInt("foreground_notification", 3);
        }
    }
}
