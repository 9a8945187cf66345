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
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.util.DensityUtils;

/**
 * Memory-clean animation of old themes (no clean animation of their own, version 11 or less):
 * a fan spins up over the target view and fades out. The target is hidden meanwhile and shown
 * again at the end, when the callback runs.
 */
public class CleanMasterAnimOldView extends FrameLayout {

    private static final long SPIN_TIME = 900L;

    private ImageView fanView;
    private int statusBarHeight;
    private View targetView;
    private CleanMasterAnimGifView.AnimationCallback callback;

    public CleanMasterAnimOldView(Context context) {
        super(context);
        initViews();
    }

    public CleanMasterAnimOldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CleanMasterAnimOldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        Resources system = Resources.getSystem();
        int statusBarId = system.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = statusBarId > 0 ? system.getDimensionPixelSize(statusBarId) : 0;
        fanView = new ImageView(getContext());
        fanView.setImageResource(R.drawable.ic_clean_fan);
        addView(fanView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /**
     * Plays the animation centred on targetView. location is the target's place, in the window
     * when inWindow is true and on the screen otherwise. The parent must lay this view out with
     * AbsoluteLayout.LayoutParams.
     */
    public final void startFrom(View targetView, boolean inWindow, int[] location,
                                CleanMasterAnimGifView.AnimationCallback callback) {
        if (targetView == null) {
            return;
        }
        this.targetView = targetView;
        this.callback = callback;
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
        int size = lp.width > 0 ? lp.width : DensityUtils.dip2px(getContext(), 48.0F);
        int centerX = location[0] + targetView.getWidth() / 2;
        int centerY = location[1] + targetView.getHeight() / 2 - (inWindow ? 0 : statusBarHeight);
        lp.x = Math.max(0, centerX - size / 2);
        lp.y = Math.max(0, centerY - size / 2);
        setLayoutParams(lp);
        targetView.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);

        ObjectAnimator spin = ObjectAnimator.ofFloat(fanView, "rotation", 0f, 720f);
        spin.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(spin, ObjectAnimator.ofFloat(fanView, "alpha", 1f, 1f, 0f));
        set.setDuration(SPIN_TIME);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fanView.setRotation(0f);
                fanView.setAlpha(1f);
                setVisibility(GONE);
                CleanMasterAnimOldView.this.targetView.setVisibility(VISIBLE);
                CleanMasterAnimOldView.this.callback.onAnimationEnd();
            }
        });
        set.start();
    }
}
