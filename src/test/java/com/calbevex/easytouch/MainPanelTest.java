/*
 * Checks the main panel that the floating button opens: a single tap swaps the button for the
 * panel, the panel's ViewPager has two pages with one indicator dot each, and back, a tap outside
 * or half a minute idle closes it again. The tests reach into the service's panelRoot and
 * panelItems and advance the main looper so that posted animations and timers run. The helpers
 * find a tile by its QuickAction position and the focused dot by the drawable resource it was made
 * from.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Job 4: a tap opens the main panel; its pages and dots, how it closes, its clock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainPanelTest {

	@Test
	public void tapOpensThePanelWhosePagesSwitchAndBackClosesIt() throws Exception {
		EasyTouchService service = AppSteps.startService().get();
		View button = AppSteps.floatingButtonWindow();
		AppSteps.tap(button, 1);
		assertEquals("a single tap opens the panel", View.VISIBLE, service.panelRoot.getVisibility());
		assertEquals(View.GONE, button.getVisibility());
		ViewPager pager = (ViewPager) service.panelRoot.findViewById(R.id.lay_main_custom);
		LinearLayout dots = (LinearLayout) service.panelRoot.findViewById(R.id.ll_indicator);
		assertEquals("the main and second pages", 2, dots.getChildCount());
		// Index of the dot that shows page_focused; with two dots, the other page's dot is 1 -
		// first.
		int first = focusedDot(dots);

		// Smooth scroll; the one-second idle lets it settle and the dots update.
		pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1 - first, focusedDot(dots));
		assertEquals("the second page shows its tiles", View.VISIBLE, tile(service, 9).getVisibility());

		// Both the down and the up are sent, as a window would deliver a back press.
		service.panelRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		service.panelRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, service.panelRoot.getVisibility());
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void panelClosesOnATapOutsideAndWhenLeftIdle() throws Exception {
		EasyTouchService service = AppSteps.startService().get();
		View button = AppSteps.floatingButtonWindow();
		AppSteps.tap(button, 1);
		// The tap goes to panelRoot itself, not to a tile, and counts as outside the tiles.
		AppSteps.tap(service.panelRoot, 1);
		assertEquals("a tap outside closes it", View.GONE, service.panelRoot.getVisibility());
		assertEquals(View.VISIBLE, button.getVisibility());

		AppSteps.tap(button, 1);
		// After 25 s the panel is still open and after 6 s more (31 s) it is closed, so the idle
		// timeout lies between 25 and 31 seconds.
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, service.panelRoot.getVisibility());
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals("half a minute untouched closes it", View.GONE, service.panelRoot.getVisibility());
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void clockTileShowsTheDevicesTime() throws Exception {
		EasyTouchService service = AppSteps.startService().get();
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);
		// 24-hour HH:mm in the test's default locale and time zone, the form the label must show.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		assertEquals(now, ((TextView) tile(service, 3).findViewById(R.id.label_time)).getText().toString());
		// the battery tile: PanelEditTest, where the user puts one on the panel
	}

	/** The main panel's tile of that kind. */
	private static View tile(EasyTouchService service, int kind) {
		// Walks only the main custom area's items; a view with no QuickAction tag is skipped.
		for (PanelItem item : service.panelItems.get(R.id.lay_main_custom)) {
			QuickAction action = (QuickAction) item.view.getTag();
			if (action != null && action.position == kind) {
				return item.view;
			}
		}
		// Fails with the missing kind in the message rather than with a later null pointer.
		throw new AssertionError("no tile " + kind);
	}

	private static int focusedDot(LinearLayout dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			ImageView dot = (ImageView) dots.getChildAt(i);
			// getCreatedFromResId tells which drawable resource the dot's image was created from.
			if (Shadows.shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.page_focused) {
				return i;
			}
		}
		// -1 when no dot is focused; a later 1 - first check then expects 2 and fails.
		return -1;
	}
}
