/*
 * Follows message notifications from the listener service to the floating button, its bubble
 * window and the panel's notification list. Before each test, the static state the app keeps
 * across services is reset (the foreground notification manager, the panel prefs, the message list
 * and current message, the watched packages), so one test cannot leak into the next. The helpers
 * play the system's part: grantNotificationAccess writes the secure setting that lists the
 * listener, bindListener reports the listener running and creates it, and post() adds a
 * StatusBarNotification to the listener's active list before it calls onNotificationPosted. The
 * button, the bubble and the panel are separate windows, so lookups go through the shadow
 * WindowManager.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.messagenotification.popup.GuideNotificationDialog;
import com.calbevex.easytouch.pink.messagenotification.popup.NotificationListDialog;
import com.calbevex.easytouch.pink.messagenotification.service.NotifyAccessibilityForJBMR2;
import com.calbevex.easytouch.pink.messagenotification.util.NotificationUtils;
import com.calbevex.easytouch.pink.notification.ForegroundNotificationManager;
import com.calbevex.easytouch.pink.notify.CustomNotificationPanel;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;
import com.calbevex.easytouch.ui350.ClientMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Message notifications: the listener hands a watched app's message to the button, its bubble and list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageNotificationTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The service under test, kept so that later steps can send broadcasts from it.
	 */
	private EasyTouchService touch;
	/**
	 * Created by bindListener; post() needs it, so the listener must be bound before any post.
	 */
	private NotifyAccessibilityForJBMR2 listener;
	/**
	 * Set by startFromMainScreen so that tests can click the main screen's rows.
	 */
	private ClientMainActivity main;

	@Before
	public void freshProcess() {
		// These statics outlive a test in the same JVM; clearing them makes each test start as a
		// new process would.
		ForegroundNotificationManager.instance = null;
		CustomNotificationPanel.prefs = null;
		EasyTouchService.messages.clear();
		EasyTouchService.currentMessage = null;
		NotificationUtils.enabledPackages = null;
		ShadowSettings.setCanDrawOverlays(true);
		// Granted up front so that the flows run with these permissions held.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALL_LOG);
	}

	@Test
	public void messageOfAWatchedAppShowsOnTheButtonAndOpensFromItsBubble() throws Exception {
		// Registers the package with that label and a main activity of that name.
		ForegroundNotificationTest.installApp("com.whatsapp", "WhatsApp", "com.whatsapp.Main");
		grantNotificationAccess();
		startFromMainScreen();
		View button = AppSteps.floatingButtonWindow();

		StatusBarNotification sbn = post("com.whatsapp", 7, "Anna", "See you at 8");
		// Child 1 of the button window is the mark for a waiting message.
		assertEquals(View.VISIBLE, ((ViewGroup) button).getChildAt(1).getVisibility());
		assertEquals(1, EasyTouchService.messages.size());

		// a tap on the button shows the message in a bubble beside it
		tap(button);
		// The bubble is its own window, the one that holds lay_dialog_window.
		View bubble = shownWindowWith(R.id.lay_dialog_window);
		assertNotNull("the bubble shows", bubble);
		assertEquals("Anna", ((TextView) bubble.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("See you at 8", ((TextView) bubble.findViewById(R.id.tv_message)).getText().toString());
		// Showing the bubble clears the button's mark.
		assertEquals(View.GONE, ((ViewGroup) button).getChildAt(1).getVisibility());

		// a tap on the bubble opens the message in its app and removes it from the status bar
		bubble.findViewById(R.id.lay_dialog_window).performClick();
		// The click's work is posted; idling runs it before the checks.
		ShadowLooper.idleMainLooper();
		Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.whatsapp.Main", opened.getComponent().getClassName());
		// The listener's active list is empty, so the notification was cancelled in the status bar
		// too.
		assertEquals(0, listener.getActiveNotifications().length);
		assertTrue(EasyTouchService.messages.isEmpty());
		assertNull(shownWindowWith(R.id.lay_dialog_window));
	}

	@Test
	public void panelListsTheMessagesToOpenRemoveOrClear() throws Exception {
		ForegroundNotificationTest.installApp("com.whatsapp", "WhatsApp", "com.whatsapp.Main");
		ForegroundNotificationTest.installApp("com.google.android.gm", "Gmail", "com.google.android.gm.Main");
		grantNotificationAccess();
		startFromMainScreen();
		View button = AppSteps.floatingButtonWindow();
		// Ids 7, 8 and 9 give three separate notifications from two apps.
		post("com.whatsapp", 7, "Anna", "See you at 8");
		post("com.google.android.gm", 8, "Bank", "Your statement");
		post("com.whatsapp", 9, "Ben", "On my way");
		// the user closes the bubble of the newest one, then opens the panel's notification tile
		tap(button);
		shownWindowWith(R.id.lay_dialog_window).performClick();
		ShadowLooper.idleMainLooper();
		tap(button);
		// panelTile searches only shown views, so it finds the tile only while the panel is open.
		View tile = panelTile(QuickAction.ACTION_NOTIFY);
		assertNotNull("the panel shows the notification tile", tile);
		// iv_hongdian is the view that must be visible while messages wait.
		assertEquals("the tile marks waiting messages", View.VISIBLE, tile.findViewById(R.id.iv_hongdian).getVisibility());
		tap(tile);
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list instanceof NotificationListDialog);
		assertTrue(list.isShowing());
		ListView rows = (ListView) list.findViewById(R.id.notification_listview);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("Bank", rowTitle(rows, 1));

		// a tap on a row opens that message in its app
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("com.google.android.gm.Main",
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(list.isShowing());
		// Opening removes only that message, which leaves two.
		assertEquals(2, EasyTouchService.messages.size());

		// a swipe removes a row; clear all removes the rest, in the status bar too
		tap(button);
		tap(panelTile(QuickAction.ACTION_NOTIFY));
		list = ShadowDialog.getLatestDialog();
		rows = (ListView) list.findViewById(R.id.notification_listview);
		// Child 0 is the top row on screen; after the swipe only Anna's row is left.
		swipe(rows.getChildAt(0));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Anna", rowTitle(rows, 0));
		Screens.save(list.getWindow().getDecorView(), "notification-list");
		// Clear all empties the app's list, cancels the rest in the status bar and closes the
		// dialog.
		list.findViewById(R.id.btn_clear).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(EasyTouchService.messages.isEmpty());
		assertEquals(0, listener.getActiveNotifications().length);
		assertFalse(list.isShowing());
	}

	/**
	 * Builds a fresh row view for position i and reads its title, so it works for rows that are
	 * not laid out.
	 */
	private String rowTitle(ListView rows, int i) {
		return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * Drags along the row's middle from x = 20 to half the list's width in 20 px steps, then lifts
	 * 500 ms after the down; for a 720 px list the moves run from x 40 to 380 and the up lands at
	 * 380.
	 */
	private void swipe(View row) {
		ViewGroup list = (ViewGroup) row.getParent();
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
		// The event times grow with dx, so the gesture moves at a steady speed.
		for (int dx = 20; dx <= list.getWidth() / 2; dx += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + dx, MotionEvent.ACTION_MOVE, 20 + dx, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 20 + list.getWidth() / 2, y, 0));
		// The idle lets the removal and its animation finish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void guideLeadsToNotificationAccessThenToTheAppsToWatch() throws Exception {
		ForegroundNotificationTest.installApp("com.whatsapp", "WhatsApp", "com.whatsapp.Main");
		ForegroundNotificationTest.installApp("com.google.android.gm", "Gmail", "com.google.android.gm.Main");
		startFromMainScreen();
		// No access has been granted yet, so the row opens the guide in its request form.
		main.findViewById(R.id.rl_activity_notification_setting_title).performClick();
		ShadowLooper.idleMainLooper();
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide instanceof GuideNotificationDialog);
		assertEquals(app.getString(R.string.str_guide_notification_request_title),
				((TextView) guide.findViewById(R.id.tv_guide_title)).getText().toString());
		// "go set": the system's notification access screen, with the tip over it
		guide.findViewById(R.id.btn_guide_right).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(guide.isShowing());
		ShadowApplication device = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// The guide first starts GuideBlankActivity; building it makes it start the tip (type 20)
		// and then the system's listener settings, in that order.
		Intent blank = device.getNextStartedActivity();
		Robolectric.buildActivity(GuideBlankActivity.class, blank).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(20, device.getNextStartedActivity().getIntExtra("type", 0));
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, device.getNextStartedActivity().getAction());

		// the user lets the app read notifications; the listener starts and the guide answers
		grantNotificationAccess();
		// Granting access and then binding the listener is what turns the guide into its answer
		// form.
		bindListener();
		Dialog answer = ShadowDialog.getLatestDialog();
		assertTrue(answer.isShowing());
		assertEquals(app.getString(R.string.str_guide_notification_response_title),
				((TextView) answer.findViewById(R.id.tv_guide_title)).getText().toString());
		// The answer's left button opens the picker of apps to watch.
		answer.findViewById(R.id.btn_guide_left).performClick();
		ShadowLooper.idleMainLooper();
		Dialog apps = ShadowDialog.getLatestDialog();
		assertTrue(apps instanceof AllAppsDialog);
		// all the supported apps are watched at first; the user leaves WhatsApp out
		ForegroundNotificationTest.tapApp(apps, "WhatsApp");
		apps.findViewById(R.id.all_app_select_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(apps.isShowing());
		// A WhatsApp post must now be dropped, while Gmail's still counts.
		post("com.whatsapp", 7, "Anna", "See you at 8");
		assertTrue("WhatsApp is no longer watched", EasyTouchService.messages.isEmpty());
		post("com.google.android.gm", 8, "Bank", "Your statement");
		assertEquals(1, EasyTouchService.messages.size());
	}

	@Test
	public void listenerPassesOnlyClearableMessagesOfWatchedApps() throws Exception {
		ForegroundNotificationTest.installApp("com.whatsapp", "WhatsApp", "com.whatsapp.Main");
		ForegroundNotificationTest.installApp("com.example.game", "Game", "com.example.game.Main");
		grantNotificationAccess();
		// The service is only created, with no start command and no button; only its message state
		// is used.
		touch = Robolectric.buildService(EasyTouchService.class).create().get();
		bindListener();
		// The game is not a watched app, and the WhatsApp post carries FLAG_ONGOING_EVENT, so it
		// cannot be cleared.
		post("com.example.game", 1, "Level 3", "Your lives are full", 0);
		post("com.whatsapp", 2, "WhatsApp Web", "Active now", Notification.FLAG_ONGOING_EVENT);
		assertTrue("no message of an app not watched, none that cannot be cleared", EasyTouchService.messages.isEmpty());

		// a watched app installed later is watched too
		ForegroundNotificationTest.installApp("org.telegram.messenger", "Telegram", "org.telegram.messenger.Main");
		// The package-added broadcast is what lets the app add the new package to its watched set.
		touch.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.telegram.messenger")));
		ShadowLooper.idleMainLooper();
		StatusBarNotification sbn = post("org.telegram.messenger", 3, "Max", "Hi", 0);
		assertEquals("Max", EasyTouchService.currentMessage.title);
		assertEquals(1, EasyTouchService.messages.size());

		// the app withdraws its notification: the message goes too
		listener.onNotificationRemoved(sbn);
		ShadowLooper.idleMainLooper();
		// Both the current message and the list must empty once the notification is removed.
		assertNull(EasyTouchService.currentMessage);
		assertTrue(EasyTouchService.messages.isEmpty());
	}

	@Test
	public void panelTileWithoutAccessGuidesAndTheGuideAnswersOnceAccessIsOn() throws Exception {
		startFromMainScreen();
		tap(AppSteps.floatingButtonWindow());
		tap(panelTile(QuickAction.ACTION_NOTIFY));
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide instanceof GuideNotificationDialog);
		assertEquals(app.getString(R.string.str_guide_notification_request_title),
				((TextView) guide.findViewById(R.id.tv_guide_title)).getText().toString());
		// In the request form, the left button goes straight to the system's listener settings.
		guide.findViewById(R.id.btn_guide_left).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		grantNotificationAccess();
		bindListener();
		Dialog answer = ShadowDialog.getLatestDialog();
		assertTrue(answer.isShowing());
		assertEquals(app.getString(R.string.str_guide_notification_response_title),
				((TextView) answer.findViewById(R.id.tv_guide_title)).getText().toString());
		// "keep them": the system's screen opens, the list of apps stays
		answer.findViewById(R.id.btn_guide_right).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(answer.isShowing());
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	/** The shown panel's tile of that action, or null. */
	private View panelTile(int action) {
		// Checks every window the app has added, in turn; the first shown match wins.
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View window : windows.getViews()) {
			View tile = findTile(window, action);
			if (tile != null) {
				return tile;
			}
		}
		return null;
	}

	private View findTile(View view, int action) {
		// A hidden view, or one with a hidden ancestor, ends the search down that branch.
		if (!view.isShown()) {
			return null;
		}
		// A tile is marked by a QuickAction tag whose position equals the action id.
		if (view.getTag() instanceof QuickAction && ((QuickAction) view.getTag()).position == action) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View tile = findTile(((ViewGroup) view).getChildAt(i), action);
				if (tile != null) {
					return tile;
				}
			}
		}
		return null;
	}

	/** The shown window of the app that holds that view, or null. */
	private View shownWindowWith(int id) {
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			// Only visible windows count, so a closed bubble reads as null.
			if (view.getVisibility() == View.VISIBLE && view.findViewById(id) != null) {
				return view;
			}
		}
		return null;
	}

	/** The user has let the app read notifications: the system lists and binds its listener. */
	private void grantNotificationAccess() {
		// The secure setting holds flattened component names; here it lists only the app's
		// listener.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotifyAccessibilityForJBMR2.class).flattenToString());
	}

	private void startFromMainScreen() throws Exception {
		ActivityController<ClientMainActivity> main = Robolectric.buildActivity(ClientMainActivity.class).setup();
		AppSteps.switchMain(main.get(), true);
		Intent start = AppSteps.nextStartedService(EasyTouchService.class);
		// The service is built from the switch's own start intent.
		touch = Robolectric.buildService(EasyTouchService.class, start).create().startCommand(0, 1).get();
		assertNotNull(AppSteps.waitForFloatingButton(main));
		this.main = main.get();
		// If access was already granted, the listener is bound here too.
		if (NotificationHelper.isNotificationListenerEnabled(app)) {
			bindListener();
		}
	}

	/** The system binds the listener that the user has let in. */
	private void bindListener() {
		// the system lists the service as running from its start on
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, NotifyAccessibilityForJBMR2.class);
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		listener = Robolectric.buildService(NotifyAccessibilityForJBMR2.class).create().get();
		// Idling runs what the listener's creation posted, such as the guide's answer dialog.
		ShadowLooper.idleMainLooper();
	}

	/** The app posts a message notification; the system hands it to the listener. */
	private StatusBarNotification post(String pkg, int id, String title, String text) {
		// Flags 0: a normal notification that can be cleared.
		return post(pkg, id, title, text, 0);
	}

	private StatusBarNotification post(String pkg, int id, String title, String text, int flags) {
		// The content intent targets pkg + ".Main", the main activity that installApp registers,
		// so opening a message starts that class.
		Intent open = new Intent().setClassName(pkg, pkg + ".Main");
		Notification n = new Notification.Builder(app, "messages")
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title).setContentText(text).setTicker(text)
				.setContentIntent(PendingIntent.getActivity(app, id, open, PendingIntent.FLAG_IMMUTABLE))
				.build();
		// Extra flags are OR-ed in after build, for example FLAG_ONGOING_EVENT to make the
		// notification one that cannot be cleared.
		n.flags |= flags;
		StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, n,
				Process.myUserHandle(), null, System.currentTimeMillis());
		// Added to the active list first, so getActiveNotifications already returns it while
		// onNotificationPosted runs.
		Shadows.shadowOf(listener).addActiveNotification(sbn);
		listener.onNotificationPosted(sbn);
		ShadowLooper.idleMainLooper();
		return sbn;
	}

	private void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at (10, 10); the second of idle afterwards lets click handlers
		// and animations run.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
