/*
 * Plain holder of three public strings; it has no methods.
 */
package com.calbevex.easytouch.pink.bean;

public final class Config {
	
	public String first;
	public String second;
	public String third;
}
