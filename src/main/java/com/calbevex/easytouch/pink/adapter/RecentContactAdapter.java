/*
 * Feeds a RecyclerView of contact icons for two different window classes. Each constructor wraps
 * its window's hide or close call in the closeWindow Runnable, so the binding code needs only the
 * service. getItemCount and onBindViewHolder agree on one extra trailing position for the call-log
 * tile, capped so at most eight contacts are shown. Contact photos load by contact id through the
 * shared ContactImageLoader.
 */
package com.calbevex.easytouch.pink.adapter;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.RecentTasksWindow;
import com.calbevex.easytouch.communication.ContactUtils;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.sdkthan21.RecentTaskWindow;
import com.calbevex.easytouch.pink.util.ContactImageLoader;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;

/**
 * Row of recent contacts in the recent-task windows (before Lollipop and the usage-stats one):
 * up to eight contacts, then a tile that opens the call log. A tap calls the contact; either tap
 * closes the window. The Lollipop window has its own copy in sdk21.adapter.
 */
public class RecentContactAdapter extends RecyclerView.Adapter {

    private static final String TAG = "RecentContactAdapter";
    private final EasyTouchService service;
    private final Runnable closeWindow;
    private final ArrayList<ContactInfo> contacts;
    private final LayoutInflater inflater;

    public RecentContactAdapter(final RecentTasksWindow window, ArrayList<ContactInfo> contacts) {
        // The window's own service is used for inflation, for starting activities and for loading
        // photos.
        this(window.service, new Runnable() {
            public void run() {
                window.hide();
            }
        }, contacts);
    }

    public RecentContactAdapter(final RecentTaskWindow window, ArrayList<ContactInfo> contacts) {
        this(window.service, new Runnable() {
            public void run() {
                window.close();
            }
        }, contacts);
    }

    private RecentContactAdapter(EasyTouchService service, Runnable closeWindow, ArrayList<ContactInfo> contacts) {
        this.service = service;
        this.closeWindow = closeWindow;
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(service);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        // With 3 contacts the count is 4 and position 3 is the tile. With 12 contacts the count is
        // 9 and position 8 is the tile, so contacts 8 to 11 are never shown.
        if (position == contacts.size() || position == 8) {
            contactViewHolder.name.setText(R.string.str_telephone_calls);
            contactViewHolder.icon.setImageResource(R.drawable.selector_ic_calls);
            contactViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The calls directory type asks the system for the call log; NEW_TASK is
                        // needed because the start comes from a service.
                        intent.setType("vnd.android.cursor.dir/calls");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(intent);
                    } catch (Exception e) {
                        // A failure to start is only logged; the window closes either way.
                        Logger.error(TAG, e);
                    }
                    closeWindow.run();
                }
            });
            return;
        }
        final ContactInfo contact = contacts.get(position);
        // The contact's URI string and id identify the photo for the loader.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.contactId);
        ContactImageLoader.getInstance(service).displayImage(uri.toString(), contactViewHolder.icon, contact.contactId);
        contactViewHolder.name.setText(contact.name);
        contactViewHolder.icon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Calls the contact's stored number, then closes the window.
                ContactUtils.call(service, contact.number);
                closeWindow.run();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(inflater.inflate(R.layout.item_recent_contact, null));
    }

    @Override
    public int getItemCount() {
        // The count is the contacts plus one tile, at most nine; a null list gives no cells at
        // all.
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
