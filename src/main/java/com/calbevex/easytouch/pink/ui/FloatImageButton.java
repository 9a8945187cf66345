package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.simpletools.common.log.Logger;

/**
 * The floating assistive button. It lives in its own window, added by its owner (the service or
 * the guide) with TOP|LEFT gravity; the window is the button plus a red point edge on each side,
 * so the message point can stand out of the button. The button turns touches into one, two or
 * three taps and a long press for its listeners, and can be dragged; on release it docks to the
 * nearest screen edge unless the "position anywhere" option is on, and its place is saved.
 */
public class FloatImageButton extends FrameLayout {

    public static final String TAG = "FloatImageButton";

    /** Called on every touch down. */
    public interface ShowListener {
        void onShow();
    }

    /** Called for a single tap, once no second tap followed. */
    public interface HideListener {
        void onHide();
    }

    /** Called for a long press. */
    public interface ClickListener {
        void onClick();
    }

    /** Called for a double tap. */
    public interface DismissListener {
        void onDismiss();
    }

    public interface OnThreeTapListener {
        void onThreeTap();
    }

    public Context context;
    public WindowManager windowManager;
    public int screenWidth;
    public int screenHeight;
    /** Distance kept between a docked button and the screen edge. */
    public int edgeMargin;
    /** True when the button may stay wherever it is dropped. */
    public boolean freeMove;
    /** Screen position of the button, taken before a rotation. */
    public int lastX;
    public int lastY;
    /** Moves the window to (arg1, arg2). */
    public Handler moveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            moveTo(msg.arg1, msg.arg2);
        }
    };

    private ImageView buttonView;
    private ImageView messageView;
    private int redPointOutEdgeSize;
    private int statusBarHeight;
    private int orientation;
    private boolean validTouch = true;

    private ShowListener touchEventListener;
    private HideListener singleTapListener;
    private ClickListener longPressListener;
    private DismissListener doubleTapListener;
    private OnThreeTapListener threeTapListener;

    private final Handler gestureHandler = new Handler();
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private int downParamX;
    private int downParamY;
    private boolean dragging;
    private boolean longPressed;
    private int tapCount;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            tapCount = 0;
            gestureHandler.removeCallbacks(tapRunnable);
            if (longPressListener != null) {
                longPressListener.onClick();
            }
        }
    };

    private final Runnable tapRunnable = new Runnable() {
        @Override
        public void run() {
            int taps = tapCount;
            tapCount = 0;
            dispatchTaps(taps);
        }
    };

    public FloatImageButton(Context context, WindowManager windowManager) {
        super(context);
        this.context = context;
        this.windowManager = windowManager;
        Resources res = context.getResources();
        redPointOutEdgeSize = res.getDimensionPixelSize(R.dimen.float_button_red_point_edge);
        edgeMargin = res.getDimensionPixelSize(R.dimen.float_button_edge_margin);
        int statusBarId = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = statusBarId > 0 ? res.getDimensionPixelSize(statusBarId) : 0;
        orientation = res.getConfiguration().orientation;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        freeMove = AssistiveTouchLogic.isOptionalPosition();
        readScreenSize();

        buttonView = new ImageView(context);
        // Mutated so that the alpha set on this button does not reach other users of the drawable.
        Drawable background = res.getDrawable(R.drawable.selector_btn_assistive).mutate();
        buttonView.setBackgroundDrawable(background);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        buttonParams.setMargins(redPointOutEdgeSize, redPointOutEdgeSize, redPointOutEdgeSize, redPointOutEdgeSize);
        addView(buttonView, buttonParams);

        messageView = new ImageView(context);
        messageView.setImageResource(R.drawable.ic_float_red_point);
        LayoutParams pointParams = new LayoutParams(redPointOutEdgeSize * 3, redPointOutEdgeSize * 3,
                Gravity.TOP | Gravity.RIGHT);
        addView(messageView, pointParams);
        messageView.setVisibility(GONE);
    }

    private void readScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public void setOnTouchEventListener(ShowListener listener) {
        touchEventListener = listener;
    }

    public void setOnSingleTapConfirmedListener(HideListener listener) {
        singleTapListener = listener;
    }

    public void setOnLongPressedListener(ClickListener listener) {
        longPressListener = listener;
    }

    public void setOnDoubleTapListener(DismissListener listener) {
        doubleTapListener = listener;
    }

    public void setOnThreeTapListener(OnThreeTapListener listener) {
        threeTapListener = listener;
    }

    /** The view that shows the button image; its background takes the theme and the alpha. */
    public ImageView getFloatButton() {
        return buttonView;
    }

    /** Shows or hides the red point that tells of an unread message. */
    public void setMessageImageVisible(boolean visible) {
        messageView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** With false, touches are swallowed and reach no listener and no drag. */
    public void setValidtouch(boolean valid) {
        validTouch = valid;
    }

    public int getRedPointOutEdgeSize() {
        return redPointOutEdgeSize;
    }

    public int getPadding() {
        return edgeMargin;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** True when the button sits on the left half of the screen. */
    public boolean getDockSide() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        return params.x + params.width / 2 < screenWidth / 2;
    }

    /**
     * How far the button must move along x to stand whole on screen, edge margin included:
     * positive to the right, negative to the left, 0 when it already does.
     */
    public int getNeedMoveValue() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        if (params.x < edgeMargin) {
            return edgeMargin - params.x;
        }
        int maxX = screenWidth - params.width - edgeMargin;
        if (params.x > maxX) {
            return maxX - params.x;
        }
        return 0;
    }

    /** Moves the button's window to (x, y); a window that is gone is only logged. */
    public void moveTo(int x, int y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        if (params == null) {
            return;
        }
        params.x = x;
        params.y = y;
        try {
            windowManager.updateViewLayout(this, params);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Tells the service where the button now stands; it keeps the place for the next start. */
    public void savePosition(int x, int y) {
        Intent intent = new Intent(EasyTouchService.ACTION_BUTTON_LOCATION);
        intent.putExtra("location_x", x);
        intent.putExtra("location_y", y);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!validTouch) {
            return true;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                readScreenSize();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downParamX = params.x;
                downParamY = params.y;
                dragging = false;
                longPressed = false;
                gestureHandler.removeCallbacks(tapRunnable);
                gestureHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                if (touchEventListener != null) {
                    touchEventListener.onShow();
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                if (!dragging && !longPressed && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                    tapCount = 0;
                    gestureHandler.removeCallbacks(longPressRunnable);
                }
                if (dragging) {
                    int maxX = screenWidth - params.width;
                    int maxY = screenHeight - params.height - statusBarHeight;
                    moveTo(clamp(downParamX + dx, 0, maxX), clamp(downParamY + dy, 0, maxY));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                gestureHandler.removeCallbacks(longPressRunnable);
                if (dragging) {
                    dragging = false;
                    onDragEnd(params);
                } else if (!longPressed) {
                    tapCount++;
                    if (tapCount >= 3 || (tapCount == 2 && threeTapListener == null)) {
                        gestureHandler.removeCallbacks(tapRunnable);
                        tapRunnable.run();
                    } else {
                        gestureHandler.removeCallbacks(tapRunnable);
                        gestureHandler.postDelayed(tapRunnable, ViewConfiguration.getDoubleTapTimeout());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                gestureHandler.removeCallbacks(longPressRunnable);
                if (dragging) {
                    dragging = false;
                    onDragEnd(params);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void dispatchTaps(int taps) {
        if (taps == 1) {
            if (singleTapListener != null) {
                singleTapListener.onHide();
            }
        } else if (taps == 2) {
            if (doubleTapListener != null) {
                doubleTapListener.onDismiss();
            }
        } else if (taps >= 3) {
            if (threeTapListener != null) {
                threeTapListener.onThreeTap();
            }
        }
    }

    /** Docks the dropped button to the nearest edge unless it may stay anywhere, then saves it. */
    private void onDragEnd(WindowManager.LayoutParams params) {
        freeMove = AssistiveTouchLogic.isOptionalPosition();
        int x = params.x;
        int y = params.y;
        if (!freeMove) {
            int maxX = screenWidth - params.width - edgeMargin;
            int maxY = screenHeight - params.height - statusBarHeight - edgeMargin;
            int toLeft = x;
            int toRight = screenWidth - params.width - x;
            int toTop = y;
            int toBottom = screenHeight - statusBarHeight - params.height - y;
            int nearest = Math.min(Math.min(toLeft, toRight), Math.min(toTop, toBottom));
            if (nearest == toLeft) {
                x = edgeMargin;
            } else if (nearest == toRight) {
                x = maxX;
            } else if (nearest == toTop) {
                y = edgeMargin;
            } else {
                y = maxY;
            }
            x = clamp(x, edgeMargin, maxX);
            y = clamp(y, edgeMargin, maxY);
            slideTo(params.x, params.y, x, y);
        }
        savePosition(x, y);
    }

    /** Slides the window to its docked place in a few steps sent through moveHandler. */
    private void slideTo(int fromX, int fromY, int toX, int toY) {
        final int steps = 6;
        for (int i = 1; i <= steps; i++) {
            Message message = moveHandler.obtainMessage();
            message.arg1 = fromX + (toX - fromX) * i / steps;
            message.arg2 = fromY + (toY - fromY) * i / steps;
            moveHandler.sendMessageDelayed(message, i * 16L);
        }
    }

    private static int clamp(int value, int min, int max) {
        if (value > max) {
            value = max;
        }
        return value < min ? min : value;
    }

    @Override
    protected void onDetachedFromWindow() {
        gestureHandler.removeCallbacksAndMessages(null);
        moveHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
