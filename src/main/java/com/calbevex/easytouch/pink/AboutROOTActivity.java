/*
 * Shows the activity_about_root layout and does nothing else except finish the activity when the
 * top-bar back button is tapped.
 */
package com.calbevex.easytouch.pink;

import android.os.Bundle;
import android.view.View;

import com.calbevex.simpletools.common.BaseActivity;

public class AboutROOTActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_root);
		findViewById(R.id.btn_topbar_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

}
