/*
 * Shows a two-column grid of themes for one sort id and loads them page by page through
 * PrimaryListLoader. onListLoaded turns each result into a handler message: 0 means the first page
 * failed, 1 the first page arrived, 2 a later page failed or there is no network, 3 a later page
 * arrived, and 4 a later page was empty. The main-thread handler swaps the list into the adapter,
 * then starts a worker thread that recomputes every theme's status with updateThemeStatuses and
 * posts notifyDataSetChanged back. The themes list, the adapter, pendingNames and progressDialog
 * are shared between the main thread and these workers. Message 10005 marks a package as the
 * current theme and passes it either to EasyTouchService by broadcast or directly to ThemeManager.
 */
package com.calbevex.easytouch.pink.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.common.download.DownloadRegistry;
import com.calbevex.common.download.DownloadService;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.adapter350.ThemeShowAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.NameHolder;
import com.calbevex.easytouch.pink.helper.AppCopyThread;
import com.calbevex.easytouch.pink.helper.PrimaryListLoader;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.ui.lmview.AnimRFGridLayoutManager;
import com.calbevex.easytouch.pink.ui.lmview.AnimRFRecyclerView;
import com.calbevex.easytouch.pink.ui.lmview.SpacesItemDecoration;
import com.calbevex.easytouch.pink.util.AppConfig;
import com.calbevex.easytouch.pink.util.FileUtils;
import com.calbevex.easytouch.pink.util.SharedState;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ThemeShopFragment extends Fragment implements View.OnClickListener, PrimaryListLoader.PrimaryListCallback, AnimRFRecyclerView.LoadDataListener {
    /**
     * Of these codes, only statusSuccess (3) and statusEmpty (4) are read. onListLoaded uses them
     * as message codes for later pages, and they match handler cases 3 and 4.
     */
    private final int statusIdle = 0;
    private final int statusLoading = 1;
    private final int statusFailed = 2;
    private final int statusSuccess = 3;
    private final int statusEmpty = 4;
    private final int statusAppend = 5;
    public com.calbevex.easytouch.pink.helper.FiveStarLogic themeRecordStore;
    public ThemeShowAdapter adapter;
    ThemeShopActivity activity;
    ProgressDialog progressDialog;
    private View rootView;
    private PrimaryListLoader themeLoader;
    private AnimRFRecyclerView recyclerView;
    private LinearLayout errorLayout;
    private TextView errorTitle;
    private TextView errorMessage;
    private View progressView;
    /**
     * Starts at -100 and is replaced in onCreateView from the "sortid" argument. onStart begins
     * loading by itself only when the value is -1.
     */
    private int sortId = -100;
    /**
     * Set to true once a first page (curPage -1) arrives. After that, setSortId only recomputes
     * statuses instead of reloading the list.
     */
    private boolean loadedLocal = false;
    private ArrayList<PushTheme> themes = new ArrayList<>();

    public ThemeShopFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ThemeShopActivity) activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_item, container,
                false);
        // The fragment must carry an arguments Bundle. A missing "sortid" key yields 0, because
        // Bundle.getInt returns 0 by default.
        this.sortId = this.getArguments().getInt("sortid");
        recyclerView = (AnimRFRecyclerView) rootView.findViewById(R.id.lv_theme);
        AnimRFGridLayoutManager animRFGridLayoutManager = new AnimRFGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(animRFGridLayoutManager);
        recyclerView.setLoadDataListener(this);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.recycleview_item_spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        errorLayout = (LinearLayout) rootView.findViewById(R.id.re_error);
        errorTitle = (TextView) rootView.findViewById(R.id.tv_error1);
        errorMessage = (TextView) rootView.findViewById(R.id.tv_error2);
        errorLayout.setOnClickListener(this);
        progressView = rootView.findViewById(R.id.progress);
        // An alpha of 0xff (255) makes the root background fully opaque, whatever alpha the
        // drawable had before.
        rootView.findViewById(R.id.rl_root).getBackground().setAlpha(0xff);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Statuses are recomputed against the current theme on every resume. Nothing happens until
        // the first page has created the adapter.
        refreshThemes();
    }

    /**
     * Before the first page has loaded, this creates a fresh loader and starts the list load. It
     * also optionally starts a background pass that prepares apps and re-queues saved packages.
     */
    public final void setSortId(int sortId) {
        this.sortId = sortId;
        if (loadedLocal) {
            updateThemeState(ThemeManager.getInstance().getCurrentThemePackage(this.activity), false);
        } else {
            this.themeLoader = new PrimaryListLoader(this.activity);
            loadThemes();
            if (AppConfig.autoDownloadPrompt) new Thread() {
                public final void run() {
                    try {
                        ThemeManager.getInstance().prepareApps(ThemeShopFragment.this.activity);
                        // Adapter states are refreshed only after prepareApps returns, so the
                        // statuses reflect whatever it prepared.
                        ThemeShopFragment.this.refreshAdapterStates();
                        // download pending themes
                        String[] pendingPackages = ThemeManager.getInstance().getSavedPackages(activity);
                        if (pendingPackages != null && pendingPackages.length > 0)
                            ThemeManager.getInstance().addApps(
                                    ThemeShopFragment.this.activity, pendingPackages, false);
                    } catch (Exception ex) {
                        // Failures are logged, printed and reported to analytics, but they do not
                        // stop the list load started above.
                        Logger.error("ThemeShopActivity", ex);
                        ex.printStackTrace();
                        MobclickAgent.reportError(ThemeShopFragment.this.activity, ex);
                    }
                }
            }.start();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear the support library's child fragment manager via reflection
        try {
            // A missing field or denied access is rethrown as a RuntimeException, so detach fails
            // loudly instead of leaving the field as it was.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            Logger.error("ThemeShopActivity", e);
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            Logger.error("ThemeShopActivity", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart starts loading only when sortId is -1. For any other value, it does nothing
        // beyond the superclass call.
        if (this.sortId == -1) {
            this.setSortId(sortId);
        }
    }

    private void loadThemes() {
        // A fresh empty list is handed to the adapter so that old items disappear while the new
        // first page is loading.
        themes = new ArrayList<>();
        if (adapter != null) {
            adapter.themes = themes;
            adapter.notifyDataSetChanged();
        }
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        // Without a network, the error layout is shown. Tapping it (onClick) calls loadThemes
        // again.
        if (ConnectionChecker.isNetworkAvailable(this.activity)) {
            if (themeLoader == null) this.themeLoader = new PrimaryListLoader(this.activity);
            // Page -1 marks a first-page load, and onListLoaded checks for that same value to pick
            // its message codes.
            themeLoader.startLoad(this, -1, sortId);
        } else {
            errorTitle.setText(R.string.error_load_theme_network_not_available1);
            errorMessage.setText(R.string.error_load_theme_network_not_available2);
            errorLayout.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        // A new record store is created on every load. Handler case 10005 dereferences it, so that
        // case needs loadThemes to have run first.
        this.themeRecordStore = new com.calbevex.easytouch.pink.helper.FiveStarLogic(this.activity);
    }

    /**
     * The no-arg Handler binds to the Looper of the thread that builds the fragment. All the cases
     * below run there, and worker threads post back to it.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Case 0 means the first page failed. The grid is hidden but keeps its space
                    // (INVISIBLE) while the retryable error layout is shown.
                    errorTitle.setText(R.string.error_load_theme1);
                    errorMessage.setText(R.string.error_load_theme2);
                    errorLayout.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    // The activity's tabs are reloaded only while SharedState.busy is false.
                    if (!SharedState.busy) {
                        if (activity != null) {
                            activity.updateTabs(ThemeManager.getInstance().loadTabs(activity));
                        }

                    }

                    ArrayList<PushTheme> st1 = (ArrayList<PushTheme>) msg.obj;
                    progressView.setVisibility(View.GONE);
                    // The adapter gets this same list object. Case 3 later hands it the extended
                    // list after a page is appended.
                    themes = st1;
                    if (adapter == null) {
                        adapter = new ThemeShowAdapter(activity, themes, activity.fromPushTheme,
                                activity.pushThemeName, activity.messageId, handler);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.themes = themes;
                        adapter.notifyDataSetChanged();
                    }

                    // compute theme statuses in the background
                    new Thread() {
                        @Override
                        public final void run() {
                            if (activity != null) {
                                updateThemeStatuses(themes, ThemeManager.getInstance().getCurrentThemePackage(activity));
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        adapter.notifyDataSetChanged();
                                        recyclerView.loadMoreComplete();
                                    }
                                });
                            }
                        }
                    }.start();
                    errorLayout.setVisibility(View.GONE);
                    recyclerView.loadMoreComplete();
                    break;
                case 2:
                    if (rootView != null) {
                        Snackbar snackbar = Snackbar.make(rootView, activity.getString(R.string.str_net_not_connect), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                    recyclerView.loadMoreComplete();
                    break;
                case 3:
                    ArrayList<PushTheme> st = (ArrayList<PushTheme>) msg.obj;
                    // A new list is built instead of appending in place, so the list the adapter
                    // still holds is not changed until the worker reassigns it. For example, 20
                    // shown items plus a page of 10 gives a 30-item list.
                    ArrayList<PushTheme> extended = new ArrayList<>(themes);
                    extended.addAll(st);
                    themes = extended;
                    new Thread() {
                        public final void run() {
                            if (adapter == null) {
                                adapter = new ThemeShowAdapter(activity, themes, activity.fromPushTheme,
                                        activity.pushThemeName, activity.messageId, handler);
                                recyclerView.setAdapter(adapter);
                                recyclerView.loadMoreComplete();
                            } else {
                                // adapter.themes is reassigned on this worker thread. The view is
                                // only told through the handler.post below, after the statuses are
                                // set.
                                adapter.themes = themes;
                            }
                            // compute theme statuses in the background
                            if (activity != null) {
                                updateThemeStatuses(themes, ThemeManager.getInstance().getCurrentThemePackage(activity));
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }.start();
                    recyclerView.loadMoreComplete();
                    break;
                case 4:
                    recyclerView.loadMoreComplete();
                    // An empty later page ends paging, so no more load-more requests come from the
                    // view.
                    recyclerView.setNoMore();
                    break;
                case 10005:
                    // msg.obj carries the package name of the theme that has just become current.
                    final String theme = (String) msg.obj;
                    if (adapter != null && ThemeShopFragment.this != null) {
                        new Thread() {
                            public final void run() {
                                ArrayList<PushTheme> st = adapter.themes;
                                if (st != null && st.size() > 0) {
                                    // Statuses are recomputed with this package as the current
                                    // theme. It shows status 5 only if it is also in the installed
                                    // list.
                                    updateThemeStatuses(st, theme);
                                    ThemeShopFragment.this.handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            adapter.notifyDataSetChanged();
                                            // With assistive touch enabled, the change goes to
                                            // EasyTouchService as an ACTION_CHANGE_THEME broadcast
                                            // with changetype 0. Otherwise the name is stored
                                            // directly on ThemeManager.
                                            if (AssistiveTouchLogic.getInstance().isAssistiveTouchEnabled()) {
                                                Intent intent = new Intent();
                                                intent.setAction(EasyTouchService.ACTION_CHANGE_THEME);
                                                intent.putExtra("changetype", 0);
                                                intent.putExtra("theme", theme);
                                                ThemeShopFragment.this.activity.sendBroadcast(intent);
                                            } else {
                                                ThemeManager.getInstance().setThemeName(theme);

                                            }

                                        }
                                    });

                                }
                            }
                        }.start();
                    }

                    //check review prompt
                    if (ThemeShopFragment.this.themeRecordStore.triggerThemePrompt(theme)) {
                        // An analytics event "pop_praisebox" with type=theme is sent only when
                        // triggerThemePrompt returns true for this theme.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", "theme");
                        MobclickAgent.onEvent(ThemeShopFragment.this.activity, "pop_praisebox", params);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * This list is cleared at the start of every updateThemeStatuses call and iterated at its end.
     * Several worker threads can share it.
     */
    ArrayList<String> pendingNames = new ArrayList<>();

    public final void refreshThemes() {
        // Uses the package currently recorded as the active theme.
        this.updateThemeState(ThemeManager.getInstance().getCurrentThemePackage(this.activity), true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.loadThemes();
    }

    /**
     * Work happens on a new thread. Nothing is done if the adapter does not exist yet or its list
     * is empty.
     */
    public final void updateThemeState(final String themeName, boolean refreshAlways) {
        if (adapter != null && this != null) {
            new Thread() {
                public final void run() {
                    ArrayList<PushTheme> st = adapter.themes;
                    if (st != null && st.size() > 0) {
                        updateThemeStatuses(st, themeName);
                        ThemeShopFragment.this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Runs synchronously on the caller's thread, which is a worker in installTheme and
     * ThemeInstallThread. The dialog dismissal and the notify are posted to the handler. With an
     * empty or missing list, neither is posted, so the progress dialog stays up.
     */
    final void refreshAdapterStates() {
        if (adapter != null && this != null) {
            ArrayList<PushTheme> st = adapter.themes;
            if (st != null && st.size() > 0) {
                updateThemeStatuses(st, ThemeManager.getInstance().getCurrentThemePackage(this.activity));
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (progressDialog != null) progressDialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Sets each theme's status code. 1 means not installed and not purchased, 2 purchased but not
     * installed, 3 installed and up to date, 4 installed but older than the listed versionCode, 5
     * the current theme, and 6 a download task pending. For example, installed version 3 against a
     * listed version 5 gives 4, unless it is the current theme, which gives 5.
     */
    private void updateThemeStatuses(ArrayList<PushTheme> themes, String currentTheme) {
        ArrayList<String> installedThemes = ThemeManager.getInstance().getInstalledThemes(activity, false);
        if (pendingNames == null) pendingNames = new ArrayList<>();
        else pendingNames.clear();
        for (PushTheme theme : themes) {
            String themeName = theme.packageName;
            // Both the installed list and currentTheme are matched against theme.packageName.
            boolean isInstalled = installedThemes.contains(themeName);
            int installedVersionCode = ThemeManager.getInstance().getThemeVersion(themeName);
            int status = 1;
            if (isInstalled) {
                try {
                    // For an installed theme, any download task registered under the same package
                    // and version key is removed from the registry. Errors from this are only
                    // printed.
                    if (DownloadRegistry.tasks != null && DownloadRegistry.tasks.containsKey(DownloadService.buildTaskKey(theme.packageName, theme.versionCode))) {
                        DownloadRegistry.tasks.remove(DownloadService.buildTaskKey(theme.packageName, theme.versionCode));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (installedVersionCode < theme.versionCode) {
                    status = 4;
                } else {
                    status = 3;
                }
                // Being the current theme overrides both 3 and 4.
                if (themeName.equals(currentTheme)) status = 5;

            } else {
                boolean isDownloaded = ThemeManager.getInstance().isPurchased(this.activity, theme);
                // A registered download task (6) takes precedence over a purchase (2) for themes
                // that are not installed.
                if (DownloadRegistry.tasks != null && DownloadRegistry.tasks.containsKey(DownloadService.buildTaskKey(theme.packageName, theme.versionCode))) {
                    status = 6;

                } else if (isDownloaded) {
                    status = 2;
                }
            }
            theme.status = status;
        }
        // Theme details are updated only after every status in the list has been set.
        ThemeManager.getInstance().updateThemeDetails(activity, themes);

        // drop the collected pending themes
        if (AppConfig.autoDownloadPrompt && ThemeManager.getInstance().isOfflineMode(this.activity) == false) {
            // Online, each pending name is added, removed and has its data deleted, and then the
            // manager is released. Offline, the names are only added.
            for (String name : pendingNames) {
                ThemeManager.getInstance().addApp(activity, name, false);
                ThemeManager.getInstance().removeApp(activity, name, false);
                ThemeManager.getInstance().deleteAppData(activity, name);
            }
            ThemeManager.getInstance().release();

        } else if (AppConfig.autoDownloadPrompt)
            for (String name : pendingNames) ThemeManager.getInstance().addApp(activity, name, false);
        // Each call starts another thread that re-queues the saved packages, so refreshing
        // statuses repeatedly also repeats this queueing.
        if (AppConfig.autoDownloadPrompt) new Thread() {
            public final void run() {
                try {
                    String[] pendingnames = ThemeManager.getInstance().getSavedPackages(activity);
                    if (pendingnames != null && pendingnames.length > 0)
                        ThemeManager.getInstance().addApps(activity, pendingnames, false);
                } catch (Exception ex) {
                    Logger.error("ThemeShopActivity", ex);
                    ex.printStackTrace();
                    MobclickAgent.reportError(ThemeShopFragment.this.activity, ex);
                }
            }
        }.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_error:
                // The only clickable view is the error layout, and tapping it retries the
                // first-page load.
                loadThemes();
                break;
            default:
                break;
        }

    }


    protected final void applyTheme(Context context, NameHolder info) {
        long lfds = FileUtils.getDataFreeMb();
        // Needs at least 10 MB of free data storage. With 9 MB, for example, it shows a short
        // toast (0 is Toast.LENGTH_SHORT) and returns before any refresh.
        if (lfds < 10) {
            Toast.makeText(activity, R.string.toast_storage_space_not_enought, 0).show();
            return;
        }
        refreshAdapterStates();

        ThemeManager note = ThemeManager.getInstance();
        // The manager is released before the current package is read back.
        note.release();

        String curTheme = ThemeManager.getInstance().getCurrentThemePackage(context);
        String newTheme = info.name;
        // An AppCopyThread is started only when the stored current package already equals
        // info.name. It reports back through this fragment's handler.
        if (curTheme.equals(newTheme)) {
            AppCopyThread lt = new AppCopyThread(ThemeManager.getInstance(), curTheme, getActivity(), curTheme, handler);
            lt.start();
        }
    }

    public final void installTheme(final Context context, final PushTheme theme) {
        // The dialog is shown on the caller's thread. The worker below dismisses it, and
        // refreshAdapterStates also posts a dismissal.
        progressDialog = ProgressDialog.show(activity, "", context.getResources().getString(R.string.activity_themeshop_theme_isinstalling));
        new Thread() {
            @Override
            public final void run() {
                super.run();
                // Theme files are installed only when the theme is not already marked as
                // purchased. The states are refreshed either way.
                if (!ThemeManager.getInstance().isPurchased(context, theme)) {
                    ThemeManager.getInstance().installThemeFiles(context, theme);
                }

                refreshAdapterStates();
                if (progressDialog != null) progressDialog.dismiss();
            }
        }.start();
        if (AppConfig.autoDownloadPrompt) {
            // When auto download is on, the package is first removed from the app list. With a
            // network, it is then re-added with true as the last flag on a separate thread.
            ThemeManager.getInstance().removeApp(context, theme.packageName, false);

            if (ConnectionChecker.isNetworkAvailable(context)) new Thread() {
                public final void run() {
                    try {
                        String[] pendingnames = new String[]{theme.packageName};
                        ThemeManager.getInstance().addApps(context, pendingnames, true);
                    } catch (Exception ex) {
                        Logger.error("ThemeShopActivity", ex);
                        ex.printStackTrace();
                        MobclickAgent.reportError(ThemeShopFragment.this.activity, ex);
                    }
                }
            }.start();
        }
    }


    @Override
    public final void onListLoaded(ArrayList<PushTheme> st, int curPage) {
        // A null list means failure. Page -1 failures go to case 0 (full error layout), and
        // later-page failures go to case 2 (snackbar).
        if (st == null) {//fail
            if (curPage == -1) {
                Message msg = handler.obtainMessage(0);
                msg.obj = st;
                msg.sendToTarget();
            } else {
                Message msg = handler.obtainMessage(2);
                msg.obj = st;
                msg.sendToTarget();
            }
        } else {
            if (curPage == -1) {
                // The flag is set before the message is sent, so setSortId treats the list as
                // loaded as soon as the data arrives.
                loadedLocal = true;
                Message msg = handler.obtainMessage(1);
                msg.obj = st;
                msg.sendToTarget();
            } else {
                // For example, curPage 2 with 0 items sends statusEmpty (4), which stops paging,
                // while a non-empty page sends statusSuccess (3), which appends.
                if (st.size() == 0) {
                    Message msg = handler.obtainMessage(statusEmpty);
                    msg.obj = st;
                    msg.sendToTarget();
                } else {
                    Message msg = handler.obtainMessage(statusSuccess);
                    msg.obj = st;
                    msg.sendToTarget();
                }
            }
        }
    }

    @Override
    public final void onLoadMore() {
        new Thread(new Runnable() {
            public final void run() {
                try {
                    if (ConnectionChecker.isNetworkAvailable(activity)) {
                        // The next page number comes from SharedState.integerOverrides for this
                        // sortId. Without an entry, no load starts.
                        if (SharedState.integerOverrides.get(sortId) != null) {
                            themeLoader.startLoad(ThemeShopFragment.this, SharedState.integerOverrides.get(sortId), sortId);
                        }
                    } else handler.obtainMessage(2).sendToTarget();
                } catch (Exception ex) {
                    // Exceptions here are only logged and printed.
                    Logger.error("ThemeShopActivity", ex);
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and cancelled, then dropped so that later null checks skip it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
        if (this.themeLoader != null) {
            // The loader's running task is stopped and the loader is dropped. setSortId or
            // loadThemes creates a new one when needed.
            if (this.themeLoader.task != null) this.themeLoader.task.stop();
            this.themeLoader = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Handler case 2 checks rootView before showing its snackbar, so a message that arrives
        // after the view is gone skips it.
        this.rootView = null;

    }
}
