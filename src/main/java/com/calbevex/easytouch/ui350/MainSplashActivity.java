/*
 * Decides at launch whether to send the user to a vendor settings screen or to show the cover and
 * continue into the app. onCreate runs a chain of vendor checks, and a branch that opens a
 * settings screen posts a guide tip on messageHandler and usually finishes. Otherwise the cover is
 * shown, loadDataInBackground fills the app data on a worker thread, and checkVersionUpgrade posts
 * message 1 after two seconds. Message 1 goes on only once both the delay and the load are done.
 * It then checks the overlay permission on Android 6.0 and later, and runSplashFlow shows the
 * first-run guide or opens ClientMainActivity.
 */
package com.calbevex.easytouch.ui350;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.db.AppDao;
import com.calbevex.easytouch.pink.db.PreloadTask;
import com.calbevex.easytouch.pink.db.model.AppIconLoader;
import com.calbevex.easytouch.pink.ui.OPPOR9BlankActivity;
import com.calbevex.easytouch.pink.util.OverlayPermissions;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.simpletools.common.BaseServiceActivity;
import com.calbevex.simpletools.common.log.LifecycleTracker;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

public class MainSplashActivity extends BaseServiceActivity {
	private static final String TAG = "MainSplashActivity";
	private View splashView;
	/**
	 * Set on the main thread when message 1 arrives before the data is loaded. The loader's
	 * completion runnable reads it to decide whether to resend message 1, so whichever of the two
	 * finishes last starts the flow.
	 */
	private boolean dataReady = false;

    private boolean firstCreate = true;//whether the activity is being created for the first time
    /**
     * Stays true below Android 6.0. On later versions message 1 and onActivityResult overwrite it
     * with the overlay-permission result, and while it is false onResume does nothing and message
     * 1 does not call runSplashFlow.
     */
    boolean isFloatEnabled = true;
    
