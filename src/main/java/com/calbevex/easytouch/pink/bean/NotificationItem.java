/*
 * Describes one configurable entry whose kind is either one of the built-in system codes or an app
 * activity named by packageName and className. getLabel and getIcon both switch on kind and need a
 * Context. System codes map to fixed string and drawable resources. An app entry gets no label
 * here, and its icon comes from the package manager through IconCache.
 */
package com.calbevex.easytouch.pink.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.util.IconCache;
import com.calbevex.simpletools.common.log.Logger;

import java.io.Serializable;

public final class NotificationItem implements Serializable{
	private static final String TAG = NotificationItem.class.getSimpleName();
	
	/**
	 * Codes 0 to 10 name the built-in entries; code 0 has a label but no icon.
	 */
	public static final int SYSTEM_NOTIFICATION_NULL = 0;
	public static final int SYSTEM_NOTIFICATION_SCREEN_MAX = 1;
	public static final int SYSTEM_NOTIFICATION_RINGER_SETTING = 2;
	public static final int SYSTEM_NOTIFICATION_AUTO_ROTATION = 3;
	public static final int SYSTEM_NOTIFICATION_FLASHLIGHT = 4;
	public static final int SYSTEM_NOTIFICATION_BLUETOOTH = 5;
	public static final int SYSTEM_NOTIFICATION_MOBI = 6;
	public static final int SYSTEM_NOTIFICATION_WIFI = 7;
	public static final int SYSTEM_NOTIFICATION_GPS = 8;
	public static final int SYSTEM_NOTIFICATION_AIRPLANE = 9;
	public static final int SYSTEM_NOTIFICATION_AUTO_SYNC = 10;
	
	/**
	 * Marks an entry backed by an app activity; only getIcon handles it, while getLabel returns
	 * null for it.
	 */
	public static final int APP_NOTIFICATION = 100;
	
	/**
	 * Every system code except SYSTEM_NOTIFICATION_NULL, in ascending order; APP_NOTIFICATION is
	 * not included.
	 */
	public static final int[] TYPES = new int[]{
		SYSTEM_NOTIFICATION_SCREEN_MAX,
		SYSTEM_NOTIFICATION_RINGER_SETTING,
		SYSTEM_NOTIFICATION_AUTO_ROTATION,
		SYSTEM_NOTIFICATION_FLASHLIGHT,
		SYSTEM_NOTIFICATION_BLUETOOTH,
		SYSTEM_NOTIFICATION_MOBI,
		SYSTEM_NOTIFICATION_WIFI,
		SYSTEM_NOTIFICATION_GPS,
		SYSTEM_NOTIFICATION_AIRPLANE,
		SYSTEM_NOTIFICATION_AUTO_SYNC
	};
	
	/**
	 * Not read by getLabel or getIcon, which switch on kind only.
	 */
	public int type;
	
	/**
	 * Drives both lookups and should hold one of the codes above; any other value gives a null
	 * label and a null icon.
	 */
	public int kind;
	/**
	 * Used only when kind is APP_NOTIFICATION, together with className, to locate the activity;
	 * the icon cache is keyed by this value alone.
	 */
	public String packageName;
	public String className;
	
	/**
	 * Maps kind to a localized string; APP_NOTIFICATION and unknown codes match no case and return
	 * null.
	 */
	public String getLabel(Context ctx){
		String value = null;
		
		switch (kind) {
		case SYSTEM_NOTIFICATION_NULL:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_null);
			break;

		case SYSTEM_NOTIFICATION_SCREEN_MAX:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_screen_brightness);
			break;
			
		case SYSTEM_NOTIFICATION_RINGER_SETTING:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_volume_mode);
			break;
			
		case SYSTEM_NOTIFICATION_AUTO_ROTATION:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_auto_rotation);
			break;
			
		case SYSTEM_NOTIFICATION_FLASHLIGHT:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_flashlight);
			break;
			
		case SYSTEM_NOTIFICATION_BLUETOOTH:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_bluetooth);
			break;
			
		case SYSTEM_NOTIFICATION_MOBI:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_mobi_network);
			break;
			
		case SYSTEM_NOTIFICATION_WIFI:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_wifi);
			break;
			
		case SYSTEM_NOTIFICATION_GPS:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_gps);
			break;
			
		case SYSTEM_NOTIFICATION_AIRPLANE:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_airplane_mode);
			break;
			
		case SYSTEM_NOTIFICATION_AUTO_SYNC:
			value = ctx.getString(R.string.activity_custom_notification_item_select_notification_auto_sync);
			break;
		}
		
		return value;
	}
	
	/**
	 * For an app entry, resolves the activity, then returns the cached drawable for the package or
	 * loads the activity icon and caches it. For system codes, loads a fixed light drawable; code
	 * 0 and unknown codes return null.
	 */
	public Drawable getIcon(Context ctx){
		Drawable result = null;
		if (kind == APP_NOTIFICATION) {
			PackageManager pm = ctx.getPackageManager();
			// Without a package manager the activity cannot be resolved, so there is no icon.
			if (pm == null) {
				return null;
			}
			
			try {
				// Runs before the cache lookup, so an entry whose activity no longer exists throws
				// here and yields null even if its package icon is cached.
				ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(packageName, className), 0); 
				// Keyed by package only, so two activities in one package share whichever icon was
				// stored first.
				result = IconCache.getDrawable(packageName);
				if (result == null) {
					result = activityInfo.loadIcon(pm);
					IconCache.putDrawable(packageName, result);
				}
			} catch (Exception e) {
				// Any failure, such as an unknown component, is logged and turns into a null icon.
				Logger.logError(TAG, e);
				e.printStackTrace();
				result = null;
			}
		}else {
			switch (kind) {

			case SYSTEM_NOTIFICATION_SCREEN_MAX:
				result = ctx.getResources().getDrawable(R.drawable.ic_n_screen_max_light);
				break;
				
			case SYSTEM_NOTIFICATION_RINGER_SETTING:
				result = ctx.getResources().getDrawable(R.drawable.ic_n_ringer_normal_light);
				break;
				
			case SYSTEM_NOTIFICATION_AUTO_ROTATION:
				result = ctx.getResources().getDrawable(R.drawable.ic_n_auto_rotation_light);
				break;
				
			case SYSTEM_NOTIFICATION_FLASHLIGHT:
				result = ctx.getResources().getDrawable(R.drawable.ic_n_flashlight_light);
				break;
				
			case SYSTEM_NOTIFICATION_BLUETOOTH:
				result = ctx.getResources().getDrawable(R.drawable.ic_n_bluetooth_light);
				break;
				
			case SYSTEM_NOTIFICATION_MOBI:
				result = ctx.getResources().getDrawable(R.drawable.ic_n_mobi_light);
				break;
				
			case SYSTEM_NOTIFICATION_WIFI:
				result = ctx.getResources().getDrawable(R.drawable.ic_n_wifi_light);
				break;
				
			case SYSTEM_NOTIFICATION_GPS:
				result = ctx.getResources().getDrawable(R.drawable.ic_n_gps_light);
				break;
				
			case SYSTEM_NOTIFICATION_AIRPLANE:
				result = ctx.getResources().getDrawable(R.drawable.ic_n_ariplane_light);
				break;
				
			case SYSTEM_NOTIFICATION_AUTO_SYNC:
				result = ctx.getResources().getDrawable(R.drawable.ic_n_auto_sync_light);
				break;
			}
		}
		return result;
	}
}
