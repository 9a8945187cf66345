/*
 * Sends the app's channel, package name and version code to a remote endpoint. It sets the
 * "is_market_pass" preference to true when the JSON reply has status 200 and data.pass equal to 1.
 * Any other reply or failure leaves the flag as it was; this code never sets it to false.
 */
package com.calbevex.easytouch.pink.assistive;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.util.LibraryStub;
import com.calbevex.simpletools.common.log.DeviceInfo;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class MarketLogic {
	private static final String tag = MarketLogic.class.getSimpleName();
	/**
	 * Always returns true.
	 */
	public static boolean initialize(Context context) {
		//get channel information
		String channel = DeviceInfo.getChannel(context);
		return true;
	}

	public static void checkMarketPass(final Context context) {
		try {
			String packageName = context.getPackageName();
			// Stays 0 if the app's own package lookup fails.
			int versionCode = 0;
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Logger.log(tag, e);
				e.printStackTrace();
			}

			String channel = DeviceInfo.getChannel(context);
			LibraryStub lStub = new LibraryStub();
			RequestParams params = new RequestParams();
			params.put("channel", channel);
			params.put("package_name", packageName);
			params.put("version_code", String.valueOf(versionCode));
			String rs = lStub.post("http://market.example:8080/data/querywhethermarketpass", params);
			// A null or blank reply, or the literal text "null", is ignored without parsing.
			if (rs!=null && !rs.trim().equals("") && !rs.trim().equals("null")) {
				try {
					JSONObject obj = new JSONObject(rs);
					int status = obj.getInt("status");
					if (status==200) {
						JSONObject data = obj.getJSONObject("data");
						int pass = data.getInt("pass");
						if (pass==1) {
							PreferenceHelper.putBoolean("is_market_pass", true);
						}
					}
				} catch (JSONException e) {
					Logger.log(tag, e);
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Logger.log(tag, e);
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
	}
}
