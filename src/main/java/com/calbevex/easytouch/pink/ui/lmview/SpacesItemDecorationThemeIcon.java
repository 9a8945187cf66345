package com.calbevex.easytouch.pink.ui.lmview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of space pixels between the icon cells only; the grid touches the list edges.
 */
public class SpacesItemDecorationThemeIcon extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecorationThemeIcon(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int column = position % spanCount;
        // For example 3 columns and 9 px: the left cell gets 0 and 6, the middle 3 and 3, the right 6 and 0.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.top = position >= spanCount ? space : 0;
    }
}
