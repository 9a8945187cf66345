package com.calbevex.easytouch.pink.assistive;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Facts about the device the panel defaults depend on.
 */
public final class Device {

    /** True on screens of the large size class or bigger. */
    public static boolean isTablet() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
