/*
 * Drives the floating button of a running EasyTouchService under Robolectric on a 360dp-wide xhdpi
 * screen, and checks its window layout params after drags, its background alpha after idle time
 * and touches, and its size, alpha and window animation after setting screens change. Each test
 * starts the service through AppSteps, takes the button's window from the same helper, and asserts
 * on the WindowManager.LayoutParams that params reads. The first test stores the docked place
 * through PreferenceHelper and then restarts the service, so it relies on preferences outliving
 * the destroy.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.ui350.AdvanceSettingActivity;
import com.calbevex.easytouch.ui350.DisplaySettingActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 2: the floating button is dragged, docks, keeps its place, fades, and follows its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FloatingButtonTest {

	/**
	 * The button's position and size live in the WindowManager.LayoutParams its window was added
	 * with, so this cast is what exposes x, y, width, height and windowAnimations.
	 */
	private static WindowManager.LayoutParams params(View button) {
		return (WindowManager.LayoutParams) button.getLayoutParams();
	}

	@Test
	public void draggedButtonDocksToTheNearerEdgeAndKeepsItsPlace() throws Exception {
		ServiceController<EasyTouchService> service = AppSteps.startService();
		FloatImageButton button = (FloatImageButton) AppSteps.floatingButtonWindow();
		int startX = params(button).x;
		int startY = params(button).y;
		// At xhdpi the 360dp width is 720 pixels, so an x above 360 puts the button's left edge in
		// the right half of the screen.
		assertTrue("a first start shows it at the right edge", startX > 360);

		// dropped left of the middle: it slides to the left edge at the height where it was let go
		AppSteps.drag(button, -400, 100);
		// Docked left means x equals the button's padding, not 0, and that same value is what the
		// preference must hold.
		assertEquals(button.getPadding(), params(button).x);
		assertEquals(startY + 100, params(button).y);
		// A default of -1 makes a missing preference fail the assert instead of matching a real
		// position.
		assertEquals(button.getPadding(), PreferenceHelper.getInt("float_button_x", -1));
		assertEquals(startY + 100, PreferenceHelper.getInt("float_button_y", -1));

		// Destroying and restarting the service rebuilds the window, so the asserts on the new
		// view pass only if the place is read back from the stored preferences.
		service.destroy();
		AppSteps.startService();
		View again = AppSteps.floatingButtonWindow();
		assertEquals(button.getPadding(), params(again).x);
		assertEquals(startY + 100, params(again).y);
	}

	@Test
	public void idleButtonFadesAndTouchBringsItBack() throws Exception {
		AppSteps.startService();
		FloatImageButton button = (FloatImageButton) AppSteps.floatingButtonWindow();
		// Six seconds of main-looper time lets the idle fade run; the faded alpha is the stored
		// alpha plus 25, so a stored 100 gives 125, as the settings test also checks.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(AssistiveTouchLogic.getAlpha() + 25, button.getFloatButton().getBackground().getAlpha());
		// A drag of 0 across and 60 down counts as a touch, which must restore full opacity, 255,
		// at once.
		AppSteps.drag(button, 0, 60);
		assertEquals(255, button.getFloatButton().getBackground().getAlpha());
		// The fade must start over after every touch, so a second idle span of the same length
		// brings the faded value back.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(AssistiveTouchLogic.getAlpha() + 25, button.getFloatButton().getBackground().getAlpha());
	}

	@Test
	public void settingScreensChangeTheRunningButton() throws Exception {
		AppSteps.startService();
		FloatImageButton button = (FloatImageButton) AppSteps.floatingButtonWindow();
		// The settings screen is built while the service runs, so its sliders have to act on the
		// button already on screen.
		DisplaySettingActivity display = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();

		slide((SeekBar) display.findViewById(R.id.sb_alpha), 100);
		assertEquals(100, AssistiveTouchLogic.getAlpha());
		// The button shows the slider value plus 25: 100 gives 125.
		assertEquals(125, button.getFloatButton().getBackground().getAlpha());

		int size = display.getResources().getDimensionPixelSize(R.dimen.size_float_button);
		slide((SeekBar) display.findViewById(R.id.sb_size), size);
		// The window is square and wider than the button: half the size plus the size plus the red
		// point's outer edge on both sides; a size of 100 with an edge of 4 gives 50 + 100 + 8 =
		// 158.
		assertEquals(size / 2 + size + 2 * button.getRedPointOutEdgeSize(), params(button).width);
		assertEquals(params(button).width, params(button).height);

		// Before the advanced setting is touched the window uses the toast animation, and one
		// click on the animation row must set it to 0 on the running button.
		assertEquals(android.R.style.Animation_Toast, params(button).windowAnimations);
		AdvanceSettingActivity advance = Robolectric.buildActivity(AdvanceSettingActivity.class).setup().get();
		advance.findViewById(R.id.lay_anim_setting).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, params(button).windowAnimations);
	}

	/** Moves a slider to a value and lets go of it. */
	private static void slide(SeekBar bar, int value) {
		bar.setProgress(value);
		// No real touch ends here, so the listener's onStopTrackingTouch is called by hand through
		// the Robolectric shadow, and the looper is idled so that whatever the listener posts
		// reaches the button.
		Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
	}
}
