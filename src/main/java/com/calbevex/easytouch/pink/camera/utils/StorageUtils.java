package com.calbevex.easytouch.pink.camera.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * How many more pictures fit on the external storage.
 */
public final class StorageUtils {
    /** An average picture, in bytes. */
    static final long PICTURE_SIZE = 1500000L;

    /**
     * -1 when no storage is mounted, -2 when the picture folder cannot be made or read, else the
     * number of pictures that still fit (0 when none).
     */
    public static int getStorageStatus() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        File dir = new File(ImageManager.getStorageDirectory());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -2;
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            long pictures = (long) stat.getAvailableBlocks() * stat.getBlockSize() / PICTURE_SIZE;
            return (int) Math.min(pictures, Integer.MAX_VALUE);
        } catch (Exception e) {
            return -2;
        }
    }
}
