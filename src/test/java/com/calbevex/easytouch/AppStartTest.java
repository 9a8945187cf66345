package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.MainSplashActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The app's start, as a user meets it: the launcher opens the splash, the first-run guide shows,
 * the user skips it, the main screen opens, its switch starts the service, which adds the floating
 * button; its theme shop row opens the shop with the themes of the stand-in theme server. Each
 * screen reached is drawn to target/screens/ (see the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

	@Test
	public void launcherReachesSplashGuideMainScreenAndFloatingButton() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the user has let the app draw over other apps
		ShadowSettings.setCanDrawOverlays(true);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALL_LOG);
		MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
		Screens.save(splash.getWindow().getDecorView(), "1-splash");

		// the splash shows for two seconds while its loader thread reads the installed apps
		Dialog guide = null;
		for (int i = 0; i < 100 && guide == null; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			guide = ShadowDialog.getLatestDialog();
		}
		assertNotNull("first run shows the guide", guide);
		assertTrue(guide.isShowing());
		Screens.save(guide.getWindow().getDecorView(), "2-guide");

		guide.findViewById(R.id.tv_skip_guide).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(AssistiveTouchLogic.isGuideShown(app));
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (next != null && !ClientMainActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("the guide goes on to the main screen", next);

		ActivityController<ClientMainActivity> mainScreen = Robolectric.buildActivity(ClientMainActivity.class, next).setup();
		ClientMainActivity main = mainScreen.get();
		Screens.save(main.getWindow().getDecorView(), "3-main");

		AppSteps.switchMain(main, true);
		Intent service = AppSteps.nextStartedService(EasyTouchService.class);
		assertNotNull("the switch starts the service", service);
		assertTrue(AssistiveTouchLogic.isAssistiveTouchEnabled());

		EasyTouchService touch = Robolectric.buildService(EasyTouchService.class, service).create().startCommand(0, 1).get();
		// the first start shows the contacts tip; the user closes it (contacts are granted) and the
		// panel set-up screen covers the main screen until it is done
		View button = AppSteps.waitForFloatingButton(mainScreen);
		assertNotNull("the service adds the floating button window", button);
		assertEquals(View.VISIBLE, button.getVisibility());
		Screens.save(button, "4-floating-button");
		assertFalse(touch.isPanelOpen);

		// the main screen's theme shop row opens the shop, which lists the stand-in server's themes
		ThemeSteps.server(6);
		ThemeShopActivity shop = ThemeSteps.openShop(main).get();
		final RecyclerView themes = ThemeDownloadTest.shownList(shop);
		ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) themes.getChildAt(0).findViewById(R.id.iv_cover)).getDrawable() instanceof BitmapDrawable;
			}
		});
		Screens.save(shop.getWindow().getDecorView(), "5-theme-shop");
	}
}
