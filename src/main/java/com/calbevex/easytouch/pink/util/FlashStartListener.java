/*
 * Resets the overlay views when the drop-in animation starts and hides the flash view when it
 * ends.
 */
package com.calbevex.easytouch.pink.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class FlashStartListener extends AnimatorListenerAdapter {
    final GlobalScreenshot screenshot;

    FlashStartListener(GlobalScreenshot settings){
        screenshot = settings;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Each view is made fully transparent before it is made visible, so nothing shows at full
        // opacity before AlphaUpdater's first frame. Translations are reset because FlyOutUpdater
        // leaves the screenshot moved at the end of a run.
        screenshot.backgroundView.setAlpha(0f);
        screenshot.backgroundView.setVisibility(View.VISIBLE);
        screenshot.screenshotView.setAlpha(0f);
        screenshot.screenshotView.setTranslationX(0f);
        screenshot.screenshotView.setTranslationY(0f);
        screenshot.screenshotView.setScaleX(screenshot.scale + 1f);
        screenshot.screenshotView.setScaleY(screenshot.scale + 1f);
        screenshot.screenshotView.setVisibility(View.VISIBLE);
        screenshot.flashView.setAlpha(0f);
        screenshot.flashView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        screenshot.flashView.setVisibility(View.GONE);
    }

}
