/*
 * Keeps drawables in a static LRU cache whose budget is counted in kilobytes, measured by drawing
 * each drawable into a temporary RGB_565 bitmap. putDrawable creates the cache on first use with
 * one eighth of the maximum heap and only adds keys not already cached. getDrawable returns null
 * until the cache exists.
 */
package com.calbevex.easytouch.pink.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.calbevex.simpletools.common.log.Logger;

public final class IconCache {

	private static final String TAG = "ApplistCache";

	public static LruCache<String, Drawable> sCache;

	public static void initCache(int limitSize) {
		if (sCache == null) {
			// The limit is in KB because sizeOf reports KB. A second call keeps the existing cache
			// and ignores the new size.
			sCache = new LruCache<String, Drawable>((int) limitSize) {
				@Override
				protected int sizeOf(String key, Drawable value) {

					return drawableSizeKb(value);
				}

				@Override
				protected void entryRemoved(boolean evicted, String key,
						Drawable oldValue, Drawable newValue) {

				}
			};
		}
	}

	private static int drawableSizeKb(Drawable value) {
		int size = 0;
		try {
			Bitmap bitmap = drawableToBitmap(value);
			int i = bitmap.getHeight() * bitmap.getRowBytes();
			// The size is rounded down to whole KB. A 96 x 96 RGB_565 icon has 192 row bytes, so
			// its 18432 bytes count as 18 KB, and anything under 1 KB counts as 0.
			size = i / 1024;
			bitmap.recycle();

		} catch (Exception e) {
			Logger.error(TAG, e);
			e.printStackTrace();
		}
		return size; // KB

	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bmp;
	}

	public synchronized static void putDrawable(String key, Drawable drawable) {
		// 分配内存
		if (sCache == null) {
			// 根据机器分配内存 (KB)
			long maxMemo = Runtime.getRuntime().maxMemory();
			// For a 256 MB heap limit this gives 268435456 / 1024 / 8 = 32768 KB.
			initCache((int) (maxMemo / 1024 / 8));
		}
		try {
			if (sCache != null && sCache.get(key) == null && key != null
					&& drawable != null) {
				sCache.put(key, drawable);
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
			e.printStackTrace();
		}
	}

	public synchronized static Drawable getDrawable(String key) {

		if (sCache != null && key != null) {
			return sCache.get(key);
		}

		return null;
	}
}
