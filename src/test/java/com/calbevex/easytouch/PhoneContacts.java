/*
 * Answers the app's contact and call log queries from an in-memory SQLite database registered with
 * Robolectric for both authorities. Tests fill it with addContact, addData and addCall, and query
 * maps the URI's first path segment to a table, with a join for phone lookups and an id filter for
 * one row. Writes through a resolver change nothing and answer null or 0.
 */
package com.calbevex.easytouch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts and call log as a device holds them (authorities com.android.contacts and
 * call_log), in a database of the tables the app reads: contacts, raw_contacts, data, phone_lookup
 * and calls.
 */
public class PhoneContacts extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers the provider for this test. */
	static PhoneContacts install() {
		ProviderInfo info = new ProviderInfo();
		// Authorities joined by ';' let this one provider answer both.
		info.authority = ContactsContract.AUTHORITY + ";call_log";
		return Robolectric.buildContentProvider(PhoneContacts.class).create(info).get();
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lasts as long as the provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0,"
				+ " photo_id INTEGER, has_phone_number INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, version INTEGER,"
				+ " deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, display_name TEXT, is_primary INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER)");
		return true;
	}

	/** A contact with its phone numbers; answers its id. */
	int addContact(String name, boolean starred, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		contact.put("starred", starred ? 1 : 0);
		// The new row id becomes the contact id; each contact also gets one raw contact of version
		// 1.
		int id = (int) db.insert("contacts", null, contact);
		db.execSQL("INSERT INTO raw_contacts (contact_id, version, deleted) VALUES (?, 1, 0)", new Object[]{id});
		// Each number becomes a phone data row of that contact.
		for (String number : numbers) {
			addData(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number);
		}
		return id;
	}

	/** A data row (an e-mail, a messenger profile, ...); answers its id. */
	int addData(int contactId, String mimeType, String value) {
		ContentValues row = new ContentValues();
		row.put("contact_id", contactId);
		row.put("mimetype", mimeType);
		row.put("data1", value);
		// Only contact_id, mimetype and data1 are set; the other columns stay null or take their
		// defaults.
		return (int) db.insert("data", null, row);
	}

	void addCall(String number, long date) {
		db.execSQL("INSERT INTO calls (number, date) VALUES (?, ?)", new Object[]{number, date});
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String table = uri.getPathSegments().get(0);
		// phone_lookup/<number> matches phone rows whose data1 equals the last segment exactly, so
		// a number stored with other spacing is not found.
		if ("phone_lookup".equals(table)) {
			return db.rawQuery("SELECT c._id AS _id, c.display_name AS display_name FROM data d JOIN contacts c"
					+ " ON c._id = d.contact_id WHERE d.mimetype = ? AND d.data1 = ?",
					new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment()});
		}
		// contacts/7 with selection starred=1 becomes _id=7 AND (starred=1); contacts/7/photo or
		// contacts/abc answer null.
		if (uri.getPathSegments().size() > 1) {
			// one row by id; photos and other sub-paths: none stored
			if (uri.getPathSegments().size() > 2 || !uri.getPathSegments().get(1).matches("\\d+")) {
				return null;
			}
			selection = "_id=" + uri.getPathSegments().get(1) + (selection == null ? "" : " AND (" + selection + ")");
		}
		return db.query(table, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any URI.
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
