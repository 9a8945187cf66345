/*
 * Keeps the uri and bitmap of the latest picture and shows them in a RotateImageView through a
 * runnable posted on the main thread. setThumbnail only stores the pair, and scheduleUpdate shows
 * it after a delay, replacing any pending post. While a FileObserver watches a folder, each delete
 * or move-out there checks through the content resolver whether the thumbnail's picture still
 * exists. If it is gone, the thumbnail is cleared and refreshed at once. setThumbnail and this
 * clearing step share the object's lock.
 */
package com.calbevex.easytouch.pink.camera.utils;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * The thumbnail of the last picture, shown in a RotateImageView. While the camera folder is
 * watched, deleting the picture behind the thumbnail unloads it.
 */
public final class ThumbnailManager {
    private final Resources resources;
    private final RotateImageView imageView;
    private final ContentResolver resolver;
    /**
     * Bound to the main looper, so the view is touched on the UI thread even when FileObserver
     * events arrive on its own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FileObserver observer;
    private String watchedDirectory;
    /**
     * Volatile because the observer thread reads it without the lock before deciding to clear.
     */
    public volatile Uri uri;
    private volatile Bitmap bitmap;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (bitmap == null) {
                imageView.setImageDrawable(null);
            } else {
                imageView.setImageDrawable(new BitmapDrawable(resources, bitmap));
            }
        }
    };

    public ThumbnailManager(Resources resources, RotateImageView imageView, ContentResolver resolver) {
        this.resources = resources;
        this.imageView = imageView;
        this.resolver = resolver;
    }

    public boolean isLoaded() {
        return uri != null;
    }

    /**
     * Shown at the next scheduleUpdate. A null uri unloads the thumbnail.
     */
    public synchronized void setThumbnail(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        // Dropping the bitmap whenever uri is null keeps isLoaded and the shown image in
        // agreement.
        this.bitmap = uri == null ? null : bitmap;
    }

    public void scheduleUpdate(int delayMillis) {
        // Removing first means calls made close together show the thumbnail once, after the last
        // delay.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, delayMillis);
    }

    public void startWatching(String directory) {
        if (observer != null && directory.equals(watchedDirectory)) {
            return;
        }
        // Stops the observer of the previous folder; when none was watched, watchedDirectory is
        // null and this does nothing.
        stopWatching(watchedDirectory);
        watchedDirectory = directory;
        observer = new FileObserver(directory, FileObserver.DELETE | FileObserver.MOVED_FROM) {
            @Override
            public void onEvent(int event, String path) {
                Uri current = uri;
                // The resolver query runs outside the lock, so setThumbnail is not held up while
                // it runs.
                if (current != null && !exists(current)) {
                    synchronized (ThumbnailManager.this) {
                        // Clears only if the uri is still the one just checked, so a newer
                        // thumbnail set during the query is kept.
                        if (uri == current) {
                            setThumbnail(null, null);
                            scheduleUpdate(0);
                        }
                    }
                }
            }
        };
        observer.startWatching();
    }

    public void stopWatching(String directory) {
        if (observer != null && directory != null && directory.equals(watchedDirectory)) {
            observer.stopWatching();
            observer = null;
            watchedDirectory = null;
        }
    }

    private boolean exists(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] { "_id" }, null, null, null);
            // A row must come back; a null cursor or a failed query counts as the picture being
            // gone.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
