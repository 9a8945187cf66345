package com.calbevex.easytouch.material.design.anim;

import android.view.View;

/**
 * Makes circular reveal animations that also run below Lollipop.
 */
public final class CircularAnimator {

    private CircularAnimator() {
    }

    /**
     * A reveal of view from a circle of startRadius to one of endRadius around (centerX, centerY),
     * in the view's own coordinates; an end radius smaller than the start one hides the view.
     */
    public static RevealAnimator createCircularReveal(View view, int centerX, int centerY,
                                                      float startRadius, float endRadius) {
        return new RevealAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
