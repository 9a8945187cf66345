/*
 * Drives the download button of the shop's first theme row and follows the download through:
 * DownloadService is built from the intent the tap started, the fetched zip ends up unpacked under
 * the theme directory, and the row's label moves between Free, Update and Apply. The static
 * helpers are shared with ThemeApplyTest and all work on the list's first child, so the theme
 * under test has to be in the first row. Each test sets up its own theme server and polls through
 * ThemeSteps.idleUntil, because loading, downloading and unpacking finish later.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calbevex.common.download.DownloadService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.server.UserThemeSync;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.device.id.util.DeviceIdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.ThemeServer;

/** A shop theme's download button: DownloadService fetches the zip, the theme receiver unpacks it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeDownloadTest {

	/** The shop's list once its first page is shown. */
	static RecyclerView shownList(ThemeShopActivity shop) throws Exception {
		// Rows appear only after the first page has been fetched and bound, so an empty list right
		// after opening the shop is expected; the assertion fails if no row appears within
		// idleUntil's wait.
		final RecyclerView list = (RecyclerView) ThemeSteps.shown(shop.getWindow().getDecorView(), R.id.lv_theme);
		assertTrue(ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		}));
		return list;
	}

	/** Taps the download button of the first theme and runs the download service it starts. */
	static void download(RecyclerView list) {
		list.getChildAt(0).findViewById(R.id.theme_download).performClick();
		// Robolectric records started services without running them, so the intent the click
		// recorded is turned into a DownloadService and given one start command.
		Intent download = ThemeSteps.nextStartedService(DownloadService.class);
		assertNotNull("the button starts the download service", download);
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
	}

	static String buttonText(RecyclerView list) {
		return ((TextView) list.getChildAt(0).findViewById(R.id.btn_txt)).getText().toString();
	}

	@Test
	public void downloadButtonFetchesUnpacksAndMarksTheThemeInstalled() throws Exception {
		final ThemeServer server = ThemeSteps.server(2);
		ThemeShopActivity shop = ThemeSteps.openShop().get();
		final RecyclerView list = shownList(shop);
		assertEquals("Free", buttonText(list));

		download(list);
		final File folder = new File(ThemeManager.getThemeDir() + "com.theme.t2");
		assertTrue("the theme is unpacked and marked installed", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return folder.isDirectory() && "Apply".equals(buttonText(list));
			}
		}));
		assertTrue(new File(folder, "drawable-hdpi/bg_touch.png").isFile());
		// Exactly one fetch of the zip is expected; a repeated download would show here as 2.
		assertEquals(1, server.downloads("com.theme.t2"));
		boolean complete = false;
		// Any single broadcast reaching 100 sets the flag; intents without a progress extra read
		// as 0 and never count.
		for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			complete |= "com.calbevex.easytouch.pink.ACTION_THEME_DOWNLOAD_PROGRESS".equals(sent.getAction())
					&& sent.getIntExtra("progress", 0) == 100;
		}
		assertTrue("progress reached 100", complete);
		// The server keeps installed themes per device id, so the same id is used to look up what
		// was uploaded.
		final String uuid = DeviceIdProvider.getDeviceId(shop);
		assertTrue("the device's themes are sent to the server", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.userThemes(uuid).contains("com.theme.t2");
			}
		}));
	}

	@Test
	public void themesTheServerKeepsForThisDeviceAreFetchedOnTheMainScreen() throws Exception {
		// No shop themes are needed here; the server only has to hold the list uploaded for this
		// device.
		final ThemeServer server = ThemeSteps.server(0);
		Context app = RuntimeEnvironment.getApplication();
		// a former installation on this device sent its themes
		UserThemeSync.uploadUserThemes(app, new String[]{"com.theme.kept"});
		// Opening the main screen alone has to bring the kept theme back into the saved list;
		// nothing in this test installs it.
		Robolectric.buildActivity(ClientMainActivity.class).setup();
		assertTrue(ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ThemeManager.getInstance().getSavedAppList(RuntimeEnvironment.getApplication()).contains("com.theme.kept");
			}
		}));
	}

	@Test
	public void aThemeTheServerNoLongerHasFailsAndStaysFree() throws Exception {
		ThemeServer server = ThemeSteps.server(2);
		ThemeShopActivity shop = ThemeSteps.openShop().get();
		final RecyclerView list = shownList(shop);
		// The theme is removed after the list is shown, so the row still offers it but the fetch
		// fails.
		server.remove("com.theme.t2");

		download(list);
		final NotificationManager notifications = (NotificationManager) shop.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue("the failure is notified", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(notifications).size() > 0;
			}
		}));
		// Queued work is let run before the toast, the label and the folder are read.
		ThemeSteps.settle();
		assertEquals("Theme 2 could not be downloaded.", ShadowToast.getTextOfLatestToast());
		assertEquals("Free", buttonText(list));
		// A failed download must leave no theme folder behind.
		assertFalse(new File(ThemeManager.getThemeDir() + "com.theme.t2").exists());
	}

	@Test
	public void anOlderInstalledVersionIsOfferedAsUpdateAndReplaced() throws Exception {
		ThemeServer server = ThemeSteps.server(1);
		server.addTheme("com.theme.new", 2, Collections.singletonMap("en", "New"), new int[]{0},
				ThemeSteps.themeFiles(Color.YELLOW, Color.YELLOW, 2), ThemeSteps.png(Color.YELLOW, 60));
		// The server offers version 2 of com.theme.new while the device already holds files built
		// for version 1, which is what should turn the label into Update instead of Free.
		ThemeSteps.install("com.theme.new", ThemeSteps.themeFiles(Color.GRAY, Color.GRAY, 1));
		final RecyclerView list = shownList(ThemeSteps.openShop().get());
		assertTrue(ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Update".equals(buttonText(list));
			}
		}));

		download(list);
		assertTrue("the new version replaces the old one", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Apply".equals(buttonText(list));
			}
		}));
		// After the replacement the installed version reads as the server's 2, not the old 1.
		assertEquals(2, ThemeManager.getThemeVersion("com.theme.new"));
	}
}
