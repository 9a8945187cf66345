/*
 * Shows the action bound to each of three gestures on the floating button: single click, double
 * click and long click, coded as 1, 2 and 3. Tapping a row opens GestureSelectActivity with that
 * code as the "type" extra. Labels reload in onResume, so the new choice shows on return.
 */
package com.calbevex.easytouch.pink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.simpletools.common.BaseActivity;

public class GestureActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.lay_custom_action_click).setOnClickListener(this);
		findViewById(R.id.lay_custom_action_double_click).setOnClickListener(this);
		findViewById(R.id.lay_custom_action_long_click).setOnClickListener(this);

		findViewById(R.id.btn_topbar_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateClickAction();
	}

	private void updateClickAction() {
		TextView tvActionClick = (TextView) findViewById(R.id.tv_action_one_click);
		// The codes 1, 2 and 3 here must match the "type" values that onClick sends.
		ActionItem action = AssistiveTouchLogic.loadClickAction(1);
		tvActionClick.setText(action.getLabel(getApplicationContext()));

		TextView tvActionDoubleClick = (TextView) findViewById(R.id.tv_action_double_click);
		action = AssistiveTouchLogic.loadClickAction(2);
		tvActionDoubleClick.setText(action.getLabel(getApplicationContext()));

		TextView tvActionLongClick = (TextView) findViewById(R.id.tv_action_long_click);
		action = AssistiveTouchLogic.loadClickAction(3);
		tvActionLongClick.setText(action.getLabel(getApplicationContext()));
	}

	@Override
	public void onClick(View v) {
		// An id outside the three cases still starts the selector, without a "type" extra, and
		// GestureSelectActivity reads that as 0.
		Intent intent = new Intent(getApplicationContext(), GestureSelectActivity.class);
		switch (v.getId()) {
		case R.id.lay_custom_action_click:
			intent.putExtra("type", 1);
			break;
		case R.id.lay_custom_action_double_click:
			intent.putExtra("type", 2);
			break;
		case R.id.lay_custom_action_long_click:
			intent.putExtra("type", 3);
			break;

		default:
			break;
		}
		startActivity(intent);
	}
}
