package com.calbevex.easytouch.pink.util;

import android.content.Context;
import android.os.Environment;

public final class AppConfig {
    public static boolean debugMode    = false;
    public static String themePackage = "com.calbevex.assistivetouch.theme";
    public static boolean enabled = true;
    /**
     * Whether the theme shop keeps the user's themes in step with the theme server: it fetches the
     * themes kept for this device and sends the list again when a theme is installed.
     */
    public static boolean autoDownloadPrompt = true;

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
