/*
 * An ImageView that routes all three image setters to the background instead. The picture is
 * therefore stretched to the view's bounds rather than placed by scaleType.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FillImageView extends ImageView {
	
  public FillImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  public FillImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public FillImageView(Context context) {
    super(context);
  }
  
  @SuppressWarnings("deprecation")
  @Override
  public void setImageBitmap(Bitmap bm) {
    // The Resources-less BitmapDrawable constructor does not scale the bitmap for the screen
    // density, but the background is still stretched to fill the view.
    setBackgroundDrawable(new BitmapDrawable(bm));
  }
  
  @SuppressWarnings("deprecation")
  @Override
  public void setImageDrawable(Drawable drawable) {
    setBackgroundDrawable(drawable);
  }
  
  @Override
  public void setImageResource(int resId) {
    setBackgroundResource(resId);
  }

}
