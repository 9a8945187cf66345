package com.calbevex.easytouch.pink.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class ImageLoaderHolder {
	private static ImageLoader imageLoader;
	public static DisplayImageOptions config;
	
	/**
	 * Only the first call builds and installs the configuration. Later calls return the same
	 * loader and ignore context.
	 */
	public static ImageLoader initImageLoader(Context context){
    	if (imageLoader == null) {
    		// Build the configuration once and initialize the shared loader with it: 3 threads at
    		// priority 5, a 2 MB memory cache that keeps one size per image, MD5 file names.
    		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
    				.threadPoolSize(3)
    				.threadPriority(5)
    				.memoryCacheSize(2097152)
    				.denyCacheImageMultipleSizesInMemory()
    				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
    				.build();
    		(imageLoader = ImageLoader.getInstance()).init(configuration);
    	}
    	
		return imageLoader;
    }
}
