/*
 * Runnable that sets a view's background drawable when run. It is like DrawableBackgroundRunnable
 * without a completion callback.
 */
package com.calbevex.easytouch.pink.helper;

import android.graphics.drawable.Drawable;
import android.view.View;

final class ViewBackgroundRunnable implements Runnable {
    final Drawable drawable;
    final int mode;
    final View view;
    final ThemeManager themeManager;

    ViewBackgroundRunnable(ThemeManager thememanager, View val_view, Drawable val_drawable) {
        themeManager = thememanager;
        mode = 0;
        view = val_view;
        drawable = val_drawable;
    }

    @Override
    public final void run() {
        // mode is always 0 from the constructor, so this sets the background.
        switch (mode) {
            default:
                view.setBackgroundDrawable(drawable);
                break;

            case 0:
                view.setBackgroundDrawable(drawable);
                break;

            case 1:
                break;
            case 2:
                break;
        }
    }
}
