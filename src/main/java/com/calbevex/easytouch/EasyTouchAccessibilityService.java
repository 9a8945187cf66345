/*
 * Runs as an accessibility service that turns app-internal broadcasts into BACK, POWER and RECENTS
 * global actions and, on API levels below 18, watches notification and window events of a
 * configured package list. onCreate registers actionReceiver with the actions valid for the
 * running API level. Below 18 it also fills the static package lists and listener switch in
 * NotificationUtils, and onServiceConnected calls applyServiceInfo to limit delivered events to
 * those packages. onAccessibilityEvent reads the same shared NotificationUtils state to decide
 * which notifications become EasyTouchMessage broadcasts and which window changes are reported as
 * app starts.
 */
package com.calbevex.easytouch;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.messagenotification.util.NotificationUtils;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;

/**
 * {@link EasyTouchAccessibilityService} performs the BACK, POWER and RECENTS global actions
 */
public class EasyTouchAccessibilityService extends AccessibilityService {
	private static final String logTag = EasyTouchAccessibilityService.class.getSimpleName();
	private Handler handler = new Handler();
	
	/**
	 * Dispatches on the intent action, and an action only arrives if onCreate added it to the
	 * filter. So the NOTIFY_APP_CHANGED and switch branches fire only below API 18, and RECENTS
	 * only above API 23.
	 */
	BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				if("com.calbevex.easytouch.pink.EASYTOUCH_ACCESSIBILITY_RECENTS".equals(action)){
					performRecents();
				}else if("com.calbevex.easytouch.pink.EASYTOUCH_ACCESSIBILITY_BACK".equals(action)){
					// performBack returns 0 when the global action reports false or throws, so a
					// short toast tells the user the back key could not be sent.
					if (performBack()==0) {
						Toast.makeText(getApplicationContext(),
								R.string.toast_error_back_key, Toast.LENGTH_SHORT).show();
					}
				}else if ("com.calbevex.easytouch.pink.EASYTOUCH_ACCESSIBILITY_POWER".equals(action)) {
					if (performPower()==0) {
						Toast.makeText(getApplicationContext(), R.string.toast_error_power_key, Toast.LENGTH_SHORT).show();
					}
                } else if("com.calbevex.easytouch.pink.NOTIFY_APP_CHANGED".equals(action)){
					// An added package is appended to the in-memory list without a rescan, while
					// any other change reloads the whole list. Either way applyServiceInfo then
					// re-sends the package filter so the system delivers events for the new set.
					if (Build.VERSION.SDK_INT < 18) {
						if (intent.getBooleanExtra("ACTION_PACKAGE_ADDED", false)) {
							// The list can still be null if no scan has run yet, so it is created
							// on the first add.
							if (NotificationUtils.enabledPackages == null)
								NotificationUtils.enabledPackages = new ArrayList<String>();
							NotificationUtils.enabledPackages.add(intent.getStringExtra("pkgName"));
						} else {
							refreshNotificationPackages();
						}
						applyServiceInfo();
					}
				} else if("com.calbevex.easytouch.pink.ACTION_NOTIFICATION_SWITCH_CHANGED".equals(action)){
					// Re-reads the user's notification switch; onAccessibilityEvent forwards no
					// notification while this flag is false.
					NotificationUtils.listenerEnabled = NotificationHelper.isNotificationSwitchOpen(getApplicationContext());
				}
			}
		}
	};
	
	/**
	 * Forwards captured notifications and app starts of the watched packages.
	 */
	@Override
	public void onAccessibilityEvent(AccessibilityEvent arg0) {
		// Events with no text are ignored entirely, since the first text item becomes the message
		// body below; a null event is ignored too.
		boolean eventValid = arg0!=null && arg0.getText().size() > 0 ;
		if(eventValid){
			int type = arg0.getEventType();
			String packageName = (String) arg0.getPackageName();
			final CharSequence text = arg0.getText().get(0);
			if (type == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED ){
				// A notification is forwarded only when the listener switch is on and its package
				// is in the enabled list; a null list means nothing is forwarded.
				if (NotificationUtils.listenerEnabled &&
						NotificationUtils.enabledPackages != null &&
						NotificationUtils.enabledPackages.contains(packageName)) {
					final Parcelable parcelable = arg0.getParcelableData();
					if (parcelable instanceof Notification) {
						final Notification notification = (Notification) parcelable;
						final int flags = notification.flags;
						if (NotificationUtils.isClearable(flags)) {
							final EasyTouchMessage pm = new EasyTouchMessage();
							pm.text = text.toString();
							pm.packageName = packageName;
							pm.contentIntent = notification.contentIntent;
							pm.time = notification.when;
							// Any failure while inflating the content view or sending is logged
							// and that message is dropped, so one bad notification does not end
							// event handling.
							try {
								// For supported packages the notification's RemoteViews are
								// inflated into a throwaway RelativeLayout so an ImageView bitmap
								// can serve as the message icon. Only direct children are scanned,
								// and if several hold bitmaps the last one wins.
								if (!TextUtils.isEmpty(packageName) && NotificationUtils.isSupportedPackage(packageName)) {
									ViewGroup localView = (ViewGroup) notification.contentView.apply(getApplicationContext(), new RelativeLayout(getApplicationContext()));
									if(localView != null) {
										for (int i = 0; i < localView.getChildCount(); i++) {
											View v = localView.getChildAt(i);
											if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
												Drawable drawable = ((ImageView) v).getDrawable();
												if (drawable instanceof BitmapDrawable) {
													pm.icon = ((BitmapDrawable) drawable).getBitmap();
												}
											}
										}
									}
								}
								Intent intent = new Intent("com.calbevex.easytouch.pink.action_capture_notification");
								intent.putExtra("easytouchMessage", pm);
								// setPackage limits the captured-message broadcast to this app's
								// own receivers.
								intent.setPackage(getPackageName());
								getApplicationContext().sendBroadcast(intent);
							} catch (Exception e) {
								Logger.logException(logTag, e);
                                e.printStackTrace();
							}
						}
					}
				}
			} else if (type==AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ) {
				// A window state change of an enabled package is reported as an app start, using
				// the same list check as the notification branch.
				if (!TextUtils.isEmpty(packageName)&&
						NotificationUtils.enabledPackages != null &&
						NotificationUtils.enabledPackages.contains(packageName)) {
					Intent intent = new Intent("com.calbevex.easytouch.pink.action_notifyappstart");
					intent.putExtra("pkgName", packageName);
					sendBroadcast(intent);
				}
			}
		}
	}

	@Override
	public void onInterrupt() {
			
	}
	@Override
	public void onCreate(){
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calbevex.easytouch.pink.EASYTOUCH_ACCESSIBILITY_BACK");
		filter.addAction("com.calbevex.easytouch.pink.EASYTOUCH_ACCESSIBILITY_POWER");
		// Below API 18 the notification path is active. Supported packages, enabled packages and
		// the switch are loaded before the receiver is registered, so the first broadcast sees
		// filled state.
		if (Build.VERSION.SDK_INT < 18) {
			filter.addAction("com.calbevex.easytouch.pink.NOTIFY_APP_CHANGED");
			filter.addAction("com.calbevex.easytouch.pink.ACTION_NOTIFICATION_SWITCH_CHANGED");
			NotificationUtils.supportedPackages = NotificationHelper.getAllPackages();
			refreshNotificationPackages();
			NotificationUtils.listenerEnabled = NotificationHelper.isNotificationSwitchOpen(getApplicationContext());
		}
		if (Build.VERSION.SDK_INT > 23) {
			filter.addAction("com.calbevex.easytouch.pink.EASYTOUCH_ACCESSIBILITY_RECENTS");
		}
		// From API 33 a runtime-registered receiver must declare its export flag;
		// RECEIVER_NOT_EXPORTED keeps these actions from being delivered by other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, filter);
		}
	}

	/**
	 * Replaces the shared enabled list with a fresh result from getEnabledInstalledPackages. The
	 * system's event filter only follows once applyServiceInfo runs, as the receiver does right
	 * after.
	 */
	public final void refreshNotificationPackages(){
		NotificationUtils.enabledPackages = NotificationUtils.getEnabledInstalledPackages(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the service.
		unregisterReceiver(actionReceiver);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private int performBack() {
			int value = 0;
			try {
			if (performGlobalAction(GLOBAL_ACTION_BACK)) {
				value = 1;
			}
	
			} catch (Exception e) {
				Logger.logException(logTag, e);
			}
			return value;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private int performPower(){
			int value = 0;
			try {
				if (performGlobalAction(GLOBAL_ACTION_POWER_DIALOG)){
					value = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logException(logTag, e);
			}
			return  value;
	}

	/**
	 * The receiver ignores this result, so a failed recents action shows no toast.
	 */
	private int performRecents() {
			int value = 0;
			try {
				if (performGlobalAction(GLOBAL_ACTION_RECENTS)) {
					value = 1;
				}
			} catch (Exception e) {
					e.printStackTrace();
			}
			return value;
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// Only below API 18 does the service announce its start and narrow event delivery; from 18
		// on setServiceInfo is not called here.
		if (Build.VERSION.SDK_INT < 18) {
			NotificationUtils.broadcastServiceStart(getApplicationContext());
			applyServiceInfo();
		}
	}

	final void applyServiceInfo() {
		// Set the type of events that this service wants to listen to.  Others
		// won't be passed to this service.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;

		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

		// The system waits 100 ms after the latest event of a type before notifying the service,
		// so bursts of one type arrive batched.
		info.notificationTimeout = 100;
		// A null packageNames means events from all packages, so an empty or missing list widens
		// delivery rather than blocking it. onAccessibilityEvent then filters by the list again.
		if (NotificationUtils.enabledPackages != null && NotificationUtils.enabledPackages.size() > 0) {
			info.packageNames = NotificationUtils.enabledPackages.toArray(new String[NotificationUtils.enabledPackages.size()]);
		} else {
			info.packageNames = null;
		}
		setServiceInfo(info);
	}
}
