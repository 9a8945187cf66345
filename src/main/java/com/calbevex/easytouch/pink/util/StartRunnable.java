/*
 * Runs once the overlay is laid out. It plays the shutter sound if the user setting allows and the
 * API level is above 15, then gives the screenshot view a hardware layer and starts the animator
 * set.
 */
package com.calbevex.easytouch.pink.util;

import android.media.MediaActionSound;
import android.os.Build;
import android.view.View;

import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.simpletools.common.log.Logger;

final class StartRunnable implements Runnable {
    final GlobalScreenshot screenshot;
    StartRunnable(GlobalScreenshot settings){
        screenshot = settings;
    }

    @Override
    public final void run() {
    	// whether the shutter sound is enabled
        boolean voice = AssistiveTouchLogic.getInstance().isScreenshotVoiceEnabled();

        // Play the shutter sound to notify that we've taken a screenshot
        if (Build.VERSION.SDK_INT > 15 && voice) {
            try {
				// The sleep blocks the thread running this posted task, so the animation start is
				// delayed by the same 200 ms as the sound.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Logger.error("GlobalScreenshot", e);
			}
            screenshot.shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        }
        screenshot.screenshotView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        screenshot.screenshotView.buildLayer();
        screenshot.animatorSet.start();
    }
}
