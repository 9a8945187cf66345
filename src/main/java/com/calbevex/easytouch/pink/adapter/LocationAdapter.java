/*
 * Lists StringPair cities and turns a tap on a row into a message on the supplied handler, so the
 * list's owner decides what choosing a city means.
 */
package com.calbevex.easytouch.pink.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.StringPair;

import java.util.ArrayList;

/**
 * Rows of cities (first the name, second the code). Tapping a row sends message 10005 to the
 * handler with the city as obj and this list's mode as arg1: 0 for search results, 1 for the
 * saved cities.
 */
public final class LocationAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<StringPair> locations;
    private final Handler handler;
    /**
     * Copied into arg1 of each message so that one handler can tell the two lists apart.
     */
    private final int mode;

    public LocationAdapter(Context context, ArrayList<StringPair> locations, Handler handler, int mode) {
        this.context = context;
        this.locations = locations;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public final int getCount() {
        // A null list shows no rows.
        return locations == null ? 0 : locations.size();
    }

    @Override
    public final Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_weather_location, null);
        }
        // Only the name (first) is shown; the code reaches the handler inside the pair captured
        // here.
        final StringPair location = locations.get(position);
        ((TextView) convertView.findViewById(R.id.tv_weather_location_name)).setText(location.first);
        // The listener is replaced on every bind, so a recycled row sends the city now at its
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtainMessage takes a message from the pool with what set to 10005 and its
                // target set to this handler.
                Message message = handler.obtainMessage(10005);
                message.obj = location;
                message.arg1 = mode;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }
}
