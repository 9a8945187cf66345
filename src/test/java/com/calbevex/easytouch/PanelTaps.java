package com.calbevex.easytouch;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/** The floating button and its panel, as a user taps them once the app has been set up. */
final class PanelTaps {

	/**
	 * Starts the service as the main switch does after the first start (guide seen, panels set
	 * up, drawing over other apps allowed) and waits for its floating button.
	 */
	static EasyTouchService startService() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALL_LOG);
		AssistiveTouchLogic.setGuideShown(app);
		AssistiveTouchLogic.setAssistiveTouchEnabled(true);
		PreferenceHelper.putBoolean("isHaveInitContactPanel", true);
		PreferenceHelper.putBoolean("isHaveInitSecondPanel", true);
		ServiceController<EasyTouchService> service = Robolectric.buildService(EasyTouchService.class,
				new Intent(app, EasyTouchService.class)).create().startCommand(0, 1);
		AppSteps.waitForFloatingButton(null);
		return service.get();
	}

	/**
	 * The main panel's slot holds that action, as the user chose it after the first start had
	 * set the panels' defaults.
	 */
	static void chooseMainPanelAction(int slot, int action) {
		com.calbevex.easytouch.pink.assistive.MainPanelLogic.resetPanelDefaults();
		AssistiveTouchLogic.resetSettings();
		PreferenceHelper.putBoolean("searchHaveShown", false);
		PreferenceHelper.putBoolean("first_login_in_panel", true);
		PreferenceHelper.putInt("main_panel_0_" + slot, action);
	}

	/** Taps the floating button and waits for the panel. */
	static void openPanel(EasyTouchService service) {
		tap(service.floatButton);
		for (int i = 0; i < 30 && (service.panelRoot == null || service.panelRoot.getVisibility() != View.VISIBLE); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** The main panel's tile of that action. */
	static View tile(EasyTouchService service, int action) {
		for (PanelItem item : service.panelItems.get(R.id.lay_main_custom)) {
			if (((QuickAction) item.view.getTag()).position == action) {
				return item.view;
			}
		}
		throw new AssertionError("no tile of action " + action);
	}

	/** Lets the app's threads and the main looper run until the condition holds (three seconds at most). */
	static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(30);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** A finger's tap on the view, then the double-tap timeout passes. */
	static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN);
		ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
		touch(view, MotionEvent.ACTION_UP);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
