package com.calbevex.easytouch;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import com.c.a.b_2;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.bean.AppTag;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.bean.SettingItem;
import com.calbevex.easytouch.pink.ui.BlankActivity;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.HapticUtils;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.simpletools.common.log.Logger;
import java.util.HashMap;

/**
 * Service behind the floating panel. It also implements the surface, click and long-click
 * callbacks, so one instance serves every panel view.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnLongClickListener {

    public static final String CONFIG_KEY;
    static final String logTag;
    public static final String ACTION_EXIT_APP;
    /**
     * Keyed by view id. The setting-item and favourite long-press handlers look their views up
     * here.
     */
    public HashMap<Integer, PanelItem> itemsById = new HashMap<Integer, PanelItem>();
    /**
     * Decides whether a long-pressed main-panel action gets the locked-screen handling.
     */
    boolean isAnimating;
    LongPressPanelDialog dialog;
    /**
     * Holds the layout id of the panel currently shown and is compared against the R.id.lay_ ids.
     */
    int currentPanelId;
    public View panelView;
    public MainPanelAdapter panelAdapter;
    public Handler handler;
    /**
     * While true, long presses never open the setting panel.
     */
    public boolean isCleaning;


    /**
     * Handles long presses on the panel items.
     *
     * @param v
     */
    @Override
    public boolean onLongClick(View v) {
        // Every long press pushes message 16 back to 30 seconds from now. Removing it first keeps
        // only one copy pending, so repeated long presses never queue several.
        handler.removeMessages(16);
        handler.sendEmptyMessageDelayed(16, 30000L);
        switch (v.getId()) {
            case R.id.lay_setting:
            case R.id.rl_btn_back_setting:
                // Opens the setting panel only while no setting delete button is visible and no
                // cleaning is in progress.
                if (!hasVisibleSettingDelete())
                    if (!isCleaning)
                        setSettingPanelShown(true);
                return true;
            case R.id.lay_favor:
            case R.id.rl_btn_back_favor:
                if (!hasVisibleFavorDelete())
                    updateSearchPanel(true);
                return true;
            case R.id.lay_search_ripple:
                // On the main custom panel, outside delete and edit mode, a long press on the
                // search ripple only restarts the idle timer.
                if (currentPanelId == R.id.lay_main_custom) {
                    View mainCustomQa = panelView.findViewById(R.id.lay_main_custom);
                    if (mainCustomQa != null && mainCustomQa.isShown() && !hasVisibleDeleteButton() && !panelAdapter.editMode) {
                        resetIdleTimer();
                        return true;
                    }
                }
                if (currentPanelId == R.id.lay_setting) {
                    View settingQa = panelView.findViewById(R.id.lay_setting);
                    if (settingQa != null && settingQa.isShown() && !hasVisibleSettingDelete() && !isCleaning) {
                        setSettingPanelShown(true);
                        return true;
                    }
                }
                if (currentPanelId == R.id.lay_favor) {
                    View favQa = panelView.findViewById(R.id.lay_favor);
                    if (favQa != null && favQa.isShown() && !hasVisibleFavorDelete()) {
                        updateSearchPanel(true);
                        return true;
                    }
                }
                // Reached when no branch above matched; the long press is still consumed.
                return true;
            //logic for long pressing a setting item
            case R.id.rl_setting_1:
            case R.id.rl_setting_2:
            case R.id.rl_setting_3:
            case R.id.rl_setting_4:
            case R.id.rl_setting_5:
            case R.id.rl_setting_6:
            case R.id.rl_setting_7:
            case R.id.rl_setting_8:
                int id = v.getId();
                if (currentPanelId == R.id.lay_setting) {
                    View settingQa = panelView.findViewById(R.id.lay_setting);
                    // While delete buttons are visible or cleaning is in progress on the setting
                    // panel, a long press on a setting item is swallowed.
                    if (settingQa != null && settingQa.isShown() && hasVisibleSettingDelete()) {
                        return true;
                    }
                    if (settingQa != null && settingQa.isShown() && isCleaning) {
                        return true;
                    }
                }
                // Precondition: every rl_setting_N view must be registered in itemsById, and its
                // tag must be a SettingItem. The registered PanelItem's view is used rather than v
                // itself.
                View target = itemsById.get(id).view;
                final SettingItem item = (SettingItem) target.getTag();
                runQuickSetting(false, item.position);
                int pos = item.position;
                // The background clearing and message 101 below apply only on Lollipop and later.
                // On older versions only the quick setting runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (currentPanelId == R.id.lay_setting) {
                        // clear the item's background
                        switch (pos) {
                            case 1:
                            case 4:
                            case 5:
                            case 7:
                            case 8:
                            case 9:
                            case 11:
                            case 12:
                            case 13:
                                target.setBackgroundDrawable(null);
                                break;
                        }
                    }
                    else if (currentPanelId == R.id.lay_main_custom) {
                        handler.sendEmptyMessage(101);
                    }
                }
                // When the screen is locked, BlankActivity is launched first. After one second the
                // keyguard is re-enabled, but only if the screen still reports locked. The check
                // is repeated inside the runnable because the lock state can change during that
                // second.
                if (RootActionController.getInstance().isScreenLocked(getApplicationContext())) {
                    BlankActivity.launch(getApplicationContext(), false);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (RootActionController.getInstance().isScreenLocked(getApplicationContext())) {
                                ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                                        .newKeyguardLock("Lock").reenableKeyguard();
                            }
                        }
                    }, 1000L);
                }
                return true;
            case R.id.btn_main_panel_0:
            case R.id.btn_main_panel_1:
            case R.id.btn_main_panel_2:
            case R.id.btn_main_panel_3:
            case R.id.btn_main_panel_4:
            case R.id.btn_main_panel_5:
            case R.id.btn_main_panel_6:
            case R.id.btn_main_panel_7:
            case R.id.btn_main_panel_8:
            case R.id.btn_contact_panel_0:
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
                // in delete or edit mode a long click does nothing
                if (currentPanelId == R.id.lay_main_custom) {
                    View mainCustomQa = panelView.findViewById(R.id.lay_main_custom);
                    if (mainCustomQa != null && mainCustomQa.isShown() && (hasVisibleDeleteButton() || panelAdapter.editMode)) {
                        return true;
                    }
                }
                // Set before the position switch and cleared only for position 0. Every other
                // position, including ones no case matches, leaves it true, so the locked-screen
                // handling below runs for every long-pressed action except the blank slot.
                isAnimating = true;
                QuickAction quickAction = (QuickAction) v.getTag();
                // The view's tag must be a QuickAction; its position decides the action.
                switch (quickAction.position) {
                    case 0:
                        isAnimating = false;
                        resetIdleTimer();
                        AnalyticsTracker.trackEvent("mainpanel", "longpress", "blank");
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 100:
                    case 101:
                    case 200:
                    case 401:
                    case 402:
                    case 403:
                    case 404:
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                    case 901:
                    case 902:
                    case 903:
                    case 904:
                    case 1101:
                    case 1102:
                    case 1103:
                    case 1104:
                        // These positions have no long-press action of their own. They only
                        // restart the idle timer and record a "blank" long press, and only outside
                        // delete and edit mode.
                        if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                            resetIdleTimer();
                            AnalyticsTracker.trackEvent("mainpanel", "longpress", "blank");
                        }
                        break;
                    // Position 8 opens the app manager and is recorded under "acceleratekey" and
                    // "acceleratelong".
                    case 8:
                        SystemIntents.openAppManager(getApplicationContext());
                        HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "acceleratekey");
                        // Counting
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "acceleratelong");
                            b_2.a(this.getApplicationContext(), "mainpanel_click", event);
                        }
                        break;
                    // Position 10 opens the system Settings screen.
                    case 10:
                        {
                            Intent intent2 = new Intent(Settings.ACTION_SETTINGS);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                            HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                            hidePanel(true);
                            AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                    "setting");
                            // Counting
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "settinglong");
                            b_2.a(this.getApplicationContext(), "mainpanel_click", event);
                        }
                        break;
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008:
                    case 1009:
                    case 1010:
                    case 1011:
                    case 1012:
                    case 1013:
                        // Maps main-panel quick-setting positions 1001 to 1013 onto the setting
                        // positions 1 to 13. For example, 1005 becomes 1005 - 1001 + 1 = 5, the
                        // mobile network case. Passing true files the analytics under "mainpanel"
                        // instead of "setting".
                        runQuickSetting(true, quickAction.position - 1001 + 1);
                        break;
                }
                // Same locked-screen handling as the setting items, but skipped when isAnimating
                // is false, which only happens for position 0.
                if (RootActionController.getInstance().isScreenLocked(getApplicationContext()) && isAnimating) {
                    BlankActivity.launch(getApplicationContext(), false);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (RootActionController.getInstance().isScreenLocked(getApplicationContext())) {
                                ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                                        .newKeyguardLock("Lock").reenableKeyguard();
                            }
                        }
                    }, 1000L);
                }
                return true;
            case R.id.app_recommand_1:
            case R.id.app_recommand_2:
            case R.id.app_recommand_3:
            case R.id.app_recommand_4:
            case R.id.app_recommand_5:
            case R.id.app_recommand_6:
            case R.id.app_recommand_7:
            case R.id.app_recommand_8:
                // Recommended app tiles consume the long press and do nothing.
                return true;
            default:
                // Check if any panel items are being edited
                int viewId = v.getId();
                PanelItem fav = itemsById.get(viewId);
                if (fav != null) {
                    AppTag favItemTag = (AppTag) fav.view.getTag();
                    // An empty package name marks an empty slot, checked through its icon. A
                    // filled slot is checked through its delete button. Either way the search
                    // panel is shown only while that view is hidden. The view id is resolved by
                    // name from the tag index; for index 3 the name is "iv_app_icon_3" or
                    // "btn_app_delete_3", so the layout must define ids with exactly these names.
                    if (TextUtils.isEmpty(favItemTag.packageName)) {
                        ImageView icon = (ImageView) fav.view.findViewById(getResources().getIdentifier("iv_app_icon_" + favItemTag.index, "id", getPackageName()));
                        if (!icon.isShown()) {
                            updateSearchPanel(true);
                        }
                    } else {
                        ImageView btnDelete = (ImageView) fav.view.findViewById(getResources().getIdentifier("btn_app_delete_" + favItemTag.index, "id", getPackageName()));
                        if (!btnDelete.isShown()) {
                            updateSearchPanel(true);
                        }
                    }
                }
        }
        // Every path returns true, so a long press is always consumed and never followed by a
        // click on the same view.
        return true;
    }

    /**
     * Handles a long press on quick setting positions 1 to 13. isInMainPanel selects the analytics
     * category, "mainpanel" or "setting". For positions that do not open a settings screen, it
     * also selects the fallback: resetting the idle timer on the main panel, or showing the
     * setting panel otherwise. Any other position does nothing.
     */
    private void runQuickSetting(boolean isInMainPanel, int settingButtonPosition) {
        switch (settingButtonPosition) {
            case 1: // display
                try {
                    Intent intent2 = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                    // A Service has no task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK
                    // when starting an activity from it.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "display");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "displaylong");
                            b_2.a(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "display");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "displaylong");
                            b_2.a(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            case 2: // volume
                try {
                    // Volume and ring mode (position 8) open the same sound settings screen. Only
                    // their analytics labels differ.
                    SystemIntents.openSoundSettings(getApplicationContext());
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress", "volume");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "volumelong");
                            b_2.a(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "volume");
                        // Counting
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "volumelong");
                            b_2.a(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            case 3: // rotation
                if (isInMainPanel) {
                    if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                        resetIdleTimer();
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "rotation");
                    }
                } else {
                    if (!hasVisibleSettingDelete() && !isCleaning) {
                        setSettingPanelShown(true);
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "rotation");
                    }
                }
                break;
            case 4: // bluetooth
                try {
                    Intent intent2 = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "bluetooth");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "bluetoothlong");
                            b_2.a(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "bluetooth");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "bluetoothlong");
                            b_2.a(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            case 5: // mobile network
                // Opens the roaming settings only with airplane mode off and the SIM ready.
                // Otherwise the long press does nothing at all: no fallback, no vibration, no
                // analytics.
                if (!AssistiveTouchLogic.isAirplaneModeOn(getApplication()) && AssistiveTouchLogic.isSimReady(getApplication())) {
                    try {
                        Intent intent2;

                        intent2 = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                        hidePanel(true);
                        HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                        if (isInMainPanel) {

                            // Counting
                            AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                    "mobilenetwork");
                            {
                                HashMap<String, String> event = new HashMap<String, String>();
                                event.put("type", "APNlong");
                                b_2.a(this.getApplicationContext(), "mainpanel_click", event);
                            }
                        } else {
                            // Counting
                            AnalyticsTracker.trackEvent("setting", "longpress",
                                    "mobilenetwork");
                            {
                                HashMap<String, String> event = new HashMap<String, String>();
                                event.put("type", "APNlong");
                                b_2.a(this.getApplicationContext(), "setting_click", event);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(logTag, e);
                        e.printStackTrace();
                    }
                }
                break;
            case 6: // wifi
                try {
                    Intent intent2 = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "wifi");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "WiFilong");
                            b_2.a(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {

                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "wifi");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "WiFilong");
                            b_2.a(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            case 7: // gps
                // Opens location settings only when canChangeSettings allows it. Otherwise it
                // falls back to the same idle handling as positions 12 and 13, with no analytics.
                if (AssistiveTouchLogic.canChangeSettings()) {

                    SystemIntents.openLocationSettings(this.getApplicationContext());
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        AnalyticsTracker.trackEvent("mainpanel", "longpress", "gps");
                        // Counting
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "GPSlong");
                            b_2.a(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "gps");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "GPSlong");
                            b_2.a(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } else {
                    if (isInMainPanel) {
                        if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                            resetIdleTimer();
                        }
                    } else {
                        if (!hasVisibleSettingDelete()) {
                            if (!isCleaning)
                                setSettingPanelShown(true);
                        }
                    }
                    break;
                }
                break;
            case 8: // ring mode
                try {
                    SystemIntents.openSoundSettings(getApplicationContext());
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "ringmode");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "ringmodelong");
                            b_2.a(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "ringmode");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "ringmodelong");
                            b_2.a(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            case 9: // airplane
                if (isInMainPanel) {
                    if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                        resetIdleTimer();
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "airplane");

                    }
                } else {
                    if (!hasVisibleSettingDelete() && !isCleaning) {
                        setSettingPanelShown(true);
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "airplane");
                    }
                }
                break;
            case 10: // screen light
                if (isInMainPanel) {
                    if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                        resetIdleTimer();
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "screenlight");
                    }
                } else {
                    if (!hasVisibleSettingDelete() && !isCleaning) {
                        setSettingPanelShown(true);
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "screenlight");
                    }
                }
                break;
            case 11: // auto sync
                try {
                    Intent intent2 = new Intent(Settings.ACTION_SYNC_SETTINGS);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "autosyn");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "autosynclong");
                            b_2.a(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "autosyn");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "autosynclong");
                            b_2.a(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            // Positions 12 and 13 share the idle handling and record no analytics.
            case 12:
            case 13:
                if (isInMainPanel) {
                    if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                        resetIdleTimer();
                    }
                } else {
                    if (!hasVisibleSettingDelete()) {
                        if (!isCleaning)
                            setSettingPanelShown(true);
                    }
                }
                break;
            default:
                break;
        }
    }

}
