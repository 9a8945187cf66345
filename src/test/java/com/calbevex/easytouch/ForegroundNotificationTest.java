/*
 * Runs EasyTouchService under Robolectric and checks the foreground notification it posts: the
 * custom panel's tiles, the style picked on the notification settings screen, and what tapping a
 * tile does to system settings, ringer mode and started activities. freshProcess clears two static
 * singletons before each test so state from an earlier test cannot leak, and startService sets the
 * service field that panel reads. panel inflates the last foreground notification's RemoteViews
 * into a new view tree, so it is called again after every change rather than reusing an older
 * copy. Tiles are found by building resource names from a prefix and a slot number, such as item_,
 * icon_ and indicator_, and icons are compared by the drawable resource id Robolectric records.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.AppInfo;
import com.calbevex.easytouch.pink.notification.ForegroundNotificationManager;
import com.calbevex.easytouch.pink.notify.CustomNotificationPanel;
import com.calbevex.easytouch.pink.ui.ETRadioButton;
import com.calbevex.easytouch.ui350.AdvanceSettingActivity;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.ETGuildTipActivity;
import com.calbevex.easytouch.ui350.MainSplashActivity;
import com.calbevex.easytouch.ui350.CustomNotificationItemSelectActivity350;
import com.calbevex.easytouch.ui350.NotificationSettingActivity350;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/** The foreground notification: its style chosen in the settings, and the custom panel's tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForegroundNotificationTest {

	/**
	 * The Robolectric application, used for resources, strings, system services and the content
	 * resolver.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by startService and read by panel, so startService must run before any panel call.
	 */
	private EasyTouchService service;

	@Before
	public void freshProcess() {
		// each test is a fresh start of the app's process
		ForegroundNotificationManager.instance = null;
		// Both statics would otherwise hold the manager and preferences from an earlier test in
		// the same JVM; clearing them makes the service build new ones.
		CustomNotificationPanel.prefs = null;
		// Reports the draw-over-other-apps permission as granted for every test.
		ShadowSettings.setCanDrawOverlays(true);
	}

	@Test
	public void userPicksTilesAndStyleInSettingsAndTapsATile() throws Exception {
		startService();
		View panel = panel();
		// the default panel: brightness, rotation, ringer, Bluetooth, Wi-Fi, mobile data, settings
		for (int i = 0; i <= 6; i++) {
			// Slots 0 to 6 inclusive are seven tiles, one for each entry named in the comment
			// above.
			assertEquals(View.VISIBLE, slot(panel, "item_", i).getVisibility());
		}
		assertEquals(R.drawable.ic_n_auto_rotation_light, iconOf(panel, 1));
		assertEquals(R.drawable.icon_to_notification_setting, iconOf(panel, 6));
		// The last slot must open the notification settings screen; getNextStartedActivity takes
		// the newest intent from the application's started queue.
		slot(panel, "item_", 6).performClick();
		assertEquals(NotificationSettingActivity350.class.getName(),
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		NotificationSettingActivity350 settings = openNotificationSettings();
		// The custom style is already the checked one when the screen first opens.
		assertTrue(((ETRadioButton) settings.findViewById(R.id.cb_fn_custom)).getCheckState());
		// the user puts auto sync into the last slot
		CustomNotificationItemSelectActivity350 picker = openSlot(settings, 5);
		// pickCell finds the cell by its shown label, so the test does not depend on the grid's
		// order.
		pickCell(picker, R.string.activity_custom_notification_item_select_notification_auto_sync);
		assertTrue(picker.isFinishing());
		// A second of looper time lets any posted update reach the notification before it is
		// inflated again.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(R.drawable.ic_n_auto_sync_light, iconOf(panel(), 5));

		// a tap on the rotation tile turns auto-rotation on and lights its tile
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		// Rotation was set to 0 just above, so this tap must flip it to 1 and show slot 1's
		// indicator.
		slot(panel(), "item_", 1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(View.VISIBLE, slot(panel(), "indicator_", 1).getVisibility());

		// plain style, then none
		settings.findViewById(R.id.ll_fn_main_ac).performClick();
		ShadowLooper.idleMainLooper();
		Notification plain = Shadows.shadowOf(service).getLastForegroundNotification();
		// The plain style has no custom contentView, so its title is read from the extras, and its
		// content intent must open the splash screen.
		assertNull(plain.contentView);
		assertEquals(app.getString(R.string.notification_foreground_title), plain.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(MainSplashActivity.class.getName(),
				Shadows.shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
		settings.findViewById(R.id.ll_fn_none).performClick();
		ShadowLooper.idleMainLooper();
		// Choosing none takes the service out of the foreground, and the stored notification type
		// must then read back as 1.
		assertTrue(Shadows.shadowOf(service).isForegroundStopped());
		assertEquals(1, ForegroundNotificationManager.getInstance(app).loadNotificationType());
	}

	@Test
	public void appChosenThroughTheAppListFillsASlotThatOpensTheApp() throws Exception {
		// A package with a launcher activity labelled Notes, for the app list to show.
		installApp("com.example.notes", "Notes", "com.example.notes.NotesActivity");
		startService();
		NotificationSettingActivity350 settings = Robolectric.buildActivity(NotificationSettingActivity350.class).setup().get();
		CustomNotificationItemSelectActivity350 picker = openSlot(settings, 2);
		// The app shortcut on the picker opens the app list as a dialog, which getLatestDialog
		// then returns.
		picker.findViewById(R.id.app_shortcut).performClick();
		Dialog apps = ShadowDialog.getLatestDialog();
		assertTrue(apps instanceof AllAppsDialog);
		tapApp(apps, "Notes");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Choosing an app must close both the list dialog and the picker screen.
		assertFalse(apps.isShowing());
		assertTrue("the picker closes", picker.isFinishing());

		View tile = slot(panel(), "item_", 2);
		// The slot-2 tile must launch exactly the component installed above.
		tile.performClick();
		Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.NotesActivity"), opened.getComponent());
	}

	@Test
	public void tilesFollowTheDeviceThroughTheObservers() throws Exception {
		// Manual brightness at full value with rotation off gives a known start: slot 0 shows the
		// max icon and slot 1's indicator is invisible.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		startService();
		assertEquals(R.drawable.ic_n_screen_max_light, iconOf(panel(), 0));
		assertEquals(View.INVISIBLE, slot(panel(), "indicator_", 1).getVisibility());

		// the user turns on auto brightness and auto-rotation in the system's own settings
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		// notifyChange on each setting's URI is the signal a content observer receives; the idle
		// afterwards lets the observers' callbacks run before the panel is read.
		app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), null);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.ic_n_screen_auto_light, iconOf(panel(), 0));
		assertEquals(View.VISIBLE, slot(panel(), "indicator_", 1).getVisibility());
	}

	@Test
	public void brightnessAndRingerTilesStepThroughTheirStates() throws Exception {
		// Auto brightness and the normal ringer are set first so both cycles below begin from a
		// known state.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		startService();
		int[] brightness = { R.drawable.ic_n_screen_max_light, R.drawable.ic_n_screen_half_light,
				R.drawable.ic_n_screen_min_light, R.drawable.ic_n_screen_auto_light };
		// Starting from auto, each tap on slot 0 moves one step: max, half, min, then back to
		// auto, four taps in all.
		for (int icon : brightness) {
			slot(panel(), "item_", 0).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(icon, iconOf(panel(), 0));
		}
		assertEquals(30, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		int[] ringer = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL };
		int[] ringerIcon = { R.drawable.ic_n_ringer_vib_light, R.drawable.ic_n_ringer_mute_light, R.drawable.ic_n_ringer_normal_light };
		// From normal, each tap on slot 2 moves to vibrate, then silent, then normal, and both the
		// AudioManager mode and the tile icon are checked after every tap.
		for (int i = 0; i < ringer.length; i++) {
			slot(panel(), "item_", 2).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(ringer[i], audio.getRingerMode());
			assertEquals(ringerIcon[i], iconOf(panel(), 2));
		}
	}

	@Test
	public void tileThatWritesSettingsAsksForThePermissionFirst() throws Exception {
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		startService();
		// Putting the write-settings app op in the errored mode makes Settings.System.canWrite
		// return false, which the next line confirms.
		Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		assertFalse(Settings.System.canWrite(app));
		slot(panel(), "item_", 1).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Without the permission the tap must leave rotation at 0 and start two activities instead
		// of writing the setting.
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		ShadowApplication shadowApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// the newest first: the tip over the system's screen that grants the permission
		Intent tip = shadowApp.getNextStartedActivity();
		assertEquals(ETGuildTipActivity.class.getName(), tip.getComponent().getClassName());
		assertEquals(35, tip.getIntExtra("type", 0));
		// The older intent is the system's write-settings screen, which the tip was started after.
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowApp.getNextStartedActivity().getAction());
	}

	/** Waits for the app list to load and taps that app in it. */
	static void tapApp(Dialog apps, String label) throws InterruptedException {
		ListView sections = (ListView) apps.findViewById(R.id.lv_all_apps);
		// The list's adapter is set later, so this waits up to 100 rounds of 20 ms, about two
		// seconds, idling the main looper each round so anything posted to the main thread can
		// run.
		for (int i = 0; i < 100 && sections.getAdapter() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
		// Each list row is a section holding a GridView of apps; only children already laid out
		// are searched, and the grid's first visible position turns a child index into an adapter
		// position.
		for (int s = 0; s < sections.getChildCount(); s++) {
			GridView row = (GridView) sections.getChildAt(s).findViewById(R.id.gv);
			for (int i = 0; i < row.getChildCount(); i++) {
				int at = row.getFirstVisiblePosition() + i;
				if (label.equals(((AppInfo) row.getItemAtPosition(at)).title)) {
					row.performItemClick(row.getChildAt(i), at, at);
					ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
					return;
				}
			}
		}
		// Reached when no laid-out cell in any section has that title.
		throw new AssertionError("the app list shows no " + label);
	}

	/** Installs an app with a launcher activity, as the device has it. */
	static void installApp(String packageName, String label, String activity) {
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = packageName;
		pkg.applicationInfo.nonLocalizedLabel = label;
		// installPackage makes the package known, and the activity with a MAIN and LAUNCHER filter
		// makes it resolvable as a launcher entry carrying the same label.
		pm.installPackage(pkg);
		pm.addActivityIfNotPresent(new ComponentName(packageName, activity)).nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(new ComponentName(packageName, activity), launcher);
	}

	private void startService() {
		service = Robolectric.buildService(EasyTouchService.class).create().get();
		// Only create is run on the service, and the idle lets what it posts run; the empty loop
		// after it drains every queued started activity, so later getNextStartedActivity calls
		// return only what the test's own clicks start.
		ShadowLooper.idleMainLooper();
		// the screens the service's start opens are not this test's
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The custom panel as the status bar shows it now. */
	private View panel() {
		// Reads the notification the shadow last saw given to startForeground; the custom style is
		// assumed, since the plain style has no contentView to apply.
		Notification shown = Shadows.shadowOf(service).getLastForegroundNotification();
		return shown.contentView.apply(app, new FrameLayout(app));
	}

	private View slot(View panel, String name, int i) {
		// The id is looked up by name, so prefix item_ with 3 looks up item_3 in this package; an
		// unknown name gives 0, and findViewById then returns null.
		return panel.findViewById(app.getResources().getIdentifier(name + i, "id", app.getPackageName()));
	}

	private int iconOf(View panel, int i) {
		// Icons are compared by the resource id Robolectric's drawable shadow records as the
		// drawable's source.
		return Shadows.shadowOf(((ImageView) slot(panel, "icon_", i)).getDrawable()).getCreatedFromResId();
	}

	/** Main screen -> advanced settings -> notification bar settings. */
	private NotificationSettingActivity350 openNotificationSettings() {
		// Follows the user's path through three screens, each built from the intent the screen
		// before it started, so any extras those intents carry arrive as they would on a device.
		ClientMainActivity main = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		main.findViewById(R.id.rl_setting_system_advanced).performClick();
		AdvanceSettingActivity advanced = Robolectric.buildActivity(AdvanceSettingActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		advanced.findViewById(R.id.lay_notification).performClick();
		return Robolectric.buildActivity(NotificationSettingActivity350.class,
				Shadows.shadowOf(advanced).getNextStartedActivity()).setup().get();
	}

	private CustomNotificationItemSelectActivity350 openSlot(Activity settings, int i) {
		// Clicks the item_ slot on the settings screen and builds the picker from the intent that
		// click starts.
		settings.findViewById(app.getResources().getIdentifier("item_" + i, "id", app.getPackageName())).performClick();
		Intent pick = Shadows.shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(CustomNotificationItemSelectActivity350.class, pick).setup().get();
	}

	private void pickCell(Activity picker, int label) {
		GridView grid = (GridView) picker.findViewById(R.id.lv_switch_items);
		// Each cell is built by the adapter without a recycled view, so cells off screen are found
		// too, and the click passes the adapter's own item id.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			CharSequence name = ((android.widget.TextView) cell.findViewById(R.id.tv_name)).getText();
			if (app.getString(label).contentEquals(name)) {
				grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no cell " + app.getString(label));
	}
}
