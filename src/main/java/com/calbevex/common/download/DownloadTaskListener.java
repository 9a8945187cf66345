package com.calbevex.common.download;

/**
 * Receives the outcome of a DownloadTask, on the task's own thread.
 */
public interface DownloadTaskListener {
    void onProgress(DownloadTask task, int progress);

    void onFinished(DownloadTask task);

    void onError(DownloadTask task, Exception e);
}
