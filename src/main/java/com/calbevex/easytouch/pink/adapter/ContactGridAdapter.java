/*
 * Binds the contacts of one section to grid cells that show photo and name, and saves a tapped
 * contact. Each bind reuses the cell's ContactGridHolder, asks ContactImageLoader for the photo by
 * the contact's content URI, and puts a fresh click listener on the cell. A tap stores the contact
 * in the panel under sectionTag, saves it through ContactUtils on a new thread, and notifies the
 * handler.
 */
package com.calbevex.easytouch.pink.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.communication.ContactUtils;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.util.ContactImageLoader;

import java.util.ArrayList;

public final class ContactGridAdapter extends BaseAdapter {
    private String sectionTag;
    private ArrayList<ContactInfo> contacts;
    private Context context;
    private Handler handler;
    private String searchKey;
    public ContactGridAdapter(ArrayList<ContactInfo> contacts, Context context, String searchKey, String sectionTag, Handler handler) {
        this.contacts = contacts;
        this.context = context;
        this.searchKey = searchKey;
        this.handler = handler;
        this.sectionTag = sectionTag;
    }

    public final int getCount() {
        // The "*" section shows at most 8 contacts: 12 contacts give a count of 8, while 5 give 5.
        // Other sections show all their contacts. searchKey must not be null.
        return contacts.size() > 8 && searchKey.equals("*") ? 8 : contacts.size();
    }

    public final Object getItem(int position) {
        return contacts.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ContactGridHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.all_contacts_gridview_item, null);
            holder = new ContactGridHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ContactGridHolder) convertView.getTag();
        }

        final ContactInfo contact = contacts.get(position);
        holder.contact = contact;
        // The photo is requested by the contacts content URI with contactId appended, and the id
        // is passed to the loader as well.
        ContactImageLoader.getInstance(context).displayImage(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.contactId).toString(), holder.icon, contact.contactId);
        holder.nameView.setText(contact.name);
        // The listener is replaced on every bind and captures this contact, so a reused cell saves
        // the contact it currently shows.
        convertView.setOnClickListener(new View.OnClickListener(){
	    	public final void onClick(View v) {
					// Without a handler a tap does nothing at all.
					if(handler != null) {
						RootActionController.getInstance().saveContactPanelItemByKey(sectionTag, contact.contactId,contact.name,contact.version);
						// Saving runs on its own thread, so the messages below can be sent before
						// it finishes.
						new Thread(new Runnable(){
							public final void run() {
			    				ArrayList<Integer> id = new ArrayList<Integer>();
	    						id.add(contact.contactId);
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

    public final class ContactGridHolder {
        public ImageView icon;
        public TextView nameView;
        public ContactInfo contact;
    }
}
