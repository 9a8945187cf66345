package com.calbevex.easytouch.pink.camera.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * Picture settings for a preview whose shape follows the picture.
 */
public final class ParametersUtils {
    /**
     * Takes the largest picture size the camera supports, at JPEG quality 85.
     */
    public static void applyDefaults(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size largest = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (size.width * size.height > largest.width * largest.height) {
                    largest = size;
                }
            }
            parameters.setPictureSize(largest.width, largest.height);
        }
        parameters.setJpegQuality(85);
    }
}
