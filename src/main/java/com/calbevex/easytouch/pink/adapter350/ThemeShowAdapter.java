/*
 * Shows a list of PushTheme entries as cards and turns taps on them into a preview, a download or
 * applying a theme. The constructor builds two image-loading option sets and works out itemWidth
 * from the screen size. createViewHolder inflates each card and sets its cover height to
 * itemWidth. onBindViewHolder fills the card and picks the button look from theme.status. A tap on
 * the whole card opens ThemePreviewActivity. A tap on the download area goes to
 * ThemeItemClickListener, which either calls startThemeDownload or asks ThemeManager to apply the
 * theme. startThemeDownload sets the theme's status to 6 and hands DownloadService broadcast
 * intents for success, failure and progress.
 */
package com.calbevex.easytouch.pink.adapter350;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calbevex.common.download.DownloadRegistry;
import com.calbevex.common.download.DownloadService;
import com.calbevex.common.download.DownloadTask;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.FileHelper;
import com.calbevex.easytouch.pink.util.FileUtils;
import com.calbevex.easytouch.pink.util.ImageLoaderHolder;
import com.calbevex.easytouch.ui350.ThemePreviewActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ThemeShowAdapter extends RecyclerView.Adapter {
    private static final String TAG = ThemeShowAdapter.class.getSimpleName();
    /**
     * Used for the icon: shows the picture_empty48 drawable while loading, when the URL is empty
     * and when loading fails, and caches in memory and on disk.
     */
    private DisplayImageOptions placeholderOptions;
    /**
     * Used for the cover: it has no placeholder, so the grey background set in onBindViewHolder
     * shows until the bitmap arrives; corners are rounded only below API 21.
     */
    private DisplayImageOptions roundedOptions;

    /**
     * One listener instance is shared by the icon and cover loads of every row, so it must not
     * hold per-row state.
     */
    private ImageLoadingListener loadingListener = new ThemeImageLoadListener();
    /**
     * Keeps the last intent passed to startService by startThemeDownload.
     */
    private Intent downloadIntent;
    /**
     * Used together with pushTheme and messageId: when the flag is set and a downloaded theme's
     * package name equals pushTheme, a "download" report is sent for messageId; all three are also
     * passed to the preview screen.
     */
    boolean pushThemeFlag = false;
    /**
     * Set once in the constructor and used as the cover height of every card.
     */
    private int itemWidth;
    Context context;
    Handler handler;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    public ArrayList<PushTheme> themes;
    ThemeManager themeHelper;
    String messageId;
    String pushTheme;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns holders made by
        // createViewHolder.
        ThemeViewHolder holder1 = (ThemeViewHolder) holder;
        final PushTheme theme = themes.get(position);

        // Opens the preview with the push extras and then logs a "preview_theme_dialog" event
        // whose map is keyed by the channel name and holds the theme's package name and display
        // name.
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ThemePreviewActivity.class);
                intent.putExtra("themeBean", theme);
                intent.putExtra("pushTheme_flag", pushThemeFlag);
                intent.putExtra("pushTheme", pushTheme);
                intent.putExtra("messageid", messageId);
                context.startActivity(intent);
                String key = ThemeManager.getChannel(context);
                HashMap<String, String> infoMap = new HashMap<String, String>();
                infoMap.put(key, theme.packageName);
                infoMap.put("name", theme.name);
                MobclickAgent.onEvent(context, "preview_theme_dialog", infoMap);
            }
        });
        // The click listener reads the theme back from this tag at click time, so a recycled view
        // always acts on the theme it currently shows.
        holder1.downloadLayout.setTag(theme);
        holder1.downloadLayout.setOnClickListener(new ThemeItemClickListener(position));
        holder1.nameText.setText(theme.name);
        holder1.downloadCountText.setText(theme.downloadCount);
        // inflate preview cover & icon start
        holder1.iconView.setImageDrawable(null);
        holder1.iconView.setBackgroundColor(Color.rgb(221, 221, 221));
        holder1.coverView.setImageDrawable(null);
        ViewGroup coverParentView = (ViewGroup) holder1.coverView.getParent();
        coverParentView.setBackgroundColor(Color.rgb(221, 221, 221));
        holder1.coverView.setBackgroundResource(R.drawable.picture_empty96);
        ImageLoaderHolder.initImageLoader(context).displayImage(theme.iconUrl, holder1.iconView, placeholderOptions, loadingListener);
        ImageLoaderHolder.initImageLoader(context).displayImage(theme.coverUrl, holder1.coverView, roundedOptions, loadingListener);
        // inflate preview cover & icon end
        // inflate superscript view start
        if (theme.superscriptUrl != null && !theme.superscriptUrl.equals("")) {
            holder1.superscriptView.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoaderHolder.initImageLoader(context);
            // The shared disk-caching options are created lazily on the first row that needs them
            // and reused by every later row.
            if (ImageLoaderHolder.config == null) {
                ImageLoaderHolder.config = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
            }
            imageLoader.displayImage(theme.superscriptUrl, holder1.superscriptView, ImageLoaderHolder.config);
        } else {
            holder1.superscriptView.setVisibility(View.INVISIBLE);
        }
        // inflate superscript view end
        ThemeManager.getInstance();
        ThemeManager.init(context);
        // Statuses 1 to 6 each set every state view; any other value leaves the views as the
        // previous bind of this recycled holder left them.
        switch (theme.status) {
            case 1:
                holder1.priceText.setText(String.valueOf(theme.price));
                holder1.downloadLayout.setBackgroundResource(R.drawable.selector_themeshop_count);
                holder1.goldText.setVisibility(View.GONE);
                holder1.buttonText.setText(context.getString(R.string.free));
                holder1.buttonText.setVisibility(View.VISIBLE);
                holder1.buttonText.setBackgroundResource(0);
                holder1.progressBar.setVisibility(View.GONE);
                break;
            case 2:
                holder1.priceText.setText(String.valueOf(theme.price));
                holder1.downloadLayout.setBackgroundResource(R.drawable.selector_themeshop_downloadanduse);
                holder1.goldText.setVisibility(View.GONE);
                holder1.buttonText.setText(R.string.activity_theme_market_status_bought);
                holder1.buttonText.setBackgroundResource(0);
                holder1.buttonText.setVisibility(View.VISIBLE);
                holder1.progressBar.setVisibility(View.GONE);
                break;
            case 3:
                holder1.priceText.setText(String.valueOf(theme.price));
                holder1.downloadLayout.setBackgroundResource(R.drawable.selector_themeshop_downloadanduse);
                holder1.goldText.setVisibility(View.GONE);
                holder1.buttonText.setText(R.string.activity_theme_market_status_Installed);
                holder1.buttonText.setBackgroundResource(0);
                holder1.buttonText.setVisibility(View.VISIBLE);
                holder1.progressBar.setVisibility(View.GONE);
                break;
            case 4:
                holder1.priceText.setText(String.valueOf(theme.price));
                holder1.downloadLayout.setBackgroundResource(R.drawable.selector_themeshop_update);
                holder1.goldText.setVisibility(View.GONE);
                holder1.buttonText.setText(R.string.activity_theme_market_status_update);
                holder1.buttonText.setBackgroundResource(0);
                holder1.buttonText.setVisibility(View.VISIBLE);
                holder1.progressBar.setVisibility(View.GONE);
                break;
            case 5:
                holder1.priceText.setText(String.valueOf(theme.price));
                holder1.downloadLayout.setBackgroundColor(0);
                holder1.goldText.setVisibility(View.GONE);
                holder1.buttonText.setText("");
                holder1.buttonText.setBackgroundResource(R.drawable.themeshop_used_bg);
                holder1.buttonText.setVisibility(View.VISIBLE);
                holder1.progressBar.setVisibility(View.GONE);
                break;
            case 6:
                holder1.priceText.setText(String.valueOf(theme.price));
                holder1.downloadLayout.setBackgroundColor(0);
                holder1.goldText.setVisibility(View.GONE);
                holder1.buttonText.setText("");
                holder1.buttonText.setBackgroundResource(0);
                holder1.buttonText.setVisibility(View.GONE);
                holder1.progressBar.setVisibility(View.VISIBLE);
                // The progress comes from the shared download registry, keyed by package name and
                // version code. When no task is registered the bar shows 0.
                DownloadTask task = DownloadRegistry.tasks.get(DownloadService.buildTaskKey(theme.packageName, theme.versionCode));
                holder1.progressBar.setProgress(task == null ? 0 : task.progress);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder();
    }

    public ThemeShowAdapter(Context context, ArrayList<PushTheme> themes,
                            boolean flag, String pushTheme, String messageId, Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.themes = themes;
        this.themeHelper = ThemeManager.getInstance();
        this.handler = handler;
        this.pushThemeFlag = flag;
        this.pushTheme = pushTheme;
        this.messageId = messageId;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // On API 21 and above the bitmap is drawn plain; below that it gets rounded corners with a
        // 2 dp radius converted to pixels.
        builder.displayer(Build.VERSION.SDK_INT > 20?
                new SimpleBitmapDisplayer():
                new RoundedBitmapDisplayer(DensityUtils.dip2px(this.context, 2.0F)));
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
        // used by covers but drops transparency.
        this.roundedOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        DisplayImageOptions.Builder builder1 = new DisplayImageOptions.Builder();
        builder1.showImageOnLoading(R.drawable.picture_empty48);
        builder1.showImageForEmptyUri(R.drawable.picture_empty48);
        builder1.showImageOnFail(R.drawable.picture_empty48);
        builder1.displayer(new SimpleBitmapDisplayer());
        builder1.cacheInMemory(true);
        builder1.cacheOnDisk(true);
        this.placeholderOptions = builder1.bitmapConfig(Bitmap.Config.RGB_565).build();
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        // Screen width minus three spacing gaps, halved; below API 21 an extra 20·(2·density)/3 px
        // is also subtracted. Example: 1080 px wide, spacing 16 px, API 21+: (1080 − 0 − 48)/2 =
        // 516; the same screen at density 3 below API 21: 20·6/3 = 40, so (1080 − 40 − 48)/2 =
        // 496.
        this.itemWidth = (metrics.widthPixels - (Build.VERSION.SDK_INT >= 21 ? 0 : (int) (20.0F * (metrics.density * 2.0F) * 1.0F / 3.0F))
                - this.context.getResources().getDimensionPixelSize(R.dimen.recycleview_item_spacing) * 3) / 2;
    }

    /**
     * Runs once an image has loaded, to take away the grey loading look that onBindViewHolder set.
     */
    private static final class ThemeImageLoadListener extends SimpleImageLoadingListener {
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        private ThemeImageLoadListener() {
        }

        @Override
        public final void onLoadingComplete(String url, View view, Bitmap icon) {
            // Nothing changes on a failed load (null bitmap), so the grey background and
            // placeholder stay visible.
            if (icon != null && view != null) {
                ImageView imageView = (ImageView) view;
                ViewGroup parent = (ViewGroup) imageView.getParent();
                parent.setBackgroundDrawable(null);
                imageView.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Handles taps on the download area. The position is captured at bind time and passed on to
     * the download intents and to applyTheme.
     */
    private final class ThemeItemClickListener implements View.OnClickListener {
        private int position;

        public ThemeItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            final PushTheme theme = (PushTheme) v.getTag();
            // Status 1 starts a purchase-type download and logs "theme_buy"; 2 and 4 start a plain
            // download; 3 applies the installed theme; 5, 6 and any other value do nothing.
            switch (theme.status) {
                case 1:
                    ThemeShowAdapter.this.startThemeDownload(theme, this.position, true);
                    ThemeManager.getInstance();
                    String key = ThemeManager.getChannel(ThemeShowAdapter.this.context);
                    HashMap<String, String> splashMap = new HashMap<String, String>();
                    splashMap.put(key, theme.packageName);
                    MobclickAgent.onEvent(ThemeShowAdapter.this.context, "theme_buy", splashMap);
                    break;
                case 2:
                    ThemeShowAdapter.this.startThemeDownload(theme, this.position, false);
                    break;
                case 4:
                    ThemeShowAdapter.this.startThemeDownload(theme, this.position, false);
                    break;
                case 3:
                    // The helper is released before applyTheme is called with the handler, so
                    // applying always starts from a released state.
                    ThemeShowAdapter.this.themeHelper.release();
                    String themePackageName = theme.packageName;
                    String themeType = ThemeManager.getThemeType(ThemeShowAdapter.this.context);
                    // The adapter's context must be an Activity here (the shop, the search or the preview).
                    ThemeShowAdapter.this.themeHelper.applyTheme(position, ThemeShowAdapter.this.handler, (Activity) ThemeShowAdapter.this.context, themeType, themePackageName);
                    HashMap<String, String> infoMap = new HashMap<String, String>();
                    infoMap.put("type", themeType);
                    MobclickAgent.onEvent(ThemeShowAdapter.this.context, "change_theme", infoMap);
                    break;
            }
        }
    }

    /**
     * Starts a download unless one of the checks fails, in which case only a toast is shown; buy
     * chooses the purchase-success broadcast action instead of the plain download-success action.
     */
    public final void startThemeDownload(PushTheme theme, int position, boolean buy) {
        String key = ThemeManager.getChannel(this.context);
        HashMap<String, String> infoMap = new HashMap<String, String>();
        infoMap.put(key, theme.packageName);
        infoMap.put("name", theme.name);
        // The push report runs on its own thread because it does network work; any exception is
        // logged and sent to analytics, and the download goes ahead either way.
        if (ConnectionChecker.isNetworkAvailable(this.context) && this.pushThemeFlag && theme.packageName.equals(this.pushTheme)) {
            new Thread() {
                @Override
                public final void run() {
                    try {
                        ThemeManager.getInstance();
                        ThemeManager.reportPushMessage(ThemeShowAdapter.this.context, ThemeShowAdapter.this.messageId, "download");
                    } catch (Exception e) {
                        Logger.error(ThemeShowAdapter.TAG, e);
                        MobclickAgent.reportError(ThemeShowAdapter.this.context, e);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        // The "theme_download" event is logged before the storage and network checks, so attempts
        // that stop at a check are also counted.
        MobclickAgent.onEvent(this.context, "theme_download", infoMap);
        String savePathName = ThemeManager.getThemeDir();
        // The checks run in a fixed order: external storage present, then network, then at least
        // 10 MB free when storage is mounted. Only the first failing check shows its toast.
        if (!FileHelper.isExternalStorageAvailable()) {
            Toast.makeText(this.context, R.string.error_sdcard_not_available, Toast.LENGTH_SHORT).show();
        } else if (!ConnectionChecker.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
        } else if (Environment.getExternalStorageState().equals("mounted") && FileUtils.getExternalFreeMb() < 10L) {
            Toast.makeText(this.context, R.string.toast_storage_space_not_enought, Toast.LENGTH_SHORT).show();
        } else {
            Intent succIntent = null;
            if (buy) {
                succIntent = new Intent("com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS");
            } else {
                succIntent = new Intent("com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC");
            }
            // Status 6 is set before the theme goes into the intents, so the broadcasts carry the
            // downloading state. When the theme is the list element passed in by the click
            // listener, the next bind shows the progress bar.
            int previousStatus = theme.status;
            theme.status = 6;
            succIntent.putExtra("theme", theme);
            succIntent.putExtra("position", position);
            Intent progressIntent = new Intent("com.calbevex.easytouch.pink.ACTION_THEME_DOWNLOAD_PROGRESS");
            progressIntent.putExtra("theme", theme);
            progressIntent.putExtra("position", position);
            Intent failIntent = new Intent("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL");
            failIntent.putExtra("theme", theme);
            failIntent.putExtra("position", position);
            failIntent.putExtra("is_purchase", buy);
            // Only URLs ending in ".zip" are downloaded; for any other URL the status is set back
            // to its earlier value and a failure toast is shown.
            if (theme.downloadUrl.endsWith(".zip")) {
                this.downloadIntent = DownloadService.buildDownloadIntent(this.context, theme.downloadUrl, savePathName, theme.packageName,
                        succIntent, failIntent, progressIntent, theme.versionCode);
                this.context.startService(this.downloadIntent);
                Toast.makeText(this.context, this.context.getString(R.string.toast_theme_download_begin, theme.name), Toast.LENGTH_SHORT).show();
            } else {
                theme.status = previousStatus;
                Toast.makeText(this.context, this.context.getString(R.string.toast_theme_download_fail, theme.name), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.themes!=null?this.themes.size():0;
    }

    /**
     * The view is inflated with no parent, so the root's layout params come from the layout file's
     * defaults rather than from the RecyclerView.
     */
    private ThemeViewHolder createViewHolder() {
        View view = this.inflater.inflate(R.layout.activity_item_theme_shop, (ViewGroup) null);
        if (view instanceof CardView) {
            CardView cardButton = (CardView) view;
            try {
                // Below API 21 the card foreground is a custom selector drawable; from 21 on it is
                // the theme's selectableItemBackground, read through a TypedArray that is recycled
                // afterwards.
                if (Build.VERSION.SDK_INT < 21) {
                    Drawable highlight = this.context.getResources().getDrawable(R.drawable.ripple_lowversion_selector);
                    cardButton.setForeground(highlight);
                } else {
                    int[] aattr = new int[]{
                            android.R.attr.selectableItemBackground
                    };
                    TypedArray a = this.context.obtainStyledAttributes(aattr);
                    Drawable ripple = a.getDrawable(0);
                    cardButton.setForeground(ripple);
                    a.recycle();
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                e.printStackTrace();
            }
        }
        ThemeViewHolder holder = new ThemeViewHolder(view);
        // The cover height is set to itemWidth.
        holder.coverView.getLayoutParams().height = itemWidth;
        return holder;
    }
}
