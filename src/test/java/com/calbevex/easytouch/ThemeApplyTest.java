/*
 * Installs shop theme com.theme.t2 through the shop, applies it while the floating-button service
 * runs, and checks the new look by drawing drawables into small bitmaps and by reading views from
 * the shadow window manager. The setup turns on the service as the user would: overlay and contact
 * permissions, the main screen's switch, then the service built from the intent that switch
 * started. The shop steps reuse ThemeDownloadTest's helpers, so they act on the first theme row.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.Callable;

/** Applying an installed shop theme: the running service shows the theme's button, panel and colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeApplyTest {

	/** The colour in the middle of the drawable, without its alpha. */
	static int middle(Drawable drawable) {
		// A 20×20 canvas is enough because only the centre pixel is read; real pixels come from
		// the native graphics mode the class annotation selects.
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 20, 20);
		drawable.draw(new Canvas(bitmap));
		// Forcing the alpha byte to 0xff lets a half-transparent centre compare equal to an opaque
		// colour: a read of 0x800000CA becomes 0xFF0000CA, which is Color.rgb(0, 0, 202).
		return bitmap.getPixel(10, 10) | 0xff000000;
	}

	/** The panel window's view with that id. */
	static View panelView(int id) {
		// The floating button and the panel are each windows added through the window manager, so
		// the panel's views are found by searching every added window; the first window holding
		// the id wins, and null comes back when none does.
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view.findViewById(id) != null) {
				return view.findViewById(id);
			}
		}
		return null;
	}

	@Test
	public void applyInTheShopReskinsTheFloatingButtonAndPanel() throws Exception {
		ThemeSteps.server(2);
		ShadowSettings.setCanDrawOverlays(true);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALL_LOG);
		ActivityController<ClientMainActivity> mainScreen = Robolectric.buildActivity(ClientMainActivity.class).setup();
		AppSteps.switchMain(mainScreen.get(), true);
		Intent start = AppSteps.nextStartedService(EasyTouchService.class);
		Robolectric.buildService(EasyTouchService.class, start).create().startCommand(0, 1);
		assertNotNull(AppSteps.waitForFloatingButton(mainScreen));

		ThemeShopActivity shop = ThemeSteps.openShop(mainScreen.get()).get();
		final RecyclerView list = ThemeDownloadTest.shownList(shop);
		ThemeDownloadTest.download(list);
		assertTrue(ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Apply".equals(ThemeDownloadTest.buttonText(list));
			}
		}));
		// The same row button, now labelled Apply, applies the installed theme instead of
		// downloading it again.
		list.getChildAt(0).findViewById(R.id.theme_download).performClick();
		final int blue = Color.rgb(0, 0, 202);
		// The service redraws the button later, so the test polls until the background's centre
		// turns the theme's blue instead of checking once.
		assertTrue("the service shows the theme's button", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				View button = AppSteps.floatingButtonWindow();
				return button != null && middle(((com.calbevex.easytouch.pink.ui.FloatImageButton) button)
						.getFloatButton().getBackground()) == blue;
			}
		}));
		assertEquals("com.theme.t2", ThemeManager.getCurrentThemePackage(shop));
		// The panel's background and the search hint's text colour must follow the theme too.
		assertEquals(Color.rgb(0, 150, 0), middle(panelView(R.id.lay_easytouch_anim).getBackground()));
		assertEquals(blue, ((TextView) panelView(R.id.tv_search_hint)).getCurrentTextColor());
		// An empty button label is how the shop row marks the theme as in use.
		assertEquals("the shop marks it in use", "", ThemeDownloadTest.buttonText(list));
	}
}
