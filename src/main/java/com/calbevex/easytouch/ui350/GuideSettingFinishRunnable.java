/*
 * Finishes the setting activity with a fade; GuideFinishCallback posts it one second after the
 * guide ends.
 */
package com.calbevex.easytouch.ui350;

import com.calbevex.easytouch.pink.R;

class GuideSettingFinishRunnable implements Runnable {
	final GuideSettingAcitivity activity;

	GuideSettingFinishRunnable(GuideSettingAcitivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.finish();
		activity.overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);

	}

}
