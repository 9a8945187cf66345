/*
 * Ends the gesture-setting activity. It finishes the activity at once when
 * BootGuideDialog.isGuideShowing is false, broadcasts the select-show-end action, and then
 * schedules a second finish with a fade.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;

import com.calbevex.easytouch.pink.R;

final class GuideFinishRunnable implements Runnable {
    GuideFinishRunnable(GuideGestureSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!BootGuideDialog.isGuideShowing) {
            activity.finish();

        }
        Intent i = new Intent("com.calbevex.easytouch.guide.guesture.select.show.end");
        activity.sendBroadcast(i);
        // Posted on the activity's shared handler, so the faded finish runs 500 ms after the
        // broadcast.
        activity.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                activity.finish();
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 500L);
    }

    final GuideGestureSettingActivity activity;
}
