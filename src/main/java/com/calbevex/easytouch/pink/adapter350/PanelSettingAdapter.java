/*
 * Shows a three-page swipeable panel: the main quick-action page, the second quick-action page and
 * a settings page, with the main and settings pages trading the outer slots in Arabic locale. The
 * constructor inflates all three layouts into panelViews. instantiateItem reuses those views,
 * attaches the click and fling listeners to each button and fills it. Quick-action buttons get
 * their icon and label from MainPanelLogic and carry their QuickAction as the view tag, which
 * buttonClickListener hands to MainPanelDialog.showPanel. Settings buttons are filled from
 * AssistiveTouchLogic default settings.
 */
package com.calbevex.easytouch.pink.adapter350;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.calbevex.easytouch.MainPanelDialog;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.bean.SettingItem;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;

public class PanelSettingAdapter extends PagerAdapter {

	private static final String LOG_TAG = "PanelSettingAdapter";

	/**
	 * Indexed by page position. Slot 1 always holds the second panel, while slots 0 and 2 hold the
	 * main and settings layouts in an order that depends on the locale. Views stay here after
	 * destroyItem, so each page keeps one view for the adapter's lifetime.
	 */
	private View[] panelViews = new View[3];
	/**
	 * Every branch of this listener does nothing.
	 */
	private NoOpClickListener noOpClickListener = new NoOpClickListener();
	/**
	 * PanelTouchListener copies this pager when it is created and uses it to change pages on a
	 * fling.
	 */
	private ViewPager viewPager;
	private Context context;

	/**
	 * Shared by every wired button. Settings buttons also receive it but fall into the default
	 * branch, which takes no action.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			QuickAction action = null;
			switch (v.getId()) {
			case R.id.btn_main_panel_0:
			case R.id.btn_main_panel_1:
			case R.id.btn_main_panel_2:
			case R.id.btn_main_panel_3:
			case R.id.btn_main_panel_4:
			case R.id.btn_main_panel_5:
			case R.id.btn_main_panel_6:
			case R.id.btn_main_panel_7:

				// The tag is the QuickAction that fillMainPanel or fillSecondPanel stored on this
				// button.
				action = (QuickAction) v.getTag();
				// The last argument is 0 here and 1 for the second panel, the same values the fill
				// methods pass to getPanelItems.
				MainPanelDialog.showPanel(context, 0, action, 0);

				break;

			case R.id.btn_second_panel_0:
			case R.id.btn_second_panel_1:
			case R.id.btn_second_panel_2:
			case R.id.btn_second_panel_3:
			case R.id.btn_second_panel_4:
			case R.id.btn_second_panel_5:
			case R.id.btn_second_panel_6:
			case R.id.btn_second_panel_7:

				action = (QuickAction) v.getTag();
				MainPanelDialog.showPanel(context, 0, action, 1);
				break;

			default:
				v.getTag();
				break;
			}
		}
	};

	/**
	 * Inflates every page up front with a null parent, so the views have no parent until
	 * instantiateItem adds them to the pager.
	 */
	public PanelSettingAdapter(Context context, ViewPager viewPager) {

		this.context = context;
		this.viewPager = viewPager;

		LayoutInflater inflater = LayoutInflater.from(context);
		panelViews[1] = inflater.inflate(R.layout.layout_second_panel_main, null);

		// The locale is read once here. instantiateItem reads it again to decide how to wire pages
		// 0 and 2, so it must give the same answer at both points, because a filled slot is never
		// re-inflated.
		if (DisplayUtils.isArabicLocale()) {
			panelViews[2] = inflater.inflate(R.layout.layout_first_panel_main, null);
			panelViews[0] = inflater.inflate(R.layout.layout_third_panel_setting, null);
		}
		else {
			panelViews[0] = inflater.inflate(R.layout.layout_first_panel_main, null);
			panelViews[2] = inflater.inflate(R.layout.layout_third_panel_setting, null);
		}

	}

