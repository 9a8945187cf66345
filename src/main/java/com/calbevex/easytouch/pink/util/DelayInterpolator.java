/*
 * Returns 0 until t reaches 0.30232558, then rises linearly to 1 at t = 1; for example, t =
 * 0.6511628 gives 0.34883722 / 0.69767442 = 0.5.
 */
package com.calbevex.easytouch.pink.util;

import android.view.animation.Interpolator;

final class DelayInterpolator implements Interpolator {
    final GlobalScreenshot screenshot;

    DelayInterpolator(GlobalScreenshot settings){
        screenshot = settings;
    }

    @Override
    public final float getInterpolation(float t) {
        return t < 0.30232558f ? 0f : ( t - 0.30232558f) / 0.69767442f;
    }
}
