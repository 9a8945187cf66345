/*
 * Plain holder of five public strings: path, name, md5, url and id.
 */
package com.calbevex.easytouch.pink.bean;

public final class Record {
	public String path;
	public String name;
	public String md5;
	public String url;
	public String id;
}
