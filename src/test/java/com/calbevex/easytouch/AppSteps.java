package com.calbevex.easytouch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.FloatImageButton;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.ui350.ClientMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

/** What a user does on the app's screens, in the steps the tests share. */
final class AppSteps {

	/** Taps the main screen's row of the floating button until its switch shows the state. */
	static void switchMain(Activity main, boolean on) {
		com.calbevex.easytouch.ui350.ClientSettingItemView row =
				(com.calbevex.easytouch.ui350.ClientSettingItemView) main.findViewById(R.id.rl_assistant_touch_enable);
		if (row.getSwitch().isChecked() != on) {
			row.performClick();
		}
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** The next started service of that class, skipping others. */
	static Intent nextStartedService(Class<?> service) {
		Intent intent;
		do {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/**
	 * Lets the service finish its start (about ten seconds at most), closing the tips it shows,
	 * and answers the floating button's window.
	 */
	static View waitForFloatingButton(ActivityController<? extends Activity> screenBehind) throws InterruptedException {
		View button = floatingButtonWindow();
		boolean covered = false;
		for (int i = 0; i < 100 && (button == null || button.getVisibility() != View.VISIBLE); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.close) != null) {
				dialog.findViewById(R.id.close).performClick();
			}
			Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && screenBehind != null) {
				// another screen comes over the one behind; when it has gone, that one resumes
				screenBehind.pause().stop();
				covered = true;
			} else if (covered) {
				screenBehind.restart().start().resume();
				covered = false;
			}
			button = floatingButtonWindow();
		}
		return button;
	}

