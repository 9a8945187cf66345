/*
 * Content observer that merges bursts of change notifications into one delayed message 103 on the
 * handler it was given, which also delivers onChange.
 */
package com.calbevex.easytouch.pink.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public final class DelayedRefreshObserver extends ContentObserver {

    private Context      context;
    private Handler          handler;
    public ContentResolver resolver;

    public DelayedRefreshObserver(Context context, Handler handler)
    {
        super(handler);
        this.context = context;
        this.handler = handler;
        resolver = this.context.getContentResolver();
    }

    @Override
    public final void onChange(boolean selfChange) {
        // Debounce: replace any pending message 103 with one sent two seconds later
        handler.removeMessages(103);
        // Changes at 0 s, 1 s and 1.5 s leave a single message 103 due at 3.5 s. The refresh runs
        // only after changes have stopped for two seconds.
        handler.sendEmptyMessageDelayed(103, 2000);
        super.onChange(selfChange);
    }

}
