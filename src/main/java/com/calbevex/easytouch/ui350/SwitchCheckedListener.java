/*
 * Debounces the main switch. Each change cancels any pending message 8 and queues a new one
 * carrying the new state 1000 ms later. Rapid toggles therefore reach the activity's handler as
 * one message holding the last state.
 */
package com.calbevex.easytouch.ui350;

import android.os.Message;

import com.rey.material.widget.Switch;

final class SwitchCheckedListener implements Switch.OnCheckedChangeListener{


	final ClientMainActivity activity;
	
	
	SwitchCheckedListener(ClientMainActivity activity) {
		this.activity = activity; 
	}


	@Override
	public void onCheckedChanged(Switch view, boolean arg0) {
		
		// 8: delayed switch message handled by the activity's handler
		activity.handler.removeMessages(8);  
        Message msg = activity.handler.obtainMessage(8);
        msg.obj = arg0;
        activity.handler.sendMessageDelayed(msg, 1000);
	
	}

}
