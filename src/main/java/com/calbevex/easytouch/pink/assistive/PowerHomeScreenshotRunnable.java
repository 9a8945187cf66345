/*
 * Runs a root key shortcut for taking a screenshot. It closes the service panel and hides the
 * float button, then after 200 ms sends command "2" with arguments 26 and 3 through
 * RootActionController.sendInputCommand. A second task, posted for five seconds later, broadcasts
 * a forced show to bring the button back.
 */
package com.calbevex.easytouch.pink.assistive;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.EasyTouchService;

import java.util.HashMap;

public final class PowerHomeScreenshotRunnable implements Runnable {
    final RootActionController controller;
    final EasyTouchService service;

    public PowerHomeScreenshotRunnable(RootActionController controller, EasyTouchService service) {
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
                // The analytics event is logged only when the write succeeded (result 1) and
                // triggerRootPrompt returns true; a result of -1 or 0 skips both.
                if (controller.sendInputCommand(service, "2", 26, 3) == 1 && service.packageReceiverHelper.triggerRootPrompt("root_sreenshot")) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("type", "rootscreenshots");
                    MobclickAgent.onEvent(service.getApplicationContext(), "pop_praisebox", hashMap);
                }
            }
        }, 200);
        service.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                service.sendForceShowBroadcast();
            }
        }, 5000);
    }
}
