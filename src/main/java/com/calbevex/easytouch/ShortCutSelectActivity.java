/*
 * Loads the shortcut providers on a worker thread and shows them in a grid; a tap starts the
 * chosen provider's ACTION_CREATE_SHORTCUT screen for a result. The returned intent, name and icon
 * are stored through MainPanelLogic, the slot bean from the calling intent is saved under the
 * given panel, and broadcasts refresh the icon and reopen the main custom panel. The saved flag
 * tells onDestroy whether to bring the float button back.
 */
package com.calbevex.easytouch;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.AppItemAdapter;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.bean.AppInfo;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a launcher shortcut into a main panel slot: lists the apps that offer shortcuts, opens the
 * chosen app's shortcut screen, and stores the shortcut it returns under the slot key ("index"
 * extra, "<panel>_<type>") with the slot set to the shortcut action.
 */
public class ShortCutSelectActivity extends BaseActivity {

	private static final String TAG = "ShortCutSelectActivity";
	private static final int REQUEST_SHORTCUT = 1115;
	/**
	 * Set only after a shortcut was stored; onDestroy reads it to skip showing the float button,
	 * since the reopened panel takes over.
	 */
	private boolean saved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_select);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.str_shortcut);
		final GridView gridView = (GridView) findViewById(R.id.gv_app);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
				// An explicit component aims the request at the chosen app's shortcut screen only;
				// if it cannot start, the error is logged and the grid stays open.
				intent.setComponent(new ComponentName(appInfo.resolveInfo.activityInfo.packageName,
						appInfo.resolveInfo.activityInfo.name));
				try {
					startActivityForResult(intent, REQUEST_SHORTCUT);
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}
			}
		});
		// The package query can be slow, so it runs off the UI thread; only the view changes go
		// back through runOnUiThread.
		new Thread() {
			public void run() {
				PackageManager pm = getPackageManager();
				List<ResolveInfo> infos = pm.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
				final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
				for (ResolveInfo info : infos) {
					AppInfo appInfo = new AppInfo();
					appInfo.resolveInfo = info;
					appInfo.title = info.loadLabel(pm).toString();
					apps.add(appInfo);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progress).setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						gridView.setAdapter(new AppItemAdapter(getApplicationContext(), apps));
					}
				});
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, another request code or a missing result ends here with nothing stored.
		if (requestCode != REQUEST_SHORTCUT || resultCode != RESULT_OK || data == null) {
			return;
		}
		Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		// A result without the shortcut intent has nothing to launch, so the slot is left
		// unchanged.
		if (shortcut == null) {
			return;
		}
		Intent request = getIntent();
		QuickAction bean = (QuickAction) request.getSerializableExtra("main_panel_bean");
		int panel = request.getIntExtra("panel", 0);
		String index = request.getStringExtra("index");
		// The shortcut intent is kept as the string toUri(0) gives, next to its name and a bitmap
		// icon.
		MainPanelLogic.setIntentShortcut(getApplicationContext(), index, name, shortcut.toUri(0), loadIcon(data));
		bean.position = QuickAction.ACTION_START_GROUP;
		MainPanelLogic.getInstance().savePanelItem(panel, bean);
		PreferenceHelper.putBoolean("type_shortcut", true);
		// Marked before finish so onDestroy does not also send the show-float-button broadcast.
		saved = true;
		sendBroadcast(new Intent(EasyTouchService.ACTION_SETTING_ICON_CHANGE));
		Intent panelIntent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
		panelIntent.putExtra("panel_id", R.id.lay_main_custom);
		sendBroadcast(panelIntent);
		finish();
	}

	/** The shortcut's bitmap, or its icon resource drawn into a bitmap. */
	private Bitmap loadIcon(Intent data) {
		Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		if (icon != null) {
			return icon;
		}
		Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		Drawable drawable = null;
		// A provider may send a resource reference instead of a bitmap; it is resolved in that
		// package's resources.
		if (extra instanceof Intent.ShortcutIconResource) {
			Intent.ShortcutIconResource res = (Intent.ShortcutIconResource) extra;
			try {
				Resources resources = getPackageManager().getResourcesForApplication(res.packageName);
				// With no type or package given, getIdentifier needs the full package:type/name
				// form; an unknown name gives 0, getDrawable then throws, and the default icon is
				// used.
				drawable = resources.getDrawable(resources.getIdentifier(res.resourceName, null, null));
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
		if (drawable == null) {
			drawable = getResources().getDrawable(R.drawable.ic_launcher_default);
		}
		// Drawables without a natural size report -1; Math.max keeps the bitmap at least 1 by 1,
		// since createBitmap rejects sizes below 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The panel dialog left the float button hidden for this screen.
		if (!saved) {
			sendBroadcast(new Intent(EasyTouchService.ACTION_SHOW_FLOATBUTTON));
		}
	}
}
