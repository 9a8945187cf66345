package com.calbevex.easytouch;
import android.Manifest;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.bean.MascotBean;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.bean.SettingItem;
import com.calbevex.easytouch.pink.broadcastreceiver.LockScreenAdmin;
import com.calbevex.easytouch.pink.camera.utils.ActivityUtils;
import com.calbevex.easytouch.pink.helper.AccessibilityPowerGuard;
import com.calbevex.easytouch.pink.helper.BackKeyLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.messagenotification.popup.GuideNotificationDialog;
import com.calbevex.easytouch.pink.messagenotification.popup.NotificationListDialog;
import com.calbevex.easytouch.pink.messagenotification.helper.NotificationHelper;
import com.calbevex.easytouch.pink.messagenotification.service.NotifyAccessibilityForJBMR1;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionResultCallback;
import com.calbevex.easytouch.pink.ui.BlankActivity;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimGifView;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimNewView;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimOldView;
import com.calbevex.easytouch.pink.ui.CleanSuccessDialog;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.ui.PromotionDialog;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.NetworkUtil;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.MainSplashActivity;
import com.calbevex.easytouch.ui350.SearchWebViewActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.stats.agent.Analytics;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * Service behind the floating touch panels. It handles clicks and long clicks on every panel view
 * and keeps the shared selection and edit state used by the panel adapter and dialogs.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {
    static final String logTag;

    public static final String serviceAction;
    public static final String ACTION_CANCEL_TIMER;
    public static final String ACTION_EXTEND_BAR_CHANGE;
    public static final String ACTION_BUTTON_LOCATION;
    public static final String ACTION_POWER;
    public static final String ACTION_CLOSE_TOUCH_AND_HIDE_BUTTON;
    public static final String ACTION_EXIT_APP;
    public static final String ACTION_HOME;
    public static final String ACTION_CALENDAR;
    public static final String ACTION_ALARM;
    public static final String ACTION_CALCULATOR;
    public static final String ACTION_ADD_MASCOT_NOTIFICATION;
    public static final String ACTION_FOREGROUND_NOTIFICATION;
    public static final String ACTION_GALLERY;
    public static final String ACTION_RECENT_TASKS;
    public static final String ACTION_REFRESH_PANEL;
    public static final String ACTION_UPDATE_THEME;
    public static final String ACTION_SHOW_PANEL;


    public static List<EasyTouchMessage> messages;
    private GifMovieView gifView;

    /**
     * These selection fields are static, so every instance of this class shares them.
     */
    public static int favorSelectedMode;
    public static int favorSelectedIndex;
    public static int selectedIndex;

    public int activePanelId;
    public int displayFlag;
    public MainPanelAdapter panelAdapter;
    public CleanMasterAnimGifView cleanAnimGif;
    public CleanMasterAnimNewView cleanAnimNew;
    public CleanMasterAnimOldView cleanAnimOld;

    boolean accelerating;
    boolean isAnimating;

    ThemeManager resourceLoader;
    boolean screenshotPending = false;

    public Handler handler;

    int currentPanelId;

    long lastFlashlightClickTime;

    private int panelIndex = 0;

    com.calbevex.easytouch.communication.AppConfig communicationPanel;

    private AccessibilityPowerGuard menuHelper;
    private BackKeyLogic fontPanelHelper;
    private PromotionDialog gifDialog;
    LongPressPanelDialog dialog;
    private CleanSuccessDialog accelerateView;
    /**
     * Maps a panel view id to its PanelItem. The click handlers read itemView from it for setting
     * rows, flashlight and toggle items.
     */
    public HashMap<Integer, PanelItem> itemsById = new HashMap<Integer, PanelItem>();

    public boolean isCleaning;
    private boolean favorPending;
    private boolean gifPlaying;

    /**
     * Each timer tick posts message 10 to handler, so the tick is handled on the handler's thread
     * rather than on the timer thread.
     */
    public final class TickTask extends TimerTask {
        public final void run() {
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
        }
    }

    /**
     * Routes every click in the floating panels by view id. Each branch opens or closes a
     * sub-panel, runs an action, or edits a slot. Branches set isAnimating to decide whether the
     * locked-screen overlay is briefly hidden at the end.
     */
    private void handleViewClick(View v) {
        // Every click starts with isAnimating true. Each branch then clears it or sets it again,
        // and the final check uses whatever value is left: while the screen is locked and
        // isAnimating is true, the BlankActivity overlay is hidden for one second. Branches that
        // never touch the flag, such as the telephone, camera and toolbox buttons and the default
        // favor launch, leave it true.
        isAnimating = true;
        // The label lets the ringer-mode branch leave this whole switch with "break dispatch".
        // Doing so skips the ringmode tracking event but still reaches the screen-locked overlay
        // check at the end of the method.
        dispatch:
        switch (v.getId()) {
            case R.id.lay_setting:
            case R.id.rl_btn_back_setting: // setting panel back up
                // In setting edit or cleaning mode, back only leaves that state. Otherwise it
                // returns to the main custom panel.
                if (hasVisibleSettingDelete() || isCleaning) {
                    setSettingPanelShown(false);
                } else {
                    // Returning to the main custom panel always sets mode 1 with
                    // favorSelectedIndex -1. Returning to the setting or root panel uses mode 2
                    // and keeps the index.
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_setting, R.id.lay_main_custom, true);
                }
                isAnimating = false;
                break;
            case R.id.rl_setting_1:
            case R.id.rl_setting_2:
            case R.id.rl_setting_3:
            case R.id.rl_setting_4:
            case R.id.rl_setting_5:
            case R.id.rl_setting_6:
            case R.id.rl_setting_7:
            case R.id.rl_setting_8:
                int settingId = v.getId();
                // This assumes every setting row id has an entry in itemsById.
                View settingView = itemsById.get(settingId).itemView;
                SettingItem settingTag = (SettingItem) settingView.getTag();
                // The tag index is 1-based and is passed 0-based; for example, tag index 3 is
                // passed as 2.
                if (!hasVisibleSettingDelete() && !isCleaning) {
                    onPanelItemClicked(false, settingView, settingTag.kind,
                            settingTag != null ? settingTag.index - 1 : -1);
                } else {
                    SettingItem editItem = (SettingItem) settingView.getTag();
                    int panelKind = panelAdapter.resolvePanelKind();
                    // In edit state, only items of kind 0 open the setting dialog. Other kinds are
                    // ignored.
                    if (editItem.kind == 0) {
                        SettingDialog.showSettingItem(this, panelKind, panelIndex, editItem);
                        hidePanel(true);
                    }
                }
                isAnimating = false;
                break;
            case R.id.btn_set_delete_1:
            case R.id.btn_set_delete_2:
            case R.id.btn_set_delete_3:
            case R.id.btn_set_delete_4:
            case R.id.btn_set_delete_5:
            case R.id.btn_set_delete_6:
            case R.id.btn_set_delete_7:
            case R.id.btn_set_delete_8:
                try {
                    isAnimating = false;
                    // The delete button's parent RelativeLayout id names the setting slot to
                    // remove. A cast failure is logged, not thrown.
                    RelativeLayout settingParent = (RelativeLayout) v.getParent();
                    if (settingParent != null) {
                        deleteSettingItem(settingParent.getId());
                    }
                } catch (Exception e) {
                    Logger.logException(logTag, e);
                    e.printStackTrace();
                }
                break;
            case R.id.lay_root: // root panel back up
            case R.id.rl_btn_back_root:
                favorSelectedMode = 1;
                favorSelectedIndex = -1;
                closeAndShowPanel(R.id.lay_root, R.id.lay_main_custom, true);
                isAnimating = false;
                break;
            case R.id.btn_root_back:
            case R.id.btn_root_menu:
            case R.id.btn_root_screenshot:
            case R.id.btn_root_power:
                runRootAction(v.getId());
                isAnimating = false;
                break;
            case R.id.lay_telephone: // telephone panel back up
            case R.id.rl_btn_back_telephone:
                favorSelectedMode = 1;
                favorSelectedIndex = -1;
                closeAndShowPanel(R.id.lay_telephone, R.id.lay_main_custom, true);
                isAnimating = false;
                break;
            case R.id.btn_telephone_dial:
            case R.id.btn_telephone_sms:
            case R.id.btn_telephone_calls:
            case R.id.btn_telephone_contacts:
                switch (v.getId()) {
                    case R.id.btn_telephone_dial:
                        startDialer();

                        HashMap<String, String> phoneEventInfo1 = new HashMap<String, String>();
                        phoneEventInfo1.put("type", "dial");
                        Analytics.logEvent(getApplicationContext(), "phone_click", phoneEventInfo1);
                        break;
                    case R.id.btn_telephone_sms:
                        startSmsApp();

                        HashMap<String, String> phoneEventInfo2 = new HashMap<String, String>();
                        phoneEventInfo2.put("type", "sms");
                        Analytics.logEvent(getApplicationContext(), "phone_click", phoneEventInfo2);
                        break;
                    case R.id.btn_telephone_calls:
                        startCallLog();

                        HashMap<String, String> phoneEventInfo3 = new HashMap<String, String>();
                        phoneEventInfo3.put("type", "callrecords");
                        Analytics.logEvent(getApplicationContext(), "phone_click", phoneEventInfo3);
                        break;
                    case R.id.btn_telephone_contacts:
                        startContacts();

                        HashMap<String, String> phoneEventInfo4 = new HashMap<String, String>();
                        phoneEventInfo4.put("type", "contacts");
                        Analytics.logEvent(getApplicationContext(), "phone_click", phoneEventInfo4);
                        break;
                    default:
                        break;
                }
                // The panel is hidden after the chosen telephone action and its event. isAnimating
                // stays true.
                hidePanel(true);
                break;
            case R.id.lay_camera_group: // camera panel back up
            case R.id.rl_btn_back_camera_group:
                favorSelectedMode = 1;
                favorSelectedIndex = -1;
                closeAndShowPanel(R.id.lay_camera_group, R.id.lay_main_custom, true);
                isAnimating = false;
                break;
            case R.id.btn_camera_selfie:
            case R.id.btn_camera_video:
            case R.id.btn_camera_photograph:
            case R.id.btn_camera_album:
                int cameraButtonId = v.getId();
                // Camera buttons hide the panel before starting the chosen action, and isAnimating
                // stays true from the start of the method.
                hidePanel(false);
                switch (cameraButtonId) {
                    case R.id.btn_camera_selfie:
                        requestSelfiePermission();

                        HashMap<String, String> cameraEventInfo1 = new HashMap<String, String>();
                        cameraEventInfo1.put("type", "selfshot");
                        Analytics.logEvent(getApplicationContext(), "camera_click", cameraEventInfo1);
                        break;
                    case R.id.btn_camera_video:
                        openVideoCamera();

                        HashMap<String, String> cameraEventInfo2 = new HashMap<String, String>();
                        cameraEventInfo2.put("type", "video");
                        Analytics.logEvent(getApplicationContext(), "camera_click", cameraEventInfo2);
                        break;
                    case R.id.btn_camera_photograph:
                        takePhoto();

                        HashMap<String, String> cameraEventInfo3 = new HashMap<String, String>();
                        cameraEventInfo3.put("type", "photo");
                        Analytics.logEvent(getApplicationContext(), "camera_click", cameraEventInfo3);
                        break;
                    case R.id.btn_camera_album:
                        openGallery();

                        HashMap<String, String> cameraEventInfo4 = new HashMap<String, String>();
                        cameraEventInfo4.put("type", "gallery");
                        Analytics.logEvent(getApplicationContext(), "camera_click", cameraEventInfo4);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.lay_toolbox: // toolbox panel back up
            case R.id.rl_btn_back_toolbox:
                favorSelectedMode = 1;
                favorSelectedIndex = -1;
                closeAndShowPanel(R.id.lay_toolbox, R.id.lay_main_custom, true);
                isAnimating = false;
                break;
            case R.id.btn_toolbox_calculator:
            case R.id.btn_toolbox_flashlight:
            case R.id.btn_toolbox_calendar:
            case R.id.btn_toolbox_alarmclock:
                // Toolbox buttons leave isAnimating true, so the overlay is hidden on a locked
                // screen.
                openToolboxItem(v.getId());
                break;
            case R.id.lay_favor:
            case R.id.rl_btn_back_favor:
                if (isFavorPanelShown()) {
                    updateSearchPanel(false);
                } else {
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_favor, R.id.lay_main_custom, true);
                }
                isAnimating = false;
                break;
            case R.id.lay_show_root:
            case R.id.btn_show_root_back:
            case R.id.bt_main_panel_close:
                // Close follows activePanelId: the main custom panel returns to main, 0 hides the
                // panel, and the root panel returns to root with mode 2. Any other value does
                // nothing.
                if (activePanelId == R.id.lay_main_custom) {
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_show_root, R.id.lay_main_custom, true);
                } else if (activePanelId == 0) {
                    hidePanel(true);
                } else if (activePanelId == R.id.lay_root) {
                    favorSelectedMode = 2;
                    closeAndShowPanel(R.id.lay_show_root, R.id.lay_root, true);
                }
                break;
            case R.id.app_recommand_1: // 推荐应用
            case R.id.app_recommand_2:
            case R.id.app_recommand_3:
            case R.id.app_recommand_4:
            case R.id.app_recommand_5:
            case R.id.app_recommand_6:
            case R.id.app_recommand_7:
            case R.id.app_recommand_8:
                openLinkFromTag(v);
                break;
            case R.id.btn_app_delete_1:
            case R.id.btn_app_delete_2:
            case R.id.btn_app_delete_3:
            case R.id.btn_app_delete_4:
            case R.id.btn_app_delete_5:
            case R.id.btn_app_delete_6:
            case R.id.btn_app_delete_7:
            case R.id.btn_app_delete_8:
                try {
                    isAnimating = false;
                    // For app delete buttons, the grandparent LinearLayout id names the slot to
                    // remove.
                    LinearLayout appParent = (LinearLayout) v.getParent().getParent();
                    if (appParent != null) {
                        deleteAppItem(appParent.getId());
                    }
                } catch (Exception e) {
                    Logger.logException(logTag, e);
                    e.printStackTrace();
                }
                break;
            case R.id.lay_volumn:// 音量
            case R.id.btn_back_volumn_layout:
            case R.id.btn_back_volumn:
                // Volume back returns to whichever panel opened volume. Any other activePanelId
                // leaves the panel as it is.
                if (activePanelId == R.id.lay_setting) {
                    favorSelectedMode = 2;
                    closeAndShowPanel(R.id.lay_volumn, R.id.lay_setting, true);
                } else if (activePanelId == R.id.lay_main_custom) {
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_volumn, R.id.lay_main_custom, true);
                }
                isAnimating = false;
                break;
            case R.id.btn_back_screen_lightness_layout:// 亮度
            case R.id.btn_back_screen_lightness:
                // Brightness back follows the same rule as volume.
                if (activePanelId == R.id.lay_setting) {
                    favorSelectedMode = 2;
                    closeAndShowPanel(R.id.lay_screen_lightness, R.id.lay_setting, true);
                } else if (activePanelId == R.id.lay_main_custom) {
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_screen_lightness, R.id.lay_main_custom, true);
                }
                isAnimating = false;
                break;
            case R.id.btn_main_panel_0: // main panel
            case R.id.btn_main_panel_1:
            case R.id.btn_main_panel_2:
            case R.id.btn_main_panel_3:
            case R.id.btn_main_panel_4:
            case R.id.btn_main_panel_5:
            case R.id.btn_main_panel_6:
            case R.id.btn_main_panel_7:
            case R.id.btn_main_panel_8:
            case R.id.btn_contact_panel_0: // contacts
            case R.id.btn_contact_panel_1:
            case R.id.btn_contact_panel_2:
            case R.id.btn_contact_panel_3:
            case R.id.btn_contact_panel_4:
            case R.id.btn_contact_panel_5:
            case R.id.btn_contact_panel_6:
            case R.id.btn_contact_panel_7:
            case R.id.btn_contact_panel_8:
            case R.id.btn_second_panel_0:
            case R.id.btn_second_panel_1:
            case R.id.btn_second_panel_2:
            case R.id.btn_second_panel_3:
            case R.id.btn_second_panel_4:
            case R.id.btn_second_panel_5:
            case R.id.btn_second_panel_6:
            case R.id.btn_second_panel_7:
            case R.id.btn_second_panel_8:
                // While a cleanup animation is running, every main, contact and second panel
                // button is ignored. isAnimating also stays true in that case. accelerating is
                // cleared only in the completion runnables of the accelerate case.
                if (accelerating) {
                    break;
                }
                // All main, contact and second panel buttons reset isAnimating to false here. Only
                // the cases below that set it true again make the locked-screen overlay hide at
                // the end.
                isAnimating = false;
                QuickAction action = (QuickAction) v.getTag();
                int type = action.position;

                // In either edit state, only a blank slot (position 0) reacts, by opening
                // MainPanelDialog to assign it. Clicks on every other position are swallowed.
                if (hasVisibleDeleteButton() || panelAdapter.editMode) {
                    if (type == 0) {
                        MainPanelDialog.showPanel(this, 1, action, panelAdapter.resolvePanelKind());
                        hidePanel(true);
                        isAnimating = true;
                    }
                    break;
                }
                switch (type) {
                    case 0: // blank
                        AnalyticsTracker.trackEvent("mainpanel", "click", "blank");
                        break;
                    case 1: // custom
                        // panelIndex records the slot type of the opened custom, setting or
                        // communication panel. SettingDialog.showSettingItem reads it when an item
                        // is edited in the setting panel.
                        panelIndex = action.type;
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_favor, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "common");

                        HashMap<String, String> eventTypeInfo1 = new HashMap<String, String>();
                        eventTypeInfo1.put("type", "common");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click", eventTypeInfo1);
                        break;
                    case 2: // lock screen
                        try {
                            RootActionController.getInstance().lockScreen(this);
                            AnalyticsTracker.trackEvent("mainpanel", "click", "lockscreen");

                            HashMap<String, String> eventTypeInfo2 = new HashMap<String, String>();
                            eventTypeInfo2.put("type", "lockscreen");
                            Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                    eventTypeInfo2);

                            // The argument to hidePanel depends on whether LockScreenAdmin is an
                            // active device admin at this point. Any exception in this case is
                            // logged and swallowed.
                            final DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            final ComponentName lockScreenAdmin = new ComponentName(
                                    getPackageName(), LockScreenAdmin.class.getName());
                            boolean active = policyManager.isAdminActive(lockScreenAdmin);
                            hidePanel(active);
                            isAnimating = true;
                        } catch (Exception e) {
                            Logger.logException(logTag, e);
                        }
                        break;
                    case 3: // show notifications
                        isAnimating = true;
                        boolean sdkOk = true;
                        boolean featrueOk = NotificationHelper
                                .isNotifyEnabled(getApplicationContext());
                        // On API 18 and above, the JBMR2 accessibility service must also be
                        // running. Below 18, sdkOk stays true and only the notification setting
                        // decides.
                        if (Build.VERSION.SDK_INT >= 18) {
                            sdkOk = GuideNotificationDialog.isServiceRunning(this,
                                    "com.calbevex.easytouch.pink.messagenotification.service.NotifyAccessibilityForJBMR2");
                        }

                        if (!(sdkOk && featrueOk)) { // not running
                            hidePanel(false);
                            // The guide dialog opens 50 ms after the panel starts hiding.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GuideNotificationDialog
                                            .showGuideDialog(EasyTouchService.this);
                                }
                            }, 50);

                        } else if (messages != null && messages.size() > 0) {
                            hidePanel(false);
                            NotificationListDialog.showNotificationList(getApplicationContext());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NotifyAccessibilityForJBMR1
                                            .launchNotificationActiviy(getApplicationContext());
                                }
                            }, AssistiveTouchLogic.getAnimDuration() * 2);
                        } else {
                            // With the feature ready but no cached messages, the system status bar
                            // is expanded instead.
                            expandStatusBar(this);
                            hidePanel(true);

                            HashMap<String, String> eventTypeInfo3 = new HashMap<String, String>();
                            eventTypeInfo3.put("type", "notification");
                            Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                    eventTypeInfo3);
                        }
                        // These two events are tracked on all three notification paths.
                        AnalyticsTracker.trackEvent("mainpanel", "click", "notification");

                        HashMap<String, String> eventTypeInfo = new HashMap<String, String>();
                        eventTypeInfo.put("type", "list");
                        Analytics.logEvent(getApplicationContext(), "notice",
                                eventTypeInfo);
                        break;
                    case 4: // call
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_telephone, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "phone");

                        HashMap<String, String> eventTypeInfo4 = new HashMap<String, String>();
                        eventTypeInfo4.put("type", "phone");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo4);
                        break;
                    case 5: // camera
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_camera_group, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "camera");

                        HashMap<String, String> eventTypeInfo5 = new HashMap<String, String>();
                        eventTypeInfo5.put("type", "camera");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo5);
                        break;
                    case 6: // back
                        HashMap<String, String> eventTypeInfo6 = new HashMap<String, String>();
                        eventTypeInfo6.put("type", "back");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo6);

                        AnalyticsTracker.trackEvent("mainpanel", "click", "backkey");
                        fontPanelHelper.handleBackKey(true, true, action != null ? action.type : -1);
                        // The adapter is refreshed after the back key only on API 21 and above.
                        if (Build.VERSION.SDK_INT > 20) {
                            panelAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 7: // go to home page
                        AnalyticsTracker.trackEvent("mainpanel", "click", "home");

                        HashMap<String, String> eventTypeInfo7 = new HashMap<String, String>();
                        eventTypeInfo7.put("type", "homeclick");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo7);

                        goToHomeScreen();
                        break;
                    case 8: // accelerate
                        try {
                            // accelerating blocks re-entry until the chosen animation's completion
                            // runnable shows the dialog. Until then, the guard above ignores all
                            // panel buttons.
                            if (!accelerating) {
                                accelerating = true;
                                accelerateView = new CleanSuccessDialog(
                                        getApplicationContext());

                                // The window location is passed only to the old and new animation
                                // views. The gif view takes the view alone.
                                int[] location = new int[2];
                                v.getLocationInWindow(location);

                                String appDir = ThemeManager.readFileContent(
                                        getApplicationContext(), ThemeManager
                                                .getAppDir(this),
                                        "clean_anim.etjj");
                                // Non-empty content in clean_anim.etjj selects the gif animation.
                                // Otherwise the old view is used when the theme has no clean
                                // animation, its parsed version is 11 or less, and its directory
                                // is not this package. Every other case uses the new view.
                                if (!TextUtils.isEmpty(appDir)) {
                                    cleanAnimGif.startFrom(v, true,
                                            new Runnable() {
                                                public void run() {
                                                    (new Handler())
                                                            .postDelayed(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            accelerateView
                                                                                    .show();
                                                                            accelerating = false;
                                                                        }
                                                                    },
                                                                    0L);
                                                }
                                            });
                                } else if (!ThemeManager.hasCleanAnim(this, ThemeManager.getAppDir(this))
                                        && (ThemeManager.parseVersion(ThemeManager.getAppDir(getApplicationContext()))) <= 11
                                        && !getPackageName().equals(ThemeManager.getAppDir(this))) {
                                    cleanAnimOld.startFrom(v, true, location,
                                            new Runnable() {
                                                public final void run() {
                                                    (new Handler())
                                                            .postDelayed(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            accelerateView
                                                                                    .show();
                                                                            accelerating = false;
                                                                        }
                                                                    },
                                                                    0L);
                                                }
                                            });
                                } else {
                                    // The button stays disabled for the whole new-style animation
                                    // and is enabled again in its completion runnable.
                                    v.setEnabled(false);
                                    cleanAnimNew.startFrom(v, true, location,
                                            new Runnable() {
                                                public void run() {
                                                    (new Handler())
                                                            .postDelayed(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            accelerateView
                                                                                    .show();
                                                                            accelerating = false;
                                                                        }
                                                                    },
                                                                    0L);
                                                    v.setEnabled(true);
                                                }
                                            });
                                }

                                new Thread() {
                                    public void run() {
                                    }
                                }.start();

                                isAnimating = false;
                                AnalyticsTracker.trackEvent("mainpanel", "click", "acceleratekey");

                                HashMap<String, String> eventTypeInfo8 = new HashMap<String, String>();
                                eventTypeInfo8.put("type", "accelerate");
                                Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                        eventTypeInfo8);
                            }
                        } catch (Exception e) {
                            Logger.logException(logTag, e);
                            e.getMessage();
                        }
                        break;
                    case 9: // toolbox
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_toolbox, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "toolbox");

                        HashMap<String, String> eventTypeInfo9 = new HashMap<String, String>();
                        eventTypeInfo9.put("type", "toolbox");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo9);
                        break;
                    case 10: // setting
                        panelIndex = action.type;
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_setting, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "setting");

                        HashMap<String, String> eventTypeInfo10 = new HashMap<String, String>();
                        eventTypeInfo10.put("type", "settingclick");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo10);
                        break;
                    case 11: // root
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_root, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "root");

                        HashMap<String, String> eventTypeInfo11 = new HashMap<String, String>();
                        eventTypeInfo11.put("type", "root");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo11);
                        break;
                    case 12: // history
                        // Opening history cancels the running timer task, which stops the periodic
                        // TickTask messages.
                        cancelTimerTask();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "history");

                        HashMap<String, String> eventTypeInfo12 = new HashMap<String, String>();
                        eventTypeInfo12.put("type", "recentlyapp");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo12);
                        break;
                    case 13:// app manage
                        RootActionController.getInstance();
                        RootActionController.hideWithAnimation(
                                getApplicationContext());
                        AnalyticsTracker.trackEvent("mainpanel", "click", "applist");

                        HashMap<String, String> eventTypeInfo13 = new HashMap<String, String>();
                        eventTypeInfo13.put("type", "apps");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo13);

                        hidePanel(false);
                        isAnimating = true;
                        break;
                    case 100:// checked app
                        hidePanel(true);
                        // The clean app list dialog opens 300 ms after the panel starts hiding.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CleanListDialog.showCleanAppListDialog(
                                        getApplicationContext(), action);
                            }
                        }, 300);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "checkedapp");
                        break;
                    case 14:// battery manage
                        AnalyticsTracker.trackEvent("mainpanel", "click", "battery");

                        HashMap<String, String> eventTypeInfo14 = new HashMap<String, String>();
                        eventTypeInfo14.put("type", "batteryclick");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo14);

                        SystemIntents.openPowerUsageSettings(getApplicationContext());
                        hidePanel(true);
                        isAnimating = true;
                        break;
                    case 15: // main menu
                        // If ClientMainActivity is alive it is started directly. Otherwise the
                        // splash launches as a MAIN/LAUNCHER intent with REORDER_TO_FRONT.
                        if (ActivityUtils.isActivityAlive(getApplicationContext(),
                                ClientMainActivity.class.getName())) {
                            Intent mainIntent = new Intent();
                            mainIntent.setComponent(new ComponentName(getApplicationContext(),
                                    ClientMainActivity.class));
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainIntent);
                        } else {
                            Intent splashIntent = new Intent();
                            splashIntent.setComponent(new ComponentName(getApplicationContext(),
                                    MainSplashActivity.class));
                            splashIntent.setAction(Intent.ACTION_MAIN);
                            splashIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(splashIntent);
                        }
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "mainmenu");

                        HashMap<String, String> eventTypeInfo15 = new HashMap<String, String>();
                        eventTypeInfo15.put("type", "mainmenu");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo15);

                        isAnimating = true;
                        break;
                    case 16: // theme
                        Intent themeIntent = new Intent();
                        themeIntent.setComponent(new ComponentName(getPackageName(),
                                ThemeShopActivity.class.getName()));
                        themeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(themeIntent);
                        // The theme notice flag is cleared only when a network is available. The
                        // theme shop opens either way.
                        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                            ThemeManager.getInstance();
                            ThemeManager.setThemeNotice(getApplicationContext(), false);
                        }
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "theme");

                        HashMap<String, String> eventTypeInfo16 = new HashMap<String, String>();
                        eventTypeInfo16.put("type", "theme");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo16);

                        isAnimating = true;
                        break;
                    case 200:
                        // Any pending communication state is cleared before the communication
                        // panel opens.
                        if (communicationPanel != null && communicationPanel.pending) {
                            communicationPanel.pending = false;
                        }
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        panelIndex = action.type;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_communication, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "checkedcontacts");

                        HashMap<String, String> eventTypeInfo17 = new HashMap<String, String>();
                        eventTypeInfo17.put("type", "contacts");
                        Analytics.logEvent(getApplicationContext(), "contacts_panel",
                                eventTypeInfo17);
                        break;
                    case 401: // contact
                        hidePanel(false);
                        startContacts();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "contacts");

                        HashMap<String, String> eventTypeInfo18 = new HashMap<String, String>();
                        eventTypeInfo18.put("type", "contacts");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo18);

                        isAnimating = true;
                        break;
                    case 402: // dial
                        startDialer();
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "dial");

                        HashMap<String, String> eventTypeInfo19 = new HashMap<String, String>();
                        eventTypeInfo19.put("type", "dial");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo19);

                        isAnimating = true;
                        break;
                    case 403: // sms
                        startSmsApp();
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "sms");

                        HashMap<String, String> eventTypeInfo20 = new HashMap<String, String>();
                        eventTypeInfo20.put("type", "sms");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo20);

                        isAnimating = true;
                        break;
                    case 404: // call
                        startCallLog();
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "callrecords");

                        HashMap<String, String> eventTypeInfo21 = new HashMap<String, String>();
                        eventTypeInfo21.put("type", "callrecords");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo21);

                        isAnimating = true;
                        break;
                    case 501: // galley
                        openGallery();
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "gallery");

                        HashMap<String, String> eventTypeInfo22 = new HashMap<String, String>();
                        eventTypeInfo22.put("type", "gallery");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo22);

                        isAnimating = true;
                        break;
                    case 502: // video
                        hidePanel(false);
                        openVideoCamera();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "video");

                        HashMap<String, String> eventTypeInfo23 = new HashMap<String, String>();
                        eventTypeInfo23.put("type", "video");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo23);

                        isAnimating = true;
                        break;
                    case 503: // selfie
                        hidePanel(false);
                        requestSelfiePermission();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "selfshot");

                        HashMap<String, String> eventTypeInfo24 = new HashMap<String, String>();
                        eventTypeInfo24.put("type", "selfshot");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo24);

                        isAnimating = true;
                        break;
                    case 504: // photo
                        hidePanel(false);
                        takePhoto();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "photo");

                        HashMap<String, String> eventTypeInfo25 = new HashMap<String, String>();
                        eventTypeInfo25.put("type", "photo");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo25);

                        isAnimating = true;
                        break;
                    case 901: // alarm
                        openAlarm();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "alarm");

                        HashMap<String, String> eventTypeInfo26 = new HashMap<String, String>();
                        eventTypeInfo26.put("type", "alarm");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo26);

                        isAnimating = true;
                        break;
                    case 902: // flashlight
                        // Clicks within 500 ms of lastFlashlightClickTime are ignored. Such clicks
                        // toggle nothing and track nothing.
                        if (System.currentTimeMillis() - lastFlashlightClickTime > 500L) {
                            toggleFlashlight(itemsById.get(Integer.valueOf(v.getId())).itemView);
                            AnalyticsTracker.trackEvent("mainpanel", "click", "flashlight");

                            HashMap<String, String> eventTypeInfo27 = new HashMap<String, String>();
                            eventTypeInfo27.put("type", "flashlight");
                            Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                    eventTypeInfo27);
                        }
                        break;
                    case 903: // calendar
                        openCalendar();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "calendar");

                        HashMap<String, String> eventTypeInfo28 = new HashMap<String, String>();
                        eventTypeInfo28.put("type", "calendar");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo28);

                        isAnimating = true;
                        break;
                    case 904: // calculator
                        openCalculator();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "calculator");

                        HashMap<String, String> eventTypeInfo29 = new HashMap<String, String>();
                        eventTypeInfo29.put("type", "calculator");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo29);

                        isAnimating = true;
                        break;
                    // The brightness panel opens only when requestWritePermission returns false.
                    // Otherwise the click only goes through that permission path.
                    case 1001:// display
                        if (!requestWritePermission(handler)) {
                            favorSelectedMode = 1;
                            selectedIndex = action == null ? -1 : action.type;
                            favorSelectedIndex = -1;
                            closeAndShowPanel(R.id.lay_main_custom, R.id.lay_screen_lightness,
                                    false);
                            AnalyticsTracker.trackEvent("mainpanel", "click", "display");

                            HashMap<String, String> eventTypeInfo30 = new HashMap<String, String>();
                            eventTypeInfo30.put("type", "displayclick");
                            Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                    eventTypeInfo30);
                        }
                        break;
                    case 1002:
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_volumn, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "volume");

                        HashMap<String, String> eventTypeInfo31 = new HashMap<String, String>();
                        eventTypeInfo31.put("type", "volumeclick");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo31);

                        break;
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1009:
                    case 1010:
                    case 1011:
                    case 1012:
                    case 1013:
                        // This assumes every clicked id in this group has an entry in itemsById.
                        View itemView = itemsById.get(v.getId()).itemView;
                        // The item type passed on is the action position minus 1000. For example,
                        // 1003 becomes 2 here and 3 is passed; 1013 passes 13. 1008 is left out of
                        // this list because the ringer toggle below handles it.
                        type -= 1001;
                        onPanelItemClicked(true, itemView, type + 1, action != null ? action.type : -1);
                        break;
                    case 1101: // root power
                        runRootPower(true, action != null ? action.type : -1);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "rootpower");

                        HashMap<String, String> eventTypeInfo32 = new HashMap<String, String>();
                        eventTypeInfo32.put("type", "rootpower");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo32);
                        break;
                    case 1102:
                        runRootBack(true, action != null ? action.type : -1);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "rootback");

                        HashMap<String, String> eventTypeInfo33 = new HashMap<String, String>();
                        eventTypeInfo33.put("type", "rootback");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo33);
                        break;
                    case 1103: // menu
                        runRootMenu(true, true, action != null ? action.type : -1);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "rootmenu");

                        HashMap<String, String> eventTypeInfo34 = new HashMap<String, String>();
                        eventTypeInfo34.put("type", "menu");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo34);
                        break;
                    case 1104: // root screenshot
                        try {
                            switchRootMode(true, true, action != null ? action.type : -1);
                        } catch (Exception e) {
                            Logger.logException(logTag, e);
                            e.printStackTrace();
                        }
                        AnalyticsTracker.trackEvent("mainpanel", "click", "rootscreenshots");

                        HashMap<String, String> eventTypeInfo35 = new HashMap<String, String>();
                        eventTypeInfo35.put("type", "rootscreenshots");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo35);
                        break;
                    case 1008: // sound / silent
                        ImageView iconIv = (ImageView) v.findViewById(R.id.icon);
                        TextView tipTv = (TextView) v.findViewById(R.id.label);
                        int mode = AssistiveTouchLogic.getRingerMode2(getApplicationContext());

                        // On the one brand matched here under Lollipop, the toggle only moves
                        // between vibrate and normal. Any other mode leaves the ringer unchanged,
                        // but the ringmode event is still tracked.
                        if ("motorola".equalsIgnoreCase(Build.BRAND) && isLollipop()) {
                            switch (mode) {
                                case AudioManager.RINGER_MODE_VIBRATE: // 震动出到正常
                                    AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                            AudioManager.RINGER_MODE_NORMAL);
                                    resourceLoader.applyIconDrawable(iconIv,
                                            getApplicationContext(), "drawable",
                                            "selector_ic_ringer_normal", 1);
                                    tipTv.setText(R.string.normal);

                                    HashMap<String, String> eventTypeInfo36 = new HashMap<String, String>();
                                    eventTypeInfo36.put("type", "ringmoderinging");
                                    Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                            eventTypeInfo36);

                                    break;
                                case AudioManager.RINGER_MODE_NORMAL: // 正常出到震动
                                    AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                            AudioManager.RINGER_MODE_VIBRATE);
                                    resourceLoader.applyIconDrawable(iconIv,
                                            getApplicationContext(), "drawable",
                                            "selector_ic_ringer_vibration", 1);
                                    tipTv.setText(R.string.vibration);

                                    HashMap<String, String> eventTypeInfo37 = new HashMap<String, String>();
                                    eventTypeInfo37.put("type", "ringmodevibration");
                                    Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                            eventTypeInfo37);
                                    break;
                            }
                        } else {
                            switch (mode) {
                                case AudioManager.RINGER_MODE_SILENT: { // 静音出到正常
                                    // If requestWritePermission returns true, the ringer is left
                                    // as it is and "break dispatch" skips the ringmode event. Only
                                    // a false return moves silent to normal.
                                    if (!requestWritePermission(handler)) {
                                        AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                                AudioManager.RINGER_MODE_NORMAL);
                                        resourceLoader.applyIconDrawable(iconIv,
                                                getApplicationContext(), "drawable",
                                                "selector_ic_ringer_normal", 1);
                                        tipTv.setText(R.string.normal);

                                        HashMap<String, String> eventTypeInfo38 = new HashMap<String, String>();
                                        eventTypeInfo38.put("type", "ringmoderinging");
                                        Analytics.logEvent(getApplicationContext(),
                                                "mainpanel_click", eventTypeInfo38);
                                        break;
                                    }
                                    break dispatch;
                                }
                                case AudioManager.RINGER_MODE_VIBRATE: { // 震动出到静音
                                    String model = Build.MODEL;
                                    // On the one model matched here, the mode is set to normal
                                    // first and then to silent, so vibrate reaches silent in two
                                    // steps.
                                    if (model != null && model.equals("HTC M8Et")) {
                                        AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                                AudioManager.RINGER_MODE_NORMAL);
                                    }
                                    AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                            AudioManager.RINGER_MODE_SILENT);
                                    resourceLoader.applyIconDrawable(iconIv,
                                            getApplicationContext(), "drawable",
                                            "selector_ic_ringer_silent", 1);
                                    tipTv.setText(R.string.silent);

                                    HashMap<String, String> eventTypeInfo39 = new HashMap<String, String>();
                                    eventTypeInfo39.put("type", "ringmodesilent");
                                    Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                            eventTypeInfo39);

                                    // This broadcast is sent only after switching to silent, so
                                    // receivers of this action refresh the panel for that state.
                                    sendBroadcast(new Intent(
                                            "com.custom.refresh.panel.message"));
                                    break;
                                }
                                case AudioManager.RINGER_MODE_NORMAL: { // 正常出到震动
                                    AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                            AudioManager.RINGER_MODE_VIBRATE);
                                    resourceLoader.applyIconDrawable(iconIv,
                                            getApplicationContext(), "drawable",
                                            "selector_ic_ringer_vibration", 1);
                                    tipTv.setText(R.string.vibration);

                                    HashMap<String, String> eventTypeInfo40 = new HashMap<String, String>();
                                    eventTypeInfo40.put("type", "ringmodevibration");
                                    Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                            eventTypeInfo40);
                                }
                                // This break ends the normal-to-vibrate case. The ringmode event
                                // below is tracked for every mode except the write-permission
                                // exit.
                                break;
                            }
                        }
                        AnalyticsTracker.trackEvent("mainpanel", "click", "ringmode");
                        break;
                    case 17: // screenshot
                        // Screenshot only works on API 21 and above. Below that the click does
                        // nothing, and isAnimating stays false.
                        if (Build.VERSION.SDK_INT >= 21) {
                            // screenshotPending is cleared 2000 ms after the storage-permission
                            // callback runs. If the callback never runs, the flag stays set.
                            screenshotPending = true;
                            requestStoragePermission(new Runnable() {
                                @Override
                                public void run() {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (screenshotPending) {
                                                screenshotPending = false;
                                            }
                                        }
                                    }, 2000);
                                }
                            });

                            showNotification(false);
                            AnalyticsTracker.trackEvent("mainpanel", "click", "screenshot");

                            HashMap<String, String> eventTypeInfo41 = new HashMap<String, String>();
                            eventTypeInfo41.put("type", "screenshot_noroot");
                            Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                    eventTypeInfo41);

                            isAnimating = true;
                        }
                        break;
                    case 18: // power
                        try {
                            // Below API 21 this break leaves the inner switch. The broadcast, the
                            // analytics events and isAnimating = true are all skipped.
                            if (Build.VERSION.SDK_INT < 21) {
                                break;
                            }
                            Intent intent = new Intent();
                            // The power broadcast goes out before ensureAccessibilityPower is
                            // called. If either one throws, the exception is logged and the events
                            // are still tracked.
                            intent.setAction(EasyTouchService.ACTION_POWER);
                            getApplicationContext().sendBroadcast(intent);

                            menuHelper.ensureAccessibilityPower();
                        } catch (Exception e) {
                            Logger.logException(logTag, e);
                            e.printStackTrace();
                        }
                        AnalyticsTracker.trackEvent("mainpanel", "click", "power");

                        HashMap<String, String> eventTypeInfo42 = new HashMap<String, String>();
                        eventTypeInfo42.put("type", "power_noroot");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo42);

                        isAnimating = true;
                        break;
                    case 19: // weather
                        // Fine location is requested through PermissionActivity. The callback
                        // ignores the result, and the panel is hidden regardless.
                        PermissionActivity.launch(EasyTouchService.this, new PermissionResultCallback() {
                            @Override
                            public void onPermissionResult(boolean granted) {
                            }
                        }, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, R.drawable.per_gps, R.string.dialog_info_weather, R.string.weather_request_permission_tip);

                        AnalyticsTracker.trackEvent("mainpanel", "click", "weather");

                        HashMap<String, String> eventTypeInfo43 = new HashMap<String, String>();
                        eventTypeInfo43.put("type", "weather");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click", eventTypeInfo43);

                        isAnimating = true;
                        hidePanel(true);
                        break;
                    case 20: // system recent task
                        // isAnimating stays false here, so the locked-screen overlay is not
                        // hidden.
                        ensureAccessibilityService();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "systemrecenttask");
                        break;
                    case 101: // shortcut
                        MainPanelLogic.getInstance();
                        String shortcutData = MainPanelLogic.getIntentName(
                                panelAdapter.resolvePanelKind() + "_" + action.type);
                        if (shortcutData != null && !shortcutData.isEmpty()) {
                            // The stored value holds an intent URI followed by "_easytouch_" and
                            // further data. Only the part before the first separator is parsed.
                            // split always returns at least one element, so index 0 exists.
                            String uriStr = shortcutData.split("_easytouch_")[0];
                            if (uriStr != null) {
                                try {
                                    // If parsing or launching fails, the exception is logged and
                                    // an invalid-shortcut message is posted through handler. The
                                    // panel is still hidden and the events are still tracked.
                                    Intent intent = Intent.parseUri(uriStr, 0);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                } catch (Exception e) {
                                    Logger.logException(logTag, e);
                                    e.getMessage();
                                    e.printStackTrace();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CustomMessageDialog
                                                    .showAddMessage(
                                                            getApplicationContext(),
                                                            null,
                                                            getApplicationContext()
                                                                    .getString(
                                                                            R.string.invalid_shortcut));
                                        }
                                    });
                                }
                            }
                        }

                        AnalyticsTracker.trackEvent("mainpanel", "click", "shortcutselect");

                        HashMap<String, String> eventTypeInfo44 = new HashMap<String, String>();
                        eventTypeInfo44.put("type", "shortcut");
                        Analytics.logEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo44);

                        isAnimating = true;
                        hidePanel(true);
                        break;
                }

                break;
            case R.id.lay_playgif:
            case R.id.wv_playgif:
                // A second click while gifPlaying is set returns at once. This flag is never
                // cleared in this method.
                if (gifPlaying) {
                    return;
                }
                gifPlaying = true;
                // The click stat is sent on a separate thread, and only when a network is
                // available. Any failure there is logged and does not affect the rest of this
                // branch.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    new Thread() {
                        public void run() {
                            try {
                                ThemeManager.getInstance();
                                Context context = getApplicationContext();
                                ThemeManager.getInstance();
                                ThemeManager.sendPushStat(context, ThemeManager.getPushKey(), "click");
                            } catch (Exception e) {
                                Analytics.logException(
                                        getApplicationContext(), e);
                                e.printStackTrace();
                                Logger.logException(logTag, e);
                            }
                        }
                    }.start();
                }
                // With no stored mascot JSON, the panel is hidden, the push flags are cleared and
                // the method returns, so no dialog opens and the overlay check is skipped.
                String mascotJson = PreferenceHelper.getString("mascot_json", "");
                if (TextUtils.isEmpty(mascotJson)) {
                    hidePanel(false);
                    PreferenceHelper.putBoolean("HavePushMsg", false);
                    PreferenceHelper.putInt("PlayGifTime", 0);
                    return;
                }
                // The promotion dialog is built and shown 200 ms after the click. The dismiss
                // listener is attached after show().
                handler.postDelayed(new Runnable() {
                    public void run() {
                        gifDialog = new PromotionDialog(getApplicationContext(), new MascotBean(getApplicationContext(), mascotJson));
                        gifDialog.show();
                        gifDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public final void onDismiss(DialogInterface dialogInterface) {
                                // The end gif and the pause only happen when favorPending is set
                                // at the moment the dialog is dismissed.
                                if (favorPending) {
                                    resetFavorPending(EasyTouchService.this);
                                    String endGifPath = PreferenceHelper.getString("endGifPath", "");
                                    setGifSource(endGifPath, 2);
                                    try {
                                        if (gifView != null && gifView.getMovie() != null) {
                                            // The gif is paused 50 ms before its own end so it
                                            // stops on a late frame instead of looping. For
                                            // example, a 1200 ms gif is paused after 1150 ms. A
                                            // gif of 50 ms or less uses a 100 ms delay instead.
                                            int duration = gifView.getMovie().duration() - 50;
                                            handler.postDelayed(new Runnable() {
                                                public final void run() {
                                                    gifView.setPaused(true);
                                                    gifView.setMovie(null);
                                                }
                                            }, duration > 0 ? duration : 100);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.logException(logTag, e);
                                    }
                                }
                            }
                        });
                    }
                }, 200);

                HashMap<String, String> campaignEventInfo = new HashMap<String, String>();
                campaignEventInfo.put("type", "campagin_icon_clk");
                Analytics.logEvent(getApplicationContext(), "campaign_push", campaignEventInfo);

                PreferenceHelper.putBoolean("HavePushMsg", false);
                PreferenceHelper.putInt("PlayGifTime", 0);
                break;
            case R.id.lay_search_ripple:
            case R.id.iv_search_add: // open search
                boolean hasShown = PreferenceHelper.getBoolean("searchHaveShown", false);
                if (hasShown) {
                    // Once searchHaveShown is set, any open edit, cleaning, favor or
                    // pending-communication state is closed first. If closeOpenPanel reports that
                    // it closed something, the method returns without opening search.
                    if ((communicationPanel != null && communicationPanel.pending)
                            || hasVisibleDeleteButton() // visable delete button
                            || panelAdapter.editMode // edit mode
                            || hasVisibleSettingDelete()// settings edit mode
                            || isCleaning
                            || (currentPanelId == R.id.lay_favor && isFavorPanelShown())) {
                        boolean closed = closeOpenPanel();
                        if (!closed) {
                            Intent intent = new Intent(getApplicationContext(), SearchWebViewActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            hidePanel(false);

                            HashMap<String, String> searchEventInfo1 = new HashMap<String, String>();
                            searchEventInfo1.put("type", "click");
                            Analytics.logEvent(getApplicationContext(), "search_box",
                                    searchEventInfo1);
                        } else {
                            return;
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SearchWebViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        hidePanel(false);

                        HashMap<String, String> searchEventInfo2 = new HashMap<String, String>();
                        searchEventInfo2.put("type", "click");
                        Analytics.logEvent(getApplicationContext(), "search_box", searchEventInfo2);
                    }
                } else {
                    // Before search has been shown, the click instead opens an item panel for the
                    // active state: 1 for panel edit, 2 for setting edit or cleaning, 3 for favor,
                    // 4 for pending communication. If none of these apply, nothing happens.
                    if (hasVisibleDeleteButton() //
                            || panelAdapter.editMode) {
                        showItemPanel(1);
                    } else if (hasVisibleSettingDelete() // settings edit mode
                            || isCleaning) {
                        showItemPanel(2);
                    } else if (isFavorPanelShown()) {
                        showItemPanel(3);
                    } else if (communicationPanel != null && communicationPanel.pending) {
                        showItemPanel(4);
                    }

                }

                break;
            default:
                // Any id not matched above is treated as a favor item.
                launchFavorItem(v.getId());

                break;
        }

        // This runs only when the switch ends normally. The early returns in the gif and search
        // branches skip it. When the screen is locked and isAnimating is still true, the overlay
        // is hidden now and shown again 1000 ms later.
        if (RootActionController.getInstance().isScreenLocked(getApplicationContext())
                && isAnimating) {
            BlankActivity.setOverlayVisible(getApplicationContext(), false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BlankActivity.setOverlayVisible(getApplicationContext(), true);
                }
            }, 1000);
        }
    }
}
