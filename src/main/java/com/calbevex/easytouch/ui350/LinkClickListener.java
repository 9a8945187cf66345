package com.calbevex.easytouch.ui350;

import android.view.View;
import android.text.style.ClickableSpan;

import com.calbevex.easytouch.UninstallActivity;

/**
 * The link inside the uninstall answer of the Q&A page: starts the uninstall, which first removes
 * the lock screen's device admin.
 */
final class LinkClickListener extends ClickableSpan {
	private final QAndAHelpAcitivity activity;

	LinkClickListener(QAndAHelpAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		UninstallActivity.launch(activity.getApplicationContext());
	}
}
