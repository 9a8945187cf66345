/*
 * Catalogues the quick actions the app can offer: integer action ids grouped by numeric range,
 * fixed slot orders for each group, and static lookups that turn an id into an icon, a label and a
 * description. A QuickAction instance only carries one id with its position and display strings,
 * and is Serializable so it can be stored or passed whole. The three lookups switch on the same
 * ids. getIcon finds drawables by name at run time, while getLabel and getDescription use R.string
 * ids, and all three return null for an id they do not match.
 */
package com.calbevex.easytouch.pink.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.util.VendorUtils;

import java.io.Serializable;

/**
 * 快捷操作
 */
public final class QuickAction implements Serializable {
	/**
	 * Ids fall into ranges: 0–20 single actions, 101 a group entry, 401–404 contacts, 501–504
	 * camera, 901–904 tools, 1001–1013 device settings and 1101–1104 root keys. The slot arrays
	 * use -1 as a gap, so no action may take that value. ACTION_NONE has an empty label and
	 * description but no icon.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_FAVOR = 1;
	public static final int ACTION_LOCK = 2;
	public static final int ACTION_NOTIFY = 3;
	public static final int ACTION_PHONE = 4;
	public static final int ACTION_CAMERA = 5;
	public static final int ACTION_BACK_KEY = 6;
	public static final int ACTION_HOME_KEY = 7;
	public static final int ACTION_CLEAN_RAM = 8;
	public static final int ACTION_TOOL_BOX = 9;
	public static final int ACTION_SETTINGS = 10;
	public static final int ACTION_ROOT_BOX = 11;
	public static final int ACTION_RECENT = 12;
	public static final int ACTION_APPS = 13;
	public static final int ACTION_BATTERY = 14;// 电池统计；
	public static final int ACTION_ENTER_MAIN_PROGRAM = 15;
	public static final int ACTION_THEME = 16;
	public static final int ACTION_SCREENSHOT = 17;
	public static final int ACTION_ROOT_POWER = 18;
	public static final int ACTION_WEATHER = 19;
	/**
	 * Kept separate from ACTION_RECENT, with its own icon name and string.
	 */
	public static final int ACTION_CUSTOM_OPEN_SYSTEM_RECENT_TASK = 20;

	/**
	 * Appears in no slot array but still has an icon, a label and an empty description.
	 */
	public static final int ACTION_START_GROUP = 101;

	/**
	 * Contact ids, laid out by the contactsIds arrays; all four have an empty description.
	 */
	public static final int ACTION_CONTACTS = 401;
	public static final int ACTION_DIAL = 402;
	public static final int ACTION_SMS = 403;
	public static final int ACTION_CALLS = 404;

	/**
	 * Camera ids, laid out by the cameraIds arrays; all four have an empty description.
	 */
	public static final int ACTION_ALBUM = 501;
	public static final int ACTION_VIDEO = 502;
	public static final int ACTION_SELFILE = 503;
	public static final int ACTION_CAMERA_CAMERA = 504;

	/**
	 * Tool ids, laid out by the toolboxIds arrays; all four have an empty description.
	 */
	public static final int ACTION_ALARMCLOCK = 901;
	public static final int ACTION_FLASHLIGHT_ON = 902;
	public static final int ACTION_CALENDAR = 903;
	public static final int ACTION_CALCULATOR = 904;

	/**
	 * Device-setting ids: seven always get desc_setting as their description, ACTION_GPS gets it
	 * only conditionally, and the other five get "".
	 */
	public static final int ACTION_SCREEN_LIGHTNESS = 1001;
	public static final int ACTION_VOLUME = 1002;
	public static final int ACTION_AUTO_ORIENTATION = 1003;
	public static final int ACTION_BLUETOOTH = 1004;
	public static final int ACTION_MOBILE_NETWORK = 1005;
	public static final int ACTION_WIFI = 1006;
	public static final int ACTION_GPS = 1007;
	public static final int ACTION_RINGER_MODE = 1008;
	public static final int ACTION_AIRPLANE_MODE = 1009;
	public static final int ACTION_SCREEN_LIGHT = 1010;
	public static final int ACTION_AUTO_SYNC = 1011;
	public static final int ACTION_VOLUME_ADD = 1012;
	public static final int ACTION_VOLUME_MINUS = 1013;

