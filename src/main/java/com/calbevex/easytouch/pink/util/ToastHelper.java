/*
 * Keeps one static Toast, built with the first caller's context, and reuses it for every later
 * call, resetting its text and duration before showing it.
 */
package com.calbevex.easytouch.pink.util;

import android.content.Context;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;

/**
 * 复用同一个 Toast 显示网络错误提示
 */
public final class ToastHelper {
    private static Toast sharedToast = null;

    public static void showNetworkErrorToast(Context context) {
        if (sharedToast == null) {
            sharedToast = Toast.makeText(context, R.string.load_theme_edit_icon_network_error, Toast.LENGTH_SHORT);
        } else {
            sharedToast.setText(R.string.load_theme_edit_icon_network_error);
            sharedToast.setDuration(Toast.LENGTH_SHORT);
        }
        sharedToast.show();
    }
}
