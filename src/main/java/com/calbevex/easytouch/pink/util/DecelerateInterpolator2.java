/*
 * Eases from 0 to 1 by 1 - (1 - t/0.8604651)^2 and holds at 1 from t = 0.8604651 on; for example,
 * t = 0.43 gives 1 - 0.5^2 = 0.75.
 */
package com.calbevex.easytouch.pink.util;

import android.view.animation.Interpolator;

final class DecelerateInterpolator2 implements Interpolator {
    final GlobalScreenshot screenshot;

    DecelerateInterpolator2(GlobalScreenshot settings){
        screenshot = settings;
    }

    @Override
    public final float getInterpolation(float t) {
        // Pow(x, 2)
        t =  t >= 0.8604651f ? 1f : (float) (1.0f - Math.pow((1.0f - t / 0.8604651f), 2));
        return t;
    }
}
