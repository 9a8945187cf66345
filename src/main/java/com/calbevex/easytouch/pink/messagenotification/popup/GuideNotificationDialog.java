/*
 * Shows a full-screen overlay dialog that guides the user to turn on notification access. The
 * static entry points choose a request mode (access not ready) or a response mode (access ready)
 * from the API level and from service checks, keep the dialog in the static instance, and set
 * resultState. onCreate fills the texts, up to four app icons and a "more" icon, and registers a
 * receiver that closes the dialog on the home key or on a custom close broadcast. Both buttons,
 * the back and home keys and the receiver all end in closeDialog, which persists resultState,
 * dismisses the dialog and unregisters the receiver.
 */
package com.calbevex.easytouch.pink.messagenotification.popup;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.AllAppsDialog;
import com.calbevex.easytouch.EasyTouchAccessibilityService;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.helper.BackKeyLogic;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.messagenotification.util.NotificationUtils;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class GuideNotificationDialog extends HomeKeyDialog implements
		View.OnClickListener {

	private static final String TAG5 = "GuideNotificationSettingDialog";

	/**
	 * Holds the most recently created guide dialog, which isGuideShowing checks and showResponse
	 * may show again.
	 */
	static GuideNotificationDialog instance;
	private TextView titleView;
	private TextView contentView;
	private Button leftButton;
	private Button rightButton;
	private Context context;
	private CloseDialogReceiver closeReceiver;
	public int mode;
	public static int MODE_REQUEST = 0;
	public static int MODE_RESPONSE = 1;
	/**
	 * Saved by closeDialog: showGuide sets 1 for request mode and 0 for response mode,
	 * showResponse sets 0, and openNotifySettings sets 2.
	 */
	public static int resultState = 0;
	private Handler handler = new Handler();
	private NotificationHelper notifyHelper;

	public static boolean isGuideShowing() {
		return instance != null && instance.isShowing();
	}

	public static void showGuide(Context context) {
		// Any guide dialog already showing has its receiver listening for this action, so it
		// closes itself before instance is replaced.
		context.sendBroadcast(new Intent("CLOSE_GUIDE_NOTIFICATION_DIALOG"));
		// On API 18 and above, response mode needs both an enabled notification listener and the
		// named service running; if either is missing, request mode is used.
		if (Build.VERSION.SDK_INT >= 18) {
			boolean enabled = NotificationHelper.isNotificationListenerEnabled(context);
			Boolean b1 = isServiceRunning(
					context,
					"com.calbevex.easytouch.pink.messagenotification.service.NotifyAccessibilityForJBMR2");
			if (!enabled || !b1) {
				NotificationHelper.setMode(context, 1);
				instance = new GuideNotificationDialog(context, MODE_REQUEST);
				resultState = 1;
			} else {
				instance = new GuideNotificationDialog(context, MODE_RESPONSE);
				resultState = 0;
			}
		} else {
			// Below API 18, only the app's accessibility service is checked; when it is on,
			// listener settings open at once and the response dialog is shown over them.
			boolean a = BackKeyLogic.isAccessibilityServiceOn(
					context,
					context.getPackageName(),
					EasyTouchAccessibilityService.class.getName());
			if (a) {
				NotificationHelper.openListenerSettings(context);
				instance = new GuideNotificationDialog(context, MODE_RESPONSE);
				resultState = 0;
			} else {
				NotificationHelper.setMode(context, 1);
				instance = new GuideNotificationDialog(context, MODE_REQUEST);
				resultState = 1;
			}
		}
		// The size is written into the window's own attribute object before show, so the first
		// layout already uses it.
		fitToScreen(context, instance.getWindow().getAttributes(), instance);
		instance.show();
	}

	public static void showResponse(Context context) {
		// On API 18 and above a new response dialog is built only when the helper reports state 2;
		// otherwise the existing instance is shown again.
		if (Build.VERSION.SDK_INT >= 18) {
			int state = NotificationHelper.getState(context);
			if (state == 2) {
				instance = new GuideNotificationDialog(context, MODE_RESPONSE);
			}
		} else {
			NotificationHelper.openListenerSettings(context);
			instance = new GuideNotificationDialog(context, MODE_RESPONSE);
		}
		resultState = 0;
		fitToScreen(context, instance.getWindow().getAttributes(), instance);
		instance.show();
	}

	/**
	 * Asks ActivityManager for up to 200 running services and compares each class name exactly.
	 * Returns false when the list is empty or nothing matches.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		boolean flag = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = manager
				.getRunningServices(200);
		if (list.size() <= 0) {
			return flag;
		}
		for (int i = 0; i < list.size(); i++) {
			ComponentName cn = list.get(i).service;
			if (cn.getClassName().toString().equals(className))
			{
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * When access is already ready, the app picker opens directly. Otherwise a request-mode guide
	 * appears and resultState 2 records that this path started it.
	 */
	public static void openNotifySettings(Context context) {
		if (Build.VERSION.SDK_INT >= 18) {
			Boolean b1 = isServiceRunning(
					context,
					"com.calbevex.easytouch.pink.messagenotification.service.NotifyAccessibilityForJBMR2");
			boolean b = NotificationHelper.isNotificationListenerEnabled(context);
			if (b && b1) {// 使用监听方式且服务开启
				AllAppsDialog.openDialog(context, 1013, false);
			} else {
				NotificationHelper.setMode(context, 1);
				instance = new GuideNotificationDialog(context, MODE_REQUEST);
				fitToScreen(context, instance.getWindow().getAttributes(),
						instance);
				instance.show();
				resultState = 2;
			}
		} else {
			boolean a = BackKeyLogic.isAccessibilityServiceOn(context,
					context.getPackageName(),
                    EasyTouchAccessibilityService.class.getName());
			if (a) {
				AllAppsDialog.openDialog(context, 1013, false);
			} else {
				NotificationHelper.setMode(context, 1);
				instance = new GuideNotificationDialog(context, MODE_REQUEST);
				fitToScreen(context, instance.getWindow().getAttributes(),
						instance);
				instance.show();
				resultState = 2;
			}
		}
	}

	private GuideNotificationDialog(Context context, int mode) {
		// The theme is looked up by resource name at runtime rather than through a generated R
		// constant.
		super(context, ResourceUtil.getIdentifier(context, "style", "MyDialog"));
		this.mode = mode;
		this.context = context;
		this.notifyHelper = new NotificationHelper(this.context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.setBackgroundDrawableResource(R.drawable.transparent);
		// Both choices are system overlay window types, so the dialog can appear from a
		// non-activity context; the error type is used when the show-when-screen-off option is on.
		if (AssistiveTouchLogic.getInstance().isShowWhenScreenOff()) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		} else {
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		setContentView(R.layout.dialog_guide_nofication_setting_layout);

		titleView = (TextView) findViewById(R.id.tv_guide_title);
		contentView = (TextView) findViewById(R.id.tv_guide_message_content);
		leftButton = (Button) findViewById(R.id.btn_guide_left);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.btn_guide_right);
		rightButton.setOnClickListener(this);

		if (mode == MODE_REQUEST) {
			titleView.setText(R.string.str_guide_notification_request_title);
			StringBuilder sb = new StringBuilder();
			String content = context
					.getString(R.string.str_guide_notification_request_content1);
			sb.append(content);
			contentView.setText(sb.toString());
			leftButton.setText(R.string.updatedialog_no);
			rightButton.setText(R.string.text_autostart_dialog_btn_goset);
		} else {
			titleView.setText(R.string.str_guide_notification_response_title);
			contentView
					.setText(R.string.str_guide_notification_response_content);
			leftButton
					.setText(R.string.str_guide_notification_goto_modify);
			rightButton
					.setText(R.string.str_guide_notification_not_modify);
		}

		ArrayList<String> list = NotificationUtils
				.getSupportedInstalledPackages(context);
		// The three exclusions apply only when the list is non-empty and the MMS package is
		// installed. Splitting the literal gives three names, and the isEmpty check skips any
		// blank entry.
		if (list.size() > 0 && NotificationUtils.isPackageInstalled(context.getApplicationContext(), "com.android.mms")) {
			String[] excludePks = "com.android.contacts,com.android.dialer,com.lewa.PIM".split("\\,");
			for (String pk : excludePks) {
				if (!TextUtils.isEmpty(pk)) {
					list.remove(pk);
				}
			}
		}

		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		Resources res = context.getResources();
		if (list.size() > 0) {
			// At most four icons are shown. For example, with 6 packages, tmp is 4, so
			// iv_app_icon_1 to iv_app_icon_4 get icons and iv_app_icon_5 gets the more drawable;
			// with exactly 4 packages there is no more icon.
			int tmp = list.size();
			if (tmp > 4) {
				tmp = 4;
			}
			for (int i = 0; i < tmp; i++) {
				// The view ids are resolved by name, so the layout must define iv_app_icon_1
				// through iv_app_icon_5.
				int id = res.getIdentifier("iv_app_icon_" + (i + 1), "id",
						packageName);
				ImageView iv = (ImageView) findViewById(id);
				String packageNames = list.get(i);

				Drawable d = null;
				try {
					d = pm.getApplicationIcon(packageNames);
				} catch (Exception e) {
					Logger.logException(TAG5,e);
				}
				// If an icon cannot be loaded, the failure is logged and that slot is left
				// untouched.
				if (d != null) {
					iv.setImageDrawable(d);
					iv.setVisibility(View.VISIBLE);
				}
			}

			if (list.size() >= 5) {
				int mores = tmp + 1;
				ImageView moreIv = (ImageView) findViewById(res.getIdentifier(
						"iv_app_icon_" + mores, "id", packageName));
				moreIv.setImageResource(R.drawable.notification_more);
				moreIv.setVisibility(View.VISIBLE);
			}

		} else {
			ImageView iv = (ImageView) findViewById(R.id.iv_app_icon_1);
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.notification_more);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction("CLOSE_GUIDE_NOTIFICATION_DIALOG");
		closeReceiver = new CloseDialogReceiver();
		// The receiver is registered on the outer context, so closeDialog has to unregister it
		// there.
		context.registerReceiver(closeReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In request mode the left button opens listener settings. In response mode it broadcasts
		// the go-to-modify action and opens the app picker.
		case R.id.btn_guide_left: {
			if (mode == MODE_REQUEST) {
				NotificationHelper.openListenerSettings(context);
			} else {
				Intent intent = new Intent();
				intent.setAction(EasyTouchService.ACTION_NOTIFICATION_GOTO_MODIFY);
				context.sendBroadcast(intent);
				AllAppsDialog.openDialog(context, 1013, false);
			}
			closeDialog();
		}
			break;
		case R.id.btn_guide_right: {
			// In request mode the right button launches the blank guide activity with code 20. In
			// response mode it broadcasts the not-modify action and then opens listener settings.
			if (mode == MODE_REQUEST) {
				GuideBlankActivity.launch(context, 20);
				closeDialog();
			} else {
				Intent intent = new Intent(EasyTouchService.ACTION_NOTIFICATION_NOT_MODIFY);
				context.sendBroadcast(intent);
				NotificationHelper.openListenerSettings(context);
				closeDialog();
			}
		}
			break;
		default:
			break;
		}
	}

	private final class CloseDialogReceiver extends BroadcastReceiver {

		final String reasonKey = "reason";
		final String homeKeyValue = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				String reason = intent.getStringExtra(reasonKey);
				// A system-dialog close counts only when its reason is the home key; other reasons
				// leave the guide open.
				if (homeKeyValue.equals(reason)) {
					closeDialog();
				}
			} else if ("CLOSE_GUIDE_NOTIFICATION_DIALOG".equals(intent
					.getAction())) {
				closeDialog();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			closeDialog();
		}
		// The event still goes to the default handling after closing, so back keeps its normal
		// dialog behaviour.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置宽高自适应屏幕
	 */
	private static void fitToScreen(Context ac, WindowManager.LayoutParams lp, Dialog dialog) {
		WindowManager wm = (WindowManager) ac
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		Rect r = new Rect();
		dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		// Height is the screen height minus the top of the visible frame. For example, 1920 minus
		// 72 gives 1848; width is the full screen width.
		lp.height = dm.heightPixels - r.top;
		lp.width = dm.widthPixels;
	}

	private void closeDialog() {
		// The state is persisted before dismissing, so every close path records which flow was
		// shown.
		NotificationHelper.saveResultState(context, resultState);
		dismiss();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so a
		// repeated close is caught and logged instead of crashing.
		try {
			context.unregisterReceiver(closeReceiver);
		} catch (Exception e) {
			Logger.logException(TAG5, e);
			e.printStackTrace();
		}
	}
}
