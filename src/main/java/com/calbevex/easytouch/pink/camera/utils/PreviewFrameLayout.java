package com.calbevex.easytouch.pink.camera.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.calbevex.easytouch.pink.camera.device.CameraHolder;

/**
 * The preview frame of the panel camera. It takes the shape of the open camera's preview, and
 * reports a touch as focus pressed and its release as focus let go.
 */
public final class PreviewFrameLayout extends FrameLayout {
    public interface OnFocusChangedListener {
        void onPreviewFocusChanged(PreviewFrameLayout layout, boolean pressed);
    }

    private OnFocusChangedListener listener;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onPreviewFocusChanged(this, true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.onPreviewFocusChanged(this, false);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = fitAspectRatio(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec),
                CameraHolder.getInstance().getAspectRatio());
        super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }

    /**
     * The largest width and height within the given ones whose long side over short side is
     * ratio, the long side lying along the longer of the two.
     */
    static int[] fitAspectRatio(int width, int height, double ratio) {
        if (ratio <= 0 || width <= 0 || height <= 0) {
            return new int[] { width, height };
        }
        boolean portrait = height >= width;
        int longSide = portrait ? height : width;
        int shortSide = portrait ? width : height;
        if (longSide > shortSide * ratio) {
            longSide = (int) (shortSide * ratio);
        } else {
            shortSide = (int) (longSide / ratio);
        }
        return portrait ? new int[] { shortSide, longSide } : new int[] { longSide, shortSide };
    }
}
