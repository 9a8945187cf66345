package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.permission.PermissionMainActivity;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.GestureSelectActivity350;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What a user does to take a screenshot, in the steps the screenshot tests share. */
final class ScreenshotSteps {

	/** The user has let the app draw over other apps, opens the main screen and switches the button on. */
	static EasyTouchService startService() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
		ActivityController<ClientMainActivity> main = Robolectric.buildActivity(ClientMainActivity.class).setup();
		AppSteps.switchMain(main.get(), true);
		Intent start = AppSteps.nextStartedService(EasyTouchService.class);
		EasyTouchService service = Robolectric.buildService(EasyTouchService.class, start).create().startCommand(0, 1).get();
		assertNotNull(AppSteps.waitForFloatingButton(main));
		return service;
	}

	/** In the gesture settings, the user picks that action for a double tap on the button. */
	static void setDoubleTapAction(int action) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureSelectActivity350.class).putExtra("type", 2);
		GestureSelectActivity350 screen = Robolectric.buildActivity(GestureSelectActivity350.class, intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.lv_custom_action);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((ActionItem) grid.getItemAtPosition(i)).action == action) {
				grid.performItemClick(null, i, i);
			}
		}
	}

	/** Touches the view, down and up, and lets its tap be told from a double tap. */
	static void tap(View view) {
		touch(view);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static void doubleTap(View view) {
		touch(view);
		touch(view);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The shown panel item of that type, or null. */
	static View findAction(View view, int type) {
		if (view == null || !view.isShown()) {
			return null;
		}
		if (view.getTag() instanceof QuickAction && ((QuickAction) view.getTag()).position == type) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findAction(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The storage permission screen has come up with its explanation; the user goes on and
	 * allows the permission.
	 */
	static void allowStorage() {
		Intent ask = AppSteps.nextStartedActivity(PermissionMainActivity.class);
		assertNotNull("the storage permission is asked for", ask);
		PermissionMainActivity screen = Robolectric.buildActivity(PermissionMainActivity.class, ask).setup().get();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_open_permission).performClick();
		String[] asked = Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		screen.onRequestPermissionsResult(Shadows.shadowOf(screen).getLastRequestedPermission().requestCode, asked,
				new int[]{0});
	}

	/**
	 * The capture screen comes up and shows the system's consent dialog; after a moment the
	 * user answers it. Answers the capture screen.
	 */
	static ScreenShotBlankActivity answerConsent(boolean start) {
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent blank = AppSteps.nextStartedActivity(ScreenShotBlankActivity.class);
		assertNotNull("the capture screen opens", blank);
		ScreenShotBlankActivity capture = Robolectric.buildActivity(ScreenShotBlankActivity.class, blank).setup().get();
		ShadowActivity.IntentForResult dialog = Shadows.shadowOf(capture).getNextStartedActivityForResult();
		assertEquals("com.android.systemui", dialog.intent.getComponent().getPackageName());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Shadows.shadowOf(capture).receiveResult(dialog.intent, start ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				start ? CaptureDevice.consent() : null);
		return capture;
	}

	/** A screen in two colours, with a mark in its bottom right corner. */
	static Bitmap screen(int width, int height) {
		Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.eraseColor(0xFF2050A0);
		for (int y = height / 2; y < height; y++) {
			for (int x = 0; x < width; x++) {
				screen.setPixel(x, y, x == width - 1 && y == height - 1 ? 0xFFFF0000 : 0xFFE0C040);
			}
		}
		return screen;
	}

	/** Lets the loopers run until the condition holds, for at most that many seconds. */
	static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			if (condition.call()) {
				return true;
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		return condition.call();
	}

	/** The screenshot notification, once it is shown. */
	static Notification waitForNotification() throws Exception {
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Shadows.shadowOf(manager).getNotification(823) != null;
			}
		});
		return Shadows.shadowOf(manager).getNotification(823);
	}
}
