/*
 * Cancels and forgets the activity's loading task when the progress dialog is cancelled, without
 * interrupting a running decode; it does nothing once the task has been cleared.
 */
package com.calbevex.easytouch.ui350;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final ClipPictureActivity activity;

    ProgressCancelListener(ClipPictureActivity clipPictureActivity) {
        this.activity = clipPictureActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(false);
            this.activity.loadTask = null;
        }
    }
}
