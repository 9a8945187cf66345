package com.calbevex.easytouch;

import android.animation.Animator;
import android.app.Service;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AnimationHelper;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.db.model.AppIconLoader;
import com.calbevex.easytouch.pink.helper.LocationLogic;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.easytouch.pink.ui.FloatImageButton;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * Service that keeps a floating button on screen and swaps it for a panel window. showPanel()
 * places and reveals the panel; hidePanel() collapses it back into the button and recreates the
 * button.
 */
public class EasyTouchService extends Service implements
        SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {

    static final String logTag;
    private static final int MSG_UPDATE_TIME = 10;
    static final int MSG_UPDATE_COMMUNICATION = 15;
    private static final int MSG_FAVOR_NOTIFICATION = 16;
    /**
     * Sent once a start or end GIF should be finished: arg1 is 1 after the opening GIF and 2 after
     * the closing one, which also carries the original animate flag in obj.
     */
    private static final int MSG_SHOW_IMAGE = 107;

    public static final String ACTION_FOREGROUND_NOTIFICATION;
    public static final String settingsAction;


    ViewGroup panelRoot;
    public View panelView, panelView2;
    public ViewPager panelPager;
    public MainPanelAdapter panelAdapter;
    private GifMovieView gifView;
    public FloatImageButton floatButton;
    /**
     * offsetX and offsetY are subtracted from screen coordinates to get panel layout coordinates,
     * and added back when a dialog is placed in screen space.
     */
    int offsetY;
    int offsetX;

    /**
     * Margin, in pixels, kept between a smart-placed panel and the screen edges.
     */
    public int displayFlag;

    int currentPanelId;
    private TickTask timerTask;

    boolean accelerating;

    private AbsoluteLayout.LayoutParams overlayParams;
    private int savedOrientation;

    private boolean gifPlaying;

    private boolean favorPending;
    public Handler handler;


    public HashMap<Integer, ArrayList<PanelItem>> panelItems = new HashMap<>();
    AppConfig communicationPanel;


    public static List<EasyTouchMessage> messages;
    public static int selectedIndex;
    RelativeLayout searchBgLayout;
    RelativeLayout searchPanelLayout;


    public static boolean isLeftHanded;
    private LocationLogic callHelper;
    public boolean isCleaning;

    boolean animating = false;

    LongPressPanelDialog dialog;

    boolean isBlocked;


    /**
     * Runs on the timer thread, so it only posts MSG_UPDATE_TIME and leaves the work to the
     * handler's thread. The handler must be set before this task is scheduled.
     */
    public final class TickTask extends TimerTask {

        @Override
        public final void run() {
            Message message = new Message();
            message.what = MSG_UPDATE_TIME;
            handler.sendMessage(message);
        }
    }

    public final void showPanel(int panelId) {

        // The badge is cleared even when the call returns early because an animation is running.
        if (floatButton != null){
            floatButton.setMessageImageVisible(false);
        }

        if (animating) {
            return;
        }
        switch (panelId) {

            case R.id.lay_main_custom:
                ArrayList<PanelItem> panelItems1 = panelItems
                        .get(R.id.lay_main_custom);
                if (panelItems1 != null) {
                    // Stops at the first matching action, so the weather refresh runs at most once
                    // per open.
                    for (PanelItem item : panelItems1) {
                        QuickAction quickAction = (QuickAction) item.view.getTag();
                        if (quickAction.position == 19) {
                            callHelper.refreshWeather(isLeftHanded, 0);
                            break;
                        }
                    }
                }
                break;

        }

        // The contact panel is not set up yet: the button is hidden and a setup activity is
        // launched. The method still goes on to lay out the panel.
        if(handler.hasMessages(MSG_UPDATE_COMMUNICATION) && panelPager.getAdapter() == null){
            getApplicationContext();
            if(!PreferenceHelper.getBoolean("isHaveInitContactPanel", false)){
                hideFloatButton();
                PanelInitBlankActivity.launch(getApplicationContext());
                AppIconLoader.preload(getApplicationContext());

            }
        }





        int gifTimes = PreferenceHelper.getInt("PlayGifTime", 0);
        int width = 0;
        boolean showSearchView;
        int gifHeight = getResources().getDimensionPixelSize(R.dimen.size_playgif_height);
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
        int[] screenSize = DisplayUtils.getScreenSize(getApplicationContext());
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
        width = layoutParams.width;
        int contentWH = getResources().getDimensionPixelSize(R.dimen.size_dialog);
        int y;
        boolean smartDisplacement = false;
        if (floatButton != null) {
            AssistiveTouchLogic.getInstance();
            getApplicationContext();
            smartDisplacement = AssistiveTouchLogic.isSmartDisplacement();
        }
        if (smartDisplacement) {

            WindowManager.LayoutParams overLay = (WindowManager.LayoutParams) floatButton.getLayoutParams();

            int touchX = overLay.x;
            int touchY = overLay.y;

            new StringBuilder("touchX:").append(touchX).append(" touchY:").append(touchY);

            // Clamping to [0, screen size] keeps a button dragged partly off screen from pushing
            // the panel further out.
            if (touchX < 0) {
                touchX = 0;
            } else if (touchX >= screenSize[0]) {
                touchX = screenSize[0];
            }
            if (touchY < 0) {
                touchY = 0;
            } else if (touchY >= screenSize[1]) {
                touchY = screenSize[1];
            }
            int x = touchX + overLay.width / 2;
            y = touchY + overLay.height / 2;

            // Center the panel on the float button, then keep it inside the screen
            x = x - contentWH / 2 - offsetX;
            y = y - contentWH / 2 - offsetY;

            if (x - displayFlag < 0 - offsetX) {
                x = 0 + displayFlag - offsetX;
            }
            if (x + contentWH + displayFlag >= screenSize[0]) {
                x = screenSize[0] - contentWH - displayFlag - offsetX;
            }

            if (y - displayFlag < 0 - offsetY) {
                y = 0 + displayFlag - offsetY;
            }
            // The bottom bound also subtracts the status bar, because the panel cannot use that
            // strip.
            if (y + contentWH + displayFlag >= screenSize[1] - statusBarHeight) {
                y = screenSize[1] - contentWH - statusBarHeight - displayFlag - offsetY;
            }

            layoutParams.x = x;
            layoutParams.y = y;

        } else {
            // Centers the panel using its width on both axes, so the panel is treated as square.
            // On 1080x1920 with width 600 this gives (240, 660).
            int x = (screenSize[0] - width) / 2;
            y = (screenSize[1] - width) / 2;
            layoutParams.x = x;
            layoutParams.y = y;
        }
        int searchHeight = getResources().getDimensionPixelSize(R.dimen.size_search_height);
        boolean searchHasShown = PreferenceHelper.getBoolean("searchHaveShown", false);
        boolean showGif = false;
        int padding = getResources().getDimensionPixelSize(R.dimen.size_search_padding_top_side);
        if (gifTimes > 0) {
            showGif = true;
        }
        if (searchHasShown) {
            // The strip above the panel needs searchHeight - padding, plus gifHeight if a GIF play
            // is still owed. With 120, 20 and 200 that is 300. If y=150, there is no room above,
            // so the panel moves down to y=300 when the screen allows it.
            int stateHeight = searchHeight - padding;
            if (gifTimes > 0) {
                stateHeight += gifHeight;
            }
            if (y - stateHeight >= 0) {
                showSearchView = true;
                layoutParams.y = y;
            } else if (gifTimes > 0 && screenSize[1] - contentWH > stateHeight) {
                showSearchView = true;
                layoutParams.y = stateHeight;
                showGif = true;
            } else if (screenSize[1] - contentWH > searchHeight - padding) {
                showSearchView = true;
                layoutParams.y = searchHeight - padding;
                showGif = false;
            } else {
                showSearchView = false;
                showGif = false;
            }


        } else {
            showSearchView = false;
        }
        AssistiveTouchLogic.getInstance();
        getApplicationContext();
        if (AssistiveTouchLogic.isSmartDisplacement()) {
            // The smart-placed position and the orientation it was computed for are stored
            // together.
            if(overlayParams == null){
                overlayParams = new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.x, layoutParams.y);
            }else{
                overlayParams.x = layoutParams.x;
                overlayParams.y = layoutParams.y;
            }
            savedOrientation = getResources().getConfiguration().orientation;
        }
        panelView.setLayoutParams(layoutParams);
        boolean contentViewShown;
        // The search background also serves as the bar for edit, delete, cleaning and non-empty
        // favor states, not only for search.
        if (((showSearchView || hasVisibleDeleteButton() || panelAdapter.editMode || hasVisibleSettingDelete() || isCleaning || (currentPanelId == R.id.lay_favor && hasFavorItems())))) {
            updateSearchPosition(searchBgLayout);
            searchBgLayout.setVisibility(View.VISIBLE);
            Drawable drawable = searchPanelLayout.getBackground();
            getApplicationContext();
            drawable.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
            searchPanelLayout.invalidate();
            contentViewShown = true;

        } else {
            contentViewShown = false;
            searchBgLayout.setVisibility(View.GONE);
        }
        // The opening GIF marks favorPending, so the next hidePanel() first plays the closing GIF.
        if (placeGifView(showGif, contentViewShown)) {
            setGifSource(PreferenceHelper.getString("startGifPath", ""), 1);
            favorPending = true;

            int gifMills = 100;
            if (gifView != null) {
                if (gifView.getMovie() != null) {
                    // The message fires 50 ms before the GIF ends. It falls back to 100 ms when
                    // there is no movie or the duration is 50 ms or less.
                    gifMills = gifView.getMovie().duration() - 50;
                }
                handler.removeMessages(MSG_SHOW_IMAGE);
                Message message = Message.obtain();
                message.what = MSG_SHOW_IMAGE;
                message.arg1 = 1;
                handler.sendMessageDelayed(message, gifMills > 0 ? gifMills : 100);
            }
            // One play is used up even when no GIF view exists, and the stored count never goes
            // below 0.
            gifTimes--;
            PreferenceHelper.putInt("PlayGifTime", gifTimes > 0 ? gifTimes : 0);
        }
        panelView.setLayoutParams(layoutParams);

        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A tap on the panel background first closes an open sub-panel. It hides the whole
                // panel only when nothing was open.
                if (accelerating) return;
                if (!closeOpenPanel()) {
                    hidePanel(true);
                }
            }
        });

        hideFloatButton();

        panelRoot.setVisibility(View.VISIBLE);


        int position = panelPager.getCurrentItem();

        // A jump lands on index pageCount + k, so page k stays visible and there is room to swipe
        // both ways. setPage(..., false) jumps without scrolling.
        int mid = MainPanelAdapter.pageCount * 2;


        // Near either end of the looping pager: jump back to the middle copy of the pages
        if ((position > mid - 30 && position < mid) || (position < 30 && position >= 0)) {

            boolean evenPos = panelPager.getCurrentItem() % 2 == 0;

            int pos3 = panelPager.getCurrentItem() % 3;
            panelAdapter.refreshPanelFlags();
            int count = panelAdapter.countVisiblePanels();


            // With two panels the kind comes from index parity. If it is kind 0 and neither panel
            // is empty, the page is left unchanged.
            if (count == 2) {
                int selection = panelAdapter.resolveKindAt(null, evenPos ? 0 : 1);
                if (selection == 2) {
                    panelPager.setPage(0 + MainPanelAdapter.pageCount, false);
                } else if (selection != 0) {
                    panelPager.setPage(1 + MainPanelAdapter.pageCount, false);
                } else {
                    if (panelAdapter.panel2Empty) {
                        panelPager.setPage(0 + MainPanelAdapter.pageCount, false);
                    } else if (panelAdapter.panel1Empty) {
                        panelPager.setPage(1 + MainPanelAdapter.pageCount, false);
                    }
                }

            } else if (count == 3) {
                // With three panels the kind comes from the index modulo 3.
                int selection = panelAdapter.resolveThreePanelKindAt(null, pos3);
                if (selection == 2) {
                    panelPager.setPage(2 + MainPanelAdapter.pageCount, false);
                } else if (selection == 0) {
                    panelPager.setPage(0 + MainPanelAdapter.pageCount, false);
                } else {
                    panelPager.setPage(1 + MainPanelAdapter.pageCount, false);
                }

            }
        }
        Drawable drawable = panelView2.getBackground();
        getApplicationContext();
        drawable.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
        panelView2.invalidate();
        if (panelId == R.id.lay_main_custom) {
            panelPager.setVisibility(View.VISIBLE);
        }
        if (panelId == R.id.lay_main_custom) {
            resetSavedIndices();
        }

        closeAndShowPanel(0, panelId, false);
        if (panelId == R.id.lay_main_custom) {
            AssistiveTouchLogic.getInstance();
            getApplicationContext();
            boolean animOpen = AssistiveTouchLogic.isAnimOpen();
            if (floatButton != null) {
                WindowManager.LayoutParams overlayParams = (WindowManager.LayoutParams) floatButton.getLayoutParams();
                int mFloatX = overlayParams.x;
                int mFloatY = overlayParams.y;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animOpen) {
                    AbsoluteLayout.LayoutParams params1 = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
                    // When the search bar is shown, the whole root is revealed, so the bar and the
                    // panel open as one circle.
                    if(searchBgLayout.isShown()){
                        panelRoot.setVisibility(View.VISIBLE);
                    }else{
                        panelView.setVisibility(View.VISIBLE);

                    }
                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) searchBgLayout.getLayoutParams();
                    // Reveal from the float button's center
                    int startX = mFloatX - params1.x + overlayParams.width / 2;
                    if (startX < 0) {
                        startX = 0;
                    } else if (startX > params1.width) {
                        startX = params1.width;
                    }
                    int startY = mFloatY - (searchBgLayout.isShown() ? params.y : params1.y) + overlayParams.height / 2;
                    if (startY < 0) {
                        startY = 0;
                    } else if (startY > params1.height + (searchBgLayout.isShown() ? params.height : 0)) {
                        startY = params1.height + (searchBgLayout.isShown() ? params.height : 0);
                    }

                    // The end radius reaches the farthest corner from the start point. For a
                    // 600x600 panel and a start point of (100, 50), wX=500 and wH=550, so the
                    // radius is about 743.
                    int wX = Math.max(Math.abs(panelView.getWidth() - startX), startX);
                    int wH = Math.max(Math.abs(panelView.getHeight() + (searchBgLayout.isShown()?searchBgLayout.getHeight():0) -startY), startY);
                    double radius = Math.hypot(wX, wH);
                    try {
                        // The circle starts at half the button's diagonal, so it appears to grow
                        // out of the button.
                        Animator animator = ViewAnimationUtils.createCircularReveal(searchBgLayout.isShown()?panelRoot:panelView, startX +(searchBgLayout.isShown() ? params.x : 0), startY +(searchBgLayout.isShown()?params.y:0), (float) Math.hypot(floatButton.getWidth() / 2, floatButton.getHeight() / 2), (float) radius);
                        animator.addListener(new ShowRevealEndListener(this));
                        animator.setInterpolator(new DecelerateInterpolator(4.0f));
                        animator.setDuration(400);
                        animator.start();

                    } catch (Exception e) {
                        Logger.logError(logTag, e);
                        if (!animating) {

                            // Only one long-press dialog exists at a time. It is placed at the
                            // panel's screen position, so the offsets are added back.
                            if (isBlocked && PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
                                AbsoluteLayout.LayoutParams panelREParams = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                dialog = new LongPressPanelDialog(handler, getApplicationContext(), panelREParams.x + offsetX, panelREParams.y + offsetY);
                                dialog.show();
                            } else {
                                isBlocked = false;
                            }
                        }
                        e.printStackTrace();
                    } catch (Throwable th) {
                        Logger.logError(logTag, th);
                        if (!animating) {

                            if (isBlocked && PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
                                AbsoluteLayout.LayoutParams panelREParams = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                dialog = new LongPressPanelDialog(handler, getApplicationContext(), panelREParams.x + offsetX, panelREParams.y + offsetY);
                                dialog.show();
                            } else {
                                isBlocked = false;
                            }
                        }
                        th.printStackTrace();
                    }
                } else if (animOpen) {
                    AbsoluteLayout.LayoutParams params2 = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
                    // Below Lollipop the panel and the search bar each slide in from the button's
                    // position.
                    int toX = mFloatX - params2.x;
                    int toY = mFloatY - params2.y;
                    AnimationHelper.animateTo(panelView, toX, toY, new PanelMoveEndListener(this));
                    if (searchBgLayout.isShown()) {
                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) searchBgLayout.getLayoutParams();
                        toX = mFloatX - params.x;
                        toY = mFloatY - params.y;
                        AnimationHelper.animateTo(searchBgLayout, toX, toY, null);
                    }
                } else if (!animating) {

                    if (isBlocked && PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
                        AbsoluteLayout.LayoutParams panelREParams = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = new LongPressPanelDialog(handler, getApplicationContext(), panelREParams.x + offsetX, panelREParams.y + offsetY);
                        dialog.show();
                    } else {
                        isBlocked = false;
                    }
                }
            }
        }

        com.c.a.b_2.b(getApplicationContext());

        AnalyticsTracker.trackScreenView("mainpanel");
        // Rescheduled on every open, so only one favor notification is ever pending, 30 s after
        // the latest open.
        handler.removeMessages(MSG_FAVOR_NOTIFICATION);
        handler.sendEmptyMessageDelayed(MSG_FAVOR_NOTIFICATION, 30000L);
    }

    public final void hidePanel(boolean animate) {
        AssistiveTouchLogic.getInstance();
        getApplicationContext();
        boolean animRes = AssistiveTouchLogic.isAnimOpen();
        // With animate, the animation follows the user setting unless the panel is not on screen.
        // Without animate, it never animates.
        gifPlaying = false;
        if (animate) {
            if (panelView != null && !panelView.isShown()) {
                animRes = false;
            }
        } else if (!animate || !animRes) {
            animRes = false;
        } else {
            animRes = true;
        }
        // Hiding is refused while the long-press dialog is showing or an animation is in flight.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (animating) {
            return;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        handler.removeMessages(MSG_FAVOR_NOTIFICATION);
        // The closing GIF plays first, and the handler finishes the hide once MSG_SHOW_IMAGE
        // arrives. favorPending is cleared beforehand, so the recursive call below takes the plain
        // hide path and does not loop.
        if (favorPending) {
            favorPending = false;
            setGifSource(PreferenceHelper.getString("endGifPath", ""), 2);
            try {
                int delay = 100;
                if (gifView != null && gifView.getMovie() != null) {
                    delay = gifView.getMovie().duration() - 50;
                    handler.removeMessages(MSG_SHOW_IMAGE);
                    Message message = Message.obtain();
                    message.what = MSG_SHOW_IMAGE;
                    message.obj = animate;
                    message.arg1 = 2;
                    handler.sendMessageDelayed(message, delay> 0? delay: 100);
                } else {
                    hidePanel(animRes);
                }
            } catch (Exception e) {
                Logger.logError(logTag,e);
                e.printStackTrace();
            }
        } else {
            if (animRes) {
                if (panelRoot != null) {
                    // When the current panel view or the button is missing, there is nothing to
                    // collapse into, so the panel is hidden at once.
                    if (panelRoot.findViewById(currentPanelId) == null || floatButton == null) {
                        panelRoot.setVisibility(View.GONE);

                        createFloatButton();
                    } else {
                        AbsoluteLayout.LayoutParams panelParas = (AbsoluteLayout.LayoutParams) panelView.getLayoutParams();

                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatButton.getLayoutParams();
                        int mFloatX = layoutParams.x;
                        int mFloatY = layoutParams.y;
                        int toX;
                        int toY;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) searchBgLayout.getLayoutParams();
                            // Collapse towards the float button's center
                            int startX = mFloatX - panelParas.x + layoutParams.width / 2;
                            if (startX < 0) {
                                startX = 0;
                            } else if (startX > panelParas.width) {
                                startX = panelParas.width;
                            }
                            int startY = mFloatY - (searchBgLayout.isShown() ? params.y : panelParas.y) + layoutParams.height / 2;
                            if (startY < 0) {
                                startY = 0;
                            } else if (startY > panelParas.height +(searchBgLayout.isShown()?params.height:0)) {
                                startY = panelParas.height + (searchBgLayout.isShown() ? params.height : 0);
                            }

                            int wX = Math.max(Math.abs(panelView.getWidth() - startX), startX);
                            int wH = Math.max(Math.abs(panelView.getHeight() + (searchBgLayout.isShown()?searchBgLayout.getHeight():0) -startY), startY);
                            double radius = Math.hypot(wX, wH);
                            try {
                                // This is the reverse of the reveal: it shrinks from the covering
                                // radius down to half the button's diagonal, faster and with
                                // acceleration.
                                Animator animator = ViewAnimationUtils.createCircularReveal(searchBgLayout.isShown()?panelRoot:panelView, startX +(searchBgLayout.isShown() ? params.x : 0), startY +(searchBgLayout.isShown()?params.y:0), (float) radius, (float) Math.hypot(layoutParams.width / 2, layoutParams.height / 2));
                                animator.addListener(new HideRevealEndListener(this));
                                animator.setInterpolator(new AccelerateInterpolator(2.0f));
                                animator.setDuration(230);
                                animator.start();
                            } catch (Exception e) {
                                // If the collapse fails, the panel is hidden at once and animating
                                // is reset, so later show or hide calls are not blocked.
                                panelRoot.findViewById(currentPanelId).setVisibility(View.GONE);
                                panelRoot.setVisibility(View.GONE);
                                animating = false;
                                createFloatButton();
                                e.printStackTrace();
                                Logger.logError(logTag, e);
                            } catch (Throwable th) {
                                panelRoot.findViewById(currentPanelId).setVisibility(View.GONE);
                                panelRoot.setVisibility(View.GONE);
                                animating = false;
                                createFloatButton();
                                th.printStackTrace();
                                Logger.logError(logTag, th);
                            }

                        } else {
                            // The pivot is the button's center relative to each view's own
                            // top-left, so the search bar gets its own pivot.
                            toX = mFloatX - panelView.getLeft() + layoutParams.width / 2;
                            toY = mFloatY - panelView.getTop() + layoutParams.height / 2;
                            new StringBuilder("pivotX:").append(toX).append("---").append(toY);
                            AnimationHelper.animatePivot(panelView, toX, toY, new HidePivotEndListener(this));
                            if (searchBgLayout.isShown()) {
                                toX = mFloatX - searchBgLayout.getLeft() + layoutParams.width / 2;
                                toY = mFloatY - searchBgLayout.getTop() + layoutParams.height / 2;

                                new StringBuilder("pivotX:").append(toX).append("---").append(toY);
                                AnimationHelper.animatePivot(searchBgLayout, toX, toY, new HideSearchPivotEndListener(this));
                            }
                        }
                    }
                }
            } else {
                if (panelRoot != null) {
                    // The root is hidden before the current panel, then the button is recreated.
                    panelRoot.setVisibility(View.GONE);

                    if (panelRoot.findViewById(currentPanelId) != null) {
                        panelRoot.findViewById(currentPanelId).setVisibility(View.GONE);
                    }
                }
                createFloatButton();
            }
            com.c.a.b_2.a(getApplicationContext());
        }
    }

}
