/*
 * Relays the float button's show event to GuideManager so the button's background alpha is
 * refreshed each time it appears.
 */
package com.calbevex.easytouch.pink.guide;

import com.calbevex.easytouch.pink.ui.FloatImageButton;

public final class FloatTouchListener implements FloatImageButton.ShowListener {

    final GuideManager manager;

    public FloatTouchListener(GuideManager guideManager) {
        manager = guideManager;
    }

    @Override
    public final void onShow() {
        manager.updateAlpha();
    }
}
