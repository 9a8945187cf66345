/*
 * Keeps the notification-guide settings in the "sp_notifyguide" shared preferences and checks
 * whether this app may read other apps' notifications. The four built-in package groups, joined in
 * the order IM, social, mail, image, make up the default watched list. getNotifyApps reads that
 * list back from a comma-joined string, and saveNotifyApps writes it. addNotifyApp accepts only
 * packages from the built-in groups, moves the package to the end of the stored list and saves it.
 * The other getter and setter pairs each share one preference key, and their defaults decide what
 * "never set" means.
 */
package com.calbevex.easytouch.pink.messagenotification.guide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.calbevex.easytouch.EasyTouchAccessibilityService;
import com.calbevex.easytouch.pink.helper.BackKeyLogic;
import com.calbevex.easytouch.pink.messagenotification.util.NotificationUtils;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * 通知引导管理
 * 
 *
 */
public final class NotificationHelper {

	/**
	 * Used only when opening the settings screen fails and the exception is logged.
	 */
	private static final String TAG = "NotificationGuideLogic";

	/**
	 * One of four built-in groups; their union is both the default watched list and the only set
	 * of packages addNotifyApp will accept.
	 */
	public static final String[] IM_PACKAGES = new String[] { "com.android.contacts", "com.android.mms",
			"com.tencent.mm", "com.tencent.mobileqq", "com.immomo.momo", "im.yixin", "com.alibaba.android.babylon",
			"jp.naver.line.android", "com.kakao.talk", "com.facebook.orca", "com.google.android.apps.messaging",
			"com.whatsapp", "com.google.android.talk", "com.sgiggle.production", "com.skype.raider",
			"org.telegram.messenger", "com.bbm", "kik.android", "com.quoord.tapatalkpro.activity",
			"com.imo.android.imoim", "com.viber.voip" };

	public static final String[] SOCIAL_PACKAGES = new String[] { "com.sina.weibo", "com.qzone",
			"com.facebook.katana", "com.google.android.apps.plus", "com.tumblr", "com.twitter.android",
			"com.instagram.android", "com.snapchat.android", "com.path", "com.linkedin.android", "com.waze",
			"co.vine.android", "com.nextdoor", "com.banjo.android", "com.google.android.youtube", "com.tinder" };

	public static final String[] MAIL_PACKAGES = new String[] { "com.google.android.gm", "com.netease.mail",
			"com.netease.mobimail", "com.yahoo.mobile.client.android.mail", "com.outlook.Z7", "net.daum.android.solmail",
			"com.mailboxapp", "com.tencent.androidqqmail" };

	public static final String[] IMAGE_PACKAGES = new String[] { "com.pinterest", "com.weheartit" };

	private Context context;

	public NotificationHelper(Context context) {
		this.context = context;
	}

	/**
	 * Yields every package followed by a comma, e.g. "a,b,"; readers split on commas and drop the
	 * empty pieces, so the trailing comma does no harm.
	 */
	private static String getAllAppsString() {
		StringBuilder sb = new StringBuilder();
		for (String appInfo : IM_PACKAGES) {
			sb.append(appInfo + ",");
		}
		for (String appInfo : SOCIAL_PACKAGES) {
			sb.append(appInfo + ",");
		}
		for (String appInfo : MAIL_PACKAGES) {
			sb.append(appInfo + ",");
		}
		for (String appInfo : IMAGE_PACKAGES) {
			sb.append(appInfo + ",");
		}

		return sb.toString();
	}
	
	/**
	 * Builds a new mutable list on each call, so callers may change it freely.
	 */
	public static ArrayList<String> getAllPackages() {
		ArrayList<String> AllPackages = new ArrayList<>();
		AllPackages.addAll(Arrays.asList(IM_PACKAGES));
		AllPackages.addAll(Arrays.asList(SOCIAL_PACKAGES));
		AllPackages.addAll(Arrays.asList(MAIL_PACKAGES));
		AllPackages.addAll(Arrays.asList(IMAGE_PACKAGES));
		return AllPackages;
	}

