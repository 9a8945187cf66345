/*
 * Shows a paged grid of downloadable theme-icon packs beside a nine-button preview of the floating
 * panel, and restyles that preview and the sibling float-panel fragment when a pack is chosen.
 * Pages arrive through onListLoaded and become messageHandler codes that fill themeIcons, with a
 * blank default entry placed at index 0 by the first result; onLoadMore asks the loader for the
 * page held in nextPage. Taps go through IconSelectListener to IconDownloadTask. Its results, and
 * the download broadcasts caught by downloadReceiver between onResume and onPause, come back as
 * handler codes that share selectedPosition, themeIcons and progressDialog.
 */
package com.calbevex.easytouch.pink.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.common.download.exception.NetworkException;
import com.calbevex.common.download.exception.ServerException;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.IconGridViewAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.SecondaryListLoader;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.bean.IconInfo;
import com.calbevex.easytouch.pink.ui.lmview.AnimRFGridLayoutManager;
import com.calbevex.easytouch.pink.ui.lmview.AnimRFRecyclerView;
import com.calbevex.easytouch.pink.ui.lmview.SpacesItemDecorationThemeIcon;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.BitmapUtils;
import com.calbevex.easytouch.ui350.ThemeEditActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 图标主题列表
 */
public class ThemeIconEditFragment extends Fragment implements
        SecondaryListLoader.SecondaryListCallback, AnimRFRecyclerView.LoadDataListener {

    /**
     * Log tag, also used by IconDownloadTask.
     */
    public static final String TAG = "ThemeIconEditFragment";

    /**
     * Set in onAttach by a cast, so the host must be a ThemeEditActivity; the handler also reaches
     * its mThemeFloatPanelEditFragment through it.
     */
    public ThemeEditActivity activity;

    public int themeIndex = 0;

    public static boolean sEnabled = true;

    // 缓存图标的背景"悬浮按钮"等图标，避免重复load
    private Drawable touchBgDrawable = null,
            searchPanelDrawable = null;

    // 选中的图标在列表中的位置
    int selectedPosition = 0;

    long lastUpdateTime = 0;

    long lastClickTime = 0;

    long downloadStartTime = 0;

    /**
     * Never changed here; passed as the third argument of every startLoad call in onLoadMore.
     */
    private int pageIndex = -1;


    /************************** ui stack **********************/
    private ThemeManager themeManager;
    /**
     * Read only by applyItemStyle, to mirror the flashlight state on the type-902 item.
     */
    public AssistiveTouchLogic toolboxManager;

    /**
     * Scratch state for the preview item being styled: setupItem fills these for one position and
     * applyItemStyle reads them, so the two must be called in that order for the same position.
     */
    int viewId;
    PanelItem itemHolder;
    View itemView;
    TextView timeLabel;
    TextView label;
    ImageView icon;
    int iconType;
    String labelText;
    /**
     * Set in initViews; setupItem appends the position to find ids such as btn_main_panel_4.
     */
    String iconPrefix;

    // 加载网络图标
    public SecondaryListLoader dataLoader;

    /**
     * Package of the theme shown in the preview: set on create, changed by code 2 to the chosen
     * pack and by code 6 back to the installed theme.
     */
    public String currentTheme;
    /**
     * A non-null bitmap marks that displayResource has already loaded the matching drawable.
     */
    private Bitmap touchBgBitmap, searchPanelBitmap;

    private AnimRFRecyclerView iconRecyclerView;
    private IconGridViewAdapter iconAdapter;
    public LinearLayout progressLayout;
    /**
     * The same list object is given to the adapter, so appended items appear after
     * notifyDataSetChanged. Index 0 is a blank IconInfo that stands for the default theme, and
     * page items start at index 1.
     */
    ArrayList<IconInfo> themeIcons = new ArrayList<>();
    private RelativeLayout searchRippleLayout, panelBgLayout;
    private View rootView;
    private TextView searchHint;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ThemeEditActivity) activity;
    }

    /**
     * 显示选中的图标
     */
    final void showSelectedCheck() {
        try {
            ImageView check = (ImageView) iconRecyclerView.getLayoutManager()
                    .findViewByPosition(selectedPosition)
                    .findViewById(R.id.ic_chose);
            if (check != null) {
                check.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 隐藏选中的图标
     */
    final void hideSelectedCheck() {
        try {
            ImageView check = (ImageView) iconRecyclerView.getLayoutManager()
                    .findViewByPosition(selectedPosition)
                    .findViewById(R.id.ic_chose);
            if (check != null) {
                check.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            Logger.error(TAG, ignored);
        }
    }

    /**
     * initViews is posted rather than called, so it runs after the view has been returned; until
     * then iconRecyclerView, searchHint and the layouts are null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.theme_icon_edit_fargment, container, false);
        currentTheme = ThemeManager.getInstance().getCurrentThemePackage(activity);
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                // 初始化视图
                initViews(rootView);
            }
        });
        return rootView;
    }

    /**
     * The receiver is live only while the fragment is resumed; onPause removes it, so broadcasts
     * sent while paused are not seen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 注册广播接收器
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.calbevex.intent.ACTION_THEME_ICON_DOWNLOAD_SUCC");
        filter.addAction("com.calbevex.intent.ACTION_THEME_ICON_DOWNLOAD_FAIL");
        filter.addAction("com.calbevex.intent.ACTION_THEME_ICON_DOWNLOAD_PROGRESS");
        activity.registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Resolves the item's view id by name, then builds its PanelItem with the grid row and column
     * computed from the position.
     */
    private void setupItem(final int position) {
        viewId = activity.getResources().getIdentifier(iconPrefix + position, "id",
                activity.getPackageName());
        itemHolder = PanelItem.create(rootView, viewId, R.id.lay_guidepager,
                PanelItem.gridRow(position), PanelItem.gridColumn(position));
        itemView = itemHolder.view;
        // Only position 2 has a time label. The field keeps that view for the later positions,
        // where applyItemStyle's type-3 branch uses it.
        if (position == 2) {
            timeLabel = (TextView) itemHolder.view.findViewById(R.id.label_time);
        }
        label = (TextView) itemHolder.view.findViewById(R.id.label);
        icon = (ImageView) itemHolder.view.findViewById(R.id.icon);
    }

    /**
     * fromNetwork false with an empty theme styles from the installed theme; true with a package
     * name styles from that downloaded pack. The item type comes from getDefaultItemType(0,
     * position) and selects both the label and the drawable resource name that is applied.
     */
    private void applyItemStyle(final int position, boolean fromNetwork, String theme) {

        iconType = MainPanelLogic.getDefaultItemType(0, position);
        labelText = QuickAction.getLabel(activity, iconType);
        label.setText(labelText);

        // The label color is the theme's selector_color_icon, read from the downloaded pack when
        // fromNetwork is true.
        label.setTextColor(ThemeManager.getThemeColor(activity.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors", fromNetwork, theme));
        // 按动作类型设置图标
        switch (iconType) {
            case 15:
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_main_program", fromNetwork, theme);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                break;

            case 3:
                // Type 3 shows the current time as HH:mm in the time label.
                final String time = new SimpleDateFormat("HH:mm").format(new Date());
                timeLabel.setVisibility(View.VISIBLE);
                timeLabel.setText(time);
                // The time text takes the theme's notify-time color only for a built-in theme, a
                // theme above version 11 or this app's own package; an external theme at version
                // 11, for example, falls to plain white.
                if (ThemeManager.isBuiltInTheme(ThemeManager.getCurrentThemePackage(activity))
                        || ThemeManager.getThemeVersion(ThemeManager.getCurrentThemePackage(activity)) > 11
                        || activity.getPackageName().equals(ThemeManager.getCurrentThemePackage(activity))) {
                    timeLabel.setTextColor(ThemeManager.getThemeColor(activity, "values", "stylecolors", "color_notify_time_color", fromNetwork, theme));
                } else {
                    timeLabel.setTextColor(activity.getResources().getColor(R.color.white));
                }
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_notification", fromNetwork, theme);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                break;

            case 20:
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_systemtask",
                            fromNetwork, theme);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 16:
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_themepanel", fromNetwork, theme);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                break;

            case 12:
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_recent_task", fromNetwork, theme);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                break;

            case 8:
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_clean_memory",
                            fromNetwork, theme);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                break;

            case 101:
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_shortcut", fromNetwork, theme);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                break;

            case 17:
                ThemeManager.getInstance().applyDrawable(icon, activity, "drawable", "selector_ic_screenshot", fromNetwork, theme);
                break;

            case 10:
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_phone", fromNetwork, theme);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_back_key", fromNetwork, theme);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                break;

            case 7:
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_home", fromNetwork, theme);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                break;

            case 902:
                // 手电筒
                try {
                    ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                            "selector_ic_flashlight", fromNetwork, theme);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                // The flashlight item uses its own label string, and the item is marked selected
                // exactly when the flash is on.
                label.setText(R.string.str_toolbox_flashlight);
                if (toolboxManager.isFlashOn()) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
                break;

            case 0:
                // A type-0 item at position 8 gets the centre icon.
                if (position == 8) {
                    try {
                        ThemeManager.getInstance().applyDrawable(icon, activity, "drawable",
                                "selector_ic_center_one", fromNetwork, theme);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                        e.printStackTrace();
                    }
                } else {
                    // Other type-0 slots are emptied, so they do not keep an icon and label from
                    // an earlier styling pass.
                    icon.setBackgroundDrawable(null);
                    label.setText("");
                }
                break;

            default:
                break;
        }
    }


    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static ThemeIconEditFragment newInstance() {
        ThemeIconEditFragment fragment = new ThemeIconEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView cleared, the handler's Snackbar cases skip showing. With dataLoader
        // cleared, a later onLoadMore that reaches startLoad throws, and that exception is only
        // logged.
        rootView = null;
        if (dataLoader != null) {
            dataLoader = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("NewApi")
    private void displayResource() {
        // Each background is loaded from the theme once, and its drawable is reused on later
        // calls. The two blocks catch separately, so a failing search-panel image does not stop
        // the panel background from being set.
        try {
            if (searchPanelBitmap == null) {
                searchPanelDrawable = ThemeManager.getInstance().loadDrawable(activity,
                        "drawable-hdpi", "search_panel");
                searchPanelBitmap = BitmapUtils.drawableToBitmap(searchPanelDrawable);
            }
            searchRippleLayout.setBackgroundDrawable(searchPanelDrawable);
        } catch (Exception e) {
            Logger.error(TAG, e);
            e.printStackTrace();
        }
        try {
            if (touchBgBitmap == null) {
                touchBgDrawable = ThemeManager.getInstance().loadDrawable(activity,
                        "drawable-hdpi", "bg_touch");
                touchBgBitmap = BitmapUtils.drawableToBitmap(touchBgDrawable);
            }
            panelBgLayout.setBackgroundDrawable(touchBgDrawable);
        } catch (Exception e) {
            Logger.error(TAG, e);
            e.printStackTrace();
        }
    }

    private void initViews(final View v) {
        progressLayout = (LinearLayout) v.findViewById(R.id.progress);
        iconRecyclerView = (AnimRFRecyclerView) v.findViewById(R.id.gv_icon);
        final int spacing = getResources().getDimensionPixelSize(R.dimen.drawable_ring_size);
        iconRecyclerView.setHasFixedSize(true);// 确保item的大小不变
        iconRecyclerView.addItemDecoration(new SpacesItemDecorationThemeIcon(spacing));
        // The grid has three columns, and this fragment is its load-more listener.
        iconRecyclerView.setLayoutManager(new AnimRFGridLayoutManager(getActivity(), 3));
        iconRecyclerView.setLoadDataListener(this);

        searchHint = (TextView) v.findViewById(R.id.tv_search_hint);
        // The search hint and the preview items start out styled from the installed theme, not
        // from any pack.
        searchHint.setTextColor(ThemeManager.getInstance().getThemeColor(activity, "color", "selector_color_icon", "values", "colors", "stylecolors"));
        searchRippleLayout = (RelativeLayout) v.findViewById(R.id.lay_search_ripple);
        panelBgLayout = (RelativeLayout) v.findViewById(R.id.lay_panel_bg);
        System.currentTimeMillis();
        displayResource();// 设置控件的图片资源
        themeManager = ThemeManager.getInstance();
        toolboxManager = AssistiveTouchLogic.getInstance();
        iconPrefix = "btn_main_panel_";
        // Positions 0 to 8 are the nine preview items; each is set up and then styled.
        for (int i = 0; i < 9; i++) {
            setupItem(i);
            applyItemStyle(i, false, "");
        }
        System.currentTimeMillis();
    }

    /************************** public stack **********************/

    public final void setPanelBackground(Bitmap background) {
        // panelBgLayout and searchRippleLayout exist only after initViews has run, so both setters
        // depend on it.
        final BitmapDrawable bitmap = new BitmapDrawable(background);
        // 底板
        panelBgLayout.setBackgroundDrawable(bitmap);
    }

    public final void setSearchBackground(Bitmap background) {
        searchRippleLayout.setBackgroundDrawable(new BitmapDrawable(background));
    }

    /**
     * 加载图标的广播
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        // Progress broadcasts are ignored. A success becomes handler code 2 carrying the pack and
        // its grid position, the same message IconDownloadTask sends for an already-current pack.
        // A failure shows a Snackbar chosen by the exception class in the extras, then code 3
        // dismisses the loading dialog.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction(); // 获取广播动作

            // 下载进度不做处理
            if ("com.calbevex.intent.ACTION_THEME_ICON_DOWNLOAD_PROGRESS".equals(action)) {
            } else if ("com.calbevex.intent.ACTION_THEME_ICON_DOWNLOAD_SUCC".equals(action)) {

                final IconInfo app = (IconInfo) intent
                        .getSerializableExtra("theme_icon");
                // The position is the grid index IconDownloadTask put in the intent; as arg1 it
                // lets code 2 move the check mark.
                final int position = (Integer) intent
                        .getSerializableExtra("position");

                Message complete = messageHandler.obtainMessage(2);
                complete.obj = app;
                complete.arg1 = position;
                complete.sendToTarget();

            } else if ("com.calbevex.intent.ACTION_THEME_ICON_DOWNLOAD_FAIL".equals(action)) {
                // 主题下载
                final IconInfo app = (IconInfo) intent
                        .getSerializableExtra("theme_icon");

                // The class is read as a serializable extra first and as a parcelable one second.
                // Timeouts and SocketException share the time-out text, a class not listed gets
                // the generic network-error text, and any exception thrown in this block shows
                // that generic text too.
                try {
                    Class<?> exception = (Class<?>) intent
                            .getSerializableExtra("exception");
                    if (exception == null) {
                        exception = (Class<?>) (Object) intent.getParcelableExtra("exception");
                    }
                    if (exception != null) {
                        if (exception.equals(ServerException.class)) {
                            Snackbar.make(iconRecyclerView, context.getString(R.string.toast_server_error, app.title), Snackbar.LENGTH_LONG).show();
                        } else if (exception.equals(ConnectTimeoutException.class)
                                || exception.equals(SocketTimeoutException.class)) {
                            Snackbar.make(iconRecyclerView, context.getString(R.string.toast_socket_time_out, app.title), Snackbar.LENGTH_LONG).show();
                        } else if (exception.equals(NetworkException.class)
                                || exception.equals(HttpHostConnectException.class)) {
                            Snackbar.make(iconRecyclerView, context.getString(R.string.toast_network_error, app.title), Snackbar.LENGTH_LONG).show();
                        } else if (exception.equals(IOException.class)) {
                            Snackbar.make(iconRecyclerView, context.getString(R.string.toast_io_exception, app.title), Snackbar.LENGTH_LONG).show();
                        } else if (exception.equals(SocketException.class)) {
                            Snackbar.make(iconRecyclerView, context.getString(R.string.toast_socket_time_out, app.title), Snackbar.LENGTH_LONG).show();
                        } else if (exception.equals(FileNotFoundException.class)) {
                            Snackbar.make(iconRecyclerView, context.getString(R.string.toast_file_not_found, app.title), Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(iconRecyclerView, context.getString(R.string.load_theme_edit_icon_network_error, app.title), Snackbar.LENGTH_LONG).show();
                        }
                    }
                    exception.toString();
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                    Snackbar.make(iconRecyclerView, context.getString(R.string.load_theme_edit_icon_network_error, app.title),
                            Snackbar.LENGTH_LONG).show();
                }
                // Sent for every failure broadcast, whichever Snackbar was shown.
                messageHandler.sendEmptyMessage(3);
            }

        }
    };

    /**
     * Stays -1 until a non-empty page arrives, then holds the nextPage of that page's last item.
     * onListLoaded uses -1 to tell a first result from later ones, and onLoadMore loads only when
     * it is not -1.
     */
    private int nextPage = -1;

    /**
     * Set by IconDownloadTask just before it starts DownloadService.
     */
    Intent downloadIntent;

    /**
     * Shown by IconSelectListener on each accepted tap; codes 2, 3, 6, 7, 8 and 9 dismiss it if it
     * is still showing.
     */
    public ProgressDialog progressDialog;

    /**
     * Receives the codes sent by onListLoaded, onLoadMore, IconDownloadTask and downloadReceiver.
     * The cases touch views, so IconDownloadTask's worker thread reaches the UI only through this
     * handler.
     */
    public Handler messageHandler = new Handler() {

        @SuppressLint({"NewApi", "CutPasteId"})
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                // Code 0, first result: a blank default entry goes in before the page, so a page
                // of 12 icons gives 13 items and grid position 5 is the page's fifth icon.
                case 0:
                    progressLayout.setVisibility(View.GONE);
                    ArrayList<IconInfo> icons = (ArrayList<IconInfo>) msg.obj;
                    // The paging cursor is taken from the last item of the page, when the page
                    // has any items.
                    if (!icons.isEmpty()) {
                        nextPage = icons.get(icons.size() - 1).nextPage;
                    }
                    final IconInfo defaultIcon = new IconInfo();
                    themeIcons.add(defaultIcon);
                    themeIcons.addAll(icons);
                    if (iconAdapter == null) {
                        iconAdapter = new IconGridViewAdapter(themeIcons, activity);
                        // The adapter is created on the first result and reused afterwards, with
                        // its data pointed back at themeIcons; the click listener is set again on
                        // every list update.
                        iconRecyclerView.setAdapter(iconAdapter);
                    } else {
                        iconAdapter.data = themeIcons;
                        iconAdapter.notifyDataSetChanged();
                    }
                    iconAdapter.itemClickListener = new IconSelectListener(ThemeIconEditFragment.this);
                    break;

                // Code 1, first load failed: only the blank default entry is added, which leaves
                // the default theme selectable.
                case 1:// 网络问题
                    iconRecyclerView.loadMoreComplete();
                    progressLayout.setVisibility(View.GONE);
                    if (rootView != null) {
                        Snackbar
                                .make(rootView, R.string.load_theme_edit_icon_network_error, Snackbar.LENGTH_SHORT)
                                .show();
                    }
                    IconInfo blankIcon = new IconInfo();
                    themeIcons.add(blankIcon);
                    if (iconAdapter == null) {
                        iconAdapter = new IconGridViewAdapter(themeIcons, activity);
                        iconRecyclerView.setAdapter(iconAdapter);
                    } else {
                        iconAdapter.data = themeIcons;
                        iconAdapter.notifyDataSetChanged();
                    }
                    iconAdapter.itemClickListener = new IconSelectListener(ThemeIconEditFragment.this);
                    break;

                // Code 2, apply a pack: the check mark moves from the old position to the new one,
                // and all nine preview items are restyled from the pack's package.
                case 2:
                    final IconInfo iconInfo = (IconInfo) msg.obj;
                    hideSelectedCheck();
                    // 设置选中的图标
                    selectedPosition = msg.arg1;
                    showSelectedCheck();
                    currentTheme = iconInfo.packageName;
                    // The adapter's own selectedPosition is kept equal to the fragment's.
                    iconAdapter.selectedPosition = selectedPosition;
                    searchHint.setTextColor(ThemeManager.getThemeColor(activity.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors", true, iconInfo.packageName));
                    for (int i = 0; i < 9; i++) {
                        setupItem(i);
                        applyItemStyle(i, true, iconInfo.packageName);
                    }
                    // While sThemeEdited is false, the first apply sets it and calls
                    // activity.onThemeEdited.
                    if (!ThemeEditActivity.sThemeEdited) {
                        ThemeEditActivity.sThemeEdited = true;
                        activity.onThemeEdited();
                    }
                    // The float-panel fragment is restyled in a posted runnable, so that work runs
                    // after this message has finished; the analytics event is sent there as well.
                    messageHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            final ThemeFloatPanelEditFragment floator = activity.mThemeFloatPanelEditFragment;
                            floator.searchHintView.setTextColor(ThemeManager.getThemeColor(floator.editActivity.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors", true, iconInfo.packageName));
                            for (int i = 0; i < 9; i++) {
                                floator.bindItem(i);
                                floator.updateItem(i, true, iconInfo.packageName);
                            }

                            AnalyticsTracker.reportEventWithType(activity, "themeedit_background", iconInfo.packageName);
                        }
                    });
                    // The dialog is dismissed here, after the local restyle, not inside the posted
                    // runnable.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;

                // Code 3: a download failed, so only the dialog is dismissed.
                case 3:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;

                // Code 4 stops the load-more indicator after a failed or skipped page load.
                case 4:
                    iconRecyclerView.loadMoreComplete();
                    break;

                // Code 5, a later non-empty page: it is appended after the existing items with no
                // new default entry, and nextPage advances from its last item.
                case 5:
                    iconRecyclerView.loadMoreComplete();
                    ArrayList<IconInfo> iconss = (ArrayList<IconInfo>) msg.obj;
                    nextPage = iconss.get(iconss.size() - 1).nextPage;
                    themeIcons.addAll(iconss);
                    if (iconAdapter == null) {
                        iconAdapter = new IconGridViewAdapter(themeIcons, activity);
                        iconRecyclerView.setAdapter(iconAdapter);
                    } else {
                        iconAdapter.data = themeIcons;
                        iconAdapter.notifyDataSetChanged();
                    }
                    iconAdapter.itemClickListener = new IconSelectListener(ThemeIconEditFragment.this);
                    break;

                // Code 6, default theme: the same steps as code 2, but it selects index 0 and
                // styles from the installed theme, and the float-panel fragment is updated at once
                // rather than posted.
                case 6:
                    /*
                     * update UE for default theme
					 */
                    hideSelectedCheck();
                    selectedPosition = 0;
                    showSelectedCheck();
                    // currentTheme returns to the installed theme package.
                    currentTheme = ThemeManager.getInstance().getCurrentThemePackage(activity);
                    searchHint.setTextColor(ThemeManager.getInstance().getThemeColor(activity, "color", "selector_color_icon", "values", "colors", "stylecolors"));
                    for (int i = 0; i < 9; i++) {
                        setupItem(i);
                        applyItemStyle(i, false, "");
                    }

                    final ThemeFloatPanelEditFragment floator = activity.mThemeFloatPanelEditFragment;
                    floator.searchHintView.setTextColor(ThemeManager.getInstance().getThemeColor(floator.editActivity, "color", "selector_color_icon", "values", "colors", "stylecolors"));
                    for (int i = 0; i < 9; i++) {
                        floator.bindItem(i);
                        floator.updateItem(i, false, "");
                    }

                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;

                // Codes 7, 8 and 9 report no network, no SD card and low storage from
                // IconDownloadTask. Each dismisses the dialog and shows a Snackbar only while
                // rootView exists.
                case 7:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (rootView != null) {
                        Snackbar.make(rootView,
                                R.string.load_theme_edit_icon_network_error, Snackbar.LENGTH_SHORT)
                                .show();
                    }
                    break;

                case 8:// sdcard not enabled
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (rootView != null) {
                        Snackbar.make(rootView, R.string.error_sdcard_not_available,
                                Snackbar.LENGTH_SHORT).show();
                    }
                    break;

                case 9:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (rootView != null) {
                        Snackbar.make(rootView,
                                R.string.toast_storage_space_not_enought,
                                Snackbar.LENGTH_SHORT)
                                .show();
                    }
                    break;

                // Code 10: a later page came back empty, so the list is marked as having no more
                // data.
                case 10:
                    iconRecyclerView.loadMoreComplete();
                    iconRecyclerView.setNoMore();
                    break;
            }

        }

    };

    /**
     * Maps the loader's result to a handler code. A null list means a network problem and gives 1
     * before any page and 4 afterwards. Otherwise a first result gives 0 even when empty, an empty
     * later page gives 10, and a non-empty later page gives 5; for example, with nextPage at 3 an
     * empty list sends 10.
     */
    @Override
    public final void onListLoaded(final ArrayList<IconInfo> list) {
        if (list == null)// 网络问题
        {
            if (nextPage == -1) {
                final Message msg = messageHandler.obtainMessage(1);
                msg.obj = list;
                msg.sendToTarget();
            } else {
                final Message msg = messageHandler.obtainMessage(4);
                msg.obj = list;
                msg.sendToTarget();
            }
            return;
        }
        if (nextPage == -1) {
            final Message msg = messageHandler.obtainMessage(0);
            msg.obj = list;
            msg.sendToTarget();
        } else if (list.size() == 0) {
            final Message msg = messageHandler.obtainMessage(10);
            msg.obj = list;
            msg.sendToTarget();
        } else {
            final Message msg = messageHandler.obtainMessage(5);
            msg.obj = list;
            msg.sendToTarget();
        }
    }

    /**
     * Asks for the page in nextPage only when the network is up and a cursor exists; when offline,
     * code 4 stops the indicator. While nextPage is still -1 no message is sent, and any exception
     * from the load request is caught and logged.
     */
    @Override
    public final void onLoadMore() {
        try {
            if (activity != null) {
                if (ConnectionChecker.isNetworkAvailable(activity)) {
                    if (nextPage != -1) {
                        dataLoader.startLoad(this, nextPage, pageIndex);
                    }
                } else {
                    messageHandler.sendEmptyMessage(4);
                }
            }
        } catch (Exception ignored) {
            Logger.error(TAG, ignored);
        }
    }

}
