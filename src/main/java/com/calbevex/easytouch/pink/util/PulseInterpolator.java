/*
 * Rises from 0 to 1 and back to 0 as a sine half-wave for t from 0 to 0.60465115, peaking at t =
 * 0.30232558, and returns 0 after that.
 */
package com.calbevex.easytouch.pink.util;

import android.view.animation.Interpolator;

final class PulseInterpolator implements Interpolator {
    final GlobalScreenshot screenshot;

    PulseInterpolator(GlobalScreenshot settings){
        screenshot = settings;
    }

    @Override
    public final float getInterpolation(float t) {
        t = (float) (t <= 0.60465115f ?  Math.sin(Math.PI * (t / 0.60465115f)) : 0f);
        return t;
    }
}
