/*
 * Drives the panel's setting tiles through the PanelSteps helpers. A test may first place actions
 * on main panel slots, then starts the service, opens the panel, and taps or long-presses views
 * looked up by their id name. It then checks the shadowed device state (Wi-Fi, Bluetooth, system
 * settings, audio, flash) and the tile's selected state or label. Where a change lands later,
 * waitFor is given a Callable that turns true once the tile shows it. Screens the app opens are
 * checked by asserting that started finds an intent for that component or action.
 */
package com.calbevex.easytouch;

import static com.calbevex.easytouch.PanelSteps.idle;
import static com.calbevex.easytouch.PanelSteps.longPress;
import static com.calbevex.easytouch.PanelSteps.openPanel;
import static com.calbevex.easytouch.PanelSteps.placeOnPanel;
import static com.calbevex.easytouch.PanelSteps.shown;
import static com.calbevex.easytouch.PanelSteps.started;
import static com.calbevex.easytouch.PanelSteps.startTouch;
import static com.calbevex.easytouch.PanelSteps.tap;
import static com.calbevex.easytouch.PanelSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The panel's setting toggles: each tap changes the device state the app sets and the tile
 * shows it; a long press opens the system screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PanelTogglesTest {

	/**
	 * Used for system services, settings reads and the expected strings.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void settingPanelTogglesChangeTheDeviceAndShowIt() throws Exception {
		startTouch();
		openPanel();
		// Opens the settings sub-panel, whose rows are rl_setting_N and whose state buttons are
		// btn_setting_N.
		tap("btn_main_panel_7"); // Settings
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The test relies on Wi-Fi being on at the start, so the tile starts selected and the
		// first tap turns it off.
		assertTrue(wifi.isWifiEnabled());
		assertTrue(shown("btn_setting_6").isSelected());

		// The tap goes to the row while the state is read from its button, and the tile is awaited
		// before the manager is checked.
		tap("rl_setting_6");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shown("btn_setting_6").isSelected();
			}
		}));
		assertFalse(wifi.isWifiEnabled());

		tap("rl_setting_4");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown("btn_setting_4").isSelected();
			}
		}));
		// The tap on the Bluetooth row is expected to turn the default adapter on once the tile
		// shows selected.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

		tap("rl_setting_3");
		// Auto-rotate is checked right after the tap with no wait: the setting is written as 0 and
		// the tile shows unselected.
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertFalse(shown("btn_setting_3").isSelected());

		// the secure-settings write the app makes is accepted (Android 10 and later ignore it)
		tap("rl_setting_7");
		assertFalse(shown("btn_setting_7").isSelected());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Three taps go normal to vibrate to silent and back to normal, so the ringer ends where
		// it began; the label follows each mode.
		tap("rl_setting_8");
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(app.getString(R.string.vibration), ((TextView) shown("btn_setting_8")).getText().toString());
		tap("rl_setting_8");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(app.getString(R.string.silent), ((TextView) shown("btn_setting_8")).getText().toString());
		tap("rl_setting_8");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(app.getString(R.string.normal), ((TextView) shown("btn_setting_8")).getText().toString());
	}

	@Test
	public void brightnessLevelsAutoAndScreenTimeout() throws Exception {
		// Slot 0 of the main panel gets the display action, reached by the tap on
		// btn_main_panel_0.
		placeOnPanel(0, 0, 1001); // display
		startTouch();
		openPanel();
		tap("btn_main_panel_0");
		ContentResolver settings = app.getContentResolver();
		View level = shown("sb_screen_lightness");
		// The slider shows brightness minus 10, so a starting brightness of 102 shows as progress
		// 92.
		assertEquals(102 - 10, ((android.widget.SeekBar) level).getProgress());

		// Half the width must raise brightness above 102; the written setting stays progress plus
		// 10.
		drag(level, 0.5f);
		int brightness = Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS);
		assertEquals(((android.widget.SeekBar) level).getProgress() + 10, brightness);
		assertTrue(brightness > 102);
		// The test builds the brightness activity itself from the started intent; its window takes
		// the setting over 255 (128 gives about 0.502), and it finishes within 100 ms of idling.
		Intent update = started(ScreenBrightUpdateActivity.class.getName());
		assertNotNull("the new level is applied to the screen", update);
		ActivityController<ScreenBrightUpdateActivity> screen = Robolectric.buildActivity(
				ScreenBrightUpdateActivity.class, update).setup();
		assertEquals(brightness / 255.0f, screen.get().getWindow().getAttributes().screenBrightness, 0.001f);
		idle(100);
		assertTrue(screen.get().isFinishing());

		// Automatic mode is written at once and the manual slider is disabled.
		tap("cb_auto_screen_lightness");
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertFalse(level.isEnabled());

		drag(shown("sb_screen_timeout"), 1f); // the last of the 7 steps: 15 s doubled six times
		// 15000 shifted left by 6 is 960000 ms, that is 16 minutes, matching the label.
		assertEquals(15000 << 6, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(app.getString(R.string.screen_timeout_minutes, 16),
				((TextView) shown("tv_screen_timeout")).getText().toString());
	}

	@Test
	public void volumeKeysAndSlider() throws Exception {
		// Slots 0, 2 and 3 get volume up, down and the volume panel; slot 1 keeps its default.
		placeOnPanel(0, 0, 1012); // volume up
		placeOnPanel(0, 2, 1013); // volume down
		placeOnPanel(0, 3, 1002); // volume
		startTouch();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		openPanel();
		tap("btn_main_panel_0");
		// One step up gives ring volume 6 and two steps down give 4, so each tap moves it by one.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
		tap("btn_main_panel_2");
		tap("btn_main_panel_2");
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));

		tap("btn_main_panel_3");
		// Full width on the alarm slider sets the alarm stream to its maximum.
		drag(shown("sb_volumn_alarm"), 1f);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void airplaneSyncScreenLightAndFlashlight() throws Exception {
		// The flash feature is declared both ways so that the app's check for a flash passes.
		FeatureInfo flash = new FeatureInfo();
		flash.name = PackageManager.FEATURE_CAMERA_FLASH;
		Shadows.shadowOf(app.getPackageManager()).addSystemAvailableFeature(flash);
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		placeOnPanel(0, 0, 1009); // airplane
		placeOnPanel(0, 2, 1011); // sync
		placeOnPanel(0, 3, 1010); // screen light
		startTouch(); // the flashlight is on slot 1
		openPanel();

		// no su here: the app cannot switch airplane mode itself and opens its setting
		tap("btn_main_panel_0");
		assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
		assertNotNull(started(Settings.ACTION_AIRPLANE_MODE_SETTINGS));

		openPanel();
		tap("btn_main_panel_2");
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertTrue(shown("btn_main_panel_2").isSelected());

		// The torch changes later than the tap, so the tile's selection is awaited before
		// isFlashOn is checked; the second tap reverses both.
		tap("btn_main_panel_1");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown("btn_main_panel_1").isSelected();
			}
		}));
		assertTrue("the camera's flash is in torch mode", AssistiveTouchLogic.getInstance().isFlashOn());
		tap("btn_main_panel_1");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shown("btn_main_panel_1").isSelected();
			}
		}));
		assertFalse(AssistiveTouchLogic.getInstance().isFlashOn());

		// The test builds the screen light activity from the started intent and marks it as the
		// top activity, so the second tap finds it showing and finishes it.
		tap("btn_main_panel_3");
		Intent light = started(ScreenLightActivity.class.getName());
		assertNotNull(light);
		ActivityController<ScreenLightActivity> lightScreen = Robolectric.buildActivity(ScreenLightActivity.class, light).setup();
		PanelSteps.topActivity(new ComponentName(app, ScreenLightActivity.class));
		openPanel();
		tap("btn_main_panel_3");
		assertTrue("the second tap closes the light", lightScreen.get().isFinishing());
	}

	@Test
	public void flashlightAsksForTheCameraAndTellsWhenThereIsNoFlash() throws Exception {
		// Only the camera is declared, not its flash, so once the camera is allowed the app
		// reports that there is no flashlight.
		FeatureInfo camera = new FeatureInfo();
		camera.name = PackageManager.FEATURE_CAMERA;
		Shadows.shadowOf(app.getPackageManager()).addSystemAvailableFeature(camera);
		startTouch();
		// The camera is refused after the service starts, so the tap goes to the permission screen
		// with CAMERA in its request_permissions extra.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		openPanel();
		tap("btn_main_panel_1");
		Intent ask = started("com.calbevex.easytouch.pink.permission.PermissionMainActivity");
		assertNotNull(ask);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA }, ask.getStringArrayExtra("request_permissions"));

		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		openPanel();
		// Now allowed, the tap reaches the flash check; the toast is awaited and the tile and
		// torch stay off.
		tap("btn_main_panel_1");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.toast_str_noflashlight).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertFalse(shown("btn_main_panel_1").isSelected());
		assertFalse(AssistiveTouchLogic.getInstance().isFlashOn());
	}

	@Test
	public void longPressOpensTheSystemScreen() throws Exception {
		startTouch();
		openPanel();
		tap("btn_main_panel_7");
		// A long press on the Wi-Fi row opens the Wi-Fi settings and the panel view is gone
		// afterwards.
		longPress(shown("rl_setting_6"));
		assertNotNull(started(Settings.ACTION_WIFI_SETTINGS));
		assertNull("the panel closes", shown("lay_easytouch"));

		openPanel();
		// A long press on the settings tile itself opens the system settings.
		longPress(shown("btn_main_panel_7"));
		assertNotNull(started(Settings.ACTION_SETTINGS));
	}

	@Test
	public void withoutWriteSettingsAllowedRotationAsksForIt() throws Exception {
		startTouch();
		// The write-settings app op is set to errored after the start, so the rotation tap leaves
		// the setting at 1 and asks for the permission for this package.
		Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		openPanel();
		tap("btn_main_panel_7");
		tap("rl_setting_3");
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		Intent ask = started(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		assertNotNull(ask);
		assertEquals("package:" + app.getPackageName(), ask.getDataString());
	}

	@Test
	public void mobileDataWithoutTheHiddenSwitchOpensDataSettings() throws Exception {
		startTouch();
		openPanel();
		tap("btn_main_panel_7");
		// The mobile data row falls back to the data usage screen; the panel's disappearance is
		// awaited before the started intent is checked.
		tap("rl_setting_5");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown("lay_easytouch") == null;
			}
		}));
		assertNotNull(started("com.android.settings.Settings$DataUsageSummaryActivity"));
	}

	/** Drags the slider's thumb to that fraction of its width. */
	private static void drag(View bar, float fraction) {
		// All three events share one down time; the move and up come 50 and 90 ms later at the
		// same point.
		long now = SystemClock.uptimeMillis();
		// Fraction 0.5 on a 300-pixel bar touches x 150; fraction 1 touches the right end.
		float x = bar.getWidth() * fraction;
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, x, 5, 0));
		// Idling lets the slider's listener and any delayed work run before the caller asserts.
		idle(1000);
	}
}
