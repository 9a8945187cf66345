package com.calbevex.easytouch;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import com.analytics.lib.Analytics;
import com.rootcheck.lib.RootChecker;
import com.calbevex.easytouch.base.ServiceController;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.easytouch.pink.ui.CleanSuccessDialog;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;

public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener{

	static final String logTag;

	public static final String serviceAction;
	public static final String ACTION_EXTEND_BAR_CHANGE;
	public static final String ACTION_BUTTON_LOCATION;
	public static final String ACTION_CREATE_PANEL_ADAPTER;
	public static final String ACTION_GALLERY;
	public static final String ACTION_HOME;
	public static final String ACTION_BEGIN_INIT_CONTACT_PANEL;
	public static final String ACTION_CLEAR_PICTURE;
	public static final String ACTION_REFRESH;
	public static final String ACTION_UPDATE;
	public static int selectedIndex;
	public static int favorSelectedMode;
	public static int favorSelectedIndex;

	boolean accelerating;
	long cleanedBytes;
	public Handler handler;
	boolean screenshotPending = false;
	ServiceController serviceController;
	LongPressPanelDialog longPressPanelDialog;
	
	public int activePanelId;
	public LinearLayout dotsLayout;
	public ViewPager panelPager;

	/**
	 * Sends the back key (keycode 4) in root mode.
	 * @return -2 when root is not available
	 */
	public final int getCleanMode() {
		int mode;
		if (RootChecker.getInstance().isRootAvailable() || RootShell.isRooted()) {
			try {
				String device_model = Build.MODEL;
				String device_manuf = Build.BRAND;
				// The brand match is case-sensitive. An exception anywhere in this block falls
				// back to sendKeyCommand with "1". If that fallback throws as well, the exception
				// leaves the method.
				if (device_manuf != null && device_manuf.contains("Xiaomi")) {
					if (VendorUtils.isMiuiV6()) {
						mode = RootActionController.getInstance().sendKeyEvent(4);
					} else {
						mode = RootActionController.getInstance().sendKeyCommand(EasyTouchService.this, "1", 4);
					}
				} else {
					// Only the listed models use sendKeyEvent. This list is longer than the ones
					// used for keycodes 82 and 26.
					if (device_model != null 
							&& (device_model.contains("D816w")
								|| device_model.contains("Nexus 5")
								|| device_model.contains("Nexus 4")
								|| device_model.contains("E601M")
								|| device_model.contains("GN9000") 
								|| device_model.contains("HUAWEI P7-L07")
								|| device_model.contains("GT-I9508")
								|| device_model.contains("CHM-UL00")
								|| device_model.contains("MX4")
								|| device_model.contains("SM-G9200"))) {
						mode = RootActionController.getInstance().sendKeyEvent(4);
					} else {
						mode = RootActionController.getInstance().sendKeyCommand(EasyTouchService.this, "1", 4);
					}
				}
			} catch (Exception e) {
				Logger.logError(logTag, e);
				e.printStackTrace();
				Analytics.reportError(getApplicationContext(), e);
				mode = RootActionController.getInstance().sendKeyCommand(EasyTouchService.this, "1", 4);
			}
		} else {
			mode = -2;
		}
		return mode;
	}
	
	/**
	 * Sends the menu key (keycode 82) in root mode.
	 * @return -2 when root is not available
	 */
	private int getOptimizeMode(){
		int mode;
		if (RootChecker.getInstance().isRootAvailable() || RootShell.isRooted()) {
			try {
				String device_model = Build.MODEL;
				String device_manuf = Build.BRAND;
				if(device_manuf != null && device_manuf.contains("Xiaomi")){
					if(VendorUtils.isMiuiV6()){
						mode = RootActionController.getInstance().sendKeyEvent(82);
					}else{
						mode = RootActionController.getInstance().sendKeyCommand(EasyTouchService.this, "1", 82);
					}
				}else{
					if(device_model!= null && (device_model.contains("D816w") 
								|| device_model.contains("Nexus 5")
								|| device_model.contains("Nexus 4")
								|| device_model.contains("E601M")
								|| device_model.contains("GN9000")
								|| device_model.contains("CHM-UL00")
								|| device_model.contains("SM-G9200"))){
						mode = RootActionController.getInstance().sendKeyEvent(82);	
					}else{
						mode = RootActionController.getInstance().sendKeyCommand(EasyTouchService.this, "1", 82);
					}
				}
			} catch (Exception e) {
				Logger.logError(logTag, e);
				e.printStackTrace();
				mode = RootActionController.getInstance().sendKeyCommand(EasyTouchService.this, "1", 82);
			}
		} else {
			mode = -2;
		}
		return mode;
	}
	
	/**
	 * Sends the power key (keycode 26) in root mode.
	 * @return -2 when root is not available
	 */
	private int getAssistMode(){
		int mode = 0;
		if (RootChecker.getInstance().isRootAvailable() || RootShell.isRooted()) {
			try {
				String device_model = Build.MODEL;
				String device_manuf = Build.BRAND;
				// Without granted access the mode stays 0 and no key is sent, unlike the -2
				// returned when root is missing.
				if(RootChecker.getInstance().isAccessGiven()){
					if(device_manuf != null && device_manuf.contains("Xiaomi")){
						String miui_version = RootActionController.getInstance().getSystemProperty("ro.miui.ui.version.name");
						// A null property value makes contains throw. The catch below then sends
						// the key through sendKeyCommand with "2".
						if(miui_version.contains("V6")){
							mode = RootActionController.getInstance().sendKeyCommandDirect(this, "2", 26);
						}else{
							mode = RootActionController.getInstance().sendKeyCommand(EasyTouchService.this, "2", 26);	
						}
					}else{
						if(device_model!= null && (device_model.contains("D816w") 
								|| device_model.contains("Nexus 5")
								|| device_model.contains("Nexus 4")
								|| device_model.contains("E601M")
								|| device_model.contains("GN9000"))){
							mode = RootActionController.getInstance().sendKeyCommandDirect(this, "2", 26);
						}else{
							mode = RootActionController.getInstance().sendKeyCommand(EasyTouchService.this, "2", 26);
						}
					}
				}
			} catch (Exception e) {
				Logger.logError(logTag, e);
				e.printStackTrace();
				mode = RootActionController.getInstance().sendKeyCommand(EasyTouchService.this, "2", 26);
			}
		} else {
			mode = -2;
		}
		return mode;
	}

	private void switchRootMode(final boolean isFromCustom, final boolean open, final int tag){
		// The explanation panel is shown only when the device is not rooted and the preference is
		// unset or true. With the preference off, an unrooted device gets only a toast.
		if (!RootShell.isRooted() 
			&& PreferenceHelper.getBoolean("show_root_datail_explain",true)) {
			if(open){
				if(isFromCustom){
					// Mode 1 records a custom slot in selectedIndex and clears favorSelectedIndex
					// to -1. Mode 2 records the slot in favorSelectedIndex instead.
					favorSelectedMode = 1;
					selectedIndex = tag;
					favorSelectedIndex = -1;
					closeAndShowPanel(R.id.lay_main_custom, R.id.lay_show_root, false);		
				}else{
					favorSelectedMode = 2;
					favorSelectedIndex = tag;
					closeAndShowPanel(R.id.lay_root, R.id.lay_show_root, false);
				}
			}else{
				resetSavedIndices();			
				panelPager.setVisibility(View.GONE);
				dotsLayout.setVisibility(View.GONE);
				showPanel(R.id.lay_show_root);
				activePanelId = 0;
			}
		} else if (!RootShell.isRooted()) {
			 showToast(getApplicationContext(), R.string.toast_error_root_not_has_root);
		} else{
			switch (AssistiveTouchLogic.getInstance().getScreenshotMode()) {
			case 0:
				// The flag is set before the request, and both callbacks call setscreenPermission.
				screenshotPending = true;
				requestStoragePermission(new PermissionCallback() {

					@Override
					public final void onGranted() {
						setscreenPermission();
						doSchedulingScreenshot(isFromCustom);
					}

					@Override
					public final void onDenied() {
						setscreenPermission();
						if (open) {
							refreshOverlay();
						} else {
							createFloatButton();
						}
					}
				});
				// The panel is hidden right after the request is made, not inside the callbacks.
				hidePanel2(false);
			break;

			case 1:
				// Modes 1 and 2 hide the panel and restore the float button before the screenshot
				// call. Any other mode does nothing.
				hidePanel2(false);
				createFloatButton();
				RootActionController.getInstance().takeScreenshot(EasyTouchService.this, handler);
			break;

			case 2:
				hidePanel2(false);
				createFloatButton();
				RootActionController.getInstance().takeScreenshot0(EasyTouchService.this, handler);
			break;
	
			default:
			break;
			}

		}
	}

	private void requestSelfiePermission() {
		PermissionActivity.launch(this, new PermissionCallback() {

			@Override
			public final void onGranted() {
				openSelfieCamera();
			}

			@Override
			public final void onDenied() {
				refreshOverlay();
			}
		}, new String[] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" },
				R.drawable.per_camera, R.string.dialog_info_selfie, R.string.selfie_request_permission_tip);
	}

	private void openVideoCamera() {
		try {
			 Intent i = new Intent();
			 String device_model = Build.MODEL;
			 // The listed models and flyme5 displays use ACTION_VIDEO_CAPTURE. Launch failures are
			 // only logged.
			 if("HUAWEI G750-T01".equals(device_model) || "X9007".equals(device_model) || 
					 VendorUtils.getDisplayNormalized().contains("flyme5")){ 
				 i.setAction(MediaStore.ACTION_VIDEO_CAPTURE); 
			 }else{ 
				 i.setAction(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
			 }

			 i.addCategory(Intent.CATEGORY_DEFAULT);
			 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			 startActivity(i);
		} catch (Exception e) {
			Logger.logError(logTag, e);
		}
	}

	 private void  takePhoto() {
		 // Only this brand on API 23 asks for the camera permission first, and it uses
		 // ACTION_IMAGE_CAPTURE. Other devices open the still-image camera directly.
		 boolean isSamsung6 = "samsung".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT == 23;
		 if (isSamsung6) {
			 screenshotPending = true;
			 PermissionActivity.launch(this, new PermissionCallback() {

				 @Override
				 public final void onGranted() {
					 setscreenPermission();
					 launchCameraAction(MediaStore.ACTION_IMAGE_CAPTURE);
					 createFloatButton();
				 }

				 @Override
				 public final void onDenied() {
					 setscreenPermission();
					 refreshOverlay();
				 }
			 }, new String[] { "android.permission.CAMERA" }, R.drawable.per_camera,
					 R.string.dialog_info_photograph, R.string.photograph_permission_tip);
		 } else {
			 launchCameraAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		 }
	 }

	private void launchCameraAction(String action) {
		 try {
			 Intent i = new Intent();
			 i.setAction(action);
			 // NEW_TASK is required because the start comes from a Service context, not from an
			 // Activity.
			 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			 startActivity(i);
		 } catch (Exception e) {
			 Logger.logError(logTag, e);
		 }
	}
	
	private void openGallery() {
		try {
			String packageName = "com.android.gallery3d";
			String device_model = Build.MODEL;
			//tct
			if (Build.BRAND.equalsIgnoreCase("TCT")) {
				packageName ="com.lewa.gallery3d";
			}
			//moto/samsung/huawei/lenovo/meizu
			else if (Build.BRAND.equalsIgnoreCase("MOTO") || Build.BRAND.equalsIgnoreCase("samsung")
					|| Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("Lenovo") 
					|| Build.BRAND.equalsIgnoreCase("Meizu")) {
				packageName = "com.android.gallery3d";
			}
			//xiaomi
			else if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
				packageName = "com.miui.gallery";
			}
			//Coolpad
			else if (Build.BRAND.equalsIgnoreCase("Coolpad") || Build.BRAND.equalsIgnoreCase("ZTE") 
					|| Build.BRAND.equalsIgnoreCase("OPPO")) {
				packageName = "com.android.gallery3d";
			}
			//vivo
			else if (Build.BRAND.equalsIgnoreCase("VIVO")) {
				if (device_model.equals("vivo X710L")){
					packageName = "com.vivo.gallery";
				}
				else {
					packageName = "com.android.gallery3d";
				}
			}
			//HTC
			else if (Build.BRAND.equalsIgnoreCase("HTC")) {
				packageName = "com.htc.album";
			}
			//HISENSE
			else if (Build.BRAND.equalsIgnoreCase("HISENSE") ) {
				packageName = "com.android.gallery3d";
			}
			//targeted applaunch
			try {
				// This returns null when the package has no launcher entry. The
				// NullPointerException from addFlags then leads to the fallbacks: the launcher
				// intent for the package, then any viewer of the image store.
				Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (Exception e) {
				Logger.logError(logTag, e);
				e.printStackTrace();
				//launcher entry of the package
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setPackage(packageName);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(i);
				} catch (Exception e1) {
					//any viewer of the image store
					Logger.logError(logTag, e1);
					e1.printStackTrace();
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e2) {
						Logger.logError(logTag, e2);
						e2.printStackTrace();
						return;
					}
				}
			}
		} catch (Exception e) {
			Logger.logError(logTag, e);
		}
    }

	private CleanSuccessDialog accelerateView;

	protected final void showCleanResult() {
		handler.postDelayed(new Runnable() {

			@Override
			public final void run() {

				// The two nested 170 ms delays give about 340 ms before the dialog shows.
				// accelerating is cleared only when the dialog is about to show.
				handler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						accelerating = false;
						String msg;
						// Zero or a negative byte count shows the failure message instead of a
						// size.
						if (cleanedBytes > 0) {
							msg = getString(R.string.cleaned_ram_n,
									Formatter.formatFileSize(getApplicationContext(), cleanedBytes));
						} else {
							msg = getString(R.string.error_clean_memory_cleanly);
						}
						accelerateView.message = msg;
						accelerateView.show();
					}
				}, 170);

			}
		}, 170);
	}

	  private static void expandStatusBar(Context context) {
		    try {
		      // This is the hidden status bar service, reached by reflection. API 16 and below
		      // name the method "expand", and later APIs use "expandNotificationsPanel". Any
		      // failure, including a null service, is only logged.
		      Object service = context.getSystemService("statusbar");
		      Class<?> clazz = null;
		      Method expand = null;
		      if (Build.VERSION.SDK_INT <= 16) {
		        clazz = service.getClass();
		        expand = clazz.getMethod("expand");
		      } else {
		        clazz = service.getClass();
		        expand = clazz.getMethod("expandNotificationsPanel");
		      }
		      expand.setAccessible(true);
		      expand.invoke(service);
		    } catch (Exception e) {
		    	Logger.logError(logTag, e);
				e.printStackTrace();
		    }
	  }

	  public final void saveImageToGallery(final Context context, final String file){
			// Runs on a new thread, so the caller is not blocked by the content resolver and any
			// failure here never reaches the caller.
			new Thread( new Runnable() {
				@Override
				public final void run() {
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					final int iHeight = metrics.heightPixels;
					final int iWidth = metrics.widthPixels;
						
					
					ContentResolver cr = context.getContentResolver();
					ContentValues values = new ContentValues(6);
					File f = new File(file);
					String name = f.getName();
					// The name must contain a dot. With no dot, lastIndexOf gives -1, substring
					// throws outside the try below, and the thread ends with nothing inserted. For
					// example, "shot_01.png" gives the title "shot_01".
					values.put(Media.TITLE, name.substring(0, name.lastIndexOf(".")));// file name without extension
					values.put(Media.DISPLAY_NAME, name);
					values.put(Media.DATA, file);// file path
					// For example, 5,000 ms becomes 5.
					values.put(Media.DATE_MODIFIED,System.currentTimeMillis() / 1000);// in seconds
					values.put(Media.SIZE, f.length());
					values.put(Media.MIME_TYPE, "image/png");
					// Height and width come from the display, not from the file, so they are
					// correct only for full-screen images.
					values.put(Media.HEIGHT, iHeight);
					values.put(Media.WIDTH, iWidth);
					// An IllegalArgumentException goes straight to scanMediaFile. An
					// UnsupportedOperationException gets one more insert, then falls back to
					// scanMediaFile. Any other failure also falls back to scanMediaFile.
					try {
						cr.insert(Media.EXTERNAL_CONTENT_URI,values);
					} catch (IllegalArgumentException e) {
						Logger.logError(logTag, e);
						scanMediaFile(context, file);
					} catch (UnsupportedOperationException e) {
						try {
							cr.insert(Media.EXTERNAL_CONTENT_URI,values);
						} catch (Exception e1) {
							scanMediaFile(context, file);
						}
					}catch (Exception e) {
						scanMediaFile(context, file);
					}
				}	          	
			}).start();
		}
	  
	  
	  public static void scanMediaFile(Context context, String file){
		  File fileName = new File(file);
		  String s = fileName.getName();
		  try {
			  // insertImage adds a separate entry to the store. The scan broadcast below is sent
			  // whether or not this call succeeds.
			  MediaStore.Images.Media.insertImage(context.getContentResolver(), fileName.getAbsolutePath(), s, null);
		  } catch (FileNotFoundException e) {
			  Logger.logError(logTag, e);
			  e.printStackTrace();
		  }catch (NullPointerException e) {
			  Logger.logError(logTag, e);
			  e.printStackTrace();
		  }
		  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		  Uri contentUri = Uri.parse("file://" +  fileName.getAbsolutePath());
		  mediaScanIntent.setData(contentUri);
		  context.sendBroadcast(mediaScanIntent);
	}
	
    private void goToHomeScreen() {
        // The panel is hidden before the 10 ms delay, and only then does the home launch run.
        hidePanel(false);
        handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				try {
					Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
					mHomeIntent.addCategory(Intent.CATEGORY_HOME);
					mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(mHomeIntent);
					// Closes system dialogs and shades that are still open over the home screen.
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
				} catch (SecurityException e) {
					Logger.logError(logTag, e);
					e.printStackTrace();
					// Both failure kinds show the same launcher error toast, posted through the
					// handler.
					handler.post(new Runnable() {
						@Override
						public final void run() {
							 showToast(getApplicationContext(), R.string.error_security_exception_launcher);
						}
					});
				} catch (Exception e) {
					Logger.logError(logTag, e);
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public final void run() {
							 showToast(getApplicationContext(), R.string.error_security_exception_launcher);
						}
					});
				}
			}
        }, 10);     
    }
}
