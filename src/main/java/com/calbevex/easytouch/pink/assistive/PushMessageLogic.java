/*
 * Turns the push message held in one shared object's public fields into a system notification and
 * an in-app broadcast, and parses theme payloads into PushTheme objects. showPushNotification
 * picks the icon, either a downloaded image from pushBigPicUrl or the app's ic_launcher drawable.
 * It then calls buildNotification to post under notificationId, and sendMessageBroadcast to hand a
 * copy to this package's own receivers. Both helpers read the fields when the icon is ready, which
 * for a download happens later in the loader callback, so the fields must be filled before
 * showPushNotification runs.
 */
package com.calbevex.easytouch.pink.assistive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.notify.NotifyUtil;
import com.calbevex.easytouch.pink.util.ImageLoaderHolder;
import com.calbevex.simpletools.common.log.DeviceInfo;
import com.calbevex.simpletools.common.log.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessageLogic {
	public static final String TAG = "MessageLogic"; 
	
	public String theme = null; 
	 public String pushKey = null; 
	public String pushType = null; 
	 public String pushSubject = null; 
	public String pushSource = null; 
	public String pushTitle = null; 
	public String pushAction = null; 
	 public String pushLinkUrl = null; 
	 public String pushImageUrl = null; 
	public String pushButtonText = null; 
	public String pushBigPicUrl = null; 
	Bitmap pushBitmap = null; 
	public String pushExtra = null; 
	 public PendingIntent pushIntent = null; 
	public PendingIntent pushDeleteIntent = null; 
	/**
	 * Used both as the NotificationManager id and in the broadcast message, so a later message
	 * with the same id replaces the earlier notification.
	 */
	public int notificationId; 
	public String marketPackage = null;
	public String activityName = null;
	public String pushThemeId = null;
	public String smallIcon = null;

	
	public static PushMessageLogic instance;
	/**
	 * Created on the first call and shared after that; callers set the public fields on this one
	 * object before showing a notification.
	 */
	public static PushMessageLogic getInstance(){
		if(instance == null){
			instance = new PushMessageLogic();
		}
		return instance;
	}
	
	
	
  
	/**
	 * bigPicture is passed through unchanged as the second bitmap for the big-picture style, while
	 * the large icon is chosen here. With a non-blank pushBigPicUrl the work runs later in the
	 * loader callbacks and this method returns at once; otherwise it runs synchronously.
	 */
	public final void showPushNotification(final Context context,
			final NotificationCompat.Builder notificationBuilder, final Bitmap bigPicture) {
		if ((pushBigPicUrl != null) && (!pushBigPicUrl.trim().equals(""))) {
			ImageLoaderHolder.initImageLoader(context).loadImage(pushBigPicUrl, new ImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

				// The downloaded image serves as both the large icon and the broadcast icon.
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					//notiok, big pic ok
					buildNotification(context, notificationBuilder, loadedImage, bigPicture);

					//send to easytouch
					sendMessageBroadcast(context, loadedImage);
				}

				// A failed download still posts the notification, falling back to the launcher
				// icon that getIdentifier finds by name.
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					//noti ok, no big pic
					Bitmap launcherIcon = BitmapFactory.decodeResource(
							context.getResources(), context.getResources()
									.getIdentifier("ic_launcher", "drawable",
											context.getPackageName()));
					buildNotification(context, notificationBuilder, launcherIcon, bigPicture);
					//send to easytouch
					sendMessageBroadcast(context, BitmapFactory.decodeResource(
							context.getResources(), context.getResources()
									.getIdentifier("ic_launcher", "drawable",
											context.getPackageName())));
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
			
				}

			});
		} else {

			//send to easytouch
			Bitmap launcherIcon = BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier("ic_launcher",
							"drawable", context.getPackageName()));

			// In this branch the broadcast goes out before the notification is posted, the reverse
			// of the order in the download callbacks.
			sendMessageBroadcast(context, launcherIcon);
			
			//show ui
			buildNotification(context, notificationBuilder, BitmapFactory
					.decodeResource(context.getResources(), context
							.getResources().getIdentifier("ic_launcher",
									"drawable", context.getPackageName())), bigPicture);
		}

	}
	
	/**
	 * Parses a payload whose pushtheme_detail member is itself a JSON string holding the theme
	 * fields. Any JSONException returns null, whether it comes from the outer text, the nested
	 * string or a missing key, because pushTheme is assigned only after every read succeeds.
	 */
	public static PushTheme parseThemeJson(String json) {
		try {
			JSONObject root = new JSONObject(json);
			PushTheme pushTheme = null;
			String language;
			try {
				JSONObject detail = new JSONObject(
						root.getString("pushtheme_detail"));
				ThemeManager.getInstance();
				language = ThemeManager.getLanguage();
				// Unsupported language codes fall back to en, so a code such as fr reads the
				// en_Name and en_Content keys below.
				if ((language.equals("cn")) || (language.equals("en"))||(language.equals("th"))||(language.equals("es"))||(language.equals("ur"))||(language.equals("ms"))||(language.equals("kh"))||(language.equals("ar"))||(language.equals("ru"))||(language.equals("hi"))||(language.equals("pt"))||(language.equals("vi"))) {
				} else {
					language = "en";
				}
				int id = detail.getInt("id");
				String packageName = detail.getString("package_name");
				String name = detail.getString(language + "_Name");
				String content = detail.getString(language + "_Content");
				int themeVersion = 0;
				// getString renders a JSON null as the text "null", so these checks leave the
				// value at 0 for null entries.
				if (!"null".equals(detail.getString("theme_version"))) {
					themeVersion = detail.getInt("theme_version");
				}
				int weight = 0;
				if (!"null".equals(detail.getString("weight"))) {
					weight = detail.getInt("weight");
				}
				int star = 0;
				if (!"null".equals(detail.getString("star"))) {
					star = detail.getInt("star");
				}
				int gpCoin = 0;
				if (!"null".equals(detail.getString("gp_coin"))) {
					gpCoin = detail.getInt("gp_coin");
				}
				int discount = 0;
				if (!"null".equals(detail.getString("discount"))) {
					discount = detail.getInt("discount");
				}
				String download = detail.getString("download");
				String baseUrl = detail.getString("baseurl");
				String official = detail.getString("official");
				String officialHome = detail.getString("offihome");

				// Asset URLs are built from baseUrl and packageName: baseUrl "B/" and packageName
				// "p" give B/icon/p.png and B/zip/p.zip.
				String iconUrl = baseUrl + "icon/" + packageName + ".png";

				String zipUrl = baseUrl + "zip/" + packageName + ".zip";
				String coverUrl;
				// angleUrl starts as the fixed name new, so it always resolves to baseUrl +
				// angle/new.png.
				String angleUrl = "new";
				if (!angleUrl.equals("")) {
					angleUrl = baseUrl + "angle/" + angleUrl + ".png";
				} else {
					angleUrl = "new";
				}

				// Cover and search images come only in cn and en folders, so every language other
				// than cn uses en, for example B/cover/en/p.png for ru.
				coverUrl = baseUrl + "cover/"
				+ (language.equals("cn") ? "cn" : "en") + '/' + packageName
				+ ".png";

				String diff = detail.getString("diff");
				String author = detail.getString("author");
				String authorHome = detail.getString("authorHome");
				String panelUrl;
				panelUrl = baseUrl + "panel/" + packageName + ".png";

				String searchUrl;
				searchUrl = baseUrl + "search/" + (language.equals("cn") ? "cn" : "en") + '/' + packageName
						+ ".png";
				pushTheme = new PushTheme(id, packageName, themeVersion, name, content, iconUrl, zipUrl, coverUrl,
						weight, star, gpCoin, discount, 6, angleUrl, diff, baseUrl, download, author,
						authorHome, official, officialHome, panelUrl, searchUrl);
				return pushTheme;
			} catch (JSONException e) {
				Logger.logError(TAG, e);
				e.printStackTrace();
			}
			return pushTheme;
		} catch (JSONException e) {
			Logger.logError(TAG, e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Packs title, source, content intent, notification id and icon into an EasyTouchMessage typed
	 * go_pushtheme and stamped with the current time. setPackage limits delivery to receivers in
	 * this app.
	 */
	private void sendMessageBroadcast(Context context, Bitmap bitmap) {
		Intent cast = null;
		EasyTouchMessage list = new EasyTouchMessage();
		list.title = pushTitle;
		list.time = System.currentTimeMillis();

		list.type = ("go_pushtheme");

		list.contentIntent = (pushIntent);

		list.packageName = (context.getPackageName());
		list.source = (pushSource);
		list.notificationId = (notificationId);
		list.icon = bitmap;
		cast = new Intent("com.calbevex.easytouch.pink.action_capture_notification");
		cast.putExtra("easytouchMessage", list);
		cast.setPackage(context.getPackageName());
		context.sendBroadcast(cast);

	}

	/**
	 * bitmap1 must be non-null. It is scaled by display density into the large icon, so a 48x48
	 * bitmap at density 3.0 becomes 144x144. The big-picture style is applied only on Jelly Bean
	 * or later, and only when anotherBitmap is non-null.
	 */
	private void buildNotification(Context context,
			NotificationCompat.Builder notificationBuilder, Bitmap bitmap1,
			Bitmap anotherBitmap) {

		final int w = bitmap1.getWidth(), h = bitmap1.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(context.getResources().getDisplayMetrics().density,
				context.getResources().getDisplayMetrics().density);

		Bitmap icon = Bitmap.createBitmap(bitmap1, 0, 0, w, h, matrix, true);
		notificationBuilder.setLargeIcon(icon);

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				&& (anotherBitmap != null)) {
			new NotifyUtil(context, notificationId);
			NotifyUtil.setBigPictureStyle(notificationBuilder, bitmap1,
					anotherBitmap);
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService("notification");

		Notification publicNotification = notificationBuilder.build();
		notificationManager.notify(notificationId, publicNotification);

		// Each post logs a push_message analytics event whose single key is the install channel
		// and whose value is the package name.
		HashMap<String, String> eventMap = new HashMap<String, String>();
		eventMap.put(DeviceInfo.getChannel(context), context.getPackageName());
		MobclickAgent.onEvent(context, "push_message", eventMap);

	}
}
