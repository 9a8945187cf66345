package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.calbevex.easytouch.pink.util.DisplayUtils;

/**
 * SeekBar whose value reads the same in Arabic layouts, where the bar is drawn mirrored: there
 * the value is max minus the drawn progress. Code sets and reads the value through
 * setProgressAjustAr and getProgressAjustAr.
 */
public class AdjustArLanSeekBar extends SeekBar {

    public AdjustArLanSeekBar(Context context) {
        super(context);
    }

    public AdjustArLanSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustArLanSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getProgressAjustAr() {
        if (DisplayUtils.isArabicLocale()) {
            return getMax() - getProgress();
        }
        return getProgress();
    }

    public void setProgressAjustAr(int value) {
        if (DisplayUtils.isArabicLocale()) {
            setProgress(getMax() - value);
        } else {
            setProgress(value);
        }
    }
}
