/*
 * Runnable for the save thread. It hands one captured bitmap to saveBitmap with a success flag
 * that starts at true, and saveBitmap clears that flag on a write error.
 */
package com.calbevex.easytouch.pink.assistive;

import android.graphics.Bitmap;

final class SaveScreenshotRunnable implements Runnable {
	final Bitmap bitmap;
	final boolean flag;
	final ScreenshotNoRootLogic screenshotLogic;
	
	SaveScreenshotRunnable(ScreenshotNoRootLogic logic, Bitmap bitmap) {
		this.screenshotLogic = logic;
		this.bitmap = bitmap;
		flag = true;
	}

	@Override
	public void run() {
		screenshotLogic.saveBitmap(bitmap, flag);
	}
}
