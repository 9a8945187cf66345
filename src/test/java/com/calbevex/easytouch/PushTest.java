/*
 * Drives the app's push handling under Robolectric against a push server created before each test.
 * The registration test starts ClientMainActivity twice, first with no active network and then
 * with it restored, and reads the registration id and code from the activity's preferences and
 * from the server. The message test sends each push as an ordered receive broadcast, runs the
 * GcmIntentService the receiver starts, and follows the notification's tap through
 * NotifyControlActivity to the intent it launches. The mascot test serves the mascot's pictures,
 * fires the alarm that downloads them and taps through the panel into the promotion dialog. The
 * helpers message and open build a push intent and carry it through to that launched intent, and
 * the server's reach and click reports are checked last.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.pushmessage.GcmIntentService;
import com.calbevex.easytouch.pink.pushmessage.NotifyControlActivity;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.MainSplashActivity;
import com.calbevex.easytouch.ui350.ThemePreviewActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import java.util.concurrent.TimeUnit;

import standin.PushServer;

/** Push messages: registering, a received message's notification and what it opens, the mascot promotion. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Created anew before each test; tests read device registrations and reach, click and button
	 * reports from it and serve files through it.
	 */
	private PushServer server;

	@Before
	public void startServer() throws Exception {
		// Runs before every test, so the registrations and reports a test checks are those of its
		// own server.
		server = PushServer.start();
	}

	/**
	 * Both starts of ClientMainActivity share one preferences file, named by the activity's simple
	 * class name, so the second start sees what the first one kept.
	 */
	@Test
	public void mainScreenRegistersForPushAndUploadsTheIdOnceOnline() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AssistiveTouchLogic.setGuideShown(app);
		SharedPreferences prefs = app.getSharedPreferences(ClientMainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Captured before it is cleared, so the second start can put back the same network info.
		NetworkInfo online = connectivity.getActiveNetworkInfo();

		// the first start is offline: the id is registered and kept, but not uploaded
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ClientMainActivity.class).setup();
		// Registration finishes off the main thread, so the test polls until a non-empty regid
		// appears instead of reading it right after setup.
		PanelTaps.waitUntil(() -> !prefs.getString("regid", "").isEmpty());
		String regid = prefs.getString("regid", "");
		// With no network the server has no record for the id, and regcode was never written, so
		// it reads back as the default -1.
		assertNull(server.registration(regid));
		assertEquals(-1, prefs.getInt("regcode", -1));

		// the next start is online: the kept id is uploaded, and the server's code is kept
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
		Robolectric.buildActivity(ClientMainActivity.class).setup();
		// The poll ends when the server's answer has been stored; 0 is the code the test expects
		// from it.
		PanelTaps.waitUntil(() -> prefs.getInt("regcode", -1) == 0);
		JSONObject device = server.registration(regid);
		assertNotNull(device);
		assertEquals(app.getPackageName(), device.getString("packagename"));
		assertEquals(0, prefs.getInt("regcode", -1));
		// The id is unchanged, so the second start uploaded the kept id rather than registering a
		// new one.
		assertEquals(regid, prefs.getString("regid", ""));
	}

	/**
	 * Six messages cover open_ac values 1, 2 and 4 with different ac_target forms; open returns
	 * the intent NotifyControlActivity started for each, and the server must then hold twelve
	 * reports.
	 */
	@Test
	public void receivedMessagesShowANotificationThatOpensWhatTheyName() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the main screen, an activity of the app, a link, an app in the market, a theme in the
		// shop, a theme's preview
		assertEquals(new ComponentName(app, MainSplashActivity.class), open(message("m1", "1", null)).getComponent());
		assertEquals(new ComponentName(app, ThemeShopActivity.class),
				open(message("m2", "2", ThemeShopActivity.class.getName())).getComponent());
		// open_ac 3 treats the target as a URL and opens it with ACTION_VIEW.
		Intent link = open(message("m3", "3", "http://portal.example/news.html"));
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://portal.example/news.html", link.getDataString());
		// With open_ac 4 the target is a JSON object whose key picks the outcome: market builds a
		// market details URI from the package, pushtheme opens the shop with the name in
		// pushtheme_name, and pushtheme_detail opens the preview.
		assertEquals("market://details?id=com.example.game",
				open(message("m4", "4", "{\"market\":\"com.example.game\"}")).getDataString());
		Intent shop = open(message("m5", "4", "{\"pushtheme\":\"com.example.theme.blue\"}"));
		assertEquals(new ComponentName(app, ThemeShopActivity.class), shop.getComponent());
		assertEquals("com.example.theme.blue", shop.getStringExtra("pushtheme_name"));
		// A full theme record, stored as a string under pushtheme_detail; the preview receives it
		// as the serialized themeBean extra and its packageName must match.
		JSONObject theme = new JSONObject().put("id", 7).put("package_name", "com.example.theme.red")
				.put("en_Name", "Red").put("en_Content", "A red theme").put("theme_version", 2).put("weight", 1)
				.put("star", 5).put("gp_coin", 0).put("discount", 0).put("download", 10)
				.put("baseurl", "http://theme.vendor.example:8080/res/").put("official", "1").put("offihome", "")
				.put("diff", "").put("author", "me").put("authorHome", "");
		Intent preview = open(message("m6", "4", new JSONObject().put("pushtheme_detail", theme.toString()).toString()));
		assertEquals(new ComponentName(app, ThemePreviewActivity.class), preview.getComponent());
		assertEquals("com.example.theme.red", ((PushTheme) preview.getSerializableExtra("themeBean")).packageName);

		// the push service's notice of dropped messages shows as text that opens the theme shop
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so the wait for exactly one notification counts only the dropped-messages
		// notice.
		notifications.cancelAll();
		// Unlike message(), this intent has no category, msgid, title or content, only the message
		// type and a total of 3.
		Intent dropped = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "3");
		app.sendOrderedBroadcast(dropped, null);
		// Idling delivers the broadcast; the service start it causes is taken from AppSteps and
		// run by hand with startCommand.
		ShadowLooper.idleMainLooper();
		Robolectric.buildService(GcmIntentService.class, AppSteps.nextStartedService(GcmIntentService.class)).create().startCommand(0, 1);
		PanelTaps.waitUntil(() -> Shadows.shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notice = Shadows.shadowOf(notifications).getAllNotifications().get(0);
		assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Deleted messages on server"));
		assertEquals(ThemeShopActivity.class.getName(),
				Shadows.shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		// each message was reported as reached, then as clicked
		PanelTaps.waitUntil(() -> server.reports().size() == 12);
		// Twelve reports are two for each of m1 to m6; each is flattened to "msgid action" so
		// presence can be checked in any order.
		List<String> reported = new ArrayList<String>();
		for (Map<String, String> report : server.reports()) {
			reported.add(report.get("msgid") + " " + report.get("action"));
		}
		// Only the six message ids are checked; the dropped-messages notice carries no msgid of
		// its own.
		for (String id : new String[] { "m1", "m2", "m3", "m4", "m5", "m6" }) {
			assertTrue(reported.contains(id + " reach"));
			assertTrue(reported.contains(id + " click"));
		}
	}

	/**
	 * The mascot target describes open and close pictures and a window with a title, a paragraph,
	 * an image and two buttons, the second opening a URL.
	 */
	@Test
	public void mascotMessageShowsItsPromotionOnThePanelAndReportsTheClick() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		server.putFile("open.gif", GIF);
		server.putFile("close.gif", GIF);
		server.putFile("card.png", png());
		// Each picture URL names a file put on the server just above.
		String mascot = "{\"object\":{\"open\":{\"src\":\"http://push.example:8899/push/open.gif\",\"md5\":\"a1\"},"
				+ "\"close\":{\"src\":\"http://push.example:8899/push/close.gif\",\"md5\":\"b2\"}},"
				+ "\"window\":{\"head\":{\"title\":\"New themes\"},\"body\":[{\"p\":{\"text\":\"Try the new themes\"}},"
				+ "{\"img\":{\"src\":\"http://push.example:8899/push/card.png\",\"md5\":\"c3\"}},"
				+ "{\"button\":{\"text\":\"Later\",\"onclick\":{\"close\":{}}}},"
				+ "{\"button\":{\"text\":\"Show me\",\"onclick\":{\"open\":{\"url\":\"http://portal.example/themes.html\"}}}}]}}";
		// Started before the message so openPanel can later show this service's panel.
		EasyTouchService service = PanelTaps.startService();

		Intent push = message("m7", "5", mascot);
		// valid_time travels in its own JSON extra, apart from the mascot description in
		// ac_target.
		push.putExtra("valid_time", "{\"r\":\"5\"}");
		app.sendOrderedBroadcast(push, null);
		ShadowLooper.idleMainLooper();
		// get() keeps the service instance so its AlarmManager can be inspected.
		GcmIntentService gcm = Robolectric.buildService(GcmIntentService.class,
				AppSteps.nextStartedService(GcmIntentService.class)).create().startCommand(0, 1).get();
		// the message schedules the download of the mascot's pictures; when its alarm goes off,
		// the pictures come in, the alarm ends and the button shows its badge
		AlarmManager alarms = (AlarmManager) gcm.getSystemService(Context.ALARM_SERVICE);
		// The message only schedules an alarm; sending the alarm's PendingIntent by hand starts
		// the download.
		PanelTaps.waitUntil(() -> Shadows.shadowOf(alarms).peekNextScheduledAlarm() != null);
		Shadows.shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		// Both conditions are polled together because the download sets PlayGifTime and cancels
		// the alarm off the main thread.
		PanelTaps.waitUntil(() -> PreferenceHelper.getInt("PlayGifTime", 0) == 3
				&& Shadows.shadowOf(alarms).peekNextScheduledAlarm() == null);
		assertEquals(3, PreferenceHelper.getInt("PlayGifTime", 0));
		assertNull(Shadows.shadowOf(alarms).peekNextScheduledAlarm());
		// ThemeManager keeps the message id as the mascot's id.
		assertEquals("m7", ThemeManager.getMascotId());

		// the panel shows the mascot above it; a tap opens the promotion
		PanelTaps.openPanel(service);
		View mascotView = service.panelRoot.findViewById(R.id.lay_playgif);
		assertEquals(View.VISIBLE, mascotView.getVisibility());
		mascotView.performClick();
		// One second of looper time lets any work posted after the tap run before the latest
		// dialog is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Dialog promotion = ShadowDialog.getLatestDialog();
		assertTrue(promotion.isShowing());
		// Two buttons, one image and the title "New themes" match the window described in the
		// message.
		ViewGroup buttons = (ViewGroup) promotion.findViewById(R.id.buttonlayout);
		assertEquals(2, buttons.getChildCount());
		assertEquals(1, ((ViewGroup) promotion.findViewById(R.id.imagelayout)).getChildCount());
		assertEquals("New themes", ((TextView) ((ViewGroup) promotion.findViewById(R.id.titlelayout)).getChildAt(0)).getText().toString());

		// Child 1 is "Show me", whose onclick opens the URL: the dialog closes and the link is
		// started from the application.
		buttons.getChildAt(1).performClick();
		assertFalse(promotion.isShowing());
		Intent link = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://portal.example/themes.html", link.getDataString());
		// Unlike the other test, this list is compared in order: reach, then click, then btn_open.
		PanelTaps.waitUntil(() -> server.reports().size() == 3);
		List<String> reported = new ArrayList<String>();
		for (Map<String, String> report : server.reports()) {
			reported.add(report.get("msgid") + " " + report.get("action"));
		}
		assertEquals(Arrays.asList("m7 reach", "m7 click", "m7 btn_open"), reported);
	}

	/** The smallest GIF picture: one pixel. */
	private static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
			(byte) 0xff, (byte) 0xff, (byte) 0xff, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';' };

	private static byte[] png() {
		// A 60 by 30 bitmap filled with one colour and compressed to PNG at quality 100 gives real
		// PNG bytes for the card picture.
		Bitmap card = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		card.eraseColor(Color.rgb(255, 160, 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		card.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A push message as the push service hands it to the app. */
	private static Intent message(String id, String openAction, String target) {
		// The category is the app's package name; title and content are built from the id so open
		// can check the notification against it.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		push.putExtra("msgid", id);
		push.putExtra("title", "Title " + id);
		push.putExtra("content", "Text of " + id);
		push.putExtra("open_ac", openAction);
		// A null target leaves ac_target out entirely, which the main-screen case relies on.
		if (target != null) {
			push.putExtra("ac_target", target);
		}
		return push;
	}

	/**
	 * Hands the message to the app, checks the notification it shows, taps it and answers the
	 * screen that NotifyControlActivity starts.
	 */
	private static Intent open(Intent push) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared first because the wait below expects exactly one notification.
		notifications.cancelAll();
		app.sendOrderedBroadcast(push, null);
		ShadowLooper.idleMainLooper();
		// The receiver's startService call is only recorded, so its intent is taken and run
		// through a built GcmIntentService.
		Intent wakeful = AppSteps.nextStartedService(GcmIntentService.class);
		Robolectric.buildService(GcmIntentService.class, wakeful).create().startCommand(0, 1);
		PanelTaps.waitUntil(() -> Shadows.shadowOf(notifications).getAllNotifications().size() == 1);
		Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Title " + push.getStringExtra("msgid"), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text of " + push.getStringExtra("msgid"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The saved intent inside the notification's PendingIntent is what a tap would deliver;
		// building NotifyControlActivity with it reproduces the tap.
		Intent tapped = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
		NotifyControlActivity control = Robolectric.buildActivity(NotifyControlActivity.class, tapped).create().get();
		// NotifyControlActivity must be finishing after onCreate, having started the target whose
		// intent is returned.
		assertTrue(control.isFinishing());
		Intent started = Shadows.shadowOf(control).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}
}
