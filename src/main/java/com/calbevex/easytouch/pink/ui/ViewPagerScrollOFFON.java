/*
 * ViewPager whose scrolling can be switched off: while disabled, scrollTo calls are dropped, so
 * the pager's content stays at its current offset.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerScrollOFFON extends ViewPager {


    private boolean scrollEnabled = true;

    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    public ViewPagerScrollOFFON(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        this.scrollEnabled = enable;
    }
}
