package com.calbevex.easytouch.pink.assistive;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.calbevex.easytouch.pink.bean.UpdateInfo;
import com.calbevex.easytouch.pink.ui.UpdateDialog;
import com.calbevex.easytouch.pink.util.LibraryStub;
import com.calbevex.simpletools.common.log.DeviceInfo;
import com.calbevex.simpletools.common.log.Logger;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Asks the update server for the newest version of this app. UPDATE_URL takes package_name,
 * version_code, language and channel, and answers {"status": 200, "versionCode", "versionName",
 * "apkName", "titles": [...], "descriptions": [...]}.
 */
public final class UpdateChecker {
	private static final String TAG = "UpdateChecker";
	static final String UPDATE_URL = "http://update.example:8080/data/version/querynewest";
	private static UpdateChecker instance;

	public static synchronized UpdateChecker getInstance() {
		if (instance == null) {
			instance = new UpdateChecker();
		}
		return instance;
	}

	/**
	 * Waits for the server, so it runs off the main thread. Returns null when the server cannot be
	 * asked or offers nothing newer than the installed version.
	 */
	public UpdateInfo checkUpdate(Context context) {
		int installedVersion;
		try {
			installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, e);
			return null;
		}
		LibraryStub support = new LibraryStub();
		support.prepare();
		RequestParams params = new RequestParams();
		params.put("package_name", context.getPackageName());
		params.put("version_code", String.valueOf(installedVersion));
		params.put("language", Locale.getDefault().getLanguage());
		params.put("channel", DeviceInfo.getChannel(context));
		String result = support.request(UPDATE_URL, params);
		if (result == null || result.trim().equals("")) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("status") != 200 || json.getInt("versionCode") <= installedVersion) {
				return null;
			}
			UpdateInfo info = new UpdateInfo();
			info.versionCode = json.getInt("versionCode");
			info.versionName = json.optString("versionName");
			info.apkName = json.optString("apkName");
			JSONArray titles = json.optJSONArray("titles");
			for (int i = 0; titles != null && i < titles.length(); i++) {
				info.titles.add(titles.getString(i));
			}
			JSONArray descriptions = json.optJSONArray("descriptions");
			for (int i = 0; descriptions != null && i < descriptions.length(); i++) {
				info.descriptions.add(descriptions.getString(i));
			}
			return info;
		} catch (JSONException e) {
			Logger.error(TAG, e);
			return null;
		}
	}

	/**
	 * Runs on the main thread. Nothing is shown once the activity is finishing.
	 */
	public static void showUpdateDialog(Context context, UpdateInfo info) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new UpdateDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar, info).show();
	}
}
