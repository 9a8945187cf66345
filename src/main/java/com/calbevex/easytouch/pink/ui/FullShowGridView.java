package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Grid that takes the height of all its rows (it is a row of a list) and reports a tap that lands
 * on the grid but on no cell.
 */
public class FullShowGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /**
         * Called when a tap ends on the grid but off every cell; its result is the touch event's.
         */
        boolean onTouchInvalidPosition();
    }

    private OnTouchInvalidPositionListener invalidPositionListener;

    public FullShowGridView(Context context) {
        super(context);
    }

    public FullShowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullShowGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        invalidPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (invalidPositionListener != null && isEnabled()
                && event.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            super.onTouchEvent(event);
            return invalidPositionListener.onTouchInvalidPosition();
        }
        return super.onTouchEvent(event);
    }
}
