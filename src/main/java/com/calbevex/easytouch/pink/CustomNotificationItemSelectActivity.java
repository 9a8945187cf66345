/*
 * Lets the user choose what one custom-notification slot shows, either from a list of eleven
 * candidate items or through an app picker. The slot index arrives as the "position" int extra and
 * is either saved into the chosen NotificationItem or passed on to AppActivitySelectActivity.
 * After a list pick, the item is stored through CustomNotification,
 * ACTION_CUSTOM_NOTIFICATION_CHANGED is broadcast so listeners can rebuild the notification, and
 * the screen closes.
 */
package com.calbevex.easytouch.pink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.bean.NotificationItem;
import com.calbevex.assistivetouch.notification.CustomNotification;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.easytouch.AppActivitySelectActivity;
import com.calbevex.simpletools.common.adapter.ItemListAdapter;

import java.util.ArrayList;

public class CustomNotificationItemSelectActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_notification_item_select);
		initUI();
	}

	private void initUI() {
		ArrayList<NotificationItem> objectList = new ArrayList<NotificationItem>();
		// Builds one item per kind from 0 through 10 inclusive, eleven in all; the slot (type) is
		// filled in only when the user taps one.
		for (int i = 0; i <= 10; i++) {
			NotificationItem item = new NotificationItem();
			item.kind = i;
			objectList.add(item);
		}

		ListView lvSwitchItems = (ListView) findViewById(R.id.lv_switch_items);
		Adapter adapter = new Adapter(objectList);
		lvSwitchItems.setAdapter(adapter);
		lvSwitchItems.setOnItemClickListener(this);

		findViewById(R.id.app_shortcut).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		NotificationItem item = (NotificationItem) adapterView.getItemAtPosition(position);
		// A missing extra yields -1, and that value is saved as the item's slot as it is.
		int switchPosition = getIntent().getIntExtra("position", -1);
		item.type = switchPosition;

		CustomNotification.saveNotificationItemAtPosition(getApplicationContext(), item);
		Intent broadcast = new Intent(CustomNotification.ACTION_CUSTOM_NOTIFICATION_CHANGED);
		// Sent after saving, so a receiver that reloads the slot sees the new item.
		sendBroadcast(broadcast);
		finish();
	}

	private class Adapter extends ItemListAdapter<NotificationItem> {
		public Adapter(ArrayList<NotificationItem> objectList) {
			super(objectList);
		}

		@Override
		public long getItemId(int position) {
			// Returns the row layout resource id, the same for every position.
			return R.layout.item_notification_item_select;
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			NotificationItem item = (NotificationItem) getItem(position);
			// convertView is filled in place, so it must be a row that already contains tv_name
			// and iv_icon.
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView ivICon = (ImageView) convertView.findViewById(R.id.iv_icon);
			tvName.setText(item.getLabel(getApplicationContext()));
			ivICon.setImageDrawable(item.getIcon(getApplicationContext()));
			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_shortcut:
			int switchPosition = getIntent().getIntExtra("position", -1);
			Intent appIntent = new Intent(getApplicationContext(), AppActivitySelectActivity.class);
			appIntent.putExtra("request", 1003);
			appIntent.putExtra("title", getString(R.string.choose_app));
			appIntent.putExtra("position", switchPosition);
			startActivity(appIntent);
			// Finishing here means backing out of the app picker returns past this screen.
			finish();
			break;

		default:
			break;
		}
	}
}
