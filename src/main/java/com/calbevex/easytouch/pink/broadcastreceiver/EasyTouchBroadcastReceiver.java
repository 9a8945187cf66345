/*
 * Handles each received broadcast in two independent parts. A background thread resends the stored
 * registration token through ThemeManager at most once per 48 hours, and only with a network
 * connection. On the calling thread, boot and shutdown set AssistiveTouchLogic's reboot flag. When
 * AssistiveTouchLogic reports the feature enabled, the receiver starts and binds EasyTouchService
 * once the guide has been shown, or on boot restarts it if it is already running. Connectivity
 * changes also initialize MarketLogic when a network is available.
 */
package com.calbevex.easytouch.pink.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MarketLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.easytouch.pink.util.ThrottleTimer;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;

public class EasyTouchBroadcastReceiver extends BroadcastReceiver{
    
	private String tokenKey = "token";
	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		//send token again
		new Thread(){
			@Override
			public void run() {
				// 48 * 60 * 60 * 1000 = 172800000 ms, which fits in int before widening to long.
				long fortyEightHours = 1000 * 60 * 60 * 48; // 48个小时
				boolean tokenDue = ThrottleTimer.isIntervalElapsed("sendtoken", fortyEightHours, System.currentTimeMillis());
				if (tokenDue && ConnectionChecker.isNetworkAvailable(context)) {
					ThemeManager.getInstance();
					SharedPreferences prefs = context.getSharedPreferences(ClientMainActivity.class
							.getSimpleName(), Context.MODE_PRIVATE);
                    // Empty string when no registration id is stored; it is sent anyway.
                    String token = prefs.getString("regid", "");
					ThemeManager.sendToken(context, token);
					// The timestamp is recorded only after sending, so without a network the check
					// repeats on the next broadcast.
					ThrottleTimer.markTimestamp("sendtoken");
				}
			}
		}.start();
		
		AssistiveTouchLogic.getInstance();
		// Boot clears the reboot flag; it then also reaches the enabled branch below.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			AssistiveTouchLogic.setRebootReceived(context, false);
		}
		
		// Shutdown sets the flag and skips every service branch below.
		if (Intent.ACTION_SHUTDOWN.equals(action)) {
			AssistiveTouchLogic.setRebootReceived(context, true);
		}//end if
		else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
				&& AssistiveTouchLogic.isAssistiveTouchEnabled()) {
			// Connectivity change: the service is started and bound only after the guide was
			// shown, and market data is initialized only when a network is up.
			AssistiveTouchLogic.getInstance();
			if (AssistiveTouchLogic.isGuideShown(context)) {
				Intent i = new Intent(context, EasyTouchService.class);
				context.startService(i);
				Application.bindEasyTouchService(context.getApplicationContext());
			}//end if
			if (ConnectionChecker.isNetworkAvailable(context)) {
				MarketLogic.initialize(context);
			}
		}//end else if
		else if (AssistiveTouchLogic.isAssistiveTouchEnabled()) {
            // Reached for boot and every other action while enabled; on boot a service already
            // running is restarted instead of started a second time.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            	if (EasyTouchService.isServiceRunning(context, EasyTouchService.class.getName())) {
            		SystemIntents.restartEasyTouchService(context.getApplicationContext());
				}else {
					AssistiveTouchLogic.getInstance();
					if (AssistiveTouchLogic.isGuideShown(context)) {
						Intent i = new Intent(context, EasyTouchService.class);
						context.startService(i);
						Application.bindEasyTouchService(context.getApplicationContext());
					}//end if
				}
			}//end if
			else {
				AssistiveTouchLogic.getInstance();
				if (AssistiveTouchLogic.isGuideShown(context)) {
					Intent i = new Intent(context, EasyTouchService.class);
					context.startService(i);
					Application.bindEasyTouchService(context.getApplicationContext());
				}//end if
			}//end else
		}
		else if (AssistiveTouchLogic.isAssistiveTouchEnabled()
				&& !action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			AssistiveTouchLogic.getInstance();
			if (AssistiveTouchLogic.isGuideShown(context)) {
				Intent i = new Intent(context, EasyTouchService.class);
				context.startService(i);
				Application.bindEasyTouchService(context.getApplicationContext());
			}//end if
		}
	}
}
