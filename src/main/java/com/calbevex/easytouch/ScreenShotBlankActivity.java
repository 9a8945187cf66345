/*
 * Obtains the user's screen capture consent and sets up a MediaProjection pipeline for
 * ScreenshotNoRootLogic. onCreate starts the system consent dialog. onActivityResult then either
 * broadcasts a failure to EasyTouchService, or stores the consent in static fields, sizes an
 * ImageReader to the full display, mirrors the screen into it through a virtual display and
 * schedules ScreenCaptureRunnable on the logic's handler before finishing.
 */
package com.calbevex.easytouch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.ScreenCaptureRunnable;
import com.calbevex.easytouch.pink.assistive.ScreenshotNoRootLogic;
import com.calbevex.simpletools.common.log.Logger;

/**
 * {@link ScreenShotBlankActivity} requests the screen capture permission and starts the capture
 */
public class ScreenShotBlankActivity extends Activity {

	private static final String logTag = ScreenShotBlankActivity.class.getSimpleName();
	
	private int requestCode = 1;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ScreenShotBlankActivity.class)
                .putExtra("extra.FINISH", false);
        try {
            if (!(context instanceof Activity) && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The manager is cached in a static field shared with ScreenshotNoRootLogic, so later
		// captures reuse it.
		if (ScreenshotNoRootLogic.projectionManager == null) {
			ScreenshotNoRootLogic.projectionManager = (MediaProjectionManager)getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		}
		//get MediaProjectionManager Intent
		try {
			// If the consent intent cannot be started, a toast is shown and the activity stays
			// open.
			startActivityForResult(
					ScreenshotNoRootLogic.projectionManager.createScreenCaptureIntent(), requestCode);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.toast_error_screenshot), Toast.LENGTH_SHORT).show();
			Logger.logException(logTag, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onResume read its extra.FINISH flag instead of the one from
		// the first launch.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent().getBooleanExtra("extra.FINISH", false)) finish();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		new StringBuilder("onActivityResult resultCode=").append(resultCode).append(" ,requestCode=").append(requestCode);
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == this.requestCode) {
			// A denied consent is reported with code false and an empty path, so the listener
			// learns the screenshot did not happen.
			if (resultCode != Activity.RESULT_OK) {
				Intent i = new Intent(EasyTouchService.ACTION_SCREEN_SHOT_NO_ROOT);
				i.putExtra("code", false);
				i.putExtra("path", "");
				sendBroadcast(i);
				this.finish();
			} else {
				if (intent == null || resultCode == 0) {
					return;
				}
				// The consent data and the result code, kept in capturedCount, are stored
				// statically because getMediaProjection needs both.
				ScreenshotNoRootLogic.projectionIntent = intent;
				ScreenshotNoRootLogic.capturedCount = resultCode;
				ScreenshotNoRootLogic logic = ScreenshotNoRootLogic.getInstance(getApplicationContext());
				logic.windowManager = (WindowManager) logic.mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				logic.displayMetrics = new DisplayMetrics();
				Configuration configuration = logic.mContext.getResources().getConfiguration();
				logic.windowManager.getDefaultDisplay().getMetrics(logic.displayMetrics);
				// The navigation bar lies along the longer side
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// For example, a portrait display reporting 1080x1920 with a 126-pixel
					// navigation bar gives a 1080x2046 capture size. In landscape the bar height
					// is added to the width instead.
					logic.windowWidth = logic.displayMetrics.widthPixels + ScreenshotNoRootLogic.getNavigationBarHeight(logic.mContext);
					logic.windowHeight = logic.displayMetrics.heightPixels;
				} else {
					logic.windowWidth = logic.displayMetrics.widthPixels;
					logic.windowHeight = logic.displayMetrics.heightPixels + ScreenshotNoRootLogic.getNavigationBarHeight(logic.mContext);
				}
				logic.screenDensity = logic.displayMetrics.densityDpi;
				// Any reader left from an earlier capture is closed before one of the current size
				// replaces it.
				if (logic.imageReader != null) {
					logic.imageReader.close();
				}
				try {
					// maxImages of 2 lets the reader hold two frames at once.
					logic.imageReader = ImageReader.newInstance(logic.windowWidth, logic.windowHeight, PixelFormat.RGBA_8888, 2);
				} catch (Exception e) {
					Logger.logException(ScreenshotNoRootLogic.TAG, e);
					// Fall back to YUV when RGBA is not supported
					try {
						logic.imageReader = ImageReader.newInstance(logic.windowWidth, logic.windowHeight, ImageFormat.YUV_420_888, 2);
					} catch (Exception e2) {
						Logger.logException(ScreenshotNoRootLogic.TAG, e2);
					}
				}
				if (ScreenshotNoRootLogic.projectionManager == null) {
					ScreenshotNoRootLogic.projectionManager = (MediaProjectionManager) logic.mContext.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				}
				// The projection is built from the stored result code and consent intent. The
				// virtual display then mirrors the screen into the reader's surface at the
				// measured size and density.
				logic.mediaProjection = ScreenshotNoRootLogic.projectionManager.getMediaProjection(ScreenshotNoRootLogic.capturedCount, ScreenshotNoRootLogic.projectionIntent);
				logic.virtualDisplay = logic.mediaProjection.createVirtualDisplay("screen-mirror", logic.windowWidth, logic.windowHeight, logic.screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, logic.imageReader.getSurface(), null, null);
				Handler handler = logic.handler;
				Runnable runnable = new ScreenCaptureRunnable(logic);
				AssistiveTouchLogic.getInstance();
				// The capture runs after the configured screenshot delay plus a fixed 300 ms.
				handler.postDelayed(runnable, AssistiveTouchLogic.getScreenshotDelay() + 300);
				this.finish();
			}
		} else {
			// Results for any other request code are reported like a denial.
			Intent i = new Intent(EasyTouchService.ACTION_SCREEN_SHOT_NO_ROOT);
			i.putExtra("code", false);
			i.putExtra("path", "");
			sendBroadcast(i);
			this.finish();
		}
	}


	@Override
	public void finish() {
		super.finish();
	}


}
