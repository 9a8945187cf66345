/*
 * Builds and maintains a quick-toggle notification made of six slots. Each slot is loaded from the
 * notification_config preferences as a kind: brightness, ringer, rotation, flashlight, Bluetooth,
 * mobile data, Wi-Fi, GPS, airplane mode, sync or an app shortcut. populateItems and bindItem draw
 * the slots into the notification's RemoteViews. A tap broadcasts ACTION_ITEM_CLICK back to
 * receiver, which checks permissions and calls applyItemAction to flip the setting. System
 * broadcasts and the companion ContentObservers redraw affected slots through refreshItems or
 * refreshItemsForUri. These refresh paths edit the shared contentView in place and then broadcast
 * ACTION_UPDATE_FOREGROUND_NOTIFICATION so the service posts it again.
 */
package com.calbevex.easytouch.pink.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.bean.NotificationItem;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.easytouch.pink.util.OverlayPermissions;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.easytouch.ui350.ETGuildTipActivity;
import com.calbevex.simpletools.common.log.Logger;
import com.root.shell.RootChecker;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 自定义通知栏
 */
public class CustomNotificationPanel {
    private static final String TAG = "CustomNotification";
    /**
     * On this action receiver rebuilds every slot with populateItems, including its click intent,
     * rather than doing a per-kind refresh.
     */
    public static final String ACTION_CUSTOM_CHANGED = CustomNotificationPanel.class.getName() + ".CUSTOM_NOTIFICATION_CHANGED";
    /**
     * Each non-shortcut slot's PendingIntent fires this action. The broadcast is limited to this
     * package and carries the tapped NotificationItem in the extra named item.
     */
    public static final String ACTION_ITEM_CLICK = CustomNotificationPanel.class.getName() + ".NOTIFICATION_ITEM_CLICK";

