/*
 * Parses a JSON object with src and md5 keys and keeps them only together.
 */
package com.calbevex.easytouch.pink.bean;

import com.calbevex.simpletools.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushImageBean {
	private static final String TAG = PushImageBean.class.getSimpleName();
	private String src;
	private String md5;
	
	/**
	 * On a parse error or an empty value both fields stay null, never just one.
	 */
	public PushImageBean(String jsonStr){
		String src = null,md5 = null;
		try {
			JSONObject object = new JSONObject(jsonStr);
			src = object.getString("src");
			md5 = object.getString("md5");
		} catch (JSONException e) {
			Logger.logError(TAG, e);
			e.printStackTrace();
		}
		
		if (src != null && md5 != null && !src.isEmpty() && !md5.isEmpty()) {
			this.src = src;
			this.md5 = md5;
		}
	}
}
