package com.calbevex.easytouch;

import android.app.Service;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.AppInfo;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.util.PinyinConverter;
import com.calbevex.easytouch.pink.util.TextConverter;
import com.calbevex.simpletools.common.log.InstalledAppsProvider;
import com.calbevex.simpletools.common.log.Logger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {

    AppConfig communicationPanel;

    LongPressPanelDialog dialog;

    public Handler handler;

    public static List<AppInfo> bubbleItems;


    // Maps a favourite-app slot view id to its 1-based slot number, or 0 if unknown.
    private static int favorAppIndex(int id) {
        switch (id) {
        case R.id.favor_app_1:
            return 1;
        case R.id.favor_app_2:
            return 2;
        case R.id.favor_app_3:
            return 3;
        case R.id.favor_app_4:
            return 4;
        case R.id.favor_app_5:
            return 5;
        case R.id.favor_app_6:
            return 6;
        case R.id.favor_app_7:
            return 7;
        case R.id.favor_app_8:
            return 8;
        default:
            return 0;
        }
    }

    public static boolean appListLoaded;

    private void loadApps() {
        new Thread() {
            @Override
            public final void run() {
                appListLoaded = false;
                // While loading, other readers see appListLoaded false and bubbleItems null. If
                // the query below returns null, both stay that way.
                if (bubbleItems != null && !bubbleItems.isEmpty()) {
                    bubbleItems.clear();
                }
                bubbleItems = null;
                final List<ResolveInfo> queryIntentActivities = InstalledAppsProvider.queryLauncherApps(getApplicationContext());
                if (queryIntentActivities != null) {
                    try {
                        // Sort by the first character of each app's label.
                        Collections.sort(queryIntentActivities, new Comparator<ResolveInfo>() {
                            // The whole sort shares one PackageManager instead of fetching it on
                            // every comparison.
                            PackageManager packageManager = getPackageManager();

                            private int compareByLabel(ResolveInfo ri1, ResolveInfo ri2) {
                                // If a label cannot be read or is empty, its character stays '\0',
                                // so that app sorts ahead of all others.
                                char c1 = '\0';
                                char c2 = '\0';
                                try {
                                    c1 = ri1.loadLabel(packageManager).charAt(0);
                                } catch (Exception e1) {
                                    Logger.logException(logTag, e1);
                                }
                                try {
                                    c2 = ri2.loadLabel(packageManager).charAt(0);
                                } catch (Exception e2) {
                                    Logger.logException(logTag, e2);
                                }
                                // Both chars lie in 0..65535, so their difference fits in an int
                                // without overflow. Labels with the same first character compare
                                // as equal.
                                return c1 - c2;
                            }

                            @Override
                            public final int compare(ResolveInfo ri1, ResolveInfo ri2) {
                                return compareByLabel(ri1, ri2);
                            }
                        });
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    ArrayList<AppInfo> array = new ArrayList<>();
                    final PackageManager packageManager = getPackageManager();
                    Iterator<ResolveInfo> itr = queryIntentActivities.iterator();
                    while (itr.hasNext()) {
                        ResolveInfo resolveInfo = itr.next();
                        AppInfo appInfo = new AppInfo();
                        appInfo.resolveInfo = resolveInfo;
                        // The label is trimmed, so leading spaces do not affect the pinyin keys or
                        // the shown name.
                        String name = resolveInfo.loadLabel(packageManager).toString().trim();
                        appInfo.label = name;
                        appInfo.fullPinyin = PinyinConverter.toFullPinyin(TextConverter.normalize(name)).toLowerCase();
                        appInfo.shortPinyin = PinyinConverter.toShortPinyin(TextConverter.normalize(name)).toLowerCase();
                        array.add(appInfo);
                    }
                    // The list is published only once it is fully built, so readers never see a
                    // partly filled list.
                    bubbleItems = array;
                    appListLoaded = true;
                }
            }
        }.start();
    }

    @Override
    public void onClick(final View view) {
        // Each click cancels any pending message 16 and schedules a new one, restarting a
        // 30-second countdown.
        handler.removeMessages(16);
        handler.sendEmptyMessageDelayed(16, 30000L);

        if (Build.VERSION.SDK_INT < 21) {
            handleViewClick(view);
        } else {
            AssistiveTouchLogic.getInstance();
            getApplicationContext();
            boolean animOpen = AssistiveTouchLogic.isAnimOpen();
            // Even with a zero delay, the click is handled on a later turn of the handler, not
            // inside onClick.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    handleViewClick(view);
                }
            }, animOpen ? 230L : 0L);
        }
    }

    static final String logTag;

    public static final String serviceAction;

    public static final String extraAction;
}
