/*
 * Wraps a single setThumb call on a seek bar in a Runnable, so the caller decides when and on
 * which thread the thumb changes.
 */
package com.calbevex.easytouch.pink.helper;

import android.graphics.drawable.Drawable;

import com.calbevex.easytouch.pink.ui.AdjustArLanSeekBar;

final class ThumbUpdater implements Runnable {
    final Drawable drawable;
    final AdjustArLanSeekBar bar;
    final ThemeManager themeManager;

    ThumbUpdater(ThemeManager thememanager, AdjustArLanSeekBar val_adjustarlanseekbar, Drawable val_drawable) {
        themeManager = thememanager;
        bar = val_adjustarlanseekbar;
        drawable = val_drawable;
    }

    @Override
    public final void run() {
        bar.setThumb(drawable);
    }
}
