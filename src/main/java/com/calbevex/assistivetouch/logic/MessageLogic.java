/*
 * Fetches push messages from the server and turns each one into a system notification.
 * queryMessages sends the channel, package name and current time, then parses the JSON reply. It
 * drops messages whose ids are already stored as read in the "message" preferences and marks the
 * rest read before returning them. notifyMessageNotification maps a message's method to an intent
 * (main screen, app store page, web page or update) and posts a notification. When a large icon is
 * given it loads that icon first, and it logs an analytics event for each notification shown. The
 * read ids are kept as one comma-separated preference string.
 */
package com.calbevex.assistivetouch.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calbevex.assistivetouch.bean.PushMessage;
import com.calbevex.assistivetouch.utils.ImageLoaderFactory;
import com.calbevex.easytouch.pink.NMainActivity;
import com.calbevex.simpletools.common.utils.ADUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息逻辑类
 */

public class MessageLogic {

	/**
	 * Name of the preferences file that holds the comma-separated read id list under
	 * readed_message_ids.
	 */
	private static final String SHARED_PREFERENCES = "message";

	public static MessageLogic instance;

	/**
	 * Lazily creates one shared instance; the class holds no per-instance fields, so all lasting
	 * state lives in preferences.
	 */
	public static MessageLogic getInstance() {
		if (instance == null) {
			instance = new MessageLogic();
		}
		return instance;
	}