    // for meizu mx pro
    private int meizuMx4proFlag;
    
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Passing 0 for both animations opens the activity without a transition; finish and
    	// onDestroy do the same on the way out.
    	overridePendingTransition(0, 0);
    	isFloatEnabled = true;
        if (VendorUtils.getModelNormalized().equals("mx4pro")) {
        	// The flag is read from a multi-process preference file with a default of 0. The code
        	// here only reads it, and any value other than 100 makes the model-specific branch
        	// below open the security screen.
        	SharedPreferences preverTipPref = getApplicationContext().getSharedPreferences("preversion_dialog_tip", Context.MODE_MULTI_PROCESS);
            meizuMx4proFlag = preverTipPref.getInt("meizu_mx4pro", 0);
        }
        String emuiVersion = VendorUtils.getEmuiVersion();
        // The comparison is by characters: a value ending in _3.1 sorts at or above the _3.0
        // literal and passes, while one ending in _2.3 sorts below and fails.
        boolean isEmui3 = !TextUtils.isEmpty(emuiVersion) && emuiVersion.startsWith("EmotionUI_")
        		&& "EmotionUI_3.0".compareTo(emuiVersion) <= 0;
    	// When auto-start is already enabled this branch does not return. It broadcasts the
    	// show-float-button request with force_show 0 and falls through to the checks below.
    	if (emuiVersion != null && (isEmui3 || "EMUI2.3".equalsIgnoreCase(emuiVersion))) {
    		if(!VendorUtils.isAutoStartEnabled(getApplicationContext())){
    			if (isEmui3) {
    				if (emuiVersion.equalsIgnoreCase("EmotionUI_3.0")) {
    					try {
                            Intent intent=new Intent();
                            intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logException(TAG, e);
                        }
    					// The tip is posted with a 600 ms delay after the settings screen is
    					// started. Pending handler messages are not cleared by finish(), so the
    					// tip still arrives although this activity ends right after.
    					messageHandler.sendEmptyMessageDelayed(10, 600);
    				} else {
    					try {
                            Intent intent=new Intent();
                            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.mainscreen.MainScreenActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            VendorUtils.openHuaweiSystemManager(this);
                            Logger.logException(TAG, e);
                        }
    					messageHandler.sendEmptyMessageDelayed(11, 600);
    				}
    			} else if ("EMUI2.3".equalsIgnoreCase(emuiVersion)) { //emui 2.3
    				try {
    	                Intent intent=new Intent();
    	                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity");
    	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	                startActivity(intent);
    	            } catch (Exception e) {
    	                e.printStackTrace();
    	                Logger.logException(TAG, e);
    	            }
    				messageHandler.sendEmptyMessageDelayed(11, 600);
    			}
    			// Each version route in this branch ends here, so neither the cover nor the data
    			// load runs on this launch.
    			finish();
    			return;
    		}
    		Intent intent = new Intent();
    		intent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
    		intent.putExtra("force_show", 0);
    		sendBroadcast(intent);
    	} else if(VendorUtils.isXiaomi()){
			if (!VendorUtils.isAutoStartEnabled(getApplicationContext())) {
				// Tries three screens in turn: the permission editor with an explicit component,
				// the same action without a component, then the general settings page. Tip 13 is
				// posted 100 ms later whichever attempt succeeded.
				if (VendorUtils.isMiuiV6()) {
					try {
						Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");  
                        localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");  
                        localIntent.putExtra("extra_pkgname", getPackageName());//packageName
                        startActivity(localIntent);
					} catch (Exception localException2) {  
                        try {  
                            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");  
                            localIntent.putExtra("extra_pkgname", getPackageName());//packageName
                            startActivity(localIntent);  
                        } catch (Exception e) {  
                            try {  
                                Intent localIntent = new Intent("android.settings.SETTINGS");  
                                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                                startActivity(localIntent);  
                            } catch (Exception e2) {  
                                e2.printStackTrace();
                                Logger.logException(TAG, e2);
                            }  
                        }   
						localException2.printStackTrace();
						Logger.logException(TAG, localException2);
					}
					messageHandler.sendEmptyMessageDelayed(13, 100);	
				} else {
					Intent intent = new Intent();  
					final int apiLevel = android.os.Build.VERSION.SDK_INT;  
					if (apiLevel >= 9) {   //2.3（ApiLevel 9）以上，使用SDK提供的接口 application details
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
						Uri uri = Uri.fromParts("package", getPackageName(), null);  
						intent.setData(uri);  
					} else {  //2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
						// 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
						final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");  
						intent.setAction(Intent.ACTION_VIEW);  
						intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");  
						intent.putExtra(appPkgName, getPackageName());
				    }

				    // If the details screen cannot be started, the general settings page is tried
				    // instead; either way tip 12 is posted 200 ms later.
				    try {
			    		startActivity(intent);
			        } catch (Exception e) {
				        e.printStackTrace();
				        try {
				    		Intent mIntent = new Intent("android.settings.SETTINGS");
		                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    startActivity(mIntent);
				        } catch (Exception e2) {
				    		e2.printStackTrace();
				            Logger.logException(TAG, e2);
				        }
					    Logger.logException(TAG, e);
			        }
					messageHandler.sendEmptyMessageDelayed(12, 200);
				}
				finish();
				return;
			}			
		}
		else if(VendorUtils.getDisplayNormalized().contains("flymeos4")
				|| VendorUtils.getDisplayNormalized().contains("flyme5")) {
			// Meizu 4.0, 5.0 use the same solution
			if (VendorUtils.getModelNormalized().equals("mx4pro")) {
				// Special solutions for MX4pro
				if (!VendorUtils.isAutoStartEnabled(getApplicationContext())
						|| meizuMx4proFlag != 100) {
					try {
				    	Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
						intent.setClassName("com.meizu.safe",
												"com.meizu.safe.security.AppSecActivity");
						intent.putExtra("packageName", getPackageName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		startActivity(intent);
					}catch (Exception e) {
						e.printStackTrace();
						Logger.logException(TAG, e);
					}
					messageHandler.sendEmptyMessageDelayed(9, 200);
					finish();
					return; 
				}
			} else {
				if (!VendorUtils.isAutoStartEnabled(getApplicationContext())) {
					try {
				    		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
							intent.setClassName("com.meizu.safe",
													"com.meizu.safe.security.AppSecActivity");
							intent.putExtra("packageName", getPackageName());
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		startActivity(intent);
					}catch (Exception e) {
						e.printStackTrace();
						Logger.logException(TAG, e);
					}
					messageHandler.sendEmptyMessageDelayed(9, 200);
					finish();
					return; 
				}
			}
		} else if (VendorUtils.getDisplayNormalized().contains("flymeos3")) {
			//Meizu 3.0
			if (!VendorUtils.isAutoStartEnabled(getApplicationContext())) {
				try {
					// This release goes to the app-ops settings component. If that fails the
					// general settings page is started, and tip 9 follows 200 ms later.
					Intent intent = new Intent(
							"android.settings.APP_OPS_SETTINGS");
					intent.setClassName("com.android.settings",
							"com.android.settings.Settings$AppControlSettingsActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Intent mIntent = new Intent("android.settings.SETTINGS");
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
					e.printStackTrace();
					Logger.logException(TAG, e);
				}
				messageHandler.sendEmptyMessageDelayed(9, 200);
				finish();
				return;
			}
		}
		
		// On Samsung Android 5, guide the user to the memory manager once
		if (VendorUtils.isSamsungAndroid5()) {
			try {
				if (VendorUtils.hasSamsungMemoryManager(getApplicationContext())
						&& ! AssistiveTouchLogic.isSamsungAutostart(getApplicationContext())) {
					VendorUtils.openSamsungMemoryManager(getApplicationContext());
					AssistiveTouchLogic.setSamsungAutostart(getApplicationContext());
					AssistiveTouchLogic.setSamsungAutostartResume(getApplicationContext(), true);
					// Tip 101, or 102 below, is delivered 200 ms later; unlike the branches above,
					// this path does not call finish().
					messageHandler.sendEmptyMessageDelayed(101, 200);
					return;
				} else if (VendorUtils.hasSamsungSmActivity(getApplicationContext())
						&& ! AssistiveTouchLogic.isSamsungAutostart(getApplicationContext())) {
					VendorUtils.openSamsungSmRam(getApplicationContext());
					AssistiveTouchLogic.setSamsungAutostart(getApplicationContext());
					AssistiveTouchLogic.setSamsungAutostartResume(getApplicationContext(), true);
					messageHandler.sendEmptyMessageDelayed(102, 200);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace ();
				Logger.logException(TAG, e);
			}
		}
		
		//oppo 弹出无权限的提示对话框，指导oppo 用户点击左侧的待展示
		if (VendorUtils.getOppoRomVersion() != null && VendorUtils.getOppoRomVersion().toLowerCase().contains("v3")) {
			if (VendorUtils.hasOppoSafeActivity(getApplicationContext())
					&& ! VendorUtils.isAutoStartEnabled(getApplicationContext())) {
		 		try {
					Intent intent = new Intent("com.coloros.safecenter.SecureSafeMainActivity");
					Intent intentTip = new Intent(this, ETGuildTipActivity.class);
					intentTip.putExtra("type", 28);
					// startActivities places the tip activity with type 28 above the safety-center
					// screen. If this throws, the exception is logged and the normal splash
					// continues.
					startActivities(new Intent[] { intent, intentTip });
					finish();
					return;
				}catch (Exception e) {
					e.printStackTrace();
					Logger.logException(TAG, e);
				}
		 	}
		}

		setContentView(R.layout.include_cover);
		TextView appTitle = (TextView) findViewById(R.id.text_app_title);
		// Alpha 120 of 255 dims the title; onResume rebuilds the cover with alpha 0xa0, which is
		// 160.
		appTitle.setTextColor(Color.argb(120, 0xff, 0xff, 0xff));
		splashView = findViewById(R.id.splashscreen);
		// The data load starts first; checkVersionUpgrade then posts the delayed message 1 that
		// the load races against.
		loadDataInBackground();
		checkVersionUpgrade();
        // Only a full onCreate reaches this; the early returns above leave it true, which is what
        // onResume tests.
        firstCreate = false;
    }
    
    protected void onResume() {
        super.onResume();
        // Everything here is skipped once the overlay check has set isFloatEnabled to false.
        if (isFloatEnabled) {
            //for samsung
            if (VendorUtils.isSamsungAndroid5()) {
                if (VendorUtils.hasSamsungMemoryManager(getApplicationContext()) && AssistiveTouchLogic.isSamsungAutostart(getApplicationContext())) {
                    // Trace after the memory-manager branch in onCreate, when the autostart flag
                    // reads as set. The first onResume sees the resume flag set, skips the cover
                    // and clears the flag below. A later onResume sees the flag false and
                    // firstCreate still true, so it builds the cover and starts the load and
                    // version check that onCreate skipped.
                    if (!AssistiveTouchLogic.isSamsungAutostartResume(getApplicationContext()) && firstCreate) {
                        setContentView(R.layout.include_cover);
                        TextView appTitle = (TextView) findViewById(R.id.text_app_title);
                        appTitle.setTextColor(Color.argb(0xa0, 0xff, 0xff, 0xff));
                        splashView = findViewById(R.id.splashscreen);
                        loadDataInBackground();
                        checkVersionUpgrade();
                    }
                } else if (VendorUtils.hasSamsungSmActivity(getApplicationContext()) && AssistiveTouchLogic.isSamsungAutostart(getApplicationContext())) {
                    if (!AssistiveTouchLogic.isSamsungAutostartResume(getApplicationContext()) && firstCreate) {
                        setContentView(R.layout.include_cover);
                        TextView appTitle = (TextView) findViewById(R.id.text_app_title);
                        appTitle.setTextColor(Color.argb(0xa0, 0xff, 0xff, 0xff));
                        splashView = findViewById(R.id.splashscreen);
                        loadDataInBackground();
                        checkVersionUpgrade();
                    }
                }
                // Clearing the resume flag here is what lets a later onResume build the cover.
                if (AssistiveTouchLogic.isSamsungAutostartResume(getApplicationContext())) {
                    AssistiveTouchLogic.setSamsungAutostartResume(getApplicationContext(), false);
                }
            }
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	LifecycleTracker.activityStopped();
    }
    
    private void checkVersionUpgrade() {
		// The 2000 ms delay is the least time the cover stays up; message 1 continues only if the
		// data load has also finished.
		messageHandler.sendEmptyMessageDelayed(1, 2000);
		
		boolean hideShortcutController = true;
		AssistiveTouchLogic.getInstance();
		// The local holds isShowWhenScreenOff, and only when it is true can the reset below run.
		hideShortcutController = AssistiveTouchLogic.isShowWhenScreenOff();
		String packageName = getApplication().getPackageName();
		
		// Falls back to 1.0.0 when nothing is stored, which matches neither version checked below.
		String preVersionName = PreferenceHelper.getString("preVersionName", "1.0.0");

		// Example: with a package name containing quicktouch, a stored version of 2.0.0 and the
		// setting true, hide-when-screen-off is turned off. Any other package needs a stored
		// version of 4.0.0 instead.
		if (packageName.contains("quicktouch")) {
			if (hideShortcutController && "2.0.0".equals(preVersionName)) {
				AssistiveTouchLogic.getInstance();
				AssistiveTouchLogic.setHideWhenScreenOff(false);
			}
		} else if (hideShortcutController && "4.0.0".equals(preVersionName)) {
			AssistiveTouchLogic.getInstance();
			AssistiveTouchLogic.setHideWhenScreenOff(false);
		}
    }


    private void runSplashFlow() {
		AssistiveTouchLogic.getInstance();
		// First run: the task goes to the background and the guide dialog is shown. This activity
		// finishes only when the guide reports completion.
		if (!AssistiveTouchLogic.isGuideShown(this)) {
			BootGuideDialog.GuideFinishListener listener = new BootGuideDialog.GuideFinishListener() {

				@Override
				public void onGuideFinished() {
					AssistiveTouchLogic.getInstance();
					AssistiveTouchLogic.setGuideShown(
							getApplicationContext());
					
					AssistiveTouchLogic.getInstance();
					AssistiveTouchLogic.markNewVersion();

					try {
						// On this one model a completion broadcast is sent, paired with the blank
						// activity started for the same model before the guide.
						if ("OPPO R9tm".equals(Build.MODEL)) {
							Intent intent = new Intent(
									"com.calbevex.easytouch.guide.oppor9.complete");
							sendBroadcast(intent);
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
					// below Android 3.0, turn the open animation off
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						AssistiveTouchLogic.getInstance();
						AssistiveTouchLogic.setAnimOpen(false);
					}
					
					finish();
					launchClientMain();
				}
			};
			
			moveTaskToBack(true);
			if ("OPPO R9tm".equals(Build.MODEL)) {
				try {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), OPPOR9BlankActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
			
			// The dialog gets the application context, not this activity, since the task has
			// already been moved to the background.
			BootGuideDialog.show(getApplicationContext(), listener);
			
		} else {
			
			// Guide already shown: the main screen opens at once and the splash finishes.
			launchClientMain();
			
			finish();
		}
	}
    
    private void launchClientMain() {
		try {
    		Intent intent = new Intent(getApplicationContext(), ClientMainActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The catch repeats the same start once and then logs the exception; a second failure
			// propagates to the caller.
			Intent intent = new Intent(getApplicationContext(), ClientMainActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    		Logger.logException(TAG, e);
		}
	}
    
    @Override
    public void finish(){
    	super.finish();
    	// Runs after super.finish() so every path that ends the splash leaves without a transition
    	// animation.
    	overridePendingTransition(0, 0);
    }

	private void loadDataInBackground() {
		// Returns at once when the data was already loaded; message 1 then goes ahead on its
		// two-second delay alone.
		if (AssistiveTouchLogic.isDataInitialized(
				getApplicationContext())) {
			return;
		}

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a plain worker thread in a fixed order: preload, then save the icons
				// from AppIconLoader through AppDao, then set the data flag, so the flag is
				// written only after the save.
				new PreloadTask(MainSplashActivity.this
						.getApplicationContext()).execute();

				new AppDao(MainSplashActivity.this
						.getApplicationContext())
						.saveAll(AppIconLoader.loadAll(MainSplashActivity.this
								.getApplication()));

				AssistiveTouchLogic.setDataInitialized(
						MainSplashActivity.this.getApplicationContext());

				// messageHandler was created on the main thread, so this runnable runs there and
				// reads dataReady on the thread that writes it. Example: a 5 s load finds
				// dataReady set at 2 s and resends message 1 at 5 s. A 1 s load finds it false and
				// leaves the 2 s message to proceed.
				messageHandler.post(new Runnable() {

					@Override
					public void run() {
						if (dataReady) {
							messageHandler.sendEmptyMessage(1);
						}
					}

				});
			}

		});
		t.start();
	}
	
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 comes from the two-second delay or from the loader's resend. If the
				// data flag is not set yet, the message only records that the delay has passed.
				if (!AssistiveTouchLogic.isDataInitialized(getApplicationContext())) {
					// data not loaded yet: the loader thread posts this message again when done
					dataReady = true;
					break;
				}
				try {
					// From Android 6.0 the overlay permission is checked. If it is missing, the
					// request is made and tip 31 follows 300 ms later through message 3, and the
					// flow waits for onActivityResult.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						isFloatEnabled = OverlayPermissions.canDrawOverlays(MainSplashActivity.this);
						new StringBuilder("onCreate() canDrawOverlaysReflection isFloatEnable =")
								.append(isFloatEnabled);
						if(!isFloatEnabled){
							OverlayPermissions.requestOverlayPermission(MainSplashActivity.this);
							messageHandler.sendEmptyMessageDelayed(3, 300);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// Below Android 6.0, or with the permission granted, the splash flow runs now.
				if (isFloatEnabled) {
			            runSplashFlow();
		            overridePendingTransition(0, 0);
		        }
				break;
			// Message 3 maps to tip 31; every other case passes its own message code as the tip
			// type.
			case 3:
				ETGuildTipActivity.showTip(MainSplashActivity.this, 31);
				break;
			case 9:
				ETGuildTipActivity.showTip(MainSplashActivity.this, 9);
				break;
			case 10:
				ETGuildTipActivity.showTip(MainSplashActivity.this, 10);
				break;
			case 11:
				ETGuildTipActivity.showTip(MainSplashActivity.this, 11);
				break;
			case 12:
				ETGuildTipActivity.showTip(MainSplashActivity.this, 12);
				break;
			case 13:
				ETGuildTipActivity.showTip(MainSplashActivity.this, 13);
				break;
			case 28:
				ETGuildTipActivity.showTip(MainSplashActivity.this, 28);
				break;
			case 101:
				ETGuildTipActivity.showTip(MainSplashActivity.this, 101);
				break;
			case 102:
				ETGuildTipActivity.showTip(MainSplashActivity.this, 102);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On request code 10001 the overlay permission is checked again: if granted the splash
		// flow continues, while a denial or any error ends the activity.
		if (requestCode == 10001) {
				try{
					isFloatEnabled = OverlayPermissions.canDrawOverlays(MainSplashActivity.this);
					new StringBuilder("onActivityResult() canDrawOverlaysReflection isFloatEnable =")
							.append(isFloatEnabled);

                    if(!isFloatEnabled){
                        finish();
                    } else {
                        runSplashFlow();
                    }
				} catch (Exception e) {
                    e.printStackTrace();
					finish();
				} catch (Throwable e) {
                    e.printStackTrace();
					finish();
				}
		} 
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press ends the splash before the default key handling runs.
		finish();
		return super.onKeyDown(keyCode, event);
	}
}
