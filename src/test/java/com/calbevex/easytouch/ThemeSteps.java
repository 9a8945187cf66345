package com.calbevex.easytouch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.ThemeServer;

/** What the theme tests share: theme files for the stand-in server, waiting, opening the shop. */
final class ThemeSteps {

	/** A plain picture of one colour, as a PNG. */
	static byte[] png(int color, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A theme folder: button selector and pictures, panel and search bar, a colour, its version. */
	static Map<String, byte[]> themeFiles(int button, int panel, int version) throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("drawable/selector_btn_assistive.xml", ("<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">"
				+ "<item android:state_pressed=\"true\" android:drawable=\"@drawable/btn_assistive_pressed\"/>"
				+ "<item android:drawable=\"@drawable/btn_assistive_normal\"/></selector>").getBytes("UTF-8"));
		files.put("drawable-hdpi/btn_assistive_normal.png", png(button, 72));
		files.put("drawable-hdpi/btn_assistive_pressed.png", png(Color.BLACK, 72));
		files.put("drawable-hdpi/bg_touch.png", png(panel, 96));
		files.put("drawable-hdpi/search_panel.png", png(panel, 48));
		files.put("color/selector_color_icon.xml", ("<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">"
				+ "<item android:color=\"@color/color_icon_normal\"/></selector>").getBytes("UTF-8"));
		files.put("values/colors.xml", ("<resources><color name=\"color_icon_normal\">#" + Integer.toHexString(button)
				+ "</color></resources>").getBytes("UTF-8"));
		files.put("values/integers.xml", ("<resources><integer name=\"theme_version\">" + version
				+ "</integer></resources>").getBytes("UTF-8"));
		return files;
	}

	/** A theme downloaded before: its folder under the theme directory. */
	static void install(String packageName, Map<String, byte[]> files) throws Exception {
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			File target = new File(ThemeManager.getThemeDir() + packageName, file.getKey());
			target.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(target);
			out.write(file.getValue());
			out.close();
		}
	}

	/**
	 * A device with its storage mounted and room on it, and a theme server with count themes
	 * "Theme 1" .. (blue buttons, newest last) and the tabs All and Cartoon.
	 */
	static ThemeServer server(int count) throws Exception {
		// the theme hub keeps the application of this test, not one of an earlier test
		ThemeManager.init(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		ThemeServer server = ThemeServer.start();
		server.addSort(0, "en", "All");
		server.addSort(7, "en", "Cartoon");
		for (int i = 1; i <= count; i++) {
			server.addTheme("com.theme.t" + i, 1, Collections.singletonMap("en", "Theme " + i), new int[]{i % 2 == 0 ? 7 : 0},
					themeFiles(Color.rgb(0, 0, 200 + i), Color.rgb(0, 150, 0), 1), png(Color.rgb(200, i * 10, 0), 60));
		}
		return server;
	}

	/** Runs the main looper until done answers true (about five seconds at most). */
	static boolean idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets the app's threads and the main looper run for a short while. */
	static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** The next started service of that class, skipping others. */
	static Intent nextStartedService(Class<?> service) {
		Intent intent;
		do {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** The next started activity of that class, skipping others. */
	static Intent nextStartedActivity(Class<? extends Activity> activity) {
		Intent intent;
		do {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && !activity.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** The main screen's theme shop row opens the shop. */
	static ActivityController<ThemeShopActivity> openShop() {
		return openShop(Robolectric.buildActivity(ClientMainActivity.class).setup().get());
	}

	static ActivityController<ThemeShopActivity> openShop(ClientMainActivity main) {
		ThemeManager.init(RuntimeEnvironment.getApplication());
		main.findViewById(R.id.rl_activity_themeshop_title).performClick();
		return Robolectric.buildActivity(ThemeShopActivity.class, nextStartedActivity(ThemeShopActivity.class)).setup();
	}

	/** The views of that class inside root, in layout order. */
	static <T extends View> void collect(View root, Class<T> type, List<T> into) {
		if (type.isInstance(root)) {
			into.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				collect(((ViewGroup) root).getChildAt(i), type, into);
			}
		}
	}

	/** The first shown view with that id inside root, or null. */
	static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = shown(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
