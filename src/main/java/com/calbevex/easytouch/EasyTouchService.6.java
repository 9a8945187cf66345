package com.calbevex.easytouch;

import android.app.Service;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.simpletools.common.log.Logger;
import com.stats.report.Analytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

/**
 * Floating-panel service: it builds one PanelItem list per panel layout and indexes every item by
 * its own id, so surface and click callbacks can look items up.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback,
		View.OnClickListener, View.OnLongClickListener {

	static final String logTag;
	public static final String ID_CLASS_NAME;

	AppConfig communicationPanel;

	public Handler handler;
	public View panelView;

	/**
	 * Keyed by the group layout id passed to PanelItem.create. Each list keeps the order items
	 * were added in.
	 */
	public HashMap<Integer, ArrayList<PanelItem>> panelItems = new HashMap<Integer, ArrayList<PanelItem>>();
	/**
	 * Flat index across all groups. A later put with an id already present replaces the earlier
	 * item.
	 */
	public HashMap<Integer, PanelItem> itemsById = new HashMap<Integer, PanelItem>();

	LongPressPanelDialog dialog;

	ThemeManager resourceLoader;


	/**
	 * Each run sends message code 10 to handler. It runs on the Timer's thread, so handler must be
	 * assigned before the task is scheduled.
	 */
	public final class TickTask extends TimerTask {

		@Override
		public final void run() {
			Message msg = new Message();
			msg.what = 10;
			handler.sendMessage(msg);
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
		communicationPanel = new AppConfig(this);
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
				lay_setting.add(item.withLabelColor(R.id.btn_setting_1,ThemeManager.loadSwitchColorStateList(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_2, R.id.lay_setting, 1, 0);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_2,ThemeManager.loadSwitchColorStateList(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_3, R.id.lay_setting, 2, 0);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_3,ThemeManager.loadSwitchColorStateList(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_4, R.id.lay_setting, 2, 1);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_4,ThemeManager.loadSwitchColorStateList(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_5, R.id.lay_setting, 2, 2);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_5,ThemeManager.loadSwitchColorStateList(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_6, R.id.lay_setting, 1, 2);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_6,ThemeManager.loadSwitchColorStateList(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_7, R.id.lay_setting, 0, 2);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_7,ThemeManager.loadSwitchColorStateList(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));
				item = PanelItem.create(panelView, R.id.rl_setting_8, R.id.lay_setting, 0, 1);
				lay_setting.add(item.withLabelColor(R.id.btn_setting_8,ThemeManager.loadSwitchColorStateList(getApplicationContext(),"color", "selector_color_icon_switch","values", "stylecolors", "colors")));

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
						resourceLoader.setImage(back_setting,getApplicationContext(), "drawable", "selector_ic_back", 0);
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
						resourceLoader.setImage(back_screen_lightness,getApplicationContext(), "drawable", "selector_ic_back", 0);

						ImageView ic_screen_lightness = (ImageView) panelView.findViewById(R.id.iv_ic_screen_lightness);
						resourceLoader.setImage(ic_screen_lightness,getApplicationContext(), "drawable-hdpi", "ic_screen_lightness_normal", 1);

						TextView auto_screen = (TextView) panelView.findViewById(R.id.tv_auto_screen_desc);
						auto_screen.setTextColor(ThemeManager.getColor(EasyTouchService.this,"values", "stylecolors", "color_icon_text",R.color.color_show_text));

						ImageView iv_ic_screen_timeout = (ImageView) panelView.findViewById(R.id.iv_ic_screen_timeout);
						resourceLoader.setImage(iv_ic_screen_timeout,getApplicationContext(), "drawable-hdpi", "ic_screen_timeout", 1);

						TextView screen_timeout = (TextView) panelView.findViewById(R.id.tv_screen_timeout);
						screen_timeout.setTextColor(ThemeManager.getColor(EasyTouchService.this,"values", "stylecolors", "color_icon_text",R.color.color_show_text));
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
						resourceLoader.setImage(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
						
						TextView tv_volumn_media = (TextView)panelView.findViewById(R.id.tv_volumn_media);
						TextView tv_volumn_alarm = (TextView)panelView.findViewById(R.id.tv_volumn_alarm);
						TextView tv_volumn_ringer = (TextView)panelView.findViewById(R.id.tv_volumn_ringer);
						TextView tv_volumn_voice_call = (TextView)panelView.findViewById(R.id.tv_volumn_voice_call);
						Context context = EasyTouchService.this;
						// Every loop below is bounded by 4 to match this array. Change those
						// bounds if a view is added or removed.
						TextView[] views = {tv_volumn_media, tv_volumn_alarm, tv_volumn_ringer, tv_volumn_voice_call};
						// the default theme uses the app's own color resource
						if (context.getPackageName().equals(ThemeManager.getThemePackageName(context))) {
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
								Analytics.reportError(context, e);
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
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_1,ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_2, R.id.lay_favor, 1, 0);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_2,ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_3, R.id.lay_favor, 2, 0);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_3,ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_4, R.id.lay_favor, 2, 1);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_4,ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_5, R.id.lay_favor, 2, 2);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_5,ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_6, R.id.lay_favor, 1, 2);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_6,ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_7, R.id.lay_favor, 0, 2);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_7,ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.favor_app_8, R.id.lay_favor, 0, 1);
				lay_favor.add(item.withLabelColor(R.id.tv_app_name_8,ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));

				for (PanelItem i : lay_favor) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_favor, lay_favor);
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView btn_back_favor = (ImageView) panelView.findViewById(R.id.btn_back_favor);
						resourceLoader.setImage(btn_back_favor,getApplicationContext(), "drawable", "selector_ic_back", 0);
					}
				});

				// lay_app_recommand
				ArrayList<PanelItem> lay_app_recommand = new ArrayList<PanelItem>();
				item = PanelItem.create(panelView, R.id.app_recommand_1, R.id.lay_app_recommand, 0, 0);
				// No label id is given here, unlike lay_favor. The color list is attached to the
				// item itself.
				lay_app_recommand.add(item.withColor(ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_2,	R.id.lay_app_recommand, 1, 0);
				lay_app_recommand.add(item.withColor(ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_3,	R.id.lay_app_recommand, 2, 0);
				lay_app_recommand.add(item.withColor(ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_4,	R.id.lay_app_recommand, 2, 1);
				lay_app_recommand.add(item.withColor(ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_5,	R.id.lay_app_recommand, 2, 2);
				lay_app_recommand.add(item.withColor(ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_6,	R.id.lay_app_recommand, 1, 2);
				lay_app_recommand.add(item.withColor(ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_7,	R.id.lay_app_recommand, 0, 2);
				lay_app_recommand.add(item.withColor(ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));
				item = PanelItem.create(panelView, R.id.app_recommand_8,	R.id.lay_app_recommand, 0, 1);
				lay_app_recommand.add(item.withColor(ThemeManager.loadColorStateList(getApplicationContext(),"color", "selector_color_icon","values", "colors", "stylecolors")));

				for (PanelItem i : lay_app_recommand) {
					itemsById.put(i.id, i);
				}
				panelItems.put(R.id.lay_app_recommand, lay_app_recommand);
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView btn_back = (ImageView) panelView.findViewById(R.id.app_recommand_back);
						resourceLoader.setImage(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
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
						resourceLoader.setImage(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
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
						resourceLoader.setImage(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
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
						resourceLoader.setImage(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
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
						resourceLoader.setImage(btn_back,getApplicationContext(), "drawable", "selector_ic_back", 0);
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
						resourceLoader.setImage(bt_main_panel_close,getApplicationContext(), "drawable", "selector_ic_back", 0);
					}
				});
			}
		}.start();
	}

}
