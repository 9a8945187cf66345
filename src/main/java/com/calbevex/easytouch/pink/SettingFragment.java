/*
 * Binds the settings screen's checkboxes and lock-screen radio group to values persisted through
 * AssistiveTouchLogic, and routes taps on the remaining rows to other activities, share, email and
 * market intents, or an update check. initUI reads each stored value, sets the widget to it, and
 * only then attaches that widget's listener, so later user changes are written back immediately.
 * Turning assistive touch off also stops EasyTouchService and drops device-admin rights for
 * LockScreenAdmin. The update check runs on a worker thread and uses the shared handler to show
 * its "already newest" toast.
 */
package com.calbevex.easytouch.pink;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calbevex.assistivetouch.bean.AppUpdate;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.assistivetouch.logic.VersionLogic;
import com.calbevex.simpletools.common.utils.ADUtils;
import com.calbevex.simpletools.common.utils.LogUtils;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Created with the fragment, so it uses the Looper of the constructing thread; the
	 * update-check worker posts its toast through it because a Toast needs a Looper thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Set only from the stored value in initUI; the checkbox listener writes the preference but
	 * does not refresh this field.
	 */
	private boolean assistantTouchEnable;

	@Override
	protected int getContentView() {
		return R.layout.fragment_setting;
	}

	@Override
	protected String getFragmentTitle(Context context) {
		return context
				.getString(R.string.activity_topbar_title_settings);
	}

	public static String getFragmentTag() {
		return SettingFragment.class.getName();
	}

	@Override
	protected void initUI() {
		CheckBox cbAssTouchEnable = (CheckBox) contentView
				.findViewById(R.id.cb_assistant_touch_enable);
		assistantTouchEnable = AssistiveTouchLogic.getInstance()
				.isAssistantTouchEnable(getApplicationContext());
		// The state is set before the listener is attached, so restoring it does not fire
		// onCheckedChanged and does not start or stop the service again.
		cbAssTouchEnable.setChecked(assistantTouchEnable);
		cbAssTouchEnable
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						AssistiveTouchLogic.getInstance().setAssistantTouchEnable(
								getApplicationContext(), isChecked);

						Intent service = new Intent(getApplicationContext(),
								EasyTouchService.class);
						// The preference is saved first, then the service is made to follow the
						// box: checked starts EasyTouchService, unchecked stops it.
						if (isChecked) {
							getApplicationContext().startService(service);
						} else {
							getApplicationContext().stopService(service);
							DevicePolicyManager manager = (DevicePolicyManager) getApplicationContext()
									.getSystemService(Context.DEVICE_POLICY_SERVICE);
							// Device-admin rights are removed only when LockScreenAdmin is
							// currently active, so disabling the feature leaves no admin
							// registration behind.
							boolean adminActive = manager
									.isAdminActive(new ComponentName(
											getApplicationContext(),
											LockScreenAdmin.class));
							LogUtils.i("adminActive=" + adminActive);
							if (adminActive) {
								manager.removeActiveAdmin(new ComponentName(
										getApplicationContext(),
										LockScreenAdmin.class));
							}
						}
					}
				});

		CheckBox cbAutoOpen = (CheckBox) contentView
				.findViewById(R.id.cb_auto_open);
		boolean autoOpenEnable = AssistiveTouchLogic.getInstance()
				.isAutoOpenEnable(getApplicationContext());
		cbAutoOpen.setChecked(autoOpenEnable);
		cbAutoOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				AssistiveTouchLogic.getInstance().setAutoOpenEnable(
						getApplicationContext(), isChecked);
			}
		});
		CheckBox cbHideWhenScreenOff = (CheckBox) contentView
				.findViewById(R.id.cb_hide_when_screen_off);
		boolean hideWhenScreenOff = AssistiveTouchLogic.getInstance()
				.isHideWhenScreenOffEnable(getApplicationContext());
		cbHideWhenScreenOff.setChecked(hideWhenScreenOff);
		cbHideWhenScreenOff
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						AssistiveTouchLogic.getInstance()
								.setHideWhenScreenOffEnable(
										getApplicationContext(), isChecked);
					}
				});
		contentView.findViewById(R.id.lay_rate).setOnClickListener(this);
		contentView.findViewById(R.id.lay_share).setOnClickListener(this);

		// lock screen type: 1 = normal (device admin), 2 = root
		int lockScreenTpye = AssistiveTouchLogic.getInstance().getLockScreenTpye(
				getApplicationContext());
		RadioGroup rgLockScreenType = (RadioGroup) contentView
				.findViewById(R.id.rg_lockscreen_type);
		// Only a stored 1 selects the normal button; any other value, such as 2 or 0, selects the
		// root button.
		if (lockScreenTpye == 1)
			rgLockScreenType.check(R.id.rb_normal);
		else
			rgLockScreenType.check(R.id.rb_root);
		rgLockScreenType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Writes 1 for the normal button and 2 for the root button; any other id
						// changes nothing.
						if (checkedId == R.id.rb_normal)
							AssistiveTouchLogic.getInstance().setLockScreenType(
									getApplicationContext(), 1);
						else if (checkedId == R.id.rb_root)
							AssistiveTouchLogic.getInstance().setLockScreenType(
									getApplicationContext(), 2);
					}
				});

		contentView.findViewById(R.id.lay_upgrade)
		.setOnClickListener(this);
		contentView.findViewById(R.id.lay_feedback)
				.setOnClickListener(this);
		contentView.findViewById(R.id.lay_about)
				.setOnClickListener(this);
		contentView.findViewById(R.id.lay_screenshot_setting)
				.setOnClickListener(this);
		contentView.findViewById(R.id.lay_about_root)
				.setOnClickListener(this);
		contentView.findViewById(R.id.lay_custom_action)
				.setOnClickListener(this);
		contentView.findViewById(R.id.lay_display_setting)
				.setOnClickListener(this);
		contentView.findViewById(R.id.lay_notification)
				.setOnClickListener(this);

		// Below API 18 (JELLY_BEAN_MR2) the notification row and its divider are hidden, so its
		// click route cannot be reached.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			contentView.findViewById(R.id.lay_notification)
					.setVisibility(View.GONE);
			contentView.findViewById(R.id.divider_lay_notification)
					.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every row registered with this listener in initUI is handled here by view id; any other
		// id falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.lay_feedback:
			// Any failure, including no app able to send mail or the package lookup failing, is
			// caught and shown as the no-email-client toast.
			try {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				String[] extra = new String[] { "support@contact.example" };
				String packageName = getApplicationContext().getPackageName();

				StringBuilder text = new StringBuilder();
				// The body starts with "from:<package>", then "code:<versionCode> <channel>" when
				// package info is found, then the greeting line.
				text.append("from:" + packageName + "\r\n");
				PackageInfo packageInfo = getApplicationContext().getPackageManager()
						.getPackageInfo(packageName, 0);
				if (packageInfo != null) {
					text.append("code:" + packageInfo.versionCode + " "
							+ ADUtils.getUmengChannel(getApplicationContext())
							+ "\r\n");
				}
				text.append("Hi team,\r\n");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
				emailIntent.putExtra(Intent.EXTRA_EMAIL, extra);
				// The message/rfc822 type limits the chooser to apps that handle mail.
				emailIntent.setType("message/rfc822");
				startActivity(emailIntent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						R.string.error_no_email_client, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.lay_about:
			startActivity(new Intent(getApplicationContext(),
					AboutActivity.class));
			break;
		case R.id.lay_rate:
			// The "rated" flag is committed synchronously before the market is opened, so it is
			// recorded even when no market app is installed and the launch fails.
			getApplicationContext()
					.getSharedPreferences("config", Context.MODE_PRIVATE)
					.edit().putBoolean("rated", true).commit();
			try {
				// Opens the market details page for this app's own package name.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ getApplicationContext().getPackageName()));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						getString(R.string.error_no_market_client), 1).show();
			}
			break;
		case R.id.lay_share:
			// Shares the localized share text and subject as plain text through whatever apps
			// accept ACTION_SEND.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.info_share));
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.title_share));
			intent.setType("text/plain");
			startActivity(intent);
			break;
		case R.id.lay_about_root:
			startActivity(new Intent(getApplicationContext(),
					AboutROOTActivity.class));
			break;
		case R.id.lay_custom_action:
			startActivity(new Intent(getApplicationContext(),
					GestureActivity.class));
			break;
		case R.id.lay_screenshot_setting:
			startActivity(new Intent(getApplicationContext(),
					ScreentshotSettingActivity.class));
			break;
		case R.id.lay_display_setting:
			startActivity(new Intent(getApplicationContext(),
					DisplaySettingActivity.class));
			break;
		case R.id.lay_notification:
			startActivity(new Intent(getApplicationContext(),
					NotificationSettingActivity.class));
			break;
		case R.id.lay_upgrade:
			// The toast appears at once, and the network lookup runs on a new Thread so it does
			// not block the UI thread.
			Toast.makeText(getApplicationContext(),
					getString(R.string.checking_update),
					Toast.LENGTH_SHORT).show();
			new Thread() {

				@Override
				public void run() {
					AppUpdate appUpdate = VersionLogic.getInstance()
							.getAppUpdateFromBAE(getApplicationContext());
					// A non-null result is shown as an update notification straight from the
					// worker thread; null means no update, and the toast is posted to the
					// handler's thread.
					if (appUpdate != null) {
						VersionLogic.getInstance().showAppUpdateNotification(
								getApplicationContext(), appUpdate);
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										getApplicationContext().getString(R.string.version_newest),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			}.start();
			break;
		default:
			break;
		}

	}
}
