package com.calbevex.easytouch.pink.util;

import android.content.Context;
import android.os.Environment;

public final class AppConfig {
    public static boolean debugMode    = false;
    public static String themePackage = "com.calbevex.assistivetouch.theme";
    public static boolean enabled = true;
    /** Whether the theme shop offers to download the themes of a page on its own. */
    public static boolean autoDownloadPrompt = false;

    /**
     * The folder is named after the app's visible label, so changing the label moves the folder.
     * The returned path ends with a slash.
     */
    public static String getAppFolderPath(final Context context) {
        String appName = context.getApplicationInfo()
                        .loadLabel(context.getPackageManager()).toString();
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + appName + "/";
    }
}
