/*
 * Lets the user build a custom theme on two pager pages and saves it as a new theme folder. The
 * panel fragment keeps the panel and search bar bitmaps, and the icon fragment keeps the chosen
 * pack name in currentTheme. PreviewView shows the result and stays hidden until refreshPreview is
 * called. ThemeEditPageListener loads the icon list, guided by the static iconPageNeedsLoad flag.
 * Saving runs only after modified is set: saveTheme writes the folder, then
 * ThemeManager.applyTheme replies to handler, which switches to the new theme and closes the
 * screen.
 */
package com.calbevex.easytouch.ui350;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.ui.ThemeFloatPanelEditFragment;
import com.calbevex.easytouch.pink.ui.ThemeIconEditFragment;
import com.calbevex.easytouch.pink.util.BitmapUtils;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The custom theme editor: page 0 changes the floating panel and search bar pictures, page 1
 * picks the icon pack. Saving writes a new custom theme under ThemeManager.getThemeDir() (the
 * chosen icons plus the two pictures, rounded as set) and applies it.
 */
public class ThemeEditActivity extends BaseActivity {
    private static final String TAG = "ThemeEditActivity";
    /**
     * The pager adapter, the tab titles and ThemeEditPageListener all compare positions against
     * this value; position 1 gives the icon fragment, and 0 or any other position gives the panel
     * fragment.
     */
    static final int ICON_PAGE = 1;

    /** The icon list is loaded the first time its page is shown. */
    public static boolean iconPageNeedsLoad = true;
    /** Set by the first icon pack choice. */
    public static boolean sThemeEdited = false;
    /** Set once the preview has been refreshed during a drag of a corner seek bar. */
    public static boolean previewUpdated = false;

    /** Something was changed, so there is a theme to save. */
    public boolean modified = false;
    public ThemeFloatPanelEditFragment mThemeFloatPanelEditFragment;
    public ThemeIconEditFragment iconEditFragment;
    public PreviewView previewView;
    /**
     * Folder name of the last save; saveTheme sets it before applyTheme is called, and handler
     * reads it again to switch to that theme.
     */
    private String savedTheme;

