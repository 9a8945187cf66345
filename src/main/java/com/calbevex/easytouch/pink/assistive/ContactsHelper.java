/*
 * Reads the contacts provider and the call log through a ContentResolver and turns the rows into
 * ContactInfo lists or round bitmaps. Both contact lists go through queryContacts, which first
 * sums raw contact versions with loadContactVersions, then walks the contacts sorted by display
 * name and, when asked, writes each version into the shared synchronized contactVersions map.
 * loadRecentContacts walks the call log newest first and resolves each number with a phone lookup.
 * Every query catches and logs its failures and returns what it had collected, so callers get
 * empty or partial results instead of exceptions.
 */
package com.calbevex.easytouch.pink.assistive;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.permission.PermissionChecker;
import com.calbevex.simpletools.common.log.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Contact queries for the panels and lists: all and starred contacts, recent contacts from the
 * call log, names, photos and data versions. Without the contacts permission every query gives an
 * empty result.
 */
public final class ContactsHelper {
    private static final String TAG = "ContactsHelper";
    /**
     * Checked after each move of the call cursor, so the loop stops as soon as 8 contacts are in
     * the list.
     */
    private static final int MAX_RECENT_CONTACTS = 8;
    /**
     * Used when a drawable reports no intrinsic size, which Android gives as -1.
     */
    private static final int DEFAULT_ICON_SIZE = 96;

    /** Last known data version per contact id, for the contacts the lists have loaded. */
    public static final Map<Integer, Integer> contactVersions = Collections.synchronizedMap(new HashMap<Integer, Integer>());

    /** Every contact with a name, sorted by name. With recordVersions their versions are remembered. */
    public static ArrayList<ContactInfo> getContacts(Context context, boolean recordVersions) {
        // A null selection matches every row of the contacts table.
        return queryContacts(context, null, recordVersions);
    }

    /** The starred contacts, sorted by name. With recordVersions their versions are remembered. */
    public static ArrayList<ContactInfo> getStarredContacts(Context context, boolean recordVersions) {
        return queryContacts(context, ContactsContract.Contacts.STARRED + "=1", recordVersions);
    }

    /**
     * The versions are loaded before the contacts so each ContactInfo can carry its sum. If a
     * query throws, the list returned holds the contacts read before the failure.
     */
    private static ArrayList<ContactInfo> queryContacts(Context context, String selection, boolean recordVersions) {
        ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            HashMap<Integer, Integer> versions = loadContactVersions(cr);
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    selection, null, ContactsContract.Contacts.DISPLAY_NAME);
            // A provider query may return null; the loop then adds nothing.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                // Unnamed contacts are dropped, so the list can be shorter than the cursor.
                if (name == null || name.length() == 0) {
                    continue;
                }
                ContactInfo contact = new ContactInfo();
                contact.contactId = cursor.getInt(0);
                contact.name = name;
                Integer version = versions.get(contact.contactId);
                // A contact with no undeleted raw contact in the map gets version 0.
                contact.version = version == null ? 0 : version;
                if (recordVersions) {
                    // Overwrites any earlier value for the id; ids of contacts that have since
                    // gone are never removed from the map.
                    contactVersions.put(contact.contactId, contact.version);
                }
                contacts.add(contact);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Contact id to data version: the sum of the versions of its raw contacts, which grows with
     * every change to any of them.
     */
    public static HashMap<Integer, Integer> loadContactVersions(ContentResolver cr) {
        HashMap<Integer, Integer> versions = new HashMap<Integer, Integer>();
        Cursor cursor = null;
        try {
            // DELETED=0 keeps raw contacts marked deleted out of the sums.
            cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.VERSION},
                    ContactsContract.RawContacts.DELETED + "=0", null, null);
            while (cursor != null && cursor.moveToNext()) {
                int contactId = cursor.getInt(0);
                Integer sum = versions.get(contactId);
                // Example: contact 12 with raw contacts at versions 3 and 5 maps to 8; an edit
                // that bumps either raises the sum.
                versions.put(contactId, (sum == null ? 0 : sum) + cursor.getInt(1));
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return versions;
    }

