package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

/**
 * Tip laid over the open panel for new users: a bubble says that a long press on the panel edits
 * it, and a hand points at the panel. A tap anywhere closes it, and so does the end of its show
 * time. It counts its showings in "selected_second_panel_v450"; the service shows it while that
 * count is below 3 and sets 3 once the user has edited the panel.
 */
public final class LongPressPanelDialog extends HomeKeyDialog {

    private static final long SHOW_TIME = 6000L;

    /** Top-left corner of the panel on screen. */
    public int anchorX;
    public int anchorY;
    public int orientation;
    /** Width of the panel, which the bubble spans. */
    public int contentWidth;
    public TextView picView;
    public ImageView iconView;
    public View buttonView;

    private final Handler handler;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public LongPressPanelDialog(Handler handler, Context context, int x, int y) {
        super(context, R.style.TransparentFullDialog);
        this.handler = handler;
        anchorX = x;
        anchorY = y;
        orientation = context.getResources().getConfiguration().orientation;
        contentWidth = context.getResources().getDimensionPixelSize(R.dimen.size_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_long_press_panel);
        setCanceledOnTouchOutside(true);

        View rootView = findViewById(R.id.rl_long_press_root);
        picView = (TextView) findViewById(R.id.tv_long_press_tip);
        iconView = (ImageView) findViewById(R.id.iv_long_press_hand);
        buttonView = findViewById(R.id.v_long_press_panel);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        rootView.setOnClickListener(closeListener);
        buttonView.setOnClickListener(closeListener);

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonView.getLayoutParams();
        buttonParams.width = contentWidth;
        buttonParams.height = contentWidth;
        buttonParams.leftMargin = anchorX;
        buttonParams.topMargin = anchorY;
        buttonView.setLayoutParams(buttonParams);
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        iconParams.leftMargin = anchorX;
        iconView.setLayoutParams(iconParams);
        // The bubble's height is known after layout; it is then placed against the panel.
        picView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                picView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                placeBubble();
            }
        });
    }

    /** Above the panel in portrait, its tail on the panel's top; over the panel's top in landscape. */
    private void placeBubble() {
        RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) picView.getLayoutParams();
        picParams.width = contentWidth + DensityUtils.dip2px(getContext(), 7.0F);
        picParams.leftMargin = anchorX - DensityUtils.dip2px(getContext(), 3.5F);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            picParams.topMargin = anchorY - picView.getHeight() + DensityUtils.dip2px(getContext(), 34.0F);
        } else {
            picParams.topMargin = anchorY - DensityUtils.dip2px(getContext(), 14.0F);
        }
        picView.setLayoutParams(picParams);
    }

    @Override
    public void show() {
        super.show();
        PreferenceHelper.putInt("selected_second_panel_v450",
                PreferenceHelper.getInt("selected_second_panel_v450", 0) + 1);
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, SHOW_TIME);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        super.dismiss();
    }
}
