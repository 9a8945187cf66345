/*
 * Serializable holder of a single public name string, with no methods.
 */
package com.calbevex.easytouch.pink.bean;

import java.io.Serializable;

public final class NameHolder implements Serializable{
	public String name;
}
