/*
 * Builds a custom-layout foreground notification with up to eight quick-setting slots and keeps it
 * in step with device state. getNotification creates the RemoteViews once, fills every slot
 * through updateAll, then registers settings content observers and a broadcast receiver. destory
 * removes those registrations and clears the shared notification. Each observer or receiver edits
 * notification.contentView in place through updateWithUri, updateWithIntent, updateAll or
 * onItemClick, then sends EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION. Slot contents
 * live in the "notification_config" SharedPreferences, which getNotificationAtPosition reads and
 * the static save methods write.
 */
package com.calbevex.assistivetouch.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.calbevex.easytouch.pink.bean.NotificationItem;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class CustomNotification {
	
	// light 样式
	public static final int STYLE_LIGHT = 1;
	// drak 样式
	public static final int STYLE_DRAK = 2;
	
	/**
	 * Number of slots. Every loop runs positions 0 to 7 and looks up the views item_N, icon_N and
	 * indicator_N by name, so the layout must define all of them. getIdentifier returns 0 for a
	 * missing name.
	 */
	public static final int MAX_NOTIFICATION_COUNT = 8;
	
	/**
	 * Both actions are prefixed with the fully qualified class name, so they cannot collide with
	 * another component's plain action names.
	 */
	public static final String ACTION_CUSTOM_NOTIFICATION_CHANGED = CustomNotification.class.getName()+".CUSTOM_NOTIFICATION_CHANGED";
	public static final String ACTION_NOTIFICATION_ITEM_CLICK = CustomNotification.class.getName()+".NOTIFICATION_ITEM_CLICK";
	
	/**
	 * Stays null until getNotification builds it, and is set back to null by destory. Every
	 * callback checks it first, so late observer or receiver calls after destory change nothing.
	 */
	private Notification notification;
	private Context context;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so this object must be
	 * created on a thread that has one. Every ContentObserver's onChange is delivered through it.
	 */
	private Handler handler = new Handler();
	/**
	 * This is 130 random bits written in base 32, at most 26 characters. It goes into every click
	 * broadcast, and the receiver ignores clicks whose "token" extra differs. PendingIntents made
	 * by an earlier instance are therefore ignored by a new one.
	 */
	private final String clickToken = new BigInteger(130, new SecureRandom()).toString(32);
	/**
	 * Every observer registered through registerObserver, kept so destory can unregister each one.
	 */
	private final List<ContentObserver> observers = new ArrayList<ContentObserver>();
	
	public CustomNotification(Context context) {
		this.context = context;
	}
	
	/**
	 * Lazily builds the notification and starts listening on the first call only. Later calls
	 * return the same object until destory clears it, and the next call then rebuilds it and
	 * registers everything again.
	 */
	public Notification getNotification() {
		if(notification == null) {
			
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
			// Slots are filled before build, so the first posted view already shows current states
			// and has click intents attached.
			updateAll(rv);
			
			NotificationCompat.Builder b = new NotificationCompat.Builder(context);
			b.setTicker(context.getString(R.string.app_name));
			b.setSmallIcon(R.drawable.ic_notification);
			b.setContent(rv);
			notification = b.build();
			// Plain assignment replaces whatever flags the builder set, so FLAG_FOREGROUND_SERVICE
			// ends up as the only flag.
			notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
			
			//注册系统状态的监听
			registerObserver(Settings.System.getUriFor("screen_brightness"), new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					// Every observer in this method repeats these steps. It skips the work once
					// destory has cleared the notification, patches contentView for its own URI
					// through updateWithUri, then asks the service to post the changed view.
					if(notification != null) {
						RemoteViews remoteViews = notification.contentView;
						updateWithUri(remoteViews, Settings.System.getUriFor("screen_brightness"));
						notification.contentView = remoteViews;
						context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
					}
				}
			});
			
			registerObserver(Settings.System.getUriFor("screen_brightness_mode"), new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					if(notification != null) {
						RemoteViews remoteViews = notification.contentView;
						updateWithUri(remoteViews, Settings.System.getUriFor("screen_brightness_mode"));
						notification.contentView = remoteViews;
						context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
					}
				}
			});
			
			registerObserver(Settings.System.getUriFor("airplane_mode_on"), new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					if(notification != null) {
						RemoteViews remoteViews = notification.contentView;
						updateWithUri(remoteViews, Settings.System.getUriFor("airplane_mode_on"));
						notification.contentView = remoteViews;
						context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
					}
				}
			});
			
			registerObserver(Settings.System.getUriFor("accelerometer_rotation"), new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					if(notification != null) {
						RemoteViews remoteViews = notification.contentView;
						updateWithUri(remoteViews, Settings.System.getUriFor("accelerometer_rotation"));
						notification.contentView = remoteViews;
						context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
					}
				}
			});
			
			registerObserver(Settings.System.getUriFor("bluetooth_on"), new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					if(notification != null) {
						RemoteViews remoteViews = notification.contentView;
						updateWithUri(remoteViews, Settings.System.getUriFor("bluetooth_on"));
						notification.contentView = remoteViews;
						context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
					}
				}
			});
			
			registerObserver(Settings.Secure.getUriFor("location_providers_allowed"), new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					if(notification != null) {
						RemoteViews remoteViews = notification.contentView;
						// updateWithUri compares against this same Settings.System form of the
						// name. The GPS slot is therefore matched here even though this observer
						// watches the Settings.Secure entry.
						updateWithUri(remoteViews, Settings.System.getUriFor("location_providers_allowed"));
						notification.contentView = remoteViews;
						context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
					}
				}
			});
			
			registerObserver(Settings.System.getUriFor("ringtone"), new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					// No slot kind checks the ringtone URI. updateWithUri still refreshes the
					// ringer, flashlight and sync slots, because it redraws those kinds on any URI
					// it is given.
					if(notification != null) {
						RemoteViews remoteViews = notification.contentView;
						updateWithUri(remoteViews, Settings.System.getUriFor("ringtone"));
						notification.contentView = remoteViews;
						context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
					}
				}
			});
			
			// Registered last, once notification is set, so every action arriving here finds a
			// built view. Customisation and click broadcasts share the receiver with the system
			// connectivity and Bluetooth state broadcasts.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_CUSTOM_NOTIFICATION_CHANGED);
			intentFilter.addAction(ACTION_NOTIFICATION_ITEM_CLICK);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			context.registerReceiver(broadcastReceiver, intentFilter);
		}
		return notification;
	}
	
	/**
	 * Must follow a getNotification that built the notification, and run only once per build.
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 */
	public void destory() {
		context.unregisterReceiver(broadcastReceiver);
		for(ContentObserver observer : observers) {
			context.getContentResolver().unregisterContentObserver(observer);
		}
		// Clearing the list lets a later getNotification start a fresh set of observers without
		// unregistering old ones twice.
		observers.clear();
		notification = null;
		System.out.println(">>. destory");
	}
	
	/**
	 * notifyForDescendants is true, so changes under the URI's path also trigger onChange. Each
	 * observer is recorded for destory.
	 */
	private void registerObserver(Uri uri, ContentObserver observer) {
		context.getContentResolver().registerContentObserver(uri, true, observer);
		observers.add(observer);
	}
	
	/**
	 * Created with the object, before getNotification, so the same receiver instance is registered
	 * and later unregistered.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println(">>.action="+action);
			// A changed slot layout needs a full pass, because visibility, icons and click
			// PendingIntents can all differ per slot.
			if(action.equals(ACTION_CUSTOM_NOTIFICATION_CHANGED)) {
			    if(notification != null) {
			        RemoteViews remoteViews = notification.contentView;
					updateAll(remoteViews);
					notification.contentView = remoteViews;
					context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
				}
			}
			
			if(action.equals(ACTION_NOTIFICATION_ITEM_CLICK)) {
				// Only broadcasts carrying this instance's token are handled. The update broadcast
				// goes out even when onItemClick finds no notification.
				if(clickToken.equals(intent.getStringExtra("token"))) {
					onItemClick(intent);
					context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
				}
			}
			
			// Connectivity and Bluetooth changes only redraw the slots they affect; see
			// updateWithIntent.
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if(notification != null) {
					RemoteViews remoteViews = notification.contentView;
					updateWithIntent(remoteViews, intent);
					notification.contentView = remoteViews;
					context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
				}
			} else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if(notification != null) {
					RemoteViews remoteViews = notification.contentView;
					updateWithIntent(remoteViews, intent);
					notification.contentView = remoteViews;
					context.sendBroadcast(new Intent(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION));
				}
			}
		}
	};

	/**
	 * 更新所有的Item项的状态
	 * @param remoteViews
	 */
	public RemoteViews updateAll(RemoteViews remoteViews) {
		// Each position is resolved to its stored item. A filled slot is shown, drawn and given a
		// click PendingIntent, and an empty slot becomes GONE so the others close the gap. The
		// same RemoteViews is returned.
		for(int i =0; i < MAX_NOTIFICATION_COUNT; i++) {
			int vid = context.getResources().getIdentifier("item_"+i, "id", context.getPackageName());
			NotificationItem item = getNotificationAtPosition(context, i);
			if(item != null) {
				remoteViews.setViewVisibility(vid, View.VISIBLE);
				updateWithNotificationItem(remoteViews, item);
				
				PendingIntent pi = null;
				// App shortcuts launch their activity directly from the notification, using the
				// component saved for the slot, with no broadcast round trip.
				if(item.kind == 100) {
					//应用快捷项
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClassName(item.packageName, item.className);
					// The request code is the current time plus the slot index, truncated to int,
					// so the eight slots in one pass get eight consecutive codes. Extras do not
					// make PendingIntents distinct. With one shared code, FLAG_UPDATE_CURRENT
					// would leave all broadcast slots carrying the last slot's item.
					pi = PendingIntent.getActivity(context, (int)(System.currentTimeMillis()+i), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				else if(item.kind == 9 && Build.VERSION.SDK_INT >= 17) {
					//飞行模式(API 17及以上打开系统设置页面)
					Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pi = PendingIntent.getActivity(context, (int)(System.currentTimeMillis()+i), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					// Every other kind sends a broadcast limited by setPackage to this app. It
					// carries the item and the token, and broadcastReceiver hands it to
					// onItemClick.
					pi = PendingIntent.getBroadcast(context, (int)(System.currentTimeMillis()+i), 
							new Intent(ACTION_NOTIFICATION_ITEM_CLICK)
							.setPackage(context.getPackageName())
							.putExtra("item", item)
							.putExtra("token", clickToken), PendingIntent.FLAG_UPDATE_CURRENT);
				}
				remoteViews.setOnClickPendingIntent(vid, pi);
				
			} else {
				remoteViews.setViewVisibility(vid, View.GONE);
			}
		}
		
		return remoteViews;
	}
	
	/**
	 * 根据广播的内容更新remoteViews
	 * @param remoteViews
	 * @param intent
	 */
	public void updateWithIntent(RemoteViews remoteViews, Intent intent) {
		// Redraws only the slots a system broadcast affects. A connectivity change redraws the
		// Wi-Fi (7) and mobile data (6) slots, and a Bluetooth state change redraws the Bluetooth
		// (5) slot. All other slots are left as drawn.
		int style = getCustomNotificationStyle(context);
		String action = intent.getAction();
		for(int i =0; i < MAX_NOTIFICATION_COUNT; i++) {
			int vid = context.getResources().getIdentifier("item_"+i, "id", context.getPackageName());
			int iconId = context.getResources().getIdentifier("icon_"+i, "id", context.getPackageName());
			int indicatorId = context.getResources().getIdentifier("indicator_"+i, "id", context.getPackageName());
			NotificationItem item = getNotificationAtPosition(context, i);
			if(item != null) {
				if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					if(7 == item.kind) {
						//Wifi网络的更新
						updateWithNotificationItem(remoteViews, item);
					}
					else if(6 == item.kind) {
						//移动网络的更新
						updateWithNotificationItem(remoteViews, item);
					}
				}
				else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					if(5 == item.kind) {
						//蓝牙的更新
						updateWithNotificationItem(remoteViews, item);
					}
				}
			}
		}
	}
	
	/**
	 * 更新某个Item项
	 * @param remoteViews
	 * @param item
	 */
	public void updateWithNotificationItem(RemoteViews remoteViews, NotificationItem item) {
		// Chooses the slot's image by kind and by the light or dark style. On/off toggles share
		// one icon and show the indicator only while on. Brightness and ringer swap icons and keep
		// the indicator hidden, and shortcuts draw the app icon. Kinds not listed leave the slot
		// unchanged.
		int style = getCustomNotificationStyle(context);
		// Ids come from item.type, so the item must carry the slot it occupies.
		int vid = context.getResources().getIdentifier("item_"+item.type, "id", context.getPackageName());
		int iconId = context.getResources().getIdentifier("icon_"+item.type, "id", context.getPackageName());
		int indicatorId = context.getResources().getIdentifier("indicator_"+item.type, "id", context.getPackageName());
		
		switch (item.kind) {
        case 1: //屏幕亮度
            boolean isAutoBrightnessEnable = AssistiveTouchLogic.getInstance().isAutoBrightnessEnabled(context);
            if(isAutoBrightnessEnable) {
                //自动调节
                remoteViews.setImageViewResource(iconId, getDrawableId(style, "screen_auto"));
            } else {
                //判断当前的亮度值
                int brightness = AssistiveTouchLogic.getInstance().getScreenBrightness(context);
                // Manual brightness falls into three bands: up to 50 is screen_min, 51 to 175 is
                // screen_half, above 175 is screen_max. For example, 120 shows screen_half.
                if(brightness <= 50) {
                    //弱
                    remoteViews.setImageViewResource(iconId, getDrawableId(style, "screen_min"));
                } else if(brightness > 50 && brightness <= 175) {
                    //中
                    remoteViews.setImageViewResource(iconId, getDrawableId(style, "screen_half"));
                } else {
                    //高
                    remoteViews.setImageViewResource(iconId, getDrawableId(style, "screen_max"));
                }
            }
            remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            break;
        case 2: //铃声模式
            int ringtoneType = AssistiveTouchLogic.getInstance().getRingerMode2(context);
            // A ringer mode other than these three leaves the previous icon in place, though the
            // indicator is still hidden.
            switch (ringtoneType) {
            case AudioManager.RINGER_MODE_SILENT:
                //静音
                remoteViews.setImageViewResource(iconId, getDrawableId(style, "ringer_mute"));
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                //震动
                remoteViews.setImageViewResource(iconId, getDrawableId(style, "ringer_vib"));
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                //普通
                remoteViews.setImageViewResource(iconId, getDrawableId(style, "ringer_normal"));
                break;
            }
            remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            break;
        case 3: //自动旋转
            boolean isAutoRotation = AssistiveTouchLogic.getInstance().isAutoRotateEnabled(context);
            remoteViews.setImageViewResource(iconId, getDrawableId(style, "auto_rotation"));
            if(isAutoRotation) {
                remoteViews.setViewVisibility(indicatorId, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            }
            break;
        case 4: //手电筒
            boolean isFlashlightEnable = AssistiveTouchLogic.getInstance().isFlashOn();
            remoteViews.setImageViewResource(iconId, getDrawableId(style, "flashlight"));
            if(isFlashlightEnable) {
                remoteViews.setViewVisibility(indicatorId, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            }
            break;
        case 5: //蓝牙
            boolean isBluetoothEnable = AssistiveTouchLogic.getInstance().isBluetoothEnabled();
            remoteViews.setImageViewResource(iconId, getDrawableId(style, "bluetooth"));
            if(isBluetoothEnable) {
                remoteViews.setViewVisibility(indicatorId, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            }
            break;
        case 6: //移动网络
            boolean isMobileNetworkonnected = AssistiveTouchLogic.getInstance().isMobileDataEnabled(context);
            remoteViews.setImageViewResource(iconId, getDrawableId(style, "mobi"));
            if(isMobileNetworkonnected) {
                remoteViews.setViewVisibility(indicatorId, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            }
            break;
        case 8: //GPS
            boolean isGpsEnable = AssistiveTouchLogic.getInstance().isLocationEnabled(context);
            remoteViews.setImageViewResource(iconId, getDrawableId(style, "gps"));
            if(isGpsEnable) {
                remoteViews.setViewVisibility(indicatorId, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            }
            break;
        case 7: //Wifi
            boolean isWifiEnable = AssistiveTouchLogic.getInstance().isWifiEnabled2(context);
            remoteViews.setImageViewResource(iconId, getDrawableId(style, "wifi"));
            if(isWifiEnable) {
                remoteViews.setViewVisibility(indicatorId, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            }
            break;
        case 9: //飞行模式
            boolean isAirPlaneMode = AssistiveTouchLogic.getInstance().isAirplaneModeOn(context);
            remoteViews.setImageViewResource(iconId, getDrawableId(style, "ariplane"));
            if(isAirPlaneMode) {
                remoteViews.setViewVisibility(indicatorId, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            }
            break;
        case 10: //自动同步
            boolean autoSyncEnable = AssistiveTouchLogic.getInstance().isMasterSyncEnabled();
            remoteViews.setImageViewResource(iconId, getDrawableId(style, "auto_sync"));
            if(autoSyncEnable) {
                remoteViews.setViewVisibility(indicatorId, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            }
            break;
        case 100: //应用快捷方式
            Drawable icon = item.getIcon(context);
            // A drawable that is not a BitmapDrawable leaves the slot's previous image in place.
            if(icon instanceof BitmapDrawable) {
                remoteViews.setImageViewBitmap(iconId, ((BitmapDrawable)icon).getBitmap());
            }
            remoteViews.setViewVisibility(indicatorId, View.INVISIBLE);
            break;
            
        default:
            break;
        }
	}
	
	/**
	 * 根据URI更新remoteViews的状态
	 * @param remoteViews
	 * @param uri
	 */
	public void updateWithUri(RemoteViews remoteViews, Uri uri) {
		// URIs are compared by their string form. Rotation, brightness, GPS and airplane slots
		// redraw only for their own settings URIs, while ringer, flashlight and sync redraw on any
		// observed change. Bluetooth, Wi-Fi, mobile data and shortcut slots are left to
		// updateWithIntent and updateAll.
		if(notification != null) {
			for(int i =0; i < MAX_NOTIFICATION_COUNT; i++) {
				NotificationItem item = getNotificationAtPosition(context, i);
				if(item != null) {
					switch (item.kind) {
					case 3: //自动旋转
						if(uri.toString().equals(Settings.System.getUriFor("accelerometer_rotation").toString())) {
							updateWithNotificationItem(remoteViews, item);
						}
						break;
					case 4: //手电筒
						updateWithNotificationItem(remoteViews, item);
						break;
					// Both the level and the auto-mode URI redraw the brightness slot, since the
					// icon depends on both.
					case 1: //屏幕亮度
						if(uri.toString().equals(Settings.System.getUriFor("screen_brightness").toString())) {
							updateWithNotificationItem(remoteViews, item);
						}
						if(uri.toString().equals(Settings.System.getUriFor("screen_brightness_mode").toString())) {
							updateWithNotificationItem(remoteViews, item);
						}
						break;
					case 2: //铃声模式
						updateWithNotificationItem(remoteViews, item);
						break;
					case 8: //GPS
						if(uri.toString().equals(Settings.System.getUriFor("location_providers_allowed").toString())) {
							updateWithNotificationItem(remoteViews, item);
						}
						break;
					case 9: //飞行模式
						if(uri.toString().equals(Settings.System.getUriFor("airplane_mode_on").toString())) {
							updateWithNotificationItem(remoteViews, item);
						}
						break;
					case 10: //自动同步
						updateWithNotificationItem(remoteViews, item);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 通知栏按钮点击事件
	 * @param intent
	 */
	public void onItemClick(Intent intent) {
		// Acts on a tapped slot by cycling or toggling the setting it stands for, then patches
		// notification.contentView in place. The receiver sends the update broadcast afterwards.
		if(notification != null) {
			RemoteViews remoteViews = notification.contentView;
			NotificationItem item = (NotificationItem)intent.getSerializableExtra("item");
			switch (item.kind) {
            // Each tap steps the brightness: above 175 goes to 150, 51 to 175 goes to 30, 50 or
            // less turns auto mode on, and auto mode switches to manual at 255. From 255 the taps
            // therefore cycle max, half, min, auto, then max again.
            case 1: //屏幕亮度
            	
            	boolean isAutoBrightnessEnable = AssistiveTouchLogic.getInstance().isAutoBrightnessEnabled(context);
	            if(isAutoBrightnessEnable) {
	                //自动调节
	            	AssistiveTouchLogic.getInstance().setAutoBrightnessEnabled(context, false);
	            	AssistiveTouchLogic.getInstance().setScreenBrightness(context, 255);
	            	
	            } else {
	                //判断当前的亮度值
	                int brightness = AssistiveTouchLogic.getInstance().getScreenBrightness(context);
	                if(brightness <= 50) {
	                    //弱
	                    //自动调节了亮度
	                    AssistiveTouchLogic.getInstance().setAutoBrightnessEnabled(context, true);
	                } else if(brightness > 50 && brightness <= 175) {
	                    //中
	                    AssistiveTouchLogic.getInstance().setScreenBrightness(context, 30);
	                } else {
	                    //高
	                	AssistiveTouchLogic.getInstance().setScreenBrightness(context, 150);
	                }
	            }
	            // The icon is redrawn by reading the state again after the change, not from the
	            // value just requested.
	            updateWithNotificationItem(notification.contentView, item);
	            
                break;
            case 2: //铃声模式
            	int ringerMode = AssistiveTouchLogic.getInstance().getRingerMode2(context);
            	// The ringer steps normal to vibrate, vibrate to silent, and silent back to
            	// normal.
            	switch (ringerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                	//静音
                	AssistiveTouchLogic.getInstance().setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                	//震动
                	AssistiveTouchLogic.getInstance().setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                	//普通
                	AssistiveTouchLogic.getInstance().setRingerMode(context, AudioManager.RINGER_MODE_VIBRATE);
                    break;
                }

            	updateWithNotificationItem(notification.contentView, item);
                break;
            case 3: //自动旋转
            	// Here and in the toggles below, the indicator is set from the value requested,
            	// without reading the device state back.
            	boolean value = !AssistiveTouchLogic.getInstance().isAutoRotateEnabled(context);
            	AssistiveTouchLogic.getInstance().setAutoRotateEnabled(context, value);

            	int indicatorId = context.getResources().getIdentifier("indicator_"+item.type, "id", context.getPackageName());
            	remoteViews.setViewVisibility(indicatorId, value ? View.VISIBLE : View.INVISIBLE);
                break;
            case 4: //手电筒
            	boolean isFlashlightEnable = AssistiveTouchLogic.getInstance().isFlashOn();
            	isFlashlightEnable = !isFlashlightEnable;
            	// If switching the flash throws, the real state is read again, so the indicator
            	// matches the hardware and not the request.
            	try {
            		AssistiveTouchLogic.getInstance().setFlashOn(context, isFlashlightEnable);
            	} catch (Exception e) {
            		e.printStackTrace();
            		isFlashlightEnable = AssistiveTouchLogic.getInstance().isFlashOn();
            	}
            	
            	int indicatorId_Flashlight = context.getResources().getIdentifier("indicator_"+item.type, "id", context.getPackageName());
            	remoteViews.setViewVisibility(indicatorId_Flashlight, isFlashlightEnable ? View.VISIBLE : View.INVISIBLE);
                break;
            case 5: //蓝牙
            	// No view change is made here. The Bluetooth indicator is redrawn when the
            	// ACTION_STATE_CHANGED broadcast reaches updateWithIntent.
            	boolean isBlueToothEnable = AssistiveTouchLogic.getInstance().isBluetoothEnabled();
            	AssistiveTouchLogic.getInstance().setBluetoothEnabled(!isBlueToothEnable);
                break;
            case 6: //移动网络
            	boolean isNworkConnected = AssistiveTouchLogic.getInstance().isMobileDataEnabled(context);
            	AssistiveTouchLogic.getInstance().setMobileDataEnabled(context, !isNworkConnected);
            	
            	int indicatorId_Nwork = context.getResources().getIdentifier("indicator_"+item.type, "id", context.getPackageName());
            	// The indicator is set at once to the requested state. A later connectivity
            	// broadcast redraws it from the real state through updateWithIntent.
            	remoteViews.setViewVisibility(indicatorId_Nwork, !isNworkConnected ? View.VISIBLE : View.INVISIBLE);
                break;
            case 7: //Wifi
            	boolean isWifiEnable = AssistiveTouchLogic.getInstance().isWifiEnabled2(context);
            	AssistiveTouchLogic.getInstance().setWifiEnabled2(context, !isWifiEnable);
            	
            	int indicatorId_Wifi = context.getResources().getIdentifier("indicator_"+item.type, "id", context.getPackageName());
            	remoteViews.setViewVisibility(indicatorId_Wifi, (!isWifiEnable) ? View.VISIBLE : View.INVISIBLE);
                break;
            case 8: //GPS
            	boolean isGpsEnable = AssistiveTouchLogic.getInstance().isLocationEnabled(context);
            	// When the setter reports failure, the location settings page is opened from this
            	// context, which needs FLAG_ACTIVITY_NEW_TASK. The indicator still shows the
            	// requested value until the location observer redraws it.
            	boolean result = AssistiveTouchLogic.getInstance().setLocationEnabled(context, !isGpsEnable);
            	if(!result) {
            		//无法直接设置时打开位置设置页面
            		Intent intent2 = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		context.startActivity(intent2);
            	}
            	int indicatorId_Gps = context.getResources().getIdentifier("indicator_"+item.type, "id", context.getPackageName());
            	remoteViews.setViewVisibility(indicatorId_Gps, (!isGpsEnable) ? View.VISIBLE : View.INVISIBLE);
                break;
            case 9: //飞行模式
            	boolean isAiplaneMode = AssistiveTouchLogic.getInstance().isAirplaneModeOn(context);
            	AssistiveTouchLogic.getInstance().setAirplaneMode(context, !isAiplaneMode);
            	int indicatorId_airplane = context.getResources().getIdentifier("indicator_"+item.type, "id", context.getPackageName());
            	remoteViews.setViewVisibility(indicatorId_airplane, (!isAiplaneMode) ? View.VISIBLE : View.INVISIBLE);
                break;
            case 10: //自动同步
            	boolean isAutoSyncEnable = AssistiveTouchLogic.getInstance().isMasterSyncEnabled();
            	AssistiveTouchLogic.getInstance().setMasterSyncEnabled(!isAutoSyncEnable);
            	
            	int indicatorId_autoSync = context.getResources().getIdentifier("indicator_"+item.type, "id", context.getPackageName());
            	remoteViews.setViewVisibility(indicatorId_autoSync, !isAutoSyncEnable ? View.VISIBLE : View.INVISIBLE);
                break;
            case 100: //应用快捷方式
            	// updateAll gives shortcut slots an activity PendingIntent, so their own
            	// notification clicks do not reach this branch.
            	Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.addCategory(Intent.CATEGORY_HOME);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.setClassName(item.packageName, item.className);
				context.startActivity(launchIntent);
                break;
                
            default:
                break;
            }
		}
	}
	
	/**
	 * 根据style和drawable名字得到drawable的id
	 * @param style 通知栏样式（light或者drak）
	 * @param name drawable的name
	 * @return
	 */
	public int getDrawableId(int style, String name) {
		// STYLE_LIGHT gives ic_n_<name>_light, and any other style value gives the dark name. For
		// example, style 2 with "wifi" looks up ic_n_wifi_dark. A missing drawable yields id 0.
		String dname = style == STYLE_LIGHT ? "ic_n_"+name+"_light" : "ic_n_"+name+"_dark";
		return context.getResources().getIdentifier(dname, "drawable", context.getPackageName());
	}
	
	/**
	 * 获取通知条样式
	 * @param context
	 * @return
	 */
	public static int getCustomNotificationStyle(Context context) {
		// MODE_MULTI_PROCESS makes the file be read again, so values written by another process
		// are seen. With no stored value the style is light.
		SharedPreferences preferences = context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS);
		return preferences.getInt("custom_notification_style", STYLE_LIGHT);
	}
	
	/**
	 * 配置通知条样式
	 * @param context
	 */
	public static void setCustomNotificationStyle(Context context, int style) {
		SharedPreferences preferences = context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS);
		// commit writes synchronously, so a read or redraw that follows sees the new style.
		preferences.edit().putInt("custom_notification_style", style).commit();
	}
	
	/**
	 * A stored "notification_<position>" value overrides the built-in layout. Positions 0 to 6
	 * default to brightness, rotation, ringer, Bluetooth, Wi-Fi, mobile data and flashlight, and
	 * any other position defaults to 0. Kind 0 means an empty slot and yields null. For example,
	 * on a fresh config position 4 gives kind 7 (Wi-Fi), while position 7 gives null and its view
	 * is hidden.
	 */
	public static NotificationItem getNotificationAtPosition(Context context, int position) {
		int defType = 0;
		switch (position) {
		case 0:
			defType = 1; //屏幕亮度
			break;
		case 1:
			defType = 3; //自动旋转
			break;
		case 2:
			defType = 2; //铃声模式
			break;
		case 3:
			defType = 5; //蓝牙
			break;
		case 4:
			defType = 7; //Wifi
			break;
		case 5:
			defType = 6; //移动网络
			break;
		case 6:
			defType = 4; //手电筒
			break;
		}
		SharedPreferences preferences = context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS);
		int type = preferences.getInt("notification_"+position, defType);
		if(type != 0) {
			NotificationItem item = new NotificationItem();
			// type holds the slot position, which updateWithNotificationItem and onItemClick use
			// to find the slot's views, while kind holds the setting shown.
			item.type = position;
			item.kind = type;
			if(type == 100) {
				//应用快捷方式
				item.packageName = preferences.getString("notification_pkgname_"+position, "");
				item.className = preferences.getString("notification_acname_"+position, "");
			}
			return item;
		}
		return null;
	}
	
	/**
	 * 收起状态栏
	 */
	public static void collapseStatusBar(Context context) {
		try {
			Object statusBarManager = context.getSystemService("statusbar");
			Class<?> c = Class.forName("android.app.StatusBarManager");
			Method collapse = c.getMethod("collapse");
			collapse.invoke(statusBarManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存应用快捷方式的Action
	 * @param context
	 * @param item
	 */
	public static void saveAppShortcutNotificationItemAtPosition(Context context, NotificationItem item) {
		// Stores kind 100 and the target component under the slot named by item.type. Nothing here
		// redraws a live notification; the receiver does a full redraw when it gets
		// ACTION_CUSTOM_NOTIFICATION_CHANGED.
		SharedPreferences preferences = context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("notification_"+(item.type), 100);
		editor.putString("notification_pkgname_"+(item.type), item.packageName);
		editor.putString("notification_acname_"+(item.type), item.className);
		editor.commit();
	}
	
	/**
	 * Only the kind is written. Saving kind 0 empties the slot, and any stored shortcut component
	 * is left behind but is read only when the kind is 100.
	 */
	public static void saveNotificationItemAtPosition(Context context, NotificationItem item) {
		SharedPreferences preferences = context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("notification_"+(item.type), item.kind);
		editor.commit();
	}
}
