/*
 * Implements the float button's hide callback with an empty body, keeping the GuideManager it was
 * built with.
 */
package com.calbevex.easytouch.pink.guide;

import com.calbevex.easytouch.pink.ui.FloatImageButton;

public final class SingleTapListener implements FloatImageButton.HideListener {

    final GuideManager manager;

    public SingleTapListener(GuideManager guideManager) {
        manager = guideManager;
    }

    @Override
    public final void onHide() {
    }
}
