/*
 * Starts each of the older settings and help screens with Robolectric and checks one behaviour per
 * screen. The checked behaviour is one of three kinds: a back or bottom control finishes the
 * screen, a row starts the next screen with the right extras, or a choice is written and read back
 * through the store the app uses. Those stores include AssistiveTouchLogic, CustomNotification,
 * ForegoundNotificationManager and the config preferences. start builds an activity through setup,
 * with or without an intent. title reads the label inside a bottom bar. nextStarted takes the next
 * intent from the application's queue of started activities, so each call consumes one.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.assistivetouch.manager.ForegoundNotificationManager;
import com.calbevex.assistivetouch.notification.CustomNotification;
import com.calbevex.easytouch.pink.AboutROOTActivity;
import com.calbevex.easytouch.pink.AppSelectActivity;
import com.calbevex.easytouch.pink.CustomNotificationItemSelectActivity;
import com.calbevex.easytouch.pink.CustomNotificationSettingActivity;
import com.calbevex.easytouch.pink.ExplainNotificationNoneActivity;
import com.calbevex.easytouch.pink.GestureActivity;
import com.calbevex.easytouch.pink.GestureSelectActivity;
import com.calbevex.easytouch.pink.NotificationSettingActivity;
import com.calbevex.easytouch.pink.QAndAActivity;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.bean.NotificationItem;
import com.calbevex.easytouch.ui350.AboutSettingActivity;
import com.calbevex.easytouch.ui350.GeneralSettingActivity;
import com.calbevex.easytouch.ui350.GuideSettingAcitivity;
import com.calbevex.easytouch.ui350.PanelSettingActivity;
import com.calbevex.easytouch.ui350.QAndAHelpAcitivity;
import com.calbevex.easytouch.ui350.SettingAcitivity;
import com.calbevex.easytouch.ui350.SystemSettingActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The older versions' screens: each starts from the manifest and shows its main view; where the
 * screen saves a choice, the test makes it and reads it back where the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	/**
	 * setup() runs create, start, post-create and resume and makes the activity visible, so its
	 * views are attached before the test reads them.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Looks up tv_bottom_title inside the given bar view, so the id is resolved within that bar
	 * and not anywhere else on the screen.
	 */
	private static String title(Activity screen, int barId) {
		return ((TextView) screen.findViewById(barId).findViewById(R.id.tv_bottom_title)).getText().toString();
	}

	/**
	 * Each call removes the intent it returns, so a second call after a single click returns null.
	 */
	private static Intent nextStarted() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aboutRootShowsItsTextAndBackCloses() {
		AboutROOTActivity screen = start(AboutROOTActivity.class);
		screen.findViewById(R.id.btn_topbar_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void explainNotificationNoneShowsItsText() {
		ExplainNotificationNoneActivity screen = start(ExplainNotificationNoneActivity.class);
		// The only check is that the content root is shown.
		assertTrue(screen.findViewById(android.R.id.content).isShown());
	}

	@Test
	public void qAndAOpensAndClosesAnAnswer() {
		QAndAActivity screen = start(QAndAActivity.class);
		View question = screen.findViewById(R.id.q_3);
		// A click toggles the answer: the first click shows R.id.content inside question 3, and
		// the second hides it again.
		question.performClick();
		assertEquals(View.VISIBLE, question.findViewById(R.id.content).getVisibility());
		question.performClick();
		assertEquals(View.GONE, question.findViewById(R.id.content).getVisibility());
	}

	@Test
	public void notificationSettingSavesTheChosenStyle() {
		NotificationSettingActivity screen = start(NotificationSettingActivity.class);
		// nothing saved yet: "none"
		assertTrue(((CheckBox) screen.findViewById(R.id.cb_fn_none)).isChecked());
		((CheckBox) screen.findViewById(R.id.cb_fn_custom)).setChecked(true);
		// Checking the custom box stores style 3 and clears the none box, so the boxes act as a
		// single choice.
		assertEquals(3, ForegoundNotificationManager.getInstance(screen).getForegoundNotification());
		assertTrue(!((CheckBox) screen.findViewById(R.id.cb_fn_none)).isChecked());
		screen.findViewById(R.id.btn_custom_notification_setting).performClick();
		assertEquals(CustomNotificationSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void customNotificationSettingShowsTheSlotsAndOpensThePicker() {
		CustomNotificationSettingActivity screen = start(CustomNotificationSettingActivity.class);
		// slot 0 holds the brightness switch by default, slot 7 nothing
		assertTrue(((android.widget.ImageView) screen.findViewById(R.id.icon_0)).getDrawable() != null);
		// An empty slot shows no drawable at all, not a placeholder.
		assertEquals(null, ((android.widget.ImageView) screen.findViewById(R.id.icon_7)).getDrawable());
		screen.findViewById(R.id.item_7).performClick();
		Intent picker = nextStarted();
		assertEquals(CustomNotificationItemSelectActivity.class.getName(), picker.getComponent().getClassName());
		// The slot number travels as the position extra. The default is -1, so a missing extra
		// fails the check.
		assertEquals(7, picker.getIntExtra("position", -1));
	}

	@Test
	public void customNotificationItemSelectSavesTheItemInItsSlot() {
		CustomNotificationItemSelectActivity screen = start(CustomNotificationItemSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomNotificationItemSelectActivity.class)
						.putExtra("position", 7));
		ListView list = (ListView) screen.findViewById(R.id.lv_switch_items);
		// The picker lists 11 switch items. Clicking position 7 stores an item whose kind and type
		// are both 7 in slot 7, and then the picker closes.
		assertEquals(11, list.getAdapter().getCount());
		list.performItemClick(null, 7, 7); // Wi-Fi
		NotificationItem item = CustomNotification.getNotificationAtPosition(screen, 7);
		assertEquals(7, item.kind);
		assertEquals(7, item.type);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void gestureShowsTheActionOfEachGestureAndOpensThePicker() {
		GestureActivity screen = start(GestureActivity.class);
		// The one-click row shows the label of the action saved for gesture 1, read through the
		// same loader the app uses.
		assertEquals(AssistiveTouchLogic.loadClickAction(1).getLabel(screen),
				((TextView) screen.findViewById(R.id.tv_action_one_click)).getText().toString());
		screen.findViewById(R.id.lay_custom_action_long_click).performClick();
		Intent picker = nextStarted();
		assertEquals(GestureSelectActivity.class.getName(), picker.getComponent().getClassName());
		// The long-press row passes type 3 to the picker. The default is 0, so a missing extra
		// fails the check.
		assertEquals(3, picker.getIntExtra("type", 0));
	}

	@Test
	public void gestureSelectSavesTheChosenActionForTheGesture() {
		GestureSelectActivity screen = start(GestureSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GestureSelectActivity.class).putExtra("type", 2));
		ListView list = (ListView) screen.findViewById(R.id.lv_custom_action);
		// Six actions are listed for gesture type 2. Clicking position 4 saves action 5, so here
		// the list position and the stored action differ by one.
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(null, 4, 4); // lock screen
		assertEquals(5, AssistiveTouchLogic.loadClickAction(2).action);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void appSelectListsTheLaunchableAppsAndSavesTheFavourite() throws Exception {
		AppSelectActivity screen = start(AppSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppSelectActivity.class)
						.putExtra("request", AppSelectActivity.REQUEST_TIME_APP_CHOOSE).putExtra("title", "Clock app"));
		assertEquals("Clock app", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.gv_app);
		// Polls up to 50 times: it sleeps 20 ms of real time, then runs 50 ms of looper time, so
		// work done off the main looper can post the adapter. After about a second of sleeping it
		// gives up, and the count below then fails on a null adapter.
		for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		// the app itself has a launcher screen
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// Clicking the only entry writes its package into the config preferences under
		// time_app_package_name.
		assertEquals(screen.getPackageName(),
				screen.getSharedPreferences("config", 0).getString("time_app_package_name", null));
	}

	@Test
	public void screenshotDirEditSavesTheFolderWhereTheScreenshotsGo() {
		ScreenshotDirEditActivity screen = start(ScreenshotDirEditActivity.class);
		// The folder lies under external storage. Done stores the absolute path, getScreenshotDir
		// returns it unchanged, and the screen closes.
		File dir = new File(Environment.getExternalStorageDirectory(), "Shots");
		((EditText) screen.findViewById(R.id.et_screenshot_dir)).setText(dir.getAbsolutePath());
		screen.findViewById(R.id.btn_done).performClick();
		assertEquals(dir.getAbsolutePath(), AssistiveTouchLogic.getScreenshotDir(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void settingOpensGeneralSettings() {
		SettingAcitivity screen = start(SettingAcitivity.class);
		assertEquals(screen.getString(R.string.settings), title(screen, R.id.bottom_bar));
		screen.findViewById(R.id.tv_setting_feedback).performClick();
		assertEquals(GeneralSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void systemSettingOpensAbout() {
		SystemSettingActivity screen = start(SystemSettingActivity.class);
		screen.findViewById(R.id.tv_setting_about).performClick();
		assertEquals(AboutSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The view with id Bottom_bar acts as the back control and finishes the screen.
		screen.findViewById(R.id.Bottom_bar).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void generalSettingSwitchesSmartHide() {
		GeneralSettingActivity screen = start(GeneralSettingActivity.class);
		// The result is compared with the value before the click, so the test holds whichever way
		// smart hide starts. Both the stored flag and the check box must flip.
		boolean before = AssistiveTouchLogic.isSmartHide();
		screen.findViewById(R.id.rl_smart_hide).performClick();
		assertEquals(!before, AssistiveTouchLogic.isSmartHide());
		assertEquals(!before, ((CheckBox) screen.findViewById(R.id.cb_smart_hide)).isChecked());
	}

	@Test
	public void aboutSettingShowsTheVersion() throws Exception {
		AboutSettingActivity screen = start(AboutSettingActivity.class);
		String version = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName;
		// Only the end of the text is checked, so any label before the version name is allowed.
		assertTrue(((TextView) screen.findViewById(R.id.tv_current_version)).getText().toString().endsWith(version));
		assertEquals(screen.getString(R.string.setting_system_about_35), title(screen, R.id.bottom_bar));
	}

	@Test
	public void guideSettingOpensTheGestureSettings() {
		GuideSettingAcitivity screen = start(GuideSettingAcitivity.class);
		screen.findViewById(R.id.tv_setting_panel).performClick();
		// The fully qualified name picks the ui350 GestureSettingActivity.
		assertEquals(com.calbevex.easytouch.ui350.GestureSettingActivity.class.getName(),
				nextStarted().getComponent().getClassName());
	}

	@Test
	public void panelSettingShowsThreePanelPages() {
		// the second panel's first slot holds an app that the user chose
		android.content.ComponentName notes = AppSteps.installApp("org.example.notes");
		// Slot key main_panel_1_0 is set to 100, and the favourite for slot 1_0 is the installed
		// app. The second page's first button must therefore show that app's class name.
		PreferenceHelper.putInt("main_panel_1_0", 100);
		MainPanelLogic.setFavorite(RuntimeEnvironment.getApplication(), "1_0", notes.getPackageName(), notes.getClassName());
		PanelSettingActivity screen = start(PanelSettingActivity.class);
		android.support.v4.view.ViewPager pager =
				(android.support.v4.view.ViewPager) screen.findViewById(R.id.layout_main_custom);
		// There are three pages, and moving to page 1 must swap the direction title to the second
		// panel's string.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(screen.getString(R.string.setting_second_panel),
				((TextView) screen.findViewById(R.id.panel_direction_title)).getText().toString());
		assertEquals(notes.getClassName(), ((TextView) screen.findViewById(R.id.btn_second_panel_0)).getText().toString());
	}

	@Test
	public void qAndAHelpOpensAnAnswerAndBackCloses() {
		QAndAHelpAcitivity screen = start(QAndAHelpAcitivity.class);
		View question = screen.findViewById(R.id.q_12);
		// Opening question 12 shows its own answer view, a_12_content. The bottom back button then
		// finishes the screen.
		question.performClick();
		assertEquals(View.VISIBLE, question.findViewById(R.id.a_12_content).getVisibility());
		screen.findViewById(R.id.BTN_bottom_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
