/*
 * Checks the panel's system keys under two accessibility set-ups made with Robolectric shadows.
 * With the app's service listed as enabled and a created instance of it, recents, back and power
 * are recorded as that instance's global actions in tap order, and home starts the launcher
 * intent. With no enabled service, back, recents and power each start GuideBlankActivity of the
 * accessibility type, which in turn opens accessibility settings and then a tip screen. The
 * notifications key shows its guide dialog until notification access is both set in secure
 * settings and reported as running.
 */
package com.calbevex.easytouch;

import static com.calbevex.easytouch.PanelSteps.idle;
import static com.calbevex.easytouch.PanelSteps.openPanel;
import static com.calbevex.easytouch.PanelSteps.placeOnPanel;
import static com.calbevex.easytouch.PanelSteps.shown;
import static com.calbevex.easytouch.PanelSteps.started;
import static com.calbevex.easytouch.PanelSteps.startTouch;
import static com.calbevex.easytouch.PanelSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.calbevex.easytouch.pink.messagenotification.popup.GuideNotificationDialog;
import com.calbevex.easytouch.pink.messagenotification.service.NotifyAccessibilityForJBMR2;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;
import com.calbevex.easytouch.ui350.ETGuildTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/**
 * Home, back, recent apps, power menu and the notification shade from the panel: through the
 * app's accessibility service when it is on, else the guide to turn it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceStatusBar.class)
public class PanelKeysTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void keysRunThroughTheAccessibilityService() throws Exception {
		// Puts action 18 on page 0, slot 0; this must come before startTouch.
		placeOnPanel(0, 0, 18); // power
		startTouch();
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.setComponentName(new ComponentName(app, EasyTouchAccessibilityService.class));
		// The accessibility manager now reports the app's service as enabled.
		Shadows.shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
				.setEnabledAccessibilityServiceList(Collections.singletonList(info));
		// A created instance whose shadow records the global actions the taps perform.
		EasyTouchAccessibilityService keys = Robolectric.buildService(EasyTouchAccessibilityService.class).create().get();

		openPanel();
		tap("btn_main_panel_3"); // system recent apps
		// Recents closes the panel, so it is reopened; back and power are then tapped on the same
		// open panel.
		openPanel();
		tap("btn_main_panel_6"); // back
		tap("btn_main_panel_0"); // power
		assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_BACK,
				AccessibilityService.GLOBAL_ACTION_POWER_DIALOG), Shadows.shadowOf(keys).getGlobalActionsPerformed());
		// No guide was started, so every key went through the service.
		assertNull(started(GuideBlankActivity.class.getName()));

		idle(3500); // the rating prompt that follows a first key closes the panel
		// The prompt is dismissed before the panel is reopened for home.
		ShadowDialog.getLatestDialog().dismiss();
		openPanel();
		tap("btn_main_panel_5"); // home
		// Home is not among the global actions; it appears as a started MAIN intent with the home
		// category.
		Intent home = started(Intent.ACTION_MAIN);
		assertNotNull(home);
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertNull("the panel closes", shown("lay_easytouch"));
	}

	@Test
	public void withoutTheAccessibilityServiceEachKeyOpensTheGuide() throws Exception {
		placeOnPanel(0, 0, 18);
		startTouch();
		// Each key gets a freshly opened panel, since each start of the guide closes it.
		for (String key : new String[] { "btn_main_panel_6", "btn_main_panel_3", "btn_main_panel_0" }) {
			openPanel();
			tap(key);
			Intent guide = started(GuideBlankActivity.class.getName());
			assertNotNull(key, guide);
			assertEquals(GuideBlankActivity.TYPE_ACCESSIBILITY, guide.getIntExtra("type", -1));
			assertNull("the panel closes", shown("lay_easytouch"));
		}

		// Built with the intent the keys send; setup() runs its start, which opens accessibility
		// settings at once and the tip screen within the 600 ms idled below.
		GuideBlankActivity blank = Robolectric.buildActivity(GuideBlankActivity.class,
				new Intent(app, GuideBlankActivity.class).putExtra("type", GuideBlankActivity.TYPE_ACCESSIBILITY)).setup().get();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, Shadows.shadowOf(blank).getNextStartedActivity().getAction());
		idle(600);
		Intent tip = Shadows.shadowOf(blank).getNextStartedActivity();
		assertEquals(ETGuildTipActivity.class.getName(), tip.getComponent().getClassName());
		assertEquals(GuideBlankActivity.TYPE_ACCESSIBILITY, tip.getIntExtra("type", -1));
	}

	@Test
	public void notificationsPullDownTheShadeOnceAccessIsOn() throws Exception {
		// shadeExpanded is a static field, so it is reset before this test relies on it.
		DeviceStatusBar.shadeExpanded = false;
		startTouch();
		openPanel();
		tap("btn_main_panel_2"); // notifications
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue("without notification access its guide shows", guide instanceof GuideNotificationDialog && guide.isShowing());
		assertFalse(DeviceStatusBar.shadeExpanded);
		guide.dismiss();

		ComponentName listener = new ComponentName(app, NotifyAccessibilityForJBMR2.class);
		// Grants notification access by naming the listener in the enabled_notification_listeners
		// secure setting.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = listener;
		// The listener is also reported as running; both are in place before the second tap.
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		openPanel();
		tap("btn_main_panel_2");
		// With access, the tap expands the shade instead of showing the guide.
		assertTrue(DeviceStatusBar.shadeExpanded);
		assertNull(shown("lay_easytouch"));
	}
}
