/*
 * Holds a context and a handler and provides a thread that reports an app id to a fixed market
 * endpoint over HTTP.
 */
package com.calbevex.easytouch.pink.helper;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.calbevex.easytouch.pink.util.LibraryStub;

public final class ContextHandlerHolder {

    private Context context;
    private Handler handler;

    public ContextHandlerHolder(Context context, Handler handler) {

        this.context = context;
        this.handler = handler;
    }

    public final static class AppIdReporter extends Thread {

        final int appId;
        final ContextHandlerHolder holder;

        /**
         * Once started, the thread sends appId as a decimal string under the parameter appid
         * through LibraryStub. No response is read or handled here.
         */
        public AppIdReporter(ContextHandlerHolder holder, int appId) {
            this.holder = holder;
            this.appId = appId;
        }

        @Override
        public final void run() {
            int appId = this.appId;
            LibraryStub libraryStub = new LibraryStub();
            RequestParams params = new RequestParams();
            params.put("appid", String.valueOf(appId));
            libraryStub.request("http://api.market.example:7981/appstore/app/view/addition", params);
        }
    }
}
