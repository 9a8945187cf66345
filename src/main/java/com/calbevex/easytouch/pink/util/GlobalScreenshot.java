/*
 * Plays a screenshot animation in a full-screen overlay window added through the WindowManager.
 * The constructor inflates the overlay views, measures the real display and preloads the shutter
 * sound. showScreenshot puts the bitmap in the screenshot view, adds the overlay, chains a 430 ms
 * drop-in with a 430 ms fly-out that starts 500 ms later, and posts StartRunnable to begin them.
 * The listeners and interpolators in this package read and write this object's views and scale
 * directly, and ShowEndListener removes the overlay when the set finishes.
 */
package com.calbevex.easytouch.pink.util;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.media.MediaActionSound;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.calbevex.easytouch.pink.R;

import java.util.concurrent.CountDownLatch;

public final class GlobalScreenshot {
	Context context;

	Bitmap screenshotBitmap;
	WindowManager windowManager;
	ImageView backgroundView;
	ImageView screenshotView;
	ImageView flashView;
	float scale;
	MediaActionSound shutterSound;

	AnimatorSet animatorSet;
	View rootView;
	private WindowManager.LayoutParams layoutParams;
	private Display display;
	private DisplayMetrics metrics;
	private float padding; // in screen pixels

	public GlobalScreenshot(Context context) {
		Resources resources = context.getResources();
		this.context = context;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater
				.inflate(R.layout.global_screenshot, null);
		backgroundView = (ImageView) rootView
				.findViewById(R.id.global_screenshot_background);
		screenshotView = (ImageView) rootView
				.findViewById(R.id.global_screenshot);
		flashView = (ImageView) rootView.findViewById(R.id.global_screenshot_flash);

		rootView.setFocusable(true);
		// Consuming every touch keeps taps from reaching whatever lies under the overlay while the
		// animation runs.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		this.layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);
		layoutParams.setTitle("ScreenshotAnimation");

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		padding = resources
				.getDimensionPixelSize(R.dimen.global_screenshot_bg_padding);
		// Scale is the padding as a fraction of the real screen width, added on top of the base
		// scale throughout the animation; a 20 px padding on a 1080 px wide screen gives about
		// 0.0185.
		scale = padding / metrics.widthPixels;

		// Preload the shutter sound
		if (Build.VERSION.SDK_INT > 15) {
			// MediaActionSound is only available from API 16, so below that shutterSound stays
			// null.
			shutterSound = new MediaActionSound();
			shutterSound.load(MediaActionSound.SHUTTER_CLICK);
		}
	}

	public void showScreenshot(Bitmap renderedBitmap, Runnable finisher,
			String imagePath, CountDownLatch countDownLatch) {
		screenshotBitmap = renderedBitmap;
		// With no bitmap there is no animation: the finisher runs and the latch is counted down at
		// once, so a waiting caller is still released.
		if (screenshotBitmap == null) {
			finisher.run();
			if (countDownLatch != null) {
				countDownLatch.countDown();
			}

			return;
		}
		screenshotBitmap.setHasAlpha(false);
		screenshotBitmap.prepareToDraw();

		// Add the view for the animation
		final int width = metrics.widthPixels;
		final int height = metrics.heightPixels;

		// Setup the animation with the screenshot just taken
		screenshotView.setImageBitmap(screenshotBitmap);

		rootView.requestFocus();

		// If a previous run is still going, ending it fires its ShowEndListener, which removes
		// rootView, so the addView below does not add the view a second time.
		if (animatorSet != null) {
			animatorSet.end();
			animatorSet.removeAllListeners();
		}

		windowManager.addView(rootView, layoutParams);

		ValueAnimator screenshotDropInAnim = ValueAnimator.ofFloat(0f, 1f);
		ValueAnimator screenshotFlashOutAnim = ValueAnimator.ofFloat(0f, 1f);
		screenshotDropInAnim.setDuration(430);
		screenshotDropInAnim.addListener(new FlashStartListener(this));
		
		screenshotDropInAnim.addUpdateListener(new AlphaUpdater(this, new DelayInterpolator(this), new PulseInterpolator(this)));
		screenshotFlashOutAnim.setStartDelay(500);
		screenshotFlashOutAnim.addListener(new FadeOutEndListener(this));

		Interpolator decelerateInterpolator = new DecelerateInterpolator2(this);
		float durationMult = 1f;
		float toPct = 0.45f;
		// The fly-out target is the offset from the screen center to the padded top-left corner,
		// cut to 55 percent. For a 1080 x 1920 screen with 20 px padding, (-520, -940) becomes
		// (-286, -517).
		PointF finalPos = new PointF(-((width - 2f * padding)/2f),  -((height - 2f * padding)/2f));
		finalPos.set(finalPos.x - (finalPos.x * toPct), finalPos.y - (finalPos.y * toPct));
		screenshotFlashOutAnim.setDuration((long) (430 * durationMult));
		screenshotFlashOutAnim.addUpdateListener(new FlyOutUpdater(this, decelerateInterpolator, finalPos));
		

		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(screenshotDropInAnim, screenshotFlashOutAnim);
		animatorSet.addListener(new ShowEndListener(this,finisher,imagePath,countDownLatch));


		// Start the animation once the view has been laid out
       rootView.post(new StartRunnable(this));
	}

}
