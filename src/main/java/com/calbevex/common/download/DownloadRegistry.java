package com.calbevex.common.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloads that are running in this process, under DownloadService.buildTaskKey(name,
 * version). Screens read a task's progress here and treat a present key as "downloading".
 */
public final class DownloadRegistry {
    public static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();

    private DownloadRegistry() {
    }
}
