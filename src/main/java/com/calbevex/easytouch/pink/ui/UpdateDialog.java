/*
 * Shows an update prompt built from UpdateInfo and sends the user to this app's store page when
 * download is pressed. The constructor joins the descriptions and the first two titles into fields
 * that onCreate puts into the updatedialog layout. onClick handles cancel and download, logging
 * MobclickAgent events when the context is a ClientMainActivity. A Handler takes message codes 0
 * to 3: show the dialog, redraw progress from maxProgress and progress, open the downloaded APK at
 * apkPath, or report failure.
 */
package com.calbevex.easytouch.pink.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.UpdateInfo;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.FileHelper;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.simpletools.common.log.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public final class UpdateDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private Button downButton;

	private Context context;
	private Button cancelButton;
	private boolean shown = false;
	private boolean downloadSucceeded = false;
	private String apkName = null;
	private String apkPath;
	private TextView descriptionView;
	private LinearLayout buttonLayout;
	private View divider;
	/**
	 * Read by handler message 1 and reset to 0 by messages 2 and 3. maxProgress must be non-zero
	 * when message 1 is handled, since the percentage divides by it.
	 */
	int maxProgress = 0;
	int progress = 0;
	String subtitle = "";

	public UpdateDialog(Context context, int theme, UpdateInfo updateInfo) {
		super(context, theme);
		this.context = context;
		this.apkName = updateInfo.apkName;

		// Field initializers, including title and description declared further down, run before
		// this body, so the += appends start from empty strings. Descriptions are joined with no
		// separator. Title index 0 becomes the title and index 1 the subtitle shown during
		// download; later entries are ignored.
		for (int i = 0; i < updateInfo.descriptions.size(); i++) {
			String ss = (String) updateInfo.descriptions.get(i);
			description += ss;
		}

		for (int i = 0; i < updateInfo.titles.size(); i++) {
			if (i == 0) {
				title += (String) updateInfo.titles.get(i);
			} else if (i == 1) {
				subtitle += (String) updateInfo.titles.get(i);
			}
		}
		apkPath = FileHelper.getDownloadFilePath(this.context, this.apkName);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.updatedialog);
		setCanceledOnTouchOutside(true);
		divider = findViewById(R.id.divide);
		titleView = (TextView) findViewById(R.id.tv_update_title);
		titleView.setText(title);
		buttonLayout = (LinearLayout) findViewById(R.id.btnlayout);
		downButton = (Button) findViewById(R.id.down_bt);
		descriptionView = (TextView) findViewById(R.id.description);
		descriptionView.setText(description);
		downButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.down_cancel);
		cancelButton.setOnClickListener(this);

		AnalyticsTracker.trackEvent("mainmenu", "click", "aboutus");
	}

	@Override
	public final void show() {
		shown = true;
		downloadSucceeded = false;
		super.show();
	}

	@Override
	public final void cancel() {
		super.cancel();
	}

	@Override
	public final void dismiss() {
		super.dismiss();
	}

	/**
	 * Handler() with no Looper argument binds to the looper of the thread that creates the dialog,
	 * so handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				show();
				break;
			case 1:
				if (isShowing()) {
					// While the dialog is showing, each progress message swaps in updatedialog2
					// again and looks its views up anew. For example, progress 30 of maxProgress
					// 120 shows 30*100/120 = 25%; multiplying first keeps integer division from
					// rounding to 0.
					setContentView(R.layout.updatedialog2);
					TextView downpro = (TextView) findViewById(R.id.down_tv);
					ProgressBar progrBar = (ProgressBar) findViewById(R.id.down_pb);
					progrBar.setMax(maxProgress);
					TextView textView = (TextView) findViewById(R.id.tv_update_title2);
					textView.setText(subtitle);
					progrBar.setProgress(progress);
					downpro.setText(progress * 100 / maxProgress + "%");
				}
				break;
			case 2:
				downloadSucceeded = true;
				cancel();
				progress = 0;
				maxProgress = 0;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + apkPath),"application/vnd.android.package-archive");
				context.startActivity(intent);
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.updatedialog_success), Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				progress = 0;
				maxProgress = 0;
				cancel();
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.updatedialog_failed), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	private String title = "";
	private String description = "";

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_cancel:
			if (context != null) {
				// Analytics go out only for a ClientMainActivity context; dismissal happens either
				// way.
				if (context instanceof ClientMainActivity) {
					final HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "cancel");
					MobclickAgent.onEvent(context.getApplicationContext(), "setting_system_more_update_click", map);
				}
			}
			dismiss();
			break;
		case R.id.down_bt:
			if (context != null) {
				if (context instanceof ClientMainActivity) {
					final HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "download");
					MobclickAgent.onEvent(context.getApplicationContext(), "setting_system_more_update_click", map);
				}
			}
			
			Context context2 = this.context;
			int isGooglePlayServicesAvailable = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(context2);
			boolean hasGooglePlay = false;
			// A status of 0 (ConnectionResult.SUCCESS) means Play services are available; any
			// other code is treated as no Google Play.
			if (isGooglePlayServicesAvailable != 0) {
				GooglePlayServicesUtil
						.isUserRecoverableError(isGooglePlayServicesAvailable);
				hasGooglePlay = false;
			} else {
				hasGooglePlay = true;
			}

			if (hasGooglePlay) {
				Intent intent = new Intent();
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setAction(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName("com.android.vending",
						"com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				final String pkg = getContext().getPackageName();
				intent.setData(Uri.parse("market://details?id=" + pkg));
				context2.startActivity(intent);
			} else {
				try {
					final String pkg = getContext().getPackageName();
					context2.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + pkg)));
				} catch (Exception e) {
					e.printStackTrace();
					final String pkg = getContext().getPackageName();
					context2.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ pkg)));
					Logger.error("IndexActivity", e);
				}
			}

			// Reached once a store or web page has been started by either route.
			dismiss();
			break;
		}
	}
}
