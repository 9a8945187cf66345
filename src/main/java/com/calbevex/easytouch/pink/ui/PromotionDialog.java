/*
 * Builds a floating promotion dialog from a MascotBean and acts on its buttons. onCreate picks a
 * system window type, then fills in the title, the text, an optional image and one button per
 * MascotButtonBean. Once layout finishes, it sizes the root view. Each button's click handler
 * branches on actionType. It may start a ClickReportThread, broadcast
 * EasyTouchService.ACTION_CLOSE_TOUCH, and launch an app, a URL, a store page, ClientMainActivity
 * or a named activity. MobclickAgent receives an impression event and confirm-click events.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.MascotBean;
import com.calbevex.easytouch.pink.bean.MascotButtonBean;
import com.calbevex.easytouch.pink.util.BitmapUtils;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.easytouch.ui350.ClientMainActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public final class PromotionDialog extends HomeKeyDialog {
	static final String TAG = "PromotionDialog";

	/**
	 * Assigned in onCreate from getContext(). ClickReportThread reads it directly, so it is null
	 * until the dialog has been created.
	 */
	Context context;
	private MascotBean promotion;

	private LinearLayout titleLayout;
	private LinearLayout textLayout;
	private LinearLayout imageLayout;
	private LinearLayout buttonLayout;
	private View rootView;

	public PromotionDialog(Context context, MascotBean promotion) {
		super(context, ResourceUtil.getIdentifier(context, "style", "MascotDialog"));
		this.promotion = promotion;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Models whose normalized name contains xt1079 always get TYPE_SYSTEM_ERROR. On other
		// models, TYPE_SYSTEM_ERROR is used only when AssistiveTouchLogic reports
		// show-when-screen-off; otherwise the type is TYPE_SYSTEM_ALERT.
		if (VendorUtils.getModelNormalized().contains("xt1079")) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		} else {
			AssistiveTouchLogic.getInstance();
			if (AssistiveTouchLogic.isShowWhenScreenOff()) {
				getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
			} else {
				getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
		}

		setContentView(R.layout.promotiondialog);
		setCanceledOnTouchOutside(false);

		context = getContext();
		titleLayout = (LinearLayout) findViewById(R.id.titlelayout);
		textLayout = (LinearLayout) findViewById(R.id.textlayout);
		imageLayout = (LinearLayout) findViewById(R.id.imagelayout);
		buttonLayout = (LinearLayout) findViewById(R.id.buttonlayout);
		rootView = findViewById(R.id.rootview);

		TextView title = new TextView(context);
		title.setTextSize(20);
		title.setTextColor(context.getResources().getColor(
				R.color.search_dialog_name_color));
		title.setText(promotion.title);
		titleLayout.addView(title);

		TextView text = new TextView(context);
		text.setTextSize(16);
		text.setTextColor(context.getResources().getColor(
				R.color.color_cancel_it));
		text.setText(promotion.text);
		textLayout.addView(text);

		// promotion.image is only tested for null; the bitmap itself comes from the file path in
		// the pngPath preference. A non-null image whose file is missing or fails to decode leaves
		// a visible but empty image area.
		if (promotion.image == null) {
			imageLayout.setVisibility(View.GONE);
		} else {
			imageLayout.setVisibility(View.VISIBLE);
			String png = PreferenceHelper.getString("pngPath", "");
			// An empty path leaves the image area without a bitmap; the rest of the dialog is
			// still built.
			Bitmap bmp = TextUtils.isEmpty(png) ? null : BitmapUtils.decodeBitmapSafely(png);
			if (bmp != null) {
				int orgWidth = bmp.getWidth();
				int orgHeight = bmp.getHeight();
				int nwidth = DensityUtils.dip2px(context, 284);
				// Scales to a fixed 284dp width and keeps the aspect ratio. For example, a 600x300
				// bitmap with dip2px giving 568 yields nheight (300/600)*568 = 284 px. The 1.f
				// factor forces float division, so ratios below 1 are not truncated to 0.
				int nheight = (int) ((1.f * orgHeight / orgWidth) * nwidth);

				ImageView imageView = new ImageView(context);
				imageView.setImageBitmap(bmp);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(nwidth, nheight));

				imageLayout.addView(imageView);
			}
		}

		// The same 8dp value pads every button and is also the gap after the first of exactly two
		// buttons.
		final int padding = DensityUtils.dip2px(context, 8);
		final ArrayList<MascotButtonBean> buttonBeans = promotion.buttons;
		for (int i = 0; i < buttonBeans.size(); i++) {

			Button button = new Button(context);
			final MascotButtonBean buttonBean = buttonBeans.get(i);
			button.setText(buttonBean.text);
			button.setBackgroundResource(R.drawable.ripple_rectangle_fillet_corner);
			button.setTextSize(14);
			button.setPadding(padding, padding, padding, padding);

			// actionType 0 is the close button and gets the cancel colour; every other type gets
			// the confirm colour.
			if (buttonBean.actionType == 0) {
				button.setTextColor(context.getResources().getColor(
						R.color.color_cancel_it));
			} else {
				button.setTextColor(context.getResources().getColor(
						R.color.color_i_know_it));
			}

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm-click analytics fire for types 1 to 5 before any branching, so they
					// are recorded even when a branch later returns early.
					if (buttonBean.actionType == 1 || buttonBean.actionType == 2
							|| buttonBean.actionType == 3
							|| buttonBean.actionType == 5
							|| buttonBean.actionType == 4) {
						final HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "campagin_confirm_clk");
						MobclickAgent.onEvent(context, "campaign_push", map);
					}

					// Type 0 starts a btn_close report in the background only when the network is
					// available, then dismisses without waiting for it.
					if (buttonBean.actionType == 0) {
						if (ConnectionChecker.isNetworkAvailable(context)) {
							ClickReportThread thread = new ClickReportThread(
									PromotionDialog.this, "btn_close");
							thread.start();
						}
						dismiss();
					} else if (buttonBean.actionType == 1) {

						// The open report is sent before the package check. An empty packageName
						// therefore still counts as an open click, and the handler returns without
						// dismissing, leaving the dialog on screen.
						if (ConnectionChecker.isNetworkAvailable(context)) {
							ClickReportThread thread = new ClickReportThread(
									PromotionDialog.this, "btn_open");
							thread.start();
						}

						if (buttonBean.packageName.isEmpty()) {
							return;
						}
						// The close broadcast goes out before the launch. In type 1 it is sent
						// only once packageName is known to be non-empty.
						final Intent sevc = new Intent();
						sevc.setAction(EasyTouchService.ACTION_CLOSE_TOUCH);
						context.sendBroadcast(sevc);

						final PackageManager packageManager = context
								.getPackageManager();

						Intent intent = null;
						try {
							intent = packageManager
									.getLaunchIntentForPackage(buttonBean.packageName);
							// A null launch intent means the package is not installed or has no
							// launcher activity, so fallbackUrl is opened with ACTION_VIEW
							// instead. The catch block builds the same fallback if the lookup
							// throws.
							if (intent == null) {
								intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData(Uri
										.parse(buttonBean.fallbackUrl));
							} else {
								intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
										| Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							}
						} catch (Exception e) {
							intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse(buttonBean.fallbackUrl));
							Logger.error(TAG, e);
						}

						// A failed launch is only logged; the dialog is still dismissed at the end
						// of the handler.
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							Logger.error(TAG, e);
							e.printStackTrace();
						}

					} else if (buttonBean.actionType == 2) {
						// Type 2 broadcasts and reports, then opens buttonBean.url with
						// ACTION_VIEW. It has no empty check, so the url is parsed exactly as
						// given.
						final Intent sevc = new Intent();
						sevc.setAction(EasyTouchService.ACTION_CLOSE_TOUCH);
						context.sendBroadcast(sevc);

						if (ConnectionChecker.isNetworkAvailable(context)) {
							ClickReportThread thread = new ClickReportThread(
									PromotionDialog.this, "btn_open");
							thread.start();
						}

						final String url = buttonBean.url;
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							Logger.error(TAG, e);
							e.printStackTrace();
						}
					} else if (buttonBean.actionType == 3) {
						final Intent sevc = new Intent();
						sevc.setAction(EasyTouchService.ACTION_CLOSE_TOUCH);
						context.sendBroadcast(sevc);

						if (ConnectionChecker.isNetworkAvailable(context)) {
							ClickReportThread thread = new ClickReportThread(
									PromotionDialog.this, "btn_open");
							thread.start();
						}
						if (buttonBean.packageName.isEmpty()) {
							return;
						}

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ buttonBean.packageName));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							Logger.error(TAG, e);
							e.printStackTrace();
						}
					} else if (buttonBean.actionType == 5) {
						
						if (ConnectionChecker.isNetworkAvailable(context)) {
							ClickReportThread thread = new ClickReportThread(
									PromotionDialog.this, "btn_open");
							thread.start();
						}
						
						// Type 5 requires a non-empty packageName but then starts this app's own
						// ClientMainActivity; the package name's value plays no part in the
						// launch.
						if (buttonBean.packageName.isEmpty()) {
							return;
						}

						final Intent sevc = new Intent();
						sevc.setAction(EasyTouchService.ACTION_CLOSE_TOUCH);
						context.sendBroadcast(sevc);
						
						try {
							Intent intent = new Intent(context,ClientMainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							Logger.error(TAG, e);
							e.printStackTrace();
						}
						
					}else if (buttonBean.actionType == 4) {
						if (ConnectionChecker.isNetworkAvailable(context)) {
							ClickReportThread thread = new ClickReportThread(
									PromotionDialog.this, "btn_open");
							thread.start();
						}
						// Type 4 needs both packageName and activityName and starts exactly that
						// component with ACTION_MAIN. If either is empty, it returns without
						// broadcasting or dismissing.
						if (buttonBean.activityName.isEmpty()
								|| buttonBean.packageName.isEmpty()) {
							return;
						}

						final Intent sevc = new Intent();
						sevc.setAction(EasyTouchService.ACTION_CLOSE_TOUCH);
						context.sendBroadcast(sevc);

						Intent intent = new Intent(Intent.ACTION_MAIN);
						ComponentName comp = new ComponentName(
								buttonBean.packageName, buttonBean.activityName);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(comp);
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							Logger.error(TAG, e);
							e.printStackTrace();
						}
					} else {
						dismiss();
					}
					// Every branch that does not return early ends here, so the dialog closes
					// after each handled click.
					dismiss();
				}
			});
			button.setMinimumWidth(DensityUtils.dip2px(context, 64));
			buttonLayout.addView(button);
			// With exactly two buttons, the first gets a right margin of padding to space the
			// pair; any other count gets no margins. The params are non-null here because addView
			// has just attached the button to buttonLayout.
			if (i == 0 && buttonBeans.size() == 2) {
				final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
						.getLayoutParams();
				if (params != null) {
					params.setMargins(0, 0, padding, 0);
					button.setLayoutParams(params);
				}
			}
		}

		// The root height can only be computed after its children are measured. A one-shot global
		// layout listener removes itself first, then sets the height to the four sections plus
		// 88dp. For example, sections of 40+60+284+48 px plus 176 px give 608 px. The cast assumes
		// rootView's parent is a RelativeLayout.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView
								.getLayoutParams();
						params.height = titleLayout.getHeight()
								+ textLayout.getHeight()
								+ imageLayout.getHeight()
								+ buttonLayout.getHeight()
								+ DensityUtils.dip2px(context, 88);
						rootView.setLayoutParams(params);
					}
				});

		// The impression event is sent on every onCreate, i.e. each time the dialog is built.
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "campagin_page_impresson");
		MobclickAgent.onEvent(context, "campaign_push", map);
	}
}
