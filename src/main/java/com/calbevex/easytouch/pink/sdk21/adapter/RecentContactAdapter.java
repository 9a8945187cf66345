/*
 * Supplies the contact row of the recent-tasks window to a RecyclerView: up to eight recent
 * contacts followed by one fixed entry that opens the call log. getItemCount and onBindViewHolder
 * share the same cut-off at position 8, so the two must change together. Tapping a contact places
 * a call through ContactUtils, and tapping the last entry opens the call log. Both then dismiss
 * the host window, whose service serves as the context for inflating views, loading images and
 * starting activities.
 */
package com.calbevex.easytouch.pink.sdk21.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.communication.ContactUtils;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.sdk21.RecentTasksWindow;
import com.calbevex.easytouch.pink.util.ContactImageLoader;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;

public class RecentContactAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ContactInfo> contacts;
    RecentTasksWindow host;

    public RecentContactAdapter(RecentTasksWindow host, ArrayList<ContactInfo> contacts) {
        super();
        this.host = host;
        this.context = host.service;
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(host.service);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        // The call-log entry comes right after the last contact, or sits at position 8 once there
        // are eight or more contacts. With 3 contacts it is position 3; with 12 contacts,
        // positions 0-7 are contacts and 8 is this entry.
        if (position == contacts.size() || position == 8) { // 拨号
            contactViewHolder.name.setText((int) R.string.str_telephone_calls);
            contactViewHolder.icon.setImageResource(R.drawable.selector_ic_calls);
            contactViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    RecentTasksWindow recentTaskLoader = host;
                    // open the call log
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setType("vnd.android.cursor.dir/calls");
                        // Starting an activity from a context other than an Activity requires
                        // NEW_TASK, and this launch goes through host.service.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        recentTaskLoader.service.startActivity(intent);
                    } catch (Exception e) {
                        Logger.error(RecentTasksWindow.logTag, e);
                        e.printStackTrace();
                    }
                    // Runs whether or not the launch threw, so the window closes in both cases.
                    recentTaskLoader.dismiss();
                }
            });
            return;
        }

        // Only positions below both contacts.size() and 8 reach here, so get never goes out of
        // range.
        final ContactInfo contact = contacts.get(position);
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.contactId);
        // The contact's content URI string and its contactId go to the shared image loader, which
        // fills this row's icon view.
        ContactImageLoader.getInstance(context).displayImage(uri.toString(), contactViewHolder.icon, contact.contactId);
        contactViewHolder.name.setText(contact.name);
        contactViewHolder.icon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                String number = contact.number;
                RecentTasksWindow recentTaskLoader = host;
                // Dials the stored number through ContactUtils, then closes the window.
                ContactUtils.call(recentTaskLoader.service, number);
                recentTaskLoader.dismiss();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = inflater.inflate(R.layout.item_recent_contact, null);
        RecyclerView.ViewHolder holder = new ContactViewHolder(itemLayout);
        return holder;
    }


    @Override
    public int getItemCount() {
        // A null list gives no items. Otherwise there is one slot per contact plus the call-log
        // entry, capped at 9: 3 contacts give 4 items, and 8 or more give 9.
        return contacts != null ? contacts.size() >= 8 ? 9 : contacts.size() + 1 : 0;
    }

    static final class ContactViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public ContactViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            name = (TextView) v.findViewById(R.id.tv_name);
        }
    }
}
