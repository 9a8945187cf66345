/*
 * Lists captured notifications from the shared EasyTouchService.messages list in a fixed-width
 * overlay dialog. onStart hides the floating button when there are messages, or dismisses at once
 * when there are none, and registers a receiver for capture and cancel broadcasts. That receiver
 * refreshes the list height and the adapter 50 ms later. onStop shows the floating button again
 * with force_show and unregisters the receiver, so the two must stay paired. Swiping the last item
 * away, tapping an item, clear, back and tapping the root view all dismiss the dialog.
 */
package com.calbevex.easytouch.pink.messagenotification.popup;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.NotificationAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.ui.SlideListView;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.simpletools.common.log.Logger;

public final class NotificationListDialog extends HomeKeyDialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "EasyTouchNotificationActivity";
	private SlideListView listView;
	private View clearButton;
	private View backButton;
	private View rootView;
	private NotificationAdapter adapter;
	private Context context;
	private View bottomLine;
	private View topLine;
	private int maxListHeight;
	private int minListHeight;
	private Handler handler = new Handler();
	/**
	 * Refreshes the list only for the capture and cancel actions, posting the work to run 50 ms
	 * later on this dialog's handler.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.calbevex.easytouch.pink.action_capture_notification"
					.equals(action)
					|| "com.calbevex.easytouch.pink.action_cancel_notification".equals(action)) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateListLayout();
						adapter.notifyDataSetChanged();
					}
				}, 50);
			}
		}
	};

	public static void showNotificationList(Context context) {
		NotificationListDialog nld = new NotificationListDialog(context);
		nld.show();
	}

	private NotificationListDialog(Context context) {
		super(context, R.style.NoticeDialog);
		this.context = context;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AssistiveTouchLogic.getInstance().isShowWhenScreenOff()) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		} else {
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		rootView = View.inflate(context, R.layout.notification_listview, null);
		setContentView(rootView);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is fixed at 305 dp; the list height bounds are 268 dp and 412 dp, converted to
		// pixels for the layout params.
		lp.width = DensityUtils.dip2px(getContext(), 305);
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		this.minListHeight = DensityUtils.dip2px(context, 268);
		this.maxListHeight = DensityUtils.dip2px(context, 412);
		this.listView = (SlideListView) findViewById(R.id.notification_listview);
		this.clearButton = findViewById(R.id.btn_clear);
		this.backButton = findViewById(R.id.btn_back);
		this.topLine = findViewById(R.id.topline);
		this.bottomLine = findViewById(R.id.bottomline);
		// Runs before the adapter is set because it only changes the list view's layout params and
		// the divider visibility.
		updateListLayout();
		this.adapter = new NotificationAdapter(context,
				EasyTouchService.messages);
		this.listView.setAdapter(adapter);
		this.rootView.setOnClickListener(this);
		this.clearButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);
		listView.setOnDismissCallback(new SlideListView.DismissCallback() {
			@Override
			public void onDismiss(int dismissPosition) {
				// Removes the swiped row only when its position is within the adapter, and
				// dismisses the dialog once no rows remain.
				if (adapter.getCount()>dismissPosition && dismissPosition>=0) {
					adapter.listItems.remove(dismissPosition);
					adapter.notifyDataSetChanged();
				}
				updateListLayout();
				if (adapter.getCount() == 0) {
					dismiss();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A null or empty message list dismisses the dialog. The receiver is still registered
		// here, so onStop can unregister it.
		if (EasyTouchService.messages != null
				&& EasyTouchService.messages.size() > 0) {
			Intent intent = new Intent();
			intent.setAction(EasyTouchService.ACTION_HIDE_FLOATBUTTON);
			context.sendBroadcast(intent);
		} else {
			dismiss();
		}
		IntentFilter filter = new IntentFilter("com.calbevex.easytouch.pink.action_capture_notification");
		filter.addAction("com.calbevex.easytouch.pink.action_cancel_notification");
		context.registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Intent intent = new Intent();
		intent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
		intent.putExtra("force_show", 1);
		context.sendBroadcast(intent);
		// Each unregister relies on the registration in onStart, so onStart and onStop must stay
		// paired.
		context.unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == rootView.getId()) {
			dismiss();
		} else if (id == R.id.btn_back) {
			dismiss();
		} else if (id == R.id.btn_clear) {
			// Clears the shared list and broadcasts a remove-all command so the stored
			// notifications are removed as well.
			EasyTouchService.messages.clear();
			adapter.notifyDataSetChanged();
			Intent intent = new Intent("com.calbevex.easytouch.pink.command_removeall_notification");
			context.sendBroadcast(intent);
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		NotificationAdapter listAdapter = (NotificationAdapter) parent.getAdapter();
		EasyTouchMessage ma = (EasyTouchMessage) listAdapter.getItem(position);
		// Items without a content intent do nothing. For the "go_pushtheme" type, the system
		// notification is cancelled by id before its intent is sent.
		if (ma != null && ma.contentIntent != null) {
			try {
				if ("go_pushtheme".equals(ma.type)) {
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(ma.notificationId);
				}
				ma.contentIntent.send();
				EasyTouchService.messages.remove(ma);
				listAdapter.notifyDataSetChanged();
				updateListLayout();
				dismiss();
			} catch (PendingIntent.CanceledException e) {
				Logger.logException(TAG,e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Chooses the list height from the message count. A null list or 3 or fewer messages gives the
	 * minimum height, 4 gives wrap content, and 5 or more gives the maximum. The divider lines are
	 * hidden for 5 or fewer messages and shown otherwise. For example, 6 messages give the maximum
	 * height with visible lines, while 5 give the maximum height with hidden lines.
	 */
	public void updateListLayout() {
		if (EasyTouchService.messages!=null && EasyTouchService.messages.size() > 3) {
		
			if (EasyTouchService.messages!=null && EasyTouchService.messages.size() >= 5) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				layoutParams.height = maxListHeight;
				listView.setLayoutParams(layoutParams);
				listView.invalidate();
			} else {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				listView.setLayoutParams(layoutParams);
				listView.invalidate();
			}
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			layoutParams.height = minListHeight;
			listView.setLayoutParams(layoutParams);
			listView.invalidate();
		}
		if (EasyTouchService.messages!=null && EasyTouchService.messages.size()<=5) {
			bottomLine.setVisibility(View.GONE);
			topLine.setVisibility(View.GONE);
		} else {
			bottomLine.setVisibility(View.VISIBLE);
			topLine.setVisibility(View.VISIBLE);
		}
	}
}
