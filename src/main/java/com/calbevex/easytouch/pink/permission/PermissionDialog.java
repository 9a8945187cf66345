/*
 * Builds and shows a non-cancelable dialog from a given layout, fills in its tip text and optional
 * image, and routes its two buttons to caller callbacks. The layout must contain `per_info`,
 * `dialog_cancel` and `dialog_open_permission`, and also `per_image` when an image id is passed.
 */
package com.calbevex.easytouch.pink.permission;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;

public final  class PermissionDialog {
	public interface DialogCallback {
		void onClick2(Dialog dialog);
	}

	static void showDialog(final Context context, int layoutId, final DialogCallback cancelCallback,
						   final DialogCallback openCallback, int resImgId, String tip) {
		View dialogView = LayoutInflater.from(context).inflate(layoutId, null);
		// -1 means no image; any other id requires `per_image` in the layout.
		if (resImgId != -1) {
			ImageView image = (ImageView) dialogView.findViewById(R.id.per_image);
			image.setImageResource(resImgId);
		}

		TextView content = (TextView) dialogView.findViewById(R.id.per_info);
		content.setText(tip);

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setCancelable(false);
		// Not cancelable, so only the two buttons close it.
		final AlertDialog dialog = builder.create();

		// Shown as a system window so it appears outside of an activity
        if(AssistiveTouchLogic.getInstance().isShowWhenScreenOff()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
		dialog.show();
		// Set after `show`, once the dialog has built its own content, so this view replaces it.
		dialog.getWindow().setContentView(dialogView);
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before the dismiss and gets the dialog, so it can finish its
				// activity or start the next step.
				cancelCallback.onClick2(dialog);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.dialog_open_permission).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCallback.onClick2(dialog);
				dialog.dismiss();
			}
		});
	}
}
