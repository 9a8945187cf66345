package com.calbevex.easytouch;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.rey.material.widget.Switch;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.bean.AppTag;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.bean.SettingItem;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.messagenotification.helper.NotificationHelper;
import com.calbevex.easytouch.pink.util.ContactImageLoader;
import com.calbevex.easytouch.pink.util.NetworkUtil;
import com.calbevex.easytouch.pink.ui.AdjustArLanSeekBar;
import com.calbevex.easytouch.pink.ui.FloatTipWindow;
import com.calbevex.easytouch.ui350.RootExplainDialog;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EasyTouchService extends Service implements View.OnClickListener, SurfaceHolder.Callback, View.OnLongClickListener {
    static final String logTag;
    public static final String ACTION_FOREGROUND_NOTIFICATION;
    public static final String SERVICE_TAG;
    public static final String serviceAction;
    public static final String ACTION_EXIT_APP;
    public static List<EasyTouchMessage> messages;
    public static int selectedIndex;
    public AssistiveTouchLogic settings;
    public MainPanelAdapter panelAdapter;
    ThemeManager resourceLoader;
    AppConfig communicationPanel;
    FloatTipWindow floatTipWindow;

    public View panelView;
    public Handler handler;
    private Timer timer;
    private TickTask timerTask;
    /**
     * Page index inside the current panel. It is part of the favorite, setting and contact
     * preference keys.
     */
    private int panelIndex = 0;
    public LinearLayout dotsLayout;
    public boolean isCleaning;


    /**
     * Runs on the Timer's background thread. It only posts message 10 to the handler, so any view
     * work happens on the handler's thread.
     */
    public final class TickTask extends TimerTask {
        @Override
        public final void run() {
            Message message = new Message();
            message.what = 10;
            handler.sendMessage(message);
        }
    }



    /**
     * Keyed by panel layout id. Each list holds the item views of that panel, in display order.
     */
    public HashMap<Integer, ArrayList<PanelItem>> panelItems = new HashMap<>();

    /**
     * Rebinds every view of the panel with the given layout id from stored preferences and current
     * system state. It also starts or stops the 3-second refresh tick.
     */
    private void refreshPanel(int panelId) {
        // the main custom panel is refreshed every 3 seconds while shown
        if (panelId == R.id.lay_main_custom) {
            // A TimerTask can be scheduled only once, so each refresh creates a new task. The
            // Timer itself is created once and reused.
            timerTask = new TickTask();
            if (timer == null) {
                timer = new Timer();
            }
            // The first tick comes 1000 ms after the panel opens, then every 3000 ms.
            timer.schedule(timerTask, 1000, 3000);
        } else {
            // Any other panel stops the periodic tick. The Timer stays alive for the next time the
            // main custom panel is shown.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
        // Dots start hidden for every panel. Only the main custom panel shows them again, through
        // the delayed updateDotsVisibility call.
        this.dotsLayout.setVisibility(View.GONE);

        switch (panelId) {
            case R.id.lay_main_custom:

                // First pass: drop app favorites whose activity can no longer be resolved. The
                // second pass then binds only the remaining items.
                if(panelItems.get(R.id.lay_main_custom) != null) {
                    boolean changed = false;
                    Iterator<PanelItem> iterator = panelItems.get(R.id.lay_main_custom).iterator();
                    while (iterator.hasNext()) {
                        PanelItem panelItem = iterator.next();

                        if(panelItem == null)continue;
                        QuickAction action = (QuickAction) panelItem.view.getTag();
                        // Only items whose tag position is 100 hold an app shortcut. All other
                        // items are skipped in this pass.
                        if(action == null || action.position != 100)continue;

                        PackageManager packageManager = getApplicationContext().getPackageManager();
                        // The slot key is "<item position>_<action type>". For example, item 4
                        // with type 2 gives "4_2". The same key is used again below to load and to
                        // clear the slot.
                        String slotKey = panelItem.position + "_" +  action.type;
                        String appInfo = MainPanelLogic.getInstance().loadFavorite(getApplicationContext(), slotKey);
                        if(appInfo == null || appInfo == "" )continue;

                        // The stored value is "<package>_easytouch_<activity>_easytouch_<icon>".
                        // It must contain at least the package and activity parts, because index 1
                        // is read unconditionally.
                        String[] appInfoSplit = appInfo.split("_easytouch_");
                        action.label = appInfoSplit[0];
                        action.summary = appInfoSplit[1];

                        if(action.label == null || action.label == "")continue;

                        try {
                            // Only whether the component exists matters here. getActivityInfo
                            // throws NameNotFoundException when it cannot be resolved, and the
                            // returned info is discarded.
                            packageManager.getActivityInfo(new ComponentName(action.label, action.summary),0);
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.error(logTag, e);
                            e.printStackTrace();
                            // While isWaitingSdCard() reports true, nothing is cleared. A
                            // component that is missing for now keeps its slot and is checked
                            // again on the next tick.
                            if(!isWaitingSdCard()){
                                changed = true;
                                action.label = "";
                                action.summary = "";
                                action.position = 0;
                                slotKey = panelItem.position + "_" +  action.type;
                                // Clearing happens in this order: the stored favorite is emptied,
                                // the item is saved with position 0 so it no longer counts as an
                                // app slot, and then it leaves the in-memory list.
                                MainPanelLogic.getInstance().setFavorite(EasyTouchService.this, slotKey, "", "");

                                MainPanelLogic.getInstance().savePanelItem(panelItem.position, action);
                                // Removing through the iterator keeps the loop valid. Removing
                                // from the list directly would make the next iterator.next() throw
                                // ConcurrentModificationException.
                                iterator.remove();
                            }
                        }
                    }


                    // The adapter is notified only when at least one item was removed.
                    if(changed){
                        this.panelAdapter.notifyDataSetChanged();
                    }
                }

                // Second pass: refresh each item's view from current state. The branches are keyed
                // by the tag position.
                if(panelItems.get(R.id.lay_main_custom) != null && panelItems.get(R.id.lay_main_custom).size() > 0){
                    for(PanelItem panelItem : panelItems.get(R.id.lay_main_custom)){

                        QuickAction tag = (QuickAction) panelItem.view.getTag();
                        if(tag == null)continue;

                        if(tag.position == 3){
                            String dateString = new SimpleDateFormat("HH:mm").format(new Date());

                            TextView label_time = (TextView) panelItem.view.findViewById(R.id.label_time);
                            ImageView iv_hongdian = (ImageView) panelItem.view.findViewById(R.id.iv_hongdian);
                            label_time.setText(dateString);
                            int number = NotificationHelper.getMessageCount(getApplicationContext());
                            boolean newPicture = NotificationHelper.isMessageViewed(getApplicationContext());
                            // A non-empty messages list always shows the dot. Otherwise it is
                            // shown only when a count is available (not -1) and the messages have
                            // not been viewed.
                            if (EasyTouchService.messages == null || EasyTouchService.messages.size() <= 0) {
                                if (number != -1 && !newPicture) {
                                    iv_hongdian.setVisibility(View.VISIBLE);
                                    iv_hongdian.setImageResource(R.drawable.redpoint2);
                                } else {
                                    iv_hongdian.setVisibility(View.GONE);
                                }
                            }else {
                                iv_hongdian.setVisibility(View.VISIBLE);
                                iv_hongdian.setImageResource(R.drawable.redpoint2);
                            }
                        }else if(tag.position == 14){
                            ((TextView) panelItem.view.findViewById(R.id.label)).setText(RootActionController.getInstance().mode + "%");
                        }else if(tag.position == 16){
                            ImageView iv_hongdian = (ImageView) panelItem.view.findViewById(R.id.iv_hongdian);
                            ThemeManager.getInstance();
                            // The dot needs both a pending new-version flag and a network
                            // connection.
                            if(ThemeManager.isNewVersionNotified(getApplicationContext()) && NetworkUtil.isNetworkConnected(getApplicationContext())){
                                iv_hongdian.setVisibility(View.VISIBLE);
                                iv_hongdian.setImageResource(R.drawable.redpoint2);
                            }else {
                                iv_hongdian.setVisibility(View.GONE);
                            }
                        }else if(tag.position == 100){
                            TextView label = (TextView) panelItem.view.findViewById(R.id.label);
                            ImageView icon = (ImageView) panelItem.view.findViewById(R.id.icon);
                            PackageManager packageManager = getApplicationContext().getPackageManager();
                            String slotKey = panelItem.position + "_" +  tag.type;
                            String appInfo = MainPanelLogic.getInstance().loadFavorite(getApplicationContext(), slotKey);
                            String appIcon = null;
                            // The third part is the icon key passed to loadIconBitmap. Without a
                            // stored value, the tag keeps whatever label and summary it already
                            // had.
                            if(appInfo != null && appInfo != "" ){
                                String[] appInfoSplit = appInfo.split("_easytouch_");
                                tag.label = appInfoSplit[0];
                                tag.summary = appInfoSplit[1];
                                appIcon = appInfoSplit[2];
                            }

                            // An empty package means the slot is unset. It is reset unless
                            // isWaitingSdCard() is true, and nothing else is bound for this item.
                            if(tag.label == null || tag.label == "")
                            {
                                if(!isWaitingSdCard()) {
                                    resetItem(panelItem.position, tag, icon, label);
                                }
                                continue;
                            }

                            try {
                                ActivityInfo info = packageManager.getActivityInfo(new ComponentName(tag.label, tag.summary),0);

                                if (!tag.label.equals("")) {
                                    try {
                                        // If the icon fails to load, the error is logged and the
                                        // label is still set below.
                                        Bitmap iconLoadTool = ThemeManager.getInstance().loadIconBitmap(this, tag.label, tag.summary, appIcon, 0);
                                        icon.setImageBitmap(iconLoadTool);
                                    } catch (Exception e) {
                                        Logger.error(logTag, e);
                                        e.printStackTrace();
                                    }
                                }
                                label.setText(info.loadLabel(packageManager).toString());

                            } catch (PackageManager.NameNotFoundException e) {
                                Logger.error(logTag, e);
                                // A component that cannot be resolved resets the slot, unless
                                // isWaitingSdCard() is true, in which case the old icon and label
                                // stay.
                                if(!isWaitingSdCard()) {
                                    resetItem(panelItem.position, tag, icon, label);
                                }
                            }

                        } else if(tag.position == 200){

                            TextView label = (TextView) panelItem.view.findViewById(R.id.label);
                            ImageView icon = (ImageView) panelItem.view.findViewById(R.id.icon);
                            // Contact slots are keyed by panelItem.getKey(), not by
                            // panelItem.position as app slots are.
                            int callSlotIndex = panelItem.getKey();
                            String callSlotKey = callSlotIndex + "_" +  tag.type;

                            // The stored value is "<contactId>_etcontact_<name>".
                            String contactInfo = RootActionController.getInstance().loadContactPanelItemByKey(callSlotKey);
                            if(contactInfo == null || contactInfo == "" ){
                                // An empty slot is written back as cleared: the preference becomes
                                // 0 and the stored contact becomes id -1 with an empty name.
                                PreferenceHelper.putInt("main_panel_" + callSlotIndex + "_" +  tag.type, 0);
                                RootActionController.getInstance().saveContactPanelItem(callSlotIndex, tag.type, -1, "", 0);
                                continue;
                            }

                            String[] contactInfoSplit = contactInfo.split("_etcontact_");
                            // The first part must be a decimal integer for Integer.valueOf to
                            // accept it.
                            Integer personId = Integer.valueOf(contactInfoSplit[0]);
                            String personName = contactInfoSplit[1];

                            // A negative id or an empty name is treated the same as a missing
                            // value. The preference is set to 0 and the slot is stored with id -1
                            // and an empty name.
                            if(personId < 0 || TextUtils.isEmpty(personName)){
                                PreferenceHelper.putInt("main_panel_" + callSlotIndex + "_" +  tag.type, 0);
                                RootActionController.getInstance().saveContactPanelItem(callSlotIndex, tag.type, -1, "", 0);
                                continue;
                            }

                            Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
                            ContactImageLoader.getInstance(getApplicationContext()).displayImage(personUri.toString(),icon,personId);
                            label.setText(personName);
                        } else if(tag.position != 19){
                            this.bindItemView(tag.position, panelItem.view);

                        }
                    }

                    // The close button is hidden only when no delete button is visible and the
                    // adapter is not in edit mode.
                    if(!this.hasVisibleDeleteButton() && !this.panelAdapter.editMode) {
                        this.closeButton.setVisibility(View.GONE);
                    }

                    // Runs 500 ms later on the handler. This is the only place that can show the
                    // dots hidden at the top of this method.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateDotsVisibility();
                        }
                    }, 500);
                }

                break;

            case R.id.lay_root:

                // The list for this panel id must already be in panelItems. A missing entry fails
                // here, and the same applies to the other panels that loop over their list.
                for(PanelItem item : panelItems.get(R.id.lay_root)){
                    switch (item.id) {

                        case R.id.btn_root_back:
                            TextView backTv = ((TextView) item.view);
                            backTv.setText(R.string.str_root_back);
                            backTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(backTv, getApplicationContext(), "drawable", "selector_ic_back_key");
                            break;

                        case R.id.btn_root_menu:
                            TextView menuTv = ((TextView) item.view);
                            menuTv.setText(R.string.str_root_menu);
                            menuTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(menuTv, getApplicationContext(), "drawable", "selector_ic_menu");
                            break;

                        case R.id.btn_root_power:
                            TextView powerTv = ((TextView) item.view);
                            powerTv.setText(R.string.str_root_power);
                            powerTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(powerTv, getApplicationContext(), "drawable", "selector_ic_power");
                            break;

                        case R.id.btn_root_screenshot:
                            TextView screenshotTv = ((TextView) item.view);
                            screenshotTv.setText(R.string.str_root_screenshot);
                            screenshotTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(screenshotTv, getApplicationContext(), "drawable", "selector_ic_screenshot");
                            break;
                    }
                }

                break;


            case R.id.lay_screen_lightness:
                Switch cb = (Switch) panelView.findViewById(R.id.cb_auto_screen_lightness);
                AdjustArLanSeekBar sb = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_screen_lightness);
                TextView tvAuto = (TextView) panelView.findViewById(R.id.tv_auto_screen_desc);
                tvAuto.setTextColor(ThemeManager.resolveStyleColor(this, "values", "stylecolors", "color_icon_text", R.color.color_show_text));

                int val = AssistiveTouchLogic.getScreenBrightness(getApplicationContext());
                boolean b = AssistiveTouchLogic.isAutoBrightnessEnabled(getApplicationContext());
                cb.setChecked(b);
                if (!b) {
                    sb.setMax(245);
                    // The bar covers brightness 10..255 as 0..245. For example, 128 becomes 118,
                    // and anything at or below 10 becomes 0. When auto brightness is on, the bar
                    // keeps its previous position.
                    sb.setProgressAjustAr((val - 10) <= 0 ? 0 : (val - 10));
                }
                // On this brand only the thumb is replaced, using the hdpi drawable. Other brands
                // get the full seek bar skin instead.
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        sb.setThumb(thumb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    resourceLoader.applySeekBarSkin(sb, getApplicationContext(), "seekbar_control_float_button", "seekbar_button_bg.9",
                            "seekbar_button_progress.9");
                }

                // Fade-in from 0 to 1. setFillAfter keeps the view fully opaque after the
                // animation ends.
                AlphaAnimation animationAlpha = new AlphaAnimation(0, 1);
                animationAlpha.setInterpolator(new AccelerateInterpolator(1.0f));
                animationAlpha.setFillAfter(true);
                animationAlpha.setDuration(AssistiveTouchLogic.getAnimDuration());
                View v = this.panelView.findViewById(R.id.lay_screen_lightness_operation);
                v.startAnimation(animationAlpha);

                AdjustArLanSeekBar adjustArLanSeekBar = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_screen_timeout);
                int currentVal = AssistiveTouchLogic.getScreenOffTimeout(getApplicationContext());
                int progress = 0;
                int initializationTime = 15000;
                int maxProgress = 6;

                // each progress step doubles the timeout, starting at 15 seconds
                while (progress < maxProgress && currentVal > initializationTime) {
                    initializationTime *= 2;
                    ++progress;
                }
                adjustArLanSeekBar.setProgressAjustAr(progress);
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        adjustArLanSeekBar.setThumb(thumb);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    }
                } else {
                    resourceLoader.applySeekBarSkin(adjustArLanSeekBar, getApplicationContext(), "seekbar_control_float_button", "seekbar_button_bg.9",
                            "seekbar_button_progress.9");
                }


                String screenTimeoutShow;
                // Under one minute the value is shown in seconds, otherwise in whole minutes with
                // truncation. For example, 90000 ms is shown as 1 minute.
                if (currentVal < 60000) {
                    screenTimeoutShow = this.getString(R.string.screen_timeout_second, currentVal / 1000);
                } else {
                    screenTimeoutShow = this.getString(R.string.screen_timeout_minutes, currentVal / 60000);
                }

                TextView textView = (TextView) this.panelView.findViewById(R.id.tv_screen_timeout);
                textView.setText(screenTimeoutShow);
                textView.setTextColor(ThemeManager.resolveStyleColor(this, "values", "stylecolors", "color_icon_text", R.color.color_show_text));
                break;

            case R.id.lay_favor:

                int panelNumber;
                String favorPackageName;
                String favorAcName;
                boolean tmpHide = true;
                PackageManager packageManager = this.getPackageManager();
                for (PanelItem item : panelItems.get(R.id.lay_favor)) {
                    View v1 = item.view;
                    int favorIndex = favorAppIndex(item.id);

                    int panelKind = this.panelAdapter.resolvePanelKind();

                    // Keys are "favor_<kind>_<page>_<index>", with matching "favor_acname_" and
                    // "favor_icon_" variants. For example, kind 0, page 1, slot 3 gives
                    // "favor_0_1_3".
                    String slotKey = "favor_" + panelKind + "_" +  panelIndex + "_" + favorIndex;
                    String favorAcNameKey = "favor_acname_" + panelKind + "_" + panelIndex + "_" +  favorIndex;
                    String favorIconKey = "favor_icon_" + panelKind + "_" + panelIndex + "_" +  favorIndex;
                    favorPackageName = PreferenceHelper.getString(slotKey, "");
                    favorAcName = PreferenceHelper.getString(favorAcNameKey, "");
                    // Only for kind 0, page 0, an empty value falls back to the unprefixed key
                    // "favor_<index>". The same applies to the activity name below.
                    if( favorPackageName.isEmpty() && panelKind == 0 && panelIndex == 0){
                        favorPackageName = PreferenceHelper.getString("favor_" + favorIndex, "");
                    }

                    if(favorAcName.isEmpty() &&  panelKind == 0 && panelIndex == 0){
                        favorAcName = PreferenceHelper.getString("favor_acname_" + favorIndex, "");
                    }

                    AppTag favorAppTag = new AppTag();
                    favorAppTag.index = favorIndex;
                    favorAppTag.packageName = favorPackageName;
                    favorAppTag.activityName = favorAcName;
                    favorAppTag.panelId = panelKind;
                    favorAppTag.panelIndex = panelIndex;
                    // View ids are looked up by name with the slot index appended, for example
                    // "iv_app_icon_3".
                    final ImageView app_icon = (ImageView) v1.findViewById(this.getResources().getIdentifier("iv_app_icon_" + favorIndex, "id", this.getPackageName()));
                    final ImageView app_delete = (ImageView) v1.findViewById(this.getResources().getIdentifier("btn_app_delete_" + favorIndex, "id", this.getPackageName()));
                    TextView tv_appName = (TextView) v1.findViewById(this.getResources().getIdentifier("tv_app_name_" + favorIndex, "id", this.getPackageName()));
                    Drawable loadIconTool = null;

                    // 8 is View.GONE and 0 is View.VISIBLE.
                    app_delete.setVisibility(8);
                    v1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ripple_rectangle));
                    // Slot 8 ends up with no background. Every other slot keeps the ripple.
                    if (favorIndex != 8) {
                        v1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ripple_rectangle));
                    } else {
                        v1.setBackgroundDrawable(null);
                    }

                    PreferenceHelper.getString("default_favor_position", "");
                    new StringBuilder().append(String.valueOf(panelKind)).append(String.valueOf(panelIndex));

                    AssistiveTouchLogic.getInstance();
                    boolean recommendVisible = AssistiveTouchLogic.isRecommendButtonVisible();

                    // In slot 2, the "recommend_pn" placeholder is hidden while the recommend
                    // button is visible. Its tag is still set, with an empty package.
                    if (favorIndex == 2 && recommendVisible && "recommend_pn".equals(favorPackageName)) {
                        favorAppTag.packageName = "";
                        favorAppTag.icon = null;
                        favorAppTag.label = null;
                        app_icon.setBackgroundDrawable(null);
                        tv_appName.setText("");
                        resourceLoader.applyDrawableWithMode(app_icon, getApplicationContext(), "drawable", "selector_ic_favor_null", 1);
                        item.view.setVisibility(8);
                        app_icon.setVisibility(8);
                        tv_appName.setVisibility(8);
                        item.view.setTag(favorAppTag);
                        continue;
                    }
                    boolean setInvisible = false;
                    if (!favorPackageName.equals("")) {
                        Drawable tmpLoadIconTool = null;
                        boolean loaded = false;
                        // A package without a launch intent is never loaded and is treated like an
                        // uninstalled one below.
                        if (packageManager.getLaunchIntentForPackage(favorPackageName) != null) {
                            try {
                                ApplicationInfo info = null;
                                String label = "";
                                // With no stored activity, the label comes from the application.
                                // Otherwise it comes from that specific activity.
                                if (TextUtils.isEmpty(favorAppTag.activityName)) {
                                    info = packageManager.getApplicationInfo(favorPackageName, 0);
                                    Bitmap iconLoadTool = ThemeManager.getInstance().loadIconBitmap(this, favorAppTag.packageName, favorAppTag.activityName, favorIconKey, 2);
                                    tmpLoadIconTool = new BitmapDrawable(iconLoadTool);
                                    label = info.loadLabel(packageManager).toString();
                                } else {
                                    ActivityInfo ac = packageManager.getActivityInfo(new ComponentName(favorPackageName, favorAcName),0);
                                    Bitmap iconLoadTool = ThemeManager.getInstance().loadIconBitmap(this, favorAppTag.packageName, favorAppTag.activityName, favorIconKey, 2);
                                    tmpLoadIconTool = new BitmapDrawable(iconLoadTool);
                                    label = ac.loadLabel(packageManager).toString();
                                }
                                favorAppTag.icon = tmpLoadIconTool;
                                favorAppTag.label = label;
                                loaded = true;
                            } catch (PackageManager.NameNotFoundException e) {
                                Logger.error(logTag, e);
                                e.printStackTrace();
                            }
                        }
                        // A favorite that could not be loaded is cleared in preferences through
                        // saveFavoriteSlot, and its slot is hidden.
                        if (!loaded) {
                            favorAppTag.packageName = "";
                            favorAppTag.icon = null;
                            favorAppTag.label = null;
                            AssistiveTouchLogic.saveFavoriteSlot(this.getApplicationContext(), favorAppTag.panelId, favorAppTag.panelIndex, favorIndex, "", "");
                            tmpLoadIconTool = null;
                            setInvisible = true;
                        }
                        loadIconTool = tmpLoadIconTool;
                    }
                    // tmpHide becomes false as soon as one slot shows an app. It decides whether
                    // the empty-panel state is shown.
                    if (!favorPackageName.equals("") && !setInvisible) {
                        tmpHide = false;
                        app_icon.setVisibility(0);
                        tv_appName.setVisibility(0);
                        item.view.setVisibility(0);
                        // Icon bounds are set to 48 dp square.
                        loadIconTool.setBounds(0, 0, ThemeManager.dpToPx(this.getApplicationContext(), 48.0f), ThemeManager.dpToPx(this.getApplicationContext(), 48.0f));

                        tv_appName.setText(favorAppTag.label);

                        Bitmap iconLoadTool2 = ThemeManager.getInstance().loadIconBitmap(this, favorAppTag.packageName, favorAppTag.activityName, favorIconKey, 2);
                        app_icon.setImageBitmap(iconLoadTool2);
                    } else {
                        app_icon.setBackgroundDrawable(null);
                        tv_appName.setText("");
                        resourceLoader.applyDrawableWithMode(app_icon, getApplicationContext(), "drawable", "selector_ic_favor_null", 1);
                        item.view.setVisibility(8);
                        app_icon.setVisibility(8);
                        tv_appName.setVisibility(8);
                    }
                    item.view.setTag(favorAppTag);
                }
                // isFullscreen is used once and then reset. The next refresh of this panel goes
                // through updateNullPanel.
                if(isFullscreen){
                    this.updateSearchPanel(true);
                }else {
                    this.updateNullPanel(tmpHide);
                }
                isFullscreen = false;
                break;

            case R.id.lay_setting:
                Context context = getApplicationContext();
                int settingPanelId = this.panelAdapter.resolvePanelKind();
                ArrayList<SettingItem> settingItems = AssistiveTouchLogic.getSettingsFor(settingPanelId, panelIndex);
                boolean isAllNull = true;
                ArrayList<PanelItem> items = this.panelItems.get(R.id.lay_setting);
                if(items != null) {
                    int orderIndex = 0;
                    for (PanelItem item : items) {
                        // Setting items are matched to views by order. settingItems must have at
                        // least as many entries as the lay_setting list has views.
                        SettingItem settingItem = settingItems.get(orderIndex);
                        item.view.setTag(settingItem);
                        int itemSettingId = idToSettingIndex(item.id);
                        TextView btnSetting = ((TextView) item.view.findViewById(this.getResources().getIdentifier("btn_setting_" + itemSettingId, "id", this.getPackageName())));
                        ImageView btnDelete = (ImageView) item.view.findViewById(this.getResources().getIdentifier("btn_set_delete_" + itemSettingId, "id", this.getPackageName()));

                        btnDelete.setVisibility(8);
                        item.view.setClickable(true);
                        item.view.setOnClickListener(EasyTouchService.this);
                        item.view.setOnLongClickListener(this);
                        item.view.setBackgroundDrawable(this.getApplicationContext().getResources().getDrawable(R.drawable.ripple_rectangle));
                        btnSetting.setVisibility(View.VISIBLE);
                        // isAllNull stays true only if every item has type 0, meaning no setting
                        // is assigned.
                        if (settingItem.type != 0) {
                            isAllNull = false;
                        }

                        switch (settingItem.type) {
                            // An empty slot hides its button and drops the long-click listener
                            // that was set above.
                            case 0:
                                btnSetting.setText("");
                                resourceLoader.applyTintedDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_favor_null");
                                btnSetting.setVisibility(View.GONE);
                                item.view.setOnLongClickListener(null);
                                break;

                            case 3:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_auto_orientation");
                                btnSetting.setText(R.string.auto_orientation);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(AssistiveTouchLogic.isAutoRotateEnabled(getApplicationContext()));
                                break;

                            case 10:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_screen_light");
                                btnSetting.setText(R.string.screen_light);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(this.isScreenLightActivityTop());
                                break;

                            case 7:
                                // The icon variant depends on canChangeSettings(). Long click is
                                // enabled in both cases.
                                if (AssistiveTouchLogic.canChangeSettings()) {
                                    resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_gps_h");
                                    item.view.setLongClickable(true);
                                } else {
                                    resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_gps");
                                    item.view.setLongClickable(true);
                                }
                                btnSetting.setText(R.string.gps);
                                btnSetting.setSelected(AssistiveTouchLogic.isLocationEnabled(context));
                                break;

                            // Types 1 and 2 drop the ripple background that was applied to every
                            // item above.
                            case 1:
                                resourceLoader.applyTintedDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_screen_lightness");
                                item.view.setLongClickable(true);
                                btnSetting.setText(R.string.screen_lightness);
                                btnSetting.setSelected(true);
                                item.view.setBackgroundDrawable(null);
                                break;
                            case 9:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_airplane");
                                btnSetting.setText(R.string.airplane_mode);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(AssistiveTouchLogic.isAirplaneModeOn(context));
                                break;
                            case 6:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_wifi");
                                item.view.setLongClickable(true);
                                boolean wifiOn = AssistiveTouchLogic.isWifiEnabled2(context);
                                btnSetting.setSelected(wifiOn);
                                // While Wi-Fi is on, the label shows the network name instead of
                                // the generic Wi-Fi text.
                                if (wifiOn) {
                                    btnSetting.setText(AssistiveTouchLogic.getWifiName(this.getApplicationContext()));
                                } else {
                                    btnSetting.setText(R.string.wifi);
                                }
                                break;

                            case 4:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_bluetooth");
                                btnSetting.setText(R.string.blue_tooth);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(AssistiveTouchLogic.isBluetoothEnabled());
                                break;

                            case 5:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_mobile_network");
                                btnSetting.setText(R.string.moblie_network);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(AssistiveTouchLogic.isMobileDataEnabled(context));
                                break;

                            case 8:
                                // 0, 1 and 2 select the silent, vibration and normal icons. Any
                                // other value leaves the icon and text unchanged.
                                switch (AssistiveTouchLogic.getRingerMode2(this.getApplicationContext())) {
                                    case 0:
                                        resourceLoader.applyTintedDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_ringer_silent");
                                        btnSetting.setText(R.string.silent);
                                        break;
                                    case 1:
                                        resourceLoader.applyTintedDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_ringer_vibration");
                                        btnSetting.setText(R.string.vibration);
                                        break;
                                    case 2:
                                        resourceLoader.applyTintedDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_ringer_normal");
                                        btnSetting.setText(R.string.normal);
                                        break;
                                }
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(true);
                                break;

                            case 12:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_volume_add");
                                btnSetting.setText(R.string.volume_add);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(true);
                                break;

                            case 13:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_volume_minus");
                                btnSetting.setText(R.string.volume_minus);
                                item.view.setLongClickable(true);
                                btnSetting.setSelected(true);
                                break;

                            case 2:
                                resourceLoader.applyTintedDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_volume_up");
                                item.view.setLongClickable(true);
                                btnSetting.setText(R.string.volume);
                                btnSetting.setSelected(true);
                                item.view.setBackgroundDrawable(null);
                                break;

                            case 11:
                                resourceLoader.applyDrawable(btnSetting, getApplicationContext(), "drawable", "selector_ic_sync");
                                boolean isSyncEnabled = AssistiveTouchLogic.isMasterSyncEnabled();
                                item.view.setLongClickable(true);
                                btnSetting.setText(R.string.auto_sync);
                                btnSetting.setSelected(isSyncEnabled);
                                break;

                        }
                        ++orderIndex;
                    }
                }
                // While cleaning, the empty-setting placeholder is suppressed and the setting
                // panel is forced visible, whatever isAllNull says.
                if(isCleaning){
                    this.showNullSettingPanel(false);
                    this.setSettingPanelShown(true);
                    isFullscreen = false;
                }else {
                    this.showNullSettingPanel(isAllNull);

                }

                break;

            case R.id.lay_show_root:
                TextView tvTitle = (TextView) panelView.findViewById(R.id.tv_show_root_title);
                TextView tvSummary = (TextView) panelView.findViewById(R.id.tv_show_root_summary);
                String strTitle = getString(R.string.toast_error_root_not_has_root);
                SpannableString span = new SpannableString(strTitle);
                UnderlineSpan unspan = new UnderlineSpan();
                // The whole title is underlined, made clickable and recolored. Each span covers
                // the full text.
                span.setSpan(unspan, 0, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        // The panel is hidden before the dialog opens. Any exception from showing
                        // the dialog is only printed.
                        hidePanel(true);
                        try {
                            RootExplainDialog.show(EasyTouchService.this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                span.setSpan(clickSpan, 0, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color = ThemeManager.resolveStyleColor(this, "values", "stylecolors", "color_hint_title",  R.color.color_hint_title);
                span.setSpan(new ForegroundColorSpan(color), 0, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTitle.setText(span);
                // LinkMovementMethod is what routes touches to the ClickableSpan. A transparent
                // highlight color removes the press highlight.
                tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                tvTitle.setHighlightColor(getResources().getColor(android.R.color.transparent));

                AlphaAnimation animationAlphaTitle = new AlphaAnimation(0, 1);
                animationAlphaTitle.setInterpolator(new AccelerateInterpolator(1.0f));
                animationAlphaTitle.setFillAfter(true);
                animationAlphaTitle.setDuration(AssistiveTouchLogic.getAnimDuration());

                String strSummary = getString(R.string.str_what_is_root);
                SpannableString spanSummary = new SpannableString(strSummary);
                UnderlineSpan unspanSummary = new UnderlineSpan();
                spanSummary.setSpan(unspanSummary, 0, strSummary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan spanSummaryClick = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {

                        hidePanel(true);
                        try {
                            RootExplainDialog.show(EasyTouchService.this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                };
                spanSummary.setSpan(spanSummaryClick, 0, strSummary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int colorSummary = ThemeManager.resolveStyleColor(this, "values", "stylecolors", "color_hint_title",  R.color.color_hint_title);
                spanSummary.setSpan(new ForegroundColorSpan(colorSummary), 0, strSummary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvSummary.setText(spanSummary);
                tvSummary.setMovementMethod(LinkMovementMethod.getInstance());
                tvSummary.setHighlightColor(getResources().getColor(android.R.color.transparent));

                AlphaAnimation animationAlpha3 = new AlphaAnimation(0, 1);
                animationAlpha3.setInterpolator(new AccelerateInterpolator(1.0f));
                animationAlpha3.setFillAfter(true);
                animationAlpha3.setDuration(AssistiveTouchLogic.getAnimDuration());
                View v3 = this.panelView.findViewById(R.id.lay_show_root_detail);
                v3.startAnimation(animationAlpha3);
                break;

            case R.id.lay_camera_group:
                for(PanelItem item : panelItems.get(R.id.lay_camera_group)){
                    switch(item.id){
                        case R.id.btn_camera_album:
                            TextView albumTv = ((TextView) item.view);
                            albumTv.setText(R.string.str_camera_album);
                            albumTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(albumTv, getApplicationContext(), "drawable", "selector_ic_album");
                            break;
                        case R.id.btn_camera_photograph:
                            TextView takePhoneTv = ((TextView) item.view);
                            takePhoneTv.setText(R.string.str_camera_photograph);
                            takePhoneTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(takePhoneTv, getApplicationContext(), "drawable", "selector_ic_camera");
                            break;
                        case R.id.btn_camera_video:
                            TextView takeVideoTv = ((TextView) item.view);
                            takeVideoTv.setText(R.string.str_camera_video);
                            takeVideoTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(takeVideoTv, getApplicationContext(), "drawable", "selector_ic_video");
                            break;
                        case R.id.btn_camera_selfie:
                            TextView selfieTv = ((TextView) item.view);
                            selfieTv.setText(R.string.str_camera_selfie);
                            selfieTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(selfieTv, getApplicationContext(), "drawable", "selector_ic_selfile");
                            break;

                    }
                }
                break;
            case R.id.lay_communication:
                panelNumber = this.panelAdapter.resolvePanelKind();

                // Key is "<panel kind>_<page index>", with a value in the same
                // "<id>_etcontact_<name>" format as the contact slots above.
                String path = RootActionController.getInstance().loadContactPanelItemByKey(panelNumber + "_" +  panelIndex);
                if(path == null || path == "" ){
                    PreferenceHelper.putInt("main_panel_" + panelNumber + "_" +  panelIndex, 0);
                    RootActionController.getInstance().saveContactPanelItem(panelNumber, panelIndex, -1, "", 0);
                    break;
                }

                String[] pathSplit = path.split("_etcontact_");
                Integer personId = Integer.valueOf(pathSplit[0]);
                String personName = pathSplit[1];

                if(personId < 0 || TextUtils.isEmpty(personName)){
                    PreferenceHelper.putInt("main_panel_" + panelNumber + "_" +  panelIndex, 0);
                    RootActionController.getInstance().saveContactPanelItem(panelNumber, panelIndex, -1, "", 0);
                    break;
                }

                    this.communicationPanel.contactId = personId;
                    this.communicationPanel.contactName = personName;

                    // The contact task runs on a new thread that is started on every refresh of
                    // this panel.
                    AppConfig.ContactCallTask  callTask= new AppConfig.ContactCallTask(this.communicationPanel);
                    Thread thread = new Thread(callTask);
                    thread.start();
                break;
            case R.id.lay_telephone:
                for(PanelItem item : panelItems.get(R.id.lay_telephone)){
                    switch(item.id){
                        case R.id.btn_telephone_contacts:
                            TextView contactsTv = ((TextView) item.view);
                            contactsTv.setText(R.string.str_telephone_contacts);
                            contactsTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(contactsTv, getApplicationContext(), "drawable", "selector_ic_contacts");
                            break;
                        case R.id.btn_telephone_calls:
                            TextView callsTv = ((TextView) item.view);
                            callsTv.setText(R.string.str_telephone_calls);
                            callsTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(callsTv, getApplicationContext(), "drawable", "selector_ic_calls");
                            break;
                        case R.id.btn_telephone_dial:
                            TextView dialTv = ((TextView) item.view);
                            dialTv.setText(R.string.str_telephone_dial);
                            dialTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(dialTv, getApplicationContext(), "drawable", "selector_ic_dial");
                            break;
                        case R.id.btn_telephone_sms:
                            TextView smsTv = ((TextView) item.view);
                            smsTv.setText(R.string.str_telephone_sms);
                            smsTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            resourceLoader.applyTintedDrawable(smsTv, getApplicationContext(), "drawable", "selector_ic_sms");
                            break;

                    }
                }
                break;
            case R.id.lay_toolbox:
                for(PanelItem item : panelItems.get(R.id.lay_toolbox)){
                    switch(item.id){
                        case R.id.btn_toolbox_flashlight:
                            TextView flashTv = ((TextView) item.view);
                            flashTv.setText(R.string.str_toolbox_flashlight);
                            resourceLoader.applyDrawable(flashTv, getApplicationContext(), "drawable", "selector_ic_flashlight");
                            flashTv.setTextColor(ThemeManager.resolveColorSwitch(getApplicationContext(), "color", "selector_color_icon_switch",
                                    "values", "colors", "stylecolors"));
                            boolean flash = settings.isFlashOn();
                            // The button also shows as on when the screen-light activity is on top
                            // on a device without a flash.
                            if(flash || (this.isScreenLightActivityTop() && !AssistiveTouchLogic.hasFlash(getApplicationContext()))){
                                flashTv.setSelected(true);
                            }
                            else{
                                flashTv.setSelected(false);
                            }
                            break;
                        case R.id.btn_toolbox_calculator:
                            TextView calculatorTv = ((TextView) item.view);
                            calculatorTv.setText(R.string.str_toolbox_calculator);
                            resourceLoader.applyTintedDrawable(calculatorTv, getApplicationContext(), "drawable", "selector_ic_calculator");
                            calculatorTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            break;
                        case R.id.btn_toolbox_calendar:
                            TextView calendarTv = ((TextView) item.view);
                            calendarTv.setText(R.string.str_toolbox_calendar);
                            resourceLoader.applyTintedDrawable(calendarTv, getApplicationContext(), "drawable", "selector_ic_calendar");
                            calendarTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            break;
                        case R.id.btn_toolbox_alarmclock:
                            TextView alarmTv = ((TextView) item.view);
                            alarmTv.setText(R.string.str_toolbox_alarmclock);
                            resourceLoader.applyTintedDrawable(alarmTv, getApplicationContext(), "drawable", "selector_ic_alarmclock");
                            alarmTv.setTextColor(ThemeManager.resolveColor(getApplicationContext(), "color", "selector_color_icon",
                                    "values", "colors", "stylecolors"));
                            break;
                    }
                }
                break;
            case R.id.lay_volumn:
                AudioManager am = (AudioManager) this
                        .getSystemService(Context.AUDIO_SERVICE);

                AdjustArLanSeekBar mediaVolume = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_media);
                // Progress is the raw stream volume index, with no scaling.
                mediaVolume.setProgressAjustAr(am
                        .getStreamVolume(AudioManager.STREAM_MUSIC));
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        mediaVolume.setThumb(thumb);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    }
                }

                AdjustArLanSeekBar ringVolume = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_ringer);

                ringVolume.setProgressAjustAr(am
                        .getStreamVolume(AudioManager.STREAM_RING));
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        ringVolume.setThumb(thumb);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    }
                }

                AdjustArLanSeekBar callVolume = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_voice_call);

                callVolume.setProgressAjustAr(am
                        .getStreamVolume(AudioManager.STREAM_VOICE_CALL));
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        callVolume.setThumb(thumb);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    }
                }

                AdjustArLanSeekBar alarmVolume = (AdjustArLanSeekBar) this.panelView.findViewById(R.id.sb_volumn_alarm);
                int maxVolume;
                // On this one model, the alarm bar shows the ring stream volume instead of the
                // alarm stream.
                if("OPPO R9tm".equals(Build.MODEL)){
                    maxVolume = am
                            .getStreamVolume(AudioManager.STREAM_RING);
                    alarmVolume.setProgressAjustAr(maxVolume);

                }else {
                    maxVolume = am
                            .getStreamVolume(AudioManager.STREAM_ALARM);
                    alarmVolume.setProgressAjustAr(maxVolume);
                }
                if (Build.BRAND.trim().equalsIgnoreCase("VIVO")) {
                    try {
                        Drawable thumb = resourceLoader.loadDrawable(getApplicationContext(), "drawable-hdpi", "seekbar_thumb_button_normal");
                        alarmVolume.setThumb(thumb);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    }
                }


                break;
        }
    }

    /**
     * Set elsewhere and consumed by the lay_favor refresh, which resets it to false.
     */
    private boolean isFullscreen;

    private ImageView closeButton;
}
