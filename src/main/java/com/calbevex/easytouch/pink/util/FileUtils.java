/*
 * Reports free space on external and data storage in whole megabytes, and changes file permissions
 * through a chmod child process. It keeps no state beyond constants.
 */
package com.calbevex.easytouch.pink.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.calbevex.simpletools.common.log.Logger;

import java.io.File;

public class FileUtils {
    private static final String logTag = "CommonFileUtils";

    /**
     * Broadcast action string built from the class name, so it reads
     * com.calbevex.easytouch.pink.util.FileUtils.CONFIG_FILE_CHANGED.
     */
    public static final String configChangedAction = FileUtils.class.getName()
            + ".CONFIG_FILE_CHANGED";

    public static long getExternalFreeMb() {
        // On one ZTE model with external storage removed, StatFs is skipped and a fixed 5 MB is
        // reported instead.
        boolean isU930HD = Build.MANUFACTURER.equals("ZTE")
                && Build.DEVICE.equals("U930HD");
        boolean isU930HDExcption = isU930HD
                && Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_REMOVED);
        long externalFreeMb = 0;
        if (!isU930HDExcption) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // availableBlocks is a long, so the product is computed in 64 bits. For example,
            // 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which integer division
            // turns into 3906 MB.
            externalFreeMb = (availableBlocks * blockSize) / 1024 / 1024;
        } else {
            externalFreeMb = 5;
        }
        return externalFreeMb;
    }

    public static long getDataFreeMb() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long dataFreeMb = (availableBlocks * blockSize) / 1024 / 1024;
        return dataFreeMb;
    }

    /**
     * Leaves the file to the app alone (mode 700); the root shell still runs it. Blocks until
     * chmod exits. A path that does not exist is ignored, and failures are only logged.
     */
    public static void makeWorldAccessible(String path) {
        File file = new File(path);
        if (file.exists()) {
            try {
                String CHMOD = "chmod";
                String MODE = "700";

                // Passing an argument array runs chmod directly with no shell, so a path
                // containing spaces stays one argument.
                Process process = Runtime.getRuntime().exec(
                        new String[] {CHMOD, MODE, file.getPath()});
                try {
                    process.waitFor();
                } finally {
                    // destroy in finally frees the child process even if waitFor is interrupted.
                    process.destroy();
                }
            } catch (Exception e) {
                Logger.logException(logTag, e);
                e.printStackTrace();
            }
        }
    }
}
