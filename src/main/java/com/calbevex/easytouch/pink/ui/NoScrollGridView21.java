package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that takes the height of all its rows, so it does not scroll by itself and can sit in a
 * ScrollView with other content.
 */
public class NoScrollGridView21 extends GridView {

    public NoScrollGridView21(Context context) {
        super(context);
    }

    public NoScrollGridView21(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView21(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeightSpec);
    }
}
