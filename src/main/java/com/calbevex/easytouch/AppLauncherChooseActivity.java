/*
 * Lists the installed launcher apps in a grid, sorted by the first character of their labels, and
 * lets the user move each one into or out of the hidden-launcher list kept by AssistiveTouchLogic.
 * onCreate marks an app as selected when a stored hidden ComponentName matches both its package
 * and its class, then fills the shared AppItemAdapter with these AppInfo items. Each tap writes
 * the change at once and flips the item's flag. onPause sends
 * EasyTouchService.ACTION_APP_LAUNCHER_CHANGED only if hasChanged shows that a tap happened.
 */
package com.calbevex.easytouch;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.AppItemAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.AppInfo;
import com.calbevex.simpletools.common.log.InstalledAppsProvider;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 显示所有已安装的应用，进行筛选
 */
public class AppLauncherChooseActivity extends com.calbevex.simpletools.common.BaseActivity {

	private GridView gridView;

	private static final String LOG_TAG = AppLauncherChooseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_launcher_choose);

		gridView = (GridView) findViewById(R.id.gv_app);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before the store is updated so that onPause will notify the service.
				hasChanged = true;

				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				if (appInfo.selected) {
					// 选中状态，去除该应用项在隐藏应用列表里的记录
					AssistiveTouchLogic.getInstance();
					AssistiveTouchLogic.removeHiddenAppLauncher(getApplicationContext(),
							new ComponentName(appInfo.resolveInfo.activityInfo.packageName, appInfo.resolveInfo.activityInfo.name));
				} else {
					// 未选中状态，将该应用项写入到隐藏应用列表的记录
					AssistiveTouchLogic.getInstance();
					AssistiveTouchLogic.addHiddenAppLauncher(getApplicationContext(),
							new ComponentName(appInfo.resolveInfo.activityInfo.packageName, appInfo.resolveInfo.activityInfo.name));
				}
				// The flag is flipped only after the store is written, so selected always matches
				// whether the component is now in the hidden list.
				appInfo.selected = !appInfo.selected;

				BaseAdapter baseAdapter = (BaseAdapter) parent.getAdapter();
				baseAdapter.notifyDataSetChanged();
			}
		});

		// 按照应用名第一个字符排序
		final List<ResolveInfo> appList = InstalledAppsProvider.queryLauncherApps(getApplicationContext());
		// Collections.sort is stable, so apps whose labels start with the same character keep the
		// order the query returned them in.
		Collections.sort(appList, new Comparator() {
			PackageManager packageManager = getPackageManager();

			@Override
			public int compare(Object o1, Object o2) {
				return compareLabels((ResolveInfo) o1, (ResolveInfo) o2);
			}

			// The result is the difference of two char values. For example, 'B' (66) minus 'A'
			// (65) gives 1, so A sorts first; lowercase letters sort after all uppercase ones. An
			// empty label or a failed load leaves the char at 0, which puts that app at the front.
			private int compareLabels(ResolveInfo ri1, ResolveInfo ri2) {
				char c1 = 0;
				try {
					c1 = ri1.loadLabel(packageManager).charAt(0);
				} catch (Exception e) {
					Logger.logException(LOG_TAG, e);
				}

				char c2 = 0;
				try {
					c2 = ri2.loadLabel(packageManager).charAt(0);
				} catch (Exception e) {
					Logger.logException(LOG_TAG, e);
				}

				return c1 - c2;
			}
		});

		AssistiveTouchLogic.getInstance();
		ArrayList<ComponentName> hiddenAppLaunchers = AssistiveTouchLogic.getHiddenAppLaunchers(getApplicationContext());
		ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();

		for (ResolveInfo resolveInfo : appList) {
			String packageName = resolveInfo.activityInfo.packageName;
			String className = resolveInfo.activityInfo.name;

			AppInfo appInfo = new AppInfo();
			appInfo.resolveInfo = resolveInfo;
			appInfo.selected = false;

			// The loop keeps going after a match. Any matching entry sets the flag, so duplicate
			// hidden entries change nothing.
			for (ComponentName componentName : hiddenAppLaunchers) {
				if (componentName.getPackageName().equals(packageName) &&
						componentName.getClassName().equals(className)) {
					appInfo.selected = true;
				}
			}

			appInfoList.add(appInfo);
		}
		AppItemAdapter adapter = new AppItemAdapter(getApplicationContext(), appInfoList);

		gridView.setAdapter(adapter);

		// Records that this screen has been opened at least once. The value is written only on the
		// first visit.
		if (!PreferenceHelper.getBoolean("open_app_launcher_choose_activity", false)) {
			PreferenceHelper.putBoolean("open_app_launcher_choose_activity", true);
		}
	}

	/**
	 * Any tap sets this, and nothing here clears it, so every later onPause in this instance
	 * broadcasts again.
	 */
	boolean hasChanged = false;

	@Override
	protected void onPause() {
		super.onPause();

		if (hasChanged) {
			// 发送广播更新app launcher
			sendBroadcast(new Intent(EasyTouchService.ACTION_APP_LAUNCHER_CHANGED));
		}
	}

}
