package com.calbevex.easytouch.pink.db.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.util.IconCache;
import com.calbevex.simpletools.common.log.InstalledAppsProvider;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One launcher entry of an installed app, as stored by AppDao. loadAll reads every entry the
 * launcher shows. The service sets up the icon cache with init, and has the contact panel set up
 * with initContactReceiver.
 */
public final class AppIconLoader {
    public String packageName;
    public String className;
    public String label;

    public static List<AppIconLoader> loadAll(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = InstalledAppsProvider.queryLauncherApps(context);
        ArrayList<AppIconLoader> apps = new ArrayList<AppIconLoader>();
        if (infos == null) {
            return apps;
        }
        for (ResolveInfo info : infos) {
            AppIconLoader app = new AppIconLoader();
            app.packageName = info.activityInfo.packageName;
            app.className = info.activityInfo.name;
            CharSequence label = info.loadLabel(pm);
            app.label = label == null ? app.packageName : label.toString();
            apps.add(app);
        }
        return apps;
    }

    /** Sizes the app icon cache to an eighth of the heap, in KB. */
    public static void init(Context context) {
        IconCache.initCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    /**
     * Sets up the contact panel on a worker thread: fills it once from the starred contacts,
     * records the contact and second panels as set up, then asks the service for the panel adapter,
     * which ends the setup screen.
     */
    public static void initContactReceiver(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RootActionController.initContactPanelData(context);
                PreferenceHelper.putBoolean("isHaveInitContactPanel", true);
                PreferenceHelper.putBoolean("isHaveInitSecondPanel", true);
                context.sendBroadcast(new Intent(EasyTouchService.ACTION_CREATE_PANEL_ADAPTER));
            }
        }).start();
    }
}
