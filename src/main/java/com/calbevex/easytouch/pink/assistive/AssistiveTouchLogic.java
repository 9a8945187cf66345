/*
 * Reads and toggles device settings for the floating assistive-touch button, and stores that
 * feature's own configuration. The settings covered include Wi‑Fi, mobile data (through
 * reflection), Bluetooth, GPS, ringer, torch, rotation, brightness, timeout, airplane mode and
 * sync. Most configuration goes through PreferenceHelper keys; some flags live in named
 * SharedPreferences files, and hidden launchers live in a DbHelper table. Only the two torch
 * methods use instance state: the lazily created singleton holds the Camera between setFlashOn
 * calls. So the call that turns the torch off must go through the same instance that turned it on.
 * Most failures are logged and swallowed, and the method returns a default value instead.
 */
package com.calbevex.easytouch.pink.assistive;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.root.shell.RootChecker;
import com.calbevex.easytouch.ScreenBrightUpdateActivity;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.easytouch.pink.bean.SettingItem;
import com.calbevex.easytouch.pink.db.DbHelper;
import com.calbevex.easytouch.pink.util.AppConfig;
import com.calbevex.easytouch.pink.util.FileHelper;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.InstalledAppsProvider;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Final, with a private constructor, so the only instance comes from getInstance; every other
 * method is static and ignores it.
 */
public final class AssistiveTouchLogic {
    private static final String TAG = "AssistiveTouchLogic";
    /**
     * Creates the instance on first call and returns that same object afterwards, so the Camera
     * field it owns survives between torch calls.
     */
    public static AssistiveTouchLogic getInstance() {
        if (instance == null) {
            instance = new AssistiveTouchLogic();
        }
        return instance;
    }

