/*
 * Idle handler added by CameraController.onStart that runs ImageManager.cleanupOldImages once the
 * looper is idle; returning false removes it after that single run.
 */
package com.calbevex.easytouch.pink.camera.main;

import android.os.MessageQueue;

import com.calbevex.easytouch.pink.camera.utils.ImageManager;

final class ImageCleanupIdleHandler implements MessageQueue.IdleHandler {
   final CameraController controller;

   ImageCleanupIdleHandler(CameraController controller) {
      this.controller = controller;
   }

   @Override
   public final boolean queueIdle() {
      ImageManager.cleanupOldImages();
      return false;
   }
}
