package com.calbevex.easytouch.pink.bean;

import java.util.ArrayList;

/**
 * A newer version offered by the update server: its version code and name, the apk's file name,
 * and the title lines and description lines of the update dialog.
 */
public final class UpdateInfo {
	public int versionCode;
	public String versionName;
	public String apkName;
	public ArrayList<String> titles = new ArrayList<String>();
	public ArrayList<String> descriptions = new ArrayList<String>();
}
