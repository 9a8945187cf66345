/*
 * Holder of display text, an icon and an Intent; both strings start empty, not null.
 */
package com.calbevex.easytouch.pink.bean;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public final class LaunchItem {
	
	public String title = "";
	public String subtitle = "";
	
	public Drawable icon;
	public Intent intent;
}
