/*
 * Lets the user choose which function fills one slot of a floating panel. onCreate shows a grid of
 * candidate PanelItems. savePanel writes the chosen type for the slot into the multi-process
 * "config" preferences, under a key built from the "panel" extra and the slot index. It then sets
 * some one-time flags, broadcasts EasyTouchService.ACTION_PANEL_CHANGED and closes the screen.
 */
package com.calbevex.easytouch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.simpletools.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainPanelSelectActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView gridView;
	private ImageView closeButton;
	

	// 获取本应用的版本号
	private static int getAppVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionCode;
	}

	/**
	 * 保存当前面板
	 */
	final synchronized void savePanel(PanelItem oldItem, PanelItem newItem) {
		Context applicationContext = getApplicationContext();
		SharedPreferences sp = applicationContext.getSharedPreferences("config",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		int oldIndex = oldItem.index;
		oldItem.type = newItem.type;

		// Without the extra the slot is saved for panel 1.
		int panel = getIntent().getIntExtra("panel", 1);

		edit.putInt("main_panel_" + panel + "_" + oldItem.index,
				oldItem.type).commit();
		if (oldIndex == 1&&panel==1 && getAppVersionCode(applicationContext) == 30041) {
			edit.putBoolean("canEditTime", true).commit();
		}
		if (oldIndex == 8 &&panel == 0&& getAppVersionCode(applicationContext) == 30041) {
			edit.putBoolean("canEditMEMORY", true).commit();
		}
		// The flag is written only the first time type 6 lands in this slot of this panel; the
		// type 9 block below does the same with CLEAN_CACHE.
		if (oldItem.type == 6
				&& getAppVersionCode(applicationContext) >= 30042
				&& !sp.getBoolean(
						"CLEAN_MEMORY_" + panel + "_" + oldItem.index,
						false)) {
			edit.putBoolean(
					"CLEAN_MEMORY_" + panel + "_" + oldItem.index, true)
					.commit();
		}
		if (oldItem.type == 9
				&& getAppVersionCode(applicationContext) >= 30042
				&& !sp.getBoolean(
						"CLEAN_CACHE_" + panel + "_" + oldItem.index,
						false)) {
			edit.putBoolean("CLEAN_CACHE_" + panel + "_" + oldItem.index,
					true).commit();
		}
		// Sends an analytics event each time type 12 is placed.
		if (oldItem.type == 12) {
			MobclickAgent.onEvent(getApplicationContext(), "add_battery");
		}
		

		Intent intent = new Intent();
		intent.setAction(EasyTouchService.ACTION_PANEL_CHANGED);
		sendBroadcast(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_main_panel_close:
			finish();

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int sdkVersion = Build.VERSION.SDK_INT;
		// setFinishOnTouchOutside exists from API 11 on, so older devices keep the default
		// behaviour.
		if (sdkVersion >= 11) {

			setFinishOnTouchOutside(true);
		}

		setContentView(R.layout.activity_main_panel_select);

		gridView = (GridView) findViewById(R.id.lv_main_panel_item);
		gridView.setOnItemClickListener(new MainPanelItemClickListener(this));
		closeButton = (ImageView) findViewById(R.id.bt_main_panel_close);

		closeButton.setOnClickListener(this);

		ArrayList<PanelItem> items = new ArrayList<PanelItem>();
		// Types 0 to 14, minus 9 and 14, give 13 choices in ascending order.
		for (int i = 0; i <= 14; i++) {
			if(i==9||i==14)
				continue;

			PanelItem item = new PanelItem();
			item.type = i;
			items.add(item);
		}

		PanelAdapter adapter = new PanelAdapter(MainPanelSelectActivity.this,
				items);
		gridView.setAdapter(adapter);

	}

}
