/*
 * Drives the recent-apps windows opened from the floating button under Robolectric on a 360 by 640
 * dp xhdpi screen. Installed apps, usage statistics, running processes, recent tasks and a contact
 * with one call are set through shadows and helpers before the touch service starts. Taps go
 * through AppSteps, and windows are found by a view id they contain, so a missing window reads as
 * null. The double tap and a panel tile open the default window, while the sdk21 RecentTasksWindow
 * and the older RecentTasksWindow are built directly with the service's current panel id. A tap on
 * the contact row is followed to the ACTION_CALL the phone receives.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.permission.PermissionMainActivity;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Recent apps: the floating button's double tap (its default action) opens the recent-apps
 * window that the SDK level chooses (here the usage-statistics one); the Lollipop and the older
 * windows are driven as the service builds them on those levels. Each window's contact row calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecentAppsTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Adds the package's daily bucket that ends with its last use, the given hours ago. */
	private static void usedHoursAgo(String packageName, long hours) {
		// The bucket spans the hour before the last use: for 20 hours ago it runs from 21 to 20
		// hours ago, for 1 hour from 2 to 1.
		long lastUse = System.currentTimeMillis() - hours * 3600000L;
		// Each call adds one more daily bucket; the shadow keeps every one it is given.
		ShadowUsageStatsManager usage = Shadows.shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE));
		usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(packageName).setFirstTimeStamp(lastUse - 3600000L).setLastTimeStamp(lastUse)
				.setLastTimeUsed(lastUse).build());
	}

	/** Ann Lee called a minute ago; contacts and call log may be read. */
	private static void annCalledAMinuteAgo() {
		// Call permission is granted alongside contacts and the call log so a contact tap can end
		// in ACTION_CALL.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
		PhoneContacts contacts = PhoneContacts.install();
		contacts.addContact("Ann Lee", false, "5550101");
		// One call from the contact's number, a minute before now, gives the contact row its
		// single entry.
		contacts.addCall("5550101", System.currentTimeMillis() - 60000L);
	}

	private static View item(View window, int list, int position) {
		// getChildAt counts laid-out children, so position is an index among the shown rows, not
		// an adapter position.
		return ((RecyclerView) window.findViewById(list)).getChildAt(position);
	}

	private static String name(View item) {
		return ((TextView) item.findViewById(R.id.tv_name)).getText().toString();
	}

	/** Taps the contact's tile in the window's contact row; answers the call the phone gets. */
	private static Intent callFromContactRow(View window) {
		// The contact is expected as the row's first tile; the tap goes to its icon.
		View ann = item(window, R.id.gv_recent_contact, 0);
		assertEquals("Ann Lee", name(ann));
		ann.findViewById(R.id.iv_icon).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent call;
		// Other activities may be started before the call, so started activities are drained until
		// the first ACTION_CALL, or null once none are left.
		do {
			call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (call != null && !Intent.ACTION_CALL.equals(call.getAction()));
		return call;
	}

	/**
	 * One package with two daily buckets must still make a single entry, which the count of 1
	 * proves.
	 */
	@Test
	public void doubleTapListsAppsUsedTodayAndOpensOne() throws Exception {
		AppSteps.installApp("org.example.notes", "Notes");
		// used yesterday evening and an hour ago: two daily buckets, one row
		usedHoursAgo("org.example.notes", 20);
		usedHoursAgo("org.example.notes", 1);
		AppSteps.startTouch();

		// Two taps make the double tap; while the window shows, the floating button is gone.
		AppSteps.tap(AppSteps.floatingButtonWindow(), 2);
		View window = AppSteps.windowWith(R.id.gv_recent_task);
		assertNotNull("the recent-apps window shows", window);
		assertEquals(1, ((RecyclerView) window.findViewById(R.id.gv_recent_task)).getAdapter().getItemCount());
		assertEquals(View.GONE, AppSteps.floatingButtonWindow().getVisibility());
		View notes = item(window, R.id.gv_recent_task, 0);
		assertEquals("Notes", name(notes));
		notes.findViewById(R.id.iv_icon).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The installed app's Main activity is launched, the window closes and the floating button
		// returns.
		assertNotNull("the app opens", AppSteps.nextStartedActivity("org.example.notes.Main"));
		assertNull("the window closes", AppSteps.windowWith(R.id.gv_recent_task));
		assertEquals(View.VISIBLE, AppSteps.floatingButtonWindow().getVisibility());
	}

	/**
	 * Puts the action whose position is 12 into blank slot 0 through the panel's edit mode, then
	 * taps the tile found under 12.
	 */
	@Test
	public void recentAppsPanelTileOpensTheWindow() throws Exception {
		AppSteps.installApp("org.example.notes", "Notes");
		usedHoursAgo("org.example.notes", 1);
		EasyTouchService touch = AppSteps.startTouch();
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);
		// the user puts Recent apps in a blank slot: edit mode, the slot, the action
		touch.panelRoot.findViewById(R.id.top).performLongClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppSteps.tap(AppSteps.panelTile(touch.panelRoot, 0, null), 1);
		android.widget.AdapterView<?> actions = (android.widget.AdapterView<?>) org.robolectric.shadows.ShadowDialog
				.getLatestDialog().findViewById(R.id.lv_main_panel_item);
		// The chooser is searched for the QuickAction with position 12 rather than a fixed index,
		// so the list's order does not matter.
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			if (((com.calbevex.easytouch.pink.bean.QuickAction) actions.getAdapter().getItem(i)).position == 12) {
				actions.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// the panel comes back with the next tap; a tap on its top bar ends editing
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);
		touch.panelRoot.findViewById(R.id.top).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		AppSteps.tap(AppSteps.panelTile(touch.panelRoot, 12, null), 1);
		View window = AppSteps.windowWith(R.id.gv_recent_task);
		assertNotNull("the recent-apps window shows", window);
		assertEquals("Notes", name(item(window, R.id.gv_recent_task, 0)));
		Screens.save(window, "recent-apps");
		// Once the recent-apps window shows, the panel is no longer shown.
		assertFalse("the panel gives way", touch.panelRoot.isShown());
	}

	/**
	 * Only the contact is set up; the call's data is the tel URI of the stored number and the
	 * window closes after it.
	 */
	@Test
	public void contactRowCallsTheContact() throws Exception {
		annCalledAMinuteAgo();
		AppSteps.startTouch();
		AppSteps.tap(AppSteps.floatingButtonWindow(), 2);
		Intent call = callFromContactRow(AppSteps.windowWith(R.id.gv_recent_contact));
		assertNotNull("the contact is called", call);
		assertEquals("tel:5550101", call.getDataString());
		assertNull(AppSteps.windowWith(R.id.gv_recent_contact));
	}

	@Test
	public void withoutUsageAccessOrContactsTheRowsLeadToTheirGuides() throws Exception {
		// The contact exists but neither contacts permission nor usage statistics are given, so
		// both rows show their placeholder texts.
		PhoneContacts contacts = PhoneContacts.install();
		contacts.addContact("Ann Lee", false, "5550101");
		contacts.addCall("5550101", System.currentTimeMillis() - 60000L);
		AppSteps.startTouch();
		AppSteps.tap(AppSteps.floatingButtonWindow(), 2);
		View window = AppSteps.windowWith(R.id.gv_recent_task);
		// no usage statistics: the app row asks for usage access
		TextView noApps = (TextView) window.findViewById(R.id.tv_no_recent);
		assertEquals(View.VISIBLE, noApps.getVisibility());
		assertEquals(app().getString(R.string.str_show_recent_task), noApps.getText().toString());
		// contacts not allowed: the contact row asks for the permission
		TextView noContacts = (TextView) window.findViewById(R.id.tv_no_contact);
		assertEquals(app().getString(R.string.str_show_recent_contact), noContacts.getText().toString());
		noContacts.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(AppSteps.windowWith(R.id.gv_recent_task));
		Intent permission;
		do {
			// PermissionMainActivity may be started more than once; the loop skips starts whose
			// reques_guide_icon_res is not -1 and stops at the contacts request or at null.
			permission = AppSteps.nextStartedActivity(PermissionMainActivity.class.getName());
		} while (permission != null && permission.getIntExtra("reques_guide_icon_res", 0) != -1);
		assertNotNull("the contacts permission is asked", permission);
		assertEquals(Manifest.permission.READ_CONTACTS, permission.getStringArrayExtra("request_permissions")[0]);
		// the user allows: the window comes back with the contact row
		PermissionMainActivity screen = Robolectric.buildActivity(PermissionMainActivity.class, permission).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
		screen.onRequestPermissionsResult(1911, permission.getStringArrayExtra("request_permissions"), new int[]{0, 0});
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Granting reopens the window, now with the contact listed.
		window = AppSteps.windowWith(R.id.gv_recent_contact);
		assertNotNull("the window opens again", window);
		assertEquals("Ann Lee", name(item(window, R.id.gv_recent_contact, 0)));

		// Usage access is still missing, so the app row's text opens GuideBlankActivity with type
		// 33.
		window.findViewById(R.id.tv_no_recent).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent guide = AppSteps.nextStartedActivity(GuideBlankActivity.class.getName());
		assertNotNull("the usage-access guide opens", guide);
		assertEquals(33, guide.getIntExtra("type", -1));
	}

	@Test
	public void lollipopWindowListsRunningAppsOpensOneAndNeedsRootToKill() throws Exception {
		annCalledAMinuteAgo();
		AppSteps.installApp("org.example.notes", "Notes");
		ActivityManager.RunningAppProcessInfo notes = new ActivityManager.RunningAppProcessInfo();
		notes.processName = "org.example.notes";
		Shadows.shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(notes));
		EasyTouchService touch = AppSteps.startTouch();

		// as showRecentTasks opens it on API 21
		com.calbevex.easytouch.pink.sdk21.RecentTasksWindow window =
				new com.calbevex.easytouch.pink.sdk21.RecentTasksWindow(touch, touch.currentPanelId, null);
		// show3 displays the window, which is then found through its gv_recent_task list.
		window.show3();
		View view = AppSteps.windowWith(R.id.gv_recent_task);
		View task = item(view, R.id.gv_recent_task, 0);
		assertEquals("Notes", name(task));
		assertEquals(app().getString(R.string.apps), name(item(view, R.id.gv_recent_task, 1)));
		// a long press asks for root to kill apps; without root no close button shows
		task.findViewById(R.id.iv_icon).performLongClick();
		Thread.sleep(200);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(app().getString(R.string.tips_first_kill_task), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, item(view, R.id.gv_recent_task, 0).findViewById(R.id.btn_app_close).getVisibility());

		task.findViewById(R.id.iv_icon).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotNull("the app opens", AppSteps.nextStartedActivity("org.example.notes.Main"));
		// After the app opens, the window reports -1 from getVisibility.
		assertEquals(-1, window.getVisibility());

		// A fresh window is built for the call because the first one has closed.
		window = new com.calbevex.easytouch.pink.sdk21.RecentTasksWindow(touch, touch.currentPanelId, null);
		window.show3();
		assertEquals("tel:5550101", callFromContactRow(AppSteps.windowWith(R.id.gv_recent_contact)).getDataString());
	}

	@Test
	public void olderWindowListsRecentTasksOfRunningAppsAndOpensOne() throws Exception {
		annCalledAMinuteAgo();
		ComponentName launcher = AppSteps.installApp("org.example.notes", "Notes");
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = "org.example.notes";
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(launcher);
		ActivityManager.RecentTaskInfo gone = new ActivityManager.RecentTaskInfo();
		gone.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("org.example.closed", "org.example.closed.Main"));
		AppSteps.installApp("org.example.closed", "Closed");
		org.robolectric.shadows.ShadowActivityManager activities =
				Shadows.shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
		activities.setProcesses(Collections.singletonList(process));
		// The task without a process comes first, so its absence shows it was filtered out, not
		// cut off by position.
		activities.setRecentTasks(java.util.Arrays.asList(gone, task));
		EasyTouchService touch = AppSteps.startTouch();

		// as showRecentTasks opens it below API 21: the lists fill once the contacts have loaded
		RecentTasksWindow window = new RecentTasksWindow(touch, touch.currentPanelId, null);
		for (int i = 0; i < 50 && AppSteps.windowWith(R.id.gv_recent_task).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		View view = AppSteps.windowWith(R.id.gv_recent_task);
		RecyclerView tasks = (RecyclerView) view.findViewById(R.id.gv_recent_task);
		assertEquals("only the running app's task", 1, tasks.getAdapter().getItemCount());
		assertEquals("Notes", name(item(view, R.id.gv_recent_task, 0)));
		item(view, R.id.gv_recent_task, 0).findViewById(R.id.iv_icon).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotNull("the task reopens", AppSteps.nextStartedActivity("org.example.notes.Main"));
		assertEquals(-1, window.getVisibility());
		// Reopening a task also leaves the panel closed.
		assertFalse(touch.isPanelOpen);
	}
}
