/*
 * Renders EasyTouchMessage rows. For each row it looks up the sending app's ApplicationInfo, which
 * stands in for a missing icon or title. Each row is rebuilt from scratch in getView, without a
 * view holder.
 */
package com.calbevex.easytouch.pink.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the captured messages: the message's icon (else the app's), its title (else the app's
 * name), its text and its time. Wraps the list it is given, so changes to it show after
 * notifyDataSetChanged.
 */
public final class NotificationAdapter extends BaseAdapter {
    public List<EasyTouchMessage> listItems;
    private Context context;

    public NotificationAdapter(Context context, List<EasyTouchMessage> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    public final int getCount() {
        return listItems == null ? 0 : listItems.size();
    }

    public final Object getItem(int position) {
        return listItems.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_notification_message, null);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
        TextView messageView = (TextView) convertView.findViewById(R.id.tv_message);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        EasyTouchMessage message = listItems.get(position);
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // A package that is not installed, or any other lookup failure, leaves appInfo null,
            // and the fallbacks below take over.
            appInfo = pm.getApplicationInfo(message.packageName, 0);
        } catch (Exception e) {
            appInfo = null;
        }
        // Icon order: the message's own bitmap first, then the app's icon, then the bundled
        // default launcher icon.
        if (message.icon != null) {
            iconView.setImageDrawable(new BitmapDrawable(context.getResources(), message.icon));
        } else if (appInfo != null) {
            iconView.setImageDrawable(appInfo.loadIcon(pm));
        } else {
            iconView.setImageResource(R.drawable.ic_launcher_default);
        }
        // A null or empty title falls back to the app label, and to empty text when the app is
        // unknown.
        if (!TextUtils.isEmpty(message.title)) {
            titleView.setText(message.title);
        } else {
            titleView.setText(appInfo != null ? appInfo.loadLabel(pm) : "");
        }
        messageView.setText(message.text);
        // A time of zero or less shows nothing. Otherwise the epoch milliseconds are shown as
        // hours and minutes in the default time zone, so a message at 14:05 shows 14:05, with no
        // date even for older messages.
        timeView.setText(message.time <= 0L ? "" : new SimpleDateFormat("HH:mm").format(new Date(message.time)));
        return convertView;
    }
}
