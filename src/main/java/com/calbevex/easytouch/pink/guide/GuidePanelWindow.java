/*
 * Builds a full-screen overlay that holds a centred panel with a paged grid of quick-action items
 * from GuidePanelAdapter; the overlay is added to WindowManager once and then switched between
 * GONE and VISIBLE. The constructor inflates the layout, adds it hidden, and wires the back key,
 * outside taps and page changes. show recentres the panel and refreshes each item's icon, label
 * and selected state from AssistiveTouchLogic, ThemeManager and the notification and root helpers,
 * then resets item visibility. A tap outside the panel first ends the adapter's edit or drag
 * state; otherwise it calls hide.
 */
package com.calbevex.easytouch.pink.guide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.GuidePanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.easytouch.pink.ui.WindowView;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * The instance registers itself as the pager's click listener and is passed twice to
 * GuidePanelAdapter, so both callbacks below receive events from views built by the adapter.
 */
public final class GuidePanelWindow implements View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = "GuidePanelWindow";
    /**
     * 布局
     */
    public WindowView panelView;
    /**
     * 第一层级布局，所有的item放在这个里面
     */
    public View panelLayout;
    /**
     * Inner container under panelLayout; its background is themed once in the constructor.
     */
    public LinearLayout insideLayout;
    /**
     * 管理所有的windows
     */
    public WindowManager windowManager;
    /**
     * Set to 0 on each show; the page-change listener does not update it, so it does not follow
     * swipes.
     */
    public int currentPage;
    /**
     * Allocated as a 3x3 grid in the constructor; nothing below fills or reads it.
     */
    Animation[][] showAnimations;
    Animation[][] hideAnimations;
    public ViewPager pager;
    /**
     * Owns itemsByPanel, the per-panel lists of PanelItem that show walks, and the edit and drag
     * state checked by the outer click listener.
     */
    public GuidePanelAdapter pagerAdapter;
    public AssistiveTouchLogic toggleManager;
    /**
     * Kept as a field so code holding this window can post show or hide messages for single items.
     */
    public Handler visibilityHandler;
    private ThemeManager resourceHelper;
    private Context context;
    /**
     * Stays 0 until the first show sets it to R.id.lay_guidepanel, so before then any outside tap
     * goes straight to hide.
     */
    private int currentPanelId;

    public GuidePanelWindow(Context context) {
        this.showAnimations = new Animation[3][3];
        this.hideAnimations = new Animation[3][3];
        // Bound to the constructing thread's Looper, so the constructor must run on a thread with
        // a Looper, normally the main thread. what=1 shows and what=2 hides the view whose id is
        // the PanelItem's id; obj must be a PanelItem whose view lies inside panelLayout, or
        // findViewById returns null and the call throws. Other codes are ignored.
        this.visibilityHandler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        PanelItem shownItem = (PanelItem) message.obj;
                        GuidePanelWindow.this.panelLayout.findViewById(shownItem.id).setVisibility(View.VISIBLE);
                        return;
                    case 2:
                        PanelItem hiddenItem = (PanelItem) message.obj;
                        GuidePanelWindow.this.panelLayout.findViewById(hiddenItem.id).setVisibility(View.GONE);
                        return;
                    default:
                }
            }
        };
        this.context = context;
        // Obtained once; the same manager adds panelView below, and hide relies on the view
        // staying attached.
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.toggleManager = AssistiveTouchLogic.getInstance();
        this.resourceHelper = ThemeManager.getInstance();
        LayoutInflater.from(this.context);
        // Inflated with a null parent, so the WindowManager.LayoutParams set below are the only
        // layout params it gets.
        this.panelView = (WindowView) View.inflate(context, R.layout.layout_guidepanel, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The window type is given as a raw integer; MATCH_PARENT in both directions makes
        // panelView cover the whole screen, so taps outside the centred panel land on panelView's
        // own click listener.
        params.type = 2003;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 0 means no window animation resource, so the overlay appears and disappears without a
        // system transition.
        params.windowAnimations = 0;
        // TRANSLUCENT lets the parts of the overlay outside the panel show the screen beneath.
        params.format = PixelFormat.TRANSLUCENT;
        // A negative screenBrightness tells the window not to override the user's brightness
        // setting.
        params.screenBrightness = -1.0F;
        this.panelView.setLayoutParams(params);
        this.panelView.setOnWindowKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Every back-key event, down or up, is reported as handled, so back cannot close
                // or pass through the overlay; only a tap outside the panel hides it.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (event != null) {
                        event.getAction();
                    }

                    handled = true;
                }

                return handled;
            }
        });
        this.panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only when the guide panel has been shown is the pager's edit state considered;
                // for any other value of currentPanelId the tap simply hides.
                if (GuidePanelWindow.this.currentPanelId == R.id.lay_guidepanel) {
                    View pagerView = GuidePanelWindow.this.panelLayout.findViewById(R.id.lay_guidepager);
                    // If the pager is visible and the adapter is in edit mode or mid-drag, the
                    // first outside tap only leaves editing and returns; a second tap then reaches
                    // hide.
                    if (pagerView != null && pagerView.isShown() && (GuidePanelWindow.this.pagerAdapter.isEditMode() || GuidePanelWindow.this.pagerAdapter.dragging)) {
                        GuidePanelWindow.this.pagerAdapter.setEditing(false);
                        return;
                    }
                }

                GuidePanelWindow.this.hide();
            }
        });
        this.panelLayout = this.panelView.findViewById(R.id.lay_guidepanel);
        // Themed backgrounds are applied once here; show later only changes the panel background's
        // alpha, so these drawables must exist by then.
        this.resourceHelper.applyBackground(this.panelLayout, context, "drawable-hdpi", "panel_bg");
        this.insideLayout = (LinearLayout) this.panelView.findViewById(R.id.lay_guidepanel_inside);
        this.resourceHelper.applyBackground(this.insideLayout, context, "drawable-hdpi", "bg_touch");
        this.panelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks so they don't reach the outer window
            }
        });
        // Added hidden, so constructing the window puts nothing on screen until show is called.
        this.panelView.setVisibility(View.GONE);
        // addView runs before the pager and adapter are wired; this is harmless because the view
        // stays GONE and cannot take taps until show.
        this.windowManager.addView(this.panelView, params);
        this.pager = (ViewPager) this.panelLayout.findViewById(R.id.lay_guidepager);
        this.pager.setOnClickListener(this);
        // The adapter is given panelLayout so it can add and look up item views inside the same
        // tree that the Handler and show search.
        this.pagerAdapter = new GuidePanelAdapter(context, this.panelLayout, this, this);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only page index 1 is recorded; the flag is set to true and never cleared here,
                // so it marks that the second page was seen at least once.
                if (position == 1) {
                    PreferenceHelper.putBoolean("selected_second_panel", true);
                }
            }
        });
    }

    public final void show() {

        // Index 0 is used as width and 1 as height.
        int[] screenSize = DisplayUtils.getScreenSize(this.context.getApplicationContext());
        Resources res = this.context.getResources();
        int panelWidth = res.getDimensionPixelSize(R.dimen.size_project_width);
        int panelHeight = res.getDimensionPixelSize(R.dimen.size_project_height);
        // Centres the panel by halving the leftover space; for example, a 1080x1920 screen and a
        // 600x700 panel give x = 240 and y = 610. Integer division drops odd pixels, and a panel
        // larger than the screen gets a negative offset.
        int x = (screenSize[0] - panelWidth) / 2;
        int y = (screenSize[1] - panelHeight) / 2;
        // The cast requires panelLayout's parent to be an AbsoluteLayout; any other parent type
        // throws ClassCastException here.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.panelLayout.getLayoutParams();
        layoutParams.x = x;
        layoutParams.y = y;
        this.panelLayout.setLayoutParams(layoutParams);
        // A new empty listener is installed on every show, keeping taps inside the panel from
        // reaching panelView, whose listener would hide the overlay.
        this.panelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            }
        });
        this.panelView.setVisibility(View.VISIBLE);
        Drawable background = this.panelLayout.getBackground();
        // Requires panelLayout to have a background; a null drawable would throw here. The alpha
        // is read again on every show, so a changed secondary alpha applies the next time the
        // panel opens.
        background.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
        this.panelLayout.invalidate();
        this.pager.setVisibility(View.VISIBLE);
        this.currentPanelId = R.id.lay_guidepanel;
        this.currentPage = 0;
        // findViewById matches the view's own id first, so this returns panelLayout itself; its
        // visibility is changed again at the end of show.
        this.panelLayout.findViewById(R.id.lay_guidepanel).setVisibility(View.VISIBLE);
        ArrayList items;
        // The refresh runs only for a non-empty item list for the pager; the outer while(true)
        // runs once, because the break after the inner loop always leaves it.
        if (this.pagerAdapter.itemsByPanel.get(R.id.lay_guidepager) != null && this.pagerAdapter.itemsByPanel.get(R.id.lay_guidepager).size() > 0) {
            items = this.pagerAdapter.itemsByPanel.get(R.id.lay_guidepager);
            Iterator iterator = items.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    PanelItem item = (PanelItem) iterator.next();
                    QuickAction action;
                    // Items whose view tag is null are skipped; a tag of another type would throw
                    // ClassCastException.
                    if ((action = (QuickAction) item.view.getTag()) != null) {
                        if (action.position == 3) {
                            // The clock text uses the device's default locale and time zone, e.g.
                            // 09:05 for five past nine in the morning.
                            String time = (new SimpleDateFormat("HH:mm")).format(new Date());
                            TextView tvTime = (TextView) item.view.findViewById(R.id.label_time);
                            ImageView ivHongDian = (ImageView) item.view.findViewById(R.id.iv_hongdian);
                            tvTime.setText(time);
                            // Opening the panel counts as reading messages: the unread count is
                            // cleared and the iv_hongdian view is hidden each time.
                            NotificationHelper.markMessagesRead(this.context.getApplicationContext());
                            NotificationHelper.clearUnreadCount(this.context.getApplicationContext());
                            ivHongDian.setVisibility(View.GONE);
                        } else if (action.position == 14) {
                            // The mode value is shown with a percent sign appended, e.g. a mode of
                            // 50 gives the label 50%.
                            String mode = RootActionController.getInstance().mode + "%";
                            ((TextView) item.view.findViewById(R.id.label)).setText(mode);
                        } else {
                            // The remaining codes share one pattern: set the icon and label, then
                            // set the view's selected state from the live setting, so selector
                            // drawables and the theme colour selector draw it as on or off.
                            int position = action.position;
                            View view = item.view;
                            TextView label = (TextView) view.findViewById(R.id.label);
                            ImageView icon = (ImageView) view.findViewById(R.id.icon);
                            switch (position) {
                                case 902:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_flashlight");
                                    label.setText(R.string.flashlight);
                                    // Selected state mirrors the flash state each time the panel
                                    // opens, so a flash toggled elsewhere is reflected here.
                                    if (this.toggleManager.isFlashOn()) {
                                        view.setSelected(true);
                                    } else {
                                        view.setSelected(false);
                                    }

                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                case 1001:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_screen_lightness", 1);
                                    // Long press is enabled only on some items; no branch turns it
                                    // off again, so once set it stays on that view.
                                    view.setLongClickable(true);
                                    label.setText(R.string.screen_lightness);
                                    view.setSelected(true);
                                    break;
                                case 1002:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_volume_up", 1);
                                    view.setLongClickable(true);
                                    label.setText(R.string.volume);
                                    view.setSelected(true);
                                    break;
                                case 1003:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_auto_orientation");
                                    label.setText(R.string.auto_orientation);
                                    view.setSelected(AssistiveTouchLogic.isAutoRotateEnabled(this.context.getApplicationContext()));
                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                case 1004:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_bluetooth");
                                    label.setText(R.string.blue_tooth);
                                    view.setLongClickable(true);
                                    view.setSelected(AssistiveTouchLogic.isBluetoothEnabled());
                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                case 1005:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_mobile_network");
                                    label.setText(R.string.moblie_network);
                                    view.setLongClickable(true);
                                    view.setSelected(AssistiveTouchLogic.isMobileDataEnabled(this.context.getApplicationContext()));
                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                case 1006:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable", "selector_ic_wifi");
                                    label.setText(R.string.wifi);
                                    view.setLongClickable(true);
                                    view.setSelected(AssistiveTouchLogic.isWifiEnabled2(this.context.getApplicationContext()));
                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                case 1007:
                                    // The icon variant depends on whether settings can be changed,
                                    // while the selected state always follows whether location is
                                    // on.
                                    if (AssistiveTouchLogic.canChangeSettings()) {
                                        this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable", "selector_ic_gps_h");
                                    } else {
                                        this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable", "selector_ic_gps");
                                    }

                                    label.setText(R.string.gps);
                                    view.setSelected(AssistiveTouchLogic.isLocationEnabled(this.context.getApplicationContext()));
                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                case 1008:
                                    int ringerMode = AssistiveTouchLogic.getRingerMode2(this.context.getApplicationContext());
                                    // Two mappings of the ringer mode: on non-Samsung devices from
                                    // Lollipop on, only values 1 and 2 (AudioManager's vibrate and
                                    // normal) change the item, so silent mode keeps the previous
                                    // icon and label; other devices handle all three constants.
                                    if (!"samsung".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        switch (ringerMode) {
                                            case 1:
                                                this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(),
                                                        "drawable", "selector_ic_ringer_vibration", 1);
                                                label.setText(R.string.vibration);
                                                break;
                                            // Falling through into the empty default has no
                                            // effect.
                                            case 2:
                                                this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(),
                                                        "drawable", "selector_ic_ringer_normal", 1);
                                                label.setText(R.string.normal);
                                            default:
                                                break;
                                        }
                                    } else {
                                        switch (ringerMode) {
                                            case AudioManager.RINGER_MODE_SILENT:
                                                this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                                        "selector_ic_ringer_silent", 1);
                                                label.setText(R.string.silent);
                                                break;
                                            case AudioManager.RINGER_MODE_VIBRATE:
                                                this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(),
                                                        "drawable", "selector_ic_ringer_vibration", 1);
                                                label.setText(R.string.vibration);
                                                break;
                                            case AudioManager.RINGER_MODE_NORMAL:
                                                this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(),
                                                        "drawable", "selector_ic_ringer_normal", 1);
                                                label.setText(R.string.normal);
                                            default:
                                                break;
                                        }
                                    }

                                    view.setLongClickable(true);
                                    // Always shown as selected, so the icon state never shows the
                                    // ringer mode; the drawable and label chosen above carry it.
                                    view.setSelected(true);
                                    break;
                                case 1009:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_airplane");
                                    label.setText(R.string.airplane_mode);
                                    view.setSelected(AssistiveTouchLogic.isAirplaneModeOn(this.context.getApplicationContext()));
                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                case 1010:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_screen_light");
                                    label.setText(R.string.screen_light);
                                    // This state comes from the adapter, not from
                                    // AssistiveTouchLogic, so it follows the adapter's own screen
                                    // light flag.
                                    view.setSelected(this.pagerAdapter.isScreenLightOn());
                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                case 1011:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_sync");
                                    // Read before the label is set; the result only drives the
                                    // selected state.
                                    boolean syncEnabled = AssistiveTouchLogic.isMasterSyncEnabled();
                                    view.setLongClickable(true);
                                    label.setText(R.string.auto_sync);
                                    view.setSelected(syncEnabled);
                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                case 1012:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_volume_add");
                                    view.setLongClickable(true);
                                    label.setText(R.string.volume_add);
                                    view.setSelected(true);
                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                case 1013:
                                    this.resourceHelper.applyDrawable(icon, this.context.getApplicationContext(), "drawable",
                                            "selector_ic_volume_minus");
                                    view.setLongClickable(true);
                                    label.setText(R.string.volume_minus);
                                    view.setSelected(true);
                                    label.setTextColor(ThemeManager.getThemeColor(this.context.getApplicationContext(), "color",
                                            "selector_color_icon_switch", "values", "stylecolors", "colors"));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            }
        }

        // The second pass runs even when the refresh above was skipped: every item is made visible
        // and any leftover animation is cleared, so items hidden or animating out through the
        // Handler come back.
        items = this.pagerAdapter.itemsByPanel.get(R.id.lay_guidepager);
        if (items != null && items.size() > 0) {
            Iterator itemIterator = items.iterator();

            while (itemIterator.hasNext()) {
                PanelItem panelItem = (PanelItem) itemIterator.next();
                panelItem.view.setVisibility(View.VISIBLE);
                panelItem.view.clearAnimation();
            }
        }
        // The panel ends INVISIBLE, keeping its place in the AbsoluteLayout but drawing nothing,
        // while panelView stays VISIBLE and keeps taking taps.
        panelLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the visibility changes; the view stays attached to WindowManager, so show can reuse it
     * without adding it again.
     */
    public final void hide() {
        // The null check keeps hide harmless in any state; after the constructor panelView is
        // never null.
        if (this.panelView != null) {
            this.panelView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View view) {
        // Every id falls to the empty default, so clicks routed to this listener from the pager or
        // adapter items have no effect.
        switch (view.getId()) {
            default:
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        view.getId();
        return true;
    }
}
