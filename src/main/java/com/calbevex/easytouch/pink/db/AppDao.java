/*
 * Each call builds its own SQLite helper, opens the database and closes it in finally, so no
 * connection is held between calls. saveAll adds the given apps in one transaction, and the
 * table's UNIQUE package-and-class pair makes known apps be skipped. resetCalledNum zeroes the
 * count of every row of a package. Errors are logged and swallowed, so a caller gets no sign of
 * failure.
 */
package com.calbevex.easytouch.pink.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbevex.easytouch.pink.db.model.AppIconLoader;
import com.calbevex.simpletools.common.log.Logger;

import java.util.List;

/**
 * Table of the installed launcher apps with the number of times each was opened from the panel.
 * MainSplashActivity fills it on first start; the service resets an app's count when its panel
 * slot is cleared.
 */
public final class AppDao {
    private static final String TAG = "AppDao";
    static final String TABLE_APPS = "t_app";
    static final String COLUMN_PACKAGE_NAME = "package_name";
    static final String COLUMN_CLASS_NAME = "class_name";
    static final String COLUMN_LABEL = "label";
    static final String COLUMN_CALLED_NUM = "called_num";

    private final Context context;

    public AppDao(Context context) {
        this.context = context;
    }

    /**
     * Adds the apps not stored yet; a stored app keeps its count.
     */
    public void saveAll(List<AppIconLoader> apps) {
        SQLiteDatabase db = null;
        try {
            db = new AppDbHelper(context).getWritableDatabase();
            // One transaction makes the many inserts commit together. If one throws,
            // setTransactionSuccessful is never reached and endTransaction rolls back every row of
            // the batch.
            db.beginTransaction();
            for (AppIconLoader app : apps) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_PACKAGE_NAME, app.packageName);
                cv.put(COLUMN_CLASS_NAME, app.className);
                cv.put(COLUMN_LABEL, app.label);
                cv.put(COLUMN_CALLED_NUM, 0);
                // A clash on UNIQUE(package_name, class_name) is ignored, so the 0 count applies
                // only to newly added apps and stored counts survive.
                db.insertWithOnConflict(TABLE_APPS, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (db != null) {
                // Checked because getWritableDatabase can succeed while beginTransaction fails,
                // leaving no transaction to end.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
    }

    public void resetCalledNum(String packageName) {
        SQLiteDatabase db = null;
        try {
            db = new AppDbHelper(context).getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_CALLED_NUM, 0);
            // Matches on package name alone, so every activity row of that package is reset.
            db.update(TABLE_APPS, cv, COLUMN_PACKAGE_NAME + "=?", new String[]{packageName});
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    static final class AppDbHelper extends SQLiteOpenHelper {
        AppDbHelper(Context context) {
            // The file apps.db at version 1; onUpgrade leaves existing tables as they are.
            super(context, "apps.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS plus the unique pair are what saveAll's ignore-on-conflict depends on.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_PACKAGE_NAME + " TEXT, " + COLUMN_CLASS_NAME + " TEXT, " + COLUMN_LABEL + " TEXT, "
                    + COLUMN_CALLED_NUM + " INTEGER DEFAULT 0, UNIQUE(" + COLUMN_PACKAGE_NAME + ", "
                    + COLUMN_CLASS_NAME + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
