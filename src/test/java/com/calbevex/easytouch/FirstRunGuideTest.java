package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.ui350.BootGuideDialog;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.GuideGestureSettingActivity;
import com.calbevex.easytouch.ui350.MainSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The first start: the splash shows the guide, which the user watches to its end (the panel
 * step, the gesture screens, the floating button), records it and opens the main screen; the
 * next start goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunGuideTest {

	@Test
	public void guideRunsOnceThenTheMainScreenOpens() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		// frames come one by one as on a device (the guide's gesture screen lays itself out again
		// after every layout)
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		final AppSteps.Device device = new AppSteps.Device();
		device.running.add(Robolectric.buildActivity(MainSplashActivity.class).setup());

		assertTrue("the guide shows", device.runUntil(() -> BootGuideDialog.isGuideShowing, 10));
		final Dialog guide = ShadowDialog.getLatestDialog();
		guide.findViewById(R.id.iv_bt_start).performClick();

		// the guide plays the panel step on its own, then opens the gesture screen
		assertTrue(device.runUntil(() -> device.find(GuideGestureSettingActivity.class) != null, 60));
		assertTrue(device.started.toString(), device.started.contains("GuideMainPanelSelectActivity"));
		device.find(GuideGestureSettingActivity.class).onBackPressed();
		// the long-press choice is shown, then the guide's floating button, and the end buttons
		final View enter = guide.findViewById(R.id.iv_bt_enter);
		assertTrue(device.started.toString(),
				device.runUntil(() -> enter.isShown() && enter.isEnabled(), 60));
		assertTrue(device.started.toString(), device.started.contains("GestureSelectActivity350"));
		enter.performClick();
		assertTrue(device.runUntil(() -> device.find(ClientMainActivity.class) != null, 5));
		assertFalse(guide.isShowing());
		assertTrue(AssistiveTouchLogic.isGuideShown(RuntimeEnvironment.getApplication()));

		// a later start skips the guide
		final AppSteps.Device later = new AppSteps.Device();
		later.running.add(Robolectric.buildActivity(MainSplashActivity.class).setup());
		assertTrue(later.runUntil(() -> later.find(ClientMainActivity.class) != null, 10));
		assertFalse(BootGuideDialog.isGuideShowing);
		assertEquals(guide, ShadowDialog.getLatestDialog());
		assertNull(later.find(MainSplashActivity.class));
	}
}
