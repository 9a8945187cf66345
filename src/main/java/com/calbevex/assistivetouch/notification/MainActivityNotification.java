/*
 * Builds a minimum-priority foreground notification whose tap opens ClientMainActivity once, then
 * caches it until destory clears the cache.
 */
package com.calbevex.assistivetouch.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.pink.R;

public class MainActivityNotification {
	
	private Context context;

	private Notification notification;
	public MainActivityNotification(Context context){
		this.context = context;
	}
	
	public Notification getNotification(){
		if(notification == null){
			Intent intent = new Intent(context,ClientMainActivity.class);
			// The request code is the current time truncated to int, so each rebuild gets a fresh
			// PendingIntent; FLAG_UPDATE_CURRENT updates the extras if one already matches.
			PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context);
			mBuilder.setSmallIcon(R.drawable.ic_notification);
			mBuilder.setTicker(context.getString(R.string.app_name));
			mBuilder.setPriority(Notification.PRIORITY_MIN);
			mBuilder.setContentTitle(context.getString(R.string.notification_foreground_title));
			mBuilder.setContentText(context.getString(R.string.notification_foreground_text));
			mBuilder.setContentIntent(contentIntent);
			notification = mBuilder.build();
			// The assignment replaces every flag the builder set with FLAG_FOREGROUND_SERVICE
			// alone.
			notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
		}
		return notification;
	}
	public void destory(){
		// Dropping the cache makes the next getNotification build a new notification and
		// PendingIntent.
		notification = null;
		System.out.println(">>. destory");
	}
}
