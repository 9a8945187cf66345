package com.calbevex.easytouch.pink.bean;

import android.content.pm.ResolveInfo;

/**
 * A launchable app in the app lists: its launcher entry, its label, the lower-case pinyin of the
 * label and its initials (for search and the letter index), and whether it is chosen.
 */
public final class AppInfo {
	public ResolveInfo resolveInfo;
	public String title;
	public String pinyin;
	public String pinyinInitials;
	public boolean selected;
}
