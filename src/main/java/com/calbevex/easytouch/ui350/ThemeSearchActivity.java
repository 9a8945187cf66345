/*
 * Searches the theme shop by a typed keyword and lists the results in a two-column grid that loads
 * more pages as it scrolls. search starts a KeywordListLoader load from -1, and onLoadMore
 * continues from the value in SharedState.integerOverrides. onItemsLoaded appends each page to
 * themes, the list the ThemeShowAdapter shows. markStatuses sets each theme's shop mark from disk,
 * running downloads and purchases. It runs on every resume, on the broadcasts received while the
 * screen is resumed, and after a theme is applied.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevex.common.download.DownloadRegistry;
import com.calbevex.common.download.DownloadService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter350.ThemeShowAdapter;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.helper.KeywordListLoader;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.ui.lmview.AnimRFGridLayoutManager;
import com.calbevex.easytouch.pink.ui.lmview.AnimRFRecyclerView;
import com.calbevex.easytouch.pink.ui.lmview.SpacesItemDecoration;
import com.calbevex.easytouch.pink.util.SharedState;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;

import java.io.File;
import java.util.ArrayList;

/**
 * Searches the theme shop by keyword. Results page on as the list is scrolled; the weight of the
 * last result (kept under 0 in SharedState.integerOverrides) is where the next page begins.
 */
public class ThemeSearchActivity extends BaseActivity implements KeywordListLoader.KeywordLoadCallback,
        AnimRFRecyclerView.LoadDataListener, TextView.OnEditorActionListener {
    private EditText keywordView;
    private AnimRFRecyclerView recyclerView;
    private View progressView;
    private TextView messageView;
    private ThemeShowAdapter adapter;
    /**
     * The list handed to the adapter; only a new search clears it, and it grows page by page.
     */
    private final ArrayList<PushTheme> themes = new ArrayList<PushTheme>();
    private KeywordListLoader loader;
    /**
     * The last searched text; it stays empty until the first search, which keeps onLoadMore from
     * loading.
     */
    private String keyword = "";

    /** 10005 from ThemeManager.applyTheme through the adapter: the theme is applied. */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10005) {
                ThemeManager.changeTheme(ThemeSearchActivity.this, (String) msg.obj);
                // All results are marked again, so the theme that was in use drops from 5 to 3 and
                // the applied one gets 5.
                markStatuses(themes);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /** Keeps the marks of the results up to date while they download. */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress broadcasts only redraw the list; the other actions change what is on disk
            // or bought, so the statuses are worked out again first.
            if (!"com.calbevex.easytouch.pink.ACTION_THEME_DOWNLOAD_PROGRESS".equals(intent.getAction())) {
                markStatuses(themes);
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS");
        filter.addAction("com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC");
        filter.addAction("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL");
        filter.addAction("com.calbevex.easytouch.pink.ACTION_THEME_DOWNLOAD_PROGRESS");
        // Registered here and removed in onPause, so broadcasts reach the list only while it is in
        // front; the marking below catches changes made in the meantime.
        registerReceiver(downloadReceiver, filter);
        markStatuses(themes);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        keywordView = (EditText) findViewById(R.id.et_search);
        keywordView.setOnEditorActionListener(this);
        progressView = findViewById(R.id.progress);
        messageView = (TextView) findViewById(R.id.tv_message);
        recyclerView = (AnimRFRecyclerView) findViewById(R.id.lv_theme);
        recyclerView.setLayoutManager(new AnimRFGridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycleview_item_spacing)));
        recyclerView.setLoadDataListener(this);
        // Built without push extras, unlike on the preview screen; applyTheme replies come back to
        // handler.
        adapter = new ThemeShowAdapter(this, themes, false, null, null, handler);
        recyclerView.setAdapter(adapter);
        loader = new KeywordListLoader(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL is what a hardware Enter key reports, and it comes with an event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
            // A key press sends both down and up events; searching only on down runs one search,
            // while true is still returned for both so the key is consumed.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                search(v.getText().toString().trim());
            }
            return true;
        }
        return false;
    }

    private void search(String text) {
        // Blank text keeps the previous results and keyword.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        keyword = text;
        // themes is cleared and the adapter set again, so the grid is empty before any new results
        // arrive.
        themes.clear();
        recyclerView.setAdapter(adapter);
        messageView.setVisibility(View.GONE);
        // When offline, the message is shown and no load starts, though keyword is already
        // updated.
        if (!ConnectionChecker.isNetworkAvailable(this)) {
            messageView.setText(R.string.str_net_not_connect);
            messageView.setVisibility(View.VISIBLE);
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        // -1 asks for the first page; onItemsLoaded recognizes the first page by that same value.
        loader.startLoad(this, -1, keyword);
    }

    @Override
    public void onLoadMore() {
        // When the value is null, or there is no keyword or network, loadMoreComplete ends the
        // load at once.
        Integer next = SharedState.integerOverrides.get(0);
        if (next != null && !TextUtils.isEmpty(keyword) && ConnectionChecker.isNetworkAvailable(this)) {
            loader.startLoad(this, next, keyword);
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onItemsLoaded(ArrayList<PushTheme> found, int begin) {
        progressView.setVisibility(View.GONE);
        // Called first so the loading footer closes on every outcome, including errors.
        recyclerView.loadMoreComplete();
        // null means the load failed, which is different from an empty page.
        if (found == null) {
            messageView.setText(R.string.error_load_theme1);
            messageView.setVisibility(View.VISIBLE);
            return;
        }
        if (found.isEmpty()) {
            // The no-results message is only for the first page; an empty later page just marks
            // the end of the list.
            if (begin == -1) {
                messageView.setText(R.string.theme_search_empty);
                messageView.setVisibility(View.VISIBLE);
            }
            recyclerView.setNoMore();
            return;
        }
        // New items are marked before they join the list, so they show the right state straight
        // away.
        markStatuses(found);
        themes.addAll(found);
        adapter.notifyDataSetChanged();
    }

    /** 5 in use, 3 installed, 6 downloading, 2 bought, 1 free, as the shop marks them. */
    private void markStatuses(ArrayList<PushTheme> list) {
        // Read once per call and compared with every package in the list.
        String current = ThemeManager.getCurrentThemePackage(this);
        for (PushTheme theme : list) {
            // The order matters: an installed folder wins over a running download, and a running
            // download wins over the purchase check. For example, an installed theme with a
            // download still registered shows 3 or 5, not 6.
            if (new File(ThemeManager.getThemeDir() + theme.packageName).isDirectory()) {
                theme.status = theme.packageName.equals(current) ? 5 : 3;
            } else if (DownloadRegistry.tasks.containsKey(DownloadService.buildTaskKey(theme.packageName, theme.versionCode))) {
                theme.status = 6;
            } else {
                theme.status = ThemeManager.isPurchased(this, theme) ? 2 : 1;
            }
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
