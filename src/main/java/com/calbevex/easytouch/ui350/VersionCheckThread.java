/*
 * Runs the daily automatic update check on a background thread. It shows the update dialog through
 * the activity's handler when an update exists and stays silent otherwise.
 */
package com.calbevex.easytouch.ui350;

import com.calbevex.easytouch.pink.assistive.UpdateChecker;
import com.calbevex.easytouch.pink.bean.UpdateInfo;
import com.calbevex.easytouch.pink.util.ThrottleTimer;
import com.calbevex.simpletools.common.log.ConnectionChecker;

final class VersionCheckThread extends Thread {

	final ClientMainActivity activity;
	
	
	VersionCheckThread(ClientMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// Network availability is checked again inside the thread. When offline, the timestamp is
		// not marked, so the next start tries again.
		if (ConnectionChecker.isNetworkAvailable(activity.getApplicationContext())) {
			final UpdateInfo info = UpdateChecker.getInstance().checkUpdate(activity.getApplicationContext());
			// Marking the timestamp starts a new 24-hour wait for the handler's automatic check.
			ThrottleTimer.markTimestamp("check_version_update");
			if (info != null) {
				activity.handler.post(new Runnable() {
					public void run() {
						UpdateChecker.getInstance();
						activity.getApplicationContext().getPackageName();
						UpdateChecker.showUpdateDialog(activity, info);
					}
				});
			}
		}
	}

}
