/*
 * Checks that each launcher on the panel starts the intent or screen it builds, with Robolectric's
 * package manager set up to resolve those intents. The install helper registers an activity named
 * packageName.Main for an intent, which is why launches are found by that class name. placeOnPanel
 * assigns actions to slots before startTouch, and PanelSteps.started skips other starts until it
 * finds the one asked for. Besides plain launches, the tests cover the chooser shown when two
 * calculators answer, the kept choice, the front-camera extra for selfies, the toast when only a
 * back camera exists, and a web search run in SearchWebViewActivity.
 */
package com.calbevex.easytouch;

import static com.calbevex.easytouch.PanelSteps.idle;
import static com.calbevex.easytouch.PanelSteps.openPanel;
import static com.calbevex.easytouch.PanelSteps.placeOnPanel;
import static com.calbevex.easytouch.PanelSteps.shown;
import static com.calbevex.easytouch.PanelSteps.started;
import static com.calbevex.easytouch.PanelSteps.startTouch;
import static com.calbevex.easytouch.PanelSteps.tap;
import static com.calbevex.easytouch.PanelSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.AppSelectDialog;
import com.calbevex.easytouch.ui350.SearchWebViewActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.SearchPortal;

/** The panel's launchers: each starts the intent or the screen the app builds for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PanelLaunchersTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void toolboxStartsTheDevicesCalculatorCalendarAndAlarms() throws Exception {
		Intent calculator = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR);
		Intent calendar = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR);
		install(calculator, "com.example.calculator");
		install(calendar, "com.example.calendar");
		// Each tool resolves to its own package, so each start can be told apart by its class
		// name.
		install(new Intent(AlarmClock.ACTION_SHOW_ALARMS), "com.example.clock");
		placeOnPanel(0, 0, 9); // toolbox
		startTouch();
		// Pairs of toolbox button id and the package whose Main activity that button must start.
		String[][] tools = { { "btn_toolbox_calculator", "com.example.calculator" },
				{ "btn_toolbox_calendar", "com.example.calendar" }, { "btn_toolbox_alarmclock", "com.example.clock" } };
		for (String[] tool : tools) {
			openPanel();
			// Slot 0 holds the toolbox; tapping it shows the tool buttons.
			tap("btn_main_panel_0");
			tap(tool[0]);
			Intent launched = started(tool[1] + ".Main");
			assertNotNull(tool[0], launched);
			assertNull("the panel closes", shown("lay_easytouch"));
		}
	}

	@Test
	public void withTwoCalculatorsTheUserChoosesOneAndMayKeepIt() throws Exception {
		Intent calculator = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR);
		install(calculator, "com.example.calculator");
		// The same intent resolves to two packages, so the panel has to ask which one to use.
		install(calculator, "com.example.calc2");
		placeOnPanel(0, 0, 904); // calculator
		startTouch();
		openPanel();
		tap("btn_main_panel_0");
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(choose instanceof AppSelectDialog && choose.isShowing());
		ListView apps = (ListView) choose.findViewById(R.id.lv);
		assertEquals(2, apps.getCount());
		// Ticks the "always use it" box, so the pick is kept.
		choose.findViewById(R.id.selectlayout).performClick(); // always use it
		assertTrue(((CheckBox) choose.findViewById(R.id.cb)).isChecked());
		// Row 1 is the second calculator, as the next assertion shows.
		Shadows.shadowOf(apps).performItemClick(1);
		assertNotNull(started("com.example.calc2.Main"));

		openPanel();
		tap("btn_main_panel_0");
		// No dialog is handled this time; the kept package starts directly.
		assertNotNull("the kept one starts without asking", started("com.example.calc2.Main"));
	}

	@Test
	public void telephoneCameraAndAppListLaunchers() throws Exception {
		// A launcher activity in the gallery package, which the album button starts.
		install(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.gallery3d"),
				"com.android.gallery3d");
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// A front camera at id 0, whose facing the selfie intent must carry.
		ShadowCamera.addCameraInfo(0, front);
		placeOnPanel(0, 0, 4); // telephone
		placeOnPanel(0, 2, 5); // camera
		placeOnPanel(0, 3, 13); // app list
		startTouch();
		// Each row: panel slot, button in the panel that slot opens, expected action or class of
		// the started intent, and expected data string or MIME type (null when unchecked).
		String[][] launchers = { { "btn_main_panel_0", "btn_telephone_dial", Intent.ACTION_DIAL, null },
				{ "btn_main_panel_0", "btn_telephone_sms", Intent.ACTION_SENDTO, "smsto:" },
				{ "btn_main_panel_0", "btn_telephone_calls", Intent.ACTION_VIEW, "vnd.android.cursor.dir/calls" },
				{ "btn_main_panel_0", "btn_telephone_contacts", Intent.ACTION_VIEW, "vnd.android.cursor.dir/contact" },
				{ "btn_main_panel_2", "btn_camera_video", MediaStore.INTENT_ACTION_VIDEO_CAMERA, null },
				{ "btn_main_panel_2", "btn_camera_photograph", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, null },
				{ "btn_main_panel_2", "btn_camera_album", "com.android.gallery3d.Main", null } };
		for (String[] launcher : launchers) {
			openPanel();
			tap(launcher[0]);
			tap(launcher[1]);
			Intent launched = started(launcher[2]);
			assertNotNull(launcher[1], launched);
			if (launcher[3] != null) {
				// The value may sit in either the data string or the type, so both are accepted.
				assertTrue(launcher[1], launcher[3].equals(launched.getDataString()) || launcher[3].equals(launched.getType()));
			}
		}

		openPanel();
		tap("btn_main_panel_2");
		tap("btn_camera_selfie");
		Intent selfie = started(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		assertNotNull(selfie);
		// The selfie reuses the still-image action and adds the front facing as an extra; -1 means
		// the extra is missing.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, selfie.getIntExtra("android.intent.extras.CAMERA_FACING", -1));

		openPanel();
		tap("btn_main_panel_3");
		// The app list opens as a dialog, not as an activity.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AllAppsDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void selfieWithoutAFrontCameraSaysSo() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Clears any camera info first, so the device reports only a back camera.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		placeOnPanel(0, 0, 503); // selfie
		startTouch();
		openPanel();
		tap("btn_main_panel_0");
		assertEquals(app.getString(R.string.camera_cant_find_front_camera), ShadowToast.getTextOfLatestToast());
		// No camera intent is started when the front camera is missing.
		assertNull(started(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
	}

	@Test
	public void webSearchOpensThePageOfTheTypedQuery() throws Exception {
		// The results page the search must load lives under SearchPortal.RESULTS_PAGE.
		SearchPortal.start();
		PreferenceHelper.putBoolean("searchHaveShown", true); // the user has put search on the panel's bar
		startTouch();
		openPanel();
		tap("lay_search_ripple");
		Intent search = started(SearchWebViewActivity.class.getName());
		assertNotNull(search);
		assertNull("the panel closes", shown("lay_easytouch"));

		// Built from the intent the panel started, so the screen gets the same extras.
		final SearchWebViewActivity screen = Robolectric.buildActivity(SearchWebViewActivity.class, search).setup().get();
		final WebView page = (WebView) screen.findViewById(R.id.webview);
		// Before any query, the page shows the portal's start page.
		assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().startsWith("http://portal.example/Search.html?"));
		EditText box = (EditText) screen.findViewById(R.id.searchtext);
		// The tap on the box below happens while the page holds the focus.
		Shadows.shadowOf(screen).setCurrentFocus(page); // the page has the focus, as on a device
		// Tapping the box opens a popup window with its own input field, where the query is typed.
		tap(box);
		PopupWindow input = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText query = (EditText) input.getContentView().findViewById(R.id.custom_auto_complete_tv);
		query.setText("blue whales");
		// The search action of the input field runs the query.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Polls up to 100 times, sleeping 20 ms and idling 100 ms each round, because the results
		// URL is loaded later than the action.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(page).getLastLoadedUrl().startsWith(SearchPortal.RESULTS_PAGE + "?q=");
			}
		}));
		// The space in the query is encoded as a plus sign in the URL.
		assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().startsWith(SearchPortal.RESULTS_PAGE + "?q=blue+whales"));
		assertEquals("blue whales", box.getText().toString());
		// The history preference starts with the newest query followed by a comma.
		assertTrue(app.getSharedPreferences("network_url", Context.MODE_PRIVATE).getString("history", "").startsWith("blue whales,"));
	}

	/** An app on the device whose activity answers that intent. */
	private void install(Intent intent, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.nonLocalizedLabel = packageName;
		// Makes the package manager resolve the given intent to this activity.
		Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pkg.applicationInfo = info.activityInfo.applicationInfo;
		// Installs the package as well, so lookups by package name find it too.
		Shadows.shadowOf(app.getPackageManager()).installPackage(pkg);
	}
}
