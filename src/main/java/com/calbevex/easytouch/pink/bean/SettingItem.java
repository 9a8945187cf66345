package com.calbevex.easytouch.pink.bean;

/**
 * One slot of the settings panel: position is the slot (1 to 8), value the stored setting kind
 * (0 for an empty slot).
 */
public final class SettingItem {
	public int position;
	public int value;
}
