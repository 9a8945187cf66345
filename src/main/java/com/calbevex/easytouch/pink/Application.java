/*
 * Starts EasyTouchService when the application process is created, provided AssistiveTouchLogic
 * reports assistive touch as enabled, so the service runs without any screen being opened.
 */
package com.calbevex.easytouch.pink;

import android.content.Intent;

import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseApplication;

public class Application extends BaseApplication{

	@Override
	public void onCreate() {
		super.onCreate();
		if(AssistiveTouchLogic.getInstance().isAssistantTouchEnable(getApplicationContext())){
			startService(new Intent(getApplicationContext(), EasyTouchService.class));
		}
	}
}
