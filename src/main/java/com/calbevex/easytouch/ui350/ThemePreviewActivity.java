/*
 * Shows one shop theme passed in the intent and drives a single action button through the theme's
 * status codes. updateButton picks the code and label from the theme folder and the theme in use.
 * onClick applies an installed theme or starts a download through a ThemeShowAdapter that holds
 * only this theme. Purchase and download broadcasts for this package install the files on a worker
 * thread and then post to handler, which ends in updateButton, just as the applyTheme reply does.
 */
package com.calbevex.easytouch.ui350;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter350.ThemeShowAdapter;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.ImageLoaderHolder;
import com.calbevex.simpletools.common.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows one shop theme ("themeBean"): cover, panel and search bar pictures, author and changes,
 * with one button that downloads, applies or shows the theme in use. Opened from the shop list
 * and from a push message ("pushTheme_flag", "pushTheme", "messageid").
 */
public class ThemePreviewActivity extends BaseActivity implements View.OnClickListener {
    private PushTheme theme;
    private Button actionButton;
    /**
     * Holds a list with only this theme and is used just to start its download.
     */
    private ThemeShowAdapter downloader;

    /** 10005 from ThemeManager.applyTheme: the theme is applied. */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends here, including the empty message 0 posted after the files are
            // installed, so the button is always refreshed.
            if (msg.what == 10005) {
                ThemeManager.changeTheme(ThemePreviewActivity.this, (String) msg.obj);
            }
            updateButton();
        }
    };

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            PushTheme done = (PushTheme) intent.getSerializableExtra("theme");
            // Broadcasts are matched by package name, so those for other themes are ignored.
            if (done == null || !done.packageName.equals(theme.packageName)) {
                return;
            }
            if ("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL".equals(intent.getAction())) {
                // Leaving status 6 would keep the button disabled on downloading; with 1,
                // updateButton checks the purchase again and offers the download.
                theme.status = 1;
                updateButton();
                return;
            }
            // Purchase success and download success both install the files off the main thread;
            // message 0 then lets handler refresh the button on the main thread.
            new Thread() {
                @Override
                public void run() {
                    ThemeManager.getInstance().installThemeFiles(context, theme);
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_preview);
        theme = (PushTheme) getIntent().getSerializableExtra("themeBean");
        // With no theme there is nothing to show; the receiver is not registered on this path, and
        // onDestroy relies on that.
        if (theme == null) {
            finish();
            return;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(theme.name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageLoaderHolder.initImageLoader(this).displayImage(theme.coverUrl, (ImageView) findViewById(R.id.iv_cover), ImageLoaderHolder.config);
        ImageLoaderHolder.initImageLoader(this).displayImage(theme.panelUrl, (ImageView) findViewById(R.id.iv_panel), ImageLoaderHolder.config);
        ImageLoaderHolder.initImageLoader(this).displayImage(theme.searchUrl, (ImageView) findViewById(R.id.iv_search), ImageLoaderHolder.config);
        ((TextView) findViewById(R.id.tv_name)).setText(theme.name);
        // A theme without its own author is the official one.
        String author = TextUtils.isEmpty(theme.author) ? theme.officialName : theme.author;
        ((TextView) findViewById(R.id.tv_author)).setText(getString(R.string.theme_preview_author, author));
        ((TextView) findViewById(R.id.tv_download_count)).setText(theme.downloadCount);
        ((TextView) findViewById(R.id.tv_changelog)).setText(theme.changelog);
        actionButton = (Button) findViewById(R.id.btn_theme_action);
        actionButton.setOnClickListener(this);

        ArrayList<PushTheme> single = new ArrayList<PushTheme>();
        single.add(theme);
        // The push extras are passed on as read; getStringExtra gives null and getBooleanExtra
        // gives false when the screen was opened without them.
        downloader = new ThemeShowAdapter(this, single, getIntent().getBooleanExtra("pushTheme_flag", false),
                getIntent().getStringExtra("pushTheme"), getIntent().getStringExtra("messageid"), handler);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS");
        filter.addAction("com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC");
        filter.addAction("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL");
        // Stays registered for the whole life of the screen and is removed in onDestroy.
        registerReceiver(downloadReceiver, filter);
        updateButton();
    }

    @Override
    protected void onDestroy() {
        // Matches onCreate, which returns before registering when no theme was passed.
        if (theme != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    /** In use, installed (apply), downloading, or to be downloaded. */
    private void updateButton() {
        // A theme counts as installed when a folder named after its package exists in the theme
        // folder. This check comes before the stored status, so a finished download shows as apply
        // or in use.
        boolean installed = new File(ThemeManager.getThemeDir() + theme.packageName).isDirectory();
        if (installed && theme.packageName.equals(ThemeManager.getCurrentThemePackage(this))) {
            theme.status = 5;
            actionButton.setText(R.string.theme_preview_in_use);
            actionButton.setEnabled(false);
        } else if (installed) {
            theme.status = 3;
            actionButton.setText(R.string.theme_preview_apply);
            actionButton.setEnabled(true);
        } else if (theme.status == 6) {
            actionButton.setText(R.string.theme_preview_downloading);
            actionButton.setEnabled(false);
        } else {
            // Otherwise the code is worked out again: 2 when ThemeManager reports the theme
            // bought, else 1, each with its own label.
            theme.status = ThemeManager.isPurchased(this, theme) ? 2 : 1;
            actionButton.setText(theme.status == 2 ? R.string.activity_theme_market_status_bought : R.string.free);
            actionButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only 3, 1 and 2 act; for 5 and 6 the button is disabled.
        if (theme.status == 3) {
            ThemeManager.getInstance().applyTheme(0, handler, this, ThemeManager.getThemeType(this), theme.packageName);
        } else if (theme.status == 1 || theme.status == 2) {
            // A free theme is "bought" by its first download.
            downloader.startThemeDownload(theme, 0, theme.status == 1);
            // Reads the state again right after the download starts.
            updateButton();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
