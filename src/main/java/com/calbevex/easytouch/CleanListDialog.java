package com.calbevex.easytouch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.simpletools.common.log.Logger;

/**
 * Starts the app that a main panel slot holds (slot position 100, "checked app"): label is its
 * package and summary its activity, as the panel stores them. When the activity cannot be
 * started, the package's launch intent is tried; failing that, a toast tells the user.
 */
public final class CleanListDialog {
	private static final String TAG = "CleanListDialog";

	public static void showCleanAppListDialog(Context context, QuickAction action) {
		if (action == null || TextUtils.isEmpty(action.label)) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(action.label, action.summary));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
			return;
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(action.label);
		if (launch != null) {
			try {
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launch);
				return;
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
		Toast.makeText(context, R.string.error_starting_activity_unknow, Toast.LENGTH_SHORT).show();
	}
}
