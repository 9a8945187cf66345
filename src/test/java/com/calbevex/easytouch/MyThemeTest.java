/*
 * Installs two themes beside the default one and opens the installed-theme grid from the shop's
 * menu. It checks that a tap applies a theme and that edit mode deletes only a theme that is not
 * in use. marked reads the selection mark of a grid child; it treats the child index as the
 * adapter position, which holds while the grid is not scrolled.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.ui350.MyThemeActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;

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
import java.util.concurrent.Callable;

/** My themes: the installed themes, applying one, deleting one in edit mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyThemeTest {

	static boolean marked(GridView grid, int position) {
		return grid.getChildAt(position).findViewById(R.id.selected).getVisibility() == View.VISIBLE;
	}

	@Test
	public void myThemesListsAppliesAndDeletesInstalledThemes() throws Exception {
		ThemeSteps.server(0);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ThemeShopActivity shop = ThemeSteps.openShop().get();
		ThemeSteps.install("com.theme.green", ThemeSteps.themeFiles(Color.GREEN, Color.GREEN, 1));
		ThemeSteps.install("com.theme.red", ThemeSteps.themeFiles(Color.RED, Color.RED, 1));
		Shadows.shadowOf(shop).clickMenuItem(R.id.menu_mytheme);
		MyThemeActivity mine = Robolectric.buildActivity(MyThemeActivity.class,
				ThemeSteps.nextStartedActivity(MyThemeActivity.class)).setup().get();
		final GridView grid = (GridView) ThemeSteps.shown(mine.getWindow().getDecorView(), R.id.gv_my_themes);
		ThemeSteps.settle();
		// Three entries: the default theme first, then the two installed ones.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(mine.getString(R.string.default_theme_name),
				((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertTrue("the default theme is in use", marked(grid, 0));

		// a tap applies the theme
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Applying can finish in posted work, so the looper is idled until the mark moves to
		// position 1.
		assertTrue(ThemeSteps.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return marked(grid, 1);
			}
		}));
		assertEquals("com.theme.green", ThemeManager.getCurrentThemePackage(mine));
		assertFalse(marked(grid, 0));

		// a long press starts edit mode: the theme in use stays, another one is deleted
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
		ThemeSteps.settle();
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.iv_delete).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.iv_delete).getVisibility());
		Screens.save(mine.getWindow().getDecorView(), "my-themes-edit");
		// In edit mode, tapping the theme in use only shows the error toast. Tapping red then
		// removes it, which leaves two entries.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(mine.getString(R.string.toast_error_delete_theme), ShadowToast.getTextOfLatestToast());
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		ThemeSteps.settle();
		assertEquals(2, grid.getAdapter().getCount());
		// The paths are built by plain string concatenation, so they match the theme folders only
		// if getThemeDir ends with a separator.
		assertFalse(new File(ThemeManager.getThemeDir() + "com.theme.red").exists());
		assertTrue(new File(ThemeManager.getThemeDir() + "com.theme.green").isDirectory());
	}
}