    public Context context;
    /**
     * This class never assigns it. While it is null, the observers and receiver skip refreshes and
     * applyItemAction does nothing. Its contentView is changed in place and assigned back as the
     * same object.
     */
    public Notification notification;
    /**
     * A static cache of the notification_config preferences, opened lazily by getNotificationStyle
     * or loadItem and then shared by every instance.
     */
    public static SharedPreferences prefs = null;

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that built
     * this object. It shows the delayed guide tip (message 7), retries a failed refresh broadcast,
     * and carries root-command results back from worker threads.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    // 打开系统设置界面后显示引导提示
                    ETGuildTipActivity.showTip(FacebookSdk.getApplicationContext(), 35);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Single dispatcher for every action this object handles. The custom-change and item-click
     * blocks sit outside the later if/else chain, but neither action matches anything in that
     * chain, so each broadcast takes at most one branch.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            System.out.println(">>.action=" + action);
            if (action.equals(ACTION_CUSTOM_CHANGED) && notification != null) {
                final RemoteViews contentView = notification.contentView;
                populateItems(contentView);
                notification.contentView = contentView;
                context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
            }
            if (action.equals(ACTION_ITEM_CLICK)) {
                final NotificationItem item = (NotificationItem) intent.getSerializableExtra("item");
                // 旋转、亮度、铃声、GPS 需要修改系统设置的权限
                final boolean needsWriteSettings = item.kind == 3 || item.kind == 1 || item.kind == 2 || item.kind == 8;
                // Kinds 3, 1, 2 and 8 write system settings. Example: tapping brightness (kind 1)
                // on API 26 without WRITE_SETTINGS collapses the shade, starts the request and
                // queues message 7 for 300 ms later. The tap itself is not replayed after the
                // grant. Below API 23 the check is skipped.
                if (needsWriteSettings && Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
                    collapsePanels();
                    OverlayPermissions.requestWriteSettings(context);
                    handler.sendEmptyMessageDelayed(7, 300L);
                } else if (item.kind == 4) {
                    // Flashlight taps always go through the camera-permission activity, and the
                    // toggle happens only on grant.
                    collapsePanels();
                    requestCameraPermission(intent);
                } else {
                    // applyItemAction only edits the views, so the broadcast that posts the
                    // notification again has to follow it here.
                    applyItemAction(intent);
                    context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
                }
            }
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Connectivity changes redraw only Wi-Fi (7) and mobile-data (6) slots;
                // refreshItems applies that filter.
                if (notification != null) {
                    final RemoteViews contentView = notification.contentView;
                    refreshItems(contentView, intent);
                    notification.contentView = contentView;
                    context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The Bluetooth indicator is redrawn only from this branch (kind 5 slots), because
                // applyItemAction changes the setting without touching the view.
                if (notification != null) {
                    final RemoteViews contentView = notification.contentView;
                    refreshItems(contentView, intent);
                    notification.contentView = contentView;
                    context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
                }
            } else if (action.equals("com.android.sync.SYNC_CONN_STATUS_CHANGED")
                    || action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                // Sync and ringer changes redraw every configured slot.
                if (notification != null) {
                    final RemoteViews contentView = notification.contentView;
                    refreshItems(contentView, intent);
                    notification.contentView = contentView;
                    final Intent refreshIntent = new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION);
                    // If sendBroadcast throws IllegalStateException, the broadcast is retried
                    // once, 5 seconds later, on handler. The retry has no catch of its own.
                    try {
                        context.sendBroadcast(refreshIntent);
                    } catch (final IllegalStateException e) {
                        Logger.error(TAG, e);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                context.sendBroadcast(refreshIntent);
                            }
                        }, 5000L);
                    }
                }
            } else if ((action.equals("android.intent.action.ANY_DATA_STATE")
                    || action.equals("com.custom.refresh.panel.message")) && notification != null) {
                // applyItemAction sends com.custom.refresh.panel.message when the ringer moves
                // from vibrate to silent, so that step also redraws every slot.
                final RemoteViews contentView = notification.contentView;
                refreshItems(contentView, intent);
                notification.contentView = contentView;
                context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
            }
        }
    };

    public CustomNotificationPanel(final Context context) {
        // Only stores the context. handler is bound to the creating thread's Looper, so the object
        // must be built on a thread that has one.
        this.context = context;
    }

    // 申请相机权限后再切换手电筒
    private void requestCameraPermission(final Intent intent) {
        // The click intent is kept so that, on grant, applyItemAction can toggle the flashlight
        // from it. Both grant and denial end by sending ACTION_PERMISSION_RESULT.
        PermissionActivity.launch(context, new PermissionCallback() {
            @Override
            public final void onGranted() {
                applyItemAction(intent);
                context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
                sendPermissionFinished();
            }

            @Override
            public final void onDenied() {
                sendPermissionFinished();
            }
        }, new String[]{"android.permission.CAMERA"},
                R.drawable.per_camera, R.string.dialog_info_flashlight, R.string.flashlight_permission_tip);
    }

    private void sendPermissionFinished() {
        context.sendBroadcast(new Intent(EasyTouchService.ACTION_PERMISSION_RESULT));
    }

    /**
     * 对所有子项进行布局赋值
     *
     * @param remoteViews
     */
    public final RemoteViews populateItems(final RemoteViews remoteViews) {
        // Redraws slots 0 to 5 from preferences. An empty slot (loadItem returns null) is hidden
        // with GONE; otherwise it is shown, its icon is bound and a click PendingIntent is
        // attached. Container ids are looked up by name, and a missing item_i gives id 0.
        for (int i = 0; i < 6; i++) {
            final int containerId = context.getResources().getIdentifier("item_" + i, "id", context.getPackageName());
            final NotificationItem item = loadItem(context, i);
            if (item != null) {
                remoteViews.setViewVisibility(containerId, View.VISIBLE);
                bindItem(remoteViews, item);

                PendingIntent pi;
                // App shortcuts start their activity straight from the notification, without going
                // through receiver. Their package and class names come from preferences and are
                // empty strings if never saved.
                if (item.kind == 100) {
                    final Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.setClassName(item.packageName, item.className);
                    // Within one pass each slot gets its own request code (current millis plus i,
                    // cut to 32 bits), so the six PendingIntents stay separate.
                    // FLAG_UPDATE_CURRENT lets a reused code take the new extras. Example: at
                    // millis T, slot 2 gets (int)(T+2).
                    final int requestCode = (int) (System.currentTimeMillis() + i);
                    pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                } else {
                    final int requestCode = (int) (System.currentTimeMillis() + i);
                    // The serialized item carries its type, which later chooses the views that
                    // applyItemAction and bindItem redraw.
                    final Intent intent = new Intent(ACTION_ITEM_CLICK);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("item", item);
                    pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                remoteViews.setOnClickPendingIntent(containerId, pi);
            } else {
                remoteViews.setViewVisibility(containerId, View.GONE);
            }
        }
        return remoteViews;
    }

    /**
     * 刷新item
     *
     * @param remoteViews
     * @param intent
     */
    public final void refreshItems(final RemoteViews remoteViews, final Intent intent) {
        // Reloads every slot from preferences and redraws only those the action affects.
        // Connectivity redraws kinds 7 and 6, Bluetooth state redraws kind 5, and sync, ringer,
        // data state and the custom refresh message redraw all kinds. Any other action changes
        // nothing.
        final int notificationStyle = getNotificationStyle(context);
        final String action = intent.getAction();
        for (int i = 0; i < 6; i++) {
            final int containerId = context.getResources().getIdentifier("item_" + i, "id", context.getPackageName());
            final int iconView = context.getResources().getIdentifier("icon_" + i, "id", context.getPackageName());
            final int indicator = context.getResources().getIdentifier("indicator_" + i, "id", context.getPackageName());
            final NotificationItem item = loadItem(context, i);
            if (item != null) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (7 == item.kind || 6 == item.kind) {
                        bindItem(remoteViews, item);
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    if (5 == item.kind) {
                        bindItem(remoteViews, item);
                    }
                } else if (action.equals("com.android.sync.SYNC_CONN_STATUS_CHANGED")
                        || action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION) || action.equals("android.intent.action.ANY_DATA_STATE") || action.equals("com.custom.refresh.panel.message")) {
                    bindItem(remoteViews, item);
                }
            }
        }
    }

    /**
     * 绑定数据
     *
     * @param remoteViews
     * @param item
     */
    private void bindItem(final RemoteViews remoteViews, final NotificationItem item) {

        final int notificationStyle = getNotificationStyle(context);
        // View ids come from item.type, the slot index, so an item must carry the slot it was
        // loaded for. For example, type 3 binds item_3, icon_3 and indicator_3.
        final int containerId = context.getResources().getIdentifier("item_" + item.type, "id", context.getPackageName());
        final int iconView = context.getResources().getIdentifier("icon_" + item.type, "id", context.getPackageName());
        final int indicator = context.getResources().getIdentifier("indicator_" + item.type, "id", context.getPackageName());

        switch (item.kind) {
            case 1: // 亮度
                if (AssistiveTouchLogic.getInstance().isAutoBrightnessEnabled(context)) {
                    remoteViews.setImageViewResource(iconView, getIconResource("screen_auto"));
                } else {
                    final int brightness = AssistiveTouchLogic.getInstance().getScreenBrightness(context);
                    // Manual brightness (0 to 255) picks one of three icons: 50 or less shows min,
                    // 51 to 175 shows half, and above 175 shows max. For example, 120 shows
                    // screen_half.
                    if (brightness <= 50) {
                        remoteViews.setImageViewResource(iconView, getIconResource("screen_min"));
                    } else if (brightness > 50 && brightness <= 175) {
                        remoteViews.setImageViewResource(iconView, getIconResource("screen_half"));
                    } else {
                        remoteViews.setImageViewResource(iconView, getIconResource("screen_max"));
                    }
                }
                // Brightness, ringer and shortcut slots never show the on/off indicator; the icon
                // alone shows their state.
                remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                break;
            case 2: // 铃声
                switch (AssistiveTouchLogic.getInstance().getRingerMode2(context)) {
                    case AudioManager.RINGER_MODE_SILENT:
                        remoteViews.setImageViewResource(iconView, getIconResource("ringer_mute"));
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        remoteViews.setImageViewResource(iconView, getIconResource("ringer_vib"));
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        remoteViews.setImageViewResource(iconView, getIconResource("ringer_normal"));
                        break;
                    // An unknown ringer mode leaves the previous icon in place.
                    default:
                        break;
                }
                remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                break;
            case 3: // 自动旋转
                boolean autoRotateEnabled = AssistiveTouchLogic.getInstance().isAutoRotateEnabled(context);
                remoteViews.setImageViewResource(iconView, getIconResource("auto_rotation"));
                if (autoRotateEnabled) {
                    remoteViews.setViewVisibility(indicator, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                }
                break;
            case 4: // 手电筒
                final boolean flashState = AssistiveTouchLogic.getInstance().isFlashOn();
                remoteViews.setImageViewResource(iconView, getIconResource("flashlight"));
                if (flashState) {
                    remoteViews.setViewVisibility(indicator, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                }
                break;
            case 7: // WIFI
                final boolean isWidEnabled = AssistiveTouchLogic.getInstance().isWifiEnabled2(context);
                remoteViews.setImageViewResource(iconView, getIconResource("wifi"));
                if (isWidEnabled) {
                    remoteViews.setViewVisibility(indicator, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                }
                break;
            case 5: // 蓝牙
                boolean isBluetoothEnabled = AssistiveTouchLogic.getInstance().isBluetoothEnabled();
                remoteViews.setImageViewResource(iconView, getIconResource("bluetooth"));
                if (isBluetoothEnabled) {
                    remoteViews.setViewVisibility(indicator, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                }
                break;
            case 6: // 移动数据
                boolean isMobiEnabled = AssistiveTouchLogic.getInstance().isMobileDataEnabled(context);
                remoteViews.setImageViewResource(iconView, getIconResource("mobi"));
                if (isMobiEnabled) {
                    remoteViews.setViewVisibility(indicator, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                }
                break;
            case 8: // GPS
                boolean isLocation = AssistiveTouchLogic.getInstance().isLocationEnabled(context);

                remoteViews.setImageViewResource(iconView, getIconResource("gps"));
                if (isLocation) {
                    remoteViews.setViewVisibility(indicator, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                }
                break;
            case 9: // 飞行模式
                boolean isAirplaneModeOn = AssistiveTouchLogic.getInstance().isAirplaneModeOn(context);
                remoteViews.setImageViewResource(iconView, getIconResource("ariplane"));
                if (isAirplaneModeOn) {
                    remoteViews.setViewVisibility(indicator, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                }
                break;
            case 10: // 同步
                boolean isDataSync = AssistiveTouchLogic.getInstance().isMasterSyncEnabled();
                remoteViews.setImageViewResource(iconView, getIconResource("auto_sync"));
                if (isDataSync) {
                    remoteViews.setViewVisibility(indicator, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                }
                break;
            case 100: // 应用快捷方式
                final Drawable icon = item.getIcon(context);
                // Only a BitmapDrawable is pushed to the view; any other drawable type leaves the
                // slot's current icon.
                if (icon instanceof BitmapDrawable) {
                    remoteViews.setImageViewBitmap(iconView, ((BitmapDrawable) icon).getBitmap());
                }
                remoteViews.setViewVisibility(indicator, View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新指定uri对应的数据
     *
     * @param remoteViews
     * @param uri
     */
    public final void refreshItemsForUri(final RemoteViews remoteViews, final Uri uri) {
        // Compares URIs as strings. Kinds 3, 1, 8 and 9 are redrawn only when the URI is their own
        // setting; brightness responds to both level and mode. Kinds 4, 2 and 10 are redrawn on
        // every call. Bluetooth, Wi-Fi, mobile data and shortcuts are never redrawn here.
        if (notification != null) {
            for (int i = 0; i < 6; i++) {
                final NotificationItem item = loadItem(context, i);
                if (item != null) {
                    switch (item.kind) {
                        case 3:
                            if (uri.toString().equals(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION).toString())) {
                                bindItem(remoteViews, item);
                            }
                            break;
                        case 1:
                            if (uri.toString().equals(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS).toString())) {
                                bindItem(remoteViews, item);
                            }
                            if (uri.toString().equals(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE).toString())) {
                                bindItem(remoteViews, item);
                            }
                            break;
                        case 8:
                            if (uri.toString().equals(Settings.System.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED).toString())) {
                                bindItem(remoteViews, item);
                            }
                            break;
                        case 4:
                            bindItem(remoteViews, item);
                            break;
                        case 9:
                            if (uri.toString().equals(Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_ON).toString())) {
                                bindItem(remoteViews, item);
                            }
                            break;
                        case 2:
                            bindItem(remoteViews, item);
                            break;
                        case 10:
                            bindItem(remoteViews, item);
                            break;
                    }
                }
            }
        }
    }

    /**
     * 应用item的action
     *
     * @param intent
     */
    public final void applyItemAction(final Intent intent) {
        // Flips the tapped item's setting and updates the content view in place. Except on the
        // root paths, it does not itself send ACTION_UPDATE_FOREGROUND_NOTIFICATION, so callers
        // send it afterwards. remoteViews is captured now, so root results posted later still edit
        // this same object.
        if (notification != null) {
            final RemoteViews remoteViews = notification.contentView;
            final NotificationItem item = (NotificationItem) intent.getSerializableExtra("item");
            switch (item.kind) {
                case 1: // 亮度
                    // Taps step brightness through a cycle: auto, manual 255, 150, 30, then auto
                    // again. Example: at 255 the last branch sets 150 (half icon), the next tap
                    // sets 30 (min icon), and the next turns auto on.
                    if (AssistiveTouchLogic.getInstance().isAutoBrightnessEnabled(context)) {
                        AssistiveTouchLogic.getInstance().setAutoBrightnessEnabled(context, false);
                        AssistiveTouchLogic.getInstance().setScreenBrightness(context, 255);
                    } else {
                        final int brightness = AssistiveTouchLogic.getInstance().getScreenBrightness(context);
                        if (brightness <= 50) {
                            AssistiveTouchLogic.getInstance().setAutoBrightnessEnabled(context, true);
                        } else if (brightness > 50 && brightness <= 175) {
                            AssistiveTouchLogic.getInstance().setScreenBrightness(context, 30);
                        } else {
                            AssistiveTouchLogic.getInstance().setScreenBrightness(context, 150);
                        }
                    }

                    bindItem(notification.contentView, item);
                    break;
                case 2: // 铃声
                    // The ringer cycles normal, vibrate, silent, then normal again.
                    switch (AssistiveTouchLogic.getInstance().getRingerMode2(context)) {
                        case AudioManager.RINGER_MODE_SILENT: // 静音
                            AssistiveTouchLogic.getInstance().setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE: // 震动
                            AssistiveTouchLogic.getInstance().setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
                            // 发送刷新广播
                            final Intent r_intent = new Intent("com.custom.refresh.panel.message");
                            // Only the vibrate-to-silent step sends this, and receiver then
                            // redraws all slots.
                            context.sendBroadcast(r_intent);
                            break;
                        case AudioManager.RINGER_MODE_NORMAL: // 正常模式
                            AssistiveTouchLogic.getInstance().setRingerMode(context, AudioManager.RINGER_MODE_VIBRATE);
                            break;
                        default:
                            break;
                    }
                    bindItem(notification.contentView, item);
                    break;
                case 3: // 自动旋转
                    boolean autoRotateEnabled = AssistiveTouchLogic.getInstance().isAutoRotateEnabled(context);
                    // The indicator is set to the requested state without reading the setting
                    // back.
                    AssistiveTouchLogic.getInstance().setAutoRotateEnabled(context, !autoRotateEnabled);

                    remoteViews.setViewVisibility(context.getResources().getIdentifier("indicator_" + item.type, "id", context.getPackageName()),
                            !autoRotateEnabled ? View.VISIBLE : View.INVISIBLE);
                    break;
                case 4: // 手电筒
                    final boolean flashState = AssistiveTouchLogic.getInstance().isFlashOn();
                    // If setFlashOn throws, the error is logged and the indicator keeps its old
                    // state.
                    try {
                        AssistiveTouchLogic.getInstance().setFlashOn(context, !flashState);
                        remoteViews.setViewVisibility(context.getResources().getIdentifier("indicator_" + item.type, "id", context.getPackageName()),
                                !flashState ? View.VISIBLE : View.INVISIBLE);
                    } catch (final Exception e) {
                        Logger.error(TAG, e);
                        e.printStackTrace();
                    }
                    break;
                case 7: // WIFI
                    final boolean isWifiEnabled = AssistiveTouchLogic.getInstance().isWifiEnabled2(context);
                    AssistiveTouchLogic.getInstance().setWifiEnabled2(context, !isWifiEnabled);
                    remoteViews.setViewVisibility(context.getResources().getIdentifier("indicator_" + item.type, "id", context.getPackageName()),
                            !isWifiEnabled ? View.VISIBLE : View.INVISIBLE);
                    break;
                case 5: // 蓝牙
                    boolean isBluetoothEnbaleD = AssistiveTouchLogic.getInstance().isBluetoothEnabled();
                    // Only the setting changes here; the indicator is redrawn when the Bluetooth
                    // state broadcast reaches receiver.
                    AssistiveTouchLogic.getInstance().setBluetoothEnabled(!isBluetoothEnbaleD);
                    break;
                case 6: // 移动数据
                    final boolean isMobileEnabled = AssistiveTouchLogic.getInstance().isMobileDataEnabled(context);
                    // The indicator moves only when setMobileDataEnabled reports success.
                    // Otherwise, on API 21 and up with airplane mode off and a SIM ready, the data
                    // roaming settings screen is opened, and the shade is collapsed if it opened.
                    if (AssistiveTouchLogic.getInstance().setMobileDataEnabled(context, !isMobileEnabled)) {
                        remoteViews.setViewVisibility(context.getResources().getIdentifier("indicator_" + item.type, "id", context.getPackageName()),
                                !isMobileEnabled ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        // 尝试打开外部SIM卡数据
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (!AssistiveTouchLogic.getInstance().isAirplaneModeOn(context.getApplicationContext())
                                    && AssistiveTouchLogic.getInstance().isSimReady(context.getApplicationContext())) {// 有SIM卡
                                if (SystemIntents.openDataRoamingSettings(context.getApplicationContext())) {
                                    collapseStatusBar(context);
                                }
                            }
                        }
                    }
                    break;
                case 8: // GPS
                    final Context appContext = context;
                    boolean isLocationEnabled = AssistiveTouchLogic.getInstance().isLocationEnabled(context);
                    final boolean currentLocationState = !isLocationEnabled;
                    // If the direct change fails and the device has /system/bin/settings and root,
                    // the settings command runs on a new thread. Without root, the shade collapses
                    // and location settings open.
                    boolean isSuccess = AssistiveTouchLogic.getInstance().setLocationEnabled(context, currentLocationState);
                    final int identifier = context.getResources().getIdentifier("indicator_" + item.type, "id", context.getPackageName());
                    if (!isSuccess) {
                        if (new File("/system/bin/settings").exists() && (RootChecker.getInstance().isRooted() || RootShell.isRooted())) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int execResultCode;
                                    if (currentLocationState) {
                                        execResultCode = RootActionController.getInstance().execRootCommand("settings put secure location_providers_allowed +gps");
                                    } else {
                                        execResultCode = RootActionController.getInstance().execRootCommand("settings put secure location_providers_allowed -gps");
                                    }
                                    // A result code of 1 counts as success. Results are posted to
                                    // handler so the views and the Toast are changed on its
                                    // thread.
                                    if (execResultCode == 1) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (remoteViews != null) {
                                                    remoteViews.setViewVisibility(identifier, currentLocationState ? View.VISIBLE : View.INVISIBLE);
                                                    context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
                                                }
                                            }
                                        });
                                    } else {
                                        // On any other code, a Toast reports the failure and
                                        // location settings open.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(appContext.getApplicationContext(), R.string.toast_error_root_grant_permission, Toast.LENGTH_SHORT).show();
                                                collapseStatusBar(context);
                                                SystemIntents.openLocationSettings(context);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            collapseStatusBar(context);
                            SystemIntents.openLocationSettings(context);
                        }
                    } else {
                        remoteViews.setViewVisibility(identifier,
                                currentLocationState ? View.VISIBLE : View.INVISIBLE);
                    }
                    break;
                case 9: // 飞行模式
                    boolean isAirplaneModeOn = AssistiveTouchLogic.getInstance().isAirplaneModeOn(context);
                    final boolean currentAirplaneState = !isAirplaneModeOn;
                    // Follows the same pattern as GPS, but the root check uses RootShell only.
                    // After the global setting is written, a success also sends the AIRPLANE_MODE
                    // broadcast through am.
                    final boolean isSuccessSet = AssistiveTouchLogic.getInstance().setAirplaneMode(context, currentAirplaneState);
                    final int ariPlaneIdentifier = context.getResources().getIdentifier("indicator_" + item.type, "id", context.getPackageName());
                    if (!isSuccessSet) {
                        if (new File("/system/bin/settings").exists() && RootShell.isRooted()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int execResultCode;
                                    if (currentAirplaneState) {// 开启飞行模式
                                        execResultCode = RootActionController.getInstance().execRootCommand("settings put global airplane_mode_on 1 ");
                                        if (execResultCode == 1) {
                                            RootActionController.getInstance().execRootCommand("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true");
                                        }
                                    } else {// 关闭飞行模式
                                        execResultCode = RootActionController.getInstance().execRootCommand("settings put global airplane_mode_on 0");
                                        if (execResultCode == 1) {
                                            RootActionController.getInstance().execRootCommand("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false");
                                        }
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Here, on handler's thread, a result of 1 flips the
                                            // indicator and posts the notification again. Any
                                            // other result falls back to the settings screen with
                                            // a Toast.
                                            if (execResultCode == 1) {
                                                if (remoteViews != null) {
                                                    remoteViews.setViewVisibility(ariPlaneIdentifier, currentAirplaneState ? View.VISIBLE : View.INVISIBLE);
                                                    context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
                                                }
                                            } else {
                                                Toast.makeText(context.getApplicationContext(), R.string.toast_error_root_grant_permission, Toast.LENGTH_SHORT).show();
                                                collapseStatusBar(context);
                                                SystemIntents.openAirplaneModeSettings(context.getApplicationContext());
                                            }
                                        }
                                    });
                                }
                            }).start();
                        } else {// 打开飞行模式系统设置界面
                            collapseStatusBar(context);
                            SystemIntents.openAirplaneModeSettings(context.getApplicationContext());
                        }
                    } else {
                        remoteViews.setViewVisibility(ariPlaneIdentifier,
                                currentAirplaneState ? View.VISIBLE : View.INVISIBLE);
                    }
                    break;
                case 10: // 同步
                    final boolean isMasterSyncEnabled = AssistiveTouchLogic.getInstance().isMasterSyncEnabled();
                    // Toggles master auto-sync and sets the indicator to the requested state
                    // without reading it back.
                    AssistiveTouchLogic.getInstance().setMasterSyncEnabled(!isMasterSyncEnabled);
                    remoteViews.setViewVisibility(context.getResources().getIdentifier("indicator_" + item.type, "id", context.getPackageName()),
                            !isMasterSyncEnabled ? View.VISIBLE : View.INVISIBLE);
                    break;
                case 100: // 应用快捷方式
                    // Same launch intent as the shortcut PendingIntent in populateItems.
                    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
                    final Intent appIntent = new Intent(Intent.ACTION_MAIN);
                    appIntent.addCategory(Intent.CATEGORY_HOME);
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    appIntent.setClassName(item.packageName, item.className);
                    context.startActivity(appIntent);
                    break;
                default:
                    break;
            }
        }
    }

    // 图标资源
    private int getIconResource(final String name) {
        // Drawable names follow ic_n_<name>_light, so wifi becomes ic_n_wifi_light. getIdentifier
        // returns 0 when no such drawable exists.
        final String mName = "ic_n_" + name + "_light";
        return context.getResources().getIdentifier(mName, "drawable", context.getPackageName());
    }

    // 通知样式
    private static int getNotificationStyle(final Context context) {
        // Opens the shared prefs cache on first use; the style is 1 when nothing is stored.
        if (prefs == null) {
            prefs = context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS);
        }
        return prefs.getInt("custom_notification_style", 1);
    }

    /**
     * Builds the item for slot i from the preference notification_<i>, falling back to a default
     * kind per slot. Slots 0 to 5 default to brightness, rotation, ringer, Bluetooth, Wi-Fi and
     * mobile data, slot 6 to flashlight, and any other slot to 0. Kind 0 means an empty slot and
     * returns null. Example: slot 4 with nothing saved returns kind 7, Wi-Fi.
     */
    public static NotificationItem loadItem(final Context context, int i) {
        NotificationItem notificationItem = null;
        int defaultKind = 0;
        // 亮度 旋转 声音 蓝牙 wifi 移动数据 手电
        switch (i) {
            case 0:
                defaultKind = 1;
                break;
            case 1:
                defaultKind = 3;
                break;
            case 2:
                defaultKind = 2;
                break;
            case 3:
                defaultKind = 5;
                break;
            case 4:
                defaultKind = 7;
                break;
            case 5:
                defaultKind = 6;
                break;
            case 6:
                defaultKind = 4;
                break;
            default:
                break;
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS);
        }
        final int mKind = prefs.getInt("notification_" + i, defaultKind);

        if (mKind == 0) {
            notificationItem = null;
        } else {
            notificationItem = new NotificationItem();

            notificationItem.type = i;
            notificationItem.kind = mKind;

            // Shortcut items also need the target activity names; missing keys give empty strings.
            if (mKind == 100) {
                final String packageName = prefs.getString("notification_pkgname_" + i, "");
                final String className = prefs.getString("notification_acname_" + i, "");

                notificationItem.packageName = packageName;
                notificationItem.className = className;
            }
        }
        return notificationItem;
    }

    /**
     * 收缩通知栏
     */
    public static void collapseStatusBar(final Context context) {
        // Collapses the shade by calling the statusbar service through reflection: collapse on API
        // 16 and below, collapsePanels on later versions. Any failure is logged and otherwise
        // ignored.
        try {
            final Object statusBarService = context.getSystemService("statusbar");
            Method method = null;
            if (Build.VERSION.SDK_INT <= 16) {
                method = statusBarService.getClass().getMethod("collapse");
            } else {
                method = statusBarService.getClass().getMethod("collapsePanels");
            }
            method.setAccessible(true);
            method.invoke(statusBarService);
        } catch (final Exception e) {
            Logger.error(TAG, e);
            e.printStackTrace();
        }
    }

    /**
     * 保存到本地(包括自定义内容)
     *
     * @param context
     */
    public static void saveItem(final Context context, final NotificationItem item) {
        // Always stores the slot as an app shortcut (kind 100) with its package and class names;
        // commit writes synchronously.
        final SharedPreferences.Editor editor = context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS).edit();
        editor.putInt("notification_" + item.type, 100);

        editor.putString("notification_pkgname_" + item.type, item.packageName);
        editor.putString("notification_acname_" + item.type, item.className);
        editor.commit();
    }

    /**
     * Stores only the kind. Old shortcut names stay in preferences, but loadItem reads them only
     * when the kind is 100.
     */
    public static void saveItemState(final Context context, final NotificationItem item) {
        final SharedPreferences.Editor editor = context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS).edit();
        editor.putInt("notification_" + item.type, item.kind);
        editor.commit();
    }

    // 收缩通知栏(不记录日志)
    private void collapsePanels() {
        // Same reflection as collapseStatusBar, but without setAccessible or Logger; a failure
        // only prints a stack trace.
        try {
            final Object statusBarService = context.getSystemService("statusbar");
            (Build.VERSION.SDK_INT <= 16 ? statusBarService.getClass().getMethod("collapse")
                    : statusBarService.getClass().getMethod("collapsePanels")).invoke(statusBarService);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
