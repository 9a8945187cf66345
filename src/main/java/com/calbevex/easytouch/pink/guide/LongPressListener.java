/*
 * Handles a click on the guide's float button with haptic feedback and then the guide
 * notification.
 */
package com.calbevex.easytouch.pink.guide;

import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.util.HapticUtils;

public final class LongPressListener implements FloatImageButton.ClickListener {

    final GuideManager manager;

    public LongPressListener(GuideManager guideManager) {
        manager = guideManager;
    }

    @Override
    public final void onClick() {
        // Vibrates only when the user setting allows it, then posts the notification, which also
        // hides the float button.
        HapticUtils.vibrateIfEnabled(manager.context);
        manager.showNotification();
    }

}
