package com.calbevex.easytouch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's contacts for the tests: the contacts provider's contacts, raw_contacts and data
 * tables in an SQLite database in memory, queried as the app queries them.
 */
public final class DeviceContacts extends ContentProvider {

	private SQLiteDatabase db;

	/** Puts a contacts provider on the device and answers it, to add contacts to. */
	static DeviceContacts install() {
		return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with one mobile number and answers its id. */
	int add(String name, String phone) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		long id = db.insert("contacts", null, contact);
		ContentValues raw = new ContentValues();
		raw.put("contact_id", id);
		raw.put("version", 1);
		db.insert("raw_contacts", null, raw);
		ContentValues number = new ContentValues();
		number.put("contact_id", id);
		number.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		number.put("data1", phone);
		number.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		db.insert("data", null, number);
		return (int) id;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0,"
				+ " photo_id INTEGER, has_phone_number INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, version INTEGER,"
				+ " deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, display_name TEXT, is_primary INTEGER DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		java.util.List<String> path = uri.getPathSegments();
		String table = path.isEmpty() ? "" : path.get(0);
		if (!table.equals("contacts") && !table.equals("raw_contacts") && !table.equals("data")) {
			return null;
		}
		if (path.size() > 1) {
			// one contact by id; its photo and other sub-paths: none kept here
			if (path.size() > 2 || !path.get(1).matches("\\d+")) {
				return null;
			}
			selection = "_id=" + path.get(1) + (selection == null ? "" : " AND (" + selection + ")");
		}
		return db.query(table, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