	/**
	 * Root key ids; each always gets desc_menu_key as its description, and ACTION_ROOT_POWER_ON
	 * reuses the icon and label of ACTION_ROOT_POWER.
	 */
	public static final int ACTION_ROOT_POWER_ON = 1101;
	public static final int ACTION_ROOT_BACK_KEY = 1102;
	public static final int ACTION_ROOT_MENU_KEY = 1103;
	public static final int ACTION_ROOT_SCREENSHOT = 1104;
	/**
	 * Slot order for the main group: every id from 1 to 20 except ACTION_PHONE, ACTION_CAMERA,
	 * ACTION_TOOL_BOX, ACTION_SETTINGS and ACTION_ROOT_BOX, 15 entries in all.
	 */
	public static final int[] mainIdsFirst = { ACTION_WEATHER, ACTION_FAVOR,
			ACTION_LOCK, ACTION_NOTIFY, ACTION_BACK_KEY, ACTION_HOME_KEY,
			ACTION_CLEAN_RAM, ACTION_RECENT, ACTION_CUSTOM_OPEN_SYSTEM_RECENT_TASK,
			ACTION_APPS, ACTION_BATTERY, ACTION_ENTER_MAIN_PROGRAM,
			ACTION_THEME, ACTION_SCREENSHOT, ACTION_ROOT_POWER };

	/**
	 * The same ids as mainIdsFirst with each adjacent pair exchanged: index 0 with 1, 2 with 3,
	 * and so on. The unpaired fifteenth id, ACTION_ROOT_POWER, is matched with a -1 gap placed
	 * before it, so this array has 16 entries against 15.
	 */
	public static final int[] mainIdsSwapped = { ACTION_FAVOR, ACTION_WEATHER,
			ACTION_NOTIFY, ACTION_LOCK, ACTION_HOME_KEY, ACTION_BACK_KEY,
			ACTION_RECENT, ACTION_CLEAN_RAM, ACTION_APPS,
			ACTION_CUSTOM_OPEN_SYSTEM_RECENT_TASK, ACTION_ENTER_MAIN_PROGRAM,
			ACTION_BATTERY, ACTION_SCREENSHOT, ACTION_THEME, -1,
			ACTION_ROOT_POWER };

	/**
	 * Device-setting slots; the trailing -1 pads the 13 ids to an even 14, and in screenIdsSwapped
	 * that gap trades places with ACTION_VOLUME_MINUS.
	 */
	public static final int[] screenIdsFirst = { ACTION_SCREEN_LIGHTNESS,
			ACTION_VOLUME, ACTION_AUTO_ORIENTATION, ACTION_BLUETOOTH,
			ACTION_MOBILE_NETWORK, ACTION_WIFI, ACTION_GPS, ACTION_RINGER_MODE,
			ACTION_AIRPLANE_MODE, ACTION_SCREEN_LIGHT, ACTION_AUTO_SYNC,
			ACTION_VOLUME_ADD, ACTION_VOLUME_MINUS, -1 };

	/**
	 * Pairwise swap of screenIdsFirst, e.g. index 0 and 1 hold ACTION_VOLUME and then
	 * ACTION_SCREEN_LIGHTNESS, and the last pair becomes -1 followed by ACTION_VOLUME_MINUS.
	 */
	public static final int[] screenIdsSwapped = { ACTION_VOLUME,
			ACTION_SCREEN_LIGHTNESS, ACTION_BLUETOOTH,
			ACTION_AUTO_ORIENTATION, ACTION_WIFI, ACTION_MOBILE_NETWORK,
			ACTION_RINGER_MODE, ACTION_GPS, ACTION_SCREEN_LIGHT,
			ACTION_AIRPLANE_MODE, ACTION_VOLUME_ADD, ACTION_AUTO_SYNC, -1,
			ACTION_VOLUME_MINUS };

	/**
	 * The four-entry groups follow the same rule as the larger ones: each Swapped array exchanges
	 * entries 0 with 1 and 2 with 3 of its First array.
	 */
	public static final int[] cameraIdsFirst = { ACTION_ALBUM, ACTION_VIDEO,
			ACTION_SELFILE, ACTION_CAMERA_CAMERA };

	public static final int[] cameraIdsSwapped = { ACTION_VIDEO, ACTION_ALBUM,
			ACTION_CAMERA_CAMERA, ACTION_SELFILE };

