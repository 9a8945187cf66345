package com.calbevex.easytouch.pink.camera.gallery;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * The pictures a media store query found, over its cursor (_id, orientation). A null cursor is an
 * empty list.
 */
public final class ImageList {
    private final ContentResolver resolver;
    private final Cursor cursor;

    public ImageList(ContentResolver resolver, Cursor cursor) {
        this.resolver = resolver;
        this.cursor = cursor;
    }

    public int count() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public Image getImageAt(int index) {
        cursor.moveToPosition(index);
        return new Image(resolver, cursor.getLong(0), cursor.getInt(1));
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