	@Override
	public int getCount() {
		// Always 3, the fixed size of panelViews.
		return panelViews.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object obj) {
		return arg0 == obj;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-instantiate every page on
		// notifyDataSetChanged, so the fill methods run again and pick up changed items.
		return POSITION_NONE;
	}

	/**
	 * Only detaches the view. The array keeps it for the next instantiateItem at the same
	 * position.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(panelViews[position]);
	}

	/**
	 * Inflates a layout only into an empty slot, then attaches the view. It wires the eight
	 * buttons of whichever layout sits at this position and fills them. On every visit the
	 * listeners are attached again and the contents are rebuilt.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View panelView = null;

		boolean isArabic = DisplayUtils.isArabicLocale();

		// Right-to-left layouts swap the main and settings pages
		if (isArabic) {
			if (panelViews[2] == null) {
				panelViews[2] = inflater.inflate(R.layout.layout_first_panel_main,
						null);
			}

			if (panelViews[0] == null) {
				panelViews[0] = inflater.inflate(
						R.layout.layout_third_panel_setting, null);
			}
		}
		else {

			if (panelViews[0] == null) {
				panelViews[0] = inflater.inflate(R.layout.layout_first_panel_main,
						null);
			}

			if (panelViews[2] == null) {
				panelViews[2] = inflater.inflate(R.layout.layout_third_panel_setting, null);
			}
		}

		if (panelViews[1] == null) {
			panelViews[1] = inflater.inflate(R.layout.layout_second_panel_main,
					null);
		}

		// position is 0, 1 or 2, the range getCount allows.
		panelView = panelViews[position];

		((ViewPager) container).addView(panelView);
		Resources r = context.getResources();

		// In Arabic locale page 0 is the settings layout, otherwise it is the main layout. Page 2
		// takes the other one.
		if (position == 0) {

			if (isArabic) {
				int viewId = R.id.btn_setting_1;

				TextView btnButton = null;

				// Settings button ids are numbered 1 to 8, while the panel buttons are numbered 0
				// to 7.
				for (int index = 1; index <= 8; index++) {
					viewId = r.getIdentifier("btn_setting_" + index, "id", context.getPackageName());
					btnButton = (TextView) panelView.findViewById(viewId);
					btnButton.setOnClickListener(buttonClickListener);
					// Each button gets its own PanelTouchListener, so each has its own
					// GestureDetector state.
					btnButton.setOnTouchListener(new PanelTouchListener());
				}
				fillSettingPanel(panelView);
			}
			else {
				int viewId = R.id.btn_main_panel_0;

				TextView btnButton = null;

				for (int index = 0; index < 8; index++) {
					viewId = r.getIdentifier("btn_main_panel_" + index, "id", context.getPackageName());
					btnButton = (TextView) panelView.findViewById(viewId);
					btnButton.setOnClickListener(buttonClickListener);
					btnButton.setOnTouchListener(new PanelTouchListener());
				}

				fillMainPanel(panelView);
			}

		}
		else if (position == 1) {
			// Page 1 is always the second quick-action panel, whatever the locale.
			int viewId = R.id.btn_second_panel_0;

			TextView btnButton = null;

			for (int index = 0; index < 8; index++) {
				viewId = r.getIdentifier("btn_second_panel_" + index, "id", context.getPackageName());
				btnButton = (TextView) panelView.findViewById(viewId);
				btnButton.setOnClickListener(buttonClickListener);
				btnButton.setOnTouchListener(new PanelTouchListener());
			}

			fillSecondPanel(panelView);

		}
		else {

			if (isArabic) {
				int viewId = R.id.btn_main_panel_0;

				TextView btnButton = null;

				for (int index = 0; index < 8; index++) {
					viewId = r.getIdentifier("btn_main_panel_" + index, "id", context.getPackageName());
					btnButton = (TextView) panelView.findViewById(viewId);
					btnButton.setOnClickListener(buttonClickListener);
					btnButton.setOnTouchListener(new PanelTouchListener());
				}

				fillMainPanel(panelView);
			}
			else {
				int viewId = R.id.btn_setting_1;

				TextView btnButton = null;

				for (int index = 1; index <= 8; index++) {
					viewId = r.getIdentifier("btn_setting_" + index, "id", context.getPackageName());
					btnButton = (TextView) panelView.findViewById(viewId);
					btnButton.setOnClickListener(buttonClickListener);
					btnButton.setOnTouchListener(new PanelTouchListener());
				}
				fillSettingPanel(panelView);
			}

		}

		return panelView;
	}

	private void fillMainPanel(View v) {
		Context context = this.context;
		// Items for panel 0. Each index used below must match an existing btn_main_panel_ view in
		// the layout.
		ArrayList<QuickAction> listItems = MainPanelLogic.getInstance().getPanelItems(0);
		PackageManager pm = context.getPackageManager();

		QuickAction itemQuickAction = null;

		Resources r = this.context.getResources();
		int viewId = R.id.btn_main_panel_0;

		TextView btnButton = null;

		Drawable drawable = null;
		int type = 0;
		String name = null;

		// The bound stops one short of the list size. For example, a list of 9 items fills buttons
		// 0 to 7, and the last item never reaches a button.
		for (int index = 0; index < listItems.size() - 1; index++) {
			itemQuickAction = listItems.get(index);
			viewId = r.getIdentifier("btn_main_panel_" + index, "id", this.context.getPackageName());
			btnButton = (TextView) v.findViewById(viewId);

			// The type field is overwritten with the slot index. The position field holds the
			// action code that picks the icon and label below.
			itemQuickAction.type = index;
			type = itemQuickAction.position;
			new StringBuilder("-------").append(type).append("-----------");

			drawable = null;

			name = null;
			drawable = QuickAction.getIcon(context, type);
			name = QuickAction.getLabel(context, type);

			// Code 0 is an empty slot, shown with the null-favourite icon and the "none" string.
			if (type == 0) {
				drawable = this.context.getResources().getDrawable(R.drawable.selector_ic_favor_null);
				name = this.context.getString(R.string.none);
			}
			else {

				// 100 marks a user-chosen application shortcut
				if (type == 100) {
					// label and summary are reused to hold the stored package and activity class
					// names of the favourite that the panel shows for slot "0_<index>". No
					// favourite gives empty strings, which end in NameNotFoundException.
					String favorite = MainPanelLogic.loadFavorite(context, "0_" + index);
					// Given a stored value such as
					// "com.example.app_easytouch_com.example.app.Main", parts[0] is the package
					// and parts[1] is the activity class. Any pieces after the second are ignored.
					String[] parts = favorite != null && favorite.contains("_easytouch_")
							? favorite.split("_easytouch_") : new String[]{"", ""};
					itemQuickAction.label = parts[0];
					itemQuickAction.summary = parts[1];

					// On NameNotFoundException the icon and label that QuickAction returned for
					// code 100 a few lines above stay on the button.
					try {
						ActivityInfo info = pm.getActivityInfo(new ComponentName(itemQuickAction.label,
								itemQuickAction.summary), 0);
						drawable = info.loadIcon(pm);
						name = info.loadLabel(pm).toString();
					}
					catch (NameNotFoundException e) {
						Logger.error(LOG_TAG, e);
						e.printStackTrace();
					}
				}
				else {

					drawable = QuickAction.getIcon(context, type);
					name = QuickAction.getLabel(context, type);
				}

			}

			// Puts the icon above the text, sized to its intrinsic bounds.
			btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			btnButton.setText(name);
			// The tag is what buttonClickListener reads back when the button is clicked.
			btnButton.setTag(itemQuickAction);
		}

	}

	/**
	 * Same steps as fillMainPanel, using panel 1 items, btn_second_panel_ ids and favourite keys
	 * with the "1_" prefix.
	 */
	private void fillSecondPanel(View v) {
		Context context = this.context;
		ArrayList<QuickAction> listItems = MainPanelLogic.getInstance().getPanelItems(1);
		PackageManager pm = context.getPackageManager();

		QuickAction itemQuickAction = null;

		Resources r = this.context.getResources();
		int viewId = R.id.btn_second_panel_0;

		TextView btnButton = null;

		Drawable drawable = null;
		int type = 0;
		String name = null;

		// As in fillMainPanel, the last list item is never shown.
		for (int index = 0; index < listItems.size() - 1; index++) {
			itemQuickAction = listItems.get(index);
			viewId = r.getIdentifier("btn_second_panel_" + index, "id", this.context.getPackageName());
			btnButton = (TextView) v.findViewById(viewId);

			itemQuickAction.type = index;
			type = itemQuickAction.position;
			new StringBuilder("-------").append(type).append("-----------");

			drawable = null;

			name = null;
			drawable = QuickAction.getIcon(context, type);
			name = QuickAction.getLabel(context, type);

			if (type == 0) {
				drawable = this.context.getResources().getDrawable(R.drawable.selector_ic_favor_null);
				name = this.context.getString(R.string.none);
			}
			else {

				if (type == 100) {
					// Reads the favourite that the second panel shows for slot "1_<index>", as
					// fillMainPanel does for its own.
					String favorite = MainPanelLogic.loadFavorite(context, "1_" + index);
					String[] parts = favorite != null && favorite.contains("_easytouch_")
							? favorite.split("_easytouch_") : new String[]{"", ""};
					itemQuickAction.label = parts[0];
					itemQuickAction.summary = parts[1];

					try {
						ActivityInfo info = pm.getActivityInfo(new ComponentName(itemQuickAction.label,
								itemQuickAction.summary), 0);
						drawable = info.loadIcon(pm);
						name = info.loadLabel(pm).toString();
					}
					catch (NameNotFoundException e) {
						Logger.error(LOG_TAG, e);
						e.printStackTrace();
					}
				}
				else {

					drawable = QuickAction.getIcon(context, type);
					name = QuickAction.getLabel(context, type);
				}

			}

			btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			btnButton.setText(name);
			btnButton.setTag(itemQuickAction);
		}
	}

