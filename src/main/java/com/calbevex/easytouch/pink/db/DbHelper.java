package com.calbevex.easytouch.pink.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database easytouch.db: the launchers hidden from the app list, and the communication
 * channels (phone, sms, email, messenger apps) stored for the contacts in the panels, one row per
 * contact and channel. onUpgrade does nothing, so raising the version number without filling it
 * in leaves the old tables as they are.
 */
public final class DbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME_HIDDEN_LAUNCHERS = "t_hide_app_launcher";

    public static final String COLUMN_NAME_HIDDEN_LAUNCHERS_PACKAGE_NAME = "package_name";

    public static final String COLUMN_NAME_HIDDEN_LAUNCHERS_COMPONENT_NAME = "component_name";

    public static final String communicationListTable = "t_communication_list";
    static final String COLUMN_CONTACT_ID = "contact_id";
    static final String COLUMN_CHANNEL = "channel";
    static final String COLUMN_VALUE = "value";
    static final String COLUMN_CODE = "code";
    static final String COLUMN_SELECTED = "selected";

    public DbHelper(Context context) {
        super(context, "easytouch.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // _id is the only key. package_name and component_name are plain TEXT columns with no
        // uniqueness rule.
        String str = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_HIDDEN_LAUNCHERS + " (" + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_NAME_HIDDEN_LAUNCHERS_PACKAGE_NAME + " TEXT" +
                ", " +
                COLUMN_NAME_HIDDEN_LAUNCHERS_COMPONENT_NAME + " TEXT)";
        db.execSQL(str);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + communicationListTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CONTACT_ID + " INTEGER, " + COLUMN_CHANNEL + " TEXT, " + COLUMN_VALUE + " TEXT, "
                + COLUMN_CODE + " INTEGER, " + COLUMN_SELECTED + " INTEGER, UNIQUE(" + COLUMN_CONTACT_ID + ", "
                + COLUMN_CHANNEL + "))");
    }

    @Override
    public final void onUpgrade(
            SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
