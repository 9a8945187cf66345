package com.calbevex.easytouch.uninstall;

import android.os.PowerManager;
import android.content.Context;

import com.calbevex.simpletools.common.log.Logger;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * One check of the uninstall watch; it schedules the next check a second later while the screen
 * is on, and ends the watch (isPlaying false) once the screen is off.
 */
public final class UninstallWatchTask implements Runnable {
	private static final long INTERVAL_MILLIS = 1000L;

	@Override
	public void run() {
		UninstallLogic logic = UninstallLogic.getInstance();
		PowerManager pm = (PowerManager) logic.context.getSystemService(Context.POWER_SERVICE);
		if (!logic.isSupported || !pm.isScreenOn()) {
			logic.isPlaying = false;
			return;
		}
		logic.isPlaying = true;
		try {
			if (logic.isUninstallingSelf()) {
				logic.releaseDeviceAdmin();
			}
			logic.executor.schedule(this, INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			logic.isPlaying = false;
			Logger.logException("UninstallLogic", e);
		} catch (Exception e) {
			logic.isPlaying = false;
			Logger.logException("UninstallLogic", e);
		}
	}
}
