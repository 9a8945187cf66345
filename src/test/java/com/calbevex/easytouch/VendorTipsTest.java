/*
 * Checks the vendor and permission tips by shaping the device before each screen starts.
 * ShadowBuild and the package manager set up a samsung device, deviceProps writes a property file,
 * ShadowSettings sets the overlay permission, and a running-task list is set for the ColorOS case.
 * Each test then starts a screen and reads the next started intent. openTip opens the tip that
 * intent names and checks its type extra and message text. The @After method deletes the property
 * file.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.broadcastreceiver.EasyTouchBroadcastReceiver;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.ETAutoStartTip;
import com.calbevex.easytouch.ui350.ETGuildTipActivity;
import com.calbevex.easytouch.ui350.GuideTipDialog;
import com.calbevex.easytouch.ui350.InitSettingTipDialog;
import com.calbevex.easytouch.ui350.InitialSettingActivity;
import com.calbevex.easytouch.ui350.MainSplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The vendor and permission tips: on the ROMs the code detects (device properties through getprop,
 * Build fields) and without the overlay permission, the screens lead the user to the system page
 * and show the tip with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorTipsTest {

	/**
	 * A relative path under the working directory. Tests write it and plainDevice deletes it, so
	 * an absent file stands for a device with none of these properties.
	 */
	private static final File PROPS = new File("target/device.prop");

	/** The device's system properties, as getprop answers them. */
	static void deviceProps(String... lines) throws Exception {
		// FileWriter replaces any earlier content, so each call sets the whole property list, one
		// property per line.
		FileWriter out = new FileWriter(PROPS);
		for (String line : lines) {
			out.write(line + "\n");
		}
		out.close();
	}

	@After
	public void plainDevice() {
		// Deleting the file after every test keeps a vendor set by one test from changing what the
		// next test's screens show.
		PROPS.delete();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the next started tip and checks its type and text. */
	private static ETGuildTipActivity openTip(int type, int text, boolean html) {
		Intent intent = AppSteps.nextStartedActivity(ETGuildTipActivity.class);
		assertNotNull("tip " + type, intent);
		// The "type" extra reads as 0 when it is absent, so a tip started without it fails this
		// check.
		assertEquals(type, intent.getIntExtra("type", 0));
		ETGuildTipActivity tip = (ETGuildTipActivity) AppSteps.open(intent);
		// When html is true, the resource is parsed with Html.fromHtml and compared as plain text,
		// because the view holds formatted text whose toString drops the tags.
		String expected = html ? Html.fromHtml(tip.getString(text)).toString() : tip.getString(text);
		assertEquals(expected, ((TextView) tip.findViewById(R.id.messageView)).getText().toString());
		return tip;
	}

	@Test
	public void withoutOverlayPermissionTheMainScreenAsksAndTips() {
		ShadowSettings.setCanDrawOverlays(false);
		ActivityController<ClientMainActivity> controller = Robolectric.buildActivity(ClientMainActivity.class).setup();
		ClientMainActivity main = controller.get();
		// Without the permission, the main screen asks for the overlay settings page for a result.
		Intent request = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", request.getAction());
		// The tip appears only after the main looper runs, so this idle must come before openTip
		// reads it.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ETGuildTipActivity tip = openTip(31, R.string.str_systemAlertWindow, false);
		tip.findViewById(R.id.iknow).performClick();
		assertTrue(tip.isFinishing());

		// the user comes back without allowing it: the main screen closes; allowed, it stays
		Shadows.shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		// RESULT_CANCELED while the permission is still missing finishes the main screen.
		assertTrue(main.isFinishing());
		ClientMainActivity again = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		// The second screen also gets RESULT_CANCELED, but the permission is granted before the
		// result arrives, so it stays open: the outcome follows the permission, not the result
		// code.
		ShadowSettings.setCanDrawOverlays(true);
		Shadows.shadowOf(again).receiveResult(Shadows.shadowOf(again).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertFalse(again.isFinishing());
	}

	@Test
	public void samsungSplashOpensTheMemoryManagerOnceWithItsTip() throws Exception {
		// The samsung brand plus a resolvable RamActivity, registered with a MAIN filter, lead the
		// splash to the memory manager.
		ShadowBuild.setBrand("samsung");
		ComponentName ram = new ComponentName("com.samsung.memorymanager", "com.samsung.memorymanager.RamActivity");
		Shadows.shadowOf(app().getPackageManager()).addActivityIfNotPresent(ram);
		Shadows.shadowOf(app().getPackageManager()).addIntentFilterForActivity(ram, new IntentFilter(Intent.ACTION_MAIN));
		ShadowSettings.setCanDrawOverlays(true);

		ActivityController<MainSplashActivity> controller = Robolectric.buildActivity(MainSplashActivity.class).setup();
		// The memory manager starts first, and no splashscreen view is found yet.
		assertEquals(ram, Shadows.shadowOf(app()).getNextStartedActivity().getComponent());
		assertNull("no splash while the memory manager is open", controller.get().findViewById(R.id.splashscreen));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Type 101, with HTML text.
		openTip(101, R.string.message_autostart_samsung_memory, true).findViewById(R.id.iknow).performClick();

		// back from the memory manager, the splash goes on; the next start does not ask again
		controller.pause().stop().restart().start().resume();
		assertNotNull(controller.get().findViewById(R.id.splashscreen));
		// Draining first means nextStartedActivity sees only what the later splash starts. It
		// starts no tip, so the memory manager is asked for once.
		AppSteps.drainStartedActivities();
		MainSplashActivity later = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
		assertNotNull(later.findViewById(R.id.splashscreen));
		assertNull(AppSteps.nextStartedActivity(ETGuildTipActivity.class));
	}

	@Test
	public void emuiMainScreenOffersInitialSettingsAndTheAutoStartTip() throws Exception {
		// With this emui property set, the screens below show their EMUI variants.
		deviceProps("ro.build.version.emui=EmotionUI_4.1");
		ShadowSettings.setCanDrawOverlays(true);
		// the phone was shut down, and the ROM kept the app from hearing the boot
		new EasyTouchBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_SHUTDOWN));

		ClientMainActivity main = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After the missed boot, the main screen starts ETAutoStartTip with type 20. Its go-set
		// button starts the boot-app manager by action, and a type 15 tip follows.
		Intent autoStart = AppSteps.nextStartedActivity(ETAutoStartTip.class);
		assertNotNull("the auto-start tip shows after the missed boot", autoStart);
		assertEquals(20, autoStart.getIntExtra("type", 0));
		ETAutoStartTip startTip = (ETAutoStartTip) AppSteps.open(autoStart);
		startTip.findViewById(R.id.btn_goset).performClick();
		assertEquals("huawei.intent.action.HSM_BOOTAPP_MANAGER", Shadows.shadowOf(app()).getNextStartedActivity().getAction());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		openTip(15, R.string.message_autostart_emui, false);

		// On this device the initial-settings row is visible. Its InitialSettingActivity gets type
		// 20, and the protect entry opens the protected-apps page, followed by a type 19 HTML tip.
		View row = main.findViewById(R.id.rl_activity_setting_initial);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		Intent initial = AppSteps.nextStartedActivity(InitialSettingActivity.class);
		assertEquals(20, initial.getIntExtra("type", 0));
		InitialSettingActivity settings = (InitialSettingActivity) AppSteps.open(initial);
		settings.findViewById(R.id.lay_initial_setting_emui_protect).performClick();
		assertEquals("huawei.intent.action.HSM_PROTECTED_APPS", Shadows.shadowOf(app()).getNextStartedActivity().getAction());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		openTip(19, R.string.message_emui_guildtip_des, true);

		// a plain phone shows no initial-settings row
		PROPS.delete();
		// With the file deleted, this main screen sees no properties.
		ClientMainActivity plain = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		assertEquals(View.GONE, plain.findViewById(R.id.rl_activity_setting_initial).getVisibility());
	}

	@Test
	public void colorOsSecondStartShowsTheInitialSettingTip() throws Exception {
		deviceProps("ro.build.version.opporom=V2.0.0");
		ShadowSettings.setCanDrawOverlays(true);
		// the main screen is the task on top
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// A single task whose top activity is ClientMainActivity; setTasks makes it the list that
		// ActivityManager reports.
		top.topActivity = new ComponentName(app(), ClientMainActivity.class);
		Shadows.shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));

		// The tip depends on which start this is: the first start shows none, the second shows
		// InitSettingTipDialog.
		Robolectric.buildActivity(ClientMainActivity.class).setup();
		assertFalse("the first start shows no tip", InitSettingTipDialog.class.isInstance(ShadowDialog.getLatestDialog()));
		Robolectric.buildActivity(ClientMainActivity.class).setup();
		Dialog tipDialog = ShadowDialog.getLatestDialog();
		assertTrue("the second start shows the tip", tipDialog instanceof InitSettingTipDialog && tipDialog.isShowing());
		// Draining first lets nextStartedActivity find the activity that go-set starts. The button
		// also dismisses the dialog.
		AppSteps.drainStartedActivities();
		tipDialog.findViewById(R.id.btn_goset).performClick();
		assertFalse(tipDialog.isShowing());

		Intent initial = AppSteps.nextStartedActivity(InitialSettingActivity.class);
		// Type 103 here, and the activity then offers the coloros2 protect entry.
		assertEquals(103, initial.getIntExtra("type", 0));
		InitialSettingActivity settings = (InitialSettingActivity) AppSteps.open(initial);
		// This entry shows a GuideTipDialog inside the same activity rather than a new tip
		// activity. The dialog carries the oppo color3 smart message.
		settings.findViewById(R.id.lay_initial_setting_coloros2_protect).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Dialog guideTip = ShadowDialog.getLatestDialog();
		assertTrue(guideTip instanceof GuideTipDialog && guideTip.isShowing());
		assertEquals(settings.getString(R.string.message_init_protect_oppo_color3_smart),
				((TextView) guideTip.findViewById(R.id.messageView)).getText().toString());
		guideTip.findViewById(R.id.iknow).performClick();
		assertFalse(guideTip.isShowing());
	}
}
