package com.calbevex.easytouch;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calbevex.easytouch.pink.broadcastreceiver.LockScreenAdmin;
import com.calbevex.simpletools.common.log.Logger;

/**
 * Uninstalls the app: an active device admin blocks the uninstall, so the lock screen admin is
 * removed first, then the system uninstall of this package is started.
 */
public class UninstallActivity extends Activity {
	private static final String TAG = UninstallActivity.class.getSimpleName();

	/**
	 * The service disables this activity while the admin is active; the steps then run from the
	 * given context.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, UninstallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logException(TAG, e);
			uninstall(context);
		}
	}

	static void uninstall(Context context) {
		try {
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName admin = new ComponentName(context, LockScreenAdmin.class);
			if (dpm.isAdminActive(admin)) {
				dpm.removeActiveAdmin(admin);
			}
			Intent delete = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
			delete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(delete);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uninstall(this);
		finish();
	}
}
