/*
 * Click handler for a row's check box. It flips the selected flag of the dialog's item at the
 * bound position, then asks the list's adapter to redraw every row.
 */
package com.calbevex.easytouch.communication;

import android.view.View;

import com.calbevex.easytouch.pink.adapter.BaseContactAdapter;

final class CheckBoxClickListener implements View.OnClickListener {

    final int position;
    final ContactListAdapter adapter;

    CheckBoxClickListener(ContactListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ContactItem item = adapter.dialog.items.get(position);
        item.selected =  !item.selected ;
        ((BaseContactAdapter) adapter.dialog.listView.getAdapter()).notifyDataSetChanged();
    }
}
