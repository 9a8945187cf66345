/*
 * A dialog shown as a system overlay lets the user set one extend bar slot to the search type. The
 * static show method stores the slot bean and the panel to return to in static fields before it
 * builds the dialog, so every instance shares them and each call overwrites them. When a return
 * panel is set, onStart hides the floating button and listens for system-dialog close broadcasts.
 * onStop then reopens that panel, or shows the button again after a home key press, and announces
 * the extend bar change. Tapping the search row saves the new type, logs an analytics event and
 * closes the dialog.
 */
package com.calbevex.easytouch;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.ExtendBarBean;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.HashMap;

public class ExtendBarSelectDialog extends HomeKeyDialog implements View.OnClickListener {
    /**
     * Set by show before the dialog exists and read by onClick, so it describes the slot passed by
     * the most recent show call.
     */
    private static ExtendBarBean extendBarBean;
    private static final String TAG = ExtendBarSelectDialog.class.getSimpleName();
    // 0 = no panel to return to; 1..4 select the panel reopened when the dialog stops
    private static int returnPanel = 0;
    private ImageView closeButton;
    private Context context;
    private RelativeLayout searchLayout;
    private boolean homeKeyPressed = false;

    /**
     * This is the only way to open the dialog, because the constructor is private. Both statics
     * are assigned before the dialog is built, so onCreate and onStart already see the new values.
     */
    public static void show(Context context, int returnPanel, ExtendBarBean extendBarBean) {
        ExtendBarSelectDialog.extendBarBean = extendBarBean;
        ExtendBarSelectDialog.returnPanel = returnPanel;
        new ExtendBarSelectDialog(context).show();
    }

    private ExtendBarSelectDialog(Context context) {
        // The theme is looked up by its resource name at runtime rather than through a generated R
        // field.
        super(context, ResourceUtil
                .getIdentifier(context, "style", "NoticeDialog"));
        this.context = context;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.maindialogWindowAnim);
        AssistiveTouchLogic.getInstance();
        // Both branches use system overlay window types, so the dialog can appear over other apps.
        // The error type is chosen only when the touch logic reports that it should show while the
        // screen is off.
        if (AssistiveTouchLogic.isShowWhenScreenOff()) {
            getWindow().setType(
                    android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            getWindow().setType(
                    android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setContentView(R.layout.activity_extendbar_select);
        setCanceledOnTouchOutside(true);

        searchLayout = (RelativeLayout) findViewById(R.id.ll_select_search);
        searchLayout.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.bt_main_panel_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering only when a return panel is set matches the same test in onStop, which is
        // where the receiver is unregistered.
        if (returnPanel != 0) {
            Intent intent = new Intent();
            intent.setAction(EasyTouchService.ACTION_HIDE_FLOATBUTTON);
            intent.putExtra("quickhide", true);
            context.sendBroadcast(intent);
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(systemDialogReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (returnPanel != 0) {
            Intent intent;
            // The flag is set by the receiver when the home key closes system dialogs. Clearing it
            // here means the next stop returns to the panel again.
            if (homeKeyPressed) {
                homeKeyPressed = false;
                intent = new Intent();
                intent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
                intent.putExtra("force_show", 1);
            } else {
                intent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
                // For example, returnPanel 3 sends panel_id lay_favor. A value outside 1 to 4
                // sends the open-panel broadcast with no panel_id.
                if (returnPanel == 1) {
                    intent.putExtra("panel_id", R.id.lay_main_custom);
                } else if (returnPanel == 2) {
                    intent.putExtra("panel_id", R.id.lay_setting);
                } else if (returnPanel == 3) {
                    intent.putExtra("panel_id", R.id.lay_favor);
                } else if (returnPanel == 4) {
                    intent.putExtra("panel_id", R.id.lay_communication);
                }
            }
            context.sendBroadcast(intent);
            Intent intent1 = new Intent();
            intent1.setAction(EasyTouchService.ACTION_EXTEND_BAR_CHANGE);
            context.sendBroadcast(intent1);

            context.unregisterReceiver(systemDialogReceiver);
        }
    }

    BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // 是否关闭了对话框
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if (reason == null) {
                    return;
                }
                // Of the three reasons tested, only homekey does anything; globalactions and
                // recent apps are ignored.
                if (reason.equals("globalactions")) {

                } else if (reason.equals("recentapps")) {

                } else if (reason.equals("homekey")) {
                    homeKeyPressed = true;
                    Intent cintent = new Intent();
                    cintent.setAction(EasyTouchService.ACTION_HOME_KEY_PRESSED);
                    context.sendBroadcast(cintent);
                    // Here context is the receiver's own parameter, so the panel state is adjusted
                    // only when the broadcast arrives in the service. If no delete button is
                    // visible and the panel is not in edit mode, the settings panel closes only
                    // while its delete control is showing or a clean is running. Otherwise the
                    // main panel collapses.
                    if (context instanceof EasyTouchService) {
                        if (!((EasyTouchService) context).hasVisibleDeleteButton()
                                && !((EasyTouchService) context).panelAdapter.editMode) {
                            if (((EasyTouchService) context).hasVisibleSettingDelete()
                                    || ((EasyTouchService) context).isCleaning) {
                                ((EasyTouchService) context).setSettingPanelShown(false);
                            }
                        } else {
                            ((EasyTouchService) context).setMainPanelExpanded(false);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_main_panel_close:
                dismiss();
                break;
            case R.id.ll_select_search:
                applySearchType(extendBarBean);
                break;
            default:
                break;
        }
    }

    private synchronized void applySearchType(ExtendBarBean extendBarBean) {
        new StringBuilder("setNewType extendBarBean.index = ").append(extendBarBean.index);
        // Type 1 is stored under a key built from the slot index. For example, index 2 writes 1 to
        // "Extend_bar_2".
        extendBarBean.type = 1;
        PreferenceHelper.putInt("Extend_bar_" + extendBarBean.index, extendBarBean.type);

        // Records that the search type has been applied at least once.
        PreferenceHelper.putBoolean("searchHaveShown", true);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "add");
        MobclickAgent.onEvent(context, "search_edit", map);
        // Dismissing runs onStop, which sends the extend bar change broadcast whenever a return
        // panel is set.
        dismiss();
    }
}
