/*
 * Shows a shop of theme packages, fetching the theme list on a worker thread and handing view
 * updates back through the shared handler. Each theme gets a status from the installed package's
 * version and the paid-theme list, and the list adapter turns that status into the row's price and
 * button text. Tapping a row's button buys, re-downloads, applies or updates that theme depending
 * on its status, with purchases gated by the coin balance kept in totalCoins. Downloads run in
 * DownloadService, which reports back through broadcasts that the registered receiver turns into a
 * progress banner.
 */
package com.calbevex.easytouch.pink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.assistivetouch.bean.ThemeBean;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.assistivetouch.logic.ad.OfferLogic;
import com.calbevex.assistivetouch.utils.ImageLoaderFactory;
import com.calbevex.assistivetouch.utils.NetworkUtils;
import com.calbevex.common.download.DownloadService;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ThemeShopFragment extends BaseFragment implements AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Broadcast action for download progress; the receiver reads the ThemeBean under "theme" and
     * an int "progress" from it, defaulting to 0 when the extra is absent.
     */
    public static final String ACTION_THEME_DOWNLOAD_PROGRESS = "com.calbevex.easytouch.ACTION_THEME_DOWNLOAD_PROGRESS";
    public static final String ACTION_THEME_DOWNLOAD_ERROR = "com.calbevex.easytouch.ACTION_THEME_DOWNLOAD_ERROR";
    private ListView lvThemes;
    private Adapter adapter;
    private View bottomBar;
    private TextView tvMyCoins;
    private View btnOffer;
    /**
     * Coin balance: -1 while a points request is pending, -2 after a failed load, otherwise the
     * points last reported. onClick tells these cases apart before any purchase, so both negative
     * values must stay below any price.
     */
    private int totalCoins = -1;
    private ViewGroup vThemeDownloadProgress;
    private TextView tvThemeDownloadProgress;

    // -10: 积分加载失败, 10: 积分加载成功, 11: 积分变化后重新请求
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that created the fragment; the worker threads below use
        // post on it so that only this thread touches views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -10:
                    // Marks the balance as failed, so a later buy tap shows the load-error toast
                    // instead of comparing -2 against a price.
                    totalCoins = -2;
                    if (OfferLogic.isOfferBlocked()) {
                        tvMyCoins.setText(R.string.activity_theme_market_error_load_point_blocked);
                    } else {
                        tvMyCoins.setText(R.string.error_load_point);
                    }
                    break;
                case 10: {
                    // The "points" extra is cast straight to Number, so this case expects it to be
                    // present, unlike case 11 which checks it for null first.
                    int points = ((Number) msg.getData().get("points")).intValue();
                    totalCoins = points;
                    tvMyCoins.setText(String.valueOf(totalCoins));
                    LogUtils.i("points=" + points);
                    break;
                }
                case 11: {
                    Object object = msg.getData().get("points");
                    // Points are optional here; whether or not they are applied, a fresh request
                    // follows, sent only while the fragment is still attached to an activity.
                    if (object != null) {
                        int points = ((Number) object).intValue();
                        totalCoins = points;
                        tvMyCoins.setText(String.valueOf(totalCoins));
                    }
                    if (getActivity() != null) {
                        OfferLogic.getInstance(getActivity(), handler)
                                .getPoints(getApplicationContext(), handler);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected String getFragmentTitle(Context context) {
        return context.getString(R.string.activity_topbar_title_theme_shop);
    }

    public static String getFragmentTag() {
        return ThemeShopFragment.class.getName();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_theme_shop;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver goes on the application context so it outlives view changes; onDestroy
        // unregisters the same instance, so the two calls must stay paired.
        super.onActivityCreated(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calbevex.easytouch.ACTION_THEME_PURCHASE_SUCCESS");
        intentFilter.addAction("com.calbevex.easytouch.ACTION_THEME_DOWNLOAD_SUCC");
        intentFilter.addAction("com.calbevex.easytouch.ACTION_THEME_DOWNLOAD_FAIL");
        intentFilter.addAction(ACTION_THEME_DOWNLOAD_PROGRESS);
        getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);


        // The first load starts only after the receiver is registered.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void initUI() {
        // Looks up every view the other methods use; all of them read these fields, so this must
        // run before onActivityCreated, onStart or any click.
        lvThemes = (ListView) contentView.findViewById(R.id.lv_theme);
        bottomBar = contentView.findViewById(R.id.bottombar);
        contentView.findViewById(R.id.ind_bottombar).setOnClickListener(this);
        tvMyCoins = (TextView) contentView.findViewById(R.id.tv_my_coins);
        btnOffer = contentView.findViewById(R.id.btn_offer);
        btnOffer.setOnClickListener(this);
        vThemeDownloadProgress = (ViewGroup) contentView.findViewById(R.id.lay_theme_download_progress);
        tvThemeDownloadProgress = (TextView) contentView.findViewById(R.id.tv_theme_download_progress);

        lvThemes.setOnScrollListener(this);
        // The error text doubles as a retry button: onClick calls initData again for
        // R.id.tv_error.
        contentView.findViewById(R.id.tv_error).setOnClickListener(this);
    }

    private void initData() {
        // Resets the screen to its loading state, which matters on retry, where the list may have
        // been hidden and the error shown.
        contentView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        lvThemes.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.tv_error).setVisibility(View.GONE);
        new Thread() {
            public void run() {
                // Blocking network load, which is why it runs on this thread rather than the main
                // one.
                final ArrayList<ThemeBean> themeBeans = ThemeLogic.getInstance(getApplicationContext()).loadThemesBeansFromBAE(getApplicationContext());
                FragmentActivity activity = getActivity();
                // If the fragment was detached during the load, the result is dropped and the
                // screen is left as it is.
                if (activity != null) {
                    if (themeBeans != null && themeBeans.size() > 0) {
                        //存储主题信息
                        ThemeLogic.getInstance(getApplicationContext()).saveThemebeansObject(getApplicationContext(), themeBeans);
                        // Stores the package names of all loaded themes alongside the saved beans,
                        // before any status is computed.
                        ThemeLogic.getInstance(getApplicationContext()).saveLoadedThemePackageNames(getApplicationContext(), themeBeans);
                        // Statuses are filled in on this worker thread before the adapter exists,
                        // so the first rows already show the right button.
                        updateThemesStatus(themeBeans);
                        handler.post(new Runnable() {
                            public void run() {
                                // A new adapter replaces any previous one, so a retry after an
                                // error starts from the freshly loaded list.
                                adapter = new Adapter(themeBeans);
                                adapter.setOnClickListener(ThemeShopFragment.this);
                                lvThemes.setAdapter(adapter);
                                contentView.findViewById(R.id.progress).setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // A null or an empty list both land here; the message depends on whether a
                        // network is reachable when the runnable runs, not when the load failed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                contentView.findViewById(R.id.progress).setVisibility(View.GONE);
                                lvThemes.setVisibility(View.GONE);
                                contentView.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                                TextView tvError = (TextView) contentView.findViewById(R.id.tv_error);
                                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    tvError.setText(R.string.error_load_theme);
                                } else {
                                    tvError.setText(R.string.error_load_theme_network_not_available);
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes statuses and coins on every start, so returning from an install or from the
        // offer screen shows current buttons and balance.
        updateThemeStatus();
        updateMyCoins();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again by hide and show gets no onStart, so the same refresh is repeated
        // when it becomes visible.
        if (!hidden) {
            updateThemeStatus();
            updateMyCoins();
        }
    }

    private void updateThemeStatus() {
        // Does nothing before initData has built the adapter; that first load computes statuses
        // itself.
        if (this.adapter != null && getActivity() != null) {
            new Thread() {
                public void run() {
                    // The beans are updated in place inside the adapter's own list, so
                    // notifyDataSetChanged is enough to redraw the rows.
                    final ArrayList<ThemeBean> themeBeans = adapter.getList();
                    if (themeBeans != null && themeBeans.size() > 0) {
                        updateThemesStatus(themeBeans);
                        handler.post(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    private void updateMyCoins() {
        // Resets to the pending value first, so a tap before the reply arrives gets the loading
        // toast rather than a purchase checked against the old balance.
        totalCoins = -1;
        tvMyCoins.setText(R.string.activity_theme_market_loading_point);
        //请求积分
        OfferLogic.getInstance(getActivity(), handler)
                .getPoints(getApplicationContext(), handler);
    }

    /**
     * Sets each bean's status from the device: an installed package gives 3, or 4 when its
     * versionCode is below the server's; an uninstalled theme gives 2 if it is in the paid list,
     * else 1. Does nothing when the fragment is detached.
     */
    private void updateThemesStatus(ArrayList<ThemeBean> themeBeans) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            PackageManager packageManager = activity.getPackageManager();
            for (ThemeBean themeBean : themeBeans) {
                String packageName = themeBean.packageName;
                // Default for a theme that is neither installed nor paid.
                int status = 1;
                PackageInfo packageInfo = null;
                try {
                    // A package that is not installed throws NameNotFoundException, which leaves
                    // packageInfo null and sends the theme to the paid-list check.
                    packageInfo = packageManager.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (packageInfo != null) {
                    // With installed versionCode 5 and server versionCode 7 the status becomes 4;
                    // with 7 and 7, or 8 and 7, it becomes 3.
                    if (packageInfo.versionCode < themeBean.versionCode) {
                        status = 4;
                    } else {
                        status = 3;
                    }
                } else {
                    //如果apk没有安装
                    //判断该主题是否在已购买列表中
                    boolean isPaid = ThemeLogic.getInstance(getApplicationContext()).isPaidTheme(getApplicationContext(), themeBean);
                    if (isPaid) {
                        status = 2;
                    }
                }
                themeBean.status = status;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger-driven scroll hides the bar, and only if it is showing, so flings and
        // repeated events do not restart the animation.
        if (SCROLL_STATE_TOUCH_SCROLL == scrollState && bottomBar.getVisibility() == View.VISIBLE) {
            hideBottomBar();
        }
    }


    private void showBottomBar() {
        // Slides the bar from one of its own heights below its place up to its resting position
        // over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // The bar is made visible as the animation starts and the small indicator is
                // hidden at the same moment, so only one of the two is shown.
                bottomBar.setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.ind_bottombar).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        bottomBar.startAnimation(animation);
    }

    private void hideBottomBar() {
        // Mirror of showBottomBar: slides the bar down by one of its own heights over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The bar is removed only after the slide ends, then the indicator is restored so
                // the user can open the bar again.
                bottomBar.setVisibility(View.GONE);
                contentView.findViewById(R.id.ind_bottombar).setVisibility(View.VISIBLE);
            }
        });
        bottomBar.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // The adapter tags each download button with its ThemeBean, so the status read
                // here is the one that row was drawn with.
                ThemeBean themeBean = (ThemeBean) v.getTag();
                int status = themeBean.status;
                switch (status) {
                    case 1:
                        //首次购买时先显示说明
                        if (AndroidUtils.isFirst("tips_install_theme_2", getApplicationContext())) {
                            // On this tap nothing is bought; the explanation screen opens instead.
                            Intent intent = new Intent(getApplicationContext(),
                                    ExplainThemeCantInstallActivity.class);
                            startActivity(intent);
                        } else {
                            //判断积分是否足够
                            if (totalCoins >= themeBean.gold) {
                                //如果足够
                                String channel = ThemeLogic.getInstance(getApplicationContext()).getThemeChannel(getApplicationContext());
                                // Analytics event keyed by the current theme channel, with the
                                // theme's package name as the value.
                                HashMap<String, String> values = new HashMap<String, String>();
                                values.put(channel, themeBean.packageName);
                                MobclickAgent.onEvent(getActivity(), "theme_buy", values);

                                // Purchase path: the finish broadcast will be the purchase-success
                                // action rather than the plain download-success one.
                                downloadThemeWithPurchase(themeBean);
                            } else {
                                // Every failure opens the bottom bar with its offer button. For
                                // example, with a price of 0 and a balance of -1, -1 >= 0 is false
                                // and the loading toast shows; a balance of -2 gives the
                                // load-error toast; a balance of 30 against a price of 50 gives
                                // the not-enough toast.
                                if (totalCoins==-1){
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_error_coin_loading), Toast.LENGTH_SHORT).show();
                                    showBottomBar();
                                }else if (totalCoins==-2){
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_error_load_point), Toast.LENGTH_SHORT).show();
                                    showBottomBar();
                                }else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_error_coin_not_enough), Toast.LENGTH_SHORT).show();
                                    showBottomBar();
                                }
                            }
                        }
                        break;
                    case 2:
                        // Already paid, so the download starts with no coin check and no purchase
                        // broadcast.
                        downloadTheme(themeBean);
                        break;
                    case 3:
                        String packageName = themeBean.packageName;
                        // Applies an installed theme by storing its package name and restarting
                        // the touch service, which then picks up the new theme.
                        ThemeLogic.getInstance(getApplicationContext()).setThemePackageName(getApplicationContext(), packageName);
                        EasyTouchService.restart(getApplicationContext());
                        break;

                    case 4:
                        // Same path the downloads write to: the download directory followed
                        // directly by the package name and ".apk", with no separator added here.
                        String apkFilePath = new StringBuilder(ThemeLogic.getThemeApkDownloadPath()).append(themeBean.packageName).append(".apk").toString();
                        File apkFile = new File(apkFilePath);
                        if (apkFile.exists()) {
                            //判断版本是不是相同，对应服务器上的版本
                            PackageInfo packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
                            // A null result means the file could not be read as a package archive,
                            // so it is fetched again.
                            if (packageInfo != null) {
                                if (packageInfo.versionCode == themeBean.versionCode) {
                                    //如果相同，直接安装
                                    PackageUtils.installApk(getActivity(), apkFilePath);
                                } else {
                                    //如果不同，重新下载
                                    downloadTheme(themeBean);
                                }
                            } else {
                                downloadTheme(themeBean);
                            }
                        } else {
                            //下载apk
                            downloadTheme(themeBean);
                        }
                        break;
                }
                break;
            case R.id.tv_error:
                // Retry from the error text reloads the whole list.
                initData();
                break;
            case R.id.ind_bottombar:
                showBottomBar();
                break;
            case R.id.btn_offer:
                //进入offer
                OfferLogic.getInstance(getActivity(), handler).showOffer(getApplicationContext(), handler);
                break;
        }
    }

    private void downloadThemeWithPurchase(ThemeBean themeBean) {
        // Builds the same file path as downloadTheme; the two differ only in the purchase flag.
        String apkFilePath = new StringBuilder(ThemeLogic.getThemeApkDownloadPath()).append(themeBean.packageName).append(".apk").toString();
        File apkFile = new File(apkFilePath);
        beginDownloadTheme(apkFile, themeBean, true);
    }

    private void downloadTheme(ThemeBean themeBean) {
        String apkFilePath = new StringBuilder(ThemeLogic.getThemeApkDownloadPath()).append(themeBean.packageName).append(".apk").toString();
        File apkFile = new File(apkFilePath);
        // Plain download: the finish broadcast will be the download-success action, not the
        // purchase one.
        beginDownloadTheme(apkFile, themeBean, false);
    }

    /**
     * Returns free external storage in whole megabytes, rounded down. For example, 1000 free
     * blocks of 4096 bytes give 4,096,000 bytes, 4000 after the first division by 1024 and 3 after
     * the second.
     */
    private long getSDFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        // 返回SD卡空闲大小
        return (freeBlocks * blockSize) / 1024 / 1024; //单位MB
    }

    private void beginDownloadTheme(File desFile, ThemeBean themeBean, boolean isPurchase) {
        // Checks run in order and only the first failing one is reported: no SD card, then no
        // network, then less than 3 MB free.
        if (!AndroidUtils.isSDCardAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.error_sdcard_not_available, Toast.LENGTH_SHORT).show();
        } else if (!AndroidUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.error_network_not_available,
                    Toast.LENGTH_SHORT).show();
        } else if (getSDFreeSize() < 3) {
            Toast.makeText(getApplicationContext(), R.string.toast_storage_space_not_enought, Toast.LENGTH_SHORT).show();
        } else {
            Intent onFinishedIntent = null;
            // The finish action decides whether the download also counts as a purchase.
            if (isPurchase) {
                onFinishedIntent = new Intent("com.calbevex.easytouch.ACTION_THEME_PURCHASE_SUCCESS");
            } else {
                onFinishedIntent = new Intent("com.calbevex.easytouch.ACTION_THEME_DOWNLOAD_SUCC");
            }
            // Each of the three intents carries the ThemeBean under "theme", so the receivers can
            // tell which theme an event belongs to.
            onFinishedIntent.putExtra("theme", themeBean);

            Intent onProgressIntent = new Intent(ACTION_THEME_DOWNLOAD_PROGRESS);
            onProgressIntent.putExtra("theme", themeBean);

            Intent onErrorIntent = new Intent("com.calbevex.easytouch.ACTION_THEME_DOWNLOAD_FAIL");
            onErrorIntent.putExtra("theme", themeBean);

            // Hands the apk URL, the destination path and the finish, error and progress intents
            // to DownloadService; the service is then started with this intent.
            Intent downloadIntent = DownloadService.buileIntent(getApplicationContext(),
                    themeBean.apkUrl, desFile.getAbsolutePath(), null, 0, null, 3,
                    onFinishedIntent, 3,
                    onErrorIntent, 3,
                    onProgressIntent);
            getApplicationContext().startService(downloadIntent);
            // Confirms the start only; progress and the outcome arrive later as broadcasts.
            Toast.makeText(getApplicationContext(), getString(R.string.toast_theme_download_begin, themeBean.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the views from initUI, so it relies on them having been set up before any
            // broadcast arrives.
            String action = intent.getAction();
            if (ACTION_THEME_DOWNLOAD_PROGRESS.equals(action)) {
                ThemeBean themeBean = (ThemeBean) intent.getSerializableExtra("theme");
                int progress = intent.getIntExtra("progress", 0);
                // Below 100 the banner shows the theme name and percentage; at 100 or above it is
                // hidden, so the banner disappears at completion even before the finish broadcast.
                if (progress < 100) {
                    String msg = getString(R.string.activity_theme_shop_downloading_theme_progress, themeBean.getName(),
                            String.valueOf(progress));
                    tvThemeDownloadProgress.setText(msg);
                    if (vThemeDownloadProgress.getVisibility() == View.GONE) {
                        vThemeDownloadProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    vThemeDownloadProgress.setVisibility(View.GONE);
                }
            } else if ("com.calbevex.easytouch.ACTION_THEME_PURCHASE_SUCCESS".equals(action)) {
                // Success and failure both just hide the banner; statuses and coins are refreshed
                // elsewhere, on start or when the fragment is shown again.
                vThemeDownloadProgress.setVisibility(View.GONE);
            } else if ("com.calbevex.easytouch.ACTION_THEME_DOWNLOAD_FAIL".equals(action)) {
                vThemeDownloadProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Draws one row per ThemeBean and forwards button taps to the listener set by
     * setOnClickListener, which initData sets to the fragment.
     */
    private class Adapter extends BaseAdatperImpl<ThemeBean> {

        private View.OnClickListener onClickListener;

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public Adapter(ArrayList<ThemeBean> list) {
            super(list);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, the item layout's resource id, whatever its position.
            return R.layout.item_theme_shop;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {

            //隔两行染色
            if (position % 2 == 0) {
                // Rows at even positions get the highlight colour: positions 0, 2 and 4 are
                // highlighted, while 1 and 3 use the normal row colour.
                convertView.setBackgroundColor(getResources().getColor(R.color.bg_item_theme_shop_highlight));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.bg_item_theme_shop));
            }
            Context context = parent.getContext();
            ThemeBean themeBean = (ThemeBean) getItem(position);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            ImageView ivPriceFlag = (ImageView) convertView.findViewById(R.id.iv_price_flag);
            TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            TextView tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);

            // Row numbers start at 1, so position 0 is shown as "1." followed by the theme name.
            String s = String.valueOf(position + 1);
            tvName.setText(new StringBuilder(s).append(".").append(themeBean.getName()).toString());

            ImageLoaderFactory.getInstance(context).displayImage(themeBean.iconUrl, ivIcon, ImageLoaderFactory.getDefaultDisplayImageOptions());

            TextView btnDownload = (TextView) convertView.findViewById(R.id.btn_download);
            // The tag and listener are set again on every bind, so a reused row view always points
            // at its current theme.
            btnDownload.setTag(themeBean);
            btnDownload.setOnClickListener(onClickListener);
            // 1.未购买 2.已购买 3.已安装 4.需要更新
            switch (themeBean.status) {
                case 1:
                    btnDownload.setText(R.string.activity_theme_market_status_buy);
                    ivPriceFlag.setImageResource(R.drawable.ic_coin);
                    // A price of 0 or below shows the free label and hides the coin unit; the buy
                    // path in onClick still compares it against totalCoins.
                    if (themeBean.gold > 0) {
                        tvPrice.setText(String.valueOf(themeBean.gold));
                        tvUnit.setVisibility(View.VISIBLE);
                    } else {
                        tvPrice.setText(context.getString(R.string.free));
                        tvUnit.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // Statuses 2, 3 and 4 all show the bought flag and label; they differ only in
                    // the button text.
                    ivPriceFlag.setImageResource(R.drawable.ic_flag_theme_bought);
                    tvPrice.setText(R.string.activity_theme_market_bought);
                    tvUnit.setVisibility(View.GONE);
                    btnDownload.setText(R.string.activity_theme_market_status_bought);
                    break;
                case 3:
                    ivPriceFlag.setImageResource(R.drawable.ic_flag_theme_bought);
                    tvPrice.setText(R.string.activity_theme_market_bought);
                    tvUnit.setVisibility(View.GONE);
                    btnDownload.setText(R.string.activity_theme_market_status_Installed);
                    break;
                case 4:
                    ivPriceFlag.setImageResource(R.drawable.ic_flag_theme_bought);
                    tvPrice.setText(R.string.activity_theme_market_bought);
                    tvUnit.setVisibility(View.GONE);
                    btnDownload.setText(R.string.activity_theme_market_status_update);
                    break;
            }
            return convertView;
        }

    }
}
