/*
 * Two Robolectric tests drive the theme editor, opened from the add button of the theme shop.
 * Robolectric records started activities and services without running them, so each step takes the
 * recorded intent and builds the next screen or service from it by hand. The second test picks a
 * gallery picture and crops it, downloads an icon pack from the theme server, and saves. It then
 * checks the files written into the new theme's folder and the My themes screen that opens. Steps
 * that finish asynchronously are polled with ThemeSteps.idleUntil until its condition holds.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;

import com.calbevex.common.download.DownloadService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.ui350.ClipPictureActivity;
import com.calbevex.easytouch.ui350.MyThemeActivity;
import com.calbevex.easytouch.ui350.ThemeEditActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ThemeServer;

/** The theme editor: a picture for the panel, an icon pack from the server, saved as a custom theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomThemeTest {

	@Test
	public void withNoIconPackOnTheServerTheIconPageOffersTheDefaultIcons() throws Exception {
		// The server gets no icon pack here, unlike in the second test, so the icon page can list
		// only its default entry.
		ThemeSteps.server(1);
		// The permission is granted before any screen is built, so the shop and the editor find it
		// already held.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ThemeSteps.openShop().get().findViewById(R.id.fab_addtheme).performClick();
		// The shop's click only records the intent; the editor is built from that recorded intent.
		ThemeEditActivity edit = Robolectric.buildActivity(ThemeEditActivity.class,
				ThemeSteps.nextStartedActivity(ThemeEditActivity.class)).setup().get();
		ThemeSteps.settle();
		((ViewPager) edit.findViewById(R.id.pager)).setCurrentItem(1);
		final RecyclerView list = (RecyclerView) ThemeSteps.shown(edit.getWindow().getDecorView(), R.id.gv_icon);
		assertTrue("only the default icons are listed", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// One child is the default entry alone; the second test expects two once a pack is
				// on the server.
				return list != null && list.getChildCount() == 1;
			}
		}));
	}

	@Test
	public void pictureAndIconPackMakeACustomThemeThatIsApplied() throws Exception {
		ThemeServer server = ThemeSteps.server(1);
		Map<String, byte[]> icons = new HashMap<String, byte[]>();
		icons.put("drawable-hdpi/selector_ic_home.png", ThemeSteps.png(Color.MAGENTA, 48));
		// The pack declares theme_version 3, the same version that is passed to addIconPack below.
		icons.put("values/integers.xml", "<resources><integer name=\"theme_version\">3</integer></resources>".getBytes("UTF-8"));
		server.addIconPack("com.icons.round", 3, icons, ThemeSteps.png(Color.MAGENTA, 48));
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ThemeShopActivity shop = ThemeSteps.openShop().get();
		Screens.save(shop.getWindow().getDecorView(), "theme-shop-add");
		shop.findViewById(R.id.fab_addtheme).performClick();
		final ThemeEditActivity edit = Robolectric.buildActivity(ThemeEditActivity.class,
				ThemeSteps.nextStartedActivity(ThemeEditActivity.class)).setup().get();
		ShadowActivity editor = Shadows.shadowOf(edit);
		ThemeSteps.settle();
		Screens.save(edit.getWindow().getDecorView(), "theme-editor");
		editor.clickMenuItem(R.id.menu_theme_edit);
		// Saving before any change shows the theme_edit_nothing toast and does not finish the
		// editor.
		assertEquals(edit.getString(R.string.theme_edit_nothing), ShadowToast.getTextOfLatestToast());

		// the panel picture: picked in the gallery, cropped
		edit.findViewById(R.id.btn_change_pic).performClick();
		ShadowActivity.IntentForResult pick = editor.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A real 600 px PNG of one colour is written where a gallery picture would be, so the crop
		// and the saved panel image can be checked by colour.
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.png");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		out.write(ThemeSteps.png(Color.rgb(255, 128, 0), 600));
		out.close();
		// The gallery's answer is simulated by returning a file Uri for the pick request.
		editor.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Accepting the picture makes the editor start a crop request for ClipPictureActivity.
		ShadowActivity.IntentForResult crop = editor.getNextStartedActivityForResult();
		assertEquals(ClipPictureActivity.class.getName(), crop.intent.getComponent().getClassName());
		final ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, crop.intent).setup().get();
		assertTrue("the picture is shown to crop", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// the screen draws the crop frame, which then places the picture
				Screens.draw(clip.getWindow().getDecorView());
				return ((ImageView) clip.findViewById(R.id.src_pic)).getDrawable() != null;
			}
		}));
		// The crop screen's confirm item shares the id menu_theme_edit, and clicking it finishes
		// the crop screen with a result.
		Shadows.shadowOf(clip).clickMenuItem(R.id.menu_theme_edit);
		assertTrue(clip.isFinishing());
		// The crop result must be handed back to the editor by hand, exactly as the pick result
		// was.
		editor.receiveResult(crop.intent, Shadows.shadowOf(clip).getResultCode(), Shadows.shadowOf(clip).getResultIntent());
		ThemeSteps.settle();

		// the icon pack: listed by the server, downloaded on a tap
		((ViewPager) edit.findViewById(R.id.pager)).setCurrentItem(1);
		final RecyclerView list = (RecyclerView) ThemeSteps.shown(edit.getWindow().getDecorView(), R.id.gv_icon);
		assertTrue("the icon packs are listed", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two children means the default entry plus the com.icons.round pack; the pack
				// sits at index 1, which is tapped next.
				return list != null && list.getChildCount() == 2;
			}
		}));
		list.getChildAt(1).performClick();
		// A one-element array lets the anonymous Callable store the intent it finds.
		final Intent[] download = new Intent[1];
		assertTrue(ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				download[0] = ThemeSteps.nextStartedService(DownloadService.class);
				return download[0] != null;
			}
		}));
		// The download service is started by hand with flags 0 and start id 1, because the editor
		// only recorded the start.
		Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1);
		assertTrue("the pack is downloaded and chosen", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The icon fragment's current theme becomes the pack name once the download has
				// completed.
				return edit.iconEditFragment.currentTheme.equals("com.icons.round");
			}
		}));
		// The pack must have been fetched exactly once.
		assertEquals(1, server.downloads("com.icons.round"));

		// saving makes the custom theme and applies it
		editor.clickMenuItem(R.id.menu_theme_edit);
		assertTrue(ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		}));
		// Saving must have made a custom theme the current one.
		String theme = ThemeManager.getCurrentThemePackage(edit);
		assertTrue(theme, ThemeManager.isCustomTheme(theme));
		File folder = new File(ThemeManager.getThemeDir() + theme);
		assertTrue(new File(folder, "drawable-hdpi/selector_ic_home.png").isFile());
		// bg_touch.png is cut from the cropped picture. Because the picture is one colour, its
		// centre pixel (width / 2, height / 2) must be the picture's orange, rgb 255, 128, 0.
		Bitmap panel = BitmapFactory.decodeFile(new File(folder, "drawable-hdpi/bg_touch.png").getPath());
		assertEquals(Color.rgb(255, 128, 0), panel.getPixel(panel.getWidth() / 2, panel.getHeight() / 2));

		// Saving started MyThemeActivity, which is built from that recorded intent.
		MyThemeActivity mine = Robolectric.buildActivity(MyThemeActivity.class,
				ThemeSteps.nextStartedActivity(MyThemeActivity.class)).setup().get();
		ThemeSteps.settle();
		GridView custom = (GridView) ThemeSteps.shown(mine.getWindow().getDecorView(), R.id.gv_my_themes);
		assertNotNull("My themes opens on the custom tab", custom);
		// The custom tab holds exactly the one theme just saved, and its entry at position 0 must
		// pass MyThemeTest.marked.
		assertEquals(1, custom.getAdapter().getCount());
		assertTrue(MyThemeTest.marked(custom, 0));
	}
}
