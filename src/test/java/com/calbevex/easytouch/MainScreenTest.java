/*
 * Walks ClientMainActivity's rows and options menu and checks that each one starts the right
 * screen or shows the right dialog. Overlay permission is granted before each test. After setup,
 * the starts the activity itself made on launch are drained, so each nextStartedActivity lookup
 * sees only what the click caused. The uninstall item is tested with the lock-screen admin active:
 * it must launch the system delete screen for this package and leave the admin inactive.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.broadcastreceiver.LockScreenAdmin;
import com.calbevex.easytouch.pink.messagenotification.popup.GuideNotificationDialog;
import com.calbevex.easytouch.ui350.AboutUsActivity;
import com.calbevex.easytouch.ui350.AdvanceSettingActivity;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.DisplaySettingActivity;
import com.calbevex.easytouch.ui350.FiveStarCommentDialog;
import com.calbevex.easytouch.ui350.GestureSettingActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.easytouch.ui350.WebViewHelpAcitivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/** The main screen's rows and menu: each opens its screen or does its job. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void overlayAllowed() {
		// Runs before each test builds its activity.
		ShadowSettings.setCanDrawOverlays(true);
	}

	@Test
	public void eachRowOpensItsScreen() {
		ClientMainActivity main = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Clears what opening the main screen launched, so the lookups below see only the clicked
		// row's target.
		AppSteps.drainStartedActivities();

		// The two arrays are parallel: rows[i] must open screens[i].
		int[] rows = {R.id.rl_custom_action_setting, R.id.rl_activity_themeshop_title, R.id.rl_help,
				R.id.rl_setting_system_advanced, R.id.rl_setting_system_diaplay};
		Class<?>[] screens = {GestureSettingActivity.class, ThemeShopActivity.class, WebViewHelpAcitivity.class,
				AdvanceSettingActivity.class, DisplaySettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent started = AppSteps.nextStartedActivity(screens[i]);
			assertNotNull(screens[i].getSimpleName(), started);
			// open() builds the started screen; each one must have a toolbar, except the theme
			// shop, which passes without one.
			Activity screen = AppSteps.open(started);
			assertTrue(screens[i].getSimpleName(), screen.getWindow().getDecorView().findViewById(R.id.toolbar) != null
					|| screen instanceof ThemeShopActivity);
		}

		main.findViewById(R.id.rl_activity_notification_setting_title).performClick();
		// No notification listener access is granted in this test, so the row shows the guide
		// instead of a settings screen.
		assertTrue("without notification access the guide to it shows", GuideNotificationDialog.isGuideShowing());

		main.findViewById(R.id.rl_settings_rate).performClick();
		assertTrue("the rate row shows the five-star prompt", FiveStarCommentDialog.isShown());
		// The close icon of the newest dialog must dismiss the prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_five_star_close).performClick();
		assertFalse(FiveStarCommentDialog.isShown());
	}

	@Test
	public void menuItemsDoTheirJobs() {
		ClientMainActivity main = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppSteps.drainStartedActivities();

		Shadows.shadowOf(main).clickMenuItem(R.id.action_feedback);
		// Feedback goes out as an ACTION_VIEW of an https link, read straight from the
		// application's start queue.
		Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https", web.getData().getScheme());

		Shadows.shadowOf(main).clickMenuItem(R.id.action_about_us);
		assertNotNull(AppSteps.nextStartedActivity(AboutUsActivity.class));

		// the lock-screen admin is active, which would block the uninstall
		DevicePolicyManager dpm = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(main, LockScreenAdmin.class);
		Shadows.shadowOf(dpm).setActiveAdmin(admin);
		Shadows.shadowOf(main).clickMenuItem(R.id.action_uninstall);
		// The menu item starts UninstallActivity; opening it must remove the admin and then start
		// the system delete for this package.
		Intent uninstall = AppSteps.nextStartedActivity(UninstallActivity.class);
		assertNotNull(uninstall);
		AppSteps.open(uninstall);
		Intent delete = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + main.getPackageName(), delete.getDataString());
		// Checked after the uninstall screen has run, because it is that screen which turns the
		// admin off.
		assertFalse(dpm.isAdminActive(admin));
	}
}
