/*
 * One Robolectric test walks the advanced settings screen. tap clicks a row and reads its switch
 * afterwards, so each check compares the shown state with what AssistiveTouchLogic stored. Rows
 * the service must hear about are also checked through the last broadcast or a started service. A
 * second screen checks that the stored values come back, and creating the service checks that it
 * registers for the animation broadcast. lastBroadcast is shared with other test classes.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.ui.ETRadioButton;
import com.calbevex.easytouch.ui350.AdvanceSettingActivity;
import com.calbevex.easytouch.ui350.ClientSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The advanced settings: each switch persists, and those the service hears go out as broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingTest {

	private static boolean tap(AdvanceSettingActivity screen, int row) {
		ClientSettingItemView item = (ClientSettingItemView) screen.findViewById(row);
		item.performClick();
		// Read after the click, so this is the new state.
		return item.getSwitch().isChecked();
	}

	@Test
	public void eachSwitchPersistsAndTheServiceHearsIt() {
		Application app = RuntimeEnvironment.getApplication();
		AdvanceSettingActivity screen = Robolectric.buildActivity(AdvanceSettingActivity.class).setup().get();

		// Comparing with the stored value rather than a fixed one holds whichever way each switch
		// starts.
		assertEquals(tap(screen, R.id.rl_smart_displacement), AssistiveTouchLogic.isSmartDisplacement());
		assertEquals(tap(screen, R.id.rl_smart_hide), AssistiveTouchLogic.isSmartHide());
		assertEquals(tap(screen, R.id.lay_vibrate_setting), AssistiveTouchLogic.isVibrateOpen());
		assertEquals(tap(screen, R.id.lay_fullscreen_hide), AssistiveTouchLogic.isFullScreenHide());

		// This row starts off, so one tap turns it on, stores it and sends the alarm broadcast.
		assertTrue(tap(screen, R.id.rl_optional_position));
		assertTrue(AssistiveTouchLogic.isOptionalPosition());
		assertEquals(EasyTouchService.ACTION_ALARM, lastBroadcast().getAction());

		boolean anim = tap(screen, R.id.lay_anim_setting);
		assertFalse("animation is on by default", anim);
		assertFalse(AssistiveTouchLogic.isAnimOpen());
		Intent animChanged = lastBroadcast();
		assertEquals(EasyTouchService.ACTION_SETTING_ANIM_CHANGED, animChanged.getAction());
		// Passing true as the default makes a missing extra fail the check, so the broadcast must
		// carry isShowAnim set to false.
		assertFalse(animChanged.getBooleanExtra("isShowAnim", true));

		// checked means shown when the screen is off; the stored flag is its inverse, and the
		// service is restarted to take it up
		assertTrue(tap(screen, R.id.rl_hide_when_screen_off));
		assertTrue(AssistiveTouchLogic.isShowWhenScreenOff());
		// A non-null intent shows that the tap restarted the service.
		assertNotNull(AppSteps.nextStartedService(EasyTouchService.class));

		((ETRadioButton) screen.findViewById(R.id.rb_root)).performClick();
		// The root radio stores lock-screen type 2, and the pair switches together: root checked,
		// normal unchecked.
		assertEquals(2, AssistiveTouchLogic.getLockScreenType());
		assertTrue(((ETRadioButton) screen.findViewById(R.id.rb_root)).getCheckState());
		assertFalse(((ETRadioButton) screen.findViewById(R.id.rb_normal)).getCheckState());

		// a new screen shows the stored values
		ActivityController<AdvanceSettingActivity> again = Robolectric.buildActivity(AdvanceSettingActivity.class).setup();
		// A freshly built screen must take its state from the store, not from the first screen's
		// views.
		ClientSettingItemView position = (ClientSettingItemView) again.get().findViewById(R.id.rl_optional_position);
		assertTrue(position.getSwitch().isChecked());
		assertTrue(((ETRadioButton) again.get().findViewById(R.id.rb_root)).getCheckState());

		// the running service listens for the animation change
		Robolectric.buildService(EasyTouchService.class).create();
		// Matching the very intent sent earlier shows that a receiver registered when the service
		// was created accepts it.
		assertFalse(Shadows.shadowOf(app).getReceiversForIntent(animChanged).isEmpty());
	}

	static Intent lastBroadcast() {
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Throws IndexOutOfBoundsException when nothing has been broadcast yet, since the index is
		// then -1.
		return sent.get(sent.size() - 1);
	}
}