	public static final int[] toolboxIdsFirst = { ACTION_ALARMCLOCK,
			ACTION_FLASHLIGHT_ON, ACTION_CALENDAR, ACTION_CALCULATOR };

	public static final int[] toolboxIdsSwapped = { ACTION_FLASHLIGHT_ON,
			ACTION_ALARMCLOCK, ACTION_CALCULATOR, ACTION_CALENDAR };

	public static final int[] contactsIdsFirst = { ACTION_CONTACTS,
			ACTION_DIAL, ACTION_SMS, ACTION_CALLS };

	public static final int[] contactsIdsSwapped = { ACTION_DIAL,
			ACTION_CONTACTS, ACTION_CALLS, ACTION_SMS };

	public static final int[] rootIdsFirst = { ACTION_ROOT_POWER_ON,
			ACTION_ROOT_BACK_KEY, ACTION_ROOT_MENU_KEY,
			ACTION_ROOT_SCREENSHOT };
	/**
	 * E.g. ACTION_ROOT_BACK_KEY comes first here because it sits at index 1 in rootIdsFirst.
	 */
	public static final int[] rootIdsSwapped = { ACTION_ROOT_BACK_KEY,
			ACTION_ROOT_POWER_ON, ACTION_ROOT_SCREENSHOT,
			ACTION_ROOT_MENU_KEY };

	/**
	 * Plain instance data; none of the static lookups below read these fields, so label and
	 * summary hold only what the caller assigns.
	 */
	public int type;
	public int position;
	public String label;
	public String summary;

