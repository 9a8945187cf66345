/*
 * Runnable that triggers one screen capture and discards captureScreen's success result.
 */
package com.calbevex.easytouch.pink.assistive;

public final class ScreenCaptureRunnable implements Runnable {
	final ScreenshotNoRootLogic logic;
	public ScreenCaptureRunnable(ScreenshotNoRootLogic logic) {
		this.logic = logic;
	}
	
	@Override
	public void run() {
		logic.captureScreen();
	}
}
