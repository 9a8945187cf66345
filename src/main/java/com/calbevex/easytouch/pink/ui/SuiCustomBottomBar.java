package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;

/**
 * The bar of the 3.x settings screens: a back button, the screen's title and a set button. The
 * screens handle its clicks by id: Bottom_bar for the bar, BTN_bottom_back for the back button.
 */
public class SuiCustomBottomBar extends LinearLayout {
	private final View bar;
	private final View backButton;
	private final TextView titleText;
	private final View setButton;

	public SuiCustomBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sui_custom_bottom_bar, this, true);
		bar = findViewById(R.id.Bottom_bar);
		backButton = findViewById(R.id.BTN_bottom_back);
		titleText = (TextView) findViewById(R.id.tv_bottom_title);
		setButton = findViewById(R.id.btn_bottom_set);
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	/** Clicks on the bar and on its back button both go to the listener. */
	public void setListener(View.OnClickListener listener) {
		bar.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
	}

	public void setBackClickListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setSetVisibility(int visibility) {
		setButton.setVisibility(visibility);
	}
}
