/*
 * Toggles the selected flag of the tapped row's item in the dialog's shared list and redraws the
 * list, the same effect as a check-box click.
 */
package com.calbevex.easytouch.communication;

import android.view.View;
import android.widget.AdapterView;

import com.calbevex.easytouch.pink.adapter.BaseContactAdapter;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final CommunicationSelectDialog dialog;

    ItemClickListener(CommunicationSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactItem item = dialog.items.get(position);
        item.selected = !item.selected;
        ((BaseContactAdapter) parent.getAdapter()).notifyDataSetChanged();
    }
}
