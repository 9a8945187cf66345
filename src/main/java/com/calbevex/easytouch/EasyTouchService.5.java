package com.calbevex.easytouch;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.rey.material.widget.Switch;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.assistive.ScreenshotNoRootLogic;
import com.calbevex.easytouch.pink.broadcastreceiver.ScreenActionReceiver;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.messagenotification.popup.MessagePopupWindow;
import com.calbevex.easytouch.pink.ui.AdjustArLanSeekBar;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimGifView;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimNewView;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimOldView;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.easytouch.pink.ui.WindowView;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.LocalPreference;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.calbevex.easytouch.pink.util.ScreenRotationObserver;
import com.calbevex.easytouch.pink.util.BrightnessObserver;
import com.calbevex.easytouch.pink.util.CancelableObserver;
import com.calbevex.easytouch.pink.util.DelayedRefreshObserver;
import com.stats.event.Analytics;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * Foreground service that owns the floating button and the full-screen panel window, and answers
 * their clicks, long clicks and surface callbacks.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnLongClickListener {

    static final String logTag;
    ViewGroup panelRoot;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    private int displayHeight;
    private MessagePopupWindow messageNotifier;
    ThemeManager resourceLoader;
    public FloatImageButton floatButton;
    public View panelView;
    public View panelView2;
    public CleanMasterAnimNewView cleanAnimNew;
    public CleanMasterAnimOldView cleanAnimOld;
    public CleanMasterAnimGifView cleanAnimGif;
    public WindowManager windowManager;
    public Handler handler;
    ScreenActionReceiver screenActionReceiver;
    private BroadcastReceiver actionReceiver;
    private static LocalPreference fileStore;
    public AssistiveTouchLogic settings;
    public static final String SERVICE_KEY;
    public ScreenshotNoRootLogic appCategoryHelper;
    int currentPanelId;
    boolean accelerating;
    LongPressPanelDialog dialog;
    public ViewPager panelPager;
    public MainPanelAdapter panelAdapter;
    public int panelIndex2;
    public LinearLayout dotsLayout;
    AppConfig communicationPanel;
    RelativeLayout searchBgLayout;
    RelativeLayout searchPanelLayout;
    private RelativeLayout favorBackLayout;
    private ImageView searchIcon;
    private ImageView closeButton;
    private ImageView micButton;
    private TextView searchHintView;
    private ImageView arrowIcon;
    private RelativeLayout contentLayout;
    private GifMovieView gifView;
    private ScreenRotationObserver autoBrightnessObserver;
    private BrightnessObserver brightnessObserver;
    private CancelableObserver callLogObserver;
    private DelayedRefreshObserver contactsObserver;

    /**
     * Tears down in a fixed order: receivers, then the window views, then the root shell, themes,
     * content observers and the projection. Each step is guarded by its own null check, so a
     * partly built service can still be destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.actionReceiver != null) {
            unregisterReceiver(this.actionReceiver);
        }
        clearForeground(10002);
        // The two views are removed in separate try blocks, so a failed removal of the panel still
        // lets the float button be removed.
        if (this.windowManager != null) {
            try {
                if (this.panelRoot != null) {
                    this.windowManager.removeView(this.panelRoot);
                }
            } catch (Exception exception) {
                Logger.error(EasyTouchService.logTag, exception);
            }
            try {
                if (this.floatButton != null) {
                    this.windowManager.removeView(this.floatButton);
                }
                // Reached only when removeView did not throw, so a failed removal leaves the field
                // set.
                this.floatButton = null;
            } catch (Exception exception) {
                Logger.error(EasyTouchService.logTag, exception);
            }
            if (this.messageNotifier != null) {
                this.messageNotifier.removeWindow();
            }
        }
        if (this.screenActionReceiver != null) {
            unregisterReceiver(this.screenActionReceiver);
        }
        // The root controller is a shared instance. Its shell and stream are stopped and nulled
        // here so they do not outlive the service.
        RootActionController rootController = RootActionController.getInstance();
        if (rootController.shell != null) {
            rootController.shell.stop();
            rootController.shell = null;
        }
        if (rootController.outputStream != null) {
            try {
                rootController.outputStream.close();
            } catch (IOException exception) {
                Logger.error(RootActionController.logTag, exception);
                exception.printStackTrace();
            } finally {
                // Nulled in finally, so the stream reference is dropped even when close throws.
                rootController.outputStream = null;
            }
        }
        getApplicationContext();
        ThemeManager themeManager = ThemeManager.getInstance();
        getApplicationContext();
        themeManager.release();
        // The shared theme instance is cleared after release, so nothing keeps the released
        // instance through the static field.
        ThemeManager.instance = null;
        if (fileStore != null) {
            fileStore = null;
        }
        // Each observer unregisters from the resolver it holds, so it must have been built with
        // that resolver before it is assigned here.
        if (this.autoBrightnessObserver != null) {
            ScreenRotationObserver observer = this.autoBrightnessObserver;
            observer.contentResolver.unregisterContentObserver(observer);
        }
        if (this.brightnessObserver != null) {
            BrightnessObserver observer = this.brightnessObserver;
            observer.resolver.unregisterContentObserver(observer);
        }
        if (this.callLogObserver != null) {
            CancelableObserver observer = this.callLogObserver;
            observer.resolver.unregisterContentObserver(observer);
        }
        if (this.contactsObserver != null) {
            DelayedRefreshObserver observer = this.contactsObserver;
            observer.resolver.unregisterContentObserver(observer);
        }
        // Releases the virtual display before stopping the projection that backs it.
        if (appCategoryHelper != null) {
            appCategoryHelper.releaseVirtualDisplay();
            appCategoryHelper.stopProjection();
        }
    }


    /**
     * Returns true when a running service's class name equals className exactly. It checks at most
     * 100 services, and returns false when the list is empty.
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        // On API 26 and later the platform returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> rsi = activityManager.getRunningServices(100);
        if (rsi.size() > 0) {
            for (int i = 0; i < rsi.size(); i++) {
                if (((ActivityManager.RunningServiceInfo) rsi.get(i)).service.getClassName().equals(
                        className)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }


    /**
     * Runs on the timer thread and only posts message 10, so the handler does the actual work on
     * its own thread. The handler must be set before the timer first fires.
     */
    public final class TickTask extends TimerTask {
        @Override
        public final void run() {
            Message message = new Message();
            message.what = 10;
            handler.sendMessage(message);
        }
    }

    /**
     * Builds the panel window and wires every control to this service or to an inner listener. The
     * panel is added to the window manager hidden. Requires windowManager, handler, resourceLoader
     * and settings to be set first.
     */
    private void setupPanel() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // A failed inflate is retried once after a GC. A second failure is not caught and
        // propagates out of this method.
        try {
            this.panelRoot = (ViewGroup) inflater.inflate(R.layout.layout_easytouch, null);
        } catch (Exception exception) {
            Logger.error(EasyTouchService.logTag, exception);
            exception.printStackTrace();
            System.gc();
            this.panelRoot = (ViewGroup) inflater.inflate(R.layout.layout_easytouch, null);
        } catch (Throwable throwable) {
            System.gc();
            this.panelRoot = (ViewGroup) inflater.inflate(R.layout.layout_easytouch, null);
        }
        this.surfaceView = ((SurfaceView) this.panelRoot
                .findViewById(R.id.sfPreview));
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        getApplicationContext();
        // TYPE_SYSTEM_ERROR (2010) when the panel must also show with the screen off, otherwise
        // TYPE_SYSTEM_ALERT (2003).
        if (AssistiveTouchLogic.getShowWhenScreenOff()) {
            params.type = 2010;
        } else {
            params.type = 2003;
        }
        // 40 is FLAG_NOT_FOCUSABLE (8) plus FLAG_NOT_TOUCH_MODAL (32).
        params.flags = 40;
        try {
            // 0x1000000 is FLAG_HARDWARE_ACCELERATED.
            if (Build.VERSION.SDK_INT >= 11) {
                params.flags |= 0x1000000;
            }
        } catch (Exception exception) {
            Logger.error(EasyTouchService.logTag, exception);
            exception.printStackTrace();
            params.flags = 32;
        }
        // -1 is MATCH_PARENT, so the panel covers the whole screen, and format -3 is
        // PixelFormat.TRANSLUCENT.
        params.width = -1;
        params.height = -1;
        params.windowAnimations = 0;
        params.format = -3;
        // A negative value means no brightness override. The brightness seek bar sets a real value
        // while it is dragged and puts -1 back when it is released.
        params.screenBrightness = -1.0F;
        this.panelRoot.setLayoutParams(params);
        ((WindowView) this.panelRoot).setOnWindowKeyListener(new View.OnKeyListener() {
            // Back is always consumed. Only the key-up is acted on, and nothing happens while
            // accelerating is set. The handler first tries to step one level back in the open
            // sub-panel, and hides the panel only when no visible back target exists.
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if ((event != null) && (event.getAction() == 1) && (!accelerating)) {
                        try {
                            if (currentPanelId > 0) {
                                // Back from the main pager runs the root click handler: it closes
                                // an open sub-panel, or else hides the panel.
                                if (currentPanelId == R.id.lay_main_custom) {
                                    if (panelRoot != null) {
                                        panelRoot.performClick();
                                        return true;
                                    }
                                } else if (currentPanelId == R.id.lay_communication) {
                                    if (communicationPanel != null) {
                                        communicationPanel.backButton.performClick();
                                    }
                                }
                                View lastLevelView = null;
                                // The brightness panel's back target is its back layout rather
                                // than the panel view itself.
                                if (currentPanelId == R.id.lay_screen_lightness) {
                                    lastLevelView = panelView.findViewById(R.id.btn_back_screen_lightness_layout);
                                } else {
                                    lastLevelView = panelView.findViewById(currentPanelId);
                                }
                                if ((lastLevelView != null) && (lastLevelView.isShown())) {
                                    lastLevelView.performClick();
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, e);
                            e.printStackTrace();
                        }
                        // Reached when currentPanelId is 0 or less, when no shown target was
                        // found, or when an exception was thrown above.
                        hidePanel(true);
                    }
                    return true;
                }
                return false;
            }
        });
        this.panelRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A tap outside any control closes the open sub-panel first. Only when none is
                // open is the whole panel hidden.
                if (!accelerating) {
                    if (!closeOpenPanel()) {
                        hidePanel(true);
                    }
                }
            }
        });
        this.cleanAnimNew = this.panelRoot
                .findViewById(R.id.iv_cleanmaster);
        this.cleanAnimOld = this.panelRoot
                .findViewById(R.id.iv_old_cleanmaster);
        this.cleanAnimGif = this.panelRoot
                .findViewById(R.id.iv_gif_cleanmaster);
        this.panelView = this.panelRoot.findViewById(R.id.lay_easytouch);
        this.panelView2 = this.panelRoot.findViewById(R.id.lay_easytouch_anim);
        String appSign = ThemeManager.getAppSignature(getApplicationContext());
        getApplicationContext();
        boolean isCustom = ThemeManager.parseVersionMajor(appSign) > 12;
        getApplicationContext();
        ThemeManager themeManager = ThemeManager.getInstance();
        boolean isTrustedSource = ThemeManager.isTrustedSource(appSign);
        // The themed panel background and its alpha are used only for these signature cases.
        // Otherwise the panel stays transparent.
        if ((isCustom && !isTrustedSource) || getPackageName().equals(ThemeManager.getAppSignature(getApplicationContext()))) {
            this.resourceLoader.applyBackground(panelView,
                    getApplicationContext(), "drawable-hdpi", "panel_bg");
            // The alpha is applied 10 ms later, after the background set just above. The drawable
            // must not be null by then.
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Drawable d = panelView.getBackground();
                    EasyTouchService.this.getApplicationContext();
                    d.setAlpha(settings.getSecondaryAlpha());
                    panelView.invalidate();
                }
            }, 10L);
        } else {
            this.panelView.setBackgroundResource(R.color.transparent);
        }
        this.resourceLoader.applyBackground(this.panelView2,
                getApplicationContext(), "drawable-hdpi", "bg_touch");
        // Hidden before it is added, so the window starts invisible.
        this.panelRoot.setVisibility(View.GONE);
        this.windowManager.addView(this.panelRoot, params);
        // Stores the configuration orientation value, not a height.
        this.displayHeight = getResources().getConfiguration().orientation;
        this.panelPager = this.panelView.findViewById(R.id.lay_main_custom);
        this.dotsLayout = this.panelView.findViewById(R.id.ll_indicator);
        this.searchBgLayout = this.panelRoot.findViewById(R.id.lay_search);
        this.searchPanelLayout = this.panelRoot.findViewById(R.id.lay_search_panel);
        this.favorBackLayout = this.panelRoot.findViewById(R.id.lay_search_ripple);
        this.searchIcon = this.panelRoot.findViewById(R.id.iv_search_add);
        this.searchIcon.setClickable(true);
        this.searchIcon.setOnClickListener(this);
        this.closeButton = this.panelRoot.findViewById(R.id.btn_search_delete);
        this.micButton = this.panelRoot.findViewById(R.id.iv_search_logo);
        this.searchHintView = this.panelRoot.findViewById(R.id.tv_search_hint);
        this.arrowIcon = this.panelRoot.findViewById(R.id.iv_search_zoom_logo);
        this.searchHintView.setTextColor(ThemeManager.getThemeColor(this, "color", "selector_color_icon", "values", "colors", "stylecolors"));
        this.favorBackLayout.setClickable(true);
        this.favorBackLayout.setOnClickListener(this);
        this.favorBackLayout.setOnLongClickListener(this);
        // Resets the search box to its collapsed state, clears "searchHaveShown" and logs a
        // "delete" event.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PreferenceHelper.putBoolean("searchHaveShown", false);
                searchPanelLayout.setBackgroundResource(R.drawable.search_edit_bg);
                searchIcon.setVisibility(View.VISIBLE);
                micButton.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
                searchHintView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                searchBgLayout.setBackgroundResource(R.color.transparent);
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("type", "delete");
                Analytics.logEvent(getApplicationContext(), "search_edit", eventParams);
            }
        });
        this.resourceLoader.applyBackground(this.searchPanelLayout,
                getApplicationContext(), "drawable-hdpi", "search_panel");
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                Drawable d = searchPanelLayout.getBackground();
                EasyTouchService.this.getApplicationContext();
                d.setAlpha(settings.getSecondaryAlpha());
                searchPanelLayout.invalidate();
            }
        }, 10L);
        this.contentLayout = this.panelRoot.findViewById(R.id.lay_playgif);
        this.contentLayout.setVisibility(View.GONE);
        this.contentLayout.setClickable(true);
        this.contentLayout.setOnClickListener(this);
        this.gifView = this.panelRoot.findViewById(R.id.wv_playgif);
        this.gifView.setClickable(true);
        this.gifView.setOnClickListener(this);
        this.panelPager.setOnClickListener(this);
        this.panelAdapter = new MainPanelAdapter(this);
        this.panelIndex2 = 0;
        // Sent only after panelAdapter and panelIndex2 are set.
        this.handler.sendEmptyMessage(15);
        this.panelPager.setOnPageChangeListener(new ViewPager.e() {
            @Override
            public final void a(int position) {
                updatePageIndicator(position);
                // Records that the user has reached the second page at least once.
                if (position == 1) {
                    EasyTouchService.this.getApplicationContext();
                    PreferenceHelper.putBoolean("selected_second_panel", true);
                }
            }
        });
        updatePageIndicator(0);
        Resources resources = getResources();
        String pkgName = getPackageName();
        View layout = this.panelView.findViewById(R.id.lay_setting);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        View layoutBack = this.panelView.findViewById(R.id.rl_btn_back_setting);
        layoutBack.setOnClickListener(this);
        layoutBack.setLongClickable(true);
        layoutBack.setOnLongClickListener(this);
        // Covers slots 1 to 8. Every rl_setting_N and btn_set_delete_N id must exist; otherwise
        // getIdentifier returns 0, findViewById returns null and the next call throws. The
        // favorites loop below has the same rule.
        for (int pi = 1; pi < 9; pi++) {
            layout = this.panelView.findViewById(resources.getIdentifier("rl_setting_" + pi, "id", pkgName));
            layout.setOnClickListener(this);
            layout.setLongClickable(true);
            layout.setOnLongClickListener(this);
            layout.findViewById(resources.getIdentifier("btn_set_delete_" + pi, "id", pkgName)).setOnClickListener(this);
        }
        layout = this.panelView.findViewById(R.id.lay_favor);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layoutBack = this.panelView.findViewById(R.id.rl_btn_back_favor);
        layoutBack.setOnClickListener(this);
        layoutBack.setLongClickable(true);
        layoutBack.setOnLongClickListener(this);
        for (int fi = 1; fi < 9; fi++) {
            layout = this.panelView.findViewById(resources.getIdentifier("favor_app_" + fi, "id", pkgName));
            layout.setOnClickListener(this);
            layout.setLongClickable(true);
            layout.setOnLongClickListener(this);
            layout.findViewById(resources.getIdentifier("btn_app_delete_" + fi, "id", pkgName)).setOnClickListener(this);
        }
        this.panelView.findViewById(R.id.lay_app_recommand).setOnClickListener(this);
        this.panelView.findViewById(R.id.app_recommand_back).setOnClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_1);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_2);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_3);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_4);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_5);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_6);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_7);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_8);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        this.panelView.findViewById(R.id.lay_telephone).setOnClickListener(this);
        this.panelView.findViewById(R.id.rl_btn_back_telephone).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_telephone_dial).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_telephone_sms).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_telephone_contacts).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_telephone_calls).setOnClickListener(this);
        this.panelView.findViewById(R.id.lay_toolbox).setOnClickListener(this);
        this.panelView.findViewById(R.id.rl_btn_back_toolbox).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_toolbox_calculator).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_toolbox_alarmclock).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_toolbox_flashlight).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_toolbox_calendar).setOnClickListener(this);
        this.panelView.findViewById(R.id.lay_root).setOnClickListener(this);
        this.panelView.findViewById(R.id.rl_btn_back_root).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_root_back).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_root_menu).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_root_power).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_root_screenshot).setOnClickListener(this);
        this.panelView.findViewById(R.id.lay_camera_group).setOnClickListener(this);
        this.panelView.findViewById(R.id.rl_btn_back_camera_group).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_camera_album).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_camera_video).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_camera_photograph).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_camera_selfie).setOnClickListener(this);
        this.panelView.findViewById(R.id.lay_screen_lightness).setOnClickListener(this);
        // Claiming ACTION_DOWN keeps the gesture inside this area, so taps on the panel body do
        // not reach panelRoot's close handler.
        this.panelView.findViewById(R.id.lay_screen_lightness).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Only the down event is consumed
                boolean consumed;
                switch (event.getAction()) {
                    case 0:
                        consumed = true;
                        break;
                    default:
                        consumed = false;
                        break;
                }
                return consumed;
            }
        });
        this.panelView.findViewById(R.id.btn_back_screen_lightness).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_back_screen_lightness_layout).setOnClickListener(this);
        final Switch autoBright = (Switch) this.panelView.findViewById(R.id.cb_auto_screen_lightness);
        if (autoBright.isChecked()) {
            autoBright.setTrackColor(ThemeManager.getThemeColor(this, "values", "stylecolors", "controlactivatedhalf", R.color.colorControlActivatedHalf));
            autoBright.setThumbColor(ThemeManager.getThemeColor(this, "values", "stylecolors", "primary", R.color.colorPrimary));
        } else {
            autoBright.setThumbColor(ThemeManager.getThemeColor(this, "values", "stylecolors", "switchtumbnormal", R.color.colorSwitchThumbNormal));
            autoBright.setTrackColor(ThemeManager.getThemeColor(this, "values", "stylecolors", "controlnormalhalf", R.color.colorControlNormalHalf));
        }
        // Each toggle re-arms message 16 for 30 s later. While automatic brightness is on, the
        // manual brightness bar is disabled.
        autoBright.setOnCheckedChangeListener(new Switch.a_2() {
            @Override
            public final void a(boolean checked) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
                SeekBar lightnessSeekBar = panelView.findViewById(R.id.sb_screen_lightness);
                if (checked) {
                    lightnessSeekBar.setEnabled(false);
                    autoBright.setTrackColor(ThemeManager.getThemeColor(EasyTouchService.this, "values", "stylecolors", "controlactivatedhalf",
                            R.color.colorControlActivatedHalf));
                    autoBright.setThumbColor(ThemeManager.getThemeColor(EasyTouchService.this, "values", "stylecolors", "primary",
                            R.color.colorPrimary));
                } else {
                    lightnessSeekBar.setEnabled(true);
                    autoBright.setThumbColor(ThemeManager.getThemeColor(EasyTouchService.this, "values", "stylecolors", "switchtumbnormal",
                            R.color.colorSwitchThumbNormal));
                    autoBright.setTrackColor(ThemeManager.getThemeColor(EasyTouchService.this, "values", "stylecolors", "controlnormalhalf",
                            R.color.colorControlNormalHalf));
                }
                settings.setAutoBrightnessEnabled(getApplicationContext(), checked);
            }
        });
        ((TextView) this.panelView.findViewById(R.id.tv_auto_screen_desc)).setTextColor(ThemeManager.getThemeColor(this, "values", "stylecolors", "color_icon_text", R.color.color_show_text));
        AdjustArLanSeekBar lightnessBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_screen_lightness);
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                lightnessBar.setThumb(this.resourceLoader.loadDrawable(this, "drawable-hdpi", "seekbar_thumb_button_normal"));
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        } else {
            this.resourceLoader.applySeekBarStyle(lightnessBar,
                    getApplicationContext(), "seekbar_control_float_button",
                    "seekbar_button_bg.9", "seekbar_button_progress.9");
        }
        // Dragging changes only this window's brightness, for a preview. The value is persisted
        // when the drag ends.
        lightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Stored as the bar value plus 10, matching the offset used for the preview. For
                // example, bar value 0 is stored as 10.
                final int i = ((AdjustArLanSeekBar) seekBar).getProgressAjustAr();
                EasyTouchService.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Posted to the handler, so it runs after the window override below has
                        // been cleared.
                        EasyTouchService.this.settings.setScreenBrightness(getApplicationContext(), i + 10);
                    }
                });
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) EasyTouchService.this.panelRoot.getLayoutParams();
                // Drops the preview override so the window follows the brightness value that was
                // just persisted.
                params.screenBrightness = -1.0F;
                params.flags |= 128;
                EasyTouchService.this.windowManager.updateViewLayout(EasyTouchService.this.panelRoot, params);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
                // Maps the bar to a fraction of 255 with a floor of 10. Progress 0 gives 10/255,
                // about 0.04, and progress 245 gives 1.0.
                float screenProgress = (progress + 10) / 255.0F;
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) panelRoot.getLayoutParams();
                String language = EasyTouchService.this.getResources().getConfiguration().locale.getLanguage();
                // In the Arabic locale, and when the language is null, the value is inverted, so
                // progress 0 gives about 0.96.
                if ((language == null) || (language.equals("ar"))) {
                    layoutParams.screenBrightness = (1.0F - screenProgress);
                } else {
                    layoutParams.screenBrightness = screenProgress;
                }
                // 128 is FLAG_KEEP_SCREEN_ON.
                layoutParams.flags |= 128;
                windowManager.updateViewLayout(panelRoot, layoutParams);
            }
        });
        AdjustArLanSeekBar timeoutBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_screen_timeout);
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                timeoutBar.setThumb(this.resourceLoader.loadDrawable(getApplicationContext(),
                        "drawable-hdpi", "seekbar_thumb_button_normal"));
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        } else {
            this.resourceLoader.applySeekBarStyle(timeoutBar,
                    getApplicationContext(), "seekbar_control_float_button",
                    "seekbar_button_bg.9", "seekbar_button_progress.9");
        }
        // Seven steps, 0 through 6, used as the exponent of the timeout doubling below.
        timeoutBar.setMax(6);
        timeoutBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
                int progressAjustAr = ((AdjustArLanSeekBar) seekBar).getProgressAjustAr();
                // Only user drags write the timeout. Programmatic progress changes just re-arm
                // message 16.
                if (fromUser) {
                    // Each step doubles the timeout, starting at 15 seconds
                    int timeout = 15000;
                    for (int step = 0; step < progressAjustAr; step++) {
                        timeout *= 2;
                    }
                    EasyTouchService.this.settings.setScreenOffTimeout(getApplicationContext(), timeout);
                    String str;
                    // Step 0 gives 15000 ms, shown as "15" seconds. Step 1 gives 30000 ms, shown
                    // as "30" seconds. Step 2 gives 60000 ms, shown as 1 minute. Step 6 gives
                    // 960000 ms, shown as 16 minutes. Minutes are rounded down by integer
                    // division.
                    if (timeout < 60000) {
                        str = EasyTouchService.this.getString(R.string.screen_timeout_second, new Object[]{Integer.valueOf(timeout / 1000)});
                    } else {
                        str = EasyTouchService.this.getString(R.string.screen_timeout_minutes, new Object[]{Integer.valueOf(timeout / 60000)});
                    }
                    TextView timeoutText = panelView.findViewById(R.id.tv_screen_timeout);
                    timeoutText.setText(str);
                    timeoutText.setTextColor(ThemeManager.getThemeColor(EasyTouchService.this, "values", "stylecolors", "color_icon_text", R.color.color_show_text));
                }
            }
        });
        this.panelView.findViewById(R.id.lay_show_root).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_show_root_back).setOnClickListener(this);
        this.panelView.findViewById(R.id.bt_main_panel_close).setOnClickListener(this);
        this.panelView.findViewById(R.id.lay_volumn).setOnClickListener(this);
        // Same down-only capture as the brightness panel, so taps here do not fall through and
        // close the panel.
        this.panelView.findViewById(R.id.lay_volumn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Only the down event is consumed
                boolean consumed;
                switch (event.getAction()) {
                    case 0:
                        consumed = true;
                        break;
                    default:
                        consumed = false;
                        break;
                }
                return consumed;
            }
        });
        this.panelView.findViewById(R.id.btn_back_volumn).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_back_volumn_layout).setOnClickListener(this);
        // Shared by all four volume bars. The stream is chosen from the bar id. Dragging only
        // re-arms message 16; the volume is written when the drag ends.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                int progressAjustAr = ((AdjustArLanSeekBar) seekBar).getProgressAjustAr();
                AudioManager audioManager = (AudioManager) getSystemService("audio");
                // The current ring-stream volume (stream 2). It is used below to detect moves to
                // or from zero.
                int mode = audioManager.getStreamVolume(2);
                // STREAM_MUSIC (3) is the default, so the media bar and any unmatched id set the
                // music volume.
                int streamType = 3;
                switch (seekBar.getId()) {
                    case R.id.sb_volumn_voice_call:
                        streamType = 0;
                        break;
                    case R.id.sb_volumn_ringer:
                        streamType = 2;
                        // On this one model, dragging the ringer to 0 switches to
                        // RINGER_MODE_SILENT (0), and raising it from 0 switches back to
                        // RINGER_MODE_NORMAL (2).
                        if ("OPPO R9tm".equals(Build.MODEL)) {
                            if ((progressAjustAr == 0) && (mode > 0)) {
                                audioManager.setRingerMode(0);
                            }
                            if ((mode == 0) && (progressAjustAr > 0)) {
                                audioManager.setRingerMode(2);
                                streamType = 2;
                            }
                        }
                        break;
                    case R.id.sb_volumn_alarm:
                        // On this model the alarm bar drives the ring stream with the same silent
                        // and normal switching. On other models it drives STREAM_ALARM (4).
                        if ("OPPO R9tm".equals(Build.MODEL)) {
                            streamType = 2;
                            if ((progressAjustAr == 0) && (mode > 0)) {
                                audioManager.setRingerMode(0);
                            }
                            if ((mode == 0) && (progressAjustAr > 0)) {
                                audioManager.setRingerMode(2);
                                streamType = 2;
                            }
                        } else {
                            streamType = 4;
                        }
                        break;
                }

                // Flag 1 is FLAG_SHOW_UI. If that call throws, the volume is retried with no
                // flags, and a second failure is only logged.
                try {
                    audioManager.setStreamVolume(streamType, progressAjustAr, 1);
                } catch (Exception e) {
                    Logger.error(logTag, e);
                    try {
                        audioManager.setStreamVolume(streamType, progressAjustAr, 0);
                    } catch (Exception retryException) {
                        Logger.error(logTag, retryException);
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
            }
        };
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        SeekBar m1MusicBar = (SeekBar) this.panelView.findViewById(R.id.sb_volumn_media);
        // If AudioManager is missing, each bar keeps the maximum set by its layout.
        if (audioManager != null) {
            m1MusicBar.setMax(audioManager.getStreamMaxVolume(3));
        }
        m1MusicBar.setOnSeekBarChangeListener(listener);
        // On VIVO devices only the thumb drawable is replaced. Unlike the brightness and timeout
        // bars, the volume bars get no themed style on other brands.
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                m1MusicBar.setThumb(this.resourceLoader.loadDrawable(getApplicationContext(),
                        "drawable-hdpi", "seekbar_thumb_button_normal"));
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        }
        AdjustArLanSeekBar ringtoneBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_ringer);
        if (audioManager != null) {
            ringtoneBar.setMax(audioManager.getStreamMaxVolume(2));
        }
        ringtoneBar.setOnSeekBarChangeListener(listener);
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                ringtoneBar.setThumb(this.resourceLoader.loadDrawable(getApplicationContext(),
                        "drawable-hdpi", "seekbar_thumb_button_normal"));
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        }
        AdjustArLanSeekBar callBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_voice_call);
        if (audioManager != null) {
            callBar.setMax(audioManager.getStreamMaxVolume(0));
        }
        callBar.setOnSeekBarChangeListener(listener);
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                callBar.setThumb(this.resourceLoader.loadDrawable(getApplicationContext(),
                        "drawable-hdpi", "seekbar_thumb_button_normal"));

            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        }
        AdjustArLanSeekBar alarmBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_alarm);
        if (audioManager != null) {
            alarmBar.setMax(audioManager.getStreamMaxVolume(4));
        }
        alarmBar.setOnSeekBarChangeListener(listener);
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                alarmBar.setThumb(this.resourceLoader.loadDrawable(getApplicationContext(),
                        "drawable-hdpi", "seekbar_thumb_button_normal"));

            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        }
    }


}
