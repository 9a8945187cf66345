/*
 * Drives the drop-in step of the screenshot animation on each frame. The screenshot fades in
 * linearly, the dim background rises to half opacity after a delay, the flash view pulses, and the
 * screenshot shrinks.
 */
package com.calbevex.easytouch.pink.util;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

final class AlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
    final GlobalScreenshot screenshot;
    final Interpolator delayInterpolator;
    final Interpolator pulseInterpolator;

    AlphaUpdater(GlobalScreenshot settings, Interpolator dI, Interpolator pI) {
        screenshot = settings;
        delayInterpolator = dI;
        pulseInterpolator = pI;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float t = (Float) animation.getAnimatedValue();
        // Scale goes from 1 + scale at t = 0 to 0.725 + scale at t = 1, which is where
        // FlyOutUpdater starts.
        float scaleT = 1f + screenshot.scale - delayInterpolator.getInterpolation(t) * 0.27499998f;
        screenshot.backgroundView.setAlpha(0.5f* delayInterpolator.getInterpolation(t));
        screenshot.screenshotView.setAlpha(t);
        screenshot.screenshotView.setScaleX(scaleT);
        screenshot.screenshotView.setScaleY(scaleT);
        screenshot.flashView.setAlpha(pulseInterpolator.getInterpolation(t));
    }
}
