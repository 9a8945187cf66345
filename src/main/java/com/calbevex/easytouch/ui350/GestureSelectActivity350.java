/*
 * Shows a grid of actions for one gesture slot and saves the tapped action for that slot before
 * closing. The slot comes from the "type" extra. The list is built from ActionItem's id arrays,
 * picked by locale and brand and filtered by SDK level. When "from_where" is 1, the screen runs as
 * a guide step. It sets BootGuideDialog.isGestureSetupDone and listens for close broadcasts. After
 * the first layout it places the FloatWindow guide over the grid, then shows GuideActionAdapter
 * and then ActionListAdapter again before it finishes itself. onDestroy undoes the guide state
 * only in that mode.
 */
package com.calbevex.easytouch.ui350;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.AllAppsDialog;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.easytouch.pink.guide.FloatWindow;
import com.calbevex.easytouch.pink.ui.NoScrollGridView21;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.adapter.ItemListAdapter;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.log.StringUtils;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.ArrayList;

public class GestureSelectActivity350 extends BaseActivity {

	/**
	 * Holds this activity so the anonymous click listener can hand it to AllAppsDialog.
	 */
	private GestureSelectActivity350 selfActivity;
	private final static String TAG = "GestureSelectActivity350";
	
	NoScrollGridView21 actionGrid;
	private int gestureType;
	ArrayList<ActionItem> actions;
	private ImageView newLabel;
	private RelativeLayout selectAppLayout;
	private FloatWindow guideOverlay;
	/**
	 * 1 means the screen was opened by the boot guide. The receiver, the overlay and the teardown
	 * in onDestroy all depend on it, so it must not change after onCreate.
	 */
	int fromWhere = 0;
	/**
	 * Created with the activity, so its delayed runnables run on the UI thread, where the grid and
	 * adapters can be touched.
	 */
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setFinishOnTouchOutside exists only from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(true);
		}

		setContentView(R.layout.activity_gesture_select_3_5);

		selfActivity = this;

		selectAppLayout = (RelativeLayout) findViewById(R.id.ll_select_app);
		
		newLabel = (ImageView) findViewById(R.id.iv_new_label);
		// The "new" badge on the app picker row stays visible until the "action_open_app"
		// preference becomes true.
		boolean openedAppSelectDialog = PreferenceHelper.getBoolean("action_open_app", false);
		if (!openedAppSelectDialog) {
			newLabel.setVisibility(View.VISIBLE);
		}
		
		View rt = findViewById(R.id.app);
		rt.setFocusable(true);
		rt.setFocusableInTouchMode(true);
		rt.requestFocus();

		selectAppLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click can only come after onCreate returns, so gestureType already holds the
				// value read from the intent.
				AllAppsDialog.openForSelection(selfActivity, gestureType);
			}
		});

		String device = android.os.Build.MODEL;
		
		Intent intent = getIntent();
		
		// "type" is the gesture slot (1 to 4) sent by GestureSettingActivity. Any other value
		// leaves the title null and is still passed on as position and to the app dialog.
		gestureType = intent.getIntExtra("type", 0);
		
		String titleStr = null;
		
		// Slots 1 to 4 map to the click, double click, long click and triple click titles.
		switch(gestureType) {
		case 1:
			titleStr = getString(R.string.title_custom_action_choose_click);
			break;
		case 2:
			titleStr = getString(R.string.title_custom_action_choose_double_click);
			break;
		case 3:
			titleStr = getString(R.string.title_custom_action_choose_long_click);
			break;
		case 4:
			titleStr = getString(R.string.title_custom_action_choose_three_click);
			break;
		default:
			break;
		}
		
		fromWhere = intent.getIntExtra("from_where", 0);
		// The flag set here and the receiver registered here are both undone in onDestroy under
		// the same fromWhere check.
		if (fromWhere == 1) {
			BootGuideDialog.isGestureSetupDone = true;
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.calbevex.easytouch.guide.edit.guesture");
			filter.addAction("com.calbevex.easytouch.guide.activity.close");
			registerReceiver(closeReceiver, filter);
			
			// Assigned only in guide mode. showGuideAt and onDestroy use it only on guide-mode
			// paths.
			guideOverlay = FloatWindow.getInstance();
			
			// On this one model the window is made full height but only as wide as its content.
			if (!TextUtils.isEmpty(device)
					&& device.equalsIgnoreCase("HUAWEI MT1-T00")) {
				getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
		
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		
		titleTv.setText(titleStr);
		
		findViewById(R.id.bt_main_panel_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Example: an Arabic locale on a phone whose brand does not contain "huawei" uses
		// arabicActionIds. An Arabic locale on a Huawei phone, or any other locale, uses
		// defaultActionIds.
		final boolean isArabicLanuguage = DisplayUtils.isArabicLocale();
		final boolean isRtlPhone;
		if (isArabicLanuguage) {
			String brand = android.os.Build.BRAND;
			isRtlPhone = (brand != null && !brand.toLowerCase().contains("huawei"));
		} else {
			isRtlPhone = false;
		}
		int[] actionIds;
		
		if (isRtlPhone) {
			actionIds = ActionItem.arabicActionIds;
		} else {
			actionIds = ActionItem.defaultActionIds;
		}
		
		actions = new ArrayList<ActionItem>();
		
		// The skips are by array index, not by action id. Index 4 is dropped below API 14, and
		// indices 15 and 16 are dropped below API 21. Each kept item carries gestureType in
		// position, so saveClickAction knows which slot it belongs to.
		final int actionLength = actionIds.length;
		for (int i = 0; i < actionLength; i++) {
			if (i == 4 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				continue;
			}
			
			if ((i == 15 || i == 16) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				continue;
			}
			ActionItem ai = new ActionItem();
			ai.position = gestureType;
			ai.action = actionIds[i];
			actions.add(ai);
		}
		
		actionGrid = (NoScrollGridView21) findViewById(R.id.lv_custom_action);
		
		actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ActionItem item = (ActionItem) parent.getItemAtPosition(position);

				AssistiveTouchLogic.getInstance();
				// Compares the action stored for this slot with the chosen one. Only a real change
				// sets the preferences and logs the analytics event.
				boolean sameAction = (AssistiveTouchLogic.loadClickAction(gestureType).action == item.action);

				if (!sameAction) {
					// Setting these preferences hides the "new" badge that bindView shows for
					// actions 15 to 18.
					switch (item.action) {
					case 15:
						PreferenceHelper.putBoolean("actionNoRootShotScreen", true);
						break;

					case 16:
						PreferenceHelper.putBoolean("actionNoRootPower", true);
						break;

					case 17:
						PreferenceHelper.putBoolean("action_notify", true);
						break;

					case 18:
						PreferenceHelper.putBoolean("action_search", true);
						break;
					default:
						break;
					}
					MobclickAgent.onEvent(getApplicationContext(), "change_gestures");
				}
							
				AssistiveTouchLogic.getInstance();
				// Saved even when unchanged, then the screen closes.
				AssistiveTouchLogic.saveClickAction(item);
				finish();
			}
		});
		
		if (fromWhere == 1) {
			// The grid's window position is only known after layout, so the guide is placed from a
			// global-layout callback.
			ViewTreeObserver vto = actionGrid.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// finish() only schedules the close, so the rest of this callback still runs.
					if (!BootGuideDialog.isGuideShowing) {
						finish();
					}
					if (fromWhere == 1) {
						// The adapter is set at the end of onCreate, before the first layout, so
						// it is normally present here. The first cell is measured with an
						// unspecified spec (0) to get one row's height.
						ActionListAdapter adapter = (ActionListAdapter) actionGrid.getAdapter();
						int height;
						if (adapter == null) {
							height = 0;
						} else {
							View view = adapter.getView(0, null, actionGrid);
							view.measure(0, 0);
							height = view.getMeasuredHeight();
						}
						
						int[] location = new int[2];
						actionGrid.getLocationInWindow(location);
						final int actionWidth = actionGrid.getWidth();
						// Example: grid at (0, 200), width 800, row height 100. This gives x = 0 +
						// 800/4 = 200 and y = 200 + 100*3/2 = 350.
						final int x = location[0] + actionWidth / 4;
						final int y = location[1] + height * 3 / 2;
						
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Re-checked after 500 ms because the guide may have been
								// dismissed, or the activity closed, during the wait.
								if (!BootGuideDialog.isGuideShowing || isFinishing()) {
									finish();
									return;
								}
								Configuration config = getResources().getConfiguration();
								String language = config.locale.getLanguage();
								// For a null or Arabic language, the point moves half a width
								// right. With the numbers above, x becomes 200 + 400 = 600.
								if (language == null || language.equalsIgnoreCase("ar")){
									showGuideAt(x + actionWidth / 2, y);
								} else {
									showGuideAt(x, y);
								}

							}
						}, 500);
						
						
					}
					// Removed so the guide is placed only once, not on every later layout pass.
					actionGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		
		// Set after the layout listener is added but before any layout, so the listener sees this
		// adapter.
		ActionListAdapter adapter = new ActionListAdapter(actions);
		actionGrid.setAdapter(adapter);
		//计算 GridView 高度
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			fitGridHeight();
			actionGrid.invalidate();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// In guide mode this reports completion, hides the overlay and clears the flag set in
		// onCreate. A failure to unregister the receiver is logged rather than thrown.
		if (fromWhere == 1) {
			Intent intent = new Intent("com.calbevex.easytouch.guide.edit.guesture.complete");
			sendBroadcast(intent);
			guideOverlay.hide();
			BootGuideDialog.isGestureSetupDone = false;
			
			try {
				unregisterReceiver(closeReceiver);
			} catch (Exception e) {
				Logger.error(TAG, e);
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	
	/**
	 * Shows the guide overlay at window point (x, y) over the grid. When the overlay finishes, the
	 * grid switches to GuideActionAdapter. 1000 ms later it goes back to ActionListAdapter, and
	 * 1200 ms after that the activity closes.
	 */
	public final void showGuideAt(int x, int y) {
		
		FloatWindow.Callback dismissCallback = new FloatWindow.Callback() {
			
			@Override
			public void onFinished() {
				// finish() only schedules the close, so the adapter swaps below still run.
				if (!BootGuideDialog.isGuideShowing) {
					finish();
				}
				
				GuideActionAdapter adapter = new GuideActionAdapter(actions);
				actionGrid.setAdapter(adapter);
				
				actionGrid.invalidate();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ActionListAdapter adaptor = new ActionListAdapter(actions);
						actionGrid.setAdapter(adaptor);
						
						actionGrid.invalidate();
						
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						}, 1200);
						
					}
				}, 1000);
			}
		};
		
		guideOverlay.show(GestureSelectActivity350.this, actionGrid, x, y, true, 1000, dismissCallback);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 每两项累加一次条目高度，作为网格的高度。
	 */
	private void fitGridHeight() {
		ActionListAdapter listAdapter = (ActionListAdapter) actionGrid.getAdapter();
		if (listAdapter != null && actionGrid.getLayoutParams() != null) {
			int totalHeight = 0;
			final int size = listAdapter.getCount();

			for (int i = 0; i < size - 1; i += 2) {

				View listItem = listAdapter.getView(0, null, actionGrid);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();

			}

			ViewGroup.LayoutParams params = actionGrid.getLayoutParams();
			params.height = totalHeight;
			actionGrid.setLayoutParams(params);
		}
	}
	
	/**
	 * Binds each ActionItem to a cell. getItemId returns the same layout id for every position.
	 */
	final class ActionListAdapter extends ItemListAdapter<ActionItem> {
		public ActionListAdapter(ArrayList<ActionItem> filesList) {
			super(filesList);
		}

		@Override
		public long getItemId(int i) {
			return R.layout.item_action_select;
		}

		@Override
		public View bindView(int position, View view, ViewGroup parent) {
			if (view != null) {
				// Below API 21 the background is set to this drawable on each bind.
				if (Build.VERSION.SDK_INT < 21) {
					view.setBackgroundResource(R.drawable.ripple_colorbg_rectangle);
				}
			}

			Context context = parent.getContext();
			ActionItem item = (ActionItem) getItem(position);
			TextView nameView;
			ImageView iconView;
			TextView descView;
			ImageView newLabelView;
			
			nameView = (TextView) view.findViewById(R.id.tv_name);
			iconView = (ImageView) view.findViewById(R.id.iv_icon);
			descView = (TextView) view.findViewById(R.id.tv_desc);
			newLabelView = (ImageView) view.findViewById(R.id.iv_new_label);
			
			// Cells are reused, so the badge, enabled state and visibility are reset before each
			// item's own state is applied.
			newLabelView.setVisibility(View.GONE);
			view.setEnabled(true);
			iconView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);

			// An action of -1 marks an empty filler cell. It is hidden and made unclickable.
			if (item.action == -1) {
				iconView.setVisibility(View.GONE);
				nameView.setVisibility(View.GONE);
				view.setClickable(false);
				view.setOnClickListener(null);
				view.setEnabled(false);
			} else if (item.action == 0) {
				iconView.setImageDrawable(item.getIcon(context));
				nameView.setText(R.string.none);
			} else if (item.action == 17) {
				boolean notifyGuided = PreferenceHelper.getBoolean("action_notify", false);
				if (!notifyGuided) {
					newLabelView.setVisibility(View.VISIBLE);
				}
				iconView.setImageDrawable(item.getIcon(context));
				nameView.setText(item.getLabel(context));
			} else if (item.action == 18) {
				boolean actionSearchGuided = PreferenceHelper.getBoolean("action_search", false);
				if (!actionSearchGuided) {
					newLabelView.setVisibility(View.VISIBLE);
				}
				iconView.setImageDrawable(item.getIcon(context));
				nameView.setText(item.getLabel(context));
			} else {
				
				// Both preferences are read for every item, but only actions 15 and 16 use them.
				boolean actionNoRootShotScreen = PreferenceHelper.getBoolean("actionNoRootShotScreen", false);

				if (item.action == 15) {
					if (!actionNoRootShotScreen) {
						newLabelView.setVisibility(View.VISIBLE);
					}
				}
				boolean actionNoRootPower = PreferenceHelper.getBoolean("actionNoRootPower", false);

				if (item.action == 16) {
					if (!actionNoRootPower) {
						newLabelView.setVisibility(View.VISIBLE);
					}
				}
				
				iconView.setImageDrawable(item.getIcon(context));
				nameView.setText(item.getLabel(context));
				// The description row is shown only for a non-blank description; otherwise it is
				// removed from layout.
				String desc = ActionItem.getDescription(context, item.action);
				if (!StringUtils.isBlank(desc)) {
					descView.setText(desc);
					descView.setVisibility(View.VISIBLE);
				} else {
					descView.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}
	
	/**
	 * Used only during the guide step. It binds like ActionListAdapter but inflates
	 * item_gesture_select when no view is given. It also gives action 2 a highlight background and
	 * badges action 1000 until "action_open_app" is set.
	 */
	private final class GuideActionAdapter extends ItemListAdapter<ActionItem> {
		public GuideActionAdapter(ArrayList<ActionItem> filesList) {
			super(filesList);
		}

		@Override
		public long getItemId(int i) {
			return R.layout.item_action_select;
		}

		@Override
		public View bindView(int position, View view, ViewGroup parent) {
			if (view != null) {
				if (Build.VERSION.SDK_INT < 21) {
					view.setBackgroundResource(R.drawable.ripple_colorbg_rectangle);
				}
			}

			Context context = parent.getContext();
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_gesture_select, null);
			}
			ActionItem item = (ActionItem) getItem(position);
			TextView nameView;
			ImageView iconView;
			TextView descView;
			ImageView newLabelView;
			
			nameView = (TextView) view.findViewById(R.id.tv_name);
			iconView = (ImageView) view.findViewById(R.id.iv_icon);
			descView = (TextView) view.findViewById(R.id.tv_desc);
			newLabelView = (ImageView) view.findViewById(R.id.iv_new_label);
			
			newLabelView.setVisibility(View.GONE);
			view.setEnabled(true);
			iconView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);

			if (item.action == -1) {
				iconView.setVisibility(View.GONE);
				nameView.setVisibility(View.GONE);
				view.setClickable(false);
				view.setOnClickListener(null);
				view.setEnabled(false);
			} else if (item.action == 0) {
				iconView.setImageDrawable(item.getIcon(context));
				nameView.setText(R.string.none);
			} else if (item.action == 2) {
				iconView.setImageDrawable(item.getIcon(context));
				nameView.setText(item.getLabel(context));
				String desc = ActionItem.getDescription(context, item.action);
				if (!StringUtils.isBlank(desc)) {
					descView.setText(desc);
					descView.setVisibility(View.VISIBLE);
				} else {
					descView.setVisibility(View.GONE);
				}
				// Only action 2's cell gets this background.
				view.setBackgroundResource(android.support.design.R.color.ripple_material_light);
			} else if (item.action == 17) {
				boolean notifyGuided = PreferenceHelper.getBoolean("action_notify", false);
				if (!notifyGuided) {
					newLabelView.setVisibility(View.VISIBLE);
				}
				iconView.setImageDrawable(item.getIcon(context));
				nameView.setText(item.getLabel(context));
			} else if (item.action == 18) {
				boolean actionSearchGuided = PreferenceHelper.getBoolean("action_search", false);
				if (!actionSearchGuided) {
					newLabelView.setVisibility(View.VISIBLE);
				}
				iconView.setImageDrawable(item.getIcon(context));
				nameView.setText(item.getLabel(context));
			} else if (item.action == 1000) {
				boolean openedAppSelectDialog = PreferenceHelper.getBoolean("action_open_app", false);
				if (!openedAppSelectDialog) {
					newLabelView.setVisibility(View.VISIBLE);
				}
				iconView.setImageDrawable(item.getIcon(context));
				nameView.setText(item.getLabel(context));
			} else {
				
				boolean actionNoRootShotScreen = PreferenceHelper.getBoolean("actionNoRootShotScreen", false);

				if (item.action == 15) {
					if (!actionNoRootShotScreen) {
						newLabelView.setVisibility(View.VISIBLE);
					}
				}
				boolean actionNoRootPower = PreferenceHelper.getBoolean("actionNoRootPower", false);

				if (item.action == 16) {
					if (!actionNoRootPower) {
						newLabelView.setVisibility(View.VISIBLE);
					}
				}
				
				iconView.setImageDrawable(item.getIcon(context));
				nameView.setText(item.getLabel(context));
				String desc = ActionItem.getDescription(context, item.action);
				if (!StringUtils.isBlank(desc)) {
					descView.setText(desc);
					descView.setVisibility(View.VISIBLE);
				} else {
					descView.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}
	
	/**
	 * The "edit" broadcast is received but does nothing. The close action finishes the activity.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				
				if ("com.calbevex.easytouch.guide.edit.guesture".equals(action)) {
					
				} else if ("com.calbevex.easytouch.guide.activity.close".equals(action)) {
					finish();
				} else if ("com.calbevex.easytouch.action.finish".equals(action)) {
					finish();
				}
			}
		}
	};
}
