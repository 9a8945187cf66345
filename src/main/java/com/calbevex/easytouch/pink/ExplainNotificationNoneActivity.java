/*
 * Shows a static explanatory screen from its layout, with no listeners or state of its own.
 */
package com.calbevex.easytouch.pink;

import android.os.Bundle;

import com.calbevex.simpletools.common.BaseActivity;

public class ExplainNotificationNoneActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain_notification_none);
	}
}
