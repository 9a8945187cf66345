package com.calbevex.easytouch.pink.bean;

import java.io.Serializable;

/**
 * One theme of the theme shop, as the theme server lists it and as a push message carries it. It
 * travels in intents (preview, download broadcasts), so it is Serializable. status is the shop
 * state: 1 free, 2 bought, 3 installed, 4 update, 5 in use, 6 downloading.
 */
public class PushTheme implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    /** Identifies the theme: the folder and zip name under ThemeManager.getThemeDir(). */
    public String packageName;
    public int versionCode;
    public String name;
    public String downloadCount;
    public String iconUrl;
    public String downloadUrl;
    public String coverUrl;
    /** Sort weight; the weight of a page's last theme is the "begin" of the next page. */
    public int weight;
    public int star;
    public int price;
    public int discount;
    public int status;
    public String superscriptUrl;
    public String diff;
    public String baseUrl;
    public String changelog;
    public String author;
    public String authorHome;
    public String officialName;
    public String officialHome;
    public String panelUrl;
    public String searchUrl;

    public PushTheme(int id, String packageName, int versionCode, String name, String downloadCount,
                     String iconUrl, String downloadUrl, String coverUrl, int weight, int star, int price,
                     int discount, int status, String superscriptUrl, String diff, String baseUrl,
                     String changelog, String author, String authorHome, String officialName,
                     String officialHome, String panelUrl, String searchUrl) {
        this.id = id;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.name = name;
        this.downloadCount = downloadCount;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.coverUrl = coverUrl;
        this.weight = weight;
        this.star = star;
        this.price = price;
        this.discount = discount;
        this.status = status;
        this.superscriptUrl = superscriptUrl;
        this.diff = diff;
        this.baseUrl = baseUrl;
        this.changelog = changelog;
        this.author = author;
        this.authorHome = authorHome;
        this.officialName = officialName;
        this.officialHome = officialHome;
        this.panelUrl = panelUrl;
        this.searchUrl = searchUrl;
    }
}
