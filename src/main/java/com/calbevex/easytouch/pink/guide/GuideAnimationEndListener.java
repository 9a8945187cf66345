/*
 * Animator listener that, when an animation ends, moves the shared FloatWindow overlay to a new
 * position and fades its point in again, or removes the overlay if the guide has closed. It works
 * on FloatWindow's static window state, so FloatWindow.show() must have attached the overlay
 * before this listener fires.
 */
package com.calbevex.easytouch.pink.guide;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.calbevex.easytouch.ui350.BootGuideDialog;

public final class GuideAnimationEndListener implements Animator.AnimatorListener {

    final int x;
    final int y;
    final FloatWindow.Callback callback;

    final FloatWindow window;

    /**
     * The guide and direct parameters become the target x and y of the window.
     */
    public GuideAnimationEndListener(FloatWindow hand, int guide, int direct,
                                     FloatWindow.Callback callback) {
        window = hand;
        x = guide;
        y = direct;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

        // If the guide has closed, the overlay is removed and the callback is not called.
        if (!BootGuideDialog.isGuideShowing) {
            window.hide();
        } else {
            // Moves the live window to the stored coordinates; this needs rootLayout still
            // attached, or updateViewLayout will fail.
            FloatWindow.layoutParams.x = x;
            FloatWindow.layoutParams.y = y;
            FloatWindow.windowManager.updateViewLayout(FloatWindow.rootLayout,
                    FloatWindow.layoutParams);

            window.pointImage.setVisibility(View.VISIBLE);

            // Fixed 800 ms fade from 10% to full opacity, unlike show(), which takes the duration
            // from its caller.
            ObjectAnimator anim = ObjectAnimator.ofFloat(window.pointImage, "alpha", 0.1f, 1f);
            anim.setDuration(800);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();

            anim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The point always disappears after this second fade, and only then is the
                    // caller told the step is done.
                    window.pointImage.setVisibility(View.GONE);
                    callback.onFinished();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

            });
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

}
