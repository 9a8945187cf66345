/*
 * Takes screenshots on Android 5.0 and later without root, through an ImageReader sized to the
 * full screen including any navigation bar. captureScreen takes the newest frame, crops it into a
 * bitmap, shows it through GlobalScreenshot and starts a thread running saveBitmap, then tears
 * down the virtual display and the projection. A CountDownLatch guarded by latchLock links the
 * preview and the save, because the save thread waits on it before recycling the bitmap. The
 * outcome goes out as an ACTION_SCREEN_SHOT_NO_ROOT broadcast carrying code and path.
 */
package com.calbevex.easytouch.pink.assistive;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.ScreenShotBlankActivity;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.util.GlobalScreenshot;
import com.calbevex.simpletools.common.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class ScreenshotNoRootLogic {
	public static final String TAG = "ScreenShotNoRootLogic";
	public static int capturedCount = 0;

	public static Intent projectionIntent = null;
        
	
	public Context mContext = null;
	private File screenshotDir = null;
	private String screenshotPath = null;
	public MediaProjection mediaProjection = null;
	public VirtualDisplay virtualDisplay = null;
	public WindowManager windowManager = null;
	public int windowWidth = 0;
	public int windowHeight = 0;
	public ImageReader imageReader = null;
	public DisplayMetrics displayMetrics = null;
	public int screenDensity = 0;
	public static MediaProjectionManager projectionManager = null;
	/**
	 * Latch for the latest capture. It is guarded by latchLock, replaced on each capture and
	 * cleared by the save that owned it.
	 */
	private CountDownLatch saveLatch = null;
	private final Object latchLock = new Object();
	
	/**
	 * Bound to the Looper of the constructing thread, so the first getInstance call must come from
	 * a thread that has one, such as the main thread.
	 */
	public Handler handler = new Handler();
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private ScreenshotNoRootLogic(Context context) {
		this.mContext = context;
		projectionManager = (MediaProjectionManager) mContext
				.getApplicationContext().getSystemService(
						Service.MEDIA_PROJECTION_SERVICE);
		windowManager = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Service.WINDOW_SERVICE);
		// windowHeight adds the navigation bar so the reader covers the whole panel; a 1920 px
		// display with a 144 px bar gives 2064.
		windowWidth = windowManager.getDefaultDisplay().getWidth();
		windowHeight = windowManager.getDefaultDisplay().getHeight()
				+ getNavigationBarHeight(mContext);
		displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenDensity = displayMetrics.densityDpi;
		// The reader holds at most two images. If the first format fails, YUV_420_888 is tried,
		// and if that also fails imageReader stays null until captureScreen tries again.
		try {
			imageReader = ImageReader.newInstance(windowWidth, windowHeight,
					0x1, 2);
		} catch (Exception ex) {
			Logger.logError(TAG, ex);
			try {
				imageReader = ImageReader.newInstance(windowWidth, windowHeight,
						ImageFormat.YUV_420_888, 2);
			}  catch (Exception e) {
				Logger.logError(TAG, e);
			}
			
		}

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static ScreenshotNoRootLogic getInstance(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return null;
		}
		if (instance == null) {
			instance = new ScreenshotNoRootLogic(context);
		}
		return instance;
	}
	
	private static ScreenshotNoRootLogic instance;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void scheduleScreenshot() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ScreenShotBlankActivity.launch(mContext.getApplicationContext());
			}
		}, 100);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	final boolean captureScreen() {
		if (imageReader == null) {
			new StringBuilder().append("startCapture windowWidth =")
					.append(windowWidth).append(" ,windowHeight=")
					.append(windowHeight);
			try {
				imageReader = ImageReader.newInstance(windowWidth, windowHeight,
						0x1, 2);
			} catch (Exception ex) {
				Logger.logError(TAG, ex);
				try {
					imageReader = ImageReader.newInstance(windowWidth, windowHeight,
							ImageFormat.YUV_420_888, 2);
				}  catch (Exception e) {
					Logger.logError(TAG, e);
				}
			}
		}
		Image image = null;
		try {
			image = imageReader.acquireLatestImage();
			if (image == null) {
				image = imageReader.acquireNextImage();
			}
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
			Logger.logError(TAG, e);
			releaseVirtualDisplay();
			stopProjection();
			// Broadcasts ACTION_SHOW_FLOATBUTTON with force_show set to 1 and shows an error toast
			// before giving up.
			Intent intent = new Intent();
			intent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
			intent.putExtra("force_show", 1);
			mContext.sendBroadcast(intent);
			Toast.makeText(mContext,  mContext.getString(R.string.toast_error_screenshot),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (image == null) {
			releaseVirtualDisplay();
			stopProjection();
			return false;
		}

		Date date = new Date();
		SimpleDateFormat description = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String currentDate = description.format(date);
		StringBuilder screenshotFilePathBuilder = new StringBuilder();
		AssistiveTouchLogic.getInstance();
		screenshotDir = new File(AssistiveTouchLogic
				.getScreenshotDir(mContext.getApplicationContext()));
		if (!screenshotDir.exists()) {
			screenshotDir.mkdirs();
		}
		screenshotFilePathBuilder.append(screenshotDir.getAbsolutePath())
				.append("/").append(currentDate).append(".png");
		screenshotPath = screenshotFilePathBuilder.toString();
		new StringBuilder().append("startCapture screenshotFilePath =")
			.append(screenshotPath);
		int width = windowWidth;
		int height = windowHeight;
		Image.Plane[] planes = image.getPlanes();
		ByteBuffer buffer = planes[0].getBuffer();
		int pixelStride = planes[0].getPixelStride();
		// rows may be padded beyond the visible width, so the raw bitmap is wider
		int rowPadding = planes[0].getRowStride() - pixelStride * width;
		// With width 1080, pixelStride 4 and rowStride 4352, rowPadding is 32 bytes. The raw
		// bitmap is then 1088 px wide, and the copy below crops it back to 1080.
		Bitmap fullBitmap = Bitmap.createBitmap(rowPadding / pixelStride + width, height,
				Bitmap.Config.ARGB_8888);
		fullBitmap.copyPixelsFromBuffer(buffer);
		Bitmap bp = Bitmap.createBitmap(fullBitmap, 0, 0, width, height);
		// The image is closed once its pixels are copied, which frees one of the reader's two
		// slots. The padded bitmap is then freed, and the guard keeps bp from being recycled.
		if (image != null) {
			image.close();
		}
		if (fullBitmap != null && !fullBitmap.isRecycled() && fullBitmap != bp) {
			fullBitmap.recycle();
		}
		SaveScreenshotRunnable saveScreenshotRunnable = new SaveScreenshotRunnable(
				this, bp);
		CountDownLatch latch;
		// Counting down any earlier latch releases a save thread still waiting from a previous
		// capture before the new latch is installed for this one.
		synchronized (latchLock) {
			if (saveLatch != null) {
				saveLatch.countDown();
				saveLatch = null;
			}
			saveLatch = new CountDownLatch(
					1);
			latch = saveLatch;
		}
		
		String message = mContext.getResources().getString(R.string.save_dir)
				+ ": " + screenshotPath;
		GlobalScreenshot globalScreenshot = new GlobalScreenshot(mContext);
		globalScreenshot.showScreenshot(bp, new Runnable() {

			@Override
			public void run() {

			}
		}, message, latch);

		// Saving runs on its own thread while the preview shows. The projection is torn down right
		// after the thread starts, because the frame has already been copied.
		Thread saveThread = new Thread(saveScreenshotRunnable);
		saveThread.start();
		releaseVirtualDisplay();
		stopProjection();
		return true;
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void stopProjection() {
		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void releaseVirtualDisplay() {
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
	}

	/**
	 * Returns the framework navigation_bar_height dimension in pixels, or 0 when that resource is
	 * missing or hasNavigationBar reports no bar.
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("navigation_bar_height", "dimen",
				"android");
		if (id > 0 && hasNavigationBar(context)) {
			return resources.getDimensionPixelSize(id);
		}
		return 0;
	}

	/**
	 * Starts from the framework config_showNavigationBar flag, then lets the qemu.hw.mainkeys
	 * system property override it; the property is read through reflection on the hidden
	 * SystemProperties class. A value of 1 means no bar, 0 forces a bar, and anything else keeps
	 * the flag. A reflection failure is logged and leaves the flag's value.
	 */
	private static boolean hasNavigationBar(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("config_showNavigationBar", "bool",
				"android");
		boolean hasNavBar = false;
		if (id > 0) {
			hasNavBar = resources.getBoolean(id);
		}
		try {
			Class systemPropertiesClass = Class
					.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass,
					"qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavBar = true;
			}
		} catch (Exception e) {
			Logger.logError(TAG, e);
			Log.w(TAG, e);
		}
		return hasNavBar;
	}

	/**
	 * Synchronized, so saves run one at a time. The path and latch are read on entry, and a null
	 * or recycled bitmap returns early without sending the result broadcast.
	 */
	public synchronized void saveBitmap(Bitmap bm, boolean code) {
		String path = new String(screenshotPath);
		CountDownLatch latch;
		synchronized (latchLock) {
			latch = saveLatch;
		}

		if ((bm == null) || (bm.isRecycled()))
			return;

		FileOutputStream outStr = null;
		File file;
		try {
			file = new File(path);

			if (!file.exists()) {
				file.createNewFile();
			}

			outStr = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect. The media-scanner broadcast
			// afterwards lets gallery apps index the new file.
			bm.compress(Bitmap.CompressFormat.PNG, 100, outStr);
			outStr.flush();
			outStr.close();
			
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			mContext.sendBroadcast(intent);
		} catch (FileNotFoundException e) {
			// A failed write sets code to false, which the final broadcast reports together with
			// the path.
			code = false;
			Logger.logError(TAG, e);
			e.printStackTrace();
		} catch (IOException e) {
			code = false;
			Logger.logError(TAG, e);
			e.printStackTrace();
		} finally {
			if (outStr != null) {
				try {
					outStr.close();
				} catch (IOException closeError) {
					Logger.logError(TAG, closeError);
					closeError.printStackTrace();
				}
			}
			
			try {
				if (latch != null) {
					// Waits up to 8000 ms for the latch, which goes to the preview and is counted
					// down by the next capture, before recycling bm. saveLatch is cleared only if
					// no newer capture has replaced it.
					latch.await(8000, TimeUnit.MILLISECONDS);
					synchronized (latchLock) {
						if (saveLatch == latch) {
							saveLatch = null;
						}
					}
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				Logger.logError(TAG, e1);
			}
			
			
			if ((bm != null) && (!bm.isRecycled())) {
		
				bm.recycle();
			}
		}

		Intent intent = new Intent(EasyTouchService.ACTION_SCREEN_SHOT_NO_ROOT);
		intent.putExtra("code", code);
		intent.putExtra("path", path);
		mContext.sendBroadcast(intent);
	}

}
