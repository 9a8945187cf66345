/*
 * Shows a short message after a clean, optionally with an ad panel, as a system-level overlay
 * window. The constructor inflates the layout, hides the ad panel and loads the fade-in. Callers
 * then set message and hasAd before the first show(), because onCreate reads both to fill the text
 * and choose ad visibility. onCreate sets the window type, a 286dp width and full height, and
 * places the card vertically once a layout pass gives its height. show() plays the fade-in when
 * animations are on and schedules an auto-dismiss after 3.3 seconds unless the ad panel is on
 * screen.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.simpletools.common.log.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * A dialog shown after a successful clean.
 * 
 */
public final class CleanSuccessDialog extends HomeKeyDialog implements View.OnClickListener {

    private static final String TAG6 = "CleanSuccessDialog";

    /**
     * Handler on the thread that builds the dialog; it runs the delayed auto-dismiss posted in
     * show().
     */
    private Handler handler = new Handler();

    private View rootView;
    /**
     * HTML text rendered into the message view in onCreate; it must be set before the first
     * show(), since later changes are not reapplied.
     */
    public String message;
    private TextView messageView;
    // Ad
    private View adLayout;// the container of ad views
    private TextView adTitle;
    private TextView installText;
    private ImageView adIcon;
    private ImageView adCover;
    private ImageView closeButton;// close button of Ad
    private ProgressBar progressBar;

    /**
     * Read in onCreate to decide whether the ad panel and close button are visible, and to gate
     * the open and close analytics events.
     */
    public boolean hasAd = false;
    public boolean reported = true;
	private Context context;
	private View contentView;
	private Animation fadeIn;
	/**
	 * Pixel size of R.dimen.size_project_width, used when centring the card vertically.
	 */
	private int itemWidth;
	/**
	 * Lower bound in pixels for the computed top margin.
	 */
	private int minTopMargin = 20;

    public CleanSuccessDialog(Context context) {
        super(context, R.style.NoDimDialog);
        hasAd = false;
        this.context = context;
        contentView = View.inflate(getContext(), R.layout.layout_cleansuccess,
                null);
		rootView = contentView.findViewById(R.id.rootview);
		adLayout = contentView.findViewById(R.id.rl_ad_view);
        adIcon = (ImageView) contentView.findViewById(R.id.iv_ad_icon);
        adCover = (ImageView) contentView.findViewById(R.id.iv_ad_cover);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
        adTitle = (TextView) contentView.findViewById(R.id.tv_ad_title);
        installText = (TextView) contentView.findViewById(R.id.tv_toinstall);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        closeButton.setOnClickListener(this);
        // The ad panel starts hidden; onCreate shows it again only when hasAd is true.
        adLayout.setVisibility(View.GONE);
        fadeIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.clean_success_fade_in);// load animation effect;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the windowType
        Window window = this.getWindow();
        AssistiveTouchLogic.getInstance();
        getContext();
        // The window type depends on whether the overlay should also appear when the screen is
        // off; both are system overlay types, so the dialog can show without an activity.
        if (AssistiveTouchLogic.isShowWhenScreenOff()) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // dialog width, height
        setContentView(contentView);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is fixed at 286dp in pixels and height fills the screen, so the card's top margin
        // alone places it vertically; windowAnimations 0 removes the window's own transition and
        // leaves only the fade-in from show().
        layoutParams.width = DensityUtils.dip2px(getContext(), 286.0f);
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = 0;
        itemWidth = context.getResources().getDimensionPixelSize(
				R.dimen.size_project_width);
        // The card's height is known only after layout, so the margin is computed in a one-shot
        // global layout listener that removes itself first to avoid recomputing on every pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				rootView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				int[] sreenSize = DisplayUtils.getScreenSize(context);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView
						.getLayoutParams();
				// Example: screen height 1920, itemWidth 300, card height 400 and 1dp = 3px give
				// (1920-300)/2 - 400 + 3 = 413; on a short screen a negative or small result is
				// raised to minTopMargin.
				layoutParams.topMargin = (sreenSize[1] - itemWidth) / 2
						- rootView.getHeight()
						+ DensityUtils.dip2px(context, 1.0f);
				if (layoutParams.topMargin <minTopMargin ) {
					layoutParams.topMargin = minTopMargin;
				}
				rootView.setLayoutParams(layoutParams);
			}
		});
        // Applies the width, height and animation values set above; the layout listener runs later
        // and changes only the card's own layout params.
        getWindow().setAttributes(layoutParams);

        setCanceledOnTouchOutside(true);
        try {
            messageView = (TextView)contentView.findViewById(R.id.message);
            // Any exception while converting or setting the text is logged, and the dialog still
            // opens.
            messageView.setText(Html.fromHtml(message));
        } catch (Exception e) {
            Logger.error(TAG6, e);
            e.printStackTrace();
        }
        if (hasAd) {
            closeButton.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        }

        // Records an ad open event each time the dialog is created with an ad.
        if (hasAd) {
            // 发送数据统计广告出现
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "open");
            MobclickAgent.onEvent(getContext(), "apprecommend_clean", map);
        }
        reported = true;
        // 添加消失回调以发送广告关闭数据统计
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Sends the matching ad close event when the dialog goes away after showing an ad.
                if (reported && hasAd) {
                    // 发送数据统计广告关闭
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "close");
                    MobclickAgent.onEvent(getContext(), "apprecommend_clean", map);
                }
            }
        });
        // Tracked on every creation, with or without an ad.
        AnalyticsTracker.trackEvent("mainpanel", "click", "apprecommend_clean");
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final void show() {
        super.show();
        // Load animation
        AssistiveTouchLogic.getInstance();
        // The fade-in runs on the card only when the global animation setting is on.
        if (AssistiveTouchLogic.isAnimOpen()) {
			rootView.startAnimation(fadeIn);
        }
        // auto dismiss clean success dialog while no adLayout
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CleanSuccessDialog.this.isShowing() && !adLayout.isShown()) {
                    CleanSuccessDialog.this.dismiss();
                }
            }
        }, 3300);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        // Only the ad close button is wired to this listener.
        case R.id.iv_close:
            if (isShowing()) {
                dismiss();
            }
            break;
        }
    }
}
