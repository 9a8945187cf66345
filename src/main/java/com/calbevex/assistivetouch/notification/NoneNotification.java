/*
 * Supplies a single empty Notification, created on first request and reused until destory drops it
 * so the next request makes a new one.
 */
package com.calbevex.assistivetouch.notification;

import android.app.Notification;
import android.content.Context;

public class NoneNotification {
	
	private Context context;

	private Notification notification;
	public NoneNotification(Context context){
		this.context = context;
	}
	public Notification getNotification(){
		if(notification == null){
			notification = new Notification();
		}
		return notification;
	}
	
	
	public void destory(){
		notification = null;
	}
}
