/*
 * Robolectric tests of three screens: the about screen's version text and link rows, the help
 * page's load states in English and Chinese, and the main screen's rating dialog. clickAndNext
 * taps a row and takes the next activity from the shadow application's queue, so each check sees
 * just what that tap launched. The rating test borrows helpers from the other test classes to
 * drain earlier starts, read the last broadcast and install the store app.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.ui350.AboutUsActivity;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.ClientSettingItemView;
import com.calbevex.easytouch.ui350.WebViewHelpAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** About us, the help page and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Answers null when the tap started no activity, which the first email check relies on.
	 */
	private static Intent clickAndNext(View screen, int row) {
		screen.findViewById(row).performClick();
		return Shadows.shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void aboutLinksStartTheirIntents() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		View root = about.getWindow().getDecorView();
		// The version row must show the installed package's versionName exactly.
		String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		assertEquals(version, ((ClientSettingItemView) about.findViewById(R.id.lay_version)).getDescription().getText().toString());

		// The two arrays are paired by index: each row's tap must start a view intent whose URI
		// host is the entry at the same index.
		int[] rows = {R.id.lay_webset, R.id.lay_facebook, R.id.lay_twitter, R.id.lay_privacy_policy};
		String[] hosts = {"samplevendor.example", "www.facebook.com", "twitter.com", "s3-us-west-2.amazonaws.com"};
		for (int i = 0; i < rows.length; i++) {
			Intent link = clickAndNext(root, rows[i]);
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(hosts[i], link.getData().getHost());
		}
		// The extra web row stays hidden under the default locale.
		assertEquals(View.GONE, about.findViewById(R.id.lay_russia_web).getVisibility());

		// without a mail app the user is told so; with one, the mail is addressed to the row's address
		assertNull(clickAndNext(root, R.id.lay_us_email));
		assertEquals(about.getString(R.string.about_email_no_app), ShadowToast.getTextOfLatestToast());
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
		sendTo.addDataScheme("mailto");
		// Registering the activity and then a SENDTO filter for the mailto scheme lets the package
		// manager resolve the email intent, so the second tap starts it.
		Shadows.shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
		Shadows.shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, sendTo);
		Intent email = clickAndNext(root, R.id.lay_us_email);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		// The scheme-specific part of a mailto URI is the address, so it must equal the address
		// string resource.
		assertEquals(about.getString(R.string.s_about_email_address), email.getData().getSchemeSpecificPart());
	}

	@Test
	public void helpPageLoadsAndShowsWhenLoaded() {
		WebViewHelpAcitivity help = Robolectric.buildActivity(WebViewHelpAcitivity.class).setup().get();
		WebView web = (WebView) help.findViewById(R.id.webview_help);
		TextView status = (TextView) help.findViewById(R.id.load_result);
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		// The default locale loads the English page, and the web view stays hidden until a page
		// finishes.
		assertEquals("https://help.example/help/help-en.html", url);
		assertEquals(View.GONE, web.getVisibility());

		// the page loads
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		// Idling the main looper runs whatever the client queued on it before the status text is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(help.getString(R.string.loading), status.getText().toString());
		// A finish with no error before it swaps the status text for the page.
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, status.getVisibility());

		// a link that fails keeps the page hidden behind the error
		Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
		// Finishing after an error must not reveal the page: the status stays visible with the
		// network error text.
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(help.getString(R.string.load_theme_edit_icon_network_error), status.getText().toString());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseHelpPage() {
		// The zh qualifier makes the screen load the Chinese page instead of the English one.
		WebViewHelpAcitivity help = Robolectric.buildActivity(WebViewHelpAcitivity.class).setup().get();
		assertEquals("https://help.example/help/help-cn-fb.html",
				Shadows.shadowOf((WebView) help.findViewById(R.id.webview_help)).getLastLoadedUrl());
	}

	@Test
	public void rateOpensTheMarketPage() {
		// Overlay drawing is allowed before the main screen is built, then the looper is idled and
		// earlier starts drained, so the next started activity is the one the rate button causes.
		ShadowSettings.setCanDrawOverlays(true);
		ClientMainActivity main = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		AppSteps.drainStartedActivities();
		String pkg = app().getPackageName();

		// no store app: the store's web page
		main.findViewById(R.id.rl_settings_rate).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		// Confirming closes the dialog, opens the store page and sends the dialog-closed
		// broadcast.
		rate.findViewById(R.id.bt_five_star_comment_yes).performClick();
		assertFalse(rate.isShowing());
		Intent page = Shadows.shadowOf(app()).getNextStartedActivity();
		// With no store app to resolve, the fallback is the store's web page for this package.
		assertEquals("https://play.google.com/store/apps/details?id=" + pkg, page.getDataString());
		assertEquals(EasyTouchService.ACTION_DIALOG_CLOSED, AdvanceSettingTest.lastBroadcast().getAction());

		// with the store installed: its market page
		GestureSettingTest.installApp("com.android.vending", "Play Store");
		// Once the store package is installed, the same tap targets it directly with a market URI.
		main.findViewById(R.id.rl_settings_rate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_five_star_comment_yes).performClick();
		Intent market = Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals("market://details?id=" + pkg, market.getDataString());
		assertEquals("com.android.vending", market.getComponent().getPackageName());
		// The market intent must also carry the new-task flag.
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
