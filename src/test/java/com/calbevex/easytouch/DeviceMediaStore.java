/*
 * Acts as a content provider registered under MediaStore.AUTHORITY, holding image rows in an
 * in-memory SQLite table. Inserts return a content Uri built from the new row id. Queries fetch
 * one row by that id or apply the caller's own filter. delete and update change nothing and return
 * 0, and getType reports image/jpeg for every Uri.
 */
package com.calbevex.easytouch;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store of pictures (MediaStore.Images), which Robolectric lacks: rows
 * inserted and queried in a table of the columns the app uses.
 */
final class DeviceMediaStore extends ContentProvider {

	/**
	 * Created in onCreate and held in memory, so rows last only as long as this provider instance.
	 */
	private SQLiteDatabase db;

	/** Registers the media store of this device. */
	static void install() {
		// Must run before the app reaches the media store, or its queries find no provider for the
		// authority.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, datetaken INTEGER,"
				+ " mime_type TEXT, orientation INTEGER, _data TEXT, _size INTEGER)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// db.insert returns -1 on failure, and that -1 would be appended to the Uri unchanged.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A numeric last segment selects one row; for example, a Uri ending in /7 becomes _id = 7,
		// and the caller's selection and sort order are ignored.
		if (uri.getLastPathSegment().matches("\\d+")) {
			return db.query("images", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
		}
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
