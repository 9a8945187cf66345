/*
 * Process-wide static holders shared between screens: pushed theme entries, shop tab descriptions,
 * integer overrides, two flags and three byte buffers. Only integerOverrides is a concurrent
 * collection; the lists, flags and buffers have no synchronization.
 */
package com.calbevex.easytouch.pink.util;

import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.ui350.ThemeShopActivity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class SharedState {
    public static ArrayList<PushTheme> entries = new ArrayList<PushTheme>();
    public static ConcurrentHashMap<Integer, Integer> integerOverrides = new ConcurrentHashMap<Integer, Integer>();
    public static ArrayList<ThemeShopActivity.TabInfo> tabInfos = new ArrayList<ThemeShopActivity.TabInfo>();
    public static boolean ready = true;
    public static boolean busy = false;
    public static byte[] firstBuffer = null;
    public static byte[] secondBuffer = null;
    public static byte[] thirdBuffer = null;
}
