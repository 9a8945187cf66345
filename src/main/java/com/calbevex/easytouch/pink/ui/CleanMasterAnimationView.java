/*
 * An ImageView with only the two inflation constructors, holding a 600ms duration, a 580ms frame
 * delay and a Handler.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CleanMasterAnimationView extends ImageView {
	
	private final static String TAG = CleanMasterAnimationView.class.getSimpleName();
	
	private long duration = (long)600;
	private long frameDelay = (long) 580;
	/**
	 * Created during construction, so it binds to the constructing thread's Looper.
	 */
	private Handler handler = new Handler(); 
	
	public CleanMasterAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CleanMasterAnimationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}
