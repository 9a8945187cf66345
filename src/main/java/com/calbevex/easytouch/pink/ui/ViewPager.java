package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The panel pager of the floating panel and of the guide. Its page listener is told only of the
 * page that became selected.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private android.support.v4.view.ViewPager.OnPageChangeListener pageListener;

    /** Replaces the listener set before. */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        if (pageListener != null) {
            removeOnPageChangeListener(pageListener);
            pageListener = null;
        }
        if (listener != null) {
            pageListener = new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    listener.onPageSelected(position);
                }
            };
            addOnPageChangeListener(pageListener);
        }
    }
}
