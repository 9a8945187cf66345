/*
 * Walks the gesture settings screen under Robolectric: it reads the label of the action stored for
 * a tap, opens the selection screen for a tap row, picks an action from its grid and an app from
 * the app list dialog, and checks what AssistiveTouchLogic loads back for each gesture type. The
 * last part switches the button on from the main screen, starts the service from the intent that
 * switch started, and dispatches a down and an up on the floating button to see the chosen app
 * launched. itemView forces a measure and a layout so that list and grid children exist before
 * they are clicked.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.easytouch.pink.bean.AppInfo;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.GestureSelectActivity350;
import com.calbevex.easytouch.ui350.GestureSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/**
 * The gesture settings: the four taps are listed, each opens the action grid; an action or an app
 * chosen there is stored, and the floating button runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureSettingTest {

	/** Installs an app with a launcher activity, as the device's other apps are. */
	static ComponentName installApp(String packageName, String label) {
		// The launcher component is the package name plus .Main, and it is returned so the test
		// can compare it with a launched intent.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = packageName;
		// The label is set as the name and nonLocalizedLabel of the application and of the
		// activity, so it is the same whichever of these is read.
		app.name = label;
		app.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = app;
		packages.installPackage(info);
		ActivityInfo activity = packages.addActivityIfNotPresent(main);
		activity.nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
		return main;
	}

	private static GestureSelectActivity350 openRow(GestureSettingActivity screen, int row, int type) {
		screen.findViewById(row).performClick();
		// The row click starts GestureSelectActivity350; its type extra names the gesture being
		// edited, and a missing extra reads as 0 and fails the assert.
		Intent select = AppSteps.nextStartedActivity(GestureSelectActivity350.class);
		assertEquals(type, select.getIntExtra("type", 0));
		return (GestureSelectActivity350) AppSteps.open(select);
	}

	/** The item view of the grid or list that shows that item, after layout. */
	static View itemView(AdapterView<?> list, int position) {
		// An AdapterView has no children before a layout pass; measuring 720 wide and up to 20000
		// tall lays out as many rows as fit, and the child index is the position minus the first
		// visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 720, list.getMeasuredHeight());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void chosenActionAndAppPersistAndTheButtonRunsThem() throws Exception {
		ComponentName notes = installApp("com.example.notes", "Notes");
		ActivityController<GestureSettingActivity> controller = Robolectric.buildActivity(GestureSettingActivity.class).setup();
		GestureSettingActivity screen = controller.get();
		// Label of the action stored for gesture type 1, which the single-tap row must show.
		String openPanel = AssistiveTouchLogic.loadClickAction(1).getLabel(screen);
		assertEquals(openPanel, ((TextView) screen.findViewById(R.id.tv_action_one_click)).getText().toString());

		// double tap: the user picks the lock-screen action from the grid
		GestureSelectActivity350 select = openRow(screen, R.id.lay_custom_action_double_click, 2);
		AdapterView<?> grid = (AdapterView<?>) select.findViewById(R.id.lv_custom_action);
		// The grid item at position 5 is checked to hold action 5, so the position clicked and the
		// action stored are both lock.
		int lock = 5;
		Screens.save(select.getWindow().getDecorView(), "gesture-actions");
		assertEquals(lock, ((ActionItem) grid.getItemAtPosition(lock)).action);
		// The click uses a laid-out item view; the selection screen must finish and gesture type 2
		// must then load action 5.
		grid.performItemClick(itemView(grid, lock), lock, lock);
		assertTrue(select.isFinishing());
		assertEquals(lock, AssistiveTouchLogic.loadClickAction(2).action);

		// single tap: the user picks an app from the app list
		select = openRow(screen, R.id.lay_custom_action_click, 1);
		select.findViewById(R.id.ll_select_app).performClick();
		Dialog apps = ShadowDialog.getLatestDialog();
		ListView sections = (ListView) apps.findViewById(R.id.lv_all_apps);
		// Waits up to 100 rounds of 20 ms for the list's adapter, idling the main looper each
		// round.
		for (int i = 0; i < 100 && sections.getAdapter() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull("the app list loads", sections.getAdapter());
		boolean picked = false;
		// Every section is laid out through itemView and every cell is checked; picked stops both
		// loops at the first cell whose launcher package matches.
		for (int s = 0; s < sections.getAdapter().getCount() && !picked; s++) {
			AdapterView<?> section = (AdapterView<?>) itemView(sections, s).findViewById(R.id.gv);
			for (int i = 0; i < section.getCount() && !picked; i++) {
				AppInfo info = (AppInfo) section.getItemAtPosition(i);
				if (notes.getPackageName().equals(info.resolveInfo.activityInfo.packageName)) {
					section.performItemClick(itemView(section, i), i, i);
					picked = true;
				}
			}
		}
		assertTrue("the app is listed", picked);
		ShadowLooper.idleMainLooper();
		assertTrue("choosing an app closes the list and the grid", select.isFinishing() && !apps.isShowing());
		ActionItem chosen = AssistiveTouchLogic.loadClickAction(1);
		// An app choice is stored as action 1000 together with its package name.
		assertEquals(1000, chosen.action);
		assertEquals(notes.getPackageName(), chosen.packageName);
		// Pausing and resuming the screen makes it show the app's label on the single-tap row.
		controller.pause().resume();
		assertEquals("Notes", ((TextView) screen.findViewById(R.id.tv_action_one_click)).getText().toString());

		// the running button opens the chosen app on a single tap
		ShadowSettings.setCanDrawOverlays(true);
		AssistiveTouchLogic.setGuideShown(screen);
		ActivityController<ClientMainActivity> main = Robolectric.buildActivity(ClientMainActivity.class).setup();
		AppSteps.switchMain(main.get(), true);
		// The service is built from the intent the main screen's switch started, then given create
		// and onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(EasyTouchService.class, AppSteps.nextStartedService(EasyTouchService.class))
				.create().startCommand(0, 1);
		View button = AppSteps.waitForFloatingButton(main);
		assertNotNull(button);
		// Activities started so far are drained, so the next started activity is the one the tap
		// starts.
		AppSteps.drainStartedActivities();
		// A down and an up 50 ms apart at the same point make a single tap; after a second of
		// looper time the next started activity must be the Notes launcher component.
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent launched = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the tap starts an app", launched);
		assertEquals(notes, launched.getComponent());
	}
}
