package com.calbevex.easytouch.pink.bean;

import android.graphics.drawable.Drawable;

/**
 * Tag of a favourites slot view: the slot (panel kind, page, position 1 to 9) and the app it
 * holds. An empty packageName marks an empty slot; "appRecommend" marks the try-luck slot.
 */
public final class AppTag {
	public int panel;
	public int page;
	public int position;
	public String packageName;
	public String className;
	public String label;
	public Drawable icon;
}
