/*
 * One test follows a favourite app from start to finish through the floating panel of
 * EasyTouchService. It swaps a panel slot to the favourites action and adds an installed app
 * through AllAppsDialog. It then launches the app by tapping it, deletes it, and reopens the panel
 * to see that the slot stays empty. The helper slot finds the numbered favourite views by resource
 * name, and back sends a Back key press to the panel.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.AppTag;
import com.calbevex.easytouch.pink.bean.QuickAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Job 7: apps are added to the favourites from the app list, launched from the panel, removed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavouritesTest {

	@Test
	public void favouriteAppIsAddedLaunchedAndRemoved() throws Exception {
		ComponentName notes = AppSteps.installApp("org.example.notes");
		// A 96 x 96 bitmap icon gives the app an icon that the favourites can save as a file.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setUnbadgedApplicationIcon(
				notes.getPackageName(), new BitmapDrawable(null, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
		EasyTouchService service = AppSteps.startService().get();
		View button = AppSteps.floatingButtonWindow();
		// the user puts the favourites on the panel in place of "Boost"
		AppSteps.tap(button, 1);
		// A long press on slot 0 starts panel editing. Slot 4's delete mark clears that slot, and
		// tapping it then opens the action chooser dialog.
		AppSteps.longPress(PanelEditTest.slot(service, 0));
		AppSteps.tap(PanelEditTest.slot(service, 4).findViewById(R.id.btn_delete), 1);
		AppSteps.tap(PanelEditTest.slot(service, 4), 1);
		AdapterView<?> actions = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.lv_main_panel_item);
		for (int i = 0; i < actions.getCount(); i++) {
			// The item whose position is ACTION_FAVOR is clicked, putting favourites into slot 4.
			if (((QuickAction) actions.getItemAtPosition(i)).position == QuickAction.ACTION_FAVOR) {
				actions.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppSteps.tap(button, 1);
		// Back leaves panel editing so that slot 4 acts on a tap.
		back(service);

		// empty favourites offer to add; a slot opens the app list, which adds the app
		AppSteps.tap(PanelEditTest.slot(service, 4), 1);
		View favourites = service.panelRoot.findViewById(R.id.lay_favor);
		assertTrue(favourites.isShown());
		// The empty favourites view offers a settings button, which enters editing so that a slot
		// tap opens the app list.
		AppSteps.tap(favourites.findViewById(R.id.rl_nullpanel).findViewById(R.id.layout_2_panelsetting), 1);
		AppSteps.tap(slot(service, 1), 1);
		Dialog apps = ShadowDialog.getLatestDialog();
		assertTrue(apps instanceof AllAppsDialog);
		AppSteps.pickApp(notes.getPackageName());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue("the favourites come back with the app", favourites.isShown());
		// The slot's AppTag now names the picked package, and the label shown is the component's
		// class name.
		assertEquals(notes.getPackageName(), ((AppTag) slot(service, 1).getTag()).packageName);
		assertEquals(notes.getClassName(), ((TextView) favourites.findViewById(R.id.tv_app_name_1)).getText().toString());
		File icons = new File(service.getFilesDir(), "mailpanelapp");
		// Exactly one icon file is stored in mailpanelapp for the one favourite.
		assertEquals("its icon is saved", 1, icons.list().length);

		// out of editing, a tap launches it
		back(service);
		// Earlier recorded starts are cleared so the next started activity is the launch itself.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		AppSteps.tap(slot(service, 1), 1);
		assertEquals(notes, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

		// a long press shows the delete marks; deleting keeps the slot empty after reopening
		assertEquals(View.GONE, service.panelRoot.getVisibility());
		AppSteps.tap(button, 1);
		AppSteps.tap(PanelEditTest.slot(service, 4), 1);
		AppSteps.longPress(slot(service, 1));
		AppSteps.tap(favourites.findViewById(R.id.btn_app_delete_1), 1);
		// An empty packageName in the tag marks the slot as empty, and the stored icon file is
		// removed with it.
		assertEquals("", ((AppTag) slot(service, 1).getTag()).packageName);
		assertEquals("and deleted with it", 0, icons.list().length);
		back(service);
		// Tapping the panel root closes the panel, so the final check runs on a panel reopened
		// with the button.
		AppSteps.tap(service.panelRoot, 1);
		assertEquals(View.GONE, service.panelRoot.getVisibility());
		AppSteps.tap(button, 1);
		AppSteps.tap(PanelEditTest.slot(service, 4), 1);
		assertTrue(favourites.isShown());
		assertEquals("", ((AppTag) slot(service, 1).getTag()).packageName);
	}

	private static View slot(EasyTouchService service, int n) {
		// The views favor_app_1 and the others are found by resource name, so n is the number in
		// the id, not an index.
		return service.panelRoot.findViewById(service.getResources().getIdentifier("favor_app_" + n, "id",
				service.getPackageName()));
	}

	private static void back(EasyTouchService service) {
		// A down and an up are both sent, making a full Back press, and the one-second idle lets
		// the panel finish its posted work.
		service.panelRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		service.panelRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
