/*
 * When the fly-out animation ends, hides the background and screenshot views. It also drops the
 * hardware layer that StartRunnable turned on for the screenshot view before the run.
 */
package com.calbevex.easytouch.pink.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class FadeOutEndListener extends AnimatorListenerAdapter {
    final GlobalScreenshot screenshot;
    FadeOutEndListener(GlobalScreenshot settings){
        screenshot = settings;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        screenshot.backgroundView.setVisibility(View.GONE);
        screenshot.screenshotView.setVisibility(View.GONE);
        screenshot.screenshotView.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
