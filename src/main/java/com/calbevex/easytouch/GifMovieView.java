package com.calbevex.easytouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.Styleables.GifStyleables;

public class GifMovieView extends View {
	
	private Movie movie;          // The movie to play
	private int movieResId;       // Resource id of the movie
	private long startTime;       // Time at which animation started
	private int movieTime = 0;    // The time in which in the movie should be set to
	private float scale;          // Scale factor
	private int scaledWidth;      // The scaled width
	private int scaledHeight;     // The scaled height
	private volatile boolean paused = false;  // Whether the movie is paused
	private boolean visible = true;           // Whether the view is visible
	private float offsetX;        // The point from which the movie will be drawn
	private float offsetY;        // The point from which the movie will be drawn

	public GifMovieView(Context context) {
        this(context, null);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Retrieve the styleable attributes
        TypedArray a = context.obtainStyledAttributes(attrs, GifStyleables.GifMoviewView, defStyle, R.style.Widget_GifMoviewView);
        movieResId = a.getResourceId(0, -1);
        paused = a.getBoolean(1, false);
        a.recycle();
        // Get the movie if a resource id was passed
        if(movieResId != -1){
            movie = decodeMovie(movieResId);
        }
    }

    /**
	 * Set the movie resource from which to play
	 * 
	 * @param resId - The identifier of the resource that is a GIF image
	 */
	public void setMovieResource(int resId){
		this.movieResId = resId;
		movie = decodeMovie(movieResId);
		requestLayout();
	}

	private Movie decodeMovie(int resId){
		InputStream is = getResources().openRawResource(resId);
		try {
			return Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}
	
	/**
	 * Set the movie from which to play
	 * 
	 * @param movie - The movie from which to play
	 */
	public void setMovie(Movie movie){
		this.movie = movie;
		requestLayout();
	}
	
	/**
	 * Get the movie being played
	 */
	public Movie getMovie(){
		return movie;
	}
	
	/**
	 * Set the time in which the movie should be set to
	 * 
	 * @param time - Time at which to set movie to
	 */
	public void setMovieTime(int time){
		movieTime = time;
		invalidate();
	}
	
	/**
	 * Set whether the movie is paused or not
	 * 
	 * @param paused - Whether movie is paused or not (true = paused)
	 */
	public void setPaused(boolean paused){
		this.paused = paused;
		if(!paused){
			startTime = SystemClock.uptimeMillis() - movieTime;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(movie != null){
			// Scale the movie to fit the screen
			int movieWidth = movie.width();
			int movieHeight = movie.height();
			float scaleH = 1f;
			float scaleW = 1f;
			// Scale the width down if its greater than the maximum width
			if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED){
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				if(movieWidth > maximumWidth){
					scaleW = (float)movieWidth / (float)maximumWidth;
				}
			}
			// Scale the height down if its greater than the maximum height
			if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED){
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				if(movieHeight > maximumHeight){
					scaleH = (float)movieHeight / (float)maximumHeight;
				}
			}
			// Pick the bigger scale and use that as the final scale
			scale = 1f / Math.max(scaleH, scaleW);
			scaledWidth = (int)(movieWidth * scale);
			scaledHeight = (int)(movieHeight * scale);
			setMeasuredDimension(scaledWidth, scaledHeight);
		}else{
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Calculate the origin of the canvas to draw the movie from
		offsetX = ((float)getWidth() - scaledWidth)/2.0f;
		offsetY = ((float)getHeight() - scaledHeight)/2.0f;
		visible = (getVisibility() == View.VISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(movie == null){
			// Render nothing if there is no movie available
			return;
		}
		if(paused){
			drawMovie(canvas);
		}else{
			// Get the current time from the system
			long now = SystemClock.uptimeMillis();
			// Set the start time if one is not already set
			if(startTime == 0){
				startTime = now;
			}
			// Set the relative movie time
			int duration = movie.duration();
			if(duration == 0){
				duration = 1000;
			}
			movieTime = (int)((now - startTime) % duration);
			drawMovie(canvas);
			invalidateIfVisible();
		}
	}
	
	@SuppressLint("NewApi") 
	private void invalidateIfVisible(){
		if(visible){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				postInvalidateOnAnimation();
			}else{
				invalidate();
			}
		}
	}
	
	/*
	 * Draw the movie and update the screen
	 */
	private void drawMovie(Canvas canvas){
		movie.setTime(movieTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		movie.draw(canvas, offsetX / scale, offsetY / scale);
		canvas.restore();
	}

	@SuppressLint("NewApi") 
   @Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		visible = (screenState == SCREEN_STATE_ON);
		invalidateIfVisible();
	}

	@SuppressLint("NewApi") 
   @Override
	protected void onVisibilityChanged(View v, @SuppressWarnings("unused") int visibility){
		super.onVisibilityChanged(v, visibility);
		visible = (visibility == VISIBLE);
		invalidateIfVisible();
	}

	@Override
	protected void onWindowVisibilityChanged(@SuppressWarnings("unused") int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = (visibility == VISIBLE);
		invalidateIfVisible();
	}

}
