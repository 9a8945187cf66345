package com.calbevex.easytouch;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What a user does on the floating button's panel, in the steps the panel action tests share. */
final class PanelSteps {

	/**
	 * A device with the usual system settings, and a user who has been through the first run
	 * (guide, contacts tip, panel set-up), turns the floating button on.
	 */
	static EasyTouchService startTouch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALL_LOG,
				android.Manifest.permission.CAMERA);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		AssistiveTouchLogic.setGuideShown(app);
		AssistiveTouchLogic.setAssistiveTouchEnabled(true);
		PreferenceHelper.putBoolean("AddETFavor", true);
		PreferenceHelper.putBoolean("isHaveInitContactPanel", true);
		PreferenceHelper.putBoolean("isHaveInitSecondPanel", true);
		panelSetUp();
		EasyTouchService touch = Robolectric.buildService(EasyTouchService.class, new Intent(app, EasyTouchService.class))
				.create().startCommand(0, 1).get();
		AppSteps.waitForFloatingButton(null);
		clearStarted();
		return touch;
	}

	/**
	 * Puts an action on a slot of a page of the panel, as the panel's edit dialog saves it (call
	 * before startTouch).
	 */
	static void placeOnPanel(int page, int slot, int action) {
		panelSetUp();
		PreferenceHelper.putInt("main_panel_" + page + "_" + slot, action);
	}

	/** The app's own task and the activity on top of it, as the device reports them to the app. */
	static void topActivity(ComponentName activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity;
		task.baseActivity = activity;
		Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Taps the floating button; the panel opens. */
	static void openPanel() {
		View button = AppSteps.floatingButtonWindow();
		for (int i = 0; i < 50 && button.getVisibility() != View.VISIBLE; i++) {
			idle(100);
		}
		tap(button);
		idle(1000);
		if (shown("lay_easytouch") == null) {
			throw new AssertionError("the panel does not open");
		}
	}

	/** The panel's slots as the first run leaves them. */
	private static void panelSetUp() {
		if (!PreferenceHelper.getBoolean("first_login_in_panel", false)) {
			MainPanelLogic.resetPanelDefaults();
			PreferenceHelper.putBoolean("first_login_in_panel", true);
			PreferenceHelper.putBoolean("from_2panel_to_3panel", true);
		}
	}

	/** The shown view with that id name in any of the app's windows, or null. */
	static View shown(String idName) {
		Context app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(
				app.getSystemService(Context.WINDOW_SERVICE));
		for (View window : windows.getViews()) {
			View found = find(window, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, int id) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Touches the view and lifts the finger, then lets the app handle it. */
	static void tap(View view) {
		touch(view);
		idle(1000);
	}

	/** Touches the view and lifts the finger; no time passes. */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Taps the shown view with that id name. */
	static void tap(String idName) {
		View view = shown(idName);
		if (view == null) {
			throw new AssertionError(idName + " is not shown");
		}
		tap(view);
	}

	/** Holds a finger on the view past the long-press time. */
	static void longPress(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		long up = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, up, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(1000);
	}

	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Lets the app's worker threads finish: polls the condition, running the main looper. */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
			idle(100);
		}
		return condition.call();
	}

	/** The next started activity with that action or component class name, skipping others; null if none. */
	static Intent started(String actionOrClass) {
		Intent intent;
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (actionOrClass.equals(intent.getAction()) || (intent.getComponent() != null
					&& actionOrClass.equals(intent.getComponent().getClassName()))) {
				return intent;
			}
		}
		return null;
	}

	static void clearStarted() {
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}
}
