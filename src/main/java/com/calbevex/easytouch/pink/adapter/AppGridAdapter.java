/*
 * Binds a list of AppInfo entries to grid cells that show each app's icon and title, plus a
 * selection mark in mode 1013. getView reuses recycled cells through an AppGridHolder stored as
 * the view tag. It takes icons from IconCache, and on a miss loads the icon and caches it. The
 * selection mark depends on the static AppSectionAdapter.selectionState, read at bind time, so
 * AppSectionAdapter controls the marks by changing that field and letting cells rebind.
 */
package com.calbevex.easytouch.pink.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.AppInfo;
import com.calbevex.easytouch.pink.util.IconCache;

import java.util.ArrayList;

public final class AppGridAdapter extends BaseAdapter {
    private ArrayList<AppInfo> apps;
    private PackageManager packageManager;
    private Context context;

    private ArrayList<String> packageNames;
    private int filterMode, mode;

    public AppGridAdapter(ArrayList<AppInfo> apps, Context context, int mode) {
        this.apps = apps;
        this.context = context;
        packageManager = context.getPackageManager();
        this.mode = mode;
    }

    /**
     * Only this constructor sets packageNames, which the selection branch of getView needs
     * whenever selectionState is neither 0 nor 1.
     */
    public AppGridAdapter(ArrayList<AppInfo> apps, Context context, ArrayList<String> packageNames, int filterMode, int mode) {
        this.apps = apps;
        this.context = context;
        packageManager = context.getPackageManager();
        this.packageNames = packageNames;
        this.filterMode = filterMode;
        this.mode = mode;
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
        AppGridHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.all_apps_gridview_item, null);
            holder = new AppGridHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.app_select_icon);
            convertView.setTag(holder);
        } else {
            holder = (AppGridHolder) convertView.getTag();
        }
        AppInfo app = apps.get(position);
        // Icons are cached by package name, so every activity of one package shows whichever icon
        // was loaded first.
        Drawable drawable = IconCache.getDrawable(app.resolveInfo.activityInfo.packageName);
        if (drawable != null) {
            holder.icon.setImageDrawable(drawable);
        } else {
            drawable = app.resolveInfo.activityInfo.loadIcon(packageManager);
            holder.icon.setImageDrawable(drawable);
            IconCache.putDrawable(app.resolveInfo.activityInfo.packageName, drawable);
        }
        holder.nameView.setText(app.title);
        // Outside mode 1013 the select icon is not touched, so it keeps the visibility from the
        // layout or from the cell's previous use.
        if (mode == 1013) {
            // State 0 marks every cell and state 1 clears every cell; any other state marks only
            // packages listed in packageNames.
            if (AppSectionAdapter.selectionState == 0) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else if (AppSectionAdapter.selectionState == 1) {
                holder.selectIcon.setVisibility(View.GONE);
            } else if (packageNames.contains(app.resolveInfo.activityInfo.packageName)) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Holds the cell's views; AppSectionAdapter reads it from the tapped view's tag to toggle
     * selectIcon without rebinding.
     */
    public final class AppGridHolder {
        public ImageView icon, selectIcon;
        public TextView nameView;
    }
}
