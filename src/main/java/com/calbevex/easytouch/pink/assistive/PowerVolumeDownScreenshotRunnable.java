/*
 * Works like the Home variant but sends arguments 26 and 25 after the 200 ms wait. It hides the
 * panel and float button before the command, then posts a forced-show broadcast to restore them.
 */
package com.calbevex.easytouch.pink.assistive;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.EasyTouchService;

import java.util.HashMap;

public final class PowerVolumeDownScreenshotRunnable implements Runnable {
    final RootActionController controller;
    final EasyTouchService service;

    public PowerVolumeDownScreenshotRunnable(RootActionController controller, EasyTouchService service) {
        this.controller = controller;
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.dismissPanel(false);
        this.service.hideFloatButton();
        this.service.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // triggerRootPrompt is reached only after a successful write returns 1, and the
                // praise-box event is logged only if it also returns true.
                if (controller.sendInputCommand(service, "2", 26, 25) == 1 && service.packageReceiverHelper.triggerRootPrompt("root_sreenshot")) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("type", "rootscreenshots");
                    MobclickAgent.onEvent(service.getApplicationContext(), "pop_praisebox", hashMap);
                }
            }
        }, 200);
        // The restore delay here is 3 s, shorter than the 5 s used by PowerHomeScreenshotRunnable.
        service.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                service.sendForceShowBroadcast();
            }
        }, 3000);
    }
}
