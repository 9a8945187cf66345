/*
 * Locks the screen in one step through the device-admin API. onCreate asks the user to activate
 * LockScreenAdmin through the system add-device-admin screen and waits for the result.
 * onActivityResult then calls lockNow when the admin is active, using a keyguard workaround on
 * some devices, and finishes either way. If locking throws a SecurityException, it opens the
 * device-admin settings screen, removes the admin and tries to lock again.
 */
package com.calbevex.easytouch;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.broadcastreceiver.LockScreenAdmin;
import com.calbevex.simpletools.common.log.Logger;

/**
 * 配合设备管理接口锁屏,实现一键锁屏
 */
public class DeviceAdminAddActivity extends Activity {
	private static final String TAG = DeviceAdminAddActivity.class.getSimpleName();
	private KeyguardManager.KeyguardLock keyguardLock;
	private KeyguardManager keyguardManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The component must name the LockScreenAdmin receiver in this package, because the system
		// activates that exact component.
		ComponentName componentName = new ComponentName(getPackageName(), LockScreenAdmin.class.getName());
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard lock is prepared here so that onActivityResult can briefly disable the
		// keyguard on the devices that need it.
		keyguardLock = keyguardManager.newKeyguardLock(getPackageName());
		
		try{
			
	        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
	        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.explain_cant_uninstall_4));
	        // onActivityResult does not check request code 1; any result leads to the same
	        // active-admin check.
	        startActivityForResult(intent, 1);
			
		}catch(Exception ex){
			// If the system screen cannot be opened, the user sees an error toast and no result
			// follows.
			Logger.logException(TAG, ex);
			ex.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.error_open_device_admin), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName componentName = new ComponentName(getPackageName(), LockScreenAdmin.class.getName());
		// When the user declined activation, nothing is locked and the activity just finishes.
		if(dpm.isAdminActive(componentName)){
			if(dpm.isAdminActive(componentName)){
				try{
					if (android.os.Build.VERSION.SDK_INT >= 14) {
				        String model = android.os.Build.MODEL;
				        String manufacturer = android.os.Build.BRAND;
				        // A brand containing the listed vendor name, or a model containing either
				        // of the two codes, takes the keyguard path unless the model contains
				        // "NOTE". All other devices call lockNow directly.
				        if (((manufacturer != null) && manufacturer.contains("Xiaomi")) || ((model != null) && (model.contains("C8813") || model.contains("T8951")))) {
					        if (!((model != null) && model.contains("NOTE"))) {
						        // 先禁用Keyguard再锁屏，锁屏后重新启用Keyguard
					        	if (keyguardLock != null) {
					        	    keyguardLock.disableKeyguard();
					        	}
					        	// The finally block re-enables the keyguard even if lockNow
					        	// throws, so it is never left disabled.
					        	try {
					        		dpm.lockNow();
					        	} finally {
					        		if (keyguardLock != null) {
					        		    keyguardLock.reenableKeyguard();
					        		}
					        	}
					        } else {
					        	dpm.lockNow();
					        }
				        } else {
				        	dpm.lockNow();
				        }
					} else if (android.os.Build.VERSION.SDK_INT >= 8) {
						dpm.lockNow();
					}
				}catch (SecurityException ex) {
				    // On a SecurityException the user is asked to activate again and the
				    // device-admin settings screen is opened in a new task.
				    Logger.logException(TAG, ex);
					ex.printStackTrace();
					Toast.makeText(this, this.getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
					try{
						try {
							Intent intent2 = new Intent();
							intent2.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							this.startActivity(intent2);
						} catch (ActivityNotFoundException e) {
						    Logger.logException(TAG, e);
							ex.printStackTrace();
							Toast.makeText(this, this.getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
						}
						// After the settings screen opens, the admin is removed and a lock is
						// tried once more. A second SecurityException is only logged and shown as
						// a toast.
						if (android.os.Build.VERSION.SDK_INT >= 8) {
							dpm.removeActiveAdmin(new ComponentName(this, LockScreenAdmin.class));
							dpm.lockNow();
						}
					}catch(SecurityException ex2){
					    Logger.logException(TAG, ex2);
						ex2.printStackTrace();
						Toast.makeText(this, this.getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
					}
				}
				finish();
			}
		}
		// Runs for every result, including a declined activation, so the activity never stays open
		// after the system screen returns.
		finish();
	}
}
