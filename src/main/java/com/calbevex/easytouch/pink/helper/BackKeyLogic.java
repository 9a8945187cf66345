/*
 * Sends a back-key action by one of three routes, chosen on each call. On API levels below 16 or
 * on one device brand it goes through root via the service. When this app's accessibility service
 * is enabled, it broadcasts a back action to that service. Otherwise it opens a guide screen. It
 * shares state with EasyTouchService through its isPanelOpen flag, its panel methods and static
 * selection fields. The static checks report whether a given package/class accessibility service
 * is enabled, asking AccessibilityManager first and the secure settings string as a fallback.
 */
package com.calbevex.easytouch.pink.helper;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.EasyTouchAccessibilityService;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class BackKeyLogic {

    /**
     * Delayed actions and result toasts are posted through this handler, so it must belong to a
     * thread with a Looper.
     */
    public Handler handler;

    public EasyTouchService service;
    public Context context;

    public BackKeyLogic(EasyTouchService service, Handler handler) {
        this.service = service;
        // Only the application context is kept; it is used for an analytics event and for
        // launching the guide activity.
        this.context = service.getApplicationContext();
        this.handler = handler;
    }

    // Older devices and gionee use root to send the back key; others go through the accessibility service.
    public final synchronized void handleBackKey(boolean inMainCustom, boolean showRootPanel, int selectedIndex) {
        // synchronized only serializes callers on this instance; the root work runs later on its
        // own thread, so isPanelOpen is what keeps two runs from overlapping.
        if (Build.VERSION.SDK_INT < 16 || VendorUtils.getBrandLowerCase().equals("gionee")) {
            // isPanelOpen works as a busy flag on this route. It is set before the worker starts
            // and cleared once getCleanMode() returns, so a back press inside that window is
            // ignored.
            if (service.isPanelOpen) {
                return;
            }

            if (RootShell.isRooted()) {
                AssistiveTouchLogic.getInstance();

                // The panel is hidden only on the first root use, which is then marked as done so
                // later presses leave it open.
                if (AssistiveTouchLogic.isFirstUseRoot()) {
                    AssistiveTouchLogic.getInstance();
                    AssistiveTouchLogic.markRootUsed();

                    service.hidePanel(false);
                }
                service.isPanelOpen = true;

                (new Thread() {
                    @Override
                    public final void run() {
                        try {
                            // The 100 ms pause comes before the root command. If the sleep is
                            // interrupted, the interrupt is logged and the command still runs.
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            Logger.error("BackKeyLogic", e);
                            e.printStackTrace();
                        }
                        // getCleanMode() runs on this worker thread, not on the handler's thread.
                        // Codes 0, -1 and -2 each map to a different error toast, and any other
                        // value shows nothing.
                        final int mode = service.getCleanMode();
                        service.isPanelOpen = false;
                        // Toasts are posted back to the handler rather than shown from the worker
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if(mode == 0)
                                {
                                    Toast.makeText(service, R.string.toast_error_back_key, Toast.LENGTH_SHORT).show();
                                } else
                                if(mode == -1)
                                {
                                    Toast.makeText(service, R.string.toast_error_root_grant_permission, Toast.LENGTH_SHORT).show();
                                } else
                                if(mode == -2)
                                {
                                    Toast.makeText(service, R.string.toast_error_root_not_has_root, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Without root, an explanation panel is shown unless this preference (default
                // true) has been turned off, in which case only a toast appears.
                if(PreferenceHelper.getBoolean("show_root_datail_explain", true))
                {
                    if(showRootPanel)
                    {
                        if(inMainCustom)
                        {
                            // The selection is stored in EasyTouchService statics before switching
                            // from the main custom panel to the root explanation panel. Mode 1
                            // marks the main custom panel as the origin, and -1 means no favorite
                            // is selected.
                            EasyTouchService.favorSelectedMode = 1;
                            EasyTouchService.selectedIndex = selectedIndex;
                            EasyTouchService.favorSelectedIndex = -1;
                            service.closeAndShowPanel(R.id.lay_main_custom, R.id.lay_show_root, false);
                        } else
                        {
                            // Same as above, but mode 2 marks the root panel as the origin.
                            EasyTouchService.favorSelectedMode = 2;
                            EasyTouchService.selectedIndex = selectedIndex;
                            EasyTouchService.favorSelectedIndex = -1;
                            service.closeAndShowPanel(R.id.lay_root, R.id.lay_show_root, false);
                        }
                    } else
                    {
                        // The pager is hidden so the no-root panel is shown on its own.
                        service.panelPager.setVisibility(View.GONE);
                        service.showPanel(R.id.lay_show_noback_root);
                        service.activePanelId = 0;
                    }
                } else
                {
                    EasyTouchService.showToast(service.getApplicationContext(), R.string.toast_error_root_not_has_root);
                }
            }
        } else if (isAccessibilityServiceOn(service, service.getPackageName(), EasyTouchAccessibilityService.class.getName())) {
            // After 120 ms a broadcast carrying only the back action string is sent, with no
            // extras.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Intent intent = new Intent("com.calbevex.easytouch.pink.EASYTOUCH_ACCESSIBILITY_BACK");
                    service.sendBroadcast(intent);
                }
            }, 120L);

            // After 3 seconds a rating prompt may appear. When it does, a close-touch broadcast is
            // sent and an analytics event of type back is logged.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if(service.packageReceiverHelper.triggerAccessPrompt())
                    {
                        Intent intent = new Intent();
                        intent.setAction(EasyTouchService.ACTION_CLOSE_TOUCH);
                        service.sendBroadcast(intent);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "back");
                        MobclickAgent.onEvent(service.getApplicationContext(), "pop_praisebox", map);
                    }
                }
            }, 3000L);
        } else {
            // Neither route is available, so the boot source is recorded as 2, an event is logged
            // and the guide activity is launched with code 34. A launch failure is only printed,
            // and the panel is hidden either way.
            NotificationHelper.setBootFromWhere(service.getApplicationContext(), 2);
            MobclickAgent.onEvent(context, "noroot_dialog_ok");
            try {
                GuideBlankActivity.launch(context, 34);
            } catch (Exception e) {
                e.printStackTrace();
            }
            service.hidePanel(false);
        }
    }

    /**
     * When run, for example after being posted on the handler, this sends the recents action
     * broadcast through the owning logic's service.
     */
    public final static class RecentsRunnable implements Runnable {
        final BackKeyLogic logic;

        public RecentsRunnable(BackKeyLogic bkl) {
            logic = bkl;
        }

        @Override
        public final void run() {
            Intent intent = new Intent("com.calbevex.easytouch.pink.EASYTOUCH_ACCESSIBILITY_RECENTS");
            logic.service.sendBroadcast(intent);
        }
    }


    /**
     * Reads the secure setting, a colon-separated list of component names, and looks for an exact
     * pkgName/className entry. A null setting gives false, and a short-form entry such as
     * pkg/.Class does not match.
     */
    public static boolean isAccessibilityServiceInSettings(Context context, String pkgName, String className) {
        TextUtils.SimpleStringSplitter simplestringsplitter = new TextUtils.SimpleStringSplitter(':');
        List<String> list = new ArrayList<String>();
        String s = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
        if(s != null)
        {
            simplestringsplitter.setString(s);
            while(simplestringsplitter.hasNext())
            {
                list.add(simplestringsplitter.next());
            }
        }
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(pkgName);
        stringbuffer.append('/');
        stringbuffer.append(className);
        return list.contains(stringbuffer.toString());
    }

    /**
     * Compares "packageName/className" with the id of each enabled service, stopping at the first
     * match. Passing -1 (FEEDBACK_ALL_MASK) lists services of every feedback type. If the query
     * throws anything, Errors included, the answer comes from the secure settings string instead.
     */
    public static boolean isAccessibilityServiceOn(Context context, String packageName, String className) {
        boolean result = false;
        try {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(packageName);
            stringbuffer.append('/');
            stringbuffer.append(className);
            Iterator<AccessibilityServiceInfo> iterator = ((AccessibilityManager)context.getSystemService("accessibility")).getEnabledAccessibilityServiceList(-1).iterator();
            do
            {
                if(!iterator.hasNext())
                {
                  break;
                }
                AccessibilityServiceInfo accessibilityServiceinfo = iterator.next();
                StringBuilder stringbuilder = new StringBuilder("isAccessibilityServiceOn info.getId= -->");
                stringbuilder.append(accessibilityServiceinfo.getId());
                if(stringbuffer.toString().equals(accessibilityServiceinfo.getId()))
                {
                    result = true;
                    break;
                }
            } while(true);

        } catch (Exception e) {
            Logger.error("BackKeyLogic", e);
            e.printStackTrace();
            result = isAccessibilityServiceInSettings(context, packageName, className);
        } catch(Throwable e) {
            e.printStackTrace();
            result = isAccessibilityServiceInSettings(context, packageName, className);
        }
        return result;
    }

}
