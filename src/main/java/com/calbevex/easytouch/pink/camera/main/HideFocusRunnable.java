package com.calbevex.easytouch.pink.camera.main;

/**
 * Hides the capture controls. It is posted when focusing starts, and 4 is View.INVISIBLE.
 */
final class HideFocusRunnable implements Runnable {
   final CameraController controller;

   HideFocusRunnable(CameraController controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.rotateImageView.setVisibility(4);
      this.controller.statusText.setVisibility(4);
      this.controller.statusIcon.setVisibility(4);
      this.controller.thumbnailView.setVisibility(4);
   }
}
