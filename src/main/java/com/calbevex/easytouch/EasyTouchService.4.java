package com.calbevex.easytouch;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import com.calbevex.easytouch.listener.BadgeOnTouchListener;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.broadcastreceiver.LockScreenAdmin;
import com.calbevex.easytouch.pink.broadcastreceiver.ScreenActionReceiver;
import com.calbevex.easytouch.pink.data.icon.AppIconLoader;
import com.calbevex.easytouch.pink.helper.AccessibilityPowerGuard;
import com.calbevex.easytouch.pink.helper.BackKeyLogic;
import com.calbevex.easytouch.pink.helper.FiveStarLogic;
import com.calbevex.easytouch.pink.helper.LocationLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.assistive.ScreenshotNoRootLogic;
import com.calbevex.easytouch.pink.notification.ForegroundNotificationManager;
import com.calbevex.easytouch.pink.util.BrightnessObserver;
import com.calbevex.easytouch.pink.util.CancelableObserver;
import com.calbevex.easytouch.pink.util.DelayedRefreshObserver;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.FileUtils;
import com.calbevex.easytouch.pink.util.ImmersiveStateView;
import com.calbevex.easytouch.pink.util.ScreenRotationObserver;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.easytouch.pink.ui.ContactsDialog;
import com.calbevex.easytouch.pink.ui.FloatTipWindow;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.uninstall.UninstallLogic;
import com.calbevex.easytouch.uninstall.UninstallWatchTask;
import com.calbevex.simpletools.common.pref.LocalPreference;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.calbevex.simpletools.common.util.FileCopier;
import com.calbevex.simpletools.common.util.Logger;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener,
		View.OnLongClickListener {
	public static FloatTipWindow floatPanel;
	static final String logTag;

	public static List<EasyTouchMessage> messages;
	public static int selectedIndex;

	public static final String ACTION_BUTTON_SHOW;
	public static final String ACTION_ANIMATION_SETTING_CHANGED;
	public static final String ACTION_APP_LAUNCHER_CHANGED;
	public static final String ACTION_NOTIFICATION_UPDATE;
	public static final String ACTION_NOTIFICATION_REFRESH;
	public static final String ACTION_FOREGROUND_NOTIFICATION;
	public static final String ACTION_CHANGE_THEME;
	public static final String ACTION_ADD_ICON;
	public static final String serviceAction;
	public static final String ACTION_EXIT_APP;
	public static final String ACTION_SETTING_ALPHA_CHANGED;
	public static final String ACTION_SETTING_ALPHA2_CHANGED;
	public static final String ACTION_SETTING_SIZE_CHANGED;
	public static final String ACTION_FORCE_SHOW;
	public static final String ACTION_PLACEHOLDER_REMOVED;
	public static final String ACTION_PANEL_SHOW;
	public static final String ACTION_PANEL_HIDE;
	public static final String ACTION_PANEL_TOGGLE;
	public static final String ACTION_CLOSE_TOUCH_AND_HIDE_BUTTON;
	public static final String ACTION_SHOW_TOUCH_BUTTON;
	public static final String ACTION_CLEAN_FLAG;
	public static final String ACTION_SCREENSHOT;
	public static final String ACTION_CALENDAR;
	public static final String ACTION_HIDE_FLOATBUTTON;
	public static final String ACTION_BUTTON_LOCATION;
	public static final String ACTION_SETTINGS_CHANGED;
	public static final String ACTION_EXTEND_BAR_CHANGE;
	public static final String ACTION_GALLERY;
	public static final String ACTION_HOME;
	public static final String ACTION_BEGIN_INIT_CONTACT_PANEL;
	public static final String ACTION_CREATE_PANEL_ADAPTER;
	public static final String ACTION_ADD_MASCOT_NOTIFICATION;
	public static final String ACTION_REFRESH_BUTTON;
	public static final String ACTION_RECENT_TASKS;
	public static final String ACTION_DELETE_PICTURE;
	public static final String ACTION_CLEAR_PICTURE;

	private static LocalPreference fileStore;

	public static long startTime;

	public AssistiveTouchLogic settings;
	public WindowManager windowManager;

	ViewGroup panelRoot;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;

	boolean delayHide;
	int offsetX;
	private int paddingBottom;
	int offsetY;

	ThemeManager resourceLoader;

	private BackKeyLogic fontPanelHelper;
	private AccessibilityPowerGuard menuHelper;

	public View floatView;

	public FiveStarLogic packageReceiverHelper;
	public ScreenshotNoRootLogic appCategoryHelper;

	BadgeOnTouchListener badgeTouchListener;

	private ScreenRotationObserver rotationObserver;
	private BrightnessObserver brightnessObserver;
	private LocationLogic callHelper;
	private CancelableObserver callLogObserver;
	private DelayedRefreshObserver contactsObserver;

	private Notification foregroundNotification;

	LongPressPanelDialog dialog;

	public int spacingPx;

	private boolean isForcedInit = false;

	ImmersiveStateView airplaneObserver;

	public Handler handler;

	boolean notificationShown;

	ScreenActionReceiver screenActionReceiver;

	private BroadcastReceiver actionReceiver;

	// Reflected foreground methods of the running Android version, if available
	private Method setForegroundMethod;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;

	private final Class<?>[] setForegroundParamTypes;
	private final Class<?>[] startForegroundParamTypes;
	private final Class<?>[] stopForegroundParamTypes;

	/**
	 * Runs on the timer thread and only posts a message, so the periodic work happens on the
	 * handler's thread.
	 */
	public final class TickTask extends TimerTask {
		@Override
		public final void run() {
			// asks the handler for its periodic update
			Message message = new Message();
			message.what = 10;
			EasyTouchService.this.handler.sendMessage(message);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null on a sticky restart, so the extra is read only when one is present.
		if (intent != null) {
			boolean isSaveTouchEnable = intent.getBooleanExtra("isSaveTouchEnable", false);
			// Only a true extra is written. A false or absent extra leaves the stored setting
			// untouched.
			if (isSaveTouchEnable) {
				AssistiveTouchLogic.getInstance();
				getApplicationContext();
				AssistiveTouchLogic.setAssistiveTouchEnabled(isSaveTouchEnable);
			}
		}
		// With START_STICKY the system recreates the service after killing it, and may then call
		// this with a null intent.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		delayHide = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_APP_LAUNCHER_CHANGED);
		filter.addAction(ACTION_BUTTON_SHOW);
		filter.addAction(ACTION_SETTING_ALPHA_CHANGED);
		filter.addAction(ACTION_SETTING_ALPHA2_CHANGED);
		filter.addAction(ACTION_SETTING_SIZE_CHANGED);
		filter.addAction(ACTION_ANIMATION_SETTING_CHANGED);
		filter.addAction("android.intent.action.LOCALE_CHANGED");
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		filter.addAction("android.intent.action.USER_PRESENT");
		filter.addAction(ACTION_NOTIFICATION_UPDATE);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(ACTION_NOTIFICATION_REFRESH);
		filter.addAction(ACTION_FOREGROUND_NOTIFICATION);
		filter.addAction(ACTION_ADD_ICON);
		filter.addAction(ACTION_CHANGE_THEME);
		filter.addAction(serviceAction);
		filter.addAction(ACTION_EXIT_APP);
		filter.addAction(ACTION_HIDE_FLOATBUTTON);
		filter.addAction(ACTION_FORCE_SHOW);
		filter.addAction(ACTION_PLACEHOLDER_REMOVED);
		filter.addAction(ACTION_CLEAN_FLAG);
		filter.addAction(ACTION_PANEL_SHOW);
		filter.addAction(ACTION_PANEL_HIDE);
		filter.addAction(ACTION_PANEL_TOGGLE);
		filter.addAction(ACTION_CLOSE_TOUCH_AND_HIDE_BUTTON);
		filter.addAction(ACTION_SHOW_TOUCH_BUTTON);
		filter.addAction("com.calbevex.easytouch.pink.action_capture_notification");
		filter.addAction("com.calbevex.easytouch.pink.action_cancel_notification");
		filter.addAction("com.calbevex.easytouch.pink.action_notifyappstart");
		filter.addAction("com.calbevex.easytouch.pink.ACTION_NOTIFY_SERVICE_START");

		filter.addAction(ACTION_SCREENSHOT);
		filter.addAction(ACTION_CALENDAR);
		filter.addAction(ACTION_BUTTON_LOCATION);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		
		filter.addAction(ACTION_SETTINGS_CHANGED);
		filter.addAction(ACTION_EXTEND_BAR_CHANGE);
		
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// 蓝牙开关
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		
		filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

		filter.addAction("android.intent.action.ANY_DATA_STATE");
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);

		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");

		filter.addAction("com.calbevex.easytouch.SCREEN.ROTATION");
		filter.addAction("com.calbevex.easytouch.BRIGHT.SETTING");
		
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		filter.addAction(ACTION_GALLERY);

		filter.addAction("com.custom.refresh.panel.message");

		filter.addAction("com.calbevex.easytouch.pink.EXIT_PROCESS");

		filter.addAction(ACTION_HOME);

		filter.addAction(ACTION_BEGIN_INIT_CONTACT_PANEL);
		filter.addAction(ACTION_CREATE_PANEL_ADAPTER);
		filter.addAction(ACTION_ADD_MASCOT_NOTIFICATION);
		filter.addAction(ACTION_REFRESH_BUTTON);
		filter.addAction(ACTION_DELETE_PICTURE);
		filter.addAction(ACTION_RECENT_TASKS);
		filter.addAction(ACTION_CLEAR_PICTURE);
		registerReceiver(actionReceiver, filter);
		spacingPx = DensityUtils.dpToPx(getApplicationContext(), 4.0F);
		// Set before any PreferenceHelper reads below.
		PreferenceHelper.filesDirPath = getFilesDir().getAbsolutePath();
		offsetX = getResources().getDimensionPixelSize(R.dimen.size_project_padding_side);
		paddingBottom = getResources().getDimensionPixelSize(R.dimen.size_project_padding_bottom);
		offsetY = getResources().getDimensionPixelSize(R.dimen.size_project_padding_top);

		// once per day
		final String nowDate = getTodayDate();
		final String previousDate = getSavedTime();
		if (!nowDate.equals(previousDate)) {
			reportUsageStats();
			saveTodayDate();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenActionReceiver, intentFilter);

		callHelper = new LocationLogic(getApplicationContext(), handler);

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		settings = AssistiveTouchLogic.getInstance();
		getApplicationContext();
		resourceLoader = ThemeManager.getInstance();
		// falls back to this package's own theme when none is valid
		if (!ThemeManager.isInitialized() && !ThemeManager.isValidTheme(ThemeManager.getThemeName(this))) {
			ThemeManager.setThemeName(getPackageName());
		}
		ThemeManager.applyTheme();
		notificationShown = false;
		// Static, so it survives service recreation within the same process and is built only
		// once.
		if (fileStore == null) {
			fileStore = new LocalPreference(getApplicationContext().getFilesDir().getAbsolutePath());
		}
		AppIconLoader.init(getApplicationContext());

		getApplicationContext();
		// One-time reset guarded by "first_login_in_panel". The flag is written after the resets,
		// so they run again if creation stops before it.
		if (!PreferenceHelper.getBoolean("first_login_in_panel", false)) {
			MainPanelLogic.getInstance();
			MainPanelLogic.resetPanelDefaults();
			AssistiveTouchLogic.getInstance();
			AssistiveTouchLogic.resetSettings();
			PreferenceHelper.putBoolean("searchHaveShown", false);
			getApplicationContext();
			PreferenceHelper.putBoolean("first_login_in_panel", true);
		}
		
		// If the key is absent, the default 40502 is used, which fails the upper bound and takes
		// the else branch. Inside [40500, 40502) a missing "searchHaveShown" defaults to true, and
		// elsewhere to false. Both branches write the value back, so the key exists afterwards.
		int preVersionCode = PreferenceHelper.getInt("preVersionCode", 40502);
		if (preVersionCode < 40502 && preVersionCode >= 40500) {
			boolean isHaveShown = PreferenceHelper.getBoolean("searchHaveShown", true);
			PreferenceHelper.putBoolean("searchHaveShown", isHaveShown);

		} else {
			boolean isHaveShown = PreferenceHelper.getBoolean("searchHaveShown", false);
			PreferenceHelper.putBoolean("searchHaveShown", isHaveShown);
		}
		getApplicationContext();
		// The migration runs only on non-rooted devices. The flag is set either way, so this check
		// never repeats, even if the device is rooted later.
		if (!PreferenceHelper.getBoolean("check_replace_rootbox", false)) {
			if (!RootShell.isRooted()) {
				MainPanelLogic.getInstance();
				getApplicationContext();
				MainPanelLogic.migratePanelItem();
			}
			getApplicationContext();
			PreferenceHelper.putBoolean("check_replace_rootbox", true);
		}
		getApplicationContext();
		// Overwrites slot 8 of panels 0 and 1 with their defaults, once, guarded by
		// "from_2panel_to_3panel".
		if (!PreferenceHelper.getBoolean("from_2panel_to_3panel", false)) {
			PreferenceHelper.putString("main_panel_0_8", MainPanelLogic.getDefaultItemType(0, 8));
			PreferenceHelper.putString("main_panel_1_8", MainPanelLogic.getDefaultItemType(1, 8));
			getApplicationContext();
			PreferenceHelper.putBoolean("from_2panel_to_3panel", true);
		}
		createFloatButton();
		setupPanel();
		initAnimations();
		
		setupViews();
		floatPanel = new FloatTipWindow(getApplicationContext());
		
		rotationObserver = new ScreenRotationObserver(this, handler);
		ScreenRotationObserver rotationObserver = this.rotationObserver;
		// With notifyForDescendants false, only changes to this exact settings URI are reported.
		rotationObserver.contentResolver.registerContentObserver(
				Settings.System.getUriFor("accelerometer_rotation"), false, rotationObserver);
		brightnessObserver = new BrightnessObserver(this, handler);
		BrightnessObserver brightnessObserver = this.brightnessObserver;
		// One observer instance receives both brightness and brightness-mode changes.
		brightnessObserver.contentResolver.registerContentObserver(
				Settings.System.getUriFor("screen_brightness"), false, brightnessObserver);
		brightnessObserver.contentResolver.registerContentObserver(
				Settings.System.getUriFor("screen_brightness_mode"), false, brightnessObserver);
		callLogObserver = new CancelableObserver(this, handler);
		CancelableObserver callLogObserver = this.callLogObserver;
		callLogObserver.contentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, false, callLogObserver);
		contactsObserver = new DelayedRefreshObserver(this, handler);
		DelayedRefreshObserver contactsObserver = this.contactsObserver;
		contactsObserver.contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
				contactsObserver);

		appCategoryHelper = ScreenshotNoRootLogic.getInstance(getApplicationContext());

		// On API levels below 11 this field stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			airplaneObserver = new ImmersiveStateView(this, handler);
		}
		fontPanelHelper = new BackKeyLogic(this, handler);
		menuHelper = new AccessibilityPowerGuard(this, handler);
		packageReceiverHelper = new FiveStarLogic(getApplicationContext());

		// Package broadcasts carry a "package:" data URI, and a filter with a data scheme does not
		// match intents that have no data. These actions therefore need their own filter,
		// registered to the same receiver as the filter above.
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");
		registerReceiver(actionReceiver, packageFilter);

		IntentFilter lightFilter = new IntentFilter();
		lightFilter.addAction("com.calbevex.easytouch.screen.lightchange");

		// Each lookup has its own try, so a missing method leaves only its own field null.
		// getMethod finds public methods only, including inherited ones.
		Class<?> c = getClass();
		try {
			setForegroundMethod = c.getMethod("setForeground", setForegroundParamTypes);
		} catch (Exception e) {
			Logger.logError(logTag, e);
		}
		try {
			startForegroundMethod = c.getMethod("startForeground", startForegroundParamTypes);
		} catch (Exception e) {
			Logger.logError(logTag, e);
		}
		try {
			stopForegroundMethod = c.getMethod("stopForeground", stopForegroundParamTypes);
		} catch (Exception e) {
			Logger.logError(logTag, e);
		}
		foregroundNotification = ForegroundNotificationManager.getInstance(getApplicationContext())
				.buildNotification();
		// This call comes after the three reflective lookups, whose fields are null until they
		// have run.
		setForegroundNotification(10001, foregroundNotification);
		try {
			loadApps();
		} catch (Exception e) {
			Logger.logError(logTag, e);
			e.printStackTrace();
		}
		
		// copies bundled assets into the files directory
		new Thread() {
			@Override
			public final void run() {
				try {
					String path = getFilesDir().getAbsolutePath() + "/admob_p.apk";
					FileCopier.copy(getAssets().open("admob_p.apk"), path);
				} catch (IOException e) {
					e.printStackTrace();
					Logger.logError(logTag,
							e);
				}
				try {
					// The jar is chosen by API level 16, but it is always written as "admob.jar",
					// so readers need not know which one was copied.
					String jar = (Build.VERSION.SDK_INT >= 16) ? "admob_jb.jar" : "admob.jar";
					String path = getFilesDir().getAbsolutePath() + "/admob.jar";
					FileCopier.copy(getAssets().open(jar), path);
				} catch (IOException e) {
					Logger.logError(logTag,
							e);
					e.printStackTrace();
				}
				try {
					String path = getFilesDir().getAbsolutePath() + "/myapp_process";
					FileCopier.copy(getAssets().open("myapp_process"), path);
					// Permissions are changed only after a successful copy, because an IOException
					// skips this line.
					FileUtils.makeWorldAccessible(path);
				} catch (IOException e) {
					Logger.logError(logTag,
							e);
					e.printStackTrace();
				}
			}
		}.start();

		DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		// The uninstall activity is disabled only while the lock-screen admin is active.
		// DONT_KILL_APP keeps this process running through the change, and a failure is logged
		// rather than thrown.
		boolean isAdminActive = policyManager.isAdminActive(new ComponentName(getPackageName(), LockScreenAdmin.class.getName()));
		if (isAdminActive) {
			PackageManager pm = getPackageManager();
			try {
				pm.setComponentEnabledSetting(
						new ComponentName(getApplicationContext(), UninstallActivity.class),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			} catch (Exception e) {
				Logger.logError(logTag,
						e);
			}
		}

		// The dialog path needs "AddETFavor" false in both PreferenceHelper and the "config"
		// shared preferences. A true value in either store skips it.
		if (!PreferenceHelper.getBoolean("AddETFavor", false)) {
			SharedPreferences SP = getSharedPreferences("config", Context.MODE_PRIVATE);
			if (!SP.getBoolean("AddETFavor", false)) {
				showContactsDialog(true);
			}
		} else {
			getApplicationContext();
			// Forced only when the contact panel is not yet initialized and "preVersionCode"
			// equals the stored value tested here. A missing key reads as 0, which never matches.
			isForcedInit = !PreferenceHelper.getBoolean("isHaveInitContactPanel", false)
					&& (PreferenceHelper.getInt("preVersionCode", 0) == 40507);
			
			if (isForcedInit) {
				getApplicationContext();
				boolean haveInitContactPanel = PreferenceHelper.getBoolean("isHaveInitContactPanel", false);
				if (AssistiveTouchLogic.isUpdatedFromOldVersion(getApplicationContext())
						&& !haveInitContactPanel) {
					requestContactsPermission();
				} else {
					getApplicationContext();
					if (PreferenceHelper.getBoolean("isHaveInitSecondPanel", false)
							&& haveInitContactPanel) {
						isForcedInit = false;
					} else {
						requestContactsPermission();
					}
				}
			} else {
				showContactsDialog(false);
			}
		}

		UninstallLogic uninstallLogic = UninstallLogic.getInstance();
		Context applicationContext = getApplicationContext();
		Handler serviceHandler = this.handler;
		// The uninstall watch runs only below API 21 on non-special ROMs. Otherwise the logic is
		// marked disabled and no executor is created.
		if (Build.VERSION.SDK_INT < 21 && !VendorUtils.isSpecialRom()) {
			uninstallLogic.context = applicationContext;
			uninstallLogic.handler = serviceHandler;
			uninstallLogic.executor = Executors.newSingleThreadScheduledExecutor();
			UninstallWatchTask watchTask = new UninstallWatchTask();
			try {
				// Rejection or a null pointer from the executor is logged, and onCreate carries
				// on.
				uninstallLogic.executor.execute(watchTask);
			} catch (RejectedExecutionException e) {
				Logger.logError("UninstallLogic", e);
				e.printStackTrace();
			} catch (NullPointerException e) {
				Logger.logError("UninstallLogic", e);
				e.printStackTrace();
			}
		} else {
			uninstallLogic.enabled = false;
		}
		getApplicationContext();
		if (AssistiveTouchLogic.isHideToNotificationBar()) {
			showNotification(false);
		}

		// Guarded by its own flag, which is set after both copies. If the process dies before
		// that, the copy runs again on the next creation. This thread and the next one run
		// concurrently with no ordering between them.
		new Thread() {
			@Override
			public final void run() {
				if (!PreferenceHelper.getBoolean("DefaultFavor", false)) {
					MainPanelLogic.getInstance().copyFavorites(EasyTouchService.this, 0);
					MainPanelLogic.getInstance().copyFavorites(EasyTouchService.this, 1);
					PreferenceHelper.putBoolean("DefaultFavor", true);
				}
			}
		}.start();

		// Same pattern as the thread above, for settings under the "DefaultSetting" flag.
		new Thread() {
			@Override
			public final void run() {
				if (!PreferenceHelper.getBoolean("DefaultSetting", false)) {
					MainPanelLogic.getInstance().copySettings(0);
					MainPanelLogic.getInstance().copySettings(1);
					PreferenceHelper.putBoolean("DefaultSetting", true);
				}
			}
		}.start();
		// startTime is static and is set last, so it marks the end of creation rather than its
		// start.
		AssistiveTouchLogic.savePreviousVersion(this);
		startTime = System.currentTimeMillis();
	}

	/**
	 * Shows the contacts dialog at most once per "StartFrom" preferences, and only when
	 * "isFromClient" is set. requestAfterDismiss decides whether dismissing the dialog may lead to
	 * the contacts permission request.
	 */
	private void showContactsDialog(final boolean requestAfterDismiss) {
		SharedPreferences sharedPrefs = getSharedPreferences("StartFrom", Context.MODE_PRIVATE);
		boolean isFromClient = sharedPrefs.getBoolean("isFromClient", false);
		boolean haveShown = sharedPrefs.getBoolean("shownContactsDialog", false);
		final SharedPreferences.Editor editor = sharedPrefs.edit();
		new StringBuilder("EasyTouchService showContactsDialog haveShown =")
				.append(haveShown).append(" , isfromclient=")
				.append(isFromClient);
		if (!haveShown && isFromClient) {
			// The flag is committed before the delayed post, so a kill during the one-second delay
			// still counts as shown.
			editor.putBoolean("shownContactsDialog", true);
			editor.commit();
			handler.postDelayed(new Runnable() {
				
				@Override
				public final void run() {
					final ContactsDialog dialog = new ContactsDialog(EasyTouchService.this.getApplicationContext());
					final Window window = dialog.getWindow();
					dialog.show();
					// Window attributes are changed after show() to span the full display width,
					// anchored top-left.
					WindowManager.LayoutParams params = window.getAttributes();
					int width = EasyTouchService.this.windowManager
							.getDefaultDisplay().getWidth();
					params.width = width;
					window.setGravity(Gravity.LEFT | Gravity.TOP);
					window.setAttributes(params);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public final void onDismiss(DialogInterface dialog) {
							editor.putBoolean("dialogHaveDismiss", true);
							editor.commit();
							// Only the caller that passes true, when "AddETFavor" is unset, can
							// trigger the permission request from here.
							if (requestAfterDismiss) {
								boolean isAddEtFavor = PreferenceHelper.getBoolean("AddETFavor", false);
								new StringBuilder("onDismiss isForcedInit:").append(isForcedInit);
								if (!isAddEtFavor) {
									EasyTouchService.this.getApplicationContext();
									boolean haveInitContactPanel = PreferenceHelper
											.getBoolean("isHaveInitContactPanel", false);
									// The request is skipped only when the second and contact
									// panels are both initialized and either the app was not
									// updated from an old version or the contact panel is already
									// initialized. For example, an update from an old version with
									// no contact panel always leads to a request.
									if (!AssistiveTouchLogic.isUpdatedFromOldVersion(
											EasyTouchService.this.getApplicationContext())
											|| haveInitContactPanel) {
										EasyTouchService.this.getApplicationContext();
										if (PreferenceHelper.getBoolean("isHaveInitSecondPanel", false)
												&& haveInitContactPanel) {
											return;
										}
									}
									EasyTouchService.this.requestContactsPermission();
								}
							}
						}
					});
				}
			}, 1000L);
		}
	}
	

	/**
	 * Hides the float button before the permission screen opens. Grant and denial both go to the
	 * same result handler, so it runs whatever the user chooses.
	 */
	private void requestContactsPermission() {
		hideFloatButton();
		PermissionActivity.launch(this, new PermissionCallback() {

			@Override
			public final void onGranted() {
				EasyTouchService.this.onContactsPermissionResult();
			}

			@Override
			public final void onDenied() {
				EasyTouchService.this.onContactsPermissionResult();
			}
		}, new String[] { Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_CALL_LOG }, R.drawable.per_contact,
				R.string.dialog_info_contact, R.string.add_contacts_request_permission_tip);
	}
}
