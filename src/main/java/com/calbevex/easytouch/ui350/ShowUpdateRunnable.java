/*
 * Shows the update dialog for an update found by ManualUpdateThread. It is posted on the
 * activity's handler because the dialog must be built on the main thread.
 */
package com.calbevex.easytouch.ui350;

import com.calbevex.easytouch.pink.assistive.UpdateChecker;
import com.calbevex.easytouch.pink.bean.UpdateInfo;

final class ShowUpdateRunnable implements Runnable{

	final ManualUpdateThread updateThread;
	final UpdateInfo updateInfo;
	
	
	ShowUpdateRunnable(ManualUpdateThread updateThread, UpdateInfo updateInfo) {
		this.updateThread = updateThread;
		this.updateInfo = updateInfo;
	}

	@Override
	public void run() {
                    UpdateChecker.getInstance();
                    updateThread.activity.getApplicationContext().getPackageName();
                    // The activity itself is passed, not the application context, so the dialog is
                    // attached to the activity's window.
                    UpdateChecker.showUpdateDialog(updateThread.activity, updateInfo);
    
	}

	
	
}
