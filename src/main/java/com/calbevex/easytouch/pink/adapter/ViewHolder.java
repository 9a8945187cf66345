package com.calbevex.easytouch.pink.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds a list row and the position it shows; views found in the row are kept, so each is looked
 * up once.
 */
public final class ViewHolder {
    public final View itemView;
    public int position;
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
