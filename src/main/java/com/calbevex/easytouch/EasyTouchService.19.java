package com.calbevex.easytouch;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.bean.LinkItem;
import com.calbevex.easytouch.pink.helper.ContextHandlerHolder;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.messagenotification.popup.MessagePopupWindow;
import com.calbevex.easytouch.pink.dialog.FloatPromptDialog;
import com.calbevex.easytouch.pink.dialog.TryLuckConnectFailDialog;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimNewView;
import com.calbevex.easytouch.pink.ui.CleanSuccessDialog;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.easytouch.pink.util.DeviceUtils;
import com.calbevex.easytouch.pink.util.HapticUtils;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.LocalPreference;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TimerTask;

public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener,
		View.OnLongClickListener {

	public static EasyTouchMessage currentMessage;
	static final String logTag;
	public static final String ACTION_BUTTON_SHOW;
	public static final String ACTION_SERVICE_EVENT;
	public static final String ACTION_PANEL_EVENT;
	public static final String ACTION_FORCE_SHOW;
	public static final String ACTION_TOUCH_EVENT;

	private static LocalPreference fileStore;
	public AssistiveTouchLogic settings;
	public WindowManager windowManager;
	ViewGroup panelRoot;
	ContextHandlerHolder cleanAnimHelper;
	long cleanedBytes;
	int offsetX, offsetY;
	private MessagePopupWindow messageNotifier;
	ThemeManager resourceLoader;
	public View panelView, panelView2;
	public CleanMasterAnimNewView cleanAnimNew;
	public ViewPager panelPager;
	public MainPanelAdapter panelAdapter;
	public FloatImageButton floatButton;
	int currentPanelId;
	AppConfig communicationPanel;
	private CleanSuccessDialog accelerateView;
	RelativeLayout searchBgLayout, searchPanelLayout;
	private TextView searchHintView;
	private GifMovieView gifView;
	private int bottomOffset;
	private Notification foregroundNotification;
	LongPressPanelDialog dialog;
	private boolean hasLoadedAll;
	private TickTask timerTask;
	private FloatPromptDialog contactLoader;
	private boolean favorPending;
	// 是否前台运行;hideToNotificationBar
	boolean foregroundActive;
	public Handler handler;

	// Service foreground methods, looked up by reflection
	private Method setForegroundMethod;
	private Method startForegroundMethod;
	private Method clearForegroundMethod;

	boolean accelerating;

	/**
	 * Runs on the Timer thread, so it only posts message 10 to the handler instead of touching
	 * views.
	 */
	public final class TickTask extends TimerTask {
		@Override
		public final void run() {
			Message msg = new Message();
			msg.what = 10;
			handler.sendMessage(msg);
		}
	}

	public final void hidePanel2(boolean hidePanel) {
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
			resetSavedIndices();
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
				hidePanel2(hidePanel);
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
			boolean isOfficialTheme = ThemeManager.isOfficialTheme(theme);
			// The themed panel and search backgrounds are used only for the app's own package or
			// for a non-official theme above version 12. Otherwise both are left transparent.
			if ((isDarkTheme && !isOfficialTheme) || getPackageName().equals(ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
				resourceLoader.loadBackground(panelView, getApplicationContext(), "drawable-hdpi", "panel_bg");
				resourceLoader.loadBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");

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
			resourceLoader.loadBackground(panelView2, getApplicationContext(), "drawable-hdpi", "bg_touch");
			resourceLoader.loadBackground(searchPanelLayout, getApplicationContext(), "drawable-hdpi", "search_panel");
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
			messageNotifier.dismiss();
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
			if (AssistiveTouchLogic.isShowWhenScreenOff()) {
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
					resetIdleTimer();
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
					service.onToolboxButtonClick(1);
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
					if (AssistiveTouchLogic.loadClickAction(3).actionType == 2) {
						Vibrator vibrator = (Vibrator) service.getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(HapticUtils.shortPattern, -1);
					} else {
						HapticUtils.vibrateIfEnabled(getApplicationContext());
					}
					onToolboxButtonClick(3);
				}
			});
			floatButton.setOnDoubleTapListener(new FloatImageButton.DismissListener() {
				@Override
				public void onDismiss() {
					onToolboxButtonClick(2);
				}
			});
			floatButton.setOnThreeTapListener(new FloatImageButton.OnThreeTapListener() {
				@Override
				public void onThreeTap() {
					onToolboxButtonClick(4);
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
		resetIdleTimer();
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

	public final void resetIdleTimer() {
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
	 * 10002 while it is hidden to the notification bar. The id is recorded in bottomOffset.
	 */
	final void setForegroundNotification(int id, Notification notification) {
		bottomOffset = id;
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
		if (clearForegroundMethod != null) {
			Object[] clearForegroundArgs = { Boolean.TRUE };
			try {
				clearForegroundMethod.invoke(this, clearForegroundArgs);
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
		// Views whose tag is not a LinkItem are ignored. The click is recorded before the link
		// opens.
		if (tag instanceof LinkItem) {
			LinkItem item = (LinkItem) tag;
			String link = item.url;
			if (cleanAnimHelper == null) {
				cleanAnimHelper = new ContextHandlerHolder(this.getApplicationContext(), handler);
			}
			// starts a background task for this item
			cleanAnimHelper.recordClick(item.id);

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
		intent.setAction(ACTION_FORCE_SHOW);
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

}
