/*
 * Posted by startPreview in fixed-aspect-ratio mode, it applies CameraHolder's aspect ratio to the
 * full-screen preview layout on the handler's thread.
 */
package com.calbevex.easytouch.pink.camera.main;

import com.calbevex.easytouch.pink.camera.device.CameraHolder;

final class SetAspectRatioRunnable implements Runnable {
   final CameraController controller;

   SetAspectRatioRunnable(CameraController controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      this.controller.fullScreenPreviewFrameLayout.setAspectRatio(CameraHolder.getInstance().getAspectRatio());
   }
}
