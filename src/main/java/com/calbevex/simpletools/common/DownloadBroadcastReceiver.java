/*
 * Reacts to download success and failure broadcasts that carry the finished DownloadTask in the
 * download_task extra. On success it acts on the task's finish action: it opens the saved file
 * with the apk MIME type, or it forwards the task to its callback action with status 1. It then
 * cancels the notification whose id is the task's hash code. On failure, a callback task is
 * forwarded with status -1, and if the task asks for notifications, a failure notice is posted
 * that opens the app's launcher screen.
 */
package com.calbevex.simpletools.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.calbevex.simpletools.common.download.DownloadTask;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.util.NotificationHelper;

public class DownloadBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        DownloadTask task=(DownloadTask) intent.getSerializableExtra("download_task");
		String action = intent.getAction();
		Logger.log("Action:" + action);
		if (action.equals("com.calbevex.framework.comics.DownloadBroadcastReceiver.DOWNLOAD_SUCCESS")){
			switch (task.getFinishAction()) {
			case 1: // install the downloaded apk
				// The save path and file name are joined directly, so the path must end with a
				// separator, for example "/sdcard/dl/" + "app.apk".
				String filename=task.getSavePath()+task.getFileName();
				Uri uri=Uri.parse("file://"+filename);
		        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
		        Intent intent2 = new Intent();
		        intent2.setAction(android.content.Intent.ACTION_VIEW);
		        intent2.setDataAndType(uri, type);
		        // NEW_TASK is needed because a receiver's Context is not an activity.
		        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(intent2);
		        break;
			case 2: // report the result to the task's callback action
				Intent complete_intent = new Intent(task.getCallbackAction());
				complete_intent.putExtra("download_task", task);
				task.setStatus(1);
				context.sendBroadcast(complete_intent);
				break;
			default:
				break;
			}
			NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notifications are keyed by task.hashCode(), the same id the failure branch posts
			// under, so tasks with equal hashes share one notification slot.
			service.cancel(task.hashCode());	
			Logger.log("notification id:"+task.hashCode());
		}
		else if (action.equals("com.calbevex.framework.comics.DownloadBroadcastReceiver.DOWNLOAD_FAILURE"))
		{
			switch (task.getFinishAction()) {
			case 2:
				Intent complete_intent = new Intent(task.getCallbackAction());
				complete_intent.putExtra("download_task", task);
				task.setStatus(-1);
				context.sendBroadcast(complete_intent);
				break;
			default:
				break;
			}
			
			if(task.isShowNotification()){
				Intent c_intent = new Intent();
				c_intent.setAction(Intent.ACTION_MAIN);
				c_intent.addCategory(Intent.CATEGORY_LAUNCHER);
				c_intent.setPackage(context.getPackageName());
				c_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A fixed request code of 1000 with FLAG_UPDATE_CURRENT makes every failure notice
				// reuse one PendingIntent, updated with this intent's extras.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 1000, c_intent, PendingIntent.FLAG_UPDATE_CURRENT);			
				String appName=context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
				NotificationHelper.showNotification(context, task.hashCode(), DownloadIcons.icon, appName, task.getName()+context.getString(DownloadStrings.downloadFailed),contentIntent);
			}
		}
	}
}
