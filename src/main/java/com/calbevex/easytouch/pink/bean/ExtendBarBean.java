package com.calbevex.easytouch.pink.bean;

/**
 * One slot of the extend bar: its index and the type stored as "Extend_bar_" + index.
 */
public final class ExtendBarBean {
	public int index;
	public int type;
}