	public static ArrayList<String> getNotifyApps(Context context) {

		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide",
				Context.MODE_MULTI_PROCESS);
		ArrayList<String> notifyAppList = new ArrayList<String>();
		// The built-in default applies only when the key is absent; after an empty list is saved
		// the stored value is "", which splits to a single empty piece that the filter drops,
		// giving an empty list.
		String allNotifyAppStringDefault = sp.getString("all_notify_app",getAllAppsString());
		String[] allNotifyAppArray = allNotifyAppStringDefault.split("\\,");
		for (String appInfo : allNotifyAppArray) {
			if (!TextUtils.isEmpty(appInfo)) {
				notifyAppList.add(appInfo);
			}
		}
		return notifyAppList;
	}

	public static void saveNotifyApps(Context context, ArrayList<String> notifyApps) {

		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide",
				Context.MODE_MULTI_PROCESS);
		StringBuilder sb = new StringBuilder();
		// Empty names are skipped so they cannot show up as blank entries on the next read.
		for (String appInfo : notifyApps) {
			if (!TextUtils.isEmpty(appInfo)) {
				sb.append(appInfo + ",");
			}
		}
		// commit writes synchronously, so a getNotifyApps call right after sees the new list.
		sp.edit().putString("all_notify_app", sb.toString()).commit();
	}

	public static int getNotifyAppAction(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		// Defaults to 0 when never written, while the reset below writes -1, so the two cases stay
		// distinguishable.
		return sp.getInt("notify_app_action", 0);
	}

	public static void resetNotifyAppAction(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		sp.edit().putInt("notify_app_action", -1).commit();
	}

	public static boolean isNotificationListenerEnabled(Context context) {
		String pkgName = context.getPackageName();
		// The secure setting holds the enabled listeners as flattened component names joined by
		// ':'.
		final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				// Entries that do not parse give null and are skipped; matching is by package
				// only, so any listener component of this app counts.
				final ComponentName cn = ComponentName.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// 列表添加APP
	public static boolean addNotifyApp(Context context, String packageName) {

		// Packages outside the built-in groups are refused with false and never stored.
		ArrayList<String> allAppsList = getAllPackages();
		boolean isInAppsList = false;
		for (String sApp : allAppsList) {
			if (sApp != null && sApp.equals(packageName)) {
				isInAppsList = true;
				break;
			}
		}
		if (!isInAppsList) {
			return false;
		} else {

			// Removes an existing copy before appending, so the list keeps no duplicates and the
			// package moves to the end: [a, b, c] plus a becomes [b, c, a]; the break right after
			// remove ends the loop before the iterator is used again.
			ArrayList<String> dbApps = getNotifyApps(context);
			for (String dbApp : dbApps) {
				if (dbApp != null && dbApp.equals(packageName)) {
					dbApps.remove(dbApp);
					break;
				}
			}

			dbApps.add(packageName);
			saveNotifyApps(context, dbApps);
			return true;
		}
	}

	public static int getBootFromWhere(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide",
				Context.MODE_MULTI_PROCESS);
		// Defaults to 0 when never set.
		return sp.getInt("boot_from_where", 0);
	}

	public static void setBootFromWhere(Context context, int where) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("boot_from_where", where);
		edit.commit();
	}

	public static void setNotificationSwitch(Context context, boolean isOpen) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("notification_switch_isOpen", isOpen);
		// The value is committed before the broadcast, so receivers that read the preference see
		// the new state.
		edit.commit();
		NotificationUtils.broadcastSwitchChanged(context, isOpen);
	}

	public static boolean isNotificationSwitchOpen(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		// The switch counts as on until it is explicitly turned off.
		boolean isOpen = sp.getBoolean("notification_switch_isOpen", true);
		return isOpen;
	}

	public static void setAccessibilityEntrance(Context context, int entrance) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("accessibility_entrance", entrance);
		edit.commit();
	}

	public static int getAccessibilityEntrance(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		// Defaults to 1 when never set.
		int entrance = sp.getInt("accessibility_entrance", 1);
		return entrance;
	}

	public static boolean isNotificationAccessEnabled(Context context) {
		boolean isNotificationAccessEnabled = false;
		// API 18 and up use the notification listener list, API 16 and 17 check the accessibility
		// service instead, and anything older reports false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			isNotificationAccessEnabled = isNotificationListenerEnabled(context);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			isNotificationAccessEnabled = BackKeyLogic.isAccessibilityServiceOn(context, context.getPackageName(),
					EasyTouchAccessibilityService.class.getName());
		}
		return isNotificationAccessEnabled;
	}

	/** True when the package is on the watched list, so a newly installed copy is watched too. */
	public static boolean isMonitoredApp(Context context, String packageName) {
		// The stored list is read fresh on each call, and contains uses exact string equality.
		return getNotifyApps(context).contains(packageName);
	}

	/** 1 while the user has been sent to grant notification access by a request dialog. */
	public static void setMode(Context context, int mode) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		sp.edit().putInt("guide_mode", mode).commit();
	}

	public static int getServiceState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide",
				Context.MODE_MULTI_PROCESS);
		// Reads the key that setMode writes, defaulting to 0.
		return sp.getInt("guide_mode", 0);
	}

	/**
	 * The state the last guide dialog closed in: 1 a request from the panel, 2 a request from the
	 * settings screen, 0 a response.
	 */
	public static void saveResultState(Context context, int state) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		sp.edit().putInt("guide_result_state", state).commit();
	}

	public static int getState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide",
				Context.MODE_MULTI_PROCESS);
		// Reads the key that saveResultState writes, defaulting to 0.
		return sp.getInt("guide_result_state", 0);
	}

	/**
	 * Opens the system screen that grants notification access: the notification listener list
	 * from API 18, the accessibility settings below.
	 */
	public static void openListenerSettings(Context context) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		} else {
			intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		}
		// Needed because the context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Failures such as no activity handling the intent are logged and not rethrown.
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/** Records the newest captured notification as unread. */
	public static void setLatestNotificationId(Context context, int id) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		// Both values go out in one commit, so the id and the unread flag are never seen
		// half-updated.
		sp.edit().putInt("latest_notification_id", id).putBoolean("notification_read", false).commit();
	}

	/** -1 when no notification is waiting. */
	public static int getLatestNotificationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide",
				Context.MODE_MULTI_PROCESS);
		return sp.getInt("latest_notification_id", -1);
	}

	public static boolean isNotificationRead(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide",
				Context.MODE_MULTI_PROCESS);
		// Defaults to true, so with nothing ever recorded nothing counts as unread.
		return sp.getBoolean("notification_read", true);
	}

	public static void markMessagesRead(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		sp.edit().putBoolean("notification_read", true).commit();
	}

	public static void clearUnreadCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_notifyguide", 0);
		// Only the id goes back to -1; the read flag is left as it was.
		sp.edit().putInt("latest_notification_id", -1).commit();
	}
}
