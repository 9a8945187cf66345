package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Process;

import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

import standin.PushServer;

/**
 * The app's receivers: a change of connectivity starts the enabled service and sends the push id
 * again every 48 hours; the service's kill request ends the app's process.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

	/**
	 * 3,600,000 ms, so 49 * HOUR lies past the 48-hour resend interval and 24 * HOUR lies inside
	 * it.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	private PushServer server;
	private Context app;

	@Before
	public void enabledAppWithAPushId() throws Exception {
		server = PushServer.start();
		app = RuntimeEnvironment.getApplication();
		AssistiveTouchLogic.setGuideShown(app);
		AssistiveTouchLogic.setAssistiveTouchEnabled(true);
		// The push id goes under "regid" in the preferences named after ClientMainActivity's
		// simple name, and the server is later queried by that same id.
		app.getSharedPreferences(ClientMainActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
				.putString("regid", "reg-1").commit();
	}

	@Test
	public void connectivityChangeStartsTheServiceAndSendsThePushIdEvery48Hours() throws Exception {
		// A last send 49 hours ago is older than 48 hours, so this broadcast must both start the
		// service and send "reg-1".
		PreferenceHelper.putLong("sendtoken", System.currentTimeMillis() - 49 * HOUR);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNotNull(AppSteps.nextStartedService(EasyTouchService.class));
		// The send happens away from the main looper, so the test polls the server and then polls
		// until the stored time is renewed to within the last hour.
		PanelTaps.waitUntil(() -> server.registration("reg-1") != null);
		assertEquals(app.getPackageName(), server.registration("reg-1").getString("packagename"));
		PanelTaps.waitUntil(() -> PreferenceHelper.getLong("sendtoken", 0) > System.currentTimeMillis() - HOUR);
		assertTrue(PreferenceHelper.getLong("sendtoken", 0) > System.currentTimeMillis() - HOUR);

		// a day later the id is not sent again
		app.getSharedPreferences(ClientMainActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
				.putString("regid", "reg-2").commit();
		// With the last send only 24 hours back, the new id "reg-2" must stay unsent; the idle and
		// the sleep give any worker time to act before the null check.
		PreferenceHelper.putLong("sendtoken", System.currentTimeMillis() - 24 * HOUR);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertNull(server.registration("reg-2"));
	}

	@Test
	public void firstConnectivityChangeOnlyStartsTheCountAndOfflineSendsNothing() throws Exception {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// No "sendtoken" is stored yet, so the -1 default marks it as unset; the first broadcast
		// must only store the current time.
		PanelTaps.waitUntil(() -> PreferenceHelper.getLong("sendtoken", -1) != -1);
		assertTrue(PreferenceHelper.getLong("sendtoken", -1) > System.currentTimeMillis() - HOUR);

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device looks offline, so even a 49-hour-old send is not
		// repeated, while the service still starts.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		PreferenceHelper.putLong("sendtoken", System.currentTimeMillis() - 49 * HOUR);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertNull(server.registration("reg-1"));
		assertNotNull(AppSteps.nextStartedService(EasyTouchService.class));
	}

	@Test
	public void toggleOnThePanelEndsTheAppProcess() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off so that the tap on main-panel slot 0, bound to the Wi-Fi action, can be
		// seen turning it on.
		wifi.setWifiEnabled(false);
		PanelTaps.chooseMainPanelAction(0, QuickAction.ACTION_WIFI);
		EasyTouchService service = PanelTaps.startService();
		PanelTaps.openPanel(service);
		PanelTaps.tap(PanelTaps.tile(service, QuickAction.ACTION_WIFI));
		// Idling lets the tile's action and the service's kill request run before both checks.
		ShadowLooper.idleMainLooper();
		assertTrue(wifi.isWifiEnabled());
		// the service's kill request ends the process of the app's screens
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
