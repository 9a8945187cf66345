/*
 * Worker-thread save started by OK. It creates the DAO if needed, writes each item's selected
 * state through updateAllEnabled, then asks EasyTouchService to reopen the communication panel.
 */
package com.calbevex.easytouch.communication;

import android.content.Intent;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.db.ContactAppKeyDao;

final class SaveContactsTask implements Runnable {
    final OkClickListener okListener;
    SaveContactsTask(OkClickListener okListener) {
        this.okListener = okListener;
    }
    @Override
    public void run() {
        if (okListener.dialog.contactManager == null) {
            okListener.dialog.contactManager = new ContactAppKeyDao(okListener.dialog.context.getApplicationContext());
        }
        // items is the list stored by dataHandler, already changed in place by the row and
        // check-box toggles.
        okListener.dialog.contactManager.updateAllEnabled(okListener.dialog.items);
        Intent intent2 = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
        intent2.putExtra("panel_id", R.id.lay_communication);
        okListener.dialog.context.sendBroadcast(intent2);
    }
}
