/*
 * Turns a list of AppInfo entries into grid cells, loading each app's icon and label from its
 * ResolveInfo through one PackageManager taken from the context at construction.
 */
package com.calbevex.easytouch.pink.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.AppInfo;

import java.util.ArrayList;

/**
 * Grid of apps: icon, name, and a tick on the apps whose selected flag is set.
 */
public final class AppItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is kept as the same reference the caller passed, so changes to it show after
     * notifyDataSetChanged.
     */
    private ArrayList<AppInfo> apps;
    private PackageManager packageManager;

    public AppItemAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        this.packageManager = context.getPackageManager();
    }

    public final int getCount() {
        return apps.size();
    }

    public final Object getItem(int position) {
        return apps.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is refilled in full, so the icon, name and tick are all reset for each
        // position.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.all_apps_gridview_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
        TextView name = (TextView) convertView.findViewById(R.id.app_name);
        ImageView selectIcon = (ImageView) convertView.findViewById(R.id.app_select_icon);
        AppInfo app = apps.get(position);
        icon.setImageDrawable(app.resolveInfo.loadIcon(packageManager));
        // A non-null title overrides the label that the package manager would load.
        name.setText(app.title != null ? app.title : app.resolveInfo.loadLabel(packageManager));
        // GONE rather than INVISIBLE means the tick takes no space when the app is not selected.
        selectIcon.setVisibility(app.selected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
