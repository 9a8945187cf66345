package com.calbevex.easytouch.communication;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.db.ContactAppKeyDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The communication panel (lay_communication) of one contact from a contact slot: the ways to
 * reach the contact (phone, sms, email, messenger apps) as a grid; a tap uses one, the edit button
 * opens CommunicationSelectDialog to choose which are shown, back returns to the main panel.
 * The service sets contactId and contactName and runs ContactCallTask, which loads the shown
 * channels and hands them back through the service handler (message 11, setContacts).
 */
public final class CommunicationPanel {
    static final int MSG_SET_CONTACTS = 11;

    final EasyTouchService service;
    public int contactId = -1;
    public String contactName;
    /** Opened straight from outside the main panel. */
    public boolean isOpen;
    /** The contact's channels are on screen. */
    public boolean visible;
    /** The channel picker was opened from the panel and has not brought the panel back yet. */
    public boolean pending;
    public View backButton;
    private ViewGroup container;
    private TextView nameView;
    private GridView channelGrid;
    private TextView emptyView;

    public CommunicationPanel(EasyTouchService service) {
        this.service = service;
        ensureViews();
    }

    /**
     * Fills lay_communication with the panel views, again whenever the service has built a new
     * panel. False while there is no panel to fill.
     */
    private boolean ensureViews() {
        if (service.panelView == null) {
            return false;
        }
        ViewGroup layout = (ViewGroup) service.panelView.findViewById(R.id.lay_communication);
        if (layout == null) {
            return false;
        }
        if (layout != container) {
            container = layout;
            container.removeAllViews();
            LayoutInflater.from(service).inflate(R.layout.layout_communication_panel, container, true);
            nameView = (TextView) container.findViewById(R.id.tv_communication_name);
            channelGrid = (GridView) container.findViewById(R.id.gv_communication_channels);
            emptyView = (TextView) container.findViewById(R.id.tv_communication_empty);
            backButton = container.findViewById(R.id.iv_communication_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPanelState(false, false);
                }
            });
            container.findViewById(R.id.btn_communication_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChannelPicker();
                }
            });
            channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ContactItem item = (ContactItem) parent.getAdapter().getItem(position);
                    ContactUtils.performAction(service, item.channel, item.value, contactName);
                }
            });
        }
        return true;
    }

    /** Shows the channels loaded for the current contact. */
    public void setContacts(ArrayList contacts) {
        if (!ensureViews()) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<ContactItem> items = contacts;
        nameView.setText(contactName);
        channelGrid.setAdapter(new ChannelAdapter(items));
        setForeground(items != null && !items.isEmpty());
        visible = true;
        pending = false;
    }

    /** Brings the channel grid to the front, or the hint that the contact has none. */
    public void setForeground(boolean hasChannels) {
        if (!ensureViews()) {
            return;
        }
        channelGrid.setVisibility(hasChannels ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasChannels ? View.GONE : View.VISIBLE);
    }

    /** Sets the panel state; leaving the visible state goes back to the main panel. */
    public void setPanelState(boolean visible, boolean pending) {
        this.visible = visible;
        this.pending = pending;
        if (!visible) {
            service.closeAndShowPanel(R.id.lay_communication, R.id.lay_main_custom, false);
        }
    }

    /**
     * Ends the open state. backToMain shows the main panel again, hidePanel hides the whole panel.
     */
    public void close(boolean backToMain, boolean hidePanel) {
        isOpen = false;
        visible = false;
        pending = false;
        if (backToMain) {
            service.closeAndShowPanel(R.id.lay_communication, R.id.lay_main_custom, false);
        }
        if (hidePanel) {
            service.hidePanel(true);
        }
    }

    /**
     * The picker shows over the hidden panel; closing it (or saving in it) opens this panel again.
     */
    private void openChannelPicker() {
        pending = true;
        service.hidePanel(false);
        new CommunicationSelectDialog(service, new ContactAppKeyDao(service.getApplicationContext()), contactId).show();
    }

    /**
     * Loads the shown channels of the panel's contact. A contact without stored channels gets
     * them from the contacts provider first. Runs on a worker thread.
     */
    public static final class ContactCallTask implements Runnable {
        final CommunicationPanel panel;

        public ContactCallTask(CommunicationPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            int contactId = panel.contactId;
            ContactAppKeyDao dao = new ContactAppKeyDao(panel.service.getApplicationContext());
            if (dao.queryByContactId(contactId, false).isEmpty()) {
                ArrayList<Integer> ids = new ArrayList<Integer>();
                ids.add(contactId);
                ContactUtils.saveContacts(panel.service.getApplicationContext(), ids, false);
            }
            ArrayList<ContactItem> items = new ArrayList<ContactItem>(dao.queryByContactId(contactId, true));
            panel.service.handler.obtainMessage(MSG_SET_CONTACTS, items).sendToTarget();
        }
    }

    private final class ChannelAdapter extends BaseAdapter {
        private final List<ContactItem> items;

        ChannelAdapter(List<ContactItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(service).inflate(R.layout.item_communication_channel, parent, false);
            }
            ContactItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.app_name)).setText(ContactUtils.labelFor(item.channel, service));
            int iconId = service.getResources().getIdentifier(ContactUtils.iconFor(item.channel), "drawable",
                    service.getPackageName());
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageResource(iconId);
            return convertView;
        }
    }
}
