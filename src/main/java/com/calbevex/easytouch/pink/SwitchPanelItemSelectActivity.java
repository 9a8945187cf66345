/*
 * Lets the user choose which quick switch fills one slot of the switch panel. onCreate lists one
 * SettingBean per code in SettingBean.TYPES, and the Adapter gives each code a label and icon. A
 * tap saves the tapped bean's type at the index of the SettingBean the launching intent carries as
 * "setting_bean", then closes the screen.
 */
package com.calbevex.easytouch.pink;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.SettingBean;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;

import java.util.ArrayList;

public class SwitchPanelItemSelectActivity extends BaseActivity {

	private ListView lvSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel_item_select);
		initUI();
		// Each listed bean has only its type set, in the same order as SettingBean.TYPES.
		int[] types = SettingBean.TYPES;
		ArrayList<SettingBean> settingBeans = new ArrayList<SettingBean>();
		for (int i = 0; i < types.length; i++) {
			SettingBean settingBean = new SettingBean();
			settingBean.type = types[i];
			settingBeans.add(settingBean);
		}
		Adapter adapter = new Adapter(settingBeans);
		lvSetting.setAdapter(adapter);
	}

	private void initUI() {
		lvSetting = (ListView) findViewById(R.id.lv_setting);
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int position, long arg3) {
				// The tapped row supplies the new type, while the slot index comes from the intent
				// extra, so the caller must always pass a SettingBean under "setting_bean".
				SettingBean selectedSettingBean = (SettingBean) adapterView
						.getItemAtPosition(position);
				SettingBean settingBean = (SettingBean) getIntent()
						.getSerializableExtra("setting_bean");
				AssistiveTouchLogic.getInstance().saveSettingBean(
						getApplicationContext(), settingBean.index,
						selectedSettingBean.type);
				// Finishing right after saving returns the user to the calling screen.
				finish();
			}
		});
	}

	/**
	 * Fills a row for each switch type; getItemView uses convertView directly, so it expects a row
	 * already inflated with tv_name and iv_icon.
	 */
	private class Adapter extends BaseAdatperImpl<SettingBean> {

		public Adapter(ArrayList<SettingBean> list) {
			super(list);
		}

		// returns the item layout resource used by the base adapter
		@Override
		public long getItemId(int position) {
			return R.layout.adapter_panel_switcher_select;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup arg2) {
			SettingBean settingBean = (SettingBean) getItem(position);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView ivICon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			// Maps each type code to a label and icon, for example 6 to the Wi-Fi label and icon.
			// Codes 10 and 11 both show the volume entry, and a code with no case leaves the row's
			// previous text and icon unchanged.
			switch (settingBean.type) {
			case 1:
				tvName.setText(R.string.screen_lightness);
				ivICon.setImageResource(R.drawable.ic_screen_lightness);
				break;
			case 2:
				tvName.setText(R.string.auto_orientation);
				ivICon.setImageResource(R.drawable.ic_auto_orientation_on);
				break;
			case 3:
				tvName.setText(R.string.flashlight);
				ivICon.setImageResource(R.drawable.ic_flashlight_on);
				break;
			case 4:
				tvName.setText(R.string.blue_tooth);
				ivICon.setImageResource(R.drawable.ic_bluetooth_on);
				break;
			case 8:
				tvName.setText(R.string.ringer_mode);
				ivICon.setImageResource(R.drawable.ic_ringer_normal);
				break;
			case 9:
				tvName.setText(R.string.airplane_mode);
				ivICon.setImageResource(R.drawable.ic_airplane_mode_on);
				break;
			case 6:
				tvName.setText(R.string.wifi);
				ivICon.setImageResource(R.drawable.ic_wifi_on);
				break;
			case 5:
				tvName.setText(R.string.moblie_network);
				ivICon.setImageResource(R.drawable.ic_mobile_network_on);
				break;
			case 7:
				tvName.setText(R.string.gps);
				ivICon.setImageResource(R.drawable.ic_gps_on);
				break;
			case 10:
				tvName.setText(R.string.volume);
				ivICon.setImageResource(R.drawable.ic_volume_up);
				break;
			case 11:
				tvName.setText(R.string.volume);
				ivICon.setImageResource(R.drawable.ic_volume_up);
				break;
			case 12:
				tvName.setText(R.string.screen_light);
				ivICon.setImageResource(R.drawable.ic_screen_light);
				break;
			case 13:
				tvName.setText(R.string.auto_sync);
				ivICon.setImageResource(R.drawable.ic_sync_on);
				break;
			}
			return convertView;
		}

	}

}
