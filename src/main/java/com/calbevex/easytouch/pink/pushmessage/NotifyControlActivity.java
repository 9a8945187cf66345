/*
 * Acts as a pass-through activity for tapped push notifications. It reads the action and msgid
 * that GcmIntentService put in the extras and, when online, reports the click on a background
 * thread. It then starts the target for that action, broadcasts the app-start action and finishes
 * at once. An unrecognised or missing action still leads to the report, the broadcast and finish.
 */
package com.calbevex.easytouch.pink.pushmessage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.ui350.MainSplashActivity;
import com.calbevex.easytouch.ui350.ThemePreviewActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

public class NotifyControlActivity extends BaseActivity {
	private String messageId;
	private static final String TAG = NotifyControlActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows over the lock screen and dismisses the keyguard so the tap target can open without
		// a separate unlock.
		getWindow().addFlags(  
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);  

		Bundle bundle = null;
		bundle = this.getIntent().getExtras();
		String action = bundle != null ? bundle.getString("action") : null;

		if (bundle != null) {
			messageId = bundle.getString("msgid");
		}

		// messageId is assigned before the thread starts, and the thread reads that field; a
		// failed report is sent to MobclickAgent and logged, never shown to the user.
		if(ConnectionChecker.isNetworkAvailable(NotifyControlActivity.this)){
			new Thread() {
				@Override
				public final void run() {
					try {
						ThemeManager.getInstance();
						ThemeManager.reportPushMessage(
								NotifyControlActivity.this
										.getApplicationContext(), messageId,
								"click");

					} catch (Exception e) {
						MobclickAgent.reportError(NotifyControlActivity.this
								.getApplicationContext(), e);
						e.printStackTrace();
						Logger.log(TAG, e);

					}
				}
			}.start();
		}

		// Each branch matches one exact action string written into the bundle by GcmIntentService.
		if ("com.calbevex.easytouch.intent.notify.go_activity".equals(action)) {
			String activityName = "";
			if (bundle != null) {
				activityName = bundle
						.getString("activityname");
			}
			Intent intent = createComponentIntent(NotifyControlActivity.this,
					activityName);
			startActivity(intent);
		} else if ("com.calbevex.easytouch.intent.notify.go_app".equals(action)) {
			Intent intent1 = new Intent();
			intent1.setComponent(new ComponentName(getApplicationContext(),
					MainSplashActivity.class));
			intent1.setAction(Intent.ACTION_MAIN);
			intent1.addCategory(Intent.CATEGORY_LAUNCHER);
			// Starts the splash screen as the app's launcher entry in a new task.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
		} else if ("com.calbevex.easytouch.intent.notify.go_custom_market"
				.equals(action)) {
			String marketName = "";
			if (bundle != null) {
				marketName = bundle
						.getString("packagename");

			}
			// The package name is appended to a market details URI; the try keeps a device with no
			// handler for that URI from crashing this activity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri
					.parse("market://details?id="
							+ marketName);

			intent.setData(uri);
			try {
				startActivity(intent);
			} catch (Exception e) {
				Logger.log(TAG, e);
			}

		} else if ("com.calbevex.easytouch.intent.notify.go_custom_pushtheme"
				.equals(action)) {
			String themeName = "";
			if (bundle != null) {
				themeName = bundle.getString("themename");
				
			}

			Intent intent = createComponentIntent(this,
					ThemeShopActivity.class.getName());

			intent.putExtra("pushtheme_flag", true);

			intent.putExtra("pushtheme_name", themeName);
			intent.putExtra("messageid", messageId);
			// The theme notice flag is cleared only while a network is available.
			if(ConnectionChecker.isNetworkAvailable(this)){
				ThemeManager.getInstance();
				ThemeManager.setThemeNotice(getApplicationContext(), false);
			}
			startActivity(intent);

			
		}

		else if ("com.calbevex.easytouch.intent.notify.go_custom_pushthemedetail"
				.equals(action)) {
			Intent intent = createComponentIntent(this,
					ThemePreviewActivity.class.getName());
			if (bundle != null) {
				// Forwards the whole bundle, so ThemePreviewActivity receives themeBean,
				// pushTheme_flag, messageid and pushTheme as GcmIntentService put them.
				intent.putExtras(bundle);
			}
			if(ConnectionChecker.isNetworkAvailable(this)){
				ThemeManager.getInstance();
				ThemeManager.setThemeNotice(getApplicationContext(), false);
			}

			startActivity(intent);
		} else if ("com.calbevex.easytouch.intent.notify.go_url".equals(action)) {
			String url = "";
			if (bundle != null) {
				url = bundle.getString("url");
			}
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			try {
				startActivity(intent);
			} catch (Exception e) {
				Logger.log(TAG, e);
			}
		}
		// Uses the same action and pkgName extra as the notification's delete intent, so both
		// tapping and dismissing end in this broadcast.
		Intent i = new Intent(getPackageName()
				+ ".action_notifyappstart");
		i.putExtra("pkgName", getPackageName());
		sendBroadcast(i);
		finish();
	}

	/**
	 * Builds an explicit ACTION_MAIN intent for a class name inside this app's own package, with
	 * no flags added.
	 */
	private static Intent createComponentIntent(Context context,
			String className) {
		Intent localIntent = new Intent(Intent.ACTION_MAIN);
		ComponentName localComponentName = new ComponentName(
				context.getPackageName(), className);
		localIntent.setComponent(localComponentName);
		return localIntent;
	}

}
