/*
 * Holder of a single public string value, with no behaviour.
 */
package com.calbevex.easytouch.pink.bean;

public final class Token {
	public String value;
}
