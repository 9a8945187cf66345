package com.calbevex.easytouch;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.calbevex.easytouch.panel.CommunicationPanel;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.core.ConfigManager;
import com.calbevex.easytouch.pink.core.FunctionManager;
import com.calbevex.easytouch.pink.helper.AccessibilityPowerGuard;
import com.calbevex.easytouch.pink.helper.BackKeyLogic;
import com.calbevex.easytouch.pink.helper.ThemeHelper;
import com.calbevex.easytouch.pink.messagenotification.popup.MessagePopupWindow;
import com.calbevex.easytouch.pink.sdk21.RecentTasksWindow;
import com.calbevex.easytouch.pink.sdkthan21.RecentTaskWindow;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimGifView;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimNewView;
import com.calbevex.easytouch.pink.ui.CleanMasterAnimOldView;
import com.calbevex.easytouch.pink.ui.CleanSuccessDialog;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.util.AnalyticsUtils;
import com.calbevex.easytouch.pink.util.AppSwitcher;
import com.calbevex.easytouch.pink.util.ScreenUtils;
import com.calbevex.easytouch.ui350.SearchWebViewActivity;
import com.calbevex.simpletools.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * 悬浮按钮后台服务
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener,
		View.OnLongClickListener {

	public static final String ACTION_HOME;
	public static final String ACTION_RECENT_TASKS;
	public static final String ACTION_EXTEND_BAR_CHANGE;
    public static final String ACTION_CLEAR_PICTURE;

    static final String logTag;
	public static final String reservedAction;

	public int displayFlag;

    public WindowManager windowManager;

	ViewGroup panelRoot;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;

	public FloatImageButton floatButton;
	int currentPanelId;
	public View panelView;
	CommunicationPanel communicationPanel;
	public CleanMasterAnimOldView cleanAnimOld;
	public CleanMasterAnimNewView cleanAnimNew;
	public CleanMasterAnimGifView cleanAnimGif;
	RelativeLayout searchBgLayout;
	LongPressPanelDialog dialog;

	public Handler handler;
	private CleanSuccessDialog accelerateView;
	private MessagePopupWindow messageNotifier;
	private BackKeyLogic backKeyLogic;
	private AccessibilityPowerGuard powerGuard;
	private RecentTasksWindow sdk21Helper;
	private LegacyRecentTasksWindow belowLollipopHelper;
	private RecentTaskWindow aboveLollipopHelper;
	boolean animating = false;
	boolean screenshotting = false;
	boolean openedExternally;

	boolean isCameraBusy;

    boolean accelerating;

	public static EasyTouchMessage currentMessage;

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
				service.closePanel(true);
			} catch (Exception e1) {
				DebugLog.logException(logTag, e1);
			}
		} else if (service.isCameraBusy) {
			service.closePanel(true);
			service.handler.postDelayed(new CameraBusyRunnable(service), 300L);
		} else {
			service.closePanel(true);
			service.handler.postDelayed(new OpenFrontCameraRunnable(service), 300L);
			Handler handler = service.handler;
			FrontCameraCheckRunnable runnable = new FrontCameraCheckRunnable(service);
			service.getApplicationContext();
			// The follow-up check runs after twice the animation duration, so a 300 ms duration
			// gives 600 ms.
			handler.postDelayed(runnable, ConfigManager.getAnimationDuration() * 2);
		}
	}

	/**
	 * Hides the panel root and the current panel (8 is GONE), then opens the recent-tasks window
	 * that matches the platform version.
	 */
	static void showRecentTasks(EasyTouchService service, View view) {
		new HashMap<>();
		com.c.a.b_2.b(service.getApplicationContext(), "contacts_apps_unfold");
		if (service.panelRoot != null) {
			service.panelRoot.setVisibility(8);
			if (service.panelRoot.findViewById(service.currentPanelId) != null) {
				service.panelRoot.findViewById(service.currentPanelId).setVisibility(8);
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
				service.sdk21Helper = new RecentTasksWindow(service, service.currentPanelId, view);
				service.sdk21Helper.show();
			} else {
				if (service.belowLollipopHelper != null) {
					service.belowLollipopHelper.dismiss();
					service.belowLollipopHelper = null;
				}
				service.belowLollipopHelper = new LegacyRecentTasksWindow(service, service.currentPanelId, view);
			}
		} else {
			if (service.aboveLollipopHelper != null) {
				service.aboveLollipopHelper.dismiss();
				service.aboveLollipopHelper = null;
			}
			try {
				service.aboveLollipopHelper = new RecentTaskWindow(service, service.currentPanelId, view);
				RecentTaskWindow recentTaskWindow = service.aboveLollipopHelper;
				int[] screenSize = ScreenUtils.getScreenSize(recentTaskWindow.service);
				Resources resources = recentTaskWindow.service.getResources();
				int dimensionPixelSize = resources.getDimensionPixelSize(com.calbevex.easytouch.pink.R.dimen.width_recent_dialog);
				int dimensionPixelSize1 = resources.getDimensionPixelSize(com.calbevex.easytouch.pink.R.dimen.height_recent_dialog);
				// center the dialog on the screen
				int x = (screenSize[0] - dimensionPixelSize) / 2;
				int y = (screenSize[1] - dimensionPixelSize1) / 2;
				// Integer halves of the leftover space. With a 1080x1920 screen and an 800x1000
				// dialog, x = 140 and y = 460. A dialog larger than the screen gives negative
				// offsets.
				AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) recentTaskWindow.dialogLayout.getLayoutParams();
				layoutParams.x = x;
				layoutParams.y = y;
				recentTaskWindow.dialogLayout.setLayoutParams(layoutParams);
				recentTaskWindow.service.hideFloatViews();
				recentTaskWindow.rootLayout.setVisibility(0);
				// The window opens in one of three ways: animated from the anchor view, animated
				// centered, or shown at once without animation.
				if (recentTaskWindow.anchorView != null && recentTaskWindow.animateOpen) {
					recentTaskWindow.taskListView.getViewTreeObserver()
							.addOnGlobalLayoutListener(new RecentTaskWindow.AnimateInListener(recentTaskWindow));
				} else if (recentTaskWindow.animateOpen) {
					recentTaskWindow.taskListView.getViewTreeObserver()
							.addOnGlobalLayoutListener(new RecentTaskWindow.CenterLayoutListener(recentTaskWindow, x,
							layoutParams, y));
				} else {
					recentTaskWindow.taskListView.setVisibility(0);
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
				service.sdk21Helper = new RecentTasksWindow(service, service.currentPanelId, view);
				service.sdk21Helper.show();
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
		if ((service.belowLollipopHelper == null || service.belowLollipopHelper.getState() != 0)
				&& (service.sdk21Helper == null || service.sdk21Helper.getState() != 0)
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
					com.c.a.b_2.a(service.getApplicationContext(), "notice", map);
					return;
				}
				if (service.floatButton != null) {
					service.floatButton.setMessageImageVisible(false);
				}
			}
			ConfigManager.getInstance();
			service.getApplicationContext();
			ActionItem action = ConfigManager.getButtonAction(gesture);
			// Type 0 is the empty action. Only non-empty actions are wrapped by the calls before
			// and after the switch.
			if (action.type > 0) {
				com.c.a.b_2.b(service.getApplicationContext());
			}
			switch (action.type) {
				case 0:
					AnalyticsUtils.sendEvent("floatbutton", s, "empty");
					break;
				case 1:
					service.openMainPanel();
					AnalyticsUtils.sendEvent("floatbutton", s, "opentouch");
					break;
				case 2:
					service.hideNotification(true);
					AnalyticsUtils.sendEvent("floatbutton", s, "hidenotification");
					break;
				case 3:
					service.showHistory();
					AnalyticsUtils.sendEvent("floatbutton", s, "history");
					break;
				case 4:
					service.showSystemRecentTasks();
					AnalyticsUtils.sendEvent("floatbutton", s, "systemrecenttask");
					break;
				case 5:
					FunctionManager.getInstance().lockScreen(service);
					AnalyticsUtils.sendEvent("floatbutton", s, "lockscreen");
					break;
				case 6:
					{
						FunctionManager.getInstance();
						FunctionManager.openAppList((Context) service);
						AnalyticsUtils.sendEvent("floatbutton", s, "applist");
						break;
					}
				case 7:
					service.goHome();
					AnalyticsUtils.sendEvent("floatbutton", s, "home");
					break;
				case 8:
					service.backKeyLogic.pressBack(false, false, -1);
					AnalyticsUtils.sendEvent("floatbutton", s, "backkey");
					break;
				case 9:
					service.pressMenuKey(false, false, -1);
					AnalyticsUtils.sendEvent("floatbutton", s, "rootmenu");
					break;
				case 10:
					// This uses the same version split as showRecentTasks: API 21 except 5.0.2,
					// below 21, and everything newer.
					if (Build.VERSION.SDK_INT <= 21 && !Build.VERSION.RELEASE.contains("5.0.2")) {
						if (Build.VERSION.SDK_INT == 21) {
							AppSwitcher.switchAppSdk21(service.getApplicationContext());
						} else {
							AppSwitcher.switchAppLegacy(service.getApplicationContext());
						}
					} else {
						AppSwitcher.switchAppLatest(service.getApplicationContext());
					}
					AnalyticsUtils.sendEvent("floatbutton", s, "switchapp");
					break;
				case 11:
					service.toggleFlashlight(null);
					AnalyticsUtils.sendEvent("floatbutton", s, "flashlight");
					break;
				case 12:
					service.openCamera();
					AnalyticsUtils.sendEvent("floatbutton", s, "camera");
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
								service.panelView.setVisibility(8);
								service.panelView.clearAnimation();
								service.panelRoot.setVisibility(0);
								// The search layout's visibility is captured before hiding it so
								// the listeners get the prior state.
								boolean shown = service.searchBgLayout.isShown();
								service.searchBgLayout.setVisibility(8);
								service.accelerateView = new CleanSuccessDialog(service.getApplicationContext());
								int[] location = new int[2];
								if (service.floatButton != null) {
									service.floatButton.getFloatButton().getLocationOnScreen(location);
								}
								// A theme with its own clean_anim.etjj plays the gif animation. A
								// non-new-style theme with version code 11 or lower that is not
								// this app's own package plays the old one. Everything else plays
								// the new one.
								if (!TextUtils.isEmpty(ThemeHelper.getThemeFilePath(service.getApplicationContext(),
										ThemeHelper.getCurrentThemePackage(service), "clean_anim.etjj"))) {
									service.cleanAnimGif.play(service.floatButton.getFloatButton(), false,
											new GifCleanAnimListener(service, shown));
								} else {
									if (!ThemeHelper.isNewStyleTheme(service, ThemeHelper.getCurrentThemePackage(service))) {
										service.getApplicationContext();
										// old themes without their own animation use the old clean animation
										if (ThemeHelper.getThemeVersionCode(
												ThemeHelper.getCurrentThemePackage(service.getApplicationContext())) <= 11
												&& !service.getPackageName().equals(ThemeHelper.getCurrentThemePackage(service))) {
											service.cleanAnimOld.play(service.floatButton.getFloatButton(), false, location,
													new OldCleanAnimListener(service));
											break startAnim;
										}
									}
									service.cleanAnimNew.play(service.floatButton.getFloatButton(), false, location,
											new NewCleanAnimListener(service, shown));
								}
							} catch (Exception e1) {
								DebugLog.logException(logTag, e1);
								e1.printStackTrace();
								e1.getMessage();
							}
						}
						new AccelerateThread(service).start();
						AnalyticsUtils.sendEvent("floatbutton", s, "acceleratekey");
					}
					break;
				case 14:
					service.takeRootScreenshot(false, false, -1);
					AnalyticsUtils.sendEvent("floatbutton", s, "rootscreenshots");
					break;
				case 15:
					// Below API 21 this returns without the analytics event or the language check.
					// Case 16 does the same.
					if (Build.VERSION.SDK_INT >= 21) {
						service.screenshotting = true;
						service.captureScreen(new ScreenCaptureCallback(service));
						service.setFloatButtonVisible(false);
						AnalyticsUtils.sendEvent("floatbutton", s, "screenshot");
						break;
					}
					return;
				case 16:
					try {
						if (Build.VERSION.SDK_INT < 21) {
							return;
						}
						service.powerGuard.openPowerMenu();
					} catch (Exception e1) {
						DebugLog.logException(logTag, e1);
						e1.printStackTrace();
					}
					AnalyticsUtils.sendEvent("floatbutton", s, "power");
					break;
				case 17:
					service.openedExternally = true;
					expandNotifications(service);
					service.closePanel(true);
					AnalyticsUtils.sendEvent("floatbutton", s, "notification");
					break;
				case 18:
					{
						service.openedExternally = true;
						Intent intent = new Intent(service, SearchWebViewActivity.class);
						// 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed to start an
						// activity from a Service context.
						intent.addFlags(268435456);
						service.startActivity(intent);
						service.closePanel(true);
						AnalyticsUtils.sendEvent("floatbutton", s, "search");
						break;
					}
				case 1000:
					{
						ConfigManager.getInstance();
						service.getApplicationContext();
						// The action is read again to get its package. Only the first launcher
						// activity is started. An empty or null result launches nothing, and a
						// missing package is logged. The event is sent either way.
						String packageToLaunch = ConfigManager.getButtonAction(gesture).packageName;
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
										launchIntent.setFlags(268435456);
										launchIntent.setComponent(new ComponentName(packageName, name));
										service.startActivity(launchIntent);
									}
								}
							}
						} catch (PackageManager.NameNotFoundException e2) {
							DebugLog.logException(logTag, e2);
							e2.printStackTrace();
						}
						AnalyticsUtils.sendEvent("floatbutton", s, "selectapp");
						break;
					}
				default:
					break;
			}
			if (action.type > 0) {
				com.c.a.b_2.a(service.getApplicationContext());
			}
			// Views are rebuilt when the current language differs from the saved one, and the new
			// language is saved first.
			if (!getCurrentLanguage().equals(service.getSavedLanguage())) {
				service.saveLanguage();
				service.reloadViews();
			}
		}
	}

	/**
	 * Runs on the timer thread, so it only posts message 10 and leaves the work to the handler.
	 */
	public final class TickTask extends TimerTask {
		@Override
		public final void run() {
			Message message = new Message();
			message.what = 10;
			handler.sendMessage(message);
		}
	}
}
