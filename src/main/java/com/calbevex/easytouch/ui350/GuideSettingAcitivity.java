/*
 * Shows the settings menu. Its four rows open other setting screens or the notification settings,
 * and its bottom bar and back key return to ClientMainActivity. When started with from_where set
 * to 1, it also joins the guide flow: it raises BootGuideDialog.isGestureSetupDone, listens for
 * the guide close broadcast and keeps the FloatWindow instance. The close receiver is registered
 * in onCreate and in each onRestart and unregistered in onStop. On destroy in that mode it
 * broadcasts setting completion, hides the float window and lowers the flag. GuideFinishCallback
 * uses settingPanel and handler to close this screen after the guide ends.
 */
package com.calbevex.easytouch.ui350;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.guide.FloatWindow;
import com.calbevex.easytouch.pink.messagenotification.popup.GuideNotificationDialog;
import com.calbevex.easytouch.pink.ui.SuiCustomBottomBar;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class GuideSettingAcitivity extends BaseActivity implements OnClickListener {


	private static final String logTag = GuideSettingAcitivity.class
			.getSimpleName();
	/**
	 * Package-private so GuideFinishCallback can give it the pressed background when the guide
	 * finishes.
	 */
	LinearLayout settingPanel;

	private LinearLayout systemSettingView;

	private RelativeLayout feedbackLayout;

	private LinearLayout helpLayout;

	private SuiCustomBottomBar bottomBar;
	/**
	 * Taken from the from_where extra, and 0 when the extra is missing. Only 1 turns on the
	 * receiver, flag and float window handling; every other value skips them.
	 */
	private int fromWhere = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settting);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		Intent intent = getIntent();
		fromWhere = intent.getIntExtra("from_where", 0);
		settingPanel = (LinearLayout) findViewById(R.id.tv_setting_panel);
		systemSettingView = (LinearLayout) findViewById(R.id.tv_setting_system);
		feedbackLayout = (RelativeLayout) findViewById(R.id.tv_setting_feedback);
		helpLayout = (LinearLayout) findViewById(R.id.tv_setting_help);
		bottomBar = (SuiCustomBottomBar) findViewById(R.id.bottom_bar);
		bottomBar.setTitleText(R.string.settings);
		settingPanel.setOnClickListener(this);
		systemSettingView.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		// Bottom bar clicks arrive in onClick, where both back ids are handled.
		bottomBar.setListener(this);

		if (fromWhere == 1) {// from guide
			BootGuideDialog.isGestureSetupDone = true;
			IntentFilter closeFilter = new IntentFilter();
			closeFilter.addAction("com.calbevex.easytouch.guide.activity.close");
			registerReceiver(closeReceiver, closeFilter);

			// Assigned only in this branch, so the hide call in onDestroy sits behind the same
			// from_where check.
			guideManager = FloatWindow.getInstance();
			settingPanel.getViewTreeObserver()
					.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
						}
					});
		}
	}

	@Override
	public void onClick(View arg0) {
		// Ids not listed below are ignored.
		switch (arg0.getId()) {
		case R.id.BTN_bottom_back:
		case R.id.Bottom_bar:
			// Goes back by starting the main client screen and then finishing, the same as
			// onBackPressed.
			Intent intent = new Intent(this, ClientMainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_setting_panel:
			Intent intent2 = new Intent(this, GestureSettingActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.tv_setting_system:
			// Also records an analytics event tagged with type main.
			GuideNotificationDialog.openNotifySettings(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "main");
			MobclickAgent.onEvent(getApplicationContext(), "notice_setting", params);
			break;
		case R.id.tv_setting_feedback:
			Intent intent3 = new Intent(this, GeneralSettingActivity.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.tv_setting_help:// help
			Intent intent4 = new Intent(this, AdvanceSettingActivity.class);
			startActivity(intent4);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour: the main client screen is started before this one
		// finishes.
		Intent intent = new Intent(this, ClientMainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void finish() {
		// Every finish gets the fade transition here, including those from the close receiver and
		// GuideSettingFinishRunnable.
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Registers the receiver again, because onStop removed it.
		if (fromWhere == 1) {
			IntentFilter closeFilter = new IntentFilter();
			closeFilter.addAction("com.calbevex.easytouch.guide.activity.close");
			registerReceiver(closeReceiver, closeFilter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (fromWhere == 1) {
			// unregisterReceiver throws if the receiver is not registered; the error is only
			// logged, and onStop still completes.
			try {
				unregisterReceiver(closeReceiver);
			} catch (Exception e) {
				Logger.logError(logTag, e);
				e.printStackTrace();
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fromWhere == 1) {
			// Tells the guide flow that settings are done before hiding the float window and
			// resetting the flag set in onCreate.
			Intent intent = new Intent("com.calbevex.easytouch.guide.setting.complete");
			sendBroadcast(intent);
			guideManager.hide();
			BootGuideDialog.isGestureSetupDone = false;
		}
	}

	FloatWindow guideManager;

	/**
	 * Finishes this screen when the guide close action arrives; it is registered only in guide
	 * mode.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& "com.calbevex.easytouch.guide.activity.close".equals(intent
							.getAction())) {
				finish();
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted by
	 * GuideFinishCallback run on the UI thread.
	 */
	Handler handler = new Handler();
}
