/*
 * Shows a list of device-specific setting rows chosen by the integer type extra. Tapping a row
 * opens the matching system or vendor screen and then shows a tip over it. launch starts the
 * activity with that extra from any context. onCreate switches on type to set the visibility of
 * each row and divider and to attach this activity as click listener to its rows. onClick opens
 * the target screen and posts a delayed message. handleMessage maps that message's code to a tip,
 * shown through ETGuildTipActivity.showTip or through the GuideTipDialog kept in tipDialog.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.Logger;

/**
 * @ClassName InitialSettingActivity
 * @Description 初始化设置，根据不同机型显示需要设置的列表
 */
public class InitialSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String logTag = InitialSettingActivity.class
			.getSimpleName();
	// 类型，代表查看哪个品牌的设置窗口
	private int type;

	/**
	 * Created lazily in handleMessage for codes 27 and 29 and then reused. The code passed when it
	 * is first built stays with it for later shows.
	 */
	private GuideTipDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_setting);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		// A missing extra gives 0.
		type = getIntent().getIntExtra("type", 0);

		// finish only schedules the close, so the switch below still runs; 0 matches no case and
		// reaches default.
		if (type == 0) {
			finish();
		}

		// Each case sets the rows and dividers it handles; any row or divider a case leaves alone
		// keeps its visibility from activity_initial_setting.
		switch (type) {
		// Shows the protected-apps row and the autostart row with both of their dividers, and
		// makes both rows clickable.
		case 20:
			findViewById(R.id.lay_initial_setting_miui6).setVisibility(
					View.GONE);
			findViewById(R.id.lay_initial_setting_miui5).setVisibility(
					View.GONE);
			findViewById(R.id.lay_initial_setting_emui_protect).setVisibility(
					View.VISIBLE);
			findViewById(R.id.divider_emui).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_emui_auto).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_meizu3).setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_emui_autostart)
			.setVisibility(View.VISIBLE);
			findViewById(R.id.lay_initial_setting_meizu3_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_meizu3_autostart)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_autostart)
					.setVisibility(View.GONE);

			findViewById(R.id.lay_initial_setting_emui_protect)
					.setOnClickListener(this);
			findViewById(R.id.lay_initial_setting_emui_autostart)
					.setOnClickListener(this);
			break;
		// Leaves only the row that opens the app permissions screen, with its divider.
		case 21:
			findViewById(R.id.lay_initial_setting_miui6).setVisibility(
					View.GONE);
			findViewById(R.id.lay_initial_setting_miui5).setVisibility(
					View.VISIBLE);
			findViewById(R.id.lay_initial_setting_emui_protect).setVisibility(
					View.GONE);
			findViewById(R.id.divider_emui).setVisibility(View.GONE);
			findViewById(R.id.divider_meizu3).setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_emui_autostart)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_meizu3_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_meizu3_autostart)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_autostart)
					.setVisibility(View.GONE);

			findViewById(R.id.divider_miui5).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_initial_setting_miui5).setOnClickListener(
					this);
			break;
		// Leaves only the row that opens the permission center, with its divider.
		case 22:
			findViewById(R.id.lay_initial_setting_miui6).setVisibility(
					View.VISIBLE);
			findViewById(R.id.lay_initial_setting_miui5).setVisibility(
					View.GONE);
			findViewById(R.id.lay_initial_setting_emui_protect).setVisibility(
					View.GONE);
			findViewById(R.id.divider_emui).setVisibility(View.GONE);
			findViewById(R.id.divider_meizu3).setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_emui_autostart)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_meizu3_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_meizu3_autostart)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_autostart)
					.setVisibility(View.GONE);

			findViewById(R.id.divider_miui6).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_initial_setting_miui6).setOnClickListener(
					this);
			break;
		case 23:
			findViewById(R.id.lay_initial_setting_miui6).setVisibility(
					View.GONE);
			findViewById(R.id.lay_initial_setting_miui5).setVisibility(
					View.GONE);
			findViewById(R.id.lay_initial_setting_emui_autostart)
			.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_emui_protect).setVisibility(
					View.GONE);
			findViewById(R.id.divider_emui).setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_autostart)
					.setVisibility(View.GONE);

			// The normalized display string picks the row set. One version family gets both rows
			// and the divider, another gets only the autostart row, and any other hides the
			// protect row and its divider.
			if (VendorUtils.getDisplayNormalized().contains("flymeos4")
					|| VendorUtils.getDisplayNormalized().contains("flyme5")) {
				findViewById(R.id.lay_initial_setting_meizu3_protect)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.lay_initial_setting_meizu3_protect)
						.setOnClickListener(this);
				findViewById(R.id.lay_initial_setting_meizu3_autostart)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.divider_meizu3).setVisibility(View.VISIBLE);

			} else if (VendorUtils.getDisplayNormalized().contains("flymeos3")) {
				findViewById(R.id.lay_initial_setting_meizu3_autostart)
						.setVisibility(View.VISIBLE);

			} else {
				findViewById(R.id.lay_initial_setting_meizu3_protect)
						.setVisibility(View.GONE);

				findViewById(R.id.divider_meizu3).setVisibility(View.GONE);
			}
			findViewById(R.id.divider_meizu3_autostart)
					.setVisibility(View.VISIBLE);

			// Listeners go on both rows in every branch; a row set to GONE takes no taps.
			findViewById(R.id.lay_initial_setting_meizu3_protect)
					.setOnClickListener(this);
			findViewById(R.id.lay_initial_setting_meizu3_autostart)
					.setOnClickListener(this);
			break;
		// Both codes reuse the protect row alone, without the autostart row or its divider.
		// onClick tells 101 from 102 to pick which memory screen to open.
		case 101:
		case 102:
			findViewById(R.id.lay_initial_setting_miui6).setVisibility(
					View.GONE);
			findViewById(R.id.lay_initial_setting_miui5).setVisibility(
					View.GONE);
			findViewById(R.id.lay_initial_setting_emui_protect).setVisibility(
					View.VISIBLE);
			findViewById(R.id.divider_emui).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_emui_auto).setVisibility(View.GONE);
			findViewById(R.id.divider_meizu3).setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_emui_autostart)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_meizu3_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_meizu3_autostart)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_autostart)
					.setVisibility(View.GONE);

			findViewById(R.id.lay_initial_setting_emui_protect)
					.setOnClickListener(this);
			break;
		// Adds the battery row and then falls into case 103, so 104 shows everything 103 does plus
		// that row.
		case 104:
			findViewById(R.id.divider_coloros2_battery).setVisibility(
					View.VISIBLE);
			findViewById(R.id.lay_initial_setting_coloros2_battery)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.lay_initial_setting_coloros2_battery)
					.setOnClickListener(this);
			// falls through
		case 103:
			findViewById(R.id.lay_initial_setting_miui6).setVisibility(
					View.GONE);
			findViewById(R.id.lay_initial_setting_miui5).setVisibility(
					View.GONE);
			findViewById(R.id.lay_initial_setting_emui_autostart)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_emui_protect).setVisibility(
					View.GONE);
			findViewById(R.id.divider_emui).setVisibility(View.GONE);
			findViewById(R.id.divider_meizu3).setVisibility(View.GONE);

			findViewById(R.id.divider_coloros2).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_coloros2_auto).setVisibility(
					View.VISIBLE);
			findViewById(R.id.lay_initial_setting_coloros2_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_coloros2_autostart)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_meizu3_protect)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_initial_setting_meizu3_autostart)
					.setVisibility(View.GONE);
			// These last calls run after the shared hiding above, so this group's rows end up
			// visible.
			findViewById(R.id.lay_initial_setting_coloros2_protect)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.lay_initial_setting_coloros2_autostart)
					.setVisibility(View.VISIBLE);

			findViewById(R.id.lay_initial_setting_coloros2_protect)
					.setOnClickListener(this);
			findViewById(R.id.lay_initial_setting_coloros2_autostart)
					.setOnClickListener(this);
			break;
		// Shows only the battery row and its divider; every other row keeps its layout visibility.
		case 32:
			findViewById(R.id.lay_initial_setting_htc_battery).setVisibility(
					View.VISIBLE);
			findViewById(R.id.divider_htc_battery)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.lay_initial_setting_htc_battery)
					.setOnClickListener(this);
			break;
		default:
			break;

		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
	 * activity, such as the application context.
	 */
	public static void launch(Context context, int type) {
		Intent intent = new Intent(context, InitialSettingActivity.class);
		intent.putExtra("type", type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each branch opens a screen first and then posts a code on handler with a 100 or 300 ms
		// delay, so the tip comes after the screen has been started.
		switch (v.getId()) {
		case R.id.lay_initial_setting_miui5:
			VendorUtils.openMiuiAppPermissions(getApplicationContext());
			handler.sendEmptyMessageDelayed(21, 100);
			break;
		case R.id.lay_initial_setting_miui6:
			VendorUtils.openMiuiPermissionCenter(getApplicationContext());
			handler.sendEmptyMessageDelayed(22, 100);
			break;
		case R.id.lay_initial_setting_emui_autostart:
			// handleMessage repeats this version test for code 20, so the tip matches whichever of
			// the two screens was opened.
			if (VendorUtils.getEmuiVersionName().contains("EMUI1.5")) {
				VendorUtils.openHuaweiPowerSaving(getApplicationContext());
			} else {
				VendorUtils.openHuaweiBootManager(getApplicationContext());
			}
			handler.sendEmptyMessageDelayed(20, 300);
			break;
		case R.id.lay_initial_setting_emui_protect:
			// Types 101 and 102 post their own type as the code, and handleMessage passes it
			// straight to showTip. Any other type takes the version-dependent branch and posts 19.
			if (type == 101 || type == 102) {
				if (type == 101) {
					VendorUtils.openSamsungMemoryManager(getApplicationContext());
				} else {
					VendorUtils.openSamsungSmRam(getApplicationContext());
				}
				handler.sendEmptyMessageDelayed(type, 300);
			} else {
				if (VendorUtils.getEmuiVersionName().contains("EMUI1.5")) {
					VendorUtils.openHuaweiPowerSaving(getApplicationContext());
				} else {
					VendorUtils.openHuaweiProtectedApps(getApplicationContext());
				}
				handler.sendEmptyMessageDelayed(19,
						300);
			}
			break;
		case R.id.lay_initial_setting_meizu3_protect:
			VendorUtils.openFlymeSecurityCenter(getApplicationContext());
			handler.sendEmptyMessageDelayed(24,
					300);
			break;
		case R.id.lay_initial_setting_meizu3_autostart:
			VendorUtils.openFlymeAppOps(getApplicationContext());
			handler.sendEmptyMessageDelayed(
					23, 300);
			break;
		case R.id.lay_initial_setting_coloros2_protect:
			// Type 103 toggles recent apps through RootActionController and posts dialog code 27.
			// Type 104 toggles only when SDK_INT is above Lollipop or the release string contains
			// 5.0.2, then posts 29. For example, SDK 21 with release 5.0.1 skips the toggle but
			// still posts 29, and a failed toggle is logged.
			if (type == 103) {
				try {
					RootActionController.getInstance();
					RootActionController.toggleRecentApps();
				} catch (Exception e) {
					Logger.logError(logTag, e);
					e.printStackTrace();
				}
				handler.sendEmptyMessageDelayed(
						27, 300);
			} else if (type == 104) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
						|| Build.VERSION.RELEASE.contains("5.0.2")) {
					try {
						RootActionController.getInstance();
						RootActionController.toggleRecentApps();
					} catch (Exception e) {
						Logger.logError(logTag, e);
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessageDelayed(
						29, 300);
			}
			break;
		case R.id.lay_initial_setting_coloros2_autostart:
			VendorUtils.openOppoSafeCenter(getApplicationContext());
			// The posted code equals the type, so any type other than 103 or 104 opens the screen
			// without a tip.
			if (type == 103) {
				handler.sendEmptyMessageDelayed(
						103, 300);
			} else if (type == 104) {
				handler.sendEmptyMessageDelayed(
						104, 300);
			}
			break;
		case R.id.lay_initial_setting_coloros2_battery:
			try {
				// Starts the power manager by action. If no activity handles it,
				// ActivityNotFoundException is caught and logged, and tip 30 is still posted.
				Intent intent = new Intent("com.coloros.action.powermanager");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				Logger.logError(logTag, e);
				e.printStackTrace();
			}
			handler.sendEmptyMessageDelayed(30,
					300);
			break;
		case R.id.lay_initial_setting_htc_battery:
			// Targets a fixed battery app activity by explicit package and class name.
			Intent htcIntent = new Intent();
			htcIntent
					.setClassName("com.toolwiz.batterymaster.htc", "com.toolwiz.batterymaster.ui.activity.BatteryMainActivity");
			htcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(htcIntent);

			handler.sendEmptyMessageDelayed(32, 300);
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		if (tipDialog == null)
			tipDialog = null;
		super.onDestroy();
	}

	/**
	 * Created on the main thread with the activity, so tips are shown on the UI thread. It handles
	 * the codes posted by onClick, and any code without a case is dropped.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 19 and 20 repeat onClick's version test. When the test matches, 19 shows tip
			// 26 and 20 shows tip 25; otherwise they show tips 19 and 15.
			case 19:
				if (VendorUtils.getEmuiVersionName().contains("EMUI1.5")) {
					ETGuildTipActivity.showTip(getApplicationContext(), 26);
				} else {
					ETGuildTipActivity.showTip(getApplicationContext(), 19);
				}
				break;
			case 20:
				if (VendorUtils.getEmuiVersionName().contains("EMUI1.5")) {
					ETGuildTipActivity.showTip(getApplicationContext(), 25);
				} else {
					ETGuildTipActivity.showTip(getApplicationContext(), 15);
				}
				break;
			case 21:
				ETGuildTipActivity.showTip(getApplicationContext(), 17);
				break;
			case 22:
				ETGuildTipActivity.showTip(getApplicationContext(), 18);
				break;
			case 23:
				ETGuildTipActivity.showTip(getApplicationContext(), 21);
				break;
			case 24:
				ETGuildTipActivity.showTip(getApplicationContext(), 24);
				break;
			// The type code is passed on unchanged as the tip code.
			case 101:
			case 102:
				ETGuildTipActivity.showTip(getApplicationContext(), msg.what);
				break;
			case 103:
				ETGuildTipActivity.showTip(getApplicationContext(), 103);
				break;
			case 104:
				ETGuildTipActivity.showTip(getApplicationContext(), 104);
				break;
			// Codes 27 and 29 use an in-process GuideTipDialog built on the application context,
			// not ETGuildTipActivity. Touching outside does not dismiss it.
			case 27:
				if (tipDialog == null) {
					tipDialog = new GuideTipDialog(getApplicationContext(), 27);
				}
				tipDialog.setCanceledOnTouchOutside(false);
				tipDialog.show();
				break;
			case 29:
				if (tipDialog == null) {
					tipDialog = new GuideTipDialog(getApplicationContext(), 29);
				}
				tipDialog.setCanceledOnTouchOutside(false);
				tipDialog.show();
				break;
			case 30:
				ETGuildTipActivity.showTip(getApplicationContext(), 30);
				break;
			case 32:
				ETGuildTipActivity.showTip(getApplicationContext(), 32);
				break;
			}
		}
	};


}
