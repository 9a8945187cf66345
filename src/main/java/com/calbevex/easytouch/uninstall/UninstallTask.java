package com.calbevex.easytouch.uninstall;

/**
 * Starts the uninstall watch again (after the screen came back on) unless one is running.
 */
public final class UninstallTask implements Runnable {

	@Override
	public void run() {
		UninstallLogic logic = UninstallLogic.getInstance();
		if (logic.isSupported && !logic.isPlaying) {
			new UninstallWatchTask().run();
		}
	}
}
