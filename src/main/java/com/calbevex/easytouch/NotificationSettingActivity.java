/*
 * Edits how the app's notification behaves, kept as one of three types in NotificationStore. The
 * three check boxes act as one choice: checking a box unchecks the other two and stores its type.
 * Other buttons open an explanation screen, open the custom notification settings, or go back.
 */
package com.calbevex.easytouch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.notification.NotificationStore;
import com.calbevex.simpletools.common.BaseActivity;

public class NotificationSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CheckBox cb_fn_none;
	private CheckBox cb_fn_main_ac;
	private CheckBox cb_fn_custom;

	/**
	 * Closes with the slide_left_in / slide_right_out transition in place of the default one.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only a check changes the store. The setChecked(false) calls below run this method again
		// with isChecked false and return at once. Unchecking a box by hand leaves all three
		// unchecked while the stored type stays as it was.
		if (isChecked) {
			int id = buttonView.getId();
			if (id == R.id.cb_fn_none) {
				cb_fn_main_ac.setChecked(false);
				cb_fn_custom.setChecked(false);
				NotificationStore.getInstance(getApplicationContext()).setNotificationType(1);

			} else if (id == R.id.cb_fn_main_ac) {
				cb_fn_none.setChecked(false);
				cb_fn_custom.setChecked(false);
				NotificationStore.getInstance(getApplicationContext()).setNotificationType(2);

			} else if (id == R.id.cb_fn_custom) {
				cb_fn_none.setChecked(false);
				cb_fn_main_ac.setChecked(false);
				NotificationStore.getInstance(getApplicationContext()).setNotificationType(3);

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_question:
			Intent intent = new Intent(getApplicationContext(),
					ExplainNotificationNoneActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_custom_notification_setting:
			Intent intent2 = new Intent(getApplicationContext(),
					CustomNotificationSettingActivity.class);
			startActivity(intent2);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_setting);
		findViewById(R.id.btn_topbar_back).setOnClickListener(
				new BackClickListener(this));
		findViewById(R.id.btn_custom_notification_setting)
				.setOnClickListener(this);
		cb_fn_none = (CheckBox) findViewById(R.id.cb_fn_none);
		cb_fn_main_ac = (CheckBox) findViewById(R.id.cb_fn_main_ac);
		cb_fn_custom = (CheckBox) findViewById(R.id.cb_fn_custom);
		// An unknown stored value leaves all three boxes unchecked.
		int notiType = NotificationStore.getInstance(getApplicationContext()).getNotificationType();

		// 1: none, 2: same as main activity, 3: custom
		if (notiType == 1) {
			cb_fn_none.setChecked(true);
		} else if (notiType == 2) {
			cb_fn_main_ac.setChecked(true);
		} else if (notiType == 3) {
			cb_fn_custom.setChecked(true);
		}
		// The listeners are attached after the saved type is shown, so showing it does not write
		// it back to the store.
		cb_fn_none.setOnCheckedChangeListener(this);
		cb_fn_main_ac.setOnCheckedChangeListener(this);
		cb_fn_custom.setOnCheckedChangeListener(this);
		findViewById(R.id.iv_question).setOnClickListener(this);
	}
}
