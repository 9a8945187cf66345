package com.calbevex.easytouch.pink.bean;

import java.io.Serializable;

/**
 * One icon pack of the theme editor's icon list. The no-argument form is the blank entry that
 * stands for the default icons. nextPage is the server's weight of the icon; the last icon's value
 * is the "begin" of the next page. status 6 means downloading.
 */
public class IconInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String packageName = "";
    public int versionCode;
    public String title = "";
    public String downloadCount = "";
    public String iconUrl = "";
    public String downloadUrl = "";
    public String coverUrl = "";
    public int nextPage;
    public String superscriptUrl = "";
    public String diff = "";
    public String baseUrl = "";
    public String changelog = "";
    public String author = "";
    public String authorHome = "";
    public String officialName = "";
    public String officialHome = "";
    public String panelUrl = "";
    public int status;

    public IconInfo() {
    }

    public IconInfo(int id, String packageName, int versionCode, String title, String downloadCount,
                    String iconUrl, String downloadUrl, String coverUrl, int nextPage,
                    String superscriptUrl, String diff, String baseUrl, String changelog, String author,
                    String authorHome, String officialName, String officialHome, String panelUrl) {
        this.id = id;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.title = title;
        this.downloadCount = downloadCount;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.coverUrl = coverUrl;
        this.nextPage = nextPage;
        this.superscriptUrl = superscriptUrl;
        this.diff = diff;
        this.baseUrl = baseUrl;
        this.changelog = changelog;
        this.author = author;
        this.authorHome = authorHome;
        this.officialName = officialName;
        this.officialHome = officialHome;
        this.panelUrl = panelUrl;
    }
}