    /** From ThemeManager.applyTheme: 10005, the saved theme is applied and the editor closes. */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any code other than 10005 leaves the editor open with modified still true, so
            // pressing save again writes a further folder under a new time-based name.
            if (msg.what != 10005) {
                // Saved but not applied: it can still be applied from My themes.
                Toast.makeText(ThemeEditActivity.this, R.string.error_load_theme1, Toast.LENGTH_SHORT).show();
                return;
            }
            ThemeManager.changeTheme(ThemeEditActivity.this, savedTheme);
            // When opened from My themes, the caller gets RESULT_OK; when opened elsewhere, My
            // themes is started with refresh so the new theme shows in its list.
            if (getIntent().getBooleanExtra("frommytheme", false)) {
                setResult(Activity.RESULT_OK);
            } else {
                Intent intent = new Intent(ThemeEditActivity.this, MyThemeActivity.class);
                intent.putExtra("refresh", true);
                startActivity(intent);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_edit);
        // The three flags are static, so they keep the values of an earlier editor; resetting them
        // here makes the icon list load again on this editor's first visit to the icon page.
        iconPageNeedsLoad = true;
        sThemeEdited = false;
        previewUpdated = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.dialog_info_custom_theme);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The preview is added to the layout but starts hidden, so nothing shows before the first
        // edit.
        previewView = new PreviewView(this);
        ((FrameLayout) findViewById(R.id.lay_theme_preview)).addView(previewView);

        mThemeFloatPanelEditFragment = ThemeFloatPanelEditFragment.newInstance();
        iconEditFragment = ThemeIconEditFragment.newInstance();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Both fragments are created once in onCreate and handed out by position, so the pager
        // shows the same instances whose fields saveTheme reads.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == ICON_PAGE ? iconEditFragment : mThemeFloatPanelEditFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == ICON_PAGE ? R.string.theme_edit_icons : R.string.custom_floating_panel);
            }
        });
        // The icon packs are loaded on the first selection of the icon page, not when the screen
        // opens.
        pager.addOnPageChangeListener(new ThemeEditPageListener(this));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);
    }

    /** The first icon pack choice makes the theme worth saving. */
    public void onThemeEdited() {
        modified = true;
        refreshPreview();
    }

    /**
     * Called after an edit: it shows the preview if it is still hidden and redraws it.
     */
    public void refreshPreview() {
        previewView.setVisibility(View.VISIBLE);
        previewView.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.theme_edit, menu);
        MenuItem save = menu.findItem(R.id.menu_theme_edit);
        save.setIcon(R.drawable.ic_save);
        save.setTitle(R.string.theme_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_theme_edit) {
            // When nothing was changed, no folder is written and only the toast appears.
            if (!modified) {
                Toast.makeText(this, R.string.theme_edit_nothing, Toast.LENGTH_SHORT).show();
            } else if (saveTheme()) {
                // applyTheme answers through handler, and only its 10005 reply finishes the
                // editor.
                ThemeManager.getInstance().applyTheme(0, handler, this, "custom", savedTheme);
            } else {
                Toast.makeText(this, R.string.theme_save_failed, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Writes the custom theme folder; false when it could not be written. */
    private boolean saveTheme() {
        // The current time in milliseconds gives each save its own folder name, so a later save
        // does not overwrite an earlier custom theme.
        savedTheme = ThemeManager.CUSTOM_THEME_PREFIX + System.currentTimeMillis();
        File folder = new File(ThemeManager.getThemeDir() + savedTheme);
        try {
            String icons = iconEditFragment.currentTheme;
            // The chosen pack is looked for in three places in turn: the download folder, the
            // app's private files and the theme folder; the first directory found is used.
            File source = new File(ThemeManager.getDownloadDir() + icons);
            if (!source.isDirectory()) {
                source = new File(getFilesDir(), icons == null ? "" : icons);
            }
            if (!source.isDirectory()) {
                source = new File(ThemeManager.getThemeDir() + icons);
            }
            // Icons are copied only for a named pack that is not built in and was found on disk;
            // otherwise the new folder holds just the two pictures and integers.xml.
            if (icons != null && !ThemeManager.isBuiltInTheme(icons) && source.isDirectory()) {
                ThemeManager.getInstance().copyFiles(this, source.getPath(), folder.getPath());
            }
            // mkdirs also creates the theme folder itself; if it fails, opening the picture files
            // throws IOException and the catch below runs.
            File pictures = new File(folder, "drawable-hdpi");
            pictures.mkdirs();
            // Each picture is skipped when the panel fragment holds no bitmap for it; the corner
            // percents come from the stored preferences.
            writePicture(mThemeFloatPanelEditFragment.panelBitmap, AssistiveTouchLogic.getPrefInt("panelCorner"), new File(pictures, "bg_touch.png"));
            writePicture(mThemeFloatPanelEditFragment.searchBitmap, AssistiveTouchLogic.getPrefInt("searchCorner"), new File(pictures, "search_panel.png"));
            File values = new File(folder, "values");
            values.mkdirs();
            // The writer is closed in finally, so the file is released even when the write throws.
            FileWriter writer = new FileWriter(new File(values, "integers.xml"));
            try {
                writer.write("<resources>\n    <integer name=\"theme_version\">13</integer>\n</resources>\n");
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, e);
            // A failed save removes the partly written folder, so no incomplete theme is left in
            // the theme folder.
            ThemeManager.deleteFile(folder);
            return false;
        }
    }

    /** The picture rounded by corner percent (0 to 100 of half its height), as PNG. */
    private static void writePicture(Bitmap bitmap, int corner, File file) throws IOException {
        if (bitmap == null) {
            return;
        }
        // The radius is height times corner over 200. For example, a 300 px high picture with
        // corner 50 gets 300 * 50 / 200 = 75 px, which is half of its 150 px half-height. Corner
        // 100 gives the full half-height, and abs turns a negative setting positive.
        Bitmap rounded = BitmapUtils.getRoundedCornerBitmap(bitmap, Math.abs(bitmap.getHeight() * corner / 200));
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect here.
            rounded.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** The panel as it will look: the search bar picture above the panel picture. */
    public static final class PreviewView extends LinearLayout {
        private final ImageView searchView;
        private final ImageView panelView;

        public PreviewView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            // Stays hidden until refreshPreview first makes it visible.
            setVisibility(GONE);
            // Every size follows this one dimension: with 300 px the search bar is 300 by 50, the
            // gap above the panel is 10 and the panel is 300 by 300.
            int size = context.getResources().getDimensionPixelSize(R.dimen.theme_edit_preview_size);
            searchView = new ImageView(context);
            searchView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(searchView, new LayoutParams(size, size / 6));
            panelView = new ImageView(context);
            panelView.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams panelParams = new LayoutParams(size, size);
            panelParams.topMargin = size / 30;
            addView(panelView, panelParams);
            ThemeManager manager = ThemeManager.getInstance();
            // Loads through ThemeManager the drawables named like the two files saveTheme writes,
            // search_panel and bg_touch.
            searchView.setImageDrawable(manager.loadDrawable(context, "drawable-hdpi", "search_panel"));
            panelView.setImageDrawable(manager.loadDrawable(context, "drawable-hdpi", "bg_touch"));
        }

        public void setPanelBitmap(Bitmap bitmap) {
            // Wrapping the bitmap with this view's resources makes the drawable use the screen
            // density; both setters work the same way.
            panelView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }

        public void setSearchBitmap(Bitmap bitmap) {
            searchView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }
}
