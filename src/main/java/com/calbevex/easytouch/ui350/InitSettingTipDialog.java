/*
 * Shows a tip dialog whose "go set" button picks a fixed setting-type code from device brand and
 * ROM checks, then opens InitialSettingActivity with that code. One static instance is created on
 * first use and reused by later showDialog calls. Each button reports an "init_setting" analytics
 * event and then dismisses.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.easytouch.pink.util.ResourceUtil;

public final class InitSettingTipDialog extends HomeKeyDialog  implements
		View.OnClickListener {
	
	/**
	 * Creates the dialog only once. Later calls show the same instance, which keeps the context
	 * passed the first time.
	 */
	public static void showDialog(Context context) {
		if(instance == null){
			instance = new InitSettingTipDialog(context);
		}
		instance.show();
	}

	private static InitSettingTipDialog instance;
	
	private Context context;

	private InitSettingTipDialog(Context context) {
		super(context, ResourceUtil.getIdentifier(context, "style", "MyDialog"));
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		setContentView(R.layout.dialog_initsetting_tip);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_goset).setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {
		// Calls dismiss after the default back handling.
		super.onBackPressed();
		dismiss();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			AnalyticsTracker.reportEventWithType(context, "init_setting", "repair_setting");
			dismiss();
			break;
		case R.id.btn_goset:
			String rom_version = VendorUtils
					.getOppoRomVersion().toLowerCase();
			// The checks run in order and the first match wins, so a device matching several
			// checks gets only the earliest code.
			if (VendorUtils.getBrandLowerCase()
					.contains("htc")) {
				InitialSettingActivity
						.launch(context,
								32);
			} else if (VendorUtils.isSamsungAndroid5()) {// 5.0三星手机要增加5.0的设置
				int samsungAndroid5Type = 0;
				if (VendorUtils.hasSamsungMemoryManager(context)) {
					samsungAndroid5Type = 101;
				} else if (VendorUtils.hasSamsungSmActivity(context)) {
					samsungAndroid5Type = 102;
				}
				// If neither component check matches, nothing is launched, but the event is still
				// reported and the dialog closed.
				if (samsungAndroid5Type != 0) {
					InitialSettingActivity.launch(
							context,
							samsungAndroid5Type);
				}
			} else if (rom_version != null
					&& (rom_version
							.contains("v2") || rom_version
							.contains("v3"))) {// oppo手机要判断主版本
				// The version string is tested for "v2" before "v3", so a string containing both
				// gets code 103.
				if (rom_version
						.contains("v2")) {
					InitialSettingActivity
							.launch(context,
									103);
				} else if (rom_version
						.contains("v3")) {
					InitialSettingActivity
							.launch(context,
									104);
				}

			} else if (VendorUtils.getEmuiVersionName()!=null) {// 华为手机要单独判断
				InitialSettingActivity
						.launch(context,
								20);
			} else if (VendorUtils.isXiaomi()) {// 对于小米手机
				if (VendorUtils.isMiuiV6()) {
					InitialSettingActivity
							.launch(context,
									22);
				} else {
					InitialSettingActivity
							.launch(context,
									21);
				}
			} else if (VendorUtils.getDisplayNormalized()
					.contains("flymeos3")
					|| VendorUtils.getDisplayNormalized()
							.contains("flymeos4") || VendorUtils.getDisplayNormalized()
							.contains("flyme5")) {
				InitialSettingActivity
						.launch(context,
								23);
			}
			// Reached after any branch, including when no check matched; in that case the button
			// only reports and dismisses.
			AnalyticsTracker.reportEventWithType(context, "init_setting", "repair_cancel");
			dismiss();
			break;
		default:
			break;
		}
	}
}
