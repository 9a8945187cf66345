/*
 * Background thread that reports the current pushKey to ThemeManager with the status reach, off
 * the caller's thread when started with start(). Any exception is caught, logged and counted as a
 * push_message analytics event, so a failed report does not end the thread with an uncaught
 * exception.
 */
package com.calbevex.easytouch.pink.assistive;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.simpletools.common.log.DeviceInfo;
import com.calbevex.simpletools.common.log.Logger;

import java.util.HashMap;

public final class PushRegisterTask extends Thread {
	final PushMessageLogic logic;
	final Context context;
	
	public PushRegisterTask(PushMessageLogic logic, Context context) {
		this.logic = logic;
		this.context = context;
	}
	
	@Override
	public void run() {
		try {
			ThemeManager.getInstance();
			 ThemeManager.reportPushMessage(context, logic.pushKey,
			 "reach");
		} catch (Exception e) {
			HashMap<String, String> eventMap = new HashMap<String, String>();
			eventMap.put(DeviceInfo.getChannel(context),
					context.getPackageName());
			MobclickAgent.onEvent(context, "push_message", eventMap);
			e.printStackTrace();
			Logger.logError(PushMessageLogic.TAG, e);
		}
	}
	
}
