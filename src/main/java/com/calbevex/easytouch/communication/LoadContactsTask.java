/*
 * Runs on the worker thread started from onCreate. It creates the DAO if the dialog has none,
 * reads the stored items for the dialog's contact id, and posts them as message 200 for
 * dataHandler to display.
 */
package com.calbevex.easytouch.communication;

import android.os.Message;

import com.calbevex.easytouch.pink.db.ContactAppKeyDao;

import java.util.List;

final class LoadContactsTask implements Runnable {
    final CommunicationSelectDialog dialog;

    LoadContactsTask(CommunicationSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.contactManager == null) {
            dialog.contactManager = new ContactAppKeyDao(dialog.context.getApplicationContext());
        }
        List<ContactItem> items = dialog.contactManager.queryByContactId(dialog.contactId, false);
        Message msg = dialog.dataHandler.obtainMessage(200);
        msg.obj = items;
        msg.sendToTarget();
    }
}
