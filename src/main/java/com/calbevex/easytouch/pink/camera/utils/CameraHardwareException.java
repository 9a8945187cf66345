package com.calbevex.easytouch.pink.camera.utils;

/**
 * The camera could not be opened: another app holds it, or the device has none.
 */
public final class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
