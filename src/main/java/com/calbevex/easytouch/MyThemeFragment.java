/*
 * Lists the installed themes in a grid and marks the one in use. A tap switches to a theme and a
 * long press offers to uninstall it. refreshThemes reloads the list from ThemeManager and keeps
 * one ThemeAdapter, reusing it on later calls. It runs when the activity is created, on start and
 * each time the fragment is shown again, so the grid follows themes added or removed elsewhere.
 * themeGrid must be set by initViews before any refresh.
 */
package com.calbevex.easytouch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.config.SettingsUtil;
import com.calbevex.easytouch.pink.theme.ThemeManager;
import com.calbevex.simpletools.common.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class MyThemeFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private GridView themeGrid;
	Context context;
	public Handler handler = new ThemeHandler(this);
	ThemeAdapter themeAdapter;

	/**
	 * Finds where the current theme sits in the list; if it is not there, the selection falls back
	 * to 0. Returns the list it displayed.
	 */
	final ArrayList<String> refreshThemes() {

		ThemeManager.getInstance();
		String usedTheme = ThemeManager.getCurrentTheme(getAppContext());

		ThemeManager.getInstance();
		ArrayList<String> themes = ThemeManager.getThemes(getAppContext());
		int selIndex = 0;
		for (int i = 0; i < themes.size(); i++) {
			if (themes.get(i).equals(usedTheme)) {
				selIndex = i;
				break;
			}
		}
		// The first call creates and attaches the adapter; later calls only swap its data.
		if (themeAdapter == null) {
			themeAdapter = new ThemeAdapter(this, themes);
			themeGrid.setAdapter(themeAdapter);
		} else {
			themeAdapter.setThemes(themes);
		}

		themeAdapter.setSelection(selIndex);

		themeAdapter.notifyDataSetChanged();
		return themes;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_my_theme;
	}

	@Override
	protected final void initViews() {
		context = getAppContext();
		themeGrid = (GridView) rootView.findViewById(R.id.gv_my_themes);
		themeGrid.setOnItemClickListener(this);
		themeGrid.setOnItemLongClickListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshThemes();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshThemes();
		}

	}

	/**
	 * Saves the tapped package name as the current theme and moves the highlight at once. It then
	 * calls SettingsUtil.notifyThemeChanged and EasyTouchService.reload.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		String themePackageName = (String) parent.getItemAtPosition(position);

		ThemeManager.getInstance();
		ThemeManager.setCurrentTheme(getAppContext(), themePackageName);
		themeAdapter.setSelection(position);
		themeAdapter.notifyDataSetChanged();
		SettingsUtil.getInstance();
		SettingsUtil.notifyThemeChanged(getAppContext());
		EasyTouchService.reload(getAppContext());
		

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String themePackageName = (String) parent.getItemAtPosition(position);

		ThemeManager.getInstance();
		ThemeManager.getCurrentTheme(getAppContext());
		// The app's own package is the built-in theme. Any other name is matched against the
		// installed applications, and an uninstall screen is started for the match.
		if (!themePackageName.equals(getAppContext().getPackageName())) {

			List<ApplicationInfo> apps = getAppContext().getPackageManager()
					.getInstalledApplications(0);
			for (int i = 0; i < apps.size(); i++) {
				ApplicationInfo ai = apps.get(i);
				String rebackPkgName = ai.packageName;

				if (rebackPkgName.equals(themePackageName)) {
					Intent intent = IntentUtils.getUninstallIntent(rebackPkgName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}
		} else {
			// the built-in theme cannot be removed
			Toast.makeText(getAppContext(), R.string.toast_error_delete_theme,
					Toast.LENGTH_SHORT).show();
		}

		// Returning true marks the long press as handled, so no item click follows it.
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshThemes();
	}
}
