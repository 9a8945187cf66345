/*
 * Lets the user toggle which launchable apps are hidden. onCreate loads launchable apps through
 * ApplicationUtils and sorts them by the first character of their labels. It marks an entry hidden
 * when both its package and class match a ComponentName stored by AssistiveTouchLogic, then shows
 * the entries in a grid. Each tap flips both the stored state and the entry's isHided flag, and
 * onPause broadcasts ACTION_APP_LAUNCHER_CHANGED once any tap has happened. It also records that
 * the screen was opened, which silences the hint in AppLauncherActivity.
 */
package com.calbevex.easytouch.pink;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.calbevex.assistivetouch.adapter.AppLauncherChooseAdapter;
import com.calbevex.assistivetouch.bean.AppLauncher;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppLauncherChooseActivity extends BaseActivity{
	private GridView gvApp;
	/**
	 * Set by any tap and never cleared, so after the first change every onPause sends the
	 * broadcast again.
	 */
	private boolean dataChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_launcher_choose);

		initUI();

		final List<ResolveInfo> resolveInfos = ApplicationUtils.getLaunchableApps(getApplicationContext());
		Collections.sort(resolveInfos, new Comparator<ResolveInfo>() {
			PackageManager pm = getPackageManager();
			// Compares only first label characters by code difference, e.g. "Mail" vs "Clock"
			// gives 'M' - 'C' = 10, so "Clock" comes first. Uppercase sorts before lowercase. An
			// empty or failing label counts as char 0 and sorts first. Labels with the same first
			// character keep their earlier relative order, because Collections.sort is stable.
			public int compare(ResolveInfo lhs, ResolveInfo rhs) {
				char lChar = 0;
				char rChar = 0;
				try{
					lChar = lhs.loadLabel(pm).charAt(0);
				}catch(Exception e){

				}
				try{
					rChar = rhs.loadLabel(pm).charAt(0);
				}catch(Exception e){

				}
				return lChar - rChar;
			}
		});

		ArrayList<ComponentName> hidedAppLaunchers = AssistiveTouchLogic.getInstance().queryHidedAppLaunchers(getApplicationContext());

		ArrayList<AppLauncher> appLaunchers = new ArrayList<AppLauncher>();
		for (ResolveInfo resolveInfo : resolveInfos) {
			String packageName = resolveInfo.activityInfo.packageName;
			String name = resolveInfo.activityInfo.name;

			AppLauncher appLauncher = new AppLauncher();
			appLauncher.resolveInfo = resolveInfo;
			appLauncher.isHided = false;

			// Scans every hidden entry for each app; a match needs both the package and the
			// activity class name to be equal.
			for (ComponentName componentName : hidedAppLaunchers) {
				if(componentName.getPackageName().equals(packageName)
						&&componentName.getClassName().equals(name)){
					appLauncher.isHided = true;
				}
			}
			appLaunchers.add(appLauncher);
		}

		AppLauncherChooseAdapter adapter = new AppLauncherChooseAdapter(getApplicationContext(),appLaunchers);
		gvApp.setAdapter(adapter);

		// Storing true here stops the hint toast in AppLauncherActivity.
		boolean hasEnterAppLauncherChoose = AndroidUtils.getSharedPreferencesBooleanValue(this, "open_app_launcher_choose_activity", false);
		if(!hasEnterAppLauncherChoose){
			AndroidUtils.setSharedPreferencesBooleanValue(this, "open_app_launcher_choose_activity", true);
		}
	}

	private void initUI(){
		gvApp=(GridView)findViewById(R.id.gv_app);
		gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dataChanged = true;
				AppLauncher appLauncher = (AppLauncher) parent.getItemAtPosition(position);
				// Storage is updated based on the old flag first; then the flag is flipped and the
				// grid redrawn to show the new state.
				if(appLauncher.isHided){
					AssistiveTouchLogic.getInstance().deleteHidedAppLauncher(getApplicationContext(), new ComponentName(appLauncher.resolveInfo.activityInfo.packageName, appLauncher.resolveInfo.activityInfo.name));
				}else{
					AssistiveTouchLogic.getInstance().saveHideAppLauncher(getApplicationContext(), new ComponentName(appLauncher.resolveInfo.activityInfo.packageName, appLauncher.resolveInfo.activityInfo.name));
				}
				appLauncher.isHided = appLauncher.isHided?false:true;
				BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
				adapter.notifyDataSetChanged();
			}
		});
	}

	protected void onPause() {
		super.onPause();
		// Several toggles in one visit lead to a single broadcast when the screen is left.
		if(dataChanged){
			sendBroadcast(new Intent(EasyTouchService.ACTION_APP_LAUNCHER_CHANGED));
		}
	}
}
