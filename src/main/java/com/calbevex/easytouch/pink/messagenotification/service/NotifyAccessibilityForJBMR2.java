/*
 * Listens for posted and removed status bar notifications and relays those from user-enabled apps
 * to the rest of this app as EasyTouchMessage broadcasts. A receiver registered in onCreate takes
 * commands from the app: cancel one or all notifications, update the enabled package list, and
 * switch listening on or off. The package lists and the switch live in static fields of
 * NotificationUtils, which onCreate fills and the receiver updates. Posted notifications are
 * handled later on a Handler and removals directly in the callback; only clearable ones are
 * relayed. For supported packages, title, text and an icon bitmap are also pulled from the
 * notification's extras and content view.
 */
package com.calbevex.easytouch.pink.messagenotification.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.messagenotification.util.NotificationUtils;
import com.calbevex.simpletools.common.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint({"NewApi"})
public class NotifyAccessibilityForJBMR2
  extends NotificationListenerService
{
  private String logTag = getClass().getSimpleName();
  
  // Bound to the looper of the thread that constructs the service; posted notifications are queued
  // on it instead of being handled inside the callback.
  private Handler handler = new Handler();
  
  private BroadcastReceiver commandReceiver = new BroadcastReceiver()
  {
    public final void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.calbevex.easytouch.pink.command_removeall_notification".equals(action)) {
        NotifyAccessibilityForJBMR2.this.cancelAllNotifications();
      } else if ("com.calbevex.easytouch.pink.command_remove_notification".equals(action))
      {
        // Below API 21 a notification is cancelled by package, tag and id, from 21 by key; the
        // sender puts all four extras so either path works.
        if (Build.VERSION.SDK_INT < 21) {
          NotifyAccessibilityForJBMR2.this.cancelNotification(
            intent.getStringExtra("pkgName"), 
            intent.getStringExtra("tag"), 
            intent.getIntExtra("id", 0));
        } else {
          // Throwable is caught as well, so an error from the key-based call does not escape the
          // receiver.
          try
          {
            NotifyAccessibilityForJBMR2.this.cancelNotification(intent.getStringExtra("key"));
          }
          catch (Exception e)
          {
            Logger.error(NotifyAccessibilityForJBMR2.this.logTag, e);
            e.printStackTrace();
          }
          catch (Throwable e)
          {
            e.printStackTrace();
            Logger.error(NotifyAccessibilityForJBMR2.this.logTag, e);
          }
        }
      }
      else if ("com.calbevex.easytouch.pink.NOTIFY_APP_CHANGED".equals(action))
      {
        // An added package is appended as given; any other change rebuilds the list from the
        // installed apps the user enabled.
        if (intent.getBooleanExtra("ACTION_PACKAGE_ADDED", false))
        {
          // Locks the service object, the same lock held by refreshEnabledPackages and by the read
          // in onNotificationRemoved.
          synchronized (NotifyAccessibilityForJBMR2.this)
          {
            if (NotificationUtils.enabledPackages == null) {
              NotificationUtils.enabledPackages = new ArrayList();
            }
            NotificationUtils.enabledPackages.add(intent.getStringExtra("pkgName"));
          }
        }
        else
        {
          NotifyAccessibilityForJBMR2.this.refreshEnabledPackages();
        }
      }
      else if ("com.calbevex.easytouch.pink.ACTION_NOTIFICATION_SWITCH_CHANGED".equals(action)) {
        // A missing extra turns listening on.
        NotificationUtils.listenerEnabled = intent.getBooleanExtra("isOpen", true);
      }
    }
  };
  
  // Registers the command receiver, announces the start, then loads the supported packages, the
  // enabled packages and the switch state into NotificationUtils.
  public void onCreate()
  {
    super.onCreate();
    IntentFilter commandFilter = new IntentFilter("com.calbevex.easytouch.pink.command_removeall_notification");
    commandFilter.addAction("com.calbevex.easytouch.pink.command_remove_notification");
    commandFilter.addAction("com.calbevex.easytouch.pink.NOTIFY_APP_CHANGED");
    commandFilter.addAction("com.calbevex.easytouch.pink.ACTION_NOTIFICATION_SWITCH_CHANGED");
    
    // From API 33 the receiver is registered as not exported, so only this app's broadcasts reach
    // it.
    if (Build.VERSION.SDK_INT >= 33) {
      registerReceiver(this.commandReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(this.commandReceiver, commandFilter);
    }
    
    NotificationUtils.broadcastServiceStart(getApplicationContext());
    
    NotificationUtils.supportedPackages = NotificationHelper.getAllPackages();
    refreshEnabledPackages();
    
    NotificationUtils.listenerEnabled = NotificationHelper.isNotificationSwitchOpen(getApplicationContext());
  }
  
  // Replaces the shared list as a whole under the service lock.
  public final synchronized void refreshEnabledPackages()
  {
    NotificationUtils.enabledPackages = NotificationUtils.getEnabledInstalledPackages(getApplicationContext());
  }
  
  // Unregisters the receiver registered in onCreate; unregisterReceiver throws if it was never
  // registered.
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.commandReceiver);
  }
  
  // The StatusBarNotification is read later inside the Runnable. Checks run in order: package name
  // present, listening on, package enabled, notification present, notification clearable.
  public void onNotificationPosted(final StatusBarNotification sbn)
  {
    this.handler.post(new Runnable()
    {
      public final void run()
      {
        if ((sbn == null) || (TextUtils.isEmpty(sbn.getPackageName()))) {
          return;
        }
        if (!NotificationUtils.listenerEnabled) {
          return;
        }
        if ((NotificationUtils.enabledPackages == null) || (!NotificationUtils.enabledPackages.contains(sbn.getPackageName()))) {
          return;
        }
        Notification notification = sbn.getNotification();
        if (notification == null) {
          return;
        }
        if (!NotificationUtils.isClearable(notification.flags)) {
          return;
        }
        // Ticker text is the default message text; for supported packages the extras below can
        // replace it and set a title.
        EasyTouchMessage message = new EasyTouchMessage();
        if (notification.tickerText != null) {
          message.text = notification.tickerText.toString();
        }
        message.packageName = sbn.getPackageName();
        message.time = notification.when;
        message.contentIntent = notification.contentIntent;
        
        message.id = sbn.getId();
        message.tag = sbn.getTag();
        // The key exists from API 20 and is what the cancel command uses from API 21.
        if (Build.VERSION.SDK_INT >= 20) {
          message.key = sbn.getKey();
        }
        try
        {
          String packageName = sbn.getPackageName();
          RemoteViews contentView;
          if ((!TextUtils.isEmpty(packageName)) && (NotificationUtils.isSupportedPackage(packageName)))
          {
            try
            {
              // extras is read through reflection; any failure is logged and leaves the ticker
              // text and an empty title.
              Field field = Notification.class.getField("extras");
              field.setAccessible(true);
              Bundle extras = (Bundle)field.get(notification);
              if (extras != null)
              {
                String title = extras.getString("android.title");
                CharSequence text = extras.getCharSequence("android.text");
                if (!TextUtils.isEmpty(title)) {
                  message.title = title;
                }
                // Non-empty extra text replaces the ticker text; empty text keeps it.
                if (!TextUtils.isEmpty(text)) {
                  message.text = text.toString();
                }
              }
            }
            catch (Exception e)
            {
              Logger.error(NotifyAccessibilityForJBMR2.this.logTag, e);
              e.printStackTrace();
            }
            // If contentView is null or cannot be inflated, the exception is logged and localView
            // stays null, so no icon is taken.
            contentView = notification.contentView;
            ViewGroup localView = null;
            try
            {
              localView = (ViewGroup)contentView.apply(NotifyAccessibilityForJBMR2.this
                .getApplicationContext(), new RelativeLayout(NotifyAccessibilityForJBMR2.this
                .getApplicationContext()));
            }
            catch (Exception e)
            {
              Logger.error(NotifyAccessibilityForJBMR2.this.logTag, e);
              e.printStackTrace();
            }
            if (localView != null) {
              // Only direct children are scanned, and each ImageView holding a BitmapDrawable
              // overwrites the icon, so the last one wins.
              for (int i = 0; i < localView.getChildCount(); i++)
              {
                View v = localView.getChildAt(i);
                if ((v instanceof ImageView) && (((ImageView)v).getDrawable() != null))
                {
                  Drawable iconDrawable = ((ImageView)v).getDrawable();
                  if ((iconDrawable instanceof BitmapDrawable)) {
                    message.icon = ((BitmapDrawable)iconDrawable).getBitmap();
                  }
                }
              }
            }
          }
          // The latest id is stored before the message is broadcast to this package's receivers.
          NotificationHelper.setLatestNotificationId(NotifyAccessibilityForJBMR2.this.getApplicationContext(), message.id);
          Intent intent = new Intent("com.calbevex.easytouch.pink.action_capture_notification");
          intent.putExtra("easytouchMessage", message);
          intent.setPackage(NotifyAccessibilityForJBMR2.this.getPackageName());
          NotifyAccessibilityForJBMR2.this.getApplicationContext().sendBroadcast(intent);
        }
        catch (Exception e)
        {
          Logger.error(NotifyAccessibilityForJBMR2.this.logTag, e);
          e.printStackTrace();
        }
      }
    });
  }
  
  // Runs directly in the callback; applies the same package and clearable filters but not the
  // listening switch, and broadcasts a cancel message identified by package, id, tag and key.
  public void onNotificationRemoved(StatusBarNotification sbn)
  {
    if (sbn == null) {
      return;
    }
    Notification notification = sbn.getNotification();
    if (notification == null) {
      return;
    }
    if (TextUtils.isEmpty(sbn.getPackageName())) {
      return;
    }
    if (!NotificationUtils.isClearable(notification.flags)) {
      return;
    }
    boolean enabled;
    // Read under the service lock because the command receiver can replace or extend the list.
    synchronized (this)
    {
      enabled = (NotificationUtils.enabledPackages != null) && (NotificationUtils.enabledPackages.contains(sbn
        .getPackageName()));
    }
    if (!enabled) {
      return;
    }
    EasyTouchMessage message = new EasyTouchMessage();
    if (notification.tickerText != null) {
      message.text = notification.tickerText.toString();
    }
    message.packageName = sbn.getPackageName();
    message.id = sbn.getId();
    message.tag = sbn.getTag();
    if (Build.VERSION.SDK_INT >= 20) {
      message.key = sbn.getKey();
    }
    try
    {
      Intent intent = new Intent("com.calbevex.easytouch.pink.action_cancel_notification");
      intent.putExtra("easytouchMessage", message);
      intent.setPackage(getPackageName());
      getApplicationContext().sendBroadcast(intent);
    }
    catch (Exception e)
    {
      Logger.error(this.logTag, e);
      e.printStackTrace();
    }
  }
}
