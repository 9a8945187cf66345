package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.view.View;
import android.view.WindowManager;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.ui350.AdvanceSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 6: the button hides to the notification bar and comes back; full screen and keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HideTest {

	@Test
	public void longPressHidesToTheNotificationBarAndItsNotificationBringsItBack() throws Exception {
		EasyTouchService service = AppSteps.startService().get();
		View button = AppSteps.floatingButtonWindow();
		// a long press hides the button by default
		AppSteps.longPress(button);
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(10002, Shadows.shadowOf(service).getLastForegroundNotificationId());
		Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
		assertTrue(AssistiveTouchLogic.isHideToNotificationBar());

		notification.contentIntent.send();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(10001, Shadows.shadowOf(service).getLastForegroundNotificationId());
	}

	@Test
	public void fullScreenHidesTheButtonWhenTheSettingAsks() throws Exception {
		EasyTouchService service = AppSteps.startService().get();
		View button = AppSteps.floatingButtonWindow();
		keyboard(service, 0);
		// an app goes full screen: after a while the user is asked, and chooses to hide
		fullScreen(service, true);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(ask);
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.tv_full_screen_hide).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(10002, Shadows.shadowOf(service).getLastForegroundNotificationId());
		// leaving full screen brings it back
		fullScreen(service, false);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(10001, Shadows.shadowOf(service).getLastForegroundNotificationId());

		// with the setting off, full screen leaves the button alone
		Robolectric.buildActivity(AdvanceSettingActivity.class).setup().get()
				.findViewById(R.id.lay_fullscreen_hide).performClick();
		fullScreen(service, true);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertTrue(ShadowDialog.getLatestDialog() == ask && !ask.isShowing());
	}

	@Test
	public void buttonKeepsClearOfTheKeyboardWhenTheSettingAsks() throws Exception {
		EasyTouchService service = AppSteps.startService().get();
		View button = AppSteps.floatingButtonWindow();
		keyboard(service, 0);
		AppSteps.drag(button, 0, 1000);
		int bottom = params(button).y;
		int screen = service.getResources().getDisplayMetrics().heightPixels;
		int keyboard = screen * 2 / 5;

		keyboard(service, keyboard);
		assertTrue("the button moves above the keyboard", params(button).y + button.getHeight() <= screen - keyboard);
		keyboard(service, 0);
		assertEquals("and back when it closes", bottom, params(button).y);

		Robolectric.buildActivity(AdvanceSettingActivity.class).setup().get()
				.findViewById(R.id.rl_smart_hide).performClick();
		keyboard(service, keyboard);
		assertEquals(bottom, params(button).y);
	}

	private static WindowManager.LayoutParams params(View button) {
		return (WindowManager.LayoutParams) button.getLayoutParams();
	}

	/**
	 * What the system does to the overlays when an app enters or leaves full screen: it tells them
	 * the new bar flags and gives their windows the whole screen, or the screen below the status bar.
	 */
	private static void fullScreen(EasyTouchService service, boolean on) {
		service.floatMonitor.dispatchSystemUiVisibilityChanged(on
				? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_VISIBLE);
		window(service, on ? 0 : statusBar(service));
	}

	/** The keyboard opens to that height (0: closes), which takes it from the overlays' window. */
	private static void keyboard(EasyTouchService service, int height) {
		window(service, statusBar(service) + height);
	}

	private static void window(EasyTouchService service, int cut) {
		View monitor = service.floatMonitor;
		int screen = service.getResources().getDisplayMetrics().heightPixels;
		monitor.layout(monitor.getLeft(), 0, monitor.getRight(), screen - cut);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static int statusBar(EasyTouchService service) {
		return ((com.calbevex.easytouch.pink.ui.FloatImageButton) AppSteps.floatingButtonWindow()).getStatusBarHeight();
	}
}
