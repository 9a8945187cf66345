/*
 * Click handler for the selection dialog's cancel button; it dismisses the dialog and saves
 * nothing.
 */
package com.calbevex.easytouch.communication;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final CommunicationSelectDialog dialog;
    CancelClickListener(CommunicationSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