	/**
	 * Buttons are matched by each item's position field, not by its place in the list, so the list may be in
	 * any order. position must be 1 to 8 to find a button.
	 */
	private void fillSettingPanel(View v) {

		ArrayList<SettingItem> listItems = AssistiveTouchLogic.getInstance().getDefaultSettings();

		Resources r = context.getResources();
		int viewId = R.id.btn_setting_1;

		TextView btnButton = null;

		Drawable drawable = null;

		for (int index = 0; index < listItems.size(); index++) {
			SettingItem itemSetting = listItems.get(index);
			// For example, an item with position 3 is drawn on btn_setting_3, whatever its index
			// in the list.
			viewId = r.getIdentifier("btn_setting_" + itemSetting.position, "id", context.getPackageName());
			btnButton = (TextView) v.findViewById(viewId);
			// The tag is set before the switch, so an unrecognised value still tags the
			// button but leaves its icon and text as inflated.
			btnButton.setTag(itemSetting);

			// value selects the setting shown. Each case sets a selector icon and a label, then
			// marks the button selected.
			switch (itemSetting.value) {

			case 4:

				drawable = r.getDrawable(R.drawable.selector_ic_bluetooth);

				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.blue_tooth);
				// Selected state makes the selector drawable show its selected image.
				btnButton.setSelected(true);
				break;

			case 1:
				drawable = r.getDrawable(R.drawable.selector_ic_screen_lightness);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.screen_lightness);
				btnButton.setSelected(true);
				break;

			case 2:
				drawable = r.getDrawable(R.drawable.selector_ic_volume_up);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.volume);
				btnButton.setSelected(true);
				break;

