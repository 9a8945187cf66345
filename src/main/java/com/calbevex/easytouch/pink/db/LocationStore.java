/*
 * Keeps the weather cities in their own database, weather_location.db, one row per city holding
 * its name and code. load reads the rows sorted by the autoincrement _id, add inserts one row and
 * clear deletes them all. All three are synchronized on the store, so on one instance a load never
 * runs alongside an add or clear.
 */
package com.calbevex.easytouch.pink.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbevex.easytouch.pink.bean.StringPair;

import java.util.ArrayList;

/**
 * The cities the user has picked for the weather, in the order they were added. A city is a
 * StringPair: first is its name, second its code.
 */
public final class LocationStore extends SQLiteOpenHelper {
	static final String TABLE_NAME = "t_weather_location";
	static final String COLUMN_NAME = "name";
	static final String COLUMN_CODE = "code";

	public LocationStore(Context context) {
		super(context, "weather_location.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Neither name nor code is unique, so adding the same city twice stores two rows and load
		// returns both.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAME + " TEXT, " + COLUMN_CODE + " TEXT)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized ArrayList<StringPair> load() {
		ArrayList<StringPair> locations = new ArrayList<StringPair>();
		Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[] { COLUMN_NAME, COLUMN_CODE }, null,
				null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				StringPair location = new StringPair();
				// Index 0 is name and 1 is code, following the projection order of the query.
				location.first = cursor.getString(0);
				location.second = cursor.getString(1);
				locations.add(location);
			}
		} finally {
			// Runs even when reading a row throws, so the cursor is always released.
			cursor.close();
		}
		return locations;
	}

	public synchronized void add(StringPair location) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, location.first);
		values.put(COLUMN_CODE, location.second);
		getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	public synchronized void clear() {
		getWritableDatabase().delete(TABLE_NAME, null, null);
	}
}
