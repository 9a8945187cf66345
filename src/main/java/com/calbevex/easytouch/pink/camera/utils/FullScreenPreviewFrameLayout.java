package com.calbevex.easytouch.pink.camera.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The preview frame of the full-screen camera. It takes the shape set with setAspectRatio, and
 * reports a touch as focus pressed and its release as focus let go.
 */
public final class FullScreenPreviewFrameLayout extends FrameLayout {
    public interface OnFocusChangedListener {
        void onFullScreenFocusChanged(FullScreenPreviewFrameLayout layout, boolean pressed);
    }

    private OnFocusChangedListener listener;
    private double aspectRatio = 0;

    public FullScreenPreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Long side over short side; 0 fills the space given.
     */
    public void setAspectRatio(double ratio) {
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onFullScreenFocusChanged(this, true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.onFullScreenFocusChanged(this, false);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = PreviewFrameLayout.fitAspectRatio(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec), aspectRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }
}
