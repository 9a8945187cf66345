/*
 * Checks under Robolectric that the screenshot settings screen stores its choices and that a
 * capture without root follows them. Each test gets a fresh ScreenshotNoRootLogic, an installed
 * CaptureDevice with its frame and file shadows, and reset shutter counts, and the device is
 * removed afterwards. The first test opens the settings from AdvanceSettingActivity, picks
 * options, rebuilds the screen to read them back and then takes a screenshot from the floating
 * button. The second stores values that have no button of their own and checks which button shows
 * them.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaActionSound;
import android.os.Environment;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.ScreenshotNoRootLogic;
import com.calbevex.easytouch.pink.ui.ETRadioButton;
import com.calbevex.easytouch.ui350.AdvanceSettingActivity;
import com.calbevex.easytouch.ui350.ScreenCutSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The screenshot settings: sound, mode, folder and delay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureDevice.FrameImage.class, CaptureDevice.FileDecoder.class})
public class ScreenCutSettingTest {

	@Before
	public void setUp() {
		// Clearing the static instance makes getInstance build a new logic object, so no image
		// reader carries over between tests.
		ReflectionHelpers.setStaticField(ScreenshotNoRootLogic.class, "instance", null);
		CaptureDevice.install();
		ShadowMediaActionSound.reset();
	}

	@After
	public void tearDown() {
		// Removed after every test so the capture device does not reach into other test classes.
		CaptureDevice.uninstall();
	}

	@Test
	public void choicesAreKeptAndTheCaptureUsesThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ScreenshotSteps.startService();
		Activity advanced = Robolectric.buildActivity(AdvanceSettingActivity.class).setup().get();
		advanced.findViewById(R.id.lay_screenshot_setting).performClick();
		Intent open = AppSteps.nextStartedActivity(ScreenCutSettingActivity.class);
		assertNotNull(open);
		ActivityController<ScreenCutSettingActivity> screen = Robolectric.buildActivity(ScreenCutSettingActivity.class, open).setup();
		// Picks sound off, the power-volume mode, the Pictures folder and a three-second delay;
		// the folder is picked through its ll_ container, while its rg_ button is the one checked
		// later.
		for (int id : new int[]{R.id.rb_voice_close, R.id.rb_mode_power_volume, R.id.ll_screencut_dir_image,
				R.id.rg_screenshot_delay_3}) {
			screen.get().findViewById(id).performClick();
		}
		// The first screen is destroyed before a second is built, so the read-back comes from
		// storage rather than from the same activity.
		screen.pause().stop().destroy();

		Activity again = Robolectric.buildActivity(ScreenCutSettingActivity.class).setup().get();
		File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
		for (int id : new int[]{R.id.rb_voice_close, R.id.rb_mode_power_volume, R.id.rg_screencut_dir_image,
				R.id.rg_screenshot_delay_3}) {
			assertTrue(((ETRadioButton) again.findViewById(id)).getCheckState());
		}
		for (int id : new int[]{R.id.rb_voice_open, R.id.rb_mode_default, R.id.rg_screencut_dir_dcim,
				R.id.rg_screenshot_delay_0}) {
			assertFalse(((ETRadioButton) again.findViewById(id)).getCheckState());
		}
		assertEquals(pictures.getPath(), ((TextView) again.findViewById(R.id.tv_screencut_dir_image)).getText().toString());
		// After rb_mode_power_volume is picked, the stored mode reads 2.
		assertEquals(2, AssistiveTouchLogic.getScreenshotMode());

		// a screenshot waits three seconds, makes no sound and goes to the chosen folder
		ScreenshotSteps.setDoubleTapAction(15);
		ScreenshotSteps.doubleTap(AppSteps.floatingButtonWindow());
		ScreenshotSteps.answerConsent(true);
		ScreenshotNoRootLogic logic = ScreenshotNoRootLogic.getInstance(app);
		CaptureDevice.composeFrame(logic.imageReader,
				ScreenshotSteps.screen(logic.imageReader.getWidth(), logic.imageReader.getHeight()));
		// The frame is composed first, then the looper advances 3200 ms, a little past the chosen
		// three-second delay.
		ShadowLooper.idleMainLooper(3200, TimeUnit.MILLISECONDS);
		assertEquals("not captured before the delay", 1, CaptureDevice.running);
		Notification notification = ScreenshotSteps.waitForNotification();
		assertNotNull(notification);
		// The notification text is the saved file's path, whose parent must be
		// Pictures/Screenshots.
		assertEquals(pictures, new File(notification.extras.getString(Notification.EXTRA_TEXT)).getParentFile());
		// With sound turned off, the shutter click never plays.
		assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
	}

	@Test
	public void storedChoicesWithoutTheirOwnButtonShowAsTheNearestOne() {
		// the app's own folder and the "no delay" choice, which stores the animation time plus 100 ms
		AssistiveTouchLogic.setScreenshotDirType(4);
		AssistiveTouchLogic.setScreenshotDelay(AssistiveTouchLogic.getAnimDuration() + 100);
		Activity screen = Robolectric.buildActivity(ScreenCutSettingActivity.class).setup().get();
		// Stored dir type 4 shows under the rg_screencut_dir_et button, and opening the screen
		// rewrites the stored type to 3, from which the label's folder text is built.
		assertTrue(((ETRadioButton) screen.findViewById(R.id.rg_screencut_dir_et)).getCheckState());
		assertEquals(3, AssistiveTouchLogic.getScreenshotDirType());
		// A stored delay of the animation time plus 100 ms shows as the zero-delay button.
		assertTrue(((ETRadioButton) screen.findViewById(R.id.rg_screenshot_delay_0)).getCheckState());
		assertEquals(AssistiveTouchLogic.getScreenshotDirByType(screen, 3),
				((TextView) screen.findViewById(R.id.tv_screencut_dir_et)).getText().toString());
	}
}
