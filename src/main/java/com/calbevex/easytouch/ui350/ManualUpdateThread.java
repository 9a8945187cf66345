/*
 * Runs a user-requested update check on a background thread and posts the outcome to the
 * activity's handler. Either an update dialog or a "newest version" snackbar then appears on the
 * main thread.
 */
package com.calbevex.easytouch.ui350;

import com.calbevex.easytouch.pink.assistive.UpdateChecker;
import com.calbevex.easytouch.pink.bean.UpdateInfo;
import com.calbevex.easytouch.pink.util.ThrottleTimer;

final class ManualUpdateThread extends Thread {


	final ClientMainActivity activity;
	
	
	ManualUpdateThread(ClientMainActivity activity) {
		this.activity = activity; 
	}

	public void run() {
		UpdateInfo info = UpdateChecker.getInstance().checkUpdate(activity.getApplicationContext());
		// Marking the timestamp also resets the 24-hour timer used by the automatic check in the
		// activity's handler.
		ThrottleTimer.markTimestamp("check_version_update");
		if (info != null) {
			activity.handler.post(new ShowUpdateRunnable(this, info));
		} else {
			activity.handler.post(new ShowNewestVersionRunnable(this));
		}
	}

	
	

}
