package com.calbevex.easytouch.pink.util;

import android.content.Context;

import com.nostra13.universalimageloader.b.d$1;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;

public final class ImageLoaderHolder {
	private static d_2 imageLoader;
	public static com.nostra13.universalimageloader.core.c_2 config;
	
	/**
	 * Only the first call builds and installs the configuration. Later calls return the same
	 * loader and ignore context.
	 */
	public static d_2 initImageLoader(Context context){
    	if (imageLoader == null) {
    		// Build the configuration once and initialize the shared loader with it
    		e_2.a_2 builder = new e_2.a_2(context);
    		// These checks only log. The value on the next line is still assigned.
    		if (builder.c != null || builder.d != null) {
    			com.nostra13.universalimageloader.b.c_2.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
    		}
    		builder.g_2 = 3;
    		if (builder.c != null || builder.d != null) {
    			com.nostra13.universalimageloader.b.c_2.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
    		}
    		builder.h = 5;
    		if (builder.n != null) {
    			com.nostra13.universalimageloader.b.c_2.c("memoryCache() and memoryCacheSize() calls overlap each other");
    		}
    		builder.k = 2097152;
    		builder.i = true;
    		com.nostra13.universalimageloader.a.a.b.c_2 nameGenerator = new com.nostra13.universalimageloader.a.a.b.c_2();
    		if (builder.o != null) {
    			com.nostra13.universalimageloader.b.c_2.c("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
    		}
    		builder.p = nameGenerator;
    		// Empty slots get defaults. A slot already set is kept, and its flag is set instead.
    		if (builder.c == null) {
    			builder.c = com.nostra13.universalimageloader.core.a_2.a(builder.g_2, builder.h, builder.j);
    		} else {
    			builder.e = true;
    		}
    		if (builder.d == null) {
    			builder.d = com.nostra13.universalimageloader.core.a_2.a(builder.g_2, builder.h, builder.j);
    		} else {
    			builder.f = true;
    		}
    		if (builder.o == null) {
    			// p was assigned above, so this default is not taken here.
    			if (builder.p == null) {
    				builder.p = new com.nostra13.universalimageloader.a.a.b.b_2();
    			}
    			builder.o = com.nostra13.universalimageloader.core.a_2.a(builder.b, builder.p, builder.l, builder.m);
    		}
    		if (builder.n == null) {
    			int memoryCacheSize = builder.k;
    			// k was set to 2097152 above, so cacheSize is 2097152 (2 MB). One eighth of the
    			// maximum heap applies only when k is 0.
    			int cacheSize = memoryCacheSize == 0 ? (int) (Runtime.getRuntime().maxMemory() / 8L) : memoryCacheSize;
    			builder.n = new com.nostra13.universalimageloader.a.b.a.b_2(cacheSize);
    		}
    		// i was set true above, so the cache is always wrapped.
    		if (builder.i) {
    			builder.n = new com.nostra13.universalimageloader.a.b.a.a_2(builder.n, new d$1());
    		}
    		if (builder.q == null) {
    			Context builderContext = builder.b;
    			builder.q = new com.nostra13.universalimageloader.core.c.a_2(builderContext);
    		}
    		if (builder.r == null) {
    			boolean decoderFlag = builder.t;
    			builder.r = new com.nostra13.universalimageloader.core.b.a_2(decoderFlag);
    		}
    		if (builder.s == null) {
    			builder.s = new com.nostra13.universalimageloader.core.c_2.a_2().b();
    		}
    		e_2 configuration = new e_2(builder, (byte) 0);
    		(imageLoader = d_2.a()).a(configuration);
    	}
    	
		return imageLoader;
    }
}
