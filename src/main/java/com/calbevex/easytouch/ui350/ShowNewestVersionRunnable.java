/*
 * Shows a short snackbar on the activity's toolbar saying the installed version is already the
 * newest; ManualUpdateThread posts it when no update is found.
 */
package com.calbevex.easytouch.ui350;

import android.support.design.widget.Snackbar;

import com.calbevex.easytouch.pink.R;

final class ShowNewestVersionRunnable implements Runnable {

	final ManualUpdateThread updateThread;
	
	
	ShowNewestVersionRunnable(ManualUpdateThread updateThread) {
		this.updateThread = updateThread;
	}

	@Override
	public void run() {
        Snackbar.make(updateThread.activity.toolbar, updateThread.activity.getString(R.string.version_newest), Snackbar.LENGTH_SHORT).show();
		
	}

}
