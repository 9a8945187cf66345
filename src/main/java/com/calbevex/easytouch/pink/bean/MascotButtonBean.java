/*
 * Converts one button's JSON into its text and a single click action: actionType holds one of the
 * ACTION_ codes, and the string fields hold what that action needs. The onclick object is checked
 * in priority order: close without open, then open by package, by store, or by plain url.
 */
package com.calbevex.easytouch.pink.bean;

import android.content.Context;

import com.calbevex.simpletools.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class MascotButtonBean {
	/**
	 * With no onclick object, actionType keeps its default 0, which equals ACTION_CLOSE.
	 */
	public static final int ACTION_CLOSE = 0;
	public static final int ACTION_OPEN_OUTER_APP_BY_INTENT = 1;
	public static final int ACTION_GOTO_URL = 2;
	public static final int ACTION_OPEN_MARKET = 3;
	public static final int ACTION_OPEN_OWN_ACTIVITY = 4;
	public static final int ACTION_OPEN_OWN_MAIN_ACTIVITY = 5;
	public String text;
	public String url;
	public String packageName;
	public String activityName;
	public int actionType;
	public String fallbackUrl;
	public String hid;
	private static final String logTag = "MascotButtonBean";

	public MascotButtonBean(Context context, String buttonjson) {
		if (buttonjson == null || buttonjson.trim().equals("")
				|| buttonjson.trim().equals("null")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(buttonjson);
			if (json.has("text")) {
				String str = json.getString("text");
				if (str != null) {
					text = new String(str);
				}
			}
			if (json.has("onclick")) {
				JSONObject onclick = json.getJSONObject("onclick");
				if (onclick != null) {
					// close counts only when there is no open; with neither key, actionType
					// becomes -1.
					if (onclick.has("close") && !onclick.has("open")) {
						actionType = ACTION_CLOSE;
					} else if (onclick.has("open")) {
						JSONObject open = onclick.getJSONObject("open");
						// Plain url is chosen only when url exists and none of package, activity
						// or hid is non-empty, e.g. {"url":"u"} gives ACTION_GOTO_URL with url
						// "u". Anything else goes to the package and store checks below.
						if ((open.has("package") && !open.getString("package")
								.isEmpty())
								|| (open.has("activity") && !open.getString(
										"activity").isEmpty())
							|| (open.has("hid") && !open.getString("hid")
										.isEmpty()) || !open.has("url")) {
							// The match against the context's own package name comes first: with a
							// non-empty "activity" it gives ACTION_OPEN_OWN_ACTIVITY, and without
							// one it gives ACTION_OPEN_OWN_MAIN_ACTIVITY.
							if (open.has("package")
									&& context.getPackageName().equals(
											open.getString("package"))) {
								packageName = open.getString("package");
								if (open.has("activity")
										&& !open.getString("activity")
												.isEmpty()) {
									activityName = open.getString("activity");
									actionType = ACTION_OPEN_OWN_ACTIVITY;
								} else {
									actionType = ACTION_OPEN_OWN_MAIN_ACTIVITY;
								}
							} else if (open.has("package")
									&& !context.getPackageName().equals(
											open.getString("package"))) {
								packageName = open.getString("package");
								// fallbackUrl and hid are set only as a pair, when both keys
								// exist; e.g. {"package":"p","hid":"h","url":"u"} gives
								// fallbackUrl "u" and hid "h".
								if (open.has("hid") && open.has("url")) {
									fallbackUrl = open.getString("url");
									hid = open.getString("hid");
								}
								actionType = ACTION_OPEN_OUTER_APP_BY_INTENT;
							} else {
								// Without a package, only a store key yields an action; otherwise
								// actionType keeps its default.
								if (open.has("store")) {
									packageName = open.getString("store");
									actionType = ACTION_OPEN_MARKET;
								}
							}
						} else {
							url = open.getString("url");
							actionType = ACTION_GOTO_URL;
						}
					} else {
						actionType = -1;
					}
				}
			}
		} catch (JSONException e) {
			Logger.error(logTag,  e);
			e.printStackTrace();
		}
	}
}
