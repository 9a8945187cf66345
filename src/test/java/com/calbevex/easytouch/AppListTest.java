/*
 * Robolectric tests of the app list reached through the running service's panel, over three
 * installed launchable apps, one with a Chinese title. openAppList taps the floating button and
 * then the panel's tile, and polls until the list dialog has its adapter. titles flattens the
 * letter sections, and tapApp finds a section row by its letter and clicks an app in that row's
 * grid. The last test changes what the list shows through a separate chooser screen and reopens
 * the list to see the change.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The app list: the panel's Apps tile opens AllAppsDialog, which lists the launchable apps under
 * their first letter (Chinese names under their pinyin's), finds them by pinyin and launches the
 * one chosen; AppLauncherChooseActivity hides apps from it and shows them again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppListTest {

	private static void installApps() {
		AppSteps.installApp("org.example.notes", "Notes");
		AppSteps.installApp("org.example.maps", "Maps");
		// The third title is Chinese, so the list must file it under the first letter of its
		// pinyin, W.
		AppSteps.installApp("org.example.chat", "微信");
	}

	/** Taps the panel's Apps tile; answers the app list once its apps have loaded. */
	private static AllAppsDialog openAppList(EasyTouchService touch) throws Exception {
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);
		View apps = AppSteps.panelTile(touch.panelRoot, 13, null);
		// A null from panelTile fails here with the message, before any tap on a missing view.
		assertNotNull("the panel has an Apps tile", apps);
		AppSteps.tap(apps, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AllAppsDialog);
		ListView list = (ListView) dialog.findViewById(R.id.lv_all_apps);
		// The adapter appears only once the apps have loaded, so each round pairs a real 20 ms
		// sleep, giving other threads time, with 50 ms of main-looper time, giving up after 100
		// rounds.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertNotNull("the apps load", list.getAdapter());
		return (AllAppsDialog) dialog;
	}

	private static ArrayList<String> titles(AllAppsDialog list) {
		ArrayList<String> titles = new ArrayList<String>();
		// Sections are walked in the map's own order, so the order of titles follows it; the tests
		// only check membership.
		for (ArrayList<AppInfo> section : list.appsByLetter.values()) {
			for (AppInfo app : section) {
				titles.add(app.title);
			}
		}
		return titles;
	}

	/** Taps the app in the row of its letter. */
	private static void tapApp(AllAppsDialog list, String letter, String title) {
		ListView rows = (ListView) list.findViewById(R.id.lv_all_apps);
		int row = 0;
		// Each row view is built afresh with no recycled view and matched by the section name kept
		// in its holder tag.
		while (!letter.equals(((com.calbevex.easytouch.pink.adapter.AppSectionAdapter.AppSectionHolder)
				rows.getAdapter().getView(row, null, rows).getTag()).sectionName)) {
			row++;
		}
		// The matching row is built once more to reach its grid of apps.
		GridView grid = (GridView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.gv);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(((AppInfo) grid.getAdapter().getItem(i)).title)) {
				// The position doubles as the id, and the one-second idle lets the launch and the
				// dialog's closing run.
				grid.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				return;
			}
		}
		// Reached only when the letter's row has no app with that title.
		throw new AssertionError(title + " is not under " + letter);
	}

	@Test
	public void appsTileListsAppsByLetterAndLaunchesTheChosenOne() throws Exception {
		installApps();
		EasyTouchService touch = AppSteps.startTouch();
		AllAppsDialog list = openAppList(touch);

		// Only Maps is filed under M; the stream maps the section to titles so it prints as
		// [Maps].
		assertEquals("[Maps]", String.valueOf(list.appsByLetter.get("M").stream().map(a -> a.title)
				.collect(java.util.stream.Collectors.toList())));
		assertEquals("微信", list.appsByLetter.get("W").get(0).title);
		assertEquals("Notes", list.appsByLetter.get("N").get(0).title);
		// Tapping Notes must both start its main activity and dismiss the list.
		tapApp(list, "N", "Notes");
		assertNotNull("Notes opens", AppSteps.nextStartedActivity("org.example.notes.Main"));
		assertFalse("the list closes", list.isShowing());
	}

	@Test
	public void searchFindsAppsByPinyinAndLaunchesThem() throws Exception {
		installApps();
		EasyTouchService touch = AppSteps.startTouch();
		AllAppsDialog list = openAppList(touch);
		EditText words = (EditText) list.findViewById(R.id.ed_all_apps_search_words);
		ListView results = (ListView) list.findViewById(R.id.lv_all_apps_search_result);

		words.setText("zz");
		// "zz" matches no app, so the not-found view shows.
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_app_not_found).getVisibility());
		words.setText("wx");
		Screens.save(list.getWindow().getDecorView(), "app-list-search");
		// Two Latin letters match the Chinese title through its pinyin initials, giving exactly
		// one result.
		assertEquals("the initials of weixin", 1, results.getAdapter().getCount());
		// The result row's own view is clicked, and the launch is checked by the app's activity
		// class name.
		results.getAdapter().getView(0, null, results).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotNull("微信 opens", AppSteps.nextStartedActivity("org.example.chat.Main"));
	}

	@Test
	public void appLauncherChooseActivityHidesAnAppFromTheListAndShowsItAgain() throws Exception {
		installApps();
		EasyTouchService touch = AppSteps.startTouch();

		ActivityController<AppLauncherChooseActivity> choose = Robolectric.buildActivity(AppLauncherChooseActivity.class).setup();
		AdapterView<?> grid = (AdapterView<?>) choose.get().findViewById(R.id.gv_app);
		// Position of the notes app in the chooser's grid, found by its package name.
		int notes = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("org.example.notes".equals(((AppInfo) grid.getAdapter().getItem(i)).resolveInfo.activityInfo.packageName)) {
				notes = i;
			}
		}
		// Clicking marks the app hidden. The screen is then torn down, and the test waits 300 ms
		// of real time and a second of looper time before reopening the list, so whatever the
		// screen does on leaving has run.
		grid.performItemClick(null, notes, notes);
		choose.pause().stop().destroy();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AllAppsDialog list = openAppList(touch);
		assertFalse("Notes is hidden", titles(list).contains("Notes"));
		assertTrue(titles(list).contains("Maps"));
		// The list is dismissed and the looper idled before the chooser opens again.
		list.dismiss();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		choose = Robolectric.buildActivity(AppLauncherChooseActivity.class).setup();
		grid = (AdapterView<?>) choose.get().findViewById(R.id.gv_app);
		// The same position is reused, so the chooser must list the apps in the same order each
		// time; selected here means hidden.
		assertTrue("shown as hidden", ((AppInfo) grid.getAdapter().getItem(notes)).selected);
		// A second click unmarks the app, and the same teardown and wait must bring it back into
		// the list.
		grid.performItemClick(null, notes, notes);
		choose.pause().stop().destroy();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue("Notes is back", titles(openAppList(touch)).contains("Notes"));
	}
}
