/*
 * Reacts to boot and connectivity broadcasts for the assistive-touch feature. On boot it starts
 * EasyTouchService when both the feature and auto-open are enabled. On each connectivity change
 * with the feature on, it starts the service and, if the network is up, runs background work: a
 * theme check that may post a new-theme notification or a market-pass update, plus a push-message
 * check. Both checks are throttled to once per two days, by a stored timestamp and by Trigger.
 */
package com.calbevex.easytouch.pink;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.calbevex.assistivetouch.bean.PushMessage;
import com.calbevex.assistivetouch.bean.ThemeBean;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.assistivetouch.logic.MarketLogic;
import com.calbevex.assistivetouch.logic.MessageLogic;
import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.assistivetouch.utils.Trigger;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EasyTouchBroadcastReceiver extends BroadcastReceiver {
	// Set while a theme check thread is running, so overlapping broadcasts do not start another.
	private static final AtomicBoolean sThemeChecking = new AtomicBoolean(false);

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		LogUtils.i("EasyTouchBroadcastReceiver action:" + action);
		AssistiveTouchLogic logic = AssistiveTouchLogic.getInstance();
		// boot receiver
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)
				&& logic.isAssistantTouchEnable(context)) {
			if (logic.isAutoOpenEnable(context)) {
				final Intent serviceIntent = new Intent(context,
						EasyTouchService.class);
				context.startService(serviceIntent);
			}
		}

		// Connectivity handling needs the feature enabled; with it off, nothing below runs.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (!logic.isAssistantTouchEnable(context)) {
				return;
			}

			// start service
			final Intent serviceIntent = new Intent(context,
					EasyTouchService.class);
			// Started on every connectivity change, whether or not the network is now available.
			context.startService(serviceIntent);

			if (AndroidUtils.isNetworkAvailable(context)) {
				// update market pass wether
				if (MarketLogic.isOfferEnable(context)) {
					themePush(context);
				} else {
					new Thread() {
						public void run() {
							MarketLogic.updateWhetherMarketPass(context);
						}
					}.start();
				}

				// check message
				new Thread() {
					public void run() {
						// 172800000 ms is two days (48 × 3600 × 1000); the trigger is refreshed
						// only when the check was due.
						if (Trigger.isTrigger(context,
								"check_push_message",
								172800000L,
								System.currentTimeMillis())) {
							List<PushMessage> pushMessages = MessageLogic
									.getInstance().queryMessages(context);
							if (pushMessages != null && !pushMessages.isEmpty()) {
								for (PushMessage pushMessage : pushMessages) {
									MessageLogic
											.getInstance()
											.notifyMessageNotification(context,
													pushMessage);
								}
							}

							Trigger.updateTrigger(context,
									"check_push_message");
						}
					};
				}.start();
			}
		}
	}

	private void themePush(final Context context) {
		final SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		long lastCheckTime = sp.getLong("last_check_theme_time", 0);
		long updateDuration = 2 * 24 * 3600 * 1000;// 两天才检测一次 
		// Due once more than two days have passed since the last recorded check; compareAndSet
		// also requires that no theme thread is running, so overlapping broadcasts start at most
		// one.
		if (lastCheckTime + updateDuration < System.currentTimeMillis()
				&& sThemeChecking.compareAndSet(false, true)) {
			new Thread() {
				@Override
				public void run() {
					try {
						ThemeLogic themeLogic = ThemeLogic
								.getInstance(context);
						ThemeBean themeBean = themeLogic
								.loadNewThemeBean(context);
						if (themeBean != null) {
							String loadedPackageNames = themeLogic
									.getLoadedThemeObjectPackageNames(context);
							boolean newThemeFlag = false;
							// A substring test on the stored names string, so a package counts as
							// seen if its name occurs anywhere in it.
							if (!loadedPackageNames
									.contains(themeBean.packageName)) {
								newThemeFlag = true;
							}

							if (newThemeFlag) {
								Intent appIntent = new Intent(context,
										NMainActivity.class);
								// Request code and notification id both come from the current time
								// truncated to int, so new-theme notifications usually get their
								// own ids rather than replacing earlier ones.
								PendingIntent appContent = PendingIntent
										.getActivity(
												context,
												(int) (System
														.currentTimeMillis()),
												appIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);
								NotificationUtils.notifiy(
										context,
										(int) (System.currentTimeMillis()),
										R.drawable.ic_notification,
										context.getString(R.string.app_name),
										context.getString(R.string.msg_notification_new_theme),
										appContent,
										Notification.FLAG_AUTO_CANCEL, null);

								StringBuilder packageNameBuilder = new StringBuilder();
								packageNameBuilder
										.append(themeBean.packageName)
										.append("-");
								// Saves the package name followed by a "-" separator.
								themeLogic.saveLoadedThemePackageNames(context,
										packageNameBuilder.toString());
							}

							// The check time is stored only when a theme was loaded, so a null
							// result lets the next connectivity change try again.
							sp.edit()
									.putLong("last_check_theme_time",
											System.currentTimeMillis())
									.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Cleared in finally so an exception does not block every later theme
						// check.
						sThemeChecking.set(false);
					}
				}
			}.start();
		}
	}
}
