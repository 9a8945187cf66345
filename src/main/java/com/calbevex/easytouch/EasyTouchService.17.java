package com.calbevex.easytouch;

import android.app.Service;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.simpletools.common.log.LogHelper;

/**
 * Service that shows the floating button and quick panel as window-manager overlays and handles
 * their clicks and long presses.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnLongClickListener {
    // 日志
    static final String logTag;
    public static final String serviceAction;

    public static final String actionPrefix;

    public static final String ACTION_DELETE_PICTURE;
    public static final String ACTION_CLEAR_PICTURE;

    Animation[][] animationsIn;
    Animation[][] animationsOut;
    ThemeManager resourceLoader;
    AppConfig communicationPanel;
    public Handler handler;
    public WindowManager windowManager;
    public AssistiveTouchLogic settings;
    ViewGroup panelRoot;// 快捷面板最外面一层的view
    public FloatImageButton floatButton;// 悬浮按钮
    LongPressPanelDialog dialog;
    public View panelView;
    RelativeLayout searchBgLayout;

    /**
     * Fills one panel cell from the live state of the setting that the id stands for. The item
     * view must contain R.id.label and R.id.icon. Ids not listed leave the view unchanged. The
     * selected state picks the drawable and text colour from the "selector_" resources.
     */
    private void bindItemView(int id, View itemView) {

        TextView tv = (TextView) itemView.findViewById(R.id.label);
        ImageView img = (ImageView) itemView.findViewById(R.id.icon);
        switch (id) {
            case 902:

                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_flashlight");
                tv.setText(R.string.flashlight);
                // The item also shows as on when the screen light activity is on top and the
                // device has no flash.
                if (settings.isFlashOn() || (isScreenLightActivityTop() && !AssistiveTouchLogic.hasFlash(getApplicationContext()))) {
                    itemView.setSelected(true);
                } else
                    itemView.setSelected(false);
                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;

            case 1001:
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_screen_lightness", 1);
                itemView.setLongClickable(true);
                tv.setText(R.string.screen_lightness);
                // This item and the other items that always call setSelected(true) keep the
                // highlighted look whatever the current value is.
                itemView.setSelected(true);

                break;
            case 1002:
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_volume_up", 1);
                itemView.setLongClickable(true);
                tv.setText(R.string.volume);
                itemView.setSelected(true);

                break;
            case 1003:
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_auto_orientation");
                tv.setText(R.string.auto_orientation);
                itemView.setSelected(AssistiveTouchLogic.isAutoRotateEnabled(getApplicationContext()));
                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));

                break;
            case 1004:
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_bluetooth");
                tv.setText(R.string.blue_tooth);
                itemView.setLongClickable(true);

                if (AssistiveTouchLogic.isBluetoothEnabled())
                    itemView.setSelected(true);
                else
                    itemView.setSelected(false);

                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            case 1005:
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_mobile_network");
                tv.setText(R.string.moblie_network);
                itemView.setLongClickable(true);
                if (AssistiveTouchLogic.isMobileDataEnabled(getApplicationContext())) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            case 1006: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_wifi");
                itemView.setLongClickable(true);
                boolean on = AssistiveTouchLogic.isWifiEnabled2(getApplicationContext());

                itemView.setSelected(on);
                // While Wi-Fi is on, the label shows the name from getWifiName instead of the
                // fixed "wifi" text.
                if (on) {
                    tv.setText(AssistiveTouchLogic.getWifiName(getApplicationContext()));

                } else
                    tv.setText(R.string.wifi);
                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            }
            case 1007:
                // The icon variant depends on canChangeSettings, and the selected state follows
                // whether location is enabled.
                if (AssistiveTouchLogic.canChangeSettings()) {
                    resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_gps_h");
                } else {
                    resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_gps");
                }
                tv.setText(R.string.gps);
                if (AssistiveTouchLogic.isLocationEnabled(getApplicationContext()))
                    itemView.setSelected(true);
                else
                    itemView.setSelected(false);
                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            case 1008:
                // Only the silent, vibrate and normal ringer modes set an icon and label. Any
                // other value leaves both as they were.
                switch (AssistiveTouchLogic.getRingerMode2(getApplicationContext())) {
                    case AudioManager.RINGER_MODE_SILENT:
                        resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_ringer_silent", 1);
                        tv.setText(R.string.silent);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_ringer_vibration", 1);
                        tv.setText(R.string.vibration);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_ringer_normal", 1);
                        tv.setText(R.string.normal);
                        break;
                }
                itemView.setLongClickable(true);
                itemView.setSelected(true);

            {
                break;
            }
            case 1009: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_airplane");
                tv.setText(R.string.airplane_mode);
                if (AssistiveTouchLogic.isAirplaneModeOn(getApplicationContext()))
                    itemView.setSelected(true);
                else
                    itemView.setSelected(false);
                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            }
            case 1010: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_screen_light");
                tv.setText(R.string.screen_light);
                itemView.setSelected(isScreenLightActivityTop());
                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));

                break;
            }
            case 1011: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_sync");

                boolean autoSync = AssistiveTouchLogic.isMasterSyncEnabled();
                itemView.setLongClickable(true);

                tv.setText(R.string.auto_sync);
                if (autoSync) {
                    itemView.setSelected(true);
                } else
                    itemView.setSelected(false);
                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            }
            case 1012: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_volume_add");
                itemView.setLongClickable(true);
                tv.setText(R.string.volume_add);
                itemView.setSelected(true);
                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
                break;
            }
            case 1013: {
                resourceLoader.applyDrawable(img, getApplicationContext(), "drawable", "selector_ic_volume_minus");
                itemView.setLongClickable(true);
                tv.setText(R.string.volume_minus);
                itemView.setSelected(true);
                tv.setTextColor(ThemeManager.loadColor(getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));

                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds an animation that moves from the given fraction of the parent's size to the item's
     * place while fading in.
     */
    private Animation createShowAnimation(float fromXDelta, float fromYDelta) {
        int duration = AssistiveTouchLogic.getAnimDuration();
        // With true, the set's decelerating interpolator drives both children. The item moves
        // quickly at first and eases into its final place. The set's duration also applies to both
        // children.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator(1.5f));
        Animation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromXDelta,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromYDelta,
                Animation.RELATIVE_TO_PARENT, 0f);

        Animation aa = new AlphaAnimation(0f, 1f);

        animationSet.addAnimation(ta);
        animationSet.addAnimation(aa);
        animationSet.setDuration(duration);
        return animationSet;
    }

    /**
     * Builds an animation that moves the item from its place to the given fraction of the parent
     * while fading out, and holds the end state.
     */
    private Animation createHideAnimation(float toXDelta, float toYDelta) {
        int duration = AssistiveTouchLogic.getAnimDuration();
        AnimationSet animationSet = new AnimationSet(true);
        // Accelerating is the reverse of the show curve: the item leaves slowly, then speeds off.
        animationSet.setInterpolator(new AccelerateInterpolator(1.5f));
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, toXDelta,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, toYDelta);

        // Fill-after is set on both children and on the set. Without it, the view would jump back
        // to full opacity at its original place once the fade ends.
        animation.setFillAfter(true);

        animation.setDuration(duration);

        Animation aa = new AlphaAnimation(1f, 0f);
        aa.setFillAfter(true);

        aa.setDuration(duration);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(aa);
        animationSet.setFillAfter(true);

        animationSet.setDuration(duration);
        return animationSet;
    }

    private void initAnimations() {
        AssistiveTouchLogic.getAnimDuration();

        // The first index sets the horizontal start offset and the second sets the vertical one.
        // Index 0 starts at +0.35, 1 at 0 and 2 at -0.35 of the parent's size, and each item
        // slides back to its own place. For example, in a 1000 px wide parent, [0][1] starts 350
        // px to the right and does not move vertically. Both arrays must already hold 3x3 rows,
        // because only the elements are assigned here.
        animationsIn[0][0] = createShowAnimation(0.35f, 0.35f);
        animationsIn[0][1] = createShowAnimation(0.35f, 0.0f);

        animationsIn[0][2] = createShowAnimation(0.35f, -0.35f);

        animationsIn[1][0] = createShowAnimation(0f, 0.35f);
        animationsIn[1][1] = createShowAnimation(0f, 0.0f);
        animationsIn[1][2] = createShowAnimation(0f, -0.35f);

        animationsIn[2][0] = createShowAnimation(-0.35f, 0.35f);
        animationsIn[2][1] = createShowAnimation(-0.35f, 0.0f);
        animationsIn[2][2] = createShowAnimation(-0.35f, -0.35f);

        // Hiding mirrors showing: cell [i][j] leaves toward the offset that animationsIn[i][j]
        // came from.
        animationsOut[0][0] = createHideAnimation(0.35f, 0.35f);
        animationsOut[0][1] = createHideAnimation(0.35f, 0.0f);

        animationsOut[0][2] = createHideAnimation(0.35f, -0.35f);

        animationsOut[1][0] = createHideAnimation(0f, 0.35f);
        animationsOut[1][1] = createHideAnimation(0f, 0.0f);
        animationsOut[1][2] = createHideAnimation(0f, -0.35f);

        animationsOut[2][0] = createHideAnimation(-0.35f, 0.35f);
        animationsOut[2][1] = createHideAnimation(-0.35f, 0.0f);
        animationsOut[2][2] = createHideAnimation(-0.35f, -0.35f);
    }

    /**
     * Returns the show animation for the item's grid cell. The start listener is attached only
     * when that cell has an animation.
     */
    private Animation getItemAnimation(final PanelItem item) {
        // Rows are chosen by xIndex and columns by yIndex. Both must be 0 to 2, or this throws
        // ArrayIndexOutOfBoundsException. The result is null until initAnimations has filled that
        // cell.
        Animation animation = animationsIn[item.xIndex][item.yIndex];
        if (animation != null) {
            // Every item in the same cell gets the same Animation instance. Setting the listener
            // here replaces any listener attached for an earlier item in that cell.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The item stays hidden until its own animation actually starts. Then a
                    // message with what = 1 carries the item to the handler.
                    item.view.setVisibility(View.VISIBLE);
                    Message msg = handler.obtainMessage(1);
                    msg.obj = item;
                    msg.sendToTarget();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return animation;
    }

    /**
     * Shows the main panel, sets its background from the current theme, then pushes the window
     * params to the window manager.
     */
    final void refreshOverlay() {

        showPanel(R.id.lay_main_custom);

        int x = 0, y = 0;
        if (floatButton != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatButton.getLayoutParams();
            x = params.x;
            y = params.y;
        }
        // 预设背景

        if (this.getPackageName().equals(ThemeManager.getCurrentThemePackage(this))) {
            if (panelView != null) {
                panelView.setBackgroundResource(R.drawable.panel_bg);
                panelView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                panelView.invalidate();
            }


            if (searchBgLayout != null) {
                searchBgLayout.setBackgroundResource(R.drawable.search_bg);
                searchBgLayout.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                searchBgLayout.invalidate();
            }
        } else {
            String theme = ThemeManager.getCurrentThemePackage(getApplicationContext());
            // Themes with a version code above 12 and auto subtheme off load their own panel_bg
            // and search_bg from drawable-hdpi. All other external themes get transparent
            // backgrounds.
            boolean bigTheme = (ThemeManager.getThemeVersionCode(theme) > 12);
            ThemeManager.getInstance();
            boolean autoSubtheme = ThemeManager.isAutoSubtheme(theme);
            if ((bigTheme && !autoSubtheme)
                    || getPackageName().equals(
                    ThemeManager.getCurrentThemePackage(getApplicationContext()))) {
                if (panelView != null) {
                    resourceLoader.applyDrawable(panelView, getApplicationContext(), "drawable-hdpi", "panel_bg");
                }

                if (searchBgLayout != null) {
                    resourceLoader.applyDrawable(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");
                }

                // The alpha is applied 10 ms later on the handler's thread, after applyDrawable
                // has set the background.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (panelView != null) {
                            panelView.getBackground().setAlpha(
                                    AssistiveTouchLogic.getSecondaryAlpha());
                            panelView.invalidate();
                        }

                        if (searchBgLayout != null) {
                            searchBgLayout.getBackground().setAlpha(
                                    AssistiveTouchLogic.getSecondaryAlpha());
                            searchBgLayout.invalidate();
                        }
                    }
                }, 10L);

            } else {
                if (panelView != null) {
                    panelView.setBackgroundResource(R.color.transparent);
                }

                if (searchBgLayout != null) {
                    searchBgLayout.setBackgroundResource(R.color.transparent);
                }
            }
        }

        // Without a window manager or root view, the backgrounds are still updated, but the window
        // itself is left untouched.
        if (windowManager != null && panelRoot != null) {
            panelRoot.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) panelRoot.getLayoutParams();
            // -1 for screenBrightness leaves the screen at its normal brightness.
            // FLAG_KEEP_SCREEN_ON keeps the display awake while the panel is attached.
            params.format = PixelFormat.TRANSLUCENT;
            params.screenBrightness = -1;
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // updateViewLayout throws IllegalArgumentException when panelRoot is not attached to
            // the window manager. In that case the view is detached and added again with the same
            // params. Remove and add each have their own try, so a failed remove still lets the
            // add run.
            try {
                windowManager.updateViewLayout(panelRoot, params);
            } catch (IllegalArgumentException e) {

                try {
                    windowManager.removeView(panelRoot);
                } catch (Exception ex) {
                    LogHelper.logException(EasyTouchService.logTag, ex);
                    ex.printStackTrace();
                }

                try {
                    windowManager.addView(panelRoot, params);
                } catch (Exception ex) {
                    LogHelper.logException(EasyTouchService.logTag, ex);
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }

        }
    }

}
