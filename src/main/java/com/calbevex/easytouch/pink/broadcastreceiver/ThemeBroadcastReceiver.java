/*
 * Handles four theme actions that carry a PushTheme extra. Purchase success shows a toast, records
 * the purchase if it is new and unpacks the archive. Download success only unpacks. Download
 * failure shows a toast plus a notification whose text depends on the exception class sent along.
 * Install success passes the package name to ThemeManager. unzipTheme extracts the theme's zip
 * into the theme directory and deletes the archive if extraction fails.
 */
package com.calbevex.easytouch.pink.broadcastreceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.ImageLoaderHolder;
import com.calbevex.easytouch.pink.util.ZipExtractor;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.simpletools.common.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.util.zip.ZipException;

/**
 * receiver theme broadcast. 下载完成，购买成功，安装完成。
 */
public class ThemeBroadcastReceiver extends BroadcastReceiver{
	private static final String TAG = ThemeBroadcastReceiver.class.getSimpleName();
	private Handler handler = new Handler();
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Read once for all actions; the failure branch reads the same extra again and returns
		// when it is missing.
		final PushTheme theme = (PushTheme) intent.getSerializableExtra("theme");
		if ("com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS".equals(action)) {
			//提示购买成功
			Toast.makeText(context, context.getString(R.string.toast_theme_purchase_success, theme.name), Toast.LENGTH_LONG).show();

			//记录用户已经购买
			ThemeManager.getInstance();
			// Saved only when not yet recorded, so repeated success broadcasts do not store the
			// purchase twice.
			if (!ThemeManager.isPurchased(context, theme)) {
				ThemeManager.getInstance();
				ThemeManager.savePurchase(context, theme);
			}
			
			//解压zip文件。
			unzipTheme(context, theme);
		}else if ("com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC".equals(action)) {
			// Download success only unpacks; no purchase is recorded here.
			unzipTheme(context, theme);
		}
		else if ("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL".equals(action)) {
			//Toast
			PushTheme them = (PushTheme) intent.getSerializableExtra("theme");
			if (them == null) {
				return;
			}
			Toast.makeText(context, context.getString(R.string.toast_theme_download_fail, them.name), Toast.LENGTH_LONG).show();
			
			//notification
			Class<?> exception = (Class<?>) intent.getSerializableExtra("exception");
			String notificationTitle;
			String notificationMessage;
			// The extra holds an exception Class, not an instance, and is matched with equals; a
			// subclass or a missing extra takes the generic error text.
			if (FileNotFoundException.class.equals(exception)) {
				notificationTitle = context.getString(R.string.notification_theme_download_error_title);
				notificationMessage = context.getString(R.string.notification_theme_download_error_text, them.name);
			}else if (SocketTimeoutException.class.equals(exception)) {
				// The timeout case puts the theme name in the title, while the other cases put it
				// in the message.
				notificationTitle = context.getString(R.string.notification_theme_download_timeout_title, them.name);
				notificationMessage = context.getString(R.string.notification_theme_download_timeout_text);
			}else{
				//Unknown.
				notificationTitle = context.getString(R.string.notification_theme_download_error_title);
				notificationMessage = context.getString(R.string.notification_theme_download_error_text, them.name);
			}
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setSmallIcon(R.drawable.ic_notification);
			//set large icon
			File tempFile = ImageLoaderHolder.initImageLoader(context).getDiskCache().get(them.iconUrl);
			// The large icon comes from the image loader's disk cache entry for the theme's
			// iconUrl and is set only when that file exists and is readable.
			if (tempFile.exists() && tempFile.canRead()) {
				Bitmap largeIcon = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
				mBuilder.setLargeIcon(largeIcon);
			}
			//set title
			mBuilder.setContentTitle(notificationTitle);
			//set message
			mBuilder.setContentText(notificationMessage);
			// Creates an Intent for the Activity
			Intent notifyIntent = new Intent(context, ClientMainActivity.class);
			
			// The current time cast to int serves as request code and notification id, so
			// successive failures get separate notifications rather than replacing one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			// Tapping opens ClientMainActivity and dismisses the notification.
			mBuilder.setAutoCancel(true);
			mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
		}
		else if ("com.calbevex.intent.ACTION_THEME_INSTALL_SUCC".equals(action)) {
			// The installed package name comes from the package_name extra, not from the theme
			// object.
			String packageName = intent.getStringExtra("package_name");
			ThemeManager.getInstance();
			ThemeManager.onThemeInstalled(packageName);
		}
		
	}
	
	/***
	 * 解压zip
	 */
	private static void unzipTheme(final Context context ,final PushTheme theme) {
		// A missing theme extra makes unzipping a no-op.
		if (theme == null) {
			return;
		}
		// The archive path is getThemeDir() followed directly by packageName and ".zip", with no
		// separator added, and extraction targets that same directory.
		final StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(ThemeManager.getThemeDir()).append(theme.packageName)
				.append(".zip");
		final File zipFile = new File(pathBuilder.toString());
		try {
			ZipExtractor.unzip(zipFile, ThemeManager.getThemeDir());
		} catch (ZipException e) {
			Logger.logError(TAG, e);
			ThemeManager.deleteFile(zipFile);
			e.printStackTrace();
		} catch (Exception e) {
			Logger.logError(TAG, e);
			ThemeManager.deleteFile(zipFile);
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		
	}
}
