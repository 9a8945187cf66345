/*
 * Shows installed launchable apps in a grid, one per package, and stores the picked package for
 * one of two callers chosen by the "request" extra. onCreate loads and sorts the apps on a
 * background thread and sets a FavorChooseAdapter on the UI thread. For REQUEST_FAVOR_CHOOSE, the
 * package is saved as a favorite under the "index" extra and an ACTION_OPEN_TOUCH broadcast
 * carries R.id.lay_favor. For REQUEST_TIME_APP_CHOOSE, the package is written to the "config"
 * preferences. Any other request ignores taps.
 */
package com.calbevex.easytouch.pink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.calbevex.assistivetouch.adapter.FavorChooseAdapter;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppSelectActivity extends BaseActivity{
	private GridView gvApp;
	public static final int REQUEST_FAVOR_CHOOSE = 1001;
	public static final int REQUEST_TIME_APP_CHOOSE = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_select);
		initUI();
		new Thread(){
			public void run() {
				final List<ApplicationInfo> applicationInfos = getInstalledLaunchableApps(getApplicationContext());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progress).setVisibility(View.GONE);
						gvApp.setVisibility(View.VISIBLE);
						gvApp.setAdapter(new FavorChooseAdapter(applicationInfos));
					}
				});
			};
		}.start();
	}

	private void initUI(){
		gvApp=(GridView)findViewById(R.id.gv_app);
		gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int request = getIntent().getIntExtra("request", -1);
				if(request == REQUEST_FAVOR_CHOOSE){
					ApplicationInfo applicationInfo = (ApplicationInfo) parent.getItemAtPosition(position);
					// The index defaults to 0 and is passed as its string form, e.g. index 3
					// becomes "3".
					int index = getIntent().getIntExtra("index", 0);
					AssistiveTouchLogic.saveFavoriteApp(getApplicationContext(), String.valueOf(index), applicationInfo.packageName, null);
					finish();
					// finish() only schedules closing, so the broadcast below still runs; it
					// carries R.id.lay_favor as panel_id.
					final Intent intent = new Intent(EasyTouchService.ACTION_OPEN_TOUCH);
					intent.putExtra("panel_id", R.id.lay_favor);
					sendBroadcast(intent);
				}else if(request == REQUEST_TIME_APP_CHOOSE){
					ApplicationInfo applicationInfo = (ApplicationInfo) parent.getItemAtPosition(position);
					SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
					// commit() stores the value synchronously before the screen closes.
					sharedPreferences.edit().putString("time_app_package_name", applicationInfo.packageName).commit();
					finish();
				}
			}
		});

		// title
		String title = getIntent().getStringExtra("title");
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}

	/**
	 * Keeps only the first ResolveInfo of each package, so an app with several launcher activities
	 * appears once. The duplicate check is a linear scan over the apps kept so far. A package that
	 * cannot be found by getApplicationInfo is logged and skipped.
	 */
	public List<ApplicationInfo> getInstalledLaunchableApps(Context context) {
		 Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
	        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        PackageManager manager = context.getPackageManager();
	        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(launcherIntent,0);
	        List<ApplicationInfo> applicationInfos = new ArrayList<ApplicationInfo>();
	        for (int i = 0,count = resolveInfos.size(); i < count; i++) {
	        	ResolveInfo resolveInfo = resolveInfos.get(i);
	        	String packageName = resolveInfo.activityInfo.packageName;
	        	boolean isExisted = false;
	        	for (ApplicationInfo applicationInfo : applicationInfos) {
	        		if(applicationInfo.packageName.equals(packageName)){
	        			isExisted = true;
	        			break;
	        		}
	        	}
	        	if(isExisted){
	        		continue;
	        	}
	        	try{
		        	ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 0);
	        		applicationInfos.add(applicationInfo);
	        	}catch(PackageManager.NameNotFoundException e){
	        		e.printStackTrace();
	        	}
			}
	        // Sorted by first label character only, e.g. "Notes" ('N') before "maps" ('m') because
	        // uppercase letters have smaller codes. An empty label counts as 0 and sorts first.
	        Collections.sort(applicationInfos, new Comparator<ApplicationInfo>() {
				@Override
				public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
					// Both labels are loaded again on every comparison.
					PackageManager pm = getPackageManager();
					String lLabel = lhs.loadLabel(pm).toString();
					String rLabel = rhs.loadLabel(pm).toString();
					char lChar = 0;
					char rChar = 0;
					if(lLabel.length() > 0)
						lChar = lLabel.charAt(0);
					if(rLabel.length() > 0)
						rChar = rLabel.charAt(0);
					return lChar - rChar;
				}
			});
	        return applicationInfos;
	}
}
