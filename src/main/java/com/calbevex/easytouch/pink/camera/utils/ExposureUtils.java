/*
 * Thin wrappers that read the exposure compensation range from camera parameters and set a value
 * in them. A change reaches the camera only once the parameters are applied to it.
 */
package com.calbevex.easytouch.pink.camera.utils;

import android.hardware.Camera;

/**
 * Exposure compensation, in the camera's own steps.
 */
public final class ExposureUtils {
    public static int getMaxExposure(Camera.Parameters parameters) {
        return parameters.getMaxExposureCompensation();
    }

    public static int getMinExposure(Camera.Parameters parameters) {
        return parameters.getMinExposureCompensation();
    }

    /**
     * The value is passed on unchecked, so it must lie between getMinExposure and getMaxExposure.
     */
    public static void setExposure(Camera.Parameters parameters, int exposure) {
        parameters.setExposureCompensation(exposure);
    }
}
