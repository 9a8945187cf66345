/*
 * Shows the eight custom-notification slots with their current icons, plus a white or black style
 * choice. Tapping a slot opens CustomNotificationItemSelectActivity with that slot's index, and
 * onResume reloads every slot, so the icon picked there shows on return. Style changes are written
 * through CustomNotification and announced with ACTION_CUSTOM_NOTIFICATION_CHANGED.
 */
package com.calbevex.easytouch.pink;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.calbevex.easytouch.pink.bean.NotificationItem;
import com.calbevex.assistivetouch.notification.CustomNotification;
import com.calbevex.simpletools.common.BaseActivity;

public class CustomNotificationSettingActivity extends BaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CheckBox cbStyleWhite;
	private CheckBox cbStyleBlack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_notification_setting);
		initUI();
	}

	private void initUI() {
		cbStyleWhite = (CheckBox) findViewById(R.id.cb_style_white);
		cbStyleBlack = (CheckBox) findViewById(R.id.cb_style_black);

		int style = CustomNotification.getCustomNotificationStyle(getApplicationContext());
		// Stored style 1 checks white; any other value, including 2, checks black.
		if (style == 1) {
			cbStyleWhite.setChecked(true);
		} else {
			cbStyleBlack.setChecked(true);
		}

		// Listeners are attached after the initial setChecked, so restoring the saved style
		// neither writes it back nor broadcasts.
		cbStyleWhite.setOnCheckedChangeListener(this);
		cbStyleBlack.setOnCheckedChangeListener(this);

		findViewById(R.id.btn_topbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateData();
	}

	private void updateData() {
		for (int i = 0; i < 8; i++) {
			// Views are found by name, item_0 to item_7 and icon_0 to icon_7, so the layout must
			// declare all eight pairs.
			int itemId = getResources().getIdentifier("item_" + i, "id", getPackageName());
			View itemView = findViewById(itemId);
			NotificationItem item = CustomNotification.getNotificationAtPosition(getApplicationContext(), i);
			int iconId = getResources().getIdentifier("icon_" + i, "id", getPackageName());
			ImageView ivIcon = (ImageView) itemView.findViewById(iconId);
			if (item != null) {
				Drawable drawable = item.getIcon(getApplicationContext());
				ivIcon.setImageDrawable(drawable);
			} else {
				// An empty slot clears any icon left from an earlier pass.
				ivIcon.setImageDrawable(null);
			}

			// The tag holds the slot index that onClick forwards as the "position" extra.
			itemView.setTag(i);
			itemView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case 1:
			break;

		default:
			int switchPosition = (Integer) view.getTag();
			Intent intent = new Intent(getApplicationContext(), CustomNotificationItemSelectActivity.class);
			intent.putExtra("position", switchPosition);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The two boxes act as a pair: checking one unchecks the other, and that uncheck calls
		// back here with false, which is ignored, so each change is saved and broadcast once.
		if (isChecked) {
			if (buttonView.getId() == R.id.cb_style_white) {
				CustomNotification.setCustomNotificationStyle(getApplicationContext(), 1);
				cbStyleBlack.setChecked(false);
			} else {
				CustomNotification.setCustomNotificationStyle(getApplicationContext(), 2);
				cbStyleWhite.setChecked(false);
			}

			Intent intent = new Intent(CustomNotification.ACTION_CUSTOM_NOTIFICATION_CHANGED);
			sendBroadcast(intent);
		}
	}
}
