package com.calbevex.easytouch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.crash.report.CrashReporter;
import com.rey.material.widget.Switch;
import com.calbevex.easytouch.contact.ContactPanel;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.broadcastreceiver.ScreenActionReceiver;
import com.calbevex.easytouch.pink.camera.main.FullScreenCameraActivity;
import com.calbevex.easytouch.pink.camera.main.PanelScreenCameraActivity;
import com.calbevex.easytouch.pink.camera.utils.CameraUtils;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.loader.icon.AppIconLoader;
import com.calbevex.easytouch.pink.messagenotification.popup.GuideNotificationDialog;
import com.calbevex.easytouch.pink.messagenotification.popup.MessagePopupWindow;
import com.calbevex.easytouch.pink.messagenotification.util.NotificationHelper;
import com.calbevex.easytouch.pink.notification.ForegroundNotificationManager;
import com.calbevex.easytouch.pink.dialog.FloatPromptDialog;
import com.calbevex.easytouch.pink.ui.AdjustArLanSeekBar;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.ui.FullScreenHideDialog;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.FileHelper;
import com.calbevex.easytouch.pink.util.FloatKeyboardMonitor;
import com.calbevex.easytouch.ui350.ETGuildTipActivity;
import com.calbevex.easytouch.uninstall.UninstallLogic;
import com.calbevex.easytouch.uninstall.UninstallTask;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnLongClickListener {
    public static EasyTouchMessage currentMessage;
    static final String TAG;
    public static List<EasyTouchMessage> messages;
    public static int selectedIndex;
    public static final String ACTION_SHOW_FLOAT_BUTTON;
    public static final String ACTION_ANIMATION_CHANGED;
    public static final String ACTION_PACKAGE_CHANGED;
    public static final String ACTION_OPEN_PANEL;
    public static final String ACTION_SHOW_FOREGROUND_NOTIFICATION;
    public static final String ACTION_FOREGROUND_NOTIFICATION_CHANGED;
    public static final String ACTION_CHANGE_THEME;
    public static final String ACTION_REFRESH_PANEL_PAGER;
    public static final String ACTION_RECREATE_PANEL_ADAPTER;
    public static final String ACTION_HIDE_ON_SCREEN_OFF;
    public static final String ACTION_ALPHA_CHANGED;
    public static final String ACTION_PANEL_ALPHA_CHANGED;
    public static final String ACTION_SIZE_CHANGED;
    public static final String ACTION_FORCE_SHOW;
    public static final String ACTION_HIDE_FLOAT_BUTTON;
    public static final String ACTION_CLEAN_FLAG;
    public static final String ACTION_NOT_HANDLED;
    public static final String ACTION_SHOW_MAIN_PANEL;
    public static final String ACTION_HIDE_PANEL;
    public static final String ACTION_DISMISS_PANEL;
    public static final String ACTION_OPEN_FAVORITE;
    public static final String ACTION_SHOW_PANEL;
    public static final String ACTION_DISMISS_FLOAT_BUTTON;
    public static final String ACTION_REFRESH_VIEWS;
    public static final String ACTION_BUTTON_LOCATION;
    public static final String ACTION_IGNORED;
    public static final String ACTION_UPDATE_SEARCH_PANEL;
    public static final String ACTION_SCREENSHOT_RESULT;
    public static final String ACTION_BUTTON_ANIMATION_CHANGED;
    public static final String ACTION_BEGIN_INIT_CONTACT_PANEL;
    public static final String ACTION_SET_PANEL_ADAPTER;
    public static final String ACTION_REFRESH_MESSAGE_INDICATOR;
    public static final String ACTION_PUSH_GIF;
    public static final String ACTION_SHARE_SCREENSHOT;
    public static final String ACTION_DELETE_SCREENSHOT;
    public static final String ACTION_SCREENSHOT_NOTIFICATION_DELETED;
    public AssistiveTouchLogic assistiveLogic;
    ViewGroup panelRoot;
    private MessagePopupWindow messageNotifier;
    Bitmap screenBitmap;
    ThemeManager resourceLoader;
    public View panelView;
    public ViewPager panelPager;
    public MainPanelAdapter panelAdapter;
    public FloatImageButton floatButton;
    int currentPanelId;
    public int activePanelId;
    ContactPanel contactPanel;
    private RecentTasksWindow belowLollipopHelper;
    private com.calbevex.easytouch.pink.sdk21.RecentTasksWindow sdk21Helper;
    private com.calbevex.easytouch.pink.sdkthan21.RecentTaskWindow aboveLollipopHelper;
    RelativeLayout searchBgLayout;
    RelativeLayout searchPanelLayout;
    private ImageView searchIcon;
    private ImageView closeButton;
    private ImageView micButton;
    private TextView searchHintView;
    private ImageView arrowIcon;
    private GifMovieView gifView;
    private int foregroundNotificationId;
    private Notification foregroundNotification;
    LongPressPanelDialog dialog;
    public int displayFlag;
    private boolean isForcedInit = false;
    Animation[][] animationsIn;
    Animation[][] animationsOut;
    boolean isAnimating;
    FullScreenHideDialog fullScreenRemindDialog;
    private boolean gifPlaying;
    private boolean hasLoadedAll;
    private Timer timer;
    private TickTask timerTask;
    private FloatPromptDialog promptDialog;
    public boolean isCleaning;
    private boolean favorPending;
    FloatKeyboardMonitor floatMonitor;
    boolean foregroundActive;
    public int setAdapterTimes;
    public Handler handler;
    boolean isCameraBusy;
    ScreenActionReceiver screenActionReceiver;
    private BroadcastReceiver actionReceiver;
    public boolean isInitialized;
    private boolean isFullscreen;
    boolean isFirstShow;
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    private final Class<?>[] setForegroundSignature;
    private final Class<?>[] startForegroundSignature;
    private final Class<?>[] stopForegroundSignature;
    private boolean isFirstStart;
    boolean pendingRefresh;
    private int playType;

    // Posts message 10 to the handler on every timer tick.
    public final class TickTask extends TimerTask {
        @Override
        public final void run() {
            Message message = new Message();
            message.what = 10;
            handler.sendMessage(message);
        }
    }

    public EasyTouchService() {
        animationsIn = new Animation[3][3];
        animationsOut = new Animation[3][3];
        isAnimating = true;
        fullScreenRemindDialog = null;
        gifPlaying = false;
        hasLoadedAll = false;
        timer = new Timer();
        timerTask = new TickTask();
        promptDialog = null;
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
                        panelView.findViewById(item.viewId).setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4: {
                        PanelItem item = (PanelItem) message.obj;
                        panelView.findViewById(item.viewId).setVisibility(View.GONE);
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
                        onTimerTick();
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
                        if (AssistiveTouchLogic.isContactPanelEnabled(getApplicationContext()) && isHaveInitContactPanel) {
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
                                if (sdk21Helper != null && sdk21Helper.getWindowState() == 0) {
                                    sdk21Helper.dismiss();
                                    onSdk21RecentTasksDismissed();
                                }
                                break;
                            }
                            if (belowLollipopHelper != null && belowLollipopHelper.getWindowState() == 0) {
                                belowLollipopHelper.dismiss();
                                onLegacyRecentTasksDismissed();
                            }
                            break;
                        }
                        if (aboveLollipopHelper != null && aboveLollipopHelper.getWindowState() == 0) {
                            aboveLollipopHelper.dismiss();
                            onRecentTasksDismissed();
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
                            Logger.logException(EasyTouchService.TAG, e);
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
                                            if (AssistiveTouchLogic.isKeyboardAvoidEnabled()) {
                                                WindowManager.LayoutParams floatParams = (WindowManager.LayoutParams) floatButton.getLayoutParams();
                                                updateFloatButtonLayout(windowManager, floatParams);
                                            }
                                        }
                                        AssistiveTouchLogic.getInstance();
                                        if (AssistiveTouchLogic.isFullScreenDetectEnabled()
                                                && floatButton.getVisibility() == View.VISIBLE) {
                                            AssistiveTouchLogic.getInstance();
                                            if (AssistiveTouchLogic.isAutoHideInFullScreen()) {
                                                if (!RootActionController.getInstance().isBlocked(getApplicationContext())) {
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
                                    if (AssistiveTouchLogic.isFullScreenDetectEnabled()) {
                                        if (AssistiveTouchLogic.isHideOnFullScreen() && foregroundActive) {
                                            restoreForeground();
                                        }
                                    }
                                }
                                break;
                            }
                            if (changeType == 1) {
                                AssistiveTouchLogic.getInstance();
                                if (AssistiveTouchLogic.isKeyboardAvoidEnabled()) {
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
                                                int keyboardSpace = DensityUtils.dp2px(getApplicationContext(), 380.0F);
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
                        new StringBuilder("WHAT_SHOW_FULL_SCREEN_REMIND_DIALOG floatMonitor.isFullScreenState = ")
                                .append(floatMonitor.isFullScreenState);
                        if (!RootActionController.getInstance().isBlocked(getApplicationContext())
                                && floatMonitor.isFullScreenState && floatButton != null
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
                        ETGuildTipActivity.show(getApplicationContext(), 35);
                        break;
                    default:
                        break;
                }
            }
        };
        isCameraBusy = false;
        screenActionReceiver = new ScreenActionReceiver() {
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
                } else if (EasyTouchService.ACTION_IGNORED.equals(action)) {
                    // Nothing is done for this action.
                } else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                    if (!"globalactions".equals(intent.getStringExtra("reason"))) {
                        if ("homekey".equals(intent.getStringExtra("reason"))) {
                            isFullscreen = false;
                            if (panelRoot != null && panelRoot.isShown()) {
                                if (currentPanelId == R.id.lay_communication) {
                                    if (contactPanel != null && contactPanel.isOpen) {
                                        contactPanel.close(false, false);
                                    }
                                } else if (currentPanelId == R.id.lay_favor) {
                                    View favorView = panelView.findViewById(R.id.lay_favor);
                                    if (favorView != null && favorView.isShown() && isFavorVisible()) {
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
                                        onSdk21RecentTasksDismissed();
                                    }
                                } else if (belowLollipopHelper != null) {
                                    belowLollipopHelper.dismiss();
                                    onLegacyRecentTasksDismissed();
                                }
                            } else if (aboveLollipopHelper != null) {
                                aboveLollipopHelper.dismiss();
                                onRecentTasksDismissed();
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
                } else if (EasyTouchService.ACTION_REFRESH_MESSAGE_INDICATOR.equals(action)) {
                    if (floatButton != null) {
                        if (floatButton.isShown()) {
                            floatButton.setMessageImageVisible(true);
                        } else {
                            scheduleMessageIndicator();
                        }
                    }
                    updatePushIcon();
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
                } else if (action.equals(EasyTouchService.ACTION_SHOW_FLOAT_BUTTON)) {
                    restoreForeground();
                    hideOnScreenOff = false;
                } else if (action.equals("android.intent.action.PACKAGE_ADDED")
                        || action.equals(EasyTouchService.ACTION_PACKAGE_CHANGED)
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
                        Logger.logException(EasyTouchService.TAG, e);
                        e.printStackTrace();
                    }
                } else if (action.equals("android.intent.action.LOCALE_CHANGED")) {
                    if (floatButton != null) {
                        floatButton.setVisibility(View.GONE);
                    }
                    if (AssistiveTouchLogic.isHideOnFullScreen()) {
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
                } else if (action.equals(EasyTouchService.ACTION_ALPHA_CHANGED)) {
                    if (floatButton != null) {
                        int alpha = intent.getIntExtra("alpha", AssistiveTouchLogic.getAlpha()) + 25;
                        if (floatButton != null) {
                            floatButton.getFloatButton().getBackground().setAlpha(alpha);
                            floatButton.invalidate();
                        }
                    }
                } else if (action.equals(EasyTouchService.ACTION_BUTTON_ANIMATION_CHANGED)) {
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
                } else if (action.equals(EasyTouchService.ACTION_PANEL_ALPHA_CHANGED)) {
                    if (panelRoot != null) {
                        int alpha2 = intent.getIntExtra("alpha2", AssistiveTouchLogic.getSecondaryAlpha());
                        panelRoot.getBackground().setAlpha(alpha2);
                        panelRoot.invalidate();
                    }
                } else if (action.equals(EasyTouchService.ACTION_SIZE_CHANGED)) {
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
                } else if (action.equals(EasyTouchService.ACTION_ANIMATION_CHANGED)) {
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
                    NotificationHelper.refreshState(context, 3);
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
                } else if (action.equals(EasyTouchService.ACTION_OPEN_PANEL)) {
                    int panelId = intent.getIntExtra("panel_id", R.id.lay_main_custom);
                    if (panelId == R.id.lay_favor || panelId == R.id.lay_setting) {
                        isFullscreen = true;
                    }
                    showPanel(panelId);
                    if (!context.getSharedPreferences("save_select", Context.MODE_PRIVATE).getBoolean("isUse", false)) {
                        logEvent("mainpanel_click", "selectapp");
                        context.getSharedPreferences("save_select", Context.MODE_PRIVATE).edit()
                                .putBoolean("isUse", true).commit();
                    }
                } else if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                    int level = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
                    RootActionController.getInstance().batteryLevel = level;
                } else if (action.equals(EasyTouchService.ACTION_SHOW_FOREGROUND_NOTIFICATION)) {
                    showForegroundNotification();
                } else if (action.equals(EasyTouchService.ACTION_FOREGROUND_NOTIFICATION_CHANGED)) {
                    int foregroundNotificationType = intent.getIntExtra("foreground_notification", 3);
                    context.getSharedPreferences("notification_config", Context.MODE_MULTI_PROCESS).edit()
                            .putInt("foreground_notification", foregroundNotificationType).commit();
                    ForegroundNotificationManager notificationManager = ForegroundNotificationManager.getInstance(getApplicationContext());
                    try {
                        if (notificationManager.notificationPlugin != null) {
                            Method method = notificationManager.notificationPlugin.getClass().getMethod("destory");
                            if (method != null) {
                                method.invoke(notificationManager.notificationPlugin);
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
                    showForegroundNotification();
                } else if (action.equals(EasyTouchService.ACTION_CHANGE_THEME)) {
                    Intent showIntent = new Intent();
                    showIntent.setAction(EasyTouchService.ACTION_SHOW_FLOAT_BUTTON);
                    sendBroadcast(showIntent);
                    String themeName = intent.getStringExtra("theme");
                    intent.getIntExtra("changetype", 0);
                    Message message = handler.obtainMessage(7);
                    message.obj = themeName;
                    handler.sendMessage(message);
                } else if (action.equals(EasyTouchService.ACTION_REFRESH_PANEL_PAGER)) {
                    Message message = handler.obtainMessage(9);
                    handler.sendMessage(message);
                } else if (action.equals(EasyTouchService.ACTION_RECREATE_PANEL_ADAPTER)) {
                    boolean isEditMode = panelAdapter.editMode;
                    int currentPage = panelPager.getCurrentItem();
                    panelAdapter = new MainPanelAdapter(EasyTouchService.this);
                    panelAdapter.editMode = isEditMode;
                    panelPager.setAdapter(panelAdapter);
                    panelPager.setCurrentItem(currentPage, false);
                    panelPager.invalidate();
                    panelView.invalidate();
                } else if (action.equals(EasyTouchService.ACTION_HIDE_ON_SCREEN_OFF)) {
                    hideOnScreenOff = true;
                } else if (action.equals(EasyTouchService.ACTION_FORCE_SHOW)) {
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
                                openPanel();
                            }
                        }, 1000L);
                    } else if (showUp == 2) {
                        if (panelRoot.getVisibility() != View.VISIBLE) {
                            boolean isTop = CameraUtils.isTopActivity(EasyTouchService.this,
                                    CameraHostActivity.class.getName());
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
                                    openPanel();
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
                                    openPanel();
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
                                openPanel();
                            }
                        }, 500L);
                    }
                } else if (action.equals(EasyTouchService.ACTION_HIDE_FLOAT_BUTTON)) {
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
                } else if (action.equals(EasyTouchService.ACTION_DISMISS_FLOAT_BUTTON)) {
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
                } else if (action.equals(EasyTouchService.ACTION_CLEAN_FLAG)) {
                    if (intent.getBooleanExtra("cleanflag", true)) {
                        isCameraBusy = false;
                    } else {
                        isCameraBusy = true;
                    }
                } else if (action.equals(EasyTouchService.ACTION_NOT_HANDLED)) {
                    // Nothing is done for this action.
                } else if (action.equals(EasyTouchService.ACTION_SHOW_MAIN_PANEL)) {
                    if (activePanelId == R.id.lay_camera_group) {
                        showPanel(R.id.lay_camera_group);
                    } else {
                        showPanel(R.id.lay_main_custom);
                    }
                } else if (action.equals(EasyTouchService.ACTION_HIDE_PANEL)) {
                    collapseMainPanel();
                    hidePanel(true);
                } else if (action.equals(EasyTouchService.ACTION_DISMISS_PANEL)) {
                    collapseMainPanel();
                    dismissPanel(true);
                } else if (action.equals(EasyTouchService.ACTION_OPEN_FAVORITE)) {
                    openFavoritePanel();
                } else if ("com.calbevex.easytouch.pink.ACTION_NOTIFY_SERVICE_START".equals(action)) {
                    int guideType = NotificationHelper.getGuideType(getApplicationContext());
                    if (NotificationHelper.getServiceState(context) == 1) {
                        if (guideType == 1) {
                            GuideNotificationDialog.showListenerGuide(getApplicationContext());
                        } else if (guideType == 2) {
                            GuideNotificationDialog.showPluginGuide(getApplicationContext());
                        }
                    }
                } else if (action.equals(EasyTouchService.ACTION_SHOW_PANEL)) {
                    int panelId = intent.getIntExtra("panel_id", R.id.lay_main_custom);
                    if (panelId == R.id.lay_favor || panelId == R.id.lay_setting) {
                        isFullscreen = true;
                    }
                    if (panelId == R.id.lay_communication && contactPanel != null) {
                        contactPanel.isOpen = true;
                    }
                    showPanel(panelId);
                } else if (action.equals(EasyTouchService.ACTION_REFRESH_VIEWS)) {
                    refreshViews();
                } else if (action.equals(EasyTouchService.ACTION_BUTTON_LOCATION)) {
                    int x = intent.getIntExtra("location_x", -1);
                    int y = intent.getIntExtra("location_y", -1);
                    PreferenceHelper.putInt("float_button_x", x);
                    PreferenceHelper.putInt("float_button_y", y);
                } else if (action.equals(EasyTouchService.ACTION_UPDATE_SEARCH_PANEL)) {
                    searchBgLayout.setVisibility(View.VISIBLE);
                    boolean searchHaveShown = PreferenceHelper.getBoolean("searchHaveShown", false);
                    if (updateSearchPosition()) {
                        String theme = ThemeManager.getCurrentTheme(getApplicationContext());
                        boolean isNewThemeFormat = true;
                        if (ThemeManager.getThemeVersion(theme) <= 12) {
                            isNewThemeFormat = false;
                        }
                        ThemeManager.getInstance();
                        boolean isCustomTheme = ThemeManager.isCustomTheme(theme);
                        searchBackground: {
                            if (!isNewThemeFormat || isCustomTheme) {
                                String packageName = getPackageName();
                                if (!packageName.equals(ThemeManager.getCurrentTheme(getApplicationContext()))) {
                                    searchBgLayout.setBackgroundResource(R.color.transparent);
                                    break searchBackground;
                                }
                            }
                            resourceLoader.setBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi",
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
                            resourceLoader.setBackground(searchPanelLayout, getApplicationContext(), "drawable-hdpi",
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
                                if (!packageName.equals(ThemeManager.getCurrentTheme(getApplicationContext()))) {
                                    searchBgLayout.setBackgroundResource(R.color.transparent);
                                    return;
                                }
                            }
                            resourceLoader.setBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi",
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
                            boolean autoBrightness = AssistiveTouchLogic.isAutoBrightness(getApplicationContext());
                            autoSwitch.setChecked(autoBrightness);
                            if (!autoBrightness) {
                                AdjustArLanSeekBar seekBar = (AdjustArLanSeekBar) panelView.findViewById(R.id.sb_screen_lightness);
                                int brightness = AssistiveTouchLogic.getBrightness(getApplicationContext());
                                seekBar.setMax(245);
                                seekBar.setProgress(brightness - 10 > 0 ? brightness - 10 : 0);
                                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                                    try {
                                        seekBar.setThumb(resourceLoader.getDrawable(context,
                                                "drawable-hdpi", "seekbar_thumb_button_normal"));
                                    } catch (Exception e) {
                                        Logger.logException(EasyTouchService.TAG, e);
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
                } else if (action.equals(EasyTouchService.ACTION_SCREENSHOT_RESULT)) {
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
                            Intent shareIntent = new Intent(EasyTouchService.ACTION_SHARE_SCREENSHOT);
                            shareIntent.putExtra("path", screenshotPath);
                            Intent deleteIntent = new Intent(EasyTouchService.ACTION_DELETE_SCREENSHOT);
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
                                    0, new Intent(EasyTouchService.ACTION_SCREENSHOT_NOTIFICATION_DELETED), 0);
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
                    prepareContactPanelInit();
                    hideFloatButton();
                    PanelInitBlankActivity.launch(getApplicationContext());
                    AppIconLoader.initContactReceiver(getApplicationContext());
                } else if (action.equals(EasyTouchService.ACTION_SET_PANEL_ADAPTER)) {
                    handler.removeMessages(15);
                    handler.sendEmptyMessage(15);
                } else if (action.equals(EasyTouchService.ACTION_PUSH_GIF)) {
                    ThemeManager.getInstance();
                    int errorCount = ThemeManager.getGifErrorCount() + 1;
                    ThemeManager.getInstance();
                    ThemeManager.setGifErrorCount(errorCount);
                    if (errorCount > 3) {
                        FileHelper.resetPushGif(context);
                        new Thread() {
                            @Override
                            public final void run() {
                                try {
                                    StringBuilder builder = new StringBuilder("----getPushMessageMSGId ----");
                                    ThemeManager.getInstance();
                                    builder.append(ThemeManager.getPushMessageId());
                                    ThemeManager.getInstance();
                                    Context applicationContext = getApplicationContext();
                                    ThemeManager.getInstance();
                                    ThemeManager.reportPushMessage(applicationContext, ThemeManager.getPushMessageId(), "gifError");
                                } catch (Exception e) {
                                    CrashReporter.reportError(getApplicationContext(), e);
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
                                        builder.append(ThemeManager.getPushMessageId());
                                        ThemeManager.getInstance();
                                        Context applicationContext = getApplicationContext();
                                        ThemeManager.getInstance();
                                        ThemeManager.reportPushMessage(applicationContext, ThemeManager.getPushMessageId(), "gifError");
                                    } catch (Exception e) {
                                        CrashReporter.reportError(getApplicationContext(), e);
                                    }
                                }
                            }.start();
                        }
                        FileHelper.downloadPushGif(context, intent.getStringExtra("startGifUrl"),
                                intent.getStringExtra("startGifFile"),
                                intent.getStringExtra("endGifUrl"), intent.getStringExtra("endGifFile"),
                                intent.getStringExtra("imgUrl"), intent.getStringExtra("imgFilename"));
                    }
                } else if (EasyTouchService.ACTION_SHARE_SCREENSHOT.equals(action)) {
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
                } else if (EasyTouchService.ACTION_DELETE_SCREENSHOT.equals(action)) {
                    String path = intent.getStringExtra("path");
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
                } else if (EasyTouchService.ACTION_SCREENSHOT_NOTIFICATION_DELETED.equals(action)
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
}
