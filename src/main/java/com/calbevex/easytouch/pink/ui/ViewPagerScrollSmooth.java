package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/*
 * Ignores scrollable children, so horizontal drags always go to the pager.
 */
public class ViewPagerScrollSmooth extends ViewPager {

  public ViewPagerScrollSmooth(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * This covers every child and direction, so nested horizontal scrollers never get a drag.
   */
  @Override
  protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
    return false;
  }

}
