/*
 * Reacts to the floating guide window finishing. It finishes the setting activity at once unless
 * the boot guide is showing, highlights its panel and broadcasts the end-of-guide action. It then
 * schedules a second finish one second later.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.guide.FloatWindow;

class GuideFinishCallback implements FloatWindow.Callback {
	final GuideSettingAcitivity activity;

	GuideFinishCallback(GuideSettingAcitivity a) {
		activity = a;
	}

	@Override
	public void onFinished() {
		if (!BootGuideDialog.isGuideShowing) {
			activity.finish();
		}
		activity.settingPanel
				.setBackgroundResource(R.drawable.main_client_item_4round_corner_pressed);
		activity.settingPanel.invalidate();
		Intent intent = new Intent(
				"com.calbevex.easytouch.guide.guesture.select.show.end");
		activity.sendBroadcast(intent);
		activity.handler
				.postDelayed(new GuideSettingFinishRunnable(activity), 1000);
	}
}
