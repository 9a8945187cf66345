/*
 * The main settings screen of the assistive-touch app. onCreate wires each settings row to onClick
 * and sets the master switch from the saved state. It then runs vendor-specific setup tips, Play
 * Services registration and its upload, background theme syncing and a delayed update check, and
 * may show a contacts dialog that leads to a permission request. Worker threads and the helper
 * classes in this package never touch views directly: they post to the shared handler, which runs
 * on the main thread. Switch changes reach the floating-button service only through the delayed
 * message 8 that the handler processes.
 */
package com.calbevex.easytouch.ui350;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nineoldandroids.animation.ObjectAnimator;
import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.UninstallActivity;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MarketLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.messagenotification.util.NotificationUtils;
import com.calbevex.easytouch.pink.messagenotification.popup.GuideNotificationDialog;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.ui.ContactsDialog;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.AppConfig;
import com.calbevex.easytouch.pink.util.OverlayPermissions;
import com.calbevex.easytouch.pink.util.SharedState;
import com.calbevex.easytouch.pink.util.ThrottleTimer;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;
import com.device.id.util.DeviceIdProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Lint's API-level warnings are turned off for the whole class. The overlay-permission block in
 * onCreate is the only place that checks Build.VERSION.SDK_INT itself.
 */
@SuppressLint("NewApi")
public class ClientMainActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    /**
     * Package-private so that RegisterGcmTask logs under the same tag.
     */
    static final String TAG = "ClientMainActivity";

    private final int messageUnused3 = 3;
    private final int messageUnused4 = 4;
    /**
     * What each handler message means is defined by the switch in handleMessage.
     * SwitchCheckedListener writes the value of messageDelayedSwitch as the literal 8, so the two
     * must change together.
     */
    private final int messageCheckUpdate = 5;
    private final int messageShowThemeIcon = 6;
    private final int messageHideThemeIcon = 7;
    private final int messageDelayedSwitch = 8;
    private final int messageGuildTip = 9;
    /**
     * The switch state last applied to the service and saved to AssistiveTouchLogic. It is static,
     * so it outlives a single activity instance, and the handler uses it to drop switch messages
     * that would change nothing.
     */
    private static Boolean lastSwitchState;
    private ImageView iconImage;
    private ImageView titleImage;
    private ClientSettingItemView assistantTouchItem;
    /**
     * This is the right-hand icon of the theme shop row. The handler shows it when
     * refreshThemeIcon finds new themes and hides it otherwise; onClick hides it once the shop is
     * opened.
     */
    private ImageView themeShopIcon;
    /**
     * Holds the result of MarketLogic.initialize; when it is false and a network is available,
     * onCreate starts a background market check.
     */
    private boolean initDone;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;

    /**
     * Created in onCreate when Play Services is available; RegisterGcmTask creates it from
     * appContext if it is still null.
     */
    GoogleCloudMessaging gcm;
    /**
     * Set in onCreate before any registration or upload starts, because RegisterGcmTask reads it
     * from its background thread.
     */
    Context appContext;
    /**
     * uuid, packageName, regId, versionCode and versionName are the values postToServer sends.
     * They are filled in either in onCreate (saved registration) or in RegisterGcmTask (new
     * registration) before uploadRegIdIfOnline runs.
     */
    String uuid;
    String packageName;
    Toolbar toolbar;
    /**
     * The automatic update check in the handler runs only while both of these flags are false.
     */
    private boolean isDialogShowing = false;
    private boolean isSwitchBusy = false;
    /**
     * Set when the delayed contacts dialog is shown; the onStop callback dismisses it and sets it
     * back to null.
     */
    private ContactsDialog contactsDialog = null;

    /**
     * Records whether the title and icon have been faded in, so that onOffsetChanged starts a fade
     * only when the collapse state actually flips and not on every scroll step.
     */
    private boolean isTitleCollapsed = false;
    /**
     * Lets onPrepareOptionsMenu skip analytics on its first call after the menu is inflated.
     */
    private boolean menuPrepared = false;

    String regId;
    /**
     * The server's result code for the last registration upload; -1 until one is loaded or
     * received. onCreate repeats the upload on each start while the saved value is not 0.
     */
    private int regCode = -1;
    int versionCode;
    String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The storage directory must be set before any PreferenceHelper call, because the
        // first-login, contacts-panel and AddETFavor flags read later are all read through
        // PreferenceHelper.
        PreferenceHelper.prefStoreDirectory = this.getFilesDir().getAbsolutePath();
        Logger.logDebug(TAG,this.getClass().toString() + " onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_client);

        // Google Analytics screen view
        Tracker tracker =Application.getTracker();
        // Reports one screen view under the name "mainmenu" each time the activity is created.
        tracker.setScreenName("mainmenu");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        toolbar = (Toolbar) this.findViewById(R.id.activity_main_toolbar);
        titleImage = (ImageView) this.findViewById(R.id.main_textview_title);
        iconImage = (ImageView) this.findViewById(R.id.iv_icon);
        // A zero-length fade to invisible hides the title image and icon at once. setFillAfter
        // keeps them at alpha 0 until onOffsetChanged fades them back in.
        fadeViews(titleImage, iconImage, 0, View.INVISIBLE);
        collapsingToolbar = (CollapsingToolbarLayout) this.findViewById(R.id.activity_main_collapsing);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Registering this activity as the listener routes every scroll of the app bar to
        // onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(this);


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            collapsingToolbar.setTitle(" ");
            toolbar.setTitle("");
        }
        assistantTouchItem = (ClientSettingItemView) this.findViewById(R.id.rl_assistant_touch_enable);
        ClientSettingItemView notificationSettingItem = (ClientSettingItemView) this.findViewById(R.id.rl_activity_notification_setting_title);
        ClientSettingItemView customActionItem = (ClientSettingItemView) this.findViewById(R.id.rl_custom_action_setting);
        ClientSettingItemView themeShopItem = (ClientSettingItemView) this.findViewById(R.id.rl_activity_themeshop_title);
        ClientSettingItemView helpItem = (ClientSettingItemView) this.findViewById(R.id.rl_help);
        ClientSettingItemView rateItem = (ClientSettingItemView) this.findViewById(R.id.rl_settings_rate);
        ClientSettingItemView advancedSettingsItem = (ClientSettingItemView) this.findViewById(R.id.rl_setting_system_advanced);
        ClientSettingItemView initSettingItem = (ClientSettingItemView) this.findViewById(R.id.rl_activity_setting_initial);
        ClientSettingItemView displaySettingItem = (ClientSettingItemView) this.findViewById(R.id.rl_setting_system_diaplay);



        // The ROM version is lowercased so that the "v2"/"v3" test below ignores case. onClick
        // repeats the same vendor chain to decide which setting page to open.
        String version = VendorUtils.getOppoRomVersion().toLowerCase();
        boolean showInitialSetting = false;
        // The checks run in order and the first matching vendor sets showInitialSetting. The flag
        // decides both whether the initial-setting row is visible and whether the first-run tip
        // logic below runs.
        if (VendorUtils.getBrandLowerCase().contains("htc") &&
                NotificationUtils.isPackageInstalled(getApplicationContext(), "com.toolwiz.batterymaster.htc")) {
            //  HTC
            showInitialSetting = true;
        } else if (VendorUtils.isSamsungAndroid5() && VendorUtils.hasSamsungRamManager(getApplicationContext())) {
            //  Samsung
            showInitialSetting = true;
        } else if (version != null && (version.contains("v2") || version.contains("v3"))) {
            // OPPO
            showInitialSetting = true;
        } else {
            String emuiVersion = VendorUtils.getEmuiVersionName();
            // Huawei P6 with EMUI 1.6 is not supported
            String tempVersion = android.os.Build.MODEL;
            // Spaces are removed and the model name is lowercased, so the model test matches
            // however the device reports spacing and case. Nulling emuiVersion makes that one
            // model and version pair fall through to the later checks.
            tempVersion = tempVersion.replace(" ", "").toLowerCase();
            if (tempVersion.contains("huaweip6-c00") && emuiVersion.contains("EMUI1.6")) {
                emuiVersion = null;
            }
            if (!TextUtils.isEmpty(emuiVersion)) {
                //  HUAWEI
                showInitialSetting = true;
            } else if (VendorUtils.isXiaomi()){
                //小米
                showInitialSetting = true;
            } else if (VendorUtils.getDisplayNormalized().contains("flymeos3")
                    ||VendorUtils.getDisplayNormalized().contains("flymeos4")
                    ||VendorUtils.getDisplayNormalized().contains("flyme5")){
                showInitialSetting = true;
            } else {
                showInitialSetting = false;
            }
        }
        // GONE rather than INVISIBLE, so the layout does not keep empty space for the row on other
        // devices.
        initSettingItem.setVisibility(showInitialSetting ? View.VISIBLE : View.GONE);

        // The icon is kept in a field because the handler and onClick change its visibility long
        // after onCreate returns.
        themeShopIcon = themeShopItem.getRightIcon();

        assistantTouchItem.setOnClickListener(this);
        notificationSettingItem.setOnClickListener(this);
        customActionItem.setOnClickListener(this);
        themeShopItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        rateItem.setOnClickListener(this);
        advancedSettingsItem.setOnClickListener(this);
        initSettingItem.setOnClickListener(this);
        displaySettingItem.setOnClickListener(this);

        // The switch is set to the saved state before its listener is attached, so this initial
        // setChecked does not queue a delayed switch message.
        lastSwitchState = AssistiveTouchLogic.getInstance().isAssistiveTouchEnabled();
        assistantTouchItem.getSwitch().setChecked(lastSwitchState);
        assistantTouchItem.getSwitch().setOnCheckedChangeListener(new SwitchCheckedListener(this));

        // Initial setting tip, only while this activity is on top
        if (showInitialSetting && isClientMainOnTop()) {
            if (getEnterCount(getApplicationContext()) != 2) {
                if (getEnterCount(getApplicationContext()) == 1) {
                    // Stored version differs from the current one
                    final String isBlackVersion = getCurrentVersion();
                    // The version saved on the previous pass is compared with the current one. If
                    // the app was updated while the count was 1, the count jumps to 2, so the tip
                    // is not shown for that update.
                    SharedPreferences info1 = getSharedPreferences("preversion_dialog_tip", MODE_PRIVATE);
                    String versionTip = info1.getString("preversion_dialog_tip", "1.0.0");
                    if (!versionTip.equals(isBlackVersion)) {
                        saveEnterCount(getApplicationContext(), 2);
                    }

                }
                // The count is written to 2 before the dialog opens, so the tip cannot pop up
                // twice in one pass.
                if (getEnterCount(getApplicationContext()) == 1) {
                    saveEnterCount(getApplicationContext(), 2);

                    InitSettingTipDialog.showDialog(getApplicationContext());
                    AnalyticsTracker.reportEventWithType(getApplicationContext(), "init_setting", "Pop_up_impression");

                }
                SharedPreferences info1 = getSharedPreferences("config", MODE_PRIVATE);
                boolean isFirstInPanel = info1.getBoolean("first_login_in_panel", false);
                // The first-login flag is read from both the PreferenceHelper store and the
                // "config" preferences. The count is re-armed to 1 only when both report false.
                if (!(PreferenceHelper.getBoolean("first_login_in_panel", false)) && !isFirstInPanel) {
                    saveEnterCount(getApplicationContext(), 1);
                }
                // Remember the current version
                String versionName = getCurrentVersion();
                SharedPreferences mySharedPreferences = getSharedPreferences("preversion_dialog_tip", MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("preversion_dialog_tip", versionName);
                editor.commit();
            }
        }

        appContext = getApplicationContext();
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Only a SUCCESS result allows registration; every other status skips the whole
        // registration block below.
        boolean isPlayServicesAvailable = (statusCode == ConnectionResult.SUCCESS);

        if (statusCode != ConnectionResult.SUCCESS) {
            // finish() only schedules the activity to close, so the rest of onCreate still runs
            // after it.
            if (!GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
                finish();
            }
        }

        if (isPlayServicesAvailable) {
            gcm = GoogleCloudMessaging.getInstance(this);
            SharedPreferences prefs = getClientPrefs();
            // The registration ID is stored in the private preferences named after this class,
            // together with the app version code that was current when it was saved.
            String registrationId = prefs.getString("regid", "");

            if (registrationId.isEmpty()) {
                registrationId = "";
            } else {
                // A registration ID saved by another app version is dropped
                int registeredVersion = prefs.getInt("versioncode", Integer.MIN_VALUE);

                versionCode = getVersionCode(this);

                if (registeredVersion != versionCode) {
                    registrationId = "";
                }
            }
            regId = registrationId;
            // An empty ID starts RegisterGcmTask, which registers, uploads and saves the new ID
            // from a background thread.
            if (regId.isEmpty()) {
                // got to register!
                new RegisterGcmTask(this).execute(null, null, null);
            } else {
                // A saved regcode of 0 means the server already accepted this ID. Any other value,
                // including the -1 default, repeats the upload on this start.
                regCode = getClientPrefs().getInt("regcode", -1);
                if (regCode != 0) {
                    String msg = "Device registered, registration ID=" + regId;
                    packageName = getAppPackageName(appContext);
                    uuid = DeviceIdProvider.getDeviceId(appContext);
                    String versionCodeStr = Integer.toString(versionCode);
                    versionName = getVersionName(appContext);
                    uploadRegIdIfOnline();
                }
            }
        }

        SharedState.ready = true;

        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("type", "main");
        MobclickAgent.onEvent(getApplicationContext(), "main_menu", eventMap);

        // These vendor checks run 400 ms after onCreate, on the main thread through the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClientMainActivity activity = ClientMainActivity.this;
                String emuiVersion = RootActionController.getInstance().getSystemProperty("ro.build.version.emui");
                if (!TextUtils.isEmpty(emuiVersion) && "EmotionUI_1.0".equalsIgnoreCase(emuiVersion)) {
                    // Only when the system property reports that exact EMUI value is the
                    // "key_isalways_true" flag in "guild_config" cleared.
                    SharedPreferences sp = activity.getSharedPreferences("guild_config", Context.MODE_PRIVATE);
                    if (sp.getBoolean("key_isalways_true", false)) {
                        sp.edit().putBoolean("key_isalways_true", false).commit();
                    }
                }

                // Auto-start tip for vendor ROMs after a reboot
                AssistiveTouchLogic.getInstance();
                if (VendorUtils.isSamsungAndroid5()) {
                    // tipCode stays 0 when neither component is present, and then no tip is shown.
                    // In every vendor branch a tip is started only when both the reboot-received
                    // flag and the tip-show flag hold. Afterwards the reboot flag is cleared and
                    // the tip is marked as shown, so it appears at most once per reboot.
                    int tipCode = 0;
                    if(VendorUtils.hasSamsungMemoryManager(activity.getApplicationContext())){
                        tipCode =  101;
                    }else if(VendorUtils.hasSamsungSmActivity(activity.getApplicationContext())){
                        tipCode =  102;
                    }
                    if(tipCode!=0){
                        if (AssistiveTouchLogic.getInstance().hasRebootReceived(activity.getApplicationContext())
                                && AssistiveTouchLogic.getInstance().isAutoStartTipShow(activity.getApplicationContext())) {
                            ETAutoStartTip.startTipActivity(activity.getApplicationContext(), tipCode);
                            AssistiveTouchLogic.getInstance().setRebootReceived(activity.getApplicationContext(),
                                    false);
                            AssistiveTouchLogic.getInstance().setAutoStartTipShown(activity.getApplicationContext());
                        }
                    }
                } else if (VendorUtils.getEmuiVersion() != null) {
                    if (AssistiveTouchLogic.getInstance().hasRebootReceived(activity.getApplicationContext())
                            && AssistiveTouchLogic.getInstance().isAutoStartTipShow(activity.getApplicationContext())) {
                        ETAutoStartTip.startTipActivity(activity.getApplicationContext(), 20);
                        AssistiveTouchLogic.getInstance().setRebootReceived(activity.getApplicationContext(),
                                false);
                        AssistiveTouchLogic.getInstance().setAutoStartTipShown(activity.getApplicationContext());
                    }
                } else if(VendorUtils.isXiaomi()){
                    if (AssistiveTouchLogic.getInstance().hasRebootReceived(activity.getApplicationContext())
                            && AssistiveTouchLogic.getInstance().isAutoStartTipShow(activity.getApplicationContext())) {
                      if(VendorUtils.isMiuiV6()){
                            ETAutoStartTip.startTipActivity(activity.getApplicationContext(), 22);
                        }else {
                            ETAutoStartTip.startTipActivity(activity.getApplicationContext(), 21);
                        }
                        AssistiveTouchLogic.getInstance().setRebootReceived(activity.getApplicationContext(),
                                false);
                        AssistiveTouchLogic.getInstance().setAutoStartTipShown(activity.getApplicationContext());
                    }
                } else if(VendorUtils.getDisplayNormalized().contains("flymeos4")
                        ||VendorUtils.getDisplayNormalized().contains("flymeos3")
                    ||VendorUtils.getDisplayNormalized().contains("flyme5")){
                    if (AssistiveTouchLogic.getInstance().hasRebootReceived(activity.getApplicationContext())
                            && AssistiveTouchLogic.getInstance().isAutoStartTipShow(activity.getApplicationContext())) {

                        ETAutoStartTip.startTipActivity(activity.getApplicationContext(), 23);

                        AssistiveTouchLogic.getInstance().setRebootReceived(activity.getApplicationContext(),
                                false);
                        AssistiveTouchLogic.getInstance().setAutoStartTipShown(activity.getApplicationContext());
                    }
                }
            }
        }, 400);

        initDone = MarketLogic.initialize(getApplicationContext());
        // The market check is started only when initialization failed and a network is reported.
        // The thread is not waited for: the second initialize call runs right away.
        if(!initDone&&ConnectionChecker.isNetworkAvailable(getApplicationContext())) {
            new Thread() {
                @Override
                public void run() {
                    MarketLogic.checkMarketPass(getApplicationContext());
                }
            }.start();
            initDone = MarketLogic.initialize(getApplicationContext());
        }

        // The handler runs the daily update check 500 ms after creation.
        handler.sendEmptyMessageDelayed(messageCheckUpdate, 500);

        try {
            // On Android 6.0 and later, drawing over other apps needs a user grant. When it is
            // missing, the settings request is opened and a guide tip is queued 300 ms later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!OverlayPermissions.canDrawOverlays(this)) {
                    OverlayPermissions.requestOverlayPermission(this);
                    // guild tip
                    handler.sendEmptyMessageDelayed(messageGuildTip, 300);
                }
            }
        } catch (final Exception ex) {
            Logger.logError(TAG, ex);
            ex.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(),ex);
        } catch(Throwable t){
            t.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(),t);
        }

        // When the saved state is enabled, the floating-button service is started and bound on
        // each creation, so it is running while the settings screen is open.
        if (AssistiveTouchLogic.getInstance().isAssistiveTouchEnabled()) {
            Intent intent = new Intent(getApplicationContext(), EasyTouchService.class);
            startService(intent);
            Application.bindEasyTouchService(getApplicationContext());
        }


        if (AppConfig.enabled) {
            // Add the default app list once
            if (!ThemeManager.getInstance().isInitialized(getApplicationContext())) {
                final String defaultApps = ThemeManager.getInstance().getDefaultAppList();
                final String[] defaultAppList = defaultApps.split("\\,");
                for (final String element : defaultAppList) {
                    if (!element.equals("")) {
                        ThemeManager.getInstance().addApp(getApplicationContext(), element, false);
                    }
                }
                ThemeManager.getInstance().setInitialized(getApplicationContext());
            }
        }


        // The theme sync runs on a new thread and only when a network is available. Any exception
        // is logged and reported, and the thread ends.
        if (ConnectionChecker.isNetworkAvailable(getApplicationContext())) {
            // Sync the saved theme apps in the background
            new Thread() {
                @Override
                public void run() {
                    try {
                        ThemeManager.getInstance().prepareApps(ClientMainActivity.this);
                        // Saved packages, if there are any, are added back through addApps.
                        final String[] packages = ThemeManager.getInstance().getSavedPackages(ClientMainActivity.this);
                        if (packages != null && packages.length > 0) {
                            ThemeManager.getInstance().addApps(ClientMainActivity.this, packages, false);
                        }
                        if (AppConfig.enabled) {
                            ThemeManager.getInstance();
                            final ArrayList<String> localPackges = ThemeManager.getInstalledThemes(getApplicationContext(), false);
                            final boolean isInitialized = ThemeManager.getInstance().hasSavedApps(ClientMainActivity.this);
                            // When no saved apps are marked yet, each installed theme and each
                            // entry of the saved app list is added, removed and has its data
                            // deleted. markSavedApps is then called, and the saved packages are
                            // added back. Once marked, installed themes are simply added.
                            if (!isInitialized) {
                                for (final String pkg : localPackges) {
                                    ThemeManager.getInstance().addApp(ClientMainActivity.this, pkg, false);
                                    ThemeManager.getInstance().removeApp(ClientMainActivity.this, pkg, false);
                                    ThemeManager.getInstance().deleteAppData(ClientMainActivity.this, pkg);
                                }
                                final String defaultApps = ThemeManager.getInstance().getSavedAppList(ClientMainActivity.this);
                                final String[] defaultAppList = defaultApps.split("\\,");
                                for (final String element : defaultAppList) {
                                    ThemeManager.getInstance().addApp(ClientMainActivity.this, element, false);
                                    ThemeManager.getInstance().removeApp(ClientMainActivity.this, element, false);
                                    ThemeManager.getInstance().deleteAppData(ClientMainActivity.this, element);
                                }
                                ThemeManager.getInstance().markSavedApps(ClientMainActivity.this);
                                try {
                                    final String[] packages2 = ThemeManager.getInstance().getSavedPackages(ClientMainActivity.this);
                                    if (packages2 != null && packages2.length > 0) {
                                        ThemeManager.getInstance().addApps(ClientMainActivity.this, packages2, false);
                                    }
                                } catch (final Exception e) {
                                    Logger.logError(TAG, e);
                                    e.printStackTrace();
                                    MobclickAgent.reportError(getApplicationContext(), e);
                                }
                            } else {
                                for (final String pkg : localPackges) {
                                    ThemeManager.getInstance().addApp(ClientMainActivity.this, pkg, false);
                                }
                            }
                        }

                    } catch (final Exception e) {
                        Logger.logError(TAG, e);
                        e.printStackTrace();
                        MobclickAgent.reportError(getApplicationContext(), e);
                    }
                }
            }.start();
        }
        // refreshThemeIcon checks for new themes off the main thread; onResume calls it again so
        // the icon updates whenever the screen returns.
        refreshThemeIcon(this);


        // Contacts panel prompt
        final SharedPreferences spf = getSharedPreferences("StartFrom", MODE_PRIVATE);
        // "isFromClient" in the "StartFrom" preferences records that the app was entered through
        // this screen.
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("isFromClient", true);
        editor.commit();
        // The contacts prompt is considered only while the service is actually running, not merely
        // enabled in settings.
        boolean isSwitchOn = EasyTouchService.isServiceRunning(ClientMainActivity.this, EasyTouchService.class.getName());
        if (isSwitchOn) {
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final boolean hasShowContactPanelDialog = spf.getBoolean("shownContactsDialog", false);
            // The dialog is shown after an app version change, or when it has never been shown.
            // The flag is saved before the delayed show, so a repeat onCreate within that second
            // does not queue a second dialog.
            if (AssistiveTouchLogic.hasVersionChanged(this) || !hasShowContactPanelDialog) {
                editor.putBoolean("shownContactsDialog", true);
                editor.commit();
                // The contacts dialog opens 1000 ms later on a new Handler created on the main
                // thread, not the shared handler.
                new android.os.Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog uses the application context rather than the activity. Its
                        // layout parameters are read after show(), then widened to the full
                        // display width and pinned to the top-left corner.
                        contactsDialog = new ContactsDialog(getApplicationContext());
                        Window window = contactsDialog.getWindow();
                        contactsDialog.show();
                        WindowManager.LayoutParams p = window.getAttributes();// 获取对话框当前的参数值
                        p.width = (int) windowManager.getDefaultDisplay().getWidth();
                        window.setGravity(Gravity.LEFT | Gravity.TOP);
                        window.setAttributes(p); // 设置生效;

                        contactsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismissing the dialog records "dialogHaveDismiss" and then
                                // decides whether to ask for the contacts and call-log
                                // permissions.
                                final SharedPreferences spf = getSharedPreferences(
                                        "StartFrom", MODE_PRIVATE);
                                SharedPreferences.Editor editor = spf.edit();
                                editor.putBoolean("dialogHaveDismiss", true);
                                editor.commit();
                                boolean isHaveInitContactPanel = PreferenceHelper
                                        .getBoolean("isHaveInitContactPanel",
                                                false);
                                SharedPreferences info1 = getSharedPreferences(
                                        "config", MODE_PRIVATE);
                                boolean isHaveInitContactPanel1 = info1
                                        .getBoolean("isHaveInitContactPanel",
                                                false);
                                // For an update from an older version, the permission screen opens
                                // if either copy of the contact-panel flag is unset. Otherwise it
                                // opens if either the second-panel flag or the PreferenceHelper
                                // contact-panel flag is unset. ContactPermissionListener handles
                                // both outcomes the same way.
                                if (AssistiveTouchLogic
                                        .isUpdatedFromOldVersion(getApplicationContext())
                                        && (!isHaveInitContactPanel || !isHaveInitContactPanel1)) {
                                    PermissionActivity.launch(
                                            ClientMainActivity.this,
                                            new ContactPermissionListener(ClientMainActivity.this),
                                            new String[]{
                                                    Manifest.permission.READ_CONTACTS,
                                                    Manifest.permission.READ_CALL_LOG},
                                            R.drawable.per_contact,
                                            R.string.dialog_info_contact,
                                            R.string.add_contacts_request_permission_tip);
                                } else {
                                    boolean isHaveInitSecondPanel = PreferenceHelper
                                            .getBoolean("isHaveInitSecondPanel",
                                                    false);
                                    if (!isHaveInitSecondPanel
                                            || !isHaveInitContactPanel) {
                                        PermissionActivity.launch(
                                                ClientMainActivity.this,
                                                new ContactPermissionListener(ClientMainActivity.this),
                                                new String[]{
                                                        Manifest.permission.READ_CONTACTS,
                                                        Manifest.permission.READ_CALL_LOG},
                                                R.drawable.per_contact,
                                                R.string.dialog_info_contact,
                                                R.string.add_contacts_request_permission_tip);

                                    }
                                }

                            }
                        });

                    }
                }, 1000);
            }
        }
    }

    /**
     * Runs one shared alpha animation on both views. Fading to VISIBLE goes from 0 to 1, any other
     * value goes from 1 to 0. The views' visibility property is never changed: setFillAfter holds
     * the final alpha.
     */
    private static void fadeViews(View tv1, View tv2, long dur, int vis) {
        AlphaAnimation alphaanimation;
        if (vis == View.VISIBLE) {
            alphaanimation = new AlphaAnimation(0f, 1f);
        } else {
            alphaanimation = new AlphaAnimation(1f, 0f);
        }
        alphaanimation.setDuration(dur);
        alphaanimation.setFillAfter(true);
        tv1.startAnimation(alphaanimation);
        tv2.startAnimation(alphaanimation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Resetting the flag makes the next onPrepareOptionsMenu call, the one that follows
        // inflation, skip its analytics.
        menuPrepared = false;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * These three package lookups query this app's own package. A NameNotFoundException is logged
     * and rethrown as a RuntimeException, so callers get a value or an exception, never null from
     * the catch.
     */
    static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, e);
            throw new RuntimeException("Could not get version code: " + e);
        }
    }

    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, e);
            throw new RuntimeException("Could not get version name: " + e);
        }
    }

    /**
     * The preferences file is named after the class's simple name, so renaming the class would
     * lose the saved regid, versioncode and regcode.
     */
    final SharedPreferences getClientPrefs() {
        return getSharedPreferences(ClientMainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }


    static String getAppPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, e);
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Uploads only when an active network is connected. Otherwise nothing runs and no regcode is
     * saved, so the next onCreate tries again.
     */
    final void uploadRegIdIfOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            new UploadRegIdTask().execute("http://push.example:8899/user/gcm/upload");
        }
    }

    /**
     * The upload runs on a background thread, and its completion step runs back on the main thread
     * to save the result.
     */
    private final class UploadRegIdTask extends AsyncTask<String, Void, String> {

        /**
         * An exception thrown while posting is logged, and null is returned; the code saved in
         * onPostExecute then stays whatever regCode held before.
         */
        protected final String doInBackground(final String... urls) {
            String result = null;
            try {
                result = postToServer(urls[0]);
            } catch (IOException e) {
                Logger.logError(TAG, e);
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Saves regCode as postToServer left it. Example: a reply of {"code":0} saves 0, and the
         * next onCreate skips the upload.
         */
        protected final void onPostExecute(final String resultMsg) {
            super.onPostExecute(resultMsg);

            // The saved regcode decides whether the upload is repeated on the next start
            final SharedPreferences prefs = getClientPrefs();
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("regcode", regCode);
            editor.commit();
        }

    }

    /**
     * Posts the registration data and returns the response text. Any exception inside is logged
     * and swallowed, so on failure or a non-200 reply it returns an empty string and regCode is
     * unchanged.
     */
    private String postToServer(String serverUrl) throws IOException {

        HttpURLConnection con = null;
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(serverUrl);
            con = (HttpURLConnection) url.openConnection();
            // A 10 s read timeout and a 15 s connect timeout bound how long the background task
            // can block.
            con.setReadTimeout(10000 /* milliseconds */);
            con.setConnectTimeout(15000 /* milliseconds */);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.connect();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uuid", uuid);
            jsonObj.put("regid", regId);
            jsonObj.put("packagename", packageName);
            jsonObj.put("versioncode", versionCode);
            jsonObj.put("versionname", versionName);
            jsonObj.put("countrycode", ThemeManager.getInstance().getCountryCode());
            jsonObj.put("nativelang", ThemeManager.getInstance().getNativeLanguage());
            OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());

            // The body is the single form field "content" whose value is the JSON object text.
            out.write("content=" + jsonObj.toString());
            out.flush();
            out.close();
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                // Read response from server
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                reader.close();
                JSONObject responseData = new JSONObject(sb.toString());
                // regCode changes only when the reply is HTTP 200 and its body parses as JSON with
                // an integer "code"; a missing key throws and is caught below.
                regCode = responseData.getInt("code");
            }
            return sb.toString();

        } catch (Exception e) {
            Logger.logError(TAG, e);
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return sb.toString();

    }


    /**
     * The new-theme check runs on its own thread, and only when a network is available. The result
     * is sent as a handler message, so the icon is changed on the main thread.
     */
    private void refreshThemeIcon(final Context context) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        if (ConnectionChecker.isNetworkAvailable(context)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (themeManager.hasNewThemes(context)) {
                            handler.obtainMessage(messageShowThemeIcon).sendToTarget();
                        } else {
                            handler.obtainMessage(messageHideThemeIcon).sendToTarget();
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                        MobclickAgent.reportError(context, e);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        // Each row's id selects one action; ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.rl_assistant_touch_enable:
                // Toggling the switch fires SwitchCheckedListener, so a row tap goes through the
                // same delayed path as a tap on the switch.
                assistantTouchItem.getSwitch().toggle();
                break;
            case R.id.rl_activity_setting_initial:

                // The order here differs slightly from onCreate: the brand match needs no
                // installed package, and the EMUI test checks only for null. Each branch passes a
                // page code to InitialSettingActivity. On the Samsung path nothing opens if
                // neither component is found, but the click is still tracked.
                String version = VendorUtils.getOppoRomVersion().toLowerCase();
                if (VendorUtils.getBrandLowerCase().contains("htc")) {
                    InitialSettingActivity.launch(getApplicationContext(), 32);
                } else if (VendorUtils.isSamsungAndroid5()){
                    int tipCode=0;
                    if(VendorUtils.hasSamsungMemoryManager(getApplicationContext())){
                        tipCode =  101;
                    }else if(VendorUtils.hasSamsungSmActivity(getApplicationContext())){
                        tipCode =  102;
                    }
                    if(tipCode!=0){
                        InitialSettingActivity.launch(getApplicationContext(), tipCode);
                    }
                }else if (version != null && (version.contains("v2") || version.contains("v3"))) {
                    if (version.contains("v2")) {
                        InitialSettingActivity.launch(getApplicationContext(), 103);
                    } else if (version.contains("v3")) {
                        InitialSettingActivity.launch(getApplicationContext(), 104);
                    }
                } else if (null != VendorUtils.getEmuiVersionName()) {
                    InitialSettingActivity.launch(getApplicationContext(), 20);
                }else if(VendorUtils.isXiaomi()){
                    if(VendorUtils.isMiuiV6()){
                        InitialSettingActivity.launch(getApplicationContext(), 22);
                    }else {
                        InitialSettingActivity.launch(getApplicationContext(), 21);
                    }
                }else if(VendorUtils.getDisplayNormalized().contains("flymeos3")
                        ||VendorUtils.getDisplayNormalized().contains("flymeos4")
                        ||VendorUtils.getDisplayNormalized().contains("flyme5")){
                    InitialSettingActivity.launch(getApplicationContext(), 23);
                }
                AnalyticsTracker.trackEvent("mainmenu", "click", "initial_settings");
                break;
            case R.id.rl_activity_notification_setting_title:
                // Opening the notification settings is skipped while the guide notification dialog
                // is showing, which also suppresses the analytics for that click.
                if (!GuideNotificationDialog.isGuideShowing()) {
                    GuideNotificationDialog.openNotifySettings(getApplicationContext());
                    AnalyticsTracker.trackEvent("mainmenu", "click", "notice_settings");
                    HashMap<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("type", "main");
                    MobclickAgent.onEvent(getApplicationContext(), "notice_setting", eventMap);
                }
                break;
            case R.id.rl_custom_action_setting:
                startActivity(new Intent(this, GestureSettingActivity.class));
                AnalyticsTracker.trackEvent("mainmenu", "click", "gestures_settings");
                break;
            case R.id.rl_activity_themeshop_title:
                startActivity(new Intent(this, ThemeShopActivity.class));
                // The theme notice is cleared only when the icon was visible and a network is
                // available; the icon is hidden in every case.
                if (themeShopIcon.getVisibility() == View.VISIBLE && ConnectionChecker.isNetworkAvailable(getApplicationContext())) {
                    ThemeManager.getInstance().setThemeNotice(getApplicationContext(), false);
                }
                themeShopIcon.setVisibility(View.INVISIBLE);
                AnalyticsTracker.trackEvent("mainmenu", "click", "theme");
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("type", "theme");
                MobclickAgent.onEvent(getApplicationContext(), "main_menu", eventMap);
                break;
            case R.id.rl_help:
                startActivity(new Intent(this, WebViewHelpAcitivity.class));
                AnalyticsTracker.trackEvent("mainmenu", "click", "help");
                HashMap<String, String> eventMap_help = new HashMap<String, String>();
                eventMap_help.put("type", "feedbackhelp");
                MobclickAgent.onEvent(getApplicationContext(), "main_menu", eventMap_help);
                break;
            case R.id.rl_settings_rate:
                // FiveStarCommentDialog.isShown keeps a second rate dialog from stacking on the
                // first.
                if (!FiveStarCommentDialog.isShown()) {
                    FiveStarCommentDialog.showDialog(getApplicationContext(),0);
                    AnalyticsTracker.trackEvent("mainmenu", "click", "praise");
                    HashMap<String, String> eventMap_rate = new HashMap<String, String>();
                    eventMap_rate.put("type", "mainmenu");
                    MobclickAgent.onEvent(getApplicationContext(), "pop_praisebox", eventMap_rate);
                }
                break;
            case R.id.rl_setting_system_advanced:
                startActivity(new Intent(this, AdvanceSettingActivity.class));
                AnalyticsTracker.trackEvent("mainmenu", "click", "advanced_settings");
                break;
            case R.id.rl_setting_system_diaplay:
                startActivity(new Intent(this, DisplaySettingActivity.class));
                AnalyticsTracker.trackEvent("mainmenu", "click", "display_settings");
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity and then also passes to the default handling. The menu
            // key returns true, so the key is consumed and the default handling never sees it.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void rotateyAnimRun(View view) {
        // Spins the view on its X axis over 500 ms; a repeat count of 2 plays it three times, 1500
        // ms in total.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationX", 0.0F, 360.0F).setDuration(500);
        animator.setRepeatCount(2);
        animator.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

        final SharedPreferences sp = getSharedPreferences("HelpDesk", Context.MODE_PRIVATE);
        final boolean hasNewMessages = sp.getBoolean("NEWMESSAGES", false);

        refreshThemeIcon(this);
        // AddETFavor is set by ContactPermissionListener. While it is true, each resume asks the
        // service, 2 s later, to show its floating button.
        boolean isBroadCast = PreferenceHelper.getBoolean("AddETFavor", false);
        if(isBroadCast){
            new android.os.Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    Intent intent = new Intent();
                    intent.setAction(EasyTouchService.ACTION_BUTTON_SHOW);
                    sendBroadcast(intent);
                }
            }, 2000);
        }
    }

    /**
     * Dismisses the contacts dialog a while after the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The dialog was built with the application context, so it is not closed with the
        // activity. It is dismissed 5 s after the stop if it is still open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contactsDialog != null && contactsDialog.isShowing()) {
                    contactsDialog.dismiss();
                    contactsDialog = null;
                }
            }
        }, 5000);

    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int total = appBarLayout.getTotalScrollRange();
        // The collapse ratio is the scroll distance divided by the total scroll range. Example: a
        // range of 300 and an offset of -270 give 0.9, so the title and icon fade in; at -240
        // (0.8) they fade back out. The flag keeps each fade from restarting on every scroll step.
        float ratio = (float) Math.abs(verticalOffset) / total;
        new StringBuilder().append(total).append(verticalOffset);
        if (ratio >= 0.9f) {
            if (!isTitleCollapsed) {
                fadeViews(titleImage, iconImage, 500, View.VISIBLE);
                isTitleCollapsed = true;
            }
        } else {
            if (isTitleCollapsed) {
                fadeViews(titleImage, iconImage, 500, View.INVISIBLE);
                isTitleCollapsed = false;
            }
        }
    }


    /**
     * Created on the main thread, so every message and runnable posted to it, including those
     * posted from the helper threads in this package, runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case messageCheckUpdate:
                    // The automatic check runs only when the "check_version_update" timer shows
                    // that 86,400,000 ms (24 h) have passed. A manual check also resets that
                    // timer.
                    if (!isDialogShowing && !isSwitchBusy) {
                        // At most one automatic update check per day
                        if (ThrottleTimer.isIntervalElapsed("check_version_update", 86400000L, System.currentTimeMillis())) {
                            (new VersionCheckThread(ClientMainActivity.this)).start();
                        }
                    }
                    break;
                case messageGuildTip:
                    ETGuildTipActivity.showTip(getApplicationContext(), 31);
                    break;
                case messageShowThemeIcon:
                    themeShopIcon.setVisibility(View.VISIBLE);
                    break;
                case messageHideThemeIcon:
                    themeShopIcon.setVisibility(View.INVISIBLE);
                    break;
                case messageDelayedSwitch:
                    // Example: when the saved state is off and the user toggles on and then off
                    // within a second, only the last message (false) arrives, it equals
                    // lastSwitchState, and nothing happens.
                    synchronized (ClientMainActivity.this) {
                        Boolean checked = (Boolean) (msg.obj);
                        if (checked != null && lastSwitchState == checked) {
                            return;
                        }
                        // Enabling starts the service with the isSaveTouchEnable extra and binds
                        // to it. Disabling unbinds first and then stops the service.
                        Intent intent = new Intent(getApplicationContext(), EasyTouchService.class);
                        if (checked) {
                            intent.putExtra("isSaveTouchEnable", true);
                            getApplicationContext().startService(intent);
                            Application.bindEasyTouchService(getApplicationContext());
                            MobclickAgent.onEvent(getApplicationContext(), "show_pannel");
                        } else {
                            Application.unbindEasyTouchService(getApplicationContext());
                            getApplicationContext().stopService(intent);
                            System.gc();
                            try {
                                // This sleep blocks the main thread for 300 ms after the service
                                // is stopped.
                                Thread.sleep(300);
                            } catch (Exception e) {
                                Logger.logError(TAG, e);
                                e.printStackTrace();
                            }
                            MobclickAgent.onEvent(getApplicationContext(), "hide_pannel");
                        }

                        // The switch is set to the state just applied. The saved state and
                        // lastSwitchState are then updated, so later messages carrying the same
                        // state return early.
                        assistantTouchItem.getSwitch().setChecked(checked);

                        AssistiveTouchLogic.getInstance().setAssistiveTouchEnabled(checked.booleanValue());
                        lastSwitchState = checked;
                        AnalyticsTracker.trackEvent("mainmenu", "click", "openeasytouch");
                        AnalyticsTracker.trackEvent("display_suspended_button", assistantTouchItem.getSwitch().isChecked() ? "on" : "off", null);
                        MobclickAgent.onEvent(getApplicationContext(), "change_general");
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_feedback) {
            try {
                Intent openWeb = new Intent();
                openWeb.setAction(Intent.ACTION_VIEW);
                openWeb.setData(Uri.parse("https://www.facebook.com/sample.app.page/"));
                startActivity(openWeb);
            } catch (final Exception ex) {
                ex.printStackTrace();
                Snackbar.make(titleImage, getString(R.string.error_starting_activity_unknow), Snackbar.LENGTH_LONG).show();
                Logger.logError(TAG, ex);
            }
            return true;
        } else if (id == R.id.action_update) {
            // The thread is created either way but started only when a network is available; the
            // snackbar tells the user which case applied.
            Thread t = new ManualUpdateThread(this);
            if (ConnectionChecker.isNetworkAvailable(getApplicationContext())) {
                Snackbar.make(toolbar, getString(R.string.checking_update), Snackbar.LENGTH_LONG).show();
                t.start();
            } else {
                Snackbar.make(toolbar, getString(R.string.error_network_not_available), Snackbar.LENGTH_LONG).show();
            }
            MobclickAgent.onEvent(getApplicationContext(), "setting_system_more_update");
            return true;
        } else if (id == R.id.action_about_us) {
            startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
            return true;
        } else if (id == R.id.action_uninstall) {
            UninstallActivity.launch(getApplicationContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


	private static int getEnterCount(Context context) {
		  // Returns 0 when the count has never been saved.
		  return context.getSharedPreferences("et_first_file", Context.MODE_PRIVATE).getInt("num_enter_client", 0);
	  }
	  /**
		 * 	Save number of entries
		 */
	private static void saveEnterCount(Context context,int count) {
		   SharedPreferences.Editor edit = context.getSharedPreferences("et_first_file", Context.MODE_PRIVATE).edit();
		   edit.putInt("num_enter_client", count);
		   edit.commit();
	  }
	


     /**
     * Whether this activity is at the top of the running task.
     */
    private boolean isClientMainOnTop() {
        // Since Android 5.0, getRunningTasks reports only the caller's own tasks, which is enough
        // to see whether this screen is on top. Any exception is logged and the method returns
        // false.
        try {
            String topActivityName = null;
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                ComponentName componentName = runningTaskInfos.get(0).topActivity;
                topActivityName = componentName.getClassName();
            }
            // The top activity's full class name is compared with a string literal, so renaming or
            // moving this class requires changing the literal too.
            final String ACTIVITY_CLIENT_MAIN = "com.calbevex.easytouch.ui350.ClientMainActivity";
            if (topActivityName.equals(ACTIVITY_CLIENT_MAIN)) {
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
            e.printStackTrace();
        }
        return false;
    }
    
    
    
    /**
     * Returns the version name of this package, or an empty string.
     */
    private String getCurrentVersion() {
        // Despite the variable name, this holds the version name. It stays empty when the package
        // lookup fails.
        String versionCode = "";
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, e);
        }

        return versionCode;
    }
    
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            switch (requestCode) {
                // For request code 10001, the activity closes when drawing over other apps is
                // still not allowed. Otherwise the result goes on to the superclass.
                case 10001:
                    if (!OverlayPermissions.canDrawOverlays(this)) {
                        finish();
                        return;
                    }
                    break;
            }
        } catch (final Exception ex) {
            Logger.logError(TAG, ex);
            ex.printStackTrace();
        } catch(Throwable t){
            t.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The first call after inflation is skipped; later calls record a "more" screen view and
        // click.
        if (!menuPrepared) {
            menuPrepared = true;
        } else {
            AnalyticsTracker.trackScreenView("more");
            AnalyticsTracker.trackEvent("mainmenu", "click", "more");
        }

        return super.onPrepareOptionsMenu(menu);
    }

}
