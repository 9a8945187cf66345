package com.calbevex.easytouch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.root.check.RootChecker;
import com.stats.agent.Analytics;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.bean.SettingItem;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.SystemIntents;

import java.io.File;
import java.util.HashMap;

/**
 * Floating-panel service. Panel clicks are routed through onPanelItemClicked, and the static
 * selection fields record which panel item opened a sub-panel.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {
    static final String logTag;
    public static int selectedIndex;
    public static int favorSelectedIndex;
    public static int favorSelectedMode;
    public static final String ACTION_SHOW_PANEL;
    public static final String ACTION_HIDE_PANEL;
    public static final String ACTION_ADD_MASCOT_NOTIFICATION;
    public static final String ACTION_REMOVE_MASCOT_NOTIFICATION;
    public static final String ACTION_OPEN_MESSAGE;
    public static final String ACTION_RESERVED_TIMES;

    public AssistiveTouchLogic touchLogic;

    ThemeManager resourceLoader;
    AppConfig communicationPanel;

    LongPressPanelDialog dialog;

    public Handler handler;


    private static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * Handles one panel item click. The id picks the action and position is the item's 0-based
     * slot. Toggles take their target state from the button's selected flag, not from the system,
     * so the target is always the negation of what the button currently shows. Cases 1, 3 and 8
     * return early when requestWritePermission returns true, which also skips the broadcast at the
     * end. Every other path, including unknown ids, falls through to that broadcast.
     */
    private void onPanelItemClicked(final boolean isMainPanel, final View view,int id, final int position) {
        final View settingItemButtonView;
        // On the secondary panel the button is found by resource name from a 1-based slot, so
        // position 0 maps to btn_setting_1. The container must hold a view with that id for the
        // toggles below to work.
        if(!isMainPanel){
        	settingItemButtonView = view.findViewById(getResources().getIdentifier("btn_setting_" + (position+1), "id", getPackageName()));
        }else{
        	settingItemButtonView = view;
        }
    	switch (id) {
        case 1: { // display
    	    // Nothing is selected or opened unless this returns false. The true path returns and
    	    // sends no broadcast.
    	    if(!requestWritePermission(handler)) {
                if (isMainPanel) {
                    // Mode 1 with favorSelectedIndex -1 means the main panel opened the sub-panel.
                    // Mode 2 means the secondary panel did, and selectedIndex is left as it was.
                    EasyTouchService.favorSelectedMode = 1;
                    EasyTouchService.selectedIndex = position;
                    EasyTouchService.favorSelectedIndex = -1;
                    AnalyticsTracker.trackEvent("mainpanel", "click", "display");
                } else {
                    EasyTouchService.favorSelectedMode = 2;
                    EasyTouchService.favorSelectedIndex = position;
                    AnalyticsTracker.trackEvent("setting", "click", "display");
                }
                closeAndShowPanel(R.id.lay_setting, R.id.lay_screen_lightness, false);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "displayclick");
                Analytics.onEvent(getApplicationContext(), "setting_click", map);
                break;
            }
            return;
        }
        case 10: { // screen light
            // This case acts as a toggle. If the activity is not on top it is started; otherwise
            // it is told to exit. The button's selected flag follows whichever happens.
            if(!isScreenLightActivityTop()) {
                settingItemButtonView.setSelected(true);
                hidePanel(true);
                Intent screenLightIntent = new Intent(this,ScreenLightActivity.class);
                // NEW_TASK is required because a Service has no activity task to start into.
                screenLightIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(screenLightIntent);
            }else{
                settingItemButtonView.setSelected(false);
                Intent intent = new Intent();
                intent.setAction("ExitApp");
                sendBroadcast(intent);
                // The refresh broadcast goes out 1 s after the exit broadcast, so panel listeners
                // sync after the exit request has been sent.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.custom.refresh.panel.message");
                        EasyTouchService.this.sendBroadcast(intent);
                    }
                },1000L);
            }

            if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "screenlight");
                HashMap<String,String> map= new HashMap<String,String>();
        		map.put("type", "screenlight");
        		Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "screenlight");
                HashMap<String,String> map= new HashMap<String,String>();
        		map.put("type", "screenlight");
        		Analytics.onEvent(getApplicationContext(), "setting_click", map);
        	}
        	break;
        }
        case 2: { // volume
            if(isMainPanel){
            	// Same selection bookkeeping as the display case, done before the volume sub-panel
            	// is shown.
            	selectedIndex=position;
            	favorSelectedMode=1;
                favorSelectedIndex=-1;
            	AnalyticsTracker.trackEvent("mainpanel", "click", "volume");
            }else{
            	favorSelectedIndex=position;
            	favorSelectedMode=2;
            	AnalyticsTracker.trackEvent("setting", "click", "volume");
            }
            closeAndShowPanel(R.id.lay_setting, R.id.lay_volumn, false);
            break;
        }
        case 6: { // wifi
            final boolean isWiFiEnabled = settingItemButtonView.isSelected();
            // The flag change is undone only in the posted callback after the toggle thread
            // finishes, so the two calls stay paired across threads.
            updateWindowFlags(true);
            if("MX4".equals(Build.MODEL)){
                try {
                    GuideBlankActivity.start(getApplicationContext(),-1);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            // The radio is switched off the calling thread. The button update is posted back
            // through handler so view changes run on the handler's thread, not the worker.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AssistiveTouchLogic.setWifiEnabled(getApplicationContext(), !isWiFiEnabled);
                    // The button is set to the requested state here whatever the toggle call did.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateWindowFlags(false);
                            settingItemButtonView.setSelected(!isWiFiEnabled);
                        }
                    });
                }
            }).start();
            if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "wifi");
        		if(isWiFiEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "WiFion");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "WiFioff");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "wifi");
        		if(isWiFiEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "WiFion");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "WiFioff");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}
        	break;
        }

        case 5: { // mobile data
            // Unlike wifi, the button changes only when the toggle reports success.
            final boolean  isMobileDataEnabled = settingItemButtonView.isSelected();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean success = AssistiveTouchLogic.setMobileDataEnabled(getApplicationContext(), !isMobileDataEnabled);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(success) {
                                settingItemButtonView.setSelected(!isMobileDataEnabled);
                            }else if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.LOLLIPOP){
                                if (!AssistiveTouchLogic.isSimCardAbsent(getApplicationContext())) {
                                    // Fall back to the system settings screen
                                    if(AssistiveTouchLogic.isMobileDataSupported(getApplicationContext())
                                            && SystemIntents.openMobileDataSettings(getApplicationContext())){
                                        hidePanel(true);
                                    }
                                }
                            }
                        }
                    });
                }
            }).start();

            if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "mobilenetwork");
        		if(isMobileDataEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "APNon");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "APNoff");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "mobilenetwork");
        		if(isMobileDataEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "APNon");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "APNoff");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}

            break;
        }
        case 7: { // gps
            final boolean isGpsEnabled = settingItemButtonView.isSelected();
            // The direct toggle is tried first. The root path and the settings-screen path run
            // only when it returns false.
            if(!AssistiveTouchLogic.setGpsEnabled(getApplicationContext(),isGpsEnabled?false:true)){
                Context applicationContext = getApplicationContext();
                final boolean enableGps = !isGpsEnabled;
                // Switch through the settings binary with root when possible
                if (new File("/system/bin/settings").exists()
                        && (RootChecker.getInstance().isRootAvailable() || RootShell.isRootGranted())) {
                    AssistiveTouchLogic.getInstance();
                    applicationContext.getApplicationContext();
                    // Any pending state is cleared and the panel hidden before the root command
                    // starts.
                    if (AssistiveTouchLogic.isPending()) {
                        AssistiveTouchLogic.getInstance();
                        applicationContext.getApplicationContext();
                        AssistiveTouchLogic.clearPending();
                        hidePanel(false);
                    }
                    // The root shell call can block, so it runs on its own thread. The result is
                    // applied back through handler and only on success.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean result = RootShell.setGpsEnabled(enableGps);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(result) {
                                        // The button changes only if the root command reports
                                        // success.
                                        view.setSelected(enableGps);
                                    }
                                }
                            });
                        }
                    }).start();
                }else{
                    // Without the settings binary or root, the user is sent to the location
                    // settings screen and the panel is hidden.
                    SystemIntents.openLocationSettings(getApplicationContext());
                    hidePanel(true);
                }
            }else {
                // Direct toggle succeeded, so the button flips at once.
                settingItemButtonView.setSelected(isGpsEnabled?false:true);
            }
        	if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "gps");
        		if(isGpsEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "GPSon");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "GPSoff");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "gps");
        		if(isGpsEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "GPSon");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "GPSoff");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}

            break;
        }
        case 9: { // airplane mode
            final boolean isAirPlaneModeEnabled = settingItemButtonView.isSelected();
            // This runs synchronously, unlike wifi and bluetooth, so success is known before the
            // analytics and fallback below.
            boolean success = AssistiveTouchLogic.setAirplaneModeEnabled(getApplicationContext(), isAirPlaneModeEnabled?false:true);
            if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "airplane");
        		if(isAirPlaneModeEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "airplaneon");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "airplaneoff");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "airplane");
        		if(isAirPlaneModeEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "airplaneon");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "airplaneoff");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}
            // The fallback mirrors the GPS one. It differs in that only RootShell.isRootGranted is
            // checked here, not RootChecker.
            if (!success) {
                final boolean desired = isAirPlaneModeEnabled?false:true;
                File settingsFile = new File("/system/bin/settings");
                if (settingsFile.exists() && RootShell.isRootGranted()) {
                    AssistiveTouchLogic.getInstance();
                    getApplicationContext();
                    if (AssistiveTouchLogic.isPending()) {
                        AssistiveTouchLogic.getInstance();
                        getApplicationContext();
                        AssistiveTouchLogic.clearPending();
                        hidePanel(false);
                    }
                    // The root command runs off the calling thread. The button follows only a
                    // successful result.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean result = RootShell.setAirplaneMode(desired);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(result) {
                                        settingItemButtonView.setSelected(desired);
                                    }
                                }
                            });
                        }
                    }).start();
                } else
                {
                    SystemIntents.openAirplaneModeSettings(getApplicationContext());
                    hidePanel(true);
                }
        	} else {
                settingItemButtonView.setSelected(isAirPlaneModeEnabled?false:true);
            }
            break;
        }
        case 11: { // auto sync
            getApplicationContext();
            // Master sync is flipped in place. The button takes the new value directly because the
            // call is synchronous.
            boolean autoSyncEnabled = !AssistiveTouchLogic.isMasterSyncEnabled();
            getApplicationContext();
            AssistiveTouchLogic.setMasterSyncEnabled(autoSyncEnabled);
            settingItemButtonView.setSelected(autoSyncEnabled);
        	final boolean isAutoSyncEnabled = autoSyncEnabled;
        	if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "autosyn");
        		if(isAutoSyncEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "autosyncon");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "autosyncoff");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "autosyn");
        		if(isAutoSyncEnabled){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "autosyncon");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "autosyncoff");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}
            break;
        }
        case 3: { // rotation
    	    // With no permission prompt needed, rotation is flipped and the button updated
    	    // immediately. Otherwise the method returns without toggling or sending the broadcast.
    	    if(!requestWritePermission(handler)) {
                boolean isOffState = settingItemButtonView.isSelected();
                AssistiveTouchLogic.setRotationEnabled(getApplicationContext(), !isOffState);
                settingItemButtonView.setSelected(isOffState ? false : true);
                if (isMainPanel) {
                    AnalyticsTracker.trackEvent("mainpanel", "click", "rotation");
                    if (isOffState) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "rotationon");
                        Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "rotationoff");
                        Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
                    }
                } else {
                    AnalyticsTracker.trackEvent("setting", "click", "rotation");
                    if (isOffState) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "rotationon");
                        Analytics.onEvent(getApplicationContext(), "setting_click", map);
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "rotationoff");
                        Analytics.onEvent(getApplicationContext(), "setting_click", map);
                    }
                }
                break;
            }
            return;
        }
        case 4: { // bluetooth
            // The requested state is computed up front and captured, so the posted update uses the
            // same value the worker applied.
            final boolean openBlueTooth = !settingItemButtonView.isSelected();
            // Paired with updateWindowFlags(false) in the posted callback, as in the wifi case.
            updateWindowFlags(true);
            if("MX4".equals(Build.MODEL)){
                try {
                    GuideBlankActivity.start(getApplicationContext(),-1);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getApplicationContext();
                    AssistiveTouchLogic.setBluetoothEnabled(openBlueTooth);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateWindowFlags(false);
                            settingItemButtonView.setSelected(openBlueTooth);
                        }
                    });
                }
            }).start();
            if(isMainPanel){
        		AnalyticsTracker.trackEvent("mainpanel", "click", "bluetooth");
        		if(!openBlueTooth){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "bluetoothon");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "bluetoothoff");
        			Analytics.onEvent(getApplicationContext(), "mainpanel_click", map);
        		}
        	}else{
        		AnalyticsTracker.trackEvent("setting", "click", "bluetooth");
        		if(!openBlueTooth){
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "bluetoothon");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}else{
                    HashMap<String,String> map= new HashMap<String,String>();
        			map.put("type", "bluetoothoff");
        			Analytics.onEvent(getApplicationContext(), "setting_click", map);
        		}
        	}
            break;
        }
        case 8: { // ringer mode
            if(!requestWritePermission(handler)){
                TextView label = null;
                ImageView labelImageView = null;
                if(isMainPanel){
                    // Only the main panel has a separate icon view. On the secondary panel
                    // labelImageView stays null and only the label's drawable is changed.
                    label = (TextView)view.findViewById(R.id.label);
                    labelImageView = (ImageView)view.findViewById(R.id.icon);
        			AnalyticsTracker.trackEvent("mainpanel", "click", "ringmode");
        		}else{
        			// The secondary panel needs a SettingItem tag. Its index is used as-is in the
        			// id name, with no +1 as at the top of the method.
        			SettingItem item = (SettingItem)view.getTag();
        			label = (TextView)view.findViewById(getResources().getIdentifier("btn_setting_" + item.index, "id", getPackageName()));
        			AnalyticsTracker.trackEvent("setting", "click", "ringmode");
        		}
                int ringState = AssistiveTouchLogic.getRingerMode(getApplicationContext());

                // On this brand with Lollipop or later, the cycle is only normal and vibrate. A
                // silent starting state matches no case, so nothing is changed and no label is
                // updated.
                if ("motorola".equalsIgnoreCase(Build.BRAND) && isLollipop()) {
                    switch (ringState) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            AssistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_VIBRATE);
                            if (isMainPanel) {
                                resourceLoader.loadImageDrawable(labelImageView, getApplicationContext(), "drawable", "selector_ic_ringer_vibration",
                                        1);
                            } else {
                                resourceLoader.loadTextViewDrawable(label, getApplicationContext(), "drawable", "selector_ic_ringer_vibration");
                            }
                            label.setText(R.string.vibration);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "ringmodevibration");
                            Analytics.onEvent(getApplicationContext(), "setting_click", map);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            AssistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_NORMAL);
                            if (isMainPanel) {
                                resourceLoader.loadImageDrawable(labelImageView, getApplicationContext(), "drawable", "selector_ic_ringer_normal", 1);
                            } else {
                                resourceLoader.loadTextViewDrawable(label, getApplicationContext(), "drawable", "selector_ic_ringer_normal");
                            }
                            label.setText(R.string.normal);
                            HashMap<String, String> map2 = new HashMap<String, String>();
                            map2.put("type", "ringmoderinging");
                            Analytics.onEvent(getApplicationContext(), "setting_click", map2);
                            break;
                    }
                } else {
                    // The default cycle is silent to normal to vibrate to silent. Each step sets
                    // the mode, then the icon, then the label, then logs.
                    switch (ringState) {
                        case AudioManager.RINGER_MODE_SILENT:
                            AssistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_NORMAL);
                            if (isMainPanel) {
                                resourceLoader.loadImageDrawable(labelImageView, getApplicationContext(), "drawable", "selector_ic_ringer_normal", 1);
                            } else {
                                resourceLoader.loadTextViewDrawable(label, getApplicationContext(), "drawable", "selector_ic_ringer_normal");
                            }
                            label.setText(R.string.normal);
                            HashMap<String, String> map2 = new HashMap<String, String>();
                            map2.put("type", "ringmoderinging");
                            Analytics.onEvent(getApplicationContext(), "setting_click", map2);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            String model = Build.MODEL;
                            if (model != null && model.equals("HTC M8Et")) {
                                // HTC M8Et: switch to normal mode before going silent
                                AssistiveTouchLogic.setRingerMode(getApplicationContext(), 2);
                            }
                            // Only this step also broadcasts a panel refresh, so panel listeners
                            // resync after entering silent.
                            AssistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_SILENT);
                            if (isMainPanel) {
                                resourceLoader.loadImageDrawable(labelImageView, getApplicationContext(), "drawable", "selector_ic_ringer_silent",
                                        1);
                            } else {
                                resourceLoader.loadTextViewDrawable(label, getApplicationContext(), "drawable", "selector_ic_ringer_silent");
                            }
                            label.setText(R.string.silent);
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("type", "ringmodesilent");
                            Analytics.onEvent(getApplicationContext(), "setting_click", map1);

                            //发广播,面板监听者收到广播就进行设置面板信息同步
                            Intent refreshPanelIntent = new Intent("com.custom.refresh.panel.message");
                            sendBroadcast(refreshPanelIntent);

                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            AssistiveTouchLogic.setRingerMode(getApplicationContext(), AudioManager.RINGER_MODE_VIBRATE);
                            if (isMainPanel) {
                                resourceLoader.loadImageDrawable(labelImageView, getApplicationContext(), "drawable", "selector_ic_ringer_vibration",
                                        1);
                            } else {
                                resourceLoader.loadTextViewDrawable(label, getApplicationContext(), "drawable", "selector_ic_ringer_vibration");
                            }
                            label.setText(R.string.vibration);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "ringmodevibration");
                            Analytics.onEvent(getApplicationContext(), "setting_click", map);
                            break;
                    }
                }
                break;
            }
            return;
        }
        case 12: { // volume up
            try {
                // Both pending volume messages are dropped before one is queued 400 ms out. Taps
                // within 400 ms therefore collapse into one message, and the last tap decides the
                // direction.
                handler.removeMessages(108);
                handler.removeMessages(109);
                handler.sendEmptyMessageDelayed(108, 400L);
                if(isMainPanel){AnalyticsTracker.trackEvent("mainpanel",
                        "click", "volumeadd");}else{AnalyticsTracker.trackEvent("setting",
                        "click", "volumeadd");}
            }catch (Exception ex){ex.printStackTrace();}
            break;
        }
        case 13: { // volume down
            try {
                handler.removeMessages(108);
                handler.removeMessages(109);
                // Same debounce as volume up, with the other message code, so an up tap followed
                // by a down tap within 400 ms cancels the up.
                handler.sendEmptyMessageDelayed(109,400L);
                if(isMainPanel){AnalyticsTracker.trackEvent("mainpanel",
                        "click", "volumesubtration");}else{AnalyticsTracker.trackEvent("setting",
                        "click", "volumesubtration");}
            }catch (Exception ex){ex.printStackTrace();}
            break;
        }
    	default: {
            break;
        }
    	}

        // Send the kill request, except on these Samsung models
        if (!("samsung".equalsIgnoreCase(Build.BRAND)
                && ("SM-G9006V".equalsIgnoreCase(Build.MODEL) || "SM-N9006".equalsIgnoreCase(Build.MODEL)))) {
            // Sent after every click handled here, including unknown ids. It is skipped only for
            // the listed models and for the early returns above.
            Context applicationContext = getApplicationContext();
            Intent intent = new Intent();
            intent.setAction("com.calbevex.intent.action.KILL_MYSELF");
            applicationContext.sendBroadcast(intent);
        }
    }

}
