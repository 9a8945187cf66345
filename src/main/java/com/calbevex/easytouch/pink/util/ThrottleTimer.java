/*
 * Decides from a timestamp stored under a preference key whether a given number of milliseconds
 * has passed; isIntervalElapsed reads it and markTimestamp resets it to now.
 */
package com.calbevex.easytouch.pink.util;

import com.calbevex.simpletools.common.pref.PreferenceHelper;

/**
 * 基于 SharedPreference 键值存储时间戳的计时器，用于判断是否已达到一定的时间间隔.
 */
public final class ThrottleTimer {

    /**
     * 是否间隔阈值达到
     *
     * @param timestamps 用于存储时间戳的 key. 可以重设
     * @param interval   时间间隔阈值，单位毫秒. 距上次时间戳达到或超过该值则返回 true.
     * @param initTime   初始时间.
     */
    public static boolean isIntervalElapsed(String timestamps, long interval, long initTime) {
        boolean shouldRequestReviewNotification = false;
        long lastPublishTime = PreferenceHelper.getLong(timestamps, -1L);
        // With nothing stored and a positive initTime, the first call stores initTime and returns
        // false; with nothing stored and initTime of zero or less, -1 is compared as the
        // timestamp. Example: stored 1000, interval 500, now 1500 gives true.
        if (lastPublishTime == -1 && initTime > 0) {
            // 尚无时间戳时记录初始时间戳
            PreferenceHelper.putLong(timestamps, initTime);
        } else if (lastPublishTime + interval <= System.currentTimeMillis()) {
            shouldRequestReviewNotification = true;
        }
        return shouldRequestReviewNotification;
    }

    /**
     * 重设计时器
     */
    public static void markTimestamp(String timestamps) {
        PreferenceHelper.putLong(timestamps, System.currentTimeMillis());
    }
}
