/*
 * Reads a JSON description of a mascot window into public fields: a title, a text, an image, a
 * list of buttons and an animation description. The constructor and download walk the same layout:
 * a top-level "object" string, plus a "window" whose "head" holds the title and whose "body" array
 * holds entries keyed "p", "img" or "button", dispatched through firstKey. download also hands the
 * raw JSON to ThemeManager and schedules fetching of the files named in it. A JSONException is
 * logged and ends parsing, keeping whatever was set before it.
 */
package com.calbevex.easytouch.pink.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MascotBean {
	public String title;
	public String text;
	/**
	 * Built from the "object" string by the constructor; null when that key is absent.
	 */
	PushGifBean resource;
	/**
	 * One entry per "button" element, in body order; it starts as an empty list, so it stays empty
	 * after an early return.
	 */
	public ArrayList<MascotButtonBean> buttons = new ArrayList<MascotButtonBean>();
	public PushImageBean image;
	private static final String logTag = "MascotBean";

	public MascotBean() {

	}

	@SuppressLint("NewApi")
	public MascotBean(Context context, String jsonStr) {
		if (jsonStr == null || jsonStr.trim().equals("")
				|| jsonStr.trim().equals("null")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			String resourcestr = null;
			if (json.has("object")) {
				resourcestr = json.getString("object");
				if (resourcestr != null) {
					resource = new PushGifBean(resourcestr);
				}
			}
			if (json.has("window")) {
				JSONObject window = json.getJSONObject("window");
				if (window != null) {
					if (window.has("head")) {
						JSONObject head = window.getJSONObject("head");
						if (head != null) {
							if (head.has("title")) {
								String titleStr = head.getString("title");
								// An empty title is skipped, so title stays null rather than
								// becoming "".
								if (!titleStr.isEmpty()) {
									title = titleStr;
								}
							}
						}
					}
					// getJSONArray throws when "body" is missing, which ends parsing but keeps the
					// title and resource already set.
					JSONArray body = window.getJSONArray("body");
					if (body != null) {
						int size = body.length();
						for (int i = 0; i < size; i++) {
							JSONObject obj = body.getJSONObject(i);
							// Only the first key of each entry counts, e.g. {"p":{"text":"hi"}}
							// sets text to "hi"; a later "p" or "img" entry overwrites an earlier
							// one.
							String key = firstKey(obj);
							if (key == null) {
								continue;
							}
							if (key.equals("p")) {// text
								String textStr = obj.getJSONObject(key).getString("text");
								if (!textStr.isEmpty()) {
									text = textStr;
								}
							} else if (key.equals("img")) {
								if (obj.getJSONObject(key).toString() != null) {
									image = new PushImageBean(obj
											.getJSONObject(key).toString());
								}
							} else if (key.equals("button")) {
								if (obj.getJSONObject(key).toString() != null) {
									String button = obj.getJSONObject(key)
											.toString();
									if (button != null) {
										buttons.add(new MascotButtonBean(
												context, button));
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(logTag, e);
		}

	}

	/**
	 * Unlike the constructor, this requires "object", "window" and "head" to be present. It keeps
	 * the img entry as raw JSON text and appends buttons to the current list instead of replacing
	 * it.
	 */
	@SuppressLint("NewApi")
	public final void download(Context context, String jsonStr, String dpath) {
		if (jsonStr == null || jsonStr.trim().equals("")
				|| jsonStr.trim().equals("null")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			String resourcestr = json.getString("object");
			if (resourcestr != null) {
				JSONObject window = json.getJSONObject("window");
				if (window != null) {
					JSONObject head = window.getJSONObject("head");
					String image_text = null;
					if (head != null) {
						String titleStr = head.getString("title");
						if (!titleStr.isEmpty()) {
							title = titleStr;
						}
					}
					JSONArray body = window.getJSONArray("body");
					if (body != null) {
						int size = body.length();
						for (int i = 0; i < size; i++) {
							JSONObject obj = body.getJSONObject(i);
							String key = firstKey(obj);
							if (key == null) {
								continue;
							}
							if (key.equals("p")) {// text
								String textStr = obj.getJSONObject(key).getString("text");
								if (!textStr.isEmpty()) {
									text = textStr;
								}
							} else if (key.equals("img")) {
								if (obj.getJSONObject(key).toString() != null) {
									image_text = obj.getJSONObject(key)
											.toString();
								}
							} else if (key.equals("button")) {
								if (obj.getJSONObject(key).toString() != null) {
									String button = obj.getJSONObject(key)
											.toString();
									if (button != null) {
										buttons.add(new MascotButtonBean(
												context, button));
									}
								}
							}
						}
						// Reached only when the body loop finished without a JSONException.
						ThemeManager.getInstance().saveMascotData(jsonStr);
						PushGifBean gifbean = new PushGifBean(resourcestr);
						String name = gifbean.gifName;
						String md5 = gifbean.gifExtra;
						// An img entry's "src" and "md5" replace gifName and gifExtra, e.g.
						// {"src":"a","md5":"b"} gives "a" and "b". If either key is missing, or
						// either value is empty, the original values stay.
						if (!TextUtils.isEmpty(image_text)) {
							try {
								JSONObject json_img = new JSONObject(image_text);
								String src = json_img.getString("src");
								md5 = json_img.getString("md5");
								name = src;
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (!name.isEmpty() && !md5.isEmpty()) {
								gifbean.gifName = name;
								gifbean.gifExtra = md5;
							}
						}
						// File names append ".gif" to the open and close md5 fields and ".png" to
						// gifExtra, so a gifExtra of "b" becomes "b.png".
						PushGifBean.scheduleGifUpdate(
										context,
										gifbean.openSrc,
										gifbean.openMd5 + ".gif",
										gifbean.closeSrc,
										gifbean.closeMd5 + ".gif",
										gifbean.gifName, gifbean.gifExtra
												+ ".png", dpath);
					}
				}
			}
		} catch (JSONException e) {
			Logger.error(logTag,  e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the iterator's first key, or null for an empty object, which the body loops skip.
	 */
	private static String firstKey(JSONObject json) {
		for (@SuppressWarnings("unchecked")
		Iterator<String> iterator = json.keys(); iterator.hasNext();) {
			String key = iterator.next();
			return key;
		}
		return null;
	}
}
