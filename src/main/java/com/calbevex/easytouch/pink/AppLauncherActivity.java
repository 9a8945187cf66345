/*
 * Shows a searchable grid of launchable apps taken from EasyTouchService's static appLaunchers
 * list, which this screen reads but never fills. onStart polls on a background thread until
 * EasyTouchService.isLoadedApps is true, then builds the adapter from a copy of that list on the
 * UI thread. Typing filters entries by prefix match on their searchKeywrod. A tap launches the
 * app, a long press opens its settings page, and the single menu item opens
 * AppLauncherChooseActivity. Backgrounds, icons and the grid selector come from ThemeLogic.
 */
package com.calbevex.easytouch.pink;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbevex.assistivetouch.adapter.AppLauncherAdapter;
import com.calbevex.assistivetouch.bean.AppLauncher;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.assistivetouch.utils.FontConversion;
import com.calbevex.assistivetouch.utils.PinyinToolkit;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.common.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppLauncherActivity extends BaseActivity{
	private GridView gvApp;
	private EditText etSearchApp;

	/**
	 * When true, the next onStart reloads the grid. Loading sets it to false, and opening the
	 * hide-apps screen sets it back to true, so the grid is rebuilt on return.
	 */
	private boolean onStartLoadAppLauncher = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_launcher);
		initUI();

		// The hint toast keeps appearing until AppLauncherChooseActivity stores true under this
		// key, which happens the first time that screen is opened.
		boolean hasEnterAppLauncherChoose = AndroidUtils.getSharedPreferencesBooleanValue(this, "open_app_launcher_choose_activity", false);
		if(!hasEnterAppLauncherChoose){
			Toast.makeText(this, R.string.tips_open_app_launcher_choose, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(onStartLoadAppLauncher){
			onStartLoadAppLauncher = false;
			// The spinner stays visible and the grid INVISIBLE until the loader thread posts back.
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
			gvApp.setVisibility(View.INVISIBLE);

			new Thread(){
				public void run() {
					// Checks the service's flag every 30 ms with no timeout, so this thread keeps
					// running until loading finishes.
					while(!EasyTouchService.isLoadedApps){
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.progress).setVisibility(View.GONE);
							gvApp.setVisibility(View.VISIBLE);

							// The adapter gets a new list, so later additions or removals in the
							// service's list do not change the list this adapter holds.
							List<AppLauncher> appLaunchers = new ArrayList<AppLauncher>();
							appLaunchers.addAll(EasyTouchService.appLaunchers);
							gvApp.setAdapter(new AppLauncherAdapter(AppLauncherActivity.this,appLaunchers));
						}
					});
				};
			}.start();
		}
	}
	private void initUI(){
		gvApp=(GridView)findViewById(R.id.gv_app);
		etSearchApp=(EditText)findViewById(R.id.et_search_app);

		etSearchApp.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
			// The keyword is trimmed, passed through FontConversion.complToSimple and
			// PinyinToolkit.cn2Pinyin, then lowercased, so it can be compared with each launcher's
			// searchKeywrod.
			String searchKeywrod = PinyinToolkit.cn2Pinyin(FontConversion.complToSimple(s.toString().trim())).toLowerCase();
			// A keyword that StringUtils.isNull rejects keeps only apps whose searchKeywrod starts
			// with it, e.g. "we" keeps "weather" but not "sweep"; otherwise the full service list
			// is restored.
			if(!StringUtils.isNull(searchKeywrod)){
				ArrayList<AppLauncher> targetAppLaunchers = new ArrayList<AppLauncher>();
				for (AppLauncher appLauncher : EasyTouchService.appLaunchers) {
					if(appLauncher.searchKeywrod.startsWith(searchKeywrod)){
						targetAppLaunchers.add(appLauncher);
					}
				}
				// The adapter is null until the loader thread has set it, so text typed before
				// loading finishes filters nothing.
				AppLauncherAdapter adapter = (AppLauncherAdapter) gvApp.getAdapter();
				if(adapter != null)
					adapter.setAppLaunchers(targetAppLaunchers);
			}else{
				AppLauncherAdapter adapter = (AppLauncherAdapter) gvApp.getAdapter();
				if(adapter != null)
					adapter.setAppLaunchers(EasyTouchService.appLaunchers);
			}

			}
		});

		gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try{
					AppLauncher appLauncher = (AppLauncher) parent.getItemAtPosition(position);
					Intent intent=new Intent();
					// Starts that exact activity by explicit component. RESULT_OK is set and the
					// screen closed only if startActivity did not throw.
					intent.setComponent( new ComponentName(appLauncher.resolveInfo.activityInfo.packageName, appLauncher.resolveInfo.activityInfo.name ));
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				}catch(SecurityException e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.error_security_exception), Toast.LENGTH_LONG).show();
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.error_starting_activity_unknow), Toast.LENGTH_LONG).show();
				}
			}
		});

		gvApp.setLongClickable(true);
		gvApp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				AppLauncher appLauncher = (AppLauncher) parent.getItemAtPosition(position);
				// Opens the settings page for the app's package through the intent
				// ApplicationUtils builds; returning true consumes the long press so the item
				// click does not also fire.
				Intent intent = ApplicationUtils.getApplicationSettingIntent(appLauncher.resolveInfo.activityInfo.packageName);
				try{
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				}catch(SecurityException e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.error_security_exception), Toast.LENGTH_LONG).show();
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.error_starting_activity_unknow), Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		ThemeLogic.setBackgroundDrawable(this, findViewById(R.id.lay),"bg_app_launcher");
		ThemeLogic.setBackgroundDrawable(this, findViewById(R.id.et_search_app),"selector_et_app_search");
		ThemeLogic.setImageDrawable(this, (ImageView)findViewById(R.id.ic_app_search), "ic_app_search");
		gvApp.setSelector(ThemeLogic.getInstance(this).getThemeDrawable(getApplicationContext(), "selector_grid_item_app_launcher"));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The item gets id 1, the value of sequence before its increment, which
		// onOptionsItemSelected matches in case 1.
		int groupId = 1;
		int sequence = 1;
		MenuItem menuItem = menu.add(groupId, sequence++, 1, getString(R.string.menu_hide_app));
		menuItem.setIcon(R.drawable.ic_hide_app);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Re-arms loading so onStart rebuilds the grid after the user returns from the
			// hide-apps screen.
			onStartLoadAppLauncher = true;
			startActivity(new Intent(getApplicationContext(), AppLauncherChooseActivity.class));
			break;
		default:
			break;
		}
		return true;
	}
}
