/*
 * Draws the guide overlay as a system-alert window holding a hand image and a fading point image,
 * placed at a given screen position. FloatWindow is a lazily created singleton, but the
 * WindowManager, root layout and window params are static so GuideAnimationEndListener can move
 * the same window later. show() removes any earlier overlay, builds and positions the new one,
 * fades the point in, then calls the caller's Callback. Both show() and the animation steps depend
 * on BootGuideDialog.isGuideShowing, and the overlay is torn down when the guide is no longer
 * showing.
 */
package com.calbevex.easytouch.pink.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.ui350.BootGuideDialog;
import com.calbevex.simpletools.common.log.Logger;

@SuppressLint("NewApi")
public final class FloatWindow {

    /**
     * Static so GuideAnimationEndListener can call updateViewLayout on the window created by the
     * latest show().
     */
    static WindowManager windowManager;
    /**
     * Set to null by hide(), which is how hide() tells that nothing is attached.
     */
    static RelativeLayout rootLayout;
    public RelativeLayout contentLayout;

    ImageView pointImage;
    public ImageView handImage;

    /**
     * Rebuilt on every show(); GuideAnimationEndListener edits its x and y and pushes them back
     * through updateViewLayout.
     */
    public static WindowManager.LayoutParams layoutParams;

    private static final String TAG = "FloatWindowLogic";

    private FloatWindow() {
    }

    private static FloatWindow instance;

    /**
     * Not synchronized, so the first call is expected on one thread, such as the UI thread.
     */
    public static FloatWindow getInstance() {
        if (null == instance) {
            instance = new FloatWindow();
        }
        return instance;
    }

    public static interface Callback {
        public void onFinished();
    }

    @SuppressLint({"InflateParams","NewApi"})
    public final void show(final Context context, View view, int x, int y, final boolean showPoint,
                           final int duration, final Callback callback) {

        // If the guide has been closed, any overlay still attached is removed and nothing new is
        // drawn or animated, so the callback is never called.
        if (!BootGuideDialog.isGuideShowing) {

            hide();
            return;
        }

        // Detaches the previous overlay first, so repeated calls leave at most one root layout
        // attached.
        hide();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // layout params
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

        // These assignments override the constructor values: format becomes TRANSLUCENT, and
        // FLAG_NOT_TOUCHABLE is added so touches pass through the overlay to whatever lies under
        // it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // With top-left gravity, layoutParams.x and y are absolute offsets from the screen's
        // top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // With showPoint the window wraps its content and sits at (x, y); otherwise it fills the
        // screen and the content is shifted inside it.
        if (showPoint) {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        LayoutInflater li = LayoutInflater.from(context);
        rootLayout = (RelativeLayout) li.inflate(R.layout.ll_float, null);
        contentLayout = (RelativeLayout) li.inflate(R.layout.rl_float, null);

        LayoutParams selfLayoutLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Offsets the content by a third of the target view's size, for example x = 100 with a
        // view 90 px wide gives setX(130); setX/setY are only used above API 10.
        if (!showPoint && Build.VERSION.SDK_INT > 10) {
            contentLayout.setX(x + view.getWidth() / 3);
            contentLayout.setY(y + view.getHeight() / 3);
        }
        // On API 10 and below the same offset is applied through the RelativeLayout margins
        // instead of setX/setY.
        if (!showPoint && Build.VERSION.SDK_INT <= 10) {
            selfLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            selfLayoutLayoutParams.leftMargin = x + view.getWidth() / 3;
            selfLayoutLayoutParams.topMargin = y + view.getHeight() / 3;
        }

        rootLayout.addView(contentLayout, selfLayoutLayoutParams);

        layoutParams.x = x;
        layoutParams.y = y;

        handImage = (ImageView) rootLayout.findViewById(R.id.iv_hand);
        pointImage = (ImageView) rootLayout.findViewById(R.id.iv_point);

        pointImage.setVisibility(View.VISIBLE);

        // A negative coordinate on either axis hides the hand and leaves only the point.
        if (x < 0 || y < 0) {
            handImage.setVisibility(View.GONE);
        }

        // Fades the point from 10% to full opacity over the caller's duration in milliseconds.
        ObjectAnimator anim = ObjectAnimator.ofFloat(pointImage, "alpha", 0.1f, 1f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);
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

                // After the fade, the point stays only in showPoint mode; in full-screen mode it
                // is removed from layout.
                if (showPoint) {
                    pointImage.setVisibility(View.VISIBLE);
                } else {
                    pointImage.setVisibility(View.GONE);
                }

                // Runs when the fade ends; the callback cannot be null.
                callback.onFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });

        // Checked again so the window is attached only while the guide is still showing.
        if (BootGuideDialog.isGuideShowing) {
            rootLayout.setVisibility(View.VISIBLE);
            windowManager.addView(rootLayout, layoutParams);
        }

    }

    /**
     * Synchronized so two callers cannot remove the same view twice; errors during removal are
     * logged rather than thrown.
     */
    public final synchronized void hide() {
        try {
            // windowManager is never cleared, so after the first removal this check passes only
            // through rootLayout being null.
            if (windowManager == null || rootLayout == null)
                return;

            windowManager.removeViewImmediate(rootLayout);
            rootLayout = null;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
    }
}
