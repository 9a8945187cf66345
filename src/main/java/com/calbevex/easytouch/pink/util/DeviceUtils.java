/*
 * Reads package and device identifiers from the PackageManager and system settings. Lookup
 * failures come back as false or the string none instead of exceptions.
 */
package com.calbevex.easytouch.pink.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;
import android.text.TextUtils;

import com.calbevex.simpletools.common.log.Logger;

public final class DeviceUtils {
    private static final String logTag = "DeviceManagerUtil";

    /**
     * True only when getPackageInfo finds the package; a missing package is logged and gives
     * false.
     */
    public static boolean isPackageInstalled(final Context context,
            final String pkgName) {
        boolean result = false;
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (NameNotFoundException e) {
            Logger.logException(logTag, e);
            packageInfo = null;
        }
        if (packageInfo != null) {
            result = true;
        }
        return result;
    }

    /**
     * Reads the android_id key from Settings.System. Any exception is swallowed, and a missing or
     * empty value comes back as none.
     */
    public static String getAndroidId(final Context context) {
        String android_id = null;
        try {
            android_id = Settings.System.getString(
                    context.getContentResolver(), "android_id");
        } catch (Exception e) {

        }
        return valueOrNone(android_id);
    }

    public static String getVersionCode(final Context ctx) {
        String version = null;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            // The integer versionCode is returned as a decimal string. If the app's own package
            // cannot be looked up, the result is none.
            version = Integer.toString(packageInfo.versionCode);
        } catch (NameNotFoundException e) {

        }
        return valueOrNone(version);
    }

    public static String getVersionName(final Context ctx) {
        String versionName = null;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {

        }
        return valueOrNone(versionName);
    }

    /**
     * Maps null and the empty string to none, so the getters above never return null.
     */
    private static String valueOrNone(final String value) {
        return TextUtils.isEmpty(value) ? "none" : value;
    }
}
