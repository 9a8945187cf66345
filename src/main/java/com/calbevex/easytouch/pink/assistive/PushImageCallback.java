/*
 * Image loader listener that turns the result of a big-picture download into a push notification
 * through PushMessageLogic.showPushNotification. It passes the loaded bitmap on success and null
 * on failure. The start and cancel callbacks do nothing, so a cancelled load shows no
 * notification.
 */
package com.calbevex.easytouch.pink.assistive;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class PushImageCallback implements ImageLoadingListener {
	final PushMessageLogic logic;
	final Context context;
	final  NotificationCompat.Builder builder;
	public PushImageCallback(PushMessageLogic logic, Context context,
			NotificationCompat.Builder builder) {
		this.logic = logic;
		this.context = context;
		this.builder = builder;
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap messageBigPic) {
		// The downloaded bitmap becomes the bigPicture argument, which showPushNotification later
		// hands to the big-picture style.
		logic.showPushNotification(context, builder, messageBigPic);
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		//noti ok, no big pic
		logic.showPushNotification(context, builder, null);
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
	
}
