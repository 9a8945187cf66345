/*
 * Starts the icon pack load of the theme editor the first time its icon page is selected, by
 * working on the icon fragment's fields. The static ThemeEditActivity.iconPageNeedsLoad flag,
 * reset in the editor's onCreate, limits this to once per editor.
 */
package com.calbevex.easytouch.ui350;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.calbevex.easytouch.pink.helper.SecondaryListLoader;
import com.calbevex.easytouch.pink.ui.ThemeIconEditFragment;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

/**
 * The page listener of ThemeEditActivity: the first time the icon page is shown, the icon packs
 * are loaded.
 */
final class ThemeEditPageListener implements OnPageChangeListener {
    final ThemeEditActivity activity;

    ThemeEditPageListener(ThemeEditActivity activity) {
        this.activity = activity;
    }

    public final void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    public final void onPageScrollStateChanged(int state) {
    }

    public final void onPageSelected(int position) {
        // Other pages, and later selections of the icon page, do nothing.
        if ((position == ThemeEditActivity.ICON_PAGE) && (ThemeEditActivity.iconPageNeedsLoad)) {
            ThemeIconEditFragment iconEditFragment = activity.iconEditFragment;
            try {
                // A fragment with no activity gets no load and no progress display.
                if (iconEditFragment.activity != null) {
                    iconEditFragment.progressLayout
                            .setVisibility(View.VISIBLE);
                    iconEditFragment.dataLoader = new SecondaryListLoader(
                            iconEditFragment.activity);
                    // When offline, message 1 goes to the fragment's handler instead of a load.
                    if (ConnectionChecker.isNetworkAvailable(iconEditFragment.activity)) {
                        iconEditFragment.dataLoader.startLoad(
                                iconEditFragment, -1, -1);
                    } else {
                        iconEditFragment.messageHandler
                                .sendEmptyMessage(1);
                    }
                }
            } catch (Exception e) {
                Logger.error(ThemeIconEditFragment.TAG, e);
                e.printStackTrace();
            }
            // The flag is cleared even when no load started or the code above threw, so the load
            // is not tried again on the next selection.
            ThemeEditActivity.iconPageNeedsLoad = false;
        }
    }
}
