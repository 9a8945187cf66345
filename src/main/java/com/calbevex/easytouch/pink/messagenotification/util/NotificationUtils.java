/*
 * Static helpers and shared state for notification capture: the supported package list, the
 * user-enabled package list and the listening switch, plus broadcasts that tell the listener
 * service about changes. The listener service fills these fields in onCreate and its command
 * receiver updates them. isSupportedPackage fills supportedPackages itself if it is still null.
 * The installed-package filters match NotificationHelper lists against the package manager's
 * installed packages, keeping the helper list's order.
 */
package com.calbevex.easytouch.pink.messagenotification.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class NotificationUtils
{
  private static final String TAG = "NotificationUtils";
  public static List<String> supportedPackages;
  /**
   * Null until the listener service sets it; the service treats null as no enabled app.
   */
  public static List<String> enabledPackages;
  /**
   * False until the listener service reads the switch in onCreate or receives a switch broadcast.
   */
  public static boolean listenerEnabled;
  
  /**
   * True only when the package manager knows the name; a NameNotFoundException is logged and gives
   * false.
   */
  public static boolean isPackageInstalled(Context context, String packageName)
  {
    PackageInfo pi = null;
    try
    {
      pi = context.getPackageManager().getPackageInfo(packageName, 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Logger.error(TAG, e);
      pi = null;
    }
    return pi != null;
  }
  
  /**
   * Sent only to this package; the listener's receiver copies isOpen into listenerEnabled.
   */
  public static void broadcastSwitchChanged(Context context, boolean isOpen)
  {
    Intent switchIntent = new Intent("com.calbevex.easytouch.pink.ACTION_NOTIFICATION_SWITCH_CHANGED");
    switchIntent.putExtra("isOpen", isOpen);
    switchIntent.setPackage(context.getPackageName());
    context.sendBroadcast(switchIntent);
  }
  
  /**
   * Announces that the listener service started; a failure to send is only logged.
   */
  public static void broadcastServiceStart(Context context)
  {
    try
    {
      Intent startIntent = new Intent("com.calbevex.easytouch.pink.ACTION_NOTIFY_SERVICE_START");
      startIntent.setPackage(context.getPackageName());
      context.sendBroadcast(startIntent);
    }
    catch (Exception e)
    {
      Logger.error(TAG, e);
      e.printStackTrace();
    }
  }
  
  /**
   * Carries no ACTION_PACKAGE_ADDED extra, so the listener's receiver rebuilds enabledPackages
   * from scratch.
   */
  public static void broadcastAppChanged(Context context)
  {
    Intent changedIntent = new Intent("com.calbevex.easytouch.pink.NOTIFY_APP_CHANGED");
    changedIntent.setPackage(context.getPackageName());
    context.sendBroadcast(changedIntent);
  }
  
  public static boolean isSupportedPackage(String pkgName)
  {
    if (supportedPackages == null) {
      supportedPackages = NotificationHelper.getAllPackages();
    }
    return supportedPackages.contains(pkgName);
  }
  
  private static ArrayList<String> getInstalledPackageNames(Context context)
  {
    PackageManager p = context.getPackageManager();
    ArrayList<String> installed = new ArrayList();
    
    List<PackageInfo> list = p.getInstalledPackages(0);
    for (int i = 0; i < list.size(); i++)
    {
      PackageInfo pi = (PackageInfo)list.get(i);
      installed.add(pi.packageName);
    }
    return installed;
  }
  
  /**
   * For each helper package, the inner loop stops at the first equal installed name; e.g. helper
   * [a, b, c] with installed [c, a] gives [a, c].
   */
  public static ArrayList<String> getSupportedInstalledPackages(Context context)
  {
    ArrayList<String> installed = new ArrayList();
    ArrayList<String> list = getInstalledPackageNames(context);
    List<String> added = NotificationHelper.getAllPackages();
    for (String mapping : added) {
      for (String item : list) {
        if ((item != null) && (item.equals(mapping)))
        {
          installed.add(item);
          break;
        }
      }
    }
    return installed;
  }
  
  /**
   * Same matching as above, using the apps the user picked from getNotifyApps.
   */
  public static ArrayList<String> getEnabledInstalledPackages(Context context)
  {
    ArrayList<String> installed = new ArrayList();
    ArrayList<String> list = getInstalledPackageNames(context);
    List<String> added = NotificationHelper.getNotifyApps(context);
    for (String mapping : added) {
      for (String item : list) {
        if ((item != null) && (item.equals(mapping)))
        {
          installed.add(item);
          break;
        }
      }
    }
    return installed;
  }
  
  /**
   * Clearable only when bits 0x2 and 0x20 are both clear; e.g. flags 0x10 gives true and 0x22
   * gives false.
   */
  public static boolean isClearable(int flags)
  {
    boolean clearable = (flags & 0x2) == 0;
    clearable = (clearable) && ((flags & 0x20) == 0);
    
    return clearable;
  }
}
