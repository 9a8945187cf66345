/*
 * Broadcasts the action that tells the floating-button service to begin setting up its contact
 * panel. ContactPermissionListener posts it on the activity's handler, so it runs on the main
 * thread.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.Intent;

import com.calbevex.easytouch.EasyTouchService;

final class ShowBroadcastRunnable implements Runnable {
	

	final ClientMainActivity activity;
	
	
	ShowBroadcastRunnable(ClientMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
    	   // The broadcast is sent from the application context, so it does not depend on the
    	   // activity still being open when the delayed post runs.
    	   Intent intent2 = new Intent(EasyTouchService.ACTION_BEGIN_INIT_CONTACT_PANEL);
           activity.getApplicationContext().sendBroadcast(intent2);
           final Context context = activity.getApplicationContext();
           if(context!=null){
               new StringBuilder("------onDismiss2------ ClientMainActivity.this.getApplicationContext() is: ")
                       .append(context.toString());
           }
  } 
	
	
	
}
