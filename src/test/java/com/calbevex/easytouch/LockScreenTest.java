/*
 * Drives the panel's lock-screen tile end to end under Robolectric. Each test puts the tile in the
 * first slot of the main panel, starts the touch service, opens the panel and taps the tile, then
 * checks the keyguard, the device-admin request, toasts and dialogs. On the admin path the tap
 * starts DeviceAdminAddActivity, which asks the system with ACTION_ADD_DEVICE_ADMIN and locks only
 * on an OK result; the shadow DevicePolicyManager is told the admin is active before that result
 * is delivered. There is no su on the device, so the root paths end in the need-root toast or the
 * not-rooted panel.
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

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.broadcastreceiver.LockScreenAdmin;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The lock screen tile (device admin, or the root key executor) and the root keys, on a device
 * without su.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of this manager holds the locked state that the tests read and later
	 * reset.
	 */
	private final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
	/**
	 * The receiver component that the admin request must name and that the test later marks
	 * active.
	 */
	private final ComponentName admin = new ComponentName(app, LockScreenAdmin.class);

	@Test
	public void lockAsksForDeviceAdminOnceThenLocks() throws Exception {
		// The tile ends up behind btn_main_panel_0, the id that is tapped below.
		placeOnPanel(0, 0, 2); // lock screen
		startTouch();
		openPanel();
		tap("btn_main_panel_0");
		// With no active admin the tap does not lock; it starts the request activity instead.
		assertFalse(keyguard.isKeyguardLocked());
		// started(...) gives the intent that launched the activity, or null, so the activity is
		// built from exactly what the tile sent.
		ActivityController<DeviceAdminAddActivity> ask = Robolectric.buildActivity(DeviceAdminAddActivity.class,
				started(DeviceAdminAddActivity.class.getName())).setup();
		// setup() runs the activity's creation, which must ask the system for admin rights with a
		// for-result start.
		ShadowActivity.IntentForResult request = Shadows.shadowOf(ask.get()).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		// the user activates the admin
		Shadows.shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		// The admin has to be active before the result arrives; the activity then locks the screen
		// and finishes.
		Shadows.shadowOf(ask.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(keyguard.isKeyguardLocked());
		assertTrue(ask.get().isFinishing());

		Shadows.shadowOf(keyguard).setKeyguardLocked(false); // the user unlocks
		idle(3000);
		openPanel();
		tap("btn_main_panel_0");
		assertTrue(keyguard.isKeyguardLocked());
		// Now that the admin is active, the second tap locks straight away and starts no request
		// activity.
		assertNull("no second admin request", started(DeviceAdminAddActivity.class.getName()));
	}

	@Test
	public void refusedAdminLocksNothing() throws Exception {
		placeOnPanel(0, 0, 2);
		startTouch();
		openPanel();
		tap("btn_main_panel_0");
		ActivityController<DeviceAdminAddActivity> ask = Robolectric.buildActivity(DeviceAdminAddActivity.class,
				started(DeviceAdminAddActivity.class.getName())).setup();
		// RESULT_CANCELED with no admin set: the shadow policy manager still reports none active,
		// so nothing may lock.
		Shadows.shadowOf(ask.get()).receiveResult(Shadows.shadowOf(ask.get()).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertFalse(keyguard.isKeyguardLocked());
		assertTrue(ask.get().isFinishing());
	}

	@Test
	public void rootLockWithoutSuSaysItNeedsRoot() throws Exception {
		placeOnPanel(0, 0, 2);
		startTouch();
		AssistiveTouchLogic.setLockScreenType(2); // advanced settings: lock through root
		openPanel();
		tap("btn_main_panel_0");
		assertEquals(app.getString(R.string.error_operation_need_root), ShadowToast.getTextOfLatestToast());
		// No su exists here, so the tap must stop at the toast, with no lock and no fallback to
		// the admin request.
		assertFalse(keyguard.isKeyguardLocked());
		assertNull(started(DeviceAdminAddActivity.class.getName()));
	}

	@Test
	public void rootKeysWithoutSuExplainRoot() throws Exception {
		placeOnPanel(0, 0, 11); // root tools
		startTouch();
		openPanel();
		tap("btn_main_panel_0");
		// btn_root_back is a key on the root-tools page; without su it shows the not-rooted panel
		// instead of acting.
		tap("btn_root_back");
		TextView title = (TextView) shown("tv_show_root_title");
		assertNotNull("the not-rooted panel shows", title);
		assertEquals(app.getString(R.string.toast_error_root_not_has_root), title.getText().toString());

		Spanned link = (Spanned) title.getText();
		// Calling onClick on the title's first ClickableSpan is what opens the explanation dialog.
		link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(title);
		idle(500);
		Dialog explain = ShadowDialog.getLatestDialog();
		assertTrue(explain.isShowing());
		assertNull("the panel closes", shown("lay_easytouch"));
		((android.support.v7.app.AlertDialog) explain).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no tip again
		idle(100);
		assertFalse(explain.isShowing());
		// The negative button stores false under show_root_datail_explain, so the next root key
		// gives a toast and not the panel.
		assertFalse(PreferenceHelper.getBoolean("show_root_datail_explain", true));

		openPanel();
		tap("btn_main_panel_0");
		tap("btn_root_menu");
		// With the tip turned off, a root key shows no panel and falls back to the toast.
		assertNull(shown("tv_show_root_title"));
		assertEquals(app.getString(R.string.toast_error_root_not_has_root), ShadowToast.getTextOfLatestToast());
	}
}
