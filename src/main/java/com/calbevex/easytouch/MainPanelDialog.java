/*
 * Shows a dialog where the user picks what a panel slot does: a single action from one of several
 * grids, an app, a shortcut, a contact, or a whole category. The static fields panelType,
 * panelPosition and currentBean are set by showPanel before show(), so onCreate and the click
 * handlers read the slot being edited from them. A pick writes the new value into currentBean,
 * stores it in preferences under a key built from the panel position and the slot's type,
 * broadcasts an icon change and closes the dialog. With panelType 1, the floating button is hidden
 * while the dialog is open and shown again in onStop unless another screen took over. With
 * panelType 2, the dialog drives a guide sequence through LayoutListener, ShowGuideRunnable,
 * GuideCallback and RefreshRunnable.
 */
package com.calbevex.easytouch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.ContactsHelper;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.guide.FloatWindow;
import com.calbevex.easytouch.pink.helper.FiveStarLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.easytouch.pink.permission.PermissionChecker;
import com.calbevex.easytouch.pink.ui.ETMarqueeTextView;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.ui.NoScrollGridView21;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.easytouch.ui350.ContactPickerDialog;
import com.calbevex.simpletools.common.adapter.ItemListAdapter;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.log.StringUtils;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 常用命令选择第几个
 */
public class MainPanelDialog extends HomeKeyDialog implements View.OnClickListener {
	private static final String TAG4 = MainPanelDialog.class.getSimpleName();

	/**
	 * Shared by all instances and set by showPanel. Value 1 enables the floating-button hide/show
	 * and the system dialog receiver, value 2 enables the guide flow, and any other value skips
	 * both.
	 */
	static int panelType = 0; // 2=引导
	/**
	 * Index of the panel the slot belongs to. It prefixes preference keys and index strings, and
	 * picks which rating prompt fires, for 0, 1 or 2 only.
	 */
	private static int panelPosition = 1;

	/** 常用命令 **/
	AdapterView.OnItemClickListener itemClickListener;
	private ImageView closeButton;
	NoScrollGridView21 mainGrid;

	/**
	 * Delay in ms before any click or item pick is handled. The constructor sets it to 230 when
	 * AssistiveTouchLogic reports animations on (Lollipop and later) and leaves it at 0 otherwise.
	 */
	public long animDelay = 0;

