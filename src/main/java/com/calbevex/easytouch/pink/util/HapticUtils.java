/*
 * Vibration helpers. vibrateIfEnabled plays the short pattern only when AssistiveTouchLogic
 * reports vibration switched on, vibrate2 plays it every time it is called, and
 * isHapticFeedbackEnabled reads the system haptic-feedback setting.
 */
package com.calbevex.easytouch.pink.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.provider.Settings;

import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.simpletools.common.log.Logger;

/**
 * @Description:震动工具类
 */
public final class HapticUtils {
    /**
     * Vibrator patterns alternate off and on durations in milliseconds, starting with an off
     * delay: longPattern buzzes 40 ms, pauses 200 ms, then buzzes 30 ms.
     */
    public static final long[] longPattern = {0, 40, 200, 30};
    public static final long[] shortPattern = {0, 30};

    public static void vibrateIfEnabled(Context context) {
        if (AssistiveTouchLogic.getInstance().isVibrateOpen()) {
            vibrate2(context);
        }
    }

    public static void vibrate2(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index -1 plays the pattern once instead of looping.
        vibrator.vibrate(shortPattern, -1);
    }

    public static boolean isHapticFeedbackEnabled(Context context) {
        ContentResolver cr = context.getContentResolver();
        int defFlags = 0;
        try {
            // A missing setting yields defFlags 0 and so false; any nonzero stored value counts as
            // enabled.
            return (Settings.System.getInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, defFlags)) != 0;
        } catch (Resources.NotFoundException e) {
            Logger.logError("com.calbevex.easytouch.pink.utils.HapticFeedback", e);
        }
        return false;
    }
}
