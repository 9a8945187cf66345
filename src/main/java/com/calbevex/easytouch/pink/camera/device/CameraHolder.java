package com.calbevex.easytouch.pink.camera.device;

import android.hardware.Camera;

import com.calbevex.easytouch.pink.camera.utils.CameraHardwareException;

/**
 * Holds the one open camera of the app, so each screen opens and releases it through here.
 */
public final class CameraHolder {
    private static CameraHolder instance;
    private Camera camera;
    private int openCameraId = -1;

    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    /**
     * The first back-facing camera, or camera 0 when there is none.
     */
    public int getCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Opening the camera that is already open hands back the same one; another camera is
     * released first.
     */
    public synchronized Camera openCamera(int cameraId) throws CameraHardwareException {
        if (camera != null && openCameraId != cameraId) {
            releaseCamera();
        }
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                throw new CameraHardwareException(e);
            }
            if (camera == null) {
                throw new CameraHardwareException(new RuntimeException("no camera " + cameraId));
            }
            openCameraId = cameraId;
        }
        return camera;
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            openCameraId = -1;
        }
    }

    public boolean isFrontCamera(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The angle the camera's image is turned from the device's natural orientation.
     */
    public int getCameraOrientation(int cameraId, int deviceOrientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /**
     * Long side over short side of the open camera's preview size, or 4/3 with no camera open.
     */
    public synchronized double getAspectRatio() {
        if (camera == null) {
            return 4.0 / 3.0;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        return (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
    }
}
