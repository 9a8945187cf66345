/*
 * Decides per gesture whether the row under the finger is being swiped. Both onInterceptTouchEvent
 * and onTouchEvent record the down point and row, and the first move that goes past the touch slop
 * and farther sideways than vertically turns the gesture into a swipe. While swiping the row
 * follows the finger and fades with distance; on release finishSwipe animates it back or off the
 * side and then calls the callback. downView, downPosition and swiping carry the state between
 * these calls; they are set at each down and cleared when the gesture ends.
 */
package com.calbevex.easytouch.pink.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * List whose rows can be swiped sideways. A row swiped past a third of the list's width slides
 * out and the dismiss callback gets its position; a shorter swipe slides it back.
 */
public class SlideListView extends ListView {

    public interface DismissCallback {
        void onDismiss(int dismissPosition);
    }

    /**
     * Duration in milliseconds of both the slide back and the slide out.
     */
    private static final long ANIMATION_TIME = 200L;

    private DismissCallback dismissCallback;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * INVALID_POSITION when the down point is not on a row; downView is then null and no swipe can
     * start.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * The on-screen child for the touched row, moved directly with setTranslationX and setAlpha.
     */
    private View downView;
    private boolean swiping;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    /** Takes the gesture from a row once it turns out to be a sideways swipe. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true sends this and the later events of the gesture to onTouchEvent,
                // and the row under the finger receives a cancel.
                if (downView != null && isSideways(event)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (downView == null) {
                    break;
                }
                if (!swiping && isSideways(event)) {
                    swiping = true;
                    // The list stops treating the gesture as a tap or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    float dx = event.getX() - downX;
                    downView.setTranslationX(dx);
                    // Alpha falls with distance and reaches 0 at the list's full width: a drag of
                    // half the width gives 0.5.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / getWidth()));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    float dx = event.getX() - downX;
                    // A cancel never dismisses; an up dismisses only past a third of the width,
                    // for example more than 240 px on a 720 px list, and the sign of dx picks the
                    // side.
                    boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(dx) > getWidth() / 3f;
                    finishSwipe(downView, downPosition, dismiss, dx > 0);
                    downView = null;
                    downPosition = INVALID_POSITION;
                    return true;
                }
                // A gesture that never became a swipe drops its row, so a later move without a new
                // down cannot start one.
                downView = null;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startTracking(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        swiping = false;
        // pointToPosition gives an adapter position while getChildAt takes an index among the
        // views on screen, so the first visible position is subtracted.
        downPosition = pointToPosition((int) downX, (int) downY);
        downView = downPosition == INVALID_POSITION ? null
                : getChildAt(downPosition - getFirstVisiblePosition());
    }

    private boolean isSideways(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        // Both tests are needed: past the system touch slop so small jitters don't count, and more
        // horizontal than vertical so ordinary vertical scrolling stays with the list.
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    private void finishSwipe(final View view, final int position, final boolean dismiss, boolean toRight) {
        if (!dismiss) {
            // view.animate() returns the same animator each time, so the listener is cleared here;
            // one left from an earlier dismiss would otherwise fire again at the end of this slide
            // back.
            view.animate().translationX(0f).alpha(1f).setDuration(ANIMATION_TIME).setListener(null);
            return;
        }
        // Slides the row a full list width toward the side of the swipe while fading it; the
        // position passed on is the one captured at touch down.
        view.animate().translationX(toRight ? getWidth() : -getWidth()).alpha(0f).setDuration(ANIMATION_TIME)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removed first so later animations of this reused row view do not call
                        // the callback again.
                        view.animate().setListener(null);
                        // The row view is recycled, so it is put back before the list changes.
                        view.setTranslationX(0f);
                        view.setAlpha(1f);
                        // With no callback the row is only reset and reappears in place.
                        if (dismissCallback != null) {
                            dismissCallback.onDismiss(position);
                        }
                    }
                });
    }
}
