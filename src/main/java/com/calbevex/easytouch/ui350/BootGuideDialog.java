/*
 * Runs a full-window, step-by-step animated tour over other apps. It also hands off to the guide
 * activities and waits for their broadcasts to continue. show() sizes and opens the dialog.
 * onCreate binds the views, registers the broadcast receiver, turns off auto-rotate and posts
 * STEP_APPEAR. From then on, control passes back and forth between the handler, which starts each
 * stage's animations, and the end listeners of slideInFromRight, slideOutToLeft, fadeIn and
 * fadeOut, which post the next step code or start the next stage. Every callback first checks the
 * static isGuideShowing flag. dismissGuide clears that flag, unregisters the receiver, drops
 * pending messages, restores rotation and notifies the GuideFinishListener.
 */
package com.calbevex.easytouch.ui350;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.GuidePanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.guide.DoubleTapListener;
import com.calbevex.easytouch.pink.guide.FloatTouchListener;
import com.calbevex.easytouch.pink.guide.FloatWindow;
import com.calbevex.easytouch.pink.guide.GuideAnimationEndListener;
import com.calbevex.easytouch.pink.guide.GuideManager;
import com.calbevex.easytouch.pink.guide.GuidePanelWindow;
import com.calbevex.easytouch.pink.guide.LongPressListener;
import com.calbevex.easytouch.pink.guide.SingleTapListener;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.easytouch.pink.util.HapticUtils;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.simpletools.common.log.LifecycleTracker;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;


import java.util.ArrayList;

/**
 * A dialog instead of an activity, so the tour can float above whatever app is in front, using the
 * system-alert window type set in onCreate.
 */
@SuppressLint("NewApi")
public final class BootGuideDialog extends Dialog implements View.OnClickListener {

	/**
	 * Logger tag used when catching errors from settings writes and unregistering.
	 */
	private static final String TAG = "BootGuideView";
	/**
	 * Context passed to show(); used for resources, broadcasts, activity starts and system
	 * settings.
	 */
	Context context;
	/**
	 * Called exactly once per dismissGuide call, after cleanup.
	 */
	GuideFinishListener finishListener;
	/**
	 * Static, so it outlives one dialog; set true in onCreate and false in dismissGuide, and every
	 * delayed step and animation end returns early when it is false.
	 */
	public static boolean isGuideShowing = false;
	/**
	 * Static, so the analytics event in fadeIn fires at most once per process even across restarts
	 * of the tour.
	 */
	public static boolean isOverTipShown = false;
	/**
	 * Only when true does the home key end the tour; set by the gesture-setup broadcasts and after
	 * the float-button stage.
	 */
	public static boolean isGestureSetupDone = false;

	/**
	 * System status bar height in pixels, read from the platform dimen resource in show().
	 */
	private static int statusBarHeight;
	/**
	 * True only when Build.BRAND matches the checked brand ignoring case; an empty or null brand
	 * gives false. Several layout branches below swap margins and window size on that brand.
	 */
	public static boolean isMeizu() {
		String brand = Build.BRAND;
		return !TextUtils.isEmpty(brand) && brand.equalsIgnoreCase("Meizu");
	}
	/**
	 * The theme style is looked up by name at runtime, with a different style on the branded
	 * devices. Only show() constructs the dialog.
	 */
	private BootGuideDialog(Context context, GuideFinishListener listener) {
		super(context, isMeizu() ? ResourceUtil.getIdentifier(context, "style", "AccessSetting.Theme")
				: ResourceUtil.getIdentifier(context, "style", "FullBootGuideTheme"));
		this.context = context;
		this.finishListener = listener;
	}

	/**
	 * Sizes the window before showing it: the height is the screen height minus the top of the
	 * visible frame, e.g. 1920 - 72 = 1848 px, and the width is the full screen width.
	 */
	public static void show(Context context, GuideFinishListener listener) {
		LifecycleTracker.mark();
		BootGuideDialog dialog = new BootGuideDialog(context, listener);
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		statusBarHeight = Resources.getSystem().getDimensionPixelSize(
				Resources.getSystem().getIdentifier("status_bar_height","dimen", "android"));
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);  

		Rect outRect1 = new Rect();
		dialog.getWindow().getDecorView() .getWindowVisibleDisplayFrame(outRect1);

