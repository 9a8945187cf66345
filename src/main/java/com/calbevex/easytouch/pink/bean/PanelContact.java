package com.calbevex.easytouch.pink.bean;

/**
 * A contact placed in a panel slot: panel is 0, 1 or 2, slot the position in that panel, and
 * version the contact data version stored with it.
 */
public final class PanelContact {
	public int contactId;
	public int version;
	public int panel;
	public int slot;
}
