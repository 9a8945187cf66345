/*
 * Performs root-level and device actions for the floating touch service. It keeps one lazily
 * started root shell in the shell field, and both sendInputCommand and sendSingleKeyCommand write
 * key commands into it. One-shot root commands run through RootChecker, the screen is locked
 * either through device admin or a root helper process, and screenshots use screencap with a
 * framebuffer fallback. Contact panel slots are stored in preferences as delimited strings, and
 * ActionRunnable refreshes those slots and the photo cache when contact versions rise. A failed
 * shell write closes the shell, so the next send starts a new one.
 */
package com.calbevex.easytouch.pink.assistive;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.root.shell.RootChecker;
import com.umeng.analytics.MobclickAgent;
import com.sec.android.app.screencapture.ScreenCapture;
import com.calbevex.easytouch.AllAppsDialog;
import com.calbevex.easytouch.DeviceAdminHelper;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.communication.ContactUtils;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.bean.PanelContact;
import com.calbevex.easytouch.pink.broadcastreceiver.LockScreenAdmin;
import com.calbevex.easytouch.pink.db.ContactAppKeyDao;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.BitmapUtils;
import com.calbevex.easytouch.pink.util.GlobalScreenshot;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class RootActionController {
    public static final String logTag = "EasyTouchLogic";
    private static RootActionController instance;
    private boolean flag = false;
    /**
     * Root shell shared by sendInputCommand and sendSingleKeyCommand; null means never started or
     * closed after a failure, and whichever method starts it first decides which helper process
     * later writes reach.
     */
    public RootShell shell;
    public DataOutputStream outputStream;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    private KeyguardManager lockKeyguardManager = null;
    private KeyguardManager.KeyguardLock lockKeyguardLock = null;
    public int mode;

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static RootActionController getInstance() {
        if (instance == null)
            instance = new RootActionController();
        return instance;
    }

    /**
     * Reaches the status bar service through the hidden ServiceManager by reflection: the
     * interface class is loaded by the binder's descriptor, asInterface is taken from its first
     * public member class, and toggleRecentApps is invoked on the resulting object. Any lookup or
     * invocation failure propagates to the caller as an exception.
     */
    public static void toggleRecentApps() throws Exception {
        Class serviceManagerClass = Class.forName("android.os.ServiceManager");
        Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
        IBinder statusBarService = (IBinder) getServiceMethod.invoke(serviceManagerClass, "statusbar");

        Class statusBarClass = Class.forName(statusBarService.getInterfaceDescriptor());
        Method asInterfaceMethod = statusBarClass.getClasses()[0].getMethod("asInterface", IBinder.class);
        Object statusBarObject = asInterfaceMethod.invoke(null, statusBarService);
        Method toggleRecentAppsMethod = statusBarClass.getMethod("toggleRecentApps");
        toggleRecentAppsMethod.setAccessible(true);
        toggleRecentAppsMethod.invoke(statusBarObject);
    }

    /**
     * Opens AllAppsDialog with arguments 0 and false; the fade transition is applied only when the
     * context is an Activity, because overridePendingTransition exists only there.
     */
    public static void hideWithAnimation(Context context) {
        AllAppsDialog.openDialog(context, 0, false);
        if (context instanceof Activity) {
            final Activity activity = (Activity) (context);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Returns 1 only when the device is rooted and "input keyevent <keyCode>" reports success,
     * otherwise 0; e.g. keyCode 4 runs "input keyevent 4". It goes through RootChecker, not the
     * shared shell.
     */
    public static int sendKeyEvent(int keyCode) {
        int result = 0;
        RootChecker rootChecker = RootChecker.getInstance();
        if (rootChecker.isRooted()) {
            if (rootChecker.execCommand("input keyevent " + keyCode).isSuccess()) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Same 1/0 contract as sendKeyEvent, for an arbitrary command string run through RootChecker.
     */
    public static int execRootCommand(String command) {
        int result = 0;
        final boolean isRooted = RootChecker.getInstance().isRooted();
        if (isRooted && RootChecker.getInstance().execCommand(command).isSuccess()) {
            result = 1;
        }
        return result;
    }

    /**
     * Returns -1 when the device is not rooted or no shell could be started, 1 once the full line
     * has been written, and 0 when the write throws. In that last case the shell is closed, so the
     * next call starts a new one. The shell is started lazily on first use and reused afterwards.
     */
    public final int sendInputCommand(EasyTouchService easyTouchService, String command, int... args) {
        int result;
        StringBuilder stringBuilder = new StringBuilder();
        boolean isRooted = RootChecker.getInstance().isRooted();
        if (!isRooted) {
            result = -1;
        } else {
            // startShell assigns the field before writing, so a failed start can leave a
            // half-initialised shell there; closeShell resets it to null so the check below
            // reports -1.
            if (this.shell == null && !startShell(easyTouchService)) {
                closeShell();
            }
            if (this.shell == null) {
                result = -1;
            } else {
                // Arguments are joined by single spaces: {26, 3} gives "26 3", appended to command
                // after one space.
                for (int index = 0; index < args.length; index++) {
                    if (index != 0) {
                        stringBuilder.append(" ");
                    }
                    stringBuilder.append(args[index]);
                }
                result = 0;
            }
        }
        // Returns the -1 cases early; past this point result is 0 and the shell exists.
        if (result < 0 || this.shell == null) {
            return result;
        }
        command = RootShell.concat(command, " ", stringBuilder.toString());
        try {
            // A write failure is the only way this method returns 0.
            this.shell.write(command);
            return 1;
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
            closeShell();
            return result;
        }
    }

    /**
     * Launches the key helper in a new root shell. It exports the class path, plus a library path
     * on API 14 and later, then runs "exec app_process"; exec replaces the shell with the helper,
     * so later writes to this shell feed that process. Returns true only when both writes succeed.
     * Because the field is assigned before writing, it may still be non-null after a failure.
     */
    public final boolean startShell(EasyTouchService easyTouchService) {
        String classPath = easyTouchService.getFilesDir().getAbsolutePath() + "/admob.jar";
        boolean started = false;
        try {
            this.shell = new RootShell();
            if (Build.VERSION.SDK_INT >= 14) {
                this.shell.write("export LD_LIBRARY_PATH=/vendor/lib:/system/lib;export CLASSPATH=" + classPath);
            } else {
                this.shell.write("export CLASSPATH=" + classPath);
            }
            String command = RootShell.concat("exec app_process ", easyTouchService.getFilesDir().getAbsolutePath(), " com.calbevex.common.keyexecutor.KeyExecutor");
            this.shell.write(command);
            started = true;
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }
        return started;
    }

    /**
     * Same as startShell except that it execs the myapp_process binary from the app's files
     * directory instead of the system app_process; only sendSingleKeyCommand calls it.
     */
    private boolean startKeyExecutorProcess(EasyTouchService easyTouchService) {
        boolean started = false;
        String classPath = easyTouchService.getFilesDir().getAbsolutePath() + "/admob.jar";
        try {
            this.shell = new RootShell();
            if (Build.VERSION.SDK_INT >= 14) {
                this.shell.write("export LD_LIBRARY_PATH=/vendor/lib:/system/lib;export CLASSPATH=" + classPath);
            } else {
                this.shell.write("export CLASSPATH=" + classPath);
            }
            String command = RootShell.concat("exec " + easyTouchService.getFilesDir().getAbsolutePath() + "/myapp_process ", easyTouchService.getFilesDir().getAbsolutePath(), " com.calbevex.common.keyexecutor.KeyExecutor");
            this.shell.write(command);
            started = true;
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }

        return started;
    }

    /**
     * Closes only the shell passed in; the shared shell field is left unchanged.
     */
    public final void releaseShell(RootShell shell) {
        shell.close();
    }

    /**
     * Clearing the field is what makes the next send start a new process; when the field is
     * already null it just stays null.
     */
    private void closeShell() {
        if (this.shell != null) {
            this.shell.close();
        }
        this.shell = null;
    }

    /**
     * Needs no root check and sends only args[0]; args must hold at least one value, and any
     * further values are ignored. Return values match sendInputCommand.
     */
    public final int sendSingleKeyCommand(EasyTouchService easyTouchService, String command, int... args) {
        int result;
        StringBuilder stringBuilder = new StringBuilder();
        // Reuses any shell already in the field, even one started by sendInputCommand through
        // startShell; myapp_process is launched only when none exists.
        if (this.shell == null && !startKeyExecutorProcess(easyTouchService)) {
            closeShell();
        }
        if (this.shell == null) {
            result = -1;
        } else {
            if (this.shell != null) {
                stringBuilder.append(args[0]);
            }
            result = 0;
        }
        if (result < 0 || this.shell == null) {
            return result;
        }
        // With args 26 and 3, only 26 follows the command; the other values never reach the shell.
        command = RootShell.concat(command, " ", stringBuilder.toString());
        try {
            this.shell.write(command);
            return 1;
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
            closeShell();
            return result;
        }
    }

    /**
     * Locks the device according to AssistiveTouchLogic.getLockScreenType. Type 1 uses
     * DevicePolicyManager and falls back to device-admin settings when the LockScreenAdmin
     * component is inactive or locking throws SecurityException. Type 2 starts a separate root
     * helper process. Any other value only creates the keyguard lock.
     */
    public final void lockScreen(final EasyTouchService easyTouchService) {
        // The keyguard lock is kept in a field so the delayed runnable below can re-enable it.
        keyguardManager = (KeyguardManager) easyTouchService.getSystemService("keyguard");
        keyguardLock = keyguardManager.newKeyguardLock(easyTouchService.getPackageName());
        int lockType = AssistiveTouchLogic.getInstance().getLockScreenType();
        // 1: lock through device admin, 2: lock through the root key executor
        if (lockType == 1) {
            final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) easyTouchService.getSystemService("device_policy");
            // Locking needs the LockScreenAdmin receiver to be an active device admin; otherwise
            // the else branch below sends the user to the admin settings.
            if (devicePolicyManager.isAdminActive(new ComponentName(easyTouchService.getPackageName(), LockScreenAdmin.class.getName()))) {
                try {
                    String model = Build.MODEL;
                    String brand = Build.BRAND;
                    if (Build.VERSION.SDK_INT >= 14) {
                        // Special path for certain brand and model strings on API 14 and later;
                        // the inner test narrows it to below API 21 and to models whose name lacks
                        // "NOTE".
                        if (brand != null && (brand.contains("Xiaomi")) || (model != null && (model.contains("C8813") || model.contains("T8951")))) {
                            if (Build.VERSION.SDK_INT < 21 && (model == null || (!model.contains("NOTE")))) {
                                if (keyguardLock != null) {
                                    // The keyguard is disabled first and lockNow is deferred by 50
                                    // ms on the handler; the keyguard is re-enabled after the lock
                                    // attempt.
                                    keyguardLock.disableKeyguard();
                                }
                                easyTouchService.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            devicePolicyManager.lockNow();
                                        } catch (SecurityException e) {
                                            Logger.error(logTag, e);
                                            if (Build.VERSION.SDK_INT >= 8) {
                                                try {
                                                    devicePolicyManager.removeActiveAdmin(new ComponentName(easyTouchService,
                                                            LockScreenAdmin.class));
                                                    try {
                                                        DeviceAdminHelper.openDeviceAdminSettings(easyTouchService.getApplicationContext());
                                                    } catch (Exception e1) {
                                                        Logger.error(logTag, e1);
                                                        e1.printStackTrace();
                                                        MobclickAgent.reportError(easyTouchService, e1);
                                                        Toast.makeText(easyTouchService, easyTouchService.getString(ResourceUtil.getIdentifier(easyTouchService,
                                                                "string", "error_open_device_admin")),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e1) {
                                                    Logger.error(logTag, e1);
                                                    Toast
                                                            .makeText(easyTouchService, easyTouchService.getString(R.string.str_lock_error_active_again),
                                                                    Toast.LENGTH_LONG)
                                                            .show();
                                                    try {
                                                        try {
                                                            Intent intent = new Intent();
                                                            intent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            easyTouchService.startActivity(intent);
                                                        } catch (final ActivityNotFoundException e2) {
                                                            Logger.error(logTag, e2);
                                                            e2.printStackTrace();
                                                            Toast.makeText(easyTouchService,
                                                                    easyTouchService
                                                                            .getString(R.string.str_lock_error_active_again),
                                                                    Toast.LENGTH_LONG).show();
                                                        }
                                                        if (Build.VERSION.SDK_INT >= 8) {
                                                            devicePolicyManager.removeActiveAdmin(new ComponentName(easyTouchService,
                                                                    LockScreenAdmin.class));
                                                            devicePolicyManager.lockNow();
                                                        }
                                                    } catch (SecurityException e2) {
                                                        Logger.error(logTag, e2);
                                                        e2.printStackTrace();
                                                        Toast.makeText(easyTouchService,
                                                                easyTouchService.getString(R.string.str_lock_error_active_again),
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        }
                                        // Sits after the try/catch, so the keyguard disabled at
                                        // the start of this path is restored even after a failed
                                        // lock attempt.
                                        if (keyguardLock != null) {
                                            keyguardLock.reenableKeyguard();
                                        }
                                    }
                                }, 50);
                            } else {
                                devicePolicyManager.lockNow();
                            }
                        } else {
                            devicePolicyManager.lockNow();
                        }
                    } else if (Build.VERSION.SDK_INT >= 8) {
                        devicePolicyManager.lockNow();
                    }
                } catch (SecurityException e) {
                    Logger.error(logTag, e);
                    e.printStackTrace();
                    Toast.makeText(easyTouchService, easyTouchService.getString(R.string.str_lock_error_active_again),
                            Toast.LENGTH_LONG).show();
                    try {
                        try {
                            Intent intent = new Intent();
                            intent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            easyTouchService.startActivity(intent);
                        } catch (final ActivityNotFoundException e1) {
                            Logger.error(logTag, e1);
                            e.printStackTrace();
                            Toast.makeText(easyTouchService,
                                    easyTouchService.getString(R.string.str_lock_error_active_again),
                                    Toast.LENGTH_LONG).show();
                        }
                        if (Build.VERSION.SDK_INT >= 8) {
                            devicePolicyManager.removeActiveAdmin(new ComponentName(easyTouchService,
                                    LockScreenAdmin.class));
                            devicePolicyManager.lockNow();
                        }
                    } catch (SecurityException e1) {
                        Logger.error(logTag, e1);
                        e1.printStackTrace();
                        Toast.makeText(easyTouchService,
                                easyTouchService.getString(R.string.str_lock_error_active_again),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Admin not active: the activation screen is opened, and failures are logged,
                // reported to analytics and shown as a short toast.
                try {
                    DeviceAdminHelper.openDeviceAdminSettings(easyTouchService.getApplicationContext());
                } catch (Exception e1) {
                    Logger.error(logTag, e1);
                    e1.printStackTrace();
                    MobclickAgent.reportError(easyTouchService, e1);
                    Toast.makeText(easyTouchService, easyTouchService.getString(ResourceUtil.getIdentifier(
                            easyTouchService, "string", "error_open_device_admin")), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (lockType == 2) {
            // Warns by toast when no root is found.
            if (!RootShell.isRooted()) {
                Toast.makeText(easyTouchService, ResourceUtil.getIdentifier(easyTouchService, "string", "error_operation_need_root"),
                        Toast.LENGTH_LONG).show();
            }
            // Declared outside the try so the catch can close a shell created before a write
            // failed.
            RootShell startedShell = null;
            try {
                String apkFilePath = easyTouchService.getFilesDir().getAbsolutePath() + "/admob_p.apk";
                final RootShell rootShell = new RootShell();
                startedShell = rootShell;
                rootShell.write("export CLASSPATH=" + apkFilePath);
                String command = RootShell.concat("exec app_process ",
                        easyTouchService.getFilesDir().getAbsolutePath(),
                        " com.calbevex.common.powerkeyexecutor.KeyExecutor");
                rootShell.write(command);
                // This shell is not stored in the field; it is closed 5 s later on the handler
                // whatever the helper did.
                easyTouchService.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootShell.close();
                    }
                }, 5000);
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
                if (startedShell != null) {
                    startedShell.close();
                }
            }
        }
    }

    /**
     * Uses isKeyguardLocked on API 16 and later and inKeyguardRestrictedInputMode before that; the
     * manager is fetched again on every call.
     */
    public final boolean isScreenLocked(Context context) {
        lockKeyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked;
        if (Build.VERSION.SDK_INT >= 16) {
            locked = lockKeyguardManager.isKeyguardLocked();
        } else {
            locked = lockKeyguardManager.inKeyguardRestrictedInputMode();
        }
        return locked;
    }

    /**
     * Returns a Bundle whose "code" is -2 when neither RootChecker nor RootShell reports root and
     * -1 when root access is not granted. Otherwise "code" is 1 or 0 for success or failure, and
     * "path" holds the final image path. It sleeps on the calling thread and posts UI work to the
     * service handler, so if called on that handler's thread the panel would not hide until this
     * method returns.
     */
    public final Bundle takeScreenshot(final EasyTouchService easyTouchService) {
        Bundle bundle = new Bundle();
        RootChecker rootChecker = RootChecker.getInstance();
        if ((!rootChecker.isRooted()) && !RootShell.isRooted()) {
            bundle.putInt("code", -2);
        } else if (!rootChecker.isAccessGranted()) {
            bundle.putInt("code", -1);
        } else {
            boolean captured;
            String absolutePath;
            try {
                // Waits the delay configured in AssistiveTouchLogic, then hides the panel and
                // float button and waits another 500 ms before capturing.
                Thread.sleep(AssistiveTouchLogic.getInstance().getScreenshotDelay());
            } catch (InterruptedException e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
            easyTouchService.handler.post(new Runnable() {
                public void run() {
                    easyTouchService.dismissPanel(false);
                    easyTouchService.hideFloatButton();
                }
            });
            try {
                Thread.sleep(500);
            } catch (InterruptedException e2) {
                Logger.error(logTag, e2);
                e2.printStackTrace();
            }
            Date date = new Date();
            // The file name is the current time in yyyy-MM-dd-HH-mm-ss form with a .png extension,
            // inside the screenshot directory, which is created if missing.
            String format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(date);
            StringBuilder stringBuilder = new StringBuilder();
            String screenshotDir = AssistiveTouchLogic.getInstance()
                    .getScreenshotDir(easyTouchService.getApplicationContext());
            File file = new File(screenshotDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String imagePath = stringBuilder.append(file.getAbsolutePath()).append("/").append(format).append(".png")
                    .toString();
            // On emulated storage (API 11 and later), a path containing /storage/emulated/0 is
            // rewritten to the /sdcard/ form for screencap when /sdcard exists; e.g.
            // /storage/emulated/0/Pictures/x.png becomes /sdcard/Pictures/x.png. The check below
            // still looks at the original path.
            if (Build.VERSION.SDK_INT < 11 || !Environment.isExternalStorageEmulated()) {
                captured = captureToFile(rootChecker, imagePath);
            } else {
                File sdcard = new File("/sdcard");
                if (imagePath.contains("/storage/emulated/0") && sdcard.exists()) {
                    absolutePath = imagePath.replaceFirst("/storage/emulated/0/", "/sdcard/");
                    captured = captureToFile(rootChecker, absolutePath);
                } else {
                    captured = captureToFile(rootChecker, imagePath);
                }
            }
            File imageFile = new File(imagePath);
            // If screencap failed or left a missing or empty file, the framebuffer capture is
            // tried, writing a .jpg with the same timestamp, and imagePath switches to that file.
            if (!captured || !imageFile.exists() || imageFile.length() == 0) {
                absolutePath = file.getAbsolutePath();
                imagePath = absolutePath + "/" + format + ".jpg";
                captured = captureFramebuffer(easyTouchService
                        .getApplicationContext(), imagePath);
            }
            // Images from one specific device model are rotated after a successful capture.
            if (Build.MODEL != null && Build.MODEL.contains("HUAWEI G606") && captured) {
                BitmapUtils.rotateImageFile(imagePath);
            }
            if (captured) {
                Context applicationContext = easyTouchService.getApplicationContext();
                final GlobalScreenshot globalScreenshot = new GlobalScreenshot(applicationContext);
                final Bitmap decodeBitmapSafely = BitmapUtils.decodeBitmapSafely(imagePath);
                final String msg = easyTouchService.getString(R.string.save_dir) + ": "
                        + imagePath;
                // The preview is posted to the handler only when the saved file decodes; a capture
                // that does not decode still reports code 1.
                if (decodeBitmapSafely != null) {
                    easyTouchService.handler.post(new Runnable() {
                        public void run() {
                            globalScreenshot.showScreenshot(decodeBitmapSafely, new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, msg, null);
                        }
                    });
                }
            }
            bundle.putInt("code", captured ? 1 : 0);
            bundle.putString("path", imagePath);
        }
        return bundle;
    }

    /**
     * Runs "screencap -p <path>" through RootChecker; the result reflects the command's success,
     * not whether the file exists.
     */
    private static boolean captureToFile(RootChecker rootChecker, String path) {
        return rootChecker.execCommand("screencap -p " + path).isSuccess();
    }

    /**
     * Reads the framebuffer device node. When it is not readable and the device is rooted, read
     * permission for others is added, then a 500 ms wait, and other permissions are removed
     * (o-rwx) after the capture. Returns false without root, when the node is absent, or when no
     * non-empty file is produced; exceptions and errors are printed and yield false.
     */
    private static boolean captureFramebuffer(Context context, String outputImagePath) {
        boolean result = false;
        boolean nonEmpty = false;
        boolean modeChanged = false;
        File file = new File("/dev/graphics/fb0");
        if (file.exists()) {
            if (!file.canRead()) {
                RootChecker instance = RootChecker.getInstance();
                if (!instance.isRooted()) {
                    return false;
                }
                instance.execCommand("chmod o+r /dev/graphics/fb0");
                modeChanged = true;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Logger.error(logTag, e);
                    e.printStackTrace();
                }
            }
            if (file.canRead()) {
                try {
                    ScreenCapture.a();
                    File captured = ScreenCapture.a(context, outputImagePath);
                    if (captured != null) {
                        if (captured.length() > 0) {
                            nonEmpty = true;
                        }
                    }
                    result = nonEmpty;
                } catch (Exception e2) {
                    Logger.error(logTag, e2);
                    e2.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (modeChanged) {
                RootChecker.getInstance().execCommand("chmod o-rwx /dev/graphics/fb0");
            }
        }
        return result;
    }

    /**
     * Runs getprop for the name and returns its first output line, or null when the output is
     * empty or an IOException occurs; other throwables are rethrown after the reader is closed.
     * The finally block destroys the process once it was started, and the synchronized modifier
     * makes concurrent lookups on the instance run one at a time.
     */
    public final synchronized String getSystemProperty(String name) {
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + name);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String value = bufferedReader.readLine();
            bufferedReader.close();
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Logger.error(logTag, e);
            }
            return value;
        } catch (IOException e2) {
            Logger.error(logTag, e2);
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e3) {
                    Logger.error(logTag, e3);
                }
            }
            return null;
        } catch (Throwable throwable) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e4) {
                    Logger.error(logTag, e4);
                }
            }
            throw throwable;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Runs once, guarded by the isInitContactPanel preference. The first nine starred contacts go
     * to panel 2 in slot order 0, 1, 2, 7, 8, 3, 6, 5, 4, and any later ones are ignored. Each
     * used slot gets main_panel_2_<key> set to 200 and its contact string saved. The collected ids
     * then go to ContactUtils.saveContacts and the flag is set.
     */
    public static void initContactPanelData(Context context) {
        boolean initData = PreferenceHelper.getBoolean("isInitContactPanel", false);
        if (!initData) {
            ArrayList<Integer> cidList = new ArrayList<Integer>();
            ArrayList<ContactInfo> sizeList = ContactsHelper.getStarredContacts(context, true);
            int key = -1;
            for (int i = 0; i < sizeList.size(); i++) {
                if (i == 0) {
                    key = 0;
                } else {
                    if (i == 1) {
                        key = 1;
                    } else if (i == 2) {
                        key = 2;
                    } else if (i == 3) {
                        // E.g. the fourth starred contact (i = 3) is stored in slot 7, under
                        // preference key mainpanel_cid_cname_2_7.
                        key = 7;
                    } else if (i == 4) {
                        key = 8;
                    } else if (i == 5) {
                        key = 3;
                    } else if (i == 6) {
                        key = 6;
                    } else if (i == 7) {
                        key = 5;
                    } else if (i == 8) {
                        key = 4;
                    } else {
                        break;
                    }
                }
                ContactInfo ci = sizeList.get(i);
                // Indices arrive in increasing order, so add(i, ...) always appends.
                cidList.add(i, ci.contactId);
                PreferenceHelper.putInt("main_panel_2_" + key, 200);
                saveContactPanelItem(2, key, ci.contactId, ci.name, ci.version);
            }
            ContactUtils.saveContacts(context, cidList, true);
            PreferenceHelper.putBoolean("isInitContactPanel", true);
        }
    }

    /**
     * Stores the slot under mainpanel_cid_cname_<panel>_<position> as cid, name, panel_position
     * and version joined by _etcontact_. E.g. panel 2, position 7, cid 15, name N and version 3
     * give the value 15_etcontact_N_etcontact_2_7_etcontact_3.
     */
    public static void saveContactPanelItem(int panelType, int itemPosition, int cid, String cName,
                                            int version) {
        PreferenceHelper.putString("mainpanel_cid_cname_" + panelType
                + "_" + itemPosition, cid + "_etcontact_" + cName
                + "_etcontact_" + panelType
                + "_" + itemPosition + "_etcontact_"
                + version);
    }

    /**
     * Returns the raw delimited string, or an empty string when the slot was never saved.
     */
    public static String loadContactPanelItem(int panelType, int itemPosition) {
        String value = PreferenceHelper.getString("mainpanel_cid_cname_" + panelType
                + "_" + itemPosition, "");
        return value;
    }

    /**
     * Key-based form of saveContactPanelItem: the key "2_7" yields the same preference key and
     * value layout as panel 2, position 7.
     */
    public static void saveContactPanelItemByKey(String key, int cid, String cName, int version) {
        PreferenceHelper.putString("mainpanel_cid_cname_"
                + key, cid + "_etcontact_" + cName + "_etcontact_" + key
                + "_etcontact_" + version);
    }

    /**
     * Empty string when nothing is stored under the key.
     */
    public static String loadContactPanelItemByKey(String key) {
        String value = PreferenceHelper.getString("mainpanel_cid_cname_"
                + key, "");
        return value;
    }

    /**
     * Refreshes the contacts whose data changed: the stored name and version of the panel slots,
     * their channel rows, and the cached photos of the panel, starred and listed contacts.
     */
    public static final class ActionRunnable implements Runnable {
        final RootActionController controller;
        final Context context;

        public ActionRunnable(RootActionController controller, Context context) {
            this.controller = controller;
            this.context = context;
        }

        @Override
        public synchronized void run() {
            try {
                ArrayList<PanelContact> contactBeans = MainPanelLogic.getInstance().getPanelContacts();
                ContactAppKeyDao contactAppKeyDao = new ContactAppKeyDao(context);
                ContentResolver cr = context.getContentResolver();
                // Current versions keyed by contact id, compared against the stored versions to
                // find changed contacts.
                HashMap<Integer, Integer> tempMap = ContactsHelper.loadContactVersions(cr);
                for (PanelContact contactBean : contactBeans) {
                    int cid = contactBean.contactId;
                    int version = contactBean.version;
                    Integer newVersion = tempMap.get(cid);
                    String cName = ContactsHelper.getContactName(cr, cid);
                    // A panel slot is refreshed only when the provider reports a strictly higher
                    // version; contacts absent from the version map are skipped. This loop does
                    // not update ContactsHelper.contactVersions.
                    if (newVersion != null && newVersion.intValue() > version) {
                        RootActionController.getInstance();
                        RootActionController.saveContactPanelItem(contactBean.panel, contactBean.slot, cid, cName, newVersion.intValue());
                        // Channel rows are replaced only for positive ids: the old rows are
                        // deleted before the freshly loaded ones are inserted.
                        if (cid > 0) {
                            contactAppKeyDao.deleteByContactId(cid);
                            contactAppKeyDao.insertMissing(ContactUtils.loadContacts(context, cid));
                        }
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cid);
                        // The cached photo is dropped before reloading, so a contact whose photo
                        // is now null or recycled ends with no cache entry rather than a stale
                        // one.
                        ThemeManager.getInstance().bitmapCache.bitmaps.remove(uri.toString());
                        Bitmap bitmap = ContactsHelper.loadContactPhoto(cr, cid);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            ThemeManager.getInstance().bitmapCache.bitmaps.put(uri.toString(), bitmap);
                        }
                    }
                }
                ArrayList<ContactInfo> cis = ContactsHelper.getStarredContacts(context, false);
                for (int i = 0; i < cis.size(); i++) {
                    ContactInfo ci = cis.get(i);
                    int cid2 = ci.contactId;
                    Integer oldVersion = ContactsHelper.contactVersions.get(cid2);
                    Integer newVersion2 = tempMap.get(cid2);
                    // Starred contacts refresh only when both an old and a new version exist and
                    // the new one is higher: old 3 and new 4 updates, while old 3 and new 3, or no
                    // old entry, skips. The shared map then holds 4 for later checks.
                    if (!(newVersion2 == null || oldVersion == null || newVersion2.intValue() <= oldVersion.intValue())) {
                        ContactsHelper.contactVersions.put(cid2, newVersion2);
                        Uri uri2 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cid2);
                        ThemeManager.getInstance().bitmapCache.bitmaps.remove(uri2.toString());
                        Bitmap bitmap2 = ContactsHelper.loadContactPhoto(cr, cid2);
                        if (bitmap2 != null && !bitmap2.isRecycled()) {
                            ThemeManager.getInstance().bitmapCache.bitmaps.put(uri2.toString(), bitmap2);
                        }
                    }
                }
                // Same rule for the full contact list; a contact already refreshed as starred is
                // skipped here because its stored version was just raised.
                ArrayList<ContactInfo> cis2 = ContactsHelper.getContacts(context, false);
                for (int i2 = 0; i2 < cis2.size(); i2++) {
                    ContactInfo ci2 = cis2.get(i2);
                    int cid3 = ci2.contactId;
                    Integer oldVersion2 = ContactsHelper.contactVersions.get(cid3);
                    Integer newVersion3 = tempMap.get(cid3);
                    if (newVersion3 != null && oldVersion2 != null && newVersion3.intValue() > oldVersion2.intValue()) {
                        ContactsHelper.contactVersions.put(cid3, newVersion3);
                        Uri uri3 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cid3);
                        ThemeManager.getInstance().bitmapCache.bitmaps.remove(uri3.toString());
                        Bitmap bitmap3 = ContactsHelper.loadContactPhoto(cr, cid3);
                        if (bitmap3 != null && !bitmap3.isRecycled()) {
                            ThemeManager.getInstance().bitmapCache.bitmaps.put(uri3.toString(), bitmap3);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