		attributes.height = displayMetrics.heightPixels - outRect1.top;
		attributes.width =  displayMetrics.widthPixels;

		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system-alert window type lets the dialog draw over other apps from a non-activity
		// context, which needs the overlay permission on the platform.
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		this.setContentView(R.layout.activity_boot_guide_layout);
		if(isMeizu()){
			// On the branded devices the window fills the screen instead of keeping the height
			// computed in show().
			this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
		rootLayout = (RelativeLayout) this.findViewById(R.id.rl_guide_layout);

		skipButton = (TextView) this.findViewById(R.id.tv_skip_guide);
		skipButton.setOnClickListener(this);
		// On the branded devices the skip button is re-laid out flush against the right edge with
		// no margins.
		if(isMeizu()){
			RelativeLayout.LayoutParams skipButtonParams = new RelativeLayout.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			// 左、上、右、下的间距
			skipButtonParams.setMargins(0, 0, 0, 0);// 通过自定义坐标来放置你的控件
			skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			skipButton.setLayoutParams(skipButtonParams);  
		}

		notifyHintView = (ImageView) this.findViewById(R.id.iv_notify_hint);
		notifyHintView.setVisibility(View.INVISIBLE);
		notifyArrowView = (ImageView) this.findViewById(R.id.iv_notify_arrow);
		notifyArrowView.setVisibility(View.INVISIBLE);
		// On the branded devices the notification arrow is placed 50 dp from the left.
		if(isMeizu()){
			RelativeLayout.LayoutParams notifyArrowViewParams = new RelativeLayout.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			// 左、上、右、下的间距
			notifyArrowViewParams.setMargins(DensityUtils.dip2px(context, 50), 0, 0, 0);// 通过自定义坐标来放置你的控件
			notifyArrowView.setLayoutParams(notifyArrowViewParams);
		}

		gestureSelectView = (ImageView) this.findViewById(R.id.iv_guesture_select);
		gestureSelectView.setVisibility(View.INVISIBLE);
		guestureTitleView = (TextView) this.findViewById(R.id.tv_guesture_title);
		// Title shown over the gesture-select screen, joined as "settings > custom action" from
		// two string resources.
		String title = context.getResources().getString(R.string.setting) + " > " + context.getResources().getString(R.string.custom_action);
		guestureTitleView.setText(title);
		guestureTitleView.setVisibility(View.INVISIBLE);

		logoView = (ImageView) this.findViewById(R.id.iv_et_logo);
		guideContentText = (TextView) this.findViewById(R.id.tv_guide_content);

		startButton = (ImageView) this.findViewById(R.id.iv_bt_start);
		startButton.setOnClickListener(this);
		restartLayout = (LinearLayout) this.findViewById(R.id.ll_bt_restart);
		restartButton = (ImageView) this.findViewById(R.id.iv_bt_restart);
		restartButton.setOnClickListener(this);
		enterButton = (ImageView) this.findViewById(R.id.iv_bt_enter);
		enterButton.setOnClickListener(this);
		backgroundView = (ImageView)this.findViewById(R.id.iv_bt_bg);
		// The restart and enter row stays out of the layout until the closing step.
		restartLayout.setVisibility(View.GONE);

		// The tour opens on the opaque white theme; the stages that show the panel switch to the
		// translucent one.
		setLightTheme();
		guideController = new GuidePanelWindow(context);
		// Each action is one of the guide activities or guide windows reporting progress. The
		// receiver turns it into a delayed handler step.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calbevex.easytouch.guide.edit.notify.complete");
		filter.addAction("com.calbevex.easytouch.guide.edit.guesture.complete");
		filter.addAction("com.calbevex.easytouch.guide.setting.complete");
		filter.addAction("com.calbevex.easytouch.guide.guesture.select.complete");
		filter.addAction("com.calbevex.easytouch.guide.notification.button.show");
		filter.addAction("com.calbevex.easytouch.guide.guesture.select.item.height");
		filter.addAction("com.calbevex.easytouch.guide.guesture.select.show.end");
		// Lets the receiver tell a home-key press apart from other system-dialog closings by the
		// "reason" extra.
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered on the shared context, so it must be unregistered in dismissGuide, or it
		// keeps firing after the dialog is gone.
		context.registerReceiver(receiver, filter);
		floatButtonController = GuideManager.getInstance(context);
		animationController = FloatWindow.getInstance();

		LifecycleTracker.mark();
		// Must be true before the first message arrives, or the handler's guard drops it.
		isGuideShowing = true;
		wasAutoRotate = false;
		// Auto-rotate is turned off for the tour so the computed positions stay valid, and
		// remembered in wasAutoRotate for restoring. Writing system settings can throw without the
		// settings permission; the error is logged and the tour carries on.
		try {
			if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
				wasAutoRotate = true;
				Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
			e.printStackTrace();
		}
		// The first step (STEP_APPEAR) runs 100 ms after creation, once the views have had a
		// layout pass.
		handler.sendEmptyMessageDelayed(1, 100);
	}

