/*
 * Drives one hardware camera for a capture screen: it opens the device through CameraHolder, picks
 * picture and preview sizes, applies default scene, exposure, flash, white balance and focus
 * settings, starts the preview, and runs touch-to-focus and capture. The host is expected to call
 * onStart once, then onResume/onPause pairs, with setSurfaceHolder and surfaceDestroyed following
 * the preview surface. The flags paused and previewing and the focusState and captureState values
 * are shared by every callback and gate each step. A shot goes from PictureSaver.takePicture to a
 * one-shot preview frame that sets rotation and calls Camera.takePicture, then through the
 * shutter, raw, postview and JPEG callbacks. The JPEG callback saves the image or hands it to a
 * crop flow, and schedules the preview restart through handler message 102. Storage status, the
 * last-image thumbnail and orientation are kept current through a media broadcast receiver,
 * ThumbnailManager and the application's orientation callbacks.
 */
package com.calbevex.easytouch.pink.camera.main;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.camera.device.CameraHolder;
import com.calbevex.easytouch.pink.camera.gallery.Image;
import com.calbevex.easytouch.pink.camera.gallery.ImageList;
import com.calbevex.easytouch.pink.camera.utils.CameraHardwareException;
import com.calbevex.easytouch.pink.camera.utils.CameraUtils;
import com.calbevex.easytouch.pink.camera.utils.ExposureUtils;
import com.calbevex.easytouch.pink.camera.utils.FocusRectangle;
import com.calbevex.easytouch.pink.camera.utils.FullScreenPreviewFrameLayout;
import com.calbevex.easytouch.pink.camera.utils.ImageManager;
import com.calbevex.easytouch.pink.camera.utils.ParametersUtils;
import com.calbevex.easytouch.pink.camera.utils.PreviewFrameLayout;
import com.calbevex.easytouch.pink.camera.utils.RotateImageView;
import com.calbevex.easytouch.pink.camera.utils.StorageUtils;
import com.calbevex.easytouch.pink.camera.utils.ThumbnailManager;
import com.calbevex.simpletools.common.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class CameraController implements FullScreenPreviewFrameLayout.OnFocusChangedListener, PreviewFrameLayout.OnFocusChangedListener {
   private static final String TAG = "CameraAction";
   /**
    * Static, so an error flagged by CameraErrorCallback is seen by every instance; it is only ever
    * set to true here, on error code 100.
    */
   public static boolean cameraError = false;
   private Application application;
   /**
    * Null until startPreview opens the device and again after releaseCamera; most camera calls
    * elsewhere assume it is open.
    */
   public Camera camera;
   /**
    * Working copy of the camera settings; startPreview rebuilds it from the device, and
    * PreviewFrameCallback adds rotation and a GPS timestamp to it before each shot.
    */
   private Camera.Parameters cameraParameters;
   /**
    * Settings read right after the camera is opened, before this class changes any of them.
    */
   private Camera.Parameters initialParameters;
   public SurfaceHolder surfaceHolder = null;
   /**
    * True only between a successful Camera.startPreview and the next stopPreview, releaseCamera or
    * shot; onResume and setSurfaceHolder branch on it.
    */
   public boolean previewing = false;
   /**
    * Set by onPause and cleared by onResume; while true, startPreview only opens the camera, and
    * focus presses, snaps and capture callbacks do nothing.
    */
   public boolean paused = false;
   /**
    * Set by PreviewStartTask when opening or starting fails, so onResume does not try to start the
    * preview again.
    */
   private boolean openFailed = false;
   private AudioManager audioManager;
   /**
    * 0 when idle, 1 while autofocus runs after a press, 2 when a snap arrived during that focus, 3
    * after a successful focus, 4 after a failed one.
    */
   private int focusState = 0;
   /**
    * Timestamps in milliseconds from System.currentTimeMillis; the public fields further down hold
    * intervals computed from them in the capture callbacks.
    */
   private long focusStartTime;
   private long focusEndTime;
   private long shutterStartTime;
   private long shutterTime;
   private long postViewTime;
   private long rawTime;
   public long shutterLag;
   private long jpegStartTime;
   public long pictureDisplayedToJpegTime;
   public long jpegCallbackFinishTime;
   public long autoFocusTime;
   private final CameraErrorCallback errorCallback = new CameraErrorCallback();
   /**
    * 1 when ready, 2 from PictureSaver.takePicture until startPreview succeeds again; canCapture
    * needs 1, and takePicture ignores calls while it is 2.
    */
   private int captureState = 1;
   /**
    * Focus mode actually in effect after startPreview; snap uses it to decide whether autofocus
    * must finish before the shot.
    */
   private String focusMode;
   /**
    * When true, shots bypass the gallery and are written to saveUri or passed to the crop
    * activity, and thumbnail refreshes are skipped.
    */
   private boolean cropRequested = false;
   private String cropType;
   private Uri saveUri;
   /**
    * Created in onResume and dropped in onPause; snap, FocusCallback and the picture callbacks
    * reach the capture through it.
    */
   private PictureSaver pictureSaver = null;
   private boolean previewRequested = false;
   private boolean pendingThumbnailUpdate = false;
   private final ShutterListener shutterCallback = new ShutterListener();
   private final RawPictureCallback rawCallback = new RawPictureCallback();
   private final PostViewPictureCallback postViewCallback = new PostViewPictureCallback();
   private final FocusCallback autoFocusCallback = new FocusCallback();
   private final PreviewFrameCallback previewCallback = new PreviewFrameCallback();
   /**
    * Device orientation rounded to 0, 90, 180 or 270, or -1 while unknown; with -1
    * PreviewFrameCallback uses rotation 0.
    */
   private int orientation = -1;
   /**
    * Rounded orientation plus the display rotation from CameraUtils; the rotating view is only
    * turned when this sum changes.
    */
   private int displayOrientation = 0;
   private int cameraId;
   /**
    * Set once by onStart; afterwards onResume and setSurfaceHolder call reinitialize instead of
    * sending message 101.
    */
   private boolean initialized = false;
   private ContentResolver contentResolver;
   private ThumbnailManager thumbnailManager;
   private boolean receiverRegistered = false;
   private Context context;
   private Handler handler;
   /**
    * True matches picture and preview sizes to the display; false uses ParametersUtils defaults
    * and a preview shaped like the picture.
    */
   boolean fixedAspectRatio = false;
   private String sceneMode;
   private ToneGenerator toneGenerator;
   TextView statusText;
   ImageView statusIcon;
   ImageView thumbnailView;
   View controlPanel;
   FocusRectangle focusRectangle;
   PreviewFrameLayout previewFrameLayout;
   FullScreenPreviewFrameLayout fullScreenPreviewFrameLayout;
   RotateImageView rotateImageView;
   /**
    * Mounted, unmounted and checking events only refresh the storage status and show any storage
    * toast; a finished media scan also refreshes the thumbnail unless a crop was requested. Any
    * other action is ignored.
    */
   private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if(!action.equals("android.intent.action.MEDIA_MOUNTED") && !action.equals("android.intent.action.MEDIA_UNMOUNTED") && !action.equals("android.intent.action.MEDIA_CHECKING")) {
            if(action.equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
               CameraController.this.refreshStorage();
               if(!CameraController.this.cropRequested) {
                  CameraController.this.updateThumbnail();
               }
            }
         } else {
            CameraController.this.refreshStorage();
         }

      }
   };
   /**
    * Last StorageUtils result: -1 and -2 get their own messages in showStorageError, other values
    * of 0 or less mean not enough space, and only positive values allow focusing.
    */
   private int storageStatus;
   /**
    * Registered with the application by onStart and reinitialize, removed in onPause; a reading of
    * -1 means the orientation is unknown and changes nothing.
    */
   private Application.OrientationCallback orientationListener = new Application.OrientationCallback() {
      @Override
      public final void onOrientationChanged2(int orientationDegrees) {
         if(orientationDegrees != -1) {
            CameraController.this.orientation = roundOrientation(orientationDegrees);
            // For example, a reading of 100 degrees rounds to 90, which is then added to the
            // display rotation.
            int newDisplayOrientation = CameraController.this.orientation + CameraUtils.getDisplayRotation(CameraController.this.context);
            if(CameraController.this.displayOrientation != newDisplayOrientation) {
               CameraController.this.displayOrientation = newDisplayOrientation;
               CameraController.this.rotateImageView.setDegree(CameraController.this.displayOrientation);
            }

            // The camera display orientation is reapplied on every reading, even when
            // displayOrientation did not change.
            CameraUtils.setCameraDisplayOrientation(CameraController.this.context, CameraController.this.cameraId, CameraController.this.camera);
         }

      }
   };
   /**
    * Display size in pixels used for picture and preview size selection; both are read by
    * startPreview and getOptimalPreviewSize.
    */
   int displayWidth;
   int displayHeight;

   /**
    * Only stores collaborators and reads the camera id; the device is opened later by
    * startPreview, and the package-private view and size fields must be set before onStart and
    * startPreview use them.
    */
   public CameraController(Context context, Handler handler, Application application) {
      this.context = context;
      this.handler = handler;
      this.application = application;
      this.cameraId = CameraHolder.getInstance().getCameraId();
      this.audioManager = (AudioManager)context.getSystemService("audio");
   }

   /**
    * Opens the camera if needed, then configures and starts the preview. Settings are applied in
    * stages and reread from the device after each accepted change, so cameraParameters reflects
    * what the hardware took. Failures to attach the surface or start the preview release the
    * camera and throw RuntimeException.
    */
   public final void startPreview() throws CameraHardwareException {
      if(this.camera == null) {
         this.camera = CameraHolder.getInstance().openCamera(this.cameraId);
         this.initialParameters = this.camera.getParameters();
      }

      // While paused, the method stops after opening the camera and leaves the preview stopped.
      if(!this.paused) {
         this.showControls();
         if(this.previewing) {
            this.stopPreview();
         }

         this.setPreviewDisplay(this.surfaceHolder);
         CameraUtils.setCameraDisplayOrientation(this.context, this.cameraId, this.camera);
         this.cameraParameters = this.camera.getParameters();
         // The highest supported preview frame rate is chosen.
         List frameRates = this.cameraParameters.getSupportedPreviewFrameRates();
         if(frameRates != null) {
            Integer maxFrameRate = (Integer)Collections.max(frameRates);
            this.cameraParameters.setPreviewFrameRate(maxFrameRate.intValue());
         }

         Camera.Size pictureSize;
         Camera.Size bestSize;
         if(this.fixedAspectRatio) {
            Camera.Parameters parameters = this.cameraParameters;
            List pictureSizes = parameters.getSupportedPictureSizes();
            if(pictureSizes != null) {
               // The first supported size is the fallback, used when no size matches the display.
               bestSize = null;
               Iterator iterator = pictureSizes.iterator();

               // Pick the tallest picture size whose aspect ratio matches the display
               while(iterator.hasNext()) {
                  Camera.Size candidate = (Camera.Size)iterator.next();
                  boolean matchesDisplay;
                  // With a 1080x1920 display, a 1920x1080 size gives 1920/1920*1080 = 1080, a
                  // difference of 0 against its height, so it matches; 4000x3000 gives 2250, off
                  // by 750, more than 400, so it does not.
                  if(Math.abs((float)candidate.width / (float)this.displayHeight * (float)this.displayWidth - (float)candidate.height) < (float)candidate.width * 0.1F) {
                     matchesDisplay = true;
                  } else {
                     matchesDisplay = false;
                  }

                  if(matchesDisplay && (bestSize == null || candidate.height > bestSize.height)) {
                     bestSize = candidate;
                  }
               }

               if(bestSize == null) {
                  bestSize = (Camera.Size)pictureSizes.get(0);
               }

               if(bestSize != null) {
                  parameters.setPictureSize(bestSize.width, bestSize.height);
               }
            }
         } else {
            ParametersUtils.applyDefaults(this.cameraParameters);
         }

         // If the device rejects the settings, the picture size is turned to landscape (width at
         // least height) and applied again; a second rejection propagates out of startPreview.
         try {
            this.camera.setParameters(this.cameraParameters);
         } catch (Exception e) {
            Logger.error(TAG, e);
            pictureSize = this.cameraParameters.getPictureSize();
            if(pictureSize.width < pictureSize.height) {
               pictureSize.width = this.cameraParameters.getPictureSize().height;
               pictureSize.height = this.cameraParameters.getPictureSize().width;
            }

            this.cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
            this.camera.setParameters(this.cameraParameters);
         }

         // Layout changes are posted so they run on the handler's thread, since this method can
         // run on the PreviewStartTask worker.
         if(this.fixedAspectRatio) {
            this.handler.post(new SetAspectRatioRunnable(this));
         } else {
            this.handler.post(new RequestLayoutRunnable(this));
         }

         // The preview is shaped like the picture: a 4000x3000 picture gives a target ratio of
         // 4000/3000, about 1.33, while fixed mode uses the display's height/width ratio instead.
         List<Camera.Size> previewSizes = this.cameraParameters.getSupportedPreviewSizes();
         Camera.Size currentPictureSize = this.cameraParameters.getPictureSize();
         int longSide;
         if(currentPictureSize.width > currentPictureSize.height) {
            longSide = currentPictureSize.width;
         } else {
            longSide = currentPictureSize.height;
         }

         int shortSide;
         if(currentPictureSize.width < currentPictureSize.height) {
            shortSide = currentPictureSize.width;
         } else {
            shortSide = currentPictureSize.height;
         }

         if(this.fixedAspectRatio) {
            bestSize = this.getOptimalPreviewSize(previewSizes, (double)this.displayHeight / (double)this.displayWidth);
         } else {
            bestSize = this.getOptimalPreviewSize(previewSizes, (double)longSide / (double)shortSide);
         }

         // With no sizes reported, the current preview size is kept.
         if(bestSize != null) {
            if(!this.cameraParameters.getPreviewSize().equals(bestSize)) {
               if(this.fixedAspectRatio) {
                  this.cameraParameters.setPreviewSize(bestSize.width, bestSize.height);
               } else {
                  this.cameraParameters.setPreviewSize(bestSize.width, bestSize.height);
               }
            } else if(!this.fixedAspectRatio) {
               this.cameraParameters.setPreviewSize(bestSize.width, bestSize.height);
            }

            // A rejected preview size is only logged; rereading afterwards makes cameraParameters
            // match what the device accepted.
            try {
               this.camera.setParameters(this.cameraParameters);
            } catch (Exception e) {
               Logger.error(TAG, e);
            }

            this.cameraParameters = this.camera.getParameters();
         }

         // The default scene mode from resources is applied if supported; otherwise the camera's
         // current scene, or "auto" if it reports none, is recorded.
         this.sceneMode = this.context.getString(R.string.pref_camera_scenemode_default);
         if(containsValue(this.sceneMode, this.cameraParameters.getSupportedSceneModes())) {
            if(!this.cameraParameters.getSceneMode().equals(this.sceneMode)) {
               this.cameraParameters.setSceneMode(this.sceneMode);
               this.camera.setParameters(this.cameraParameters);
               this.cameraParameters = this.camera.getParameters();
            }
         } else {
            this.sceneMode = this.cameraParameters.getSceneMode();
            if(this.sceneMode == null) {
               this.sceneMode = "auto";
            }
         }

         Resources resources = this.context.getResources();
         // The default exposure compensation is applied only if it parses and lies in the device's
         // min..max; for example 2 within -3..3 is set, while 5 is logged and skipped.
         String exposureValue = resources.getString(R.string.pref_exposure_default);

         try {
            int exposure = Integer.parseInt(exposureValue);
            int maxExposure = ExposureUtils.getMaxExposure(this.cameraParameters);
            int minExposure = ExposureUtils.getMinExposure(this.cameraParameters);
            if(exposure >= minExposure && exposure <= maxExposure) {
               ExposureUtils.setExposure(this.cameraParameters, exposure);
            } else {
               Log.w(TAG, "invalid exposure range: " + exposureValue);
            }
         } catch (NumberFormatException e) {
            Logger.error(TAG, e);
            Log.w(TAG, "invalid exposure: " + exposureValue);
         }

         // Outside auto scene mode, flash, white balance and focus are left unchanged and
         // focusMode is read back from the camera.
         if("auto".equals(this.sceneMode)) {
            String flashMode = this.context.getString(R.string.pref_camera_flashmode_default);
            if(containsValue(flashMode, this.cameraParameters.getSupportedFlashModes())) {
               this.cameraParameters.setFlashMode(flashMode);
            } else if(this.cameraParameters.getFlashMode() == null) {
               this.context.getString(R.string.pref_camera_flashmode_no_flash);
            }

            String whiteBalance = this.context.getString(R.string.pref_camera_whitebalance_default);
            if(containsValue(whiteBalance, this.cameraParameters.getSupportedWhiteBalance())) {
               this.cameraParameters.setWhiteBalance(whiteBalance);
            } else {
               this.cameraParameters.getWhiteBalance();
            }

            // For an unsupported default focus mode, the camera's current mode is kept, or "auto"
            // if none is reported.
            this.focusMode = this.context.getString(R.string.pref_camera_focusmode_default);
            if(containsValue(this.focusMode, this.cameraParameters.getSupportedFocusModes())) {
               this.cameraParameters.setFocusMode(this.focusMode);
            } else {
               String currentFocusMode = this.cameraParameters.getFocusMode();
               if(currentFocusMode == null) {
                  currentFocusMode = "auto";
               }

               this.focusMode = currentFocusMode;
            }
         } else {
            this.focusMode = this.cameraParameters.getFocusMode();
         }

         // Snapshot of the accepted settings: if the combined changes are rejected with
         // IllegalArgumentException, both the device and cameraParameters go back to it.
         Camera.Parameters previousParameters = this.camera.getParameters();

         try {
            this.camera.setParameters(this.cameraParameters);
         } catch (IllegalArgumentException e) {
            Logger.error(TAG, e);
            this.camera.setParameters(previousParameters);
            this.cameraParameters = previousParameters;
            Log.w(TAG, e);
         }

         this.camera.setErrorCallback(this.errorCallback);

         // A failed start releases the camera and rethrows; on success the controller is ready to
         // capture again with captureState 1.
         try {
            this.camera.startPreview();
         } catch (Throwable e) {
            Logger.error(TAG, e);
            this.releaseCamera();
            throw new RuntimeException("startPreview failed", e);
         }

         this.previewing = true;
         this.captureState = 1;
      }
   }

   /**
    * Wraps startPreview so that any failure shows the camera error (handler message 100 and a
    * toast) and yields false. It returns true whenever startPreview returns normally, including
    * while paused when no preview was started.
    */
   public final boolean startPreviewSafely() {
      boolean started = false;

      try {
         this.showControls();
         this.startPreview();
         started = true;
      } catch (CameraHardwareException e) {
         Logger.error(TAG, e);
         showCameraError(this.context, this.handler);
         return started;
      } catch (Exception e) {
         Logger.error(TAG, e);
         showCameraError(this.context, this.handler);
         return started;
      }

      return started;
   }

   /**
    * Restarts the preview after a shot. If the JPEG callback left jpegStartTime set because
    * message 102 was still pending, the finish time is measured here and jpegStartTime is cleared
    * so it is measured once.
    */
   public final void onCaptureFinished() {
      this.startPreviewSafely();
      if(this.jpegStartTime != 0L) {
         this.jpegCallbackFinishTime = System.currentTimeMillis() - this.jpegStartTime;
         String message = "mJpegCallbackFinishTime = " + this.jpegCallbackFinishTime + "ms";
         this.jpegStartTime = 0L;
      }

   }

   /**
    * Works with no camera or no running preview; in every case it clears previewing and the focus
    * state, which also clears the focus rectangle.
    */
   private void stopPreview() {
      if(this.camera != null && this.previewing) {
         this.camera.stopPreview();
      }

      this.previewing = false;
      this.resetFocus();
   }

   /**
    * Returns the device through CameraHolder and drops the reference, so the next startPreview
    * opens it again; setZoomChangeListener exists only from API 8, hence the version check.
    */
   private void releaseCamera() {
      if(this.camera != null) {
         CameraHolder.getInstance().releaseCamera();
         if(Build.VERSION.SDK_INT >= 8) {
            this.camera.setZoomChangeListener((Camera.OnZoomChangeListener)null);
         }

         this.camera = null;
         this.previewing = false;
      }
   }

   /**
    * Resets capture state and starts the preview unless it is already running or an earlier open
    * failed; if that start fails, nothing else runs. With a surface present it then asks the
    * handler for first-time setup (message 101) or re-registers listeners.
    */
   public final void onResume() {
      this.paused = false;
      this.jpegStartTime = 0L;
      this.pictureSaver = new PictureSaver();
      // Short-circuit: startPreviewSafely is only tried when the preview is not running and no
      // open has failed.
      if(this.previewing || this.openFailed || this.startPreviewSafely()) {
         if(this.surfaceHolder != null) {
            if(!this.initialized) {
               this.handler.sendEmptyMessage(101);
            } else {
               this.reinitialize();
            }
         }

         if(this.controlPanel != null) {
            this.handler.postDelayed(new Runnable() {
               @Override
               public final void run() {
                  // The panel is hidden 500 ms after resume.
                  CameraController.this.controlPanel.setVisibility(View.INVISIBLE);
               }
            }, 500L);
         }
      }

   }

   /**
    * Undoes onResume and reinitialize: preview off and camera released first, then thumbnail
    * watching, the media receiver, the tone generator and the picture saver. Pending messages 101
    * to 103 are removed so no delayed start or setup runs while paused.
    */
   public final void onPause() {
      if(this.controlPanel != null) {
         this.controlPanel.setVisibility(View.VISIBLE);
      }

      this.paused = true;
      // Clears the mute set by PreviewFrameCallback, so a shot interrupted before its JPEG
      // callback does not leave stream 1 muted.
      this.audioManager.setStreamMute(1, false);
      this.stopPreview();
      this.releaseCamera();
      if(this.initialized && !this.cropRequested) {
         String storageDirectory = ImageManager.getStorageDirectory();
         if(storageDirectory != null) {
            this.thumbnailManager.stopWatching(storageDirectory);
         }
      }

      if(this.mediaReceiver != null) {
         // unregisterReceiver throws when the receiver is not registered; that case is ignored
         // here.
         try {
            this.context.unregisterReceiver(this.mediaReceiver);
         } catch (Exception e) {
            ;
         }

         this.receiverRegistered = false;
      }

      if(this.toneGenerator != null) {
         this.toneGenerator.release();
         this.toneGenerator = null;
      }

      if(this.pictureSaver != null) {
         this.pictureSaver.jpegData = null;
         this.pictureSaver = null;
      }

      this.handler.removeMessages(102);
      this.handler.removeMessages(101);
      this.handler.removeMessages(103);
      Application application = this.application;
      Application.OrientationCallback listener = this.orientationListener;
      application.orientationCallbacks.remove(listener);
   }

   /**
    * Also nulls the receiver, so later onPause calls skip unregistering it.
    */
   public final void unregisterMediaReceiver() {
      if(this.mediaReceiver != null) {
         try {
            this.context.unregisterReceiver(this.mediaReceiver);
         } catch (Exception e) {
            Logger.error(TAG, e);
         }

         this.receiverRegistered = false;
         this.mediaReceiver = null;
      }

   }

   /**
    * Does nothing while a focus or capture is in progress or before the thumbnail is loaded. A
    * gallery package is chosen from Build.BRAND, then up to three launches are tried in turn: the
    * package's launch intent turned into a VIEW of the last image, a MAIN/LAUNCHER intent to that
    * package, and a plain VIEW of the image for any app.
    */
   public final void openGallery() {
      if(this.canCapture() && this.thumbnailManager.isLoaded()) {
         String galleryPackage = "com.android.gallery3d";
         boolean isTct = Build.BRAND.equalsIgnoreCase("TCT");
         boolean isTctOrMoto;
         if(isTct) {
            isTctOrMoto = true;
         } else {
            isTctOrMoto = Build.BRAND.equalsIgnoreCase("MOTO");
         }

         if(!isTctOrMoto && !Build.BRAND.equalsIgnoreCase("samsung") && !Build.BRAND.equalsIgnoreCase("Huawei")) {
            if(!Build.BRAND.equalsIgnoreCase("Lenovo") && !Build.BRAND.equalsIgnoreCase("Meizu")) {
               if(Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                  galleryPackage = "com.miui.gallery";
               } else if(!Build.BRAND.equalsIgnoreCase("Coolpad") && !Build.BRAND.equalsIgnoreCase("ZTE") && !Build.BRAND.equalsIgnoreCase("OPPO") && !Build.BRAND.equalsIgnoreCase("VIVO")) {
                  if(Build.BRAND.equalsIgnoreCase("HTC")) {
                     galleryPackage = "com.htc.album";
                  } else if(Build.BRAND.equalsIgnoreCase("HISENSE")) {
                     galleryPackage = "com.android.gallery3d";
                  }
               }
            }
         }

         try {
            // getLaunchIntentForPackage returns null when the package is not installed; the
            // NullPointerException that follows falls through to the next attempt.
            Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(galleryPackage);
            // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from
            // a context outside an activity task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setAction("android.intent.action.VIEW");
            launchIntent.setData(this.thumbnailManager.uri);
            this.context.startActivity(launchIntent);
         } catch (Exception e) {
            Logger.error(TAG, e);
            e.printStackTrace();
            Intent mainIntent = new Intent();
            mainIntent.setAction("android.intent.action.MAIN");
            mainIntent.setData(this.thumbnailManager.uri);
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            mainIntent.setPackage(galleryPackage);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
               this.context.startActivity(mainIntent);
            } catch (Exception e2) {
               Logger.error(TAG, e2);
               e2.printStackTrace();

               try {
                  Intent viewIntent = new Intent("android.intent.action.VIEW", this.thumbnailManager.uri);
                  viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  this.context.startActivity(viewIntent);
               } catch (Exception e3) {
                  Logger.error(TAG, e3);
                  e3.printStackTrace();
               }
            }
         }

      }
   }

   /**
    * Fixed-focus modes (infinity, fixed, edof) and a finished focus (3 or 4) shoot at once. During
    * a focus started by a press (1), state 2 makes FocusCallback shoot when focusing ends. With no
    * focus pending (0), a null focusMode or while paused, nothing happens.
    */
   public final void snap() {
      if(!this.paused) {
         String message = "doSnap: mFocusState=" + this.focusState;
         if(this.focusMode != null) {
            if(!this.focusMode.equals("infinity") && !this.focusMode.equals("fixed") && !this.focusMode.equals("edof") && this.focusState != 3 && this.focusState != 4) {
               if(this.focusState == 1) {
                  this.focusState = 2;
               }
            } else if(this.pictureSaver != null) {
               this.pictureSaver.takePicture();
            }
         }
      }

   }

   /**
    * Opening and starting run on an AsyncTask thread; on success onPostExecute calls onResume on
    * the main thread.
    */
   public final void startPreviewAsync() {
      (new PreviewStartTask()).execute(new Void[0]);
   }

   /**
    * A running preview is attached to a surface that is being created at once; otherwise message
    * 102 is sent after 1000 ms. Either way, first-time setup is requested or listeners are
    * re-registered.
    */
   public final void setSurfaceHolder(SurfaceHolder holder) {
      this.surfaceHolder = holder;
      if(this.previewing && holder.isCreating()) {
         this.setPreviewDisplay(holder);
      } else {
         this.handler.sendEmptyMessageDelayed(102, 1000L);
      }

      if(!this.initialized) {
         this.handler.sendEmptyMessage(101);
      } else {
         this.reinitialize();
      }
   }

   /**
    * The preview must stop before the surface goes away; the camera itself stays open.
    */
   public final void surfaceDestroyed() {
      this.stopPreview();
      this.surfaceHolder = null;
   }

   /**
    * Sends handler message 100 with arg1 set to 1 and shows a short toast; Toast needs a looper
    * thread, which is why PreviewStartTask posts this call to the handler.
    */
   private static void showCameraError(Context context, Handler handler) {
      Resources resources = context.getResources();
      String title = resources.getString(R.string.camera_error_title);
      String message = resources.getString(R.string.cannot_connect_camera);
      Message errorMessage = handler.obtainMessage(100);
      errorMessage.arg1 = 1;
      handler.sendMessage(errorMessage);
      Toast.makeText(context, message, 0).show();
   }

   /**
    * Back to idle focus; the indicator update clears the rectangle.
    */
   private void resetFocus() {
      this.focusState = 0;
      this.updateFocusIndicator();
   }

   /**
    * Does nothing without a rectangle. States 1 and 2 show the focusing drawable and hide the
    * controls through HideFocusRunnable, 3 shows focused, 4 shows failed, and 0 clears the
    * background.
    */
   private void updateFocusIndicator() {
      if(this.focusRectangle != null) {
         if(this.focusState == 1 || this.focusState == 2) {
            this.focusRectangle.setDrawable(R.drawable.focus_focusing);
            this.handler.post(new HideFocusRunnable(this));
         } else if(this.focusState == 3) {
            this.focusRectangle.setDrawable(R.drawable.focus_focused);
         } else if(this.focusState == 4) {
            this.focusRectangle.setDrawable(R.drawable.focus_focus_failed);
         } else {
            this.focusRectangle.setBackgroundDrawable(null);
         }
      }

   }

   /**
    * On failure the camera is released before the RuntimeException is thrown, so callers find
    * camera null afterwards.
    */
   private void setPreviewDisplay(SurfaceHolder holder) {
      try {
         this.camera.setPreviewDisplay(holder);
      } catch (Throwable e) {
         Logger.error(TAG, e);
         this.releaseCamera();
         throw new RuntimeException("setPreviewDisplay failed", e);
      }
   }

   /**
    * False for a null list, which the camera returns for a setting it does not support.
    */
   private static boolean containsValue(String value, List<String> values) {
      boolean contained;
      if(values != null && values.indexOf(value) >= 0) {
         contained = true;
      } else {
         contained = false;
      }

      return contained;
   }

   /**
    * First looks for the size whose width/height is within 0.05 of the target ratio and whose
    * height is closest to the target height; if none is close in ratio, the closest height among
    * all sizes wins. With a 1080x1920 display and ratio 1.33 the target height is 810, so 1024x768
    * (off by 42) beats 1280x960 (off by 150). A null list gives null.
    */
   private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double targetRatio) {
      Camera.Size optimalSize = null;
      double minDiff = Double.MAX_VALUE;
      if(sizes != null) {
         double minRatioDiff = Double.MAX_VALUE;
         int targetHeight = Math.min(this.displayWidth, this.displayHeight);
         if(!this.fixedAspectRatio) {
            // Outside fixed mode the short display side is scaled by the ratio: 1080 / 1.333 + 0.5
            // gives 810.
            targetHeight = (int)(targetHeight / targetRatio + 0.5D);
         }

         // A size of 0 or less, for example when the display size was never set, falls back to the
         // window's display height.
         if(targetHeight <= 0) {
            targetHeight = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay().getHeight();
         }

         // Closest height among sizes with a matching aspect ratio
         for(Camera.Size size : sizes) {
            if(!(Math.abs((double)size.width / (double)size.height - targetRatio) > 0.05D)) {
               if(Math.abs(size.height - targetHeight) < minRatioDiff) {
                  minRatioDiff = Math.abs(size.height - targetHeight);
                  optimalSize = size;
               }
            }
         }

         // No size matches the ratio: fall back to the closest height
         if(optimalSize == null) {
            for(Camera.Size size : sizes) {
               if(Math.abs(size.height - targetHeight) < minDiff) {
                  minDiff = Math.abs(size.height - targetHeight);
                  optimalSize = size;
               }
            }
         }
      }

      return optimalSize;
   }

   /**
    * One-time setup; later calls do nothing. It registers the orientation listener, checks
    * storage, builds the thumbnail manager and starts watching the storage directory, registers
    * the media receiver, creates the tone generator, then applies the current orientation at once
    * instead of waiting for the listener.
    */
   public final void onStart() {
      if(!this.initialized) {
         this.application.addOrientationCallback(this.orientationListener);
         this.refreshStorage();
         this.contentResolver = this.context.getContentResolver();
         this.thumbnailManager = new ThumbnailManager(this.context.getResources(), this.rotateImageView, this.contentResolver);
         String storageDirectory = ImageManager.getStorageDirectory();
         if(storageDirectory != null) {
            this.thumbnailManager.startWatching(storageDirectory);
         }

         this.updateThumbnail();
         this.updateFocusIndicator();
         this.registerMediaReceiver();
         this.createToneGenerator();
         this.initialized = true;
         // The idle handler runs once the main looper has no pending work.
         Looper.myQueue().addIdleHandler(new ImageCleanupIdleHandler(this));
         int currentOrientation = this.application.orientation;
         if(currentOrientation != -1) {
            this.orientation = roundOrientation(currentOrientation);
            int newDisplayOrientation = this.orientation + CameraUtils.getDisplayRotation(this.context);
            if(this.displayOrientation != newDisplayOrientation) {
               this.displayOrientation = newDisplayOrientation;
               this.rotateImageView.setDegreeInstant(this.displayOrientation);
            }
         }
      }

   }

   /**
    * Re-registers what onPause tore down; thumbnailManager must already exist, so this only runs
    * once onStart has set initialized.
    */
   private void reinitialize() {
      this.application.addOrientationCallback(this.orientationListener);
      this.registerMediaReceiver();
      this.createToneGenerator();
      this.refreshStorage();
      String storageDirectory = ImageManager.getStorageDirectory();
      if(storageDirectory != null) {
         this.thumbnailManager.startWatching(storageDirectory);
      }

      if(!this.cropRequested) {
         this.updateThumbnail();
      }

   }

   /**
    * A failure to create the tone generator is only logged, and toneGenerator stays null.
    */
   private void createToneGenerator() {
      try {
         this.toneGenerator = new ToneGenerator(1, 100);
      } catch (Throwable e) {
         Log.w(TAG, "Exception caught while creating tone generator: ", e);
         this.toneGenerator = null;
      }

   }

   /**
    * The media broadcasts carry a file: URI, and a filter without a data scheme would not match
    * intents that have data.
    */
   private void registerMediaReceiver() {
      IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
      filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
      filter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
      filter.addAction("android.intent.action.MEDIA_CHECKING");
      filter.addDataScheme("file");
      this.context.registerReceiver(this.mediaReceiver, filter);
      this.receiverRegistered = true;
   }

   /**
    * Only when no thumbnail is loaded and the storage status is not negative, the last image of
    * the external-storage query becomes the thumbnail; an empty query clears it. A refresh is
    * scheduled with 500 in every case.
    */
   private void updateThumbnail() {
      if(!this.thumbnailManager.isLoaded() && this.storageStatus >= 0) {
         ContentResolver resolver = this.contentResolver;
         ImageManager.StorageType storageType = ImageManager.StorageType.EXTERNAL;
         ImageList images = ImageManager.queryImages(resolver, storageType, ImageManager.DEFAULT_ORDER);
         int count = images.count();
         if(count > 0) {
            Image lastImage = images.getImageAt(count - 1);
            Uri uri = lastImage.getContentUri();
            Bitmap thumbnail = lastImage.getThumbnail();
            this.thumbnailManager.setThumbnail(uri, thumbnail);
         } else {
            this.thumbnailManager.setThumbnail(null, null);
         }

         images.close();
      }

      this.thumbnailManager.scheduleUpdate(500);
   }

   /**
    * Rereads the storage status and shows a toast for any problem found.
    */
   private void refreshStorage() {
      this.updateStorageStatus();
      this.showStorageError(this.storageStatus);
   }

   /**
    * -1 shows "preparing" when external storage state is "checking", else "no storage"; -2 shows
    * the access failure; 0 and values below -2 show not enough space; positive values show
    * nothing.
    */
   private void showStorageError(int status) {
      String message = null;
      if(status == -1) {
         String storageState = Environment.getExternalStorageState();
         if("checking".equals(storageState)) {
            message = this.context.getString(R.string.preparing_sd);
         } else {
            message = this.context.getString(R.string.no_storage);
         }
      } else if(status == -2) {
         message = this.context.getString(R.string.access_sd_fail);
      } else if(status <= 0) {
         message = this.context.getString(R.string.not_enough_space);
      }

      if(message != null) {
         Toast.makeText(this.context, message, 0).show();
      }

   }

   private int updateStorageStatus() {
      this.storageStatus = StorageUtils.getStorageStatus();
      return this.storageStatus;
   }

   /**
    * Rounds to the nearest multiple of 90 and wraps 360 to 0: 44 gives 0, 46 gives 90, 316 gives
    * 361/90*90 = 360, then 0.
    */
   public static int roundOrientation(int orientationDegrees) {
      return (orientationDegrees + 45) / 90 * 90 % 360;
   }

   /**
    * On press, the storage status is rechecked if it was not positive, and autofocus starts only
    * when capture is idle, the preview runs and storage is available. On release, a snap waiting
    * for focus (state 2) keeps its state so FocusCallback can still shoot; other states are reset.
    */
   private void handleFocus(boolean pressed) {
      if(pressed) {
         if(this.storageStatus <= 0) {
            this.updateStorageStatus();
         }

         int canFocus;
         if(this.canCapture() && this.previewing && this.storageStatus > 0) {
            canFocus = 1;
         } else {
            canFocus = 0;
         }

         if(canFocus != 0) {
            this.focusStartTime = System.currentTimeMillis();
            this.focusState = 1;
            this.updateFocusIndicator();
            this.camera.autoFocus(this.autoFocusCallback);
         }
      } else {
         // While no capture is running, a running or finished focus is cancelled and the controls
         // are shown again.
         if(this.captureState != 2 && (this.focusState == 1 || this.focusState == 3 || this.focusState == 4)) {
            this.camera.cancelAutoFocus();
            this.showControls();
         }

         if(this.focusState != 2) {
            this.resetFocus();
         }
      }

   }

   /**
    * Ready only when no capture is in progress and no focus is running or finished.
    */
   private boolean canCapture() {
      return this.captureState == 1 && this.focusState == 0;
   }

   /**
    * Only the frame with the panel id reacts; presses while paused are ignored.
    */
   @Override
   public final void onPreviewFocusChanged(PreviewFrameLayout layout, boolean pressed) {
      if(!this.paused) {
         switch(layout.getId()) {
         case R.id.panel_lay_frame_camera:
            this.handleFocus(pressed);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Only the full-screen frame reacts; presses while paused are ignored.
    */
   @Override
   public final void onFullScreenFocusChanged(FullScreenPreviewFrameLayout layout, boolean pressed) {
      if(!this.paused) {
         switch(layout.getId()) {
         case R.id.fullscreen_frame_camera:
            this.handleFocus(pressed);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Posted so the view changes run on the handler's thread, since startPreview can call this from
    * the PreviewStartTask worker.
    */
   private void showControls() {
      this.handler.post(new Runnable() {
         @Override
         public final void run() {
            CameraController.this.rotateImageView.setVisibility(View.VISIBLE);
            CameraController.this.statusText.setVisibility(View.VISIBLE);
            CameraController.this.statusIcon.setVisibility(View.VISIBLE);
            CameraController.this.thumbnailView.setVisibility(View.VISIBLE);
         }
      });
   }

   /**
    * Runs startPreview off the main thread and reports success as a Boolean; failures set
    * openFailed and post the camera error, so onResume is not entered.
    */
   private final class PreviewStartTask extends AsyncTask<Void, Void, Boolean> {
      private PreviewStartTask() {
      }

      @Override
      protected final Boolean doInBackground(Void... params) {
         return this.openAndStartPreview();
      }

      @Override
      protected final void onPostExecute(Boolean started) {
         super.onPostExecute(started);
         if(started.equals(true)) {
            // onResume then finds previewing true and goes straight to setup without starting the
            // preview twice.
            CameraController.this.onResume();
         }
      }

      private Boolean openAndStartPreview() {
         try {
            openFailed = false;
            startPreview();
         } catch (CameraHardwareException e) {
            // On eng builds a hardware failure crashes the app instead of showing the error.
            if("eng".equals(Build.TYPE)) {
               throw new RuntimeException(e);
            }

            openFailed = true;
            // The error is posted because doInBackground runs off the main thread and
            // showCameraError shows a toast.
            handler.post(new Runnable() {
               @Override
               public final void run() {
                  showCameraError(context, handler);
               }
            });
            return false;
         } catch (Exception e) {
            Logger.error(TAG, e);
            openFailed = true;
            handler.post(new Runnable() {
               @Override
               public final void run() {
                  showCameraError(context, handler);
               }
            });
            return false;
         }

         return true;
      }
   }

   /*
    * Saves captured JPEG data and starts the capture sequence.
    */
   private final class PictureSaver {
      /**
       * savedUri is the content URI of the last saved image; jpegData holds the raw JPEG in crop
       * mode and is cleared at the start of each shot.
       */
      Uri savedUri;
      byte[] jpegData;

      private PictureSaver() {
      }

      /**
       * Names the image from the current time with the image_file_name_format pattern and inserts
       * it through ImageManager, which reports the rotation in a one-element array; any failure is
       * logged and yields 0 degrees.
       */
      final int savePicture(byte[] data) {
         int[] degrees = new int[1];

         try {
            long dateTaken = System.currentTimeMillis();
            Date date = new Date(dateTaken);
            String format = context.getString(R.string.image_file_name_format);
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            String title = dateFormat.format(date);
            String fileName = title + ".jpg";
            this.savedUri = ImageManager.insertImage(contentResolver, title, dateTaken, ImageManager.STORAGE_DIRECTORY, fileName, data, degrees);
         } catch (Exception e) {
            Logger.error(TAG, e);
            degrees[0] = 0;
         }

         return degrees[0];
      }

      /**
       * Does not shoot yet: it marks capture busy and arms a one-shot preview callback, and
       * PreviewFrameCallback takes the picture on the next frame. Ignored while paused or already
       * capturing; without a camera, captureState still becomes 2.
       */
      public final void takePicture() {
         if(!paused && captureState != 2) {
            shutterStartTime = System.currentTimeMillis();
            postViewTime = 0L;
            captureState = 2;
            if(camera != null) {
               previewRequested = true;
               camera.setOneShotPreviewCallback(previewCallback);
            }
         }

      }
   }

   /**
    * Only error code 100 sets the shared cameraError flag; other codes are ignored.
    */
   private static final class CameraErrorCallback implements Camera.ErrorCallback {
      private CameraErrorCallback() {
      }

      @Override
      public final void onError(int error, Camera callbackCamera) {
         if(error == 100) {
            CameraController.cameraError = true;
         }

      }
   }

   /**
    * Records autoFocusTime and turns state 1 or 2 into 3 on success or 4 on failure. State 2 means
    * a snap was waiting, so the picture is taken now. In any other state the result is ignored but
    * the indicator is still refreshed.
    */
   private final class FocusCallback implements Camera.AutoFocusCallback {
      private FocusCallback() {
      }

      @Override
      public final void onAutoFocus(boolean success, Camera callbackCamera) {
         focusEndTime = System.currentTimeMillis();
         autoFocusTime = focusEndTime - focusStartTime;
         String message = "mAutoFocusTime = " + autoFocusTime + "ms";
         if(focusState == 2) {
            if(success) {
               focusState = 3;
            } else {
               focusState = 4;
            }

            pictureSaver.takePicture();
         } else if(focusState == 1) {
            if(success) {
               focusState = 3;
            } else {
               focusState = 4;
            }
         }

         updateFocusIndicator();
      }
   }

   /**
    * One instance is created per shot. It unmutes stream 1, measures timing, schedules the preview
    * restart, then saves the image and its thumbnail, or, in crop mode, writes the data to saveUri
    * or hands it to the crop activity. Storage is checked after every shot.
    */
   private final class JpegPictureCallback implements Camera.PictureCallback {
      public JpegPictureCallback() {
      }

      @Override
      public final void onPictureTaken(byte[] data, Camera callbackCamera) {
         audioManager.setStreamMute(1, false);
         if(!paused) {
            jpegStartTime = System.currentTimeMillis();
            if(postViewTime != 0L) {
               pictureDisplayedToJpegTime = jpegStartTime - postViewTime;
            } else {
               pictureDisplayedToJpegTime = jpegStartTime - rawTime;
            }

            String message = "mPictureDisplayedToJpegCallbackTime = " + pictureDisplayedToJpegTime + "ms";
            if(!cropRequested) {
               // The taken picture stays shown 1200 ms for a front camera and 400 ms otherwise;
               // e.g. a back camera 150 ms after the postview gets message 102 after 250 ms, while
               // 500 ms gives -100 and restarts the preview at once.
               long displayTime = (long)(CameraHolder.getInstance().isFrontCamera(cameraId) ? 1200 : 400);
               long delay = displayTime - pictureDisplayedToJpegTime;
               if(delay < 0L) {
                  startPreviewSafely();
               } else {
                  handler.sendEmptyMessageDelayed(102, delay);
               }
            }

            PictureSaver saver = pictureSaver;
            if(!cropRequested) {
               int degrees = saver.savePicture(data);
               context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", saver.savedUri));
               BitmapFactory.Options options = new BitmapFactory.Options();
               // A 4000x3000 JPEG decodes at 1/16 per side, about 250x187, then is rotated by the
               // saved image's degrees for the thumbnail.
               options.inSampleSize = 16;
               Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
               Bitmap thumbnail = CameraUtils.rotateBitmap(decoded, degrees);
               thumbnailManager.setThumbnail(saver.savedUri, thumbnail);
               thumbnailManager.scheduleUpdate(500);
            } else {
               saver.jpegData = data;
            }

            updateStorageStatus();
            if(storageStatus <= 0) {
               showStorageError(storageStatus);
            }

            // With message 102 still pending, jpegStartTime stays set and onCaptureFinished
            // measures the finish time instead.
            if(!handler.hasMessages(102)) {
               jpegCallbackFinishTime = System.currentTimeMillis() - jpegStartTime;
               String finishMessage = "mJpegCallbackFinishTime = " + jpegCallbackFinishTime + "ms";
               jpegStartTime = 0L;
            }

            // Without a crop type, the JPEG is written to saveUri if one is set; with a crop type,
            // it goes to a private temp file that the crop activity opens.
            if(cropRequested) {
               if(!paused) {
                  byte[] jpegData = pictureSaver.jpegData;
                  if(cropType == null) {
                     if(saveUri != null) {
                        OutputStream outputStream = null;

                        try {
                           outputStream = contentResolver.openOutputStream(saveUri);
                           outputStream.write(jpegData);
                           outputStream.close();
                        } catch (IOException e) {
                           Logger.error(TAG, e);
                        } finally {
                           CameraUtils.closeQuietly(outputStream);
                        }

                     }
                  } else {
                     OutputStream outputStream = null;
                     Uri tempUri = null;

                     try {
                        // Any earlier crop-temp file is deleted first, then the JPEG is written to
                        // the app's private file of that name and its file URI becomes the crop
                        // input.
                        File tempFile = context.getFileStreamPath("crop-temp");
                        tempFile.delete();
                        FileOutputStream fileStream = context.openFileOutput("crop-temp", 0);
                        outputStream = fileStream;
                        fileStream.write(jpegData);
                        fileStream.close();
                        tempUri = Uri.fromFile(tempFile);
                     } catch (FileNotFoundException e) {
                        Logger.error(TAG, e);
                     } catch (IOException e) {
                        Logger.error(TAG, e);
                     } finally {
                        CameraUtils.closeQuietly(outputStream);
                     }

                     // Crop only when the temporary file was written
                     if(tempUri != null) {
                        Bundle extras = new Bundle();
                        // "circle" requests circleCrop; the result goes to saveUri when set,
                        // otherwise the crop is asked to return the data.
                        if(cropType.equals("circle")) {
                           extras.putString("circleCrop", "true");
                        }

                        if(saveUri != null) {
                           extras.putParcelable("output", saveUri);
                        } else {
                           extras.putBoolean("return-data", true);
                        }

                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        cropIntent.setData(tempUri);
                        cropIntent.putExtras(extras);
                        context.startActivity(cropIntent);
                     }
                  }
               }
            }

            // A pending thumbnail update is run at once with 0.
            if(pendingThumbnailUpdate) {
               thumbnailManager.scheduleUpdate(0);
            }

         }
      }
   }

   /**
    * Only records when the postview image arrived; the JPEG callback measures from this time, or
    * from rawTime when no postview came.
    */
   private final class PostViewPictureCallback implements Camera.PictureCallback {
      private PostViewPictureCallback() {
      }

      @Override
      public final void onPictureTaken(byte[] data, Camera callbackCamera) {
         postViewTime = System.currentTimeMillis();
         long postView = postViewTime;
         long shutter = shutterTime;
         String message = "mShutterToPostViewCallbackTime = " + (postView - shutter) + "ms";
      }
   }

   /**
    * Runs once per shot on the frame armed by takePicture. It sets the JPEG rotation from the
    * device and camera orientations, replaces GPS data with only a timestamp, mutes stream 1 and
    * starts Camera.takePicture with the four callbacks.
    */
   private final class PreviewFrameCallback implements Camera.PreviewCallback {
      public PreviewFrameCallback() {
      }

      @Override
      public final void onPreviewFrame(byte[] data, Camera previewCamera) {
         PictureSaver saver = pictureSaver;
         saver.jpegData = null;
         int rotation;
         if(orientation != -1) {
            CameraHolder holder = CameraHolder.getInstance();
            // Front cameras are mirrored, so the device orientation is subtracted
            if(holder.isFrontCamera(cameraId)) {
               int cameraOrientation = holder.getCameraOrientation(cameraId, orientation);
               // For example, a front camera reporting 270 with the device at 90 gives (270 - 90 +
               // 360) % 360 = 180; a back camera reporting 90 at 90 gives (90 + 90) % 360 = 180.
               rotation = (cameraOrientation - orientation + 360) % 360;
            } else {
               int cameraOrientation = holder.getCameraOrientation(cameraId, orientation);
               rotation = (orientation + cameraOrientation) % 360;
            }
         } else {
            rotation = 0;
         }

         cameraParameters.setRotation(rotation);
         cameraParameters.removeGpsData();
         // The GPS timestamp is in seconds, hence the division by 1000.
         long timestamp = System.currentTimeMillis() / 1000L;
         cameraParameters.setGpsTimestamp(timestamp);
         camera.setParameters(cameraParameters);
         audioManager.setStreamMute(1, true);
         CameraController.JpegPictureCallback jpegCallback = new CameraController.JpegPictureCallback();
         camera.takePicture(shutterCallback, rawCallback, postViewCallback, jpegCallback);
         // The preview stops once takePicture runs, so previewing is cleared; startPreview sets it
         // again after the shot.
         previewing = false;
      }
   }

   /**
    * Only records when the raw callback arrived; the JPEG callback measures from this time when
    * there was no postview.
    */
   private final class RawPictureCallback implements Camera.PictureCallback {
      private RawPictureCallback() {
      }

      @Override
      public final void onPictureTaken(byte[] data, Camera callbackCamera) {
         rawTime = System.currentTimeMillis();
         long raw = rawTime;
         long shutter = shutterTime;
         String message = "mShutterToRawCallbackTime = " + (raw - shutter) + "ms";
      }
   }

   /**
    * shutterLag spans from PictureSaver.takePicture to the shutter, including the wait for the
    * preview frame; the focus state and rectangle are cleared at the shutter.
    */
   private final class ShutterListener implements Camera.ShutterCallback {
      private ShutterListener() {
      }

      @Override
      public final void onShutter() {
         shutterTime = System.currentTimeMillis();
         long shutter = shutterTime;
         long start = shutterStartTime;
         shutterLag = shutter - start;
         String message = "mShutterLag = " + shutterLag + "ms";
         resetFocus();
      }
   }
}
