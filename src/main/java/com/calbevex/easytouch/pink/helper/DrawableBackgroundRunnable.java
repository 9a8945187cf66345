/*
 * Runnable that sets a view's background to a drawable and then tells an optional callback that
 * the work is done. The constructor fixes mode at 0, so run always takes the case 0 branch.
 */
package com.calbevex.easytouch.pink.helper;

import android.graphics.drawable.Drawable;
import android.view.View;

final class DrawableBackgroundRunnable implements Runnable {
    final Drawable drawable;
    final int mode;
    final View view;
    final ThemeManager themeManager;
    final ThemeManager.FileOperationCallback callback;

    DrawableBackgroundRunnable(ThemeManager thememanager, View val_view, Drawable val_drawable, ThemeManager.FileOperationCallback fileoperator) {
        themeManager = thememanager;
        mode = 0;
        view = val_view;
        drawable = val_drawable;
        callback = fileoperator;
    }

    @Override
    public final void run() {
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
        // The callback fires only after the background is set, and a null callback is skipped.
        if (callback != null) {
            callback.onComplete();
        }
    }
}
