/*
 * Settings hub screen that sends each row tap to a sub-screen and returns to ClientMainActivity on
 * exit. onCreate binds four rows and the bottom bar to onClick. The panel, feedback and help rows
 * open GestureSettingActivity, GeneralSettingActivity and AdvanceSettingActivity; the system row
 * opens notification settings through GuideNotificationDialog. Leaving by Back or the bottom bar
 * starts ClientMainActivity and finishes, and finish is overridden so these exits use the fade
 * animation.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.messagenotification.popup.GuideNotificationDialog;
import com.calbevex.easytouch.pink.ui.SuiCustomBottomBar;
import com.calbevex.simpletools.common.BaseActivity;

import java.util.HashMap;

public class SettingAcitivity extends BaseActivity implements OnClickListener {
	
	private LinearLayout helpButton;
    private LinearLayout systemButton;
    private LinearLayout panelButton;
    private RelativeLayout feedbackButton;
    private SuiCustomBottomBar bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settting);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		panelButton = (LinearLayout) findViewById(R.id.tv_setting_panel);
        systemButton = (LinearLayout) findViewById(R.id.tv_setting_system);
        feedbackButton = (RelativeLayout) findViewById(R.id.tv_setting_feedback);
        helpButton = (LinearLayout) findViewById(R.id.tv_setting_help);
        bottomBar=(SuiCustomBottomBar) findViewById(R.id.bottom_bar);
        bottomBar.setTitleText(R.string.settings);
        //apply onclick
        panelButton.setOnClickListener(this);
        systemButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        bottomBar.setListener(this);
	}

	/**
	 * The system row also logs a notice_setting analytics event with type "main" after opening the
	 * settings. The two bottom bar ids fall through to the default break after finishing, which
	 * does nothing more.
	 */
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
	        case R.id.tv_setting_panel:
	        	Intent intent_panel=new Intent(SettingAcitivity.this, GestureSettingActivity.class);
	    		startActivity(intent_panel);
	    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	            break;
	        case R.id.tv_setting_system:
	        	GuideNotificationDialog.openNotifySettings(this);
        		HashMap<String, String> property_setting_notice=new HashMap<String, String>();
        		property_setting_notice.put("type", "main");
        		MobclickAgent.onEvent(getApplicationContext(), "notice_setting", property_setting_notice);
	            break;
	        case R.id.tv_setting_feedback:
	        	Intent intent_feedback=new Intent(SettingAcitivity.this, GeneralSettingActivity.class);
	    		startActivity(intent_feedback);
	    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	            break;
	        case R.id.tv_setting_help:
	        	Intent intent_help=new Intent(SettingAcitivity.this, AdvanceSettingActivity.class);
	    		startActivity(intent_help);
	    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	            break;
	        case R.id.BTN_bottom_back:
	        case R.id.Bottom_bar:
	        	Intent intent=new Intent(SettingAcitivity.this, ClientMainActivity.class);
				startActivity(intent);
				finish();
	        default:
	            break;
	        }
	}
	
	/**
	 * Back always starts ClientMainActivity before finishing, instead of returning to whatever lay
	 * beneath this screen.
	 */
	@Override
    public void onBackPressed() {
        Intent mintent=new Intent(SettingAcitivity.this, ClientMainActivity.class);
		startActivity(mintent);
		this.finish();
    }
	
	/**
	 * Applies the fade after super.finish so the exit uses it instead of the default animation.
	 */
	@Override
    public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
}
