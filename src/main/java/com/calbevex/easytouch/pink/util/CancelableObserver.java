/*
 * Cancels any pending message 103 on the handler whenever the observed content changes, without
 * scheduling a new one, so work queued under that code is dropped.
 */
package com.calbevex.easytouch.pink.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public final class CancelableObserver extends ContentObserver {

    Context         context;
    Handler         handler;
    public ContentResolver resolver;

    /**
     * The same handler both delivers onChange and holds the message queue that gets cleared.
     */
    public CancelableObserver(Context context, Handler handler)
    {
        super(handler);
        this.context = context;
        this.handler = handler;
        resolver = context.getContentResolver();
    }

    @Override
    public final void onChange(boolean selfChange) {
        handler.removeMessages(103);
        super.onChange(selfChange);
    }

}
