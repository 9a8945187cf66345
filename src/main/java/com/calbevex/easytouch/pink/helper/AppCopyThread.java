/*
 * Runs theme file work off the calling thread and reports the outcome through a handler. On
 * success it sends message 10005 with the package name as obj. If any exception is thrown, it
 * sends 10006 and no success message. The copy and the delete are independent steps, and each runs
 * only under its own condition.
 */
package com.calbevex.easytouch.pink.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.calbevex.simpletools.common.log.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public final class AppCopyThread extends Thread {
    final String packageName;
    final Activity activity;
    final String fileName;
    final Handler handler;
    final ThemeManager themeManager;

    public AppCopyThread(ThemeManager thememanager, final String pkgName,
                         Activity activity, final String name, Handler handler) {
        super();
        themeManager = thememanager;
        packageName = pkgName;
        this.activity = activity;
        fileName = name;
        this.handler = handler;
    }

    @Override
    public final void run() {
        super.run();
        try {
            // Copies only when the theme package is not the app's own package. The source is the
            // theme directory plus the package name, and the target is a folder of that name under
            // the app's files directory. ThemeManager.init() runs before getThemeDir() is read.
            if (!packageName.equals(activity.getPackageName())) {
                ThemeManager i = themeManager;
                Activity activity1 = activity;
                ThemeManager.init();
                i.copyFiles(activity1, ThemeManager.getThemeDir() + packageName,
                        activity.getFilesDir().getAbsolutePath() + File.separator + packageName);
            }
            // Deletes the files-directory entry named fileName unless it is the package just
            // copied or the app's own package. For example, switching from theme "a" to theme "b"
            // copies "b" and removes "a".
            if (!fileName.equals(packageName) && !fileName.equals(activity.getPackageName())) {
                ThemeManager.deleteFile(new File(
                        activity.getFilesDir().getAbsolutePath() + File.separator + fileName));
            }
        } catch (Exception e) {
            // The early return keeps a failed run from also sending the success message.
            Logger.error(ThemeManager.TAG, e);
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
            handler.sendEmptyMessage(10006);
            return;
        }
        Message message = handler.obtainMessage(10005);
        message.obj = packageName;
        handler.sendMessage(message);
    }
}
