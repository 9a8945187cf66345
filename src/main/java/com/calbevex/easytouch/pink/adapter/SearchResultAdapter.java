package com.calbevex.easytouch.pink.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.calbevex.easytouch.pink.bean.AppInfo;

import java.util.ArrayList;

/**
 * Flat list of the apps matching a search in the app list. Each result is drawn as an app cell
 * (AppGridAdapter) and a tap does the same as a tap in the sectioned list (AppSectionAdapter) for
 * the same list type and key, reporting to the same handler.
 */
public final class SearchResultAdapter extends BaseAdapter {
    private final ArrayList<AppInfo> results;
    private final AppGridAdapter cells;
    private final AppSectionAdapter taps;

    public SearchResultAdapter(Context context, ArrayList<AppInfo> results, Handler handler, int listType, String categoryKey) {
        this.results = results;
        this.cells = new AppGridAdapter(results, context, 0);
        this.taps = new AppSectionAdapter(null, null, context, listType, categoryKey);
        this.taps.setHandler(handler);
    }

    public final int getCount() {
        return results.size();
    }

    public final Object getItem(int position) {
        return results.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final View view = cells.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                taps.onItemClick((AdapterView<?>) parent, view, position, position);
            }
        });
        return view;
    }
}
