/*
 * Describes one slot of a custom notification bar: either a built-in toggle such as Wi-Fi or GPS,
 * chosen by type, or a launcher activity when type is TYPE_APP, identified by pkgName and acName.
 * getLabel resolves the built-in types to localized strings, and getDrawable returns either the
 * activity's own icon from PackageManager or a bundled drawable for the toggle.
 */
package com.calbevex.assistivetouch.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.calbevex.easytouch.pink.R;

import java.io.Serializable;

public class NotificationItem implements Serializable {
	public static final int		TYPE_NULL			= 0;
	public static final int		TYPE_SCREEN			= 1;
	public static final int		TYPE_VOLUME_MODE	= 2;
	public static final int		TYPE_AUTO_ROTATION	= 3;
	public static final int		TYPE_FLASHLIGHT		= 4;
	public static final int		TYPE_BLUETOOTH		= 5;
	public static final int		TYPE_MOBI_NETWORK	= 6;
	public static final int		TYPE_WIFI			= 7;
	public static final int		TYPE_GPS			= 8;
	public static final int		TYPE_AIRPLANE		= 9;
	public static final int		TYPE_AUTO_SYNC		= 10;
	/**
	 * Set apart from the toggle codes 0 to 10; it is the only type for which pkgName and acName
	 * are read.
	 */
	public static final int		TYPE_APP			= 100;

	public static final int		STYLE_LIGHT			= 1;										//适用于浅色主题圆圈
	public static final int		STYLE_DRAK			= 2;										//适用于深色主题圆圈

	public int					type;																//类型
	/**
	 * Slot position in the bar; like pkgName and acName it is state only, and neither lookup here
	 * reads it.
	 */
	public int					position;															//放的位置

	public String				pkgName;															//若为app,包名
	public String				acName;															//若为app,相关activity名

	/**
	 * TYPE_APP and unknown codes have no case and return null; only codes 0 to 10 produce a
	 * string, TYPE_NULL included.
	 */
	public String getLabel(Context context) {
		String label = null;

		switch (type) {
			case TYPE_NULL:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_null);
				break;

			case TYPE_SCREEN:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_screen_brightness);
				break;

			case TYPE_VOLUME_MODE:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_volume_mode);
				break;

			case TYPE_AUTO_ROTATION:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_auto_rotation);
				break;

			case TYPE_FLASHLIGHT:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_flashlight);
				break;

			case TYPE_BLUETOOTH:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_bluetooth);
				break;

			case TYPE_MOBI_NETWORK:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_mobi_network);
				break;

			case TYPE_WIFI:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_wifi);
				break;

			case TYPE_GPS:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_gps);
				break;

			case TYPE_AIRPLANE:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_airplane_mode);
				break;

			case TYPE_AUTO_SYNC:
				label = context.getString(R.string.activity_custom_notification_item_select_notification_auto_sync);
				break;
		}

		return label;
	}

	public Drawable getDrawable(Context context, int style) {
		Drawable drawable = null;

		// App slots need pkgName and acName to name an installed activity; flag 0 asks for no
		// extra metadata, and loadIcon returns the activity's icon, or the application's icon if
		// the activity has none.
		if (type == TYPE_APP) {
			PackageManager pm = context.getPackageManager();
			try {
				ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(pkgName, acName), 0);
				drawable = activityInfo.loadIcon(pm);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		} else {
			// The style argument is not consulted; each built-in type gets its light variant
			// whether STYLE_LIGHT or STYLE_DRAK is passed, and TYPE_NULL or unknown codes leave
			// the result null.
			switch (type) {
				case TYPE_SCREEN:
					drawable = context.getResources().getDrawable(R.drawable.ic_n_screen_max_light);
					break;
				case TYPE_VOLUME_MODE:
					drawable = context.getResources().getDrawable(R.drawable.ic_n_ringer_normal_light);
					break;
				case TYPE_AUTO_ROTATION:
					drawable = context.getResources().getDrawable(R.drawable.ic_n_auto_rotation_light);
					break;
				case TYPE_FLASHLIGHT:
					drawable = context.getResources().getDrawable(R.drawable.ic_n_flashlight_light);
					break;
				case TYPE_BLUETOOTH:
					drawable = context.getResources().getDrawable(R.drawable.ic_n_bluetooth_light);
					break;
				case TYPE_MOBI_NETWORK:
					drawable = context.getResources().getDrawable(R.drawable.ic_n_mobi_light);
					break;
				case TYPE_WIFI:
					drawable = context.getResources().getDrawable(R.drawable.ic_n_wifi_light);
					break;
				case TYPE_GPS:
					drawable = context.getResources().getDrawable(R.drawable.ic_n_gps_light);
					break;
				case TYPE_AIRPLANE:
					drawable = context.getResources().getDrawable(R.drawable.ic_n_ariplane_light);
					break;
				case TYPE_AUTO_SYNC:
					drawable = context.getResources().getDrawable(R.drawable.ic_n_auto_sync_light);
					break;
			}
		}

		return drawable;
	}
}