    /** The display name, or null when the contact is gone. */
    public static String getContactName(ContentResolver cr, int contactId) {
        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(contactId)}, null);
            // moveToFirst is false when no row has this id, which leads to the null return.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The contact's photo cut round, or null when it has none. */
    public static Bitmap loadContactPhoto(ContentResolver cr, int contactId) {
        InputStream is = null;
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            is = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
            // The stream is null when the contact has no photo; decodeStream gives null for data
            // it cannot decode.
            if (is != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap != null) {
                    return transformBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // A close failure is only printed; the result has already been decided.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * True when the contacts table has at least one row; false for an empty table, a null cursor
     * or a failed query.
     */
    public static boolean hasContacts(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID}, null, null, null);
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Recent contacts need both the contacts and the call log permission. */
    public static boolean hasContactsPermission(Context context) {
        // If either permission is missing, loadRecentContacts returns an empty list.
        return PermissionChecker.hasPermissions(context,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG});
    }

    /**
     * Fills the given list (a new one when null) with the contacts of the latest calls, newest
     * first, each once and at most 8. Numbers that belong to no contact are left out.
     */
    public static ArrayList<ContactInfo> loadRecentContacts(Context context, ArrayList<ContactInfo> contacts) {
        if (contacts == null) {
            contacts = new ArrayList<ContactInfo>();
        }
        // Cleared before the permission check so a list passed in never keeps old entries when
        // permission is missing.
        contacts.clear();
        if (!hasContactsPermission(context)) {
            return contacts;
        }
        ContentResolver cr = context.getContentResolver();
        // added.add returns false for an id already seen, so a contact called several times
        // appears once, at its newest call.
        HashSet<Integer> added = new HashSet<Integer>();
        Cursor calls = null;
        try {
            // Sorting by DATE DESC makes the first matches the newest calls.
            calls = cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER},
                    null, null, CallLog.Calls.DATE + " DESC");
            while (calls != null && calls.moveToNext() && contacts.size() < MAX_RECENT_CONTACTS) {
                String number = calls.getString(0);
                if (number == null || number.length() == 0) {
                    continue;
                }
                Cursor lookup = null;
                try {
                    lookup = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                            new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME},
                            null, null, null);
                    // Only the first lookup row is used; a number that matches no contact leaves
                    // the list unchanged.
                    if (lookup != null && lookup.moveToFirst() && added.add(lookup.getInt(0))) {
                        ContactInfo contact = new ContactInfo();
                        contact.contactId = lookup.getInt(0);
                        contact.name = lookup.getString(1);
                        // The number is the one stored in the call log, which may be formatted
                        // differently from the contact's entry.
                        contact.number = number;
                        contacts.add(contact);
                    }
                } finally {
                    // Closed per number even when the lookup throws; the exception then reaches
                    // the outer catch and ends the loop with the contacts found so far.
                    if (lookup != null) {
                        lookup.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (calls != null) {
                calls.close();
            }
        }
        return contacts;
    }

    /** Draws the drawable at its own size, or 96 x 96 px when it has none. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Example: a drawable with intrinsic width -1 and height 48 gives a 96 x 48 bitmap.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_ICON_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_ICON_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints into the drawable's bounds, so they are set to the full bitmap first.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Cuts the centre of the bitmap into a circle, as the contact icons are shown. */
    public static Bitmap transformBitmap(Bitmap source) {
        // The circle's diameter is the shorter side. Example: a 200 x 120 source gives size 120.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the centred square lands on the output; for 200 x 120 the shift is
        // (-40, 0), drawing the middle 120 columns.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Pixels outside the circle stay transparent, since a new ARGB_8888 bitmap starts fully
        // transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
