package com.calbevex.easytouch.pink.ui.lmview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of AnimRFRecyclerView. Item animations are not predicted, so a page appended while the
 * list is scrolling does not animate items that were never laid out.
 */
public class AnimRFGridLayoutManager extends GridLayoutManager {

    public AnimRFGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
