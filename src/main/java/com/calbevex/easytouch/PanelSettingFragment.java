/*
 * Settings screen for the floating panels, with three tabs: main panel, second panel and switch
 * settings. Buttons are found by resource name ("btn_main_panel_N", "btn_second_panel_N",
 * "btn_setting_N"). Each button is tagged with the PanelItem or SettingItem it shows. onClick
 * reads that tag and passes it to MainPanelSelectActivity or SwitchPanelItemSelectActivity. Labels
 * and tags are set in onResume, so they are reread from PanelUtil and SettingsUtil each time those
 * screens close.
 */
package com.calbevex.easytouch;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.SettingItem;
import com.calbevex.easytouch.pink.config.PanelUtil;
import com.calbevex.easytouch.pink.config.SettingsUtil;
import com.calbevex.easytouch.pink.util.ScreenUtil;

import java.util.ArrayList;

public class PanelSettingFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Tab headers in the order first, second, settings; filled in initViews and walked by
	 * selectPanel.
	 */
	private ArrayList<View> selectableViews = new ArrayList<View>(3);

	/**
	 * Marks the header with a matching id as selected and the other headers as not, and shows only
	 * that header's content layout. An id that is not one of the three tabs deselects every header
	 * and leaves the layouts as they were.
	 */
	private void selectPanel(int viewId) {
		for (View view : selectableViews) {
			if (view.getId() == viewId) {
				view.setSelected(true);
				switch (viewId) {
				case R.id.first_panel: {
					View contentView = rootView.findViewById(R.id.lay_first_panel);
					contentView.setVisibility(View.VISIBLE);
					contentView = rootView.findViewById(R.id.lay_second_panel);
					contentView.setVisibility(View.GONE);
					contentView = rootView.findViewById(R.id.lay_setting_panel);
					contentView.setVisibility(View.GONE);
					break;
				}
				case R.id.second_panel: {
					View contentView = rootView.findViewById(R.id.lay_first_panel);
					contentView.setVisibility(View.GONE);
					contentView = rootView.findViewById(R.id.lay_second_panel);
					contentView.setVisibility(View.VISIBLE);
					contentView = rootView.findViewById(R.id.lay_setting_panel);
					contentView.setVisibility(View.GONE);
					break;
				}
				case R.id.settings_panel: {
					View contentView = rootView.findViewById(R.id.lay_first_panel);
					contentView.setVisibility(View.GONE);
					contentView = rootView.findViewById(R.id.lay_second_panel);
					contentView.setVisibility(View.GONE);
					contentView = rootView.findViewById(R.id.lay_setting_panel);
					contentView.setVisibility(View.VISIBLE);
					break;
				}
				default: {
				}
				}
			} else {
				view.setSelected(false);
			}
		}
	}

	/**
	 * Fills btn_second_panel_0 onward from panel 1, item i going to button i; initViews wires
	 * buttons 0 to 8.
	 */
	private void loadMainPanels() {
		FragmentActivity context = getActivity();
		PanelUtil.getInstance();
		ArrayList<PanelItem> panelItems = PanelUtil.getPanelItems(context,1);

		Resources resources = getResources();
		String packageName = getActivity().getPackageName();
		for (int i = 0; i < panelItems.size(); i++) {
			PanelItem item = panelItems.get(i);
			int resId = resources.getIdentifier("btn_second_panel_" + i, "id",
					packageName);
			TextView view = (TextView) rootView.findViewById(resId);
			// The index is the slot number that MainPanelSelectActivity puts in its preference
			// key, so it must equal the button position.
			item.index = i;
			int type = item.type;
			Log.d("type2", "-------"+type+"-----------");
			PanelItem.getIcon(context, type);
			PanelItem.getName(context, type);
			Drawable drawable;
			String text;
			// Type 0 is an empty slot, shown with the placeholder icon and the "none" text instead
			// of PanelItem's.
			if (type==0) {
				drawable = getActivity().getResources().getDrawable(R.drawable.selector_ic_favor_null);
				text = getString(R.string.none);
			}else{
				drawable = PanelItem.getIcon(context, type);
				text = PanelItem.getName(context, type);
			}
			
			view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
					null);
			view.setText(text);
			view.setTag(item);
		}

	}

	/**
	 * Each SettingItem's id picks its button (btn_setting_<id>), and its type picks the icon and
	 * text. A type with no case, such as 10 or 11, still tags the button but leaves its icon and
	 * text unchanged.
	 */
	private void loadSettingItems() {

		SettingsUtil.getInstance();
		ArrayList<SettingItem> settingItems = SettingsUtil
				.getSettingItems(getAppContext());
		Resources resources = getAppContext().getResources();
		for (int i = 0; i < settingItems.size(); i++) {
			SettingItem item = settingItems.get(i);
			int resId = resources.getIdentifier("btn_setting_" + item.id,
					"id", getAppContext().getPackageName());
			TextView view = (TextView) rootView.findViewById(resId);
			view.setTag(item);
			switch (item.type) {
			case 1: {
				view.setCompoundDrawablesWithIntrinsicBounds(
						null,
						resources
								.getDrawable(R.drawable.selector_ic_screen_lightness),
						null, null);
				view.setText(R.string.screen_lightness);
				// The selected state is what the selector drawables react to.
				view.setSelected(true);
				break;
			}
			case 2: {
				view.setCompoundDrawablesWithIntrinsicBounds(
						null,
						resources
								.getDrawable(R.drawable.selector_ic_auto_orientation),
						null, null);
				view.setText(R.string.auto_orientation);
				view.setSelected(true);
				break;
			}
			case 3: {
				view.setCompoundDrawablesWithIntrinsicBounds(
						null,
						resources.getDrawable(R.drawable.selector_ic_flashlight),
						null, null);
				view.setText(R.string.flashlight);
				view.setSelected(true);
				break;
			}
			case 4: {
				view.setCompoundDrawablesWithIntrinsicBounds(null, resources
						.getDrawable(R.drawable.selector_ic_bluetooth), null,
						null);
				view.setText(R.string.blue_tooth);
				view.setSelected(true);
				break;
			}
			case 5: {
				view.setCompoundDrawablesWithIntrinsicBounds(
						null,
						resources
								.getDrawable(R.drawable.selector_ic_mobile_network),
						null, null);
				view.setText(R.string.moblie_network);
				view.setSelected(true);
				break;
			}
			case 6: {
				view.setCompoundDrawablesWithIntrinsicBounds(null, resources
						.getDrawable(R.drawable.selector_ic_wifi), null, null);
				view.setText(R.string.wifi);
				view.setSelected(true);
				break;
			}
			case 7: {
				view.setCompoundDrawablesWithIntrinsicBounds(null, resources
						.getDrawable(R.drawable.selector_ic_gps), null, null);
				view.setText(R.string.gps);
				view.setSelected(true);
				break;
			}
			case 8: {
				view.setCompoundDrawablesWithIntrinsicBounds(
						null,
						resources
								.getDrawable(R.drawable.selector_ic_ringer_normal),
						null, null);
				view.setText(R.string.ringer_mode);
				view.setSelected(true);
				break;
			}
			case 9: {
				view.setCompoundDrawablesWithIntrinsicBounds(null, resources
						.getDrawable(R.drawable.selector_ic_airplane), null,
						null);
				view.setText(R.string.airplane_mode);
				view.setSelected(true);
				break;
			}
			case 12: {
				view.setCompoundDrawablesWithIntrinsicBounds(
						null,
						resources.getDrawable(R.drawable.selector_ic_screen_light),
						null, null);
				view.setText(R.string.screen_light);
				view.setSelected(true);
				break;
			}
			case 13: {
				view.setCompoundDrawablesWithIntrinsicBounds(null, resources
						.getDrawable(R.drawable.selector_ic_sync), null,
						null);
				view.setText(R.string.auto_sync);
				view.setSelected(true);
				break;
			}
			}
		}

	}

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_panel_setting;
	}

	@Override
	protected final void initViews() {
		// Wires setting buttons 1 to 8 and panel buttons 0 to 8 of both panels to onClick. Each
		// name must exist in the layout; otherwise getIdentifier returns 0 and findViewById finds
		// no view.
		for (int i = 1; i <= 8; i++) {
			Resources resources = getAppContext().getResources();
			rootView.findViewById(
					resources.getIdentifier("btn_setting_" + i, "id", getAppContext()
							.getPackageName())).setOnClickListener(this);
		}
		for (int i = 0; i <= 8; i++) {
			Resources resources = getAppContext().getResources();
			rootView.findViewById(
					resources.getIdentifier("btn_main_panel_" + i, "id", getAppContext()
							.getPackageName())).setOnClickListener(this);
		}
		for (int i = 0; i <= 8; i++) {
			Resources resources = getAppContext().getResources();
			rootView.findViewById(
					resources.getIdentifier("btn_second_panel_" + i, "id", getAppContext()
							.getPackageName())).setOnClickListener(this);
		}
		selectableViews.add(rootView.findViewById(R.id.first_panel));
		selectableViews.add(rootView.findViewById(R.id.second_panel));
		selectableViews.add(rootView.findViewById(R.id.settings_panel));
		for (View view : selectableViews) {
			view.setOnClickListener(this);
		}
		int w = ScreenUtil.getScreenSize(getAppContext())[0];
		// For a screen width of 1080 the height becomes 1080 / 720 * 200 = 300.
		ImageView iv = (ImageView) rootView.findViewById(R.id.iv_bottom_bg);
		// bottom background is 200px high on a 720px wide design
		iv.getLayoutParams().height = (int) (w * 1.0 / 720.0 * 200.0);
		
		
		
		// Opens on the first tab.
		selectPanel(R.id.first_panel);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.first_panel:
		case R.id.second_panel:
		case R.id.settings_panel: {
			selectPanel(v.getId());
			break;
		}
		// Main panel buttons open the picker with panel 0 and second panel buttons with panel 1.
		// The PanelItem in the tag carries the slot index and the current type.
		case R.id.btn_main_panel_0:
		case R.id.btn_main_panel_1:
		case R.id.btn_main_panel_2:
		case R.id.btn_main_panel_3:
		case R.id.btn_main_panel_4:
		case R.id.btn_main_panel_5:
		case R.id.btn_main_panel_6:
		case R.id.btn_main_panel_7:
		case R.id.btn_main_panel_8: {
			PanelItem panelItem = (PanelItem) v.getTag();
			intent = new Intent(getAppContext(), MainPanelSelectActivity.class);
			intent.putExtra("main_panel_bean", panelItem);
			intent.putExtra("panel", 0);
			getActivity().startActivity(intent);
			break;
		}
		case R.id.btn_second_panel_0:
		case R.id.btn_second_panel_1:
		case R.id.btn_second_panel_2:
		case R.id.btn_second_panel_3:
		case R.id.btn_second_panel_4:
		case R.id.btn_second_panel_5:
		case R.id.btn_second_panel_6:
		case R.id.btn_second_panel_7:
		case R.id.btn_second_panel_8: {
			PanelItem panelItem = (PanelItem) v.getTag();
			intent = new Intent(getAppContext(), MainPanelSelectActivity.class);
			intent.putExtra("main_panel_bean", panelItem);
			intent.putExtra("panel", 1);
			getActivity().startActivity(intent);
			break;
		}
		// Any other view that reaches here is a btn_setting_ button, whose tag is the SettingItem
		// from loadSettingItems.
		default: {
			SettingItem item = (SettingItem) v.getTag();
			intent = new Intent(getAppContext(), SwitchPanelItemSelectActivity.class);
			intent.putExtra("setting_bean", item);
			getActivity().startActivity(intent);
			break;
		}
		}

	}

	/**
	 * Fills the main panel buttons from panel 0 here, the same way loadMainPanels fills the second
	 * panel from panel 1, and then labels the setting buttons.
	 */
	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity context = getActivity();
		PanelUtil.getInstance();
		ArrayList<PanelItem> panelItems = PanelUtil.getPanelItems(context,0);
		Resources resources = getResources();
		String packageName = getActivity().getPackageName();
		for (int i = 0; i < panelItems.size(); i++) {
			PanelItem item = panelItems.get(i);
			int resId = resources.getIdentifier("btn_main_panel_" + i, "id",
					packageName);
			TextView view = (TextView) rootView.findViewById(resId);
			item.index = i;
			int type = item.type;
			Log.d("type1",  "-------"+type+"-----------");
			PanelItem.getIcon(context, type);
			PanelItem.getName(context, type);

			Drawable drawable;
			String text;
			if (type==0) {
				drawable = getActivity().getResources().getDrawable(R.drawable.selector_ic_favor_null);
				text = getString(R.string.none);
			}else{
			drawable = PanelItem.getIcon(context, type);
			 text = PanelItem.getName(context, type);
			}
			view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
					null);
			view.setText(text);
			view.setTag(item);

		}

		loadMainPanels();
		loadSettingItems();
	}

}
