package com.calbevex.easytouch.uninstall;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.calbevex.easytouch.pink.broadcastreceiver.LockScreenAdmin;
import com.calbevex.simpletools.common.log.Logger;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Watches for the system uninstaller opened on this app (below API 21, where the running tasks
 * can be read). An active lock-screen admin makes that uninstall fail, so the admin is removed
 * while the uninstaller is on top, as UninstallActivity does before it starts the uninstall.
 * The service sets context, handler and executor and starts UninstallWatchTask; the watch stops
 * while the screen is off and UninstallTask starts it again after the screen comes on.
 */
public final class UninstallLogic {
	private static final String TAG = "UninstallLogic";
	private static UninstallLogic instance;

	/** False where the watch cannot work (API 21 and later, special ROMs). */
	public boolean isSupported = true;
	/** True while a watch is running. */
	public volatile boolean isPlaying = false;
	public Context context;
	public Handler handler;
	public ScheduledExecutorService executor;

	public static synchronized UninstallLogic getInstance() {
		if (instance == null) {
			instance = new UninstallLogic();
		}
		return instance;
	}

	/** True when the top task is the system uninstaller started for this package. */
	final boolean isUninstallingSelf() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> running = am.getRunningTasks(1);
		if (running == null || running.isEmpty() || running.get(0).topActivity == null
				|| !running.get(0).topActivity.getClassName().endsWith("UninstallerActivity")) {
			return false;
		}
		List<ActivityManager.RecentTaskInfo> recent = am.getRecentTasks(1, 0);
		if (recent == null || recent.isEmpty() || recent.get(0).baseIntent == null) {
			return false;
		}
		Uri data = recent.get(0).baseIntent.getData();
		return data != null && context.getPackageName().equals(data.getSchemeSpecificPart());
	}

	/** Removes the lock-screen admin so that the uninstall is not refused. */
	final void releaseDeviceAdmin() {
		try {
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName admin = new ComponentName(context, LockScreenAdmin.class);
			if (dpm.isAdminActive(admin)) {
				dpm.removeActiveAdmin(admin);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}
}
