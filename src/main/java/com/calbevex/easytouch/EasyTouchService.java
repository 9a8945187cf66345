package com.calbevex.easytouch;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.d_2;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.ScreenshotNoRootLogic;
import com.calbevex.easytouch.pink.bean.AppInfo;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.broadcastreceiver.ScreenActionReceiver;
import com.calbevex.easytouch.pink.clean.memory.MemoryCleaner;
import com.calbevex.easytouch.pink.helper.AccessibilityPowerGuard;
import com.calbevex.easytouch.pink.helper.BackKeyLogic;
import com.calbevex.easytouch.pink.helper.ContextHandlerHolder;
import com.calbevex.easytouch.pink.helper.FiveStarLogic;
import com.calbevex.easytouch.pink.helper.LocationLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.messagenotification.popup.MessagePopupWindow;
import com.calbevex.easytouch.pink.sdk21.RecentTaskView;
import com.calbevex.easytouch.pink.sdkthan21.RecentTaskWindow;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimGifView;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimNewView;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimOldView;
import com.calbevex.easytouch.pink.ui.CleanSuccessDialog;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.ui.FloatTipWindow;
import com.calbevex.easytouch.pink.ui.FullScreenHideDialog;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.ui.PromotionDialog;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.easytouch.pink.util.BrightnessObserver;
import com.calbevex.easytouch.pink.util.CancelableObserver;
import com.calbevex.easytouch.pink.util.DelayedRefreshObserver;
import com.calbevex.easytouch.pink.util.ImmersiveStateView;
import com.calbevex.easytouch.pink.util.ScreenRotationObserver;
import com.calbevex.simpletools.common.pref.LocalPreference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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
	public static List<AppInfo> appInfos;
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

	/**
	 * Stays null until first assigned; every reader must tolerate null before that.
	 */
	private static LocalPreference localPreference = null;
	/**
	 * Stays 0 until a start time is recorded.
	 */
	public static long startTime = 0L;
	public static boolean isServiceStarted = false;

	public AssistiveTouchLogic assistiveTouchLogic;
	public WindowManager windowManager;
	ViewGroup panelRoot;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	boolean isTouching;
	long touchDownTime;
	AccessibilityPowerGuard accessibilityPowerGuard;
	long lastClickTime;
	int screenWidth;
	private int paddingBottom;
	int screenHeight;
	private int gifDelay;
	private MessagePopupWindow messageNotifier;
	Bitmap screenBitmap;
	ThemeManager resourceLoader;
	private ImageView[] indicatorDots;
	private BackKeyLogic backKeyLogic;
	private LocationLogic locationLogic;
	public View panelView;
	public View panelContentView;
	public CleanMasterAnimNewView cleanAnimNewView;
	public CleanMasterAnimOldView cleanAnimOldView;
	public CleanMasterAnimGifView cleanAnimGifView;
	public ViewPager viewPager;
	public LinearLayout pageIndicatorLayout;
	public MainPanelAdapter mainPanelAdapter;
	public FloatImageButton floatButton;
	int currentPageIndex;
	public int pageCount;
	public ContextHandlerHolder contextHandlerHolder;
	public ScreenshotNoRootLogic screenshotNoRootLogic;
	AppConfig appConfig;
	private ServiceHelper serviceHelper;
	private RecentTaskView recentTaskView;
	private RecentTaskWindow recentTaskWindow;
	private PromotionDialog promotionDialog;
	private AbsoluteLayout.LayoutParams buttonLayoutParams;
	private int buttonSize;
	private CleanSuccessDialog cleanSuccessDialog;
	private d_2 imageOptions;
	RelativeLayout panelLayout;
	RelativeLayout contentLayout;
	private RelativeLayout messageLayout;
	private ImageView messageIconView;
	private ImageView messageCloseView;
	private ImageView messageAvatarView;
	private TextView messageTextView;
	private ImageView mascotView;
	private RelativeLayout mascotLayout;
	private GifMovieView gifMovieView;
	private ScreenRotationObserver screenRotationObserver;
	private DelayedRefreshObserver screenWakeObserver;
	private FiveStarLogic fiveStarLogic;
	private BrightnessObserver autoAdjustBrightnessObserver;
	private CancelableObserver cancelableObserver;
	private int navigationBarHeight;
	private Notification foregroundNotification;
	LongPressPanelDialog longPressPanelDialog;
	public int currentMode;
	boolean isPanelShowing = false;
	private boolean hasLoadedAll = false;
	boolean isAnimating = false;
	private int currentDotIndex = 0;
	private int retryCount = 0;
	/**
	 * Keyed by page number; a page with no entry returns null from get, not an empty list.
	 */
	public HashMap<Integer, ArrayList<PanelItem>> pageItems = new HashMap<>();
	/**
	 * Holds at most one item per Integer key; putting an existing key replaces the earlier item.
	 */
	public HashMap<Integer, PanelItem> selectedItems = new HashMap<>();
	/**
	 * Two-dimensional, so both indexes must be in range or an ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	Animation[][] openAnimations;
	Animation[][] closeAnimations;
	boolean isEditMode;
	FullScreenHideDialog fullScreenRemindDialog;
	private boolean isCleaning;
	private boolean favorPending;
	/**
	 * A cancelled Timer cannot schedule again; a new Timer is needed after cancel.
	 */
	private Timer timer;
	/**
	 * A TimerTask can be scheduled only once, so a fresh TickTask must be created for each
	 * schedule call.
	 */
	private TickTask timerTask;
	private MemoryCleaner memoryCleaner;
	public boolean isCleaning2;
	private boolean isNotificationShown;
	ImmersiveStateView immersiveStateView;
	boolean isFullScreen;
	public int orientation;
	public Handler handler;
	boolean isScreenOn;
	ScreenActionReceiver screenActionReceiver;
	private BroadcastReceiver broadcastReceiver;
	public boolean isButtonHidden;
	private boolean isReceiverRegistered;
	boolean isRestarting;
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
	private boolean isForeground;
	boolean isLandscape;
	private int notificationId;
}
