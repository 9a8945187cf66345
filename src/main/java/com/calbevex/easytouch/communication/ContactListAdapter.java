/*
 * Binds each ContactItem to a row of the selection list: a label and an icon derived from its
 * channel key, and a check box that mirrors the selected flag. Check-box clicks go to
 * CheckBoxClickListener, which edits the dialog's items and refreshes this adapter.
 */
package com.calbevex.easytouch.communication;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.BaseContactAdapter;
import com.calbevex.easytouch.pink.adapter.ViewHolder;

import java.util.List;

final class ContactListAdapter extends BaseContactAdapter {

    private String packageName;
    private Resources resources;
    final CommunicationSelectDialog dialog;

    ContactListAdapter(CommunicationSelectDialog dialog, Context context, List<ContactItem> data) {
        super(context, data);
        this.dialog = dialog;
    }

    @Override
    public void bindView(ViewHolder viewHolder, Object data) {
        ContactItem item = (ContactItem) data;
        // Resources and the package name are looked up on the first bind and reused for every
        // later row.
        if (resources == null) {
            resources = context.getResources();
        }
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        String label = ContactUtils.labelFor(item.channel, context);
        View name =  viewHolder.findView(R.id.app_name);
        if (name instanceof TextView) {
            ((TextView)name).setText(label);
        }

        String iconStr = ContactUtils.iconFor(item.channel);

        // iconFor maps the channel to a drawable name, which is resolved by name in this package
        // at runtime.
        int iconId = resources.getIdentifier(iconStr, "drawable" , packageName);
        View iconView =  viewHolder.findView(R.id.app_icon);
        if (iconView instanceof ImageView) {
		  ((ImageView)iconView).setImageResource(iconId);
		}
		CheckBox checkBox = ((CheckBox) viewHolder.findView(R.id.app_check));
        checkBox.setChecked(item.selected);
        // A fresh listener is attached on every bind, so the listener carries the position of the
        // row being bound now.
        checkBox.setOnClickListener(new CheckBoxClickListener(this, viewHolder.position));
    }
}
