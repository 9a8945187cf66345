/*
 * Footer for a pull-up list that shows either a hint text or a progress bar, driven by an integer
 * state; its bottom margin is the gap the owning list stretches while the user drags. initView
 * inflates the content, attaches it and prepares two rotation animations. setState switches which
 * view is visible and sets the hint. The margin getter and setter work on the content's
 * LinearLayout params.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;

public class XFooterView extends LinearLayout{

	// 0 normal, 1 ready, 2 loading, 3 no more data
	private int state;
	/**
	 * Package-visible so XListView can change the content's height directly.
	 */
	View contentView;

	private View progressBar;
	private TextView hintText;

	private final int rotationDuration = 180;
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	public XFooterView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}

	public XFooterView(Context context){
		super(context);
		initView(context);
	}

	/**
	 * init footer view
	 */
	private void initView(Context context){
		state = 0;
		contentView = LayoutInflater.from(context).inflate(R.layout.vw_footer, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		addView(contentView);

		progressBar = contentView.findViewById(R.id.footer_progressbar);
		hintText = (TextView) contentView.findViewById(R.id.footer_hint_text);

		// Half-turn rotations about the view's centre, held at their end angle by setFillAfter.
		rotateUpAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(rotationDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(rotationDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	public void setState(int state){
		// Calls with the current state do nothing, so the hint is not reset on every move event.
		if(state == this.state){
			return;
		}

		// Only state 2 shows the progress bar; every other state shows the hint instead.
		if(state == 2){
			progressBar.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.INVISIBLE);
		}else{
			hintText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch(state){
			case 0:
				hintText.setText("");
				break;
			case 1:
				if(this.state != 1){
				}
				break;
			case 2:
				break;
			case 3:
				hintText.setText(R.string.morethemes_nomore);
				break;
		}
		// Stored last so the checks above compare against the previous state.
		this.state = state;
	}

	public void setBottomMargin(int height){
		// Negative heights are ignored and leave the margin unchanged; zero is allowed and removes
		// the gap.
		if(height < 0) return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin(){
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;

	}
}
