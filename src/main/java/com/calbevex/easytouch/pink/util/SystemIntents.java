/*
 * Opens system settings screens and switches to another app, choosing Intents by Build.MODEL or
 * Build.BRAND where some devices need their own components or actions. The settings openers add
 * FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start them, and they catch failures, mostly
 * by logging or falling back to a broader screen. The three switch methods each gather candidate
 * apps from running processes, recent tasks or the last hour's usage stats. They drop home
 * launchers using getHomeLauncherPackages and start the next app after the one assumed to be in
 * front. restartEasyTouchService stops and restarts the service with short blocking pauses in
 * between.
 */
package com.calbevex.easytouch.pink.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 打开系统设置页面及切换应用的工具方法，部分机型使用厂商自带的 Intent
 */
public final class SystemIntents {
    /**
     * Tag passed with each Logger.error call in this class.
     */
    private static final String logTag = "SystemIntent";

    /**
     * Returns true when a screen was started without an exception escaping, and false otherwise.
     * The exact model test runs before the brand tests, so an OPPO R9tm never reaches the brand
     * branches.
     */
    public static boolean openDataRoamingSettings(Context context) {
        boolean result = true;
        try {
            String brand = Build.BRAND;
            String model = Build.MODEL;
            if (model != null && model.equals("OPPO R9tm")) {
                try {
                    Intent intent = new Intent();
                    // Tries a vendor SIM settings component first; if that cannot start, the catch
                    // opens the standard data roaming screen.
                    ComponentName comp = new ComponentName("com.coloros.simsettings", "com.coloros.simsettings.OppoSimSettingsActivity");
                    intent.setComponent(comp);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // If this fallback also throws, the outer catch turns the result into false.
                    Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    e.printStackTrace();
                    Logger.error(logTag, e);
                }
            } else if (brand != null && brand.contains("Xiaomi")) {
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (brand != null && brand.contains("Meizu")) {
                try {
                    Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Falls back to the data usage summary screen when the roaming action cannot
                    // be started; this catch does not log.
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                    intent.setComponent(comp);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    e.printStackTrace();
                }
            } else {
                // Devices matching no model or brand open the data usage summary activity rather
                // than the roaming action.
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                intent.setComponent(comp);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 经纬度基站系统设置
     */
    public static void openLocationSettings(Context context) {
        try {
            // Uses setFlags, which replaces any flags already on the intent, unlike the addFlags
            // calls elsewhere. A failure here is only logged, with no fallback screen.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }
    }

    public static void openAirplaneModeSettings(Context context) {
        try {
            // These four models open the AllSettings component instead of the airplane mode
            // action. A null Build.MODEL throws here and ends in the generic settings fallback.
            if (Build.MODEL.equals("Lenovo K900") || Build.MODEL.equals("HUAWEI P7-L07") || Build.MODEL.equals("Lenovo A850") || Build.MODEL.equals("H30-T00")) {
                ComponentName component = new ComponentName("com.android.settings", "com.android.settings.AllSettings");
                Intent intent = new Intent();
                intent.setComponent(component);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
            // Any failure above, including the model test, falls back to the top-level settings
            // screen; a second failure is only logged.
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                Logger.error(logTag, e1);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Any failure, including a null string or an ActivityNotFoundException when no app handles the
     * URI, shows a short error toast instead of throwing.
     */
    public static void openUri(Context context, String uriStr) {
        try {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(uriStr));
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.error_starting_activity_unknow), Toast.LENGTH_SHORT).show();
            Logger.error(logTag, e);
        }
    }

    public static void openPowerUsageSettings(Context context) {
        try {
            String action;
            String model = Build.MODEL;
            // Two models get their own action strings and all others use the standard power usage
            // summary action. A failure is only logged.
            if ("X9007".equals(model)) {
                action = "android.settings.POWER_SETTINGS";
            } else if ("OPPO R9tm".equals(model)) {
                action = "com.coloros.action.powermanager";
            } else {
                action = Intent.ACTION_POWER_USAGE_SUMMARY;
            }
            Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }
    }

    /**
     * On devices VendorUtils.isXiaomi accepts, with API 21 or higher, tries an application list
     * screen first and returns once it starts. Otherwise, or if that start throws, execution falls
     * through to the running services screen.
     */
    public static void openAppManager(Context context) {
        if (VendorUtils.isXiaomi()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.applications.ManageApplicationsActivity");
                    intent.setComponent(cn);
                    intent.setAction("android.intent.action.VIEW");
                    intent.putExtra("com.android.settings.APPLICATION_LIST_TYPE", 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Logger.error(logTag, e);
                }
            }
        }
        // Reached when the vendor path is skipped or throws; the return above keeps a second
        // screen from opening after a successful start.
        try {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.RunningServices");
            intent.setComponent(cn);
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }
    }

    /**
     * 从正在运行的进程中切换到另一个应用. 排除自身、没有启动入口的应用及 launcher
     */
    public static void switchToRunningApp(Context context) {
        // Collects launch intents for at most three running processes, skipping this app's own
        // process and processes with no launch intent. Intents not owned by a home launcher become
        // candidates. Example: launch intents [home, A, B] give candidates [A, B] and A is chosen;
        // [A, home, B] also give [A, B], but B is chosen because A is taken as the app in front.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<Intent> launchIntents = new ArrayList<Intent>();
        List<Intent> runningHistoryIntents = new ArrayList<Intent>();
        // A null process list leaves both lists empty and ends in the no-app toast.
        List<ActivityManager.RunningAppProcessInfo> allProcesses = am.getRunningAppProcesses();
        if (allProcesses != null)
        for (ActivityManager.RunningAppProcessInfo info : allProcesses) {
            // The process name is used as a package name; a process whose name matches no package
            // gets no launch intent and is skipped.
            String pkgName = info.processName;
            if (pkgName.equals(context.getApplicationContext().getPackageName())) {
                continue;
            }
            Intent it = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (it == null) {
                continue;
            }
            // The cap is checked after the skips, so it counts only usable intents and stops at
            // three.
            if (launchIntents.size() >= 3) {
                break;
            }
            launchIntents.add(it);
            if (!isLauncherIntent(context, it)) {
                runningHistoryIntents.add(it);
            }
        }
        if (runningHistoryIntents.size() > 0) {
            Intent it;
            if (runningHistoryIntents.size() > 1) {
                if (isLauncherIntent(context, launchIntents.get(0))) {
                    // 第一个是 launcher 时取第一个非 launcher 应用
                    it = runningHistoryIntents.get(0);
                } else {
                    // 否则取第二个非 launcher 应用
                    it = runningHistoryIntents.get(1);
                }

            } else {
                // With one candidate, if it is also the first collected intent it is taken to be
                // the current app, and nothing is started.
                it = runningHistoryIntents.get(0);
                if (launchIntents.get(0).equals(it)) {
                    Toast.makeText(context, R.string.toast_no_switch_app, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            try {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            } catch (SecurityException e) {
                e.printStackTrace();
                Logger.error(logTag, e);
                try {
                    // 通过 package name 取到正确的入口 activity
                    PackageManager localPackageManager = context.getPackageManager();
                    ResolveInfo info = localPackageManager.resolveActivity(it, 0);
                    if (info != null && info.activityInfo != null) {
                        String pk = info.activityInfo.packageName;
                        Intent mainIntent = localPackageManager.getLaunchIntentForPackage(pk);
                        // getLaunchIntentForPackage may return null; the resulting exception lands
                        // in the catch below with the security error toast.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainIntent);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_security_exception), Toast.LENGTH_LONG).show();
                    Logger.error(logTag, e1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_security_exception), Toast.LENGTH_LONG).show();
                Logger.error(logTag, e);
            }
        } else {
            Toast.makeText(context, R.string.toast_no_switch_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据最近一小时的 Usage Stats 切换到最近使用的其他应用
     */
    public static void switchToMostUsedApp(Context context) {
        // Queries daily usage stats over the last hour, sorts them newest first by last use, and
        // starts the most recent app other than the one in front. Example: packages X, Y, Z last
        // used at 900, 700 and 500 sort as X, Y, Z; with no home package among them, X is taken as
        // current and Y is launched.
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.HOUR, -1);
        List<UsageStats> list = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                calendar.getTimeInMillis(), endTime);
        Collections.sort(list, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats left, UsageStats right) {
                // Descending order by getLastTimeUsed. Explicit comparisons are used instead of
                // subtracting the long timestamps, which could overflow an int result.
                return left.getLastTimeUsed() > right.getLastTimeUsed() ? -1 : (left.getLastTimeUsed() == right.getLastTimeUsed() ? 0 : 1);
            }
        });
        Iterator<UsageStats> iter = list.iterator();
        List<String> homePkgs = getHomeLauncherPackages(context);
        int count = 0;
        while (iter.hasNext()) {
            final UsageStats statsStat = iter.next();
            // Keeps home launcher entries and packages that have a launch intent, and removes the
            // rest. The loop stops once three are kept, so later entries stay in the list without
            // this check.
            if (homePkgs.contains(statsStat.getPackageName()) || !isPackageMissing(context, statsStat.getPackageName())) {
                count++;
            } else {
                iter.remove();
            }
            if (count >= 3) {
                break;
            }
        }
        // An empty list opens GuideBlankActivity with code 33 instead of switching.
        if (list.isEmpty()) {
            GuideBlankActivity.launch(context, 33);
            return;
        }
        // A single remaining entry is launched directly, even when it is a home launcher.
        if (list.size() == 1) {
            final UsageStats statsStat = list.get(0);
            try {
                launchApp(statsStat.getPackageName(), context);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.toast_no_switch_app, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // headIsHome must be read before the home entries are removed below, because it decides
        // whether index 0 or index 1 is the target afterward.
        boolean headIsHome = getHomeLauncherPackages(context).contains(list.get(0).getPackageName());
        UsageStats statsStat;
        Iterator<UsageStats> it = list.iterator();
        while (it.hasNext()) {
            statsStat = it.next();
            String pkg = statsStat.getPackageName();
            if (homePkgs.contains(pkg)) {
                it.remove();
            }
        }
        try {
            // If the head was home, index 0 is now the newest other app; otherwise index 0 is the
            // current app and index 1 is used. Too few entries throw IndexOutOfBoundsException,
            // which is caught below with the no-app toast.
            final String pkgName = headIsHome ? list.get(0).getPackageName() : list.get(1).getPackageName();
            launchApp(pkgName, context);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.toast_no_switch_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the package's first launcher activity in a new task with a fade animation. On any
     * failure it retries with the package's plain launch intent and shows the no-app toast if that
     * fails too.
     */
    private static void launchApp(String pkgName, Context context) {
        try {
            // This one package skips the resolve step and starts its launch intent directly,
            // without NEW_TASK or the custom animation.
            if (pkgName.equals("com.sec.android.app.camera")) {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pkgName));
                return;
            }
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            // An empty result makes next() throw, which lands in the catch and its launch-intent
            // retry.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {

                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityOptions opts = ActivityOptions.makeCustomAnimation(context, R.anim.eas_fade_in, R.anim.eas_fade_up_out);
                context.startActivity(intent, opts.toBundle());

            }
        } catch (Exception e) {
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pkgName));
            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(context, R.string.toast_no_switch_app, Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
            Logger.error(logTag, e);
        }
    }

    /**
     * 是否是 Launcher Intent
     */
    public static boolean isLauncherIntent(Context context, Intent intent) {
        // Requires an intent with an explicit component, because a null component throws
        // NullPointerException. The home package list is queried again on every call.
        String pkgName = intent.getComponent().getPackageName();
        List<String> homePackages = getHomeLauncherPackages(context);
        return homePackages.contains(pkgName);
    }

    /**
     * Collects the package of every activity that answers ACTION_MAIN with CATEGORY_HOME, except
     * the settings package. A package with several home activities appears more than once.
     */
    public static List<String> getHomeLauncherPackages(Context context) {
        List<String> names = new ArrayList<>();
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (!resolveInfo.activityInfo.packageName.equals("com.android.settings")) {
                names.add(resolveInfo.activityInfo.packageName);
            }
        }
        return names;
    }

    /**
     * 是否是可启动的 Activity
     */
    public static boolean isLaunchableActivity(Context context, ComponentName component) {
        // Returns true when the package manager knows the component. Returns false for the
        // hard-coded component below or when NameNotFoundException is thrown.
        PackageManager packageManager = context.getPackageManager();
        boolean result = false;
        try {
            // 排除 easy touch 自身
            if ("ComponentInfo{com.calbevex.easytouch/com.calbevex.easytouch.ui350.ClientMainActivity}".equals(component.toString())) {
                return false;
            }
            ActivityInfo info = packageManager.getActivityInfo(component, 0);
            if (info != null && info.applicationInfo.loadLabel(packageManager).toString() != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.error(logTag, e);
        }
        return result;
    }


    /**
     * 最近5个任务列表中切换到下一个 Task
     */
    public static void switchToRecentTask(Context context) {
        // Maps running processes by name, then walks up to five recent tasks. It keeps at most
        // three whose base intent is not a home launcher, whose package has a running process of
        // the same name, and whose component is launchable. The choice then follows
        // switchToRunningApp's rule, except that the home check uses the first unfiltered recent
        // task.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Map<String, ActivityManager.RunningAppProcessInfo> activeProcs = new HashMap<>();
        List<ActivityManager.RunningAppProcessInfo> allProcesses = am.getRunningAppProcesses();
        if (allProcesses != null)
        for (ActivityManager.RunningAppProcessInfo info : allProcesses) {
            activeProcs.put(info.processName, info);
        }
        // RECENT_IGNORE_UNAVAILABLE leaves out recent tasks that are not currently available to
        // the user.
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(5, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        List<ActivityManager.RecentTaskInfo> filteredTaks = new ArrayList<>();
        for (ActivityManager.RecentTaskInfo recentTaskInfo : recentTasks) {
            Intent baseIntent = recentTaskInfo.baseIntent;
            if (baseIntent == null || isLauncherIntent(context, baseIntent)) {
                continue;
            }
            ComponentName origActivity = baseIntent.getComponent();
            String activityPkg = origActivity.getPackageName();
            // 排除不是已运行的应用或不是可启动的应用
            if (origActivity == null || activeProcs.get(activityPkg) == null || !isLaunchableActivity(context, origActivity)) {
                continue;
            }
            // The cap is checked before adding, so at most three tasks are kept and the loop ends
            // on the fourth qualifying one.
            if (filteredTaks.size() >= 3) {
                break;
            }
            filteredTaks.add(recentTaskInfo);
        }
        ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
        if (filteredTaks.size() > 0) {
            Intent it;
            if (filteredTaks.size() > 1) {
                // 第一个任务是 launcher 时取第一个，否则取第二个
                if (isLauncherIntent(context, recentTasks.get(0).baseIntent)) {
                    it = filteredTaks.get(0).baseIntent;
                } else {
                    it = filteredTaks.get(1).baseIntent;
                }
            } else {
                it = filteredTaks.get(0).baseIntent;
                // A single candidate that is also the newest recent task is taken to be the
                // current app, so only the no-app toast is shown.
                if (recentTasks.get(0).baseIntent.equals(it)) {
                    Toast.makeText(context, R.string.toast_no_switch_app, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            try {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            } catch (SecurityException e) {
                e.printStackTrace();
                Logger.error(logTag, e);
                try {
                    // 通过 package name 取到正确的入口 activity
                    PackageManager localPackageManager = context.getPackageManager();
                    ResolveInfo info = localPackageManager.resolveActivity(it, 0);
                    if (info != null && info.activityInfo != null) {
                        String pk = info.activityInfo.packageName;
                        Intent mainIntent = localPackageManager.getLaunchIntentForPackage(pk);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainIntent);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_security_exception), Toast.LENGTH_LONG).show();
                    Logger.error(logTag, e1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_security_exception), Toast.LENGTH_LONG).show();
                Logger.error(logTag, e);
            }

        } else {
            Toast.makeText(context, R.string.toast_no_switch_app, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs in a fixed order: unbind, pause, stop, start, pause, bind. An
     * exception while stopping returns without restarting. The sleeps block the calling thread for
     * about 400 ms.
     */
    public static void restartEasyTouchService(Context context) {
        // One explicit intent for the service class is used both to stop and to start it.
        Intent intent = new Intent(context, EasyTouchService.class);
        try {
            Application.unbindEasyTouchService(context);
            // This gives the unbind 100 ms before the service is stopped.
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
            context.stopService(intent);

            System.gc();
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
            return;
        }
        context.startService(intent);
        // This 300 ms pause comes before the service is bound again.
        try {
            Thread.sleep(300L);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }
        Application.bindEasyTouchService(context);
    }

    /**
     * The model decides the fallback only when the standard sound settings action fails. Two
     * models get explicit settings components, and all others get the top-level settings screen; a
     * second failure is only logged.
     */
    public static void openSoundSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(logTag, e);
            String model = Build.MODEL;
            try {
                if ("MX4".equals(model)) {
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.SoundSettings");
                    Intent intent = new Intent();
                    intent.setComponent(component);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if ("GN9000".equals(model)) {
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.Settings");
                    Intent intent = new Intent();
                    intent.setComponent(component);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            } catch (Exception e1) {
                Logger.error(logTag, e1);
                e1.printStackTrace();
            }
        }
    }


    /**
     * Treats a package as missing when it has no launch intent or the lookup throws, so installed
     * packages without a launcher entry also count as missing.
     */
    public static boolean isPackageMissing(Context context, String pkg) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            return launchIntent == null;
        } catch (Exception e) {
            return true;
        }
    }
}
