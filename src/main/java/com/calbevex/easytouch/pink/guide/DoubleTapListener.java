/*
 * Implements the float button's dismiss callback with an empty body, keeping the GuideManager it
 * was built with.
 */
package com.calbevex.easytouch.pink.guide;

import com.calbevex.easytouch.pink.ui.FloatImageButton;

public final class DoubleTapListener implements FloatImageButton.DismissListener {

    final GuideManager manager;

    public DoubleTapListener(GuideManager guideManager) {
        manager = guideManager;
    }

    @Override
    public final void onDismiss() {
    }
}
