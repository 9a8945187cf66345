package com.calbevex.easytouch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;

/**
 * A message with an OK button, shown over other apps from the service.
 */
public final class CustomMessageDialog {

	/** A null title shows the message alone. */
	public static void showAddMessage(Context context, String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		setOverlayType(dialog);
		dialog.show();
	}

	/** The window type that lets a dialog of the service show over other apps. */
	static void setOverlayType(android.app.Dialog dialog) {
		if (Build.VERSION.SDK_INT >= 26) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else if (AssistiveTouchLogic.isShowWhenScreenOff()) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		} else {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}
}
