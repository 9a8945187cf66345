/*
 * Confirms the selection, marking it confirmed before dismissing so onStop skips its panel
 * broadcast, then saves on a worker thread.
 */
package com.calbevex.easytouch.communication;

import android.view.View;

final class OkClickListener implements View.OnClickListener {

    final CommunicationSelectDialog dialog;
    OkClickListener(CommunicationSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.selectionConfirmed = true;
        dialog.dismiss();
        new Thread(new SaveContactsTask(this)).start();
    }
}
