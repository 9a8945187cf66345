package com.calbevex.easytouch.pink.camera.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.calbevex.easytouch.pink.camera.gallery.ImageList;
import com.calbevex.simpletools.common.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of the camera folder (DCIM/Camera) in the media store: saving a new one and listing
 * them. A picture is written to a ".tmp" file first and renamed once complete.
 */
public final class ImageManager {
    private static final String TAG = "ImageManager";
    public static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    /** Oldest first, so the newest picture is the last one. */
    public static final int DEFAULT_ORDER = 1;

    public enum StorageType {
        EXTERNAL
    }

    /**
     * Null while no external storage is mounted.
     */
    public static String getStorageDirectory() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return STORAGE_DIRECTORY;
    }

    /**
     * The pictures of the camera folder, sorted by date taken: oldest first for DEFAULT_ORDER,
     * newest first otherwise.
     */
    public static ImageList queryImages(ContentResolver resolver, StorageType storageType, int order) {
        String sort = order == DEFAULT_ORDER ? " ASC" : " DESC";
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION },
                    MediaStore.Images.Media.DATA + " LIKE ?", new String[] { STORAGE_DIRECTORY + "/%" },
                    MediaStore.Images.Media.DATE_TAKEN + sort + ", " + MediaStore.Images.Media._ID + sort);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return new ImageList(resolver, cursor);
    }

    /**
     * Writes the JPEG to directory/filename and adds it to the media store. degree[0] receives
     * the rotation its EXIF data gives. Returns the picture's content Uri, or null when it could
     * not be written.
     */
    public static Uri insertImage(ContentResolver resolver, String title, long dateTaken, String directory,
            String filename, byte[] jpeg, int[] degree) {
        File dir = new File(directory);
        File file = new File(dir, filename);
        File tmp = new File(dir, filename + ".tmp");
        FileOutputStream out = null;
        try {
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(tmp);
            out.write(jpeg);
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return null;
            }
        } catch (IOException e) {
            Logger.error(TAG, e);
            tmp.delete();
            return null;
        } finally {
            CameraUtils.closeQuietly(out);
        }
        degree[0] = getExifOrientation(file.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, degree[0]);
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.SIZE, jpeg.length);
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Deletes the ".tmp" files that saves cut short left in the camera folder.
     */
    public static void cleanupOldImages() {
        String directory = getStorageDirectory();
        File[] files = directory == null ? null : new File(directory).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(".tmp")) {
                file.delete();
            }
        }
    }

    private static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (IOException e) {
            Logger.error(TAG, e);
            return 0;
        }
    }
}
