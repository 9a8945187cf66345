/*
 * Keeps its own copy of the app list and fills each cell by loading the app's icon and label
 * through the package manager of the grid's context whenever the cell is bound.
 */
package com.calbevex.assistivetouch.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.simpletools.common.adapter.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of installed apps that AppSelectActivity offers as a favourite: each cell shows the
 * app's icon and label.
 */
public class FavorChooseAdapter extends ItemListAdapter<ApplicationInfo> {

	public FavorChooseAdapter(List<ApplicationInfo> applicationInfos) {
		// The list is copied, so later changes to the caller's list do not reach the adapter.
		super(new ArrayList<ApplicationInfo>(applicationInfos));
	}

	@Override
	public long getItemId(int position) {
		// Every position returns the same cell layout id rather than a per-item id.
		return R.layout.item_favor_choose;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		PackageManager pm = parent.getContext().getPackageManager();
		ApplicationInfo info = (ApplicationInfo) getItem(position);
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(info.loadIcon(pm));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(info.loadLabel(pm));
		return convertView;
	}
}
