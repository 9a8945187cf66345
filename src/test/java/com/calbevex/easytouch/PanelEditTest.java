/*
 * Drives the main panel's edit mode: a long press on slot 0 turns it on, a slot's delete button
 * sets its QuickAction position to 0, and tapping an emptied slot opens a chooser whose pick
 * becomes the slot's new position. Both tests read results through the slot helpers, which find
 * btn_main_panel_N by resource name and read the QuickAction in its tag and its label text. After
 * most steps the main looper is idled so posted work runs before the next assertion. Closing and
 * reopening the panel checks that each choice outlasts a close.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.QuickAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 5: edit mode gives a panel slot an action, an app or a contact, which stays and runs; delete empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PanelEditTest {

	@Test
	public void editedSlotsKeepTheirActionAndAppAndDeleteEmptiesThem() throws Exception {
		// Registers an app under that package so the app list can offer it; the returned component
		// is compared later with the slot's label (its class name) and with the activity the slot
		// starts.
		ComponentName notes = AppSteps.installApp("org.example.notes");
		// Sticky battery state for the battery slot: level 37 of scale 50 is 74%, the label
		// asserted after reopening.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 37).putExtra("scale", 50));
		EasyTouchService service = AppSteps.startService().get();
		// Slot lookups go through panelRoot, so the panel is opened first.
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);

		// a long press starts edit mode; the slot of "Boost" is emptied and given the battery
		AppSteps.longPress(slot(service, 0));
		assertTrue(service.panelAdapter.editMode);
		Screens.save(service.panelRoot, "panel-edit");
		// Slot 4 is the one the comment above calls "Boost"; its delete button empties it, so it
		// reads position 0.
		AppSteps.tap(slot(service, 4).findViewById(R.id.btn_delete), 1);
		assertEquals(0, kind(service, 4));
		AppSteps.tap(slot(service, 4), 1);
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(choose instanceof MainPanelDialog);
		Screens.save(choose.getWindow().getDecorView(), "panel-slot-choice");
		AdapterView<?> actions = (AdapterView<?>) choose.findViewById(R.id.lv_main_panel_item);
		// Chooses the entry whose position is 14 instead of a fixed index, so the chooser's order
		// does not matter.
		for (int i = 0; i < actions.getCount(); i++) {
			if (((QuickAction) actions.getItemAtPosition(i)).position == 14) {
				actions.performItemClick(null, i, i);
			}
		}
		// Lets the click's posted work run before checking that the chooser closed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(choose.isShowing());

		// the slot of "Back" is emptied and given an app from the app list
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);
		AppSteps.tap(slot(service, 6).findViewById(R.id.btn_delete), 1);
		AppSteps.tap(slot(service, 6), 1);
		// Only opens the app list; the pick itself is made by AppSteps.pickApp.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_app).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppSteps.pickApp(notes.getPackageName());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("the panel comes back after the choice", View.VISIBLE, service.panelRoot.getVisibility());

		// back leaves edit mode, back again closes; the reopened panel keeps both
		back(service);
		assertFalse(service.panelAdapter.editMode);
		back(service);
		assertEquals(View.GONE, service.panelRoot.getVisibility());
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);
		assertEquals(14, kind(service, 4));
		assertEquals("the device's battery", "74%", label(service, 4));
		assertEquals(100, kind(service, 6));
		assertEquals(notes.getClassName(), label(service, 6));
		// Drops earlier starts so the next started activity read below is the one this slot's tap
		// starts.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		AppSteps.tap(slot(service, 6), 1);
		assertEquals("the slot starts its app", notes,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

		// deleting the app empties the slot for good
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);
		// Edit mode is entered again, because the earlier back press left it.
		AppSteps.longPress(slot(service, 0));
		AppSteps.tap(slot(service, 6).findViewById(R.id.btn_delete), 1);
		back(service);
		back(service);
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);
		// After the close and reopen, the deleted slot still reads position 0 with an empty label.
		assertEquals(0, kind(service, 6));
		assertEquals("", label(service, 6));
	}

	@Test
	public void contactChosenForASlotShowsAndOpensItsPanel() throws Exception {
		// One contact with a number, so the first row of the contact list holds it.
		PhoneContacts.install().addContact("Ada Lovelace", false, "+441234567890");
		EasyTouchService service = AppSteps.startService().get();
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);
		AppSteps.longPress(slot(service, 0));
		AppSteps.tap(slot(service, 4).findViewById(R.id.btn_delete), 1);
		AppSteps.tap(slot(service, 4), 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_contacts).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Dialog contacts = ShadowDialog.getLatestDialog();
		android.widget.ListView list = (android.widget.ListView) contacts.findViewById(R.id.lv_all_contacts);
		// The list's adapter arrives after the dialog shows, so this polls up to 100 times, 20 ms
		// apart, running the looper each time; if it never arrives, getAdapter() below returns
		// null and the test fails.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Each list row holds a GridView of contacts; the first cell of the first row is the
		// single contact.
		android.widget.GridView row = (android.widget.GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.gv);
		row.getAdapter().getView(0, null, row).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(contacts.isShowing());
		assertEquals("the panel comes back after the choice", View.VISIBLE, service.panelRoot.getVisibility());
		assertEquals(200, kind(service, 4));
		assertEquals("Ada Lovelace", label(service, 4));

		// One back press leaves edit mode, so the next tap runs the slot instead of editing it.
		back(service);
		AppSteps.tap(slot(service, 4), 1);
		assertTrue("the contact's panel opens", service.panelRoot.findViewById(R.id.lay_communication).isShown());
	}

	/**
	 * Sends a full down and up pair of the back key to the panel root, then idles a second so the
	 * handling finishes before the caller asserts.
	 */
	private static void back(EasyTouchService service) {
		service.panelRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		service.panelRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Slot N of the main panel, as shown. */
	static View slot(EasyTouchService service, int n) {
		// Looks the id up by name, so n maps to btn_main_panel_n without an R constant per slot.
		return service.panelRoot.findViewById(service.getResources().getIdentifier("btn_main_panel_" + n, "id",
				service.getPackageName()));
	}

	private static int kind(EasyTouchService service, int n) {
		// The tag holds the slot's QuickAction; its position is the kind asserted here: 0 empty,
		// 14 battery, 100 app, 200 contact.
		return ((QuickAction) slot(service, n).getTag()).position;
	}

	private static String label(EasyTouchService service, int n) {
		return ((TextView) slot(service, n).findViewById(R.id.label)).getText().toString();
	}
}
