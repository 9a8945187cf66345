package com.calbevex.easytouch;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.RelativeLayout;
import com.calbevex.easytouch.communication.CommunicationPanel;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.bean.ExtendBarBean;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.messagenotification.util.NotificationHelper;
import com.calbevex.easytouch.pink.notification.ForegroundNotificationManager;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.stats.agent.Analytics;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Service that hosts the floating panel. It also receives the surface callbacks and the click and
 * long click events for the panel.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener,
		View.OnLongClickListener
{
	static final String logTag;
	
	public static final String broadcastAction;

	public static final String serviceAction;

	public WindowManager windowManager = null;
	ViewGroup panelRoot = null;
	SurfaceView surfaceView = null;
	SurfaceHolder surfaceHolder;
	public View panelView = null;
	public MainPanelAdapter panelAdapter;
	RelativeLayout searchBgLayout;
	
	int currentPanelId;

	CommunicationPanel communicationPanel;

	private AbsoluteLayout.LayoutParams overlayParams;

	public boolean isCleaning = false;

	/**
	 * 发送统计数据
	 */
	private void reportUsageStats() {
		AssistiveTouchLogic.getInstance();
		getApplicationContext();
		if (AssistiveTouchLogic.isAssistiveTouchEnabled()) {
			reportEvent("display_suspended_button", "ON");
		} else {
			reportEvent("display_suspended_button", "OFF");
		}

		AssistiveTouchLogic.getInstance();
		getApplicationContext();
		reportEvent("startup", "ON");

		AssistiveTouchLogic.getInstance();
		getApplicationContext();
		if (AssistiveTouchLogic.isShowWhenScreenOff()) {
			reportEvent("lockscreen_display", "OFF");
			AnalyticsTracker.trackEvent("mainpanel", "root_status", "OFF");
		} else {
			reportEvent("lockscreen_display", "ON");
			AnalyticsTracker.trackEvent("mainpanel", "root_status", "ON");
		}
		AssistiveTouchLogic.getInstance();
		getApplicationContext();
		if (AssistiveTouchLogic.isSmartHide()) {
			reportEvent("avoid_keyboard", "ON");
		} else {
			reportEvent("avoid_keyboard", "OFF");
		}

		AssistiveTouchLogic.getInstance();
		getApplicationContext();
		if (AssistiveTouchLogic.isSmartDisplacement()) {
			reportEvent("Intelligent_display", "ON");
		} else {
			reportEvent("Intelligent_display", "OFF");
		}

		AssistiveTouchLogic.getInstance();
		getApplicationContext();
		if (AssistiveTouchLogic.isOptionalPosition()) {
			reportEvent("anywherestop", "ON");
		} else {
			reportEvent("anywherestop", "OFF");
		}

		//是否开启应用通知
		if (NotificationHelper.isNotificationEnabled(getApplicationContext())) {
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
		getApplicationContext();
		// Action types not listed here send no event. Type 18 is reported under the key
		// one_click_search rather than one_click_setting.
		switch (AssistiveTouchLogic.loadClickAction(1).actionType) {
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
		getApplicationContext();
		// Same mapping as the single click case, except there is no case 18, so a search action
		// sends nothing for double click.
		switch (AssistiveTouchLogic.loadClickAction(2).actionType) {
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
		getApplicationContext();
		switch (AssistiveTouchLogic.loadClickAction(3).actionType) {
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
		getApplicationContext();
		switch (AssistiveTouchLogic.loadClickAction(4).actionType) {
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

		getApplicationContext();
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
		getApplicationContext();
		// The theme manager is initialized before its themes are loaded for counting.
		ThemeManager.initialize();
		int themeCount = ThemeManager
				.loadThemes(getApplicationContext(), false).size();
		String theme = String.valueOf(themeCount);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", theme);
		Analytics.trackEvent(getApplicationContext(), "theme_count", map);
	}

	/**
	 * Every event carries a single "type" entry in a new map per call, the same shape used for
	 * theme_count.
	 */
	private void reportEvent(String key, final String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", value);
		Analytics.trackEvent(getApplicationContext(), key, map);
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
		// Reset to false on every call. Nothing in this method sets it back to true.
		PreferenceHelper.putBoolean("searchHaveShown",
				false);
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
			if (layFavor != null && layFavor.isShown() && isFavorShowing()) {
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
}