	/**
	 * Looks up each drawable by name with getIdentifier in the context's own package, so every
	 * name must exist as a drawable there. A missing name gives id 0, and getDrawable then throws
	 * Resources.NotFoundException. Ids without a case, including ACTION_NONE and the -1 gap,
	 * return null.
	 */
	public static Drawable getIcon(Context context, int type) {
		Drawable drawable = null;
		Resources res = context.getResources();
		switch (type) {
		case ACTION_WEATHER:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_weather", "drawable", context.getPackageName()));
			break;
		case ACTION_FAVOR:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_star",
					"drawable", context.getPackageName()));
			break;
		case ACTION_LOCK:
			// Lock uses the power-down icon; selector_ic_power belongs to the two root power ids.
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_power_down", "drawable",
					context.getPackageName()));
			break;
		case ACTION_NOTIFY:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_notification", "drawable",
					context.getPackageName()));
			break;
		case ACTION_PHONE:
			drawable = res
					.getDrawable(res.getIdentifier("selector_ic_mobilephone",
							"drawable", context.getPackageName()));
			break;
		case ACTION_CAMERA:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_camera",
					"drawable", context.getPackageName()));
			break;
		// ACTION_ROOT_BACK_KEY resolves to this same drawable, just as the screenshot pair and the
		// power pair each share one icon.
		case ACTION_BACK_KEY:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_back_key", "drawable",
					context.getPackageName()));
			break;
		case ACTION_HOME_KEY:
			drawable = res
					.getDrawable(res.getIdentifier("selector_ic_home",
							"drawable", context.getPackageName()));
			break;
		case ACTION_CLEAN_RAM:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_clean_memory", "drawable",
					context.getPackageName()));
			break;
		case ACTION_TOOL_BOX:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_toolbox",
					"drawable", context.getPackageName()));
			break;
		// Settings shows selector_ic_phone, while ACTION_PHONE uses the separate
		// selector_ic_mobilephone.
		case ACTION_SETTINGS:
			drawable = res
					.getDrawable(res.getIdentifier("selector_ic_phone",
							"drawable", context.getPackageName()));
			break;
		case ACTION_ROOT_BOX:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_rootbox",
					"drawable", context.getPackageName()));
			break;
		case ACTION_RECENT:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_recent_task", "drawable",
					context.getPackageName()));
			break;
		case ACTION_APPS:
			drawable = res
					.getDrawable(res.getIdentifier("selector_ic_apps",
							"drawable", context.getPackageName()));
			break;
		case ACTION_CUSTOM_OPEN_SYSTEM_RECENT_TASK:
			drawable = res
					.getDrawable(res.getIdentifier("selector_ic_systemtask",
							"drawable", context.getPackageName()));
			break;
		case ACTION_BATTERY:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_battery", "drawable",
					context.getPackageName()));
			break;
		case ACTION_ENTER_MAIN_PROGRAM:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_main_program", "drawable",
					context.getPackageName()));
			break;
		case ACTION_START_GROUP:
			drawable = res
					.getDrawable(res.getIdentifier("selector_ic_shortcut",
							"drawable", context.getPackageName()));
			break;
		case ACTION_THEME:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_themepanel", "drawable",
					context.getPackageName()));
			break;
		case ACTION_SCREENSHOT:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_screenshot", "drawable",
					context.getPackageName()));
			break;
		case ACTION_ROOT_POWER:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_power", "drawable",
					context.getPackageName()));
			break;
		case ACTION_CONTACTS:
			drawable = res
					.getDrawable(res.getIdentifier("selector_ic_contacts",
							"drawable", context.getPackageName()));
			break;
		case ACTION_DIAL:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_dial",
					"drawable", context.getPackageName()));
			break;
		case ACTION_SMS:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_sms",
					"drawable", context.getPackageName()));
			break;
		case ACTION_CALLS:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_calls",
					"drawable", context.getPackageName()));
			break;
		case ACTION_SCREEN_LIGHTNESS:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_screen_lightness", "drawable",
					context.getPackageName()));
			break;
		case ACTION_ALARMCLOCK:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_alarmclock", "drawable",
					context.getPackageName()));
			break;
		case ACTION_FLASHLIGHT_ON:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_flashlight_on", "drawable",
					context.getPackageName()));
			break;
		case ACTION_CALENDAR:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_calendar", "drawable",
					context.getPackageName()));
			break;
		case ACTION_CALCULATOR:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_calculator", "drawable",
					context.getPackageName()));
			break;
		case ACTION_VOLUME:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_volume_up", "drawable",
					context.getPackageName()));
			break;
		// Only the id picks these setting icons, mostly fixed names ending in _on, whatever the
		// current device setting is; GPS is the one case here that consults AssistiveTouchLogic.
		case ACTION_AUTO_ORIENTATION:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_auto_orientation_on", "drawable",
					context.getPackageName()));
			break;
		case ACTION_BLUETOOTH:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_bluetooth_on", "drawable",
					context.getPackageName()));
			break;
		case ACTION_MOBILE_NETWORK:
			drawable = res.getDrawable(res
					.getIdentifier("selector_ic_mobile_network_on",
							"drawable", context.getPackageName()));
			break;
		case ACTION_WIFI:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_wifi_on", "drawable",
					context.getPackageName()));
			break;
		// canChangeSettings() true gives selector_ic_gps_h_on and false gives selector_ic_gps_on;
		// getDescription applies the same test.
		case ACTION_GPS:
			drawable = res.getDrawable(res.getIdentifier(
					AssistiveTouchLogic.canChangeSettings() ? "selector_ic_gps_h_on"
							: "selector_ic_gps_on", "drawable",
					context.getPackageName()));
			break;
		case ACTION_RINGER_MODE:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_ringer_normal", "drawable",
					context.getPackageName()));
			break;
		case ACTION_AIRPLANE_MODE:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_airplane_mode_on", "drawable",
					context.getPackageName()));
			break;
		case ACTION_SCREEN_LIGHT:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_screen_light_on", "drawable",
					context.getPackageName()));
			break;
		case ACTION_AUTO_SYNC:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_sync_on",
					"drawable", context.getPackageName()));
			break;
		case ACTION_VOLUME_ADD:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_volume_add_on", "drawable",
					context.getPackageName()));
			break;
		case ACTION_VOLUME_MINUS:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_volume_minus_on", "drawable",
					context.getPackageName()));
			break;
		case ACTION_ALBUM:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_album",
					"drawable", context.getPackageName()));
			break;
		case ACTION_VIDEO:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_video",
					"drawable", context.getPackageName()));
			break;
		case ACTION_SELFILE:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_selfile",
					"drawable", context.getPackageName()));
			break;
		case ACTION_CAMERA_CAMERA:
			// Same drawable as ACTION_CAMERA; the two ids differ only in label.
			drawable = res.getDrawable(res.getIdentifier("selector_ic_camera",
					"drawable", context.getPackageName()));
			break;
		case ACTION_ROOT_POWER_ON:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_power", "drawable",
					context.getPackageName()));
			break;
		case ACTION_ROOT_BACK_KEY:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_back_key", "drawable",
					context.getPackageName()));
			break;
		case ACTION_ROOT_MENU_KEY:
			drawable = res.getDrawable(res.getIdentifier("selector_ic_menu",
					"drawable", context.getPackageName()));
			break;
		case ACTION_ROOT_SCREENSHOT:
			drawable = res.getDrawable(res.getIdentifier(
					"selector_ic_screenshot", "drawable",
					context.getPackageName()));
			break;
		}
		return drawable;
	}

	/**
	 * Resolves labels through compile-time R.string ids, so a missing string fails the build
	 * rather than failing at run time as a missing icon name does. ACTION_NONE yields "" while
	 * unmatched ids, including -1, yield null, so callers showing the result must handle both.
	 */
	public static String getLabel(Context context, int type) {
		String label = null;
		switch (type) {
		case QuickAction.ACTION_WEATHER:
			label = context.getString(R.string.str_weather);
			break;
		case QuickAction.ACTION_NONE:
			label = "";
			break;
		case QuickAction.ACTION_FAVOR:
			label = context.getString(R.string.favor);
			break;
		case QuickAction.ACTION_LOCK:
			label = context.getString(R.string.lock_screen);
			break;
		case QuickAction.ACTION_NOTIFY:
			label = context.getString(R.string.str_notify);
			break;
		case QuickAction.ACTION_PHONE:
			label = context.getString(R.string.str_phone);
			break;
		case QuickAction.ACTION_CAMERA:
			label = context.getString(R.string.str_camera);
			break;
		case QuickAction.ACTION_BACK_KEY:
			label = context.getString(R.string.back);
			break;
		case QuickAction.ACTION_HOME_KEY:
			label = context.getString(R.string.home_screen);
			break;
		case QuickAction.ACTION_CLEAN_RAM:
			label = context.getString(R.string.clean_ram);
			break;
		case QuickAction.ACTION_TOOL_BOX:
			label = context.getString(R.string.str_toolbox);
			break;
		case QuickAction.ACTION_SETTINGS:
			label = context.getString(R.string.settings);
			break;
		case QuickAction.ACTION_ROOT_BOX:
			label = context.getString(R.string.str_rootbox);
			break;
		case QuickAction.ACTION_RECENT:
			label = context.getString(R.string.recent);
			break;
		case QuickAction.ACTION_CUSTOM_OPEN_SYSTEM_RECENT_TASK:
			label = context
					.getString(R.string.custom_action_open_system_recent_task);
			break;
		case QuickAction.ACTION_APPS:
			label = context.getString(R.string.apps);
			break;
		case QuickAction.ACTION_BATTERY:
			label = context.getString(R.string.battery);
			break;
		case QuickAction.ACTION_ENTER_MAIN_PROGRAM:
			label = context.getString(R.string.str_main_program);
			break;
		case QuickAction.ACTION_START_GROUP:
			label = context.getString(R.string.str_shortcut);
			break;
		case QuickAction.ACTION_THEME:
			label = context.getString(R.string.theme);
			break;
		case QuickAction.ACTION_SCREENSHOT:
			label = context.getString(R.string.screenshot);
			break;
		case QuickAction.ACTION_ROOT_POWER:
			label = context.getString(R.string.str_root_power);
			break;
		case QuickAction.ACTION_CONTACTS:
			label = context.getString(R.string.str_telephone_contacts);
			break;
		case QuickAction.ACTION_DIAL:
			label = context.getString(R.string.str_telephone_dial);
			break;
		case QuickAction.ACTION_SMS:
			label = context.getString(R.string.str_telephone_sms);
			break;
		case QuickAction.ACTION_CALLS:
			label = context.getString(R.string.str_telephone_calls);
			break;
		case QuickAction.ACTION_SCREEN_LIGHTNESS:
			label = context.getString(R.string.screen_lightness);
			break;
		case QuickAction.ACTION_ALARMCLOCK:
			label = context.getString(R.string.str_toolbox_alarmclock);
			break;
		case QuickAction.ACTION_FLASHLIGHT_ON:
			label = context.getString(R.string.str_toolbox_flashlight);
			break;
		case QuickAction.ACTION_CALENDAR:
			label = context.getString(R.string.str_toolbox_calendar);
			break;
		case QuickAction.ACTION_CALCULATOR:
			label = context.getString(R.string.str_toolbox_calculator);
			break;
		case QuickAction.ACTION_VOLUME:
			label = context.getString(R.string.volume);
			break;
		case QuickAction.ACTION_AUTO_ORIENTATION:
			label = context.getString(R.string.auto_orientation);
			break;
		case QuickAction.ACTION_BLUETOOTH:
			label = context.getString(R.string.blue_tooth);
			break;
		case QuickAction.ACTION_MOBILE_NETWORK:
			label = context.getString(R.string.moblie_network);
			break;
		case QuickAction.ACTION_WIFI:
			label = context.getString(R.string.wifi);
			break;
		case QuickAction.ACTION_GPS:
			label = context.getString(R.string.gps);
			break;
		case QuickAction.ACTION_RINGER_MODE:
			label = context.getString(R.string.ringer_mode);
			break;
		case QuickAction.ACTION_AIRPLANE_MODE:
			label = context.getString(R.string.airplane_mode);
			break;
		case QuickAction.ACTION_SCREEN_LIGHT:
			label = context.getString(R.string.screen_light);
			break;
		case QuickAction.ACTION_AUTO_SYNC:
			label = context.getString(R.string.auto_sync);
			break;
		case QuickAction.ACTION_VOLUME_ADD:
			label = context.getString(R.string.volume_add);
			break;
		case QuickAction.ACTION_VOLUME_MINUS:
			label = context.getString(R.string.volume_minus);
			break;
		case QuickAction.ACTION_ALBUM:
			label = context.getString(R.string.str_camera_album);
			break;
		case QuickAction.ACTION_VIDEO:
			label = context.getString(R.string.str_camera_video);
			break;
		case QuickAction.ACTION_SELFILE:
			label = context.getString(R.string.str_camera_selfie);
			break;
		case QuickAction.ACTION_CAMERA_CAMERA:
			label = context.getString(R.string.str_camera_photograph);
			break;
		case QuickAction.ACTION_ROOT_BACK_KEY:
			label = context.getString(R.string.str_root_back);
			break;
		case QuickAction.ACTION_ROOT_MENU_KEY:
			label = context.getString(R.string.str_root_menu);
			break;
		// Shares str_root_power with ACTION_ROOT_POWER, so the two read the same.
		case QuickAction.ACTION_ROOT_POWER_ON:
			label = context.getString(R.string.str_root_power);
			break;
		case QuickAction.ACTION_ROOT_SCREENSHOT:
			label = context.getString(R.string.str_root_screenshot);
			break;
		}
		return label;
	}

	/**
	 * Returns R.string.desc_setting for a set of keys and toggles, R.string.desc_menu_key for the
	 * root keys and conditionally for the back key, and "" for every other matched id. Unmatched
	 * ids, including -1, return null. Most branches depend only on the id; ACTION_BACK_KEY also
	 * checks the API level and brand, and ACTION_GPS checks AssistiveTouchLogic.
	 */
	public static String getDescription(Context context, int type) {
		String description = null;
		switch (type) {
		case QuickAction.ACTION_WEATHER:
			description = "";
			break;
		case QuickAction.ACTION_NONE:
			description = "";
			break;
		case QuickAction.ACTION_FAVOR:
			description = "";
			break;
		case QuickAction.ACTION_LOCK:
			description = "";
			break;
		case QuickAction.ACTION_NOTIFY:
			description = "";
			break;
		case QuickAction.ACTION_PHONE:
			description = "";
			break;
		case QuickAction.ACTION_CAMERA:
			description = "";
			break;
		case QuickAction.ACTION_BACK_KEY:
			// Below API level 16 the back key always gets desc_menu_key. From 16 on it gets
			// desc_menu_key only when VendorUtils.getBrandLowerCase() equals the one brand string
			// tested here, and "" otherwise; e.g. API 21 on any other brand gives "".
			if (Build.VERSION.SDK_INT >= 16) {
				if (VendorUtils.getBrandLowerCase().equals("gionee")) {
					description = context.getString(R.string.desc_menu_key);
				} else {
					description = "";
				}
			} else {
				description = context.getString(R.string.desc_menu_key);
			}
			break;
		// Home, clean RAM, settings, screen lightness, volume, Bluetooth, mobile network, Wi-Fi,
		// ringer mode and auto sync all share desc_setting.
		case QuickAction.ACTION_HOME_KEY:
			description = context.getString(R.string.desc_setting);
			break;
		case QuickAction.ACTION_CLEAN_RAM:
			description = context.getString(R.string.desc_setting);
			break;
		case QuickAction.ACTION_TOOL_BOX:
			description = "";
			break;
		case QuickAction.ACTION_SETTINGS:
			description = context.getString(R.string.desc_setting);
			break;
		case QuickAction.ACTION_ROOT_BOX:
			description = "";
			break;
		case QuickAction.ACTION_RECENT:
			description = "";
			break;
		case QuickAction.ACTION_CUSTOM_OPEN_SYSTEM_RECENT_TASK:
			description = "";
			break;
		case QuickAction.ACTION_APPS:
			description = "";
			break;
		case QuickAction.ACTION_BATTERY:
			description = "";
			break;
		case QuickAction.ACTION_ENTER_MAIN_PROGRAM:
			description = "";
			break;
		case QuickAction.ACTION_START_GROUP:
			description = "";
			break;
		case QuickAction.ACTION_THEME:
			description = "";
			break;
		case QuickAction.ACTION_SCREENSHOT:
			description = "";
			break;
		case QuickAction.ACTION_ROOT_POWER:
			description = "";
			break;
		case QuickAction.ACTION_CONTACTS:
			description = "";
			break;
		case QuickAction.ACTION_DIAL:
			description = "";
			break;
		case QuickAction.ACTION_SMS:
			description = "";
			break;
		case QuickAction.ACTION_CALLS:
			description = "";
			break;
		case QuickAction.ACTION_SCREEN_LIGHTNESS:
			description = context.getString(R.string.desc_setting);
			break;
		case QuickAction.ACTION_ALARMCLOCK:
			description = "";
			break;
		case QuickAction.ACTION_FLASHLIGHT_ON:
			description = "";
			break;
		case QuickAction.ACTION_CALENDAR:
			description = "";
			break;
		case QuickAction.ACTION_CALCULATOR:
			description = "";
			break;
		case QuickAction.ACTION_VOLUME:
			description = context.getString(R.string.desc_setting);
			break;
		case QuickAction.ACTION_AUTO_ORIENTATION:
			description = "";
			break;
		case QuickAction.ACTION_BLUETOOTH:
			description = context.getString(R.string.desc_setting);
			break;
		case QuickAction.ACTION_MOBILE_NETWORK:
			description = context.getString(R.string.desc_setting);
			break;
		case QuickAction.ACTION_WIFI:
			description = context.getString(R.string.desc_setting);
			break;
		// Gets desc_setting only when canChangeSettings() is true, matching the icon choice in
		// getIcon; otherwise it gets "", like the other toggles without a hint.
		case QuickAction.ACTION_GPS:
			description = AssistiveTouchLogic.canChangeSettings() ? context
					.getString(R.string.desc_setting) : "";
			break;
		case QuickAction.ACTION_RINGER_MODE:
			description = context.getString(R.string.desc_setting);
			break;
		case QuickAction.ACTION_AIRPLANE_MODE:
			description = "";
			break;
		case QuickAction.ACTION_SCREEN_LIGHT:
			description = "";
			break;
		case QuickAction.ACTION_AUTO_SYNC:
			description = context.getString(R.string.desc_setting);
			break;
		case QuickAction.ACTION_VOLUME_ADD:
			description = "";
			break;
		case QuickAction.ACTION_VOLUME_MINUS:
			description = "";
			break;
		case QuickAction.ACTION_ALBUM:
			description = "";
			break;
		case QuickAction.ACTION_VIDEO:
			description = "";
			break;
		case QuickAction.ACTION_SELFILE:
			description = "";
			break;
		case QuickAction.ACTION_CAMERA_CAMERA:
			description = "";
			break;
		// Each root key gets desc_menu_key with no condition, the same text the back key gets only
		// under the checks above.
		case QuickAction.ACTION_ROOT_POWER_ON:
			description = context.getString(R.string.desc_menu_key);
			break;
		case QuickAction.ACTION_ROOT_BACK_KEY:
			description = context.getString(R.string.desc_menu_key);
			break;
		case QuickAction.ACTION_ROOT_MENU_KEY:
			description = context.getString(R.string.desc_menu_key);
			break;
		case QuickAction.ACTION_ROOT_SCREENSHOT:
			description = context.getString(R.string.desc_menu_key);
			break;
		}
		return description;
	}
}
