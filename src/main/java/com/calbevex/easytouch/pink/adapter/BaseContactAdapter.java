package com.calbevex.easytouch.pink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calbevex.easytouch.pink.R;

import java.util.List;

/**
 * List adapter for the channel rows of a contact (icon, name, check box). It inflates the row and
 * keeps a ViewHolder in its tag; subclasses fill the row in bindView.
 */
public abstract class BaseContactAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<?> data;

    public BaseContactAdapter(Context context, List<?> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_communication_select, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.position = position;
        bindView(viewHolder, getItem(position));
        return convertView;
    }

    public abstract void bindView(ViewHolder viewHolder, Object data);
}
