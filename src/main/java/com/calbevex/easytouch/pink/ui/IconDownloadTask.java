/*
 * Runs on a worker thread to switch the theme-icon preview to the item at a grid position,
 * reporting results to the fragment's messageHandler as message codes instead of touching views
 * here. Position 0 restores the default look (code 6). An item whose installed theme version
 * already reaches its versionCode is applied directly (code 2). Otherwise, after network, storage
 * and free-space checks, DownloadService gets success, progress and failure broadcast intents,
 * which the fragment's downloadReceiver turns into code 2 or a dialog dismissal.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Intent;
import android.os.Message;

import com.calbevex.common.download.DownloadService;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.bean.IconInfo;
import com.calbevex.easytouch.pink.util.StorageUtils;
import com.calbevex.easytouch.pink.util.FileUtils;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

final class IconDownloadTask implements Runnable {

    private final ThemeIconEditFragment fragment;
    private final int position;


    IconDownloadTask(ThemeIconEditFragment themeIconEditFragment, int position) {
        fragment = themeIconEditFragment;
        this.position = position;
    }

    @Override
    public final void run() {
        // Slot 0 is the blank default entry, so nothing is downloaded; after a half-second pause,
        // code 6 resets the preview and dismisses the loading dialog.
        if (position == 0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger.error(ThemeIconEditFragment.TAG, e);
                e.printStackTrace();
            }
            // 正常图标
            fragment.messageHandler.sendEmptyMessage(6);
            return;
        }

        /*
         * 本地版本低于服务器版本时需要下载
		 */
        if (ThemeManager.getInstance().getThemeVersion((fragment.themeIcons.get(position)).packageName)
                < (fragment.themeIcons.get(position)).versionCode) {
            // Download path: the installed version is below the server's, e.g. installed 3 against
            // versionCode 5. Codes 8, 7 and 9 report an unmounted card, no network and under 10 MB
            // free, and each ends the task.
            if (ConnectionChecker.isNetworkAvailable(fragment.activity)) {
                String savePath = ThemeManager.getDownloadDir();
                IconInfo app = fragment.themeIcons.get(position);
                if (!StorageUtils.isSdCardMounted()) {
                    fragment.messageHandler.sendEmptyMessage(8);
                    return;
                }
                if (!ConnectionChecker.isNetworkAvailable(fragment.activity)) {
                    fragment.messageHandler.sendEmptyMessage(7);
                    return;
                }
                if (FileUtils.getExternalFreeMb() < 10) {
                    fragment.messageHandler.sendEmptyMessage(9);
                    return;
                }
                Intent finishedIntent = new Intent("com.calbevex.intent.ACTION_THEME_ICON_DOWNLOAD_SUCC");
                // The status is set before the item is attached to the three intents, and each
                // intent also carries the grid position.
                app.status = 6;
                finishedIntent.putExtra("theme_icon", app);
                finishedIntent.putExtra("position", position);
                Intent progressIntent = new Intent("com.calbevex.intent.ACTION_THEME_ICON_DOWNLOAD_PROGRESS");
                progressIntent.putExtra("theme_icon", app);
                progressIntent.putExtra("position", position);
                Intent failedIntent = new Intent("com.calbevex.intent.ACTION_THEME_ICON_DOWNLOAD_FAIL");
                failedIntent.putExtra("theme_icon", app);
                failedIntent.putExtra("position", position);
                // Only .zip URLs reach the download service; any other URL ends the task here and
                // sends no message.
                if (!app.downloadUrl.endsWith(".zip")) {
                    return;
                }
                fragment.downloadIntent = DownloadService.buildDownloadIntent(fragment.activity,
                        app.downloadUrl, savePath,
                        app.packageName, finishedIntent, failedIntent,
                        progressIntent, app.versionCode);
                fragment.activity.startService(fragment.downloadIntent);
            } else {
                fragment.messageHandler.sendEmptyMessage(7);
            }
        } else {
			/*
			 * 已是最新版本，则可以直接切换
			 */
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger.error(ThemeIconEditFragment.TAG, e);
                e.printStackTrace();
            }

            // Already current: after the same pause, code 2 applies the item, with the grid
            // position in arg1.
            final IconInfo homeIcon = fragment.themeIcons.get(position);
            final Message complete = fragment.messageHandler.obtainMessage(2);
            complete.obj = homeIcon;
            complete.arg1 = position;
            complete.sendToTarget();
        }
    }
}
