/*
 * Detects vendor Android builds and opens vendor security, permission, memory and power screens.
 * Detection reads Build fields and system properties fetched through RootActionController, and
 * nothing is cached, so every call reads them again. Each launcher builds an explicit or action
 * intent with FLAG_ACTIVITY_NEW_TASK, which lets it start from a non-Activity context. It catches
 * failures and logs them, and several launchers then fall back to a broader screen such as the
 * general settings page. isAutoStartEnabled checks an app-op through reflection on AppOpsManager
 * from KitKat on, and an application flag mask before that.
 */
package com.calbevex.easytouch.pink.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.simpletools.common.log.Logger;

import java.lang.reflect.Method;
import java.util.List;

public final class VendorUtils {
    private static final String TAG = "GuildUtils";

    /**
     * True for the "samsung" brand string on Lollipop or any later release, not only Android 5;
     * the brand match ignores case.
     */
    public static boolean isSamsungAndroid5() {
        return "samsung".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Only probes whether the activity resolves; it never launches it.
     */
    public static boolean hasSamsungSmActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.ram.RamActivity");
        intent.setAction("android.intent.action.MAIN");
        return canResolveActivity(context, intent);
    }

    public static boolean hasSamsungMemoryManager(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.samsung.memorymanager", "com.samsung.memorymanager.RamActivity");
        intent.setAction("android.intent.action.MAIN");
        return canResolveActivity(context, intent);
    }

    public static boolean hasSamsungRamManager(Context context) {
        // Either RAM screen counts, and the second is probed only if the first does not resolve.
        return hasSamsungSmActivity(context) || hasSamsungMemoryManager(context);
    }

    /**
     * A failure is only logged; unlike openSamsungSmRam, there is no second attempt.
     */
    public static void openSamsungMemoryManager(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.samsung.memorymanager", "com.samsung.memorymanager.RamActivity");
            intent.setAction("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public static void openSamsungSmRam(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.ram.RamActivity");
            intent.setAction("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(TAG, e);

            try {
                // The second attempt uses the package's launcher entry; it is null when the
                // package has no launchable activity, and then nothing opens.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e2) {
                Logger.logError(TAG, e2);
                e2.printStackTrace();
            }
        }
    }

    private static boolean canResolveActivity(Context context, Intent intent) {
        boolean result = false;

        try {
            // False when the query returns null or an empty list, or when it throws.
            List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            result = matches != null && matches.size() > 0;
        } catch (Exception e) {
            Logger.logError(TAG, e);
            e.printStackTrace();
        }

        return result;
    }

