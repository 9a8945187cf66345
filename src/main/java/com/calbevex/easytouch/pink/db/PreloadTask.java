package com.calbevex.easytouch.pink.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calbevex.simpletools.common.log.Logger;

/**
 * Run once by MainSplashActivity on a worker thread before the app table is filled: opens the app
 * database so that its table is created before the first use.
 */
public final class PreloadTask {
    private static final String TAG = "PreloadTask";
    private final Context context;

    public PreloadTask(Context context) {
        this.context = context;
    }

    public void execute() {
        SQLiteDatabase db = null;
        try {
            db = new AppDao.AppDbHelper(context).getWritableDatabase();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
