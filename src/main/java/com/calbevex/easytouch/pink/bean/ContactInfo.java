package com.calbevex.easytouch.pink.bean;

/**
 * A contact as the panels and lists show it: its contact id, display name, the number it was
 * reached at (recent contacts) and the version of its data, which tells when its photo or name
 * has to be read again.
 */
public final class ContactInfo {
	public int contactId;
	public String name;
	public String number;
	public int version;
}
