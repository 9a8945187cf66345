package com.calbevex.easytouch;
import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.material.design.anim.CircularAnimator;
import com.calbevex.easytouch.material.design.anim.RevealAnimator;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.ui.FloatTipWindow;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.ViewPositionUtils;
import com.calbevex.simpletools.common.log.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimerTask;

public class EasyTouchService extends Service implements SurfaceHolder.Callback,
        android.view.View.OnClickListener,
        android.view.View.OnLongClickListener {

    static final String logTag;
    /**
     * Static, so the value is shared by every instance of the service and survives a restart of
     * the service within the same process.
     */
    public static int selectedIndex;
    public static int favorSelectedIndex;
    /**
     * 1 uses selectedIndex and 2 uses favorSelectedIndex as the reveal anchor. Any other value
     * means no anchor (-1).
     */
    public static int favorSelectedMode;
    public static final String ACTION_EXIT_APP;
    public static final String EXTRA_KEY;
    public AssistiveTouchLogic settings;
    /**
     * When true, the non-animated default-theme switch is posted with a 10 ms delay. It is cleared
     * after that switch runs.
     */
    boolean delayHide;
    ThemeManager resourceLoader;
    public View panelView;
    public View panelView2;
    /**
     * The panel shown after the latest switch: the target if one was given, otherwise the current
     * one.
     */
    int currentPanelId;
    public int activePanelId;
    AppConfig communicationPanel;
    FloatTipWindow floatTipWindow;
    /**
     * Both switching branches of closeAndShowPanel require this to be false, so a switch requested
     * during a reveal is dropped rather than queued. The reveal's onStart sets it; onEnd, a failed
     * reveal, and every non-animated completion path clear it.
     */
    boolean animating = false;
    /**
     * Items per panel view id. closeAndShowPanel animates them when a panel opens with no panel
     * shown before it.
     */
    public HashMap<Integer, ArrayList<PanelItem>> panelItems = new HashMap<>();
    private TickTask timerTask;
    public Handler handler;

    /**
     * Runs on the Timer's thread and only forwards a message with what 10 to handler. handler must
     * be set before the task is scheduled.
     */
    public final class TickTask extends TimerTask {
        @Override
        public final void run() {
            // A fresh Message per tick; a Message must not be sent again while it is still queued.
            Message message = new Message();
            message.what = 10;
            EasyTouchService.this.handler.sendMessage(message);
        }
    }

    /**
     * Switches the floating panel from curLayId (the panel shown now) to layId (the panel to
     * show). An id of 0 or less means "none". With hide false the new panel grows over the old
     * one. With hide true the old panel shrinks away on top of the new one. Nothing switches while
     * animating is true, but the screen-view tracking at the end still runs for layId.
     */
    public final void closeAndShowPanel(final int curLayId, final int layId, boolean hide) {
        getApplicationContext();
        boolean animOpen = AssistiveTouchLogic.isAnimOpen();
        if (!this.animating && animOpen) {
            // Switch panels with the circular reveal animation
            new StringBuilder("TEST----begin closeAndShowPanel curLayId=").append(curLayId).append(",layId=").append(layId);
            // The target panel wins. The current one is kept when there is no target, and the
            // field is left unchanged when both ids are 0 or less.
            if (layId > 0) {
                this.currentPanelId = layId;
            } else if (curLayId > 0) {
                this.currentPanelId = curLayId;
            }

            // Recorded even when curLayId is 0 or less.
            this.activePanelId = curLayId;
            // Mode 1 anchors the reveal on selectedIndex and mode 2 on favorSelectedIndex. Any
            // other mode gives -1. The result is also passed to animateReveal as the radius
            // selector.
            final int anchorIndex = EasyTouchService.favorSelectedMode == -1 ? -1 :
                    (EasyTouchService.favorSelectedMode == 1 ? EasyTouchService.selectedIndex :
                    (EasyTouchService.favorSelectedMode == 2 ? EasyTouchService.favorSelectedIndex : -1));
            final int[] pos = ViewPositionUtils.getAnchorPosition(this.panelView2, anchorIndex);
            // curLayId is the current panel id, layId is the panel id needs to show
            if (curLayId > 0) {
                // curView is dereferenced without a null check below, so curLayId must name a view
                // inside panelView.
                final View curView = this.panelView.findViewById(curLayId);
                if (layId > 0) {
                    this.refreshPanel(layId);
                    final View layView = this.panelView.findViewById(layId);
                    if (!hide) {
                        // When the active theme package is this app's own package, backgrounds
                        // come from local resources synchronously. Otherwise they are loaded
                        // through ThemeManager and applied in a callback.
                        if (this.getPackageName().equals(ThemeManager.getThemePackageName(this))) {
                            curView.setBackgroundColor(this.getResources().getColor(R.color.color_change_panle));
                            getApplicationContext();
                            curView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            curView.invalidate();
                            layView.setBackgroundResource(R.drawable.bg_touch);
                            getApplicationContext();
                            layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            layView.invalidate();
                            layView.setVisibility(View.VISIBLE);
                            this.animateReveal(layId, false, anchorIndex, pos, curView, layView);
                        } else {
                            int alpha;
                            int colorValue = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_change_panle", R.color.transparent);
                            curView.setBackgroundColor(colorValue);
                            getApplicationContext();
                            // A zero color keeps the full secondary alpha. Any other color is
                            // drawn at half, using int division: 255 becomes 127, 200 becomes 100.
                            if (colorValue == 0) alpha = AssistiveTouchLogic.getSecondaryAlpha();
                            else alpha = AssistiveTouchLogic.getSecondaryAlpha() / 2;
                            curView.getBackground().setAlpha(alpha);
                            curView.invalidate();
                            ThemeManager themeManager = this.resourceLoader;
                            // The reveal starts only inside this callback, after the themed
                            // background is applied. If the callback never fires, the new panel
                            // stays hidden and no reveal runs.
                            themeManager.applyThemeBackground(layView, getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                @Override
                                public void onComplete() {
                                    getApplicationContext();
                                    layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    layView.invalidate();
                                    layView.setVisibility(View.VISIBLE);
                                    animateReveal(layId, false, anchorIndex, pos, curView, layView);
                                }
                            });
                        }
                    } else {
                        if (this.getPackageName().equals(ThemeManager.getThemePackageName(this))) {
                            curView.setBackgroundColor(this.getResources().getColor(R.color.color_change_panle));
                            getApplicationContext();
                            curView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            curView.invalidate();
                            layView.setBackgroundResource(R.drawable.bg_touch);
                            getApplicationContext();
                            layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            layView.invalidate();
                            layView.setVisibility(View.VISIBLE);
                        } else {
                            int colorValue = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_change_panle", R.color.transparent);
                            if (colorValue != 0) {
                                curView.setBackgroundColor(colorValue);
                                getApplicationContext();
                                curView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha() / 2);
                                curView.invalidate();
                                ThemeManager themeManager = this.resourceLoader;
                                themeManager.applyThemeBackground(layView, this.getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                    @Override
                                    public void onComplete() {
                                        layView.setVisibility(View.VISIBLE);
                                        getApplicationContext();
                                        layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                        layView.invalidate();
                                        // lay_main_custom refreshes its dots once it becomes
                                        // visible.
                                        if (layId == R.id.lay_main_custom) {
                                            updateDotsVisibility();
                                        }
                                    }
                                });
                            } else {
                                // With a zero theme color the themed background is applied to the
                                // old panel, not the new one. The callback then sets the old
                                // panel's alpha.
                                ThemeManager themeManager = this.resourceLoader;
                                themeManager.applyThemeBackground(curView, this.getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                    @Override
                                    public void onComplete() {
                                        layView.setVisibility(View.VISIBLE);
                                        getApplicationContext();
                                        curView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                        curView.invalidate();
                                        if (layId == R.id.lay_main_custom) {
                                            updateDotsVisibility();
                                        }
                                    }
                                });
                            }
                        }
                        // In the hide case the collapse starts at once. It does not wait for the
                        // theme callbacks above, so their alpha and dots updates can land while
                        // the shrink is still running.
                        this.animateReveal(layId, true, anchorIndex, pos, curView, layView);
                    }
                }
            } else if (layId > 0) {
                // With no current panel there is nothing to reveal from. The panel is shown
                // directly and its items animate one by one.
                this.panelView.findViewById(layId).setVisibility(View.VISIBLE);
                this.refreshPanel(layId);
                // A missing or empty item list means the panel is shown with no per-item
                // animation.
                ArrayList<PanelItem> animViews = this.panelItems.get(Integer.valueOf(layId));
                if (animViews != null && animViews.size() > 0) {
                    Iterator iterator = animViews.iterator();

                    while (iterator.hasNext()) {
                        PanelItem panelItem = (PanelItem) iterator.next();
                        // Items on lay_main_custom are shown as they are, and any running item
                        // animation is cleared instead of started.
                        if (layId == R.id.lay_main_custom) {
                            ((PanelItem) panelItem).itemView.setVisibility(View.VISIBLE);
                            ((PanelItem) panelItem).itemView.clearAnimation();
                        } else {
                            Animation animation = this.getItemAnimation((PanelItem) panelItem);
                            if (animation != null) {
                                ((PanelItem) panelItem).itemView.startAnimation(animation);
                            }
                        }
                    }
                }
            }
        } else if (!this.animating && !animOpen) {
            // Switch panels without the reveal animation
            if (layId > 0) {
                this.currentPanelId = layId;
            } else if (curLayId > 0) {
                this.currentPanelId = curLayId;
            }

            this.activePanelId = curLayId;
            // curLayId is the current panel id, layId is the panel id needs to show
            if (curLayId > 0) {
                final View curView = this.panelView.findViewById(curLayId);
                if (layId > 0) {
                    this.refreshPanel(layId);
                    final View layView = this.panelView.findViewById(layId);
                    if (!hide) {
                        if (this.getPackageName().equals(ThemeManager.getThemePackageName(this))) {
                            // The switch is always posted, so it runs after the work already in
                            // the handler's queue. It runs 10 ms later when delayHide is set. Only
                            // this path resets delayHide afterwards.
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    layView.setBackgroundColor(EasyTouchService.this.getResources().getColor(R.color.color_change_panle));
                                    EasyTouchService.this.getApplicationContext();
                                    layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    layView.invalidate();
                                    layView.setBackgroundResource(R.drawable.bg_touch);
                                    EasyTouchService.this.getApplicationContext();
                                    layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    layView.invalidate();
                                    layView.setVisibility(View.VISIBLE);
                                    // Clears the guard so the next switch request is accepted.
                                    EasyTouchService.this.animating = false;

                                    // Once the new panel is up, the old one is hidden and both
                                    // temporary backgrounds are removed. If that throws, both fall
                                    // back to a transparent color so no tint is left behind.
                                    try {
                                        curView.setVisibility(View.GONE);
                                        layView.setBackgroundDrawable(null);
                                        curView.setBackgroundDrawable(null);
                                    } catch (Exception e) {
                                        Logger.error(EasyTouchService.logTag, e);
                                        layView.setBackgroundColor(EasyTouchService.this.getResources().getColor(R.color.transparent));
                                        curView.setBackgroundColor(EasyTouchService.this.getResources().getColor(R.color.transparent));
                                        e.printStackTrace();
                                    }

                                    EasyTouchService.this.delayHide = false;
                                }
                            }, this.delayHide ? 10L : 0L);
                        } else {
                            int alpha;
                            int colorValue = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_change_panle", R.color.transparent);
                            layView.setBackgroundColor(colorValue);
                            getApplicationContext();
                            // Same alpha rule as the animated branch: full secondary alpha for
                            // color 0, half for any other color.
                            if (colorValue == 0) alpha = AssistiveTouchLogic.getSecondaryAlpha();
                            else alpha = AssistiveTouchLogic.getSecondaryAlpha() / 2;
                            layView.getBackground().setAlpha(alpha);
                            layView.invalidate();
                            final View finalLayView = layView;
                            ThemeManager themeManager = this.resourceLoader;
                            themeManager.applyThemeBackground(layView, this.getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                @Override
                                public void onComplete() {
                                    getApplicationContext();
                                    finalLayView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    finalLayView.invalidate();
                                    finalLayView.setVisibility(View.VISIBLE);
                                    // Cleared only when the themed background has been applied.
                                    // Until then the flag keeps whatever value it had.
                                    animating = false;
                                    try {
                                        curView.setVisibility(View.GONE);
                                        finalLayView.setBackgroundDrawable(null);
                                        curView.setBackgroundDrawable(null);
                                    } catch (Exception e) {
                                        Logger.error(EasyTouchService.logTag, e);
                                        finalLayView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                        curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        if (this.getPackageName().equals(ThemeManager.getThemePackageName(this))) {
                            layView.setBackgroundColor(this.getResources().getColor(R.color.color_change_panle));
                            getApplicationContext();
                            layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            layView.invalidate();
                            layView.setBackgroundResource(R.drawable.bg_touch);
                            getApplicationContext();
                            layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            layView.invalidate();
                            layView.setVisibility(View.VISIBLE);
                            animating = false;
                            try {
                                curView.setVisibility(View.GONE);
                                layView.setBackgroundDrawable(null);
                                curView.setBackgroundDrawable(null);
                            } catch (Exception e) {
                                Logger.error(EasyTouchService.logTag, e);
                                layView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
                                curView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
                                e.printStackTrace();
                            }
                        } else {
                            int colorValue = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_change_panle", R.color.transparent);
                            if (colorValue != 0) {
                                layView.setBackgroundColor(colorValue);
                                final View finalLayView = layView;
                                getApplicationContext();
                                layView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha() / 2);
                                layView.invalidate();
                                ThemeManager themeManager = this.resourceLoader;
                                themeManager.applyThemeBackground(layView, this.getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                    @Override
                                    public void onComplete() {
                                        finalLayView.setVisibility(View.VISIBLE);
                                        getApplicationContext();
                                        finalLayView.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                        finalLayView.invalidate();
                                        animating = false;
                                        try {
                                            curView.setVisibility(View.GONE);
                                            finalLayView.setBackgroundDrawable(null);
                                            curView.setBackgroundDrawable(null);
                                        } catch (Exception e) {
                                            Logger.error(EasyTouchService.logTag, e);
                                            finalLayView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                            curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                ThemeManager themeManager = this.resourceLoader;
                                final View finalLayView1 = layView;
                                themeManager.applyThemeBackground(layView, this.getApplicationContext(), "drawable-hdpi", "bg_touch", new ThemeManager.FileOperationCallback() {
                                    @Override
                                    public void onComplete() {
                                        finalLayView1.setVisibility(View.VISIBLE);
                                        getApplicationContext();
                                        finalLayView1.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                        finalLayView1.invalidate();
                                        animating = false;
                                        try {
                                            curView.setVisibility(View.GONE);
                                            finalLayView1.setBackgroundDrawable(null);
                                            curView.setBackgroundDrawable(null);
                                        } catch (Exception e) {
                                            Logger.error(EasyTouchService.logTag, e);
                                            finalLayView1.setBackgroundColor(getResources().getColor(R.color.transparent));
                                            curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            } else if (layId > 0) {
                // no current panel, so no need to make animation
                this.panelView.findViewById(layId).setVisibility(View.VISIBLE);
                this.refreshPanel(layId);
                ArrayList<PanelItem> animViews = this.panelItems.get(layId);
                if (animViews != null && animViews.size() > 0) {
                    for (PanelItem panelItem : animViews) {
                        if (layId == R.id.lay_main_custom) {
                            panelItem.itemView.setVisibility(View.VISIBLE);
                            panelItem.itemView.clearAnimation();
                        } else {
                            Animation animation = this.getItemAnimation(panelItem);
                            if (animation != null) {
                                panelItem.itemView.startAnimation(animation);
                            }
                        }
                    }
                }
            }
        }

        // Tracks the screen by the target id, whether or not a switch actually happened. Ids not
        // listed here are not tracked.
        if(layId==R.id.lay_root) {
            AnalyticsTracker.trackScreenView("root_required");
        } else if(layId==R.id.lay_volumn) {
            AnalyticsTracker.trackScreenView("volume");
        } else if(layId==R.id.lay_screen_lightness) {
            AnalyticsTracker.trackScreenView("display");
        } else if(layId==R.id.lay_telephone) {
            AnalyticsTracker.trackScreenView("phone");
        } else if(layId==R.id.lay_camera_group) {
            AnalyticsTracker.trackScreenView("camera");
        } else if(layId==R.id.lay_toolbox) {
            AnalyticsTracker.trackScreenView("toolbox");
        } else if(layId==R.id.lay_favor) {
            AnalyticsTracker.trackScreenView("frequently_used");
        } else if(layId==R.id.lay_show_root) {
            AnalyticsTracker.trackScreenView("root_tips");
        } else if(layId==R.id.lay_setting) {
            AnalyticsTracker.trackScreenView("setting");
        }
    }

    /**
     * Runs the circular reveal between two panels. pos is the anchor index, and only picks the
     * radius; pos2 is the centre. Even anchors 0, 2, 4 and 6 use 5/6 of both sides, and every
     * other index, including -1, uses half the width. The sides are divided as ints before
     * Math.hypot: 600x900 gives hypot(500, 750) ≈ 901.4 for an even anchor and hypot(300, 750) ≈
     * 807.8 otherwise.
     */
    private void animateReveal(final int layId, final boolean isspecial, final int pos, final int[] pos2, final View curView, final View layView) {
        float radius;
        if (pos == 0 || pos == 2 || pos == 4 || pos == 6) radius = (float) Math.hypot(5 * panelView2.getWidth() / 6, 5 * panelView2.getHeight() / 6);
        else radius = (float) Math.hypot(panelView2.getWidth() / 2, 5 * panelView2.getHeight() / 6);
        try {
            RevealAnimator revealAnimator;
            // Expanding: the new panel is made visible and revealed from radius 0 outward.
            // Collapsing: the old panel is kept visible and shrunk from the full radius to 0 so
            // the panel underneath shows through.
            if (!isspecial) {
                layView.setVisibility(View.VISIBLE);
                revealAnimator = CircularAnimator.createCircularReveal(layView, pos2[0], pos2[1], 0, radius);
            } else {
                curView.setVisibility(View.VISIBLE);
                revealAnimator = CircularAnimator.createCircularReveal(curView, pos2[0], pos2[1], radius, 0);
            }
            // onStart raises animating so further switch requests are ignored until onEnd. onEnd
            // hides the old panel and strips both temporary backgrounds. If stripping throws, both
            // backgrounds fall back to transparent.
            revealAnimator.addListener(new RevealAnimator.AnimationListener() {
                @Override
                public void onStart() {
                    animating = true;
                }

                @Override
                public void onEnd() {
                    animating = false;
                    try {
                        curView.setVisibility(View.GONE);
                        layView.setBackgroundDrawable(null);
                        curView.setBackgroundDrawable(null);
                        if(layId==R.id.lay_main_custom) {
                            updateDotsVisibility();
                        }
                    } catch (Exception revealException) {
                        layView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        revealException.printStackTrace();
                    }
                }
            });
            // Decelerate for the expanding reveal, accelerate for the collapsing one.
            if (!isspecial) {
                revealAnimator.setInterpolator(new DecelerateInterpolator());
            } else {
                revealAnimator.setInterpolator(new AccelerateInterpolator());
            }
            revealAnimator.prepare();
            revealAnimator.start();
        } catch (Exception revealBoostException) {
            Logger.error(logTag, revealBoostException);
            animating = false;
            try {
                curView.setVisibility(View.GONE);
                layView.setBackgroundDrawable(null);
                curView.setBackgroundDrawable(null);
                if(layId==R.id.lay_main_custom) {
                    updateDotsVisibility();
                }
            } catch (Exception layViewBackgroundException) {
                Logger.error(logTag, layViewBackgroundException);
                layView.setBackgroundColor(getResources().getColor(R.color.transparent));
                curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                layViewBackgroundException.printStackTrace();
            }
        } catch (Throwable revealBoostBudgetException) {
            Logger.error(logTag, revealBoostBudgetException);
            animating = false;
            try {
                curView.setVisibility(View.GONE);
                layView.setBackgroundDrawable(null);
                curView.setBackgroundDrawable(null);
                if(layId==R.id.lay_main_custom) {
                    updateDotsVisibility();
                }
            } catch (Exception layViewBackgroundException) {
                Logger.error(logTag, layViewBackgroundException);
                layView.setBackgroundColor(getResources().getColor(R.color.transparent));
                curView.setBackgroundColor(getResources().getColor(R.color.transparent));
                layViewBackgroundException.printStackTrace();
            }
        }
    }

    /**
     * Cancels and resets on the handler's thread. Cancelling the TimerTask stops future ticks, but
     * tick messages already in the handler's queue are still delivered first.
     */
    public final void cancelTimerTask() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null when no timer task has been created.
                if (EasyTouchService.this.timerTask != null) {
                    EasyTouchService.this.timerTask.cancel();
                }

                // The reset runs whether or not a timer task existed.
                EasyTouchService.this.resetPanelItem((View) null);
            }
        }, 0L);
    }
}
