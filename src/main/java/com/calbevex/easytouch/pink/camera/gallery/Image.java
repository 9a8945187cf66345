/*
 * Keeps a media-store picture's row id and its stored rotation angle, and from them builds the
 * picture's content URI and an upright mini thumbnail.
 */
package com.calbevex.easytouch.pink.camera.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.calbevex.easytouch.pink.camera.utils.CameraUtils;

/**
 * One picture of the media store.
 */
public final class Image {
    private final ContentResolver resolver;
    private final long id;
    /**
     * Rotation as recorded for the picture; getThumbnail turns the thumbnail by it.
     */
    private final int orientation;

    public Image(ContentResolver resolver, long id, int orientation) {
        this.resolver = resolver;
        this.id = id;
        this.orientation = orientation;
    }

    public Uri getContentUri() {
        // Appends the row id to the external images URI, so id 42 gives that URI ending in /42.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * The media store's small thumbnail, turned upright; null when there is none.
     */
    public Bitmap getThumbnail() {
        Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        return CameraUtils.rotateBitmap(thumbnail, orientation);
    }
}
