package com.calbevex.easytouch;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.d_2;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.FavorItem;
import com.calbevex.easytouch.pink.bean.PanelAction;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.RecommendApp;
import com.calbevex.easytouch.pink.dialog.FloatPromptDialog;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.messagenotification.popup.MessagePopupWindow;
import com.calbevex.easytouch.pink.sdkthan21.RecentTaskWindow;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.easytouch.pink.util.BitmapUtils;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.easytouch.pink.util.ServiceUtils;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.simpletools.common.log.LogHelper;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TimerTask;

public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener,
		View.OnLongClickListener {

	static final String logTag;
	public static int selectedIndex;
	public static int favorSelectedIndex;
	public static int favorSelectedMode;
	public static final String ACTION_FOREGROUND_NOTIFICATION;
    public static final String serviceAction;
    public static final String ACTION_BEGIN_INIT_CONTACT_PANEL;
    public static final String overlayAction;
	
	public View panelView;//悬浮面板view
	public ViewPager panelPager;
	ViewGroup panelRoot;
	int currentPanelId;
	public FloatImageButton floatButton;//悬浮小图标
	 
	boolean isAnimating;
	boolean screenshotPending = false;
	boolean foregroundActive;

	public int displayFlag;
	AppConfig communicationPanel;
	LongPressPanelDialog dialog;
	RelativeLayout searchBgLayout;

	int offsetX, offsetY;
	private int displayHeight;//上次记录的屏幕方向(判断是否旋转时用)
	ThemeManager resourceLoader;//渲染类，从美化主题中获取特定的资源(drawable or image)

	private ImageView searchIcon;
	private MessagePopupWindow messageNotifier;//消息弹框
	public Handler handler;//面板相关的handler
	public HashMap<Integer, ArrayList<PanelItem>> panelItems = new HashMap<Integer, ArrayList<PanelItem>>();
	private RecentTasksWindow belowLollipopHelper;
	private com.calbevex.easytouch.pink.sdk21.RecentTasksWindow sdk21Helper;
    private RecentTaskWindow aboveLollipopHelper;
	
	private boolean isForcedInit = false;

	/**
	 * 偏移量参数
	 */
	private AbsoluteLayout.LayoutParams overlayParams;
	private int panelIndex = 0;


	/**
	 * 各种标记，监听
	 */
	private boolean hasLoadedAll;
	private boolean gifPlaying;
	private TickTask timerTask;
	private d_2 imageLoader;

	private int savedOrientation;

	private FloatPromptDialog contactLoader;
	private boolean favorPending;

	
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
				LogHelper.logException(FloatImageButton.TAG, e);
				ServiceUtils.handleWindowError(button.context.getApplicationContext());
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
				getApplicationContext();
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

	public final class TickTask extends TimerTask{

		@Override
		public final void run() {
			// run() executes on the Timer thread. The work is handed to the handler as message 10.
			Message msg = new Message();
			msg.what = 10;
			EasyTouchService.this.handler.sendMessage(msg);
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
		if (!service.isScreenLightOn()) {
			service.setScreenLightOn(true);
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
		service.showSubPanel(panelId, false, position, location, anchor, target);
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
				service.imageLoader.a("http://icons.example:8087/" + app.iconPath,
						new EasyTouchService$12(service, slotView));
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
			FavorItem favor;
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
				favorIndex = toFavorIndex(item.id);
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
				favor = new FavorItem();
				favor.index = favorIndex;
				favor.packageName = packageName;
				favor.activityName = activityName;
				favor.page = service.panelPager.getCurrentItem();
				favor.panelIndex = service.panelIndex;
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
								if (TextUtils.isEmpty(favor.activityName)) {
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
								LogHelper.logException(logTag, e);
								e.printStackTrace();
							}
						}
						// 应用已不可用，清空该收藏位
						favor.packageName = "";
						favor.icon = null;
						favor.label = null;
						AssistiveTouchLogic.saveFavor(service.getApplicationContext(), favor.page, favor.panelIndex,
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
					Bitmap bitmap = BitmapUtils.toIconBitmap(service, BitmapUtils.toBitmap(icon));
					iconView.setLayoutParams(layoutParams);
					iconView.setImageBitmap(bitmap);
				} else {
					nameView.setText("");
					service.resourceLoader.setThemeImage(iconView, service.getApplicationContext(), "drawable",
							"selector_ic_favor_null", 1);
				}
				item.view.setTag(favor);
			}
			item.view.setTag(favor);
		}
	}

	static void toggleScreenLightButton(EasyTouchService service, View view) {
		if (!service.isScreenLightOn()) {
			service.setScreenLightOn(true);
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
				PanelAction tag = (PanelAction) item.view.getTag();
				// 类型3为时间项
				if (tag != null && tag.type == 3) {
					String time = new SimpleDateFormat("HH:mm").format(new Date());
					((TextView) item.view.findViewById(R.id.label_time)).setText(time);
				}
			}
		}
	}

	static void reloadPanelAsync(EasyTouchService service, boolean force) {
		// The panel is hidden before the reload thread starts.
		service.setPanelShowing(false);
		service.hidePanel();
		new EasyTouchService$53(service, force).start();
	}

	/**
	 * -1 marks "nothing selected" for all three indexes.
	 */
	private static void resetSelectedIndexes() {
		favorSelectedMode = -1;
		favorSelectedIndex = -1;
		selectedIndex = -1;
	}

}
