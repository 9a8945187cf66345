/*
 * Applies the brightness from AssistiveTouchLogic to its own window, converting the 0–255 value to
 * the 0.0–1.0 range that screenBrightness expects, then closes 10 ms later.
 */
package com.calbevex.easytouch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;

public class ScreenBrightUpdateActivity extends Activity{

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AssistiveTouchLogic.getInstance();
        int brightness = AssistiveTouchLogic.getScreenBrightness(getApplicationContext());
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a value of 128 becomes 128/255, about 0.50.
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10);
    }
}
