/*
 * Measures the list at the full height of all its rows; the constructors only pass through.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List that takes the height of all its rows, for use inside a ScrollView.
 */
public class FullShowListView extends ListView {

    public FullShowListView(Context context) {
        super(context);
    }

    public FullShowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullShowListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets ListView sum every row's height; shifting by 2 keeps the
        // size within MeasureSpec's size bits.
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeightSpec);
    }
}
