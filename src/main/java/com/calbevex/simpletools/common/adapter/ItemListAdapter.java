package com.calbevex.simpletools.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over a list whose subclasses return, from getItemId, the layout of their rows: the
 * row is inflated from it when no view is recycled, then handed to bindView to fill.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> list;

	public ItemListAdapter(ArrayList<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate((int) getItemId(position), parent, false);
		}
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);
}