	/**
	 * Step codes, used both as handler message codes and as the step argument to the animation
	 * helpers. Passing -1 to a helper means no follow-up when its animation ends.
	 */
	private static final int STEP_APPEAR = 1;
	private static final int STEP_START_CLICK = 2;
	private static final int STEP_START_HIDE = 3;
	private static final int STEP_CLICK_FLOAT = 4;
	private static final int STEP_RESTART = 14;
	private static final int STEP_HANDLE_APPEAR = 5;
	private static final int STEP_PANEL_APPEAR = 6;
	private static final int STEP_PNNEL_HIDE = 7;
	private static final int STEP_PANEL_HIDE_LEFT = 8;
	private static final int STEP_NEXT = 9;
	private static final int STEP_GESTURE_EDIT_FINISH = 11;
	private static final int STEP_GESTURE_SHOW_NOTIFY = 12;
	private static final int STEP_GESTURE_NOTIFY_FINISH = 13;
	private static final int STEP_GESTURE_SELECT_APPEAR = 19;
	RelativeLayout rootLayout;
	TextView skipButton;
	ImageView notifyArrowView;
	ImageView notifyHintView;
	ImageView gestureSelectView;
	private TextView guestureTitleView;
	ImageView logoView;
	TextView guideContentText;
	ImageView startButton;
	LinearLayout restartLayout;
	ImageView restartButton;
	ImageView enterButton;
	private ImageView backgroundView;
	GuidePanelWindow guideController;
	GuideManager floatButtonController;
	FloatWindow animationController;
	/**
	 * Each case starts the animations of one stage. The stages chain as appear, start click, start
	 * hide, click float, then, after the panel-select activity reports back, panel appear, panel
	 * hide, panel hide left, next, and after the gesture activity reports back, gesture edit
	 * finish, show notify, notify finish.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isGuideShowing) {
				return;
			}
			switch (msg.what) {
			case STEP_APPEAR:
				fadeIn(startButton, -1);
				guideContentText.setText(context.getResources().getString(R.string.str_click_boot_animation));
				slideInFromRight(guideContentText, STEP_APPEAR);
				break;
			case STEP_START_CLICK:
				// Keeps the screen awake from the first tap until STEP_GESTURE_NOTIFY_FINISH
				// clears the flag.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				fadeOut(startButton, -1, 500);
				fadeOut(logoView, -1, 500);
				// Slides the first hint out; its end handler swaps in the long-press text and
				// slides that back in.
				slideOutToLeft(guideContentText, STEP_START_CLICK);
				break;
			case STEP_START_HIDE:
				slideOutToLeft(guideContentText, STEP_START_HIDE);
				break;
			case STEP_PNNEL_HIDE:
				// Fades the dialog and the panel window out together in 100 ms; the panel's fade
				// carries the step that hides the panel and brings up the gesture text.
				fadeOut(rootLayout, -1, 100);
				fadeOut(guideController.panelLayout, STEP_PNNEL_HIDE, 100);
				break;
			case STEP_PANEL_APPEAR:
				guideController.pagerAdapter.mode = 3;
				guideController.pagerAdapter.setEditing(false);
				guideController.show();
				// The panel's fade-in end makes the handle blink and then posts STEP_PNNEL_HIDE.
				fadeIn(guideController.panelLayout, STEP_PANEL_APPEAR);
				break;
			case STEP_CLICK_FLOAT: {
				// Runs after the hand finishes tapping the float button. It vibrates, selects the
				// first page and then moves the hand over the panel handle.
				final FloatWindow.Callback clickEnd = new FloatWindow.Callback() {
					@Override
					public void onFinished() {
						HapticUtils.vibrate2(context);
						guideController.pagerAdapter.setSelectedIndex(0);
						FloatWindow.Callback moveEnd = new FloatWindow.Callback() {
							@Override
							public void onFinished() {
								animationController.hide();
								fadeOut(guideController.panelLayout, STEP_CLICK_FLOAT, 500);
							}
						};
						View handleView = guideController.pagerAdapter.handleLayout;
						int[] handleLocation = new int[2];
						// Window coordinates of the handle; the hand is moved to them.
						handleView.getLocationInWindow(handleLocation);
						FloatWindow floatWindow = animationController;
						int targetX = handleLocation[0];
						int targetY = handleLocation[1];
						floatWindow.handImage.measure(0, 0);
						// 分五段计算从当前位置到目标位置的移动距离
						int distanceX = (targetX - FloatWindow.layoutParams.x) / 5;
						int distanceY = (targetY - FloatWindow.layoutParams.y) / 5;
						ObjectAnimator xAnimation = ObjectAnimator.ofFloat(
								floatWindow.contentLayout, "x",  
								FloatWindow.layoutParams.x + handleView.getWidth() / 3,
								distanceX * 5 + (FloatWindow.layoutParams.x + handleView.getWidth() / 3));
						ObjectAnimator yAnimation = ObjectAnimator.ofFloat(
								floatWindow.contentLayout, "y",  
								FloatWindow.layoutParams.y + handleView.getHeight() / 3,
								handleView.getHeight() / 3 + FloatWindow.layoutParams.y + distanceY * 5);
						AnimatorSet animatorSet = new AnimatorSet();
						animatorSet.playTogether(xAnimation, yAnimation);
						animatorSet.setDuration(800);
						animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
						// The end listener is added just after start, which still works because
						// the 800 ms run cannot finish before this line returns on the same
						// thread.
						animatorSet.start();
						animatorSet.addListener(new GuideAnimationEndListener(
								floatWindow, targetX, targetY, moveEnd));
					}
				};
				View buttonView350 = guideController.pagerAdapter.floatButtonView;
				int[] location = new int[2];
				buttonView350.getLocationInWindow(location);
				// The hand first appears 30 dp to the right of the panel's float-button view.
				animationController.show(context, buttonView350, 
						location[0] + DensityUtils.dip2px(context, 30), location[1],
						false, 1000, clickEnd);
				break;
			}
			case STEP_PANEL_HIDE_LEFT:
				slideOutToLeft(guideContentText, STEP_PANEL_HIDE_LEFT);
				break;
			case STEP_NEXT:
				Intent guideGestureIntent = new Intent(context, GuideGestureSettingActivity.class);
				// Extra marking that the gesture screen was opened by this tour.
				guideGestureIntent.putExtra("from_where", 1);
				guideGestureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(guideGestureIntent);
				break;
			case STEP_GESTURE_SELECT_APPEAR:
				Intent guideGestureSelectIntent = new Intent(context, GestureSelectActivity350.class);
				// Opens the gesture picker with type 3, marked as started by this tour.
				guideGestureSelectIntent.putExtra("type", 3);
				guideGestureSelectIntent.putExtra("from_where", 1);
				guideGestureSelectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(guideGestureSelectIntent);
				break;
			case STEP_RESTART:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				fadeOut(restartButton, STEP_RESTART, 500);
				fadeOut(enterButton, STEP_RESTART, 500);
				fadeOut(logoView, -1, 500);
				// Restart replays the tour from the long-press hint, so the skip button returns
				// and the panel adapter goes back to mode 0 and redraws.
				skipButton.setVisibility(View.VISIBLE);
				guideController.pagerAdapter.mode = 0;
				guideController.pagerAdapter.notifyDataSetChanged();
				// Reuses the start-click slide, whose end chain leads through the same stages as a
				// first run.
				slideOutToLeft(guideContentText, STEP_START_CLICK);
				break;
			case STEP_GESTURE_SHOW_NOTIFY:
				// Shows the demo notification with its arrow for 1 s, cancels it, and after
				// another 500 ms moves to the closing step.
				floatButtonController.showNotification();
				notifyArrowView.setVisibility(View.VISIBLE);
				notifyHintView.setVisibility(View.INVISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifyArrowView.setVisibility(View.INVISIBLE);
						notifyHintView.setVisibility(View.INVISIBLE);
						//取消通知
						floatButtonController.cancelNotification();
						handler.sendEmptyMessageDelayed(STEP_GESTURE_NOTIFY_FINISH, 500);
					}
				}, 1000);
				break;
			case STEP_GESTURE_NOTIFY_FINISH:
				// Drops the keep-screen-on flag set by STEP_START_CLICK or STEP_RESTART.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				LifecycleTracker.mark();
				fadeOut(rootLayout, STEP_GESTURE_NOTIFY_FINISH, 500);
				break;

			// Shows the float button by writing straight into GuideManager's fields. A new one is
			// built and added when none exists; otherwise the existing one gets its drawable again
			// and is made visible.
			case STEP_GESTURE_EDIT_FINISH: {
				GuideManager manager = floatButtonController;
				if (manager.floatButton == null) {
					WindowManager mMyWm = (WindowManager) manager.context
							.getSystemService(Context.WINDOW_SERVICE);
					AssistiveTouchLogic touchLogic = AssistiveTouchLogic.getInstance();
					manager.layoutParams = new WindowManager.LayoutParams();
					manager.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
					manager.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					manager.floatButton = new FloatImageButton(manager.context, mMyWm);
					manager.floatButton.setOnTouchEventListener(new FloatTouchListener(manager));
					// Button size is half the float-button dimen plus the user size. The window
					// adds the red-point edge on both sides, e.g. 120 / 2 + 60 = 120, and an edge
					// of 10 gives a 140 px window.
					int buttonSize = manager.context.getResources().getDimensionPixelSize(R.dimen.size_float_button) / 2
							+ AssistiveTouchLogic.getSize(manager.context);
					manager.layoutParams.width = manager.floatButton.getRedPointOutEdgeSize() * 2 + buttonSize;
					manager.layoutParams.height = manager.floatButton.getRedPointOutEdgeSize() * 2 + buttonSize;
					manager.layoutParams.format = PixelFormat.TRANSLUCENT;
					manager.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
					manager.layoutParams.windowAnimations = android.R.style.Animation_Toast;
					int savedX = PreferenceHelper.getInt("float_button_x", -1);
					int savedY = PreferenceHelper.getInt("float_button_y", -1);
					DisplayMetrics metrics = new DisplayMetrics();
					mMyWm.getDefaultDisplay().getMetrics(metrics);
					if (savedX == -1 && savedY == -1) {
						int widthPixels = metrics.widthPixels;
						int heightPixels = metrics.heightPixels;
					}
					// 将小球位置限制在屏幕范围内
					int startX = manager.floatButton.getPadding();
					int posX = metrics.widthPixels - buttonSize - manager.floatButton.getPadding();
					int maxY = metrics.heightPixels - buttonSize - manager.floatButton.getPadding()
							- manager.floatButton.getStatusBarHeight();
					if (startX < manager.floatButton.getPadding()) {
						posX = manager.floatButton.getPadding();
					} else if (startX <= posX) {
						posX = startX;
					}
					// A fixed 250 px is first clamped into [padding, maxY] and then into [red
					// edge, maxY - 2 × red edge]. For example, height 1920, button 120, padding 8
					// and status bar 72 give maxY 1712, so posY stays 250.
					int posY;
					if (250 < manager.floatButton.getPadding()) {
						posY = manager.floatButton.getPadding();
					} else if (250 > maxY) {
						posY = maxY;
					} else {
						posY = 250;
					}
					if (posY < manager.floatButton.getRedPointOutEdgeSize()) {
						posY = manager.floatButton.getRedPointOutEdgeSize();
					} else if (posY > maxY - manager.floatButton.getRedPointOutEdgeSize() * 2) {
						posY = maxY - manager.floatButton.getRedPointOutEdgeSize() * 2;
					}
					manager.layoutParams.x = posX;
					manager.layoutParams.y = posY;
					ThemeManager.getInstance().applyDrawable(manager.floatButton.getFloatButton(),
							manager.context, "drawable", "selector_btn_assistive", 0);
					manager.floatButton.setOnSingleTapConfirmedListener(new SingleTapListener(manager));
					manager.floatButton.setOnLongPressedListener(new LongPressListener(manager));
					manager.floatButton.setOnDoubleTapListener(new DoubleTapListener(manager));
					mMyWm.addView(manager.floatButton, manager.layoutParams);
				} else {
					ThemeManager.getInstance().applyDrawable(manager.floatButton
							.getFloatButton(), manager.context, "drawable", "selector_btn_assistive", 0);
					manager.floatButton.setVisibility(View.VISIBLE);
				}
				// During the demo the ball shows no message badge and ignores touches.
				manager.floatButton.setMessageImageVisible(false);
				manager.floatButton.setValidtouch(false);
				manager.updateAlpha();
				//显示小球
				FloatWindow.Callback callback2 = new FloatWindow.Callback() {
					@Override
					public void onFinished() {
						animationController.hide();
						
						HapticUtils.vibrate2(context);
						floatButtonController.hideFloatButton();
						handler.sendEmptyMessageDelayed(STEP_GESTURE_SHOW_NOTIFY, 2000);
					}
				};

				// The hand aims at the ball's left edge, a third of the way down its window.
				int x = floatButtonController.layoutParams.x;
				int y = floatButtonController.layoutParams.y + floatButtonController.layoutParams.height / 3;
				animationController.show(context, floatButtonController.floatButton, x, y, true, 1200, callback2);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Slides a label in from the right edge to the centre over 500 ms. The width used for centring
	 * is capped at 350 dp, and a label at or over the cap gets centred text. For example, on a
	 * 1080 px screen at density 3 the cap is 1050, so a 1200 px label lands at 15, while a 600 px
	 * label lands at 240.
	 */
	public void slideInFromRight(final View view, final int step) {
		view.measure(0, 0);
		int labelLeft = view.getLeft();
		int labelWidth = view.getMeasuredWidth();

		int maxLimitWidth = DensityUtils.dip2px(context, 350);

		// The centred gravity is always applied to guideContentText, which is also the only view
		// any caller passes here.
		if (labelWidth >= maxLimitWidth) {
			guideContentText.setGravity(Gravity.CENTER);
		} else {
			maxLimitWidth = labelWidth;
		}
		int screen_width = DisplayUtils.getScreenSize(context)[0];
		labelLeft = (screen_width - maxLimitWidth) / 2;
		ObjectAnimator xAnimation = ObjectAnimator.ofFloat(view, "x",  
				screen_width, labelLeft);
		xAnimation.setDuration(500);
		xAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		xAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				// Made visible at the start because callers may have left it invisible between
				// slides.
				view.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				if (!isGuideShowing) {
					return;
				}
				// Only two steps chain on from here, each after a 1200 ms reading pause; any other
				// step ends the chain.
				switch(step) {
				case STEP_START_CLICK:
					handler.sendEmptyMessageDelayed(STEP_START_HIDE, 1200);
					break;
				case STEP_PNNEL_HIDE:
					handler.sendEmptyMessageDelayed(STEP_PANEL_HIDE_LEFT, 1200);
					break;
				}
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		xAnimation.start();
	}

