/*
 * Process-wide application object. It stores itself as the singleton, starts the Facebook SDK and
 * points PreferenceHelper at the files directory. It then reads the running-process list to learn
 * whether it runs in the main process or in the ".service" process; in the service process it
 * migrates shared preferences into FilePrefStore. When assistive touch is enabled and the guide
 * has been shown, it starts and binds EasyTouchService, subject to vendor autostart checks or to
 * overlay permission. It also passes screen-orientation changes on to the registered
 * OrientationCallbacks and builds a Google Analytics tracker on first use.
 */
package com.calbevex.easytouch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.util.OverlayPermissions;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.simpletools.common.log.LifecycleTracker;
import com.calbevex.simpletools.common.pref.FilePrefStore;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class Application extends com.calbevex.simpletools.common.BaseApplication {

	private static final String LOG_TAG = Application.class.getSimpleName();

	/**
	 * Callbacks are only ever added here, never removed, and each orientation event calls them in
	 * the order they were registered.
	 */
	public ArrayList<OrientationCallback> orientationCallbacks = new ArrayList<OrientationCallback>();

	/**
	 * Holds the latest angle from the listener. It stays ORIENTATION_UNKNOWN until the listener is
	 * enabled and reports a value.
	 */
	public int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	private OrientationListener orientationListener;

	// 屏幕方向改变的listener
	public final class OrientationListener extends OrientationEventListener {
		public OrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// 更新orientation值
			Application.this.orientation = orientation;

			// 执行回调
			for (OrientationCallback orientationCallback : orientationCallbacks) {
				orientationCallback.onOrientationChanged2(orientation);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// the singleton instance
		instance = this;

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		// 固定preference存储到应用的file目录
		PreferenceHelper.prefStoreDirectory = getFilesDir().getAbsolutePath();

		// 进程名.是否是service进程，根据进程名判断
		String processName = getApplicationContext().getPackageName();
		// For example, package "a.b" gives the main process "a.b" and the service process
		// "a.b.service". The current pid picks which running process entry to compare.
		String processServiceName = getApplicationContext().getPackageName() + ".service";
		int myPid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
			if (runningAppProcessInfoList != null) {
				int procCount = runningAppProcessInfoList.size();
				for (int i = 0; i < procCount; i++) {
					ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcessInfoList.get(i);
					if (runningAppProcessInfo != null) {
						if (runningAppProcessInfo.pid == myPid) {
							String processNameLast = runningAppProcessInfo.processName;
							if (processNameLast.equals(processName)) {
								// If the process name matches neither form, isService keeps the
								// value it already had.
								isService = false;
							} else if (processNameLast.equals(processServiceName)) {
								isService = true;
							}
						}
					}
				}
			}
		}

		// Only the service process migrates shared preferences into the file store under the files
		// directory.
		if (isService) {
			FilePrefStore.getInstance(getApplicationContext().getFilesDir().getAbsolutePath());
			FilePrefStore.migrateSharedPrefs(getApplicationContext());
		}
		AssistiveTouchLogic.getInstance();
		AssistiveTouchLogic.getInstance();
		if (AssistiveTouchLogic.isAssistiveTouchEnabled()) {
			String vendorName = VendorUtils.getEmuiVersion();
			boolean isEmui3 = false;
			// The version string counts when it has the prefix and String.compareTo places it at
			// or after the threshold. The comparison goes character by character, so a suffix of
			// 3.1 qualifies and 2.3 does not.
			if (!TextUtils.isEmpty(vendorName)) {
				if (vendorName.startsWith("EmotionUI_")) {
					if ("EmotionUI_3.0".compareTo(vendorName) <= 0) {
						isEmui3 = true;
					}
				}
			}
			// && binds tighter than ||, so the second VendorUtils check on its own is enough to
			// take this branch, even when vendorName is null.
			if (vendorName != null && (isEmui3 || "EMUI2.3"
					.equalsIgnoreCase(vendorName)) || VendorUtils.isXiaomi()) {
				// On these devices the service starts only when autostart is enabled and the guide
				// was shown. This path makes no overlay-permission check.
				if (VendorUtils.isAutoStartEnabled(getApplicationContext())) {// 有开机自启权限
					AssistiveTouchLogic.getInstance();
					if (AssistiveTouchLogic.isGuideShown(Application.this)) {
						startService(new Intent(getApplicationContext(), EasyTouchService.class));
						bindEasyTouchService(getApplicationContext());
					}
				}
			}
			else {
				try {
					boolean canDraw = OverlayPermissions.canDrawOverlays(this);
					if (canDraw) {
						AssistiveTouchLogic.getInstance();
						if (AssistiveTouchLogic.isGuideShown(Application.this)) {
							// For the two listed models, an exit broadcast goes out first and the
							// service start waits 50 ms on a Handler, giving receivers time to act
							// before the service comes up.
							if ("samsung".equalsIgnoreCase(Build.BRAND)
									&& ("SM-G9006V".equalsIgnoreCase(android.os.Build.MODEL) || "SM-N9006".equalsIgnoreCase(
									android.os.Build.MODEL))) {
								Intent intentExit = new Intent("com.calbevex.easytouch.pink.EXIT_PROCESS");
								sendBroadcast(intentExit);

								new android.os.Handler().postDelayed(
										new Runnable() {
											public void run() {
												startService(new Intent(getApplicationContext(), EasyTouchService.class));
												bindEasyTouchService(getApplicationContext());
											}
										},
										50);
							} else {
								startService(new Intent(getApplicationContext(), EasyTouchService.class));
								bindEasyTouchService(getApplicationContext());
							}
						}
					}
				} catch (Exception ex) {
					// Any failure while checking overlay permission or starting the service is
					// logged, and startup carries on.
					Log.e(LOG_TAG, "Failed to start EasyTouchService", ex);
				}
			}
		}

		LifecycleTracker.register(this);

		com.rey.material.app.ThemeManager.init(this, 1, 0, null);
	}

	public static void bindEasyTouchService(Context context) {
		// Does nothing in the service process, so only the main process binds to the service.
		if (!isService) {
			Intent intent = new Intent(context, EasyTouchService.class);
			intent.putExtra("com.calbevex.easytouch.pink", 0);
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public static void unbindEasyTouchService(Context context) {
		// Unbinds only outside the service process and only when a connection object exists.
		if (!isService && (serviceConnection != null)) {
			context.unbindService(serviceConnection);
		}
	}

	public interface OrientationCallback {

		void onOrientationChanged2(int orientation);
	}

	//singleton
	public static Application getInstance() {
		return instance;
	}

	//the singleton instance
	private static Application instance;

	public final void addOrientationCallback(OrientationCallback callback) {
		orientationCallbacks.add(callback);
	}

	public final void disableOrientationListener() {
		// Does nothing if enableOrientationListener has never run.
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	public final void enableOrientationListener() {
		// The listener is created once and reused, so repeated enable and disable calls work on
		// one instance.
		if (orientationListener == null) {
			orientationListener = new OrientationListener(getApplicationContext());
		}

		orientationListener.enable();
	}

	// The GoogleAnalytics tracker object.
	private static Tracker tracker;
	/**
	 * synchronized so that concurrent first calls build only one tracker. It uses instance, so it
	 * depends on onCreate having already set it.
	 */
	public static synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(instance);
			tracker = googleAnalytics.newTracker(R.xml.global_tracker);
		}

		return tracker;
	}

}
