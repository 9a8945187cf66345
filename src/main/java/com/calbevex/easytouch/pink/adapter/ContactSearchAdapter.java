/*
 * Lists contact search results as rows with a rounded photo and a name, and saves the tapped
 * contact. getView reuses a ContactSearchHolder held in the row tag and loads the photo through
 * ContactImageLoader. It also sets a click listener that acts only when a handler is present. That
 * listener stores the contact under sectionTag, saves it through ContactUtils on a background
 * thread, and sends the handler 1014 at once and 10000 after 500 ms.
 */
package com.calbevex.easytouch.pink.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbevex.easytouch.communication.ContactUtils;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.util.ContactImageLoader;
import com.calbevex.easytouch.pink.ui.RoundedImageView;

import java.util.ArrayList;

public final class ContactSearchAdapter extends BaseAdapter {
    private String sectionTag;
    private ArrayList<ContactInfo> contacts;
    private Context context;
    private Handler handler;
    public ContactSearchAdapter(final Context context, ArrayList<ContactInfo> contacts, String sectionTag, Handler handler) {
        this.contacts = contacts;
        this.context = context;
        this.handler = handler;
        this.sectionTag = sectionTag;
    }

    /**
     * Unlike ContactGridAdapter, this has no cap, so every result is shown.
     */
    public final int getCount() {
        return contacts.size();
    }

    public final Object getItem(int position) {
        return contacts.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

	public final View getView(final int position, View convertView, ViewGroup parent) {
        ContactSearchHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.all_search_result_contacts_layout, null);
            holder = new ContactSearchHolder();
            holder.icon = (RoundedImageView) convertView.findViewById(R.id.all_apps_iv_contacts_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.all_apps_tv_contacts_title);
            convertView.setTag(holder);
        } else {
            holder = (ContactSearchHolder) convertView.getTag();
        }
        // holder.contact is refreshed on each bind, so the tag always describes the row's current
        // contact.
        holder.contact = contacts.get(position);
        ContactImageLoader.getInstance(context).displayImage(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, holder.contact.contactId).toString(), holder.icon, holder.contact.contactId);
        holder.nameView.setText(holder.contact.name);
        // The listener captures only position and reads contacts.get(position) at tap time, so it
        // saves whichever contact is at that index when tapped.
        convertView.setOnClickListener(new View.OnClickListener(){
	    	public final void onClick(View v) {
					// Without a handler the tap is ignored.
					if(handler != null) {
						RootActionController.getInstance().saveContactPanelItemByKey(sectionTag, contacts.get(position).contactId, contacts.get(position).name, contacts.get(position).version);
						// The background thread reads the list by index again after the click
						// handler has returned.
						new Thread(new Runnable(){
							public final void run() {
			    				ArrayList<Integer> id = new ArrayList<Integer>();
	    						id.add(contacts.get(position).contactId);
	    						ContactUtils.saveContacts(context, id, false);
							}
						}).start();
						handler.sendEmptyMessage(1014);
						handler.sendEmptyMessageDelayed(10000, 500);
					}
	    	 }
	    });
        return convertView;
    }

    /**
     * Holds the row's views and the contact last bound to it.
     */
    public final class ContactSearchHolder {
        public RoundedImageView icon;
        public TextView nameView;
        public ContactInfo contact;
    }
}