	/** The floating button's window, or null when none is shown. */
	static View floatingButtonWindow() {
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view instanceof FloatImageButton) {
				return view;
			}
		}
		return null;
	}

	/**
	 * A user who has been through the first start: the app may draw over other apps, the guide
	 * is done; the main screen's switch starts the service. Answers the service once its floating
	 * button shows and the panel set up on a worker thread has its pages.
	 */
	static EasyTouchService startTouch() throws InterruptedException {
		ShadowSettings.setCanDrawOverlays(true);
		AssistiveTouchLogic.setGuideShown(RuntimeEnvironment.getApplication());
		ActivityController<ClientMainActivity> mainScreen = Robolectric.buildActivity(ClientMainActivity.class).setup();
		switchMain(mainScreen.get(), true);
		EasyTouchService touch = Robolectric.buildService(EasyTouchService.class, nextStartedService(EasyTouchService.class))
				.create().startCommand(0, 1).get();
		waitForFloatingButton(mainScreen);
		for (int i = 0; i < 250 && (touch.panelPager == null || touch.panelPager.getAdapter() == null); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		return touch;
	}

	/** Installs an app with a launcher activity, as a device has it. */
	static ComponentName installApp(String packageName, String label) {
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.name = label;
		org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
		return launcher;
	}

	/** Taps a view that many times, quickly, then lets the tap timeout pass. */
	static void tap(View view, int times) {
		for (int i = 0; i < times; i++) {
			touch(view, android.view.MotionEvent.ACTION_DOWN, 10, 10);
			ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
			touch(view, android.view.MotionEvent.ACTION_UP, 10, 10);
			ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The next started activity with that component class name, skipping others. */
	static Intent nextStartedActivity(String className) {
		Intent intent;
		do {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null || !className.equals(intent.getComponent().getClassName())));
		return intent;
	}

	/** The shown window (the last added) that holds a view of that id, laid out on the screen; null when none. */
	static View windowWith(int id) {
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		View found = null;
		for (View view : windows.getViews()) {
			if (view.findViewById(id) != null && view.getVisibility() != View.GONE) {
				found = view;
			}
		}
		if (found != null && found.getWidth() == 0) {
			found.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			found.layout(0, 0, 720, 1280);
		}
		return found;
	}

	/** The panel's shown tile of that action (QuickAction position) and label (any when null), or null. */
	static View panelTile(View view, int position, String label) {
		if (!view.isShown()) {
			return null;
		}
		Object tag = view.getTag();
		if (tag instanceof com.calbevex.easytouch.pink.bean.QuickAction
				&& ((com.calbevex.easytouch.pink.bean.QuickAction) tag).position == position
				&& (label == null || label.equals(((android.widget.TextView) view.findViewById(R.id.label)).getText().toString()))) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View tile = panelTile(group.getChildAt(i), position, label);
				if (tile != null) {
					return tile;
				}
			}
		}
		return null;
	}


	/**
	 * The device as the app leaves it after its first start: the guide was seen, the panels were
	 * set up, and the user let it draw over other apps and read contacts and calls.
	 */
	static void afterFirstStart() {
		Context app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALL_LOG);
		com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic.setGuideShown(app);
		com.calbevex.simpletools.common.pref.PreferenceHelper.putBoolean("isHaveInitContactPanel", true);
		com.calbevex.simpletools.common.pref.PreferenceHelper.putBoolean("isHaveInitSecondPanel", true);
	}

	/** Starts the service as the main switch does, after the first start, and waits for its button. */
	static org.robolectric.android.controller.ServiceController<EasyTouchService> startService() throws InterruptedException {
		afterFirstStart();
		org.robolectric.android.controller.ServiceController<EasyTouchService> service =
				org.robolectric.Robolectric.buildService(EasyTouchService.class,
						new Intent(RuntimeEnvironment.getApplication(), EasyTouchService.class)).create().startCommand(0, 1);
		waitForFloatingButton(null);
		return service;
	}

	/** Holds a finger on a view until it counts as a long press. */
	static void longPress(View view) {
		touch(view, android.view.MotionEvent.ACTION_DOWN, 10, 10);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(view, android.view.MotionEvent.ACTION_UP, 10, 10);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Drags a view by (dx, dy) screen pixels and lets go. */
	static void drag(View view, int dx, int dy) {
		touch(view, android.view.MotionEvent.ACTION_DOWN, 10, 10);
		for (int i = 1; i <= 5; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			touch(view, android.view.MotionEvent.ACTION_MOVE, 10 + dx * i / 5, 10 + dy * i / 5);
		}
		touch(view, android.view.MotionEvent.ACTION_UP, 10 + dx, 10 + dy);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Hands a system broadcast to the receivers the manifest declares for it, as Android does. */
	static void sendToManifestReceivers(Intent intent) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (android.content.pm.ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver)
					Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
			receiver.onReceive(app, intent);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Installs an app with one launcher activity, PACKAGE.Main, as if the user had it. */
	static android.content.ComponentName installApp(String packageName) {
		android.content.ComponentName main = new android.content.ComponentName(packageName, packageName + ".Main");
		org.robolectric.shadows.ShadowPackageManager pm =
				Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(main);
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			pm.addIntentFilterForActivity(main, launcher);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return main;
	}

	/** Waits for the app list of the latest dialog and taps the app of that package in it. */
	static void pickApp(String packageName) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		android.widget.ListView list = (android.widget.ListView) dialog.findViewById(R.id.lv_all_apps);
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		android.widget.ListAdapter sections = list.getAdapter();
		for (int row = 0; row < sections.getCount(); row++) {
			android.widget.GridView grid = (android.widget.GridView) sections.getView(row, null, list).findViewById(R.id.gv);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				com.calbevex.easytouch.pink.bean.AppInfo app = (com.calbevex.easytouch.pink.bean.AppInfo) grid.getAdapter().getItem(i);
				if (app != null && packageName.equals(app.resolveInfo.activityInfo.packageName)) {
					grid.performItemClick(null, i, i);
					ShadowLooper.idleMainLooper();
					return;
				}
			}
		}
		throw new AssertionError(packageName + " is not in the list");
	}

	/** The next started activity of that class, skipping others. */
	static Intent nextStartedActivity(Class<?> activity) {
		Intent intent;
		do {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null
				|| !activity.getName().equals(intent.getComponent().getClassName())));
		return intent;
	}


	/** Forgets the activities started so far. */
	static void drainStartedActivities() {
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Starts the activity an intent names, as Android would, and lets its looper run. */
	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Stands in for Android's activity manager while the app runs on its own: starts each activity
	 * the app asks for, destroys each that finishes, and lets the main looper (and the app's own
	 * threads) run in steps of 100 ms, until the condition holds or the time is up.
	 */
	static final class Device {
		final java.util.List<ActivityController<? extends Activity>> running = new java.util.ArrayList<>();
		/** The simple names of the activities started, in order. */
		final java.util.List<String> started = new java.util.ArrayList<>();

		@SuppressWarnings("unchecked")
		boolean runUntil(java.util.concurrent.Callable<Boolean> condition, int seconds) throws Exception {
			for (int i = 0; i < seconds * 10; i++) {
				if (condition.call()) {
					return true;
				}
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(5);
				Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent() != null
						&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					started.add(type.getSimpleName());
					// the new screen covers the one on top
					if (!running.isEmpty() && !top().get().isFinishing()) {
						top().pause().stop();
					}
					running.add(org.robolectric.Robolectric.buildActivity(type, next).setup());
				}
				for (ActivityController<? extends Activity> controller : new java.util.ArrayList<>(running)) {
					if (controller.get().isFinishing()) {
						boolean wasTop = controller == top();
						if (wasTop) {
							controller.pause().stop();
						}
						controller.destroy();
						running.remove(controller);
						// the screen below comes back
						if (wasTop && !running.isEmpty() && !top().get().isFinishing()) {
							top().restart().start().resume();
						}
					}
				}
			}
			return condition.call();
		}

		private ActivityController<? extends Activity> top() {
			return running.get(running.size() - 1);
		}

		/** The running activity of that class, or null. */
		<T extends Activity> T find(Class<T> type) {
			for (ActivityController<? extends Activity> controller : running) {
				if (type.isInstance(controller.get()) && !controller.get().isFinishing()) {
					return type.cast(controller.get());
				}
			}
			return null;
		}
	}
}