	/**
	 * Slides a label from its centred x off the left edge over 500 ms. For example, screen 1080
	 * and label 600 go from 240 to -700, with the extra 100 px keeping it fully off screen.
	 */
	public void slideOutToLeft(final View view, final int step) {
		view.measure(0, 0);
		int labelLeft = view.getLeft();
		int labelWidth = view.getMeasuredWidth();
		int screen_width = DisplayUtils.getScreenSize(context)[0];

		ObjectAnimator xAnimation = ObjectAnimator.ofFloat(view, "x",
				(screen_width - labelWidth) / 2, -labelWidth - 100);
		xAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		xAnimation.setDuration(500);
		xAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				view.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				if (!isGuideShowing) {
					return;
				}
				switch (step) {
				case STEP_START_HIDE:
					// The dialog fades out and switches to translucent while the panel window is
					// shown and fades in beneath it.
					fadeOut(rootLayout, STEP_START_HIDE, 500);
					guideController.show();
					fadeIn(guideController.panelLayout, STEP_START_HIDE);
					break;
				case STEP_START_CLICK:
					// The text is swapped while off screen and kept hidden until the next slide-in
					// 300 ms later makes it visible.
					guideContentText.setText(context.getResources().getString(R.string.str_guide_long_press));
					guideContentText.invalidate();
					guideContentText.setVisibility(View.INVISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isGuideShowing) {
								return;
							}
							slideInFromRight(guideContentText, STEP_START_CLICK);
						}
					}, 300);
					break;
				case STEP_PANEL_HIDE_LEFT:
					fadeOut(rootLayout, STEP_PANEL_HIDE_LEFT, 500);
					// STEP_NEXT follows 100 ms later, so the gesture-settings activity starts
					// while the dialog is still fading.
					handler.sendEmptyMessageDelayed(STEP_NEXT, 100);
					break;
				}
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		xAnimation.start();
	}
	/**
	 * Maps each progress broadcast from the guide's activities and windows to a delayed handler
	 * step or an immediate view change. Unknown actions and null intents do nothing.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("com.calbevex.easytouch.guide.edit.notify.complete".equals(action)) {
				LifecycleTracker.mark();
				handler.sendEmptyMessageDelayed(STEP_PANEL_APPEAR, 50);
			} else if ("com.calbevex.easytouch.guide.edit.guesture.complete".equals(action)) {
				LifecycleTracker.mark();
				handler.sendEmptyMessageDelayed(STEP_GESTURE_EDIT_FINISH, 500);
			} else if("com.calbevex.easytouch.guide.notification.button.show".equals(action)){
				floatButtonController.cancelNotification();
			}else if("com.calbevex.easytouch.guide.guesture.select.item.height".equals(action)){
				// Position and size of the picker item to highlight, sent in pixels; missing
				// extras count as 0.
				final int itemX = intent.getIntExtra("item_x", 0);
				final int itemY = intent.getIntExtra("item_y", 0);
				final int itemWidth = intent.getIntExtra("item_width", 0);
				final int itemHeight = intent.getIntExtra("item_height", 0);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isGuideShowing) {
							return;
						}
						Context dialogContext = BootGuideDialog.this.context;
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								itemWidth, itemHeight);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						//左、上、右、下的间距
						params.leftMargin = itemX;
						// On the branded devices the status bar height is subtracted from itemY,
						// or 0 when the platform resource is absent.
						if(isMeizu()){
							int resourceId = dialogContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
							int height = 0;
							if(resourceId > 0){//根据资源ID获取响应的尺寸值
								height = dialogContext.getResources().getDimensionPixelSize(resourceId);  
							}
							params.topMargin = itemY - height ;
						}else{
							params.topMargin = itemY;
						}
						
						gestureSelectView.setLayoutParams(params);
						gestureSelectView.invalidate();
						gestureSelectView.setVisibility(View.VISIBLE);
						//显示小球并让其移动
						final int x = itemX + itemWidth / 2;
						final int y = itemY + itemHeight / 3;
						FloatWindow.Callback callback1 = new FloatWindow.Callback() {
							@Override
							public void onFinished() {
								animationController.hide();
							}
						};
						animationController.show(dialogContext, gestureSelectView, x, y, true, 1000, callback1);
					}
				}, 500);
			} else if("com.calbevex.easytouch.guide.guesture.select.complete".equals(action)){
				// Marks setup done so a home-key press from now on ends the tour.
				isGestureSetupDone = true;
				LifecycleTracker.mark();
				handler.sendEmptyMessageDelayed(STEP_GESTURE_SELECT_APPEAR, 300);
			} else if("com.calbevex.easytouch.guide.setting.complete".equals(action)){
				isGestureSetupDone = true;
				LifecycleTracker.mark();
				handler.sendEmptyMessageDelayed(STEP_NEXT, 1200);
			} else if("com.calbevex.easytouch.guide.guesture.select.show.end".equals(action)){
				guestureTitleView.setVisibility(View.INVISIBLE);
				gestureSelectView.setVisibility(View.INVISIBLE);
			}else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
				String reason = intent.getStringExtra("reason");
				// Only the "homekey" reason dismisses, and only once setup is done;
				// "globalactions", "recentapps" and other reasons are ignored.
				if(!"globalactions".equals(reason)){
					if("homekey".equals(reason)){
						if (isGestureSetupDone) {
							dismissGuide();
						}
					} else if("recentapps".equals(reason)){

					}
				}
			}
		}
	};

	/**
	 * Callback given to show(); it must not be null, since dismissGuide calls it without a check.
	 */
	public interface GuideFinishListener {
		void onGuideFinished();
	}

	/**
	 * Opaque white backdrop with dark skip text and the background image shown.
	 */
	public void setLightTheme() {
		rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		skipButton.setTextColor(context.getResources().getColor(R.color.color_guide_content));
		backgroundView.setVisibility(View.VISIBLE);
	}

	/**
	 * See-through backdrop with white skip text and no background image, used while the panel
	 * window shows under the dialog.
	 */
	public void setTranslucentTheme() {
		rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white_translucent));
		skipButton.setTextColor(context.getResources().getColor(R.color.white));
		backgroundView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fades a view from alpha 0 to 1 over 500 ms, making it visible at the start. On end it starts
	 * the follow-up for nextStep: the closing screen, the handle blink, or the float-button demo
	 * after 500 ms.
	 */
	public void fadeIn(final View view, final int nextStep) {
		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view,"alpha",0,1);
		alphaAnimation.setDuration(500);
		alphaAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				view.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				if (!isGuideShowing) {
					return;
				}
				switch (nextStep) {
				case STEP_GESTURE_NOTIFY_FINISH:
					logoView.setVisibility(View.VISIBLE);
					restartLayout.setVisibility(View.VISIBLE);
					fadeIn(restartButton, -1);
					fadeIn(enterButton, -1);
					fadeIn(logoView, -1);
					skipButton.setVisibility(View.INVISIBLE);
					restartButton.setEnabled(true);
					enterButton.setEnabled(true);
					guideContentText.setText(context.getResources().getString(R.string.str_guide_more_function));
					slideInFromRight(guideContentText, -1);
					// Analytics event for a finished tour, sent once per process thanks to the
					// static flag.
					if (!isOverTipShown) {
						MobclickAgent.onEvent(context, "watch_guide_animation_over");
						isOverTipShown = true;
					}
					break;
				case STEP_PANEL_APPEAR:
					final View buttonView350 = guideController.pagerAdapter.handleLayout;
					ObjectAnimator alphaAnimationbtn = ObjectAnimator.ofFloat(buttonView350,"alpha",0,1);
					alphaAnimationbtn.setDuration(500);
					// Two reverse repeats play 0→1, 1→0, 0→1, so the handle blinks for 1.5 s and
					// ends fully visible.
					alphaAnimationbtn.setRepeatCount(2);
					alphaAnimationbtn.setRepeatMode(ValueAnimator.REVERSE);
					alphaAnimationbtn.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {
							buttonView350.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animator arg0) {
						}
						@Override
						public void onAnimationEnd(Animator arg0) {
							if (!isGuideShowing) {
								return;
							}
							switch (nextStep) {
							case STEP_PANEL_APPEAR:
								handler.sendEmptyMessageDelayed(STEP_PNNEL_HIDE, 50);
								break;
							}
						}
						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
					alphaAnimationbtn.start();
					break;
				case STEP_START_HIDE:
					handler.sendEmptyMessageDelayed(STEP_CLICK_FLOAT, 500);
					break;
				}
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		alphaAnimation.start();
	}

	/**
	 * Fades a view from alpha 1 to 0 over the given time. It leaves the view visible at alpha 0,
	 * except for STEP_RESTART, which removes it from the layout. On end it starts the follow-up
	 * for currentStep.
	 */
	public void fadeOut(final View view, final int currentStep, int duration) {
		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view,"alpha",1,0);
		alphaAnimation.setDuration(duration);
		alphaAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				view.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				if (!isGuideShowing) {
					return;
				}
				switch(currentStep) {
				case STEP_CLICK_FLOAT:
					guideController.hide();
					isGestureSetupDone = true;
					View addView = null;
					// Finds the first panel item whose QuickAction tag has type 2; the cast
					// expects every item view's tag to be a QuickAction. No match leaves addView
					// null and nothing is launched.
					ArrayList<PanelItem> items = guideController.pagerAdapter.itemsByPanel.get(
							R.id.lay_guidepager);
					if (items != null) {
						for (PanelItem item : items) {
							QuickAction quickAction = (QuickAction) item.view.getTag();
							if (quickAction.type == 2) {
								addView = item.view;
								break;
							}
						}
					}
					if (addView != null) {
						GuidePanelWindow panelWindow = guideController;
						// Leaves the switch without launching unless the adapter is in edit or
						// guide mode.
						if (!panelWindow.pagerAdapter.isEditMode() && !panelWindow.pagerAdapter.guideMode) {
							break;
						}
						GuidePanelAdapter adapter = panelWindow.pagerAdapter;
						int currentItem = panelWindow.pager.getCurrentItem();
						QuickAction tag = (QuickAction) addView.getTag();
						// Only position 0 opens the main-panel picker, passing the bean, the
						// current pager page and the tour marker 2. The picker's completion
						// broadcast resumes the tour at STEP_PANEL_APPEAR.
						if (tag.position == 0) {
							Intent intent = new Intent();
							intent.setComponent(new ComponentName(adapter.context.getPackageName(),
									GuideMainPanelSelectActivity.class.getName()));
							intent.putExtra("main_panel_bean", tag);
							intent.putExtra("panel", currentItem);
							intent.putExtra("from_where", 2);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							adapter.context.startActivity(intent);
						}
					}
					break;
				case STEP_PNNEL_HIDE:
					guideController.hide();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isGuideShowing) {
								return;
							}
							setLightTheme();
							fadeIn(rootLayout, -1);
							guideContentText.setText(context.getResources().getString(R.string.str_guide_gesture_cunstom));
							slideInFromRight(guideContentText, STEP_PNNEL_HIDE);
						}
					}, 500);
					break;
				case STEP_START_HIDE:
					setTranslucentTheme();
					fadeIn(rootLayout, -1);
					break;
				case STEP_PANEL_HIDE_LEFT:
					setTranslucentTheme();
					fadeIn(rootLayout, -1);
					break;
				case STEP_GESTURE_NOTIFY_FINISH:
					setLightTheme();
					// Passes the step on so the fade-in end shows the restart and enter screen.
					fadeIn(rootLayout, currentStep);
					break;
				case STEP_RESTART:
					// Restart and enter each fade with this step, so each one is removed from the
					// layout when its own fade ends.
					view.setVisibility(View.GONE);
					break;
				}
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		alphaAnimation.start();
	}

	@Override
	public void onBackPressed() {
		// Back ends the tour at any stage, unlike the home key.
		dismissGuide();
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.tv_skip_guide:
			dismissGuide();
			break;
		case R.id.iv_bt_start:
			handler.sendEmptyMessageDelayed(STEP_START_CLICK, 500);
			startButton.setEnabled(false);
			break;
		case R.id.iv_bt_restart:
			restartButton.setEnabled(false);
			handler.sendEmptyMessageDelayed(STEP_RESTART, 500);
			break;
		case R.id.iv_bt_enter:
			enterButton.setEnabled(false);
			// The dialog fades out first, and dismissal waits out the 500 ms fade.
			fadeOut(rootLayout, -1, 500);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissGuide();
				}
			}, 500);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissGuide();
		}
		// Back is still passed on to the default key handling after dismissal starts.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Whether auto-rotate was on when the tour started, so dismissGuide only re-enables it in that
	 * case.
	 */
	private boolean wasAutoRotate = false;

	/**
	 * Ends the tour. The flag is cleared first so pending animation ends and posts do nothing.
	 * Unregistering a receiver that is already gone throws IllegalArgumentException, which is
	 * logged. Close broadcasts tell the guide's windows and activities to shut down, and the panel
	 * view is taken off the window manager.
	 */
	private void dismissGuide() {
		isGuideShowing = false;
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Logger.error(TAG, e);
		}
		rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		skipButton.setTextColor(context.getResources().getColor(R.color.color_guide_content));
		backgroundView.setVisibility(View.VISIBLE);
		Intent closeIntent = new Intent("com.calbevex.easytouch.guide.close");
		context.sendBroadcast(closeIntent);
		Intent closeIntent1 = new Intent("com.calbevex.easytouch.guide.activity.close");
		context.sendBroadcast(closeIntent1);
		if (guideController != null) {
			GuidePanelWindow panelWindow = guideController;
			if (panelWindow.windowManager != null) {
				try {
					panelWindow.windowManager.removeView(panelWindow.panelView);
				} catch (Exception e) {
					Logger.error(GuidePanelWindow.TAG, e);
					e.printStackTrace();
				}
			}
		}
		handler.removeMessages(STEP_APPEAR);
		handler.removeMessages(STEP_START_CLICK);
		handler.removeMessages(STEP_START_HIDE);
		handler.removeMessages(STEP_CLICK_FLOAT);
		handler.removeMessages(STEP_HANDLE_APPEAR);
		handler.removeMessages(STEP_PANEL_APPEAR);
		handler.removeMessages(STEP_PNNEL_HIDE);
		handler.removeMessages(STEP_PANEL_HIDE_LEFT);
		handler.removeMessages(STEP_NEXT);
		handler.removeMessages(STEP_GESTURE_SELECT_APPEAR);
		handler.removeMessages(STEP_GESTURE_EDIT_FINISH);
		handler.removeMessages(STEP_GESTURE_SHOW_NOTIFY);
		handler.removeMessages(STEP_GESTURE_NOTIFY_FINISH);
		handler.removeMessages(STEP_RESTART);
		// Clears every message and posted Runnable on this handler, including the delayed ones
		// from onClick and the receiver.
		handler.removeCallbacksAndMessages(null);

		floatButtonController.cancelNotification();

		LifecycleTracker.release();
		finishListener.onGuideFinished();

		// Records that the guide has been shown, whichever way the tour ended.
		AssistiveTouchLogic.getInstance().setGuideShown(context);
		try {
			// Restores auto-rotate only if the tour turned it off.
			if (wasAutoRotate) {
				Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismiss();
	}

	/**
	 * Runs when the dialog stops, after dismissal. It removes the float button window and hides
	 * the hand window so neither stays on screen.
	 */
	@Override
	protected void onStop() {
		floatButtonController.removeFloatButton();
		animationController.hide();
	}
}