	private NoScrollGridView21 rootGrid, settingsGrid, toolboxGrid, cameraGrid, mobileGrid;
	/**
	 * Items of the main grid, kept on the dialog so the guide helpers can rebuild either adapter
	 * over the same list.
	 */
	ArrayList<QuickAction> panelItems;
	private FiveStarLogic promptManager;
	private RelativeLayout shortcutLayout;
	private ImageView shortcutNewLabel;
	FloatWindow guideManager;
	/**
	 * Slot being edited, shared by all instances; the pick handlers overwrite its position in
	 * place before persisting it.
	 */
	private static QuickAction currentBean;
	Context context;
	/**
	 * Set by systemDialogReceiver on a home press and cleared in onStop, where it adds
	 * force_show=1 to the show broadcast.
	 */
	private boolean homeKeyPressed = false;
	protected boolean shortcutLaunched;
	/**
	 * Watches system dialog closes while a type-1 panel is open; it is registered in onStart and
	 * unregistered in onStop.
	 */
	BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				// A close caused by the global actions menu is ignored. A home press records the
				// flag and notifies the service.
				if (!"globalactions".equals(intent.getStringExtra("reason"))) {
					if ("homekey".equals(intent.getStringExtra("reason"))) {
						homeKeyPressed = true;
						Intent local = new Intent();
						local.setAction(EasyTouchService.ACTION_HOME_KEY_PRESSED);
						context.sendBroadcast(local);

						// The panel is collapsed only when the registering context is the service
						// itself and either a delete button is visible or the panel is in edit mode.
						if (context instanceof EasyTouchService) {
							EasyTouchService service = (EasyTouchService) context;
							if (service.hasVisibleDeleteButton() || service.panelAdapter.editMode) {
								service.setMainPanelExpanded(false);
							}
						}
					} else if ("recentapps".equals(intent.getStringExtra("reason"))) {
						// 按了多任务键
					}
				}
			}
		}
	};
	/**
	 * Registered in onCreate only for guide panels and unregistered in onStop. The close action
	 * dismisses the panel, which in guide mode also hides the floating guide.
	 */
	BroadcastReceiver guideReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("com.calbevex.easytouch.guide.edit.notify".equals(action)) {
					// edit notifications need no action here
				} else if ("com.calbevex.easytouch.guide.close".equals(action)) {
					dismiss();
				}
			}
		}
	};
	/**
	 * Created on the thread that constructs the dialog; delayed clicks, item picks and every guide
	 * step are posted to it.
	 */
	Handler handler = new Handler();
	/**
	 * appSelected, contactsRequested and shortcutLaunched record that control passed to another
	 * screen; onStop then skips the show-button broadcast.
	 */
	private boolean appSelected = false;
	private boolean contactsRequested = false;
	/**
	 * The static fields must be assigned before show(), because onCreate reads panelType and the
	 * handlers read currentBean and panelPosition. A later call replaces them for any panel still
	 * open.
	 */
	public static void showPanel(Context context, int type, QuickAction actions, int panelPosition) {
		MainPanelDialog panel = new MainPanelDialog(context);
		currentBean = actions;
		panelType = type;
		MainPanelDialog.panelPosition = panelPosition;
		panel.show();
	}

	/**
	 * Loads the dialog style by resource name and fixes animDelay once; below Lollipop it stays 0.
	 */
	private MainPanelDialog(Context context) {
		super(context, ResourceUtil.getIdentifier(context, "style", "MyDialog"));
		
		this.context = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AssistiveTouchLogic.getInstance();
			if (AssistiveTouchLogic.isAnimOpen()) {
				animDelay = 230;
			} else {
				animDelay = 0;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.maindialogWindowAnim);
		AnalyticsTracker.trackScreenView("mainpanelselect");

		AssistiveTouchLogic.getInstance();
		// The dialog is shown from a service context, so a system window type is set before
		// setContentView. The screen-off option selects TYPE_SYSTEM_ERROR instead of
		// TYPE_SYSTEM_ALERT.
		if (AssistiveTouchLogic.isShowWhenScreenOff()) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		} else {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		setContentView(R.layout.activity_main_panel_select);
		setCanceledOnTouchOutside(true);

		// Shared by all six grids. It reads the tapped QuickAction from the grid's adapter and
		// applies it after animDelay, and any exception is logged instead of escaping the posted
		// runnable.
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final QuickAction item = (QuickAction) parent.getItemAtPosition(position);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							applyPanelItem(currentBean, item);
						} catch (Exception e) {
							Logger.error(TAG4, e);
							e.printStackTrace();
						}
					}
				}, animDelay);
			}
		};

		// Guide mode only: listens for guide broadcasts and fetches the FloatWindow singleton.
		// This must happen before anything calls dismiss, which uses guideManager in this mode.
		if (panelType == 2) {
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("com.calbevex.easytouch.guide.edit.notify");
			localIntentFilter.addAction("com.calbevex.easytouch.guide.close");
			context.registerReceiver(guideReceiver, localIntentFilter);
			guideManager = FloatWindow.getInstance();
		}

		mainGrid = (NoScrollGridView21) findViewById(R.id.lv_main_panel_item);
		mainGrid.setOnItemClickListener(itemClickListener);
		// The guide start needs measured views, so it waits for the grid's first global layout.
		if (panelType == 2) {
			mainGrid.getViewTreeObserver().addOnGlobalLayoutListener(
					new LayoutListener(this));
		}

		getContext();
		ThemeManager.getInstance();
		final View needRootLayout;
		final View appLayout;
		final View contactsLayout;
		final View settingslayout;
		final View toolboxlayout;
		final View cameralayout;
		final View mobilelayout;

		// The Arabic layout uses RelativeLayout for most of these rows where the default uses
		// LinearLayout. The views are held as View because only click listeners are attached to
		// them.
		if (ThemeManager.getLanguage().equals("ar")) {
			needRootLayout = (RelativeLayout) findViewById(R.id.ll_need_root);
			appLayout = (RelativeLayout) findViewById(R.id.ll_select_app);
			contactsLayout = (RelativeLayout) findViewById(R.id.ll_select_contacts);
			settingslayout = (RelativeLayout) findViewById(R.id.ll_settings);
			toolboxlayout = (RelativeLayout) findViewById(R.id.ll_toolbox);
			cameralayout = (RelativeLayout) findViewById(R.id.ll_camera);
			mobilelayout = (RelativeLayout) findViewById(R.id.ll_mobilephone);
		} else {
			needRootLayout = (LinearLayout) findViewById(R.id.ll_need_root);
			appLayout = (RelativeLayout) findViewById(R.id.ll_select_app);
			contactsLayout = (LinearLayout) findViewById(R.id.ll_select_contacts);
			settingslayout = (LinearLayout) findViewById(R.id.ll_settings);
			toolboxlayout = (LinearLayout) findViewById(R.id.ll_toolbox);
			cameralayout = (LinearLayout) findViewById(R.id.ll_camera);
			mobilelayout = (LinearLayout) findViewById(R.id.ll_mobilephone);
		}

		View container = findViewById(R.id.app);
		container.setFocusable(true);
		container.setFocusableInTouchMode(true);
		container.requestFocus();

		appLayout.setOnClickListener(this);

		shortcutNewLabel = (ImageView) findViewById(R.id.shortcut_iv_new_label);
		// The new label on the shortcut row stays visible until the type_shortcut preference is
		// true.
		boolean selectShortcut = PreferenceHelper.getBoolean("type_shortcut", false);
		if (!selectShortcut) {
			shortcutNewLabel.setVisibility(View.VISIBLE);
		}
		shortcutLayout = (RelativeLayout) findViewById(R.id.ll_select_shortcut);
		shortcutLayout.setOnClickListener(this);

		contactsLayout.setOnClickListener(this);
		needRootLayout.setOnClickListener(this);

		rootGrid = (NoScrollGridView21) findViewById(R.id.lv_root_item);
		rootGrid.setOnItemClickListener(itemClickListener);

		settingslayout.setOnClickListener(this);
		settingsGrid = (NoScrollGridView21) findViewById(R.id.lv_settings_item);
		settingsGrid.setOnItemClickListener(itemClickListener);

		toolboxlayout.setOnClickListener(this);
		toolboxGrid = (NoScrollGridView21) findViewById(R.id.lv_toolbox_item);
		toolboxGrid.setOnItemClickListener(itemClickListener);
		
		cameralayout.setOnClickListener(this);
		cameraGrid = (NoScrollGridView21) findViewById(R.id.lv_camera_item);
		cameraGrid.setOnItemClickListener(itemClickListener);
		
		mobilelayout.setOnClickListener(this);
		mobileGrid = (NoScrollGridView21) findViewById(R.id.lv_mobilephone_item);
		mobileGrid.setOnItemClickListener(itemClickListener);
		
		boolean isMeizu = false;
		String brand = Build.BRAND;
		if (!TextUtils.isEmpty(brand) && brand.equalsIgnoreCase("Meizu")) {
			isMeizu = true;
		}
		// On one device brand the bottom grid gets 30 dp of extra bottom padding, converted to
		// pixels for the current density.
		if (isMeizu) {
			mobileGrid.setPadding(0, 0, 0, DensityUtils.dip2px(getContext(), 30.0f));
		}

		closeButton = (ImageView) findViewById(R.id.bt_main_panel_close);
		closeButton.setOnClickListener(this);

		// Adapters are bound only after every grid has been found, because bindAdapters sets one
		// on each grid.
		bindAdapters();

		promptManager = new FiveStarLogic(context);
	}

	/**
	 * Builds one QuickAction per id in each id table, in table order, and binds a PanelGridAdapter
	 * to the matching grid. Only the main table is filtered: ids 17 and 18 are dropped below
	 * Lollipop.
	 */
	private void bindAdapters() {
		panelItems = new ArrayList<QuickAction>();
		// size is the last index, so the inclusive loop covers every entry; an empty table gives
		// -1 and no items.
		int size = QuickAction.mainIdsFirst.length - 1;
		for (int i = 0; i <= size; i++) {
			if ((QuickAction.mainIdsFirst[i] == 17 || QuickAction.mainIdsFirst[i] == 18)
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				continue;
			}
			QuickAction item = new QuickAction();
			item.position = QuickAction.mainIdsFirst[i];
			panelItems.add(item);
		}
		PanelGridAdapter gridAdapter = new PanelGridAdapter(panelItems);
		mainGrid.setAdapter(gridAdapter);

		// root
		ArrayList<QuickAction> rootItems = new ArrayList<QuickAction>();
		int rootSize = QuickAction.rootIdsFirst.length - 1;
		for (int i = 0; i <= rootSize; i++) {
			QuickAction item = new QuickAction();
			item.position = QuickAction.rootIdsFirst[i];
			rootItems.add(item);
		}
		PanelGridAdapter rootAdapter = new PanelGridAdapter(rootItems);
		rootGrid.setAdapter(rootAdapter);

		// settings
		ArrayList<QuickAction> settingsItems = new ArrayList<QuickAction>();
		int settingsSize = QuickAction.screenIdsFirst.length - 1;
		for (int i = 0; i <= settingsSize; i++) {
			QuickAction item = new QuickAction();
			item.position = QuickAction.screenIdsFirst[i];
			settingsItems.add(item);
		}
		PanelGridAdapter settingsAdapter = new PanelGridAdapter(settingsItems);
		settingsGrid.setAdapter(settingsAdapter);

		// toolbox
		ArrayList<QuickAction> toolboxItems = new ArrayList<QuickAction>();
		int toolboxSize = QuickAction.toolboxIdsFirst.length - 1;
		for (int i = 0; i <= toolboxSize; i++) {
			QuickAction item = new QuickAction();
			item.position = QuickAction.toolboxIdsFirst[i];
			toolboxItems.add(item);
		}
		PanelGridAdapter toolboxAdapter = new PanelGridAdapter(toolboxItems);
		toolboxGrid.setAdapter(toolboxAdapter);
		
		// camera
		ArrayList<QuickAction> cameraItems = new ArrayList<QuickAction>();
		int cameraSize = QuickAction.cameraIdsFirst.length - 1;
		for (int i = 0; i <= cameraSize; i++) {
			QuickAction item = new QuickAction();
			item.position = QuickAction.cameraIdsFirst[i];
			cameraItems.add(item);
		}
		PanelGridAdapter cameraAdapter = new PanelGridAdapter(cameraItems);
		cameraGrid.setAdapter(cameraAdapter);
		
		// mobile
		ArrayList<QuickAction> contactsItems = new ArrayList<QuickAction>();
		int mobileSize = QuickAction.contactsIdsFirst.length - 1;
		for (int i = 0; i <= mobileSize; i++) {
			QuickAction item = new QuickAction();
			item.position = QuickAction.contactsIdsFirst[i];
			contactsItems.add(item);
		}
		PanelGridAdapter mobileAdapter = new PanelGridAdapter(contactsItems);
		mobileGrid.setAdapter(mobileAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Type 1 only: hides the floating button with quickhide and starts watching system dialog
		// closes; onStop reverses both.
		if (panelType == 1) {
			Intent localIntent = new Intent();
			localIntent.setAction(EasyTouchService.ACTION_HIDE_FLOATBUTTON);
			localIntent.putExtra("quickhide", true);
			context.sendBroadcast(localIntent);

			IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.registerReceiver(systemDialogReceiver, localIntentFilter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (panelType == 1) {
			// Wrapped because unregisterReceiver throws when the receiver is not registered.
			try {
				context.unregisterReceiver(systemDialogReceiver);
			} catch (Exception e) {
				Logger.error(TAG4, e);
				e.printStackTrace();
			}

			// The floating button is shown again only when no other screen took over. After a home
			// press, the broadcast also carries force_show=1.
			if (!appSelected && !shortcutLaunched && !contactsRequested) {
				if (homeKeyPressed) {
					homeKeyPressed = false;
					Intent localIntent = new Intent();
					localIntent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
					localIntent.putExtra("force_show", 1);
					context.sendBroadcast(localIntent);
				} else {
					Intent localIntent = new Intent(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
					context.sendBroadcast(localIntent);
				}
			}
		} else if (panelType == 2) {
			try {
				context.unregisterReceiver(guideReceiver);
			} catch (Exception e) {
				Logger.error(TAG4, e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// In guide mode, dismissing also broadcasts completion and hides the floating guide, which
		// relies on guideManager having been set in onCreate.
		if (panelType == 2) {
			Intent intent = new Intent("com.calbevex.easytouch.guide.edit.notify.complete");
			context.sendBroadcast(intent);
			guideManager.hide();
		}
	}

	/**
	 * Opens the contact picker for the slot named by index, for example "1_3" for panel 1 and type
	 * 3.
	 */
	public static void showEditDialog(Context context, String index, QuickAction actions, int panelposition) {
		new ContactPickerDialog(context, index, actions, panelposition).show();
	}

	@Override
	public void onClick(View v) {
		// The view id is read at once and handled after animDelay. Category rows store a category
		// code through applyPanelType, while the other rows hand off to another screen and set the
		// matching flag before dismissing.
		final int id = v.getId();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (id) {
					case R.id.bt_main_panel_close:
						dismiss();
						break;

					case R.id.ll_select_app: {
						AllAppsDialog.openFromPanel(context, panelPosition + "_" + currentBean.type, currentBean, panelPosition);
						// The flag is set before dismiss because dismiss leads to onStop, which
						// would otherwise show the floating button again.
						appSelected = true;
						dismiss();
						break;
					}

					case R.id.ll_select_shortcut: {
						Intent localIntent = new Intent();
						// The activity receives the request code, the slot, its panel and its
						// index string as extras.
						localIntent.putExtra("request", 1115);
						localIntent.putExtra("main_panel_bean", currentBean);
						localIntent.putExtra("panel", panelPosition);
						localIntent.putExtra("index", panelPosition + "_" + currentBean.type);
						localIntent.setClass(context, ShortCutSelectActivity.class);
						// 我们是从ServiceContext启动的, 没有Activity, 所以Intent
						// 要加上这个FLAG
						localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(localIntent);
						shortcutLaunched = true;
						dismiss();
						break;
					}

					case R.id.ll_select_contacts: {
						// Each outcome that opens nothing else broadcasts the show-button action
						// itself, because the flag set below stops onStop from doing it.
						PermissionCallback perCallback = new PermissionCallback() {
							@Override
							public void onGranted() {
								if (ContactsHelper.hasContacts(context)) {
									showEditDialog(context, panelPosition + "_" + currentBean.type, currentBean, panelPosition);
									contactsRequested = true;
								} else {
									Intent localIntent = new Intent(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
									context.sendBroadcast(localIntent);
									EasyTouchService.showToast(context, R.string.contacts_empty);
								}
							}

							@Override
							public void onDenied() {
								Intent localIntent = new Intent(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
								context.sendBroadcast(localIntent);
							}
						};
						String[] permissions = new String[] {
								Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};
						PermissionActivity.launch(context, perCallback, permissions, R.drawable.per_contact, R.string.dialog_info_contact, R.string.add_contacts_request_permission_tip);

						// Set immediately, even though the permission result arrives later through
						// the callback, so onStop skips its show broadcast.
						contactsRequested = true;
						dismiss();
						break;
					}

					case R.id.ll_need_root: {
						// Category rows store a fixed category code as the slot's position instead
						// of a single action id.
						applyPanelType(currentBean, 11);
						break;
					}
					
					case R.id.ll_settings: {
						applyPanelType(currentBean, 10);
						break;
					}

					case R.id.ll_toolbox: {
						applyPanelType(currentBean, 9);
						break;
					}
					
					case R.id.ll_camera: {
						applyPanelType(currentBean, 5);
						break;
					}
					
					case R.id.ll_mobilephone: {
						applyPanelType(currentBean, 4);
						break;
					}
				}// end switch
			}
		}, animDelay);
	}

	/** 处理常用命令的点击事件 */
	private synchronized void applyPanelItem(QuickAction actions, QuickAction select) {

		new StringBuilder("onClickResponse = ").append(actions.type);
		// Copies the picked id into the shared slot and persists it under
		// main_panel_<panel>_<type>, for example main_panel_1_3 for panel 1 and type 3.
		actions.position = select.position;
		PreferenceHelper.putInt("main_panel_" + panelPosition + "_" + actions.type, actions.position);
		// Some ids trigger an analytics event or set the preference flag that hides that id's new
		// label in PanelGridAdapter.
		if (actions.position == 14) {
			HashMap<String, String> config = new HashMap<String, String>();
			config.put("type", "battery");
			MobclickAgent.onEvent(context, "mainpanel_click", config);
		}
		
		if (actions.position == 17) {
			PreferenceHelper.putBoolean("selectNoRootShotScreen", true);
		}
		
		if (actions.position == 18) {
			PreferenceHelper.putBoolean("selectNoRootPower", true);
		}
		
		if (actions.position == 19) {
			PreferenceHelper.putBoolean("selectWeather", true);
		}
		
		if (actions.position == 1012) {
			PreferenceHelper.putBoolean("selectSettingVolumeAdd", true);
		}
		
		if (actions.position == 1013) {
			PreferenceHelper.putBoolean("selectSettingVolumeMinus", true);
		}
		dismiss();

		// Tells the service that a slot changed so it can refresh its icon.
		Intent local = new Intent();
		local.setAction(EasyTouchService.ACTION_SETTING_ICON_CHANGE);
		context.sendBroadcast(local);
		// Outside the guide, a pick may raise the rating prompt keyed by panel position, and an
		// analytics event is sent when it appears. Positions other than 0, 1 and 2 skip the
		// prompt.
		if (panelType != 2) {
			if (panelPosition == 0) {
				boolean show = promptManager.triggerPrompt("main_panel_1");
				if (show) {
					HashMap<String, String> config = new HashMap<String, String>();
					config.put("type", "mainpanel1");
					MobclickAgent.onEvent(context, "pop_praisebox", config);
				}
			} else if (panelPosition == 1) {
				boolean show = promptManager.triggerPrompt("main_panel_2");
				if (show) {
					HashMap<String, String> config = new HashMap<String, String>();
					config.put("type", "mainpanel2");
					MobclickAgent.onEvent(context, "pop_praisebox", config);
				}
			} else if (panelPosition == 2) {
				boolean show = promptManager.triggerPrompt("main_panel_contact");
				if (show) {
					HashMap<String, String> config = new HashMap<String, String>();
					config.put("type", "mainpanel_contact");
					MobclickAgent.onEvent(context, "pop_praisebox", config);
				}
			}
		}
		
		// statistics
		String temp = Integer.toString(panelPosition) + "|" + Integer.toString(actions.type) + "|" + Integer.toString(actions.position);
		// The event value joins panel, type and new position with bars, for example "1|3|19".
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("type", temp);
		MobclickAgent.onEvent(context, "change_mainpanel", config);
		
		// Id 19 needs fine location. If that permission is missing, the permission screen is
		// launched and the floating button is hidden, and either answer shows the button again.
		if (actions.position == 19) {
			boolean granted = PermissionChecker.hasPermissions(context,
					new String[] {Manifest.permission.ACCESS_FINE_LOCATION});
			if (!granted) {
				PermissionCallback perCallback = new PermissionCallback() {
					@Override
					public void onGranted() {
						Intent local = new Intent(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
						context.sendBroadcast(local);
					}

					@Override
					public void onDenied() {
						Intent local = new Intent(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
						context.sendBroadcast(local);
					}
				};
				String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
				PermissionActivity.launch(context, perCallback, permissions, R.drawable.per_gps, R.string.dialog_info_weather, R.string.weather_request_permission_tip);
				context.sendBroadcast(new Intent(EasyTouchService.ACTION_HIDE_FLOATBUTTON));
			}
		}
	}
	
	/**
	 * 设置类型
	 * @param actions
	 * @param type
	 */
	private synchronized void applyPanelType(QuickAction actions, int type) {

		new StringBuilder("setNewType mainPanelBean.index = ").append(actions.type);
		// Uses the same preference key as a single pick. Unlike applyPanelItem, it sets no
		// new-label flags, sends no change_mainpanel event, and dismisses last.
		actions.position = type;
		PreferenceHelper.putInt("main_panel_" + panelPosition + "_" + actions.type, actions.position);
		
		Intent local = new Intent();
		local.setAction(EasyTouchService.ACTION_SETTING_ICON_CHANGE);
		context.sendBroadcast(local);
		
		if (panelType != 2) {
			if (panelPosition == 0) {
				boolean show = promptManager.triggerPrompt("main_panel_1");
				if (show) {
					HashMap<String, String> config = new HashMap<String, String>();
					config.put("type", "mainpanel1");
					MobclickAgent.onEvent(context, "pop_praisebox", config);
				}
			} else if (panelPosition == 1) {
				boolean show = promptManager.triggerPrompt("main_panel_2");
				if (show) {
					HashMap<String, String> config = new HashMap<String, String>();
					config.put("type", "mainpanel2");
					MobclickAgent.onEvent(context, "pop_praisebox", config);
				}
			} else if (panelPosition == 2) {
				boolean show = promptManager.triggerPrompt("main_panel_contact");
				if (show) {
					HashMap<String, String> config = new HashMap<String, String>();
					config.put("type", "mainpanel_contact");
					MobclickAgent.onEvent(context, "pop_praisebox", config);
				}
			}
		}
		dismiss();
	}

	/**
	 * Renders one QuickAction per cell for the normal panel grids.
	 */
	final class PanelGridAdapter extends ItemListAdapter<QuickAction> {
		public PanelGridAdapter(ArrayList<QuickAction> data) {
			super(data);
		}

		@Override
		public long getItemId(int position) {
			// Returns the same layout resource id for every position rather than a per-item id.
			return R.layout.item_quick_action_select;
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// Before Android M, the reused cell gets the ripple drawable as its background.
			if (convertView != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					convertView.setBackgroundResource(R.drawable.ripple_colorbg_rectangle);
				}
			}
			Context localContext = parent.getContext();

			QuickAction miniQuickAction = (QuickAction) getItem(position);

			ETMarqueeTextView name = (ETMarqueeTextView) convertView.findViewById(R.id.tv_name);
			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView desc = (TextView) convertView.findViewById(R.id.tv_desc);
			ImageView newLabel = (ImageView) convertView.findViewById(R.id.iv_new_label);
			// States a previous bind may have changed are reset first, because cells are reused
			// across positions.
			newLabel.setVisibility(View.GONE);
			convertView.setEnabled(true);
			icon.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);

			// Position 0 shows the none text without an icon or description, and -1 renders an
			// empty, disabled, non-clickable cell and returns early.
			if (miniQuickAction.position == 0) {
				icon.setImageDrawable(null);
				name.setSingleLine(false);
				name.setText(R.string.none);
				desc.setVisibility(View.GONE);
			} else {
				if (miniQuickAction.position == -1) {
					icon.setVisibility(View.GONE);
					name.setVisibility(View.GONE);
					desc.setVisibility(View.GONE);
					convertView.setClickable(false);
					convertView.setOnClickListener(null);
					convertView.setEnabled(false);
					return convertView;
				}
				
				// Each of these ids shows the new label until applyPanelItem stores its flag.
				boolean selectShotScreen = PreferenceHelper.getBoolean("selectNoRootShotScreen", false);
				if (miniQuickAction.position == 17 && !selectShotScreen) {
					newLabel.setVisibility(View.VISIBLE);
				}
				
				boolean selectPower = PreferenceHelper.getBoolean("selectNoRootPower", false);
				if (miniQuickAction.position == 18 && !selectPower) {
					newLabel.setVisibility(View.VISIBLE);
				}
				
				boolean selectWeather = PreferenceHelper.getBoolean("selectWeather", false);
				if (miniQuickAction.position == 19 && !selectWeather) {
					newLabel.setVisibility(View.VISIBLE);
				}
				
				boolean selectSettingVolumeAdd = PreferenceHelper.getBoolean("selectSettingVolumeAdd", false);
				if (miniQuickAction.position == 1012 && !selectSettingVolumeAdd) {
					newLabel.setVisibility(View.VISIBLE);
				}
				
				boolean selectSettingVolumeMinus = PreferenceHelper.getBoolean("selectSettingVolumeMinus", false);
				if (miniQuickAction.position == 1013 && !selectSettingVolumeMinus) {
					newLabel.setVisibility(View.VISIBLE);
				}
				
				icon.setImageDrawable(QuickAction.getIcon(localContext, miniQuickAction.position));
				name.setText(QuickAction.getLabel(localContext, miniQuickAction.position));

				// The description row is shown only when the id has non-empty text.
				String descText = QuickAction.getDescription(localContext, miniQuickAction.position);
				if (!StringUtils.isEmpty(descText)) {
					desc.setText(descText);
					desc.setVisibility(View.VISIBLE);
				} else {
					desc.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Used only during the guide, in place of PanelGridAdapter. It shows no new labels and gives
	 * id 3 a light ripple color background.
	 */
	final class GuideGridAdapter extends ItemListAdapter<QuickAction> {
		public GuideGridAdapter(ArrayList<QuickAction> data) {
			super(data);
		}

		@Override
		public long getItemId(int position) {
			return R.layout.item_quick_action_select;
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			Context localContext = parent.getContext();

			QuickAction act = (QuickAction) getItem(position);

			ETMarqueeTextView name = (ETMarqueeTextView) convertView.findViewById(R.id.tv_name);
			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setEnabled(true);

			if (act.position == 0) {
				icon.setImageDrawable(null);
				name.setText(localContext.getString(R.string.none));
				desc.setVisibility(View.GONE);
				name.setVisibility(View.VISIBLE);
			} else if (act.position == -1) {
				icon.setVisibility(View.GONE);
				name.setVisibility(View.GONE);
				desc.setVisibility(View.GONE);
				convertView.setClickable(false);
				convertView.setOnClickListener(null);
				convertView.setEnabled(false);
			} else if (act.position == 3) {
				icon.setImageDrawable(QuickAction.getIcon(localContext, act.position));
				name.setText(QuickAction.getLabel(localContext, act.position));
				name.setVisibility(View.VISIBLE);
				String descText = QuickAction.getDescription(localContext, act.position);
				if (!StringUtils.isEmpty(descText)) {
					desc.setText(descText);
					desc.setVisibility(View.VISIBLE);
				} else {
					desc.setVisibility(View.GONE);
				}
				convertView.setBackgroundResource(android.support.design.R.color.ripple_material_light);
			} else {
				icon.setImageDrawable(QuickAction.getIcon(localContext, act.position));
				name.setText(QuickAction.getLabel(localContext, act.position));
				name.setVisibility(View.VISIBLE);
				String descText = QuickAction.getDescription(localContext, act.position);
				if (!StringUtils.isEmpty(descText)) {
					desc.setText(descText);
					desc.setVisibility(View.VISIBLE);
				} else {
					desc.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}
}
