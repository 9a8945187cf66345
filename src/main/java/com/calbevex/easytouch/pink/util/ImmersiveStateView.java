/*
 * Detects hidden system bars and soft-keyboard changes with an invisible overlay window, and
 * reports them to the caller's Handler as messages with what 104. The constructor adds a
 * zero-width, full-height, untouchable window. Its height then shrinks or grows as the bars and
 * the keyboard come and go, and onSizeChanged classifies each change against the display height
 * and a 100 dp threshold. The system UI visibility listener reports the same events from the flag
 * side. The two paths coordinate through the public state fields, so a listener message can be
 * skipped or can replace a pending size message. onConfigurationChanged marks the next size change
 * so a large jump is not read as the keyboard.
 */
package com.calbevex.easytouch.pink.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 沉浸模式检测
 */
public final class ImmersiveStateView extends View {
    public static boolean sDebugEnabled = false;
    public static int sLastVisibility = 0;
    public static int sInstanceCount = 0;

    private Context context;
    /**
     * Display height in pixels, compared with the view's height. It is refreshed only when the
     * orientation changes.
     */
    private int screenHeight = 0;
    /**
     * Smallest height change, in pixels, that is treated as the keyboard opening or closing.
     */
    private int softKeyboardHeight = 0;
    /**
     * Starts at 0, so the first configuration change with a defined orientation refreshes
     * screenHeight.
     */
    private int orientation = 0;
    /**
     * Set by onConfigurationChanged and cleared at the end of every onSizeChanged, so it affects
     * only the next size change.
     */
    private boolean configChanged = false;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;

    public boolean systemBarsHidden = false;
    /**
     * The listener sets this true only when it reports the status bar hidden; while it is true,
     * onSizeChanged's small-change branch sends nothing.
     */
    public boolean fullScreenFromListener = true;
    public boolean isImmerseState = false;
    public boolean isEqualScreenHeight = false;
    public int lastMessageType = 0;//上次发送消息的类型 1有沉浸模式消息 2 有键盘消息
    private Handler handler;

    public ImmersiveStateView(final Context context, final Handler handler) {
        super(context);
        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        // Zero width keeps the window out of sight, while MATCH_PARENT height lets its height
        // follow the space left by the system bars and the keyboard.
        layoutParams.width = 0;
        layoutParams.x = 0;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // TYPE_PHONE is an overlay window type, so addView needs the draw-over-other-apps
        // permission; the flags keep the window from taking focus or touches.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager.addView(this, layoutParams);

        setScreenHeight(context);
        setSoftKeyboardHeight(context);

        this.handler = handler;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    fullScreenFromListener = false;
                    int type = visibility;

                    // Ignore a change to low profile alone.
                    if (type != View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                        Message message = Message.obtain();
                        message.what = 104;
                        message.arg1 = 2;
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
                            message.arg2 = 1;
                            systemBarsHidden = true;
                            fullScreenFromListener = true;
                        } else if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
                            // This state was already reported by onSizeChanged's equal-height
                            // branch, so the unsent message goes back to the pool.
                            if (isEqualScreenHeight) {
                                message.recycle();
                                return;
                            }
                            message.arg2 = 1;
                            systemBarsHidden = true;
                            fullScreenFromListener = true;
                        } else if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && isImmerseState) {
                            isImmerseState = false;
                            message.arg2 = 1;
                            systemBarsHidden = true;
                        } else {
                            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && isEqualScreenHeight) {
                                message.recycle();
                                return;
                            }
                            message.arg2 = 2;
                            systemBarsHidden = false;
                        }
                        // A pending size-based message is dropped so this newer listener message
                        // supersedes it; lastMessageType itself is left unchanged.
                        if (lastMessageType == 1) {
                            handler.removeMessages(104);
                        }
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    private void setScreenHeight(Context context) {
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    private void setSoftKeyboardHeight(Context context) {
        // 100 dp rounded to pixels: at density 2.625, 262.5 + 0.5 truncates to 263.
        softKeyboardHeight = (int) (100 * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Message message = Message.obtain();
        message.what = 104;
        lastMessageType = 0;
        // Example with screenHeight 1920: 1776 to 1920 takes the equal-height branch, while 1776
        // to 1000 with a 263 threshold differs by 776, counts as the keyboard showing, and is sent
        // as arg1 1, arg2 1.
        int differentY = Math.abs(h - oldh);
        boolean isShowKeyboard = differentY > softKeyboardHeight;

        isImmerseState = false;
        isEqualScreenHeight = false;
        if (h > screenHeight) {
            isImmerseState = true;
            isEqualScreenHeight = true;
        } else if (h == screenHeight) {
            message.arg1 = 2;
            isImmerseState = true;
            isEqualScreenHeight = true;
            fullScreenFromListener = false;
            // oldh is 0 on the first layout, so nothing is sent for the initial size.
            if (oldh != 0) {
                message.arg2 = 1;
                handler.sendMessage(message);
                lastMessageType = 1;
            } else {
                message.recycle();
            }
            systemBarsHidden = true;
        } else if (isShowKeyboard) {
            // After a configuration change a large jump comes from rotation rather than the
            // keyboard, so it is sent as a bars-shown message instead.
            if (!configChanged) {
                message.arg1 = 1;
                if (h >= oldh) {
                    message.arg2 = 2;
                } else {
                    message.arg2 = 1;
                }
                handler.sendMessage(message);
                lastMessageType = 2;
            } else if (h != screenHeight) {
                message.arg1 = 2;
                message.arg2 = 2;
                handler.sendMessage(message);
                lastMessageType = 1;
            } else {
                message.recycle();
            }
            systemBarsHidden = false;
        } else {
            // A change below the threshold that the listener has not reported as fullscreen is
            // sent as bars shown.
            if (!fullScreenFromListener) {
                message.arg1 = 2;
                if (oldh != 0) {
                    message.arg2 = 2;
                    handler.sendMessage(message);
                    lastMessageType = 1;
                } else {
                    message.recycle();
                }
                systemBarsHidden = false;
            }
        }
        configChanged = false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            // Screen height depends on the orientation.
            setScreenHeight(getContext());
            orientation = newConfig.orientation;
        }

        configChanged = true;
    }
}
