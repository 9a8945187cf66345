/*
 * Posted by startPreview when the aspect ratio is not fixed, so the preview frame layout is
 * measured again on the handler's thread.
 */
package com.calbevex.easytouch.pink.camera.main;

final class RequestLayoutRunnable implements Runnable {
   final CameraController controller;

   RequestLayoutRunnable(CameraController controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.previewFrameLayout.requestLayout();
   }
}
