/*
 * One test opens the display settings and drags each of three sliders to an end. It checks the
 * value stored in AssistiveTouchLogic and, for alpha and size, the broadcast sent to
 * EasyTouchService. The drag helper sends a full down, move and up gesture, so values are written
 * when the finger lifts. At the end the test creates the service and checks that a receiver is
 * registered for the size broadcast.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.ui350.DisplaySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The display settings: the three sliders persist when the finger lifts and tell the service. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingTest {

	/** Drags the slider's thumb from its middle to the given end and lifts the finger. */
	static void drag(SeekBar bar, boolean toRight) {
		// All three events share this down time; their event times step 50 ms apart, as a real
		// drag would.
		long now = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// Moving to x = width or x = 0 pushes the progress to the slider's maximum or minimum.
		float end = toRight ? bar.getWidth() : 0;
		// The press starts at the middle of the bar, on the thumb of a slider whose progress sits
		// at its midpoint.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, end, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, end, y, 0));
	}

	@Test
	public void slidersPersistAndReachTheService() {
		DisplaySettingActivity screen = Robolectric.buildActivity(DisplaySettingActivity.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		SeekBar alpha = (SeekBar) screen.findViewById(R.id.sb_alpha);
		SeekBar alpha2 = (SeekBar) screen.findViewById(R.id.sb_alpha2);
		SeekBar size = (SeekBar) screen.findViewById(R.id.sb_size);
		assertEquals("the stored alpha is shown", AssistiveTouchLogic.getAlpha(), alpha.getProgress());

		drag(alpha, true);
		// 230 is the stored alpha when that slider is at its right end.
		assertEquals(230, AssistiveTouchLogic.getAlpha());
		Intent sent = AdvanceSettingTest.lastBroadcast();
		assertEquals(EasyTouchService.ACTION_SETTING_ALPHA_CHANGED, sent.getAction());
		assertEquals(230, sent.getIntExtra("alpha", -1));

		drag(alpha2, false);
		// The secondary alpha slider reaches 0 at its left end.
		assertEquals(0, AssistiveTouchLogic.getSecondaryAlpha());

		drag(size, true);
		// At its right end the size slider stores the size_float_button dimension, in pixels.
		int max = screen.getResources().getDimensionPixelSize(R.dimen.size_float_button);
		assertEquals(max, AssistiveTouchLogic.getSize(screen));
		sent = AdvanceSettingTest.lastBroadcast();
		assertEquals(EasyTouchService.ACTION_SETTING_SIZE_CHANGED, sent.getAction());
		assertEquals(max, sent.getIntExtra("size", -1));

		// Creating the service registers its receivers, so the last size broadcast must then have
		// at least one receiver.
		Robolectric.buildService(EasyTouchService.class).create();
		assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).isEmpty());
	}
}
