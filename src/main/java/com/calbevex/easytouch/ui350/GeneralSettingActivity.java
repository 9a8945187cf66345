/*
 * Builds a settings screen where clicking a row flips its checkbox and stores the new value
 * through a static AssistiveTouchLogic setter. Some rows also notify EasyTouchService by starting,
 * stopping, restarting or broadcasting to it. Each handler takes the new value from its checkbox,
 * not from storage, so box and stored flag stay in step only while this screen alone changes them.
 * The screen-off row enables or disables the smart-hide row, both at creation and on each toggle.
 * Navigation rows, the vendor-specific initial-setting row and the bottom bar go to the activity's
 * own onClick.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.ui.SuiCustomBottomBar;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.simpletools.common.BaseActivity;

public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Kept as a field, but only used to register this activity as its click listener, so
	 * bottom-bar clicks arrive in onClick(View).
	 */
	private SuiCustomBottomBar bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_general_setting);
		
		// ********************************** Bottom Bar ********************************
		bottomBar = (SuiCustomBottomBar)findViewById(R.id.bottom_bar);
		bottomBar.setListener(this);
		
		// Enable
		final CheckBox enableChkbox = (CheckBox)findViewById(R.id.cb_et_enable);
		RelativeLayout enableRL = (RelativeLayout)findViewById(R.id.rl_et_enabled);
		AssistiveTouchLogic.getInstance();
		boolean enable = AssistiveTouchLogic.isAssistiveTouchEnabled();
		// Sets the box from the stored flag before any listener exists, so this initial setChecked
		// triggers no side effects.
		enableChkbox.setChecked(enable);
		enableRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The whole row is the click target; the new value is the negation of the box's
				// current state, e.g. unchecked becomes true and is then written back to the box.
				boolean enable = !enableChkbox.isChecked();
				enableChkbox.setChecked(enable);

				AssistiveTouchLogic.getInstance();
				AssistiveTouchLogic.setAssistiveTouchEnabled(enable);
				Intent intent = new Intent(getApplicationContext(), EasyTouchService.class);
				// Enabling starts the service and then binds to it; disabling stops it and then
				// unbinds. Both paths use the application context, which outlives this activity.
				if(enable) {
					getApplicationContext().startService(intent);
					Application.bindEasyTouchService(getApplicationContext());
					MobclickAgent.onEvent(getApplicationContext(), "show_pannel");
				} else {
					getApplicationContext().stopService(intent);
					Application.unbindEasyTouchService(getApplicationContext());
					MobclickAgent.onEvent(getApplicationContext(), "hide_pannel");
				}
				
				// Sent on every toggle, in addition to the show or hide event above.
				MobclickAgent.onEvent(getApplicationContext(), "change_general");
			}
		});
		
		// Auto open
		final CheckBox autoOpenChkbox = (CheckBox)findViewById(R.id.cb_auto_open);
		RelativeLayout autoOpenRL = (RelativeLayout)findViewById(R.id.rl_auto_open);
		AssistiveTouchLogic.getInstance();
		// Each creation stores auto-open as enabled and checks the box without reading the stored
		// value. The row is hidden further down, so this handler only runs if that visibility
		// changes.
		AssistiveTouchLogic.setAutoOpenEnabled(getApplicationContext(), true);
		AssistiveTouchLogic.getInstance();
		boolean autoOpenEnable = true;
		autoOpenChkbox.setChecked(autoOpenEnable);
		autoOpenRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean enable = !autoOpenChkbox.isChecked();
				autoOpenChkbox.setChecked(enable);
				
				AssistiveTouchLogic.getInstance();
				AssistiveTouchLogic.setAutoOpenEnabled(getApplicationContext(), enable);
			}
		});
		
		RelativeLayout smartHideRL = (RelativeLayout)findViewById(R.id.rl_smart_hide);
		CheckBox smartHideChkbox = (CheckBox)findViewById(R.id.cb_smart_hide);
		final TextView smartHideTitleTv = (TextView)findViewById(R.id.tv_smart_hide_title);
		final TextView smartHideDescTv = (TextView)findViewById(R.id.tv_smart_hide_content);
		
		RelativeLayout hideWhenScOffRL = (RelativeLayout)findViewById(R.id.rl_hide_when_screen_off);
		// Final aliases so the screen-off listener can capture the smart-hide row and checkbox.
		final RelativeLayout finalSmartHideRL = smartHideRL;
		final CheckBox finalSmartHideChkbox = smartHideChkbox;
		final CheckBox hideWhenScOffChkbox = (CheckBox)findViewById(R.id.cb_hide_when_screen_off);
		AssistiveTouchLogic.getInstance();
		// The box is set from the show-when-screen-off flag, while the click handler writes the
		// negated checked state through setHideWhenScreenOff.
		boolean hideWhenScOffEnable = AssistiveTouchLogic.isShowWhenScreenOff();
		hideWhenScOffChkbox.setChecked(hideWhenScOffEnable);
		hideWhenScOffRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean enable = !hideWhenScOffChkbox.isChecked();
				hideWhenScOffChkbox.setChecked(enable);
				
				// Checking the screen-off box greys out the smart-hide row, e.g. its title
				// switches to the text_title color and its description to smart_show_desc.
				// Unchecking restores the text_main color and smart_hide_desc. This duplicates the
				// initial-state block further down; keep both in step.
				if(enable) {
					finalSmartHideRL.setEnabled(false);
					finalSmartHideChkbox.setEnabled(false);
					smartHideTitleTv.setTextColor(getResources().getColor(R.color.text_title));
					smartHideDescTv.setText(getResources().getString(R.string.smart_show_desc));
				} else {
					finalSmartHideRL.setEnabled(true);
					finalSmartHideChkbox.setEnabled(true);
					smartHideTitleTv.setTextColor(getResources().getColor(R.color.text_main));
					smartHideDescTv.setText(getResources().getString(R.string.smart_hide_desc));
				}
				
				AssistiveTouchLogic.getInstance();
				// stores the checkbox state from before the toggle
				AssistiveTouchLogic.setHideWhenScreenOff(!enable);
				// This setting is applied by restarting the service, whereas smart hide below is
				// applied by broadcast.
				SystemIntents.restartEasyTouchService(getApplicationContext());
				
				MobclickAgent.onEvent(getApplicationContext(), "change_general");
			}
		});
		
		// Smart hide
		final CheckBox finalSmartHideChkbox1 = smartHideChkbox;
		AssistiveTouchLogic.getInstance();
		boolean smartHideEnable = AssistiveTouchLogic.isSmartHide();
		smartHideChkbox.setChecked(smartHideEnable);
		smartHideRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean enable = !finalSmartHideChkbox1.isChecked();
				finalSmartHideChkbox1.setChecked(enable);
				
				AssistiveTouchLogic.getInstance();
				AssistiveTouchLogic.setSmartHide(enable);
				// Sent through the activity context, unlike the optional-position broadcast, which
				// goes through the application context.
				sendBroadcast(new Intent(EasyTouchService.ACTION_SMART_HIDE_CHANGED));
				
				MobclickAgent.onEvent(getApplicationContext(), "change_general");
			}
		});
		
		// Smart hide is unavailable while the screen-off option is checked
		if (hideWhenScOffChkbox.isChecked()) {
			smartHideRL.setEnabled(false);
			smartHideChkbox.setEnabled(false);
			
			smartHideTitleTv.setTextColor(getResources().getColor(R.color.text_title));
			smartHideDescTv.setText(getResources().getString(R.string.smart_show_desc));
		} else {
			smartHideRL.setEnabled(true);
			smartHideChkbox.setEnabled(true);
			
			smartHideTitleTv.setTextColor(getResources().getColor(R.color.text_main));
			smartHideDescTv.setText(getResources().getString(R.string.smart_hide_desc));
		}
		
		// Smart displacement
		RelativeLayout smartDisplacementRL = (RelativeLayout)findViewById(R.id.rl_smart_displacement);
		final CheckBox smartDisplacementChkbox = (CheckBox)findViewById(R.id.cb_smart_displacement);
		AssistiveTouchLogic.getInstance();
		boolean smartDisplacementEnable = AssistiveTouchLogic.isSmartDisplacement();
		smartDisplacementChkbox.setChecked(smartDisplacementEnable);
		smartDisplacementRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean enable = !smartDisplacementChkbox.isChecked();
				smartDisplacementChkbox.setChecked(enable);
				
				AssistiveTouchLogic.getInstance();
				// Only persisted; no broadcast or service restart follows, unlike the neighbouring
				// rows.
				AssistiveTouchLogic.setSmartDisplacement(enable);
				
				MobclickAgent.onEvent(getApplicationContext(), "change_general");
			}
		});
		
		// Optional position
		RelativeLayout optionalPositionRL = (RelativeLayout)findViewById(R.id.rl_optional_position);
		final CheckBox optionalPositionChkbox = (CheckBox)findViewById(R.id.cb_optional_position);
		AssistiveTouchLogic.getInstance();
		boolean optionalPosEnable = AssistiveTouchLogic.isOptionalPosition();
		optionalPositionChkbox.setChecked(optionalPosEnable);
		optionalPositionRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean enable = !optionalPositionChkbox.isChecked();
				optionalPositionChkbox.setChecked(enable);
				
				AssistiveTouchLogic.getInstance();
				AssistiveTouchLogic.setOptionalPosition(enable);
				
				// Broadcasts EasyTouchService.ACTION_ALARM after storing the new optional-position
				// value.
				Intent intent = new Intent(EasyTouchService.ACTION_ALARM);
				getApplicationContext().sendBroadcast(intent);
				
				MobclickAgent.onEvent(getApplicationContext(), "change_general");
			}
		});
		
		findViewById(R.id.lay_notification).setOnClickListener(this);
		// show the initial setting entry on EMUI, MIUI and Flyme
		boolean initSettingEnable = !TextUtils.isEmpty(VendorUtils.getEmuiVersion())
				|| VendorUtils.isXiaomi() || VendorUtils.getDisplayNormalized().contains("flymeos3") ||
				VendorUtils.getDisplayNormalized().contains("flymeos4") || VendorUtils.getDisplayNormalized().contains("flyme5");
		// The row and the view with id view share the same visibility. Both are gone unless the
		// EMUI version is non-empty, the device is Xiaomi, or the normalized display string
		// contains one of the three Flyme tags.
		View v = findViewById(R.id.lay_initial_setting);
		v.setVisibility(initSettingEnable? View.VISIBLE : View.GONE);
		v.setOnClickListener(this);
		findViewById(R.id.view).setVisibility(initSettingEnable? View.VISIBLE : View.GONE);
		// Hides the auto-open row even though its listener and stored value were set up above.
		autoOpenRL.setVisibility(View.GONE);
		
		findViewById(R.id.lay_display).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both bottom-bar ids close the screen; finish() adds the fade.
		case R.id.BTN_bottom_back:
		case R.id.Bottom_bar:
			GeneralSettingActivity.this.finish();
			break;
		case R.id.lay_notification:
			startActivity(new Intent(getApplicationContext(), NotificationSettingActivity350.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.lay_initial_setting:
			// Branches are tried in order EMUI, Xiaomi, Flyme, and each passes a different code to
			// InitialSettingActivity.launch. For example, a Xiaomi device without MIUI V6 and
			// without an EMUI version launches with 21. If nothing matches, the click does
			// nothing.
			if(VendorUtils.getEmuiVersion() != null) //HUAWEI EUMI
				InitialSettingActivity.launch(GeneralSettingActivity.this, 20);
			else if(VendorUtils.isXiaomi()) {
				if(VendorUtils.isMiuiV6())
					InitialSettingActivity.launch(GeneralSettingActivity.this, 22);
				else
					InitialSettingActivity.launch(GeneralSettingActivity.this, 21);
			} else if(VendorUtils.getDisplayNormalized().contains("flymeos3") ||
					VendorUtils.getDisplayNormalized().contains("flymeos4") ||
					VendorUtils.getDisplayNormalized().contains("flyme5")) {
				InitialSettingActivity.launch(GeneralSettingActivity.this, 23);
			}
			break;
		case R.id.lay_display:
			startActivity(new Intent(this, DisplaySettingActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
