/*
 * Lets the user pick a launcher activity from a grid and stores it as an app shortcut in the
 * custom notification. onCreate builds the UI, then queries launcher activities on a background
 * thread and hands the list back to the UI thread, where the progress view is hidden and the grid
 * gets an Adapter. A tap only acts when the starting intent's request extra equals
 * REQUEST_NOTIFICATION_ITEM_APP; it then saves a NotificationItem for the intent's position,
 * broadcasts ACTION_CUSTOM_NOTIFICATION_CHANGED and finishes.
 */
package com.calbevex.easytouch.pink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.NotificationItem;
import com.calbevex.assistivetouch.notification.CustomNotification;
import com.calbevex.simpletools.common.BaseActivity;

import java.util.List;

public class AppActivitySelectActivity extends BaseActivity{
	private GridView gvApp;
	/**
	 * A caller must put this value in the "request" extra for grid taps to save anything; any
	 * other value, or a missing extra (read as -1), makes taps do nothing.
	 */
	public static final int REQUEST_NOTIFICATION_ITEM_APP = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_select);
		initUI();
		new Thread(){
			public void run() {
				// The PackageManager query runs off the UI thread; the grid is only touched inside
				// runOnUiThread because views may only be changed on the UI thread.
				final List<ResolveInfo> resolveInfos = getActivitys(getApplicationContext());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progress).setVisibility(View.GONE);
						gvApp.setVisibility(View.VISIBLE);
						gvApp.setAdapter(new Adapter(resolveInfos));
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
				if(request == REQUEST_NOTIFICATION_ITEM_APP){
					ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);
					// save application
					Intent intent = getIntent();
					NotificationItem notificationItem = new NotificationItem();
					// The notification slot comes from the caller's "position" extra and defaults
					// to 0 when it is absent.
					notificationItem.position = intent.getIntExtra("position", 0);
					notificationItem.type = 100;
					notificationItem.pkgName = resolveInfo.activityInfo.packageName;
					notificationItem.acName = resolveInfo.activityInfo.name;
					CustomNotification.saveAppShortcutNotificationItemAtPosition(getApplicationContext(), notificationItem);
					// Sent after the save, so a receiver that reloads notification items can read
					// the new entry.
					sendBroadcast(new Intent(CustomNotification.ACTION_CUSTOM_NOTIFICATION_CHANGED));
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
	 * Returns one entry per activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, so an app
	 * with two launcher activities appears twice; no sorting or de-duplication is done.
	 */
	public List<ResolveInfo> getActivitys(Context context) {
		 Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
	        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        PackageManager manager = context.getPackageManager();
	        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(launcherIntent,0);
	        return resolveInfos;
	}

	/**
	 * getItem returns the ResolveInfo itself, which the grid's click listener casts back to read
	 * the package and activity names.
	 */
	public class Adapter extends BaseAdapter{
		private List<ResolveInfo> resolveInfos;
		private PackageManager pm;
		public Adapter(List<ResolveInfo> applicationInfos) {
			resolveInfos = applicationInfos;
		}
		@Override
		public int getCount() {
			return resolveInfos.size();
		}
		@Override
		public Object getItem(int position) {
			return resolveInfos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 2130903067L;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			Context context = parent.getContext();
			// The PackageManager is fetched once from the first parent's context and reused for
			// every label and icon load.
			if(pm == null){
				pm = context.getPackageManager();
			}
			// A recycled row is reused as is; label and icon are set on every call so it shows the
			// app at the current position.
			if(converView == null){
				converView = LayoutInflater.from(context).inflate(R.layout.item_app_select, null);
			}
			ImageView ivIcon = (ImageView) converView.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) converView.findViewById(R.id.tv_name);
			ResolveInfo resolveInfo  = resolveInfos.get(position);
			tvName.setText(resolveInfo.loadLabel(pm));
			ivIcon.setImageDrawable(resolveInfo.loadIcon(pm));
			return converView;
		}
	}
}
