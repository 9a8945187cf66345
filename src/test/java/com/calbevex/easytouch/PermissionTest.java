/*
 * Drives the runtime permission flow with AppSteps.Device, whose running list, find, started and
 * runUntil follow the screens. permissionScreen waits for PermissionMainActivity and its
 * explaining dialog, checks the explanation and returns the screen. answerSystem presses the
 * dialog's open button, reads the request the screen made, and feeds back all granted or all
 * refused. Each test then checks the caller's path: the contact panel set up without contacts, the
 * torch turning on, or the theme shop showing the floating button again or opening my themes.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.easytouch.pink.permission.PermissionMainActivity;
import com.calbevex.easytouch.pink.ui.ContactsDialog;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.MyThemeActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The runtime permissions: the permission screen explains, asks the system, and on a refusal
 * offers the settings; the caller then takes its granted or refused path.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

	/**
	 * A new device each test, so running and started screens do not carry over.
	 */
	private AppSteps.Device device;

	@Before
	public void device() {
		// Drawing over other apps is allowed before the device is set up.
		ShadowSettings.setCanDrawOverlays(true);
		device = new AppSteps.Device();
	}

	/** The permission screen that comes up, once its explaining dialog shows. */
	private PermissionMainActivity permissionScreen(int explanation) throws Exception {
		// All conditions must hold at once; a showing dialog without per_info, such as the
		// contacts dialog, does not count as the permission screen.
		assertTrue(device.runUntil(() -> device.find(PermissionMainActivity.class) != null
				&& ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.per_info) != null, 15));
		Dialog guide = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(explanation),
				((TextView) guide.findViewById(R.id.per_info)).getText().toString());
		return device.find(PermissionMainActivity.class);
	}

	/** The user lets the screen ask, and answers the system's request. */
	private static void answerSystem(Activity screen, boolean grant) {
		// The button makes the screen ask the system; the shadow keeps the last request so its
		// code and permissions can be answered.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_open_permission).performClick();
		ShadowActivity.PermissionsRequest request = Shadows.shadowOf(screen).getLastRequestedPermission();
		assertNotNull("the system is asked", request);
		// One result per requested permission, all granted or all denied.
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		// The grant is given before the callback runs, so any permission check it makes sees it.
		if (grant) {
			Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		}
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	@Test
	public void contactsRefusedOnTheFirstStartThenCameraGrantedForTheTorch() throws Exception {
		// With the guide marked as seen, switching on goes straight to starting the service.
		AssistiveTouchLogic.setGuideShown(RuntimeEnvironment.getApplication());
		ActivityController<ClientMainActivity> main = Robolectric.buildActivity(ClientMainActivity.class).setup();
		device.running.add(main);
		AppSteps.switchMain(main.get(), true);
		// The service is created by the test from the intent the switch started.
		Robolectric.buildService(EasyTouchService.class,
				AppSteps.nextStartedService(EasyTouchService.class)).create().startCommand(0, 1).get();

		// the first start explains the contacts panel; closing it asks for contacts
		assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ContactsDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 15));
		// Closing the contacts dialog brings the permission screen with the contacts explanation.
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		PermissionMainActivity contacts = permissionScreen(R.string.dialog_info_contact);
		answerSystem(contacts, false);
		// After the refusal a second dialog offers the settings; cancelling it finishes the
		// screen, marks AddETFavor and broadcasts the contact panel set-up.
		Dialog settings = ShadowDialog.getLatestDialog();
		assertEquals(contacts.getString(R.string.add_contacts_request_permission_tip),
				((TextView) settings.findViewById(R.id.per_info)).getText().toString());
		settings.findViewById(R.id.dialog_cancel).performClick();
		assertTrue(contacts.isFinishing());
		assertTrue("refused, the contact panel is set up without contacts", PreferenceHelper.getBoolean("AddETFavor", false));
		assertEquals(EasyTouchService.ACTION_BEGIN_INIT_CONTACT_PANEL, AdvanceSettingTest.lastBroadcast().getAction());

		// the phone has a camera with a flash; the double tap is set to the torch, whose first use
		// asks for the camera
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// A back camera at id 0, together with the flash feature, lets the torch be used.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ActionItem torch = new ActionItem();
		torch.position = 2;
		torch.action = 11;
		AssistiveTouchLogic.saveClickAction(torch);
		assertTrue(device.runUntil(() -> AppSteps.floatingButtonWindow() != null
				&& AppSteps.floatingButtonWindow().isShown(), 15));
		View button = AppSteps.floatingButtonWindow();
		long now = SystemClock.uptimeMillis();
		// Both taps share one timestamp with the up 30 ms after the down, so they arrive as a
		// double tap.
		for (int tap = 0; tap < 2; tap++) {
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		PermissionMainActivity camera = permissionScreen(R.string.dialog_info_flashlight);
		answerSystem(camera, true);
		// Granted, the screen finishes, the torch turns on and the floating button comes back.
		assertTrue(camera.isFinishing());
		assertTrue("granted, the torch goes on", device.runUntil(() -> AssistiveTouchLogic.getInstance().isFlashOn(), 5));
		assertTrue(device.runUntil(() -> AppSteps.floatingButtonWindow() != null, 5));
	}

	@Test
	public void storageForMyThemes() throws Exception {
		ActivityController<ThemeShopActivity> shop = Robolectric.buildActivity(ThemeShopActivity.class).setup();
		device.running.add(shop);

		// refused at the explanation: the floating button comes back, no themes screen
		Shadows.shadowOf(shop.get()).clickMenuItem(R.id.menu_mytheme);
		permissionScreen(R.string.dialog_info_my_theme);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertEquals(EasyTouchService.ACTION_BUTTON_SHOW, AdvanceSettingTest.lastBroadcast().getAction());
		assertFalse(device.started.contains("MyThemeActivity"));

		// granted: my themes open
		device.runUntil(() -> device.find(PermissionMainActivity.class) == null, 2);
		Shadows.shadowOf(shop.get()).clickMenuItem(R.id.menu_mytheme);
		// Granted through the system, my themes open.
		answerSystem(permissionScreen(R.string.dialog_info_my_theme), true);
		assertTrue(device.runUntil(() -> device.find(MyThemeActivity.class) != null, 5));
	}
}
