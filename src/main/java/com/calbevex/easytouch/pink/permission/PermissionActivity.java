/*
 * Runs a runtime-permission request and reports the result to a callback kept in a static map.
 * `launch` checks the permissions first. If any are missing, it stores the callback under a random
 * key, puts that key and the resource ids into intent extras, and starts an activity in a new
 * task. Once created, the activity posts `checkPermissions`. That may show a guide dialog first,
 * then asks the system. A refusal leads to a settings dialog, which either opens the app-details
 * screen or asks again. Callers learn of a grant or a dialog cancel through `onGranted` or
 * `onDenied`, after which the entry is removed and the activity finishes.
 */
package com.calbevex.easytouch.pink.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;

import java.util.Random;

public class PermissionActivity extends AppCompatActivity {
	String[] permissions;
	int requestCode;
	int guideIconRes;
	int guideTextRes;
	private int settingTextRes;
	boolean showGuide;
	/**
	 * Set once the system refuses and no rationale should be shown; stays true for the activity's
	 * life and makes the settings dialog open app details instead of asking again.
	 */
	boolean permanentlyDenied = false;
	private static String TAG = PermissionActivity.class.getSimpleName();

	/**
	 * Fixed code for the system request; the per-launch `requestCode` only serves as the
	 * `pendingCallbacks` key.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1911;

	private Handler handler = new Handler();
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// All three extras are required. The guide extras default to -1, so without an icon id
		// `showGuide` is false and the guide is skipped.
		if (intent != null
				&& intent.hasExtra("request_permissions")
				&& intent.hasExtra("reques_code")
				&& intent.hasExtra("reques_setting_text_res")) {
			permissions = intent.getStringArrayExtra("request_permissions");
			requestCode = intent.getIntExtra("reques_code", 0);
			guideIconRes = intent.getIntExtra("reques_guide_icon_res", -1);
			guideTextRes = intent.getIntExtra("reques_guide_text_res", -1);
			settingTextRes = intent.getIntExtra("reques_setting_text_res", 0);
			showGuide = guideIconRes > 0;
		} else {
			finish();
		}

		// Posted to the handler so the check runs on a later pass of the main looper, after
		// `onCreate` has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				checkPermissions();
			}
		});
	}

	final void checkPermissions() {
		if (PermissionChecker.hasPermissions(this, permissions)) {
			finishGranted();
		} else if (showGuide) {
			// Cleared before showing, so the guide's open button, which calls `checkPermissions`
			// again, goes straight to the system request.
			showGuide = false;
			int resImgId = guideIconRes;
			PermissionDialog.showDialog(this, R.layout.dialog_permission_info, new PermissionDialog.DialogCallback() {
				@Override
				public void onClick2(Dialog dialog) {
					// Guide cancel counts as a denial; the entry is removed so the callback fires
					// at most once through this path.
					PermissionCallback callback = pendingCallbacks.get(requestCode);
					if (callback != null) {
						callback.onDenied();
						pendingCallbacks.remove(requestCode);
					}
					dialog.dismiss();
					finish();
				}
			}, new PermissionDialog.DialogCallback() {
				@Override
				public void onClick2(Dialog dialog) {
					checkPermissions();
				}
			}, resImgId, getString(guideTextRes));
		} else {
			ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
		}
	}

	private void finishGranted() {
		PermissionCallback callback = pendingCallbacks.get(requestCode);
		if (callback != null) {
			callback.onGranted();
			pendingCallbacks.remove(requestCode);
		}
		finish();
	}

	/**
	 * -1 tells `showDialog` to leave the image view as the layout has it.
	 */
	private void showSettingsDialog() {
		int resImgId = -1;
		PermissionDialog.showDialog(this, R.layout.dialog_permission_tip, new PermissionDialog.DialogCallback() {
			@Override
			public void onClick2(Dialog dialog) {
                PermissionCallback callback = pendingCallbacks.get(requestCode);
                if (callback != null) {
                    callback.onDenied();
                    pendingCallbacks.remove(requestCode);
                }
                dialog.dismiss();
                finish();
			}
		}, new PermissionDialog.DialogCallback() {
			@Override
			public void onClick2(Dialog dialog) {
				// Only after a refusal without rationale does this open the app's details in
				// system settings; the result comes back through `onActivityResult`.
				if (permanentlyDenied) {
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, SETTINGS_REQUEST_CODE);
				} else {
					checkPermissions();
				}
			}
		}, resImgId, getString(settingTextRes));
	}


	/**
	 * Callbacks keyed by the random code from `launch`. Since it is a static field, `launch` and
	 * the activity share it only within one process.
	 */
	static SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();

	// Starts the permission flow unless all permissions are already granted
	public static void launch(final Context context, PermissionCallback callback,
							  String[] permissions, int guideIconRes, int guideTextRes,
							  int settingTextRes) {
		// When all permissions are held, the callback runs at once and no activity is started.
		boolean granted = PermissionChecker.hasPermissions(context, permissions);
		if (granted) {
			if (callback != null) {
				callback.onGranted();
			}
		}
		if (!granted) {
			try {
				// Key in the range 0 to 999; it travels in the `reques_code` extra and selects the
				// callback.
				int requestCode = new Random().nextInt(1000);
				pendingCallbacks.put(requestCode, callback);
				Class cls = PermissionMainActivity.class;
				// The base class is used when the current process name contains the service
				// process string; otherwise the subclass is launched.
				if ((PermissionChecker.getProcessName(Application.getInstance()).contains("com.calbevex.easytouch.pink.service"))) {
					cls = PermissionActivity.class;

				}
				Intent intent = new Intent(context, cls);
				intent.putExtra("request_permissions", permissions);
				intent.putExtra("reques_guide_icon_res", guideIconRes);
				intent.putExtra("reques_guide_text_res", guideTextRes);
				intent.putExtra("reques_setting_text_res", settingTextRes);
				intent.putExtra("reques_code", requestCode);
				// Needed because `context` may not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	public static void launchWithDefaults(Context context, PermissionCallback callback, String[] permissions) {
		// Icon id -1 makes `showGuide` false, so this goes straight to the system request.
		launch(context, callback, permissions, -1, -1, R.string.history_contacts_request_permission_tip);
	}

	@Override
	public void finish() {
		super.finish();
	}

	private static final int SETTINGS_REQUEST_CODE = 8;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from settings, the check runs again: a grant finishes, otherwise the system request
		// repeats.
		if (requestCode == SETTINGS_REQUEST_CODE) {
			checkPermissions();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				boolean granted = PermissionChecker.isAllGranted(grantResults);
				if (granted) {
					finishGranted();
				} else {
					// Both branches show the settings dialog; the rationale only decides what its
					// open button does.
					if (!PermissionChecker.shouldShowRationale(this, this.permissions)) {
						permanentlyDenied = true;
						showSettingsDialog();
					} else {
						showSettingsDialog();
					}
				}
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sent on every start so the floating button hides while this activity is visible.
		Intent intent = new Intent();
		intent.setAction(EasyTouchService.ACTION_HIDE_FLOATBUTTON);
		intent.putExtra("quickhide", true);
		this.sendBroadcast(intent);
	}
}
