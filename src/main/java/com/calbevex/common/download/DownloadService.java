package com.calbevex.common.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.calbevex.simpletools.common.log.Logger;

import java.io.File;

/**
 * Runs one DownloadTask thread per requested file. The caller hands over three intents: the one
 * to broadcast when the file is complete, the one for a failure (it gets the exception class as
 * "exception") and the one for progress (it gets the percentage as "progress"). The service stops
 * itself when no download is left.
 */
public class DownloadService extends Service implements DownloadTaskListener {
    private static final String TAG = "DownloadService";
    private static final String EXTRA_URL = "download_url";
    private static final String EXTRA_PATH = "download_path";
    private static final String EXTRA_KEY = "download_key";
    private static final String EXTRA_SUCCESS = "download_success_intent";
    private static final String EXTRA_FAIL = "download_fail_intent";
    private static final String EXTRA_PROGRESS = "download_progress_intent";

    /**
     * The download of url into saveDir + name + ".zip". saveDir must end with a separator.
     */
    public static Intent buildDownloadIntent(Context context, String url, String saveDir, String name,
                                             Intent successIntent, Intent failIntent, Intent progressIntent,
                                             int version) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PATH, saveDir + name + ".zip");
        intent.putExtra(EXTRA_KEY, buildTaskKey(name, version));
        intent.putExtra(EXTRA_SUCCESS, successIntent);
        intent.putExtra(EXTRA_FAIL, failIntent);
        intent.putExtra(EXTRA_PROGRESS, progressIntent);
        return intent;
    }

    /** For example "com.theme.blue" version 3 gives "com.theme.blue_3". */
    public static String buildTaskKey(String name, int version) {
        return name + "_" + version;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra(EXTRA_URL) != null) {
            String key = intent.getStringExtra(EXTRA_KEY);
            // A second request for a file that is still downloading is ignored.
            if (!DownloadRegistry.tasks.containsKey(key)) {
                String path = intent.getStringExtra(EXTRA_PATH);
                File parent = new File(path).getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                Bundle data = new Bundle();
                data.putString(EXTRA_KEY, key);
                data.putParcelable(EXTRA_SUCCESS, intent.getParcelableExtra(EXTRA_SUCCESS));
                data.putParcelable(EXTRA_FAIL, intent.getParcelableExtra(EXTRA_FAIL));
                data.putParcelable(EXTRA_PROGRESS, intent.getParcelableExtra(EXTRA_PROGRESS));
                DownloadTask task = new DownloadTask(getApplicationContext(), intent.getStringExtra(EXTRA_URL), path, data, this);
                DownloadRegistry.tasks.put(key, task);
                task.start();
            }
        }
        if (DownloadRegistry.tasks.isEmpty()) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        Intent progressIntent = task.getData().getParcelable(EXTRA_PROGRESS);
        // One broadcast per percent, not one per chunk read.
        if (progressIntent != null && progress != progressIntent.getIntExtra("progress", -1)) {
            progressIntent.putExtra("progress", progress);
            send(progressIntent);
        }
    }

    @Override
    public void onFinished(DownloadTask task) {
        finish(task, (Intent) task.getData().getParcelable(EXTRA_SUCCESS));
    }

    @Override
    public void onError(DownloadTask task, Exception e) {
        Logger.error(TAG, e);
        Intent failIntent = task.getData().getParcelable(EXTRA_FAIL);
        if (failIntent != null) {
            failIntent.putExtra("exception", e.getClass());
        }
        finish(task, failIntent);
    }

    private void finish(DownloadTask task, Intent result) {
        DownloadRegistry.tasks.remove(task.getData().getString(EXTRA_KEY));
        if (result != null) {
            send(result);
        }
        if (DownloadRegistry.tasks.isEmpty()) {
            stopSelf();
        }
    }

    private void send(Intent intent) {
        // Limited to this app, so the manifest receiver gets it on every Android version.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
