/*
 * Shows a small failure dialog with a close icon and an again button, using a style looked up by
 * name at run time. The close icon only dismisses it. The again button sends a message with what
 * code 14 to the Handler given to the constructor and then dismisses, so that handler decides what
 * happens next.
 */
package com.calbevex.easytouch.pink.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.util.ResourceUtil;

public final class TryLuckConnectFailDialog extends HomeKeyDialog implements
		View.OnClickListener {

	private Context context;

	private ImageView closeButton;
	private TextView againButton;

	private Handler handler;

	public TryLuckConnectFailDialog(Context context, Handler handler) {
		super(context, ResourceUtil.getIdentifier(context,"style", "TryLuckDialog"));
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A system window type lets the dialog draw over other apps even when the context is not
		// an activity.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		setContentView(R.layout.dialog_try_luck_connect_fail);
		setCanceledOnTouchOutside(true);

		closeButton = (ImageView) findViewById(R.id.iv_try_fail_close);
		againButton = (TextView) findViewById(R.id.tv_try_fail_again);

		closeButton.setOnClickListener(this);
		againButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_try_fail_close:
			dismiss();
			break;
		case R.id.tv_try_fail_again:
			// Ask the handler to try again
			Message msg = Message.obtain();
			msg.what = 14;
			handler.sendMessage(msg);
			dismiss();
			break;
		default:
			break;
		}

	}

}
