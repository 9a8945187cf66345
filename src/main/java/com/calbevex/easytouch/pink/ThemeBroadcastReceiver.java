/*
 * Reacts to four app-defined broadcasts about themes, each carrying a serialized ThemeBean under
 * "theme" or a package name. A purchase shows a toast, spends the theme's gold points through
 * OfferLogic, records the paid theme and installs its downloaded APK. A successful download
 * installs the APK. A failed download shows a toast and posts a notification worded by exception
 * type that opens NMainActivity. A successful install stores the theme package name and restarts
 * EasyTouchService.
 */
package com.calbevex.easytouch.pink;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.calbevex.assistivetouch.bean.ThemeBean;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.assistivetouch.logic.ad.OfferLogic;
import com.calbevex.simpletools.common.utils.PackageUtils;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;

public class ThemeBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Created with the receiver on the thread that constructs it, and handed to OfferLogic for its
	 * point spending.
	 */
	private Handler handler = new Handler();

	public static final String ACTION_THEME_PURCHASE_SUCCESS = "com.calbevex.easytouch.ACTION_THEME_PURCHASE_SUCCESS";

	public static final String ACTION_THEME_DOWNLOAD_SUCC = "com.calbevex.easytouch.ACTION_THEME_DOWNLOAD_SUCC";
	public static final String ACTION_THEME_DOWNLOAD_FAIL = "com.calbevex.easytouch.ACTION_THEME_DOWNLOAD_FAIL";
	public static final String ACTION_THEME_INSTALL_SUCC = "com.calbevex.easytouch.ACTION_THEME_INSTALL_SUCC";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_THEME_PURCHASE_SUCCESS.equals(action)) {
			ThemeBean theme = (ThemeBean) intent.getSerializableExtra("theme");
			if (theme != null) {
				Toast.makeText(
						context,
						context.getString(R.string.toast_theme_purchase_success,
								theme.getName()), Toast.LENGTH_LONG).show();
				// Points are spent and the theme is saved as paid before the install starts, so
				// both happen even if the install is abandoned.
				OfferLogic.getInstance(context, handler).spendPoints(theme.gold,
						context, handler);
				ThemeLogic.getInstance(context).savePaidTheme(context, theme);
				// The APK path is the theme download directory plus the package name plus ".apk".
				// For example, package "a.b" gives "<dir>a.b.apk", and the download-success branch
				// builds the same path.
				String downloadPath = ThemeLogic.getThemeApkDownloadPath()
						+ theme.packageName + ".apk";
				PackageUtils.installApk(context, downloadPath);
			}
		} else if (ACTION_THEME_DOWNLOAD_SUCC.equals(action)) {
			ThemeBean theme = (ThemeBean) intent.getSerializableExtra("theme");
			if (theme != null) {
				String downloadPath = ThemeLogic.getThemeApkDownloadPath()
						+ theme.packageName + ".apk";
				PackageUtils.installApk(context, downloadPath);
			}
		} else if (ACTION_THEME_DOWNLOAD_FAIL.equals(action)) {
			ThemeBean themeBean = (ThemeBean) intent
					.getSerializableExtra("theme");
			if (themeBean != null) {
				Toast.makeText(
						context,
						context.getString(R.string.toast_theme_download_fail,
								themeBean.getName()), Toast.LENGTH_LONG).show();
			}
			// Falls back to an empty name so the formatted messages below still receive their
			// argument when no theme was sent.
			String themeName = themeBean != null ? themeBean.getName() : "";
			Throwable throwable = (Throwable) intent
					.getSerializableExtra("exception");
			String title = "";
			String message = "";
			// A timeout gets its own wording, with the name in the title. A missing file and every
			// other exception, including no exception extra at all, share the generic error title
			// and a message that contains the name.
			if (throwable instanceof FileNotFoundException) {
				title = context
						.getString(R.string.notification_theme_download_error_title);
				message = context.getString(
						R.string.notification_theme_download_error_text,
						themeName);
			} else if (throwable instanceof SocketTimeoutException) {
				title = context.getString(
						R.string.notification_theme_download_timeout_title,
						themeName);
				message = context
						.getString(R.string.notification_theme_download_timeout_text);
			} else {
				title = context
						.getString(R.string.notification_theme_download_error_title);
				message = context.getString(
						R.string.notification_theme_download_error_text,
						themeName);
			}
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			builder.setSmallIcon(R.drawable.ic_notification);
			builder.setContentTitle(title);
			builder.setContentText(message);

			Intent pendingIntent = new Intent(context, NMainActivity.class);
			// The current time cast to int serves as both request code and notification id, so
			// each failure gets its own PendingIntent and notification instead of replacing the
			// previous one.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					(int) System.currentTimeMillis(), pendingIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);
			// Auto-cancel removes the notification once the user taps it to open NMainActivity.
			builder.setAutoCancel(true);
			manager.notify((int) System.currentTimeMillis(), builder.build());
		} else if (ACTION_THEME_INSTALL_SUCC.equals(action)) {
			String packageName = intent.getStringExtra("package_name");
			// The theme package is saved before EasyTouchService restarts, so the restarted
			// service runs after the new value is stored.
			ThemeLogic.getInstance(context).setThemePackageName(context,
					packageName);
			EasyTouchService.restart(context);
			Toast.makeText(context,
					context.getString(R.string.toast_theme_install_succ),
					Toast.LENGTH_LONG).show();
		}
	}

}
