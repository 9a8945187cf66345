package com.calbevex.easytouch.pink.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;

/**
 * Stand-in for the "try luck" app-recommendation window (an ad service, not rebuilt): a plain
 * floating window at the panel's place that names the feature and closes when tapped. The
 * service keeps posX, posY and orientation up to date and calls updateLayout after a rotation.
 */
public final class FloatPromptDialog implements View.OnClickListener {
	public int posX;
	public int posY;
	public int orientation;

	private final WindowManager windowManager;
	private final TextView promptView;

	public FloatPromptDialog(Context context, int x, int y) {
		Context appContext = context.getApplicationContext();
		this.windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		this.posX = x;
		this.posY = y;
		this.orientation = appContext.getResources().getConfiguration().orientation;
		this.promptView = new TextView(appContext);
		this.promptView.setText(R.string.str_try_luck);
		this.promptView.setBackgroundResource(R.drawable.panel_bg);
		int padding = (int) (16 * appContext.getResources().getDisplayMetrics().density);
		this.promptView.setPadding(padding, padding, padding, padding);
		this.promptView.setOnClickListener(this);
	}

	public void show() {
		if (promptView.getParent() == null) {
			windowManager.addView(promptView, createParams());
		} else {
			updateLayout();
		}
	}

	/** Moves a shown window to posX, posY. */
	public void updateLayout() {
		if (promptView.getParent() != null) {
			windowManager.updateViewLayout(promptView, createParams());
		}
	}

	@Override
	public void onClick(View v) {
		if (promptView.getParent() != null) {
			windowManager.removeView(promptView);
		}
	}

	private WindowManager.LayoutParams createParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = posX;
		params.y = posY;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return params;
	}
}
