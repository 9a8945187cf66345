/*
 * Lists the four gesture slots with their action labels, and opens GestureSelectActivity350 with
 * "type" 1 to 4 for the tapped row. When "from_where" is 1, the screen runs as a guide step. After
 * the first layout it broadcasts the long-press row's window position and size. It broadcasts an
 * end signal 3000 ms later, then closes with a fade 500 ms after that. In this mode the close
 * receiver is registered in onCreate and onRestart and released in onStop. onDestroy broadcasts
 * completion and clears BootGuideDialog.isGestureSetupDone.
 */
package com.calbevex.easytouch.ui350;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.simpletools.common.BaseActivity;

public class GestureSettingActivity extends BaseActivity implements View.OnClickListener  {
	private final static String TAG = "GestureSettingActivity";
	/**
	 * 1 means opened by the boot guide. It decides the guide flow, which labels are shown and the
	 * receiver lifecycle.
	 */
	private int fromWhere = 0;
	
	Handler handler = new Handler();
	/**
	 * Kept as a field because the guide measures this row after layout.
	 */
	RelativeLayout longClickLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_setting);
		
		AnalyticsTracker.trackScreenView("gestures_settings");
		
		Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolBar);
		// Repeats the previous call with the same toolbar.
		setSupportActionBar(toolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		
		fromWhere = getIntent().getIntExtra("from_where", 0);
		
		//当用户点击单功能手势
		findViewById(R.id.lay_custom_action_click)
				.setOnClickListener(this);
		//当用户点击双功能手势
		findViewById(R.id.lay_custom_action_double_click)
				.setOnClickListener(this);
		//当用户点击长按功能手势
		longClickLayout = (RelativeLayout) findViewById(R.id.lay_custom_action_long_click);
		longClickLayout
				.setOnClickListener(this);
		//当用户点击三功能手势
		findViewById(R.id.lay_custom_action_three_click)
				.setOnClickListener(this);
		
		if (fromWhere == 1) {
			BootGuideDialog.isGestureSetupDone = true;
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.calbevex.easytouch.guide.activity.close");
			registerReceiver(closeReceiver, filter);
			final ViewTreeObserver vto = longClickLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// Removed first so the guide broadcast is sent only once.
					longClickLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					int[] location = new int[2];
					longClickLayout.getLocationInWindow(location);
					final int width = longClickLayout.getWidth();
					final int height = longClickLayout.getHeight();
					
					// Position is in window pixels; width and height are in pixels.
					Intent intent = new Intent("com.calbevex.easytouch.guide.guesture.select.show.begin");
					intent.putExtra("position_x", location[0]);
					intent.putExtra("position_y", location[1]);
					intent.putExtra("width", width);
					intent.putExtra("height", height);
					sendBroadcast(intent);
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// finish() only schedules the close, so the end broadcast below is
							// still sent.
							if (!BootGuideDialog.isGuideShowing) {
								finish();
							}
							Intent intent = new Intent("com.calbevex.easytouch.guide.guesture.select.show.end");
							sendBroadcast(intent);
							
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									finish();
									overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								}
							}, 500);
						}
					}, 3000);
				}
			});
			
		}
		
	}
	
	@Override
	public void onClick(View v) {

		// Types 1 to 4 match the title cases in GestureSelectActivity350. A view id not listed
		// here starts nothing.
		Intent intent = new Intent(getApplicationContext(), GestureSelectActivity350.class);
		switch (v.getId()) {
		case R.id.lay_custom_action_click:
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.lay_custom_action_double_click:
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.lay_custom_action_long_click:
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.lay_custom_action_three_click:
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again when returning from the selection screen, so the labels refresh. In guide
		// mode the labels come from getDefaultClickAction rather than the saved actions from
		// loadClickAction.
		if (fromWhere == 1) {
			AssistiveTouchLogic.getInstance();
			((TextView) findViewById(R.id.tv_action_one_click))
					.setText(AssistiveTouchLogic.getDefaultClickAction(1)
							.getLabel(getApplicationContext()));
			AssistiveTouchLogic.getInstance();
			((TextView) findViewById(R.id.tv_action_double_click))
					.setText(AssistiveTouchLogic.getDefaultClickAction(2)
							.getLabel(getApplicationContext()));
			AssistiveTouchLogic.getInstance();
			((TextView) findViewById(R.id.tv_action_long_click))
					.setText(AssistiveTouchLogic.getDefaultClickAction(3)
							.getLabel(getApplicationContext()));
			AssistiveTouchLogic.getInstance();
			((TextView) findViewById(R.id.tv_action_three_click))
					.setText(AssistiveTouchLogic.getDefaultClickAction(4)
							.getLabel(getApplicationContext()));
		} else {
			AssistiveTouchLogic.getInstance();
			((TextView) findViewById(R.id.tv_action_one_click))
					.setText(AssistiveTouchLogic.loadClickAction(1)
							.getLabel(getApplicationContext()));
			AssistiveTouchLogic.getInstance();
			((TextView) findViewById(R.id.tv_action_double_click))
					.setText(AssistiveTouchLogic.loadClickAction(2)
							.getLabel(getApplicationContext()));
			AssistiveTouchLogic.getInstance();
			((TextView) findViewById(R.id.tv_action_long_click))
					.setText(AssistiveTouchLogic.loadClickAction(3)
							.getLabel(getApplicationContext()));
			AssistiveTouchLogic.getInstance();
			((TextView) findViewById(R.id.tv_action_three_click))
					.setText(AssistiveTouchLogic.loadClickAction(4)
							.getLabel(getApplicationContext()));
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (fromWhere == 1) {
			// Pairs with the unregister in onStop, so the receiver is active whenever the screen
			// comes back from being stopped.
			registerReceiver(closeReceiver, new IntentFilter("com.calbevex.easytouch.guide.activity.close"));
		}
	}
	
	@Override
	protected void onStop() {
		if (fromWhere == 1) {
			try {
				// The receiver is registered in onCreate and again in onRestart, and released here.
				// Any failure to unregister is caught.
				unregisterReceiver(closeReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Completion is broadcast and the flag is cleared only in guide mode. The receiver is
		// already released in onStop.
		super.onDestroy();
		if (fromWhere == 1) {
			Intent intent = new Intent("com.calbevex.easytouch.guide.guesture.select.complete");
			sendBroadcast(intent);
			
			BootGuideDialog.isGestureSetupDone = false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The toolbar's up arrow closes the screen. Other items go to the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			handled = true;
		}
		
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Only the close action finishes the screen; any other action is ignored.
				if ("com.calbevex.easytouch.guide.activity.close".equals(action)) {
					finish();
				} 
			}
		}
	};
}
