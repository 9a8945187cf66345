package com.calbevex.easytouch.pink.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the screen's density.
 */
public final class DensityUtils {

	/** Rounded to the nearest pixel, for example 6 dp at density 2.0 gives 12 px. */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