	/**
	 * 通知栏展现消息通知
	 */
	public void notifyMessageNotification(final Context context, PushMessage message) {
		// Stays null for an unknown method and for an update that is not newer; in those cases no
		// notification is posted at all.
		PendingIntent pendingIntent = null;
		String method = message.getMethod();
		//如果是打开主界面
		if ("main_ac".equals(method)) {
			Intent intent = new Intent(context, NMainActivity.class);
			// The request code is the current time cast to int, so each notification gets its own
			// PendingIntent instead of FLAG_UPDATE_CURRENT rewriting an earlier one.
			pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			//如果是打开应用市场
		} else if ("market".equals(method)) {
			HashMap<String, String> datas = message.getDatas();
			String packageName = datas.get("package_name");
			Intent intent = buildMarketIntent(packageName);
			pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			//如果是打开网页
		} else if ("web".equals(method)) {
			HashMap<String, String> datas = message.getDatas();
			String url = datas.get("url");
			Intent intent = buildWebIntent(url);
			pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			//如果是打开更新
		} else if ("update".equals(method)) {
			HashMap<String, String> datas = message.getDatas();
			// version_code must be present and numeric, because Integer.parseInt throws on null or
			// non-digits and that exception is not caught here.
			int versionCode = Integer.parseInt(datas.get("version_code"));
			PackageInfo packageInfo;
			// Example: a pushed version_code of 12 against an installed versionCode of 10 opens
			// the update target, while 10 or lower leaves pendingIntent null.
			try {
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				//如果版本号比当前版本高，则打开更新
				if (versionCode > packageInfo.versionCode) {
					//判断是否有package_name，如果有，则跳应用市场
					String packageName = datas.get("package_name");
					// A non-empty package_name wins over url; the url is opened only when
					// package_name is null or empty.
					if (packageName != null && !packageName.isEmpty()) {
						Intent intent = buildMarketIntent(packageName);
						pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
						//否则用url，则跳下载页
					} else {
						String url = datas.get("url");
						Intent intent = buildWebIntent(url);
						pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (pendingIntent != null) {
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(message.getTitle());
			builder.setContentText(message.getMessage());
			builder.setContentIntent(pendingIntent);
			// The small icon is looked up by name at runtime; getIdentifier returns 0 if no
			// drawable named ic_launcher exists.
			builder.setSmallIcon(context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName()));
			// Tapping the notification fires the pending intent and removes the entry.
			builder.setAutoCancel(true);
			String icon = message.getIcon();
			//如果推送item中有消息图标，则加载后显示，否则用应用图标
			if (icon != null && !icon.trim().isEmpty()) {
				// The notification is posted from onLoadingComplete; on failure or cancel it falls
				// back to the application icon.
				ImageLoaderFactory.getInstance(context).loadImage(icon, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						onLoadingComplete(imageUri, view, BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName())));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Every outcome of the icon load ends here, so the build, notify and
						// analytics steps are the same whether the remote icon or the app icon is
						// used.
						builder.setLargeIcon(loadedImage);
						Notification notification = builder.build();
						NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// The notification id is the current time cast to int, so a new push adds
						// an entry rather than replacing the previous one.
						manager.notify((int) System.currentTimeMillis(), notification);
						HashMap<String, String> values = new HashMap<>();
						// The analytics map uses the channel as its key and the package name as
						// its value for the push_message event.
						values.put(ADUtils.getUmengChannel(context), context.getPackageName());
						MobclickAgent.onEvent(context, "push_message", values);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						onLoadingComplete(imageUri, view, BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName())));
					}
				});
			} else {
				// Without a remote icon, the app icon is decoded at once and the notification is
				// posted right away, with the same id and analytics steps as the loaded-icon path.
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName())));
				Notification notification = builder.build();
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify((int) System.currentTimeMillis(), notification);
				HashMap<String, String> values = new HashMap<>();
				values.put(ADUtils.getUmengChannel(context), context.getPackageName());
				MobclickAgent.onEvent(context, "push_message", values);
			}
		}
	}

	private Intent buildMarketIntent(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		return intent;
	}

	private Intent buildWebIntent(String url) {
		// Uri.parse does not validate, so a malformed url still yields an intent; whether anything
		// can open it is only found out when the user taps.
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		return i;
	}

	/**
	 * 查询服务器上是否有新推送消息
	 */
	public List<PushMessage> queryMessages(Context context) {
		String channel = ADUtils.getUmengChannel(context);
		String callback = null;
		try {
			LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("channel", channel));
			params.add(new BasicNameValuePair("package_name", context.getPackageName()));
			// time carries the current epoch milliseconds with each query.
			params.add(new BasicNameValuePair("time", String.valueOf(System.currentTimeMillis())));
			// A network failure leaves callback null, so parsing is skipped and the method returns
			// null.
			callback = DataInterfaceManager.getInstance(context).request("data/querymsg", params);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (callback != null && !callback.equals("")) {
			try {
				JSONObject callbackJsonObject = new JSONObject(callback);
				// The status read here is a field in the JSON body, and it must equal 200 for any
				// message to be parsed.
				int status = callbackJsonObject.getInt("status");
				if (status == HttpStatus.SC_OK) {
					Set<String> readedMessageIds = getReadedMessageIds(context);
					JSONArray jsonArray = callbackJsonObject.getJSONArray("data");
					// messages stays null until an unread message is parsed, so a reply whose
					// messages are all read returns null, the same as a failure.
					List<PushMessage> messages = null;
					// Ids are gathered here and saved only after the whole loop, so a
					// JSONException partway through saves none and the same messages come back on
					// the next query.
					List<Integer> parsedIds = new ArrayList<Integer>();
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							int id = jsonObject.getInt("id");
							// Example: with stored ids "3,5" and reply ids 3, 4 and 5, only 4 is
							// built, returned and saved.
							if (readedMessageIds != null && !readedMessageIds.isEmpty()) {
								boolean isReaded = false;
								for (String readedMessageId : readedMessageIds) {
									// Ids are compared as strings because the stored set holds
									// strings.
									if (readedMessageId.equals(String.valueOf(id))) {
										isReaded = true;
										break;
									}
								}
								if (isReaded) {
									System.out.println(">>.readed message=" + id);
									continue;
								}
							}
							// Each of these keys must be present, since getString throws
							// JSONException for a missing one and that ends the whole query with
							// null.
							String method = jsonObject.getString("method");
							String title_en = jsonObject.getString("title_en");
							String message_en = jsonObject.getString("message_en");
							String title_cn = jsonObject.getString("title_cn");
							String message_cn = jsonObject.getString("message_cn");
							String icon = jsonObject.getString("icon");
							String data = jsonObject.getString("data");
							PushMessage message = new PushMessage(id, method, title_en, message_en, title_cn, message_cn, icon, data);
							System.out.println(">>.message=" + message);
							if (messages == null) {
								messages = new ArrayList<PushMessage>();
							}
							messages.add(message);
							// Marked read once every message has parsed, before any notification
							// is shown, so the next query skips it.
							parsedIds.add(id);
						}
						for (int parsedId : parsedIds) {
							saveReadedMessageId(context, parsedId);
						}
						return messages;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取已读推送消息的id
	 */
	public Set<String> getReadedMessageIds(Context context) {
		// Never returns null: an empty preference splits into a single empty string, which the
		// isEmpty check skips, giving an empty set.
		Set<String> messageIds = new HashSet<String>();
		String[] arrMessageIds = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("readed_message_ids", "").split(",");
		if (arrMessageIds != null && arrMessageIds.length > 0) {
			for (String messageId : arrMessageIds) {
				// Also skips empty pieces from doubled commas, e.g. "3,,5" yields {"3","5"}.
				if (messageId.isEmpty()) {
					continue;
				}
				messageIds.add(messageId);
			}
		}
		return messageIds;
	}

	/**
	 * 保存已读推送消息的id
	 */
	public void saveReadedMessageId(Context context, int messageId) {
		SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		Set<String> messageIds = getReadedMessageIds(context);
		if (messageIds == null) {
			messageIds = new HashSet<String>();
		}
		// Adding an id that is already stored leaves the set unchanged, because it is a HashSet.
		messageIds.add(String.valueOf(messageId));
		// Rejoins the set with commas between entries and none at the end; HashSet order is
		// unspecified, so {3,4,5} may be stored as "3,4,5" or in another order.
		StringBuilder strMessageIds = new StringBuilder();
		int pos = 0;
		for (String tmpMessageId : messageIds) {
			strMessageIds.append(tmpMessageId);
			pos++;
			// pos counts the entries written so far, so no comma is added after the last one.
			if (pos < messageIds.size()) {
				strMessageIds.append(",");
			}
		}
		// commit writes synchronously, so the next getReadedMessageIds call sees
		// this id.
		preferences.edit().putString("readed_message_ids", strMessageIds.toString()).commit();
	}
}
