package com.calbevex.easytouch;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.helper.FiveStarLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.easytouch.pink.permission.PermissionChecker;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import java.util.HashMap;

/**
 * Besides being the service, this class is the surface callback and the click and long-click
 * listener for the panel views, so its handlers run on the main thread. Work that may block is
 * moved to new threads, and results come back through handler.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {
    static final String logTag;

    public static final String ACTION_REFRESH;
    public static final String ACTION_BEGIN_INIT_CONTACT_PANEL;

    public static final String ACTION_CREATE_PANEL_ADAPTER;
    public static final String ACTION_CLEAR_PICTURE;

    public static final String ACTION_CLOSE_TOUCH_AND_HIDE_BUTTON;

    public static final String ACTION_CALCULATOR;
    public static final String ACTION_CALENDAR;
    public static final String ACTION_ALARM;
    public static final String ACTION_EXTRA_FEATURE;
    public static final String ACTION_SHOW_PRAISE;
    public static final String ACTION_GIFT;
    public static final String ACTION_BLANK;

    /**
     * These three statics record which item started the root explanation. favorSelectedMode 1
     * means the main custom panel, with the item in selectedIndex and favorSelectedIndex set to
     * -1. Mode 2 means the root panel, with the item in favorSelectedIndex; selectedIndex then
     * keeps whatever value it had before.
     */
    public static int selectedIndex;
    public static int favorSelectedIndex;
    public static int favorSelectedMode;

    public AssistiveTouchLogic settings;
    SurfaceHolder surfaceHolder;
    public ViewPager panelPager;
    public LinearLayout dotsLayout;
    public MainPanelAdapter panelAdapter;
    public int activePanelId;
    public boolean isPanelOpen;
    /**
     * Set only while enableFlashlight waits for the camera permission. Both permission callbacks
     * clear it, so it never stays true after an answer.
     */
    boolean screenshotPending = false;
    public HashMap<Integer, PanelItem> itemsById = new HashMap<Integer, PanelItem>();
    public FiveStarLogic packageReceiverHelper;

    public Handler handler;

    AppConfig communicationPanel;

    LongPressPanelDialog dialog;


    /**
     * startCallLog
     */
    private void startCallLog() {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setType("vnd.android.cursor.dir/calls");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }


    }

    /**
     * startContacts.
     */
    private void startContacts() {
        try {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setType("vnd.android.cursor.dir/contact");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }

    }

    /**
     * startDialer.
     */
    private void startDialer() {
        try {
            Intent it = new Intent(Intent.ACTION_DIAL);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }

    }

    private void startSmsApp() {
        try {
            // The first attempt addresses an empty smsto: recipient. If that throws, the catch
            // block tries a main intent with the mms-sms dir type. That second start is not inside
            // a try, so its exception reaches the caller.
            Uri uri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
            //做第二次尝试.
            Intent it = new Intent();
            it.setAction(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.setType("vnd.android-dir/mms-sms");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    /**
     * 常用工具箱.
     *
     * @param id
     */
    private void onToolboxButtonClick(final int id) {
        // The id must be a key of itemsById, or this line throws before the switch. The item's
        // view may be null, and enableFlashlight handles that.
        View view = itemsById.get(id).view;
        switch (id) {
            /**
             * 计算器.
             */
            case R.id.btn_toolbox_calculator:
                openCalculator();
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("type", "calculator");
                com.c.a.b_2.a(getApplicationContext(), "toolbox_click", map1);
                break;
            /**
             * 手电筒.
             */
            case R.id.btn_toolbox_flashlight:
                enableFlashlight(view);
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("type", "flashlight");
                com.c.a.b_2.a(getApplicationContext(), "toolbox_click", map2);
                break;
            /**
             * 日历.
             */
            case R.id.btn_toolbox_calendar:
                openCalendar();
                HashMap<String, String> map3 = new HashMap<String, String>();
                map3.put("type", "calendar");
                com.c.a.b_2.a(getApplicationContext(), "toolbox_click", map3);
                break;
            /**
             * 闹钟.
             */
            case R.id.btn_toolbox_alarmclock:
                openAlarmClock();
                HashMap<String, String> map4 = new HashMap<String, String>();
                map4.put("type", "alarm");
                com.c.a.b_2.a(getApplicationContext(), "toolbox_click", map4);
                break;
        }
    }

    /**
     * 打开计算器.
     */
    private void openCalculator() {
        ThemeManager.prepare();
        ThemeManager.launch(this, 0);
        hidePanel(true);
    }

    /**
     * 开启手电筒.
     */
    private void enableFlashlight(final View view) {

        // A non-null view toggles the panel button directly. A null view uses the async path,
        // which reads the flash state itself.
        if(PermissionChecker.hasPermissions(EasyTouchService.this, new String[] {Manifest.permission.CAMERA})) {
            if(view != null) {
                toggleFlashlightView(view);
            } else {
                toggleFlashlightAsync();
            }
        } else {
            screenshotPending = true;

            // Each permission outcome rebuilds what was dismissed below: refreshOverlay when the
            // request came from a panel view, createFloatButton otherwise. The torch is only
            // toggled on onGranted.
            PermissionActivity.launch(EasyTouchService.this, new PermissionCallback() {
                @Override
                public final void onGranted() {
                    screenshotPending = false;
                    if(view != null) {
                        toggleFlashlightView(view);
                        refreshOverlay();
                    } else {
                        toggleFlashlightAsync();
                        createFloatButton();
                    }
                }

                @Override
                public final void onDenied() {
                    screenshotPending = false;
                    if(view != null) {
                        refreshOverlay();
                    } else {
                        createFloatButton();
                    }
                }
            }, new String[] {Manifest.permission.CAMERA}, R.drawable.per_camera, R.string.dialog_info_flashlight,
                    R.string.flashlight_permission_tip);
            // The panel is dismissed right after the permission screen is launched, so the
            // callbacks above have to restore the UI themselves.
            dismissPanel(false);
        }
    }

    private void toggleFlashlightAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Lazy lookup, because this path can run before settings has been assigned.
                if (settings == null) {
                    settings = AssistiveTouchLogic.getInstance();
                }
                // On the two listed models the blank guide activity is started before the flash is
                // touched. A failure there is only printed and does not stop the toggle.
                if ("OPPO R9tm".equals(Build.MODEL) || "MX4".equals(Build.MODEL)){
                    try {
                        GuideBlankActivity.start(getApplicationContext(), -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                getApplicationContext();
                // The current state is read on this worker thread, and the flip is posted to the
                // main thread. The value sent is the opposite of what was read here.
                final boolean isFlashOn = settings.isFlashOn();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            settings.setFlashOn(getApplicationContext(), !isFlashOn);
                            // Checked after setFlashOn, so a device without a flash still goes
                            // through the attempt before it is shown the no-flashlight view.
                            if (!AssistiveTouchLogic.hasFlash(getApplicationContext())) {
                                showNoFlashlightView();
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, e);
                            // Any exception from the toggle turns into the no-flashlight toast;
                            // nothing is rethrown.
                            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.toast_str_noflashlight), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * 手电筒视图切换亮灭.
     *
     * @param btnView
     */
    private void toggleFlashlightView(final View btnView) {
        final View view = btnView;
        // The selected state is captured before the thread starts. The new flash state is always
        // the opposite of what the button showed at the moment of the tap.
        final boolean selected = view.isSelected();
        // This call with true must be matched by updateWindowFlags(false). Both the success post
        // and the failure post below make that call, so the flags are reset whichever path runs.
        updateWindowFlags(true);
        if ("MX4".equals(Build.MODEL)) {
            try {
                GuideBlankActivity.start(getApplicationContext(), -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    settings.setFlashOn(getApplicationContext(), !selected);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelected(!selected);
                            if (panelAdapter != null) {
                                panelAdapter.notifyDataSetChanged();
                            }
                            // With no flash hardware, the button is forced back to unselected even
                            // though it was just flipped. createFlashBadView then marks it.
                            if (!AssistiveTouchLogic.hasFlash(getApplicationContext())) {
                                view.setSelected(false);
                                createFlashBadView(view);
                            }
                            updateWindowFlags(false);
                        }
                    });

                } catch (Exception e) {
                    Logger.error(logTag, e);
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateWindowFlags(false);
                            // On failure the button is left unselected, whatever state it had
                            // before.
                            view.setSelected(false);
                        }
                    });
                }

            }
        });
        task.start();

    }

    /**
     * 打开日历.
     */
    private void openCalendar() {
        // Unlike the calculator and the alarm clock, the calendar hides the panel before launching
        // rather than after.
        hidePanel(false);
        ThemeManager.prepare();
        ThemeManager.launch(this, 1);
    }

    /**
     * 打开闹钟.
     */
    private void openAlarmClock() {
        ThemeManager.prepare();
        ThemeManager.launch(this, 2);
        hidePanel(true);
    }

    /**
     * Root工具箱.
     *
     * @param id
     */
    private void onRootButtonClick(int id) {
        switch (id) {
            case R.id.btn_root_power:
                // The last argument is the item's slot index. It is stored in selectedIndex or
                // favorSelectedIndex only if the root explanation panel has to be shown.
                runRootPower(false, 1);
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("type", "power");
                com.c.a.b_2.a(getApplicationContext(), "root_click", map1);
                break;
            case R.id.btn_root_screenshot:
                switchRootMode(false, true, 5);
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("type", "screenshots");
                com.c.a.b_2.a(getApplicationContext(), "root_click", map2);
                break;
            case R.id.btn_root_back:
                runRootBack(false, 7);
                HashMap<String, String> map3 = new HashMap<String, String>();
                map3.put("type", "back");
                com.c.a.b_2.a(getApplicationContext(), "root_click", map3);
                break;
            case R.id.btn_root_menu:
                runRootMenu(false, true, 3);
                HashMap<String, String> map4 = new HashMap<String, String>();
                map4.put("type", "rootmenu");
                com.c.a.b_2.a(getApplicationContext(), "root_click", map4);
                break;
        }
    }

    private void runRootPower(final boolean fromMainPanel, int index) {
        final boolean isRooted = RootShell.isRooted();
        if (!isRooted) {
            getApplicationContext();
            // The explanation panel is shown only while this preference is true (it defaults to
            // true). Once it is false, a device without root just gets the toast.
            if (PreferenceHelper.getBoolean("show_root_datail_explain", true)) {
                // 先关闭panel, 记住当前点击的是哪一个
                if (fromMainPanel) {
                    favorSelectedMode = 1;
                    selectedIndex = index;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_main_custom, R.id.lay_show_root, false);
                } else {
                    favorSelectedMode = 2;
                    favorSelectedIndex = index;
                    closeAndShowPanel(R.id.lay_root, R.id.lay_show_root, false);
                }
            } else {
                showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
            }


        } else {
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    // getAssistMode runs off the main thread. The result codes are handled as
                    // follows: 1 means success, 0 and -1 both give the grant-permission toast, -2
                    // gives the not-rooted toast, and any other value shows nothing.
                    final int result = getAssistMode();
                    if (result == 1) {
                        if (fromMainPanel) {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("type", "rootpowersuc");
                            com.c.a.b_2.a(getApplicationContext(), "mainpanel_click", map1);
                        } else {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("type", "powersuc");
                            com.c.a.b_2.a(getApplicationContext(), "root_click", map1);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(packageReceiverHelper.triggerRootPrompt("root_power")){
                                    HashMap<String, String> map1 = new HashMap<String, String>();
                                    map1.put("type", "rootpower");
                                    com.c.a.b_2.a(getApplicationContext(), "pop_praisebox", map1);
                                }
                            }
                        });
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                            } else if (result == -1) {
                                showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                            } else if (result == -2) {
                                showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
                            }
                        }
                    });
                }

            };

            thread.start();
            // The panel is hidden right after the thread starts, without waiting for the result.
            hidePanel(true);
        }
    }

    private void runRootBack(final boolean fromMainPanel, int index) {
        final boolean isRooted = RootShell.isRooted();
        if (!isRooted) {
            getApplicationContext();
            if (PreferenceHelper.getBoolean("show_root_datail_explain", true)) {
                // 先关闭panel, 记住当前点击的是哪一个
                if (fromMainPanel) {
                    favorSelectedMode = 1;
                    selectedIndex = index;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_main_custom, R.id.lay_show_root, false);
                } else {
                    favorSelectedMode = 2;
                    favorSelectedIndex = index;
                    closeAndShowPanel(R.id.lay_root, R.id.lay_show_root, false);
                }
            } else {
                showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
            }


        } else {
            // isPanelOpen works as a busy flag here. It is set before the worker starts and
            // cleared after getCleanMode returns, so a tap while a back command is running does
            // nothing.
            if (!isPanelOpen) {
                AssistiveTouchLogic.getInstance();
                getApplicationContext();
                // Only on the first root use is the panel hidden before the command. On later uses
                // it stays as it is.
                if (AssistiveTouchLogic.isFirstUseRoot()) {
                    AssistiveTouchLogic.getInstance();
                    getApplicationContext();
                    AssistiveTouchLogic.markRootUsed();
                    hidePanel(false);
                }
                isPanelOpen = true;
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Sleeps 100 ms before the command. An interrupt is logged and the
                            // command still runs.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Logger.error(logTag, e);
                            e.printStackTrace();
                        }
                        final int result = getCleanMode();
                        new StringBuilder().append(result).append(":ERROR_CODE_SUCCESS");
                        if (result == 1) {
                            if (fromMainPanel) {
                                HashMap<String, String> map1 = new HashMap<String, String>();
                                map1.put("type", "rootbacksuc");
                                com.c.a.b_2.a(getApplicationContext(), "mainpanel_click", map1);
                            } else {
                                HashMap<String, String> map1 = new HashMap<String, String>();
                                map1.put("type", "backsuc");
                                com.c.a.b_2.a(getApplicationContext(), "root_click", map1);
                            }
                            // The praise check runs 3000 ms after a success. When it triggers,
                            // ACTION_SHOW_PRAISE is broadcast as well.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(packageReceiverHelper.triggerRootPrompt("root_return")){
                                        Intent intent = new Intent();
                                        intent.setAction(ACTION_SHOW_PRAISE);
                                        getApplicationContext().sendBroadcast(intent);
                                        HashMap<String, String> map1 = new HashMap<String, String>();
                                        map1.put("type", "rootback");
                                        com.c.a.b_2.a(getApplicationContext(), "pop_praisebox", map1);
                                    }
                                }
                            }, 3000);


                        }
                        // Cleared on every path after the command, including failure codes, so the
                        // next tap is accepted.
                        isPanelOpen = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                                } else if (result == -1) {
                                    showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                                } else if (result == -2) {
                                    showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
                                }
                            }
                        });
                    }

                };

                thread.start();
                // The adapter is refreshed only on API level 21 and above.
                if(Build.VERSION.SDK_INT > 20){
                    panelAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void runRootMenu(final boolean fromMainPanel, final boolean isGoCommand, int index) {
        final boolean isRooted = RootShell.isRooted();
        if (!isRooted) {
            getApplicationContext();
            if (PreferenceHelper.getBoolean("show_root_datail_explain", true)) {
                // isGoCommand chooses between two flows. With true, the current panel is closed
                // and the item is remembered, as in the other root actions. With false, the root
                // explanation is shown in place and no item is remembered.
                if (isGoCommand) {
                    // 先关闭panel, 记住当前点击的是哪一个
                    if (fromMainPanel) {
                        favorSelectedMode = 1;
                        selectedIndex = index;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_show_root, false);
                    } else {
                        favorSelectedMode = 2;
                        favorSelectedIndex = index;
                        closeAndShowPanel(R.id.lay_root, R.id.lay_show_root, false);
                    }
                } else {
                    resetSavedIndices();
                    // The pager and the dots are hidden so that only the explanation panel shows.
                    // activePanelId 0 then marks that no regular panel is active.
                    panelPager.setVisibility(View.GONE);
                    dotsLayout.setVisibility(View.GONE);
                    showPanel(R.id.lay_show_root);
                    activePanelId = 0;
                }
            } else {
                showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
            }


        } else {
            // The panel is hidden first, and the worker waits 300 ms before calling
            // getOptimizeMode.
            hidePanel(true);
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final int result = getOptimizeMode();
                    if (result == 1) {
                        if (fromMainPanel) {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("type", "rootmenusuc");
                            com.c.a.b_2.a(getApplicationContext(), "mainpanel_click", map1);
                        } else {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("type", "menusuc");
                            com.c.a.b_2.a(getApplicationContext(), "root_click", map1);
                        }
                        if (result == 1) {
                            // The praise check runs 3000 ms after a success, the same delay as for
                            // the back command.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if(packageReceiverHelper.triggerRootPrompt("root_menu")){
                                        HashMap<String, String> map1 = new HashMap<String, String>();
                                        map1.put("type", "rootmenu");
                                        com.c.a.b_2.a(getApplicationContext(), "pop_praisebox", map1);
                                    }
                                }
                            }, 3000);
                        }

                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                            } else if (result == -1) {
                                showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                            } else if (result == -2) {
                                showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
                            }
                        }
                    });
                }
            };
            thread.start();
        }
    }
}
