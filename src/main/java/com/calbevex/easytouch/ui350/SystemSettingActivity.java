/*
 * Menu screen whose rows open one of four settings screens (general, display, advanced or about),
 * each with a fade transition. All rows and the bottom bar report to onClick, which switches on
 * the view id. The bottom bar's back button or bar closes the screen through finish, which is
 * overridden to fade out as well.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.SuiCustomBottomBar;
import com.calbevex.simpletools.common.BaseActivity;

public class SystemSettingActivity extends BaseActivity implements OnClickListener {
	
	private LinearLayout generalButton;
	private LinearLayout displayButton;
	private LinearLayout advancedButton;
	private LinearLayout aboutButton;
	private SuiCustomBottomBar bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settting_system);
		
		bottomBar=(SuiCustomBottomBar) findViewById(R.id.bottom_bar);
        displayButton=(LinearLayout) findViewById(R.id.tv_setting_display);
        aboutButton=(LinearLayout) findViewById(R.id.tv_setting_about);
        generalButton=(LinearLayout) findViewById(R.id.tv_setting_general);
        advancedButton=(LinearLayout) findViewById(R.id.tv_setting_advanced);
        //set onclick
        bottomBar.setListener(SystemSettingActivity.this);
        advancedButton.setOnClickListener(this);
        displayButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        generalButton.setOnClickListener(this);
	}

	/**
	 * Each row starts its screen and leaves this one open beneath it; only the bottom bar ids
	 * finish this activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_setting_general:
			Intent intent_general=new Intent(SystemSettingActivity.this, GeneralSettingActivity.class);
			startActivity(intent_general);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.tv_setting_display:
			Intent intent_display=new Intent(SystemSettingActivity.this, DisplaySettingActivity.class);
			startActivity(intent_display);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.tv_setting_advanced:
			Intent intent_advanced=new Intent(SystemSettingActivity.this, AdvanceSettingActivity.class);
			startActivity(intent_advanced);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.tv_setting_about:
			Intent intent_about=new Intent(SystemSettingActivity.this, AboutSettingActivity.class);
			startActivity(intent_about);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.BTN_bottom_back:
		case R.id.Bottom_bar:
            finish();
        default:
            break;
		}
	}
	/**
	 * Applies the fade exit animation on every call to finish, including the one from the bottom
	 * bar.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
