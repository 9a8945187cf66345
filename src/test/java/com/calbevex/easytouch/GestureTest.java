/*
 * Sets a different action for the double tap, the triple tap and the long press on the gesture
 * screens while the service runs, then performs each gesture on the floating button and checks the
 * activity it starts. openSelect clicks a gesture row and builds the selection screen from the
 * intent that click started, checking the gesture type the intent carries. chooseAction clicks the
 * grid cell whose item holds a given action value. Started activities are cleared before the
 * gestures, so each getNextStartedActivity returns what one gesture started.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.easytouch.ui350.GestureSelectActivity350;
import com.calbevex.easytouch.ui350.SearchWebViewActivity;
import com.calbevex.easytouch.ui350.GestureSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 3: each tap gesture on the button runs the action chosen for it on the gesture screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GestureTest {

	@Test
	public void eachGestureRunsTheActionChosenForIt() throws Exception {
		ComponentName notes = AppSteps.installApp("org.example.notes");
		EasyTouchService service = AppSteps.startService().get();
		View button = AppSteps.floatingButtonWindow();
		ActivityController<GestureSettingActivity> gestures = Robolectric.buildActivity(GestureSettingActivity.class).setup();

		// double tap: home, from the action grid
		GestureSelectActivity350 select = openSelect(gestures, R.id.lay_custom_action_double_click, 2);
		// Action 7 is chosen by its value, not its position, for the double tap, type 2.
		chooseAction(select, 7);
		assertTrue(select.isFinishing());
		// triple tap: search
		chooseAction(openSelect(gestures, R.id.lay_custom_action_three_click, 4), 18);
		// long press: an app, from the app list
		select = openSelect(gestures, R.id.lay_custom_action_long_click, 3);
		select.findViewById(R.id.ll_select_app).performClick();
		AppSteps.pickApp(notes.getPackageName());
		assertTrue("choosing the app closes the gesture screen", select.isFinishing());
		// The long press now holds action 1000, the value an app choice is stored as.
		assertEquals(1000, AssistiveTouchLogic.loadClickAction(3).action);

		// A pause and a resume make the gesture screen reload its labels, so the double-tap row
		// must show the label of the stored action.
		gestures.pause().resume();
		assertEquals(AssistiveTouchLogic.loadClickAction(2).getLabel(gestures.get()),
				((TextView) gestures.get().findViewById(R.id.tv_action_double_click)).getText().toString());
		// Empties the started-activity queue so the intents read below come only from the
		// gestures.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// Two taps must start an intent carrying the home category.
		AppSteps.tap(button, 2);
		Intent home = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("double tap goes home", home);
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		AppSteps.tap(button, 3);
		assertNotNull("triple tap opens the search", AppSteps.nextStartedActivity(SearchWebViewActivity.class));

		AppSteps.longPress(button);
		Intent app = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("long press starts the chosen app", app);
		assertEquals(notes, app.getComponent());
		// Once the app starts, the service's panelRoot must be hidden.
		assertEquals(View.GONE, service.panelRoot.getVisibility());
	}

	/** Taps a gesture's row and opens the selection screen it starts, checking the gesture type. */
	private static GestureSelectActivity350 openSelect(ActivityController<GestureSettingActivity> gestures, int row, int type) {
		gestures.get().findViewById(row).performClick();
		Intent intent = AppSteps.nextStartedActivity(GestureSelectActivity350.class);
		assertEquals(type, intent.getIntExtra("type", 0));
		return Robolectric.buildActivity(GestureSelectActivity350.class, intent).setup().get();
	}

	private static void chooseAction(GestureSelectActivity350 select, int action) {
		AdapterView<?> grid = (AdapterView<?>) select.findViewById(R.id.lv_custom_action);
		// Every item is searched by its action value, so grid order does not matter; when nothing
		// matches the test fails.
		for (int i = 0; i < grid.getCount(); i++) {
			if (((ActionItem) grid.getItemAtPosition(i)).action == action) {
				// A null view is passed, so the grid's item click listener gets only the position
				// and the id.
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no action " + action);
	}
}
