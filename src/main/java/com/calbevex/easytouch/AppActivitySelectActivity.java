/*
 * Lets the user pick a launchable app from a grid and stores it as a custom notification-panel
 * entry. onCreate sets up the tap handler and shows the "title" extra. It then loads the launcher
 * activities on a background thread and hands them to the grid on the UI thread, hiding the
 * progress view at the same moment. AppItemAdapter draws each ResolveInfo's label and icon. A tap
 * saves a NotificationItem for the chosen component, broadcasts
 * CustomNotificationPanel.ACTION_CUSTOM_CHANGED and closes the screen.
 */
package com.calbevex.easytouch;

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

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.NotificationItem;
import com.calbevex.easytouch.pink.notify.CustomNotificationPanel;
import com.calbevex.simpletools.common.BaseActivity;

import java.util.List;

public class AppActivitySelectActivity extends BaseActivity {

	private GridView appGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_select);

		appGridView = (GridView) findViewById(R.id.gv_app);

		appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps do nothing unless the launching intent carried request 1003. When the extra
				// is absent, the default of -1 fails the check, so nothing is saved and the screen
				// stays open.
				int requsetCode = getIntent().getIntExtra("request", -1);
				if (requsetCode == 1003) {
					ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);

					Intent intent = getIntent();
					NotificationItem notifcationItem = new NotificationItem();
					// The slot number comes from the caller's "position" extra and falls back to
					// 0. The kind is fixed at 100 for every entry picked here.
					notifcationItem.type = intent.getIntExtra("position", 0);
					notifcationItem.kind = 100;
					notifcationItem.packageName = resolveInfo.activityInfo.packageName;
					notifcationItem.className = resolveInfo.activityInfo.name;
					CustomNotificationPanel.saveItem(getApplicationContext(), notifcationItem);

					// The broadcast goes out only after saveItem, so receivers that reload the
					// panel items already see the new entry.
					Intent broadcastIntent = new Intent(CustomNotificationPanel.ACTION_CUSTOM_CHANGED);
					sendBroadcast(broadcastIntent);
					finish();
				}
			}
		});

		String title = getIntent().getStringExtra("title");
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);

		// The package query runs off the main thread. The adapter and visibility changes go back
		// through runOnUiThread because views may only be touched on the UI thread.
		new Thread() {
			public void run() {
				final List<ResolveInfo> resolveInfos = queryLauncherActivities(getApplicationContext());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progress).setVisibility(View.GONE);
						appGridView.setVisibility(View.VISIBLE);
						appGridView.setAdapter(new AppItemAdapter(resolveInfos));
					}
				});
			}
		}.start();
	}

	/**
	 * Returns every activity that answers a MAIN intent with the LAUNCHER category, which means
	 * the apps that show on the home screen. Flags 0 adds no extra filtering.
	 */
	public static List<ResolveInfo> queryLauncherActivities(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> mApps = pm.queryIntentActivities(mainIntent, 0);

		return mApps;
	}

	public final class AppItemAdapter extends BaseAdapter {
		private List<ResolveInfo> resolveInfos;

		public AppItemAdapter(List<ResolveInfo> resolveInfos) {
			this.resolveInfos = resolveInfos;
		}

		@Override
		public final int getCount() {
			return resolveInfos.size();
		}

		@Override
		public final Object getItem(int position) {
			return resolveInfos.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return R.layout.item_app_select;
		}

		/**
		 * Taken from the parent's context on the first getView call and reused for every later
		 * label and icon load.
		 */
		private PackageManager packageManager;

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			if (packageManager == null) {
				packageManager = context.getPackageManager();
			}

			// Reuses a recycled row when the grid supplies one and inflates a new row only when it
			// does not.
			if (convertView == null) { //缓存convertView
				convertView = LayoutInflater.from(context).inflate(R.layout.item_app_select, null);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView name = (TextView) convertView.findViewById(R.id.tv_name);

			ResolveInfo resolveInfo = resolveInfos.get(position);
			name.setText(resolveInfo.loadLabel(packageManager));
			icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
			return convertView;
		}

	}

}
