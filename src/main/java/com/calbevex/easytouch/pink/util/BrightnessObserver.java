/*
 * Turns every change this observer sees into a com.calbevex.easytouch.BRIGHT.SETTING broadcast
 * sent from the stored context; registering it on resolver is left to the caller.
 */
package com.calbevex.easytouch.pink.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

public final class BrightnessObserver extends ContentObserver {

    Context context;
    public ContentResolver resolver;

    public BrightnessObserver(Context context, Handler handler)
    {
        super(handler);
        this.context = context;
        resolver = context.getContentResolver();
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
       Intent mintent  = new Intent("com.calbevex.easytouch.BRIGHT.SETTING");
       context.sendBroadcast(mintent);
               
    }

}
