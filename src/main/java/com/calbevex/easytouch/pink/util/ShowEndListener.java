/*
 * Finishes a screenshot run when its animator set ends. It removes the overlay window and shows
 * the given text (the image path passed to showScreenshot) in a FloatTipWindow on MIUI V5 or a
 * toast elsewhere. It then clears the bitmap references, releases the waiting latch and frees the
 * shutter sound.
 */
package com.calbevex.easytouch.pink.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.widget.Toast;

import com.calbevex.easytouch.pink.ui.FloatTipWindow;

import java.util.concurrent.CountDownLatch;

final class ShowEndListener extends AnimatorListenerAdapter {
	final GlobalScreenshot screenshot;
	final Runnable runnable;
	final String text;
	final CountDownLatch latch;

	ShowEndListener(GlobalScreenshot settings, Runnable r, String s,
			CountDownLatch l) {
		screenshot = settings;
		runnable = r;
		text = s;
		latch = l;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		screenshot.windowManager.removeView(screenshot.rootView);
		if (VendorUtils.isMiuiV5()) {
			new FloatTipWindow(screenshot.context).showText(text).show();
		} else {
			Toast.makeText(screenshot.context, text, Toast.LENGTH_SHORT).show();
		}
		// Clearing both references lets the screenshot bitmap be collected once the run is over.
		screenshot.screenshotBitmap = null;
		screenshot.screenshotView.setImageBitmap(null);

		if (latch != null) {
			latch.countDown();
		}

		// Release the shutterSound object after taking the screenshot
		if (Build.VERSION.SDK_INT > 15) {
			screenshot.shutterSound.release();
			screenshot.shutterSound = null;
		}
	}
}
