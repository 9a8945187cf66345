/*
 * Drives the app's update check against a local update server. Each test publishes version entries
 * for the app's package, starts ClientMainActivity, and then idles the main looper while the check
 * works in the background, until the update dialog or an on-screen message appears. The menu test
 * follows the dialog's download button to a market intent. The other tests count server queries to
 * tell whether a request was made at all. The daily test rewrites the stored check time in
 * preferences, which moves the clock a day forward without any waiting.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.UpdateDialog;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.UpdateServer;

/** The update check from the menu and the daily one, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * Started before each test. Its query count is how the tests tell whether the app contacted
	 * it.
	 */
	private UpdateServer server;
	/**
	 * The app's own package name. Entries are published under it, and the expected market link is
	 * built from it.
	 */
	private String pkg;

	@Before
	public void server() throws Exception {
		server = UpdateServer.start();
		server.clear();
		pkg = RuntimeEnvironment.getApplication().getPackageName();
		// With the overlay permission granted, ClientMainActivity does not first send the user to
		// the permission page, so the menu and dialog flows run straight through.
		ShadowSettings.setCanDrawOverlays(true);
	}

	private void publishNewer() throws Exception {
		// Two entries for one package, with version codes 1 and 7. The dialog is expected to show
		// the title and description of the 7 ("2.3") entry, with the two description pieces joined
		// as "Faster panel. New themes.".
		server.publish(pkg, 1, "1.0", "easytouch-1.0.apk", new String[] {"Same"}, new String[] {"Nothing new"});
		server.publish(pkg, 7, "2.3", "easytouch-2.3.apk", new String[] {"Easy Touch 2.3", "Downloading"},
				new String[] {"Faster panel. ", "New themes."});
	}

	/** Lets the main looper and the check's thread run until the condition holds (10 s at most). */
	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// The real sleep gives the check's background thread time to post its answer, and the next
		// idle runs what it posted on the main looper.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// Evaluated once more after the loop, so the result reflects the state after the last
		// idle.
		return condition.call();
	}

	private static Dialog updateDialog() {
		// Only the newest dialog is looked at. A dismissed update dialog, or a dialog of any other
		// type, gives null, which is how the tests assert that none is up.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof UpdateDialog && dialog.isShowing() ? dialog : null;
	}

	/**
	 * Depth-first search for a TextView whose whole text equals text. isShown also requires every
	 * ancestor to be visible, so a hidden message does not count.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void menuCheckShowsTheNewerVersionAndItsButtonOpensTheMarket() throws Exception {
		publishNewer();
		ClientMainActivity main = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		AppSteps.drainStartedActivities();
		Shadows.shadowOf(main).clickMenuItem(R.id.action_update);
		assertTrue("the update dialog shows", waitFor(() -> updateDialog() != null));
		Dialog dialog = updateDialog();
		assertEquals("Easy Touch 2.3", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
		assertEquals("Faster panel. New themes.", ((TextView) dialog.findViewById(R.id.description)).getText().toString());

		// The download button dismisses the dialog and starts an intent for the market link,
		// addressed to the com.android.vending package.
		dialog.findViewById(R.id.down_bt).performClick();
		assertFalse(dialog.isShowing());
		Intent market = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=" + pkg, market.getDataString());
		assertEquals("com.android.vending", market.getComponent().getPackageName());
	}

	@Test
	public void menuCheckWithNothingNewerOrNoNetwork() throws Exception {
		server.publish(pkg, 1, "1.0", "easytouch-1.0.apk", new String[] {"Same"}, new String[] {"Nothing new"});
		ClientMainActivity main = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		// Searched by shows() for the messages the check puts on screen.
		final View screen = main.getWindow().getDecorView();
		Shadows.shadowOf(main).clickMenuItem(R.id.action_update);
		assertTrue("the user is told the version is the newest",
				waitFor(() -> shows(screen, main.getString(R.string.version_newest))));
		// One query: the check asked once, found only the version 1 entry and showed no dialog.
		assertEquals(1, server.queries());
		assertTrue(updateDialog() == null);

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports being offline. The second check then
		// stops before querying, so the count stays at 1.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		Shadows.shadowOf(main).clickMenuItem(R.id.action_update);
		assertTrue(waitFor(() -> shows(screen, main.getString(R.string.error_network_not_available))));
		assertEquals("offline, the server is not asked", 1, server.queries());
	}

	@Test
	public void dailyCheckRunsADayAfterTheFirstStart() throws Exception {
		publishNewer();
		// The first start stores a time under check_version_update and makes no query. The
		// one-second idle and 300 ms sleep give any check thread time to show up in the count.
		Robolectric.buildActivity(ClientMainActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertEquals("the first start only notes the time", 0, server.queries());

		// a day later (the noted time lies 25 hours back), offline: no check, and the next start
		// asks again
		long noted = PreferenceHelper.getLong("check_version_update", -1);
		assertTrue(noted > 0);
		// Moving the stored time 25 hours back makes more than a day seem to have passed; a stored
		// time t becomes t − 90,000,000 ms.
		PreferenceHelper.putLong("check_version_update", noted - TimeUnit.HOURS.toMillis(25));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline start.
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ClientMainActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertEquals(0, server.queries());

		Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
		Robolectric.buildActivity(ClientMainActivity.class).setup();
		// Back online, with the stored time still over a day old, this start runs the check: one
		// query, and the dialog for 2.3.
		assertTrue("the daily check shows the update", waitFor(() -> updateDialog() != null));
		assertEquals(1, server.queries());
		// Cancel dismisses the dialog without replacing it, so the latest dialog is still that
		// one, now hidden.
		updateDialog().findViewById(R.id.down_cancel).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
