package com.calbevex.easytouch.pink.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.calbevex.easytouch.pink.R;

/**
 * The action bound to a gesture of the float button: position is the gesture (1 tap, 2 double
 * tap, 3 long press, 4 triple tap), action the action id (0 none, 1 open panel, 2 hide to the
 * notification bar, 3 recent tasks, 4 system recent tasks, 5 lock screen, 6 app list, 7 home,
 * 8 back, 9 menu, 10 switch to the last app, 11 flashlight, 12 camera, 13 clean memory,
 * 14 root screenshot, 15 screenshot, 16 power menu, 17 notifications, 18 search, 1000 open the
 * app packageName).
 */
public final class ActionItem {
	public int position;
	public int action;
	public String packageName;

	/** Grid order of the choosable actions; -1 is an empty cell. */
	public static final int[] defaultActionIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18 };
	/** The same grid, each row of three mirrored for right-to-left screens. */
	public static final int[] arabicActionIds = { 2, 1, 0, 5, 4, 3, 8, 7, 6, 11, 10, 9, 14, 13, 12,
			17, 16, 15, -1, -1, 18 };

	/** The panel action that shows the same icon, label and description, or -1. */
	private static int toQuickAction(int action) {
		switch (action) {
		case 3:
			return QuickAction.ACTION_RECENT;
		case 4:
			return QuickAction.ACTION_CUSTOM_OPEN_SYSTEM_RECENT_TASK;
		case 5:
			return QuickAction.ACTION_LOCK;
		case 6:
			return QuickAction.ACTION_APPS;
		case 7:
			return QuickAction.ACTION_HOME_KEY;
		case 8:
			return QuickAction.ACTION_BACK_KEY;
		case 9:
			return QuickAction.ACTION_ROOT_MENU_KEY;
		case 11:
			return QuickAction.ACTION_FLASHLIGHT_ON;
		case 12:
			return QuickAction.ACTION_CAMERA;
		case 13:
			return QuickAction.ACTION_CLEAN_RAM;
		case 14:
			return QuickAction.ACTION_ROOT_SCREENSHOT;
		case 15:
			return QuickAction.ACTION_SCREENSHOT;
		case 16:
			return QuickAction.ACTION_ROOT_POWER;
		case 17:
			return QuickAction.ACTION_NOTIFY;
		default:
			return -1;
		}
	}

	public Drawable getIcon(Context context) {
		int type = toQuickAction(action);
		if (type != -1) {
			return QuickAction.getIcon(context, type);
		}
		switch (action) {
		case 0:
			return context.getResources().getDrawable(R.drawable.ic_action_none);
		case 1:
			return context.getResources().getDrawable(R.drawable.ic_action_open_panel);
		case 2:
			return context.getResources().getDrawable(R.drawable.ic_action_hide_button);
		case 10:
			return context.getResources().getDrawable(R.drawable.ic_action_switch_app);
		case 18:
			return context.getResources().getDrawable(R.drawable.ic_action_search);
		case 1000:
			ApplicationInfo app = getApplication(context);
			if (app != null) {
				return app.loadIcon(context.getPackageManager());
			}
			return context.getResources().getDrawable(R.drawable.ic_launcher_default);
		default:
			return null;
		}
	}

	public String getLabel(Context context) {
		int type = toQuickAction(action);
		if (type != -1) {
			return QuickAction.getLabel(context, type);
		}
		switch (action) {
		case 0:
			return context.getString(R.string.none);
		case 1:
			return context.getString(R.string.action_open_panel);
		case 2:
			return context.getString(R.string.action_hide_button);
		case 10:
			return context.getString(R.string.action_switch_app);
		case 18:
			return context.getString(R.string.action_search);
		case 1000:
			ApplicationInfo app = getApplication(context);
			return app != null ? app.loadLabel(context.getPackageManager()).toString() : "";
		default:
			return null;
		}
	}

	public static String getDescription(Context context, int action) {
		int type = toQuickAction(action);
		if (type != -1) {
			return QuickAction.getDescription(context, type);
		}
		return action == 2 ? context.getString(R.string.action_hide_button_desc) : "";
	}

	private ApplicationInfo getApplication(Context context) {
		if (packageName == null) {
			return null;
		}
		try {
			return context.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
