package com.calbevex.easytouch.pink.bean;

import android.content.Context;

/**
 * JavaScript bridge that WebViewHelpAcitivity adds to the help page as "myObj". It keeps the
 * context of the activity that shows the page.
 */
public final class WebAppInterface {
    private final Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }
}
