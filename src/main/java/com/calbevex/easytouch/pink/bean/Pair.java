/*
 * Plain holder of two public strings; unlike StringPair it defines no equality.
 */
package com.calbevex.easytouch.pink.bean;

public final class Pair {
	public String first;
	public String second;
}
