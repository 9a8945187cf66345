/*
 * A horizontal row made of a radio button and a label, inflated from et_radiobutton_item, with the
 * label text taken from the radio_text attribute. Tapping the inner button forwards to this
 * layout's performClick, so a click listener set on the row handles the tap. getCheckState returns
 * a field that only setCheck changes; setCheck also updates the inner button.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.util.DisplayUtils;

public class ETRadioButton extends LinearLayout {
  
  private String text;
  
  private boolean checked = false;
  /**
   * A one-element attribute array, so index 0 of the obtained TypedArray is radio_text.
   */
  private static int[] radioAttrs = new int[1];
  
  static {
    radioAttrs[0] = R.attr.radio_text;
  }
  
  private AppCompatRadioButton radioButton;
  private TextView textView;
  
  public ETRadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    inflate(context, R.layout.et_radiobutton_item, this);
    
    TypedArray typedArray = context.obtainStyledAttributes(attrs, radioAttrs);
    text = typedArray.getString(0);
    typedArray.recycle();
    
    setOrientation(HORIZONTAL);
    
    // Under an Arabic locale the row aligns to the right; otherwise it is only vertically
    // centered.
    int gravity = DisplayUtils.isArabicLocale() ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.CENTER_VERTICAL;
    setGravity(gravity);
    setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    
    radioButton = (AppCompatRadioButton) findViewById(R.id.rb_radio);
    textView = (TextView) findViewById(R.id.tv_radio);
    
    radioButton.setChecked(false);
    
    if (!TextUtils.isEmpty(text)) {
      textView.setText(text);
    } else {
      // A missing or empty radio_text hides the label entirely.
      textView.setVisibility(GONE);
    }
    
    // Silenced so only this layout's performClick may play a click sound, not both views.
    radioButton.setSoundEffectsEnabled(false);
    radioButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        performClick();
      }
    });
  }
  
  public void setCheck(boolean isCheck) {
    checked = isCheck;
    radioButton.setChecked(checked);
  }
  
  public boolean getCheckState() {
    return checked;
  }

  public TextView getTextView() {
    return textView;
  }
}
