/*
 * Exercises the theme shop against a theme server each test sets up: the paged theme list with its
 * tabs, covers and loading at the end of the list, the search screen under a Chinese locale
 * leading to a preview, and the error view with its retry. Each test polls with
 * ThemeSteps.idleUntil, because pages and pictures arrive later. Robolectric does not launch the
 * screens the shop starts, so each one is built from the intent the shop recorded. Native graphics
 * makes loaded bitmaps hold real pixels the tests can read.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter350.ThemeShowAdapter;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.ui350.ThemePreviewActivity;
import com.calbevex.easytouch.ui350.ThemeSearchActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ThemeServer;

/** The theme shop: tabs and pages of themes from the theme server, covers, search, preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeShopTest {

	@Test
	public void shopFromMainScreenShowsServerTabsThemesAndCovers() throws Exception {
		ThemeSteps.server(12);
		final ThemeShopActivity shop = ThemeSteps.openShop().get();
		final RecyclerView list = (RecyclerView) ThemeSteps.shown(shop.getWindow().getDecorView(), R.id.lv_theme);
		assertNotNull(list);
		assertTrue("the first page arrives", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
			}
		}));
		// With 12 themes on the server only 10 arrive in the first page, so the page size is 10
		// and the other 2 wait for the end of the list.
		assertEquals(10, list.getAdapter().getItemCount());
		TabLayout tabs = (TabLayout) shop.findViewById(R.id.tab_layout);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Cartoon", tabs.getTabAt(1).getText().toString());
		// The first row shows Theme 12, so the list starts with the highest-numbered theme.
		assertEquals("Theme 12", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		final ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.iv_cover);
		assertTrue("the cover is loaded", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cover.getDrawable() instanceof BitmapDrawable;
			}
		}));
		Bitmap picture = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		// The cover's pixels are compared directly, which works only because native graphics is
		// on.
		assertEquals(Color.rgb(200, 120, 0), picture.getPixel(1, 1));

		// scrolling to the end loads the next page, then finds no more
		list.scrollBy(0, 100000);
		// Scrolling by far more than the list's height jumps to its end and triggers the next
		// page: 10 from the first page plus the remaining 2 gives 12.
		assertTrue("the second page is appended", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getItemCount() == 12;
			}
		}));
		// A second scroll to the end asks again and must find nothing, leaving the count at 12
		// instead of repeating a page.
		list.scrollBy(0, 100000);
		ThemeSteps.settle();
		assertEquals(12, list.getAdapter().getItemCount());

		// the Cartoon tab loads the themes of its sort
		tabs.getTabAt(1).select();
		final List<RecyclerView> lists = new ArrayList<RecyclerView>();
		final ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
		assertTrue("the tab's page arrives", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// the screen draws while the pager scrolls to the page
				Screens.draw(shop.getWindow().getDecorView());
				// The pager stands on page 1 once it has scrolled one page width plus the page
				// margin; for example a 720-pixel pager with no margin must be at 720. Until then
				// it is still moving, so the lists are not read yet.
				if (pager.getScrollX() != pager.getWidth() + pager.getPageMargin()) {
					return false;
				}
				// The list is rebuilt on every poll, because the pager can create page views
				// between polls.
				lists.clear();
				ThemeSteps.collect(shop.getWindow().getDecorView(), RecyclerView.class, lists);
				// Index 1 is taken as the Cartoon tab's list, index 0 being the first tab's.
				return lists.size() > 1 && lists.get(1).getAdapter() != null && lists.get(1).getAdapter().getItemCount() > 0;
			}
		}));
		// one more frame ends the pager's scroll, and the shop resumes the image loader it paused
		ThemeSteps.settle();
		Screens.draw(shop.getWindow().getDecorView());
		ArrayList<PushTheme> cartoon = ((ThemeShowAdapter) lists.get(1).getAdapter()).themes;
		// The test expects the Cartoon sort to hold exactly the six even-numbered themes of the
		// twelve; the number is parsed from the text after "Theme ".
		assertEquals(6, cartoon.size());
		for (PushTheme theme : cartoon) {
			assertEquals(0, Integer.parseInt(theme.name.substring("Theme ".length())) % 2);
		}
	}

	@Test
	@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
	public void searchFindsThemesInTheDeviceLanguageAndPreviewShowsOne() throws Exception {
		ThemeServer server = ThemeSteps.server(3);
		Map<String, String> names = new HashMap<String, String>();
		names.put("en", "Ocean Blue");
		names.put("cn", "\u6d77\u6d0b\u84dd");
		// Besides the three numbered themes, com.theme.ocean carries an "en" and a "cn" name;
		// under the zh-rCN locale the shop is expected to search and show the "cn" one.
		server.addTheme("com.theme.ocean", 2, names, new int[]{0}, ThemeSteps.themeFiles(Color.BLUE, Color.CYAN, 2),
				ThemeSteps.png(Color.BLUE, 60));
		ActivityController<ThemeShopActivity> shop = ThemeSteps.openShop();
		// The search screen opens from the action bar's menu item and is then built from the
		// intent that click recorded.
		Shadows.shadowOf(shop.get()).clickMenuItem(R.id.ab_search);
		ThemeSearchActivity search = Robolectric.buildActivity(ThemeSearchActivity.class,
				ThemeSteps.nextStartedActivity(ThemeSearchActivity.class)).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.et_search);
		keyword.setText("zzz");
		// Calling onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final TextView message = (TextView) search.findViewById(R.id.tv_message);
		assertTrue("nothing matches", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return message.isShown();
			}
		}));
		// With no match the message shows the theme_search_empty string in place of a list.
		assertEquals(search.getString(R.string.theme_search_empty), message.getText().toString());
		// The keyword is the first two characters of the "cn" name, so a partial match must be
		// enough to find the theme.
		keyword.setText("\u6d77\u6d0b");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final RecyclerView list = (RecyclerView) search.findViewById(R.id.lv_theme);
		assertTrue("the search answers", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		}));
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("\u6d77\u6d0b\u84dd", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

		list.getChildAt(0).performClick();
		ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class,
				ThemeSteps.nextStartedActivity(ThemePreviewActivity.class)).setup().get();
		assertEquals("\u6d77\u6d0b\u84dd", ((TextView) preview.findViewById(R.id.tv_name)).getText().toString());
		// A theme that is not installed is offered as free in the preview's action button.
		assertEquals(search.getString(R.string.free), ((Button) preview.findViewById(R.id.btn_theme_action)).getText().toString());
		final ImageView panel = (ImageView) preview.findViewById(R.id.iv_panel);
		assertTrue("the panel picture is loaded", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return panel.getDrawable() instanceof BitmapDrawable;
			}
		}));
		// The preview's panel picture is expected to carry the second colour given to themeFiles,
		// CYAN, not the cover's BLUE.
		assertEquals(Color.CYAN, ((BitmapDrawable) panel.getDrawable()).getBitmap().getPixel(1, 1));
	}

	@Test
	public void aServerThatDoesNotAnswerShowsTheErrorAndATapLoadsAgain() throws Exception {
		// With the server stopped, the first page request gets no answer and the shop must show
		// its error view.
		ThemeServer.stop();
		final ThemeShopActivity shop = ThemeSteps.openShop().get();
		assertTrue("the first page fails", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ThemeSteps.shown(shop.getWindow().getDecorView(), R.id.re_error) != null;
			}
		}));
		View error = ThemeSteps.shown(shop.getWindow().getDecorView(), R.id.re_error);
		assertEquals(shop.getString(R.string.error_load_theme1), ((TextView) error.findViewById(R.id.tv_error1)).getText().toString());

		// The server is started again before the tap, so the retry finds its three themes.
		ThemeSteps.server(3);
		error.performClick();
		final RecyclerView list = (RecyclerView) ThemeSteps.shown(shop.getWindow().getDecorView(), R.id.lv_theme);
		assertTrue("the retry loads the themes", ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 3;
			}
		}));
	}
}
