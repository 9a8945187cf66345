package com.calbevex.easytouch.pink.util;

import android.os.Build;

/**
 * Turns traditional Chinese characters into simplified ones before names go to PinyinConverter,
 * whose initials table covers the simplified (GB2312) characters only. Uses the platform's ICU
 * transliterator (Android 10 and up); on older systems the text is returned unchanged.
 */
public final class TextConverter {

	private static Object transliterator;

	public static String toSimplified(String text) {
		if (text == null || Build.VERSION.SDK_INT < 29) {
			return text;
		}
		try {
			synchronized (TextConverter.class) {
				if (transliterator == null) {
					transliterator = android.icu.text.Transliterator.getInstance("Traditional-Simplified");
				}
				return ((android.icu.text.Transliterator) transliterator).transliterate(text);
			}
		} catch (RuntimeException e) {
			return text;
		}
	}
}