			case 10:
				drawable = r.getDrawable(R.drawable.selector_ic_screen_light);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.screen_light);
				btnButton.setSelected(true);
				break;

			case 3:
				drawable = r.getDrawable(R.drawable.selector_ic_auto_orientation);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.auto_orientation);
				btnButton.setSelected(true);
				break;

			case 7:

				int vid = R.drawable.selector_ic_gps;
				// The GPS icon has two forms, chosen by AssistiveTouchLogic.canChangeSettings at
				// the time of filling.
				vid = AssistiveTouchLogic.canChangeSettings() ? R.drawable.selector_ic_gps_h
						: R.drawable.selector_ic_gps;

				drawable = r.getDrawable(vid);

				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.gps);
				btnButton.setSelected(true);
				break;

			case 12:

				drawable = r.getDrawable(R.drawable.selector_ic_volume_add);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.volume_add);
				btnButton.setSelected(true);

				break;

			case 13:
				drawable = r.getDrawable(R.drawable.selector_ic_volume_minus);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.volume_minus);
				btnButton.setSelected(true);
				break;

			case 5:
				drawable = r.getDrawable(R.drawable.selector_ic_mobile_network);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.moblie_network);
				btnButton.setSelected(true);
				break;

			case 6:
				drawable = r.getDrawable(R.drawable.selector_ic_wifi);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.wifi);
				btnButton.setSelected(true);
				break;

			case 8:
				drawable = r.getDrawable(R.drawable.selector_ic_ringer_normal);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.ringer_mode);
				btnButton.setSelected(true);
				break;

			case 11:
				drawable = r.getDrawable(R.drawable.selector_ic_sync);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.auto_sync);
				btnButton.setSelected(true);
				break;

			case 9:
				drawable = r.getDrawable(R.drawable.selector_ic_airplane);
				btnButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				btnButton.setText(R.string.airplane_mode);
				btnButton.setSelected(true);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Turns horizontal flings on a panel button into one-page moves of the pager.
	 */
	public final class PanelTouchListener implements OnTouchListener {

		boolean flinging = false;
		private ViewPager viewPager = PanelSettingAdapter.this.viewPager;

		/**
		 * Built with the outer context when the listener is created.
		 */
		private GestureDetector gestureDetector = new GestureDetector(context, new SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Returning false leaves taps to the button's own click handling.
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

				final float dx = Math.abs(e1.getX() - e1.getY());
				if (!(dx > 10.0F)) {
					Math.abs(e1.getY() - e2.getY());
				}

				return false;
			}

			// Switches one page per fling, based on the horizontal velocity
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				flinging = false;

				// Positive velocityX moves to the lower page and negative moves to the higher one.
				// For example, a fling at velocityX 400 on page 2 goes to page 1, while on page 0
				// it does nothing. Speeds between -150 and 150 are ignored.
				if (velocityX > 150.0F) {

					if(viewPager.getCurrentItem() == 1) {
						viewPager.setCurrentItem(0, true);
					} else if(viewPager.getCurrentItem() == 2) {
						viewPager.setCurrentItem(1, true);
					}
				}
				else if (velocityX < -150.0F) {

					if(viewPager.getCurrentItem() == 1) {
						viewPager.setCurrentItem(2, true);
					} else if(viewPager.getCurrentItem() == 0) {
						viewPager.setCurrentItem(1, true);
					}
				}

				// Returning false does not mark the gesture as handled.
				return false;
			}

		});

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The detector's result is passed back as the touch result. A false result lets the
			// button still process the event as a click.
			return gestureDetector.onTouchEvent(event);

		}
	}

	/**
	 * Matches the main and second panel button ids, but no branch takes any action.
	 */
	public final class NoOpClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_main_panel_0:
			case R.id.btn_main_panel_1:
			case R.id.btn_main_panel_2:
			case R.id.btn_main_panel_3:
			case R.id.btn_main_panel_4:
			case R.id.btn_main_panel_5:
			case R.id.btn_main_panel_6:
			case R.id.btn_main_panel_7:
				break;
			case R.id.btn_second_panel_0:
			case R.id.btn_second_panel_1:
			case R.id.btn_second_panel_2:
			case R.id.btn_second_panel_3:
			case R.id.btn_second_panel_4:
			case R.id.btn_second_panel_5:
			case R.id.btn_second_panel_6:
			case R.id.btn_second_panel_7:

				break;
			default:
				break;
			}

		}
	}

}
