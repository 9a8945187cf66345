package com.calbevex.easytouch.pink.bean;

/**
 * A recommended app of the recommendation page: the tile shows name and the icon at iconPath; a
 * tap reports id and opens url.
 */
public final class RecommendApp {
	public int id;
	public String name;
	public String iconPath;
	public String url;
}
