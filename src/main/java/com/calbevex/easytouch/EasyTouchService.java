package com.calbevex.easytouch;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.calbevex.easytouch.communication.CommunicationPanel;
import com.calbevex.easytouch.material.design.anim.CircularAnimator;
import com.calbevex.easytouch.material.design.anim.RevealAnimator;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AnimationHelper;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.assistive.ScreenshotNoRootLogic;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.easytouch.pink.bean.AppInfo;
import com.calbevex.easytouch.pink.bean.AppTag;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.bean.ExtendBarBean;
import com.calbevex.easytouch.pink.bean.MascotBean;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.bean.RecommendApp;
import com.calbevex.easytouch.pink.bean.SettingItem;
import com.calbevex.easytouch.pink.broadcastreceiver.LockScreenAdmin;
import com.calbevex.easytouch.pink.camera.main.FullScreenCameraActivity;
import com.calbevex.easytouch.pink.camera.main.PanelScreenCameraActivity;
import com.calbevex.easytouch.pink.camera.utils.CameraUtils;
import com.calbevex.easytouch.pink.db.AppDao;
import com.calbevex.easytouch.pink.db.ContactAppKeyDao;
import com.calbevex.easytouch.pink.dialog.FloatPromptDialog;
import com.calbevex.easytouch.pink.dialog.TryLuckConnectFailDialog;
import com.calbevex.easytouch.pink.helper.AccessibilityPowerGuard;
import com.calbevex.easytouch.pink.helper.BackKeyLogic;
import com.calbevex.easytouch.pink.helper.ContextHandlerHolder;
import com.calbevex.easytouch.pink.helper.FiveStarLogic;
import com.calbevex.easytouch.pink.helper.LocationLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.db.model.AppIconLoader;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.messagenotification.popup.GuideNotificationDialog;
import com.calbevex.easytouch.pink.messagenotification.popup.MessagePopupWindow;
import com.calbevex.easytouch.pink.messagenotification.popup.NotificationListDialog;
import com.calbevex.easytouch.pink.notification.ForegroundNotificationManager;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.easytouch.pink.permission.PermissionChecker;
import com.calbevex.easytouch.pink.sdkthan21.CircularRevealListener;
import com.calbevex.easytouch.pink.sdkthan21.RecentTaskWindow;
import com.calbevex.easytouch.pink.sdkthan21.RevealOnLayoutListener;
import com.calbevex.easytouch.pink.ui.AdjustArLanSeekBar;
import com.calbevex.easytouch.pink.ui.BlankActivity;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimGifView;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimNewView;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimOldView;
import com.calbevex.easytouch.pink.ui.CleanSuccessDialog;
import com.calbevex.easytouch.pink.ui.ContactsDialog;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.ui.FloatTipWindow;
import com.calbevex.easytouch.pink.ui.FullScreenHideDialog;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.ui.PromotionDialog;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.easytouch.pink.ui.WindowView;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.BitmapUtils;
import com.calbevex.easytouch.pink.util.BrightnessObserver;
import com.calbevex.easytouch.pink.util.CancelableObserver;
import com.calbevex.easytouch.pink.util.ContactImageLoader;
import com.calbevex.easytouch.pink.util.DelayedRefreshObserver;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.DeviceUtils;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.easytouch.pink.util.FileHelper;
import com.calbevex.easytouch.pink.util.FileUtils;
import com.calbevex.easytouch.pink.util.FloatKeyboardMonitor;
import com.calbevex.easytouch.pink.util.HapticUtils;
import com.calbevex.easytouch.pink.util.ImmersiveStateView;
import com.calbevex.easytouch.pink.util.OverlayPermissions;
import com.calbevex.easytouch.pink.util.PinyinConverter;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.easytouch.pink.util.ScreenRotationObserver;
import com.calbevex.easytouch.pink.util.StorageUtils;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.easytouch.pink.util.TextConverter;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.easytouch.pink.util.ViewPositionUtils;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.easytouch.ui350.ETGuildTipActivity;
import com.calbevex.easytouch.ui350.MainSplashActivity;
import com.calbevex.easytouch.ui350.RootExplainDialog;
import com.calbevex.easytouch.ui350.SearchWebViewActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.easytouch.uninstall.UninstallLogic;
import com.calbevex.easytouch.uninstall.UninstallTask;
import com.calbevex.easytouch.uninstall.UninstallWatchTask;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.InstalledAppsProvider;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.LocalPreference;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.calbevex.simpletools.common.util.FileCopier;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.widget.Switch;
import com.root.shell.RootChecker;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Service that also serves as the surface callback and the click and long-click listener, so one
 * instance gets events from several views and must tell them apart by the view passed in.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback,
		View.OnClickListener, View.OnLongClickListener {

	// Posts a tick message (what = 10) to the service handler.
	public final class TickTask extends TimerTask {
		@Override
		public final void run() {
			// This runs on the Timer's own thread, so the tick is handed to the handler and
			// processed on its looper thread instead of here.
			Message message = new Message();
			// The handler must switch on this same value, or the tick is silently dropped.
			message.what = 10;
			// The handler must be assigned before this task is scheduled; a NullPointerException
			// here kills the Timer thread and cancels every task on it.
			EasyTouchService.this.handler.sendMessage(message);
		}
	}
	/**
	 * Static state lives as long as the process, not the service, so it can outlast a stopped
	 * service and carry over into a restarted one.
	 */
	public static EasyTouchMessage currentMessage;
	public static FloatTipWindow floatPanel;
	public static List<AppInfo> bubbleItems;
	static final String logTag = "EasyTouchService";
	/**
	 * ArrayList is not synchronized; any access from more than one thread needs outside locking.
	 */
	public static List<EasyTouchMessage> messages = new ArrayList<>();
	/**
	 * Starts at -1, which is outside every valid list index.
	 */
	public static int selectedIndex = -1;
	public static int favorSelectedIndex = -1;
	public static int favorSelectedMode = -1;
	public static boolean isLeftHanded = false;

	// -------------------------Service Actions-------------------------
	public static final String ACTION_BUTTON_SHOW = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".BUTTON_SHOW";
	/**
	 * Each action is the prefix plus the fully qualified class name, giving
	 * "com.calbevex.easytouch.pink.com.shere.easytouch.EasyTouchService.SETTING_CHANGED".
	 */
	public static final String ACTION_SETTING_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".SETTING_CHANGED";
	public static final String ACTION_ANIMATION_SETTING_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ANIMATION_SETTING_CHANGED";
	public static final String ACTION_APP_LAUNCHER_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".APP_LAUNCHER_CHANGED";
	public static final String ACTION_OPEN_TOUCH = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".OPEN_TOUCH";
	public static final String ACTION_UPDATE_FOREGROUND_NOTIFICATION = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_UPDATE_FOREGROUND_NOTIFICATION";
	public static final String ACTION_FOREGROUND_NOTIFICATION_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_FOREGROUND_NOTIFICATION_CHANGED";
	public static final String ACTION_CHANGE_THEME = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_THEME_CHANGED";
	public static final String ACTION_ADD_ICON = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_ADD_ICON";
	public static final String ACTION_SETTING_ICON_CHANGE = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_SETTING_ICON_CHANGE";
	public static final String ACTION_SET_HIDE_FLAG = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_SET_HIDE_FLAG";
	public static final String ACTION_SETTING_ALPHA_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".SETTING_ALPHA_CHANGED";
	public static final String ACTION_SETTING_ALPHA2_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".SETTING_ALPHA2_CHANGED";
	public static final String ACTION_SETTING_SIZE_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".SETTING_SIZE_CHANGED";
	public static final String ACTION_SHOW_FLOATBUTTON = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".SHOW_FLOATBUTTON";
	public static final String ACTION_HIDE_FLOATBUTTON = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".HIDE_FLOATBUTTON";
	public static final String ACTION_RESET_FULLSCREEN_FLAG = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".RESET_FULLSCREEN_FLAG";
	public static final String ACTION_OPEN_MINI_CAMERA = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".OPEN_MINI_CAMERA";
	public static final String ACTION_OPEN_FLOAT_DIALOG = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".OPEN_FLOAT_DIALOG";
	public static final String ACTION_CLOSE_TOUCH = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".CLOSE_TOUCH";
	/**
	 * This prefix lacks ".pink", so senders and intent filters must use this constant rather than
	 * rebuilding the string by hand.
	 */
	public static final String ACTION_CLOSE_TOUCH_AND_HIDE_BUTTON = "com.calbevex.easytouch." + EasyTouchService.class.getName() + ".CLOSE_TOUCH_AND_HIDE_BUTTON";
	public static final String ACTION_UPDATE_FLOATBUTTON = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".UPDATE_FLOATBUTTON";
	public static final String ACTION_EDIT_MAIN_PANEL_ITEM = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_EDIT_MAIN_PANEL_ITEM";
	public static final String ACTION_OPEN_PANEL_HIDE_BUTTON = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".OPEN_PANEL_HIDE_BUTTON";
	public static final String ACTION_HIDE_FLOATBUTTON_APP = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".HIDE_FLOATBUTTON_APP";
	public static final String ACTION_RESTART = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_RESTART";
	public static final String ACTION_BUTTON_LOCATION = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_BUTTON_LOCATION";
	public static final String ACTION_UPDATE_WINDOW_FLAG_IS_LISTENBACK = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".action_update_window_flag_is_listenback";
	public static final String ACTION_EXTEND_BAR_CHANGE = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_EXTEND_BAR_CHANGE";
	public static final String ACTION_SCREEN_SHOT_NO_ROOT = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ACTION_SCREEN_SHOT_NO_ROOT";
	public static final String ACTION_SETTING_ANIM_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".SETTING_ANIM_CHANGED";
	public static final String ACTION_BEGIN_INIT_CONTACT_PANEL = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".BEGIN_INIT_CONTACT_PANEL";
	public static final String ACTION_CREATE_PANEL_ADAPTER = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".CREATE_PANEL_ADAPTER";
	public static final String ACTION_ADD_MASCOT_NOTIFICATION = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ADD_MASCOT_NOTIFICATION";
	public static final String ACTION_DOWNLOAD_PUSH_FILE = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".DOWNLOAD_PUSH_FILE";
	/**
	 * No dot comes before the suffix here, giving "...EasyTouchServiceSHARE_PICTURE"; matching
	 * needs this exact constant. The next two actions follow the same pattern.
	 */
	public static final String ACTION_SHARE_PICTURE = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + "SHARE_PICTURE";
	public static final String ACTION_DELETE_PICTURE = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + "DELETE_PICTURE";
	public static final String ACTION_CLEAR_PICTURE = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + "CLEAR_PICTURE";
	public static final String ACTION_ALARM = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".ALARM";
	public static final String ACTION_POWER = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".POWER";
	public static final String ACTION_PANEL_INIT_FINISHED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".PANEL_INIT_FINISHED";
	public static final String ACTION_POP_PRAISE_BOX = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".POP_PRAISE_BOX";
	public static final String ACTION_DIALOG_CLOSED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".DIALOG_CLOSED";
	public static final String ACTION_HOME_KEY_PRESSED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".HOME_KEY_PRESSED";
	public static final String ACTION_MAIN_PANEL_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".MAIN_PANEL_CHANGED";
	public static final String ACTION_PANEL_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".PANEL_CHANGED";
	public static final String ACTION_PERMISSION_RESULT = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".PERMISSION_RESULT";
	public static final String ACTION_REQUEST_NOTIFICATIONS = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".REQUEST_NOTIFICATIONS";
	public static final String ACTION_SELECT_CANCELED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".SELECT_CANCELED";
	public static final String ACTION_SMART_HIDE_CHANGED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".SMART_HIDE_CHANGED";
	public static final String ACTION_TASK_REMOVED = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".TASK_REMOVED";
	public static final String ACTION_NOTIFICATION_GOTO_MODIFY = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".NOTIFICATION_GOTO_MODIFY";
	public static final String ACTION_NOTIFICATION_NOT_MODIFY = "com.calbevex.easytouch.pink." + EasyTouchService.class.getName() + ".NOTIFICATION_NOT_MODIFY";

    private static final int MSG_UPDATE_TIME = 10;
    static final int MSG_UPDATE_COMMUNICATION = 15;
    private static final int MSG_FAVOR_NOTIFICATION = 16;
    /**
     * Sent once a start or end GIF should be finished: arg1 is 1 after the opening GIF and 2 after
     * the closing one, which also carries the original animate flag in obj.
     */
    private static final int MSG_SHOW_IMAGE = 107;

	/**
	 * Stays null until first assigned; every reader must tolerate null before that.
	 */
	private static LocalPreference fileStore = null;
	/**
	 * Stays 0 until a start time is recorded.
	 */
	public static long startTime = 0L;
	public static boolean isServiceStarted = false;

	public AssistiveTouchLogic settings;
	public WindowManager windowManager;
	ViewGroup panelRoot;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	boolean delayHide;
	long cleanedBytes;
	AccessibilityPowerGuard menuHelper;
	long lastFlashlightClickTime;
	int offsetX;
	private int paddingBottom;
	int offsetY;
	private int gifDelay;
	private MessagePopupWindow messageNotifier;
	Bitmap screenBitmap;
	ThemeManager resourceLoader;
	private ImageView[] pageDots;
	private BackKeyLogic fontPanelHelper;
	private LocationLogic callHelper;
	public View panelView;
	public View panelView2;
	public CleanMasterAnimNewView cleanAnimNew;
	public CleanMasterAnimOldView cleanAnimOld;
	public CleanMasterAnimGifView cleanAnimGif;
	public ViewPager panelPager;
	public LinearLayout dotsLayout;
	public MainPanelAdapter panelAdapter;
	public FloatImageButton floatButton;
	int currentPanelId;
	public int activePanelId;
	public ContextHandlerHolder cleanAnimHelper;
	public ScreenshotNoRootLogic appCategoryHelper;
	CommunicationPanel communicationPanel;
	private com.calbevex.easytouch.pink.sdk21.RecentTasksWindow sdk21Helper;
	private RecentTaskWindow aboveLollipopHelper;
	private PromotionDialog gifDialog;
	private AbsoluteLayout.LayoutParams overlayParams;
	private int displayHeight;
	private CleanSuccessDialog accelerateView;
	private ImageLoader imageLoader;
	RelativeLayout searchBgLayout;
	RelativeLayout searchPanelLayout;
	private RelativeLayout favorBackLayout;
	private ImageView searchIcon;
	private ImageView closeButton;
	private ImageView micButton;
	private TextView searchHintView;
	private ImageView arrowIcon;
	private RelativeLayout contentLayout;
	private GifMovieView gifView;
	private ScreenRotationObserver rotationObserver;
	private DelayedRefreshObserver contactsObserver;
	public FiveStarLogic packageReceiverHelper;
	private BrightnessObserver brightnessObserver;
	private CancelableObserver callLogObserver;
	private int foregroundNotificationId;
	private Notification foregroundNotification;
	LongPressPanelDialog dialog;
	public int displayFlag;
	boolean screenshotPending = false;
	private boolean isForcedInit = false;
	boolean animating = false;
	private int panelIndex = 0;
	private int savedOrientation = 0;
	/**
	 * Keyed by page number; a page with no entry returns null from get, not an empty list.
	 */
	public HashMap<Integer, ArrayList<PanelItem>> panelItems = new HashMap<>();
	/**
	 * Holds at most one item per Integer key; putting an existing key replaces the earlier item.
	 */
	public HashMap<Integer, PanelItem> itemsById = new HashMap<>();
	/**
	 * Two-dimensional, so both indexes must be in range or an ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	Animation[][] animationsIn;
	Animation[][] animationsOut;
	boolean isAnimating;
	FullScreenHideDialog fullScreenRemindDialog;
	private boolean gifPlaying;
	private boolean hasLoadedAll;
	/**
	 * A cancelled Timer cannot schedule again; a new Timer is needed after cancel.
	 */
	private Timer timer;
	/**
	 * A TimerTask can be scheduled only once, so a fresh TickTask must be created for each
	 * schedule call.
	 */
	private TickTask timerTask;
	private FloatPromptDialog contactLoader;
	public boolean isCleaning;
	private boolean favorPending;
	ImmersiveStateView floatMonitor;
	boolean foregroundActive;
	public int setAdapterTimes;
	public Handler handler;
	boolean isCameraBusy;
	BroadcastReceiver screenActionReceiver;
	private BroadcastReceiver actionReceiver;
	public boolean isInitialized;
	private boolean isFullscreen;
	boolean isFirstShow;
	/**
	 * Filled by reflection, so each stays null until a lookup assigns it.
	 */
	private Method setForegroundMethod;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	/**
	 * These final arrays have no initializer, so every constructor must assign each one exactly
	 * once. They hold the parameter types used for the reflective lookups.
	 */
	private final Class<?>[] setForegroundSignature;
	private final Class<?>[] startForegroundSignature;
	private final Class<?>[] stopForegroundSignature;
	private boolean isFirstStart;
	boolean pendingRefresh;
	private int playType;
    private RecentTasksWindow belowLollipopHelper;
	public int spacingPx;
	boolean notificationShown;
    boolean accelerating;
    public int panelIndex2;
    public static boolean appListLoaded;
    public boolean isPanelOpen;
    boolean isBlocked;
	boolean openedExternally;

    public EasyTouchService() {
        animationsIn = new Animation[3][3];
        animationsOut = new Animation[3][3];
        isAnimating = true;
        fullScreenRemindDialog = null;
        gifPlaying = false;
        hasLoadedAll = false;
        timer = new Timer();
        timerTask = new TickTask();
        contactLoader = null;
        isCleaning = false;
        favorPending = false;
        floatMonitor = null;
        foregroundActive = false;
        setAdapterTimes = 0;
        handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                switch (message.what) {
                    case 1: {
                        PanelItem item = (PanelItem) message.obj;
                        panelView.findViewById(item.id).setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4: {
                        PanelItem item = (PanelItem) message.obj;
                        panelView.findViewById(item.id).setVisibility(View.GONE);
                        break;
                    }
                    case 7: {
                        String theme = (String) message.obj;
                        ThemeManager.applyTheme(theme);
                        refreshViews();
                        break;
                    }
                    case 8: {
                        AssistiveTouchLogic.getInstance();
                        int buttonAlpha = AssistiveTouchLogic.getAlpha() + 25;
                        if (floatButton != null) {
                            floatButton.getFloatButton().getBackground().setAlpha(buttonAlpha);
                        }
                        break;
                    }
                    case 9:
                        panelPager.getAdapter().notifyDataSetChanged();
                        panelPager.invalidate();
                        break;
                    case 10:
                        updateCustomPanelClock(EasyTouchService.this);
                        break;
                    case 11:
                        setContactPager((ArrayList) message.obj);
                        break;
                    case 12: {
                        boolean isChecked = (Boolean) message.obj;
                        setContactForeground(isChecked);
                        break;
                    }
                    case 13: {
                        // Uninstall apps in the background
                        UninstallLogic uninstallLogic = UninstallLogic.getInstance();
                        if (uninstallLogic.isSupported) {
                            UninstallTask uninstallTask = new UninstallTask();
                            try {
                                uninstallLogic.executor.submit(uninstallTask);
                            } catch (RejectedExecutionException e) {
                                Logger.logException("UninstallLogic", e);
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                Logger.logException("UninstallLogic", e);
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case 14:
                        showAddPanel();
                        break;
                    case 15: {
                        // Set the panel adapter once the panels are initialized, retrying up to 300 times
                        boolean isHaveInitContactPanel = PreferenceHelper.getBoolean("isHaveInitContactPanel", false);
                        if (AssistiveTouchLogic.isUpdatedFromOldVersion(getApplicationContext()) && isHaveInitContactPanel) {
                            panelPager.setAdapter(panelAdapter);
                            panelPager.setCurrentItem(MainPanelAdapter.pageCount);
                            finishPanelInit();
                            break;
                        }
                        if (PreferenceHelper.getBoolean("isHaveInitSecondPanel", false) && isHaveInitContactPanel) {
                            panelPager.setAdapter(panelAdapter);
                            panelPager.setCurrentItem(MainPanelAdapter.pageCount);
                            finishPanelInit();
                            break;
                        }
                        new StringBuilder("------WHAT_SET_ADAPTER------ sendEmptyMessageDelayed  WHAT_SET_ADAPTER setAdapterTimes = ")
                                .append(setAdapterTimes);
                        if (setAdapterTimes < 300) {
                            setAdapterTimes++;
                            handler.removeMessages(15);
                            sendEmptyMessageDelayed(15, 300L);
                            break;
                        }
                        panelPager.setAdapter(panelAdapter);
                        panelPager.setCurrentItem(0);
                        handler.removeMessages(15);
                        break;
                    }
                    case 16:
                        if (panelRoot != null && panelRoot.isShown()) {
                            closeOpenPanel();
                            hidePanel(true);
                        }
                        if (Build.VERSION.SDK_INT <= 21 && !Build.VERSION.RELEASE.contains("5.0.2")) {
                            if (Build.VERSION.SDK_INT == 21) {
                                if (sdk21Helper != null && sdk21Helper.getVisibility() == 0) {
                                    sdk21Helper.dismiss();
                                    sdk21Helper = null;
                                }
                                break;
                            }
                            if (belowLollipopHelper != null && belowLollipopHelper.getVisibility() == 0) {
                                belowLollipopHelper.hide();
                                belowLollipopHelper = null;
                            }
                            break;
                        }
                        if (aboveLollipopHelper != null && aboveLollipopHelper.getVisibility() == 0) {
                            aboveLollipopHelper.close();
                            aboveLollipopHelper = null;
                        }
                        break;
                    case 20:
                        setMainPanelExpanded(true);
                        break;
                    case 101:
                        try {
                            panelAdapter.notifyDataSetChanged();
                            break;
                        } catch (Exception e) {
                            Logger.logException(EasyTouchService.logTag, e);
                            e.printStackTrace();
                            break;
                        }
                    case 102: {
                        foregroundNotification = ForegroundNotificationManager.getInstance(getApplicationContext())
                                .buildNotification();
                        if (foregroundNotificationId != 10002) {
                            setForegroundNotification(10001, foregroundNotification);
                        }
                        break;
                    }
                    case 103: {
                        RootActionController controller = RootActionController.getInstance();
                        Context applicationContext = getApplicationContext();
                        new Thread(new RootActionController.ActionRunnable(controller, applicationContext)).start();
                        break;
                    }
                    case 104:
                        // arg1 == 2: full screen state changed, arg1 == 1: keyboard state changed
                        if (Build.VERSION.SDK_INT >= 11) {
                            int changeType = message.arg1;
                            WindowManager windowManager = (WindowManager) getApplicationContext()
                                    .getSystemService(Context.WINDOW_SERVICE);
                            if (changeType == 2) {
                                int fullScreenState = message.arg2;
                                if (fullScreenState == 1) {
                                    if (floatButton != null) {
                                        new StringBuilder("FULL_SCREEN_CHANGE_OPEN easytouchButton.getVisibility() = ")
                                                .append(floatButton.getVisibility());
                                        new StringBuilder("MSG_FULL_SCREEN_CHANGE FloatKeyboardMonitor.isNeedRelocation =")
                                                .append(FloatKeyboardMonitor.isNeedRelocation);
                                        if (floatButton.getVisibility() == View.VISIBLE
                                                && FloatKeyboardMonitor.isNeedRelocation) {
                                            AssistiveTouchLogic.getInstance();
                                            if (AssistiveTouchLogic.isSmartHide()) {
                                                WindowManager.LayoutParams floatParams = (WindowManager.LayoutParams) floatButton.getLayoutParams();
                                                updateFloatButtonLayout(windowManager, floatParams);
                                            }
                                        }
                                        AssistiveTouchLogic.getInstance();
                                        if (AssistiveTouchLogic.isFullScreenHide()
                                                && floatButton.getVisibility() == View.VISIBLE) {
                                            AssistiveTouchLogic.getInstance();
                                            if (AssistiveTouchLogic.isNoHintForever()) {
                                                if (AssistiveTouchLogic.getFullScreenHideAction() == FullScreenHideDialog.ACTION_HIDE
                                                        && !RootActionController.getInstance().isScreenLocked(getApplicationContext())) {
                                                    showNotification(true);
                                                    onFullScreenHidden();
                                                }
                                                break;
                                            }
                                            handler.removeMessages(105);
                                            handler.sendEmptyMessageDelayed(105, 5000L);
                                        }
                                    }
                                    break;
                                }
                                if (fullScreenState == 2) {
                                    AssistiveTouchLogic.getInstance();
                                    if (AssistiveTouchLogic.isFullScreenHide()) {
                                        if (AssistiveTouchLogic.isFullScreenHide() && foregroundActive) {
                                            restoreForeground();
                                        }
                                    }
                                }
                                break;
                            }
                            if (changeType == 1) {
                                AssistiveTouchLogic.getInstance();
                                if (AssistiveTouchLogic.isSmartHide()) {
                                    int keyboardState = message.arg2;
                                    if (floatButton != null) {
                                        synchronized (floatButton) {
                                            new StringBuilder("MSG_KEYBOARD_CHANGE easytouchButton.getVisibility() = ")
                                                    .append(floatButton.getVisibility());
                                            if (floatButton.getVisibility() != View.VISIBLE) {
                                                break;
                                            }
                                            WindowManager.LayoutParams floatParams = (WindowManager.LayoutParams) floatButton.getLayoutParams();
                                            int buttonY = floatParams.y;
                                            int screenHeight = getResources().getDisplayMetrics().heightPixels;
                                            int buttonSize = getResources()
                                                    .getDimensionPixelSize(R.dimen.size_float_button);
                                            int buttonHeight = buttonSize
                                                    + AssistiveTouchLogic.getSize(getApplicationContext())
                                                    + floatButton.getRedPointOutEdgeSize() * 2;
                                            if (keyboardState == 1) {
                                                FloatKeyboardMonitor.isNeedRelocation = true;
                                                FloatKeyboardMonitor.gButtonY = buttonY;
                                                int keyboardSpace = DensityUtils.dip2px(getApplicationContext(), 380.0F);
                                                new StringBuilder("WHAT_FLOAT_WINDOW_CHANGED screenHeight - buttonY=")
                                                        .append(screenHeight - buttonY);
                                                if (screenHeight - buttonY < keyboardSpace) {
                                                    floatParams.y = screenHeight - keyboardSpace - buttonHeight;
                                                    new StringBuilder("WHAT_FLOAT_WINDOW_CHANGED params.y=")
                                                            .append(floatParams.y);
                                                    PreferenceHelper.putInt("float_button_y", floatParams.y);
                                                    floatButton.setLayoutParams(floatParams);
                                                    floatButton.invalidate();
                                                    windowManager.updateViewLayout(floatButton, floatParams);
                                                }
                                            } else if (keyboardState == 2) {
                                                new StringBuilder("WHAT_FLOAT_WINDOW_CHANGED FloatKeyboardMonitor.isNeedRelocation = ")
                                                        .append(FloatKeyboardMonitor.isNeedRelocation);
                                                if (FloatKeyboardMonitor.isNeedRelocation) {
                                                    new StringBuilder("WHAT_FLOAT_WINDOW_CHANGED FloatKeyboardMonitor.gButtonY = ")
                                                            .append(FloatKeyboardMonitor.gButtonY);
                                                    updateFloatButtonLayout(windowManager, floatParams);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 105: {
                        new StringBuilder("WHAT_SHOW_FULL_SCREEN_REMIND_DIALOG floatMonitor.systemBarsHidden = ")
                                .append(floatMonitor.systemBarsHidden);
                        if (!RootActionController.getInstance().isScreenLocked(getApplicationContext())
                                && floatMonitor.systemBarsHidden && floatButton != null
                                && floatButton.getVisibility() == View.VISIBLE) {
                            EasyTouchService service = EasyTouchService.this;
                            if (Build.VERSION.SDK_INT >= 11) {
                                if (service.fullScreenRemindDialog == null) {
                                    service.fullScreenRemindDialog = new FullScreenHideDialog(service.getApplicationContext(),
                                            new FullScreenRemindListener(service));
                                }
                                if (!service.fullScreenRemindDialog.isShowing()) {
                                    service.fullScreenRemindDialog.show();
                                }
                            }
                        }
                        break;
                    }
                    case 106:
                        refreshPanel(R.id.lay_setting);
                        break;
                    case 107: {
                        // Stop the push gif, then hide the panel for stop types 2 and 3
                        int stopType = message.arg1;
                        new StringBuilder("WHAT_STOP_PLAY_PUSH_GIF gifview.setPaused(true) playType=")
                                .append(playType);
                        if (stopType == 1) {
                            if (playType == 1) {
                                gifView.setPaused(true);
                            }
                            break;
                        }
                        if (stopType == 2) {
                            if (playType == 2) {
                                gifView.setPaused(true);
                                gifView.setMovie(null);
                            }
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            hidePanel(((Boolean) message.obj).booleanValue());
                            break;
                        }
                        if (stopType == 3) {
                            if (playType == 2) {
                                gifView.setPaused(true);
                                gifView.setMovie(null);
                            }
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            dismissPanel(((Boolean) message.obj).booleanValue());
                        }
                        break;
                    }
                    case 108:
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
                                AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                        break;
                    case 109:
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
                                AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                        break;
                    case 110:
                        ETGuildTipActivity.showTip(getApplicationContext(), 35);
                        break;
                    default:
                        break;
                }
            }
        };
        isCameraBusy = false;
        screenActionReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.SCREEN_ON")) {
                    resetFadeTimer();
                }
            }
        };
        actionReceiver = new BroadcastReceiver() {
            private boolean hideOnScreenOff = false;

            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.calbevex.easytouch.pink.EXIT_PROCESS".equals(action)) {
                    stopSelf();
                } else if (EasyTouchService.ACTION_UPDATE_WINDOW_FLAG_IS_LISTENBACK.equals(action)) {
                    // Nothing is done for this action.
                } else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                    if (!"globalactions".equals(intent.getStringExtra("reason"))) {
                        if ("homekey".equals(intent.getStringExtra("reason"))) {
                            isFullscreen = false;
                            if (panelRoot != null && panelRoot.isShown()) {
                                if (currentPanelId == R.id.lay_communication) {
                                    if (communicationPanel != null && communicationPanel.isOpen) {
                                        communicationPanel.close(false, false);
                                    }
                                } else if (currentPanelId == R.id.lay_favor) {
                                    View favorView = panelView.findViewById(R.id.lay_favor);
                                    if (favorView != null && favorView.isShown() && hasVisibleFavorContent()) {
                                        updateSearchPanel(false);
                                    }
                                } else if (currentPanelId == R.id.lay_main_custom) {
                                    View mainView = panelView.findViewById(R.id.lay_main_custom);
                                    if (mainView != null && mainView.isShown()
                                            && (hasVisibleDeleteButton() || panelAdapter.editMode)) {
                                        setMainPanelExpanded(false);
                                    }
                                } else if (currentPanelId == R.id.lay_setting) {
                                    View settingView = panelView.findViewById(R.id.lay_setting);
                                    if (settingView != null && settingView.isShown()
                                            && (hasVisibleSettingDelete() || isCleaning)) {
                                        setSettingPanelShown(false);
                                    }
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog = null;
                                }
                                hidePanel(false);
                            }
                            if (Build.VERSION.SDK_INT <= 21 && !Build.VERSION.RELEASE.contains("5.0.2")) {
                                if (Build.VERSION.SDK_INT == 21) {
                                    if (sdk21Helper != null) {
                                        sdk21Helper.dismiss();
                                        sdk21Helper = null;
                                    }
                                } else if (belowLollipopHelper != null) {
                                    belowLollipopHelper.hide();
                                    belowLollipopHelper = null;
                                }
                            } else if (aboveLollipopHelper != null) {
                                aboveLollipopHelper.close();
                                aboveLollipopHelper = null;
                            }
                            if (messageNotifier != null) {
                                messageNotifier.dismiss(true);
                            }
                        }
                    }
                } else if ("com.calbevex.easytouch.pink.action_notifyappstart".equals(action)) {
                    String pkgName = intent.getStringExtra("pkgName");
                    if (!TextUtils.isEmpty(pkgName)) {
                        if (currentMessage != null && currentMessage.packageName.equals(pkgName)) {
                            currentMessage = null;
                            if (floatButton != null) {
                                floatButton.setMessageImageVisible(false);
                            }
                        }
                        if (messages != null && messages.size() > 0) {
                            Iterator<EasyTouchMessage> iterator = messages.iterator();
                            EasyTouchMessage message;
                            do {
                                if (!iterator.hasNext()) {
                                    return;
                                }
                                message = iterator.next();
                            } while (!pkgName.equals(message.packageName));
                            messages.remove(message);
                        }
                    }
                } else if ("com.calbevex.easytouch.pink.action_capture_notification".equals(action)) {
                    EasyTouchMessage easyTouchMessage = (EasyTouchMessage) intent.getParcelableExtra("easytouchMessage");
                    if (easyTouchMessage != null) {
                        new StringBuilder("easyTouchMessage_tmp:").append(easyTouchMessage.title).append(" ")
                                .append(TextUtils.isEmpty(easyTouchMessage.title));
                        if (!"et_helpdesk_msg".equals(easyTouchMessage.type)
                                && !"go_pushtheme".equals(easyTouchMessage.type)
                                ? !getPackageName().equals(easyTouchMessage.packageName)
                                && !TextUtils.isEmpty(easyTouchMessage.title)
                                && (!getPackageName().equals(easyTouchMessage.packageName)
                                || !"EasyTouch".equalsIgnoreCase(easyTouchMessage.title)
                                && !getString(R.string.app_name).equals(easyTouchMessage.title))
                                : !TextUtils.isEmpty(easyTouchMessage.title)) {
                            currentMessage = easyTouchMessage;
                            if (easyTouchMessage.icon != null) {
                                resetFadeTimer();
                            }
                            messages.remove(currentMessage);
                            messages.add(0, currentMessage);
                            if (floatButton != null && messageNotifier != null && messageNotifier.isShowing()) {
                                WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatButton.getLayoutParams();
                                int buttonX = params.x;
                                int buttonY = params.y;
                                messageNotifier.show(floatButton.getDockSide(), buttonX, buttonY,
                                        floatButton.getWidth(), currentMessage);
                            } else if (floatButton != null) {
                                floatButton.setMessageImageVisible(true);
                            }
                        }
                    }
                } else if (EasyTouchService.ACTION_ADD_MASCOT_NOTIFICATION.equals(action)) {
                    if (floatButton != null) {
                        if (floatButton.isShown()) {
                            floatButton.setMessageImageVisible(true);
                        } else {
                            scheduleMessageIndicator();
                        }
                    }
                    handler.sendEmptyMessage(101);
                } else if ("com.calbevex.easytouch.pink.action_cancel_notification".equals(action)) {
                    EasyTouchMessage easyTouchMessage = (EasyTouchMessage) intent.getParcelableExtra("easytouchMessage");
                    EasyTouchService service = EasyTouchService.this;
                    if (easyTouchMessage != null) {
                        if (currentMessage != null && currentMessage.packageName.equals(easyTouchMessage.packageName)) {
                            currentMessage = null;
                            if (service.floatButton != null) {
                                service.floatButton.setMessageImageVisible(false);
                            }
                        }
                        if (messages != null) {
                            messages.remove(easyTouchMessage);
                        }
                    }
                } else if (action.equals(EasyTouchService.ACTION_BUTTON_SHOW)) {
                    restoreForeground();
                    hideOnScreenOff = false;
                } else if (action.equals("android.intent.action.PACKAGE_ADDED")
                        || action.equals(EasyTouchService.ACTION_APP_LAUNCHER_CHANGED)
                        || action.equals("android.intent.action.PACKAGE_REMOVED")) {
                    if (action.equals("android.intent.action.PACKAGE_ADDED") && intent != null) {
                        String pkgName = intent.getDataString();
                        if (!TextUtils.isEmpty(pkgName) && pkgName.contains(":")) {
                            pkgName = pkgName.substring(pkgName.indexOf(":") + 1);
                        }
                        if (!TextUtils.isEmpty(pkgName) && NotificationHelper.isMonitoredApp(context, pkgName)) {
                            Intent changedIntent = new Intent("com.calbevex.easytouch.pink.NOTIFY_APP_CHANGED");
                            changedIntent.putExtra("ACTION_PACKAGE_ADDED", true);
                            changedIntent.putExtra("pkgName", pkgName);
                            sendBroadcast(changedIntent);
                        }
                    }
                    try {
                        loadApps();
                    } catch (Exception e) {
                        Logger.logException(EasyTouchService.logTag, e);
                        e.printStackTrace();
                    }
                } else if (action.equals("android.intent.action.LOCALE_CHANGED")) {
                    if (floatButton != null) {
                        floatButton.setVisibility(View.GONE);
                    }
                    if (AssistiveTouchLogic.isFullScreenHide()) {
                        restoreForeground();
                    }
                    EasyTouchService service = EasyTouchService.this;
                    Context applicationContext = getApplicationContext();
                    new LocaleReloadThread(service, applicationContext).start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if ((panelRoot != null && !panelRoot.isShown() || panelRoot == null)
                                    && floatButton != null && !floatButton.isShown()) {
                                floatButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 2000L);
                } else if (action.equals(EasyTouchService.ACTION_SETTING_ALPHA_CHANGED)) {
                    if (floatButton != null) {
                        int alpha = intent.getIntExtra("alpha", AssistiveTouchLogic.getAlpha()) + 25;
                        if (floatButton != null) {
                            floatButton.getFloatButton().getBackground().setAlpha(alpha);
                            floatButton.invalidate();
                        }
                    }
                } else if (action.equals(EasyTouchService.ACTION_SETTING_ANIM_CHANGED)) {
                    if (floatButton != null) {
                        boolean hasAnimation = intent.getBooleanExtra("isShowAnim", true);
                        WindowManager wm = (WindowManager) getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE);
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatButton.getLayoutParams();
                        if (hasAnimation) {
                            params.windowAnimations = android.R.style.Animation_Toast;
                        } else {
                            params.windowAnimations = 0;
                        }
                        wm.updateViewLayout(floatButton, params);
                    }
                } else if (action.equals(EasyTouchService.ACTION_SETTING_ALPHA2_CHANGED)) {
                    if (panelRoot != null) {
                        int alpha2 = intent.getIntExtra("alpha2", AssistiveTouchLogic.getSecondaryAlpha());
                        panelRoot.getBackground().setAlpha(alpha2);
                        panelRoot.invalidate();
                    }
                } else if (action.equals(EasyTouchService.ACTION_SETTING_SIZE_CHANGED)) {
                    if (floatButton != null) {
                        AssistiveTouchLogic.getInstance();
                        WindowManager wm = (WindowManager) getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE);
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatButton.getLayoutParams();
                        int size = context.getResources().getDimensionPixelSize(R.dimen.size_float_button) / 2
                                + intent.getIntExtra("size", AssistiveTouchLogic.getSize(getApplicationContext()));
                        params.width = floatButton.getRedPointOutEdgeSize() * 2 + size;
                        params.height = size + floatButton.getRedPointOutEdgeSize() * 2;
                        floatButton.setLayoutParams(params);
                        floatButton.invalidate();
                        wm.updateViewLayout(floatButton, params);
                    }
                } else if (action.equals(EasyTouchService.ACTION_ANIMATION_SETTING_CHANGED)) {
                    initAnimations();
                } else if (action.equals("android.intent.action.USER_PRESENT")) {
                    new StringBuilder("broadcastReceiver ACTION_USER_PRESENT hideOnScreenOff =").append(hideOnScreenOff);
                    if (hideOnScreenOff) {
                        restoreForeground();
                        hideOnScreenOff = false;
                    }
                    if (fullScreenRemindDialog != null && fullScreenRemindDialog.isShowing()) {
                        fullScreenRemindDialog.dismiss();
                    }
                    NotificationHelper.setBootFromWhere(context, 3);
                } else if (action.equals("android.intent.action.SCREEN_ON")) {
                    UninstallLogic uninstallLogic = UninstallLogic.getInstance();
                    if (uninstallLogic.isSupported && !uninstallLogic.isPlaying) {
                        if (handler.hasMessages(13)) {
                            handler.removeMessages(13);
                        }
                        handler.sendEmptyMessageDelayed(13, 10000L);
                    }
                } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                    handler.removeMessages(16);
                    handler.sendEmptyMessage(16);
                    UninstallLogic uninstallLogic = UninstallLogic.getInstance();
                    if (uninstallLogic.isSupported && !uninstallLogic.isPlaying && handler.hasMessages(13)) {
                        handler.removeMessages(13);
                    }
                } else if (action.equals(EasyTouchService.ACTION_OPEN_TOUCH)) {
                    int panelId = intent.getIntExtra("panel_id", R.id.lay_main_custom);
                    if (panelId == R.id.lay_favor || panelId == R.id.lay_setting) {
                        isFullscreen = true;
                    }
                    showPanel(panelId);
                    if (!context.getSharedPreferences("save_select", Context.MODE_PRIVATE).getBoolean("isUse", false)) {
                        reportEvent("mainpanel_click", "selectapp");
                        context.getSharedPreferences("save_select", Context.MODE_PRIVATE).edit()
                                .putBoolean("isUse", true).commit();
                    }
                } else if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                    int level = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
                    RootActionController.getInstance().mode = level;
                } else if (action.equals(EasyTouchService.ACTION_UPDATE_FOREGROUND_NOTIFICATION)) {
                    handler.sendEmptyMessage(102);
                } else if (action.equals(EasyTouchService.ACTION_FOREGROUND_NOTIFICATION_CHANGED)) {
                    int foregroundNotificationType = intent.getIntExtra("foreground_notification", 3);
                    context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS).edit()
                            .putInt("foreground_notification", foregroundNotificationType).commit();
                    ForegroundNotificationManager notificationManager = ForegroundNotificationManager.getInstance(getApplicationContext());
                    try {
                        if (notificationManager.currentNotifier != null) {
                            Method method = notificationManager.currentNotifier.getClass().getMethod("destory");
                            if (method != null) {
                                method.invoke(notificationManager.currentNotifier);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        Logger.logException(ForegroundNotificationManager.TAG, e);
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        Logger.logException(ForegroundNotificationManager.TAG, e);
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        Logger.logException(ForegroundNotificationManager.TAG, e);
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        Logger.logException(ForegroundNotificationManager.TAG, e);
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(102);
                } else if (action.equals(EasyTouchService.ACTION_CHANGE_THEME)) {
                    Intent showIntent = new Intent();
                    showIntent.setAction(EasyTouchService.ACTION_BUTTON_SHOW);
                    sendBroadcast(showIntent);
                    String themeName = intent.getStringExtra("theme");
                    intent.getIntExtra("changetype", 0);
                    Message message = handler.obtainMessage(7);
                    message.obj = themeName;
                    handler.sendMessage(message);
                } else if (action.equals(EasyTouchService.ACTION_ADD_ICON)) {
                    Message message = handler.obtainMessage(9);
                    handler.sendMessage(message);
                } else if (action.equals(EasyTouchService.ACTION_SETTING_ICON_CHANGE)) {
                    boolean isEditMode = panelAdapter.editMode;
                    int currentPage = panelPager.getCurrentItem();
                    panelAdapter = new MainPanelAdapter(EasyTouchService.this);
                    panelAdapter.editMode = isEditMode;
                    panelPager.setAdapter(panelAdapter);
                    panelPager.setCurrentItem(currentPage, false);
                    panelPager.invalidate();
                    panelView.invalidate();
                } else if (action.equals(EasyTouchService.ACTION_SET_HIDE_FLAG)) {
                    hideOnScreenOff = true;
                } else if (action.equals(EasyTouchService.ACTION_SHOW_FLOATBUTTON)) {
                    int showUp = intent.getIntExtra("force_show", 1);
                    if (showUp == 1) {
                        if (panelRoot.getVisibility() != View.VISIBLE && floatButton != null) {
                            floatButton.setVisibility(View.VISIBLE);
                            floatButton.setMessageImageVisible(currentMessage != null
                                    || PreferenceHelper.getInt("PlayGifTime", 0) == 3);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                showPanel();
                            }
                        }, 1000L);
                    } else if (showUp == 2) {
                        if (panelRoot.getVisibility() != View.VISIBLE) {
                            boolean isTop = CameraUtils.isTopActivity(EasyTouchService.this,
                                    FullScreenCameraActivity.class.getName());
                            if (floatButton != null && !isTop) {
                                floatButton.setVisibility(View.VISIBLE);
                                floatButton.setMessageImageVisible(currentMessage != null
                                        || PreferenceHelper.getInt("PlayGifTime", 0) == 3);
                                resetFadeTimer();
                            }
                        }
                    } else if (showUp == 3) {
                        if (panelRoot.getVisibility() != View.VISIBLE && floatButton != null) {
                            floatButton.setVisibility(View.VISIBLE);
                            floatButton.setMessageImageVisible(currentMessage != null
                                    || PreferenceHelper.getInt("PlayGifTime", 0) == 3);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (CameraUtils.isTopActivity(EasyTouchService.this,
                                        FullScreenCameraActivity.class.getName())) {
                                    if (floatButton != null) {
                                        floatButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    showPanel();
                                }
                            }
                        }, 500L);
                    } else if (showUp == 4) {
                        if (panelRoot.getVisibility() != View.VISIBLE && floatButton != null) {
                            floatButton.setVisibility(View.VISIBLE);
                            floatButton.setMessageImageVisible(currentMessage != null
                                    || PreferenceHelper.getInt("PlayGifTime", 0) == 3);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (CameraUtils.isTopActivity(EasyTouchService.this,
                                        PanelScreenCameraActivity.class.getName())) {
                                    if (floatButton != null) {
                                        floatButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    showPanel();
                                }
                            }
                        }, 500L);
                    } else if (!CameraUtils.isTopActivity(EasyTouchService.this,
                            PanelScreenCameraActivity.class.getName())) {
                        if (panelRoot.getVisibility() != View.VISIBLE && floatButton != null) {
                            floatButton.setVisibility(View.VISIBLE);
                            floatButton.setMessageImageVisible(currentMessage != null
                                    || PreferenceHelper.getInt("PlayGifTime", 0) == 3);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                showPanel();
                            }
                        }, 500L);
                    }
                } else if (action.equals(EasyTouchService.ACTION_HIDE_FLOATBUTTON)) {
                    boolean quickHide = intent.getBooleanExtra("quickhide", false);
                    if (panelRoot != null && panelRoot.getVisibility() == View.VISIBLE) {
                        if (quickHide) {
                            if (floatButton != null) {
                                floatButton.setVisibility(View.GONE);
                            }
                        } else {
                            Runnable hideTask = new Runnable() {
                                @Override
                                public final void run() {
                                    if (floatButton != null) {
                                        floatButton.setVisibility(View.GONE);
                                    }
                                }
                            };
                            handler.postDelayed(hideTask, AssistiveTouchLogic.getAnimDuration() * 2);
                        }
                        hidePanel(true);
                    } else if (floatButton != null) {
                        floatButton.setVisibility(View.GONE);
                    }
                } else if (action.equals(EasyTouchService.ACTION_HIDE_FLOATBUTTON_APP)) {
                    boolean quickHide = intent.getBooleanExtra("quickhide", false);
                    if (panelRoot != null && panelRoot.getVisibility() == View.VISIBLE) {
                        if (quickHide) {
                            if (floatButton != null) {
                                floatButton.setVisibility(View.GONE);
                            }
                        } else {
                            Runnable hideTask = new Runnable() {
                                @Override
                                public final void run() {
                                    if (floatButton != null) {
                                        floatButton.setVisibility(View.GONE);
                                    }
                                }
                            };
                            handler.postDelayed(hideTask, AssistiveTouchLogic.getAnimDuration() * 2);
                        }
                        dismissPanel(true);
                    } else if (floatButton != null) {
                        floatButton.setVisibility(View.GONE);
                    }
                } else if (action.equals(EasyTouchService.ACTION_RESET_FULLSCREEN_FLAG)) {
                    if (intent.getBooleanExtra("cleanflag", true)) {
                        isCameraBusy = false;
                    } else {
                        isCameraBusy = true;
                    }
                } else if (action.equals(EasyTouchService.ACTION_OPEN_MINI_CAMERA)) {
                    // Nothing is done for this action.
                } else if (action.equals(EasyTouchService.ACTION_OPEN_FLOAT_DIALOG)) {
                    if (activePanelId == R.id.lay_camera_group) {
                        showPanel(R.id.lay_camera_group);
                    } else {
                        showPanel(R.id.lay_main_custom);
                    }
                } else if (action.equals(EasyTouchService.ACTION_CLOSE_TOUCH)) {
                    collapseMainPanel();
                    hidePanel(true);
                } else if (action.equals(EasyTouchService.ACTION_CLOSE_TOUCH_AND_HIDE_BUTTON)) {
                    collapseMainPanel();
                    dismissPanel(true);
                } else if (action.equals(EasyTouchService.ACTION_UPDATE_FLOATBUTTON)) {
                    openFavoritePanel();
                } else if ("com.calbevex.easytouch.pink.ACTION_NOTIFY_SERVICE_START".equals(action)) {
                    int guideType = NotificationHelper.getState(getApplicationContext());
                    if (NotificationHelper.getServiceState(context) == 1) {
                        if (guideType == 1) {
                            GuideNotificationDialog.showGuide(getApplicationContext());
                        } else if (guideType == 2) {
                            GuideNotificationDialog.showResponse(getApplicationContext());
                        }
                    }
                } else if (action.equals(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON)) {
                    int panelId = intent.getIntExtra("panel_id", R.id.lay_main_custom);
                    if (panelId == R.id.lay_favor || panelId == R.id.lay_setting) {
                        isFullscreen = true;
                    }
                    if (panelId == R.id.lay_communication && communicationPanel != null) {
                        communicationPanel.isOpen = true;
                    }
                    showPanel(panelId);
                } else if (action.equals(EasyTouchService.ACTION_RESTART)) {
                    refreshViews();
                } else if (action.equals(EasyTouchService.ACTION_BUTTON_LOCATION)) {
                    int x = intent.getIntExtra("location_x", -1);
                    int y = intent.getIntExtra("location_y", -1);
                    PreferenceHelper.putInt("float_button_x", x);
                    PreferenceHelper.putInt("float_button_y", y);
                } else if (action.equals(EasyTouchService.ACTION_EXTEND_BAR_CHANGE)) {
                    searchBgLayout.setVisibility(View.VISIBLE);
                    boolean searchHaveShown = PreferenceHelper.getBoolean("searchHaveShown", false);
                    if (updateSearchPosition()) {
                        String theme = ThemeManager.getCurrentThemePackage(getApplicationContext());
                        boolean isNewThemeFormat = true;
                        if (ThemeManager.getThemeVersion(theme) <= 12) {
                            isNewThemeFormat = false;
                        }
                        ThemeManager.getInstance();
                        boolean isCustomTheme = ThemeManager.isCustomTheme(theme);
                        searchBackground: {
                            if (!isNewThemeFormat || isCustomTheme) {
                                String packageName = getPackageName();
                                if (!packageName.equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
                                    searchBgLayout.setBackgroundResource(R.color.transparent);
                                    break searchBackground;
                                }
                            }
                            resourceLoader.applyBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi",
                                    "search_bg");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    Drawable background = searchBgLayout.getBackground();
                                    background.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    searchBgLayout.invalidate();
                                }
                            }, 10L);
                        }
                        if (searchHaveShown) {
                            resourceLoader.applyBackground(searchPanelLayout, getApplicationContext(), "drawable-hdpi",
                                    "search_panel");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    Drawable background = searchPanelLayout.getBackground();
                                    background.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    searchPanelLayout.invalidate();
                                }
                            }, 10L);
                            searchIcon.setVisibility(View.GONE);
                            micButton.setVisibility(View.VISIBLE);
                            arrowIcon.setVisibility(View.VISIBLE);
                            searchHintView.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.VISIBLE);
                            if (!isNewThemeFormat || isCustomTheme) {
                                String packageName = getPackageName();
                                if (!packageName.equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
                                    searchBgLayout.setBackgroundResource(R.color.transparent);
                                    return;
                                }
                            }
                            resourceLoader.applyBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi",
                                    "search_bg");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    Drawable background = searchBgLayout.getBackground();
                                    background.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    searchBgLayout.invalidate();
                                }
                            }, 10L);
                        } else {
                            searchPanelLayout.setBackgroundResource(R.drawable.search_edit_bg);
                            searchIcon.setVisibility(View.VISIBLE);
                            micButton.setVisibility(View.GONE);
                            arrowIcon.setVisibility(View.GONE);
                            searchHintView.setVisibility(View.GONE);
                            closeButton.setVisibility(View.GONE);
                            searchBgLayout.setBackgroundResource(R.color.transparent);
                        }
                    }
                } else if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")
                        || action.equals("android.bluetooth.adapter.action.STATE_CHANGED")
                        || action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                        || action.equals("com.android.sync.SYNC_CONN_STATUS_CHANGED")
                        || action.equals("android.intent.action.AIRPLANE_MODE")
                        || action.equals("android.intent.action.ANY_DATA_STATE")
                        || action.equals("android.media.RINGER_MODE_CHANGED")
                        || action.equals("android.location.PROVIDERS_CHANGED")
                        || action.equals("com.calbevex.easytouch.SCREEN.ROTATION")
                        || action.equals("android.net.wifi.STATE_CHANGE")
                        || action.equals("com.custom.refresh.panel.message")) {
                    // Skip the transitional wifi and bluetooth states
                    if (intent != null && action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                        int wifiState = intent.getIntExtra("wifi_state", 1);
                        if (wifiState == 2 || wifiState == 0 || wifiState == 4) {
                            return;
                        }
                    }
                    if (intent != null && action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                        int bluetoothState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                        if (bluetoothState == 11 || bluetoothState == 13) {
                            return;
                        }
                    }
                    if (panelRoot != null && panelRoot.isShown()) {
                        if (currentPanelId == R.id.lay_main_custom) {
                            View mainView = panelView.findViewById(R.id.lay_main_custom);
                            if (mainView != null && mainView.isShown()) {
                                handler.removeMessages(101);
                                handler.sendEmptyMessageDelayed(101, 2000L);
                            }
                        }
                        if (currentPanelId == R.id.lay_setting) {
                            View settingView = panelView.findViewById(R.id.lay_setting);
                            if (settingView != null && settingView.isShown()) {
                                handler.removeMessages(106);
                                handler.sendEmptyMessageDelayed(106, 1000L);
                            }
                        }
                    }
                } else if (action.equals("com.calbevex.easytouch.BRIGHT.SETTING")) {
                    if (panelRoot != null && panelRoot.isShown()
                            && currentPanelId == R.id.lay_screen_lightness) {
                        View lightnessView = panelView.findViewById(R.id.lay_screen_lightness);
                        if (lightnessView != null && lightnessView.isShown()) {
                            Switch autoSwitch = (Switch) panelView.findViewById(R.id.cb_auto_screen_lightness);
                            boolean autoBrightness = AssistiveTouchLogic.isAutoBrightnessEnabled(getApplicationContext());
                            autoSwitch.setChecked(autoBrightness);
                            if (!autoBrightness) {
                                AdjustArLanSeekBar seekBar = (AdjustArLanSeekBar) panelView.findViewById(R.id.sb_screen_lightness);
                                int brightness = AssistiveTouchLogic.getScreenBrightness(getApplicationContext());
                                seekBar.setMax(245);
                                seekBar.setProgress(brightness - 10 > 0 ? brightness - 10 : 0);
                                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                                    try {
                                        seekBar.setThumb(resourceLoader.loadDrawable(context,
                                                "drawable-hdpi", "seekbar_thumb_button_normal"));
                                    } catch (Exception e) {
                                        Logger.logException(EasyTouchService.logTag, e);
                                        e.printStackTrace();
                                    }
                                } else {
                                    resourceLoader.setSeekBarDrawables(seekBar, getApplicationContext(),
                                            "seekbar_control_float_button", "seekbar_button_bg.9",
                                            "seekbar_button_progress.9");
                                }
                            }
                        }
                    }
                } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                    if (panelRoot != null && panelRoot.isShown() && currentPanelId == R.id.lay_volumn) {
                        View volumeView = panelView.findViewById(R.id.lay_volumn);
                        if (volumeView != null && volumeView.isShown()) {
                            refreshPanel(R.id.lay_volumn);
                        }
                    }
                } else if (action.equals(EasyTouchService.ACTION_SCREEN_SHOT_NO_ROOT)) {
                    if (intent.getBooleanExtra("code", false)) {
                        String screenshotPath = intent.getStringExtra("path");
                        scanMediaFile(getApplication(), screenshotPath);
                        Intent viewIntent = new Intent();
                        viewIntent.setAction("android.intent.action.VIEW");
                        viewIntent.setDataAndType(Uri.fromFile(new File(screenshotPath)), "image/*");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        options.inSampleSize = 2;
                        Bitmap screenShot = BitmapFactory.decodeFile(screenshotPath, options);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                        builder.setSmallIcon(R.drawable.ic_notification_screenshot);
                        builder.setContentTitle(getString(R.string.notification_success_screenshot));
                        builder.setWhen(System.currentTimeMillis());
                        builder.setContentText(screenshotPath);
                        builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                                823, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                        Notification notification;
                        if (screenShot == null) {
                            notification = builder.build();
                        } else {
                            Intent shareIntent = new Intent(EasyTouchService.ACTION_SHARE_PICTURE);
                            shareIntent.putExtra("path", screenshotPath);
                            Intent deleteIntent = new Intent(EasyTouchService.ACTION_DELETE_PICTURE);
                            deleteIntent.putExtra("path", screenshotPath);
                            PendingIntent sharePi = PendingIntent.getBroadcast(EasyTouchService.this,
                                    0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            PendingIntent deletePi = PendingIntent.getBroadcast(EasyTouchService.this,
                                    0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            int width = screenShot.getWidth();
                            int height = screenShot.getHeight();
                            int edgeLength;
                            if (width > height) {
                                edgeLength = height;
                            } else {
                                edgeLength = width;
                            }
                            int xOffset = width > height ? (width - height) / 2 : 0;
                            int yOffset = width > height ? 0 : (height - width) / 2;
                            if (screenBitmap != null && !screenBitmap.isRecycled()) {
                                screenBitmap.recycle();
                            }
                            screenBitmap = Bitmap.createBitmap(screenShot, xOffset, yOffset, edgeLength, edgeLength,
                                    null, false);
                            if (screenShot != null && !screenShot.isRecycled()) {
                                screenShot.recycle();
                            }
                            builder.setLargeIcon(screenBitmap);
                            builder.addAction(0, getResources().getString(R.string.share), sharePi)
                                    .addAction(0, getResources().getString(R.string.delete_title), deletePi);
                            notification = new NotificationCompat.BigPictureStyle(builder)
                                    .bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                                    .bigPicture(screenBitmap).build();
                            notification.deleteIntent = PendingIntent.getBroadcast(getApplicationContext(),
                                    0, new Intent(EasyTouchService.ACTION_CLEAR_PICTURE), 0);
                        }
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                                .notify(823, notification);
                    } else {
                        EasyTouchService.showToast(getApplicationContext(), R.string.toast_error_screenshot);
                    }
                    onScreenshotFinished();
                } else if (action.equals(EasyTouchService.ACTION_BEGIN_INIT_CONTACT_PANEL)) {
                    new StringBuilder("----ACTION_BEGIN_INIT_CONTACT_PANEL ---- isForcedInit ")
                            .append(isForcedInit);
                    setAdapterTimes = 0;
                    hideFloatButton();
                    PanelInitBlankActivity.launch(getApplicationContext());
                    AppIconLoader.initContactReceiver(getApplicationContext());
                } else if (action.equals(EasyTouchService.ACTION_CREATE_PANEL_ADAPTER)) {
                    handler.removeMessages(15);
                    handler.sendEmptyMessage(15);
                } else if (action.equals(EasyTouchService.ACTION_DOWNLOAD_PUSH_FILE)) {
                    ThemeManager.getInstance();
                    int errorCount = ThemeManager.getGifErrorCount() + 1;
                    ThemeManager.getInstance();
                    ThemeManager.setGifErrorCount(errorCount);
                    if (errorCount > 3) {
                        FileHelper.cancelPushAlarm(context);
                        new Thread() {
                            @Override
                            public final void run() {
                                try {
                                    StringBuilder builder = new StringBuilder("----getPushMessageMSGId ----");
                                    ThemeManager.getInstance();
                                    builder.append(ThemeManager.getMascotId());
                                    ThemeManager.getInstance();
                                    Context applicationContext = getApplicationContext();
                                    ThemeManager.getInstance();
                                    ThemeManager.reportPushMessage(applicationContext, ThemeManager.getMascotId(), "gifError");
                                } catch (Exception e) {
                                    MobclickAgent.reportError(getApplicationContext(), e);
                                }
                            }
                        }.start();
                    } else {
                        if (errorCount == 2) {
                            new Thread() {
                                @Override
                                public final void run() {
                                    try {
                                        StringBuilder builder = new StringBuilder("----getPushMessageMSGId ----");
                                        ThemeManager.getInstance();
                                        builder.append(ThemeManager.getMascotId());
                                        ThemeManager.getInstance();
                                        Context applicationContext = getApplicationContext();
                                        ThemeManager.getInstance();
                                        ThemeManager.reportPushMessage(applicationContext, ThemeManager.getMascotId(), "gifError");
                                    } catch (Exception e) {
                                        MobclickAgent.reportError(getApplicationContext(), e);
                                    }
                                }
                            }.start();
                        }
                        FileHelper.downloadPushImages(context, intent.getStringExtra("startGifUrl"),
                                intent.getStringExtra("startGifFile"),
                                intent.getStringExtra("endGifUrl"), intent.getStringExtra("endGifFile"),
                                intent.getStringExtra("imgUrl"), intent.getStringExtra("imgFilename"));
                    }
                } else if (EasyTouchService.ACTION_SHARE_PICTURE.equals(action)) {
                    String path = intent.getStringExtra("path");
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(path)));
                    shareIntent.setType("image/*");
                    Intent chooserIntent = Intent.createChooser(shareIntent,
                            getResources().getString(R.string.share));
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(chooserIntent);
                    try {
                        // Collapse the status bar so the chooser is visible
                        Object statusBarManager = context.getSystemService("statusbar");
                        Method collapse;
                        if (Build.VERSION.SDK_INT <= 16) {
                            collapse = statusBarManager.getClass().getMethod("collapse");
                        } else {
                            collapse = statusBarManager.getClass().getMethod("collapsePanels");
                        }
                        collapse.invoke(statusBarManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (EasyTouchService.ACTION_DELETE_PICTURE.equals(action)) {
                    String path = intent.getStringExtra("path");
                    // Only a picture in the screenshot folder is deleted.
                    if (!FileHelper.isInsideDirectory(AssistiveTouchLogic.getScreenshotDir(context), new File(path))) {
                        return;
                    }
                    Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                            "_data=?", new String[]{path}, null);
                    if (cursor.moveToFirst()) {
                        long imageId = cursor.getLong(0);
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                imageId);
                        getContentResolver().delete(deleteUri, null, null);
                    } else {
                        new File(path).delete();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (screenBitmap != null && !screenBitmap.isRecycled()) {
                        screenBitmap.recycle();
                        screenBitmap = null;
                    }
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(823);
                } else if (EasyTouchService.ACTION_CLEAR_PICTURE.equals(action)
                        && screenBitmap != null && !screenBitmap.isRecycled()) {
                    screenBitmap.recycle();
                    screenBitmap = null;
                }
            }
        };
        isInitialized = false;
        isFullscreen = false;
        isFirstShow = true;
        setForegroundMethod = null;
        startForegroundMethod = null;
        stopForegroundMethod = null;
        setForegroundSignature = new Class<?>[]{boolean.class};
        startForegroundSignature = new Class<?>[]{int.class, Notification.class};
        stopForegroundSignature = new Class<?>[]{boolean.class};
        isFirstStart = true;
        pendingRefresh = false;
        playType = 0;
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
		filter.addAction(ACTION_OPEN_TOUCH);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(ACTION_UPDATE_FOREGROUND_NOTIFICATION);
		filter.addAction(ACTION_FOREGROUND_NOTIFICATION_CHANGED);
		filter.addAction(ACTION_ADD_ICON);
		filter.addAction(ACTION_CHANGE_THEME);
		filter.addAction(ACTION_SETTING_ICON_CHANGE);
		filter.addAction(ACTION_SET_HIDE_FLAG);
		filter.addAction(ACTION_RESTART);
		filter.addAction(ACTION_SHOW_FLOATBUTTON);
		filter.addAction(ACTION_HIDE_FLOATBUTTON);
		filter.addAction(ACTION_RESET_FULLSCREEN_FLAG);
		filter.addAction(ACTION_OPEN_FLOAT_DIALOG);
		filter.addAction(ACTION_CLOSE_TOUCH);
		filter.addAction(ACTION_OPEN_MINI_CAMERA);
		filter.addAction(ACTION_CLOSE_TOUCH_AND_HIDE_BUTTON);
		filter.addAction(ACTION_UPDATE_FLOATBUTTON);
		filter.addAction("com.calbevex.easytouch.pink.action_capture_notification");
		filter.addAction("com.calbevex.easytouch.pink.action_cancel_notification");
		filter.addAction("com.calbevex.easytouch.pink.action_notifyappstart");
		filter.addAction("com.calbevex.easytouch.pink.ACTION_NOTIFY_SERVICE_START");

		filter.addAction(ACTION_OPEN_PANEL_HIDE_BUTTON);
		filter.addAction(ACTION_HIDE_FLOATBUTTON_APP);
		filter.addAction(ACTION_BUTTON_LOCATION);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		
		filter.addAction(ACTION_UPDATE_WINDOW_FLAG_IS_LISTENBACK);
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

		filter.addAction(ACTION_SCREEN_SHOT_NO_ROOT);

		filter.addAction("com.custom.refresh.panel.message");

		filter.addAction("com.calbevex.easytouch.pink.EXIT_PROCESS");

		filter.addAction(ACTION_SETTING_ANIM_CHANGED);

		filter.addAction(ACTION_BEGIN_INIT_CONTACT_PANEL);
		filter.addAction(ACTION_CREATE_PANEL_ADAPTER);
		filter.addAction(ACTION_ADD_MASCOT_NOTIFICATION);
		filter.addAction(ACTION_DOWNLOAD_PUSH_FILE);
		filter.addAction(ACTION_DELETE_PICTURE);
		filter.addAction(ACTION_SHARE_PICTURE);
		filter.addAction(ACTION_CLEAR_PICTURE);
		registerReceiver(actionReceiver, filter);
		spacingPx = DensityUtils.dip2px(getApplicationContext(), 4.0F);
		// Set before any PreferenceHelper reads below.
		PreferenceHelper.prefStoreDirectory = getFilesDir().getAbsolutePath();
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
		resourceLoader = ThemeManager.getInstance();
		// falls back to this package's own theme when none is valid
		if (!ThemeManager.isInitialized() && !ThemeManager.isValidTheme(ThemeManager.getCurrentThemePackage(this))) {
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

		// One-time reset guarded by "first_login_in_panel". The flag is written after the resets,
		// so they run again if creation stops before it.
		if (!PreferenceHelper.getBoolean("first_login_in_panel", false)) {
			MainPanelLogic.getInstance();
			MainPanelLogic.resetPanelDefaults();
			AssistiveTouchLogic.getInstance();
			AssistiveTouchLogic.resetSettings();
			PreferenceHelper.putBoolean("searchHaveShown", false);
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
		// The migration runs only on non-rooted devices. The flag is set either way, so this check
		// never repeats, even if the device is rooted later.
		if (!PreferenceHelper.getBoolean("check_replace_rootbox", false)) {
			if (!RootShell.isRooted()) {
				MainPanelLogic.getInstance();
				MainPanelLogic.migratePanelItem();
			}
			PreferenceHelper.putBoolean("check_replace_rootbox", true);
		}
		// Overwrites slot 8 of panels 0 and 1 with their defaults, once, guarded by
		// "from_2panel_to_3panel".
		if (!PreferenceHelper.getBoolean("from_2panel_to_3panel", false)) {
			PreferenceHelper.putInt("main_panel_0_8", MainPanelLogic.getDefaultItemType(0, 8));
			PreferenceHelper.putInt("main_panel_1_8", MainPanelLogic.getDefaultItemType(1, 8));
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
		rotationObserver.mResolver.registerContentObserver(
				Settings.System.getUriFor("accelerometer_rotation"), false, rotationObserver);
		brightnessObserver = new BrightnessObserver(this, handler);
		BrightnessObserver brightnessObserver = this.brightnessObserver;
		// One observer instance receives both brightness and brightness-mode changes.
		brightnessObserver.resolver.registerContentObserver(
				Settings.System.getUriFor("screen_brightness"), false, brightnessObserver);
		brightnessObserver.resolver.registerContentObserver(
				Settings.System.getUriFor("screen_brightness_mode"), false, brightnessObserver);
		callLogObserver = new CancelableObserver(this, handler);
		CancelableObserver callLogObserver = this.callLogObserver;
		callLogObserver.resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, false, callLogObserver);
		contactsObserver = new DelayedRefreshObserver(this, handler);
		DelayedRefreshObserver contactsObserver = this.contactsObserver;
		contactsObserver.resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
				contactsObserver);

		appCategoryHelper = ScreenshotNoRootLogic.getInstance(getApplicationContext());

		// On API levels below 11 this field stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			floatMonitor = new ImmersiveStateView(this, handler);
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
			setForegroundMethod = c.getMethod("setForeground", setForegroundSignature);
		} catch (Exception e) {
			Logger.logError(logTag, e);
		}
		try {
			startForegroundMethod = c.getMethod("startForeground", startForegroundSignature);
		} catch (Exception e) {
			Logger.logError(logTag, e);
		}
		try {
			stopForegroundMethod = c.getMethod("stopForeground", stopForegroundSignature);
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
			// Forced only when the contact panel is not yet initialized and "preVersionCode"
			// equals the stored value tested here. A missing key reads as 0, which never matches.
			isForcedInit = !PreferenceHelper.getBoolean("isHaveInitContactPanel", false)
					&& (PreferenceHelper.getInt("preVersionCode", 0) == 40507);
			
			if (isForcedInit) {
				boolean haveInitContactPanel = PreferenceHelper.getBoolean("isHaveInitContactPanel", false);
				if (AssistiveTouchLogic.isUpdatedFromOldVersion(getApplicationContext())
						&& !haveInitContactPanel) {
					requestContactsPermission();
				} else {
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
			uninstallLogic.isSupported = false;
		}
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
				markFavorAdded(EasyTouchService.this);
			}

			@Override
			public final void onDenied() {
				markFavorAdded(EasyTouchService.this);
			}
		}, new String[] { Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_CALL_LOG }, R.drawable.per_contact,
				R.string.dialog_info_contact, R.string.add_contacts_request_permission_tip);
	}

    /**
     * Tears down in a fixed order: receivers, then the window views, then the root shell, themes,
     * content observers and the projection. Each step is guarded by its own null check, so a
     * partly built service can still be destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.actionReceiver != null) {
            unregisterReceiver(this.actionReceiver);
        }
        clearForeground(10002);
        // The two views are removed in separate try blocks, so a failed removal of the panel still
        // lets the float button be removed.
        if (this.windowManager != null) {
            try {
                if (this.panelRoot != null) {
                    this.windowManager.removeView(this.panelRoot);
                }
            } catch (Exception exception) {
                Logger.error(EasyTouchService.logTag, exception);
            }
            try {
                if (this.floatButton != null) {
                    this.windowManager.removeView(this.floatButton);
                }
                // Reached only when removeView did not throw, so a failed removal leaves the field
                // set.
                this.floatButton = null;
            } catch (Exception exception) {
                Logger.error(EasyTouchService.logTag, exception);
            }
            if (this.messageNotifier != null) {
                this.messageNotifier.removeWindow();
            }
        }
        if (this.screenActionReceiver != null) {
            unregisterReceiver(this.screenActionReceiver);
        }
        // The root controller is a shared instance. Its shell and stream are stopped and nulled
        // here so they do not outlive the service.
        RootActionController rootController = RootActionController.getInstance();
        if (rootController.shell != null) {
            rootController.shell.close();
            rootController.shell = null;
        }
        if (rootController.outputStream != null) {
            try {
                rootController.outputStream.close();
            } catch (IOException exception) {
                Logger.error(RootActionController.logTag, exception);
                exception.printStackTrace();
            } finally {
                // Nulled in finally, so the stream reference is dropped even when close throws.
                rootController.outputStream = null;
            }
        }
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.release();
        // The shared theme instance is cleared after release, so nothing keeps the released
        // instance through the static field.
        ThemeManager.instance = null;
        if (fileStore != null) {
            fileStore = null;
        }
        // Each observer unregisters from the resolver it holds, so it must have been built with
        // that resolver before it is assigned here.
        if (this.rotationObserver != null) {
            ScreenRotationObserver observer = this.rotationObserver;
            observer.mResolver.unregisterContentObserver(observer);
        }
        if (this.brightnessObserver != null) {
            BrightnessObserver observer = this.brightnessObserver;
            observer.resolver.unregisterContentObserver(observer);
        }
        if (this.callLogObserver != null) {
            CancelableObserver observer = this.callLogObserver;
            observer.resolver.unregisterContentObserver(observer);
        }
        if (this.contactsObserver != null) {
            DelayedRefreshObserver observer = this.contactsObserver;
            observer.resolver.unregisterContentObserver(observer);
        }
        // Releases the virtual display before stopping the projection that backs it.
        if (appCategoryHelper != null) {
            appCategoryHelper.releaseVirtualDisplay();
            appCategoryHelper.stopProjection();
        }
    }

    /**
     * Returns true when a running service's class name equals className exactly. It checks at most
     * 100 services, and returns false when the list is empty.
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        // On API 26 and later the platform returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> rsi = activityManager.getRunningServices(100);
        if (rsi.size() > 0) {
            for (int i = 0; i < rsi.size(); i++) {
                if (((ActivityManager.RunningServiceInfo) rsi.get(i)).service.getClassName().equals(
                        className)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * Builds the panel window and wires every control to this service or to an inner listener. The
     * panel is added to the window manager hidden. Requires windowManager, handler, resourceLoader
     * and settings to be set first.
     */
    private void setupPanel() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // A failed inflate is retried once after a GC. A second failure is not caught and
        // propagates out of this method.
        try {
            this.panelRoot = (ViewGroup) inflater.inflate(R.layout.layout_easytouch, null);
        } catch (Exception exception) {
            Logger.error(EasyTouchService.logTag, exception);
            exception.printStackTrace();
            System.gc();
            this.panelRoot = (ViewGroup) inflater.inflate(R.layout.layout_easytouch, null);
        } catch (Throwable throwable) {
            System.gc();
            this.panelRoot = (ViewGroup) inflater.inflate(R.layout.layout_easytouch, null);
        }
        this.surfaceView = ((SurfaceView) this.panelRoot
                .findViewById(R.id.sfPreview));
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ERROR (2010) when the panel must also show with the screen off, otherwise
        // TYPE_SYSTEM_ALERT (2003).
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (AssistiveTouchLogic.isShowWhenScreenOff()) {
            params.type = 2010;
        } else {
            params.type = 2003;
        }
        // 40 is FLAG_NOT_FOCUSABLE (8) plus FLAG_NOT_TOUCH_MODAL (32).
        params.flags = 40;
        try {
            // 0x1000000 is FLAG_HARDWARE_ACCELERATED.
            if (Build.VERSION.SDK_INT >= 11) {
                params.flags |= 0x1000000;
            }
        } catch (Exception exception) {
            Logger.error(EasyTouchService.logTag, exception);
            exception.printStackTrace();
            params.flags = 32;
        }
        // -1 is MATCH_PARENT, so the panel covers the whole screen, and format -3 is
        // PixelFormat.TRANSLUCENT.
        params.width = -1;
        params.height = -1;
        params.windowAnimations = 0;
        params.format = -3;
        // A negative value means no brightness override. The brightness seek bar sets a real value
        // while it is dragged and puts -1 back when it is released.
        params.screenBrightness = -1.0F;
        this.panelRoot.setLayoutParams(params);
        ((WindowView) this.panelRoot).setOnWindowKeyListener(new View.OnKeyListener() {
            // Back is always consumed. Only the key-up is acted on, and nothing happens while
            // accelerating is set. The handler first tries to step one level back in the open
            // sub-panel, and hides the panel only when no visible back target exists.
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if ((event != null) && (event.getAction() == 1) && (!accelerating)) {
                        try {
                            if (currentPanelId > 0) {
                                // Back from the main pager runs the root click handler: it closes
                                // an open sub-panel, or else hides the panel.
                                if (currentPanelId == R.id.lay_main_custom) {
                                    if (panelRoot != null) {
                                        panelRoot.performClick();
                                        return true;
                                    }
                                } else if (currentPanelId == R.id.lay_communication) {
                                    if (communicationPanel != null) {
                                        communicationPanel.backButton.performClick();
                                    }
                                }
                                View lastLevelView = null;
                                // The brightness panel's back target is its back layout rather
                                // than the panel view itself.
                                if (currentPanelId == R.id.lay_screen_lightness) {
                                    lastLevelView = panelView.findViewById(R.id.btn_back_screen_lightness_layout);
                                } else {
                                    lastLevelView = panelView.findViewById(currentPanelId);
                                }
                                if ((lastLevelView != null) && (lastLevelView.isShown())) {
                                    lastLevelView.performClick();
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, e);
                            e.printStackTrace();
                        }
                        // Reached when currentPanelId is 0 or less, when no shown target was
                        // found, or when an exception was thrown above.
                        hidePanel(true);
                    }
                    return true;
                }
                return false;
            }
        });
        this.panelRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A tap outside any control closes the open sub-panel first. Only when none is
                // open is the whole panel hidden.
                if (!accelerating) {
                    if (!closeOpenPanel()) {
                        hidePanel(true);
                    }
                }
            }
        });
        this.cleanAnimNew = this.panelRoot
                .findViewById(R.id.iv_cleanmaster);
        this.cleanAnimOld = this.panelRoot
                .findViewById(R.id.iv_old_cleanmaster);
        this.cleanAnimGif = this.panelRoot
                .findViewById(R.id.iv_gif_cleanmaster);
        this.panelView = this.panelRoot.findViewById(R.id.lay_easytouch);
        this.panelView2 = this.panelRoot.findViewById(R.id.lay_easytouch_anim);
        String appSign = ThemeManager.getCurrentThemePackage(getApplicationContext());
        boolean isCustom = ThemeManager.getThemeVersion(appSign) > 12;
        ThemeManager themeManager = ThemeManager.getInstance();
        boolean isTrustedSource = ThemeManager.isCustomTheme(appSign);
        // The themed panel background and its alpha are used only for these signature cases.
        // Otherwise the panel stays transparent.
        if ((isCustom && !isTrustedSource) || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
            this.resourceLoader.applyBackground(panelView,
                    getApplicationContext(), "drawable-hdpi", "panel_bg");
            // The alpha is applied 10 ms later, after the background set just above. The drawable
            // must not be null by then.
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Drawable d = panelView.getBackground();
                    d.setAlpha(settings.getSecondaryAlpha());
                    panelView.invalidate();
                }
            }, 10L);
        } else {
            this.panelView.setBackgroundResource(R.color.transparent);
        }
        this.resourceLoader.applyBackground(this.panelView2,
                getApplicationContext(), "drawable-hdpi", "bg_touch");
        // Hidden before it is added, so the window starts invisible.
        this.panelRoot.setVisibility(View.GONE);
        this.windowManager.addView(this.panelRoot, params);
        // Stores the configuration orientation value, not a height.
        this.displayHeight = getResources().getConfiguration().orientation;
        this.panelPager = this.panelView.findViewById(R.id.lay_main_custom);
        this.dotsLayout = this.panelView.findViewById(R.id.ll_indicator);
        this.searchBgLayout = this.panelRoot.findViewById(R.id.lay_search);
        this.searchPanelLayout = this.panelRoot.findViewById(R.id.lay_search_panel);
        this.favorBackLayout = this.panelRoot.findViewById(R.id.lay_search_ripple);
        this.searchIcon = this.panelRoot.findViewById(R.id.iv_search_add);
        this.searchIcon.setClickable(true);
        this.searchIcon.setOnClickListener(this);
        this.closeButton = this.panelRoot.findViewById(R.id.btn_search_delete);
        this.micButton = this.panelRoot.findViewById(R.id.iv_search_logo);
        this.searchHintView = this.panelRoot.findViewById(R.id.tv_search_hint);
        this.arrowIcon = this.panelRoot.findViewById(R.id.iv_search_zoom_logo);
        this.searchHintView.setTextColor(ThemeManager.getThemeColor(this, "color", "selector_color_icon", "values", "colors", "stylecolors"));
        this.favorBackLayout.setClickable(true);
        this.favorBackLayout.setOnClickListener(this);
        this.favorBackLayout.setOnLongClickListener(this);
        // Resets the search box to its collapsed state, clears "searchHaveShown" and logs a
        // "delete" event.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PreferenceHelper.putBoolean("searchHaveShown", false);
                searchPanelLayout.setBackgroundResource(R.drawable.search_edit_bg);
                searchIcon.setVisibility(View.VISIBLE);
                micButton.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
                searchHintView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                searchBgLayout.setBackgroundResource(R.color.transparent);
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("type", "delete");
                MobclickAgent.onEvent(getApplicationContext(), "search_edit", eventParams);
            }
        });
        this.resourceLoader.applyBackground(this.searchPanelLayout,
                getApplicationContext(), "drawable-hdpi", "search_panel");
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                Drawable d = searchPanelLayout.getBackground();
                d.setAlpha(settings.getSecondaryAlpha());
                searchPanelLayout.invalidate();
            }
        }, 10L);
        this.contentLayout = this.panelRoot.findViewById(R.id.lay_playgif);
        this.contentLayout.setVisibility(View.GONE);
        this.contentLayout.setClickable(true);
        this.contentLayout.setOnClickListener(this);
        this.gifView = this.panelRoot.findViewById(R.id.wv_playgif);
        this.gifView.setClickable(true);
        this.gifView.setOnClickListener(this);
        this.panelPager.setOnClickListener(this);
        this.panelAdapter = new MainPanelAdapter(this);
        this.panelIndex2 = 0;
        // Sent only after panelAdapter and panelIndex2 are set.
        this.handler.sendEmptyMessage(15);
        this.panelPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageIndicator(position);
                // Records that the user has reached the second page at least once.
                if (position == 1) {
                    PreferenceHelper.putBoolean("selected_second_panel", true);
                }
            }
        });
        updatePageIndicator(0);
        Resources resources = getResources();
        String pkgName = getPackageName();
        View layout = this.panelView.findViewById(R.id.lay_setting);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        View layoutBack = this.panelView.findViewById(R.id.rl_btn_back_setting);
        layoutBack.setOnClickListener(this);
        layoutBack.setLongClickable(true);
        layoutBack.setOnLongClickListener(this);
        // Covers slots 1 to 8. Every rl_setting_N and btn_set_delete_N id must exist; otherwise
        // getIdentifier returns 0, findViewById returns null and the next call throws. The
        // favorites loop below has the same rule.
        for (int pi = 1; pi < 9; pi++) {
            layout = this.panelView.findViewById(resources.getIdentifier("rl_setting_" + pi, "id", pkgName));
            layout.setOnClickListener(this);
            layout.setLongClickable(true);
            layout.setOnLongClickListener(this);
            layout.findViewById(resources.getIdentifier("btn_set_delete_" + pi, "id", pkgName)).setOnClickListener(this);
        }
        layout = this.panelView.findViewById(R.id.lay_favor);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layoutBack = this.panelView.findViewById(R.id.rl_btn_back_favor);
        layoutBack.setOnClickListener(this);
        layoutBack.setLongClickable(true);
        layoutBack.setOnLongClickListener(this);
        for (int fi = 1; fi < 9; fi++) {
            layout = this.panelView.findViewById(resources.getIdentifier("favor_app_" + fi, "id", pkgName));
            layout.setOnClickListener(this);
            layout.setLongClickable(true);
            layout.setOnLongClickListener(this);
            layout.findViewById(resources.getIdentifier("btn_app_delete_" + fi, "id", pkgName)).setOnClickListener(this);
        }
        this.panelView.findViewById(R.id.lay_app_recommand).setOnClickListener(this);
        this.panelView.findViewById(R.id.app_recommand_back).setOnClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_1);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_2);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_3);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_4);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_5);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_6);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_7);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        layout = this.panelView.findViewById(R.id.app_recommand_8);
        layout.setOnClickListener(this);
        layout.setLongClickable(true);
        layout.setOnLongClickListener(this);
        this.panelView.findViewById(R.id.lay_telephone).setOnClickListener(this);
        this.panelView.findViewById(R.id.rl_btn_back_telephone).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_telephone_dial).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_telephone_sms).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_telephone_contacts).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_telephone_calls).setOnClickListener(this);
        this.panelView.findViewById(R.id.lay_toolbox).setOnClickListener(this);
        this.panelView.findViewById(R.id.rl_btn_back_toolbox).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_toolbox_calculator).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_toolbox_alarmclock).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_toolbox_flashlight).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_toolbox_calendar).setOnClickListener(this);
        this.panelView.findViewById(R.id.lay_root).setOnClickListener(this);
        this.panelView.findViewById(R.id.rl_btn_back_root).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_root_back).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_root_menu).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_root_power).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_root_screenshot).setOnClickListener(this);
        this.panelView.findViewById(R.id.lay_camera_group).setOnClickListener(this);
        this.panelView.findViewById(R.id.rl_btn_back_camera_group).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_camera_album).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_camera_video).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_camera_photograph).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_camera_selfie).setOnClickListener(this);
        this.panelView.findViewById(R.id.lay_screen_lightness).setOnClickListener(this);
        // Claiming ACTION_DOWN keeps the gesture inside this area, so taps on the panel body do
        // not reach panelRoot's close handler.
        this.panelView.findViewById(R.id.lay_screen_lightness).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Only the down event is consumed
                boolean consumed;
                switch (event.getAction()) {
                    case 0:
                        consumed = true;
                        break;
                    default:
                        consumed = false;
                        break;
                }
                return consumed;
            }
        });
        this.panelView.findViewById(R.id.btn_back_screen_lightness).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_back_screen_lightness_layout).setOnClickListener(this);
        final Switch autoBright = (Switch) this.panelView.findViewById(R.id.cb_auto_screen_lightness);
        // The switch's track and thumb colours follow its checked state through the colour
        // selectors of layout_easytouch (the switch library has no setters for them).
        // Each toggle re-arms message 16 for 30 s later. While automatic brightness is on, the
        // manual brightness bar is disabled.
        autoBright.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
                SeekBar lightnessSeekBar = panelView.findViewById(R.id.sb_screen_lightness);
                if (checked) {
                    lightnessSeekBar.setEnabled(false);
                } else {
                    lightnessSeekBar.setEnabled(true);
                }
                settings.setAutoBrightnessEnabled(getApplicationContext(), checked);
            }
        });
        ((TextView) this.panelView.findViewById(R.id.tv_auto_screen_desc)).setTextColor(ThemeManager.getThemeColor(this, "values", "stylecolors", "color_icon_text", R.color.color_show_text));
        AdjustArLanSeekBar lightnessBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_screen_lightness);
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                lightnessBar.setThumb(this.resourceLoader.loadDrawable(this, "drawable-hdpi", "seekbar_thumb_button_normal"));
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        } else {
            this.resourceLoader.setSeekBarDrawables(lightnessBar,
                    getApplicationContext(), "seekbar_control_float_button",
                    "seekbar_button_bg.9", "seekbar_button_progress.9");
        }
        // Dragging changes only this window's brightness, for a preview. The value is persisted
        // when the drag ends.
        lightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Stored as the bar value plus 10, matching the offset used for the preview. For
                // example, bar value 0 is stored as 10.
                final int i = ((AdjustArLanSeekBar) seekBar).getProgressAjustAr();
                EasyTouchService.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Posted to the handler, so it runs after the window override below has
                        // been cleared.
                        EasyTouchService.this.settings.setScreenBrightness(getApplicationContext(), i + 10);
                    }
                });
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) EasyTouchService.this.panelRoot.getLayoutParams();
                // Drops the preview override so the window follows the brightness value that was
                // just persisted.
                params.screenBrightness = -1.0F;
                params.flags |= 128;
                EasyTouchService.this.windowManager.updateViewLayout(EasyTouchService.this.panelRoot, params);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
                // Maps the bar to a fraction of 255 with a floor of 10. Progress 0 gives 10/255,
                // about 0.04, and progress 245 gives 1.0.
                float screenProgress = (progress + 10) / 255.0F;
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) panelRoot.getLayoutParams();
                String language = EasyTouchService.this.getResources().getConfiguration().locale.getLanguage();
                // In the Arabic locale, and when the language is null, the value is inverted, so
                // progress 0 gives about 0.96.
                if ((language == null) || (language.equals("ar"))) {
                    layoutParams.screenBrightness = (1.0F - screenProgress);
                } else {
                    layoutParams.screenBrightness = screenProgress;
                }
                // 128 is FLAG_KEEP_SCREEN_ON.
                layoutParams.flags |= 128;
                windowManager.updateViewLayout(panelRoot, layoutParams);
            }
        });
        AdjustArLanSeekBar timeoutBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_screen_timeout);
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                timeoutBar.setThumb(this.resourceLoader.loadDrawable(getApplicationContext(),
                        "drawable-hdpi", "seekbar_thumb_button_normal"));
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        } else {
            this.resourceLoader.setSeekBarDrawables(timeoutBar,
                    getApplicationContext(), "seekbar_control_float_button",
                    "seekbar_button_bg.9", "seekbar_button_progress.9");
        }
        // Seven steps, 0 through 6, used as the exponent of the timeout doubling below.
        timeoutBar.setMax(6);
        timeoutBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
                int progressAjustAr = ((AdjustArLanSeekBar) seekBar).getProgressAjustAr();
                // Only user drags write the timeout. Programmatic progress changes just re-arm
                // message 16.
                if (fromUser) {
                    // Each step doubles the timeout, starting at 15 seconds
                    int timeout = 15000;
                    for (int step = 0; step < progressAjustAr; step++) {
                        timeout *= 2;
                    }
                    EasyTouchService.this.settings.setScreenOffTimeout(getApplicationContext(), timeout);
                    String str;
                    // Step 0 gives 15000 ms, shown as "15" seconds. Step 1 gives 30000 ms, shown
                    // as "30" seconds. Step 2 gives 60000 ms, shown as 1 minute. Step 6 gives
                    // 960000 ms, shown as 16 minutes. Minutes are rounded down by integer
                    // division.
                    if (timeout < 60000) {
                        str = EasyTouchService.this.getString(R.string.screen_timeout_second, new Object[]{Integer.valueOf(timeout / 1000)});
                    } else {
                        str = EasyTouchService.this.getString(R.string.screen_timeout_minutes, new Object[]{Integer.valueOf(timeout / 60000)});
                    }
                    TextView timeoutText = panelView.findViewById(R.id.tv_screen_timeout);
                    timeoutText.setText(str);
                    timeoutText.setTextColor(ThemeManager.getThemeColor(EasyTouchService.this, "values", "stylecolors", "color_icon_text", R.color.color_show_text));
                }
            }
        });
        this.panelView.findViewById(R.id.lay_show_root).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_show_root_back).setOnClickListener(this);
        this.panelView.findViewById(R.id.bt_main_panel_close).setOnClickListener(this);
        this.panelView.findViewById(R.id.lay_volumn).setOnClickListener(this);
        // Same down-only capture as the brightness panel, so taps here do not fall through and
        // close the panel.
        this.panelView.findViewById(R.id.lay_volumn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Only the down event is consumed
                boolean consumed;
                switch (event.getAction()) {
                    case 0:
                        consumed = true;
                        break;
                    default:
                        consumed = false;
                        break;
                }
                return consumed;
            }
        });
        this.panelView.findViewById(R.id.btn_back_volumn).setOnClickListener(this);
        this.panelView.findViewById(R.id.btn_back_volumn_layout).setOnClickListener(this);
        // Shared by all four volume bars. The stream is chosen from the bar id. Dragging only
        // re-arms message 16; the volume is written when the drag ends.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                int progressAjustAr = ((AdjustArLanSeekBar) seekBar).getProgressAjustAr();
                AudioManager audioManager = (AudioManager) getSystemService("audio");
                // The current ring-stream volume (stream 2). It is used below to detect moves to
                // or from zero.
                int mode = audioManager.getStreamVolume(2);
                // STREAM_MUSIC (3) is the default, so the media bar and any unmatched id set the
                // music volume.
                int streamType = 3;
                switch (seekBar.getId()) {
                    case R.id.sb_volumn_voice_call:
                        streamType = 0;
                        break;
                    case R.id.sb_volumn_ringer:
                        streamType = 2;
                        // On this one model, dragging the ringer to 0 switches to
                        // RINGER_MODE_SILENT (0), and raising it from 0 switches back to
                        // RINGER_MODE_NORMAL (2).
                        if ("OPPO R9tm".equals(Build.MODEL)) {
                            if ((progressAjustAr == 0) && (mode > 0)) {
                                audioManager.setRingerMode(0);
                            }
                            if ((mode == 0) && (progressAjustAr > 0)) {
                                audioManager.setRingerMode(2);
                                streamType = 2;
                            }
                        }
                        break;
                    case R.id.sb_volumn_alarm:
                        // On this model the alarm bar drives the ring stream with the same silent
                        // and normal switching. On other models it drives STREAM_ALARM (4).
                        if ("OPPO R9tm".equals(Build.MODEL)) {
                            streamType = 2;
                            if ((progressAjustAr == 0) && (mode > 0)) {
                                audioManager.setRingerMode(0);
                            }
                            if ((mode == 0) && (progressAjustAr > 0)) {
                                audioManager.setRingerMode(2);
                                streamType = 2;
                            }
                        } else {
                            streamType = 4;
                        }
                        break;
                }

                // Flag 1 is FLAG_SHOW_UI. If that call throws, the volume is retried with no
                // flags, and a second failure is only logged.
                try {
                    audioManager.setStreamVolume(streamType, progressAjustAr, 1);
                } catch (Exception e) {
                    Logger.error(logTag, e);
                    try {
                        audioManager.setStreamVolume(streamType, progressAjustAr, 0);
                    } catch (Exception retryException) {
                        Logger.error(logTag, retryException);
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handler.removeMessages(16);
                handler.sendEmptyMessageDelayed(16, 30000L);
            }
        };
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        SeekBar m1MusicBar = (SeekBar) this.panelView.findViewById(R.id.sb_volumn_media);
        // If AudioManager is missing, each bar keeps the maximum set by its layout.
        if (audioManager != null) {
            m1MusicBar.setMax(audioManager.getStreamMaxVolume(3));
        }
        m1MusicBar.setOnSeekBarChangeListener(listener);
        // On VIVO devices only the thumb drawable is replaced. Unlike the brightness and timeout
        // bars, the volume bars get no themed style on other brands.
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                m1MusicBar.setThumb(this.resourceLoader.loadDrawable(getApplicationContext(),
                        "drawable-hdpi", "seekbar_thumb_button_normal"));
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        }
        AdjustArLanSeekBar ringtoneBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_ringer);
        if (audioManager != null) {
            ringtoneBar.setMax(audioManager.getStreamMaxVolume(2));
        }
        ringtoneBar.setOnSeekBarChangeListener(listener);
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                ringtoneBar.setThumb(this.resourceLoader.loadDrawable(getApplicationContext(),
                        "drawable-hdpi", "seekbar_thumb_button_normal"));
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        }
        AdjustArLanSeekBar callBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_voice_call);
        if (audioManager != null) {
            callBar.setMax(audioManager.getStreamMaxVolume(0));
        }
        callBar.setOnSeekBarChangeListener(listener);
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                callBar.setThumb(this.resourceLoader.loadDrawable(getApplicationContext(),
                        "drawable-hdpi", "seekbar_thumb_button_normal"));

            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        }
        AdjustArLanSeekBar alarmBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_alarm);
        if (audioManager != null) {
            alarmBar.setMax(audioManager.getStreamMaxVolume(4));
        }
        alarmBar.setOnSeekBarChangeListener(listener);
        if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
            try {
                alarmBar.setThumb(this.resourceLoader.loadDrawable(getApplicationContext(),
                        "drawable-hdpi", "seekbar_thumb_button_normal"));

            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }
        }
    }

	/**
	 * panelView must be set before this is called, because the worker thread reads it straight
	 * away. handler must be set before the first post is reached, and resourceLoader before the
	 * posted runnables run. The method returns before any group is registered, and groups appear
	 * in the maps one at a time. If one step throws on the worker thread, the groups after it are
	 * never built.
	 */
	public final void setupViews() {
		// Built on the calling thread, before the worker starts.
		communicationPanel = new CommunicationPanel(this);
		new Thread() {
			@Override
			public final void run() {
				// lay_setting
				ArrayList<PanelItem> lay_setting = new ArrayList<PanelItem>();
				// The eight items take every pair of values from 0 to 2 except (1,1), in ring
				// order: (0,0), (1,0), (2,0), (2,1), (2,2), (1,2), (0,2), (0,1). Single back or
				// close items use (1,1). Keep this pattern when adding or reordering items.
				PanelItem item = PanelItem.create(panelView, R.id.rl_setting_1, R.id.lay_setting, 0, 0);
				// Each item makes its own call to load the switch color list, with the same
				// arguments for all eight.
				lay_setting.add(item.withLabelColor(R.id.btn_setting_1,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_2, R.id.lay_setting, 1, 0);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_2,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_3, R.id.lay_setting, 2, 0);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_3,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_4, R.id.lay_setting, 2, 1);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_4,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_5, R.id.lay_setting, 2, 2);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_5,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_6, R.id.lay_setting, 1, 2);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_6,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_7, R.id.lay_setting, 0, 2);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_7,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_8, R.id.lay_setting, 0, 1);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_8,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));

				// Here the list goes into panelItems before its items are indexed. The other
				// groups index their items first.
				panelItems.put(R.id.lay_setting, lay_setting);
				for (PanelItem i : lay_setting) {
					itemsById.put(i.id, i);
				}

				// Posted only after this group is registered. View changes are made on the
				// handler's thread, not on this worker.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView back_setting = (ImageView) panelView.findViewById(R.id.btn_back_setting);
						resourceLoader.applyDrawable(back_setting,getApplicationContext(), "drawable", "selector_ic_back", 0);
					}
				});

				// lay_screen_lightness
				ArrayList<PanelItem> lay_screen_lightness = new ArrayList<PanelItem>();
				// The back button is the only item in this group.
				item = PanelItem.create(panelView, R.id.btn_back_screen_lightness, R.id.lay_screen_lightness, 1, 1);
				lay_screen_lightness.add(item);
				for (PanelItem i : lay_screen_lightness) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_screen_lightness, lay_screen_lightness);
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView back_screen_lightness = (ImageView) panelView.findViewById(R.id.btn_back_screen_lightness);
						resourceLoader.applyDrawable(back_screen_lightness,getApplicationContext(), "drawable", "selector_ic_back", 0);

						ImageView ic_screen_lightness = (ImageView) panelView.findViewById(R.id.iv_ic_screen_lightness);
						resourceLoader.applyDrawable(ic_screen_lightness,getApplicationContext(), "drawable-hdpi", "ic_screen_lightness_normal", 1);

						TextView auto_screen = (TextView) panelView.findViewById(R.id.tv_auto_screen_desc);
						auto_screen.setTextColor(ThemeManager.getThemeColor(EasyTouchService.this,"values", "stylecolors", "color_icon_text",R.color.color_show_text));

						ImageView iv_ic_screen_timeout = (ImageView) panelView.findViewById(R.id.iv_ic_screen_timeout);
						resourceLoader.applyDrawable(iv_ic_screen_timeout,getApplicationContext(), "drawable-hdpi", "ic_screen_timeout", 1);

						TextView screen_timeout = (TextView) panelView.findViewById(R.id.tv_screen_timeout);
						screen_timeout.setTextColor(ThemeManager.getThemeColor(EasyTouchService.this,"values", "stylecolors", "color_icon_text",R.color.color_show_text));
					}
				});

				// lay_volumn
				ArrayList<PanelItem> lay_volumn = new ArrayList<PanelItem>();
				item = PanelItem.create(panelView, R.id.btn_back_volumn, R.id.lay_volumn, 1, 1);
				lay_volumn.add(item);

				for (PanelItem i : lay_volumn) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_volumn, lay_volumn);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Shared by the default-theme loop and the catch loop. The try branch
						// loops with i, so index is still 0 when the catch runs. If the exception
						// comes after some views were colored, all four are recolored.
						int index = 0;
						ImageView btn_back = (ImageView) panelView.findViewById(R.id.btn_back_volumn);
						resourceLoader.applyDrawable(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
						
						TextView tv_volumn_media = (TextView)panelView.findViewById(R.id.tv_volumn_media);
						TextView tv_volumn_alarm = (TextView)panelView.findViewById(R.id.tv_volumn_alarm);
						TextView tv_volumn_ringer = (TextView)panelView.findViewById(R.id.tv_volumn_ringer);
						TextView tv_volumn_voice_call = (TextView)panelView.findViewById(R.id.tv_volumn_voice_call);
						Context context = EasyTouchService.this;
						// Every loop below is bounded by 4 to match this array. Change those
						// bounds if a view is added or removed.
						TextView[] views = {tv_volumn_media, tv_volumn_alarm, tv_volumn_ringer, tv_volumn_voice_call};
						// the default theme uses the app's own color resource
						if (context.getPackageName().equals(ThemeManager.getCurrentThemePackage(context))) {
							Resources resources = context.getResources();
							for (; index < 4; index++) {
								// getIdentifier returns 0 when the name is missing, and
								// getColor(0) then throws Resources.NotFoundException. The app
								// package must define color_icon_text.
								views[index].setTextColor(resources.getColor(resources.getIdentifier("color_icon_text",
										"color", context.getPackageName())));
							}
						} else {
							try {
								// Only two states are covered: pressed and not pressed.
								int[][] states = {{android.R.attr.state_pressed}, {-android.R.attr.state_pressed}};
								int color = ThemeManager.findColor(context, "color", "selector_color_icon" + ".xml",
										"values", "colors" + ".xml", "stylecolors" + ".xml", 1);
								// -100 means the theme has no such color
								if (color == -100) {
									Resources resources = context.getResources();
									for (int i = 0; i < 4; i++) {
										views[i].setTextColor(resources.getColor(resources.getIdentifier("color_icon_text",
												"color", context.getPackageName())));
									}
								} else {
									// The same color is used for both states, so the text does not
									// change color when pressed.
									int[] colors = {color, color};
									ColorStateList colorList = new ColorStateList(states, colors);
									for (int i = 0; i < 4; i++) {
										views[i].setTextColor(colorList);
									}
								}
							} catch (Exception e) {
								Logger.error(ThemeManager.TAG, e);
								MobclickAgent.reportError(context, e);
								Resources resources = context.getResources();
								for (; index < 4; index++) {
									views[index].setTextColor(resources.getColor(resources.getIdentifier("color_icon_text",
											"color", context.getPackageName())));
								}
							}
						}
					}
				});

				// lay_favor
				ArrayList<PanelItem> lay_favor = new ArrayList<PanelItem>();
				item = PanelItem.create(panelView, R.id.favor_app_1, R.id.lay_favor, 0, 0);
				// Unlike lay_setting, these items use the general icon color selector, applied to
				// each app-name label.
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_1,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_2, R.id.lay_favor, 1, 0);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_2,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_3, R.id.lay_favor, 2, 0);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_3,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_4, R.id.lay_favor, 2, 1);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_4,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_5, R.id.lay_favor, 2, 2);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_5,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_6, R.id.lay_favor, 1, 2);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_6,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_7, R.id.lay_favor, 0, 2);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_7,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_8, R.id.lay_favor, 0, 1);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_8,ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));

				for (PanelItem i : lay_favor) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_favor, lay_favor);
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView btn_back_favor = (ImageView) panelView.findViewById(R.id.btn_back_favor);
						resourceLoader.applyDrawable(btn_back_favor,getApplicationContext(), "drawable", "selector_ic_back", 0);
					}
				});

				// lay_app_recommand
				ArrayList<PanelItem> lay_app_recommand = new ArrayList<PanelItem>();
				item = PanelItem.create(panelView, R.id.app_recommand_1, R.id.lay_app_recommand, 0, 0);
				// No label id is given here, unlike lay_favor. The color list is attached to the
				// item itself.
				lay_app_recommand.add(item.withColor(ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_2,	R.id.lay_app_recommand, 1, 0);
				lay_app_recommand.add(item.withColor(ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_3,	R.id.lay_app_recommand, 2, 0);
				lay_app_recommand.add(item.withColor(ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_4,	R.id.lay_app_recommand, 2, 1);
				lay_app_recommand.add(item.withColor(ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_5,	R.id.lay_app_recommand, 2, 2);
				lay_app_recommand.add(item.withColor(ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_6,	R.id.lay_app_recommand, 1, 2);
				lay_app_recommand.add(item.withColor(ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_7,	R.id.lay_app_recommand, 0, 2);
				lay_app_recommand.add(item.withColor(ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_8,	R.id.lay_app_recommand, 0, 1);
				lay_app_recommand.add(item.withColor(ThemeManager.getThemeColor(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));

				for (PanelItem i : lay_app_recommand) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_app_recommand, lay_app_recommand);
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView btn_back = (ImageView) panelView.findViewById(R.id.app_recommand_back);
						resourceLoader.applyDrawable(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
					}
				});

				// lay_telephone
				ArrayList<PanelItem> lay_telephone = new ArrayList<PanelItem>();
				// Four-item groups use only the edge midpoints: (1,0), (2,1), (1,2), (0,1). (1,1)
				// is left for the back button.
				lay_telephone.add(PanelItem.create(panelView, R.id.btn_telephone_contacts, R.id.lay_telephone, 1, 0));
				lay_telephone.add(PanelItem.create(panelView, R.id.btn_telephone_sms, R.id.lay_telephone, 2, 1));
				lay_telephone.add(PanelItem.create(panelView, R.id.btn_telephone_calls, R.id.lay_telephone, 1, 2));
				lay_telephone.add(PanelItem.create(panelView, R.id.btn_telephone_dial, R.id.lay_telephone, 0, 1));

				for (PanelItem i : lay_telephone) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_telephone, lay_telephone);
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView btn_back = (ImageView) panelView.findViewById(R.id.btn_back_telephone);
						resourceLoader.applyDrawable(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
					}
				});

				// lay_toolbox
				ArrayList<PanelItem> lay_toolbox = new ArrayList<PanelItem>();
				lay_toolbox.add(PanelItem.create(panelView, R.id.btn_toolbox_alarmclock, R.id.lay_toolbox, 1, 0));
				lay_toolbox.add(PanelItem.create(panelView, R.id.btn_toolbox_flashlight, R.id.lay_toolbox, 2, 1));
				lay_toolbox.add(PanelItem.create(panelView, R.id.btn_toolbox_calendar, R.id.lay_toolbox, 1, 2));
				lay_toolbox.add(PanelItem.create(panelView, R.id.btn_toolbox_calculator,	R.id.lay_toolbox, 0, 1));

				for (PanelItem i : lay_toolbox) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_toolbox, lay_toolbox);
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView btn_back = (ImageView) panelView.findViewById(R.id.btn_back_toolbox);
						resourceLoader.applyDrawable(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
					}
				});

				// lay_root
				ArrayList<PanelItem> lay_root = new ArrayList<PanelItem>();
				lay_root.add(PanelItem.create(panelView, R.id.btn_root_power, R.id.lay_root, 1, 0));
				lay_root.add(PanelItem.create(panelView, R.id.btn_root_menu, R.id.lay_root, 2, 1));
				lay_root.add(PanelItem.create(panelView, R.id.btn_root_screenshot, R.id.lay_root, 1, 2));
				lay_root.add(PanelItem.create(panelView, R.id.btn_root_back, R.id.lay_root, 0, 1));

				for (PanelItem i : lay_root) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_root, lay_root);
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView btn_back = (ImageView) panelView.findViewById(R.id.btn_back_root);
						resourceLoader.applyDrawable(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
					}
				});

				// This list is keyed under lay_camera_group, and its items carry that same group
				// id.
				ArrayList<PanelItem> lay_camera = new ArrayList<PanelItem>();
				lay_camera.add(PanelItem.create(panelView, R.id.btn_camera_selfie,
						R.id.lay_camera_group, 1, 0));
				lay_camera.add(PanelItem.create(panelView, R.id.btn_camera_video,
						R.id.lay_camera_group, 2, 1));
				lay_camera.add(PanelItem.create(panelView, R.id.btn_camera_photograph,
						R.id.lay_camera_group, 1, 2));
				lay_camera.add(PanelItem.create(panelView, R.id.btn_camera_album,
						R.id.lay_camera_group, 0, 1));
				for (PanelItem i : lay_camera) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_camera_group, lay_camera);

				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView btn_back = (ImageView) panelView.findViewById(R.id.btn_back_camera_group);
						resourceLoader.applyDrawable(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
					}
				});

				// The close button is the only item under lay_show_root. Its id goes into
				// itemsById like any other item.
				ArrayList<PanelItem> lay_close = new ArrayList<PanelItem>();
				lay_close.add(PanelItem.create(panelView, R.id.bt_main_panel_close,
						R.id.lay_show_root, 1, 1));
				for (PanelItem i : lay_close) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_show_root, lay_close);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The close button gets the same back-arrow drawable as the back buttons
						// in the other groups.
						ImageView bt_main_panel_close = (ImageView) panelView.findViewById(R.id.bt_main_panel_close);
						resourceLoader.applyDrawable(bt_main_panel_close,getApplicationContext(), "drawable", "selector_ic_back", 0);
					}
				});
			}
		}.start();
	}

    /**
     * Fills one panel cell from the live state of the setting that the id stands for. The item
     * view must contain R.id.label and R.id.icon. Ids not listed leave the view unchanged. The
     * selected state picks the drawable and text colour from the "selector_" resources.
     */
    private void bindItemView(int id, View itemView) {

        TextView tv = (TextView) itemView.findViewById(R.id.label);
        ImageView img = (ImageView) itemView.findViewById(R.id.icon);
        switch (id) {
            case 902:

                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_flashlight");
                tv.setText(R.string.flashlight);
                // The item also shows as on when the screen light activity is on top and the
                // device has no flash.
                if (settings.isFlashOn() || (isScreenLightActivityTop() && !AssistiveTouchLogic.hasFlash(getApplicationContext()))) {
                    itemView.setSelected(true);
                } else
                    itemView.setSelected(false);
                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;

            case 1001:
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_screen_lightness", 1);
                itemView.setLongClickable(true);
                tv.setText(R.string.screen_lightness);
                // This item and the other items that always call setSelected(true) keep the
                // highlighted look whatever the current value is.
                itemView.setSelected(true);

                break;
            case 1002:
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_volume_up", 1);
                itemView.setLongClickable(true);
                tv.setText(R.string.volume);
                itemView.setSelected(true);

                break;
            case 1003:
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_auto_orientation");
                tv.setText(R.string.auto_orientation);
                itemView.setSelected(AssistiveTouchLogic.isAutoRotateEnabled(getApplicationContext()));
                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));

                break;
            case 1004:
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_bluetooth");
                tv.setText(R.string.blue_tooth);
                itemView.setLongClickable(true);

                if (AssistiveTouchLogic.isBluetoothEnabled())
                    itemView.setSelected(true);
                else
                    itemView.setSelected(false);

                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            case 1005:
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_mobile_network");
                tv.setText(R.string.moblie_network);
                itemView.setLongClickable(true);
                if (AssistiveTouchLogic.isMobileDataEnabled(getApplicationContext())) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            case 1006: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_wifi");
                itemView.setLongClickable(true);
                boolean on = AssistiveTouchLogic.isWifiEnabled2(getApplicationContext());

                itemView.setSelected(on);
                // While Wi-Fi is on, the label shows the name from getWifiName instead of the
                // fixed "wifi" text.
                if (on) {
                    tv.setText(AssistiveTouchLogic.getWifiName(getApplicationContext()));

                } else
                    tv.setText(R.string.wifi);
                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            }
            case 1007:
                // The icon variant depends on canChangeSettings, and the selected state follows
                // whether location is enabled.
                if (AssistiveTouchLogic.canChangeSettings()) {
                    resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_gps_h");
                } else {
                    resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_gps");
                }
                tv.setText(R.string.gps);
                if (AssistiveTouchLogic.isLocationEnabled(getApplicationContext()))
                    itemView.setSelected(true);
                else
                    itemView.setSelected(false);
                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            case 1008:
                // Only the silent, vibrate and normal ringer modes set an icon and label. Any
                // other value leaves both as they were.
                switch (AssistiveTouchLogic.getRingerMode2(getApplicationContext())) {
                    case AudioManager.RINGER_MODE_SILENT:
                        resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_ringer_silent", 1);
                        tv.setText(R.string.silent);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_ringer_vibration", 1);
                        tv.setText(R.string.vibration);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_ringer_normal", 1);
                        tv.setText(R.string.normal);
                        break;
                }
                itemView.setLongClickable(true);
                itemView.setSelected(true);

            {
                break;
            }
            case 1009: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_airplane");
                tv.setText(R.string.airplane_mode);
                if (AssistiveTouchLogic.isAirplaneModeOn(getApplicationContext()))
                    itemView.setSelected(true);
                else
                    itemView.setSelected(false);
                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            }
            case 1010: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_screen_light");
                tv.setText(R.string.screen_light);
                itemView.setSelected(isScreenLightActivityTop());
                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));

                break;
            }
            case 1011: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_sync");

                boolean autoSync = AssistiveTouchLogic.isMasterSyncEnabled();
                itemView.setLongClickable(true);

                tv.setText(R.string.auto_sync);
                if (autoSync) {
                    itemView.setSelected(true);
                } else
                    itemView.setSelected(false);
                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            }
            case 1012: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_volume_add");
                itemView.setLongClickable(true);
                tv.setText(R.string.volume_add);
                itemView.setSelected(true);
                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            }
            case 1013: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_volume_minus");
                itemView.setLongClickable(true);
                tv.setText(R.string.volume_minus);
                itemView.setSelected(true);
                tv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));

                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds an animation that moves from the given fraction of the parent's size to the item's
     * place while fading in.
     */
    private Animation createShowAnimation(float fromXDelta, float fromYDelta) {
        int duration = AssistiveTouchLogic.getAnimDuration();
        // With true, the set's decelerating interpolator drives both children. The item moves
        // quickly at first and eases into its final place. The set's duration also applies to both
        // children.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator(1.5f));
        Animation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromXDelta,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromYDelta,
                Animation.RELATIVE_TO_PARENT, 0f);

        Animation aa = new AlphaAnimation(0f, 1f);

        animationSet.addAnimation(ta);
        animationSet.addAnimation(aa);
        animationSet.setDuration(duration);
        return animationSet;
    }

    /**
     * Builds an animation that moves the item from its place to the given fraction of the parent
     * while fading out, and holds the end state.
     */
    private Animation createHideAnimation(float toXDelta, float toYDelta) {
        int duration = AssistiveTouchLogic.getAnimDuration();
        AnimationSet animationSet = new AnimationSet(true);
        // Accelerating is the reverse of the show curve: the item leaves slowly, then speeds off.
        animationSet.setInterpolator(new AccelerateInterpolator(1.5f));
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, toXDelta,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, toYDelta);

        // Fill-after is set on both children and on the set. Without it, the view would jump back
        // to full opacity at its original place once the fade ends.
        animation.setFillAfter(true);

        animation.setDuration(duration);

        Animation aa = new AlphaAnimation(1f, 0f);
        aa.setFillAfter(true);

        aa.setDuration(duration);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(aa);
        animationSet.setFillAfter(true);

        animationSet.setDuration(duration);
        return animationSet;
    }

    private void initAnimations() {
        AssistiveTouchLogic.getAnimDuration();

        // The first index sets the horizontal start offset and the second sets the vertical one.
        // Index 0 starts at +0.35, 1 at 0 and 2 at -0.35 of the parent's size, and each item
        // slides back to its own place. For example, in a 1000 px wide parent, [0][1] starts 350
        // px to the right and does not move vertically. Both arrays must already hold 3x3 rows,
        // because only the elements are assigned here.
        animationsIn[0][0] = createShowAnimation(0.35f, 0.35f);
        animationsIn[0][1] = createShowAnimation(0.35f, 0.0f);

        animationsIn[0][2] = createShowAnimation(0.35f, -0.35f);

        animationsIn[1][0] = createShowAnimation(0f, 0.35f);
        animationsIn[1][1] = createShowAnimation(0f, 0.0f);
        animationsIn[1][2] = createShowAnimation(0f, -0.35f);

        animationsIn[2][0] = createShowAnimation(-0.35f, 0.35f);
        animationsIn[2][1] = createShowAnimation(-0.35f, 0.0f);
        animationsIn[2][2] = createShowAnimation(-0.35f, -0.35f);

        // Hiding mirrors showing: cell [i][j] leaves toward the offset that animationsIn[i][j]
        // came from.
        animationsOut[0][0] = createHideAnimation(0.35f, 0.35f);
        animationsOut[0][1] = createHideAnimation(0.35f, 0.0f);

        animationsOut[0][2] = createHideAnimation(0.35f, -0.35f);

        animationsOut[1][0] = createHideAnimation(0f, 0.35f);
        animationsOut[1][1] = createHideAnimation(0f, 0.0f);
        animationsOut[1][2] = createHideAnimation(0f, -0.35f);

        animationsOut[2][0] = createHideAnimation(-0.35f, 0.35f);
        animationsOut[2][1] = createHideAnimation(-0.35f, 0.0f);
        animationsOut[2][2] = createHideAnimation(-0.35f, -0.35f);
    }

    /**
     * Returns the show animation for the item's grid cell. The start listener is attached only
     * when that cell has an animation.
     */
    private Animation getItemAnimation(final PanelItem item) {
        // Rows are chosen by xIndex and columns by yIndex. Both must be 0 to 2, or this throws
        // ArrayIndexOutOfBoundsException. The result is null until initAnimations has filled that
        // cell.
        Animation animation = animationsIn[item.xIndex][item.yIndex];
        if (animation != null) {
            // Every item in the same cell gets the same Animation instance. Setting the listener
            // here replaces any listener attached for an earlier item in that cell.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The item stays hidden until its own animation actually starts. Then a
                    // message with what = 1 carries the item to the handler.
                    item.view.setVisibility(View.VISIBLE);
                    Message msg = handler.obtainMessage(1);
                    msg.obj = item;
                    msg.sendToTarget();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return animation;
    }

    /**
     * Shows the main panel, sets its background from the current theme, then pushes the window
     * params to the window manager.
     */
    final void refreshOverlay() {

        showPanel(R.id.lay_main_custom);

        int x = 0, y = 0;
        if (floatButton != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatButton.getLayoutParams();
            x = params.x;
            y = params.y;
        }
        // 预设背景

        if (this.getPackageName().equals(ThemeManager.getCurrentThemePackage(this))) {
            if (panelView != null) {
                panelView.setBackgroundResource(R.drawable.panel_bg);
                panelView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                panelView.invalidate();
            }


            if (searchBgLayout != null) {
                searchBgLayout.setBackgroundResource(R.drawable.search_bg);
                searchBgLayout.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                searchBgLayout.invalidate();
            }
        } else {
            String theme = ThemeManager.getCurrentThemePackage(getApplicationContext());
            // Themes with a version code above 12 and auto subtheme off load their own panel_bg
            // and search_bg from drawable-hdpi. All other external themes get transparent
            // backgrounds.
            boolean bigTheme = (ThemeManager.getThemeVersion(theme) > 12);
            ThemeManager.getInstance();
            boolean autoSubtheme = ThemeManager.isCustomTheme(theme);
            if ((bigTheme && !autoSubtheme)
                    || getPackageName().equals(
                    ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
                if (panelView != null) {
                    resourceLoader.applyDrawable(panelView, getApplicationContext(), "drawable-hdpi", "panel_bg");
                }

                if (searchBgLayout != null) {
                    resourceLoader.applyDrawable(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");
                }

                // The alpha is applied 10 ms later on the handler's thread, after applyDrawable
                // has set the background.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (panelView != null) {
                            panelView.getBackground().setAlpha(
                                    AssistiveTouchLogic.getSecondaryAlpha());
                            panelView.invalidate();
                        }

                        if (searchBgLayout != null) {
                            searchBgLayout.getBackground().setAlpha(
                                    AssistiveTouchLogic.getSecondaryAlpha());
                            searchBgLayout.invalidate();
                        }
                    }
                }, 10L);

            } else {
                if (panelView != null) {
                    panelView.setBackgroundResource(R.color.transparent);
                }

                if (searchBgLayout != null) {
                    searchBgLayout.setBackgroundResource(R.color.transparent);
                }
            }
        }

        // Without a window manager or root view, the backgrounds are still updated, but the window
        // itself is left untouched.
        if (windowManager != null && panelRoot != null) {
            panelRoot.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) panelRoot.getLayoutParams();
            // -1 for screenBrightness leaves the screen at its normal brightness.
            // FLAG_KEEP_SCREEN_ON keeps the display awake while the panel is attached.
            params.format = PixelFormat.TRANSLUCENT;
            params.screenBrightness = -1;
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // updateViewLayout throws IllegalArgumentException when panelRoot is not attached to
            // the window manager. In that case the view is detached and added again with the same
            // params. Remove and add each have their own try, so a failed remove still lets the
            // add run.
            try {
                windowManager.updateViewLayout(panelRoot, params);
            } catch (IllegalArgumentException e) {

                try {
                    windowManager.removeView(panelRoot);
                } catch (Exception ex) {
                    Logger.logException(EasyTouchService.logTag, ex);
                    ex.printStackTrace();
                }

                try {
                    windowManager.addView(panelRoot, params);
                } catch (Exception ex) {
                    Logger.logException(EasyTouchService.logTag, ex);
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }

        }
    }

	public final void dismissPanel(boolean hidePanel) {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		handler.removeMessages(16);
		// When favorPending is set, the panel is not hidden now; the end GIF is loaded and the
		// hide is scheduled after it.
		if (favorPending) {
			favorPending = false;
			setGifSource(PreferenceHelper.getString("endGifPath", ""), 2);
		} else {
			resetSelectedIndexes();
			if (hidePanel) {
				closeAndShowPanel(currentPanelId, 0, false);
			}
			if (panelRoot != null) {
				panelRoot.setVisibility(View.GONE);
				if (panelRoot.findViewById(currentPanelId) != null) {
					panelRoot.findViewById(currentPanelId).setVisibility(View.GONE);
				}
			}
			return;
		}
		try {
			if (gifView != null && gifView.getMovie() != null) {
				// Playing out the end GIF before hiding: a 1200 ms movie gives a 1150 ms delay,
				// and a movie of 50 ms or shorter falls back to 100 ms. Message 107 carries
				// hidePanel in obj, and any earlier pending 107 is dropped first so only one hide
				// is queued.
				int delay = gifView.getMovie().duration() - 50;
				handler.removeMessages(107);
				Message m = Message.obtain();
				m.what = 107;
				m.obj = hidePanel;
				m.arg1 = 3;
				handler.sendMessageDelayed(m, delay > 0 ? delay : 100L);
			} else {
				// favorPending was cleared above, so this call takes the plain hide branch and
				// returns without looping.
				dismissPanel(hidePanel);
			}

		} catch (Exception e) {
			Logger.logException(logTag, e);
			e.printStackTrace();
		}
	}

	public final void showNotification(boolean showWarning) {
		Intent intent = new Intent(ACTION_BUTTON_SHOW);
		// 0x08000000 is PendingIntent.FLAG_UPDATE_CURRENT. The request code comes from the current
		// time cut to an int.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), intent, 0x08000000);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		builder.setContentTitle(getString(R.string.easy_touch_in_here));
		builder.setContentText(getString(R.string.click_here_back_to_screen));
		builder.setContentIntent(pendingIntent);

		// The warning variant uses default priority and a ticker. Otherwise the notification sits
		// at minimum priority without a ticker.
		if (showWarning) {
			builder.setPriority(Notification.PRIORITY_DEFAULT);
			builder.setTicker(getString(R.string.easy_touch_in_here));
		} else {
			builder.setPriority(Notification.PRIORITY_MIN);
		}
		builder.setAutoCancel(false);
		Notification notification = builder.build();
		setForegroundNotification(10002, notification);
		// 关闭悬浮按钮
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideFloatButton();
			}
		}, 200L);
		AssistiveTouchLogic.setHideToNotificationBar(true);
	}

	public final void hideFloatButton() {
		if (floatButton != null) {
			floatButton.setVisibility(View.GONE);
		}
	}

	/** 从后台切换到前台，重新显示通知条以及悬浮按钮 */
	public final void restoreForeground() {
		// This undoes showNotification: the panel and button come back, the 10002 notification is
		// cleared, and the stored 10001 notification is reposted.
		foregroundActive = false;
		showPanel();
		clearForeground(10002);
		setForegroundNotification(10001, foregroundNotification);
		AssistiveTouchLogic.setHideToNotificationBar(false);
	}

	/**
	 * Refresh views.
	 */
	public final void refreshViews() {
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		if (floatButton != null) {
			// The button is removed from the window manager before being recreated, so
			// createFloatButton builds a fresh one with the new theme and size.
			windowManager.removeView(floatButton); // remove, then create
														// again.
			floatButton = null;
		}
		createFloatButton();
		if (panelView != null) {
			String theme = ThemeManager.getCurrentThemePackage(getApplicationContext());
			boolean isDarkTheme = ThemeManager.getThemeVersion(theme) > 12;
			ThemeManager.getInstance();
			boolean isOfficialTheme = ThemeManager.isCustomTheme(theme);
			// The themed panel and search backgrounds are used only for the app's own package or
			// for a non-official theme above version 12. Otherwise both are left transparent.
			if ((isDarkTheme && !isOfficialTheme) || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
				resourceLoader.applyBackground(panelView, getApplicationContext(), "drawable-hdpi", "panel_bg");
				resourceLoader.applyBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");

				// The background is applied 10 ms later from the loader's result, not at the
				// moment of loading.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= 16) {
							panelView.setBackground(resourceLoader.getResult());
						} else {
							panelView.setBackgroundDrawable(resourceLoader.getResult());
						}
					}
				}, 10L);

			} else {
				panelView.setBackgroundResource(R.color.transparent);
				searchBgLayout.setBackgroundResource(R.color.transparent);
			}
			resourceLoader.applyBackground(panelView2, getApplicationContext(), "drawable-hdpi", "bg_touch");
			resourceLoader.applyBackground(searchPanelLayout, getApplicationContext(), "drawable-hdpi", "search_panel");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= 16) {
						searchPanelLayout.setBackground(resourceLoader.getResult());
					} else {
						searchPanelLayout.setBackgroundDrawable(resourceLoader.getResult());
					}
				}

			}, 10L);

			searchHintView.setTextColor(ThemeManager.getThemeColor(this, "color", "selector_color_icon", "values", "colors", "stylecolors"));
			panelView.invalidate();
			setupViews();
			// The page is read before setAdapter and restored afterwards, so the user stays on the
			// same page after the refresh.
			int currentPage = panelPager.getCurrentItem();
			panelAdapter = new MainPanelAdapter(this);
			panelPager.setAdapter(panelAdapter);
			panelPager.invalidate();
			panelPager.setCurrentItem(currentPage, false);
		}
		if (messageNotifier != null) {
			messageNotifier.dismiss(true);
			messageNotifier = null;
		}

		if (cleanAnimNew != null) {
			CleanMasterAnimNewView cleanView = cleanAnimNew;
			cleanView.themeManager.applyDrawable(cleanView.bigRocketBackground, cleanView.getContext(), "drawable-hdpi", "bg_big_rocket", 0);
			cleanView.themeManager.applyDrawable(cleanView.rocketBackground, cleanView.getContext(), "drawable-hdpi", "bg_rocket", 0);
			cleanView.themeManager.applyDrawable(cleanView.rocketIcon, cleanView.getContext(), "drawable-hdpi", "icon_rocket", 0);
			cleanView.themeManager.applyDrawable(cleanView.maskView, cleanView.getContext(), "drawable-hdpi", "iv_mask", 0);
		}
	}

	public final void createFloatButton() {
		if (floatButton == null) {
			WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			AssistiveTouchLogic.getInstance();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			if (Build.VERSION.SDK_INT >= 26) {
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else if (AssistiveTouchLogic.isShowWhenScreenOff()) {
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			} else {
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			floatButton = new FloatImageButton(this, windowManager);
			// 悬浮球触摸事件
			floatButton.setOnTouchEventListener(new FloatImageButton.ShowListener() {
				@Override
				public void onShow() {
					resetFadeTimer();
				}
			});

			int paramSize = getResources().getDimensionPixelSize(R.dimen.size_float_button) / 2 + AssistiveTouchLogic.getSize(this);
			// 宽度和高度需要增加一个红点的距离
			params.width = floatButton.getRedPointOutEdgeSize() * 2 + paramSize;
			params.height = floatButton.getRedPointOutEdgeSize() * 2 + paramSize;
			params.format = PixelFormat.TRANSLUCENT;
			params.gravity = Gravity.TOP | Gravity.LEFT;

			if (AssistiveTouchLogic.isAnimOpen()) {
				params.windowAnimations = android.R.style.Animation_Toast;
			} else { // 关闭动画
				params.windowAnimations = 0;
			}

			// 获取记录的位置
			int x = PreferenceHelper.getInt("float_button_x", -1);
			int y = PreferenceHelper.getInt("float_button_y", -1);
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);

			// Both coordinates at -1 means no position was saved. The default is the right edge at
			// half the screen height, for example y 860 on a 1920 px display with paramSize 100.
			if (x == -1 && y == -1) { // 暂未记录过位置，以默认位置显示
				x = metrics.widthPixels - paramSize;
				y = metrics.heightPixels / 2 - paramSize;
			}

			// The stored or default position is clamped so the whole button stays on screen. With
			// width 1080, paramSize 100 and padding 10, maxX is 970, so the default x of 980
			// becomes 970.
			int maxX = metrics.widthPixels - paramSize - floatButton.getPadding();
			int maxY = metrics.heightPixels - paramSize - floatButton.getPadding() - floatButton.getStatusBarHeight();
			if (x < floatButton.getPadding()) {
				x = floatButton.getPadding();
			} else if (x > maxX) {
				x = maxX;
			}

			if (y < floatButton.getPadding()) {
				y = floatButton.getPadding();
			} else if (y > maxY) {
				y = maxY;
			}

			// This second clamp runs after the padding clamp and has the final say on y, keeping
			// room for the red point above and twice its size below.
			if (y < floatButton.getRedPointOutEdgeSize()) {
				y = floatButton.getRedPointOutEdgeSize();
			} else if (y > maxY - floatButton.getRedPointOutEdgeSize() * 2) {
				y = maxY - floatButton.getRedPointOutEdgeSize() * 2;
			}
			params.x = x;
			params.y = y;
			resourceLoader.applyDrawable(floatButton.getFloatButton(), getApplicationContext(), "drawable", "selector_btn_assistive", 0);
			floatButton.setOnSingleTapConfirmedListener(new FloatImageButton.HideListener() {
				@Override
				public void onHide() {
					final EasyTouchService service = EasyTouchService.this;
					performFloatButtonAction(service, 1);
				}
			});
			// 长按粘连震动
			final EasyTouchService service = this;
			floatButton.setOnLongPressedListener(new FloatImageButton.ClickListener() {
				@Override
				public void onClick() {
					AssistiveTouchLogic.getInstance();
					// Action type 2 on long press always vibrates with the short pattern, and -1
					// means it does not repeat. Other actions vibrate only when the user has
					// haptics enabled.
					if (AssistiveTouchLogic.loadClickAction(3).action == 2) {
						Vibrator vibrator = (Vibrator) service.getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(HapticUtils.shortPattern, -1);
					} else {
						HapticUtils.vibrateIfEnabled(getApplicationContext());
					}
					performFloatButtonAction(EasyTouchService.this, 3);
				}
			});
			floatButton.setOnDoubleTapListener(new FloatImageButton.DismissListener() {
				@Override
				public void onDismiss() {
					performFloatButtonAction(EasyTouchService.this, 2);
				}
			});
			floatButton.setOnThreeTapListener(new FloatImageButton.OnThreeTapListener() {
				@Override
				public void onThreeTap() {
					performFloatButtonAction(EasyTouchService.this, 4);
				}
			});

			windowManager.addView(floatButton, params);// Display

			boolean isUpdatedFromOld = AssistiveTouchLogic.isUpdatedFromOldVersion(getApplicationContext());
			boolean isHaveInitContactPanel = PreferenceHelper.getBoolean("isHaveInitContactPanel", false);
			boolean isHaveInitSecondPanel = PreferenceHelper.getBoolean("isHaveInitSecondPanel", false);
			// The button stays hidden until the contact panel is initialised and either the second
			// panel is set up or this is an upgrade. This early return also skips the message
			// badge and the idle timer below.
			boolean first = isHaveInitContactPanel && isUpdatedFromOld;
			boolean second = isHaveInitContactPanel && isHaveInitSecondPanel;
			if (!first && !second) {
				hideFloatButton();
				return;
			}
		} else {
			resourceLoader.applyDrawable(floatButton.getFloatButton(), getApplicationContext(), "drawable", "selector_btn_assistive", 0);
			if (floatButton != null)
				showFloatButton();
		}
		if (floatButton != null) {
			// hasLoadedAll is consumed once: it forces the badge on for one call and is then
			// cleared.
			if (hasLoadedAll) {
				floatButton.setMessageImageVisible(true);
				hasLoadedAll = false;
			} else {
				floatButton.setMessageImageVisible(currentMessage != null || (PreferenceHelper.getInt("PlayGifTime", 0) == 3) ? true : false);
			}
		}
		resetFadeTimer();
	}

	public final void updateWindowFlags(boolean focusable) {
		if (panelRoot == null || windowManager == null) {
			return;
		}

		// The flags are replaced whole, so any other flag bits set on the panel window are cleared
		// here.
		WindowManager.LayoutParams flags = (WindowManager.LayoutParams) panelRoot.getLayoutParams();

		// Dropping FLAG_NOT_FOCUSABLE lets the panel window take key input, while
		// FLAG_NOT_TOUCH_MODAL still passes outside touches to the windows behind.
		if (focusable) {
			flags.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		} else {
			flags.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}

		try {
			windowManager.updateViewLayout(panelRoot, flags);
		} catch (IllegalArgumentException e1) {
			Logger.logException(logTag, e1);
			try {
				windowManager.addView(panelRoot, flags);
			} catch (Exception e) {
				Logger.logException(logTag, e);
				e.printStackTrace();
			}
			e1.printStackTrace();
		} catch (Exception e) {
			Logger.logException(logTag, e);
			e.printStackTrace();
		}
	}

	public final void resetFadeTimer() {
		// Removing the pending message first makes repeated calls restart the 5000 ms countdown
		// from the latest touch.
		handler.removeMessages(8);
		// Full opacity is restored 10 ms later, after the current touch handling has run.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (floatButton != null) {
					floatButton.getFloatButton().getBackground().setAlpha(255);
				}
			}
		}, 10L);
		handler.sendEmptyMessageDelayed(8, 5000L);
	}

	protected final void showCleanResult2() {
		panelRoot.setVisibility(View.GONE);
		panelView.setVisibility(View.VISIBLE);
		accelerating = false;
		// A zero or negative byte count shows the "cleaned" error text instead of a size.
		String string = cleanedBytes > 0L ? getString(R.string.cleaned_ram_n, Formatter.formatFileSize(getApplicationContext(), cleanedBytes))
				: getString(R.string.error_clean_memory_cleanly);
		accelerateView.message = string;
		accelerateView.show();
	}

	/**
	 * Only one foreground notification is kept at a time: 10001 while the button is on screen and
	 * 10002 while it is hidden to the notification bar. The id is recorded in foregroundNotificationId.
	 */
	final void setForegroundNotification(int id, Notification notification) {
		foregroundNotificationId = id;
		if (notification == null) {
			clearForeground(id);
		} else {
			if (startForegroundMethod != null) {
				Object[] startForegroundArgs = { id, notification == null ? new Notification() : notification };
				try {
					startForegroundMethod.invoke(this, startForegroundArgs);
				} catch (IllegalArgumentException e) {
					Logger.logException(logTag, e);
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					Logger.logException(logTag, e);
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					Logger.logException(logTag, e);
					e.printStackTrace();
				}
			} else {
				Object[] setForegroundArgs = new Object[] { Boolean.TRUE };
				try {
					setForegroundMethod.invoke(this, setForegroundArgs);
				} catch (IllegalArgumentException e) {
					Logger.logException(logTag, e);
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					Logger.logException(logTag, e);
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					Logger.logException(logTag, e);
					e.printStackTrace();
				}

				if (notification != null) {
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.notify(id, notification);
				}

			}
		}
	}

	private void clearForeground(int id) {
		if (stopForegroundMethod != null) {
			Object[] clearForegroundArgs = { Boolean.TRUE };
			try {
				stopForegroundMethod.invoke(this, clearForegroundArgs);
			} catch (IllegalArgumentException e) {
				Logger.logException(logTag, e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Logger.logException(logTag, e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Logger.logException(logTag, e);
				e.printStackTrace();
			}
		} else {
			// In the fallback path the notification is cancelled by id first, then
			// setForeground(false) is invoked.
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(id);

			Object[] setForegroundArgs = new Object[] { Boolean.FALSE };
			try {
				setForegroundMethod.invoke(this, setForegroundArgs);
			} catch (IllegalArgumentException e) {
				Logger.logException(logTag, e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Logger.logException(logTag, e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Logger.logException(logTag, e);
				e.printStackTrace();
			}
		}
	}

	public static void restart(Context context) {
		try {
			Intent intent = new Intent(context, EasyTouchService.class);
			// The service is unbound and stopped before it is started again. isSaveTouchEnable
			// marks the new start as a restart.
			Application.unbindEasyTouchService(context.getApplicationContext());
			context.getApplicationContext().stopService(intent);

			intent.putExtra("isSaveTouchEnable", true);
			context.getApplicationContext().startService(intent);
			Application.bindEasyTouchService(context.getApplicationContext());
		} catch (Exception e) {
			Logger.logException(logTag, e);
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * The layout is inflated on first use. Nothing happens if the panel is already visible.
	 */
	public final void showPanel() {
		if (panelRoot == null)
			panelRoot = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_easytouch, null);
		boolean shouldShow = panelRoot.getVisibility() != View.VISIBLE;
		if (shouldShow) {
			if (floatButton == null || floatButton.getVisibility() != View.VISIBLE) {
				createFloatButton();
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again after the 200 ms delay, because the panel may have been opened
					// in the meantime.
					if (panelRoot.getVisibility() != View.VISIBLE && floatButton != null) {
						if (showFloatButton()) {
							floatButton.setMessageImageVisible(currentMessage != null || (PreferenceHelper.getInt("PlayGifTime", 0) == 3) ? true : false);
						}
					}
				}
			}, 200L);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		int type = intent.getIntExtra("com.calbevex.easytouch.pink", -1);
		LocalPreference store = null;
		// Only request type 0 gets a binder, and every other value returns null. The store is
		// static, so it is created once and shared by later binds.
		switch (type) {
		case 0:
			if (fileStore == null) {
				fileStore = new LocalPreference(getApplicationContext().getFilesDir().getAbsolutePath());
			}
			store = fileStore;
			break;
		}
		return store;
	}

	private void openLinkFromTag(View view) {
		Object tag = view.getTag();
		// Views whose tag is not a RecommendApp are ignored. The click is recorded before the link
		// opens.
		if (tag instanceof RecommendApp) {
			RecommendApp item = (RecommendApp) tag;
			String link = item.url;
			if (cleanAnimHelper == null) {
				cleanAnimHelper = new ContextHandlerHolder(this.getApplicationContext(), handler);
			}
			// starts a background task for this item
			new ContextHandlerHolder.AppIdReporter(cleanAnimHelper, item.id).start();

			if (DeviceUtils.isPackageInstalled(this, "com.google.android.apps.plus")) {
				try {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service
					// context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Logger.logException(logTag, e);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(link));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(link));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * 强制显示Assistive Touch
	 */
	public final void sendForceShowBroadcast() {
		Intent intent = new Intent();
		intent.setAction(ACTION_SHOW_FLOATBUTTON);
		intent.putExtra("force_show", 1);
		sendBroadcast(intent);
	}

	public final boolean isScreenLightActivityTop() {
		try {
			final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Only the top task is inspected. Any failure, such as an empty task list, is logged
			// and counts as false.
			if (am.getRunningTasks(1).get(0).topActivity.getClassName().equals("com.calbevex.easytouch.ScreenLightActivity")) {
				return true;
			}
		} catch (Exception e) {
			Logger.logException(logTag, e);
			e.printStackTrace();
		}
		return false;
	}

	private synchronized void showAddPanel() {
		if (!ConnectionChecker.isNetworkAvailable(getApplicationContext())) {
			new TryLuckConnectFailDialog(getApplicationContext(), handler).show();
		} else {
			if (panelView != null) {
				if (contactLoader == null) {
					// The dialog position is taken once, from the panel position plus offsetX and
					// offsetY when the dialog is first created. Later moves do not reposition it.
					AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
					int x = p.x;
					int y = p.y;
					x += offsetX;
					y += offsetY;
					contactLoader = new FloatPromptDialog(this, x, y);
				}
				contactLoader.show();
			}
		}
	}

	public final void updateItems(ArrayList<PanelItem> panelItemList, boolean isEditing) {
		boolean skinFlag, logicFlag;
		// Here the "searchHaveShown" default is false, while updateSearchBar defaults the same key
		// to true, so an unset preference shows the search bar differently in each.
		final boolean searchHaveShowFlag=PreferenceHelper.getBoolean("searchHaveShown", false);
		if (isEditing) {
			if (updateSearchPosition()) {
				String currentSkin = ThemeManager.getCurrentThemePackage(getApplicationContext());
				skinFlag = ThemeManager.getThemeVersion(currentSkin) > 12;
				ThemeManager.getInstance();
				logicFlag = ThemeManager.isCustomTheme(currentSkin);
				// && binds tighter than ||, so the skinned search background is used when the skin
				// version is above 12 and has no relation, or when the current skin is this app's
				// own package.
				if (skinFlag && !logicFlag || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
					resourceLoader.applyBackground(searchBgLayout,getApplicationContext(), "drawable-hdpi", "search_bg");
					// The alpha is applied 10 ms later on the handler, so it acts on whatever
					// background the view holds by then; the null check covers the view being
					// cleared in the meantime.
					handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	if(searchBgLayout!=null){ 
				           		Drawable drawBg=searchBgLayout.getBackground();
				           		drawBg.setAlpha(settings.getSecondaryAlpha());
				           		searchBgLayout.invalidate();
				           	}
				        }
				    }, 10);
				} else {
					searchBgLayout.setBackgroundResource(R.color.transparent);
				}
				
				if(searchHaveShowFlag){
					resourceLoader.applyBackground(searchPanelLayout, getApplicationContext(),"drawable-hdpi","search_panel");
					handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				           	Drawable drawBg=searchPanelLayout.getBackground();
				           	drawBg.setAlpha(settings.getSecondaryAlpha());
				           	searchPanelLayout.invalidate();
				        }
				    }, 10);
					searchIcon.setVisibility(View.GONE);
					micButton.setVisibility(View.VISIBLE);
					arrowIcon.setVisibility(View.VISIBLE);
					searchHintView.setVisibility(View.VISIBLE);
					closeButton.setVisibility(View.VISIBLE);
					if (skinFlag && !logicFlag || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
						resourceLoader.applyBackground(searchBgLayout,getApplicationContext(), "drawable-hdpi", "search_bg");
						handler.postDelayed(new Runnable() {
					        @Override
					        public void run() {
					           	if(searchBgLayout!=null){ 
					           		Drawable drawBg=searchBgLayout.getBackground();
					           		drawBg.setAlpha(settings.getSecondaryAlpha());
					           		searchBgLayout.invalidate();
					           	}
					        }
					    }, 10);
					} else {
						searchBgLayout.setBackgroundResource(R.color.transparent);
					}
				}else{
					searchPanelLayout.setBackgroundResource(R.drawable.search_edit_bg);
					searchIcon.setVisibility(View.VISIBLE);
					micButton.setVisibility(View.GONE);
					arrowIcon.setVisibility(View.GONE);
					searchHintView.setVisibility(View.GONE);
					closeButton.setVisibility(View.GONE);
					searchBgLayout.setBackgroundResource(R.color.transparent);
				}
				favorBackLayout.setBackgroundDrawable(null);
			}
		} else {
			favorBackLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
			// Outside edit mode the search background is hidden unless the search bar has been
			// shown, and the gif is placed below where the search bar would be.
			if(!searchHaveShowFlag){
				searchBgLayout.setVisibility(View.GONE);
			}
			closeButton.setVisibility(View.GONE);
			placeGifView(true, searchHaveShowFlag);
		}
		
		// Every item view's tag must be a QuickAction, or the cast throws.
		for (PanelItem panelItem : panelItemList) {
			QuickAction info = (QuickAction) panelItem.view.getTag();
			final int action = info.type;
			int location=info.position;
			panelItem.view.findViewById(R.id.label);
			final ImageView icon = (ImageView) panelItem.view.findViewById(R.id.icon);
			final ImageView deleteBtn = (ImageView) panelItem.view.findViewById(R.id.btn_delete);
			// Items at position 0 show the placeholder favorite icon and ripple only while
			// editing, and never show a delete button.
			if(location == 0){
				if (isEditing) {
					panelItem.view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
				}else{
					panelItem.view.setBackgroundDrawable(null);
				}
				if (isEditing) {
					resourceLoader.applyDrawable(icon, this, "drawable", "selector_ic_favor_null", 1);
				}else{
					icon.setImageDrawable(null);
				}
				deleteBtn.setVisibility(View.GONE);
			}else{
				// Other items keep the ripple only outside edit mode; their delete button shows
				// and is listened to only while editing.
				if (!isEditing) {
					panelItem.view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
				}else{
					panelItem.view.setBackgroundDrawable(null);
				}
				if (isEditing) {
					deleteBtn.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View view) {
			    			try {
			        			// The delete button's grandparent is expected to be the item's
			        			// LinearLayout; a failed cast is caught and logged.
			        			LinearLayout layout = (LinearLayout) view.getParent().getParent();
			        			if (layout != null) {
			        				resetPanelItem(layout);
			        			}
			    			} catch (Exception e) {
			    				Logger.error(logTag,e);
			    				e.printStackTrace();
			    			}
			            }
			        });	
				}else{
					deleteBtn.setOnClickListener(null);
				}
				deleteBtn.setVisibility(isEditing ? View.VISIBLE : View.GONE);
			}
		}
		int currentPosition = panelPager.getCurrentItem();
		// Remainders of the pager position, e.g. position 7 gives 7 % 2 = 1 here and 7 % 3 = 1
		// below.
		int firstPageItemCount = currentPosition % 2;
		int normalPageItemCount = currentPosition % 3;
		panelAdapter.refreshPanelFlags();
		int visiblePanelCount = panelAdapter.countVisiblePanels();
		if (isEditing) {
			if (visiblePanelCount == 0) {
				panelAdapter.notifyDataSetChanged();
				// With no visible panels in edit mode the pager still jumps to pageCount + 2, e.g.
				// 300 + 2 = 302, and dot 302 % 3 = 2.
				panelPager.setCurrentItem(MainPanelAdapter.pageCount + 2, false);
				updatePageIndicator((MainPanelAdapter.pageCount + 2) % 3);
			} else if (visiblePanelCount == 1){
				panelAdapter.notifyDataSetChanged();
				int panelType = panelAdapter.inflateFirstPanel(null);
				if (panelType == 2) {
					// The page offset is 30 plus the panel type (30, 31, 32) and the indicator
					// gets the same index modulo 3, e.g. pageCount 300 with type 2 gives page 332
					// and dot 332 % 3 = 2.
					panelPager.setCurrentItem(MainPanelAdapter.pageCount + 32, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 32) % 3);
				} else if (panelType == 0) {
					panelPager.setCurrentItem(MainPanelAdapter.pageCount + 30, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 30) % 3);
				} else {
					panelPager.setCurrentItem(MainPanelAdapter.pageCount + 31, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 31) % 3);
				}
			} else if (visiblePanelCount == 2){
				int panelType = panelAdapter.inflatePanelAt(null, firstPageItemCount);
				if (panelType == 2) {
					panelPager.setCurrentItem(MainPanelAdapter.pageCount + 32, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 32) % 3);
				} else if (panelType == 0) {
					panelPager.setCurrentItem(MainPanelAdapter.pageCount + 30, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 30) % 3);
				} else {
					panelPager.setCurrentItem(MainPanelAdapter.pageCount + 31, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 31) % 3);
				}
			}
		} else {
			if (visiblePanelCount == 0) {
				panelAdapter.notifyDataSetChanged();
			} else if (visiblePanelCount == 1){
				panelAdapter.notifyDataSetChanged();
				int panelType = panelAdapter.inflateFirstPanel(null);
				if (panelType == 2) {
					panelPager.setCurrentItem(MainPanelAdapter.pageCount + 32, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 32) % 3);
				} else if (panelType == 0) {
					panelPager.setCurrentItem(MainPanelAdapter.pageCount + 30, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 30) % 3);
				} else {
					panelPager.setCurrentItem(MainPanelAdapter.pageCount + 31, false);
					updatePageIndicator((MainPanelAdapter.pageCount + 31) % 3);
				}
			} else if (visiblePanelCount == 2){
				int panelType = panelAdapter.inflatePanelForIndex(null, normalPageItemCount);
				if (panelType == 2) {
					if(panelAdapter.panel2Empty == true){
						// Outside edit mode with two visible panels, pages count back from
						// pageCount - 20 and the indicator uses modulo 2, e.g. 300 - 20 = 280
						// gives dot 0 and 281 gives dot 1.
						panelPager.setCurrentItem(MainPanelAdapter.pageCount - 20, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20) % 2);
					}else{
						panelPager.setCurrentItem(MainPanelAdapter.pageCount - 20, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20) % 2);
					}
				} else if (panelType == 0) {
					if(panelAdapter.panel0Empty != true && panelAdapter.panel1Empty != true){
						panelPager.setCurrentItem(MainPanelAdapter.pageCount - 20, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20) % 2);
					}else{
						panelPager.setCurrentItem(MainPanelAdapter.pageCount - 20 + 1, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20 + 1) % 2);
					}
				} else {
					if(panelAdapter.panel1Empty == true){
						panelPager.setCurrentItem(MainPanelAdapter.pageCount - 20, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20) % 2);
					}else{
						panelPager.setCurrentItem(MainPanelAdapter.pageCount - 20 + 1, false);
						updatePageIndicator((MainPanelAdapter.pageCount - 20 + 1) % 2);
					}
				}
			}
		}
	}

    /**
     * Returns true only when the gif layout, panel root and panel view exist and the panel has
     * layout params.
     */
    private boolean positionGifView(int layoutY) {
		boolean effect = false;
		if (contentLayout != null && panelRoot != null && panelView != null) {
			AbsoluteLayout.LayoutParams contentParam = (AbsoluteLayout.LayoutParams) contentLayout.getLayoutParams();
			// Without layout params the gif layout gets a default size_dialog by size_search box
			// at 0,0 before being positioned.
			if (contentParam == null)
				contentParam = new AbsoluteLayout.LayoutParams((int) getResources().getDimension(R.dimen.size_dialog), (int) getResources().getDimension(R.dimen.size_search), 0, 0);
			AbsoluteLayout.LayoutParams panelParam = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
			if (panelParam == null)
				return false;
			contentParam.y = layoutY;
			
			int padding = getResources().getDimensionPixelSize(R.dimen.size_project_padding_side);
			// Right-aligns the gif layout with the panel's right edge less the side padding, e.g.
			// panel x 40 and width 600, content width 500, padding 10 gives x = 130.
			contentParam.x = panelParam.width - contentParam.width + panelParam.x - padding;
			
			contentLayout.setLayoutParams(contentParam);
			effect = true;
		}
		
		return effect;
	}

	/**
	 * Shows the gif layout above the panel when there is room for it, otherwise hides it.
	 */
	private boolean placeGifView(boolean reCreate, boolean searchShowFlag) {
		// reCreate false only hides the gif layout and reports no placement.
		if (!reCreate) {
			contentLayout.setVisibility(View.GONE);
			return false;
		}
		// The gif is shown only while the stored "PlayGifTime" is above 0; with the default of 0
		// it is hidden.
		if (PreferenceHelper.getInt("PlayGifTime",0) > 0) {
			boolean effect = false;
			int heightGif = getResources().getDimensionPixelSize(R.dimen.size_playgif_height);
			//获取屏幕信息
			int[] padding = DisplayUtils.getScreenSize(getApplicationContext());
			int windowHeight = padding[1];
			
			int dialogWidth = getResources().getDimensionPixelSize(R.dimen.size_dialog);
			int dialogHeight = getResources().getDimensionPixelSize(R.dimen.size_search_height);
			int margin = getResources().getDimensionPixelSize(R.dimen.size_search_interval);
			int showSearch = dialogHeight - getResources().getDimensionPixelSize(R.dimen.size_search_padding_top_side) - margin;
			int justTabs = -getResources().getDimensionPixelSize(R.dimen.size_project_padding_top);
			int layoutY = -1;
			int panelX = 0;
			int panelY = 0;
			int offset;
			
			AbsoluteLayout.LayoutParams contentParam = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
			if (contentParam == null)
				return false;
			panelX = contentParam.x;
			panelY = contentParam.y;
			
			//在搜索栏的下方
			if (searchBgLayout != null && searchShowFlag)
				//showSearch是上边距离
				offset = showSearch;
			else
				offset = justTabs;
			// The gif sits above the panel: panel y minus the offset minus the gif height, e.g.
			// 400 - 50 - 200 = 150. justTabs is negative, so without the search bar the gif moves
			// down, e.g. 400 + 20 - 200 = 220.
			layoutY = panelY - offset - heightGif;
			if (layoutY >= 0) {
				contentParam.y = panelY;
				effect = positionGifView(layoutY);
				contentLayout.setVisibility(View.VISIBLE);
				return effect;
			} else {
				// When there is no room above, the panel's y in its layout params becomes offset +
				// gif height and the gif is put at 0, but only if the window height minus the
				// dialog width exceeds that sum.
				if ((windowHeight - dialogWidth) > (offset + heightGif)) {
					contentParam.y = offset + heightGif;
					effect = positionGifView(0);
					contentLayout.setVisibility(View.VISIBLE);
					return effect;
				}
			}
			contentLayout.setVisibility(View.GONE);
		} else 
			contentLayout.setVisibility(View.GONE);
		
		return false;
	}

    /**
	 * Decodes the gif file at the given path and starts playing it.
	 */
	public final synchronized void setGifSource(String bestSdCardPath,int totalTime) {
		if(bestSdCardPath != null){
			try {
				byte[] dataStream = AssistiveTouchLogic.readStreamBytes(new FileInputStream(bestSdCardPath));
				Movie movie = Movie.decodeByteArray(dataStream, 0, dataStream.length);
				new StringBuilder("setPlayGifSource movie=").append(movie);
				
				gifView.setMovie(movie);
				gifView.setMovieTime(0);
				gifView.getMovie().setTime(0);
				gifView.setPaused(false);
				// Set last, so any exception while reading or decoding leaves the previous delay
				// unchanged; the exception is only logged.
				gifDelay = totalTime;
			} catch (Exception e) {
				Logger.error(logTag,e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes the search bar backgrounds and visibility for the given mode.
	 */
	public final void updateSearchBar(boolean collectionFlag) {
		boolean skinFlag, logicFlag;
		// Same search bar refresh as in updateItems, without touching the panel items or the
		// pager.
		final boolean searchHaveShowFlag=PreferenceHelper.getBoolean("searchHaveShown", true);
		
		if (collectionFlag) {
			if (updateSearchPosition()) {
				String currentSkin = ThemeManager.getCurrentThemePackage(getApplicationContext());
				skinFlag = ThemeManager.getThemeVersion(currentSkin) > 12;
				ThemeManager.getInstance();
				logicFlag = ThemeManager.isCustomTheme(currentSkin);
				
				if (skinFlag && !logicFlag || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
					resourceLoader.applyBackground(searchBgLayout,getApplicationContext(), "drawable-hdpi", "search_bg");
					handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	if(searchBgLayout!=null){ 
				           		Drawable drawBg=searchBgLayout.getBackground();
				           		drawBg.setAlpha(settings.getSecondaryAlpha());
				           		searchBgLayout.invalidate();
				           	}
				        }
				    }, 10);
				} else {
					searchBgLayout.setBackgroundResource(R.color.transparent);
				}
				
				if(searchHaveShowFlag){
					resourceLoader.applyBackground(searchPanelLayout, getApplicationContext(),"drawable-hdpi","search_panel");
					handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				           	Drawable drawBg=searchPanelLayout.getBackground();
				           	drawBg.setAlpha(settings.getSecondaryAlpha());
				           	searchPanelLayout.invalidate();
				        }
				    }, 10);
					searchIcon.setVisibility(View.GONE);
					micButton.setVisibility(View.VISIBLE);
					arrowIcon.setVisibility(View.VISIBLE);
					searchHintView.setVisibility(View.VISIBLE);
					closeButton.setVisibility(View.VISIBLE);
					if (skinFlag && !logicFlag || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
						resourceLoader.applyBackground(searchBgLayout,getApplicationContext(), "drawable-hdpi", "search_bg");
						handler.postDelayed(new Runnable() {
					        @Override
					        public void run() {
					           	if(searchBgLayout!=null){ 
					           		Drawable drawBg=searchBgLayout.getBackground();
					           		drawBg.setAlpha(settings.getSecondaryAlpha());
					           		searchBgLayout.invalidate();
					           	}
					        }
					    }, 10);
					} else {
						searchBgLayout.setBackgroundResource(R.color.transparent);
					}
				}else{
					searchPanelLayout.setBackgroundResource(R.drawable.search_edit_bg);
					searchIcon.setVisibility(View.VISIBLE);
					micButton.setVisibility(View.GONE);
					arrowIcon.setVisibility(View.GONE);
					searchHintView.setVisibility(View.GONE);
					closeButton.setVisibility(View.GONE);
					searchBgLayout.setBackgroundResource(R.color.transparent);
				}
				favorBackLayout.setBackgroundDrawable(null);
			}
		} else {
			favorBackLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
			if(!searchHaveShowFlag){
				searchBgLayout.setVisibility(View.GONE);
			}
			closeButton.setVisibility(View.GONE);
			placeGifView(true, searchHaveShowFlag);
		}
	}

	public final void updatePageIndicator(int currentPanel) {
		panelAdapter.refreshPanelFlags();
		
		int mPageCount = panelAdapter.countVisiblePanels();
		// Edit mode, or any visible delete button, forces three dots whatever the visible panel
		// count.
		if (hasVisibleDeleteButton() || panelAdapter.editMode)
			mPageCount = 3;

		// One page or fewer hides the dots; otherwise every call removes and rebuilds all dot
		// views.
		if (mPageCount <= 1) {
			dotsLayout.setVisibility(View.GONE);
		} else {
			dotsLayout.setVisibility(View.VISIBLE);
			dotsLayout.removeAllViews();
			dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
			pageDots = new ImageView[mPageCount];
			for (int i = 0; i < mPageCount; i++) {
				ImageView mImageView = new ImageView(this);
				mImageView.setPadding(3, 0, 3, 0);
				pageDots[i] = mImageView;
				dotsLayout.addView(pageDots[i]);
			}
			String currentSkin=ThemeManager.getCurrentThemePackage(getApplicationContext());
			boolean skinFlag = ThemeManager.getThemeVersion(currentSkin) > 12;
			ThemeManager.getInstance();
			ThemeManager.isCustomTheme(currentSkin);
			for (int i = 0; i < mPageCount; i++) {
				String iconName;
				int iconDraw;
				// Only the dot at currentPanel % mPageCount is focused, e.g. 302 with 3 dots
				// focuses index 2; a negative currentPanel gives a negative remainder and no dot
				// matches.
				if (i == currentPanel % mPageCount) {
					iconName = "page_focused";
					iconDraw=R.drawable.page_focused;
				} else {
					iconName = "page_unfocused";
					iconDraw=R.drawable.page_unfocused;
				}
				// Skinned dot images are loaded only for skin versions above 12; older skins use
				// the built-in drawables.
				if (skinFlag) {
					resourceLoader.applyDrawable(pageDots[i], getApplicationContext(), "drawable-hdpi", iconName,1);
				} else {
					pageDots[i].setImageDrawable(getResources().getDrawable(iconDraw));
				}
			}
		}
	}

	/**
	 * Only the custom panel drives dot visibility here; on any other panel the dots are left as
	 * they are.
	 */
	public final void updateDotsVisibility() {
		if (currentPanelId == R.id.lay_main_custom) {
			panelAdapter.refreshPanelFlags();
			if (panelAdapter.countVisiblePanels() > 1) {
				dotsLayout.setVisibility(View.VISIBLE);
			} else {
				dotsLayout.setVisibility(View.GONE);
			}
		}
	}

	public final void finishPanelInit() {
		PanelInitBlankActivity.dismissProgress(getApplicationContext());
		// The finish broadcast is sent only while the stored second panel value is below 3,
		// including when it is unset.
		if (PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
			sendBroadcast(new Intent(ACTION_PANEL_INIT_FINISHED));
		}

		// Drops any pending message 15 from the handler queue.
		handler.removeMessages(15);
	}

	public final void updateFloatButtonLayout(WindowManager wm, WindowManager.LayoutParams wl) {
		wl.y = FloatKeyboardMonitor.gButtonY;
		// The target y is saved before the layout is applied, so the stored position matches the
		// window even if the update throws.
		PreferenceHelper.putInt("float_button_y",wl.y);
		// Clears the adjusting flag before the window update.
		FloatKeyboardMonitor.isNeedRelocation = false;
		floatButton.setLayoutParams(wl);
		floatButton.invalidate();
		wm.updateViewLayout(floatButton, wl);
	}

	public static boolean isWaitingSdCard() {
		long l = System.currentTimeMillis() - startTime;
		new StringBuilder("isWaitSDCardOk !SdCardUtils.isFirstSdMounted()=").append(!StorageUtils.isSdCardMounted());
		// True during the first 30 seconds after startTime, since 30 * SECOND_IN_MILLIS is 30000
		// ms.
		return l < 30 * DateUtils.SECOND_IN_MILLIS;
	}

	private void requestStoragePermission(PermissionCallback callback) {
		PermissionActivity.launch(this, 
				callback, 
				new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 
				R.drawable.per_storage, 
				R.string.dialog_info_screenshots, 
				R.string.screenshots_request_permission_tip);
	}

	/**
	 * The float button stays hidden while a screenshot is pending; the result tells whether it was
	 * made visible.
	 */
	private boolean showFloatButton() {
		boolean ret = false;
		if (!screenshotPending) {
			floatButton.setVisibility(View.VISIBLE);
			ret = true;
		}
		
		return ret;
	}

	/**
	 * 发送统计数据
	 */
	private void reportUsageStats() {
		AssistiveTouchLogic.getInstance();
		if (AssistiveTouchLogic.isAssistiveTouchEnabled()) {
			reportEvent("display_suspended_button", "ON");
		} else {
			reportEvent("display_suspended_button", "OFF");
		}

		AssistiveTouchLogic.getInstance();
		reportEvent("startup", "ON");

		AssistiveTouchLogic.getInstance();
		if (AssistiveTouchLogic.isShowWhenScreenOff()) {
			reportEvent("lockscreen_display", "OFF");
			AnalyticsTracker.trackEvent("mainpanel", "root_status", "OFF");
		} else {
			reportEvent("lockscreen_display", "ON");
			AnalyticsTracker.trackEvent("mainpanel", "root_status", "ON");
		}
		AssistiveTouchLogic.getInstance();
		if (AssistiveTouchLogic.isSmartHide()) {
			reportEvent("avoid_keyboard", "ON");
		} else {
			reportEvent("avoid_keyboard", "OFF");
		}

		AssistiveTouchLogic.getInstance();
		if (AssistiveTouchLogic.isSmartDisplacement()) {
			reportEvent("Intelligent_display", "ON");
		} else {
			reportEvent("Intelligent_display", "OFF");
		}

		AssistiveTouchLogic.getInstance();
		if (AssistiveTouchLogic.isOptionalPosition()) {
			reportEvent("anywherestop", "ON");
		} else {
			reportEvent("anywherestop", "OFF");
		}

		//是否开启应用通知
		if (NotificationHelper.isNotificationSwitchOpen(getApplicationContext())) {
			reportEvent("receive_notification", "ON");
		} else {
			reportEvent("receive_notification", "OFF");
		}

		//通知栏设置
		int noticeType = ForegroundNotificationManager.getInstance(
				getApplicationContext()).loadNotificationType();
		// Notification types other than 1, 2 and 3 send no event.
		if (noticeType == 1) {
			reportEvent("notice_bar_settings", "null");
		} else if (noticeType == 2) {
			reportEvent("notice_bar_settings", "settingeasytouch");
		} else if (noticeType == 3) {
			reportEvent("notice_bar_settings", "customshortcut");
		}

		// 一键设置
		AssistiveTouchLogic.getInstance();
		// Action types not listed here send no event. Type 18 is reported under the key
		// one_click_search rather than one_click_setting.
		switch (AssistiveTouchLogic.loadClickAction(1).action) {
		case 0:
			reportEvent("one_click_setting", "opennull");
			break;
		case 2:
			reportEvent("one_click_setting", "hideToNotification");
			break;
		case 3:
			reportEvent("one_click_setting", "recentTask");
			break;
		case 4:
			reportEvent("one_click_setting", "systemRecentTask");
			break;
		case 5:
			reportEvent("one_click_setting", "lockScreen");
			break;
		case 18:
			reportEvent("one_click_search", "search");
			break;
		case 6:
			reportEvent("one_click_setting", "applist");
			break;
		case 7:
			reportEvent("one_click_setting", "homekey");
			break;
		case 8:
			reportEvent("one_click_setting", "backkey");
			break;
		case 9:
			reportEvent("one_click_setting", "menukey");
			break;
		case 10:
			reportEvent("one_click_setting", "switchapp");
			break;
		case 1:
			reportEvent("one_click_setting", "opentouch");
			break;
		case 13:
			reportEvent("one_click_setting", "acceleratekey");
			break;
		case 14:
			reportEvent("one_click_setting", "screenshot");
			break;
		case 11:
			reportEvent("one_click_setting", "flashlight");
			break;
		case 12:
			reportEvent("one_click_setting", "camera");
			break;
		case 1000:
			reportEvent("one_click_setting", "app_click");
			break;
		case 17:
			reportEvent("one_click_setting", "notice");
			break;
		}
		//双击设置
		AssistiveTouchLogic.getInstance();
		// Same mapping as the single click case, except there is no case 18, so a search action
		// sends nothing for double click.
		switch (AssistiveTouchLogic.loadClickAction(2).action) {
		case 0:
			reportEvent("double_click_setting", "opennull");
			break;
		case 2:
			reportEvent("double_click_setting", "hideToNotification");
			break;
		case 3:
			reportEvent("double_click_setting", "recentTask");
			break;
		case 4:
			reportEvent("double_click_setting", "systemRecentTask");
			break;
		case 5:
			reportEvent("double_click_setting", "lockScreen");
			break;
		case 6:
			reportEvent("double_click_setting", "applist");
			break;
		case 7:
			reportEvent("double_click_setting", "homekey");
			break;
		case 8:
			reportEvent("double_click_setting", "backkey");
			break;
		case 9:
			reportEvent("double_click_setting", "menukey");
			break;
		case 10:
			reportEvent("double_click_setting", "switchapp");
			break;
		case 1:
			reportEvent("double_click_setting", "opentouch");
			break;
		case 13:
			reportEvent("double_click_setting", "acceleratekey");
			break;
		case 14:
			reportEvent("double_click_setting", "screenshot");
			break;
		case 11:
			reportEvent("double_click_setting", "flashlight");
			break;
		case 12:
			reportEvent("double_click_setting", "camera");
			break;
		case 1000:
			reportEvent("double_click_setting", "app_click");
			break;
		case 17:
			reportEvent("double_click_setting", "notice");
			break;
		}
		//长按设置
		AssistiveTouchLogic.getInstance();
		switch (AssistiveTouchLogic.loadClickAction(3).action) {
		case 0:
			reportEvent("long_click_setting", "opennull");
			break;
		case 2:
			reportEvent("long_click_setting", "hideToNotification");
			break;
		case 3:
			reportEvent("long_click_setting", "recentTask");
			break;
		case 4:
			reportEvent("long_click_setting", "systemRecentTask");
			break;
		case 5:
			reportEvent("long_click_setting", "lockScreen");
			break;
		case 6:
			reportEvent("long_click_setting", "applist");
			break;
		case 7:
			reportEvent("long_click_setting", "homekey");
			break;
		case 8:
			reportEvent("long_click_setting", "backkey");
			break;
		case 9:
			reportEvent("long_click_setting", "menukey");
			break;
		case 10:
			reportEvent("long_click_setting", "switchapp");
			break;
		case 1:
			reportEvent("long_click_setting", "opentouch");
			break;
		case 13:
			reportEvent("long_click_setting", "acceleratekey");
			break;
		case 14:
			reportEvent("long_click_setting", "screenshot");
			break;
		case 11:
			reportEvent("long_click_setting", "flashlight");
			break;
		case 12:
			reportEvent("long_click_setting", "camera");
			break;
		case 1000:
			reportEvent("long_click_setting", "app_click");
			break;
		case 17:
			reportEvent("long_click_setting", "notice");
			break;
		}
		//三击设置
		AssistiveTouchLogic.getInstance();
		switch (AssistiveTouchLogic.loadClickAction(4).action) {
		case 0:
			reportEvent("triple_click_setting", "opennull");
			break;
		case 2:
			reportEvent("triple_click_setting", "hideToNotification");
			break;
		case 3:
			reportEvent("triple_click_setting", "recentTask");
			break;
		case 4:
			reportEvent("triple_click_setting", "systemRecentTask");
			break;
		case 5:
			reportEvent("triple_click_setting", "lockScreen");
			break;
		case 6:
			reportEvent("triple_click_setting", "applist");
			break;
		case 7:
			reportEvent("triple_click_setting", "homekey");
			break;
		case 8:
			reportEvent("triple_click_setting", "backkey");
			break;
		case 9:
			reportEvent("triple_click_setting", "menukey");
			break;
		case 10:
			reportEvent("triple_click_setting", "switchapp");
			break;
		case 1:
			reportEvent("triple_click_setting", "opentouch");
			break;
		case 13:
			reportEvent("triple_click_setting", "acceleratekey");
			break;
		case 14:
			reportEvent("triple_click_setting", "screenshot");
			break;
		case 11:
			reportEvent("triple_click_setting", "flashlight");
			break;
		case 12:
			reportEvent("triple_click_setting", "camera");
			break;
		case 1000:
			reportEvent("triple_click_setting", "app_click");
			break;
		case 17:
			reportEvent("triple_click_setting", "notice");
			break;
		}

		//判断root
		if (RootShell.isRooted()) {
			reportEvent("root_status", "ON");
		} else {
			reportEvent("root_status", "OFF");
		}

		MainPanelLogic mainLogic = MainPanelLogic.getInstance();

		//计算个性插件个数
		int typeCount = 0;
		// Counts items with position 1 across panels 0, 1 and 2. An item listed in more than one
		// panel is counted once per panel, and an empty list adds nothing. Example: 2 + 0 + 1 is
		// reported as "3".
		List<QuickAction> allItems = mainLogic.getPanelItems(0);
		for (QuickAction item : allItems) {
			if (item.position == 1)
				++typeCount;
		}
		allItems = mainLogic.getPanelItems(1);
		for (QuickAction item : allItems) {
			if (item.position == 1)
				++typeCount;
		}

		allItems = mainLogic.getPanelItems(2);
		for (QuickAction item : allItems) {
			if (item.position == 1)
				++typeCount;
		}

		reportEvent("favourite", String.valueOf(typeCount));
		//计算主题个数
		// The theme manager is initialized before its themes are loaded for counting.
		ThemeManager.init();
		int themeCount = ThemeManager.getInstalledThemes(getApplicationContext(), false).size();
		String theme = String.valueOf(themeCount);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", theme);
		MobclickAgent.onEvent(getApplicationContext(), "theme_count", map);
	}

	/**
	 * Every event carries a single "type" entry in a new map per call, the same shape used for
	 * theme_count.
	 */
	private void reportEvent(String key, final String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", value);
		MobclickAgent.onEvent(getApplicationContext(), key, map);
	}

	/**
	 * 获取保存的时间数据
	 */
	private String getSavedTime() {
		SharedPreferences pre = getSharedPreferences("save_time",
				Context.MODE_PRIVATE);
		return pre.getString("time", "");
	}

	/**
	 * 保存今天的时间
	 */
	private void saveTodayDate() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		String str = formatter.format(curDate);
		SharedPreferences pre = getSharedPreferences("save_time",
				Context.MODE_PRIVATE);
		pre.edit().putString("time", str).commit();
	}

	private static String getTodayDate() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 设置viewToPosition位置紧贴在面板上方,并与面板x对齐
	 */
	private void positionBelowPanel(View viewToPosition) {
		if (viewToPosition == null || panelRoot == null || panelView == null)
			return;
		AbsoluteLayout.LayoutParams searchLayoutParams = (LayoutParams) viewToPosition
				.getLayoutParams();
		// 没设置过
		if (searchLayoutParams == null) {
			int defaultW = (int) getResources().getDimension(
					R.dimen.size_dialog);
			int defaultH = (int) getResources().getDimension(
					R.dimen.size_search);

			searchLayoutParams = new LayoutParams(defaultW, defaultH, 0, 0);
		}

		LayoutParams lp = (LayoutParams) panelView
				.getLayoutParams();
		if (lp != null) {
			getResources().getDimensionPixelSize(
					R.dimen.size_search_padding_top_side);
			searchLayoutParams.y = lp.y - searchLayoutParams.height;
			searchLayoutParams.x = lp.x;
			viewToPosition.setLayoutParams(searchLayoutParams);
		}
	}

	/**
	 * 根据屏幕空间和gif的位置调整面板的y坐标,并定位搜索框
	 * @return 搜索框是否显示
	 */
	private boolean updateSearchPosition() {
		if (panelRoot == null || panelView == null)
			return false;
		int gifDistance = PreferenceHelper
				.getInt("PlayGifTime", 0);
		int gifHeight = getResources().getDimensionPixelSize(
				R.dimen.size_playgif_height);
		LayoutParams lp = (LayoutParams) panelView
				.getLayoutParams();
		if (lp == null)
			return false;

		int x = lp.x; //不管怎样x都应该是panel的x
		int y = lp.y;
		int topSide = getResources().getDimensionPixelSize(
				R.dimen.size_search_padding_top_side);

		// 检索屏幕空间
		int[] screenSize = DisplayUtils.getScreenSize(getApplicationContext());
		int searchHeight = getResources().getDimensionPixelSize(
				R.dimen.size_search_height);

		boolean showing = true;
		int gapTopSide = searchHeight - topSide;
		int gapWithPlayGif = gifDistance > 0 ? gifHeight + gapTopSide
				: gapTopSide;
		int dialogSize = getResources().getDimensionPixelSize(R.dimen.size_dialog);
		boolean isAbove = gifDistance > 0;
		// 根据空间状况和gif位置,计算面板的位置
		if (y - gapWithPlayGif >= 0)
			y = y;
		else if (gifDistance > 0
				&& screenSize[1] - dialogSize > gapWithPlayGif) {
			y = gapWithPlayGif;
			isAbove = true;
		}
		else if (screenSize[1] - dialogSize > gapTopSide) {
			y = gapTopSide;
			isAbove = false;
		} else {
			y = y;
			isAbove = false;
			showing = false;
		}
		lp.x = x;
		lp.y = y;
		panelView.setLayoutParams(lp);

		// Built once from the first panel params. Later calls update only x and y, so width and
		// height keep their first values.
		if (overlayParams == null) {
			overlayParams = new LayoutParams(lp.width, lp.height,
					lp.x, lp.y);
		} else {
			overlayParams.x = lp.x;
			overlayParams.y = lp.y;
		}
		// 分别定位搜索框，gif
		if (showing) {
			positionBelowPanel(searchBgLayout);
			// searchBgLayout must be non-null before this runs. positionBelowPanel skips a null
			// view, but setVisibility does not.
			searchBgLayout.setVisibility(View.VISIBLE);
		} else {
			searchBgLayout.setVisibility(View.GONE);
		}
		placeGifView(isAbove, showing);
		panelView.setLayoutParams(lp);

		return showing;
	}

	/**
	 * Closes at most one open sub-state, and only for the panel in currentPanelId. Returns true
	 * when something was closed and false when no case applied. panelView must be set for every id
	 * except the communication panel, and panelAdapter must be set for the custom main panel.
	 */
	public final boolean closeOpenPanel() {
		if (currentPanelId == R.id.lay_communication
				&& communicationPanel != null && communicationPanel.visible) {
			communicationPanel.setPanelState(false, false);
			return true;
		}

		if (currentPanelId == R.id.lay_favor) {
			View layFavor = panelView.findViewById(R.id.lay_favor);
			if (layFavor != null && layFavor.isShown() && hasVisibleFavorContent()) {
				updateSearchPanel(false);
				return true;
			}
		}

		if (currentPanelId == R.id.lay_main_custom) {
			View layMainCustom = panelView.findViewById(R.id.lay_main_custom);

			if (layMainCustom != null && layMainCustom.isShown()) {
				if (hasVisibleDeleteButton() || panelAdapter.editMode) {
					setMainPanelExpanded(false);
					return true;
				}
			}
		}

		if (currentPanelId == R.id.lay_setting) {
			View laySetting = panelView.findViewById(R.id.lay_setting);

			if (laySetting != null && laySetting.isShown()) {
				if (hasVisibleSettingDelete() || isCleaning) {
					setSettingPanelShown(false);
					return true;
				}
			}
		}

		return false;
	}

	private void showItemPanel(int panelId) {
		// Hides the panel before showing the selection dialog, passing a fresh ExtendBarBean each
		// time.
		hidePanel(false);

		ExtendBarBean extendBean = new ExtendBarBean();
		ExtendBarSelectDialog.show(getApplicationContext(), panelId, extendBean);
	}

	/**
	 * Same test as the custom main branch of closeOpenPanel, but without the isShown check on the
	 * layout.
	 */
	public final boolean isMainCustomShown() {
		return currentPanelId == R.id.lay_main_custom
				&& (hasVisibleDeleteButton() || panelAdapter.editMode);
	}

    public final void showPanel(int panelId) {

        // The badge is cleared even when the call returns early because an animation is running.
        if (floatButton != null){
            floatButton.setMessageImageVisible(false);
        }

        if (animating) {
            return;
        }
        switch (panelId) {

            case R.id.lay_main_custom:
                ArrayList<PanelItem> panelItems1 = panelItems
                        .get(R.id.lay_main_custom);
                if (panelItems1 != null) {
                    // Stops at the first matching action, so the weather refresh runs at most once
                    // per open.
                    for (PanelItem item : panelItems1) {
                        QuickAction quickAction = (QuickAction) item.view.getTag();
                        if (quickAction.position == 19) {
                            callHelper.refreshWeather(isLeftHanded, 0);
                            break;
                        }
                    }
                }
                break;

        }

        // The contact panel is not set up yet: the button is hidden and a setup activity is
        // launched. The method still goes on to lay out the panel.
        if(handler.hasMessages(MSG_UPDATE_COMMUNICATION) && panelPager.getAdapter() == null){
            if(!PreferenceHelper.getBoolean("isHaveInitContactPanel", false)){
                hideFloatButton();
                PanelInitBlankActivity.launch(getApplicationContext());
                AppIconLoader.initContactReceiver(getApplicationContext());

            }
        }





        int gifTimes = PreferenceHelper.getInt("PlayGifTime", 0);
        int width = 0;
        boolean showSearchView;
        int gifHeight = getResources().getDimensionPixelSize(R.dimen.size_playgif_height);
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
        int[] screenSize = DisplayUtils.getScreenSize(getApplicationContext());
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
        width = layoutParams.width;
        int contentWH = getResources().getDimensionPixelSize(R.dimen.size_dialog);
        int y;
        boolean smartDisplacement = false;
        if (floatButton != null) {
            AssistiveTouchLogic.getInstance();
            smartDisplacement = AssistiveTouchLogic.isSmartDisplacement();
        }
        if (smartDisplacement) {

            WindowManager.LayoutParams overLay = (WindowManager.LayoutParams) floatButton.getLayoutParams();

            int touchX = overLay.x;
            int touchY = overLay.y;

            new StringBuilder("touchX:").append(touchX).append(" touchY:").append(touchY);

            // Clamping to [0, screen size] keeps a button dragged partly off screen from pushing
            // the panel further out.
            if (touchX < 0) {
                touchX = 0;
            } else if (touchX >= screenSize[0]) {
                touchX = screenSize[0];
            }
            if (touchY < 0) {
                touchY = 0;
            } else if (touchY >= screenSize[1]) {
                touchY = screenSize[1];
            }
            int x = touchX + overLay.width / 2;
            y = touchY + overLay.height / 2;

            // Center the panel on the float button, then keep it inside the screen
            x = x - contentWH / 2 - offsetX;
            y = y - contentWH / 2 - offsetY;

            if (x - displayFlag < 0 - offsetX) {
                x = 0 + displayFlag - offsetX;
            }
            if (x + contentWH + displayFlag >= screenSize[0]) {
                x = screenSize[0] - contentWH - displayFlag - offsetX;
            }

            if (y - displayFlag < 0 - offsetY) {
                y = 0 + displayFlag - offsetY;
            }
            // The bottom bound also subtracts the status bar, because the panel cannot use that
            // strip.
            if (y + contentWH + displayFlag >= screenSize[1] - statusBarHeight) {
                y = screenSize[1] - contentWH - statusBarHeight - displayFlag - offsetY;
            }

            layoutParams.x = x;
            layoutParams.y = y;

        } else {
            // Centers the panel using its width on both axes, so the panel is treated as square.
            // On 1080x1920 with width 600 this gives (240, 660).
            int x = (screenSize[0] - width) / 2;
            y = (screenSize[1] - width) / 2;
            layoutParams.x = x;
            layoutParams.y = y;
        }
        int searchHeight = getResources().getDimensionPixelSize(R.dimen.size_search_height);
        boolean searchHasShown = PreferenceHelper.getBoolean("searchHaveShown", false);
        boolean showGif = false;
        int padding = getResources().getDimensionPixelSize(R.dimen.size_search_padding_top_side);
        if (gifTimes > 0) {
            showGif = true;
        }
        if (searchHasShown) {
            // The strip above the panel needs searchHeight - padding, plus gifHeight if a GIF play
            // is still owed. With 120, 20 and 200 that is 300. If y=150, there is no room above,
            // so the panel moves down to y=300 when the screen allows it.
            int stateHeight = searchHeight - padding;
            if (gifTimes > 0) {
                stateHeight += gifHeight;
            }
            if (y - stateHeight >= 0) {
                showSearchView = true;
                layoutParams.y = y;
            } else if (gifTimes > 0 && screenSize[1] - contentWH > stateHeight) {
                showSearchView = true;
                layoutParams.y = stateHeight;
                showGif = true;
            } else if (screenSize[1] - contentWH > searchHeight - padding) {
                showSearchView = true;
                layoutParams.y = searchHeight - padding;
                showGif = false;
            } else {
                showSearchView = false;
                showGif = false;
            }


        } else {
            showSearchView = false;
        }
        AssistiveTouchLogic.getInstance();
        if (AssistiveTouchLogic.isSmartDisplacement()) {
            // The smart-placed position and the orientation it was computed for are stored
            // together.
            if(overlayParams == null){
                overlayParams = new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.x, layoutParams.y);
            }else{
                overlayParams.x = layoutParams.x;
                overlayParams.y = layoutParams.y;
            }
            savedOrientation = getResources().getConfiguration().orientation;
        }
        panelView.setLayoutParams(layoutParams);
        boolean contentViewShown;
        // The search background also serves as the bar for edit, delete, cleaning and non-empty
        // favor states, not only for search.
        if (((showSearchView || hasVisibleDeleteButton() || panelAdapter.editMode || hasVisibleSettingDelete() || isCleaning || (currentPanelId == R.id.lay_favor && hasVisibleFavorContent())))) {
            positionBelowPanel(searchBgLayout);
            searchBgLayout.setVisibility(View.VISIBLE);
            Drawable drawable = searchPanelLayout.getBackground();
            drawable.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
            searchPanelLayout.invalidate();
            contentViewShown = true;

        } else {
            contentViewShown = false;
            searchBgLayout.setVisibility(View.GONE);
        }
        // The opening GIF marks favorPending, so the next hidePanel() first plays the closing GIF.
        if (placeGifView(showGif, contentViewShown)) {
            setGifSource(PreferenceHelper.getString("startGifPath", ""), 1);
            favorPending = true;

            int gifMills = 100;
            if (gifView != null) {
                if (gifView.getMovie() != null) {
                    // The message fires 50 ms before the GIF ends. It falls back to 100 ms when
                    // there is no movie or the duration is 50 ms or less.
                    gifMills = gifView.getMovie().duration() - 50;
                }
                handler.removeMessages(MSG_SHOW_IMAGE);
                Message message = Message.obtain();
                message.what = MSG_SHOW_IMAGE;
                message.arg1 = 1;
                handler.sendMessageDelayed(message, gifMills > 0 ? gifMills : 100);
            }
            // One play is used up even when no GIF view exists, and the stored count never goes
            // below 0.
            gifTimes--;
            PreferenceHelper.putInt("PlayGifTime", gifTimes > 0 ? gifTimes : 0);
        }
        panelView.setLayoutParams(layoutParams);

        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A tap on the panel background first closes an open sub-panel. It hides the whole
                // panel only when nothing was open.
                if (accelerating) return;
                if (!closeOpenPanel()) {
                    hidePanel(true);
                }
            }
        });

        hideFloatButton();

        panelRoot.setVisibility(View.VISIBLE);


        int position = panelPager.getCurrentItem();

        // A jump lands on index pageCount + k, so page k stays visible and there is room to swipe
        // both ways. setPage(..., false) jumps without scrolling.
        int mid = MainPanelAdapter.pageCount * 2;


        // Near either end of the looping pager: jump back to the middle copy of the pages
        if ((position > mid - 30 && position < mid) || (position < 30 && position >= 0)) {

            boolean evenPos = panelPager.getCurrentItem() % 2 == 0;

            int pos3 = panelPager.getCurrentItem() % 3;
            panelAdapter.refreshPanelFlags();
            int count = panelAdapter.countVisiblePanels();


            // With two panels the kind comes from index parity. If it is kind 0 and neither panel
            // is empty, the page is left unchanged.
            if (count == 2) {
                int selection = panelAdapter.inflatePanelAt(null, evenPos ? 0 : 1);
                if (selection == 2) {
                    panelPager.setCurrentItem(0 + MainPanelAdapter.pageCount, false);
                } else if (selection != 0) {
                    panelPager.setCurrentItem(1 + MainPanelAdapter.pageCount, false);
                } else {
                    if (panelAdapter.panel2Empty) {
                        panelPager.setCurrentItem(0 + MainPanelAdapter.pageCount, false);
                    } else if (panelAdapter.panel1Empty) {
                        panelPager.setCurrentItem(1 + MainPanelAdapter.pageCount, false);
                    }
                }

            } else if (count == 3) {
                // With three panels the kind comes from the index modulo 3.
                int selection = panelAdapter.inflatePanelForIndex(null, pos3);
                if (selection == 2) {
                    panelPager.setCurrentItem(2 + MainPanelAdapter.pageCount, false);
                } else if (selection == 0) {
                    panelPager.setCurrentItem(0 + MainPanelAdapter.pageCount, false);
                } else {
                    panelPager.setCurrentItem(1 + MainPanelAdapter.pageCount, false);
                }

            }
        }
        Drawable drawable = panelView2.getBackground();
        drawable.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
        panelView2.invalidate();
        if (panelId == R.id.lay_main_custom) {
            panelPager.setVisibility(View.VISIBLE);
        }
        if (panelId == R.id.lay_main_custom) {
            resetSelectedIndexes();
        }

        closeAndShowPanel(0, panelId, false);
        if (panelId == R.id.lay_main_custom) {
            AssistiveTouchLogic.getInstance();
            boolean animOpen = AssistiveTouchLogic.isAnimOpen();
            if (floatButton != null) {
                WindowManager.LayoutParams overlayParams = (WindowManager.LayoutParams) floatButton.getLayoutParams();
                int mFloatX = overlayParams.x;
                int mFloatY = overlayParams.y;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animOpen) {
                    AbsoluteLayout.LayoutParams params1 = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
                    // When the search bar is shown, the whole root is revealed, so the bar and the
                    // panel open as one circle.
                    if(searchBgLayout.isShown()){
                        panelRoot.setVisibility(View.VISIBLE);
                    }else{
                        panelView.setVisibility(View.VISIBLE);

                    }
                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) searchBgLayout.getLayoutParams();
                    // Reveal from the float button's center
                    int startX = mFloatX - params1.x + overlayParams.width / 2;
                    if (startX < 0) {
                        startX = 0;
                    } else if (startX > params1.width) {
                        startX = params1.width;
                    }
                    int startY = mFloatY - (searchBgLayout.isShown() ? params.y : params1.y) + overlayParams.height / 2;
                    if (startY < 0) {
                        startY = 0;
                    } else if (startY > params1.height + (searchBgLayout.isShown() ? params.height : 0)) {
                        startY = params1.height + (searchBgLayout.isShown() ? params.height : 0);
                    }

                    // The end radius reaches the farthest corner from the start point. For a
                    // 600x600 panel and a start point of (100, 50), wX=500 and wH=550, so the
                    // radius is about 743.
                    int wX = Math.max(Math.abs(panelView.getWidth() - startX), startX);
                    int wH = Math.max(Math.abs(panelView.getHeight() + (searchBgLayout.isShown()?searchBgLayout.getHeight():0) -startY), startY);
                    double radius = Math.hypot(wX, wH);
                    try {
                        // The circle starts at half the button's diagonal, so it appears to grow
                        // out of the button.
                        Animator animator = ViewAnimationUtils.createCircularReveal(searchBgLayout.isShown()?panelRoot:panelView, startX +(searchBgLayout.isShown() ? params.x : 0), startY +(searchBgLayout.isShown()?params.y:0), (float) Math.hypot(floatButton.getWidth() / 2, floatButton.getHeight() / 2), (float) radius);
                        animator.addListener(new ShowRevealEndListener(this));
                        animator.setInterpolator(new DecelerateInterpolator(4.0f));
                        animator.setDuration(400);
                        animator.start();

                    } catch (Exception e) {
                        Logger.logError(logTag, e);
                        if (!animating) {

                            // Only one long-press dialog exists at a time. It is placed at the
                            // panel's screen position, so the offsets are added back.
                            if (isBlocked && PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
                                AbsoluteLayout.LayoutParams panelREParams = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                dialog = new LongPressPanelDialog(handler, getApplicationContext(), panelREParams.x + offsetX, panelREParams.y + offsetY);
                                dialog.show();
                            } else {
                                isBlocked = false;
                            }
                        }
                        e.printStackTrace();
                    } catch (Throwable th) {
                        Logger.logError(logTag, th);
                        if (!animating) {

                            if (isBlocked && PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
                                AbsoluteLayout.LayoutParams panelREParams = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                dialog = new LongPressPanelDialog(handler, getApplicationContext(), panelREParams.x + offsetX, panelREParams.y + offsetY);
                                dialog.show();
                            } else {
                                isBlocked = false;
                            }
                        }
                        th.printStackTrace();
                    }
                } else if (animOpen) {
                    AbsoluteLayout.LayoutParams params2 = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
                    // Below Lollipop the panel and the search bar each slide in from the button's
                    // position.
                    int toX = mFloatX - params2.x;
                    int toY = mFloatY - params2.y;
                    AnimationHelper.animateTo(panelView, toX, toY, new PanelMoveEndListener(this));
                    if (searchBgLayout.isShown()) {
                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) searchBgLayout.getLayoutParams();
                        toX = mFloatX - params.x;
                        toY = mFloatY - params.y;
                        AnimationHelper.animateTo(searchBgLayout, toX, toY, null);
                    }
                } else if (!animating) {

                    if (isBlocked && PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
                        AbsoluteLayout.LayoutParams panelREParams = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = new LongPressPanelDialog(handler, getApplicationContext(), panelREParams.x + offsetX, panelREParams.y + offsetY);
                        dialog.show();
                    } else {
                        isBlocked = false;
                    }
                }
            }
        }

        MobclickAgent.onResume(getApplicationContext());

        AnalyticsTracker.trackScreenView("mainpanel");
        // Rescheduled on every open, so only one favor notification is ever pending, 30 s after
        // the latest open.
        handler.removeMessages(MSG_FAVOR_NOTIFICATION);
        handler.sendEmptyMessageDelayed(MSG_FAVOR_NOTIFICATION, 30000L);
    }

    public final void hidePanel(boolean animate) {
        AssistiveTouchLogic.getInstance();
        boolean animRes = AssistiveTouchLogic.isAnimOpen();
        // With animate, the animation follows the user setting unless the panel is not on screen.
        // Without animate, it never animates.
        gifPlaying = false;
        if (animate) {
            if (panelView != null && !panelView.isShown()) {
                animRes = false;
            }
        } else if (!animate || !animRes) {
            animRes = false;
        } else {
            animRes = true;
        }
        // Hiding is refused while the long-press dialog is showing or an animation is in flight.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (animating) {
            return;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        handler.removeMessages(MSG_FAVOR_NOTIFICATION);
        // The closing GIF plays first, and the handler finishes the hide once MSG_SHOW_IMAGE
        // arrives. favorPending is cleared beforehand, so the recursive call below takes the plain
        // hide path and does not loop.
        if (favorPending) {
            favorPending = false;
            setGifSource(PreferenceHelper.getString("endGifPath", ""), 2);
            try {
                int delay = 100;
                if (gifView != null && gifView.getMovie() != null) {
                    delay = gifView.getMovie().duration() - 50;
                    handler.removeMessages(MSG_SHOW_IMAGE);
                    Message message = Message.obtain();
                    message.what = MSG_SHOW_IMAGE;
                    message.obj = animate;
                    message.arg1 = 2;
                    handler.sendMessageDelayed(message, delay> 0? delay: 100);
                } else {
                    hidePanel(animRes);
                }
            } catch (Exception e) {
                Logger.logError(logTag,e);
                e.printStackTrace();
            }
        } else {
            if (animRes) {
                if (panelRoot != null) {
                    // When the current panel view or the button is missing, there is nothing to
                    // collapse into, so the panel is hidden at once.
                    if (panelRoot.findViewById(currentPanelId) == null || floatButton == null) {
                        panelRoot.setVisibility(View.GONE);

                        createFloatButton();
                    } else {
                        AbsoluteLayout.LayoutParams panelParas = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();

                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatButton.getLayoutParams();
                        int mFloatX = layoutParams.x;
                        int mFloatY = layoutParams.y;
                        int toX;
                        int toY;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) searchBgLayout.getLayoutParams();
                            // Collapse towards the float button's center
                            int startX = mFloatX - panelParas.x + layoutParams.width / 2;
                            if (startX < 0) {
                                startX = 0;
                            } else if (startX > panelParas.width) {
                                startX = panelParas.width;
                            }
                            int startY = mFloatY - (searchBgLayout.isShown() ? params.y : panelParas.y) + layoutParams.height / 2;
                            if (startY < 0) {
                                startY = 0;
                            } else if (startY > panelParas.height +(searchBgLayout.isShown()?params.height:0)) {
                                startY = panelParas.height + (searchBgLayout.isShown() ? params.height : 0);
                            }

                            int wX = Math.max(Math.abs(panelView.getWidth() - startX), startX);
                            int wH = Math.max(Math.abs(panelView.getHeight() + (searchBgLayout.isShown()?searchBgLayout.getHeight():0) -startY), startY);
                            double radius = Math.hypot(wX, wH);
                            try {
                                // This is the reverse of the reveal: it shrinks from the covering
                                // radius down to half the button's diagonal, faster and with
                                // acceleration.
                                Animator animator = ViewAnimationUtils.createCircularReveal(searchBgLayout.isShown()?panelRoot:panelView, startX +(searchBgLayout.isShown() ? params.x : 0), startY +(searchBgLayout.isShown()?params.y:0), (float) radius, (float) Math.hypot(layoutParams.width / 2, layoutParams.height / 2));
                                animator.addListener(new HideRevealEndListener(this));
                                animator.setInterpolator(new AccelerateInterpolator(2.0f));
                                animator.setDuration(230);
                                animator.start();
                            } catch (Exception e) {
                                // If the collapse fails, the panel is hidden at once and animating
                                // is reset, so later show or hide calls are not blocked.
                                panelRoot.findViewById(currentPanelId).setVisibility(View.GONE);
                                panelRoot.setVisibility(View.GONE);
                                animating = false;
                                createFloatButton();
                                e.printStackTrace();
                                Logger.logError(logTag, e);
                            } catch (Throwable th) {
                                panelRoot.findViewById(currentPanelId).setVisibility(View.GONE);
                                panelRoot.setVisibility(View.GONE);
                                animating = false;
                                createFloatButton();
                                th.printStackTrace();
                                Logger.logError(logTag, th);
                            }

                        } else {
                            // The pivot is the button's center relative to each view's own
                            // top-left, so the search bar gets its own pivot.
                            toX = mFloatX - panelView.getLeft() + layoutParams.width / 2;
                            toY = mFloatY - panelView.getTop() + layoutParams.height / 2;
                            new StringBuilder("pivotX:").append(toX).append("---").append(toY);
                            AnimationHelper.animatePivot(panelView, toX, toY, new HidePivotEndListener(this));
                            if (searchBgLayout.isShown()) {
                                toX = mFloatX - searchBgLayout.getLeft() + layoutParams.width / 2;
                                toY = mFloatY - searchBgLayout.getTop() + layoutParams.height / 2;

                                new StringBuilder("pivotX:").append(toX).append("---").append(toY);
                                AnimationHelper.animatePivot(searchBgLayout, toX, toY, new HideSearchPivotEndListener(this));
                            }
                        }
                    }
                }
            } else {
                if (panelRoot != null) {
                    // The root is hidden before the current panel, then the button is recreated.
                    panelRoot.setVisibility(View.GONE);

                    if (panelRoot.findViewById(currentPanelId) != null) {
                        panelRoot.findViewById(currentPanelId).setVisibility(View.GONE);
                    }
                }
                createFloatButton();
            }
            MobclickAgent.onPause(getApplicationContext());
        }
    }

    /**
     * Switches the floating panel from curLayId (the panel shown now) to layId (the panel to
     * show). An id of 0 or less means "none". With hide false the new panel grows over the old
     * one. With hide true the old panel shrinks away on top of the new one. Nothing switches while
     * animating is true, but the screen-view tracking at the end still runs for layId.
     */
    public final void closeAndShowPanel(final int curLayId, final int layId, boolean hide) {
        boolean animOpen = AssistiveTouchLogic.isAnimOpen();
        if (!this.animating && animOpen) {
            // Switch panels with the circular reveal animation
            new StringBuilder("TEST----begin closeAndShowPanel curLayId=").append(curLayId).append(",layId=").append(layId);
            // The target panel wins. The current one is kept when there is no target, and the
            // field is left unchanged when both ids are 0 or less.
            if (layId > 0) {
                this.currentPanelId = layId;
            } else if (curLayId > 0) {
                this.currentPanelId = curLayId;
            }

            // Recorded even when curLayId is 0 or less.
            this.activePanelId = curLayId;
            // Mode 1 anchors the reveal on selectedIndex and mode 2 on favorSelectedIndex. Any
            // other mode gives -1. The result is also passed to animateReveal as the radius
            // selector.
            final int anchorIndex = EasyTouchService.favorSelectedMode == -1 ? -1 :
                    (EasyTouchService.favorSelectedMode == 1 ? EasyTouchService.selectedIndex :
                    (EasyTouchService.favorSelectedMode == 2 ? EasyTouchService.favorSelectedIndex : -1));
            final int[] pos = ViewPositionUtils.getAnchorPosition(this.panelView2, anchorIndex);
            // curLayId is the current panel id, layId is the panel id needs to show
            if (curLayId > 0) {
                // curView is dereferenced without a null check below, so curLayId must name a view
                // inside panelView.
                final View curView = this.panelView.findViewById(curLayId);
                if (layId > 0) {
                    this.refreshPanel(layId);
                    final View layView = this.panelView.findViewById(layId);
                    if (!hide) {
                        // When the active theme package is this app's own package, backgrounds
                        // come from local resources synchronously. Otherwise they are loaded
                        // through ThemeManager and applied in a callback.
                        if (this.getPackageName().equals(ThemeManager.getCurrentThemePackage(this))) {
                            curView.setBackgroundColor(this.getResources().getColor(R.color.color_change_panle));
                            curView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            curView.invalidate();
                            layView.setBackgroundResource(R.drawable.bg_touch);
                            layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            layView.invalidate();
                            layView.setVisibility(View.VISIBLE);
                            this.animateReveal(layId, false, anchorIndex, pos, curView, layView);
                        } else {
                            int alpha;
                            int colorValue = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_change_panle", R.color.transparent);
                            curView.setBackgroundColor(colorValue);
                            // A zero color keeps the full secondary alpha. Any other color is
                            // drawn at half, using int division: 255 becomes 127, 200 becomes 100.
                            if (colorValue == 0) alpha = AssistiveTouchLogic.getSecondaryAlpha();
                            else alpha = AssistiveTouchLogic.getSecondaryAlpha() / 2;
                            curView.getBackground().setAlpha(alpha);
                            curView.invalidate();
                            ThemeManager themeManager = this.resourceLoader;
                            // The reveal starts only inside this callback, after the themed
                            // background is applied. If the callback never fires, the new panel
                            // stays hidden and no reveal runs.
                            themeManager.applyBackground(layView, getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                @Override
                                public void onComplete() {
                                    layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    layView.invalidate();
                                    layView.setVisibility(View.VISIBLE);
                                    animateReveal(layId, false, anchorIndex, pos, curView, layView);
                                }
                            });
                        }
                    } else {
                        if (this.getPackageName().equals(ThemeManager.getCurrentThemePackage(this))) {
                            curView.setBackgroundColor(this.getResources().getColor(R.color.color_change_panle));
                            curView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            curView.invalidate();
                            layView.setBackgroundResource(R.drawable.bg_touch);
                            layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            layView.invalidate();
                            layView.setVisibility(View.VISIBLE);
                        } else {
                            int colorValue = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_change_panle", R.color.transparent);
                            if (colorValue != 0) {
                                curView.setBackgroundColor(colorValue);
                                curView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha() / 2);
                                curView.invalidate();
                                ThemeManager themeManager = this.resourceLoader;
                                themeManager.applyBackground(layView, this.getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                    @Override
                                    public void onComplete() {
                                        layView.setVisibility(View.VISIBLE);
                                        layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                        layView.invalidate();
                                        // lay_main_custom refreshes its dots once it becomes
                                        // visible.
                                        if (layId == R.id.lay_main_custom) {
                                            updateDotsVisibility();
                                        }
                                    }
                                });
                            } else {
                                // With a zero theme color the themed background is applied to the
                                // old panel, not the new one. The callback then sets the old
                                // panel's alpha.
                                ThemeManager themeManager = this.resourceLoader;
                                themeManager.applyBackground(curView, this.getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                    @Override
                                    public void onComplete() {
                                        layView.setVisibility(View.VISIBLE);
                                        curView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                        curView.invalidate();
                                        if (layId == R.id.lay_main_custom) {
                                            updateDotsVisibility();
                                        }
                                    }
                                });
                            }
                        }
                        // In the hide case the collapse starts at once. It does not wait for the
                        // theme callbacks above, so their alpha and dots updates can land while
                        // the shrink is still running.
                        this.animateReveal(layId, true, anchorIndex, pos, curView, layView);
                    }
                }
            } else if (layId > 0) {
                // With no current panel there is nothing to reveal from. The panel is shown
                // directly and its items animate one by one.
                this.panelView.findViewById(layId).setVisibility(View.VISIBLE);
                this.refreshPanel(layId);
                // A missing or empty item list means the panel is shown with no per-item
                // animation.
                ArrayList<PanelItem> animViews = this.panelItems.get(Integer.valueOf(layId));
                if (animViews != null && animViews.size() > 0) {
                    Iterator iterator = animViews.iterator();

                    while (iterator.hasNext()) {
                        PanelItem panelItem = (PanelItem) iterator.next();
                        // Items on lay_main_custom are shown as they are, and any running item
                        // animation is cleared instead of started.
                        if (layId == R.id.lay_main_custom) {
                            ((PanelItem) panelItem).view.setVisibility(View.VISIBLE);
                            ((PanelItem) panelItem).view.clearAnimation();
                        } else {
                            Animation animation = this.getItemAnimation((PanelItem) panelItem);
                            if (animation != null) {
                                ((PanelItem) panelItem).view.startAnimation(animation);
                            }
                        }
                    }
                }
            }
        } else if (!this.animating && !animOpen) {
            // Switch panels without the reveal animation
            if (layId > 0) {
                this.currentPanelId = layId;
            } else if (curLayId > 0) {
                this.currentPanelId = curLayId;
            }

            this.activePanelId = curLayId;
            // curLayId is the current panel id, layId is the panel id needs to show
            if (curLayId > 0) {
                final View curView = this.panelView.findViewById(curLayId);
                if (layId > 0) {
                    this.refreshPanel(layId);
                    final View layView = this.panelView.findViewById(layId);
                    if (!hide) {
                        if (this.getPackageName().equals(ThemeManager.getCurrentThemePackage(this))) {
                            // The switch is always posted, so it runs after the work already in
                            // the handler's queue. It runs 10 ms later when delayHide is set. Only
                            // this path resets delayHide afterwards.
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    layView.setBackgroundColor(EasyTouchService.this.getResources().getColor(R.color.color_change_panle));
                                    layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    layView.invalidate();
                                    layView.setBackgroundResource(R.drawable.bg_touch);
                                    layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    layView.invalidate();
                                    layView.setVisibility(View.VISIBLE);
                                    // Clears the guard so the next switch request is accepted.
                                    EasyTouchService.this.animating = false;

                                    // Once the new panel is up, the old one is hidden and both
                                    // temporary backgrounds are removed. If that throws, both fall
                                    // back to a transparent color so no tint is left behind.
                                    try {
                                        curView.setVisibility(View.GONE);
                                        layView.setBackgroundDrawable(null);
                                        curView.setBackgroundDrawable(null);
                                    } catch (Exception e) {
                                        Logger.error(EasyTouchService.logTag, e);
                                        layView.setBackgroundColor(EasyTouchService.this.getResources().getColor(R.color.transparent));
                                        curView.setBackgroundColor(EasyTouchService.this.getResources().getColor(R.color.transparent));
                                        e.printStackTrace();
                                    }

                                    EasyTouchService.this.delayHide = false;
                                }
                            }, this.delayHide ? 10L : 0L);
                        } else {
                            int alpha;
                            int colorValue = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_change_panle", R.color.transparent);
                            layView.setBackgroundColor(colorValue);
                            // Same alpha rule as the animated branch: full secondary alpha for
                            // color 0, half for any other color.
                            if (colorValue == 0) alpha = AssistiveTouchLogic.getSecondaryAlpha();
                            else alpha = AssistiveTouchLogic.getSecondaryAlpha() / 2;
                            layView.getBackground().setAlpha(alpha);
                            layView.invalidate();
                            final View finalLayView = layView;
                            ThemeManager themeManager = this.resourceLoader;
                            themeManager.applyBackground(layView, this.getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                @Override
                                public void onComplete() {
                                    finalLayView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    finalLayView.invalidate();
                                    finalLayView.setVisibility(View.VISIBLE);
                                    // Cleared only when the themed background has been applied.
                                    // Until then the flag keeps whatever value it had.
                                    animating = false;
                                    try {
                                        curView.setVisibility(View.GONE);
                                        finalLayView.setBackgroundDrawable(null);
                                        curView.setBackgroundDrawable(null);
                                    } catch (Exception e) {
                                        Logger.error(EasyTouchService.logTag, e);
                                        finalLayView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                        curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        if (this.getPackageName().equals(ThemeManager.getCurrentThemePackage(this))) {
                            layView.setBackgroundColor(this.getResources().getColor(R.color.color_change_panle));
                            layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            layView.invalidate();
                            layView.setBackgroundResource(R.drawable.bg_touch);
                            layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            layView.invalidate();
                            layView.setVisibility(View.VISIBLE);
                            animating = false;
                            try {
                                curView.setVisibility(View.GONE);
                                layView.setBackgroundDrawable(null);
                                curView.setBackgroundDrawable(null);
                            } catch (Exception e) {
                                Logger.error(EasyTouchService.logTag, e);
                                layView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
                                curView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
                                e.printStackTrace();
                            }
                        } else {
                            int colorValue = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_change_panle", R.color.transparent);
                            if (colorValue != 0) {
                                layView.setBackgroundColor(colorValue);
                                final View finalLayView = layView;
                                layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha() / 2);
                                layView.invalidate();
                                ThemeManager themeManager = this.resourceLoader;
                                themeManager.applyBackground(layView, this.getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                    @Override
                                    public void onComplete() {
                                        finalLayView.setVisibility(View.VISIBLE);
                                        finalLayView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                        finalLayView.invalidate();
                                        animating = false;
                                        try {
                                            curView.setVisibility(View.GONE);
                                            finalLayView.setBackgroundDrawable(null);
                                            curView.setBackgroundDrawable(null);
                                        } catch (Exception e) {
                                            Logger.error(EasyTouchService.logTag, e);
                                            finalLayView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                            curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                ThemeManager themeManager = this.resourceLoader;
                                final View finalLayView1 = layView;
                                themeManager.applyBackground(layView, this.getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                    @Override
                                    public void onComplete() {
                                        finalLayView1.setVisibility(View.VISIBLE);
                                        finalLayView1.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                        finalLayView1.invalidate();
                                        animating = false;
                                        try {
                                            curView.setVisibility(View.GONE);
                                            finalLayView1.setBackgroundDrawable(null);
                                            curView.setBackgroundDrawable(null);
                                        } catch (Exception e) {
                                            Logger.error(EasyTouchService.logTag, e);
                                            finalLayView1.setBackgroundColor(getResources().getColor(R.color.transparent));
                                            curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            } else if (layId > 0) {
                // no current panel, so no need to make animation
                this.panelView.findViewById(layId).setVisibility(View.VISIBLE);
                this.refreshPanel(layId);
                ArrayList<PanelItem> animViews = this.panelItems.get(layId);
                if (animViews != null && animViews.size() > 0) {
                    for (PanelItem panelItem : animViews) {
                        if (layId == R.id.lay_main_custom) {
                            panelItem.view.setVisibility(View.VISIBLE);
                            panelItem.view.clearAnimation();
                        } else {
                            Animation animation = this.getItemAnimation(panelItem);
                            if (animation != null) {
                                panelItem.view.startAnimation(animation);
                            }
                        }
                    }
                }
            }
        }

        // Tracks the screen by the target id, whether or not a switch actually happened. Ids not
        // listed here are not tracked.
        if(layId==R.id.lay_root) {
            AnalyticsTracker.trackScreenView("root_required");
        } else if(layId==R.id.lay_volumn) {
            AnalyticsTracker.trackScreenView("volume");
        } else if(layId==R.id.lay_screen_lightness) {
            AnalyticsTracker.trackScreenView("display");
        } else if(layId==R.id.lay_telephone) {
            AnalyticsTracker.trackScreenView("phone");
        } else if(layId==R.id.lay_camera_group) {
            AnalyticsTracker.trackScreenView("camera");
        } else if(layId==R.id.lay_toolbox) {
            AnalyticsTracker.trackScreenView("toolbox");
        } else if(layId==R.id.lay_favor) {
            AnalyticsTracker.trackScreenView("frequently_used");
        } else if(layId==R.id.lay_show_root) {
            AnalyticsTracker.trackScreenView("root_tips");
        } else if(layId==R.id.lay_setting) {
            AnalyticsTracker.trackScreenView("setting");
        }
    }

    /**
     * Runs the circular reveal between two panels. pos is the anchor index, and only picks the
     * radius; pos2 is the centre. Even anchors 0, 2, 4 and 6 use 5/6 of both sides, and every
     * other index, including -1, uses half the width. The sides are divided as ints before
     * Math.hypot: 600x900 gives hypot(500, 750) ≈ 901.4 for an even anchor and hypot(300, 750) ≈
     * 807.8 otherwise.
     */
    private void animateReveal(final int layId, final boolean isspecial, final int pos, final int[] pos2, final View curView, final View layView) {
        float radius;
        if (pos == 0 || pos == 2 || pos == 4 || pos == 6) radius = (float) Math.hypot(5 * panelView2.getWidth() / 6, 5 * panelView2.getHeight() / 6);
        else radius = (float) Math.hypot(panelView2.getWidth() / 2, 5 * panelView2.getHeight() / 6);
        try {
            RevealAnimator revealAnimator;
            // Expanding: the new panel is made visible and revealed from radius 0 outward.
            // Collapsing: the old panel is kept visible and shrunk from the full radius to 0 so
            // the panel underneath shows through.
            if (!isspecial) {
                layView.setVisibility(View.VISIBLE);
                revealAnimator = CircularAnimator.createCircularReveal(layView, pos2[0], pos2[1], 0, radius);
            } else {
                curView.setVisibility(View.VISIBLE);
                revealAnimator = CircularAnimator.createCircularReveal(curView, pos2[0], pos2[1], radius, 0);
            }
            // onStart raises animating so further switch requests are ignored until onEnd. onEnd
            // hides the old panel and strips both temporary backgrounds. If stripping throws, both
            // backgrounds fall back to transparent.
            revealAnimator.addListener(new RevealAnimator.AnimationListener() {
                @Override
                public void onStart() {
                    animating = true;
                }

                @Override
                public void onEnd() {
                    animating = false;
                    try {
                        curView.setVisibility(View.GONE);
                        layView.setBackgroundDrawable(null);
                        curView.setBackgroundDrawable(null);
                        if(layId==R.id.lay_main_custom) {
                            updateDotsVisibility();
                        }
                    } catch (Exception revealException) {
                        layView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        revealException.printStackTrace();
                    }
                }
            });
            // Decelerate for the expanding reveal, accelerate for the collapsing one.
            if (!isspecial) {
                revealAnimator.setInterpolator(new DecelerateInterpolator());
            } else {
                revealAnimator.setInterpolator(new AccelerateInterpolator());
            }
            revealAnimator.prepare();
            revealAnimator.start();
        } catch (Exception revealBoostException) {
            Logger.error(logTag, revealBoostException);
            animating = false;
            try {
                curView.setVisibility(View.GONE);
                layView.setBackgroundDrawable(null);
                curView.setBackgroundDrawable(null);
                if(layId==R.id.lay_main_custom) {
                    updateDotsVisibility();
                }
            } catch (Exception layViewBackgroundException) {
                Logger.error(logTag, layViewBackgroundException);
                layView.setBackgroundColor(getResources().getColor(R.color.transparent));
                curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                layViewBackgroundException.printStackTrace();
            }
        } catch (Throwable revealBoostBudgetException) {
            Logger.error(logTag, revealBoostBudgetException);
            animating = false;
            try {
                curView.setVisibility(View.GONE);
                layView.setBackgroundDrawable(null);
                curView.setBackgroundDrawable(null);
                if(layId==R.id.lay_main_custom) {
                    updateDotsVisibility();
                }
            } catch (Exception layViewBackgroundException) {
                Logger.error(logTag, layViewBackgroundException);
                layView.setBackgroundColor(getResources().getColor(R.color.transparent));
                curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                layViewBackgroundException.printStackTrace();
            }
        }
    }

    /**
     * Cancels the panel's tick and opens the recent-apps window, on the handler's thread.
     * Cancelling the TimerTask stops future ticks, but tick messages already in the handler's
     * queue are still delivered first.
     */
    public final void cancelTimerTask() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null when no timer task has been created.
                if (EasyTouchService.this.timerTask != null) {
                    EasyTouchService.this.timerTask.cancel();
                }

                // The window opens whether or not a timer task existed.
                showRecentTasks(EasyTouchService.this, null);
            }
        }, 0L);
    }

    /**
     * Rebinds every view of the panel with the given layout id from stored preferences and current
     * system state. It also starts or stops the 3-second refresh tick.
     */
    private void refreshPanel(int panelId) {
        // the main custom panel is refreshed every 3 seconds while shown
        if (panelId == R.id.lay_main_custom) {
            // A TimerTask can be scheduled only once, so each refresh creates a new task. The
            // Timer itself is created once and reused.
            timerTask = new TickTask();
            if (timer == null) {
                timer = new Timer();
            }
            // The first tick comes 1000 ms after the panel opens, then every 3000 ms.
            timer.schedule(timerTask, 1000, 3000);
        } else {
            // Any other panel stops the periodic tick. The Timer stays alive for the next time the
            // main custom panel is shown.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
        // Dots start hidden for every panel. Only the main custom panel shows them again, through
        // the delayed updateDotsVisibility call.
        this.dotsLayout.setVisibility(View.GONE);

        switch (panelId) {
            case R.id.lay_main_custom:

                // First pass: drop app favorites whose activity can no longer be resolved. The
                // second pass then binds only the remaining items.
                if(panelItems.get(R.id.lay_main_custom) != null) {
                    boolean changed = false;
                    Iterator<PanelItem> iterator = panelItems.get(R.id.lay_main_custom).iterator();
                    while (iterator.hasNext()) {
                        PanelItem panelItem = iterator.next();

                        if(panelItem == null)continue;
                        QuickAction action = (QuickAction) panelItem.view.getTag();
                        // Only items whose tag position is 100 hold an app shortcut. All other
                        // items are skipped in this pass.
                        if(action == null || action.position != 100)continue;

                        PackageManager packageManager = getApplicationContext().getPackageManager();
                        // The slot key is "<item position>_<action type>". For example, item 4
                        // with type 2 gives "4_2". The same key is used again below to load and to
                        // clear the slot.
                        String slotKey = panelItem.position + "_" +  action.type;
                        String appInfo = MainPanelLogic.getInstance().loadFavorite(getApplicationContext(), slotKey);
                        if(appInfo == null || appInfo == "" )continue;

                        // The stored value is "<package>_easytouch_<activity>_easytouch_<icon>".
                        // It must contain at least the package and activity parts, because index 1
                        // is read unconditionally.
                        String[] appInfoSplit = appInfo.split("_easytouch_");
                        action.label = appInfoSplit[0];
                        action.summary = appInfoSplit[1];

                        if(action.label == null || action.label == "")continue;

                        try {
                            // Only whether the component exists matters here. getActivityInfo
                            // throws NameNotFoundException when it cannot be resolved, and the
                            // returned info is discarded.
                            packageManager.getActivityInfo(new ComponentName(action.label, action.summary),0);
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.error(logTag, e);
                            e.printStackTrace();
                            // While isWaitingSdCard() reports true, nothing is cleared. A
                            // component that is missing for now keeps its slot and is checked
                            // again on the next tick.
                            if(!isWaitingSdCard()){
                                changed = true;
                                action.label = "";
                                action.summary = "";
                                action.position = 0;
                                slotKey = panelItem.position + "_" +  action.type;
                                // Clearing happens in this order: the stored favorite is emptied,
                                // the item is saved with position 0 so it no longer counts as an
                                // app slot, and then it leaves the in-memory list.
                                MainPanelLogic.getInstance().setFavorite(EasyTouchService.this, slotKey, "", "");

                                MainPanelLogic.getInstance().savePanelItem(panelItem.position, action);
                                // Removing through the iterator keeps the loop valid. Removing
                                // from the list directly would make the next iterator.next() throw
                                // ConcurrentModificationException.
                                iterator.remove();
                            }
                        }
                    }


                    // The adapter is notified only when at least one item was removed.
                    if(changed){
                        this.panelAdapter.notifyDataSetChanged();
                    }
                }

                // Second pass: refresh each item's view from current state. The branches are keyed
                // by the tag position.
                if(panelItems.get(R.id.lay_main_custom) != null && panelItems.get(R.id.lay_main_custom).size() > 0){
                    for(PanelItem panelItem : panelItems.get(R.id.lay_main_custom)){

                        QuickAction tag = (QuickAction) panelItem.view.getTag();
                        if(tag == null)continue;

                        if(tag.position == 3){
                            String dateString = new SimpleDateFormat("HH:mm").format(new Date());

                            TextView label_time = (TextView) panelItem.view.findViewById(R.id.label_time);
                            ImageView iv_hongdian = (ImageView) panelItem.view.findViewById(R.id.iv_hongdian);
                            label_time.setText(dateString);
                            int number = NotificationHelper.getLatestNotificationId(getApplicationContext());
                            boolean newPicture = NotificationHelper.isNotificationRead(getApplicationContext());
                            // A non-empty messages list always shows the dot. Otherwise it is
                            // shown only when a count is available (not -1) and the messages have
                            // not been viewed.
                            if (EasyTouchService.messages == null || EasyTouchService.messages.size() <= 0) {
                                if (number != -1 && !newPicture) {
                                    iv_hongdian.setVisibility(View.VISIBLE);
                                    iv_hongdian.setImageResource(R.drawable.redpoint2);
                                } else {
                                    iv_hongdian.setVisibility(View.GONE);
                                }
                            }else {
                                iv_hongdian.setVisibility(View.VISIBLE);
                                iv_hongdian.setImageResource(R.drawable.redpoint2);
                            }
                        }else if(tag.position == 14){
                            ((TextView) panelItem.view.findViewById(R.id.label)).setText(RootActionController.getInstance().mode + "%");
                        }else if(tag.position == 16){
                            ImageView iv_hongdian = (ImageView) panelItem.view.findViewById(R.id.iv_hongdian);
                            ThemeManager.getInstance();
                            // The dot needs both a pending new-version flag and a network
                            // connection.
                            if(ThemeManager.hasNewThemes(getApplicationContext()) && ConnectionChecker.isNetworkAvailable(getApplicationContext())){
                                iv_hongdian.setVisibility(View.VISIBLE);
                                iv_hongdian.setImageResource(R.drawable.redpoint2);
                            }else {
                                iv_hongdian.setVisibility(View.GONE);
                            }
                        }else if(tag.position == 100){
                            TextView label = (TextView) panelItem.view.findViewById(R.id.label);
                            ImageView icon = (ImageView) panelItem.view.findViewById(R.id.icon);
                            PackageManager packageManager = getApplicationContext().getPackageManager();
                            String slotKey = panelItem.position + "_" +  tag.type;
                            String appInfo = MainPanelLogic.getInstance().loadFavorite(getApplicationContext(), slotKey);
                            String appIcon = null;
                            // The third part is the icon key passed to loadIconBitmap. Without a
                            // stored value, the tag keeps whatever label and summary it already
                            // had.
                            if(appInfo != null && appInfo != "" ){
                                String[] appInfoSplit = appInfo.split("_easytouch_");
                                tag.label = appInfoSplit[0];
                                tag.summary = appInfoSplit[1];
                                appIcon = appInfoSplit[2];
                            }

                            // An empty package means the slot is unset. It is reset unless
                            // isWaitingSdCard() is true, and nothing else is bound for this item.
                            if(tag.label == null || tag.label == "")
                            {
                                if(!isWaitingSdCard()) {
                                    resetItem(panelItem.position, tag, icon, label);
                                }
                                continue;
                            }

                            try {
                                ActivityInfo info = packageManager.getActivityInfo(new ComponentName(tag.label, tag.summary),0);

                                if (!tag.label.equals("")) {
                                    try {
                                        // If the icon fails to load, the error is logged and the
                                        // label is still set below.
                                        Bitmap iconLoadTool = ThemeManager.getInstance().loadAppIcon(this, tag.label, tag.summary, appIcon, 0);
                                        icon.setImageBitmap(iconLoadTool);
                                    } catch (Exception e) {
                                        Logger.error(logTag, e);
                                        e.printStackTrace();
                                    }
                                }
                                label.setText(info.loadLabel(packageManager).toString());

                            } catch (PackageManager.NameNotFoundException e) {
                                Logger.error(logTag, e);
                                // A component that cannot be resolved resets the slot, unless
                                // isWaitingSdCard() is true, in which case the old icon and label
                                // stay.
                                if(!isWaitingSdCard()) {
                                    resetItem(panelItem.position, tag, icon, label);
                                }
                            }

                        } else if(tag.position == 200){

                            TextView label = (TextView) panelItem.view.findViewById(R.id.label);
                            ImageView icon = (ImageView) panelItem.view.findViewById(R.id.icon);
                            // Contact slots are keyed by the panel, as MainPanelAdapter loads them.
                            int callSlotIndex = panelItem.position;
                            String callSlotKey = callSlotIndex + "_" +  tag.type;

                            // The stored value is "<contactId>_etcontact_<name>".
                            String contactInfo = RootActionController.getInstance().loadContactPanelItemByKey(callSlotKey);
                            if(contactInfo == null || contactInfo == "" ){
                                // An empty slot is written back as cleared: the preference becomes
                                // 0 and the stored contact becomes id -1 with an empty name.
                                PreferenceHelper.putInt("main_panel_" + callSlotIndex + "_" +  tag.type, 0);
                                RootActionController.getInstance().saveContactPanelItem(callSlotIndex, tag.type, -1, "", 0);
                                continue;
                            }

                            String[] contactInfoSplit = contactInfo.split("_etcontact_");
                            // The first part must be a decimal integer for Integer.valueOf to
                            // accept it.
                            Integer personId = Integer.valueOf(contactInfoSplit[0]);
                            String personName = contactInfoSplit[1];

                            // A negative id or an empty name is treated the same as a missing
                            // value. The preference is set to 0 and the slot is stored with id -1
                            // and an empty name.
                            if(personId < 0 || TextUtils.isEmpty(personName)){
                                PreferenceHelper.putInt("main_panel_" + callSlotIndex + "_" +  tag.type, 0);
                                RootActionController.getInstance().saveContactPanelItem(callSlotIndex, tag.type, -1, "", 0);
                                continue;
                            }

                            Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
                            ContactImageLoader.getInstance(getApplicationContext()).displayImage(personUri.toString(),icon,personId);
                            label.setText(personName);
                        } else if(tag.position != 19){
                            this.bindItemView(tag.position, panelItem.view);

                        }
                    }

                    // The close button is hidden only when no delete button is visible and the
                    // adapter is not in edit mode.
                    if(!this.hasVisibleDeleteButton() && !this.panelAdapter.editMode) {
                        this.closeButton.setVisibility(View.GONE);
                    }

                    // Runs 500 ms later on the handler. This is the only place that can show the
                    // dots hidden at the top of this method.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateDotsVisibility();
                        }
                    }, 500);
                }

                break;

            case R.id.lay_root:

                // The list for this panel id must already be in panelItems. A missing entry fails
                // here, and the same applies to the other panels that loop over their list.
                for(PanelItem item : panelItems.get(R.id.lay_root)){
                    switch (item.id) {

                        case R.id.btn_root_back:
                            TextView backTv = ((TextView) item.view);
                            backTv.setText(R.string.str_root_back);
                            backTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(backTv, getApplicationContext(), "drawable", "selector_ic_back_key");
                            break;

                        case R.id.btn_root_menu:
                            TextView menuTv = ((TextView) item.view);
                            menuTv.setText(R.string.str_root_menu);
                            menuTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(menuTv, getApplicationContext(), "drawable", "selector_ic_menu");
                            break;

                        case R.id.btn_root_power:
                            TextView powerTv = ((TextView) item.view);
                            powerTv.setText(R.string.str_root_power);
                            powerTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(powerTv, getApplicationContext(), "drawable", "selector_ic_power");
                            break;

                        case R.id.btn_root_screenshot:
                            TextView screenshotTv = ((TextView) item.view);
                            screenshotTv.setText(R.string.str_root_screenshot);
                            screenshotTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(screenshotTv, getApplicationContext(), "drawable", "selector_ic_screenshot");
                            break;
                    }
                }

                break;


            case R.id.lay_screen_lightness:
                Switch cb = (Switch) panelView.findViewById(R.id.cb_auto_screen_lightness);
                AdjustArLanSeekBar sb = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_screen_lightness);
                TextView tvAuto = (TextView) panelView.findViewById(R.id.tv_auto_screen_desc);
                tvAuto.setTextColor(ThemeManager.getThemeColor(this, "values", "stylecolors", "color_icon_text", R.color.color_show_text));

                int val = AssistiveTouchLogic.getScreenBrightness(getApplicationContext());
                boolean b = AssistiveTouchLogic.isAutoBrightnessEnabled(getApplicationContext());
                cb.setChecked(b);
                if (!b) {
                    sb.setMax(245);
                    // The bar covers brightness 10..255 as 0..245. For example, 128 becomes 118,
                    // and anything at or below 10 becomes 0. When auto brightness is on, the bar
                    // keeps its previous position.
                    sb.setProgressAjustAr((val - 10) <= 0 ? 0 : (val - 10));
                }
                // On this brand only the thumb is replaced, using the hdpi drawable. Other brands
                // get the full seek bar skin instead.
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        sb.setThumb(thumb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    resourceLoader.setSeekBarDrawables(sb, getApplicationContext(), "seekbar_control_float_button", "seekbar_button_bg.9",
                            "seekbar_button_progress.9");
                }

                // Fade-in from 0 to 1. setFillAfter keeps the view fully opaque after the
                // animation ends.
                AlphaAnimation animationAlpha = new AlphaAnimation(0, 1);
                animationAlpha.setInterpolator(new AccelerateInterpolator(1.0f));
                animationAlpha.setFillAfter(true);
                animationAlpha.setDuration(AssistiveTouchLogic.getAnimDuration());
                View v = this.panelView.findViewById(R.id.lay_screen_lightness_operation);
                v.startAnimation(animationAlpha);

                AdjustArLanSeekBar adjustArLanSeekBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_screen_timeout);
                int currentVal = AssistiveTouchLogic.getScreenOffTimeout(getApplicationContext());
                int progress = 0;
                int initializationTime = 15000;
                int maxProgress = 6;

                // each progress step doubles the timeout, starting at 15 seconds
                while (progress < maxProgress && currentVal > initializationTime) {
                    initializationTime *= 2;
                    ++progress;
                }
                adjustArLanSeekBar.setProgressAjustAr(progress);
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        adjustArLanSeekBar.setThumb(thumb);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    }
                } else {
                    resourceLoader.setSeekBarDrawables(adjustArLanSeekBar, getApplicationContext(), "seekbar_control_float_button", "seekbar_button_bg.9",
                            "seekbar_button_progress.9");
                }


                String screenTimeoutShow;
                // Under one minute the value is shown in seconds, otherwise in whole minutes with
                // truncation. For example, 90000 ms is shown as 1 minute.
                if (currentVal < 60000) {
                    screenTimeoutShow = this.getString(R.string.screen_timeout_second, currentVal / 1000);
                } else {
                    screenTimeoutShow = this.getString(R.string.screen_timeout_minutes, currentVal / 60000);
                }

                TextView textView = (TextView) this.panelView.findViewById(R.id.tv_screen_timeout);
                textView.setText(screenTimeoutShow);
                textView.setTextColor(ThemeManager.getThemeColor(this, "values", "stylecolors", "color_icon_text", R.color.color_show_text));
                break;

            case R.id.lay_favor:

                int panelNumber;
                String favorPackageName;
                String favorAcName;
                boolean tmpHide = true;
                PackageManager packageManager = this.getPackageManager();
                for (PanelItem item : panelItems.get(R.id.lay_favor)) {
                    View v1 = item.view;
                    int favorIndex = favorAppIndex(item.id);

                    int panelKind = this.panelAdapter.resolvePanelKind();

                    // Keys are "favor_<kind>_<page>_<index>", with matching "favor_acname_" and
                    // "favor_icon_" variants. For example, kind 0, page 1, slot 3 gives
                    // "favor_0_1_3".
                    String slotKey = "favor_" + panelKind + "_" +  panelIndex + "_" + favorIndex;
                    String favorAcNameKey = "favor_acname_" + panelKind + "_" + panelIndex + "_" +  favorIndex;
                    String favorIconKey = "favor_icon_" + panelKind + "_" + panelIndex + "_" +  favorIndex;
                    favorPackageName = PreferenceHelper.getString(slotKey, "");
                    favorAcName = PreferenceHelper.getString(favorAcNameKey, "");
                    // Only for kind 0, page 0, an empty value falls back to the unprefixed key
                    // "favor_<index>". The same applies to the activity name below.
                    if( favorPackageName.isEmpty() && panelKind == 0 && panelIndex == 0){
                        favorPackageName = PreferenceHelper.getString("favor_" + favorIndex, "");
                    }

                    if(favorAcName.isEmpty() &&  panelKind == 0 && panelIndex == 0){
                        favorAcName = PreferenceHelper.getString("favor_acname_" + favorIndex, "");
                    }

                    AppTag favorAppTag = new AppTag();
                    favorAppTag.position = favorIndex;
                    favorAppTag.packageName = favorPackageName;
                    favorAppTag.className = favorAcName;
                    favorAppTag.panel = panelKind;
                    favorAppTag.page = panelIndex;
                    // View ids are looked up by name with the slot index appended, for example
                    // "iv_app_icon_3".
                    final ImageView app_icon = (ImageView) v1.findViewById(this.getResources().getIdentifier("iv_app_icon_" + favorIndex, "id", this.getPackageName()));
                    final ImageView app_delete = (ImageView) v1.findViewById(this.getResources().getIdentifier("btn_app_delete_" + favorIndex, "id", this.getPackageName()));
                    TextView tv_appName = (TextView) v1.findViewById(this.getResources().getIdentifier("tv_app_name_" + favorIndex, "id", this.getPackageName()));
                    Drawable loadIconTool = null;

                    app_delete.setVisibility(View.GONE);
                    v1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ripple_rectangle));
                    // Slot 8 ends up with no background. Every other slot keeps the ripple.
                    if (favorIndex != 8) {
                        v1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ripple_rectangle));
                    } else {
                        v1.setBackgroundDrawable(null);
                    }

                    PreferenceHelper.getString("default_favor_position", "");
                    new StringBuilder().append(String.valueOf(panelKind)).append(String.valueOf(panelIndex));

                    AssistiveTouchLogic.getInstance();
                    boolean recommendVisible = AssistiveTouchLogic.isRecommendButtonVisible();

                    // In slot 2, the "recommend_pn" placeholder is hidden while the recommend
                    // button is visible. Its tag is still set, with an empty package.
                    if (favorIndex == 2 && recommendVisible && "recommend_pn".equals(favorPackageName)) {
                        favorAppTag.packageName = "";
                        favorAppTag.icon = null;
                        favorAppTag.label = null;
                        app_icon.setBackgroundDrawable(null);
                        tv_appName.setText("");
                        resourceLoader.applyDrawable(app_icon, getApplicationContext(), "drawable", "selector_ic_favor_null", 1);
                        item.view.setVisibility(View.GONE);
                        app_icon.setVisibility(View.GONE);
                        tv_appName.setVisibility(View.GONE);
                        item.view.setTag(favorAppTag);
                        continue;
                    }
                    boolean setInvisible = false;
                    if (!favorPackageName.equals("")) {
                        Drawable tmpLoadIconTool = null;
                        boolean loaded = false;
                        // A package without a launch intent is never loaded and is treated like an
                        // uninstalled one below.
                        if (packageManager.getLaunchIntentForPackage(favorPackageName) != null) {
                            try {
                                ApplicationInfo info = null;
                                String label = "";
                                // With no stored activity, the label comes from the application.
                                // Otherwise it comes from that specific activity.
                                if (TextUtils.isEmpty(favorAppTag.className)) {
                                    info = packageManager.getApplicationInfo(favorPackageName, 0);
                                    Bitmap iconLoadTool = ThemeManager.getInstance().loadAppIcon(this, favorAppTag.packageName, favorAppTag.className, favorIconKey, 2);
                                    tmpLoadIconTool = new BitmapDrawable(iconLoadTool);
                                    label = info.loadLabel(packageManager).toString();
                                } else {
                                    ActivityInfo ac = packageManager.getActivityInfo(new ComponentName(favorPackageName, favorAcName),0);
                                    Bitmap iconLoadTool = ThemeManager.getInstance().loadAppIcon(this, favorAppTag.packageName, favorAppTag.className, favorIconKey, 2);
                                    tmpLoadIconTool = new BitmapDrawable(iconLoadTool);
                                    label = ac.loadLabel(packageManager).toString();
                                }
                                favorAppTag.icon = tmpLoadIconTool;
                                favorAppTag.label = label;
                                loaded = true;
                            } catch (PackageManager.NameNotFoundException e) {
                                Logger.error(logTag, e);
                                e.printStackTrace();
                            }
                        }
                        // A favorite that could not be loaded is cleared in preferences through
                        // saveFavoriteSlot, and its slot is hidden.
                        if (!loaded) {
                            favorAppTag.packageName = "";
                            favorAppTag.icon = null;
                            favorAppTag.label = null;
                            AssistiveTouchLogic.saveFavoriteSlot(this.getApplicationContext(), favorAppTag.panel, favorAppTag.page, favorIndex, "", "");
                            tmpLoadIconTool = null;
                            setInvisible = true;
                        }
                        loadIconTool = tmpLoadIconTool;
                    }
                    // tmpHide becomes false as soon as one slot shows an app. It decides whether
                    // the empty-panel state is shown.
                    if (!favorPackageName.equals("") && !setInvisible) {
                        tmpHide = false;
                        app_icon.setVisibility(View.VISIBLE);
                        tv_appName.setVisibility(View.VISIBLE);
                        item.view.setVisibility(View.VISIBLE);
                        // Icon bounds are set to 48 dp square.
                        loadIconTool.setBounds(0, 0, ThemeManager.dpToPx(this.getApplicationContext(), 48.0f), ThemeManager.dpToPx(this.getApplicationContext(), 48.0f));

                        tv_appName.setText(favorAppTag.label);

                        Bitmap iconLoadTool2 = ThemeManager.getInstance().loadAppIcon(this, favorAppTag.packageName, favorAppTag.className, favorIconKey, 2);
                        app_icon.setImageBitmap(iconLoadTool2);
                    } else {
                        app_icon.setBackgroundDrawable(null);
                        tv_appName.setText("");
                        resourceLoader.applyDrawable(app_icon, getApplicationContext(), "drawable", "selector_ic_favor_null", 1);
                        item.view.setVisibility(View.GONE);
                        app_icon.setVisibility(View.GONE);
                        tv_appName.setVisibility(View.GONE);
                    }
                    item.view.setTag(favorAppTag);
                }
                // isFullscreen is used once and then reset. The next refresh of this panel goes
                // through updateNullPanel.
                if(isFullscreen){
                    this.updateSearchPanel(true);
                }else {
                    this.updateNullPanel(tmpHide);
                }
                isFullscreen = false;
                break;

            case R.id.lay_setting:
                Context context = getApplicationContext();
                int settingPanelId = this.panelAdapter.resolvePanelKind();
                ArrayList<SettingItem> settingItems = AssistiveTouchLogic.getSettingsFor(settingPanelId, panelIndex);
                boolean isAllNull = true;
                ArrayList<PanelItem> items = this.panelItems.get(R.id.lay_setting);
                if(items != null) {
                    int orderIndex = 0;
                    for (PanelItem item : items) {
                        // Setting items are matched to views by order. settingItems must have at
                        // least as many entries as the lay_setting list has views.
                        SettingItem settingItem = settingItems.get(orderIndex);
                        item.view.setTag(settingItem);
                        int itemSettingId = idToSettingIndex(item.id);
                        TextView btnSetting = ((TextView) item.view.findViewById(this.getResources().getIdentifier("btn_setting_" + itemSettingId, "id", this.getPackageName())));
                        ImageView btnDelete = (ImageView) item.view.findViewById(this.getResources().getIdentifier("btn_set_delete_" + itemSettingId, "id", this.getPackageName()));

                        btnDelete.setVisibility(View.GONE);
                        item.view.setClickable(true);
                        item.view.setOnClickListener(EasyTouchService.this);
                        item.view.setOnLongClickListener(this);
                        item.view.setBackgroundDrawable(this.getApplicationContext().getResources().getDrawable(R.drawable.ripple_rectangle));
                        btnSetting.setVisibility(View.VISIBLE);
                        // isAllNull stays true only if every item has type 0, meaning no setting
                        // is assigned.
                        if (settingItem.value != 0) {
                            isAllNull = false;
                        }

                        switch (settingItem.value) {
                            // An empty slot hides its button and drops the long-click listener
                            // that was set above.
                            case 0:
                                btnSetting.setText("");
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_favor_null");
                                btnSetting.setVisibility(View.GONE);
                                item.view.setOnLongClickListener(null);
                                break;

                            case 3:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_auto_orientation");
                                btnSetting.setText(R.string.auto_orientation);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(AssistiveTouchLogic.isAutoRotateEnabled(getApplicationContext()));
                                break;

                            case 10:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_screen_light");
                                btnSetting.setText(R.string.screen_light);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(this.isScreenLightActivityTop());
                                break;

                            case 7:
                                // The icon variant depends on canChangeSettings(). Long click is
                                // enabled in both cases.
                                if (AssistiveTouchLogic.canChangeSettings()) {
                                    resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_gps_h");
                                    item.view.setLongClickable(true);
                                } else {
                                    resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_gps");
                                    item.view.setLongClickable(true);
                                }
                                btnSetting.setText(R.string.gps);
                                btnSetting.setSelected(AssistiveTouchLogic.isLocationEnabled(context));
                                break;

                            // Types 1 and 2 drop the ripple background that was applied to every
                            // item above.
                            case 1:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_screen_lightness");
                                item.view.setLongClickable(true);
                                btnSetting.setText(R.string.screen_lightness);
                                btnSetting.setSelected(true);
                                item.view.setBackgroundDrawable(null);
                                break;
                            case 9:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_airplane");
                                btnSetting.setText(R.string.airplane_mode);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(AssistiveTouchLogic.isAirplaneModeOn(context));
                                break;
                            case 6:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_wifi");
                                item.view.setLongClickable(true);
                                boolean wifiOn = AssistiveTouchLogic.isWifiEnabled2(context);
                                btnSetting.setSelected(wifiOn);
                                // While Wi-Fi is on, the label shows the network name instead of
                                // the generic Wi-Fi text.
                                if (wifiOn) {
                                    btnSetting.setText(AssistiveTouchLogic.getWifiName(this.getApplicationContext()));
                                } else {
                                    btnSetting.setText(R.string.wifi);
                                }
                                break;

                            case 4:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_bluetooth");
                                btnSetting.setText(R.string.blue_tooth);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(AssistiveTouchLogic.isBluetoothEnabled());
                                break;

                            case 5:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_mobile_network");
                                btnSetting.setText(R.string.moblie_network);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(AssistiveTouchLogic.isMobileDataEnabled(context));
                                break;

                            case 8:
                                // 0, 1 and 2 select the silent, vibration and normal icons. Any
                                // other value leaves the icon and text unchanged.
                                switch (AssistiveTouchLogic.getRingerMode2(this.getApplicationContext())) {
                                    case 0:
                                        resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_ringer_silent");
                                        btnSetting.setText(R.string.silent);
                                        break;
                                    case 1:
                                        resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_ringer_vibration");
                                        btnSetting.setText(R.string.vibration);
                                        break;
                                    case 2:
                                        resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_ringer_normal");
                                        btnSetting.setText(R.string.normal);
                                        break;
                                }
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(true);
                                break;

                            case 12:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_volume_add");
                                btnSetting.setText(R.string.volume_add);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(true);
                                break;

                            case 13:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_volume_minus");
                                btnSetting.setText(R.string.volume_minus);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(true);
                                break;

                            case 2:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_volume_up");
                                item.view.setLongClickable(true);
                                btnSetting.setText(R.string.volume);
                                btnSetting.setSelected(true);
                                item.view.setBackgroundDrawable(null);
                                break;

                            case 11:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_sync");
                                boolean isSyncEnabled = AssistiveTouchLogic.isMasterSyncEnabled();
                                item.view.setLongClickable(true);
                                btnSetting.setText(R.string.auto_sync);
                                btnSetting.setSelected(isSyncEnabled);
                                break;

                        }
                        ++orderIndex;
                    }
                }
                // While cleaning, the empty-setting placeholder is suppressed and the setting
                // panel is forced visible, whatever isAllNull says.
                if(isCleaning){
                    this.showNullSettingPanel(false);
                    this.setSettingPanelShown(true);
                    isFullscreen = false;
                }else {
                    this.showNullSettingPanel(isAllNull);

                }

                break;

            case R.id.lay_show_root:
                TextView tvTitle = (TextView) panelView.findViewById(R.id.tv_show_root_title);
                TextView tvSummary = (TextView) panelView.findViewById(R.id.tv_show_root_summary);
                String strTitle = getString(R.string.toast_error_root_not_has_root);
                SpannableString span = new SpannableString(strTitle);
                UnderlineSpan unspan = new UnderlineSpan();
                // The whole title is underlined, made clickable and recolored. Each span covers
                // the full text.
                span.setSpan(unspan, 0, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        // The panel is hidden before the dialog opens. Any exception from showing
                        // the dialog is only printed.
                        hidePanel(true);
                        try {
                            RootExplainDialog.show(EasyTouchService.this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                span.setSpan(clickSpan, 0, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_hint_title",  R.color.color_hint_title);
                span.setSpan(new ForegroundColorSpan(color), 0, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTitle.setText(span);
                // LinkMovementMethod is what routes touches to the ClickableSpan. A transparent
                // highlight color removes the press highlight.
                tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                tvTitle.setHighlightColor(getResources().getColor(android.R.color.transparent));

                AlphaAnimation animationAlphaTitle = new AlphaAnimation(0, 1);
                animationAlphaTitle.setInterpolator(new AccelerateInterpolator(1.0f));
                animationAlphaTitle.setFillAfter(true);
                animationAlphaTitle.setDuration(AssistiveTouchLogic.getAnimDuration());

                String strSummary = getString(R.string.str_what_is_root);
                SpannableString spanSummary = new SpannableString(strSummary);
                UnderlineSpan unspanSummary = new UnderlineSpan();
                spanSummary.setSpan(unspanSummary, 0, strSummary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan spanSummaryClick = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {

                        hidePanel(true);
                        try {
                            RootExplainDialog.show(EasyTouchService.this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                };
                spanSummary.setSpan(spanSummaryClick, 0, strSummary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int colorSummary = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_hint_title",  R.color.color_hint_title);
                spanSummary.setSpan(new ForegroundColorSpan(colorSummary), 0, strSummary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvSummary.setText(spanSummary);
                tvSummary.setMovementMethod(LinkMovementMethod.getInstance());
                tvSummary.setHighlightColor(getResources().getColor(android.R.color.transparent));

                AlphaAnimation animationAlpha3 = new AlphaAnimation(0, 1);
                animationAlpha3.setInterpolator(new AccelerateInterpolator(1.0f));
                animationAlpha3.setFillAfter(true);
                animationAlpha3.setDuration(AssistiveTouchLogic.getAnimDuration());
                View v3 = this.panelView.findViewById(R.id.lay_show_root_detail);
                v3.startAnimation(animationAlpha3);
                break;

            case R.id.lay_camera_group:
                for(PanelItem item : panelItems.get(R.id.lay_camera_group)){
                    switch(item.id){
                        case R.id.btn_camera_album:
                            TextView albumTv = ((TextView) item.view);
                            albumTv.setText(R.string.str_camera_album);
                            albumTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(albumTv, getApplicationContext(), "drawable", "selector_ic_album");
                            break;
                        case R.id.btn_camera_photograph:
                            TextView takePhoneTv = ((TextView) item.view);
                            takePhoneTv.setText(R.string.str_camera_photograph);
                            takePhoneTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(takePhoneTv, getApplicationContext(), "drawable", "selector_ic_camera");
                            break;
                        case R.id.btn_camera_video:
                            TextView takeVideoTv = ((TextView) item.view);
                            takeVideoTv.setText(R.string.str_camera_video);
                            takeVideoTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(takeVideoTv, getApplicationContext(), "drawable", "selector_ic_video");
                            break;
                        case R.id.btn_camera_selfie:
                            TextView selfieTv = ((TextView) item.view);
                            selfieTv.setText(R.string.str_camera_selfie);
                            selfieTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(selfieTv, getApplicationContext(), "drawable", "selector_ic_selfile");
                            break;

                    }
                }
                break;
            case R.id.lay_communication:
                panelNumber = this.panelAdapter.resolvePanelKind();

                // Key is "<panel kind>_<page index>", with a value in the same
                // "<id>_etcontact_<name>" format as the contact slots above.
                String path = RootActionController.getInstance().loadContactPanelItemByKey(panelNumber + "_" +  panelIndex);
                if(path == null || path == "" ){
                    PreferenceHelper.putInt("main_panel_" + panelNumber + "_" +  panelIndex, 0);
                    RootActionController.getInstance().saveContactPanelItem(panelNumber, panelIndex, -1, "", 0);
                    break;
                }

                String[] pathSplit = path.split("_etcontact_");
                Integer personId = Integer.valueOf(pathSplit[0]);
                String personName = pathSplit[1];

                if(personId < 0 || TextUtils.isEmpty(personName)){
                    PreferenceHelper.putInt("main_panel_" + panelNumber + "_" +  panelIndex, 0);
                    RootActionController.getInstance().saveContactPanelItem(panelNumber, panelIndex, -1, "", 0);
                    break;
                }

                    this.communicationPanel.contactId = personId;
                    this.communicationPanel.contactName = personName;

                    // The contact task runs on a new thread that is started on every refresh of
                    // this panel.
                    CommunicationPanel.ContactCallTask  callTask= new CommunicationPanel.ContactCallTask(this.communicationPanel);
                    Thread thread = new Thread(callTask);
                    thread.start();
                break;
            case R.id.lay_telephone:
                for(PanelItem item : panelItems.get(R.id.lay_telephone)){
                    switch(item.id){
                        case R.id.btn_telephone_contacts:
                            TextView contactsTv = ((TextView) item.view);
                            contactsTv.setText(R.string.str_telephone_contacts);
                            contactsTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(contactsTv, getApplicationContext(), "drawable", "selector_ic_contacts");
                            break;
                        case R.id.btn_telephone_calls:
                            TextView callsTv = ((TextView) item.view);
                            callsTv.setText(R.string.str_telephone_calls);
                            callsTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(callsTv, getApplicationContext(), "drawable", "selector_ic_calls");
                            break;
                        case R.id.btn_telephone_dial:
                            TextView dialTv = ((TextView) item.view);
                            dialTv.setText(R.string.str_telephone_dial);
                            dialTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(dialTv, getApplicationContext(), "drawable", "selector_ic_dial");
                            break;
                        case R.id.btn_telephone_sms:
                            TextView smsTv = ((TextView) item.view);
                            smsTv.setText(R.string.str_telephone_sms);
                            smsTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyDrawable(smsTv, getApplicationContext(), "drawable", "selector_ic_sms");
                            break;

                    }
                }
                break;
            case R.id.lay_toolbox:
                for(PanelItem item : panelItems.get(R.id.lay_toolbox)){
                    switch(item.id){
                        case R.id.btn_toolbox_flashlight:
                            TextView flashTv = ((TextView) item.view);
                            flashTv.setText(R.string.str_toolbox_flashlight);
                            resourceLoader.applyDrawable(flashTv, getApplicationContext(), "drawable", "selector_ic_flashlight");
                            flashTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon_switch",
                                    "values", "colors", "stylecolors"));
                            boolean flash = settings.isFlashOn();
                            // The button also shows as on when the screen-light activity is on top
                            // on a device without a flash.
                            if(flash || (this.isScreenLightActivityTop() && !AssistiveTouchLogic.hasFlash(getApplicationContext()))){
                                flashTv.setSelected(true);
                            }
                            else{
                                flashTv.setSelected(false);
                            }
                            break;
                        case R.id.btn_toolbox_calculator:
                            TextView calculatorTv = ((TextView) item.view);
                            calculatorTv.setText(R.string.str_toolbox_calculator);
                            resourceLoader.applyDrawable(calculatorTv, getApplicationContext(), "drawable", "selector_ic_calculator");
                            calculatorTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            break;
                        case R.id.btn_toolbox_calendar:
                            TextView calendarTv = ((TextView) item.view);
                            calendarTv.setText(R.string.str_toolbox_calendar);
                            resourceLoader.applyDrawable(calendarTv, getApplicationContext(), "drawable", "selector_ic_calendar");
                            calendarTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            break;
                        case R.id.btn_toolbox_alarmclock:
                            TextView alarmTv = ((TextView) item.view);
                            alarmTv.setText(R.string.str_toolbox_alarmclock);
                            resourceLoader.applyDrawable(alarmTv, getApplicationContext(), "drawable", "selector_ic_alarmclock");
                            alarmTv.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            break;
                    }
                }
                break;
            case R.id.lay_volumn:
                AudioManager am = (AudioManager) this
                        .getSystemService(Context.AUDIO_SERVICE);

                AdjustArLanSeekBar mediaVolume = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_media);
                // Progress is the raw stream volume index, with no scaling.
                mediaVolume.setProgressAjustAr(am
                        .getStreamVolume(AudioManager.STREAM_MUSIC));
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        mediaVolume.setThumb(thumb);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    }
                }

                AdjustArLanSeekBar ringVolume = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_ringer);

                ringVolume.setProgressAjustAr(am
                        .getStreamVolume(AudioManager.STREAM_RING));
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        ringVolume.setThumb(thumb);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    }
                }

                AdjustArLanSeekBar callVolume = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_voice_call);

                callVolume.setProgressAjustAr(am
                        .getStreamVolume(AudioManager.STREAM_VOICE_CALL));
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        callVolume.setThumb(thumb);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    }
                }

                AdjustArLanSeekBar alarmVolume = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_alarm);
                int maxVolume;
                // On this one model, the alarm bar shows the ring stream volume instead of the
                // alarm stream.
                if("OPPO R9tm".equals(Build.MODEL)){
                    maxVolume = am
                            .getStreamVolume(AudioManager.STREAM_RING);
                    alarmVolume.setProgressAjustAr(maxVolume);

                }else {
                    maxVolume = am
                            .getStreamVolume(AudioManager.STREAM_ALARM);
                    alarmVolume.setProgressAjustAr(maxVolume);
                }
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        alarmVolume.setThumb(thumb);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    }
                }


                break;
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// -1 means no helper exists. The timer is cancelled later only when the helper is VISIBLE.
		int helperVisibility = -1;
		// Release 5.0.2 and anything above API 21 use aboveLollipopHelper. API 21 otherwise uses
		// sdk21Helper, and lower levels use belowLollipopHelper.
		if (Build.VERSION.SDK_INT <= 21 && !Build.VERSION.RELEASE.contains("5.0.2")) {
            if (Build.VERSION.SDK_INT == 21) {
                if (sdk21Helper != null) {
                    helperVisibility = sdk21Helper.getVisibility();
                }
            } else {
                if (belowLollipopHelper != null) {
                    helperVisibility = belowLollipopHelper.getVisibility();
                }
            }
        } else {
		    if (aboveLollipopHelper != null) {
                helperVisibility = aboveLollipopHelper.getVisibility();
            }
        }
		/**
		 * 记录悬浮button当前在屏幕上的位置
		 */
		if (null != floatButton) {
			// The screen position is read before super runs and before the params below are
			// rescaled, so lastX and lastY keep the pre-rotation location.
			int[] loc = new int[2];
			floatButton.getLocationOnScreen(loc);
			floatButton.lastX = loc[0];
			floatButton.lastY = loc[1];
		}
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		// This only acts when the button's stored orientation differs. Repeated config changes
		// without rotation don't rescale the position twice.
		if (null != floatButton && floatButton.getOrientation() != orientation) {
			floatButton.setOrientation(orientation);
			FloatImageButton button = floatButton;
			DisplayMetrics metrics = new DisplayMetrics();
			button.windowManager.getDefaultDisplay().getMetrics(metrics);
			button.screenWidth = metrics.widthPixels;
			button.screenHeight = metrics.heightPixels;
			WindowManager.LayoutParams buttonParams = (WindowManager.LayoutParams) button.getLayoutParams();
			new StringBuilder(" screenWidth:").append(button.screenWidth).append(" screenHiehgt:")
					.append(button.screenHeight).append(" params.x:").append(buttonParams.x).append(" params.y:")
					.append(buttonParams.y);
			int buttonSize = buttonParams.width;
			if (button.freeMove) {
				// 按旋转后的屏幕宽高等比换算位置
				buttonParams.x = (buttonParams.x + buttonSize) * button.screenWidth / button.screenHeight - buttonSize + 1;
				buttonParams.y = (buttonParams.y + buttonSize) * button.screenHeight / button.screenWidth - buttonSize;
			} else {
				// 贴边模式：保持在原来靠近的那条边上
				boolean nearLeft = buttonParams.x <= button.edgeMargin;
				boolean nearTop = buttonParams.y <= button.edgeMargin;
				boolean nearRight = button.screenHeight - buttonSize - buttonParams.x <= button.edgeMargin;
				// Not on a side edge means the button sat on the top or bottom edge. It stays on
				// that edge, and only its position along the edge is scaled.
				if (!nearLeft && !nearRight) {
					buttonParams.y = nearTop ? button.edgeMargin : button.screenHeight - buttonSize - button.edgeMargin;
					buttonParams.x = buttonParams.x * button.screenWidth / button.screenHeight;
				} else {
					buttonParams.x = nearLeft ? button.edgeMargin : button.screenWidth - buttonSize - button.edgeMargin;
					buttonParams.y = buttonParams.y * button.screenHeight / button.screenWidth;
				}
			}
			// Updating may throw once the view has left the window. The position is saved even
			// then.
			try {
				button.windowManager.updateViewLayout(button, buttonParams);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logException(FloatImageButton.TAG, e);
				restart(button.context.getApplicationContext());
			}
			button.savePosition(buttonParams.x, buttonParams.y);
		}
		if((messageNotifier != null ) && messageNotifier.isShowing()){
			messageNotifier.dismiss(true);
		}
		// The field named displayHeight holds the last handled orientation. It starts at 0, while
		// orientations arrive as portrait or landscape, so the first call always passes this
		// check.
		if (displayHeight != orientation) {//屏幕方向变化了才执行
		    displayHeight = orientation;
			if (helperVisibility == View.VISIBLE) {
				cancelTimerTask();
			}
			if (panelRoot != null && panelRoot.getVisibility() == View.VISIBLE) {
				AssistiveTouchLogic.getInstance();
				boolean isSmartDisplacement = AssistiveTouchLogic.isSmartDisplacement();
				AbsoluteLayout.LayoutParams absLayoutparams = (AbsoluteLayout.LayoutParams)panelView.getLayoutParams();
				int x = 0;
				int y = 0;
				int[] screenSize = DisplayUtils.getScreenSize(getApplicationContext());
				Resources resources = this.getResources();
				int panelWidth = absLayoutparams.width;
				int panelHeight = resources.getDimensionPixelSize(R.dimen.size_dialog);
		        int statusBarHeight = Resources.getSystem().getDimensionPixelSize(
		                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
		        int gifTime = PreferenceHelper.getInt("PlayGifTime", 0);
				int gifheight = getResources().getDimensionPixelSize(R.dimen.size_playgif_height);
		        if(isSmartDisplacement){
					if (overlayParams != null) {
					    // Same orientation as when overlayParams was saved: the stored position is
					    // reused unchanged.
					    if (savedOrientation == orientation) {
		                    x = overlayParams.x;
		                    y = overlayParams.y;
		                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
		                    // Example with screen [1080,1920] and saved (900,500): x =
		                    // 900*1080/1920 = 506, y = 500*1920/1080 = 888.
		                    y = (int) ((float) overlayParams.y * screenSize[1] / screenSize[0]);
		                    x = (int) ((float) overlayParams.x * screenSize[0] / screenSize[1]);
		                } else {
		                    // Landscape swaps the axes and mirrors the old x. With width 1920 and
		                    // saved (200,300) the result is (300,1720).
		                    x = overlayParams.y;
		                    y = screenSize[0] - overlayParams.x;
		                }
					} else {
		                x = (screenSize[0] - panelWidth)/2;
		                y = (screenSize[1] - panelHeight)/2;
		            }
		        }else{//中间
		                x = (screenSize[0] - panelWidth)/2;
		                y = (screenSize[1] - panelHeight)/2;
		        }
		        
		        // The clamps run in order. If the panel is larger than the screen, the later bound
		        // wins. The bottom bound also leaves room for the status bar.
		        if(x - displayFlag < 0 - offsetX){
		        	x = displayFlag + 0 - offsetX;
		        }
		        if(x + panelHeight + displayFlag >= screenSize[0]){
		        	x = screenSize[0] - panelHeight - displayFlag - offsetX;
		        }
		        if(y - displayFlag < 0 - offsetY){
		        	y = displayFlag + 0 - offsetY;
		        }
		        if(y + panelHeight + displayFlag >= screenSize[1] - statusBarHeight){
		        	y = screenSize[1] - panelHeight - statusBarHeight - displayFlag - offsetY;
		        }
		        
		        absLayoutparams.x = x;
		        absLayoutparams.y = y;
		        int searchHeight = getResources().getDimensionPixelSize(R.dimen.size_search_height);
		        boolean searchHaveShown = PreferenceHelper.getBoolean("searchHaveShown", false);
				boolean gifShown = gifTime > 0;
				int searchPaddingTop = getResources().getDimensionPixelSize(R.dimen.size_search_padding_top_side);
		        boolean searchShown;
		    	// Space for the search bar is reserved only if it was shown before or its icon is
		    	// currently on screen.
		    	if (!searchHaveShown && !searchIcon.isShown()) {
		    		searchShown = false;
		    	} else {
		    		int searchSpace = searchHeight - searchPaddingTop;
		    		int realSearchHeight;
					if (gifTime > 0) {
		    			realSearchHeight = searchSpace + gifheight;
					} else {
						realSearchHeight = searchSpace;
					}
	    			// Preference order: keep the panel where it is, then push it down for both the
	    			// search bar and the gif view, then for the search bar alone, else show
	    			// neither.
	    			if (y - realSearchHeight >= 0) {
						//如果小面板上方够放的话
	    				absLayoutparams.y = y;
	    				searchShown = true;
					} else if (gifTime > 0 && screenSize[1] - panelHeight > realSearchHeight) {
						// 上方不够放，面板下移给搜索栏和炫屏窗口让出空间
	    				absLayoutparams.y = realSearchHeight;
						gifShown = true;
						searchShown = true;
					} else if (screenSize[1] - panelHeight > searchSpace) {
						// 只给搜索栏让出空间，不显示炫屏窗口
						absLayoutparams.y = searchSpace;
						gifShown = false;
						searchShown = true;
					} else {
						gifShown = false;
						searchShown = false;
					}
				}

		    	panelView.setLayoutParams(absLayoutparams);
				if (null != contactLoader) {
					FloatPromptDialog loader = contactLoader;
					loader.posX = absLayoutparams.x;
					loader.posY = absLayoutparams.y;
					if (newConfig != null && newConfig.orientation != loader.orientation) {
						loader.orientation = newConfig.orientation;
						loader.updateLayout();
					}
				}
				if (searchShown) {
					positionBelowPanel(searchBgLayout);
					searchBgLayout.setVisibility(View.VISIBLE);
				} else {
					searchBgLayout.setVisibility(View.GONE);
				}
				placeGifView(gifShown, searchShown);
				panelView.setLayoutParams(absLayoutparams);
				
				if(dialog != null){
					LongPressPanelDialog lpDialog = dialog;
					// The anchor uses the clamped x and y, not absLayoutparams.y, which may have
					// been moved down to make room for the search bar.
					lpDialog.anchorX = x + offsetX;
					lpDialog.anchorY = y + offsetY;
					LongPressPanelDialog lp = dialog;
					if (null != newConfig && newConfig.orientation != lp.orientation) {
						lp.orientation = newConfig.orientation; 
						RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) lp.picView
								.getLayoutParams();
						// This is 7dp wider than the content and shifted left by 3.5dp, so it
						// overhangs 3.5dp on each side.
						picParams.width = lp.contentWidth + DensityUtils.dip2px(lp.getContext(), 7.0F);
						picParams.leftMargin = lp.anchorX - DensityUtils.dip2px(lp.getContext(), 3.5F);
						if(lp.orientation == Configuration.ORIENTATION_PORTRAIT){
							picParams.topMargin = lp.anchorY - lp.picView.getHeight() + DensityUtils.dip2px(lp.getContext(), 34.0F);
						}else{
							picParams.topMargin = lp.anchorY - DensityUtils.dip2px(lp.getContext(), 14.0F);
						}
						lp.picView.setLayoutParams(picParams);
						lp.picView.invalidate();
						RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) lp.iconView
								.getLayoutParams();
						iconParams.leftMargin = lp.anchorX;
						lp.iconView.setLayoutParams(iconParams);
						lp.iconView.invalidate();
						RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) lp.buttonView.getLayoutParams();
						buttonParams.leftMargin = lp.anchorX;
						buttonParams.topMargin = lp.anchorY;
					}
				}
			}
		}
	}

	static void rescheduleDelayedTask(EasyTouchService service) {
		// Removing first keeps at most one pending 102. Each call pushes it back to 2 seconds from
		// now.
		service.handler.removeMessages(102);
		service.handler.sendEmptyMessageDelayed(102, 2000L);
	}

	static void setFloatButtonNotFocusable(EasyTouchService service) {
		if (service.floatButton != null) {
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.floatButton.getLayoutParams();
			// FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL
			layoutParams.flags = 40;
			((WindowManager) service.getApplicationContext().getSystemService("window"))
					.updateViewLayout(service.floatButton, layoutParams);
		}
	}

	static String getRegistrationId(EasyTouchService service) {
		// This returns an empty string when no id has been stored.
		return service.getSharedPreferences(ClientMainActivity.class.getSimpleName(), 0).getString("regid", "");
	}

	static void markFavorAdded(EasyTouchService service) {
		// The flag is written before the broadcast, so receivers already read it as true.
		PreferenceHelper.putBoolean("AddETFavor", true);
		service.sendBroadcast(new Intent(ACTION_BEGIN_INIT_CONTACT_PANEL));
	}

	static void toggleScreenLight(EasyTouchService service) {
		// When the light is already on, this only broadcasts ExitApp. The on flag is not cleared
		// here.
		if (!service.isScreenLightActivityTop()) {
			Intent intent = new Intent(service.getApplicationContext(), ScreenLightActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setAction("ExitApp");
			service.getApplicationContext().sendBroadcast(intent);
		}
	}

	static void showSubPanelDirect(EasyTouchService service, int panelId, int position, int[] location, View anchor,
			View target) {
		service.animateReveal(panelId, false, position, location, anchor, target);
	}

	static void fillRecommendApps(EasyTouchService service, ArrayList<RecommendApp> apps) {
		if (service.panelView.findViewById(R.id.lay_app_recommand).getVisibility() == View.VISIBLE
				&& apps != null && apps.size() != 0) {
			int size = apps.size();
			ArrayList<PanelItem> slots = service.panelItems.get(R.id.lay_app_recommand);
			// This assumes the slot list holds at least 8 items. All 8 are cleared before
			// refilling, so slots beyond the number of apps stay blank.
			for (int i = 0; i < 8; i++) {
				TextView slotView = (TextView) slots.get(i).view;
				slotView.setText("");
				slotView.setTag("");
				slotView.setCompoundDrawables(null, null, null, null);
			}
			// 随机挑选推荐应用填入空位
			for (int i = 0; i < 8 && i != size; i++) {
				Random random = new Random();
				TextView slotView = (TextView) slots.get(i).view;
				// The list shrinks by one on every removal, so the bound always equals the
				// remaining count. With 3 apps the bounds are 3, 2, 1. This empties the caller's
				// list of the apps it picks.
				RecommendApp app = apps.remove(random.nextInt(size - i));
				slotView.setText(app.name);
				slotView.setTag(app);
				service.imageLoader.loadImage("http://icons.example:8087/" + app.iconPath,
						new RecommendIconListener(slotView));
			}
		}
	}

	/**
	 * This only touches the favor slot with index 2, using the current pager page and panelIndex.
	 * It returns without change if no such slot exists.
	 */
	static void refreshFavorApps(EasyTouchService service, boolean showTryLuck) {
		if (service.panelView.findViewById(R.id.lay_favor).getVisibility() == View.VISIBLE) {
			PackageManager packageManager = service.getPackageManager();
			Iterator<PanelItem> iterator = service.panelItems.get(R.id.lay_favor).iterator();
			PanelItem item;
			int favorIndex;
			String packageName;
			String activityName;
			AppTag favor;
			ImageView iconView;
			ImageView deleteView;
			TextView nameView;
			// 找到序号为2的收藏位后再处理
			do {
				if (!iterator.hasNext()) {
					return;
				}
				item = iterator.next();
				View itemView = item.view;
				favorIndex = favorAppIndex(item.id);
				// Keys are scoped by pager page and panelIndex. An empty result falls back to the
				// older keys that carry only the slot index.
				String packageKey = "favor_" + service.panelPager.getCurrentItem() + "_" + service.panelIndex + "_"
						+ favorIndex;
				String activityKey = "favor_acname_" + service.panelPager.getCurrentItem() + "_" + service.panelIndex
						+ "_" + favorIndex;
				new StringBuilder("favor_icon_").append(service.panelPager.getCurrentItem()).append("_")
						.append(service.panelIndex).append("_").append(favorIndex);
				packageName = PreferenceHelper.getString(packageKey, "");
				activityName = PreferenceHelper.getString(activityKey, "");
				if (packageName.isEmpty()) {
					packageName = PreferenceHelper.getString("favor_" + favorIndex, "");
				}
				if (activityName.isEmpty()) {
					activityName = PreferenceHelper.getString("favor_acname_" + favorIndex, "");
				}
				favor = new AppTag();
				favor.position = favorIndex;
				favor.packageName = packageName;
				favor.className = activityName;
				favor.panel = service.panelPager.getCurrentItem();
				favor.page = service.panelIndex;
				iconView = (ImageView) itemView.findViewById(service.getResources()
						.getIdentifier("iv_app_icon_" + favorIndex, "id", service.getPackageName()));
				deleteView = (ImageView) itemView.findViewById(service.getResources()
						.getIdentifier("btn_app_delete_" + favorIndex, "id", service.getPackageName()));
				nameView = (TextView) itemView.findViewById(service.getResources()
						.getIdentifier("tv_app_name_" + favorIndex, "id", service.getPackageName()));
			} while (favorIndex != 2);
			if (showTryLuck) {
				deleteView.setVisibility(View.GONE);
				Drawable drawable = service.getResources().getDrawable(R.drawable.app_tryluck);
				drawable.setBounds(0, 0, ThemeManager.dpToPx(service.getApplicationContext(), 48.0F),
						ThemeManager.dpToPx(service.getApplicationContext(), 48.0F));
				iconView.setImageDrawable(drawable);
				favor.label = service.getString(R.string.str_try_luck);
				nameView.setText(favor.label);
				// The try-luck slot is marked by this package name instead of a real package, with
				// no icon lookup.
				favor.packageName = "appRecommend";
				item.view.setTag(favor);
			} else {
				Drawable icon = null;
				loadIcon: {
					// This clears the slot and saves empty values when the package has no launch
					// intent or its info can't be loaded. A slot whose stored package is already
					// empty skips this block.
					if (!packageName.equals("")) {
						if (packageManager.getLaunchIntentForPackage(packageName) != null) {
							try {
								String label;
								if (TextUtils.isEmpty(favor.className)) {
									ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
									icon = applicationInfo.loadIcon(packageManager);
									label = applicationInfo.loadLabel(packageManager).toString();
								} else {
									ActivityInfo activityInfo = packageManager
											.getActivityInfo(new ComponentName(packageName, activityName), 0);
									icon = activityInfo.loadIcon(packageManager);
									label = activityInfo.loadLabel(packageManager).toString();
								}
								favor.icon = icon;
								favor.label = label;
								break loadIcon;
							} catch (Exception e) {
								Logger.logException(logTag, e);
								e.printStackTrace();
							}
						}
						// 应用已不可用，清空该收藏位
						favor.packageName = "";
						favor.icon = null;
						favor.label = null;
						AssistiveTouchLogic.saveFavoriteSlot(service.getApplicationContext(), favor.panel, favor.page,
								favorIndex, "", "");
						packageName = "";
						icon = null;
					}
				}
				if (!packageName.equals("")) {
					nameView.setText(favor.label);
					ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
					layoutParams.height = ThemeManager.dpToPx(service, 48.0F);
					layoutParams.width = ThemeManager.dpToPx(service, 48.0F);
					Bitmap bitmap = BitmapUtils.getRoundedBitmap(service, BitmapUtils.drawableToBitmap(icon));
					iconView.setLayoutParams(layoutParams);
					iconView.setImageBitmap(bitmap);
				} else {
					nameView.setText("");
					service.resourceLoader.applyDrawable(iconView, service.getApplicationContext(), "drawable",
							"selector_ic_favor_null", 1);
				}
				item.view.setTag(favor);
			}
			item.view.setTag(favor);
		}
	}

	static void toggleScreenLightButton(EasyTouchService service, View view) {
		if (!service.isScreenLightActivityTop()) {
			Intent intent = new Intent(service.getApplicationContext(), ScreenLightActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
			view.setSelected(true);
		} else {
			Intent intent = new Intent();
			intent.setAction("ExitApp");
			service.getApplicationContext().sendBroadcast(intent);
			view.setSelected(false);
		}
	}

	static void updateCustomPanelClock(EasyTouchService service) {
		// This runs only while the custom panel is current and has items. The time is formatted
		// fresh on every call.
		if (service.currentPanelId == R.id.lay_main_custom
				&& service.panelItems.get(R.id.lay_main_custom) != null
				&& service.panelItems.get(R.id.lay_main_custom).size() > 0) {
			for (PanelItem item : service.panelItems.get(R.id.lay_main_custom)) {
				QuickAction tag = (QuickAction) item.view.getTag();
				// 类型3为时间项
				if (tag != null && tag.position == 3) {
					String time = new SimpleDateFormat("HH:mm").format(new Date());
					((TextView) item.view.findViewById(R.id.label_time)).setText(time);
				}
			}
		}
	}

	static void reloadPanelAsync(EasyTouchService service, boolean force) {
		// The panel is hidden before the reload thread starts.
		service.hidePanel(false);
		new PanelReloadThread(service, force).start();
	}

	/**
	 * -1 marks "nothing selected" for all three indexes.
	 */
	private static void resetSelectedIndexes() {
		favorSelectedMode = -1;
		favorSelectedIndex = -1;
		selectedIndex = -1;
	}

    // Maps a favourite-app slot view id to its 1-based slot number, or 0 if unknown.
    private static int favorAppIndex(int id) {
        switch (id) {
        case R.id.favor_app_1:
            return 1;
        case R.id.favor_app_2:
            return 2;
        case R.id.favor_app_3:
            return 3;
        case R.id.favor_app_4:
            return 4;
        case R.id.favor_app_5:
            return 5;
        case R.id.favor_app_6:
            return 6;
        case R.id.favor_app_7:
            return 7;
        case R.id.favor_app_8:
            return 8;
        default:
            return 0;
        }
    }

    private void loadApps() {
        new Thread() {
            @Override
            public final void run() {
                appListLoaded = false;
                // While loading, other readers see appListLoaded false and bubbleItems null. If
                // the query below returns null, both stay that way.
                if (bubbleItems != null && !bubbleItems.isEmpty()) {
                    bubbleItems.clear();
                }
                bubbleItems = null;
                final List<ResolveInfo> queryIntentActivities = InstalledAppsProvider.queryLauncherApps(getApplicationContext());
                if (queryIntentActivities != null) {
                    try {
                        // Sort by the first character of each app's label.
                        Collections.sort(queryIntentActivities, new Comparator<ResolveInfo>() {
                            // The whole sort shares one PackageManager instead of fetching it on
                            // every comparison.
                            PackageManager packageManager = getPackageManager();

                            private int compareByLabel(ResolveInfo ri1, ResolveInfo ri2) {
                                // If a label cannot be read or is empty, its character stays '\0',
                                // so that app sorts ahead of all others.
                                char c1 = '\0';
                                char c2 = '\0';
                                try {
                                    c1 = ri1.loadLabel(packageManager).charAt(0);
                                } catch (Exception e1) {
                                    Logger.logException(logTag, e1);
                                }
                                try {
                                    c2 = ri2.loadLabel(packageManager).charAt(0);
                                } catch (Exception e2) {
                                    Logger.logException(logTag, e2);
                                }
                                // Both chars lie in 0..65535, so their difference fits in an int
                                // without overflow. Labels with the same first character compare
                                // as equal.
                                return c1 - c2;
                            }

                            @Override
                            public final int compare(ResolveInfo ri1, ResolveInfo ri2) {
                                return compareByLabel(ri1, ri2);
                            }
                        });
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    ArrayList<AppInfo> array = new ArrayList<>();
                    final PackageManager packageManager = getPackageManager();
                    // the apps hidden in AppLauncherChooseActivity stay out of the list
                    ArrayList<ComponentName> hidden = AssistiveTouchLogic.getHiddenAppLaunchers(getApplicationContext());
                    Iterator<ResolveInfo> itr = queryIntentActivities.iterator();
                    while (itr.hasNext()) {
                        ResolveInfo resolveInfo = itr.next();
                        if (hidden.contains(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name))) {
                            continue;
                        }
                        AppInfo appInfo = new AppInfo();
                        appInfo.resolveInfo = resolveInfo;
                        // The label is trimmed, so leading spaces do not affect the pinyin keys or
                        // the shown name.
                        String name = resolveInfo.loadLabel(packageManager).toString().trim();
                        appInfo.title = name;
                        appInfo.pinyin = PinyinConverter.toPinyin(TextConverter.toSimplified(name)).toLowerCase();
                        appInfo.pinyinInitials = PinyinConverter.toInitials(TextConverter.toSimplified(name)).toLowerCase();
                        array.add(appInfo);
                    }
                    // The list is published only once it is fully built, so readers never see a
                    // partly filled list.
                    bubbleItems = array;
                    appListLoaded = true;
                }
            }
        }.start();
    }

    @Override
    public void onClick(final View view) {
        // Each click cancels any pending message 16 and schedules a new one, restarting a
        // 30-second countdown.
        handler.removeMessages(16);
        handler.sendEmptyMessageDelayed(16, 30000L);

        if (Build.VERSION.SDK_INT < 21) {
            handleViewClick(view);
        } else {
            AssistiveTouchLogic.getInstance();
            boolean animOpen = AssistiveTouchLogic.isAnimOpen();
            // Even with a zero delay, the click is handled on a later turn of the handler, not
            // inside onClick.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    handleViewClick(view);
                }
            }, animOpen ? 230L : 0L);
        }
    }

    /**
     * Routes every click in the floating panels by view id. Each branch opens or closes a
     * sub-panel, runs an action, or edits a slot. Branches set isAnimating to decide whether the
     * locked-screen overlay is briefly hidden at the end.
     */
    private void handleViewClick(View v) {
        // Every click starts with isAnimating true. Each branch then clears it or sets it again,
        // and the final check uses whatever value is left: while the screen is locked and
        // isAnimating is true, the BlankActivity overlay is hidden for one second. Branches that
        // never touch the flag, such as the telephone, camera and toolbox buttons and the default
        // favor launch, leave it true.
        isAnimating = true;
        // The label lets the ringer-mode branch leave this whole switch with "break dispatch".
        // Doing so skips the ringmode tracking event but still reaches the screen-locked overlay
        // check at the end of the method.
        dispatch:
        switch (v.getId()) {
            case R.id.lay_setting:
            case R.id.rl_btn_back_setting: // setting panel back up
                // In setting edit or cleaning mode, back only leaves that state. Otherwise it
                // returns to the main custom panel.
                if (hasVisibleSettingDelete() || isCleaning) {
                    setSettingPanelShown(false);
                } else {
                    // Returning to the main custom panel always sets mode 1 with
                    // favorSelectedIndex -1. Returning to the setting or root panel uses mode 2
                    // and keeps the index.
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_setting, R.id.lay_main_custom, true);
                }
                isAnimating = false;
                break;
            case R.id.rl_setting_1:
            case R.id.rl_setting_2:
            case R.id.rl_setting_3:
            case R.id.rl_setting_4:
            case R.id.rl_setting_5:
            case R.id.rl_setting_6:
            case R.id.rl_setting_7:
            case R.id.rl_setting_8:
                int settingId = v.getId();
                // This assumes every setting row id has an entry in itemsById.
                View settingView = itemsById.get(settingId).view;
                SettingItem settingTag = (SettingItem) settingView.getTag();
                // The tag index is 1-based and is passed 0-based; for example, tag index 3 is
                // passed as 2.
                if (!hasVisibleSettingDelete() && !isCleaning) {
                    onPanelItemClicked(false, settingView, settingTag.value,
                            settingTag != null ? settingTag.position - 1 : -1);
                } else {
                    SettingItem editItem = (SettingItem) settingView.getTag();
                    int panelKind = panelAdapter.resolvePanelKind();
                    // In edit state, only items of kind 0 open the setting dialog. Other kinds are
                    // ignored.
                    if (editItem.value == 0) {
                        SettingDialog.showSettingItem(this, panelKind, panelIndex, editItem);
                        hidePanel(true);
                    }
                }
                isAnimating = false;
                break;
            case R.id.btn_set_delete_1:
            case R.id.btn_set_delete_2:
            case R.id.btn_set_delete_3:
            case R.id.btn_set_delete_4:
            case R.id.btn_set_delete_5:
            case R.id.btn_set_delete_6:
            case R.id.btn_set_delete_7:
            case R.id.btn_set_delete_8:
                try {
                    isAnimating = false;
                    // The delete button's parent RelativeLayout id names the setting slot to
                    // remove. A cast failure is logged, not thrown.
                    RelativeLayout settingParent = (RelativeLayout) v.getParent();
                    if (settingParent != null) {
                        clearSettingSlot(settingParent.getId());
                    }
                } catch (Exception e) {
                    Logger.logException(logTag, e);
                    e.printStackTrace();
                }
                break;
            case R.id.lay_root: // root panel back up
            case R.id.rl_btn_back_root:
                favorSelectedMode = 1;
                favorSelectedIndex = -1;
                closeAndShowPanel(R.id.lay_root, R.id.lay_main_custom, true);
                isAnimating = false;
                break;
            case R.id.btn_root_back:
            case R.id.btn_root_menu:
            case R.id.btn_root_screenshot:
            case R.id.btn_root_power:
                onRootButtonClick(v.getId());
                isAnimating = false;
                break;
            case R.id.lay_telephone: // telephone panel back up
            case R.id.rl_btn_back_telephone:
                favorSelectedMode = 1;
                favorSelectedIndex = -1;
                closeAndShowPanel(R.id.lay_telephone, R.id.lay_main_custom, true);
                isAnimating = false;
                break;
            case R.id.btn_telephone_dial:
            case R.id.btn_telephone_sms:
            case R.id.btn_telephone_calls:
            case R.id.btn_telephone_contacts:
                switch (v.getId()) {
                    case R.id.btn_telephone_dial:
                        startDialer();

                        HashMap<String, String> phoneEventInfo1 = new HashMap<String, String>();
                        phoneEventInfo1.put("type", "dial");
                        MobclickAgent.onEvent(getApplicationContext(), "phone_click", phoneEventInfo1);
                        break;
                    case R.id.btn_telephone_sms:
                        startSmsApp();

                        HashMap<String, String> phoneEventInfo2 = new HashMap<String, String>();
                        phoneEventInfo2.put("type", "sms");
                        MobclickAgent.onEvent(getApplicationContext(), "phone_click", phoneEventInfo2);
                        break;
                    case R.id.btn_telephone_calls:
                        startCallLog();

                        HashMap<String, String> phoneEventInfo3 = new HashMap<String, String>();
                        phoneEventInfo3.put("type", "callrecords");
                        MobclickAgent.onEvent(getApplicationContext(), "phone_click", phoneEventInfo3);
                        break;
                    case R.id.btn_telephone_contacts:
                        startContacts();

                        HashMap<String, String> phoneEventInfo4 = new HashMap<String, String>();
                        phoneEventInfo4.put("type", "contacts");
                        MobclickAgent.onEvent(getApplicationContext(), "phone_click", phoneEventInfo4);
                        break;
                    default:
                        break;
                }
                // The panel is hidden after the chosen telephone action and its event. isAnimating
                // stays true.
                hidePanel(true);
                break;
            case R.id.lay_camera_group: // camera panel back up
            case R.id.rl_btn_back_camera_group:
                favorSelectedMode = 1;
                favorSelectedIndex = -1;
                closeAndShowPanel(R.id.lay_camera_group, R.id.lay_main_custom, true);
                isAnimating = false;
                break;
            case R.id.btn_camera_selfie:
            case R.id.btn_camera_video:
            case R.id.btn_camera_photograph:
            case R.id.btn_camera_album:
                int cameraButtonId = v.getId();
                // Camera buttons hide the panel before starting the chosen action, and isAnimating
                // stays true from the start of the method.
                hidePanel(false);
                switch (cameraButtonId) {
                    case R.id.btn_camera_selfie:
                        requestSelfiePermission();

                        HashMap<String, String> cameraEventInfo1 = new HashMap<String, String>();
                        cameraEventInfo1.put("type", "selfshot");
                        MobclickAgent.onEvent(getApplicationContext(), "camera_click", cameraEventInfo1);
                        break;
                    case R.id.btn_camera_video:
                        openVideoCamera();

                        HashMap<String, String> cameraEventInfo2 = new HashMap<String, String>();
                        cameraEventInfo2.put("type", "video");
                        MobclickAgent.onEvent(getApplicationContext(), "camera_click", cameraEventInfo2);
                        break;
                    case R.id.btn_camera_photograph:
                        takePhoto();

                        HashMap<String, String> cameraEventInfo3 = new HashMap<String, String>();
                        cameraEventInfo3.put("type", "photo");
                        MobclickAgent.onEvent(getApplicationContext(), "camera_click", cameraEventInfo3);
                        break;
                    case R.id.btn_camera_album:
                        openGallery();

                        HashMap<String, String> cameraEventInfo4 = new HashMap<String, String>();
                        cameraEventInfo4.put("type", "gallery");
                        MobclickAgent.onEvent(getApplicationContext(), "camera_click", cameraEventInfo4);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.lay_toolbox: // toolbox panel back up
            case R.id.rl_btn_back_toolbox:
                favorSelectedMode = 1;
                favorSelectedIndex = -1;
                closeAndShowPanel(R.id.lay_toolbox, R.id.lay_main_custom, true);
                isAnimating = false;
                break;
            case R.id.btn_toolbox_calculator:
            case R.id.btn_toolbox_flashlight:
            case R.id.btn_toolbox_calendar:
            case R.id.btn_toolbox_alarmclock:
                // Toolbox buttons leave isAnimating true, so the overlay is hidden on a locked
                // screen.
                onToolboxButtonClick(v.getId());
                break;
            case R.id.lay_favor:
            case R.id.rl_btn_back_favor:
                if (hasVisibleFavorContent()) {
                    updateSearchPanel(false);
                } else {
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_favor, R.id.lay_main_custom, true);
                }
                isAnimating = false;
                break;
            case R.id.lay_show_root:
            case R.id.btn_show_root_back:
            case R.id.bt_main_panel_close:
                // Close follows activePanelId: the main custom panel returns to main, 0 hides the
                // panel, and the root panel returns to root with mode 2. Any other value does
                // nothing.
                if (activePanelId == R.id.lay_main_custom) {
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_show_root, R.id.lay_main_custom, true);
                } else if (activePanelId == 0) {
                    hidePanel(true);
                } else if (activePanelId == R.id.lay_root) {
                    favorSelectedMode = 2;
                    closeAndShowPanel(R.id.lay_show_root, R.id.lay_root, true);
                }
                break;
            case R.id.app_recommand_1: // 推荐应用
            case R.id.app_recommand_2:
            case R.id.app_recommand_3:
            case R.id.app_recommand_4:
            case R.id.app_recommand_5:
            case R.id.app_recommand_6:
            case R.id.app_recommand_7:
            case R.id.app_recommand_8:
                openLinkFromTag(v);
                break;
            case R.id.btn_app_delete_1:
            case R.id.btn_app_delete_2:
            case R.id.btn_app_delete_3:
            case R.id.btn_app_delete_4:
            case R.id.btn_app_delete_5:
            case R.id.btn_app_delete_6:
            case R.id.btn_app_delete_7:
            case R.id.btn_app_delete_8:
                try {
                    isAnimating = false;
                    // For app delete buttons, the grandparent LinearLayout id names the slot to
                    // remove.
                    LinearLayout appParent = (LinearLayout) v.getParent().getParent();
                    if (appParent != null) {
                        removeFavorItem(appParent.getId());
                    }
                } catch (Exception e) {
                    Logger.logException(logTag, e);
                    e.printStackTrace();
                }
                break;
            case R.id.lay_volumn:// 音量
            case R.id.btn_back_volumn_layout:
            case R.id.btn_back_volumn:
                // Volume back returns to whichever panel opened volume. Any other activePanelId
                // leaves the panel as it is.
                if (activePanelId == R.id.lay_setting) {
                    favorSelectedMode = 2;
                    closeAndShowPanel(R.id.lay_volumn, R.id.lay_setting, true);
                } else if (activePanelId == R.id.lay_main_custom) {
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_volumn, R.id.lay_main_custom, true);
                }
                isAnimating = false;
                break;
            case R.id.btn_back_screen_lightness_layout:// 亮度
            case R.id.btn_back_screen_lightness:
                // Brightness back follows the same rule as volume.
                if (activePanelId == R.id.lay_setting) {
                    favorSelectedMode = 2;
                    closeAndShowPanel(R.id.lay_screen_lightness, R.id.lay_setting, true);
                } else if (activePanelId == R.id.lay_main_custom) {
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_screen_lightness, R.id.lay_main_custom, true);
                }
                isAnimating = false;
                break;
            case R.id.btn_main_panel_0: // main panel
            case R.id.btn_main_panel_1:
            case R.id.btn_main_panel_2:
            case R.id.btn_main_panel_3:
            case R.id.btn_main_panel_4:
            case R.id.btn_main_panel_5:
            case R.id.btn_main_panel_6:
            case R.id.btn_main_panel_7:
            case R.id.btn_main_panel_8:
            case R.id.btn_contact_panel_0: // contacts
            case R.id.btn_contact_panel_1:
            case R.id.btn_contact_panel_2:
            case R.id.btn_contact_panel_3:
            case R.id.btn_contact_panel_4:
            case R.id.btn_contact_panel_5:
            case R.id.btn_contact_panel_6:
            case R.id.btn_contact_panel_7:
            case R.id.btn_contact_panel_8:
            case R.id.btn_second_panel_0:
            case R.id.btn_second_panel_1:
            case R.id.btn_second_panel_2:
            case R.id.btn_second_panel_3:
            case R.id.btn_second_panel_4:
            case R.id.btn_second_panel_5:
            case R.id.btn_second_panel_6:
            case R.id.btn_second_panel_7:
            case R.id.btn_second_panel_8:
                // While a cleanup animation is running, every main, contact and second panel
                // button is ignored. isAnimating also stays true in that case. accelerating is
                // cleared only in the completion runnables of the accelerate case.
                if (accelerating) {
                    break;
                }
                // All main, contact and second panel buttons reset isAnimating to false here. Only
                // the cases below that set it true again make the locked-screen overlay hide at
                // the end.
                isAnimating = false;
                QuickAction action = (QuickAction) v.getTag();
                int type = action.position;

                // In either edit state, only a blank slot (position 0) reacts, by opening
                // MainPanelDialog to assign it. Clicks on every other position are swallowed.
                if (hasVisibleDeleteButton() || panelAdapter.editMode) {
                    if (type == 0) {
                        MainPanelDialog.showPanel(this, 1, action, panelAdapter.resolvePanelKind());
                        hidePanel(true);
                        isAnimating = true;
                    }
                    break;
                }
                switch (type) {
                    case 0: // blank
                        AnalyticsTracker.trackEvent("mainpanel", "click", "blank");
                        break;
                    case 1: // custom
                        // panelIndex records the slot type of the opened custom, setting or
                        // communication panel. SettingDialog.showSettingItem reads it when an item
                        // is edited in the setting panel.
                        panelIndex = action.type;
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_favor, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "common");

                        HashMap<String, String> eventTypeInfo1 = new HashMap<String, String>();
                        eventTypeInfo1.put("type", "common");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", eventTypeInfo1);
                        break;
                    case 2: // lock screen
                        try {
                            RootActionController.getInstance().lockScreen(this);
                            AnalyticsTracker.trackEvent("mainpanel", "click", "lockscreen");

                            HashMap<String, String> eventTypeInfo2 = new HashMap<String, String>();
                            eventTypeInfo2.put("type", "lockscreen");
                            MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                    eventTypeInfo2);

                            // The argument to hidePanel depends on whether LockScreenAdmin is an
                            // active device admin at this point. Any exception in this case is
                            // logged and swallowed.
                            final DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            final ComponentName lockScreenAdmin = new ComponentName(
                                    getPackageName(), LockScreenAdmin.class.getName());
                            boolean active = policyManager.isAdminActive(lockScreenAdmin);
                            hidePanel(active);
                            isAnimating = true;
                        } catch (Exception e) {
                            Logger.logException(logTag, e);
                        }
                        break;
                    case 3: // show notifications
                        isAnimating = true;
                        boolean sdkOk = true;
                        boolean featrueOk = NotificationHelper
                                .isNotificationAccessEnabled(getApplicationContext());
                        // On API 18 and above, the JBMR2 accessibility service must also be
                        // running. Below 18, sdkOk stays true and only the notification setting
                        // decides.
                        if (Build.VERSION.SDK_INT >= 18) {
                            sdkOk = GuideNotificationDialog.isServiceRunning(this,
                                    "com.calbevex.easytouch.pink.messagenotification.service.NotifyAccessibilityForJBMR2");
                        }

                        if (!(sdkOk && featrueOk)) { // not running
                            hidePanel(false);
                            // The guide dialog opens 50 ms after the panel starts hiding.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GuideNotificationDialog
                                            .showGuide(EasyTouchService.this);
                                }
                            }, 50);

                        } else if (messages != null && messages.size() > 0) {
                            hidePanel(false);
                            NotificationListDialog.showNotificationList(getApplicationContext());
                        } else {
                            // With the feature ready but no cached messages, the system status bar
                            // is expanded instead.
                            expandStatusBar(this);
                            hidePanel(true);

                            HashMap<String, String> eventTypeInfo3 = new HashMap<String, String>();
                            eventTypeInfo3.put("type", "notification");
                            MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                    eventTypeInfo3);
                        }
                        // These two events are tracked on all three notification paths.
                        AnalyticsTracker.trackEvent("mainpanel", "click", "notification");

                        HashMap<String, String> eventTypeInfo = new HashMap<String, String>();
                        eventTypeInfo.put("type", "list");
                        MobclickAgent.onEvent(getApplicationContext(), "notice",
                                eventTypeInfo);
                        break;
                    case 4: // call
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_telephone, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "phone");

                        HashMap<String, String> eventTypeInfo4 = new HashMap<String, String>();
                        eventTypeInfo4.put("type", "phone");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo4);
                        break;
                    case 5: // camera
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_camera_group, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "camera");

                        HashMap<String, String> eventTypeInfo5 = new HashMap<String, String>();
                        eventTypeInfo5.put("type", "camera");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo5);
                        break;
                    case 6: // back
                        HashMap<String, String> eventTypeInfo6 = new HashMap<String, String>();
                        eventTypeInfo6.put("type", "back");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo6);

                        AnalyticsTracker.trackEvent("mainpanel", "click", "backkey");
                        fontPanelHelper.handleBackKey(true, true, action != null ? action.type : -1);
                        // The adapter is refreshed after the back key only on API 21 and above.
                        if (Build.VERSION.SDK_INT > 20) {
                            panelAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 7: // go to home page
                        AnalyticsTracker.trackEvent("mainpanel", "click", "home");

                        HashMap<String, String> eventTypeInfo7 = new HashMap<String, String>();
                        eventTypeInfo7.put("type", "homeclick");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo7);

                        goToHomeScreen();
                        break;
                    case 8: // accelerate
                        try {
                            // accelerating blocks re-entry until the chosen animation's completion
                            // runnable shows the dialog. Until then, the guard above ignores all
                            // panel buttons.
                            if (!accelerating) {
                                accelerating = true;
                                accelerateView = new CleanSuccessDialog(
                                        getApplicationContext());

                                // The window location is passed only to the old and new animation
                                // views. The gif view takes the view alone.
                                int[] location = new int[2];
                                v.getLocationInWindow(location);

                                String appDir = ThemeManager.readFileContent(
                                        getApplicationContext(), ThemeManager
                                                .getCurrentThemePackage(this),
                                        "clean_anim.etjj");
                                // Non-empty content in clean_anim.etjj selects the gif animation.
                                // Otherwise the old view is used when the theme has no clean
                                // animation, its parsed version is 11 or less, and its directory
                                // is not this package. Every other case uses the new view.
                                if (!TextUtils.isEmpty(appDir)) {
                                    cleanAnimGif.startFrom(v, true,
                                            new CleanMasterAnimGifView.AnimationCallback() {
                                                public void onAnimationEnd() {
                                                    showCleanResult();
                                                }
                                            });
                                } else if (!ThemeManager.hasCleanAnim(this, ThemeManager.getCurrentThemePackage(this))
                                        && (ThemeManager.getThemeVersion(ThemeManager.getCurrentThemePackage(getApplicationContext()))) <= 11
                                        && !getPackageName().equals(ThemeManager.getCurrentThemePackage(this))) {
                                    cleanAnimOld.startFrom(v, true, location,
                                            new CleanMasterAnimGifView.AnimationCallback() {
                                                public void onAnimationEnd() {
                                                    showCleanResult();
                                                }
                                            });
                                } else {
                                    // The button stays disabled for the whole new-style animation
                                    // and is enabled again in its completion runnable.
                                    v.setEnabled(false);
                                    cleanAnimNew.startFrom(v, true, location,
                                            new CleanMasterAnimGifView.AnimationCallback() {
                                                public void onAnimationEnd() {
                                                    showCleanResult();
                                                    v.setEnabled(true);
                                                }
                                            });
                                }

                                new AccelerateThread(this).start();

                                isAnimating = false;
                                AnalyticsTracker.trackEvent("mainpanel", "click", "acceleratekey");

                                HashMap<String, String> eventTypeInfo8 = new HashMap<String, String>();
                                eventTypeInfo8.put("type", "accelerate");
                                MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                        eventTypeInfo8);
                            }
                        } catch (Exception e) {
                            Logger.logException(logTag, e);
                            e.getMessage();
                        }
                        break;
                    case 9: // toolbox
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_toolbox, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "toolbox");

                        HashMap<String, String> eventTypeInfo9 = new HashMap<String, String>();
                        eventTypeInfo9.put("type", "toolbox");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo9);
                        break;
                    case 10: // setting
                        panelIndex = action.type;
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_setting, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "setting");

                        HashMap<String, String> eventTypeInfo10 = new HashMap<String, String>();
                        eventTypeInfo10.put("type", "settingclick");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo10);
                        break;
                    case 11: // root
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_root, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "root");

                        HashMap<String, String> eventTypeInfo11 = new HashMap<String, String>();
                        eventTypeInfo11.put("type", "root");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo11);
                        break;
                    case 12: // history
                        // Opening history cancels the running timer task, which stops the periodic
                        // TickTask messages, and opens the recent-apps window.
                        cancelTimerTask();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "history");

                        HashMap<String, String> eventTypeInfo12 = new HashMap<String, String>();
                        eventTypeInfo12.put("type", "recentlyapp");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo12);
                        break;
                    case 13:// app manage
                        RootActionController.getInstance();
                        RootActionController.hideWithAnimation(
                                getApplicationContext());
                        AnalyticsTracker.trackEvent("mainpanel", "click", "applist");

                        HashMap<String, String> eventTypeInfo13 = new HashMap<String, String>();
                        eventTypeInfo13.put("type", "apps");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo13);

                        hidePanel(false);
                        isAnimating = true;
                        break;
                    case 100:// checked app
                        hidePanel(true);
                        // The clean app list dialog opens 300 ms after the panel starts hiding.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CleanListDialog.showCleanAppListDialog(
                                        getApplicationContext(), action);
                            }
                        }, 300);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "checkedapp");
                        break;
                    case 14:// battery manage
                        AnalyticsTracker.trackEvent("mainpanel", "click", "battery");

                        HashMap<String, String> eventTypeInfo14 = new HashMap<String, String>();
                        eventTypeInfo14.put("type", "batteryclick");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo14);

                        SystemIntents.openPowerUsageSettings(getApplicationContext());
                        hidePanel(true);
                        isAnimating = true;
                        break;
                    case 15: // main menu
                        // If ClientMainActivity is alive it is started directly. Otherwise the
                        // splash launches as a MAIN/LAUNCHER intent with REORDER_TO_FRONT.
                        if (CameraUtils.isActivityRunning(getApplicationContext(),
                                ClientMainActivity.class.getName())) {
                            Intent mainIntent = new Intent();
                            mainIntent.setComponent(new ComponentName(getApplicationContext(),
                                    ClientMainActivity.class));
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainIntent);
                        } else {
                            Intent splashIntent = new Intent();
                            splashIntent.setComponent(new ComponentName(getApplicationContext(),
                                    MainSplashActivity.class));
                            splashIntent.setAction(Intent.ACTION_MAIN);
                            splashIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(splashIntent);
                        }
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "mainmenu");

                        HashMap<String, String> eventTypeInfo15 = new HashMap<String, String>();
                        eventTypeInfo15.put("type", "mainmenu");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo15);

                        isAnimating = true;
                        break;
                    case 16: // theme
                        Intent themeIntent = new Intent();
                        themeIntent.setComponent(new ComponentName(getPackageName(),
                                ThemeShopActivity.class.getName()));
                        themeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(themeIntent);
                        // The theme notice flag is cleared only when a network is available. The
                        // theme shop opens either way.
                        if (ConnectionChecker.isNetworkAvailable(getApplicationContext())) {
                            ThemeManager.getInstance();
                            ThemeManager.setThemeNotice(getApplicationContext(), false);
                        }
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "theme");

                        HashMap<String, String> eventTypeInfo16 = new HashMap<String, String>();
                        eventTypeInfo16.put("type", "theme");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo16);

                        isAnimating = true;
                        break;
                    case 200:
                        // Any pending communication state is cleared before the communication
                        // panel opens.
                        if (communicationPanel != null && communicationPanel.pending) {
                            communicationPanel.pending = false;
                        }
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        panelIndex = action.type;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_communication, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "checkedcontacts");

                        HashMap<String, String> eventTypeInfo17 = new HashMap<String, String>();
                        eventTypeInfo17.put("type", "contacts");
                        MobclickAgent.onEvent(getApplicationContext(), "contacts_panel",
                                eventTypeInfo17);
                        break;
                    case 401: // contact
                        hidePanel(false);
                        startContacts();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "contacts");

                        HashMap<String, String> eventTypeInfo18 = new HashMap<String, String>();
                        eventTypeInfo18.put("type", "contacts");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo18);

                        isAnimating = true;
                        break;
                    case 402: // dial
                        startDialer();
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "dial");

                        HashMap<String, String> eventTypeInfo19 = new HashMap<String, String>();
                        eventTypeInfo19.put("type", "dial");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo19);

                        isAnimating = true;
                        break;
                    case 403: // sms
                        startSmsApp();
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "sms");

                        HashMap<String, String> eventTypeInfo20 = new HashMap<String, String>();
                        eventTypeInfo20.put("type", "sms");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo20);

                        isAnimating = true;
                        break;
                    case 404: // call
                        startCallLog();
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "callrecords");

                        HashMap<String, String> eventTypeInfo21 = new HashMap<String, String>();
                        eventTypeInfo21.put("type", "callrecords");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo21);

                        isAnimating = true;
                        break;
                    case 501: // galley
                        openGallery();
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "gallery");

                        HashMap<String, String> eventTypeInfo22 = new HashMap<String, String>();
                        eventTypeInfo22.put("type", "gallery");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo22);

                        isAnimating = true;
                        break;
                    case 502: // video
                        hidePanel(false);
                        openVideoCamera();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "video");

                        HashMap<String, String> eventTypeInfo23 = new HashMap<String, String>();
                        eventTypeInfo23.put("type", "video");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo23);

                        isAnimating = true;
                        break;
                    case 503: // selfie
                        hidePanel(false);
                        requestSelfiePermission();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "selfshot");

                        HashMap<String, String> eventTypeInfo24 = new HashMap<String, String>();
                        eventTypeInfo24.put("type", "selfshot");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo24);

                        isAnimating = true;
                        break;
                    case 504: // photo
                        hidePanel(false);
                        takePhoto();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "photo");

                        HashMap<String, String> eventTypeInfo25 = new HashMap<String, String>();
                        eventTypeInfo25.put("type", "photo");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo25);

                        isAnimating = true;
                        break;
                    case 901: // alarm
                        openAlarmClock();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "alarm");

                        HashMap<String, String> eventTypeInfo26 = new HashMap<String, String>();
                        eventTypeInfo26.put("type", "alarm");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo26);

                        isAnimating = true;
                        break;
                    case 902: // flashlight
                        // Clicks within 500 ms of lastFlashlightClickTime are ignored. Such clicks
                        // toggle nothing and track nothing.
                        if (System.currentTimeMillis() - lastFlashlightClickTime > 500L) {
                            enableFlashlight(itemsById.get(Integer.valueOf(v.getId())).view);
                            AnalyticsTracker.trackEvent("mainpanel", "click", "flashlight");

                            HashMap<String, String> eventTypeInfo27 = new HashMap<String, String>();
                            eventTypeInfo27.put("type", "flashlight");
                            MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                    eventTypeInfo27);
                        }
                        break;
                    case 903: // calendar
                        openCalendar();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "calendar");

                        HashMap<String, String> eventTypeInfo28 = new HashMap<String, String>();
                        eventTypeInfo28.put("type", "calendar");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo28);

                        isAnimating = true;
                        break;
                    case 904: // calculator
                        openCalculator();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "calculator");

                        HashMap<String, String> eventTypeInfo29 = new HashMap<String, String>();
                        eventTypeInfo29.put("type", "calculator");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo29);

                        isAnimating = true;
                        break;
                    // The brightness panel opens only when requestWritePermission returns false.
                    // Otherwise the click only goes through that permission path.
                    case 1001:// display
                        if (!requestWritePermission(handler)) {
                            favorSelectedMode = 1;
                            selectedIndex = action == null ? -1 : action.type;
                            favorSelectedIndex = -1;
                            closeAndShowPanel(R.id.lay_main_custom, R.id.lay_screen_lightness,
                                    false);
                            AnalyticsTracker.trackEvent("mainpanel", "click", "display");

                            HashMap<String, String> eventTypeInfo30 = new HashMap<String, String>();
                            eventTypeInfo30.put("type", "displayclick");
                            MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                    eventTypeInfo30);
                        }
                        break;
                    case 1002:
                        favorSelectedMode = 1;
                        selectedIndex = action == null ? -1 : action.type;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_volumn, false);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "volume");

                        HashMap<String, String> eventTypeInfo31 = new HashMap<String, String>();
                        eventTypeInfo31.put("type", "volumeclick");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo31);

                        break;
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1009:
                    case 1010:
                    case 1011:
                    case 1012:
                    case 1013:
                        // This assumes every clicked id in this group has an entry in itemsById.
                        View itemView = itemsById.get(v.getId()).view;
                        // The item type passed on is the action position minus 1000. For example,
                        // 1003 becomes 2 here and 3 is passed; 1013 passes 13. 1008 is left out of
                        // this list because the ringer toggle below handles it.
                        type -= 1001;
                        onPanelItemClicked(true, itemView, type + 1, action != null ? action.type : -1);
                        break;
                    case 1101: // root power
                        runRootPower(true, action != null ? action.type : -1);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "rootpower");

                        HashMap<String, String> eventTypeInfo32 = new HashMap<String, String>();
                        eventTypeInfo32.put("type", "rootpower");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo32);
                        break;
                    case 1102:
                        runRootBack(true, action != null ? action.type : -1);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "rootback");

                        HashMap<String, String> eventTypeInfo33 = new HashMap<String, String>();
                        eventTypeInfo33.put("type", "rootback");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo33);
                        break;
                    case 1103: // menu
                        runRootMenu(true, true, action != null ? action.type : -1);
                        AnalyticsTracker.trackEvent("mainpanel", "click", "rootmenu");

                        HashMap<String, String> eventTypeInfo34 = new HashMap<String, String>();
                        eventTypeInfo34.put("type", "menu");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo34);
                        break;
                    case 1104: // root screenshot
                        try {
                            switchRootMode(true, true, action != null ? action.type : -1);
                        } catch (Exception e) {
                            Logger.logException(logTag, e);
                            e.printStackTrace();
                        }
                        AnalyticsTracker.trackEvent("mainpanel", "click", "rootscreenshots");

                        HashMap<String, String> eventTypeInfo35 = new HashMap<String, String>();
                        eventTypeInfo35.put("type", "rootscreenshots");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo35);
                        break;
                    case 1008: // sound / silent
                        ImageView iconIv = (ImageView) v.findViewById(R.id.icon);
                        TextView tipTv = (TextView) v.findViewById(R.id.label);
                        int mode = AssistiveTouchLogic.getRingerMode2(getApplicationContext());

                        // On the one brand matched here under Lollipop, the toggle only moves
                        // between vibrate and normal. Any other mode leaves the ringer unchanged,
                        // but the ringmode event is still tracked.
                        if ("motorola".equalsIgnoreCase(Build.BRAND) && isLollipop()) {
                            switch (mode) {
                                case AudioManager.RINGER_MODE_VIBRATE: // 震动出到正常
                                    AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                            AudioManager.RINGER_MODE_NORMAL);
                                    resourceLoader.applyDrawable(iconIv,
                                            getApplicationContext(), "drawable",
                                            "selector_ic_ringer_normal", 1);
                                    tipTv.setText(R.string.normal);

                                    HashMap<String, String> eventTypeInfo36 = new HashMap<String, String>();
                                    eventTypeInfo36.put("type", "ringmoderinging");
                                    MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                            eventTypeInfo36);

                                    break;
                                case AudioManager.RINGER_MODE_NORMAL: // 正常出到震动
                                    AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                            AudioManager.RINGER_MODE_VIBRATE);
                                    resourceLoader.applyDrawable(iconIv,
                                            getApplicationContext(), "drawable",
                                            "selector_ic_ringer_vibration", 1);
                                    tipTv.setText(R.string.vibration);

                                    HashMap<String, String> eventTypeInfo37 = new HashMap<String, String>();
                                    eventTypeInfo37.put("type", "ringmodevibration");
                                    MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                            eventTypeInfo37);
                                    break;
                            }
                        } else {
                            switch (mode) {
                                case AudioManager.RINGER_MODE_SILENT: { // 静音出到正常
                                    // If requestWritePermission returns true, the ringer is left
                                    // as it is and "break dispatch" skips the ringmode event. Only
                                    // a false return moves silent to normal.
                                    if (!requestWritePermission(handler)) {
                                        AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                                AudioManager.RINGER_MODE_NORMAL);
                                        resourceLoader.applyDrawable(iconIv,
                                                getApplicationContext(), "drawable",
                                                "selector_ic_ringer_normal", 1);
                                        tipTv.setText(R.string.normal);

                                        HashMap<String, String> eventTypeInfo38 = new HashMap<String, String>();
                                        eventTypeInfo38.put("type", "ringmoderinging");
                                        MobclickAgent.onEvent(getApplicationContext(),
                                                "mainpanel_click", eventTypeInfo38);
                                        break;
                                    }
                                    break dispatch;
                                }
                                case AudioManager.RINGER_MODE_VIBRATE: { // 震动出到静音
                                    String model = Build.MODEL;
                                    // On the one model matched here, the mode is set to normal
                                    // first and then to silent, so vibrate reaches silent in two
                                    // steps.
                                    if (model != null && model.equals("HTC M8Et")) {
                                        AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                                AudioManager.RINGER_MODE_NORMAL);
                                    }
                                    AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                            AudioManager.RINGER_MODE_SILENT);
                                    resourceLoader.applyDrawable(iconIv,
                                            getApplicationContext(), "drawable",
                                            "selector_ic_ringer_silent", 1);
                                    tipTv.setText(R.string.silent);

                                    HashMap<String, String> eventTypeInfo39 = new HashMap<String, String>();
                                    eventTypeInfo39.put("type", "ringmodesilent");
                                    MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                            eventTypeInfo39);

                                    // This broadcast is sent only after switching to silent, so
                                    // receivers of this action refresh the panel for that state.
                                    sendBroadcast(new Intent(
                                            "com.custom.refresh.panel.message"));
                                    break;
                                }
                                case AudioManager.RINGER_MODE_NORMAL: { // 正常出到震动
                                    AssistiveTouchLogic.setRingerMode(getApplicationContext(),
                                            AudioManager.RINGER_MODE_VIBRATE);
                                    resourceLoader.applyDrawable(iconIv,
                                            getApplicationContext(), "drawable",
                                            "selector_ic_ringer_vibration", 1);
                                    tipTv.setText(R.string.vibration);

                                    HashMap<String, String> eventTypeInfo40 = new HashMap<String, String>();
                                    eventTypeInfo40.put("type", "ringmodevibration");
                                    MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                            eventTypeInfo40);
                                }
                                // This break ends the normal-to-vibrate case. The ringmode event
                                // below is tracked for every mode except the write-permission
                                // exit.
                                break;
                            }
                        }
                        AnalyticsTracker.trackEvent("mainpanel", "click", "ringmode");
                        break;
                    case 17: // screenshot
                        // Screenshot only works on API 21 and above. Below that the click does
                        // nothing, and isAnimating stays false.
                        if (Build.VERSION.SDK_INT >= 21) {
                            // screenshotPending is cleared 2000 ms after the storage permission
                            // is granted. If the callback never runs, the flag stays set.
                            screenshotPending = true;
                            requestStoragePermission(new ScreenCaptureCallback(EasyTouchService.this));

                            dismissPanel(false);
                            AnalyticsTracker.trackEvent("mainpanel", "click", "screenshot");

                            HashMap<String, String> eventTypeInfo41 = new HashMap<String, String>();
                            eventTypeInfo41.put("type", "screenshot_noroot");
                            MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                    eventTypeInfo41);

                            isAnimating = true;
                        }
                        break;
                    case 18: // power
                        try {
                            // Below API 21 this break leaves the inner switch. The broadcast, the
                            // analytics events and isAnimating = true are all skipped.
                            if (Build.VERSION.SDK_INT < 21) {
                                break;
                            }
                            Intent intent = new Intent();
                            // The power broadcast goes out before ensureAccessibilityPower is
                            // called. If either one throws, the exception is logged and the events
                            // are still tracked.
                            intent.setAction(EasyTouchService.ACTION_POWER);
                            getApplicationContext().sendBroadcast(intent);

                            menuHelper.ensureAccessibilityPower();
                        } catch (Exception e) {
                            Logger.logException(logTag, e);
                            e.printStackTrace();
                        }
                        AnalyticsTracker.trackEvent("mainpanel", "click", "power");

                        HashMap<String, String> eventTypeInfo42 = new HashMap<String, String>();
                        eventTypeInfo42.put("type", "power_noroot");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo42);

                        isAnimating = true;
                        break;
                    case 19: // weather
                        // Fine location is requested through PermissionActivity; once it is
                        // granted the weather window opens. The panel is hidden regardless.
                        PermissionActivity.launch(EasyTouchService.this, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                com.calbevex.easytouch.ui350.WeatherCommentActivity.showWeather(getApplicationContext(),
                                        LocationLogic.getLocationNameCode());
                            }

                            @Override
                            public void onDenied() {
                            }
                        }, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, R.drawable.per_gps, R.string.dialog_info_weather, R.string.weather_request_permission_tip);

                        AnalyticsTracker.trackEvent("mainpanel", "click", "weather");

                        HashMap<String, String> eventTypeInfo43 = new HashMap<String, String>();
                        eventTypeInfo43.put("type", "weather");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", eventTypeInfo43);

                        isAnimating = true;
                        hidePanel(true);
                        break;
                    case 20: // system recent task
                        // isAnimating stays false here, so the locked-screen overlay is not
                        // hidden.
                        ensureAccessibilityService();
                        AnalyticsTracker.trackEvent("mainpanel", "click", "systemrecenttask");
                        break;
                    case 101: // shortcut
                        MainPanelLogic.getInstance();
                        String shortcutData = MainPanelLogic.getIntentName(
                                panelAdapter.resolvePanelKind() + "_" + action.type);
                        if (shortcutData != null && !shortcutData.isEmpty()) {
                            // The stored value holds an intent URI followed by "_easytouch_" and
                            // further data. Only the part before the first separator is parsed.
                            // split always returns at least one element, so index 0 exists.
                            String uriStr = shortcutData.split("_easytouch_")[0];
                            if (uriStr != null) {
                                try {
                                    // If parsing or launching fails, the exception is logged and
                                    // an invalid-shortcut message is posted through handler. The
                                    // panel is still hidden and the events are still tracked.
                                    Intent intent = Intent.parseUri(uriStr, 0);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                } catch (Exception e) {
                                    Logger.logException(logTag, e);
                                    e.getMessage();
                                    e.printStackTrace();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CustomMessageDialog
                                                    .showAddMessage(
                                                            getApplicationContext(),
                                                            null,
                                                            getApplicationContext()
                                                                    .getString(
                                                                            R.string.invalid_shortcut));
                                        }
                                    });
                                }
                            }
                        }

                        AnalyticsTracker.trackEvent("mainpanel", "click", "shortcutselect");

                        HashMap<String, String> eventTypeInfo44 = new HashMap<String, String>();
                        eventTypeInfo44.put("type", "shortcut");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click",
                                eventTypeInfo44);

                        isAnimating = true;
                        hidePanel(true);
                        break;
                }

                break;
            case R.id.lay_playgif:
            case R.id.wv_playgif:
                // A second click while gifPlaying is set returns at once. This flag is never
                // cleared in this method.
                if (gifPlaying) {
                    return;
                }
                gifPlaying = true;
                // The click stat is sent on a separate thread, and only when a network is
                // available. Any failure there is logged and does not affect the rest of this
                // branch.
                if (ConnectionChecker.isNetworkAvailable(this)) {
                    new Thread() {
                        public void run() {
                            try {
                                ThemeManager.getInstance();
                                Context context = getApplicationContext();
                                ThemeManager.getInstance();
                                ThemeManager.reportPushMessage(context, ThemeManager.getMascotId(), "click");
                            } catch (Exception e) {
                                MobclickAgent.reportError(
                                        getApplicationContext(), e);
                                e.printStackTrace();
                                Logger.logException(logTag, e);
                            }
                        }
                    }.start();
                }
                // With no stored mascot JSON, the panel is hidden, the push flags are cleared and
                // the method returns, so no dialog opens and the overlay check is skipped.
                String mascotJson = PreferenceHelper.getString("mascot_json", "");
                if (TextUtils.isEmpty(mascotJson)) {
                    hidePanel(false);
                    PreferenceHelper.putBoolean("HavePushMsg", false);
                    PreferenceHelper.putInt("PlayGifTime", 0);
                    return;
                }
                // The promotion dialog is built and shown 200 ms after the click. The dismiss
                // listener is attached after show().
                handler.postDelayed(new Runnable() {
                    public void run() {
                        gifDialog = new PromotionDialog(getApplicationContext(), new MascotBean(getApplicationContext(), mascotJson));
                        gifDialog.show();
                        gifDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public final void onDismiss(DialogInterface dialogInterface) {
                                // The end gif and the pause only happen when favorPending is set
                                // at the moment the dialog is dismissed.
                                if (favorPending) {
                                    favorPending = false;
                                    String endGifPath = PreferenceHelper.getString("endGifPath", "");
                                    setGifSource(endGifPath, 2);
                                    try {
                                        if (gifView != null && gifView.getMovie() != null) {
                                            // The gif is paused 50 ms before its own end so it
                                            // stops on a late frame instead of looping. For
                                            // example, a 1200 ms gif is paused after 1150 ms. A
                                            // gif of 50 ms or less uses a 100 ms delay instead.
                                            int duration = gifView.getMovie().duration() - 50;
                                            handler.postDelayed(new Runnable() {
                                                public final void run() {
                                                    gifView.setPaused(true);
                                                    gifView.setMovie(null);
                                                }
                                            }, duration > 0 ? duration : 100);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.logException(logTag, e);
                                    }
                                }
                            }
                        });
                    }
                }, 200);

                HashMap<String, String> campaignEventInfo = new HashMap<String, String>();
                campaignEventInfo.put("type", "campagin_icon_clk");
                MobclickAgent.onEvent(getApplicationContext(), "campaign_push", campaignEventInfo);

                PreferenceHelper.putBoolean("HavePushMsg", false);
                PreferenceHelper.putInt("PlayGifTime", 0);
                break;
            case R.id.lay_search_ripple:
            case R.id.iv_search_add: // open search
                boolean hasShown = PreferenceHelper.getBoolean("searchHaveShown", false);
                if (hasShown) {
                    // Once searchHaveShown is set, any open edit, cleaning, favor or
                    // pending-communication state is closed first. If closeOpenPanel reports that
                    // it closed something, the method returns without opening search.
                    if ((communicationPanel != null && communicationPanel.pending)
                            || hasVisibleDeleteButton() // visable delete button
                            || panelAdapter.editMode // edit mode
                            || hasVisibleSettingDelete()// settings edit mode
                            || isCleaning
                            || (currentPanelId == R.id.lay_favor && hasVisibleFavorContent())) {
                        boolean closed = closeOpenPanel();
                        if (!closed) {
                            Intent intent = new Intent(getApplicationContext(), SearchWebViewActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            hidePanel(false);

                            HashMap<String, String> searchEventInfo1 = new HashMap<String, String>();
                            searchEventInfo1.put("type", "click");
                            MobclickAgent.onEvent(getApplicationContext(), "search_box",
                                    searchEventInfo1);
                        } else {
                            return;
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SearchWebViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        hidePanel(false);

                        HashMap<String, String> searchEventInfo2 = new HashMap<String, String>();
                        searchEventInfo2.put("type", "click");
                        MobclickAgent.onEvent(getApplicationContext(), "search_box", searchEventInfo2);
                    }
                } else {
                    // Before search has been shown, the click instead opens an item panel for the
                    // active state: 1 for panel edit, 2 for setting edit or cleaning, 3 for favor,
                    // 4 for pending communication. If none of these apply, nothing happens.
                    if (hasVisibleDeleteButton() //
                            || panelAdapter.editMode) {
                        showItemPanel(1);
                    } else if (hasVisibleSettingDelete() // settings edit mode
                            || isCleaning) {
                        showItemPanel(2);
                    } else if (hasVisibleFavorContent()) {
                        showItemPanel(3);
                    } else if (communicationPanel != null && communicationPanel.pending) {
                        showItemPanel(4);
                    }

                }

                break;
            default:
                // Any id not matched above is treated as a favor item.
                launchFavorItem(v.getId());

                break;
        }

        // This runs only when the switch ends normally. The early returns in the gif and search
        // branches skip it. When the screen is locked and isAnimating is still true, the overlay
        // is hidden now and shown again 1000 ms later.
        if (RootActionController.getInstance().isScreenLocked(getApplicationContext())
                && isAnimating) {
            BlankActivity.setOverlayVisible(getApplicationContext(), false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BlankActivity.setOverlayVisible(getApplicationContext(), true);
                }
            }, 1000);
        }
    }

    /**
     * Handles long presses on the panel items.
     *
     * @param v
     */
    @Override
    public boolean onLongClick(View v) {
        // Every long press pushes message 16 back to 30 seconds from now. Removing it first keeps
        // only one copy pending, so repeated long presses never queue several.
        handler.removeMessages(16);
        handler.sendEmptyMessageDelayed(16, 30000L);
        switch (v.getId()) {
            case R.id.lay_setting:
            case R.id.rl_btn_back_setting:
                // Opens the setting panel only while no setting delete button is visible and no
                // cleaning is in progress.
                if (!hasVisibleSettingDelete())
                    if (!isCleaning)
                        setSettingPanelShown(true);
                return true;
            case R.id.lay_favor:
            case R.id.rl_btn_back_favor:
                if (!hasVisibleFavorContent())
                    updateSearchPanel(true);
                return true;
            case R.id.lay_search_ripple:
                // On the main custom panel, outside delete and edit mode, a long press on the
                // search ripple only restarts the idle timer.
                if (currentPanelId == R.id.lay_main_custom) {
                    View mainCustomQa = panelView.findViewById(R.id.lay_main_custom);
                    if (mainCustomQa != null && mainCustomQa.isShown() && !hasVisibleDeleteButton() && !panelAdapter.editMode) {
                        resetIdleTimer();
                        return true;
                    }
                }
                if (currentPanelId == R.id.lay_setting) {
                    View settingQa = panelView.findViewById(R.id.lay_setting);
                    if (settingQa != null && settingQa.isShown() && !hasVisibleSettingDelete() && !isCleaning) {
                        setSettingPanelShown(true);
                        return true;
                    }
                }
                if (currentPanelId == R.id.lay_favor) {
                    View favQa = panelView.findViewById(R.id.lay_favor);
                    if (favQa != null && favQa.isShown() && !hasVisibleFavorContent()) {
                        updateSearchPanel(true);
                        return true;
                    }
                }
                // Reached when no branch above matched; the long press is still consumed.
                return true;
            //logic for long pressing a setting item
            case R.id.rl_setting_1:
            case R.id.rl_setting_2:
            case R.id.rl_setting_3:
            case R.id.rl_setting_4:
            case R.id.rl_setting_5:
            case R.id.rl_setting_6:
            case R.id.rl_setting_7:
            case R.id.rl_setting_8:
                int id = v.getId();
                if (currentPanelId == R.id.lay_setting) {
                    View settingQa = panelView.findViewById(R.id.lay_setting);
                    // While delete buttons are visible or cleaning is in progress on the setting
                    // panel, a long press on a setting item is swallowed.
                    if (settingQa != null && settingQa.isShown() && hasVisibleSettingDelete()) {
                        return true;
                    }
                    if (settingQa != null && settingQa.isShown() && isCleaning) {
                        return true;
                    }
                }
                // Precondition: every rl_setting_N view must be registered in itemsById, and its
                // tag must be a SettingItem. The registered PanelItem's view is used rather than v
                // itself.
                View target = itemsById.get(id).view;
                final SettingItem item = (SettingItem) target.getTag();
                runQuickSetting(false, item.value);
                int pos = item.value;
                // The background clearing and message 101 below apply only on Lollipop and later.
                // On older versions only the quick setting runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (currentPanelId == R.id.lay_setting) {
                        // clear the item's background
                        switch (pos) {
                            case 1:
                            case 4:
                            case 5:
                            case 7:
                            case 8:
                            case 9:
                            case 11:
                            case 12:
                            case 13:
                                target.setBackgroundDrawable(null);
                                break;
                        }
                    }
                    else if (currentPanelId == R.id.lay_main_custom) {
                        handler.sendEmptyMessage(101);
                    }
                }
                // When the screen is locked, BlankActivity is launched first. After one second the
                // keyguard is re-enabled, but only if the screen still reports locked. The check
                // is repeated inside the runnable because the lock state can change during that
                // second.
                if (RootActionController.getInstance().isScreenLocked(getApplicationContext())) {
                    BlankActivity.launch(getApplicationContext(), false);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (RootActionController.getInstance().isScreenLocked(getApplicationContext())) {
                                ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                                        .newKeyguardLock("Lock").reenableKeyguard();
                            }
                        }
                    }, 1000L);
                }
                return true;
            case R.id.btn_main_panel_0:
            case R.id.btn_main_panel_1:
            case R.id.btn_main_panel_2:
            case R.id.btn_main_panel_3:
            case R.id.btn_main_panel_4:
            case R.id.btn_main_panel_5:
            case R.id.btn_main_panel_6:
            case R.id.btn_main_panel_7:
            case R.id.btn_main_panel_8:
            case R.id.btn_contact_panel_0:
            case R.id.btn_contact_panel_1:
            case R.id.btn_contact_panel_2:
            case R.id.btn_contact_panel_3:
            case R.id.btn_contact_panel_4:
            case R.id.btn_contact_panel_5:
            case R.id.btn_contact_panel_6:
            case R.id.btn_contact_panel_7:
            case R.id.btn_contact_panel_8:
            case R.id.btn_second_panel_0:
            case R.id.btn_second_panel_1:
            case R.id.btn_second_panel_2:
            case R.id.btn_second_panel_3:
            case R.id.btn_second_panel_4:
            case R.id.btn_second_panel_5:
            case R.id.btn_second_panel_6:
            case R.id.btn_second_panel_7:
            case R.id.btn_second_panel_8:
                // in delete or edit mode a long click does nothing
                if (currentPanelId == R.id.lay_main_custom) {
                    View mainCustomQa = panelView.findViewById(R.id.lay_main_custom);
                    if (mainCustomQa != null && mainCustomQa.isShown() && (hasVisibleDeleteButton() || panelAdapter.editMode)) {
                        return true;
                    }
                }
                // Set before the position switch and cleared only for position 0. Every other
                // position, including ones no case matches, leaves it true, so the locked-screen
                // handling below runs for every long-pressed action except the blank slot.
                isAnimating = true;
                QuickAction quickAction = (QuickAction) v.getTag();
                // The view's tag must be a QuickAction; its position decides the action.
                switch (quickAction.position) {
                    case 0:
                        isAnimating = false;
                        resetIdleTimer();
                        AnalyticsTracker.trackEvent("mainpanel", "longpress", "blank");
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 100:
                    case 101:
                    case 200:
                    case 401:
                    case 402:
                    case 403:
                    case 404:
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                    case 901:
                    case 902:
                    case 903:
                    case 904:
                    case 1101:
                    case 1102:
                    case 1103:
                    case 1104:
                        // These positions have no long-press action of their own. They only
                        // restart the idle timer and record a "blank" long press, and only outside
                        // delete and edit mode.
                        if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                            resetIdleTimer();
                            AnalyticsTracker.trackEvent("mainpanel", "longpress", "blank");
                        }
                        break;
                    // Position 8 opens the app manager and is recorded under "acceleratekey" and
                    // "acceleratelong".
                    case 8:
                        SystemIntents.openAppManager(getApplicationContext());
                        HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                        hidePanel(true);
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "acceleratekey");
                        // Counting
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "acceleratelong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "mainpanel_click", event);
                        }
                        break;
                    // Position 10 opens the system Settings screen.
                    case 10:
                        {
                            Intent intent2 = new Intent(Settings.ACTION_SETTINGS);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                            HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                            hidePanel(true);
                            AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                    "setting");
                            // Counting
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "settinglong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "mainpanel_click", event);
                        }
                        break;
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008:
                    case 1009:
                    case 1010:
                    case 1011:
                    case 1012:
                    case 1013:
                        // Maps main-panel quick-setting positions 1001 to 1013 onto the setting
                        // positions 1 to 13. For example, 1005 becomes 1005 - 1001 + 1 = 5, the
                        // mobile network case. Passing true files the analytics under "mainpanel"
                        // instead of "setting".
                        runQuickSetting(true, quickAction.position - 1001 + 1);
                        break;
                }
                // Same locked-screen handling as the setting items, but skipped when isAnimating
                // is false, which only happens for position 0.
                if (RootActionController.getInstance().isScreenLocked(getApplicationContext()) && isAnimating) {
                    BlankActivity.launch(getApplicationContext(), false);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (RootActionController.getInstance().isScreenLocked(getApplicationContext())) {
                                ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                                        .newKeyguardLock("Lock").reenableKeyguard();
                            }
                        }
                    }, 1000L);
                }
                return true;
            case R.id.app_recommand_1:
            case R.id.app_recommand_2:
            case R.id.app_recommand_3:
            case R.id.app_recommand_4:
            case R.id.app_recommand_5:
            case R.id.app_recommand_6:
            case R.id.app_recommand_7:
            case R.id.app_recommand_8:
                // Recommended app tiles consume the long press and do nothing.
                return true;
            default:
                // Check if any panel items are being edited
                int viewId = v.getId();
                PanelItem fav = itemsById.get(viewId);
                if (fav != null) {
                    AppTag favItemTag = (AppTag) fav.view.getTag();
                    // An empty package name marks an empty slot, checked through its icon. A
                    // filled slot is checked through its delete button. Either way the search
                    // panel is shown only while that view is hidden. The view id is resolved by
                    // name from the tag index; for index 3 the name is "iv_app_icon_3" or
                    // "btn_app_delete_3", so the layout must define ids with exactly these names.
                    if (TextUtils.isEmpty(favItemTag.packageName)) {
                        ImageView icon = (ImageView) fav.view.findViewById(getResources().getIdentifier("iv_app_icon_" + favItemTag.position, "id", getPackageName()));
                        if (!icon.isShown()) {
                            updateSearchPanel(true);
                        }
                    } else {
                        ImageView btnDelete = (ImageView) fav.view.findViewById(getResources().getIdentifier("btn_app_delete_" + favItemTag.position, "id", getPackageName()));
                        if (!btnDelete.isShown()) {
                            updateSearchPanel(true);
                        }
                    }
                }
        }
        // Every path returns true, so a long press is always consumed and never followed by a
        // click on the same view.
        return true;
    }

    /**
     * Handles a long press on quick setting positions 1 to 13. isInMainPanel selects the analytics
     * category, "mainpanel" or "setting". For positions that do not open a settings screen, it
     * also selects the fallback: resetting the idle timer on the main panel, or showing the
     * setting panel otherwise. Any other position does nothing.
     */
    private void runQuickSetting(boolean isInMainPanel, int settingButtonPosition) {
        switch (settingButtonPosition) {
            case 1: // display
                try {
                    Intent intent2 = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                    // A Service has no task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK
                    // when starting an activity from it.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "display");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "displaylong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "display");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "displaylong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            case 2: // volume
                try {
                    // Volume and ring mode (position 8) open the same sound settings screen. Only
                    // their analytics labels differ.
                    SystemIntents.openSoundSettings(getApplicationContext());
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress", "volume");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "volumelong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "volume");
                        // Counting
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "volumelong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            case 3: // rotation
                if (isInMainPanel) {
                    if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                        resetIdleTimer();
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "rotation");
                    }
                } else {
                    if (!hasVisibleSettingDelete() && !isCleaning) {
                        setSettingPanelShown(true);
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "rotation");
                    }
                }
                break;
            case 4: // bluetooth
                try {
                    Intent intent2 = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "bluetooth");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "bluetoothlong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "bluetooth");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "bluetoothlong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            case 5: // mobile network
                // Opens the roaming settings only with airplane mode off and the SIM ready.
                // Otherwise the long press does nothing at all: no fallback, no vibration, no
                // analytics.
                if (!AssistiveTouchLogic.isAirplaneModeOn(getApplication()) && AssistiveTouchLogic.isSimReady(getApplication())) {
                    try {
                        Intent intent2;

                        intent2 = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                        hidePanel(true);
                        HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                        if (isInMainPanel) {

                            // Counting
                            AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                    "mobilenetwork");
                            {
                                HashMap<String, String> event = new HashMap<String, String>();
                                event.put("type", "APNlong");
                                MobclickAgent.onEvent(this.getApplicationContext(), "mainpanel_click", event);
                            }
                        } else {
                            // Counting
                            AnalyticsTracker.trackEvent("setting", "longpress",
                                    "mobilenetwork");
                            {
                                HashMap<String, String> event = new HashMap<String, String>();
                                event.put("type", "APNlong");
                                MobclickAgent.onEvent(this.getApplicationContext(), "setting_click", event);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(logTag, e);
                        e.printStackTrace();
                    }
                }
                break;
            case 6: // wifi
                try {
                    Intent intent2 = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "wifi");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "WiFilong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {

                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "wifi");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "WiFilong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            case 7: // gps
                // Opens location settings only when canChangeSettings allows it. Otherwise it
                // falls back to the same idle handling as positions 12 and 13, with no analytics.
                if (AssistiveTouchLogic.canChangeSettings()) {

                    SystemIntents.openLocationSettings(this.getApplicationContext());
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        AnalyticsTracker.trackEvent("mainpanel", "longpress", "gps");
                        // Counting
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "GPSlong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "gps");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "GPSlong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } else {
                    if (isInMainPanel) {
                        if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                            resetIdleTimer();
                        }
                    } else {
                        if (!hasVisibleSettingDelete()) {
                            if (!isCleaning)
                                setSettingPanelShown(true);
                        }
                    }
                    break;
                }
                break;
            case 8: // ring mode
                try {
                    SystemIntents.openSoundSettings(getApplicationContext());
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "ringmode");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "ringmodelong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "ringmode");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "ringmodelong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            case 9: // airplane
                if (isInMainPanel) {
                    if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                        resetIdleTimer();
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "airplane");

                    }
                } else {
                    if (!hasVisibleSettingDelete() && !isCleaning) {
                        setSettingPanelShown(true);
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "airplane");
                    }
                }
                break;
            case 10: // screen light
                if (isInMainPanel) {
                    if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                        resetIdleTimer();
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "screenlight");
                    }
                } else {
                    if (!hasVisibleSettingDelete() && !isCleaning) {
                        setSettingPanelShown(true);
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "screenlight");
                    }
                }
                break;
            case 11: // auto sync
                try {
                    Intent intent2 = new Intent(Settings.ACTION_SYNC_SETTINGS);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    hidePanel(true);
                    HapticUtils.vibrateIfEnabled(this.getApplicationContext());
                    if (isInMainPanel) {
                        // Counting
                        AnalyticsTracker.trackEvent("mainpanel", "longpress",
                                "autosyn");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "autosynclong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "mainpanel_click", event);
                        }
                    } else {
                        // Counting
                        AnalyticsTracker.trackEvent("setting", "longpress",
                                "autosyn");
                        {
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("type", "autosynclong");
                            MobclickAgent.onEvent(this.getApplicationContext(), "setting_click", event);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                    e.printStackTrace();
                }
                break;
            // Positions 12 and 13 share the idle handling and record no analytics.
            case 12:
            case 13:
                if (isInMainPanel) {
                    if (!hasVisibleDeleteButton() && !panelAdapter.editMode) {
                        resetIdleTimer();
                    }
                } else {
                    if (!hasVisibleSettingDelete()) {
                        if (!isCleaning)
                            setSettingPanelShown(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    private static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Handles one panel item click. The id picks the action and position is the item's 0-based
     * slot. Toggles take their target state from the button's selected flag, not from the system,
     * so the target is always the negation of what the button currently shows. Cases 1, 3 and 8
     * return early when requestWritePermission returns true, which also skips the broadcast at the
     * end. Every other path, including unknown ids, falls through to that broadcast.
     */
    private void onPanelItemClicked(final boolean isMainPanel, final View view,int id, final int position) {
        final View settingItemButtonView;
        // On the secondary panel the button is found by resource name from a 1-based slot, so
        // position 0 maps to btn_setting_1. The container must hold a view with that id for the
        // toggles below to work.
        if(!isMainPanel){
        	settingItemButtonView = view.findViewById(getResources().getIdentifier("btn_setting_" + (position+1), "id", getPackageName()));
        }else{
        	settingItemButtonView = view;
        }
    	switch (id) {
        case 1: { // display
    	    // Nothing is selected or opened unless this returns false. The true path returns and
    	    // sends no broadcast.
    	    if(!requestWritePermission(handler)) {
                if (isMainPanel) {
                    // Mode 1 with favorSelectedIndex -1 means the main panel opened the sub-panel.
                    // Mode 2 means the secondary panel did, and selectedIndex is left as it was.
                    EasyTouchService.favorSelectedMode = 1;
                    EasyTouchService.selectedIndex = position;
                    EasyTouchService.favorSelectedIndex = -1;
                    AnalyticsTracker.trackEvent("mainpanel", "click", "display");
                } else {
                    EasyTouchService.favorSelectedMode = 2;
                    EasyTouchService.favorSelectedIndex = position;
                    AnalyticsTracker.trackEvent("setting", "click", "display");
                }
                closeAndShowPanel(R.id.lay_setting, R.id.lay_screen_lightness, false);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "displayclick");
                MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
                break;
            }
            return;
        }
        case 10: { // screen light
            // This case acts as a toggle. If the activity is not on top it is started; otherwise
            // it is told to exit. The button's selected flag follows whichever happens.
            if(!isScreenLightActivityTop()) {
                settingItemButtonView.setSelected(true);
                hidePanel(true);
                Intent screenLightIntent = new Intent(this,ScreenLightActivity.class);
                // NEW_TASK is required because a Service has no activity task to start into.
                screenLightIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(screenLightIntent);
            }else{
                settingItemButtonView.setSelected(false);
                Intent intent = new Intent();
                intent.setAction("ExitApp");
                sendBroadcast(intent);
                // The refresh broadcast goes out 1 s after the exit broadcast, so panel listeners
                // sync after the exit request has been sent.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.custom.refresh.panel.message");
                        EasyTouchService.this.sendBroadcast(intent);
                    }
                },1000L);
            }

            if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "screenlight");
                HashMap<String,String> map= new HashMap<String,String>();
        		map.put("type", "screenlight");
        		MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "screenlight");
                HashMap<String,String> map= new HashMap<String,String>();
        		map.put("type", "screenlight");
        		MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        	}
        	break;
        }
        case 2: { // volume
            if(isMainPanel){
            	// Same selection bookkeeping as the display case, done before the volume sub-panel
            	// is shown.
            	selectedIndex=position;
            	favorSelectedMode=1;
                favorSelectedIndex=-1;
            	AnalyticsTracker.trackEvent("mainpanel", "click", "volume");
            }else{
            	favorSelectedIndex=position;
            	favorSelectedMode=2;
            	AnalyticsTracker.trackEvent("setting", "click", "volume");
            }
            closeAndShowPanel(R.id.lay_setting, R.id.lay_volumn, false);
            break;
        }
        case 6: { // wifi
            final boolean isWiFiEnabled = settingItemButtonView.isSelected();
            // The flag change is undone only in the posted callback after the toggle thread
            // finishes, so the two calls stay paired across threads.
            updateWindowFlags(true);
            if("MX4".equals(Build.MODEL)){
                try {
                    GuideBlankActivity.launch(getApplicationContext(),-1);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            // The radio is switched off the calling thread. The button update is posted back
            // through handler so view changes run on the handler's thread, not the worker.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AssistiveTouchLogic.setWifiEnabled2(getApplicationContext(), !isWiFiEnabled);
                    // The button is set to the requested state here whatever the toggle call did.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateWindowFlags(false);
                            settingItemButtonView.setSelected(!isWiFiEnabled);
                        }
                    });
                }
            }).start();
            if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "wifi");
        		if(isWiFiEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "WiFion");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "WiFioff");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "wifi");
        		if(isWiFiEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "WiFion");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "WiFioff");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}
        	break;
        }

        case 5: { // mobile data
            // Unlike wifi, the button changes only when the toggle reports success.
            final boolean  isMobileDataEnabled = settingItemButtonView.isSelected();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean success = AssistiveTouchLogic.setMobileDataEnabled(getApplicationContext(), !isMobileDataEnabled);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(success) {
                                settingItemButtonView.setSelected(!isMobileDataEnabled);
                            }else if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.LOLLIPOP){
                                if (AssistiveTouchLogic.isSimReady(getApplicationContext())) {
                                    // Fall back to the system settings screen
                                    if(!AssistiveTouchLogic.isAirplaneModeOn(getApplicationContext())
                                            && SystemIntents.openDataRoamingSettings(getApplicationContext())){
                                        hidePanel(true);
                                    }
                                }
                            }
                        }
                    });
                }
            }).start();

            if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "mobilenetwork");
        		if(isMobileDataEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "APNon");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "APNoff");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "mobilenetwork");
        		if(isMobileDataEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "APNon");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "APNoff");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}

            break;
        }
        case 7: { // gps
            final boolean isGpsEnabled = settingItemButtonView.isSelected();
            // The direct toggle is tried first. The root path and the settings-screen path run
            // only when it returns false.
            if(!AssistiveTouchLogic.setLocationEnabled(getApplicationContext(),isGpsEnabled?false:true)){
                Context applicationContext = getApplicationContext();
                final boolean enableGps = !isGpsEnabled;
                // Switch through the settings binary with root when possible
                if (new File("/system/bin/settings").exists()
                        && (RootChecker.getInstance().isRooted() || RootShell.isRootGranted())) {
                    AssistiveTouchLogic.getInstance();
                    // Any pending state is cleared and the panel hidden before the root command
                    // starts.
                    if (AssistiveTouchLogic.isFirstUseRoot()) {
                        AssistiveTouchLogic.getInstance();
                        AssistiveTouchLogic.markRootUsed();
                        hidePanel(false);
                    }
                    // The root shell call can block, so it runs on its own thread. The result is
                    // applied back through handler and only on success.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean result = RootShell.setGpsEnabled(enableGps);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(result) {
                                        // The button changes only if the root command reports
                                        // success.
                                        view.setSelected(enableGps);
                                    }
                                }
                            });
                        }
                    }).start();
                }else{
                    // Without the settings binary or root, the user is sent to the location
                    // settings screen and the panel is hidden.
                    SystemIntents.openLocationSettings(getApplicationContext());
                    hidePanel(true);
                }
            }else {
                // Direct toggle succeeded, so the button flips at once.
                settingItemButtonView.setSelected(isGpsEnabled?false:true);
            }
        	if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "gps");
        		if(isGpsEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "GPSon");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "GPSoff");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "gps");
        		if(isGpsEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "GPSon");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "GPSoff");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}

            break;
        }
        case 9: { // airplane mode
            final boolean isAirPlaneModeEnabled = settingItemButtonView.isSelected();
            // This runs synchronously, unlike wifi and bluetooth, so success is known before the
            // analytics and fallback below.
            boolean success = AssistiveTouchLogic.setAirplaneMode(getApplicationContext(), isAirPlaneModeEnabled?false:true);
            if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "airplane");
        		if(isAirPlaneModeEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "airplaneon");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "airplaneoff");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "airplane");
        		if(isAirPlaneModeEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "airplaneon");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "airplaneoff");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}
            // The fallback mirrors the GPS one. It differs in that only RootShell.isRootGranted is
            // checked here, not RootChecker.
            if (!success) {
                final boolean desired = isAirPlaneModeEnabled?false:true;
                File settingsFile = new File("/system/bin/settings");
                if (settingsFile.exists() && RootShell.isRootGranted()) {
                    AssistiveTouchLogic.getInstance();
                    if (AssistiveTouchLogic.isFirstUseRoot()) {
                        AssistiveTouchLogic.getInstance();
                        AssistiveTouchLogic.markRootUsed();
                        hidePanel(false);
                    }
                    // The root command runs off the calling thread. The button follows only a
                    // successful result.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean result = RootShell.setAirplaneMode(desired);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(result) {
                                        settingItemButtonView.setSelected(desired);
                                    }
                                }
                            });
                        }
                    }).start();
                } else
                {
                    SystemIntents.openAirplaneModeSettings(getApplicationContext());
                    hidePanel(true);
                }
        	} else {
                settingItemButtonView.setSelected(isAirPlaneModeEnabled?false:true);
            }
            break;
        }
        case 11: { // auto sync
            // Master sync is flipped in place. The button takes the new value directly because the
            // call is synchronous.
            boolean autoSyncEnabled = !AssistiveTouchLogic.isMasterSyncEnabled();
            AssistiveTouchLogic.setMasterSyncEnabled(autoSyncEnabled);
            settingItemButtonView.setSelected(autoSyncEnabled);
        	final boolean isAutoSyncEnabled = autoSyncEnabled;
        	if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "autosyn");
        		if(isAutoSyncEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "autosyncon");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "autosyncoff");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "autosyn");
        		if(isAutoSyncEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "autosyncon");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "autosyncoff");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}
            break;
        }
        case 3: { // rotation
    	    // With no permission prompt needed, rotation is flipped and the button updated
    	    // immediately. Otherwise the method returns without toggling or sending the broadcast.
    	    if(!requestWritePermission(handler)) {
                boolean isOffState = settingItemButtonView.isSelected();
                AssistiveTouchLogic.setAutoRotateEnabled(getApplicationContext(), !isOffState);
                settingItemButtonView.setSelected(isOffState ? false : true);
                if (isMainPanel) {
                    AnalyticsTracker.trackEvent("mainpanel", "click", "rotation");
                    if (isOffState) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "rotationon");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "rotationoff");
                        MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
                    }
                } else {
                    AnalyticsTracker.trackEvent("setting", "click", "rotation");
                    if (isOffState) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "rotationon");
                        MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "rotationoff");
                        MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
                    }
                }
                break;
            }
            return;
        }
        case 4: { // bluetooth
            // The requested state is computed up front and captured, so the posted update uses the
            // same value the worker applied.
            final boolean openBlueTooth = !settingItemButtonView.isSelected();
            // Paired with updateWindowFlags(false) in the posted callback, as in the wifi case.
            updateWindowFlags(true);
            if("MX4".equals(Build.MODEL)){
                try {
                    GuideBlankActivity.launch(getApplicationContext(),-1);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AssistiveTouchLogic.setBluetoothEnabled(openBlueTooth);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateWindowFlags(false);
                            settingItemButtonView.setSelected(openBlueTooth);
                        }
                    });
                }
            }).start();
            if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "bluetooth");
        		if(!openBlueTooth){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "bluetoothon");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "bluetoothoff");
        			MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "bluetooth");
        		if(!openBlueTooth){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "bluetoothon");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "bluetoothoff");
        			MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}
            break;
        }
        case 8: { // ringer mode
            if(!requestWritePermission(handler)){
                TextView label = null;
                ImageView labelImageView = null;
                if(isMainPanel){
                    // Only the main panel has a separate icon view. On the secondary panel
                    // labelImageView stays null and only the label's drawable is changed.
                    label = (TextView)view.findViewById(R.id.label);
                    labelImageView = (ImageView)view.findViewById(R.id.icon);
        			AnalyticsTracker.trackEvent("mainpanel", "click", "ringmode");
        		}else{
        			// The secondary panel needs a SettingItem tag. Its index is used as-is in the
        			// id name, with no +1 as at the top of the method.
        			SettingItem item = (SettingItem)view.getTag();
        			label = (TextView)view.findViewById(getResources().getIdentifier("btn_setting_" + item.position, "id", getPackageName()));
        			AnalyticsTracker.trackEvent("setting", "click", "ringmode");
        		}
                int ringState = AssistiveTouchLogic.getRingerMode2(getApplicationContext());

                // On this brand with Lollipop or later, the cycle is only normal and vibrate. A
                // silent starting state matches no case, so nothing is changed and no label is
                // updated.
                if ("motorola".equalsIgnoreCase(Build.BRAND) && isLollipop()) {
                    switch (ringState) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            AssistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_VIBRATE);
                            if (isMainPanel) {
                                resourceLoader.applyDrawable(labelImageView, getApplicationContext(), "drawable", "selector_ic_ringer_vibration",
                                        1);
                            } else {
                                resourceLoader.applyDrawable(label, getApplicationContext(), "drawable", "selector_ic_ringer_vibration");
                            }
                            label.setText(R.string.vibration);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "ringmodevibration");
                            MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            AssistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_NORMAL);
                            if (isMainPanel) {
                                resourceLoader.applyDrawable(labelImageView, getApplicationContext(), "drawable", "selector_ic_ringer_normal", 1);
                            } else {
                                resourceLoader.applyDrawable(label, getApplicationContext(), "drawable", "selector_ic_ringer_normal");
                            }
                            label.setText(R.string.normal);
                            HashMap<String, String> map2 = new HashMap<String, String>();
                            map2.put("type", "ringmoderinging");
                            MobclickAgent.onEvent(getApplicationContext(), "setting_click", map2);
                            break;
                    }
                } else {
                    // The default cycle is silent to normal to vibrate to silent. Each step sets
                    // the mode, then the icon, then the label, then logs.
                    switch (ringState) {
                        case AudioManager.RINGER_MODE_SILENT:
                            AssistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_NORMAL);
                            if (isMainPanel) {
                                resourceLoader.applyDrawable(labelImageView, getApplicationContext(), "drawable", "selector_ic_ringer_normal", 1);
                            } else {
                                resourceLoader.applyDrawable(label, getApplicationContext(), "drawable", "selector_ic_ringer_normal");
                            }
                            label.setText(R.string.normal);
                            HashMap<String, String> map2 = new HashMap<String, String>();
                            map2.put("type", "ringmoderinging");
                            MobclickAgent.onEvent(getApplicationContext(), "setting_click", map2);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            String model = Build.MODEL;
                            if (model != null && model.equals("HTC M8Et")) {
                                // HTC M8Et: switch to normal mode before going silent
                                AssistiveTouchLogic.setRingerMode(getApplicationContext(), 2);
                            }
                            // Only this step also broadcasts a panel refresh, so panel listeners
                            // resync after entering silent.
                            AssistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_SILENT);
                            if (isMainPanel) {
                                resourceLoader.applyDrawable(labelImageView, getApplicationContext(), "drawable", "selector_ic_ringer_silent",
                                        1);
                            } else {
                                resourceLoader.applyDrawable(label, getApplicationContext(), "drawable", "selector_ic_ringer_silent");
                            }
                            label.setText(R.string.silent);
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("type", "ringmodesilent");
                            MobclickAgent.onEvent(getApplicationContext(), "setting_click", map1);

                            //发广播,面板监听者收到广播就进行设置面板信息同步
                            Intent refreshPanelIntent = new Intent("com.custom.refresh.panel.message");
                            sendBroadcast(refreshPanelIntent);

                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            AssistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_VIBRATE);
                            if (isMainPanel) {
                                resourceLoader.applyDrawable(labelImageView, getApplicationContext(), "drawable", "selector_ic_ringer_vibration",
                                        1);
                            } else {
                                resourceLoader.applyDrawable(label, getApplicationContext(), "drawable", "selector_ic_ringer_vibration");
                            }
                            label.setText(R.string.vibration);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "ringmodevibration");
                            MobclickAgent.onEvent(getApplicationContext(), "setting_click", map);
                            break;
                    }
                }
                break;
            }
            return;
        }
        case 12: { // volume up
            try {
                // Both pending volume messages are dropped before one is queued 400 ms out. Taps
                // within 400 ms therefore collapse into one message, and the last tap decides the
                // direction.
                handler.removeMessages(108);
                handler.removeMessages(109);
                handler.sendEmptyMessageDelayed(108, 400L);
                if(isMainPanel){AnalyticsTracker.trackEvent("mainpanel",
                        "click", "volumeadd");}else{AnalyticsTracker.trackEvent("setting",
                        "click", "volumeadd");}
            }catch (Exception ex){ex.printStackTrace();}
            break;
        }
        case 13: { // volume down
            try {
                handler.removeMessages(108);
                handler.removeMessages(109);
                // Same debounce as volume up, with the other message code, so an up tap followed
                // by a down tap within 400 ms cancels the up.
                handler.sendEmptyMessageDelayed(109,400L);
                if(isMainPanel){AnalyticsTracker.trackEvent("mainpanel",
                        "click", "volumesubtration");}else{AnalyticsTracker.trackEvent("setting",
                        "click", "volumesubtration");}
            }catch (Exception ex){ex.printStackTrace();}
            break;
        }
    	default: {
            break;
        }
    	}

        // Send the kill request, except on these Samsung models
        if (!("samsung".equalsIgnoreCase(Build.BRAND)
                && ("SM-G9006V".equalsIgnoreCase(Build.MODEL) || "SM-N9006".equalsIgnoreCase(Build.MODEL)))) {
            // Sent after every click handled here, including unknown ids. It is skipped only for
            // the listed models and for the early returns above.
            Context applicationContext = getApplicationContext();
            Intent intent = new Intent();
            intent.setAction("com.calbevex.intent.action.KILL_MYSELF");
            applicationContext.sendBroadcast(intent);
        }
    }

    /**
     * startCallLog
     */
    private void startCallLog() {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setType("vnd.android.cursor.dir/calls");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }


    }

    /**
     * startContacts.
     */
    private void startContacts() {
        try {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setType("vnd.android.cursor.dir/contact");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }

    }

    /**
     * startDialer.
     */
    private void startDialer() {
        try {
            Intent it = new Intent(Intent.ACTION_DIAL);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }

    }

    private void startSmsApp() {
        try {
            // The first attempt addresses an empty smsto: recipient. If that throws, the catch
            // block tries a main intent with the mms-sms dir type. That second start is not inside
            // a try, so its exception reaches the caller.
            Uri uri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
            //做第二次尝试.
            Intent it = new Intent();
            it.setAction(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.setType("vnd.android-dir/mms-sms");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    /**
     * 常用工具箱.
     *
     * @param id
     */
    private void onToolboxButtonClick(final int id) {
        // The id must be a key of itemsById, or this line throws before the switch. The item's
        // view may be null, and enableFlashlight handles that.
        View view = itemsById.get(id).view;
        switch (id) {
            /**
             * 计算器.
             */
            case R.id.btn_toolbox_calculator:
                openCalculator();
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("type", "calculator");
                MobclickAgent.onEvent(getApplicationContext(), "toolbox_click", map1);
                break;
            /**
             * 手电筒.
             */
            case R.id.btn_toolbox_flashlight:
                enableFlashlight(view);
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("type", "flashlight");
                MobclickAgent.onEvent(getApplicationContext(), "toolbox_click", map2);
                break;
            /**
             * 日历.
             */
            case R.id.btn_toolbox_calendar:
                openCalendar();
                HashMap<String, String> map3 = new HashMap<String, String>();
                map3.put("type", "calendar");
                MobclickAgent.onEvent(getApplicationContext(), "toolbox_click", map3);
                break;
            /**
             * 闹钟.
             */
            case R.id.btn_toolbox_alarmclock:
                openAlarmClock();
                HashMap<String, String> map4 = new HashMap<String, String>();
                map4.put("type", "alarm");
                MobclickAgent.onEvent(getApplicationContext(), "toolbox_click", map4);
                break;
        }
    }

    /**
     * 打开计算器.
     */
    private void openCalculator() {
        ThemeManager.launch(this, 0);
        hidePanel(true);
    }

    /**
     * 开启手电筒.
     */
    private void enableFlashlight(final View view) {

        // A non-null view toggles the panel button directly. A null view uses the async path,
        // which reads the flash state itself.
        if(PermissionChecker.hasPermissions(EasyTouchService.this, new String[] {Manifest.permission.CAMERA})) {
            if(view != null) {
                toggleFlashlightView(view);
            } else {
                toggleFlashlightAsync();
            }
        } else {
            screenshotPending = true;

            // Each permission outcome rebuilds what was dismissed below: refreshOverlay when the
            // request came from a panel view, createFloatButton otherwise. The torch is only
            // toggled on onGranted.
            PermissionActivity.launch(EasyTouchService.this, new PermissionCallback() {
                @Override
                public final void onGranted() {
                    screenshotPending = false;
                    if(view != null) {
                        toggleFlashlightView(view);
                        refreshOverlay();
                    } else {
                        toggleFlashlightAsync();
                        createFloatButton();
                    }
                }

                @Override
                public final void onDenied() {
                    screenshotPending = false;
                    if(view != null) {
                        refreshOverlay();
                    } else {
                        createFloatButton();
                    }
                }
            }, new String[] {Manifest.permission.CAMERA}, R.drawable.per_camera, R.string.dialog_info_flashlight,
                    R.string.flashlight_permission_tip);
            // The panel is dismissed right after the permission screen is launched, so the
            // callbacks above have to restore the UI themselves.
            dismissPanel(false);
        }
    }

    private void toggleFlashlightAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Lazy lookup, because this path can run before settings has been assigned.
                if (settings == null) {
                    settings = AssistiveTouchLogic.getInstance();
                }
                // On the two listed models the blank guide activity is started before the flash is
                // touched. A failure there is only printed and does not stop the toggle.
                if ("OPPO R9tm".equals(Build.MODEL) || "MX4".equals(Build.MODEL)){
                    try {
                        GuideBlankActivity.launch(getApplicationContext(), -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The current state is read on this worker thread, and the flip is posted to the
                // main thread. The value sent is the opposite of what was read here.
                final boolean isFlashOn = settings.isFlashOn();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            settings.setFlashOn(getApplicationContext(), !isFlashOn);
                            // Checked after setFlashOn, so a device without a flash still goes
                            // through the attempt before it is shown the no-flashlight view.
                            if (!AssistiveTouchLogic.hasFlash(getApplicationContext())) {
                                showNoFlashlightView();
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, e);
                            // Any exception from the toggle turns into the no-flashlight toast;
                            // nothing is rethrown.
                            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.toast_str_noflashlight), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * 手电筒视图切换亮灭.
     *
     * @param btnView
     */
    private void toggleFlashlightView(final View btnView) {
        final View view = btnView;
        // The selected state is captured before the thread starts. The new flash state is always
        // the opposite of what the button showed at the moment of the tap.
        final boolean selected = view.isSelected();
        // This call with true must be matched by updateWindowFlags(false). Both the success post
        // and the failure post below make that call, so the flags are reset whichever path runs.
        updateWindowFlags(true);
        if ("MX4".equals(Build.MODEL)) {
            try {
                GuideBlankActivity.launch(getApplicationContext(), -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    settings.setFlashOn(getApplicationContext(), !selected);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelected(!selected);
                            if (panelAdapter != null) {
                                panelAdapter.notifyDataSetChanged();
                            }
                            // With no flash hardware, the button is forced back to unselected even
                            // though it was just flipped. createFlashBadView then marks it.
                            if (!AssistiveTouchLogic.hasFlash(getApplicationContext())) {
                                view.setSelected(false);
                                createFlashBadView(view);
                            }
                            updateWindowFlags(false);
                        }
                    });

                } catch (Exception e) {
                    Logger.error(logTag, e);
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateWindowFlags(false);
                            // On failure the button is left unselected, whatever state it had
                            // before.
                            view.setSelected(false);
                        }
                    });
                }

            }
        });
        task.start();

    }

    /**
     * 打开日历.
     */
    private void openCalendar() {
        // Unlike the calculator and the alarm clock, the calendar hides the panel before launching
        // rather than after.
        hidePanel(false);
        ThemeManager.launch(this, 1);
    }

    /**
     * 打开闹钟.
     */
    private void openAlarmClock() {
        ThemeManager.launch(this, 2);
        hidePanel(true);
    }

    /**
     * Root工具箱.
     *
     * @param id
     */
    private void onRootButtonClick(int id) {
        switch (id) {
            case R.id.btn_root_power:
                // The last argument is the item's slot index. It is stored in selectedIndex or
                // favorSelectedIndex only if the root explanation panel has to be shown.
                runRootPower(false, 1);
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("type", "power");
                MobclickAgent.onEvent(getApplicationContext(), "root_click", map1);
                break;
            case R.id.btn_root_screenshot:
                switchRootMode(false, true, 5);
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("type", "screenshots");
                MobclickAgent.onEvent(getApplicationContext(), "root_click", map2);
                break;
            case R.id.btn_root_back:
                runRootBack(false, 7);
                HashMap<String, String> map3 = new HashMap<String, String>();
                map3.put("type", "back");
                MobclickAgent.onEvent(getApplicationContext(), "root_click", map3);
                break;
            case R.id.btn_root_menu:
                runRootMenu(false, true, 3);
                HashMap<String, String> map4 = new HashMap<String, String>();
                map4.put("type", "rootmenu");
                MobclickAgent.onEvent(getApplicationContext(), "root_click", map4);
                break;
        }
    }

    private void runRootPower(final boolean fromMainPanel, int index) {
        final boolean isRooted = RootShell.isRooted();
        if (!isRooted) {
            // The explanation panel is shown only while this preference is true (it defaults to
            // true). Once it is false, a device without root just gets the toast.
            if (PreferenceHelper.getBoolean("show_root_datail_explain", true)) {
                // 先关闭panel, 记住当前点击的是哪一个
                if (fromMainPanel) {
                    favorSelectedMode = 1;
                    selectedIndex = index;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_main_custom, R.id.lay_show_root, false);
                } else {
                    favorSelectedMode = 2;
                    favorSelectedIndex = index;
                    closeAndShowPanel(R.id.lay_root, R.id.lay_show_root, false);
                }
            } else {
                showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
            }


        } else {
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    // getAssistMode runs off the main thread. The result codes are handled as
                    // follows: 1 means success, 0 and -1 both give the grant-permission toast, -2
                    // gives the not-rooted toast, and any other value shows nothing.
                    final int result = getAssistMode();
                    if (result == 1) {
                        if (fromMainPanel) {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("type", "rootpowersuc");
                            MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map1);
                        } else {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("type", "powersuc");
                            MobclickAgent.onEvent(getApplicationContext(), "root_click", map1);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(packageReceiverHelper.triggerRootPrompt("root_power")){
                                    HashMap<String, String> map1 = new HashMap<String, String>();
                                    map1.put("type", "rootpower");
                                    MobclickAgent.onEvent(getApplicationContext(), "pop_praisebox", map1);
                                }
                            }
                        });
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                            } else if (result == -1) {
                                showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                            } else if (result == -2) {
                                showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
                            }
                        }
                    });
                }

            };

            thread.start();
            // The panel is hidden right after the thread starts, without waiting for the result.
            hidePanel(true);
        }
    }

    private void runRootBack(final boolean fromMainPanel, int index) {
        final boolean isRooted = RootShell.isRooted();
        if (!isRooted) {
            if (PreferenceHelper.getBoolean("show_root_datail_explain", true)) {
                // 先关闭panel, 记住当前点击的是哪一个
                if (fromMainPanel) {
                    favorSelectedMode = 1;
                    selectedIndex = index;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_main_custom, R.id.lay_show_root, false);
                } else {
                    favorSelectedMode = 2;
                    favorSelectedIndex = index;
                    closeAndShowPanel(R.id.lay_root, R.id.lay_show_root, false);
                }
            } else {
                showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
            }


        } else {
            // isPanelOpen works as a busy flag here. It is set before the worker starts and
            // cleared after getCleanMode returns, so a tap while a back command is running does
            // nothing.
            if (!isPanelOpen) {
                AssistiveTouchLogic.getInstance();
                // Only on the first root use is the panel hidden before the command. On later uses
                // it stays as it is.
                if (AssistiveTouchLogic.isFirstUseRoot()) {
                    AssistiveTouchLogic.getInstance();
                    AssistiveTouchLogic.markRootUsed();
                    hidePanel(false);
                }
                isPanelOpen = true;
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Sleeps 100 ms before the command. An interrupt is logged and the
                            // command still runs.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Logger.error(logTag, e);
                            e.printStackTrace();
                        }
                        final int result = getCleanMode();
                        new StringBuilder().append(result).append(":ERROR_CODE_SUCCESS");
                        if (result == 1) {
                            if (fromMainPanel) {
                                HashMap<String, String> map1 = new HashMap<String, String>();
                                map1.put("type", "rootbacksuc");
                                MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map1);
                            } else {
                                HashMap<String, String> map1 = new HashMap<String, String>();
                                map1.put("type", "backsuc");
                                MobclickAgent.onEvent(getApplicationContext(), "root_click", map1);
                            }
                            // The praise check runs 3000 ms after a success. When it triggers,
                            // ACTION_POP_PRAISE_BOX is broadcast as well.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(packageReceiverHelper.triggerRootPrompt("root_return")){
                                        Intent intent = new Intent();
                                        intent.setAction(ACTION_POP_PRAISE_BOX);
                                        getApplicationContext().sendBroadcast(intent);
                                        HashMap<String, String> map1 = new HashMap<String, String>();
                                        map1.put("type", "rootback");
                                        MobclickAgent.onEvent(getApplicationContext(), "pop_praisebox", map1);
                                    }
                                }
                            }, 3000);


                        }
                        // Cleared on every path after the command, including failure codes, so the
                        // next tap is accepted.
                        isPanelOpen = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                                } else if (result == -1) {
                                    showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                                } else if (result == -2) {
                                    showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
                                }
                            }
                        });
                    }

                };

                thread.start();
                // The adapter is refreshed only on API level 21 and above.
                if(Build.VERSION.SDK_INT > 20){
                    panelAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void runRootMenu(final boolean fromMainPanel, final boolean isGoCommand, int index) {
        final boolean isRooted = RootShell.isRooted();
        if (!isRooted) {
            if (PreferenceHelper.getBoolean("show_root_datail_explain", true)) {
                // isGoCommand chooses between two flows. With true, the current panel is closed
                // and the item is remembered, as in the other root actions. With false, the root
                // explanation is shown in place and no item is remembered.
                if (isGoCommand) {
                    // 先关闭panel, 记住当前点击的是哪一个
                    if (fromMainPanel) {
                        favorSelectedMode = 1;
                        selectedIndex = index;
                        favorSelectedIndex = -1;
                        closeAndShowPanel(R.id.lay_main_custom, R.id.lay_show_root, false);
                    } else {
                        favorSelectedMode = 2;
                        favorSelectedIndex = index;
                        closeAndShowPanel(R.id.lay_root, R.id.lay_show_root, false);
                    }
                } else {
                    resetSelectedIndexes();
                    // The pager and the dots are hidden so that only the explanation panel shows.
                    // activePanelId 0 then marks that no regular panel is active.
                    panelPager.setVisibility(View.GONE);
                    dotsLayout.setVisibility(View.GONE);
                    showPanel(R.id.lay_show_root);
                    activePanelId = 0;
                }
            } else {
                showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
            }


        } else {
            // The panel is hidden first, and the worker waits 300 ms before calling
            // getOptimizeMode.
            hidePanel(true);
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final int result = getOptimizeMode();
                    if (result == 1) {
                        if (fromMainPanel) {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("type", "rootmenusuc");
                            MobclickAgent.onEvent(getApplicationContext(), "mainpanel_click", map1);
                        } else {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("type", "menusuc");
                            MobclickAgent.onEvent(getApplicationContext(), "root_click", map1);
                        }
                        if (result == 1) {
                            // The praise check runs 3000 ms after a success, the same delay as for
                            // the back command.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if(packageReceiverHelper.triggerRootPrompt("root_menu")){
                                        HashMap<String, String> map1 = new HashMap<String, String>();
                                        map1.put("type", "rootmenu");
                                        MobclickAgent.onEvent(getApplicationContext(), "pop_praisebox", map1);
                                    }
                                }
                            }, 3000);
                        }

                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                            } else if (result == -1) {
                                showToast(getApplicationContext(), R.string.toast_error_root_grant_permission);
                            } else if (result == -2) {
                                showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
                            }
                        }
                    });
                }
            };
            thread.start();
        }
    }

	/**
	 * Sends the back key (keycode 4) in root mode.
	 * @return -2 when root is not available
	 */
	public final int getCleanMode() {
		int mode;
		if (RootChecker.getInstance().isRooted() || RootShell.isRooted()) {
			try {
				String device_model = Build.MODEL;
				String device_manuf = Build.BRAND;
				// The brand match is case-sensitive. An exception anywhere in this block falls
				// back to sendKeyCommand with "1". If that fallback throws as well, the exception
				// leaves the method.
				if (device_manuf != null && device_manuf.contains("Xiaomi")) {
					if (VendorUtils.isMiuiV6()) {
						mode = RootActionController.getInstance().sendKeyEvent(4);
					} else {
						mode = RootActionController.getInstance().sendInputCommand(EasyTouchService.this, "1", 4);
					}
				} else {
					// Only the listed models use sendKeyEvent. This list is longer than the ones
					// used for keycodes 82 and 26.
					if (device_model != null 
							&& (device_model.contains("D816w")
								|| device_model.contains("Nexus 5")
								|| device_model.contains("Nexus 4")
								|| device_model.contains("E601M")
								|| device_model.contains("GN9000") 
								|| device_model.contains("HUAWEI P7-L07")
								|| device_model.contains("GT-I9508")
								|| device_model.contains("CHM-UL00")
								|| device_model.contains("MX4")
								|| device_model.contains("SM-G9200"))) {
						mode = RootActionController.getInstance().sendKeyEvent(4);
					} else {
						mode = RootActionController.getInstance().sendInputCommand(EasyTouchService.this, "1", 4);
					}
				}
			} catch (Exception e) {
				Logger.logError(logTag, e);
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
				mode = RootActionController.getInstance().sendInputCommand(EasyTouchService.this, "1", 4);
			}
		} else {
			mode = -2;
		}
		return mode;
	}

	/**
	 * Sends the menu key (keycode 82) in root mode.
	 * @return -2 when root is not available
	 */
	private int getOptimizeMode(){
		int mode;
		if (RootChecker.getInstance().isRooted() || RootShell.isRooted()) {
			try {
				String device_model = Build.MODEL;
				String device_manuf = Build.BRAND;
				if(device_manuf != null && device_manuf.contains("Xiaomi")){
					if(VendorUtils.isMiuiV6()){
						mode = RootActionController.getInstance().sendKeyEvent(82);
					}else{
						mode = RootActionController.getInstance().sendInputCommand(EasyTouchService.this, "1", 82);
					}
				}else{
					if(device_model!= null && (device_model.contains("D816w") 
								|| device_model.contains("Nexus 5")
								|| device_model.contains("Nexus 4")
								|| device_model.contains("E601M")
								|| device_model.contains("GN9000")
								|| device_model.contains("CHM-UL00")
								|| device_model.contains("SM-G9200"))){
						mode = RootActionController.getInstance().sendKeyEvent(82);	
					}else{
						mode = RootActionController.getInstance().sendInputCommand(EasyTouchService.this, "1", 82);
					}
				}
			} catch (Exception e) {
				Logger.logError(logTag, e);
				e.printStackTrace();
				mode = RootActionController.getInstance().sendInputCommand(EasyTouchService.this, "1", 82);
			}
		} else {
			mode = -2;
		}
		return mode;
	}

	/**
	 * Sends the power key (keycode 26) in root mode.
	 * @return -2 when root is not available
	 */
	private int getAssistMode(){
		int mode = 0;
		if (RootChecker.getInstance().isRooted() || RootShell.isRooted()) {
			try {
				String device_model = Build.MODEL;
				String device_manuf = Build.BRAND;
				// Without granted access the mode stays 0 and no key is sent, unlike the -2
				// returned when root is missing.
				if(RootChecker.getInstance().isAccessGranted()){
					if(device_manuf != null && device_manuf.contains("Xiaomi")){
						String miui_version = RootActionController.getInstance().getSystemProperty("ro.miui.ui.version.name");
						// A null property value makes contains throw. The catch below then sends
						// the key through sendKeyCommand with "2".
						if(miui_version.contains("V6")){
							mode = RootActionController.getInstance().sendSingleKeyCommand(this, "2", 26);
						}else{
							mode = RootActionController.getInstance().sendInputCommand(EasyTouchService.this, "2", 26);	
						}
					}else{
						if(device_model!= null && (device_model.contains("D816w") 
								|| device_model.contains("Nexus 5")
								|| device_model.contains("Nexus 4")
								|| device_model.contains("E601M")
								|| device_model.contains("GN9000"))){
							mode = RootActionController.getInstance().sendSingleKeyCommand(this, "2", 26);
						}else{
							mode = RootActionController.getInstance().sendInputCommand(EasyTouchService.this, "2", 26);
						}
					}
				}
			} catch (Exception e) {
				Logger.logError(logTag, e);
				e.printStackTrace();
				mode = RootActionController.getInstance().sendInputCommand(EasyTouchService.this, "2", 26);
			}
		} else {
			mode = -2;
		}
		return mode;
	}

	private void switchRootMode(final boolean isFromCustom, final boolean open, final int tag){
		// The explanation panel is shown only when the device is not rooted and the preference is
		// unset or true. With the preference off, an unrooted device gets only a toast.
		if (!RootShell.isRooted() 
			&& PreferenceHelper.getBoolean("show_root_datail_explain",true)) {
			if(open){
				if(isFromCustom){
					// Mode 1 records a custom slot in selectedIndex and clears favorSelectedIndex
					// to -1. Mode 2 records the slot in favorSelectedIndex instead.
					favorSelectedMode = 1;
					selectedIndex = tag;
					favorSelectedIndex = -1;
					closeAndShowPanel(R.id.lay_main_custom, R.id.lay_show_root, false);		
				}else{
					favorSelectedMode = 2;
					favorSelectedIndex = tag;
					closeAndShowPanel(R.id.lay_root, R.id.lay_show_root, false);
				}
			}else{
				resetSelectedIndexes();			
				panelPager.setVisibility(View.GONE);
				dotsLayout.setVisibility(View.GONE);
				showPanel(R.id.lay_show_root);
				activePanelId = 0;
			}
		} else if (!RootShell.isRooted()) {
			 showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
		} else{
			switch (AssistiveTouchLogic.getInstance().getScreenshotMode()) {
			case 0:
				// The flag is set before the request, and both callbacks call setscreenPermission.
				screenshotPending = true;
				requestStoragePermission(new PermissionCallback() {

					@Override
					public final void onGranted() {
						setscreenPermission();
						doSchedulingScreenshot(isFromCustom);
					}

					@Override
					public final void onDenied() {
						setscreenPermission();
						if (open) {
							refreshOverlay();
						} else {
							createFloatButton();
						}
					}
				});
				// The panel is hidden right after the request is made, not inside the callbacks.
				dismissPanel(false);
			break;

			case 1:
				// Modes 1 and 2 hide the panel and restore the float button before the screenshot
				// call. Any other mode does nothing.
				dismissPanel(false);
				createFloatButton();
				new Thread(new RootScreenshotTask(this)).start();
			break;

			case 2:
				dismissPanel(false);
				createFloatButton();
				new Thread(new RootScreenshotTask(this)).start();
			break;
	
			default:
			break;
			}

		}
	}

	private void requestSelfiePermission() {
		PermissionActivity.launch(this, new PermissionCallback() {

			@Override
			public final void onGranted() {
				openFrontCamera(EasyTouchService.this);
			}

			@Override
			public final void onDenied() {
				refreshOverlay();
			}
		}, new String[] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" },
				R.drawable.per_camera, R.string.dialog_info_selfie, R.string.selfie_request_permission_tip);
	}

	private void openVideoCamera() {
		try {
			 Intent i = new Intent();
			 String device_model = Build.MODEL;
			 // The listed models and flyme5 displays use ACTION_VIDEO_CAPTURE. Launch failures are
			 // only logged.
			 if("HUAWEI G750-T01".equals(device_model) || "X9007".equals(device_model) || 
					 VendorUtils.getDisplayNormalized().contains("flyme5")){ 
				 i.setAction(MediaStore.ACTION_VIDEO_CAPTURE); 
			 }else{ 
				 i.setAction(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
			 }

			 i.addCategory(Intent.CATEGORY_DEFAULT);
			 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			 startActivity(i);
		} catch (Exception e) {
			Logger.logError(logTag, e);
		}
	}

	 private void  takePhoto() {
		 // Only this brand on API 23 asks for the camera permission first, and it uses
		 // ACTION_IMAGE_CAPTURE. Other devices open the still-image camera directly.
		 boolean isSamsung6 = "samsung".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT == 23;
		 if (isSamsung6) {
			 screenshotPending = true;
			 PermissionActivity.launch(this, new PermissionCallback() {

				 @Override
				 public final void onGranted() {
					 setscreenPermission();
					 launchCameraAction(MediaStore.ACTION_IMAGE_CAPTURE);
					 createFloatButton();
				 }

				 @Override
				 public final void onDenied() {
					 setscreenPermission();
					 refreshOverlay();
				 }
			 }, new String[] { "android.permission.CAMERA" }, R.drawable.per_camera,
					 R.string.dialog_info_photograph, R.string.photograph_permission_tip);
		 } else {
			 launchCameraAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		 }
	 }

	private void launchCameraAction(String action) {
		 try {
			 Intent i = new Intent();
			 i.setAction(action);
			 // NEW_TASK is required because the start comes from a Service context, not from an
			 // Activity.
			 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			 startActivity(i);
		 } catch (Exception e) {
			 Logger.logError(logTag, e);
		 }
	}

	private void openGallery() {
		try {
			String packageName = "com.android.gallery3d";
			String device_model = Build.MODEL;
			//tct
			if (Build.BRAND.equalsIgnoreCase("TCT")) {
				packageName ="com.lewa.gallery3d";
			}
			//moto/samsung/huawei/lenovo/meizu
			else if (Build.BRAND.equalsIgnoreCase("MOTO") || Build.BRAND.equalsIgnoreCase("samsung")
					|| Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("Lenovo") 
					|| Build.BRAND.equalsIgnoreCase("Meizu")) {
				packageName = "com.android.gallery3d";
			}
			//xiaomi
			else if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
				packageName = "com.miui.gallery";
			}
			//Coolpad
			else if (Build.BRAND.equalsIgnoreCase("Coolpad") || Build.BRAND.equalsIgnoreCase("ZTE") 
					|| Build.BRAND.equalsIgnoreCase("OPPO")) {
				packageName = "com.android.gallery3d";
			}
			//vivo
			else if (Build.BRAND.equalsIgnoreCase("VIVO")) {
				if (device_model.equals("vivo X710L")){
					packageName = "com.vivo.gallery";
				}
				else {
					packageName = "com.android.gallery3d";
				}
			}
			//HTC
			else if (Build.BRAND.equalsIgnoreCase("HTC")) {
				packageName = "com.htc.album";
			}
			//HISENSE
			else if (Build.BRAND.equalsIgnoreCase("HISENSE") ) {
				packageName = "com.android.gallery3d";
			}
			//targeted applaunch
			try {
				// This returns null when the package has no launcher entry. The
				// NullPointerException from addFlags then leads to the fallbacks: the launcher
				// intent for the package, then any viewer of the image store.
				Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (Exception e) {
				Logger.logError(logTag, e);
				e.printStackTrace();
				//launcher entry of the package
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setPackage(packageName);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(i);
				} catch (Exception e1) {
					//any viewer of the image store
					Logger.logError(logTag, e1);
					e1.printStackTrace();
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e2) {
						Logger.logError(logTag, e2);
						e2.printStackTrace();
						return;
					}
				}
			}
		} catch (Exception e) {
			Logger.logError(logTag, e);
		}
    }

	protected final void showCleanResult() {
		handler.postDelayed(new Runnable() {

			@Override
			public final void run() {

				// The two nested 170 ms delays give about 340 ms before the dialog shows.
				// accelerating is cleared only when the dialog is about to show.
				handler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						accelerating = false;
						String msg;
						// Zero or a negative byte count shows the failure message instead of a
						// size.
						if (cleanedBytes > 0) {
							msg = getString(R.string.cleaned_ram_n,
									Formatter.formatFileSize(getApplicationContext(), cleanedBytes));
						} else {
							msg = getString(R.string.error_clean_memory_cleanly);
						}
						accelerateView.message = msg;
						accelerateView.show();
					}
				}, 170);

			}
		}, 170);
	}

	  private static void expandStatusBar(Context context) {
		    try {
		      // This is the hidden status bar service, reached by reflection. API 16 and below
		      // name the method "expand", and later APIs use "expandNotificationsPanel". Any
		      // failure, including a null service, is only logged.
		      Object service = context.getSystemService("statusbar");
		      Class<?> clazz = null;
		      Method expand = null;
		      if (Build.VERSION.SDK_INT <= 16) {
		        clazz = service.getClass();
		        expand = clazz.getMethod("expand");
		      } else {
		        clazz = service.getClass();
		        expand = clazz.getMethod("expandNotificationsPanel");
		      }
		      expand.setAccessible(true);
		      expand.invoke(service);
		    } catch (Exception e) {
		    	Logger.logError(logTag, e);
				e.printStackTrace();
		    }
	  }

	  public final void saveImageToGallery(final Context context, final String file){
			// Runs on a new thread, so the caller is not blocked by the content resolver and any
			// failure here never reaches the caller.
			new Thread( new Runnable() {
				@Override
				public final void run() {
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					final int iHeight = metrics.heightPixels;
					final int iWidth = metrics.widthPixels;
						
					
					ContentResolver cr = context.getContentResolver();
					ContentValues values = new ContentValues(6);
					File f = new File(file);
					String name = f.getName();
					// The name must contain a dot. With no dot, lastIndexOf gives -1, substring
					// throws outside the try below, and the thread ends with nothing inserted. For
					// example, "shot_01.png" gives the title "shot_01".
					values.put(Media.TITLE, name.substring(0, name.lastIndexOf(".")));// file name without extension
					values.put(Media.DISPLAY_NAME, name);
					values.put(Media.DATA, file);// file path
					// For example, 5,000 ms becomes 5.
					values.put(Media.DATE_MODIFIED,System.currentTimeMillis() / 1000);// in seconds
					values.put(Media.SIZE, f.length());
					values.put(Media.MIME_TYPE, "image/png");
					// Height and width come from the display, not from the file, so they are
					// correct only for full-screen images.
					values.put(Media.HEIGHT, iHeight);
					values.put(Media.WIDTH, iWidth);
					// An IllegalArgumentException goes straight to scanMediaFile. An
					// UnsupportedOperationException gets one more insert, then falls back to
					// scanMediaFile. Any other failure also falls back to scanMediaFile.
					try {
						cr.insert(Media.EXTERNAL_CONTENT_URI,values);
					} catch (IllegalArgumentException e) {
						Logger.logError(logTag, e);
						scanMediaFile(context, file);
					} catch (UnsupportedOperationException e) {
						try {
							cr.insert(Media.EXTERNAL_CONTENT_URI,values);
						} catch (Exception e1) {
							scanMediaFile(context, file);
						}
					}catch (Exception e) {
						scanMediaFile(context, file);
					}
				}	          	
			}).start();
		}

	  public static void scanMediaFile(Context context, String file){
		  File fileName = new File(file);
		  String s = fileName.getName();
		  try {
			  // insertImage adds a separate entry to the store. The scan broadcast below is sent
			  // whether or not this call succeeds.
			  MediaStore.Images.Media.insertImage(context.getContentResolver(), fileName.getAbsolutePath(), s, null);
		  } catch (FileNotFoundException e) {
			  Logger.logError(logTag, e);
			  e.printStackTrace();
		  }catch (NullPointerException e) {
			  Logger.logError(logTag, e);
			  e.printStackTrace();
		  }
		  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		  Uri contentUri = Uri.parse("file://" +  fileName.getAbsolutePath());
		  mediaScanIntent.setData(contentUri);
		  context.sendBroadcast(mediaScanIntent);
	}

    private void goToHomeScreen() {
        // The panel is hidden before the 10 ms delay, and only then does the home launch run.
        hidePanel(false);
        handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				try {
					Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
					mHomeIntent.addCategory(Intent.CATEGORY_HOME);
					mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(mHomeIntent);
					// Closes system dialogs and shades that are still open over the home screen.
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
				} catch (SecurityException e) {
					Logger.logError(logTag, e);
					e.printStackTrace();
					// Both failure kinds show the same launcher error toast, posted through the
					// handler.
					handler.post(new Runnable() {
						@Override
						public final void run() {
							 showToast(getApplicationContext(), R.string.error_security_exception_launcher);
						}
					});
				} catch (Exception e) {
					Logger.logError(logTag, e);
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public final void run() {
							 showToast(getApplicationContext(), R.string.error_security_exception_launcher);
						}
					});
				}
			}
        }, 10);     
    }

    /**
     * 删除收藏位上的程序，恢复为空白收藏位
     */
    private void removeFavorItem(final int value) {
        PanelItem item = itemsById.get(value);
        if (null != item) {
            AppTag tag = (AppTag) item.view.getTag();
            // Only slots on panel 0, page 0 also clear the position-only favor keys and the saved
            // icon. Every slot is saved back with empty package and class.
            if (tag.panel == 0 && tag.page == 0) {
                AssistiveTouchLogic.saveFavoriteApp(getApplicationContext(), String.valueOf(tag.position), "", "");
            }
            AssistiveTouchLogic.saveFavoriteSlot(getApplicationContext(), tag.panel, tag.page, tag.position, "", "");
            ImageView iv_icon = (ImageView) item.view
                    .findViewById(getResources().getIdentifier("iv_app_icon_" + tag.position, "id", getPackageName()));
            ImageView iv_delIcon = (ImageView) item.view
                    .findViewById(getResources().getIdentifier("btn_app_delete_" + tag.position, "id", getPackageName()));
            ((TextView) item.view
                    .findViewById(getResources().getIdentifier("tv_app_name_" + tag.position, "id", getPackageName())))
                    .setText("");
            iv_icon.setBackgroundDrawable(null);
            resourceLoader.applyDrawable(iv_icon, getApplicationContext(), "drawable", "selector_ic_favor_null", 1);
            iv_delIcon.setVisibility(View.GONE);
            ThemeManager.getInstance().clearIconCache(tag.packageName + tag.className,
                    new Integer(tag.panel).toString() + new Integer(tag.page).toString() + new Integer(tag.position).toString(), 2);
            // Cleared only after recordFavorChange above has used the old package name; moving
            // this earlier would record a change keyed on the class name alone.
            tag.packageName = "";
            item.view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
        }
    }

    /**
     * 点击收藏夹 item ，启动app或打开对应药箱，或给收藏位添加程序
     */
    private void launchFavorItem(final int value) {
        PanelItem item = itemsById.get(value);
        if (null != item) {
            final AppTag tag = (AppTag) item.view.getTag();
            // True while the favor panel is in edit mode, or while it has no apps and its content
            // is shown. In that state, empty slots open the picker and filled slots do not launch.
            // Otherwise, empty slots ignore taps.
            boolean favorVisible = hasVisibleFavorContent();
            //点击空白的，弹添加程序
            if (tag.packageName == null || tag.packageName.equals("")) {
                if (favorVisible) {
                    // The picker key has the form panel_page_position, e.g. "0_0_3".
                    String slotKey = tag.panel + "_" + tag.page + "_" + tag.position;
                    AllAppsDialog.openForTag(getApplicationContext(), slotKey);
                    isAnimating = false;
                    hidePanel(true);
                }
            } else {
                //长按时不允许启动
                if (!favorVisible) {
                    //收藏家里面的推荐程序
                    if ("appRecommend".equals(tag.packageName)){
                        isAnimating = false;
                        showAddPanel();
                        HashMap<String,String> values=new HashMap<>();
                        values.put("type","shuffle");
                        values.put("inFavorPos",""+tag.position);
                        MobclickAgent.onEvent(getApplicationContext(),"apprecommend",values);
                    }else{
                        hidePanel(true);
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                // Tapping this app's own slot opens MainSplashActivity directly
                                // instead of resolving a launch intent.
                                if (tag.packageName.equals(getPackageName())) {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(getApplicationContext(), MainSplashActivity.class));
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    HashMap<String,String> values=new HashMap<>();
                                    values.put("type","mainmenu");
                                    MobclickAgent.onEvent(getApplicationContext(),"common_click",values);
                                } else {
                                    boolean isNormalLaunchSuccess = false;
                                    try {
                                        // getLaunchIntentForPackage may return null for a package
                                        // with no launcher entry. The resulting exception is
                                        // caught, which leaves isNormalLaunchSuccess false and
                                        // falls through to the explicit MAIN/LAUNCHER intent
                                        // below.
                                        Intent intent = getPackageManager().getLaunchIntentForPackage(tag.packageName);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        isNormalLaunchSuccess = true;
                                    } catch (Exception e) {
                                        Logger.error(logTag, e);
                                        e.printStackTrace();
                                    }

                                    if (!isNormalLaunchSuccess) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_MAIN);
                                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                            intent.setPackage(tag.packageName);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (final SecurityException e) {
                                            Logger.error(logTag, e);
                                            e.printStackTrace();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(getApplicationContext(), R.string.error_security_exception);
                                                }
                                            });
                                        } catch (final Exception e) {
                                            Logger.error(logTag, e);
                                            e.printStackTrace();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(getApplicationContext(), R.string.error_starting_activity_unknow);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }, AssistiveTouchLogic.getAnimDuration());
                    }
                }
            }
        }
    }

    /**
     * Returns true when the favor panel should treat taps as editing: delete icons visible, or no
     * apps and content shown.
     */
    private boolean hasVisibleFavorContent() {
        boolean hasItemName = true;
        // Assumes panelItems already holds a list for R.id.lay_favor; the loop dereferences it
        // directly. Edit mode is detected from the first filled slot: a visible delete icon
        // returns true, while a hidden one rules out the content check below. Only when every slot
        // is empty does the result depend on whether lay_favor_content is shown.
        for (PanelItem item : panelItems.get(R.id.lay_favor)) {
            Object objTag = item.view.getTag();
            if (objTag instanceof AppTag) {

                AppTag tag = (AppTag) objTag;
                if (!TextUtils.isEmpty(tag.packageName)) {
                    int index = item.id;
                    index = favorAppIndex(index);
                    ImageView iv_delIcon = (ImageView) item.view
                            .findViewById(getResources().getIdentifier("btn_app_delete_" + index, "id", getPackageName()));
                    if (iv_delIcon.isShown()) {
                        return true;
                    }
                    hasItemName = false;
                }
            }
        }
        return hasItemName?panelView.findViewById(R.id.lay_favor_content).isShown():false;
    }

    /**
     * 收藏夹的编辑状态切换
     */
    private void updateSearchPanel(boolean show) {

        // While blocked, the stored secondary panel selection is raised to at least 3; values of 3
        // or more are left unchanged.
        if (isBlocked) {
            int selectedSecondaryPanel = PreferenceHelper.getInt("selected_second_panel_v450", 0);
            if (selectedSecondaryPanel < 3) {
                PreferenceHelper.putInt("selected_second_panel_v450", 3);
            }
        }
        // Vibrates only when entering edit mode and not in fullscreen.
        if (show && !isFullscreen) {
            HapticUtils.vibrate2(this);
        }
        View favor_back_wrapper_view = panelView.findViewById(R.id.rl_btn_back_favor);

        boolean searchHaveShown = PreferenceHelper.getBoolean("searchHaveShown", false);
        if (show) {
            // The background and search bar setup runs only when updateSearchPosition succeeds.
            // The slot loop below runs either way.
            if (updateSearchPosition()) {
                String themePkgName = ThemeManager.getCurrentThemePackage(getApplicationContext());
                // The themed search background is used when the theme name is longer than 12
                // characters and the theme is not usable, or when the theme is this app's own
                // package. Any other theme gets a transparent background.
                boolean longThemeName = ThemeManager.getThemeVersion(themePkgName) > 12;
                boolean hasNotSupportedTheme = longThemeName && !ThemeManager.isCustomTheme(themePkgName);
                if (hasNotSupportedTheme || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
                    resourceLoader.applyBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");

                    // The alpha is applied 10 ms later, after the background set by applyTheme
                    // above, and must run on the handler's thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Drawable bgDrawable = searchBgLayout.getBackground();
                            bgDrawable.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            searchBgLayout.invalidate();
                        }
                    }, 10);
                } else {
                    searchBgLayout.setBackgroundResource(R.color.transparent);
                }
                // Once the search has been shown before, the full search bar appears (mic, arrow,
                // hint, close); otherwise only the search icon is shown on a plain edit
                // background.
                if (searchHaveShown) {
                    resourceLoader.applyBackground(searchPanelLayout, getApplicationContext(), "drawable-hdpi", "search_panel");

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Drawable bgDrawable = searchPanelLayout.getBackground();
                            bgDrawable.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            searchPanelLayout.invalidate();
                        }
                    }, 10);

                    searchIcon.setVisibility(View.GONE);
                    micButton.setVisibility(View.VISIBLE);
                    arrowIcon.setVisibility(View.VISIBLE);
                    searchHintView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);

                    if (hasNotSupportedTheme || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
                        resourceLoader.applyBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Drawable bgDrawable = searchBgLayout.getBackground();
                                bgDrawable.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                searchBgLayout.invalidate();
                            }
                        }, 10);
                    } else {
                        searchBgLayout.setBackgroundResource(R.color.transparent);
                    }
                } else {
                    searchPanelLayout.setBackgroundResource(R.drawable.search_edit_bg);
                    searchIcon.setVisibility(View.VISIBLE);
                    micButton.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.GONE);
                    searchHintView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);

                    searchBgLayout.setBackgroundResource(R.color.transparent);
                }
                favorBackLayout.setBackgroundDrawable(null);
                favor_back_wrapper_view.setBackgroundDrawable(null);
            }
        } else {
            favorBackLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));

            // On leaving edit mode, the search background stays visible only if the search has
            // been shown before.
            if (!searchHaveShown) {
                searchBgLayout.setVisibility(View.GONE);
            }
            closeButton.setVisibility(View.GONE);
            placeGifView(true, searchHaveShown);
        }


        // 收藏夹循环
        boolean null_app = true;
        for (PanelItem item : panelItems.get(R.id.lay_favor)) {
            AppTag tag = (AppTag) item.view.getTag();
            int index = item.id;
            View para = item.view;
            // View ids use the suffix returned by favorAppIndex, not item.index itself.
            index = favorAppIndex(index);
            ImageView iv_icon = (ImageView) para
                    .findViewById(getResources().getIdentifier("iv_app_icon_" + index, "id", getPackageName()));
            ImageView iv_delIcon;

            iv_delIcon = (ImageView) para
                    .findViewById(getResources().getIdentifier("btn_app_delete_" + index, "id", getPackageName()));
            // Filled slots lose their ripple in edit mode and get it back afterwards; empty slots
            // below do the reverse, so only empty slots look tappable while editing.
            if (show) {
                item.view.setBackgroundDrawable(null);
            } else {
                item.view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
            }

            if (!TextUtils.isEmpty(tag.packageName)) {
                null_app = false;
                if (show) {
                    iv_delIcon.setVisibility(View.VISIBLE);
                } else {
                    iv_delIcon.setVisibility(View.GONE);
                }

            } else {


                if (show) {
                    item.view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
                } else {
                    item.view.setBackgroundDrawable(null);
                }
                TextView mTextView = (TextView) para
                        .findViewById(getResources().getIdentifier("tv_app_name_" + index, "id", getPackageName()));

                iv_icon.setBackgroundDrawable(null);
                mTextView.setText("");
                resourceLoader.applyDrawable(iv_icon, getApplicationContext(), "drawable", "selector_ic_favor_null", 1);
                item.view.setVisibility(View.VISIBLE);

                // The empty-slot placeholder icon is shown only in edit mode; the name and delete
                // icon of an empty slot are always hidden.
                if (show) {
                    iv_icon.setVisibility(View.VISIBLE);
                } else {
                    iv_icon.setVisibility(View.GONE);
                }
                mTextView.setVisibility(View.GONE);
                iv_delIcon.setVisibility(View.GONE);
            }
        }
        // The empty-state page appears only when leaving edit mode with every slot empty; entering
        // edit mode always hides it.
        if (!show) {
            updateNullPanel(null_app);
        } else {
            updateNullPanel(false);
        }
    }

    /**
     * 运行程序为空时的提示页面
     *
     * @param show 是否显示空提示
     */
    private void updateNullPanel(final boolean show) {
        View mLayAllPanel = panelView.findViewById(R.id.lay_favor);
        final View mLayFavorContent = mLayAllPanel.findViewById(R.id.lay_favor_content);
        final View mLayNullPanel = mLayAllPanel.findViewById(R.id.rl_nullpanel);
        //颜色初始化
        int fontColor = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_hint_title", R.color.color_hint_title);
        TextView textPanelSetting = (TextView) mLayNullPanel.findViewById(R.id.proceed_to_panel_setting);
        textPanelSetting.setTextColor(fontColor);


        // Listeners are set again on every call with show true; each call replaces the previous
        // ones.
        if (show) {
            //拦截点击事件
            mLayNullPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // This switches back to the favor content and enters edit mode. That call ends by
            // invoking updateNullPanel(false), which hides this page again.
            mLayNullPanel.findViewById(R.id.layout_2_panelsetting).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mLayNullPanel.setVisibility(View.GONE);
                    mLayFavorContent.setVisibility(View.VISIBLE);

                    updateSearchPanel(true);
                }
            });
            View favorBackView = mLayNullPanel.findViewById(R.id.btn_nullpanel_back_layout);
            ImageView iv_back = (ImageView) mLayNullPanel.findViewById(R.id.btn_nullpanel_back);
            resourceLoader.applyDrawable(iv_back, getApplicationContext(), "drawable", "selector_ic_back", 0);
            favorBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the favor selection (mode 1, index -1) before returning from the
                    // favor panel to the custom main panel.
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_favor, R.id.lay_main_custom, true);
                }
            });
            favorBackView.setVisibility(View.VISIBLE);
            mLayNullPanel.setVisibility(View.VISIBLE);
            mLayFavorContent.setVisibility(View.GONE);
        } else {
            mLayNullPanel.setVisibility(View.GONE);
            mLayFavorContent.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Above API 23 this needs the accessibility service enabled, otherwise the user is sent to the
	 * guide screen. Older versions toggle recents through RootActionController.
	 */
	private void ensureAccessibilityService() {
		hidePanel(false);

		hidePanel(false);
		try {
			if (Build.VERSION.SDK_INT > 23) {
				BackKeyLogic fontPanelHelper = this.fontPanelHelper;
				if (!BackKeyLogic.isAccessibilityServiceOn(fontPanelHelper.service, fontPanelHelper.service.getPackageName(),
						EasyTouchAccessibilityService.class.getName())) {
					NotificationHelper.setBootFromWhere(fontPanelHelper.service.getApplicationContext(), 3);
					MobclickAgent.onEvent(fontPanelHelper.context, "noroot_dialog_ok");
					try {
						GuideBlankActivity.launch(fontPanelHelper.context, 34);
					} catch (Exception e) {
						e.printStackTrace();
					}
					fontPanelHelper.service.hidePanel(false);
				}
				else
					fontPanelHelper.handler.postDelayed(new BackKeyLogic.RecentsRunnable(fontPanelHelper), 120L);
			}
			else {
				RootActionController.getInstance();
				RootActionController.toggleRecentApps();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Fall back to opening the recents screen through a root shell
			try {
				final RootActionController rootAction = RootActionController.getInstance();
				// Lacking root only shows a toast here; the shell command below is still attempted
				// either way.
				if (!RootShell.isRooted()) {
					Toast.makeText(this,
							ResourceUtil.getIdentifier(this, "string", "error_operation_need_root"), Toast.LENGTH_LONG)
							.show();
				}
				RootShell startedShell = null;
				try {
					final RootShell r = new RootShell();
					startedShell = r;
					r.write("am start -n com.android.systemui/com.android.systemui.recents.RecentsActivity");
					// The shell stays open for 5000 ms after the command is written, then is
					// released on this service's handler.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							rootAction.releaseShell(r);
						}
					}, 5000L);
				} catch (Exception e1) {
					Logger.error(RootActionController.logTag, e1);
					e1.printStackTrace();
					if (startedShell != null) {
						startedShell.close();
					}
				}

			} catch (Exception e2) {
				e2.printStackTrace();
				Logger.error(logTag, e);
			}

			Logger.error(logTag, e);
		}

	}

	/**
	 * Returns true only on API 23 and later when writing system settings is not yet allowed; it
	 * then hides the panel, opens the request screen and posts message 110 after 300 ms.
	 */
	private boolean requestWritePermission(Handler handler) {
		boolean showSettings = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(getApplicationContext())) {

				hidePanel(true);
				OverlayPermissions.requestWriteSettings(getApplicationContext());
				handler.sendEmptyMessageDelayed(110, 300L);
				showSettings = true;
			}
		}
		return showSettings;
	}

	private void resetItem(int position, QuickAction quickAction, ImageView imageView,
						   TextView textView) {
		quickAction.label = "";
		quickAction.summary = "";
		quickAction.position = 0;
		MainPanelLogic.getInstance();
		// The favorite key joins position and type with an underscore, so position 2 with type 5
		// gives "2_5".
		MainPanelLogic.setFavorite(this, position + "_" + quickAction.type, "", "");
		MainPanelLogic.getInstance().savePanelItem(position, quickAction);

		imageView.setImageDrawable(null);
		textView.setText("");
	}

    public final boolean hasVisibleDeleteButton() {
        ArrayList<PanelItem> items = panelItems.get(R.id.lay_main_custom);
        if(items == null) {
            return false;
        }
        for(PanelItem item:items) {
            QuickAction action = (QuickAction) item.view.getTag();
            // Empty slots (position 0) are skipped. isShown() is true only if the button and all
            // its ancestors are visible.
            if(action.position != 0) {
                ImageView delete = (ImageView) item.view.findViewById(R.id.btn_delete);
                if(delete.isShown()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setMainPanelExpanded(boolean expanded) {
        // This only ever raises the stored value to 3 and never lowers it.
        if(isBlocked && PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
            PreferenceHelper.putInt("selected_second_panel_v450", 3);
        }
        // Vibrate only when entering edit mode, not when leaving it.
        if(expanded) {
            HapticUtils.vibrate2(this);
        }
        ThemeManager.getInstance();
        // editMode is set before updateItems so the adapter already reports the new mode while the
        // items are updated.
        panelAdapter.editMode = expanded;
        ArrayList<PanelItem> items = panelItems.get(R.id.lay_main_custom);
        if(items != null) {
            updateItems(items, expanded);
        }
    }

    public final void resetIdleTimer() {
        // Removing the pending message first keeps only one 30 s (30000 ms) idle message queued.
        // Each call restarts the countdown.
        handler.removeMessages(16);
        handler.sendEmptyMessageDelayed(16, 30000L);
        // Expand only when neither a delete button is showing nor editMode is set. Repeated calls
        // then neither vibrate again nor rebuild the items.
        boolean expand = hasVisibleDeleteButton() || panelAdapter.editMode;
        if(!expand) {
            setMainPanelExpanded(true);
        }
    }

    public final void collapseMainPanel() {
        boolean expand = hasVisibleDeleteButton() || panelAdapter.editMode;
        if(expand) {
            setMainPanelExpanded(false);
        }
    }

    public static void showToast(Context ctx, int resId) {
        // On MIUI V6 the text goes through floatPanel instead of a Toast, so floatPanel must
        // already exist there. 0 is Toast.LENGTH_SHORT.
        if(VendorUtils.isMiuiV6()) {
            floatPanel.showText(ctx.getString(resId)).show();
        } else {
            Toast.makeText(ctx, ctx.getString(resId), 0).show();
        }
    }

    public final void resetPanelItem(View v) {
        QuickAction a = (QuickAction) v.getTag();
        int kind = panelAdapter.resolvePanelKind();
        // Each position code has its own stored state to reset. The shared steps after these
        // branches then turn the slot into an empty placeholder.
        if (a.position == 1) {
            for (int i = 1; i <= 8; i++) {
                AssistiveTouchLogic.saveFavoriteSlot(getApplicationContext(), kind, a.type, i, "", "");
                // The badge key joins kind, type and slot number as decimal strings. For example,
                // kind 1, type 2, slot 3 gives "123".
                ThemeManager.getInstance().clearIconCache(a.label + a.summary,
                        new Integer(kind).toString() + new Integer(a.type).toString() + new Integer(i).toString(), 2);
            }
        }
        if (a.position == 10) {
            for (int i = 1; i <= 8; i++) {
                AssistiveTouchLogic.setSettingFor(kind, a.type, i, 0);
            }
        }
        // For kind 1 only, an app slot also resets the call count of the package stored under
        // "mainpanel_pkgname_<type>". If no package is stored, the empty string is passed.
        if (kind == 1 && a.position == 100) {
            AssistiveTouchLogic.setMainPanelExtraShown(this.getApplicationContext(), a.type);

            AppDao dao = new AppDao(this.getApplicationContext());
            String pkg = PreferenceHelper.getString("mainpanel_pkgname_" + a.type, "");
            dao.resetCalledNum(pkg);
        }

        if (a.position == 100 && a.label != null && !a.label.equals("")) {
            ThemeManager.getInstance().clearIconCache(a.label + a.summary,
                    new Integer(kind).toString() + new Integer(a.type).toString(), 0);
        }

        if (a.position == 200) {
            RootActionController controller = RootActionController.getInstance();
            String key = controller.loadContactPanelItemByKey(kind + "_" + a.type);
            if (key != null && !key.equals("")) {
                // The text before the first "_etcontact_" is read as the contact id. For example,
                // "42_etcontact_x" gives 42. It must be a decimal integer.
                String[] keyStrings = key.split("_etcontact_");
                Integer contactId = Integer.valueOf(keyStrings[0]);
                ContactAppKeyDao contactAppKeyDao = new ContactAppKeyDao(this.getApplicationContext());
                contactAppKeyDao.deleteByContactId(contactId);
            }
        }
        if (a.position == 3 || a.position == 16) {
            ImageView redIcon = (ImageView) v.findViewById(R.id.iv_hongdian);
            redIcon.setVisibility(View.GONE);
        }
        // Position 0 marks an empty slot, and the delete-button checks skip such slots. It is
        // stored under "main_panel_<kind>_<type>", e.g. kind 1, type 2 gives "main_panel_1_2", so
        // the slot stays empty on the next load.
        a.position = 0;
        PreferenceHelper.putInt("main_panel_" + kind + "_" + a.type, a.position);

        TextView nameLV = (TextView) v.findViewById(R.id.label);
        ImageView iconIV = (ImageView) v.findViewById(R.id.icon);

        ImageView iconDelete = (ImageView) v.findViewById(R.id.btn_delete);
        TextView timeLabel = (TextView) v.findViewById(R.id.label_time);
        LinearLayout weatherIconLayout = (LinearLayout) v.findViewById(R.id.rl_weather);

        resourceLoader.applyDrawable(iconIV, this, "drawable", "selector_ic_favor_null", 1);
        nameLV.setText("");
        iconDelete.setVisibility(View.GONE);
        timeLabel.setVisibility(View.GONE);
        weatherIconLayout.setVisibility(View.GONE);
        iconIV.setVisibility(View.VISIBLE);

        Intent intent = new Intent();
        // After a slot is reset, a broadcast with ACTION_EDIT_MAIN_PANEL_ITEM is sent.
        intent.setAction(ACTION_EDIT_MAIN_PANEL_ITEM);
        sendBroadcast(intent);
    }

    /**
     * Maps the eight setting slot views to 1..8 and anything else to 0. The number builds resource
     * names such as "btn_set_delete_3".
     */
    private static int idToSettingIndex(int viewId) {
        switch(viewId) {
            case R.id.rl_setting_1:
                return 1;
            case R.id.rl_setting_2:
                return 2;
            case R.id.rl_setting_3:
                return 3;
            case R.id.rl_setting_4:
                return 4;
            case R.id.rl_setting_5:
                return 5;
            case R.id.rl_setting_6:
                return 6;
            case R.id.rl_setting_7:
                return 7;
            case R.id.rl_setting_8:
                return 8;
        }
        return 0;
    }

    public final boolean hasVisibleSettingDelete() {
        ArrayList<PanelItem> items = panelItems.get(R.id.lay_setting);
        if(items != null) {
            for(PanelItem item:items) {
                Object tag = item.view.getTag();
                // Only assigned slots can show a delete button.
                if((tag instanceof SettingItem) && ((SettingItem)tag).value != 0) {
                    View v = item.view;
                    int index = idToSettingIndex(item.id);
                    ImageView deleteIcon = (ImageView) v.findViewById(getResources().getIdentifier("btn_set_delete_" + index, "id", getPackageName()));
                    if(deleteIcon.isShown()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showNullSettingPanel(boolean shown) {
        final View settingPanel = panelView.findViewById(R.id.lay_setting);
        final View settingContent = settingPanel.findViewById(R.id.lay_setting_content);
        final View nullPanel = settingPanel.findViewById(R.id.rl_nullpanel);

        final TextView tvHint = (TextView)nullPanel.findViewById(R.id.proceed_to_panel_setting);
        tvHint.setTextColor(ThemeManager.getThemeColor(this, "values", "stylecolors", "color_hint_title", R.color.color_hint_title));

        if(shown) {
            // Setting a click listener makes the overlay clickable. Taps on it are consumed and do
            // not reach the content beneath.
            nullPanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }

            });
            View layTextHint = nullPanel.findViewById(R.id.layout_2_panelsetting);
            layTextHint.setOnClickListener(new OnClickListener() {
                // Tapping the hint leaves the empty-state view and opens the setting panel in edit
                // mode.
                @Override
                public void onClick(View v) {
                    nullPanel.setVisibility(View.GONE);
                    settingContent.setVisibility(View.VISIBLE);
                    setSettingPanelShown(true);
                }
            });
            final View backLayout = nullPanel.findViewById(R.id.btn_nullpanel_back_layout);
            ImageView backBtn = (ImageView) nullPanel.findViewById(R.id.btn_nullpanel_back);
            resourceLoader.applyDrawable(backBtn, this.getApplicationContext(), "drawable", "selector_ic_back", 0);

            backLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Reset the favourite selection before going back, so the main panel opens
                	// with mode 1 and no selected index.
                	EasyTouchService.favorSelectedMode = 1;
                	EasyTouchService.favorSelectedIndex = -1;
                	closeAndShowPanel(R.id.lay_setting, R.id.lay_main_custom, true);
                }
            });

            backLayout.setVisibility(View.VISIBLE);
            nullPanel.setVisibility(View.VISIBLE);
            settingContent.setVisibility(View.GONE);
        } else {
            nullPanel.setVisibility(View.GONE);
            settingContent.setVisibility(View.VISIBLE);
        }
    }

    public final void setSettingPanelShown(boolean shown) {
        if(isBlocked && PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
            PreferenceHelper.putInt("selected_second_panel_v450", 3);
        }
        // No vibration while fullscreen.
        if(shown && !EasyTouchService.this.isFullscreen) {
            HapticUtils.vibrate2(this);
        }
    	View backSetting = panelView.findViewById(R.id.rl_btn_back_setting);
        final RelativeLayout searchDialog = searchPanelLayout;
        boolean searchHaveShown = PreferenceHelper.getBoolean("searchHaveShown", false);
    	if(shown) {
            if(updateSearchPosition()) {
                String launcher = ThemeManager.getCurrentThemePackage(getApplicationContext());
                // The custom search background is used when the launcher package name is longer
                // than 12 and not a known launcher, or when this app is the launcher. Otherwise it
                // stays transparent.
                boolean needChangeBg = ThemeManager.getThemeVersion(launcher) > 12;
                boolean isInKnownList = ThemeManager.isCustomTheme(launcher);
                if((needChangeBg && !isInKnownList
                        || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext())))) {
                    resourceLoader.applyBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");
                    // apply the alpha once the background is set
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(searchBgLayout != null){
                                searchBgLayout.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                searchBgLayout.invalidate();
                            }
                        }
                    }, 10);
                } else {
                    searchBgLayout.setBackgroundResource(R.color.transparent);
                }

                // Only once the search box has been shown does it get the full panel with mic,
                // arrow, hint and close button. Before that only the search icon is shown.
                if(searchHaveShown) {
                    resourceLoader.applyBackground(searchDialog, getApplicationContext(), "drawable-hdpi", "search_panel");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchPanelLayout.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            searchPanelLayout.invalidate();
                        }
                    }, 10);
                    searchIcon.setVisibility(View.GONE);
                    micButton.setVisibility(View.VISIBLE);
                    arrowIcon.setVisibility(View.VISIBLE);
                    searchHintView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);

                    if(needChangeBg && !isInKnownList
                            || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
                        resourceLoader.applyBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");
                        // apply the alpha once the background is set
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(searchBgLayout != null){
                                    searchBgLayout.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    searchBgLayout.invalidate();
                                }
                            }
                        }, 10);
                    } else {
                        searchBgLayout.setBackgroundResource(R.color.transparent);
                    }
                } else {
                    searchDialog.setBackgroundResource(R.drawable.search_edit_bg);
                    searchIcon.setVisibility(View.VISIBLE);
                    micButton.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.GONE);
                    searchHintView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    searchBgLayout.setBackgroundResource(R.color.transparent);
                }

                favorBackLayout.setBackgroundDrawable(null);
                backSetting.setBackgroundDrawable(null);
            }
    	} else {
            favorBackLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
            if(!searchHaveShown) {
                searchBgLayout.setVisibility(View.GONE);
            }
            closeButton.setVisibility(View.GONE);
            // The gif view's placement depends on whether the search box has been shown.
            placeGifView(true, searchHaveShown);
    	}

        // panelItems must hold an entry for lay_setting here, because the loop uses it without a
        // null check.
        ArrayList<PanelItem> items = panelItems.get(R.id.lay_setting);
        boolean showNullPanel = true;
        for(PanelItem item : items) {
            Object tag = item.view.getTag();
            if(tag instanceof SettingItem) {
                SettingItem st = (SettingItem) tag;
                View v = item.view;
                int index = idToSettingIndex(item.id);
                TextView nameLV = (TextView) item.view.findViewById(getResources().getIdentifier("btn_setting_" + index, "id", getPackageName()));
                ImageView iconDelete = (ImageView) v.findViewById(getResources().getIdentifier("btn_set_delete_" + index, "id", getPackageName()));
                // Empty slot: in edit mode it shows the placeholder icon with a ripple, and
                // outside edit mode it is hidden with no background.
                if(st.value == 0) {
                    nameLV.setText("");
                    resourceLoader.applyDrawable(nameLV, getApplicationContext(), "drawable", "selector_ic_favor_null");
                    nameLV.setVisibility(shown?View.VISIBLE:View.GONE);
                    if(!shown) {
                        v.setBackgroundDrawable(null);
                    } else {
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
                    }
                } else {
                    iconDelete.setVisibility(shown?View.VISIBLE:View.GONE);
                    if(shown) {
                        iconDelete.setOnClickListener(this);
                    }
                    // Any assigned slot means the setting panel is not empty, so the empty-state
                    // view is not used.
                    if(shown) {
                        v.setBackgroundDrawable(null);
                        showNullPanel = false;
                    } else {
                        showNullPanel = false;
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
                    }
                }
                v.setClickable(true);
                v.setOnClickListener(this);
            }
        }
        // isCleaning mirrors whether the setting panel is in edit mode.
        isCleaning = shown;

        // The empty-state view can only appear outside edit mode, and only if no slot is assigned.
        if(!shown) {
            showNullSettingPanel(showNullPanel);
        } else {
            showNullSettingPanel(false);
        }
    }

    private void clearSettingSlot(int id){
        PanelItem item = itemsById.get(id);
        if(item != null) {
            View v = item.view;
            SettingItem st = (SettingItem) v.getTag();
            int panelKind = panelAdapter.resolvePanelKind();
            // The cleared slot is stored as 0 first. Setting assigned to 0 then keeps
            // hasVisibleSettingDelete from counting this slot.
            AssistiveTouchLogic.getInstance().setSettingFor(panelKind, this.panelIndex, st.position, 0);
            st.value = 0;
            int index = idToSettingIndex(item.id);
            ImageView iconDelete = (ImageView) v.findViewById(getResources().getIdentifier("btn_set_delete_" + index, "id", getPackageName()));
            TextView nameLV = (TextView) v.findViewById(getResources().getIdentifier("btn_setting_" + index, "id", getPackageName()));
            nameLV.setText("");
            resourceLoader.applyDrawable(nameLV, getApplicationContext(), "drawable", "selector_ic_favor_null");
            iconDelete.setVisibility(View.GONE);
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
            v.setClickable(true);
            v.setOnClickListener(this);
            // An empty slot takes no long press. It only reacts to clicks, which go to this
            // service.
            v.setOnLongClickListener(null);
            v.setTag(st);
        }
    }

	/**
	 * Finds the front camera and then either reports that none exists, reports that the camera is
	 * busy, or opens it after the panel closes.
	 */
	static void openFrontCamera(EasyTouchService service) {
		int cameraId;
		// The labeled block exits with cameraId at the first camera whose facing is 1
		// (CAMERA_FACING_FRONT); if the loop ends without a match, cameraId becomes -1. Before API
		// 9, only devices p990 and p999 are assumed to have a front camera, at id 1.
		search: {
			if (Build.VERSION.SDK_INT >= 9) {
				int numberOfCameras = Camera.getNumberOfCameras();
				Camera.CameraInfo info = new Camera.CameraInfo();
				for (cameraId = 0; cameraId < numberOfCameras; cameraId++) {
					Camera.getCameraInfo(cameraId, info);
					if (info.facing == 1) {
						break search;
					}
				}
				cameraId = -1;
			} else if (Build.DEVICE.equals("p990") || Build.DEVICE.equals("p999")) {
				cameraId = 1;
			} else {
				cameraId = -1;
			}
		}
		// -1 means no front camera was found. Each branch closes the panel and defers its work by
		// 300 ms.
		if (cameraId == -1) {
			showToast(service.getApplicationContext(), com.calbevex.easytouch.pink.R.string.camera_cant_find_front_camera);
			try {
				service.handler.postDelayed(new FrontCameraMissingRunnable(service), 300L);
				service.hidePanel(true);
			} catch (Exception e1) {
				Logger.logException(logTag, e1);
			}
		} else if (service.isCameraBusy) {
			service.hidePanel(true);
			service.handler.postDelayed(new CameraBusyRunnable(service), 300L);
		} else {
			service.hidePanel(true);
			service.handler.postDelayed(new OpenFrontCameraRunnable(service), 300L);
			Handler handler = service.handler;
			FrontCameraCheckRunnable runnable = new FrontCameraCheckRunnable(service);
			// The follow-up check runs after twice the animation duration, so a 300 ms duration
			// gives 600 ms.
			handler.postDelayed(runnable, AssistiveTouchLogic.getAnimDuration() * 2);
		}
	}

	/**
	 * Hides the panel root and the current panel (8 is GONE), then opens the recent-tasks window
	 * that matches the platform version.
	 */
	static void showRecentTasks(EasyTouchService service, View view) {
		new HashMap<>();
		MobclickAgent.onEvent(service.getApplicationContext(), "contacts_apps_unfold");
		if (service.panelRoot != null) {
			service.panelRoot.setVisibility(View.GONE);
			if (service.panelRoot.findViewById(service.currentPanelId) != null) {
				service.panelRoot.findViewById(service.currentPanelId).setVisibility(View.GONE);
			}
		}
		// Android 5.0.2 and later use the newer recent tasks window
		if (Build.VERSION.SDK_INT <= 21 && !Build.VERSION.RELEASE.contains("5.0.2")) {
			if (Build.VERSION.SDK_INT == 21) {
				// The previous window is dismissed before a new one is built, so each field holds
				// at most one window.
				if (service.sdk21Helper != null) {
					service.sdk21Helper.dismiss();
					service.sdk21Helper = null;
				}
				service.sdk21Helper = new com.calbevex.easytouch.pink.sdk21.RecentTasksWindow(service, service.currentPanelId, view);
				service.sdk21Helper.show3();
			} else {
				if (service.belowLollipopHelper != null) {
					service.belowLollipopHelper.hide();
					service.belowLollipopHelper = null;
				}
				service.belowLollipopHelper = new RecentTasksWindow(service, service.currentPanelId, view);
			}
		} else {
			if (service.aboveLollipopHelper != null) {
				service.aboveLollipopHelper.close();
				service.aboveLollipopHelper = null;
			}
			try {
				service.aboveLollipopHelper = new RecentTaskWindow(service, service.currentPanelId, view);
				RecentTaskWindow recentTaskWindow = service.aboveLollipopHelper;
				int[] screenSize = DisplayUtils.getScreenSize(recentTaskWindow.service);
				Resources resources = recentTaskWindow.service.getResources();
				int dimensionPixelSize = resources.getDimensionPixelSize(com.calbevex.easytouch.pink.R.dimen.width_recent_dialog);
				int dimensionPixelSize1 = resources.getDimensionPixelSize(com.calbevex.easytouch.pink.R.dimen.height_recent_dialog);
				// center the dialog on the screen
				int x = (screenSize[0] - dimensionPixelSize) / 2;
				int y = (screenSize[1] - dimensionPixelSize1) / 2;
				// Integer halves of the leftover space. With a 1080x1920 screen and an 800x1000
				// dialog, x = 140 and y = 460. A dialog larger than the screen gives negative
				// offsets.
				AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) recentTaskWindow.dialogLayer.getLayoutParams();
				layoutParams.x = x;
				layoutParams.y = y;
				recentTaskWindow.dialogLayer.setLayoutParams(layoutParams);
				recentTaskWindow.service.hideFloatButton();
				recentTaskWindow.windowView.setVisibility(View.VISIBLE);
				// The window opens in one of three ways: animated from the anchor view, animated
				// centered, or shown at once without animation.
				if (recentTaskWindow.anchorView != null && recentTaskWindow.enabled) {
					recentTaskWindow.animView.getViewTreeObserver()
							.addOnGlobalLayoutListener(new RevealOnLayoutListener(recentTaskWindow));
				} else if (recentTaskWindow.enabled) {
					recentTaskWindow.animView.getViewTreeObserver()
							.addOnGlobalLayoutListener(new CircularRevealListener(recentTaskWindow, x,
							layoutParams, y));
				} else {
					recentTaskWindow.animView.setVisibility(View.VISIBLE);
				}
				// Removing pending message 16 first keeps a single 30-second timer instead of
				// stacking one per open.
				recentTaskWindow.service.handler.removeMessages(16);
				recentTaskWindow.service.handler.sendEmptyMessageDelayed(16, 30000L);
			} catch (Throwable e1) {
				if (service.sdk21Helper != null) {
					service.sdk21Helper.dismiss();
					service.sdk21Helper = null;
				}
				service.sdk21Helper = new com.calbevex.easytouch.pink.sdk21.RecentTasksWindow(service, service.currentPanelId, view);
				service.sdk21Helper.show3();
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Gestures 1, 2, 4 and 3 map to click, double, triple and long-press labels. Any other value
	 * is labeled as a click.
	 */
	static void performFloatButtonAction(EasyTouchService service, int gesture) {
		String s;
		if (gesture == 1) {
			s = "click";
		} else if (gesture == 2) {
			s = "doubleclick";
		} else if (gesture == 4) {
			s = "tripleclick";
		} else if (gesture == 3) {
			s = "longpress";
		} else {
			s = "click";
		}
		// The action is skipped while either recent-tasks window reports state 0 or the panel root
		// is VISIBLE. A null window or null panel root never blocks.
		if ((service.belowLollipopHelper == null || service.belowLollipopHelper.getVisibility() != 0)
				&& (service.sdk21Helper == null || service.sdk21Helper.getVisibility() != 0)
				&& (service.panelRoot == null || service.panelRoot.getVisibility() != 0)) {
			Application.getTracker().send(new HitBuilders.EventBuilder().setCategory("floatbutton").setAction("click").build());
			if (gesture == 1) {
				// On a single click with a pending message, the bubble is shown instead of the
				// configured action. The early return also skips the language check at the end.
				if (currentMessage != null) {
					WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.floatButton.getLayoutParams();
					int x1 = layoutParams.x;
					int y1 = layoutParams.y;
					if (service.messageNotifier == null) {
						service.messageNotifier = new MessagePopupWindow(service);
					}
					// x1 was read before the button is shifted, so the popup adds needMoveValue
					// itself. With x1 = 0 and needMoveValue = 40, the button moves to 40 and the
					// popup anchors at 40.
					int needMoveValue = service.floatButton.getNeedMoveValue();
					if (needMoveValue != 0) {
						FloatImageButton floatButton = service.floatButton;
						WindowManager.LayoutParams layoutParams1 = (WindowManager.LayoutParams) floatButton.getLayoutParams();
						Message message = floatButton.moveHandler.obtainMessage();
						message.arg1 = layoutParams1.x + needMoveValue;
						message.arg2 = layoutParams1.y;
						floatButton.moveTo(layoutParams1.x + needMoveValue, layoutParams1.y);
						message.sendToTarget();
					}
					service.messageNotifier.show(service.floatButton.getDockSide(), x1 + needMoveValue, y1,
							service.floatButton.getWidth(), currentMessage);
					if (service.floatButton != null) {
						service.floatButton.setMessageImageVisible(false);
					}
					HashMap<String, String> map = new HashMap<>();
					map.put("type", "bubble");
					MobclickAgent.onEvent(service.getApplicationContext(), "notice", map);
					return;
				}
				if (service.floatButton != null) {
					service.floatButton.setMessageImageVisible(false);
				}
			}
			AssistiveTouchLogic.getInstance();
			ActionItem action = AssistiveTouchLogic.loadClickAction(gesture);
			// Type 0 is the empty action. Only non-empty actions are wrapped by the calls before
			// and after the switch.
			if (action.action > 0) {
				MobclickAgent.onResume(service.getApplicationContext());
			}
			switch (action.action) {
				case 0:
					AnalyticsTracker.trackEvent("floatbutton", s, "empty");
					break;
				case 1:
					service.showPanel(R.id.lay_main_custom);
					AnalyticsTracker.trackEvent("floatbutton", s, "opentouch");
					break;
				case 2:
					service.showNotification(true);
					AnalyticsTracker.trackEvent("floatbutton", s, "hidenotification");
					break;
				case 3:
					showRecentTasks(service, null);
					AnalyticsTracker.trackEvent("floatbutton", s, "history");
					break;
				case 4:
					service.ensureAccessibilityService();
					AnalyticsTracker.trackEvent("floatbutton", s, "systemrecenttask");
					break;
				case 5:
					RootActionController.getInstance().lockScreen(service);
					AnalyticsTracker.trackEvent("floatbutton", s, "lockscreen");
					break;
				case 6:
					{
						RootActionController.getInstance();
						RootActionController.hideWithAnimation((Context) service);
						AnalyticsTracker.trackEvent("floatbutton", s, "applist");
						break;
					}
				case 7:
					service.goToHomeScreen();
					AnalyticsTracker.trackEvent("floatbutton", s, "home");
					break;
				case 8:
					service.fontPanelHelper.handleBackKey(false, false, -1);
					AnalyticsTracker.trackEvent("floatbutton", s, "backkey");
					break;
				case 9:
					service.runRootMenu(false, false, -1);
					AnalyticsTracker.trackEvent("floatbutton", s, "rootmenu");
					break;
				case 10:
					// This uses the same version split as showRecentTasks: API 21 except 5.0.2,
					// below 21, and everything newer.
					if (Build.VERSION.SDK_INT <= 21 && !Build.VERSION.RELEASE.contains("5.0.2")) {
						if (Build.VERSION.SDK_INT == 21) {
							SystemIntents.switchToRunningApp(service.getApplicationContext());
						} else {
							SystemIntents.switchToRecentTask(service.getApplicationContext());
						}
					} else {
						SystemIntents.switchToMostUsedApp(service.getApplicationContext());
					}
					AnalyticsTracker.trackEvent("floatbutton", s, "switchapp");
					break;
				case 11:
					service.enableFlashlight(null);
					AnalyticsTracker.trackEvent("floatbutton", s, "flashlight");
					break;
				case 12:
					service.takePhoto();
					AnalyticsTracker.trackEvent("floatbutton", s, "camera");
					break;
				case 13:
					// panelRoot must be non-null here. The animating and accelerating flags stop a
					// second clean animation from starting over a running one.
					if (!service.animating && !service.accelerating && !service.panelRoot.isShown()) {
						service.accelerating = true;
						// Breaking out of this block skips the new-style animation once the old
						// one has started. AccelerateThread starts in every case, even after an
						// exception.
						startAnim: {
							try {
								service.panelView.setVisibility(View.GONE);
								service.panelView.clearAnimation();
								service.panelRoot.setVisibility(View.VISIBLE);
								// The search layout's visibility is captured before hiding it so
								// the listeners get the prior state.
								boolean shown = service.searchBgLayout.isShown();
								service.searchBgLayout.setVisibility(View.GONE);
								service.accelerateView = new CleanSuccessDialog(service.getApplicationContext());
								int[] location = new int[2];
								if (service.floatButton != null) {
									service.floatButton.getFloatButton().getLocationOnScreen(location);
								}
								// A theme with its own clean_anim.etjj plays the gif animation. A
								// non-new-style theme with version code 11 or lower that is not
								// this app's own package plays the old one. Everything else plays
								// the new one.
								if (!TextUtils.isEmpty(ThemeManager.readFileContent(service.getApplicationContext(),
										ThemeManager.getCurrentThemePackage(service), "clean_anim.etjj"))) {
									service.cleanAnimGif.startFrom(service.floatButton.getFloatButton(), false,
											new GifCleanAnimListener(service, shown));
								} else {
									if (!ThemeManager.hasCleanAnim(service, ThemeManager.getCurrentThemePackage(service))) {
										// old themes without their own animation use the old clean animation
										if (ThemeManager.getThemeVersion(
												ThemeManager.getCurrentThemePackage(service.getApplicationContext())) <= 11
												&& !service.getPackageName().equals(ThemeManager.getCurrentThemePackage(service))) {
											service.cleanAnimOld.startFrom(service.floatButton.getFloatButton(), false, location,
													new OldCleanAnimListener(service));
											break startAnim;
										}
									}
									service.cleanAnimNew.startFrom(service.floatButton.getFloatButton(), false, location,
											new NewCleanAnimListener(service, shown));
								}
							} catch (Exception e1) {
								Logger.logException(logTag, e1);
								e1.printStackTrace();
								e1.getMessage();
							}
						}
						new AccelerateThread(service).start();
						AnalyticsTracker.trackEvent("floatbutton", s, "acceleratekey");
					}
					break;
				case 14:
					service.switchRootMode(false, false, -1);
					AnalyticsTracker.trackEvent("floatbutton", s, "rootscreenshots");
					break;
				case 15:
					// Below API 21 this returns without the analytics event or the language check.
					// Case 16 does the same.
					if (Build.VERSION.SDK_INT >= 21) {
						service.screenshotPending = true;
						service.requestStoragePermission(new ScreenCaptureCallback(service));
						service.hideFloatButton();
						AnalyticsTracker.trackEvent("floatbutton", s, "screenshot");
						break;
					}
					return;
				case 16:
					try {
						if (Build.VERSION.SDK_INT < 21) {
							return;
						}
						service.menuHelper.ensureAccessibilityPower();
					} catch (Exception e1) {
						Logger.logException(logTag, e1);
						e1.printStackTrace();
					}
					AnalyticsTracker.trackEvent("floatbutton", s, "power");
					break;
				case 17:
					service.openedExternally = true;
					expandStatusBar(service);
					service.hidePanel(true);
					AnalyticsTracker.trackEvent("floatbutton", s, "notification");
					break;
				case 18:
					{
						service.openedExternally = true;
						Intent intent = new Intent(service, SearchWebViewActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is needed to start an
						// activity from a Service context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						service.startActivity(intent);
						service.hidePanel(true);
						AnalyticsTracker.trackEvent("floatbutton", s, "search");
						break;
					}
				case 1000:
					{
						AssistiveTouchLogic.getInstance();
						// The action is read again to get its package. Only the first launcher
						// activity is started. An empty or null result launches nothing, and a
						// missing package is logged. The event is sent either way.
						String packageToLaunch = AssistiveTouchLogic.loadClickAction(gesture).packageName;
						try {
							PackageInfo packageInfo = service.getPackageManager().getPackageInfo(packageToLaunch, 0);
							Intent intent = new Intent("android.intent.action.MAIN", null);
							intent.addCategory("android.intent.category.LAUNCHER");
							intent.setPackage(packageInfo.packageName);
							List<ResolveInfo> list = service.getPackageManager().queryIntentActivities(intent, 0);
							if (list != null) {
								Iterator<ResolveInfo> iterator = list.iterator();
								if (iterator.hasNext()) {
									ResolveInfo info = iterator.next();
									if (info != null) {
										String packageName = info.activityInfo.packageName;
										String name = info.activityInfo.name;
										Intent launchIntent = new Intent("android.intent.action.MAIN");
										launchIntent.addCategory("android.intent.category.LAUNCHER");
										launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										launchIntent.setComponent(new ComponentName(packageName, name));
										service.startActivity(launchIntent);
									}
								}
							}
						} catch (PackageManager.NameNotFoundException e2) {
							Logger.logException(logTag, e2);
							e2.printStackTrace();
						}
						AnalyticsTracker.trackEvent("floatbutton", s, "selectapp");
						break;
					}
				default:
					break;
			}
			if (action.action > 0) {
				MobclickAgent.onPause(service.getApplicationContext());
			}
			// The daily usage report is sent when the saved date is not today, and today's date is
			// saved first.
			if (!getTodayDate().equals(service.getSavedTime())) {
				service.saveTodayDate();
				service.reportUsageStats();
			}
		}
	}

	/**
	 * Shows the favourite panel for the broadcast that asks for it.
	 */
	private void openFavoritePanel() {
		showPanel(R.id.lay_favor);
	}

	// Hands the contacts loaded for the communication panel to its pager.
	private void setContactPager(ArrayList contacts) {
		if (communicationPanel != null) {
			communicationPanel.setContacts(contacts);
		}
	}

	private void setContactForeground(boolean isChecked) {
		if (communicationPanel != null) {
			communicationPanel.setForeground(isChecked);
		}
	}

	// The button went to the notification bar because of full screen, so leaving full screen
	// brings it back (see message 104).
	private void onFullScreenHidden() {
		foregroundActive = true;
	}

	// The button is not on screen now, so the message dot is set once it is shown again.
	private void scheduleMessageIndicator() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (floatButton != null && floatButton.isShown()) {
					floatButton.setMessageImageVisible(true);
				}
			}
		}, 1000L);
	}

	// The no-root screenshot was saved or failed: the float button comes back.
	private void onScreenshotFinished() {
		showPanel();
	}

	// Marks the flashlight button of a device without flash as unusable.
	private void createFlashBadView(View view) {
		view.setEnabled(false);
		showNoFlashlightView();
	}

	private void showNoFlashlightView() {
		Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.toast_str_noflashlight), Toast.LENGTH_SHORT).show();
	}

	// Both permission callbacks clear the flag that was set before the request.
	private void setscreenPermission() {
		screenshotPending = false;
	}

	// The no-root logic opens the capture activity, which broadcasts ACTION_SCREEN_SHOT_NO_ROOT.
	private void doSchedulingScreenshot(boolean isFromCustom) {
		if (appCategoryHelper != null) {
			appCategoryHelper.scheduleScreenshot();
		}
	}

	// Reloads the views in the new locale; the caller shows the button again 2 s later.
	static final class LocaleReloadThread extends Thread {
		private final EasyTouchService service;
		private final Context context;

		LocaleReloadThread(EasyTouchService service, Context context) {
			this.service = service;
			this.context = context;
		}

		@Override
		public void run() {
			service.handler.post(new Runnable() {
				@Override
				public void run() {
					service.refreshViews();
				}
			});
		}
	}

	// Reloads the hidden panel (reloadPanelAsync).
	static final class PanelReloadThread extends Thread {
		private final EasyTouchService service;
		private final boolean force;

		PanelReloadThread(EasyTouchService service, boolean force) {
			this.service = service;
			this.force = force;
		}

		@Override
		public void run() {
			service.handler.post(new Runnable() {
				@Override
				public void run() {
					service.refreshViews();
				}
			});
		}
	}

	// Confirming the full-screen reminder hides the button into the notification bar.
	static final class FullScreenRemindListener implements Runnable {
		private final EasyTouchService service;

		FullScreenRemindListener(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void run() {
			service.showNotification(true);
			service.onFullScreenHidden();
		}
	}

	// Sets a loaded recommended-app icon above the slot's label.
	static final class RecommendIconListener extends SimpleImageLoadingListener {
		private final TextView slotView;

		RecommendIconListener(TextView slotView) {
			this.slotView = slotView;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			if (bitmap != null) {
				Drawable icon = new BitmapDrawable(slotView.getResources(), bitmap);
				icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				slotView.setCompoundDrawables(null, icon, null, null);
			}
		}
	}

	// The reveal of showPanel(int) has ended.
	static final class ShowRevealEndListener extends AnimatorListenerAdapter {
		private final EasyTouchService service;

		ShowRevealEndListener(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			service.animating = false;
		}
	}

	// The slide-in of showPanel(int) below Lollipop has ended.
	static final class PanelMoveEndListener implements Animation.AnimationListener {
		private final EasyTouchService service;

		PanelMoveEndListener(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			service.animating = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			service.animating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	// The panel has collapsed into the button: the panel goes and the button comes back, as in
	// hidePanel's fallback.
	static final class HideRevealEndListener extends AnimatorListenerAdapter {
		private final EasyTouchService service;

		HideRevealEndListener(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			service.panelRoot.findViewById(service.currentPanelId).setVisibility(View.GONE);
			service.panelRoot.setVisibility(View.GONE);
			service.animating = false;
			service.createFloatButton();
		}
	}

	static final class HidePivotEndListener implements Animation.AnimationListener {
		private final EasyTouchService service;

		HidePivotEndListener(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			service.panelRoot.findViewById(service.currentPanelId).setVisibility(View.GONE);
			service.panelRoot.setVisibility(View.GONE);
			service.animating = false;
			service.createFloatButton();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	static final class HideSearchPivotEndListener implements Animation.AnimationListener {
		private final EasyTouchService service;

		HideSearchPivotEndListener(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			service.searchBgLayout.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	// No front camera: the toast is shown, and the button comes back once the panel has closed.
	static final class FrontCameraMissingRunnable implements Runnable {
		private final EasyTouchService service;

		FrontCameraMissingRunnable(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void run() {
			service.createFloatButton();
		}
	}

	// The mini camera holds the camera (ACTION_RESET_FULLSCREEN_FLAG): the button comes back.
	static final class CameraBusyRunnable implements Runnable {
		private final EasyTouchService service;

		CameraBusyRunnable(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void run() {
			service.createFloatButton();
		}
	}

	static final class OpenFrontCameraRunnable implements Runnable {
		private final EasyTouchService service;

		OpenFrontCameraRunnable(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void run() {
			Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		}
	}

	// Runs after the camera has opened: the button comes back.
	static final class FrontCameraCheckRunnable implements Runnable {
		private final EasyTouchService service;

		FrontCameraCheckRunnable(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void run() {
			service.createFloatButton();
		}
	}

	// The clean animations end by showing the result; shown tells whether the search bar was
	// visible before it was hidden for the animation.
	static final class GifCleanAnimListener implements CleanMasterAnimGifView.AnimationCallback {
		private final EasyTouchService service;
		private final boolean shown;

		GifCleanAnimListener(EasyTouchService service, boolean shown) {
			this.service = service;
			this.shown = shown;
		}

		@Override
		public void onAnimationEnd() {
			if (shown) {
				service.searchBgLayout.setVisibility(View.VISIBLE);
			}
			service.showCleanResult();
		}
	}

	static final class OldCleanAnimListener implements CleanMasterAnimGifView.AnimationCallback {
		private final EasyTouchService service;

		OldCleanAnimListener(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void onAnimationEnd() {
			service.showCleanResult2();
		}
	}

	static final class NewCleanAnimListener implements CleanMasterAnimGifView.AnimationCallback {
		private final EasyTouchService service;
		private final boolean shown;

		NewCleanAnimListener(EasyTouchService service, boolean shown) {
			this.service = service;
			this.shown = shown;
		}

		@Override
		public void onAnimationEnd() {
			if (shown) {
				service.searchBgLayout.setVisibility(View.VISIBLE);
			}
			service.showCleanResult();
		}
	}

	// Frees memory while the clean animation plays; the result shows the freed bytes.
	static final class AccelerateThread extends Thread {
		private final EasyTouchService service;

		AccelerateThread(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void run() {
			service.cleanedBytes = AssistiveTouchLogic.cleanMemory(service.getApplicationContext());
		}
	}

	// Storage permission for a no-root screenshot; once granted, screenshotPending is cleared
	// 2000 ms later. A denial clears it at once and brings the float button back.
	static final class ScreenCaptureCallback implements PermissionCallback {
		private final EasyTouchService service;

		ScreenCaptureCallback(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void onDenied() {
			service.setscreenPermission();
			service.createFloatButton();
		}

		@Override
		public void onGranted() {
			service.doSchedulingScreenshot(false);
			service.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (service.screenshotPending) {
						service.screenshotPending = false;
					}
				}
			}, 2000);
		}
	}

	// Root screenshot modes 1 and 2: the capture waits and sleeps, so it runs off the main thread.
	static final class RootScreenshotTask implements Runnable {
		private final EasyTouchService service;

		RootScreenshotTask(EasyTouchService service) {
			this.service = service;
		}

		@Override
		public void run() {
			RootActionController.getInstance().takeScreenshot(service);
		}
	}
}
