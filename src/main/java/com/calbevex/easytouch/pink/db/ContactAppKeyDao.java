/*
 * Reads and writes the communication list table through one DbHelper kept per instance. Each
 * method opens a database at its start and closes it in finally. insertMissing inserts with
 * CONFLICT_IGNORE, queryByContactId rebuilds ContactItem objects from the rows, and
 * updateAllEnabled writes back only each item's selected flag, matched by contact id and channel.
 * Work done before an error stays: a read returns what it had gathered, and a write keeps the rows
 * finished before the failing item.
 */
package com.calbevex.easytouch.pink.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbevex.easytouch.communication.ContactItem;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The communication channels stored for each contact and whether each is shown in the contact's
 * panel. Every call opens and closes the database; errors are logged and give an empty result.
 */
public final class ContactAppKeyDao {
    private static final String TAG = "ContactAppKeyDao";
    private final DbHelper helper;

    public ContactAppKeyDao(Context context) {
        helper = new DbHelper(context);
    }

    /**
     * Works on any table name given. It returns false for an empty table, and also when the query
     * fails, for example on a table without an _id column.
     */
    public boolean hasRows(String table) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            // The limit of "1" stops the query after one row, so a large table is not read in
            // full.
            cursor = db.query(table, new String[]{"_id"}, null, null, null, null, null, "1");
            return cursor.moveToFirst();
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Stores the channels a contact does not have yet; stored ones keep their value and flag. A
     * null list stores nothing.
     */
    public void insertMissing(List<ContactItem> items) {
        if (items == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            // There is no transaction, so each insert commits on its own and an exception midway
            // keeps the items already stored.
            db = helper.getWritableDatabase();
            for (ContactItem item : items) {
                ContentValues cv = new ContentValues();
                cv.put(DbHelper.COLUMN_CONTACT_ID, item.contactId);
                cv.put(DbHelper.COLUMN_CHANNEL, item.channel);
                cv.put(DbHelper.COLUMN_VALUE, item.value);
                cv.put(DbHelper.COLUMN_CODE, item.code);
                // Stored as 1 or 0; queryByContactId reads it back as selected only when the value
                // equals 1.
                cv.put(DbHelper.COLUMN_SELECTED, item.selected ? 1 : 0);
                db.insertWithOnConflict(DbHelper.communicationListTable, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void deleteByContactId(int contactId) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // Removes every channel row of that contact in one statement; an unknown id deletes
            // nothing.
            db.delete(DbHelper.communicationListTable, DbHelper.COLUMN_CONTACT_ID + "=?",
                    new String[]{String.valueOf(contactId)});
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * The contact's channels in the order they were stored; with onlySelected only those shown in
     * the panel.
     */
    public List<ContactItem> queryByContactId(int contactId, boolean onlySelected) {
        List<ContactItem> items = new ArrayList<ContactItem>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            String selection = DbHelper.COLUMN_CONTACT_ID + "=?";
            if (onlySelected) {
                // Only fixed text is appended; the contact id stays a bound argument either way.
                selection += " AND " + DbHelper.COLUMN_SELECTED + "=1";
            }
            // A null projection returns all columns, which the getColumnIndex lookups below need.
            cursor = db.query(DbHelper.communicationListTable, null, selection,
                    new String[]{String.valueOf(contactId)}, null, null, "_id");
            while (cursor.moveToNext()) {
                ContactItem item = new ContactItem();
                // If a column is missing, getColumnIndex gives -1 and the read throws. The catch
                // then leaves the list with only the items built before that row.
                item.contactId = cursor.getInt(cursor.getColumnIndex(DbHelper.COLUMN_CONTACT_ID));
                item.channel = cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_CHANNEL));
                item.value = cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_VALUE));
                item.code = cursor.getInt(cursor.getColumnIndex(DbHelper.COLUMN_CODE));
                item.selected = cursor.getInt(cursor.getColumnIndex(DbHelper.COLUMN_SELECTED)) == 1;
                items.add(item);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Never null: an error or an unknown contact gives an empty list.
        return items;
    }

    /** Writes the shown flag of every item. A null list writes nothing. */
    public void updateAllEnabled(List<ContactItem> items) {
        if (items == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            for (ContactItem item : items) {
                ContentValues cv = new ContentValues();
                cv.put(DbHelper.COLUMN_SELECTED, item.selected ? 1 : 0);
                // An item whose contact and channel pair has no row updates nothing and causes no
                // error.
                db.update(DbHelper.communicationListTable, cv,
                        DbHelper.COLUMN_CONTACT_ID + "=? AND " + DbHelper.COLUMN_CHANNEL + "=?",
                        new String[]{String.valueOf(item.contactId), item.channel});
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
