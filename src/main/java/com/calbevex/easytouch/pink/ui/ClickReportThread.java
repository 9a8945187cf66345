/*
 * Sends one click report off the UI thread: run() asks ThemeManager to post the given action
 * string with the dialog's context and the report URL, and any exception is reported to
 * MobclickAgent, printed and logged.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;

import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.simpletools.common.log.Logger;
import com.umeng.analytics.MobclickAgent;

final class ClickReportThread extends Thread {

	final String action;
	final PromotionDialog dialog;
	ClickReportThread(PromotionDialog dialog ,  String action) {
		this.dialog = dialog;
		this.action = action;
	}

	@Override
	public void run() {
		try {
			ThemeManager.getInstance();
			Context context = dialog.context;
			ThemeManager.getInstance();
			ThemeManager.postClickEvent(context, ThemeManager.getReportUrl(), action);
		} catch (Exception e) {
			MobclickAgent.reportError(dialog.context, e);
			e.printStackTrace();
			Logger.error(PromotionDialog.TAG, e);
		}
	}
}
