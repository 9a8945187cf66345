/*
 * Picks which Notification a foreground service shows, based on a choice stored in the
 * "notification_config" preferences, and keeps one lazily created wrapper per choice.
 * getNotification reads the stored value, builds or reuses the matching wrapper and remembers it
 * as the current one. destoryCurrentNotification later releases that wrapper by calling its
 * no-argument destory method reflectively. setForegoundNotification saves a new choice and
 * broadcasts a change so the service can ask for the notification again.
 */
package com.calbevex.assistivetouch.manager;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calbevex.assistivetouch.notification.CustomNotification;
import com.calbevex.assistivetouch.notification.MainActivityNotification;
import com.calbevex.assistivetouch.notification.NoneNotification;
import com.calbevex.easytouch.EasyTouchService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ForegoundNotificationManager {
	public static final String SHARED_PREFERENCES = "notification_config";

	public static final int FN_NONE = 1;
	public static final int FN_MAIN_ACTIVITY = 2;
	public static final int FN_CUSTOM_NOTIFICATION = 3;

	private Context context;

	private MainActivityNotification mainActivityNotification;
	private CustomNotification customNotification;
	private NoneNotification noneNotification;
	private Object currentNotification;

	/**
	 * Shared instance made by getInstance from the first context passed; contexts passed on later
	 * calls are ignored.
	 */
	public static ForegoundNotificationManager instance;

	public ForegoundNotificationManager(Context context) {
		this.context = context;
	}
	public static ForegoundNotificationManager getInstance(Context context){
		if(instance == null){
			instance = new ForegoundNotificationManager(context);
		}
		return instance;
	}
	public Notification getNotification() {
		Notification notification = null;
		// Any stored value other than the three FN_ constants falls through to the none
		// notification, as does a missing value.
		int foregroundNotification = getForegoundNotification();
		if (foregroundNotification == FN_NONE) {
			if (noneNotification == null) {
				noneNotification = new NoneNotification(context);
			}
			currentNotification = noneNotification;
			notification = noneNotification.getNotification();
		} else if (foregroundNotification == FN_MAIN_ACTIVITY) {
			if (mainActivityNotification == null) {
				mainActivityNotification = new MainActivityNotification(
						context);
			}
			currentNotification = mainActivityNotification;
			notification = mainActivityNotification.getNotification();
		} else if (foregroundNotification == FN_CUSTOM_NOTIFICATION) {
			if (customNotification == null) {
				customNotification = new CustomNotification(context);
			}
			currentNotification = customNotification;
			notification = customNotification.getNotification();
		} else {
			if (noneNotification == null) {
				noneNotification = new NoneNotification(context);
			}
			currentNotification = noneNotification;
			notification = noneNotification.getNotification();
		}
		return notification;
	}

	public void destoryCurrentNotification() {
		try {
			// Looks up destory by name so any wrapper type works; it relies on getNotification
			// having set currentNotification, and reflection failures are only printed.
			Method method = currentNotification.getClass().getMethod("destory",
					null);
			method.invoke(currentNotification, null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void setForegoundNotification(int notification) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		editor.putInt("foreground_notification", notification);
		// commit writes synchronously, so the value is stored before the broadcast below prompts
		// the service to read it.
		editor.commit();
		context.sendBroadcast(new Intent(EasyTouchService.ACTION_FOREGROUND_NOTIFICATION_CHANGED));
	}

	public int getForegoundNotification() {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// Defaults to FN_NONE when nothing has been saved.
		return sp.getInt("foreground_notification", FN_NONE);
	}

}
