/*
 * Reads two screen facts: the default display's size in pixels, and whether the current default
 * locale's language is Arabic.
 */
package com.calbevex.easytouch.pink.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

public final class DisplayUtils {

	/**
	 * 获取屏幕宽高(index 0:width, index 1:height)
	 */
	public static int[] getScreenSize(Context context) {
		int[] sc = new int[2];
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		
		Display display = windowManager.getDefaultDisplay();
		// getMetrics can report less than the physical screen because it may leave out system
		// bars, while GlobalScreenshot uses getRealMetrics for the full size.
		display.getMetrics(metrics);
		sc[0] = metrics.widthPixels;
		sc[1] = metrics.heightPixels;
		return sc;
	}
	
	/**
	 * 判断是否为阿拉伯语语言环境
	 */
	  public static boolean isArabicLocale() {
	        String lang = Locale.getDefault().getLanguage();
	        return lang != null && lang.trim().equalsIgnoreCase("ar");
	    }
}
