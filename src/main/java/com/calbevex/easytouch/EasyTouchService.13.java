package com.calbevex.easytouch;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.analytics.core.Analytics;
import com.calbevex.easytouch.communication.AppConfig;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.AppTag;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.store.FavorAppStore;
import com.calbevex.easytouch.pink.util.HapticUtils;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.ui350.MainSplashActivity;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

/**
 * Floating-panel service that tracks panel views by id (itemsById) and by panel category
 * (panelItems), and handles favor slot clicks and edit mode.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {

    static final String logTag;
    public static int favorSelectedIndex;
    public static int favorSelectedMode;
    public static final String serviceAction;
    public static final String emptyLabel;

    public HashMap<Integer, PanelItem> itemsById = new HashMap<Integer, PanelItem>();
    //使用 int 值用来标记一个 Panel 的类别，然后各自用一个 ArrayList 来保存不同的 PanelItem
    public HashMap<Integer, ArrayList<PanelItem>> panelItems = new HashMap<Integer, ArrayList<PanelItem>>();
    ThemeManager resourceLoader;
    public AssistiveTouchLogic settings;

    public Handler handler;

    boolean isBlocked;
    boolean isAnimating;
    // 取消、发送按钮
    private ImageView searchIcon, closeButton, micButton, arrowIcon;
    RelativeLayout searchBgLayout, searchPanelLayout;
    private TextView searchHintView;
    private RelativeLayout favorBackLayout;

    public View panelView;
    AppConfig communicationPanel;
    LongPressPanelDialog dialog;
    private boolean isFullscreen;

    /**
     * 定时向 handler 发送 what 为 10 的消息
     */
    public final class TickTask extends TimerTask {
        @Override
        public final void run() {
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
        }
    }

    /**
     * 删除收藏位上的程序，恢复为空白收藏位
     */
    private void removeFavorItem(final int value) {
        PanelItem item = itemsById.get(value);
        if (null != item) {
            AppTag tag = (AppTag) item.view.getTag();
            // Only slots on panel 0, page 0 are cleared from the favor slot store and
            // FavorAppStore. Every slot is saved back with empty package and class.
            if (tag.panel == 0 && tag.page == 0) {
                AssistiveTouchLogic.clearFavorSlot(getApplicationContext(), tag.position);
                new FavorAppStore(getApplicationContext()).remove(tag.packageName);
            }
            AssistiveTouchLogic.saveFavorApp(getApplicationContext(), tag.panel, tag.page, tag.position, "", "");
            ImageView iv_icon = (ImageView) item.view
                    .findViewById(getResources().getIdentifier("iv_app_icon_" + tag.position, "id", getPackageName()));
            ImageView iv_delIcon = (ImageView) item.view
                    .findViewById(getResources().getIdentifier("btn_app_delete_" + tag.position, "id", getPackageName()));
            ((TextView) item.view
                    .findViewById(getResources().getIdentifier("tv_app_name_" + tag.position, "id", getPackageName())))
                    .setText("");
            iv_icon.setBackgroundDrawable(null);
            resourceLoader.applyIcon(iv_icon, getApplicationContext(), "drawable", "selector_ic_favor_null", 1);
            iv_delIcon.setVisibility(View.GONE);
            ThemeManager.getInstance().recordFavorChange(tag.packageName + tag.className,
                    new Integer(tag.panel).toString() + new Integer(tag.page).toString() + new Integer(tag.position).toString(), 2);
            // Cleared only after recordFavorChange above has used the old package name; moving
            // this earlier would record a change keyed on the class name alone.
            tag.packageName = "";
            item.view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
        }
    }

    /**
     * 点击收藏夹 item ，启动app或打开对应药箱，或给收藏位添加程序
     */
    private void launchFavorItem(final int value) {
        PanelItem item = itemsById.get(value);
        if (null != item) {
            final AppTag tag = (AppTag) item.view.getTag();
            // True while the favor panel is in edit mode, or while it has no apps and its content
            // is shown. In that state, empty slots open the picker and filled slots do not launch.
            // Otherwise, empty slots ignore taps.
            boolean favorVisible = hasVisibleFavorContent();
            //点击空白的，弹添加程序
            if (tag.packageName == null || tag.packageName.equals("")) {
                if (favorVisible) {
                    // The picker key has the form panel_page_position, e.g. "0_0_3".
                    String slotKey = tag.panel + "_" + tag.page + "_" + tag.position;
                    FavorAppPicker.show(getApplicationContext(), slotKey);
                    isAnimating = false;
                    hidePanel(true);
                }
            } else {
                //长按时不允许启动
                if (!favorVisible) {
                    //收藏家里面的推荐程序
                    if ("appRecommend".equals(tag.packageName)){
                        isAnimating = false;
                        showAddPanel();
                        HashMap<String,String> values=new HashMap<>();
                        values.put("type","shuffle");
                        values.put("inFavorPos",""+tag.position);
                        Analytics.logEvent(getApplicationContext(),"apprecommend",values);
                    }else{
                        hidePanel(true);
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                // Tapping this app's own slot opens MainSplashActivity directly
                                // instead of resolving a launch intent.
                                if (tag.packageName.equals(getPackageName())) {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(getApplicationContext(), MainSplashActivity.class));
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    HashMap<String,String> values=new HashMap<>();
                                    values.put("type","mainmenu");
                                    Analytics.logEvent(getApplicationContext(),"common_click",values);
                                } else {
                                    boolean isNormalLaunchSuccess = false;
                                    try {
                                        // getLaunchIntentForPackage may return null for a package
                                        // with no launcher entry. The resulting exception is
                                        // caught, which leaves isNormalLaunchSuccess false and
                                        // falls through to the explicit MAIN/LAUNCHER intent
                                        // below.
                                        Intent intent = getPackageManager().getLaunchIntentForPackage(tag.packageName);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        isNormalLaunchSuccess = true;
                                    } catch (Exception e) {
                                        Logger.error(logTag, e);
                                        e.printStackTrace();
                                    }

                                    if (!isNormalLaunchSuccess) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_MAIN);
                                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                            intent.setPackage(tag.packageName);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (final SecurityException e) {
                                            Logger.error(logTag, e);
                                            e.printStackTrace();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(getApplicationContext(), R.string.error_security_exception);
                                                }
                                            });
                                        } catch (final Exception e) {
                                            Logger.error(logTag, e);
                                            e.printStackTrace();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(getApplicationContext(), R.string.error_starting_activity_unknow);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }, AssistiveTouchLogic.getAnimDuration());
                    }
                }
            }
        }
    }

    /**
     * Returns true when the favor panel should treat taps as editing: delete icons visible, or no
     * apps and content shown.
     */
    private boolean hasVisibleFavorContent() {
        boolean hasItemName = true;
        // Assumes panelItems already holds a list for R.id.lay_favor; the loop dereferences it
        // directly. Edit mode is detected from the first filled slot: a visible delete icon
        // returns true, while a hidden one rules out the content check below. Only when every slot
        // is empty does the result depend on whether lay_favor_content is shown.
        for (PanelItem item : panelItems.get(R.id.lay_favor)) {
            Object objTag = item.view.getTag();
            if (objTag instanceof AppTag) {

                AppTag tag = (AppTag) objTag;
                if (!TextUtils.isEmpty(tag.packageName)) {
                    int index = item.index;
                    index = favorAppIndex(index);
                    ImageView iv_delIcon = (ImageView) item.view
                            .findViewById(getResources().getIdentifier("btn_app_delete_" + index, "id", getPackageName()));
                    if (iv_delIcon.isShown()) {
                        return true;
                    }
                    hasItemName = false;
                }
            }
        }
        return hasItemName?panelView.findViewById(R.id.lay_favor_content).isShown():false;
    }

    /**
     * 收藏夹的编辑状态切换
     */
    private void updateSearchPanel(boolean show) {

        // While blocked, the stored secondary panel selection is raised to at least 3; values of 3
        // or more are left unchanged.
        if (isBlocked) {
            int selectedSecondaryPanel = PreferenceHelper.getInt("selected_second_panel_v450", 0);
            if (selectedSecondaryPanel < 3) {
                PreferenceHelper.putInt("selected_second_panel_v450", 3);
            }
        }
        // Vibrates only when entering edit mode and not in fullscreen.
        if (show && !isFullscreen) {
            HapticUtils.vibrate2(this);
        }
        View favor_back_wrapper_view = panelView.findViewById(R.id.rl_btn_back_favor);

        boolean searchHaveShown = PreferenceHelper.getBoolean("searchHaveShown", false);
        if (show) {
            // The background and search bar setup runs only when updateSearchPosition succeeds.
            // The slot loop below runs either way.
            if (updateSearchPosition()) {
                String themePkgName = ThemeManager.getThemePackage(getApplicationContext());
                // The themed search background is used when the theme name is longer than 12
                // characters and the theme is not usable, or when the theme is this app's own
                // package. Any other theme gets a transparent background.
                boolean longThemeName = ThemeManager.getThemeNameLength(themePkgName) > 12;
                boolean hasNotSupportedTheme = longThemeName && !ThemeManager.getInstance().isThemeUsable(themePkgName);
                if (hasNotSupportedTheme || getPackageName().equals(ThemeManager.getThemePackage(getApplicationContext()))) {
                    resourceLoader.applyTheme(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");

                    // The alpha is applied 10 ms later, after the background set by applyTheme
                    // above, and must run on the handler's thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Drawable bgDrawable = searchBgLayout.getBackground();
                            bgDrawable.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            searchBgLayout.invalidate();
                        }
                    }, 10);
                } else {
                    searchBgLayout.setBackgroundResource(R.color.transparent);
                }
                // Once the search has been shown before, the full search bar appears (mic, arrow,
                // hint, close); otherwise only the search icon is shown on a plain edit
                // background.
                if (searchHaveShown) {
                    resourceLoader.applyTheme(searchPanelLayout, getApplicationContext(), "drawable-hdpi", "search_panel");

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Drawable bgDrawable = searchPanelLayout.getBackground();
                            bgDrawable.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            searchPanelLayout.invalidate();
                        }
                    }, 10);

                    searchIcon.setVisibility(View.GONE);
                    micButton.setVisibility(View.VISIBLE);
                    arrowIcon.setVisibility(View.VISIBLE);
                    searchHintView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);

                    if (hasNotSupportedTheme || getPackageName().equals(ThemeManager.getThemePackage(getApplicationContext()))) {
                        resourceLoader.applyTheme(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Drawable bgDrawable = searchBgLayout.getBackground();
                                bgDrawable.setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                searchBgLayout.invalidate();
                            }
                        }, 10);
                    } else {
                        searchBgLayout.setBackgroundResource(R.color.transparent);
                    }
                } else {
                    searchPanelLayout.setBackgroundResource(R.drawable.search_edit_bg);
                    searchIcon.setVisibility(View.VISIBLE);
                    micButton.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.GONE);
                    searchHintView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);

                    searchBgLayout.setBackgroundResource(R.color.transparent);
                }
                favorBackLayout.setBackgroundDrawable(null);
                favor_back_wrapper_view.setBackgroundDrawable(null);
            }
        } else {
            favorBackLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));

            // On leaving edit mode, the search background stays visible only if the search has
            // been shown before.
            if (!searchHaveShown) {
                searchBgLayout.setVisibility(View.GONE);
            }
            closeButton.setVisibility(View.GONE);
            placeGifView(true, searchHaveShown);
        }


        // 收藏夹循环
        boolean null_app = true;
        for (PanelItem item : panelItems.get(R.id.lay_favor)) {
            AppTag tag = (AppTag) item.view.getTag();
            int index = item.index;
            View para = item.view;
            // View ids use the suffix returned by favorAppIndex, not item.index itself.
            index = favorAppIndex(index);
            ImageView iv_icon = (ImageView) para
                    .findViewById(getResources().getIdentifier("iv_app_icon_" + index, "id", getPackageName()));
            ImageView iv_delIcon;

            iv_delIcon = (ImageView) para
                    .findViewById(getResources().getIdentifier("btn_app_delete_" + index, "id", getPackageName()));
            // Filled slots lose their ripple in edit mode and get it back afterwards; empty slots
            // below do the reverse, so only empty slots look tappable while editing.
            if (show) {
                item.view.setBackgroundDrawable(null);
            } else {
                item.view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
            }

            if (!TextUtils.isEmpty(tag.packageName)) {
                null_app = false;
                if (show) {
                    iv_delIcon.setVisibility(View.VISIBLE);
                } else {
                    iv_delIcon.setVisibility(View.GONE);
                }

            } else {


                if (show) {
                    item.view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
                } else {
                    item.view.setBackgroundDrawable(null);
                }
                TextView mTextView = (TextView) para
                        .findViewById(getResources().getIdentifier("tv_app_name_" + index, "id", getPackageName()));

                iv_icon.setBackgroundDrawable(null);
                mTextView.setText("");
                resourceLoader.applyIcon(iv_icon, getApplicationContext(), "drawable", "selector_ic_favor_null", 1);
                item.view.setVisibility(View.VISIBLE);

                // The empty-slot placeholder icon is shown only in edit mode; the name and delete
                // icon of an empty slot are always hidden.
                if (show) {
                    iv_icon.setVisibility(View.VISIBLE);
                } else {
                    iv_icon.setVisibility(View.GONE);
                }
                mTextView.setVisibility(View.GONE);
                iv_delIcon.setVisibility(View.GONE);
            }
        }
        // The empty-state page appears only when leaving edit mode with every slot empty; entering
        // edit mode always hides it.
        if (!show) {
            updateNullPanel(null_app);
        } else {
            updateNullPanel(false);
        }
    }

    /**
     * 运行程序为空时的提示页面
     *
     * @param show 是否显示空提示
     */
    private void updateNullPanel(final boolean show) {
        View mLayAllPanel = panelView.findViewById(R.id.lay_favor);
        final View mLayFavorContent = mLayAllPanel.findViewById(R.id.lay_favor_content);
        final View mLayNullPanel = mLayAllPanel.findViewById(R.id.rl_nullpanel);
        //颜色初始化
        int fontColor = ThemeManager.getThemeColor(this, "values", "stylecolors", "color_hint_title", R.color.color_hint_title);
        TextView textPanelSetting = (TextView) mLayNullPanel.findViewById(R.id.proceed_to_panel_setting);
        textPanelSetting.setTextColor(fontColor);


        // Listeners are set again on every call with show true; each call replaces the previous
        // ones.
        if (show) {
            //拦截点击事件
            mLayNullPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // This switches back to the favor content and enters edit mode. That call ends by
            // invoking updateNullPanel(false), which hides this page again.
            mLayNullPanel.findViewById(R.id.layout_2_panelsetting).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mLayNullPanel.setVisibility(View.GONE);
                    mLayFavorContent.setVisibility(View.VISIBLE);

                    updateSearchPanel(true);
                }
            });
            View favorBackView = mLayNullPanel.findViewById(R.id.btn_nullpanel_back_layout);
            ImageView iv_back = (ImageView) mLayNullPanel.findViewById(R.id.btn_nullpanel_back);
            resourceLoader.applyIcon(iv_back, getApplicationContext(), "drawable", "selector_ic_back", 0);
            favorBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the favor selection (mode 1, index -1) before returning from the
                    // favor panel to the custom main panel.
                    favorSelectedMode = 1;
                    favorSelectedIndex = -1;
                    closeAndShowPanel(R.id.lay_favor, R.id.lay_main_custom, true);
                }
            });
            favorBackView.setVisibility(View.VISIBLE);
            mLayNullPanel.setVisibility(View.VISIBLE);
            mLayFavorContent.setVisibility(View.GONE);
        } else {
            mLayNullPanel.setVisibility(View.GONE);
            mLayFavorContent.setVisibility(View.VISIBLE);
        }
    }

}
