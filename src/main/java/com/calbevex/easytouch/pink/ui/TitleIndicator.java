/*
 * Horizontal scrolling tab strip whose first child holds the tabs as a RadioGroup. After inflation
 * it keeps that group, and each layout pass records the first tab's width as the indicator width.
 * setChecked checks a tab by id, and setIndicatorLeft turns a tab index into a pixel offset based
 * on that width.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

public class TitleIndicator extends HorizontalScrollView{
	private final int highlightColor = 0xFFFF00;// color of the indicator
	private RadioGroup radioGroup;
	private int leftPadding = 0, rightPadding = 0;
	private int indicatorWidth;
	private int indicatorTop = 0;

	private int indicatorLeft = 0;
	private Path indicatorPath = new Path();

	private int tabCount = 0;
	private int pendingOffset = 0;

	private boolean animated = true;
	private int lastScrollX = 0;
	private int scrollTarget;
	/**
	 * Smooth-scrolls horizontally to scrollTarget when run.
	 */
	private Runnable scrollRunnable = new Runnable(){

		@Override
		public void run() {
			smoothScrollTo(scrollTarget, 0);
		}
	};

	private Context context;

	public TitleIndicator(Context paramContext, AttributeSet paramAttributeSet){
		super(paramContext, paramAttributeSet);
		setFocusable(true);
		this.context = paramContext;
	}

	/** The tabs are the RadioGroup that the layout puts inside this strip. */
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		// Requires the inflated strip to have a RadioGroup at child index 0; otherwise the cast
		// fails.
		radioGroup = (RadioGroup) getChildAt(0);
	}

	/** Each tab is as wide as the first one. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		if (radioGroup.getChildCount() > 0) {
			// With no tabs, the width keeps its previous value, which is zero at first.
			indicatorWidth = radioGroup.getChildAt(0).getWidth();
		}
	}

	public void setChecked(int checkedId){
		radioGroup.check(checkedId);
	}

	public void setIndicatorLeft(int left){
		// Takes a tab index, not pixels: index 2 with a 120px tab gives 240. The result is only
		// meaningful after a layout pass has set indicatorWidth.
		this.indicatorLeft = indicatorWidth * left;

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt){
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Zero until the first layout with at least one tab.
	 */
	public int getIndicatorWidth(){
		return indicatorWidth;
	}
}
