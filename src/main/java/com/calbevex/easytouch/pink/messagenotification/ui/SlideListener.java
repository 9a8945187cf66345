package com.calbevex.easytouch.pink.messagenotification.ui;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.ui.SlideListView;

/**
 * Removes a message swiped out of the notification list; the dialog closes with the last one.
 */
final class SlideListener implements SlideListView.DismissCallback {

    private final EasyTouchNotificationActivity activity;

    SlideListener(EasyTouchNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(int dismissPosition) {
        // The position comes from the gesture and may be out of range by now.
        if (dismissPosition >= 0 && dismissPosition < EasyTouchService.messages.size()) {
            EasyTouchService.messages.remove(dismissPosition);
            activity.adapter.notifyDataSetChanged();
        }
        activity.updateListHeight();
        if (EasyTouchService.messages.isEmpty()) {
            activity.dismiss();
        }
    }
}
