/*
 * Posted by CameraController.updateFocusIndicator while focusing, it sets four of the controller's
 * views invisible; showControls later makes the same views visible again.
 */
package com.calbevex.easytouch.pink.camera.main;

import android.view.View;

/**
 * Hides the capture controls. It is posted when focusing starts.
 */
final class HideFocusRunnable implements Runnable {
   final CameraController controller;

   HideFocusRunnable(CameraController controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.rotateImageView.setVisibility(View.INVISIBLE);
      this.controller.statusText.setVisibility(View.INVISIBLE);
      this.controller.statusIcon.setVisibility(View.INVISIBLE);
      this.controller.thumbnailView.setVisibility(View.INVISIBLE);
   }
}
