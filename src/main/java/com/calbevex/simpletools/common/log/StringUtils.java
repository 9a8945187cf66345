/*
 * Null-tolerant string checks: isBlank also counts whitespace-only text as blank, and isNull is
 * simply isEmpty.
 */
package com.calbevex.simpletools.common.log;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isNull(String text) {
		return isEmpty(text);
	}
}
