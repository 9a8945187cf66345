/*
 * When the contacts permission screen finishes, granted or denied, sets AddETFavor and, 500 ms
 * later, tells the service to start setting up its contact panel.
 */
package com.calbevex.easytouch.ui350;

import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

final class ContactPermissionListener implements PermissionCallback{

	final ClientMainActivity activity;
	
	
	ContactPermissionListener(ClientMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGranted() {
		// Both outcomes save the same flag; onResume reads it to ask the service to show its
		// button.
		PreferenceHelper.putBoolean("AddETFavor", true);

		activity.handler.postDelayed(new ShowBroadcastRunnable(activity), 500);
    
    }

	@Override
	public void onDenied() {

		PreferenceHelper.putBoolean("AddETFavor", true);

		activity.handler.postDelayed(new ShowBroadcastRunnable(activity), 500);
		
	}

}
