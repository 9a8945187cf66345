/*
 * Handles Google Cloud Messaging deliveries on the IntentService worker thread. Send-error and
 * deleted-message types become a plain text notification. Data messages are unpacked from the
 * extras into a PushMessage and copied onto the shared PushMessageLogic singleton. The message's
 * action then decides which extras go into a PendingIntent that opens NotifyControlActivity, and
 * that intent becomes the notification's tap target. The mascot action downloads a MascotBean
 * instead of notifying. Every non-null intent ends in GcmBroadcastReceiver.completeWakefulIntent,
 * which both the labelled breaks and the outer catch fall through to.
 */
package com.calbevex.easytouch.pink.pushmessage;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calbevex.easytouch.pink.bean.MascotBean;
import com.calbevex.easytouch.pink.bean.PushMessage;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.assistive.PushMessageLogic;
import com.calbevex.easytouch.pink.assistive.PushImageCallback;
import com.calbevex.easytouch.pink.assistive.PushRegisterTask;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.util.ImageLoaderHolder;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	/**
	 * Both fields are used only by showTextNotification, which reassigns them on every call; data
	 * messages build their own local builder instead.
	 */
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;

	public GcmIntentService() {
		// IntentService hands intents to one worker thread, one at a time, so two messages never
		// overwrite the PushMessageLogic singleton from this service at the same moment.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			new StringBuilder().append(
					"extras.toString() " + extras.toString()).toString();

			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(this);
			String messageType = gcm.getMessageType(intent);

			// An intent with no extras skips all handling but still reaches completeWakefulIntent
			// below.
			if (extras != null && !extras.isEmpty()) {
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)) {
					showTextNotification("Send error: " + extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
					showTextNotification("Deleted messages on server: "
							+ extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {


					new StringBuilder().append(
							"Completed work @ " + SystemClock.elapsedRealtime())
							.toString();
					String content = extras.getString("content");
					String msgid = extras.getString("msgid");
					String title = extras.getString("title");
					String open_ac = extras.getString("open_ac");
					String ac_target = extras.getString("ac_target");
					String smallicon = extras.getString("smallicon");
					String bar_icon = extras.getString("bar_icon");

					// Stays "0" when valid_time is missing or is not JSON with an "r" key; for
					// example valid_time {"r":"3"} gives "3".
					String valid_time_r = "0";
					String valid_time = extras.getString("valid_time");

					try {
						if (valid_time != null) {
							JSONObject json = new JSONObject(valid_time);
							valid_time_r = json.getString("r");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					PushMessage message = new PushMessage();
					message.title = title;
					message.messageId = msgid;
					message.content = content;
					message.barIcon = bar_icon;
					message.validTime = valid_time_r;

					// Maps open_ac codes "1" to "5" onto action names; a missing or other code
					// leaves message.action null.
					if (open_ac != null) {
						if (open_ac.equals("1")) {
							message.action = "go_app";
						} else if (open_ac.equals("2")) {
							message.action = "go_activity";
							message.activityName = ac_target;
						} else if (open_ac.equals("3")) {
							message.action = "go_url";
							message.url = ac_target;
						} else if (open_ac.equals("4")) {
							message.action = "go_custom";
							message.customData = ac_target;
						} else if (open_ac.equals("5")) {
							message.action = "go_mascot";
							message.customData = ac_target;
							// The message id doubles as the mascot id and is written only when it
							// differs from the stored one.
							if (msgid != null) {
								ThemeManager.getInstance();
								if (!msgid.equals(ThemeManager.getMascotId())) {
									ThemeManager.getInstance();
									ThemeManager.setMascotId(msgid);
								}
							}

						}
					}
					message.smallIcon = smallicon;


					// The label lets a branch give up on the notification with break
					// buildNotification, which jumps past this whole try to the final logging and
					// completeWakefulIntent.
					buildNotification: try {
						PushMessageLogic pushMessageLogic = PushMessageLogic
								.getInstance();
						try {
							pushMessageLogic.pushAction = message.action;
							pushMessageLogic.pushKey = message.messageId;
							pushMessageLogic.pushTitle = message.title;
							pushMessageLogic.pushSubject = message.content;
							// The singleton keeps values from the previous message, so every field
							// this message does not supply is reset to null here.
							pushMessageLogic.pushExtra = null;
							pushMessageLogic.marketPackage = null;
							pushMessageLogic.theme = null;
							pushMessageLogic.activityName = message.activityName;
							pushMessageLogic.pushThemeId = null;
							pushMessageLogic.pushLinkUrl = message.url;
							// The cast keeps the low 32 bits of the millisecond clock; the value
							// serves as the PendingIntent request code, so with
							// FLAG_UPDATE_CURRENT a new notification does not overwrite the
							// intents of an earlier one.
							pushMessageLogic.notificationId = (int) System
									.currentTimeMillis();

							pushMessageLogic.smallIcon = message.smallIcon;
							pushMessageLogic.pushIntent = null;
							// Dismissing the notification broadcasts the same
							// "<package>.action_notifyappstart" action that NotifyControlActivity
							// sends after a tap.
							pushMessageLogic.pushDeleteIntent = PendingIntent.getBroadcast(
									this,
									pushMessageLogic.notificationId,
									new Intent(getPackageName()
											+ ".action_notifyappstart")
											.putExtra("pkgName",
													getPackageName()),
									PendingIntent.FLAG_UPDATE_CURRENT);
							pushMessageLogic.pushImageUrl = message.barIcon;
						} catch (Exception e) {
							Logger.log(PushMessageLogic.TAG, e);
							e.printStackTrace();
						}
						if (ConnectionChecker.isNetworkAvailable(this)) {
							new PushRegisterTask(pushMessageLogic,
									this).start();
						}



						// The full constant is the receiver of endsWith, so
						// "com.calbevex.easytouch.intent.notify.go_custom".endsWith("go_custom")
						// is true; a null action makes endsWith throw, and the outer catch logs
						// it, so nothing is shown.
						if ("com.calbevex.easytouch.intent.notify.go_custom"
								.endsWith(pushMessageLogic.pushAction)) {
							pushMessageLogic.pushExtra = message.customData;
							PushTheme theme = null;
							// Tried in order: a "market" key, then a "pushtheme" key, then
							// parseThemeJson on the raw extra. A later step runs only when the
							// earlier key is absent or the extra is not JSON.
							try {
								JSONObject jsonObject = new JSONObject(
										pushMessageLogic.pushExtra);
								pushMessageLogic.marketPackage = jsonObject
										.getString("market");
							} catch (JSONException e) {
								e.printStackTrace();
								try {
									JSONObject jsonObjectID = new JSONObject(
											pushMessageLogic.pushExtra);

								
									pushMessageLogic.theme = jsonObjectID
											.getString("pushtheme");
								} catch (JSONException e1) {
									e1.printStackTrace();
									theme = PushMessageLogic
											.parseThemeJson(pushMessageLogic.pushExtra);
									Logger.log(PushMessageLogic.TAG, e1);
								}
								Logger.log(PushMessageLogic.TAG, e);
							}
							// With no market package, theme name or parsed theme there is no tap
							// target, so the notification is dropped.
							if ((pushMessageLogic.marketPackage == null || pushMessageLogic.marketPackage
									.equals(""))
									&& (pushMessageLogic.theme == null || pushMessageLogic.theme
											.equals("")) && (theme == null)) {
								break buildNotification;
							} else {
								Intent intent1 = new Intent(this,
										NotifyControlActivity.class);
								Bundle bundle = new Bundle();

								// Only one target goes into the bundle, in the priority market,
								// then theme name, then parsed theme object.
								if (pushMessageLogic.marketPackage != null) {
									bundle.putString(
											"packagename",
											pushMessageLogic.marketPackage);
									bundle.putString(
											"action",
											"com.calbevex.easytouch.intent.notify.go_custom_market");
								} else if (pushMessageLogic.theme != null) {
									ThemeManager.getInstance();
									ThemeManager.setThemeNotice(this, true);
									bundle.putString(
											"themename",
											pushMessageLogic.theme);
									bundle.putString(
											"action",
											"com.calbevex.easytouch.intent.notify.go_custom_pushtheme");
								}

								else if (theme != null) {
									ThemeManager.getInstance();
									ThemeManager.setThemeNotice(this, true);

									// Records the parsed theme's id on the singleton as text.
									pushMessageLogic.pushThemeId = String.valueOf(theme.id);
									bundle.putSerializable("themeBean", theme);
									bundle.putBoolean("pushTheme_flag", true);
									bundle.putString("messageid",
											pushMessageLogic.pushKey);
									bundle.putString("pushTheme", theme.packageName);
									bundle.putString(
											"action",
											"com.calbevex.easytouch.intent.notify.go_custom_pushthemedetail");
								}
								// Every custom target also carries msgid so NotifyControlActivity
								// can report the click.
								bundle.putString("msgid", pushMessageLogic.pushKey);

								intent1.putExtras(bundle);
								pushMessageLogic.pushIntent = PendingIntent
										.getActivity(this,
												pushMessageLogic.notificationId, intent1,
												PendingIntent.FLAG_UPDATE_CURRENT);
							}
						}

						else if ("com.calbevex.easytouch.intent.notify.go_activity"
								.endsWith(pushMessageLogic.pushAction)) {
							// A missing or empty activity name leaves no tap target, so the
							// notification is dropped.
							if (pushMessageLogic.activityName == null
									|| pushMessageLogic.activityName.equals("")) {
								break buildNotification;
							} else {
								Intent intent1 = new Intent(this,
										NotifyControlActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString(
										"activityname",
										pushMessageLogic.activityName);

								bundle.putString("msgid", pushMessageLogic.pushKey);
								bundle.putString(
										"action",
										"com.calbevex.easytouch.intent.notify.go_activity");
								intent1.putExtras(bundle);
								pushMessageLogic.pushIntent = PendingIntent.getActivity(
										this, pushMessageLogic.notificationId, intent1,
										PendingIntent.FLAG_UPDATE_CURRENT);

							}
						} else if ("com.calbevex.easytouch.intent.notify.go_url"
								.endsWith(pushMessageLogic.pushAction)) {
							if (pushMessageLogic.pushLinkUrl == null
									|| pushMessageLogic.pushLinkUrl.equals("")) {
								break buildNotification;
							} else {
								Intent intent1 = new Intent(this,
										NotifyControlActivity.class);
								Bundle bundle = new Bundle();

								bundle.putString("msgid", pushMessageLogic.pushKey);
								bundle.putString(
										"url",
										pushMessageLogic.pushLinkUrl);
								bundle.putString(
										"action",
										"com.calbevex.easytouch.intent.notify.go_url");
								intent1.putExtras(bundle);
								pushMessageLogic.pushIntent = PendingIntent.getActivity(
										this, pushMessageLogic.notificationId, intent1,
										PendingIntent.FLAG_UPDATE_CURRENT);
							}
						} else if ("com.calbevex.easytouch.intent.notify.go_app"
								.endsWith(pushMessageLogic.pushAction)) {
							Intent intent1 = new Intent(this,
									NotifyControlActivity.class);
							Bundle bundle = new Bundle();

							bundle.putString("msgid", pushMessageLogic.pushKey);
							bundle.putString("action",
									"com.calbevex.easytouch.intent.notify.go_app");
							intent1.putExtras(bundle);
							pushMessageLogic.pushIntent = PendingIntent.getActivity(
									this, pushMessageLogic.notificationId, intent1,
									PendingIntent.FLAG_UPDATE_CURRENT);
						}

						else if ("com.calbevex.easytouch.intent.notify.go_mascot"
								.endsWith(pushMessageLogic.pushAction)) {

							// Mascot messages pass the custom data and the valid-time value to
							// MascotBean.download and then leave without a notification.
							pushMessageLogic.pushExtra = message.customData;
							String validTime = message.validTime;
							new MascotBean()
									.download(this, pushMessageLogic.pushExtra,
											validTime);
							break buildNotification;
						}
						// pushIntent is set only by the branches that built a tap target; any
						// other case skips display.
						if (pushMessageLogic.pushIntent != null) {
							NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(
									this);
							noBuilder.setContentTitle(pushMessageLogic.pushTitle);
							noBuilder.setContentText(pushMessageLogic.pushSubject);
							noBuilder.setContentIntent(pushMessageLogic.pushIntent);
							noBuilder.setWhen(System.currentTimeMillis());
							noBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
							if (pushMessageLogic.pushDeleteIntent != null) {
								noBuilder.setDeleteIntent(pushMessageLogic.pushDeleteIntent);
							}

							if (pushMessageLogic.smallIcon != null
									&& !pushMessageLogic.smallIcon.equals("")) {
								// getIdentifier looks the drawable up by name and returns 0 when
								// no drawable has that name.
								int iconRes = getResources().getIdentifier(
										pushMessageLogic.smallIcon, "drawable",
										getPackageName());
								noBuilder.setSmallIcon(iconRes);
							} else {
								int iconRes = getResources().getIdentifier(
										"ic_notification", "drawable",
										getPackageName());
								noBuilder.setSmallIcon(iconRes);

							}
							noBuilder.setAutoCancel(true);

							// A non-blank image URL is loaded asynchronously, and
							// PushImageCallback receives the builder to finish the notification;
							// otherwise it is shown at once with no image.
							if (pushMessageLogic.pushImageUrl != null
									&& !pushMessageLogic.pushImageUrl.trim().equals("")) {
								ImageLoaderHolder
										.initImageLoader(this)
										.loadImage(
												pushMessageLogic.pushImageUrl,
												new PushImageCallback(
														pushMessageLogic, this,
														noBuilder));
							} else {
								pushMessageLogic.showPushNotification(this,
										noBuilder, null);
							}

						}
					} catch (Exception e) {
						Logger.log("GcmIntentService", e);
					}

					new StringBuilder().append("Received: ")
							.append(extras.toString()).toString();

				}
			}
			// Sits outside the extras and message-type checks, so it runs for every non-null
			// intent, whatever branch was taken.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Always posts under id 1, so each new text notification replaces the previous one; tapping
	 * opens ThemeShopActivity.
	 */
	private void showTextNotification(String msg) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		PendingIntent mainIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, ThemeShopActivity.class), 0);

		builder = new NotificationCompat.Builder(this)
				.setSmallIcon(android.R.drawable.ic_delete)
				.setContentTitle("GCM Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		builder.setContentIntent(mainIntent);


		notificationManager.notify(1, builder.build());
	}
}
