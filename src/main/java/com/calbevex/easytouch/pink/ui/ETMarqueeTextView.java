/*
 * A TextView whose isFocused always returns true, so focus-dependent TextView behaviour such as
 * marquee ellipsizing acts as if the view were focused.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ETMarqueeTextView extends TextView {
	private boolean focused = true;
	
	public ETMarqueeTextView(Context context) {
		super(context);
	}
	
	public ETMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ETMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isFocused() {
		return focused;
	}
}
