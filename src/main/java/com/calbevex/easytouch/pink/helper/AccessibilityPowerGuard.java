/*
 * Checks whether the app's accessibility service is enabled and takes one of two paths from the
 * answer. If it is enabled, the code broadcasts a power action and schedules a follow-up
 * praise-box prompt on the caller's handler. If it is not, the code sends the user to a guide
 * screen and hides the panel. The instance keeps the service, its application context and that
 * handler for the whole check.
 */
package com.calbevex.easytouch.pink.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.EasyTouchAccessibilityService;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;

import java.util.HashMap;

public final class AccessibilityPowerGuard {
    private Context appContext;
    private Handler handler;
    EasyTouchService service;

    public AccessibilityPowerGuard(EasyTouchService service, Handler handler) {
        this.service = service;
        appContext = this.service.getApplicationContext();
        this.handler = handler;
    }

    /**
     * When enabled, the power broadcast goes out at once, and 3000 ms later the praise-box
     * broadcast and a "back" analytics event follow. That second step runs only if
     * triggerAccessPrompt returns true at that moment. When disabled, the boot source is recorded
     * as 2, an analytics event is logged and the guide is launched with 34. The method is
     * synchronized, so overlapping calls on one instance run one at a time.
     */
    public synchronized void ensureAccessibilityPower() {
        if (BackKeyLogic.isAccessibilityServiceOn(service, service.getPackageName(), EasyTouchAccessibilityService.class.getName())) {
            Intent intent = new Intent("com.calbevex.easytouch.pink.EASYTOUCH_ACCESSIBILITY_POWER");
            service.sendBroadcast(intent);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The decision is made when the delayed task runs, not when it is posted, so
                    // state changed during the 3000 ms counts.
                    if (!service.packageReceiverHelper.triggerAccessPrompt()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(EasyTouchService.ACTION_POP_PRAISE_BOX);
                    service.sendBroadcast(intent);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "back");
                    MobclickAgent.onEvent(service.getApplicationContext(), "pop_praisebox", map);
                }
            }, 3000);
        } else {
            NotificationHelper.setBootFromWhere(service.getApplicationContext(), 2);
            MobclickAgent.onEvent(appContext, "noroot_dialog_ok");
            // A failed launch is printed and ignored, so hidePanel still runs on this path.
            try {
                GuideBlankActivity.launch(appContext, 34);
            } catch (Exception e) {
                e.printStackTrace();
            }
            service.hidePanel(false);
        }
    }

}
