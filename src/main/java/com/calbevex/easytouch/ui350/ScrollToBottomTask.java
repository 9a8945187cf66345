package com.calbevex.easytouch.ui350;

import android.view.View;

/**
 * Posted when an answer near the end of the Q&A list opens: scrolls the list to its bottom so the
 * opened answer shows.
 */
final class ScrollToBottomTask implements Runnable {
	private final QAndAHelpAcitivity activity;

	ScrollToBottomTask(QAndAHelpAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.qaScroll.fullScroll(View.FOCUS_DOWN);
	}
}
