/*
 * Draws its image turned by currentDegree around the view's centre. setDegree records a start, a
 * target, a direction and an end time, and each onDraw works out the angle from elapsed time and
 * invalidates again until the end time passes. setDegreeInstant sets current and target together,
 * so no animation runs.
 */
package com.calbevex.easytouch.pink.camera.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that turns against the device's rotation so it stays upright. setDegree turns it the
 * short way round at ANIMATION_SPEED degrees a second; setDegreeInstant jumps.
 */
public final class RotateImageView extends ImageView {
    static final int ANIMATION_SPEED = 270;
    private int currentDegree = 0;
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean clockwise = false;
    private long animationStartTime = 0;
    private long animationEndTime = 0;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(int degree) {
        // Brings any input into 0..359, e.g. (-90 % 360 + 360) % 360 = 270.
        degree = (degree % 360 + 360) % 360;
        // Returning early lets a running animation toward the same target carry on instead of
        // restarting.
        if (degree == targetDegree) {
            return;
        }
        targetDegree = degree;
        startDegree = currentDegree;
        animationStartTime = SystemClock.uptimeMillis();
        int diff = targetDegree - currentDegree;
        diff = diff >= 0 ? diff : 360 + diff;
        // Picks the short way: current 350 and target 10 give -340, which becomes 20 (clockwise);
        // current 10 and target 300 give 290, which becomes -70 (counter-clockwise).
        diff = diff > 180 ? diff - 360 : diff;
        clockwise = diff >= 0;
        // Duration grows with the angle: 20 degrees take 20 * 1000 / 270 = 74 ms.
        animationEndTime = animationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
        invalidate();
    }

    public void setDegreeInstant(int degree) {
        degree = (degree % 360 + 360) % 360;
        targetDegree = degree;
        currentDegree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentDegree != targetDegree) {
            long time = SystemClock.uptimeMillis();
            if (time < animationEndTime) {
                int delta = (int) (time - animationStartTime);
                // After 100 ms the angle is 270 * 100 / 1000 = 27 degrees past startDegree, in the
                // chosen direction.
                int degree = startDegree + ANIMATION_SPEED * (clockwise ? delta : -delta) / 1000;
                currentDegree = (degree % 360 + 360) % 360;
                invalidate();
            } else {
                // Snapping to the target once time runs out ends the redraw loop exactly on the
                // target, whatever the rounding left.
                currentDegree = targetDegree;
            }
        }
        int saveCount = canvas.save();
        // The negative angle turns the image opposite to the device's rotation.
        canvas.rotate(-currentDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        // Restoring keeps the rotation from affecting anything drawn after this view.
        canvas.restoreToCount(saveCount);
    }
}
