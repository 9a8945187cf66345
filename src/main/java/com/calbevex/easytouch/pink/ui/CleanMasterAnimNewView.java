/*
 * Builds four stacked image layers once in initViews: the big pad, the rocket pad, the rocket and
 * the mask, with the mask drawn on top. Their backgrounds are then handed to themeManager.
 * startFrom moves this view inside its AbsoluteLayout parent so its centre meets the target's
 * centre. It then plays three phases one after another: open, shake and launch. targetView and
 * callback are kept in fields between startFrom and the end of the set, where hideAndNotify hides
 * this view, shows the target and runs the callback.
 */
package com.calbevex.easytouch.pink.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.DensityUtils;

/**
 * Memory-clean animation of the current themes: over the target view a round pad opens, a rocket
 * shakes on it and takes off, and the pad closes. The target is hidden meanwhile and shown again
 * at the end, when the callback runs. The images come from the theme (the service re-applies them
 * when the theme changes).
 */
public class CleanMasterAnimNewView extends FrameLayout {

    /**
     * Phase lengths in ms; since they play in sequence, a full run lasts 250 + 400 + 450 = 1100
     * ms.
     */
    private static final long OPEN_TIME = 250L;
    private static final long SHAKE_TIME = 400L;
    private static final long LAUNCH_TIME = 450L;

    public ThemeManager themeManager;
    public ImageView bigRocketBackground;
    public ImageView rocketBackground;
    public ImageView rocketIcon;
    public ImageView maskView;

    /**
     * Read from the system resources, or 0 when the platform defines no such dimen; startFrom
     * subtracts it from screen coordinates.
     */
    private int statusBarHeight;
    private View targetView;
    /**
     * Set by startFrom and read by hideAndNotify when the animation set ends.
     */
    private CleanMasterAnimGifView.AnimationCallback callback;

    public CleanMasterAnimNewView(Context context) {
        super(context);
        initViews();
    }

    public CleanMasterAnimNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CleanMasterAnimNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        Resources system = Resources.getSystem();
        int statusBarId = system.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = statusBarId > 0 ? system.getDimensionPixelSize(statusBarId) : 0;
        themeManager = ThemeManager.getInstance();
        Context context = getContext();
        // The big pad and the mask fill the view; the rocket pad (48 dp) and the rocket (32 dp)
        // sit centred on them.
        bigRocketBackground = addImage(context, R.drawable.bg_big_rocket, LayoutParams.MATCH_PARENT);
        rocketBackground = addImage(context, R.drawable.bg_rocket, DensityUtils.dip2px(context, 48.0F));
        rocketIcon = addImage(context, R.drawable.icon_rocket, DensityUtils.dip2px(context, 32.0F));
        maskView = addImage(context, R.drawable.iv_mask, LayoutParams.MATCH_PARENT);
        // Run after addImage set the built-in backgrounds, so whatever the theme manager sets here
        // is what stays.
        themeManager.applyDrawable(bigRocketBackground, context, "drawable-hdpi", "bg_big_rocket", 0);
        themeManager.applyDrawable(rocketBackground, context, "drawable-hdpi", "bg_rocket", 0);
        themeManager.applyDrawable(rocketIcon, context, "drawable-hdpi", "icon_rocket", 0);
        themeManager.applyDrawable(maskView, context, "drawable-hdpi", "iv_mask", 0);
        // Hidden until startFrom shows it.
        setVisibility(GONE);
    }

    private ImageView addImage(Context context, int drawableId, int size) {
        ImageView image = new ImageView(context);
        // The theme images go to the background as well (applyDrawable mode 0).
        image.setBackgroundResource(drawableId);
        addView(image, new LayoutParams(size, size, Gravity.CENTER));
        return image;
    }

    /**
     * Plays the animation centred on targetView. location is the target's place, in the window
     * when inWindow is true and on the screen otherwise. The parent must lay this view out with
     * AbsoluteLayout.LayoutParams.
     */
    public final void startFrom(View targetView, boolean inWindow, int[] location,
                                CleanMasterAnimGifView.AnimationCallback callback) {
        // With no target nothing plays and the callback is never run.
        if (targetView == null) {
            return;
        }
        this.targetView = targetView;
        this.callback = callback;
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
        // A width given by the parent is the size; otherwise 96 dp is assumed, for example 288 px
        // at density 3.
        int size = lp.width > 0 ? lp.width : DensityUtils.dip2px(getContext(), 96.0F);
        int centerX = location[0] + targetView.getWidth() / 2;
        int centerY = location[1] + targetView.getHeight() / 2 - (inWindow ? 0 : statusBarHeight);
        // Example: a 60 px target at screen (100, 500) with a 72 px status bar and size 288 gives
        // centre (130, 458) and place (0, 314), where x = 130 − 144 is clamped to 0. Near the left
        // or top edge the view is thus no longer centred on the target.
        lp.x = Math.max(0, centerX - size / 2);
        lp.y = Math.max(0, centerY - size / 2);
        setLayoutParams(lp);
        // INVISIBLE keeps the target's room in its own layout while the animation covers it.
        targetView.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
        // The launch phase of an earlier run leaves the rocket raised and transparent, so both are
        // reset before the next start.
        rocketIcon.setTranslationY(0f);
        rocketIcon.setAlpha(1f);

        AnimatorSet open = new AnimatorSet();
        open.playTogether(ObjectAnimator.ofFloat(bigRocketBackground, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(bigRocketBackground, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(rocketBackground, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f));
        open.setDuration(OPEN_TIME);
        // The shake is ±6 px, in pixels rather than dp, so it looks smaller on denser screens.
        ObjectAnimator shake = ObjectAnimator.ofFloat(rocketIcon, "translationX", 0f, -6f, 6f, -6f, 6f, 0f);
        shake.setDuration(SHAKE_TIME);
        AnimatorSet launch = new AnimatorSet();
        // The rocket rises by the view's own size while fading, and the other layers play the
        // opening backwards.
        launch.playTogether(ObjectAnimator.ofFloat(rocketIcon, "translationY", 0f, -size),
                ObjectAnimator.ofFloat(rocketIcon, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(bigRocketBackground, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(bigRocketBackground, "scaleY", 1f, 0f),
                ObjectAnimator.ofFloat(rocketBackground, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f));
        launch.setDuration(LAUNCH_TIME);
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(open, shake, launch);
        // An AnimatorSet also reports its end after a cancel, so the target is shown again either
        // way.
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideAndNotify();
            }
        });
        all.start();
    }

    private void hideAndNotify() {
        setVisibility(GONE);
        targetView.setVisibility(VISIBLE);
        // The callback runs only after the target is visible again.
        callback.onAnimationEnd();
    }
}
