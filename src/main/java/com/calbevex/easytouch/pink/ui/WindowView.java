/*
 * Absolute-position container that lets one key listener see each key event dispatched to it
 * before its children do. If the listener returns true, the event stops there; otherwise normal
 * dispatch continues.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

public class WindowView extends AbsoluteLayout{

	public View.OnKeyListener getOnWindowKeyListener() {
		return mWindowKeyListener;
	}

	public void setOnWindowKeyListener(OnKeyListener onWindowKeyListener) {
		this.mWindowKeyListener = onWindowKeyListener;
	}

	private Context context;

	public WindowView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
	}

	public WindowView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}

	public WindowView(Context context){
		super(context);
		this.context = context;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A null listener or a false return falls through to the default dispatch, so focused
		// children still receive the key.
		if ((mWindowKeyListener != null)
				&& (mWindowKeyListener.onKey(this, event.getKeyCode(), event))) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private OnKeyListener mWindowKeyListener;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
}
