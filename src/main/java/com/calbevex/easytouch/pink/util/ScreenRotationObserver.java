/*
 * Sends a broadcast with a fixed action each time the observed content changes. The class does not
 * register itself, so its owner registers it through the exposed resolver, and the handler given
 * sets the thread that onChange runs on.
 */
package com.calbevex.easytouch.pink.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

public final class ScreenRotationObserver extends ContentObserver {

	Context mContext;

	public ContentResolver mResolver;

	public ScreenRotationObserver(Context context, Handler handler) {
		super(handler);
		mContext = context;

		mResolver = mContext.getContentResolver();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Intent intent = new Intent("com.calbevex.easytouch.SCREEN.ROTATION");
		mContext.sendBroadcast(intent);
	}

}
