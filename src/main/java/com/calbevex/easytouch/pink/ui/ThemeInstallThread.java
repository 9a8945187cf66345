/*
 * Unzips a downloaded theme archive on a background thread and then asks the owning
 * ThemeShopFragment to apply the theme named by the holder. Extraction always goes into the shared
 * theme directory. On any failure, the folder named after the theme is deleted, the adapter's
 * states are refreshed, the progress dialog is dismissed, and the apply step is skipped.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;

import com.calbevex.easytouch.pink.bean.NameHolder;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.ZipExtractor;
import com.calbevex.simpletools.common.log.Logger;

import java.io.File;
import java.util.zip.ZipException;

public final class ThemeInstallThread extends Thread {
    final String path;
    final Context context;
    final ThemeShopFragment fragment;
    final NameHolder holder;

    public ThemeInstallThread(ThemeShopFragment fragment, NameHolder holder, String path, Context context) {
        this.fragment = fragment;
        this.holder = holder;
        this.path = path;
        this.context = context;
    }

    @Override
    public final void run() {
        super.run();
        boolean isSucceed = true;

        String rdir = ThemeManager.getThemeDir();
        // This folder (theme directory plus holder.name) is only used for cleanup when extraction
        // fails.
        String ddir = rdir + holder.name;
        File rFile = new File(ddir);
        File fs1 = new File(path);
        try {

            // The archive is extracted into the theme root, not into ddir. A failure cleanup
            // therefore removes only the folder named after the theme, and other entries extracted
            // under the root are left in place.
            ZipExtractor.unzip(fs1, rdir);

        } catch (ZipException zex) {
            Logger.error("ThemeShopActivity", zex);
            ThemeManager.deleteFile(rFile);
            isSucceed = false;
            // This is called on this worker thread. refreshAdapterStates recomputes statuses here
            // and posts the UI update through the fragment's handler.
            fragment.refreshAdapterStates();
            if (fragment.progressDialog != null) fragment.progressDialog.dismiss();
            zex.printStackTrace();
        } catch (Exception e) {
            Logger.error("ThemeShopActivity", e);
            ThemeManager.deleteFile(rFile);
            isSucceed = false;
            fragment.refreshAdapterStates();
            if (fragment.progressDialog != null) fragment.progressDialog.dismiss();
            e.printStackTrace();
        }
        if (isSucceed) {
            // This runs on this worker thread, and only when neither catch block cleared
            // isSucceed.
            fragment.applyTheme(context, holder);
        }
    }
}
