/*
 * A FrameLayout that covers a target view and plays the current theme's "clean_anim.etjj" GIF over
 * it once, then hides itself and shows the target again. startFrom hides the target and moves this
 * view onto it through AbsoluteLayout params. It then decodes the file into a Movie and starts the
 * inner GifMovieView. It also schedules hideAndNotify for when the movie's duration has passed.
 * hideAndNotify relies on startFrom having stored targetView and callback first, and it runs
 * either on that timer or at once if loading fails.
 */
package com.calbevex.easytouch.pink.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Movie;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.calbevex.easytouch.GifMovieView;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.simpletools.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("WeakerAccess")
public class CleanMasterAnimGifView extends FrameLayout {
  
  /**
   * Holds the decoded Movie; it sits centered inside container, which fills this view.
   */
  GifMovieView gifView;
  private static final String TAG = CleanMasterAnimGifView.class.getSimpleName();
  /**
   * Status bar height in pixels, read from the system resources; screen-mode positioning subtracts
   * it so y is measured below the bar.
   */
  private int statusBarHeight;
  private int screenHeight;
  private int screenWidth;
  private View targetView;
  private AnimationCallback callback;
  private FrameLayout container;
  /**
   * Chooses window coordinates (true) or screen coordinates (false) for both the lookup and the
   * positioning rules in startFrom.
   */
  private boolean inWindow = false;
  private ThemeManager storage;
  
  public CleanMasterAnimGifView(Context context) {
    super(context);
    
    initViews();
  }
  
  public CleanMasterAnimGifView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    initViews();
  }
  
  /**
   * Shared by every constructor. Screen size is captured here once and is not refreshed later, so
   * clamping in startFrom uses the size seen at construction.
   */
  private void initViews() {
    storage = ThemeManager.getInstance();
    statusBarHeight = Resources.getSystem()
        .getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
    final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    screenHeight = dm.heightPixels;
    screenWidth = dm.widthPixels;
    
    container = new FrameLayout(getContext());
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    lp.gravity = Gravity.CENTER;
  
    gifView = new GifMovieView(getContext());
    container.addView(gifView, lp);
    
    addView(container);
  }
  
  public CleanMasterAnimGifView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    
    initViews();
  }
  
  @SuppressLint("NewApi")
  public CleanMasterAnimGifView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    
    initViews();
  }
  
  /**
   * Does nothing when targetView is null. callback must be non-null, because hideAndNotify calls
   * it unconditionally, possibly before this method returns if the file cannot be loaded.
   */
  public final void startFrom(final View targetView, final boolean inWindow, final AnimationCallback callback) {
    if (targetView != null) {
      this.targetView = targetView;
      this.callback = callback;
      this.inWindow = inWindow;
      this.targetView.setVisibility(INVISIBLE);
      
      setVisibility(View.VISIBLE);
      
      int[] targetViewLocation = new int[2];
      if (this.inWindow) {
        this.targetView.getLocationInWindow(targetViewLocation);
      } else {
        this.targetView.getLocationOnScreen(targetViewLocation);
      }
      // The cast requires this view's parent to be an AbsoluteLayout; any other params type throws
      // ClassCastException here.
      AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
      if (this.inWindow) {
        // Window mode offsets the view 24dp right and 10dp down from the target's window origin,
        // with no clamping.
        lp.x = targetViewLocation[0] + DensityUtils.dip2px(getContext(), 24.0F);
        lp.y = targetViewLocation[1] + DensityUtils.dip2px(getContext(), 10.0F);
      } else {
        // Screen mode keeps a 36dp square inside the area below the status bar. For example, with
        // a 72px bar, screenHeight 1920, width 108px and a target at y=1900: top=1828, and
        // 1828+108 > 1848, so top becomes 1740.
        int top = targetViewLocation[1] - statusBarHeight;
        int left = targetViewLocation[0];
        final int width = DensityUtils.dip2px(getContext(), 36.0F);

        if (top < 0) {
          top = 0;
        }
  
        if (left < 0) {
          left = 0;
        }
  
        if (top + width > screenHeight - statusBarHeight) {
          top = screenHeight - statusBarHeight - width;
        }
        if (left + width > screenWidth) {
          left = screenWidth - width;
        }
        lp.x = left;
        lp.y = top;
      }
      setLayoutParams(lp);
      
      final String srcPath = ThemeManager.getThemeFilePath(getContext(), ThemeManager.getCurrentThemePackage(getContext()), "clean_anim.etjj");
      InputStream is = null;
      
      try {
        is = new FileInputStream(new File(srcPath));
        final byte[] gifBytes = AssistiveTouchLogic.readStreamBytes(is);
        
        // Any exception from opening, reading or decoding goes to the catch block, which logs it
        // and restores the target straight away.
        final Movie movie = Movie.decodeByteArray(gifBytes, 0, gifBytes.length);
        
        gifView.setPaused(false);
        gifView.setMovie(movie);
        gifView.setMovieTime(0);
        gifView.getMovie().setTime(0);
  
        // Movie.duration() is in milliseconds and is 0 when unknown; a 0 result falls back to a
        // 100ms delay, while a 1200ms GIF hides after 1200ms.
        long endTime = 0 + gifView.getMovie().duration();
        // new Handler() binds to the calling thread's Looper, so startFrom has to be called on a
        // thread that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            gifView.setPaused(true);
            hideAndNotify();
          }
        }, endTime > 0 ? endTime : 100);
        
      } catch (Exception e) {
        Logger.error(TAG, e);
        e.printStackTrace();
        
        hideAndNotify();
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            Logger.error(TAG, e);
            e.printStackTrace();
          }
        }
      }
    }
  }
  
  /**
   * Repeats the load-and-schedule steps of startFrom for an arbitrary path, with the same 100ms
   * fallback. It has the same dependence on targetView and callback already being set.
   */
  private void setPlayGifSource(String srcPath) {
    InputStream is = null;
    
    try {
      is = new FileInputStream(new File(srcPath));
      final byte[] gifBytes = AssistiveTouchLogic.readStreamBytes(is);
      
      final Movie movie = Movie.decodeByteArray(gifBytes, 0, gifBytes.length);
      
      gifView.setPaused(false);
      gifView.setMovie(movie);
      gifView.setMovieTime(0);
      gifView.getMovie().setTime(0);
      
      long endTime = 0 + gifView.getMovie().duration();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          gifView.setPaused(true);
          hideAndNotify();
        }
      }, endTime > 0 ? endTime : 100);
      
    } catch (Exception e) {
      Logger.error(TAG, e);
      e.printStackTrace();
  
      hideAndNotify();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          Logger.error(TAG, e);
          e.printStackTrace();
        }
      }
    }
    
  }

  /**
   * Hides this view before showing the target again, then fires the callback. Both fields come
   * from startFrom, so calling this first throws NullPointerException.
   */
  public final void hideAndNotify() {
    setVisibility(GONE);
    targetView.setVisibility(VISIBLE);
    callback.onAnimationEnd();
  }
  
  public interface AnimationCallback {
    void onAnimationEnd();
  }
}
