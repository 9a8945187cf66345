/*
 * Drives the second screenshot step on each frame. The background fades linearly from half opacity
 * to 0, the screenshot fades out and shrinks along the given interpolator, and it slides linearly
 * toward the offset passed in.
 */
package com.calbevex.easytouch.pink.util;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.Interpolator;

final class FlyOutUpdater implements ValueAnimator.AnimatorUpdateListener {
    final GlobalScreenshot screenshot;
    final Interpolator interpolator;
    final PointF flyOffset;

    FlyOutUpdater(GlobalScreenshot settings,Interpolator i, PointF f){
        screenshot = settings;
        interpolator = i;
        flyOffset = f;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float t = (Float) animation.getAnimatedValue();
        // Scale goes from 0.725 + scale, where AlphaUpdater ended, down to 0.45 + scale at t = 1.
        float scaleT = 0.725f + screenshot.scale - interpolator.getInterpolation(t) * 0.27500004f;

        screenshot.backgroundView.setAlpha((1f - t) * 0.5f);
        screenshot.screenshotView.setAlpha(1f - interpolator.getInterpolation(t));
        screenshot.screenshotView.setScaleX(scaleT);
        screenshot.screenshotView.setScaleY(scaleT);
        // Animate the screenshot to the dismiss position
        screenshot.screenshotView.setTranslationX(t * flyOffset.x);
        screenshot.screenshotView.setTranslationY(t * flyOffset.y);
    }
}