    /**
     * Reads every row of the hidden-launchers table in query order and turns each package and
     * class column pair into a ComponentName. If an exception is thrown partway through, it is
     * logged and the rows read so far are returned. The result may be empty but is never null.
     */
    public static ArrayList<ComponentName> getHiddenAppLaunchers(Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cr = null;
        ArrayList<ComponentName> cns = new ArrayList<ComponentName>();
        try {
            DbHelper helper = new DbHelper(context);
            sqLiteDatabase = helper.getReadableDatabase();
            cr = sqLiteDatabase
                    .query(DbHelper.TABLE_NAME_HIDDEN_LAUNCHERS, null, null,
                            null, null, null, null);
            // Column indices are resolved once, before the loop, rather than for each row.
            int column_package_name_index = cr
                    .getColumnIndex(DbHelper.COLUMN_NAME_HIDDEN_LAUNCHERS_PACKAGE_NAME);
            int column_component_name_index = cr
                    .getColumnIndex(DbHelper.COLUMN_NAME_HIDDEN_LAUNCHERS_COMPONENT_NAME);

            while (cr.moveToNext()) {
                String packageName = cr
                        .getString(column_package_name_index);
                String componentName = cr
                        .getString(column_component_name_index);
                ComponentName cn = new ComponentName(packageName,
                        componentName);
                cns.add(cn);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (cr != null) {
                cr.close();
            }
        }
        return cns;
    }

    /**
     * Inserts one row holding the package and class of componentName, without checking for an
     * existing row. Repeated calls therefore store duplicates, and removeHiddenAppLauncher deletes
     * them all at once. A null componentName throws inside the try block and is only logged.
     */
    public static void addHiddenAppLauncher(Context context, ComponentName componentName) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            DbHelper helper = new DbHelper(context);
            sqLiteDatabase = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(DbHelper.COLUMN_NAME_HIDDEN_LAUNCHERS_PACKAGE_NAME,
                    componentName.getPackageName());
            cv.put(DbHelper.COLUMN_NAME_HIDDEN_LAUNCHERS_COMPONENT_NAME,
                    componentName.getClassName());
            // The second argument is SQLite's null-column hack; insert reports failure by
            // returning -1, not by throwing, and that value is not passed back to callers.
            sqLiteDatabase.insert(DbHelper.TABLE_NAME_HIDDEN_LAUNCHERS,
                    "", cv);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * Deletes every row whose package and class both match. The names are passed as bound ?
     * arguments rather than concatenated into the SQL text.
     */
    public static void removeHiddenAppLauncher(Context context, ComponentName componentName) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            DbHelper helper = new DbHelper(context);
            sqLiteDatabase = helper.getWritableDatabase();
            sqLiteDatabase
                    .delete(DbHelper.TABLE_NAME_HIDDEN_LAUNCHERS,
                            DbHelper.COLUMN_NAME_HIDDEN_LAUNCHERS_PACKAGE_NAME
                                    + "=? and "
                                    + DbHelper.COLUMN_NAME_HIDDEN_LAUNCHERS_COMPONENT_NAME
                                    + "=?",
                            new String[]{componentName.getPackageName(),
                                    componentName.getClassName()});
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * Kills the background processes of each running non-system app other than this one, waits,
     * and then returns after-minus-before available memory as ConnectionChecker measures it.
     * Example: 800000 before and 850000 after returns 50000. Because other apps allocate memory
     * meanwhile, the result can be zero or negative.
     */
    public static long cleanMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        long beforeMemory = ConnectionChecker.getAvailableMemory(context);
        // getRunningAppProcesses may return null or an empty list; either way nothing is killed,
        // but the pause and the measurement still run.
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList != null && procList.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo appProcInfo : procList) {
                try {
                    // The process name is looked up as a package name. A name such as
                    // "com.app:remote" is not a package, so it throws NameNotFoundException and
                    // that process is skipped.
                    ApplicationInfo appInfo = pm.getApplicationInfo(
                            appProcInfo.processName, 0);
                    if (appInfo != null) {
                        // System apps and this app's own package are excluded, so this app's
                        // process is never targeted.
                        if (!InstalledAppsProvider.isSystemApp(appInfo)
                                && !context.getPackageName().equals(appInfo.packageName)) {
                            am.killBackgroundProcesses(appProcInfo.processName);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.logException(TAG, e);
                }
            }
        }
        try {
            // The pause lets the system reclaim memory before the second reading; an interrupt
            // only cuts the wait short.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
        long after = ConnectionChecker.getAvailableMemory(context);
        return after - beforeMemory;
    }

    public static boolean isWifiEnabled2(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    public static void setWifiEnabled2(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(enabled);
    }

    /**
     * Returns the connected network's SSID, or the R.string.wifi label in four cases: there is no
     * WifiManager, the SSID is empty, the Wi‑Fi network is not connected, or stripping the quotes
     * fails.
     */
    public static String getWifiName(Context context) {
        String ssid = null;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null == wifiMgr) {
            ssid = context.getResources().getString(R.string.wifi);
        } else {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                boolean isWifiConnected = wifiNetwork != null && wifiNetwork.isConnected();
                if (isWifiConnected) {
                    // Below API 17 the SSID is returned as is. From API 17 the platform wraps
                    // UTF-8 SSIDs in double quotes, so the else branch strips them.
                    if (Build.VERSION.SDK_INT < 17) {
                        if (wifiInfo.getSSID() == null) {
                            ssid = "";
                        } else {
                            ssid = wifiInfo.getSSID();
                        }
                    } else {
                        try {
                            if (wifiInfo.getSSID() == null) {
                                ssid = "";
                            } else {
                                // Drops the first and last character, so "\"Home\"" becomes Home.
                                // A one-character SSID makes substring throw, and the catch then
                                // returns the label.
                                ssid = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ssid = context.getResources().getString(R.string.wifi);
                        }
                    }
                } else {
                    ssid = context.getResources().getString(R.string.wifi);
                }
            } else {
                ssid = context.getResources().getString(R.string.wifi);
            }
        }
        return ssid;
    }

    /**
     * Returns false only when the SIM state is reported as absent or unknown; any other state, or
     * an exception, leaves the result true.
     */
    public static boolean isSimReady(Context context) {
        boolean ret = true;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT
                    || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                ret = false;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Refuses when airplane mode is on or no SIM is ready, returning false. Otherwise it calls the
     * hidden ConnectivityManager.setMobileDataEnabled(boolean) through reflection. True means only
     * that the invocation returned normally, not that the data state actually changed.
     */
    public static boolean setMobileDataEnabled(Context context, boolean enabled) {
        boolean ret = false;
        if (isAirplaneModeOn(context) || !isSimReady(context)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The parameter type must be the primitive boolean.class; the boxed Boolean.class would
        // not match the method and getMethod would throw NoSuchMethodException.
        Class<?>[] setDataEnableTypes = new Class<?>[]{boolean.class};
        try {
            ConnectivityManager.class.getMethod("setMobileDataEnabled", setDataEnableTypes)
                    .invoke(cm, enabled);
            ret = true;
        } catch (SecurityException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Airplane mode or a missing SIM gives false. Otherwise it reflects the hidden
     * getMobileDataEnabled method. Only when that method does not exist does it fall back to
     * asking whether any mobile-type network is currently connected; every other reflection
     * failure returns false.
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean ret = false;
        if (isAirplaneModeOn(context) || !isSimReady(context)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // invoke returns an Object; it is cast to Boolean and unboxed on assignment.
            ret = (Boolean) ConnectivityManager.class.getMethod("getMobileDataEnabled")
                    .invoke(cm);
        } catch (SecurityException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
            // fall back to checking for a connected mobile network
            if (cm != null) {
                NetworkInfo[] infos = cm.getAllNetworkInfo();
                if (infos != null) {
                    for (NetworkInfo info : infos) {
                        if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected()) {
                            ret = true;
                            break;
                        }
                    }
                }
            }

        } catch (IllegalArgumentException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * On API 10 and below this returns true unconditionally. Above that it requires the
     * /system/bin/settings binary and either root access granted through RootChecker or a rooted
     * device according to RootShell.
     */
    public static boolean canChangeSettings() {
        if (Build.VERSION.SDK_INT <= 10) {
            return true;
        }
        boolean can = new File("/system/bin/settings").exists()
                && (RootChecker.getInstance().isAccessGranted() || RootShell.isRooted());
        return can;
    }

    /**
     * First tries Settings.Secure.setLocationProviderEnabled for GPS. If anything in that block
     * throws, it falls back to LocationManager.setTestProviderEnabled. It returns true when either
     * call finishes without an exception, which does not confirm that GPS state changed.
     */
    public static boolean setLocationEnabled(Context context, boolean enabled) {
        String locationProviders = null;
        boolean success = false;
        try {
            locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                    LocationManager.GPS_PROVIDER, enabled);
            success = true;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
            try {
                LocationManager mgr = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                mgr.setTestProviderEnabled(LocationManager.GPS_PROVIDER,
                        enabled);
                success = true;
            } catch (Exception e1) {
                Logger.logException(TAG, e1);
                e1.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Only the GPS provider is checked, so network-based location does not count. Any exception
     * yields false.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean enabled = false;
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which gives false here.
     */
    public static boolean isBluetoothEnabled() {
        boolean ret = false;
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt != null) {
            ret = bt.isEnabled();
        }
        return ret;
    }

    /**
     * enable and disable return whether the request was accepted; the adapter changes state
     * asynchronously, so isBluetoothEnabled may not reflect the change right away.
     */
    public static boolean setBluetoothEnabled(boolean enabled) {
        boolean ret = false;
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt != null) {
            if (enabled) {
                ret = bt.enable();
            } else {
                ret = bt.disable();
            }
        }
        return ret;
    }

    public static int getRingerMode2(Context context) {
        AudioManager audioManager;
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    /**
     * Sets the ringer mode, then aligns the vibration settings. On one brand, detected from
     * Build.BRAND, only vibrate_in_silent is written: 1 for vibrate, otherwise 0. On every other
     * brand, vibrate mode turns the legacy ringer and notification vibrate settings and three
     * system keys on, and silent turns them all off. Normal mode clears only the three keys.
     * Because a single try covers every step, a failure on one write, such as missing settings
     * permission, skips all the steps after it.
     */
    public static void setRingerMode(Context context, final int ringerMode) {

        try {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(ringerMode);
            if (Build.BRAND.contains("Xiaomi")) {
                if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    Settings.System.putInt(context.getContentResolver(), "vibrate_in_silent", 1);
                } else {
                    Settings.System.putInt(context.getContentResolver(), "vibrate_in_silent", 0);
                }
            } else {
                if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                            AudioManager.VIBRATE_SETTING_OFF);
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                            AudioManager.VIBRATE_SETTING_OFF);
                    Settings.System.putInt(context.getContentResolver(),
                            "vibrate_when_ringing", 0);
                    Settings.System.putInt(context.getContentResolver(),
                            "vibrate_in_silent", 0);
                    Settings.System.putInt(context.getContentResolver(),
                            "vibrate_in_normal", 0);
                } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                            AudioManager.VIBRATE_SETTING_ON);
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                            AudioManager.VIBRATE_SETTING_ON);
                    Settings.System.putInt(context.getContentResolver(),
                            "vibrate_when_ringing", 1);
                    Settings.System.putInt(context.getContentResolver(),
                            "vibrate_in_silent", 1);
                    Settings.System.putInt(context.getContentResolver(),
                            "vibrate_in_normal", 1);
                } else {
                    Settings.System.putInt(context.getContentResolver(),
                            "vibrate_when_ringing", 0);
                    Settings.System.putInt(context.getContentResolver(),
                            "vibrate_in_silent", 0);
                    Settings.System.putInt(context.getContentResolver(),
                            "vibrate_in_normal", 0);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
    }

    /**
     * Reports the torch as on only when this instance holds an open Camera whose flash mode is
     * torch. A torch lit by any other code is not seen, because the camera field stays null. As a
     * side effect, the last mode read is stored in flashMode.
     */
    public final boolean isFlashOn() {
        boolean ret = false;
        try {
            if (camera != null) {
                flashMode = camera.getParameters().getFlashMode();
                if (flashMode != null && flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Scans every system feature for the camera-flash name. The constant is the receiver of equals
     * because the OpenGL ES entry in this list has a null name.
     */
    public static boolean hasFlash(Context context) {
        boolean hasFlash = false;
        PackageManager pm = context.getPackageManager();
        FeatureInfo[] info = pm.getSystemAvailableFeatures();
        for (FeatureInfo fi : info) {
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(fi.name)) {
                hasFlash = true;
                break;
            }
        }
        return hasFlash;
    }

    /**
     * Opens the default camera on first use and keeps it in the field. Turning the torch on sets
     * torch mode, cancels autofocus and starts a preview; turning it off clears flash mode, stops
     * the preview, releases the camera and nulls the field. Exceptions are logged and rethrown to
     * the caller. A failure while turning on also releases the camera so the next call starts
     * fresh.
     */
    public final boolean setFlashOn(Context context, boolean on) throws Exception {
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return false;
        }
        if (camera == null) {
            try {
                // Camera.open() returns null when there is no back-facing camera, which the null
                // check below turns into false.
                camera = Camera.open();
            } catch (Exception e1) {
                camera = null;
                Logger.logException(TAG, e1);
                e1.printStackTrace();
                throw e1;
            }
        }
        if (camera == null) {
            return false;
        }
        if (on) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.cancelAutoFocus();
                if (Build.VERSION.SDK_INT >= 11) {
                    // SurfaceTexture exists only from API 11, so older devices start the preview
                    // without a target texture.
                    camera.setPreviewTexture(new SurfaceTexture(0));
                }
                camera.startPreview();
                return true;
            } catch (Exception e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
                // Releasing and nulling the field makes the next setFlashOn reopen the camera
                // instead of reusing a handle that failed.
                camera.release();
                camera = null;
                throw e;
            }
        } else {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
            } catch (Exception e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
                // If setting the parameters fails here, the camera is neither released nor
                // cleared, so it stays held by this instance.
                throw e;
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Clearing the field is what makes isFlashOn report false afterwards and makes the
            // next setFlashOn(true) open the camera again.
            camera = null;
            return true;
        }
    }

    /**
     * Only the value 1 counts as enabled. A missing setting or any Throwable gives false.
     */
    public static boolean isAutoRotateEnabled(Context context) {
        try {
            int autoRotate = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
            if (autoRotate == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setAutoRotateEnabled(Context context, boolean enabled) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
    }

    /**
     * Compares against the platform's automatic-mode constant; a missing setting gives false.
     */
    public static boolean isAutoBrightnessEnabled(Context context) {
        boolean ret = false;
        try {
            int brightnessMode = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            ret = (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Settings.SettingNotFoundException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
        return ret;
    }

    public static void setAutoBrightnessEnabled(Context context, boolean enabled) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    enabled ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                            : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the read fails, so 0 cannot be told apart from a failed read.
     */
    public static int getScreenBrightness(Context context) {
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * Writes the brightness, then re-reads it in finally and writes again if the stored value
     * differs, notifying observers each time. Finally it launches ScreenBrightUpdateActivity,
     * except on one model name.
     */
    public static void setScreenBrightness(Context context, int brightness) {
        String brand = Build.BRAND;
        String displayModel = Build.MODEL;
        // For one model and one brand string, when the vendor check reports that OS version,
        // values of 10 or below become 0. For example, 8 is stored as 0, while 11 is stored
        // unchanged.
        if ("H30-T00".equals(Build.MODEL) || ((brand != null && brand.contains("Xiaomi")))) {
            if (VendorUtils.isMiuiV6() && brightness <= 10) {
                brightness = 0;
            }
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            // notifyChange tells observers registered on the brightness setting's URI that its
            // value was replaced.
            resolver.notifyChange(uri, null);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                final ContentResolver resolver = context.getContentResolver();
                // A missing setting reads as 0, so a requested value of 0 is not rewritten in that
                // case.
                if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0) != brightness) {
                    Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                    resolver.notifyChange(uri, null);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (!displayModel.trim().equalsIgnoreCase("HTC7088")) {
            Intent intent = new Intent(context, ScreenBrightUpdateActivity.class);
            // Starting an activity from a context that may not be an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void setScreenOffTimeout(Context context, int timeout) {
        try {

            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the setting does not exist, a value distinct from any real timeout.
     */
    public static int getScreenOffTimeout(Context context) {
        int timeout = -1;
        try {
            timeout = Settings.System
                    .getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
        }
        return timeout;
    }

    /**
     * Reads the flag from Settings.System with a default of 0, so a missing value means off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        boolean isOpen = false;

        isOpen = Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        return isOpen;
    }

    /**
     * Only below API 17 does this write the setting and broadcast ACTION_AIRPLANE_MODE_CHANGED
     * with the new state; from API 17 the setting lives in Settings.Global and this method does
     * nothing but return false. True means the write and the broadcast ran without an exception.
     */
    public static boolean setAirplaneMode(Context context, boolean enabled) {
        if (Build.VERSION.SDK_INT < 17) {
            try {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                intent.putExtra("state", enabled);
                context.sendBroadcast(intent);
                return true;
            } catch (Exception e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stores a favorite app under keys built from number; for "3" these are favor_3,
     * favor_acname_3 and favor_icon_3. A null or empty package clears all three keys and deletes
     * the saved icon file. Otherwise it stores the package and the activity name, writes the icon
     * key as its own value, and saves the activity icon under that key if the activity can be
     * resolved.
     */
    public static void saveFavoriteApp(Context context, String number, String appPackageName,
                                       String appMainActivityName) {
        String pnKey;
        String name;
        String icon;
        // A null activity name becomes "", so the ComponentName gets an empty class. The lookup
        // then fails, no icon is saved, but the preferences are still written.
        String acname = appMainActivityName != null ? appMainActivityName : "";
        pnKey = "favor_" + number;
        name = "favor_acname_" + number;
        icon = "favor_icon_" + number;

        if (appPackageName == null || appPackageName == "" || appPackageName.equals("")) {
            PreferenceHelper.putString(pnKey, "");
            PreferenceHelper.putString(name, "");
            PreferenceHelper.putString(icon, "");
            FileHelper.deleteDrawableIcon(icon);
        } else {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ActivityInfo acInfo = null;
            try {
                acInfo = pm.getActivityInfo(
                        new ComponentName(appPackageName, acname), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
            }
            PreferenceHelper.putString(pnKey, appPackageName);
            PreferenceHelper.putString(name, acname);
            // The icon key is stored as its own value, so a reader can pass the stored value
            // straight to FileHelper as the icon file name.
            PreferenceHelper.putString(icon, icon);

            if (acInfo != null) {
                FileHelper.saveDrawableIcon(context, acInfo.loadIcon(pm), icon);
            }
        }
    }

    /**
     * Same as saveFavoriteApp, but the keys encode layer, panel item and position: layer 1, item
     * 2, position 3 gives favor_1_2_3, favor_acname_1_2_3 and favor_icon_1_2_3.
     */
    public static void saveFavoriteSlot(Context context, int menuLayer, int panelItemNum,
                                        int positionIndex, String appPackageName, String appMainActivityName) {
        String acname = appMainActivityName != null ? appMainActivityName : "";
        String pnKey;
        String name;
        String icon;
        pnKey = "favor_" + menuLayer + "_" + panelItemNum + "_" + positionIndex;
        name = "favor_acname_" + menuLayer + "_" + panelItemNum
                + "_" + positionIndex;
        icon = "favor_icon_" + menuLayer + "_" + panelItemNum + "_"
                + positionIndex;

        // For layer 0, item 0 it also blanks the position-only package and activity keys that
        // saveFavoriteApp writes. The position-only icon key is left as it is.
        if (menuLayer == 0 && panelItemNum == 0) {
            // clear the keys saved by position only
            PreferenceHelper.putString("favor_" + positionIndex, "");
            PreferenceHelper.putString("favor_acname_" + positionIndex, "");
        }

        if (appPackageName == null || appPackageName == "" || appPackageName.equals("")) {
            PreferenceHelper.putString(pnKey, "");
            PreferenceHelper.putString(name, "");
            PreferenceHelper.putString(icon, "");
            FileHelper.deleteDrawableIcon(icon);
        } else {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ActivityInfo acInfo = null;
            try {
                acInfo = pm.getActivityInfo(
                        new ComponentName(appPackageName, acname), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
            }
            PreferenceHelper.putString(pnKey, appPackageName);
            PreferenceHelper.putString(name, acname);
            PreferenceHelper.putString(icon, icon);

            if (acInfo != null) {
                FileHelper.saveDrawableIcon(context, acInfo.loadIcon(pm), icon);
            }
        }
    }

    /**
     * Defaults to true, so the button counts as enabled until this is turned off explicitly.
     */
    public static boolean isAssistiveTouchEnabled() {
        Boolean assistantTouchEnable = PreferenceHelper.getBoolean(
                "assistant_touch_enable", true);

        return assistantTouchEnable;
    }

    public static void setAssistiveTouchEnabled(boolean enabled) {
        PreferenceHelper.putBoolean(
                "assistant_touch_enable", enabled);
    }

    /**
     * Writes to the "config" file rather than through PreferenceHelper; commit writes
     * synchronously.
     */
    public static void setAutoOpenEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("config",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("auto_open_enable", enabled);
        editor.commit();
    }

    /**
     * Returns the inverse of hide_when_screen_off. Because that flag defaults to true, this
     * returns false until setHideWhenScreenOff(false) is called.
     */
    public static boolean isShowWhenScreenOff() {
        boolean ret = !PreferenceHelper
                .getBoolean("hide_when_screen_off",
                        true);
        return ret;
    }

    public static void setHideWhenScreenOff(boolean hide) {
        PreferenceHelper.putBoolean(
                "hide_when_screen_off", hide);
    }

    public static boolean isSmartDisplacement() {
        return PreferenceHelper.getBoolean(
                "smart_displacement", false);
    }

    public static void setSmartDisplacement(boolean enabled) {
        PreferenceHelper.putBoolean(
                "smart_displacement", enabled);
    }

    public static boolean isOptionalPosition() {
        return PreferenceHelper.getBoolean(
                "optional_position", false);
    }

    public static void setOptionalPosition(boolean enabled) {
        PreferenceHelper.putBoolean(
                "optional_position", enabled);
    }

    public static boolean isSmartHide() {
        return PreferenceHelper.getBoolean(
                "smart_hide", true);
    }

    public static void setSmartHide(boolean enabled) {
        PreferenceHelper.putBoolean(
                "smart_hide", enabled);
    }

    /**
     * Any exception, such as a missing sync permission, yields false.
     */
    public static boolean isMasterSyncEnabled() {
        boolean ret = false;
        try {
            ret = ContentResolver.getMasterSyncAutomatically();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void setMasterSyncEnabled(boolean enabled) {
        try {
            ContentResolver.setMasterSyncAutomatically(enabled);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Builds eight slots from the flat keys setting_1 to setting_8; each unset slot defaults to
     * its own index, so slot 5 gives 5.
     */
    public static ArrayList<SettingItem> getDefaultSettings() {
        ArrayList<SettingItem> settings = new ArrayList<SettingItem>();
        for (int i = 1; i <= 8; i++) {
            int defValue = i;

            int value = PreferenceHelper.getInt("setting_" + i, defValue);
            SettingItem item = new SettingItem();
            item.position = i;
            item.value = value;
            settings.add(item);
        }
        return settings;
    }

    /**
     * Reads eight slots whose keys include the layer and the panel item. Layer 1, item 2 reads
     * setting_1_2_1 to setting_1_2_8, and each unset slot gives 0, unlike the flat defaults.
     */
    public static ArrayList<SettingItem> getSettingsFor(int menuLayer, int panelItemNum) {
        ArrayList<SettingItem> settings = new ArrayList<SettingItem>();
        for (int i = 1; i <= 8; i++) {
            int defValue = 0;
            int value = PreferenceHelper.getInt("setting_" + menuLayer + "_" + panelItemNum + "_" + i,
                    defValue);
            SettingItem item = new SettingItem();
            item.position = i;
            item.value = value;
            settings.add(item);
        }
        return settings;
    }

    /**
     * Callers should pass a slot from 1 to 8 as key, because getSettingsFor reads only those
     * slots; nothing here enforces the range.
     */
    public static void setSettingFor(int menuLayer, int panelItemNum, int key, int value) {
        PreferenceHelper.putInt("setting_" + menuLayer + "_" + panelItemNum + "_" + key, value);
    }

    /**
     * Restores only the flat keys that getDefaultSettings reads; the per-layer keys are left
     * untouched.
     */
    public static void resetSettings() {
        for (int i = 1; i <= 8; i++) {
            PreferenceHelper.putInt("setting_" + i, i);
        }
    }

    public static int getAlpha() {
        return PreferenceHelper
                .getInt("alpha", 51);
    }

    public static void setAlpha(int alpha) {
        PreferenceHelper.putInt("alpha", alpha);
    }

    public static int getSecondaryAlpha() {
        return PreferenceHelper.getInt("alpha2", 255);
    }

    public static void setSecondaryAlpha(int alpha2) {
        PreferenceHelper.putInt("alpha2", alpha2);
    }

    /**
     * The default is half of the size_float_button dimension, resolved by name and returned in
     * pixels by getDimension. A 120 px dimension gives 60. A stored value always wins.
     */
    public static int getSize(Context c) {
        int size = (int) (c
                .getResources()
                .getDimension(
                        ResourceUtil.getIdentifier(c,
                                "dimen", "size_float_button")) / 2.0f);
        return PreferenceHelper.getInt("size", size);
    }

    public static void setSize(int size) {
        PreferenceHelper.putInt("size", size);
    }

    /**
     * This duration also feeds the default for getScreenshotDelay.
     */
    public static int getAnimDuration() {
        return PreferenceHelper.getInt("anim_duation", 230);
    }

    public static void setLockScreenType(int lockScreenType) {
        PreferenceHelper.putInt("lock_screen_type", lockScreenType);
    }

    public static int getLockScreenType() {
        return PreferenceHelper.getInt("lock_screen_type",
                1);
    }

    public static void setScreenshotMode(int mode) {
        PreferenceHelper.putInt("screenshot_mode", mode);
    }

    /**
     * On one brand, above API 20, the default mode is 1; everywhere else it is 0. A stored value
     * overrides either default.
     */
    public static int getScreenshotMode() {
        String brand = Build.BRAND;
        if (brand != null && brand.contains("samsung") && Build.VERSION.SDK_INT > 20) {
            return PreferenceHelper.getInt("screenshot_mode", 1);
        } else {
            return PreferenceHelper.getInt("screenshot_mode", 0);
        }
    }

    public static void setScreenshotVoiceEnabled(boolean enabled) {
        PreferenceHelper.putBoolean("screenshotvoicestatus", enabled);
    }

    public static boolean isScreenshotVoiceEnabled() {
        return PreferenceHelper.getBoolean("screenshotvoicestatus", true);
    }

    public static void setScreenshotDelay(int delay) {
        PreferenceHelper.putInt("screenshot_delay", delay);
    }

    /**
     * Without a stored value the delay follows the animation duration plus 100; with both unset
     * that is 230 + 100 = 330.
     */
    public static int getScreenshotDelay() {
        return PreferenceHelper.getInt("screenshot_delay",
                getAnimDuration() + 100);
    }

    public static void setScreenshotDirType(int type) {
        PreferenceHelper.putInt("screenshot_dir_type", type);
    }

    public static int getScreenshotDirType() {
        return PreferenceHelper.getInt("screenshot_dir_type",
                2);
    }

    /**
     * Reads the type from the same key as getScreenshotDirType, defaulting to 2, which is
     * DCIM/Screenshots. Types 0 to 3 map to fixed storage locations. Type 4 returns the stored
     * custom path, or "" if none is stored. Any other type returns null.
     */
    public static String getScreenshotDir(Context context) {
        String dir = null;
        switch (PreferenceHelper.getInt("screenshot_dir_type",
                2)) {
            case 0:
                dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                break;
            case 1:
                dir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/" + "Screenshots";
                break;
            case 2:
                dir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + "/" + "Screenshots";
                break;
            case 3:
                // The app folder path and "SCREENSHOT" are joined with no separator between them.
                dir = AppConfig.getAppFolderPath(context)
                        + "SCREENSHOT";
                break;
            case 4:
                dir = PreferenceHelper.getString("customize_screenshot_dir", "");
                break;
        }
        return dir;
    }

    /**
     * Uses the same type-to-path mapping as getScreenshotDir but takes the type from the argument;
     * for example, 1 gives Pictures/Screenshots. Unknown types return null.
     */
    public static String getScreenshotDirByType(Context context, int dirType) {
        String dir = null;
        switch (dirType) {
            case 0:
                dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                break;
            case 1:
                dir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/" + "Screenshots";
                break;
            case 2:
                dir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + "/" + "Screenshots";
                break;
            case 3:
                dir = AppConfig.getAppFolderPath(context)
                        + "SCREENSHOT";
                break;
            case 4:
                dir = PreferenceHelper.getString("customize_screenshot_dir", "");
                break;
        }
        return dir;
    }

    public static int getPrefInt(String key) {
        return PreferenceHelper.getInt(key, 0);
    }

    /**
     * The stored value comes first and the key second, the reverse of the usual order.
     */
    public static void setPrefInt(int position, String key) {
        PreferenceHelper.putInt(key, position);
    }

    /**
     * Writes the action and package under keys for item.position; a null package is stored as "",
     * matching the default that loadClickAction reads.
     */
    public static void saveClickAction(ActionItem item) {
        PreferenceHelper.putInt("click_action_" + item.position,
                item.action);
        PreferenceHelper.putString("click_action_" + "apppackagename_"
                        + item.position, item.packageName == null ? "" : item.packageName
        );
    }

    private AssistiveTouchLogic() {
    }

    /**
     * flashMode holds the mode last read by isFlashOn. camera is non-null only while the torch is
     * on through this instance.
     */
    private String flashMode;
    private Camera camera;

    private static AssistiveTouchLogic instance;

    /**
     * Picks a fixed default per position, with position 2 depending on the is_new_version flag
     * that markNewVersion sets; other positions default to 0. The stored action and package then
     * override those defaults.
     */
    public static ActionItem loadClickAction(int position) {
        int d = 0;
        switch (position) {
            case 1:
                d = 1;
                break;
            case 2:
                getInstance();
                d = PreferenceHelper.getBoolean("is_new_version", false) ? 4 : 3;
                break;
            case 3:
                d = 2;
                break;
            case 4:
                d = 12;
                break;
        }
        ActionItem item = new ActionItem();
        item.position = position;
        item.action = PreferenceHelper.getInt(
                "click_action_" + position, d);
        item.packageName = PreferenceHelper
                .getString(
                        "click_action_"
                                + "apppackagename_" + position, "");

        return item;
    }

    /**
     * Returns only the built-in default action for the position, without reading any stored
     * action; packageName is left unset.
     */
    public static ActionItem getDefaultClickAction(int position) {
        int d = 0;
        switch (position) {
            case 1:
                d = 1;
                break;
            case 2:
                getInstance();
                d = PreferenceHelper.getBoolean("is_new_version", false) ? 4 : 3;
                break;
            case 3:
                d = 2;
                break;
            case 4:
                d = 12;
                break;
        }
        ActionItem item = new ActionItem();
        item.position = position;
        item.action = d;
        return item;
    }

    public static boolean isVibrateOpen() {
        boolean ret = false;
        ret = PreferenceHelper.getBoolean("vibrate_open_enable",
                false);
        return ret;
    }

    public static void setVibrateOpen(boolean open) {
        PreferenceHelper.putBoolean("vibrate_open_enable", open);
    }

    public static boolean isRecommendButtonVisible() {
        boolean isRecommendButtonVisiable = PreferenceHelper.getBoolean(
                "isRecommendButtonVisiable",
                true);
        return isRecommendButtonVisiable;
    }

    /**
     * Kept in the separate guild_config file, not in PreferenceHelper.
     */
    public static void setRebootReceived(Context context,
                                         boolean hasReboot) {
        SharedPreferences.Editor editor = context.getSharedPreferences("guild_config",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("key_hasReBoot_received", hasReboot);
        editor.commit();
    }

    public static boolean hasRebootReceived(Context context) {
        boolean enabled = context.getSharedPreferences("guild_config",
                Context.MODE_PRIVATE)
                .getBoolean("key_hasReBoot_received",
                        false);
        return enabled;
    }

    /**
     * Writes false to autoStartTipShow, so isAutoStartTipShow, which defaults to true, returns
     * false from then on.
     */
    public static void setAutoStartTipShown(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("guild_config",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("autoStartTipShow", false);
        editor.commit();
    }

    public static boolean isAutoStartTipShow(Context context) {
        boolean ret = context.getSharedPreferences("guild_config",
                Context.MODE_PRIVATE).getBoolean("autoStartTipShow",
                true);
        return ret;
    }

    public static boolean isHideToNotificationBar() {
        return PreferenceHelper.getBoolean(
                "hide_to_notification_bar",
                false);
    }

    public static void setHideToNotificationBar(boolean rreferentialVisiable) {
        PreferenceHelper.putBoolean(
                "hide_to_notification_bar", rreferentialVisiable);
    }

    public static boolean isGuideShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "show_guide", Context.MODE_PRIVATE);
        return preferences.getBoolean("show_guide_process_4_4_0",
                false);

    }

    public static void setGuideShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "show_guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_guide_process_4_4_0", true);
        editor.commit();
    }

    public static void markNewVersion() {
        PreferenceHelper.putBoolean("is_new_version", true);
    }

    /**
     * Records the running versionCode and versionName. A lookup failure for this app's own package
     * is only logged.
     */
    public static void savePreviousVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            PreferenceHelper.putInt("preVersionCode", info.versionCode);
            PreferenceHelper.putString("preVersionName", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The first call, while is_first_startservice is still true, sets the result if
     * first_login_in_panel is true in either store (PreferenceHelper or the config file). It
     * caches that result in isUpdateFromOldVersion and clears the first-run flag. Every later call
     * returns the cached value, so the answer is fixed on the first call.
     */
    public static boolean isUpdatedFromOldVersion(Context context) {
        boolean ret = false;

        if (PreferenceHelper.getBoolean("is_first_startservice", true)) {
            boolean oldFirstLogin = PreferenceHelper.getBoolean(
                    "first_login_in_panel", false);
            boolean configFirstLogin = context
                    .getSharedPreferences("config",
                            Context.MODE_PRIVATE).getBoolean(
                            "first_login_in_panel", false);
            PreferenceHelper.putBoolean("isUpdateFromOldVersion",
                    oldFirstLogin || configFirstLogin);
            PreferenceHelper.putBoolean("is_first_startservice", false);
            ret = oldFirstLogin || configFirstLogin;
        } else {
            ret = PreferenceHelper.getBoolean("isUpdateFromOldVersion", false);
        }
        return ret;
    }

    /**
     * Compares the installed versionCode with the stored current_version, which defaults to 0, and
     * stores the new code whenever the two differ. It returns true only when the code increased:
     * on a first run with code 40 it returns true, and a second call returns false. A downgrade
     * stores the lower code and returns false.
     */
    public static boolean hasVersionChanged(Context c) {
        boolean hasVersionChanged = false;
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            int versionCode = info.versionCode;
            SharedPreferences sp = c.getSharedPreferences(
                    "check_version_code", Context.MODE_PRIVATE);
            int lastVersion = sp.getInt("current_version", 0);
            if (versionCode != lastVersion) {
                sp.edit().putInt("current_version", versionCode).commit();
            }
            hasVersionChanged = versionCode > lastVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hasVersionChanged;
    }

    /**
     * Marks a main-panel item as shown in mainpanel_record. These flags are only ever set to true
     * here and are never cleared.
     */
    public static void setMainPanelItemShown(Context c, int index) {
        c.getSharedPreferences("mainpanel_record",
                Context.MODE_PRIVATE).edit()
                .putBoolean("mainpanel_0_0_" + index, true).commit();
    }

    public static boolean isMainPanelItemShown(Context c, int index) {
        SharedPreferences sp = c.getSharedPreferences(
                "mainpanel_record", Context.MODE_PRIVATE);
        return sp.getBoolean("mainpanel_0_0_" + index, false);
    }

    /**
     * Uses the mainpanel_1_ prefix, so extra-item flags never collide with main-item flags.
     */
    public static void setMainPanelExtraShown(Context c, int extraIndex) {
        c.getSharedPreferences("mainpanel_record",
                Context.MODE_PRIVATE).edit()
                .putBoolean("mainpanel_1_" + extraIndex, true).commit();
    }

    public static boolean isMainPanelExtraShown(Context c, int extraIndex) {
        SharedPreferences sp = c.getSharedPreferences(
                "mainpanel_record", Context.MODE_PRIVATE);
        return sp.getBoolean("mainpanel_1_" + extraIndex, false);
    }

    public static void setDataInitialized(Context c) {
        c.getSharedPreferences("mainpanel_record",
                Context.MODE_PRIVATE).edit().putBoolean("isInitData", true)
                .commit();
    }

    public static boolean isDataInitialized(Context c) {
        SharedPreferences sp = c.getSharedPreferences(
                "mainpanel_record", Context.MODE_PRIVATE);
        return sp.getBoolean("isInitData", false);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. On an IOException it logs and
     * returns the bytes gathered so far. It does not close the stream; the caller still owns it.
     */
    public static byte[] readStreamBytes(InputStream is) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream(1024);
        byte[] buf = new byte[1024];
        int len = 0;
        try {
            while ((len = is.read(buf)) >= 0) {
                bao.write(buf, 0, len);
            }
        } catch (IOException e) {
            Logger.logException(TAG, e);
        }
        return bao.toByteArray();
    }

    /**
     * This flag and the resume flag use the same key in two different files, so they are set and
     * read independently.
     */
    public static void setSamsungAutostart(Context c) {
        c.getSharedPreferences("sumsang_autostart", Context.MODE_PRIVATE)
                .edit().putBoolean("isAutostart", true).commit();
    }

    public static boolean isSamsungAutostart(Context c) {
        SharedPreferences sp = c.getSharedPreferences("sumsang_autostart",
                Context.MODE_PRIVATE);
        return sp.getBoolean("isAutostart", false);
    }

    public static void setSamsungAutostartResume(Context c, boolean on) {
        c.getSharedPreferences("sumsang_autostart_resume",
                Context.MODE_PRIVATE).edit().putBoolean("isAutostart", on)
                .commit();
    }

    public static boolean isSamsungAutostartResume(Context c) {
        SharedPreferences sp = c.getSharedPreferences(
                "sumsang_autostart_resume", Context.MODE_PRIVATE);
        return sp.getBoolean("isAutostart", false);
    }

    public static boolean isAnimOpen() {
        boolean isAnimOpen = PreferenceHelper.getBoolean(
                "anim_open_enable", true);
        return isAnimOpen;
    }

    public static void setAnimOpen(boolean isAnimOpen) {
        PreferenceHelper.putBoolean("anim_open_enable",
                isAnimOpen);
    }

    public static boolean isFullScreenHide() {
        return PreferenceHelper.getBoolean("full_screen_hide_switch", true);
    }

    public static void setFullScreenHide(boolean on) {
        PreferenceHelper.putBoolean("full_screen_hide_switch", on);
    }

    public static boolean isNoHintForever() {
        return PreferenceHelper.getBoolean("no_hint_forever", false);
    }

    public static void setNoHintForever(boolean on) {
        PreferenceHelper.putBoolean("no_hint_forever", on);
    }

    public static int getFullScreenHideAction() {
        return PreferenceHelper.getInt("full_screen_hide_action", 0);
    }

    public static void setFullScreenHideAction(int action) {
        PreferenceHelper.putInt("full_screen_hide_action", action);
    }

    /**
     * True until markRootUsed is called, after which it stays false.
     */
    public static boolean isFirstUseRoot() {
        return PreferenceHelper.getBoolean("first_use_root", true);
    }

    public static void markRootUsed() {
        PreferenceHelper.putBoolean("first_use_root", false);
    }

}
