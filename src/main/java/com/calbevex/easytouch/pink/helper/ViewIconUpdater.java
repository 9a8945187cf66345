/*
 * Runnable that places a drawable above a TextView's text, sized to 48 dp on each side through
 * ThemeManager.dpToPx.
 */
package com.calbevex.easytouch.pink.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

final class ViewIconUpdater implements Runnable {
    final Drawable drawable;
    final int mode;
    final TextView view;
    final Context context;
    final ThemeManager themeManager;

    ViewIconUpdater(ThemeManager thememanager, TextView val_textview, Drawable val_drawable, Context val_context) {
        themeManager = thememanager;
        mode = 2;
        view = val_textview;
        drawable = val_drawable;
        context = val_context;
    }

    @Override
    public final void run() {
        // mode is always 2 from the constructor, so the case 2 branch runs.
        switch (mode) {
            default:
                drawable.setBounds(0, 0, ThemeManager.dpToPx(context, 48F), ThemeManager.dpToPx(context, 48F));
                view.setCompoundDrawables(null, drawable, null, null);
                break;

            case 0:
                view.setBackgroundDrawable(drawable);
                break;

            case 1:
                break;

            case 2:
                // setCompoundDrawables uses the drawable's existing bounds, so the bounds must be
                // set first or the icon may not show at the intended size.
                drawable.setBounds(0, 0, ThemeManager.dpToPx(context, 48.0F), ThemeManager.dpToPx(context, 48.0F));
                view.setCompoundDrawables(null, drawable, null, null);
                break;
        }
    }
}
