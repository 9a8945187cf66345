/*
 * Keeps decoded bitmaps in memory under string keys, with a size budget in kilobytes of one eighth
 * of the VM's maximum heap, capped at 6144 KB. For example, a 256 MB heap gives 262144 / 8 = 32768
 * KB, so the cap of 6144 applies, while a 32 MB heap gives 4096 KB. Lookups treat recycled bitmaps
 * as missing. Explicit removal recycles the bitmap, but least-recently-used eviction does not.
 */
package com.calbevex.easytouch.pink.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public final class BitmapCache {
	/**
	 * Public so other classes can read and write the cache directly, outside the synchronized
	 * methods below.
	 */
	public LruCache<String, Bitmap> bitmaps;

	public BitmapCache() {
		int memoryCache = (int) (Runtime.getRuntime().maxMemory() / 1024);
		memoryCache /= 8;
		int maxMemoryCache = 6 * 1024;
		if (memoryCache < maxMemoryCache) {
			maxMemoryCache = memoryCache;
		}
		createCache(maxMemoryCache);
	}

	private void createCache(int maxMemoryCache) {
		// Sizes are whole kilobytes from integer division, so a 10x10 ARGB bitmap (400 bytes)
		// counts as 0 and never adds to the budget.
		bitmaps = new LruCache<String, Bitmap>(maxMemoryCache) {
			@Override
			protected final int sizeOf(String key, Bitmap bitmap) {
				// Entry size in kilobytes
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

			@Override
			protected final void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};
	}

	public final synchronized void putBitmap(String key, Bitmap bitmap) {
		// Recreates the cache with the same budget rule if the field has been cleared.
		if (bitmaps == null) {
			int memoryCache = (int) (Runtime.getRuntime().maxMemory() / 1024);
			memoryCache /= 8;
			int maxMemoryCache = 6 * 1024;
			if (memoryCache < maxMemoryCache) {
				maxMemoryCache = memoryCache;
			}
			createCache(maxMemoryCache);
		}
		// An existing live entry is never replaced, so the first bitmap stored under a key wins.
		if (getBitmap(key) == null && key != null && bitmap != null && !bitmap.isRecycled() && bitmaps != null) {
			bitmaps.put(key, bitmap);
		}
	}

	public final synchronized Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		if (key != null && bitmaps != null) {
			bitmap = bitmaps.get(key);
			if (bitmap != null && bitmap.isRecycled()) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	public final synchronized void removeBitmap(String key) {
		if (key != null && bitmaps != null) {
			Bitmap bitmap = bitmaps.remove(key);
			if (bitmap != null && !bitmap.isRecycled()) {
				// Callers that still hold this bitmap must not draw it after removal.
				bitmap.recycle();
			}
		}
	}
}
