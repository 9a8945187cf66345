package com.calbevex.easytouch.pink.bean;

/**
 * One push message as the push service delivers it. action is go_app, go_activity (activityName),
 * go_url (url), go_custom or go_mascot (customData); validTime is in seconds.
 */
public final class PushMessage {
	public String messageId;
	public String title;
	public String content;
	public String action;
	public String activityName;
	public String url;
	public String customData;
	public String smallIcon;
	public String barIcon;
	public String validTime;
}
