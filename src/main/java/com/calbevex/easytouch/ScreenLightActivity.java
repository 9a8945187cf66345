package com.calbevex.easytouch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * The screen light: a white screen at full brightness that stays on. The panel's light button
 * starts it and closes it again with the "ExitApp" broadcast.
 */
public class ScreenLightActivity extends Activity {

	private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View light = new View(this);
		light.setBackgroundColor(Color.WHITE);
		setContentView(light);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The service sends ExitApp from its own process.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(exitReceiver, new IntentFilter("ExitApp"), Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(exitReceiver, new IntentFilter("ExitApp"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(exitReceiver);
	}
}
