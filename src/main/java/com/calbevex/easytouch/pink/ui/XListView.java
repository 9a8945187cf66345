/*
 * ListView with a load-more footer that the user can pull up, tap, or reach by scrolling. The
 * footer sits in a wrapper that is added when the first non-empty adapter is set. Touch moves at
 * the end of the list stretch its bottom margin, release past 50 pixels starts loading, and a
 * Scroller animates the margin back to zero. The list registers itself as its own scroll listener
 * to track the item count, and forwards scroll callbacks to any listener the caller sets.
 * startLoadMore sets the loading flag and shows the progress state; only setPullLoadEnable(true)
 * clears the flag.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public class XListView extends ListView implements AbsListView.OnScrollListener{
	/**
	 * -1 means no drag is being tracked; the next event seeds it.
	 */
	private float lastTouchY = -1;
	/**
	 * Updated from onScroll and used to tell when the last item is visible.
	 */
	private int totalItemCount;
	private OnScrollListener scrollListener;
	private Scroller scroller;

	private XFooterView footer;
	private LinearLayout footerContainer;
	/**
	 * Keeps the footer from being added twice across repeated setAdapter calls.
	 */
	private boolean footerAdded = false;

	private boolean pullLoadEnabled = true;
	/**
	 * When true, scrolling to the end and going idle also starts loading.
	 */
	private boolean autoLoadEnabled = false;

	private boolean loading = false;

	private XListViewListener listener;

	public XListView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context){
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Calls super directly because this class's setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);

		footer = new XFooterView(context);
		footerContainer = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		footerContainer.addView(footer, lp);
	}

	@Override
	public void setAdapter(ListAdapter adapter){
		// The footer is added before super.setAdapter so the list wraps the adapter with it; a
		// null or empty adapter gets no footer until a non-empty one is set.
		if((adapter != null) && (adapter.getCount() > 0) && !footerAdded){
			footerAdded = true;
			addFooterView(footerContainer);
		}

		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable){
		pullLoadEnabled = enable;

		if(!pullLoadEnabled){
			// hide footer when disable pull load more
			footer.setBottomMargin(0);
			// Disabling collapses the content to zero height and makes the footer's bottom padding
			// negative by its measured height, so it takes no visible space; clicks are unhooked.
			footer.contentView.getLayoutParams().height = 0;
			footer.contentView.setLayoutParams(footer.contentView.getLayoutParams());
			footer.setPadding(0, 0, 0, footer.getHeight() * -1);
			footer.setOnClickListener(null);
		}else{
			loading = false;
			footer.setPadding(0, 0, 0, 0);
			footer.contentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			footer.contentView.setLayoutParams(footer.contentView.getLayoutParams());
			// Re-enabling clears any leftover loading flag and returns the footer to its normal
			// state.
			footer.setState(0);
			// both "pull up" and "click" will invoke load more.
			footer.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v){
					startLoadMore();
				}
			});
		}
	}

	public void setAutoLoadEnable(boolean enable){
		autoLoadEnabled = enable;
	}

	public void setXListViewListener(XListViewListener l){
		listener = l;
	}

	private void startLoadMore(){
		// Further triggers while loading do nothing.
		if(!loading){
			loading = true;
			footer.setState(2);
		}
	}

	public interface XListViewListener{
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){

		if(lastTouchY == -1){
			lastTouchY = event.getRawY();
		}
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// deltaY is negative when the finger moves up.
				float deltaY = event.getRawY() - lastTouchY;
				lastTouchY = event.getRawY();
				// Acts only when the last item is visible and the user pulls up or the footer is
				// already stretched; dividing by 1.8 damps the drag, so a 90px upward move adds
				// 50px of margin.
				if((getLastVisiblePosition() == (totalItemCount - 1)) && ((footer.getBottomMargin() > 0) || (deltaY < 0))){
					float offset = -deltaY / 1.8f;
					int top = (int) offset + footer.getBottomMargin();
					if(pullLoadEnabled && !loading){
						// Above 50px the footer shows the ready state; release uses the same
						// threshold to decide on loading.
						if(top > 50){
							footer.setState(1);
						}else{
							footer.setState(0);
						}
					}
					footer.setBottomMargin(top);
				}
				break;
			default:
				// Up, cancel and other actions end the drag: tracking resets, and at the end of
				// the list a margin over 50 starts loading before the footer springs back.
				lastTouchY = -1;
				if(getLastVisiblePosition() == (totalItemCount - 1)){
					if(pullLoadEnabled && (footer.getBottomMargin() > 50)){
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll(){
		if(scroller.computeScrollOffset()){
			// Scroller steps are applied to the footer margin only after resetFooterHeight has
			// started a scroll.
			if(isFooterBack){
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private boolean isFooterBack = false;

	private void resetFooterHeight(){
		int bottomMargin = footer.getBottomMargin();
		if(bottomMargin > 0){
			isFooterBack = true;
			// Animates the margin from its current value to 0 over 400 ms, for example 120 down to
			// 0; computeScroll applies each step.
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l){
		// The caller's listener is stored and called from this class's own callbacks instead of
		// replacing them.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState){
		if(scrollListener != null){
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		// getCount includes the footer row once it is added.
		if((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && autoLoadEnabled && (getLastVisiblePosition() == (getCount() - 1))){
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		this.totalItemCount = totalItemCount;
		if(scrollListener != null){
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
