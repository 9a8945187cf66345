/*
 * Runs a circular reveal or hide of one view, and builds it lazily. prepare() picks the platform
 * reveal from Lollipop on, and otherwise a scale-and-fade set made with the NineOldAndroids
 * animators. start() calls prepare() and runs whichever animator was built. After prepare(),
 * exactly one of platformAnimator and compatAnimator is set, and later calls reuse it. The
 * interpolator is read only while building, whereas the listener field is read each time an
 * animation starts or ends, so a listener can still be added after prepare().
 */
package com.calbevex.easytouch.material.design.anim;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * A circular reveal. From Lollipop on it is the platform's reveal; below, where a view cannot be
 * clipped to a circle, the view grows from (or shrinks to) the centre point while fading.
 * prepare() builds the animation once the view is laid out; start() runs it.
 */
public final class RevealAnimator {

    public interface AnimationListener {
        void onStart();

        void onEnd();
    }

    private static final long DEFAULT_DURATION = 300L;

    private final View view;
    private final int centerX;
    private final int centerY;
    private final float startRadius;
    private final float endRadius;
    /**
     * Null keeps the animator's default interpolator; only a value set before prepare() takes
     * effect.
     */
    private Interpolator interpolator;
    private final long duration = DEFAULT_DURATION;
    /**
     * Holds a single listener; a second addListener call replaces the first.
     */
    private AnimationListener listener;

    private android.animation.Animator platformAnimator;
    private Animator compatAnimator;

    RevealAnimator(View view, int centerX, int centerY, float startRadius, float endRadius) {
        this.view = view;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void addListener(AnimationListener listener) {
        this.listener = listener;
    }

    /** Builds the animation; start() calls it when it was not called before. */
    public void prepare() {
        // Once either animator exists the build is skipped, so calling prepare() and then start()
        // builds only once.
        if (platformAnimator != null || compatAnimator != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            preparePlatform();
        } else {
            prepareCompat();
        }
    }

    public void start() {
        prepare();
        // After prepare() exactly one field is non-null, so the else branch always has the compat
        // set to run.
        if (platformAnimator != null) {
            platformAnimator.start();
        } else {
            compatAnimator.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void preparePlatform() {
        // Centre and radii go unchanged to the platform reveal, which clips the view to the
        // growing or shrinking circle.
        platformAnimator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        platformAnimator.setDuration(duration);
        if (interpolator != null) {
            platformAnimator.setInterpolator(interpolator);
        }
        platformAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
    }

    private void prepareCompat() {
        // The full radius reaches the farthest corner; the scale follows the radius against it.
        float fullRadius = (float) Math.hypot(Math.max(centerX, view.getWidth() - centerX),
                Math.max(centerY, view.getHeight() - centerY));
        // A view not yet laid out can give 0 here (width, height and centre all 0); using 1 avoids
        // dividing by zero below.
        if (fullRadius <= 0f) {
            fullRadius = 1f;
        }
        // Example: a 200x100 view with centre (50, 50) has fullRadius hypot(150, 50) ≈ 158.1, so
        // radii 0 and 158.1 give scales 0 and 1, and any radius beyond 158.1 is capped at 1.
        float fromScale = Math.min(1f, startRadius / fullRadius);
        float toScale = Math.min(1f, endRadius / fullRadius);
        // With the pivot at the centre, the view grows from that point or shrinks towards it.
        ViewHelper.setPivotX(view, centerX);
        ViewHelper.setPivotY(view, centerY);
        AnimatorSet set = new AnimatorSet();
        // Alpha takes the same values as the scale, so the view fades in as it grows and fades out
        // as it shrinks.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale),
                ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale),
                ObjectAnimator.ofFloat(view, "alpha", fromScale, toScale));
        set.setDuration(duration);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is left as drawn before, whatever the end radius was.
                ViewHelper.setScaleX(view, 1f);
                ViewHelper.setScaleY(view, 1f);
                ViewHelper.setAlpha(view, 1f);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        compatAnimator = set;
    }
}