    public static String getEmuiVersion() {
        // Examples: "EmotionUI_3.0.1" returns "EmotionUI_3.0", and "EmotionUI_2.3" returns
        // "EMUI2.3". Exactly "EmotionUI_1.5", or "EmotionUI_1.0" in any letter case, returns null.
        // Any other non-empty value is returned unchanged.
        String version = RootActionController.getInstance().getSystemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(version)) {
            if (version.startsWith("EmotionUI_3.0")) {
                return "EmotionUI_3.0";
            } else if (version.startsWith("EmotionUI_2.3")) {
                return "EMUI2.3";
            } else if ("EmotionUI_1.5".equals(version) || "EmotionUI_1.0".equalsIgnoreCase(version)) {
                return null;
            }
            return version;
        } else if (Build.DISPLAY.startsWith("EMUI2.3")) {
            return "EMUI2.3";
        }
        return null;
    }

    /**
     * Differs from getEmuiVersion by naming 1.5 and 1.6 builds, so a non-empty property gives null
     * only for 1.0.
     */
    public static String getEmuiVersionName() {
        String version = RootActionController.getInstance().getSystemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(version)) {
            if (version.startsWith("EmotionUI_3.0")) {
                return "EmotionUI_3.0";
            } else if (version.startsWith("EmotionUI_2.3")) {
                return "EMUI2.3";
            } else if ("EmotionUI_1.5".equals(version)) {
                return "EMUI1.5";
            } else if (version.startsWith("EmotionUI_1.6")) {
                return "EMUI1.6";
            } else if ("EmotionUI_1.0".equalsIgnoreCase(version)) {
                return null;
            }
            return version;
        } else if (Build.DISPLAY.startsWith("EMUI2.3")) {
            return "EMUI2.3";
        }
        return null;
    }

    public static boolean isXiaomi() {
        // Case-sensitive substring test for "Xiaomi"; false when BRAND is null.
        return Build.BRAND != null && Build.BRAND.contains("Xiaomi");
    }

    /**
     * True on the vendor ROMs this class has workarounds for (MIUI, EMUI, Flyme, ColorOS), which
     * stop background work of their own accord.
     */
    public static boolean isSpecialRom() {
        // Each check reads its property again; the EMUI test uses getEmuiVersionName, so 1.5 and
        // 1.6 builds count here.
        return isXiaomi() || getEmuiVersionName() != null || getDisplayNormalized().contains("flyme")
                || getOppoRomVersion() != null;
    }

    public static boolean isMiuiV6() {
        String miuiVerion = RootActionController.getInstance().getSystemProperty("ro.miui.ui.version.name");
        // Compares the first two characters lexicographically: "V6" and "V7" pass and "V5" fails;
        // null or a one-character value gives false.
        if (miuiVerion != null && miuiVerion.length() >= 2 && miuiVerion.substring(0, 2).compareTo("V6") >= 0) return true;
        return false;
    }

    public static boolean isMiuiV5() {
        String miuiVerion = RootActionController.getInstance().getSystemProperty("ro.miui.ui.version.name");
        // Same test against "V5", so every value that passes isMiuiV6 also passes here.
        if (miuiVerion != null && miuiVerion.length() >= 2 && miuiVerion.substring(0, 2).compareTo("V5") >= 0) return true;
        return false;
    }

    public static boolean isAutoStartEnabled(Context context) {
        boolean isOpen = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the answer comes from the app-op check rather than from application
            // flags.
            isOpen = checkAppOpsAllowed(context);
        } else {// 4.4以前直接通过应用标志位判断
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                int state = appInfo.flags & 0x8000000;
                // True only when every bit of the mask is set in the application's flags; a lookup
                // failure leaves the result false.
                if (state != 0x8000000) {
                    isOpen = false;
                } else {
                    isOpen = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError(TAG, e);
                e.printStackTrace();
            }
        }
        return isOpen;
    }

    private static boolean checkAppOpsAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Binder.getCallingUid returns this process's own uid when no incoming IPC call is
                // being handled. The package name comes from this package's own info, and a lookup
                // failure is caught and gives false.
                Object obj = invokeAppOpsMethod(aom, "checkOp", Binder.getCallingUid(), context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).packageName);
                // invokeAppOpsMethod returns -1 when reflection fails; that differs from
                // MODE_ALLOWED, so a failure reads as not allowed.
                return (Integer) obj == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Logger.logError(TAG, e);
                e.toString();
            }
        }
        return false;
    }

    private static Object invokeAppOpsMethod(AppOpsManager aom, String methodName, int uid, String packageName) {
        Object obj = -1;
        Class c = aom.getClass();
        try {
            // getDeclaredMethod looks up the (int, int, String) checkOp overload on the manager's
            // runtime class; any lookup or invocation error is logged and the default -1 is
            // returned.
            Method method = c.getDeclaredMethod(methodName, int.class, int.class, String.class);
            obj = method.invoke(aom, 24, uid, packageName); // 24为OP_SYSTEM_ALERT_WINDOW
        } catch (Exception e) {
            Logger.logError(TAG, e);
            e.printStackTrace();
        }
        return obj;
    }

    //Huawei ===========================================================================================================================

    public static void openHuaweiProtectedApps(Context context) {
        try {
            // Implicit action with no package set; if no activity handles it, the failure is only
            // logged.
            Intent intent = new Intent("huawei.intent.action.HSM_PROTECTED_APPS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(TAG, e);
            e.printStackTrace();
        }
    }

    public static void openHuaweiSystemManager(Context context) {
        try {
            Intent it = context.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
            // The launch intent is null when the package is absent or has no launcher activity,
            // and then nothing opens.
            if (it != null) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
            e.printStackTrace();
        }
    }

    // Miui ==========================================================================================================================

    public static void openMiuiPermissionCenter(Context context) {
        Intent intent;
        try {
            intent = new Intent("miui.intent.action.LICENSE_MANAGER");
            // Explicit component, so the class name must match the installed activity exactly;
            // otherwise startActivity throws and the general settings page opens instead.
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(TAG, e);

            e.printStackTrace();
            try {
                intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                Logger.logError(TAG, e2);
                e2.printStackTrace();
            }
        }
    }

    public static void openHuaweiBootManager(Context context) {
        try {
            Intent intent = new Intent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
            // setPackage restricts resolution to com.huawei.systemmanager. On failure, that
            // package's launcher screen is tried before the error is logged.
            intent.setPackage("com.huawei.systemmanager");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            openHuaweiSystemManager(context);
            e.printStackTrace();
            Logger.logError(TAG, e);
        }
    }

    public static void openHuaweiPowerSaving(Context context) {
        try {
            Intent intent = new Intent();
            // No fallback here: a failure is only logged.
            intent.setClassName("com.huawei.powersavingmode", "com.huawei.powersavingmode.PowerSavingModeActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(TAG, e);

            e.printStackTrace();
        }
    }

    public static void openMiuiAppPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
            // The editor receives this app's uid as an extra; the return that follows a successful
            // launch keeps the fallbacks from also opening.
            intent.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        } catch (Exception e) {
            // fall back to the app details page below
        }

        try {
            Intent launchIntent = new Intent();
            launchIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package:<name> URI selects this app's details page.
            launchIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Logger.logError(TAG, e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
                Logger.logError(TAG, e2);
            }
        }
    }

    public static void openFlymeAppOps(Context context) {
        try {
            // Example: a Build.DISPLAY of "Flyme OS 4.1" normalizes to "flymeos4.1" and opens the
            // com.meizu.safe app security screen for this package. "flymeos3" builds get the app
            // ops settings instead, and other displays open nothing.
            if (getDisplayNormalized().contains("flymeos4") || getDisplayNormalized().contains("flyme5")) {
                Intent launchIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                launchIntent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
                launchIntent.putExtra("packageName", context.getPackageName());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
                return;
            }

            if (getDisplayNormalized().contains("flymeos3")) {
                Intent launchIntent = new Intent("android.settings.APP_OPS_SETTINGS");
                launchIntent.setClassName("com.android.settings", "com.android.settings.Settings$AppControlSettingsActivity");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }

        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            e.printStackTrace();
            Logger.logError(TAG, e);
        }
    }

    public static void openFlymeSecurityCenter(Context context) {
        try {
            Intent launchIntent = new Intent("android.intent.action.MAIN");
            launchIntent.setClassName("com.meizu.safe", "com.meizu.safe.SecurityCenterActivity");

            // Displays containing "flyme5" replace the default class set above.
            if (getDisplayNormalized().contains("flyme5")) {
                launchIntent.setClassName("com.meizu.safe", "com.meizu.safe.SecurityMainActivity");
            }
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);

        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            e.printStackTrace();
            Logger.logError(TAG, e);
        }
    }

    public static String getBrandLowerCase() {
        String brandName = Build.BRAND.toLowerCase().toString();
        return brandName == null ? "" : brandName;
    }

    public static String getDisplayNormalized() {
        // Lowercased with spaces removed, so "Flyme 5.1" becomes "flyme5.1"; a null DISPLAY gives
        // an empty string.
        String displayName = Build.DISPLAY != null ? Build.DISPLAY.toLowerCase().replace(" ", "") : "";
        return displayName == null ? "" : displayName;
    }

    public static String getOppoRomVersion() {
        String version = RootActionController.getInstance().getSystemProperty("ro.build.version.opporom");
        // Returns the property value as is; isSpecialRom and openOppoSafeCenter treat any non-null
        // value as present.
        return version != null ? version : null;
    }

    public static void openOppoSafeCenter(Context context) {
        try {
            if (getOppoRomVersion() != null) {
                // The "v2" test runs first, so a version containing both markers takes the
                // com.oppo.safe branch, and a version matching neither opens nothing. For example,
                // "V3.0" lowercases to "v3.0" and opens com.coloros.safecenter, trying
                // FakeActivity if the first class fails.
                if (getOppoRomVersion().toLowerCase().contains("v2")) {
                    Intent launchIntent = new Intent("android.intent.action.MAIN");
                    launchIntent.setClassName("com.oppo.safe", "com.oppo.safe.SecureSafeMainActivity");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);

                } else if (getOppoRomVersion().toLowerCase().contains("v3")) {
                    try {
                        Intent launchIntent = new Intent("android.intent.action.MAIN");
                        launchIntent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.SecureSafeMainActivity");
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    } catch (Exception e) {
                        Intent launchIntent = new Intent("android.intent.action.MAIN");
                        launchIntent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.FakeActivity");
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    public static boolean hasOppoSafeActivity(Context context) {
        Intent intent = new Intent();
        // The class name is set as the intent action, not as a component, so this is true only
        // when some activity declares that action in an intent filter.
        intent.setAction("com.coloros.safecenter.SecureSafeMainActivity");
        return canResolveActivity(context, intent);
    }

    public static String getModelNormalized() {
        // A null MODEL becomes a single space, which the space removal turns into an empty string;
        // "Mi Note 3" becomes "minote3".
        String modelName = Build.MODEL != null ? Build.MODEL : " ";
        return modelName.toLowerCase().replace(" ", "");
    }

}
