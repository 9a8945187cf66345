package com.calbevex.easytouch;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.calbevex.easytouch.common.ServiceHelper;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.MainPanelAdapter;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.bean.SettingItem;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.db.AppDao;
import com.calbevex.easytouch.pink.db.ContactAppKeyDao;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.easytouch.pink.util.HapticUtils;
import com.calbevex.easytouch.pink.ui.LongPressPanelDialog;
import com.calbevex.easytouch.pink.ui.FloatTipWindow;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Floating-panel service. It keeps the per-panel item lists, switches panels between normal and
 * edit mode, and resets or clears slots. Edit mode (delete buttons showing) is also tracked in
 * panelAdapter.editMode and isCleaning.
 */
public class EasyTouchService extends Service implements SurfaceHolder.Callback, OnClickListener, OnLongClickListener {
    public static FloatTipWindow floatPanel;
    static final String logTag;
    public static int favorSelectedIndex;
    public static int favorSelectedMode;
    public static final String serviceAction;
    public static final String ACTION_EXIT_APP;
    public static final String ACTION_CALCULATOR;
    public static final String actionRequest;
    public AssistiveTouchLogic settings;
    ThemeManager resourceLoader;
    public View panelView;
    public MainPanelAdapter panelAdapter;
    ServiceHelper serviceHelper;

    RelativeLayout searchBgLayout;
    RelativeLayout searchPanelLayout;
    private RelativeLayout favorBackLayout;
    private ImageView searchIcon;
    private ImageView closeButton;
    private ImageView micButton;
    private TextView searchHintView;
    private ImageView arrowIcon;
    LongPressPanelDialog longPressDialog;
    private int panelIndex = 0;
    public HashMap<Integer, ArrayList<PanelItem>> panelItems = new HashMap<>();
    public HashMap<Integer, PanelItem> itemsById = new HashMap<>();

    public boolean isCleaning;
    public Handler handler;
    private boolean isFullscreen;
    boolean isBlocked;

    public final boolean hasVisibleDeleteButton() {
        ArrayList<PanelItem> items = panelItems.get(R.id.lay_main_custom);
        if(items == null) {
            return false;
        }
        for(PanelItem item:items) {
            QuickAction action = (QuickAction) item.itemView.getTag();
            // Empty slots (position 0) are skipped. isShown() is true only if the button and all
            // its ancestors are visible.
            if(action.position != 0) {
                ImageView delete = (ImageView) item.itemView.findViewById(R.id.btn_delete);
                if(delete.isShown()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setMainPanelExpanded(boolean expanded) {
        // This only ever raises the stored value to 3 and never lowers it.
        if(isBlocked && PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
            PreferenceHelper.putInt("selected_second_panel_v450", 3);
        }
        // Vibrate only when entering edit mode, not when leaving it.
        if(expanded) {
            HapticUtils.vibrate2(this);
        }
        ThemeManager.getInstance();
        // editMode is set before updateItems so the adapter already reports the new mode while the
        // items are updated.
        panelAdapter.editMode = expanded;
        ArrayList<PanelItem> items = panelItems.get(R.id.lay_main_custom);
        if(items != null) {
            updateItems(items, expanded);
        }
    }

    public final void resetIdleTimer() {
        // Removing the pending message first keeps only one 30 s (30000 ms) idle message queued.
        // Each call restarts the countdown.
        handler.removeMessages(16);
        handler.sendEmptyMessageDelayed(16, 30000L);
        // Expand only when neither a delete button is showing nor editMode is set. Repeated calls
        // then neither vibrate again nor rebuild the items.
        boolean expand = hasVisibleDeleteButton() || panelAdapter.editMode;
        if(!expand) {
            setMainPanelExpanded(true);
        }
    }

    public final void collapseMainPanel() {
        boolean expand = hasVisibleDeleteButton() || panelAdapter.editMode;
        if(expand) {
            setMainPanelExpanded(false);
        }
    }

    public static void showToast(Context ctx, int resId) {
        // On MIUI V6 the text goes through floatPanel instead of a Toast, so floatPanel must
        // already exist there. 0 is Toast.LENGTH_SHORT.
        if(VendorUtils.isMiuiV6()) {
            floatPanel.showText(ctx.getString(resId)).show();
        } else {
            Toast.makeText(ctx, ctx.getString(resId), 0).show();
        }
    }

    public final void resetPanelItem(View v) {
        QuickAction a = (QuickAction) v.getTag();
        int kind = panelAdapter.resolvePanelKind();
        // Each position code has its own stored state to reset. The shared steps after these
        // branches then turn the slot into an empty placeholder.
        if (a.position == 1) {
            for (int i = 1; i <= 8; i++) {
                AssistiveTouchLogic.saveFavoriteSlot(getApplicationContext(), kind, a.type, i, "", "");
                // The badge key joins kind, type and slot number as decimal strings. For example,
                // kind 1, type 2, slot 3 gives "123".
                ThemeManager.getInstance().setItemBadge(a.label + a.summary,
                        new Integer(kind).toString() + new Integer(a.type).toString() + new Integer(i).toString(), 2);
            }
        }
        if (a.position == 10) {
            for (int i = 1; i <= 8; i++) {
                AssistiveTouchLogic.setSettingFor(kind, a.type, i, 0);
            }
        }
        // For kind 1 only, an app slot also resets the call count of the package stored under
        // "mainpanel_pkgname_<type>". If no package is stored, the empty string is passed.
        if (kind == 1 && a.position == 100) {
            AssistiveTouchLogic.setMainPanelExtraShown(this.getApplicationContext(), a.type);

            AppDao dao = new AppDao(this.getApplicationContext());
            String pkg = PreferenceHelper.getString("mainpanel_pkgname_" + a.type, "");
            dao.resetCalledNum(pkg);
        }

        if (a.position == 100 && a.label != null && !a.label.equals("")) {
            ThemeManager.getInstance().setItemBadge(a.label + a.summary,
                    new Integer(kind).toString() + new Integer(a.type).toString(), 0);
        }

        if (a.position == 200) {
            RootActionController controller = RootActionController.getInstance();
            String key = controller.loadContactPanelItemByKey(kind + "_" + a.type);
            if (key != null && !key.equals("")) {
                // The text before the first "_etcontact_" is read as the contact id. For example,
                // "42_etcontact_x" gives 42. It must be a decimal integer.
                String[] keyStrings = key.split("_etcontact_");
                Integer contactId = Integer.valueOf(keyStrings[0]);
                ContactAppKeyDao contactAppKeyDao = new ContactAppKeyDao(this.getApplicationContext());
                contactAppKeyDao.deleteByContactId(contactId);
            }
        }
        if (a.position == 3 || a.position == 16) {
            ImageView redIcon = (ImageView) v.findViewById(R.id.iv_hongdian);
            redIcon.setVisibility(View.GONE);
        }
        // Position 0 marks an empty slot, and the delete-button checks skip such slots. It is
        // stored under "main_panel_<kind>_<type>", e.g. kind 1, type 2 gives "main_panel_1_2", so
        // the slot stays empty on the next load.
        a.position = 0;
        PreferenceHelper.putInt("main_panel_" + kind + "_" + a.type, a.position);

        TextView nameLV = (TextView) v.findViewById(R.id.label);
        ImageView iconIV = (ImageView) v.findViewById(R.id.icon);

        ImageView iconDelete = (ImageView) v.findViewById(R.id.btn_delete);
        TextView timeLabel = (TextView) v.findViewById(R.id.label_time);
        LinearLayout weatherIconLayout = (LinearLayout) v.findViewById(R.id.rl_weather);

        resourceLoader.applyIcon(iconIV, this, "drawable", "selector_ic_favor_null", 1);
        nameLV.setText("");
        iconDelete.setVisibility(View.GONE);
        timeLabel.setVisibility(View.GONE);
        weatherIconLayout.setVisibility(View.GONE);
        iconIV.setVisibility(View.VISIBLE);

        Intent intent = new Intent();
        // After a slot is reset, a broadcast with ACTION_CALCULATOR is sent.
        intent.setAction(ACTION_CALCULATOR);
        sendBroadcast(intent);
    }

    /**
     * Maps the eight setting slot views to 1..8 and anything else to 0. The number builds resource
     * names such as "btn_set_delete_3".
     */
    private static int idToSettingIndex(int viewId) {
        switch(viewId) {
            case R.id.rl_setting_1:
                return 1;
            case R.id.rl_setting_2:
                return 2;
            case R.id.rl_setting_3:
                return 3;
            case R.id.rl_setting_4:
                return 4;
            case R.id.rl_setting_5:
                return 5;
            case R.id.rl_setting_6:
                return 6;
            case R.id.rl_setting_7:
                return 7;
            case R.id.rl_setting_8:
                return 8;
        }
        return 0;
    }

    public final boolean hasVisibleSettingDelete() {
        ArrayList<PanelItem> items = panelItems.get(R.id.lay_setting);
        if(items != null) {
            for(PanelItem item:items) {
                Object tag = item.itemView.getTag();
                // Only assigned slots can show a delete button.
                if((tag instanceof SettingItem) && ((SettingItem)tag).assigned != 0) {
                    View v = item.itemView;
                    int index = idToSettingIndex(item.index);
                    ImageView deleteIcon = (ImageView) v.findViewById(getResources().getIdentifier("btn_set_delete_" + index, "id", getPackageName()));
                    if(deleteIcon.isShown()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showNullSettingPanel(boolean shown) {
        final View settingPanel = panelView.findViewById(R.id.lay_setting);
        final View settingContent = settingPanel.findViewById(R.id.lay_setting_content);
        final View nullPanel = settingPanel.findViewById(R.id.rl_nullpanel);

        final TextView tvHint = (TextView)nullPanel.findViewById(R.id.proceed_to_panel_setting);
        tvHint.setTextColor(ThemeManager.getThemeColor(this, "values", "stylecolors", "color_hint_title", R.color.color_hint_title));

        if(shown) {
            // Setting a click listener makes the overlay clickable. Taps on it are consumed and do
            // not reach the content beneath.
            nullPanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }

            });
            View layTextHint = nullPanel.findViewById(R.id.layout_2_panelsetting);
            layTextHint.setOnClickListener(new OnClickListener() {
                // Tapping the hint leaves the empty-state view and opens the setting panel in edit
                // mode.
                @Override
                public void onClick(View v) {
                    nullPanel.setVisibility(View.GONE);
                    settingContent.setVisibility(View.VISIBLE);
                    setSettingPanelShown(true);
                }
            });
            final View backLayout = nullPanel.findViewById(R.id.btn_nullpanel_back_layout);
            ImageView backBtn = (ImageView) nullPanel.findViewById(R.id.btn_nullpanel_back);
            resourceLoader.applyIcon(backBtn, this.getApplicationContext(), "drawable", "selector_ic_back", 0);

            backLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Reset the favourite selection before going back, so the main panel opens
                	// with mode 1 and no selected index.
                	EasyTouchService.favorSelectedMode = 1;
                	EasyTouchService.favorSelectedIndex = -1;
                	closeAndShowPanel(R.id.lay_setting, R.id.lay_main_custom, true);
                }
            });

            backLayout.setVisibility(View.VISIBLE);
            nullPanel.setVisibility(View.VISIBLE);
            settingContent.setVisibility(View.GONE);
        } else {
            nullPanel.setVisibility(View.GONE);
            settingContent.setVisibility(View.VISIBLE);
        }
    }

    public final void setSettingPanelShown(boolean shown) {
        if(isBlocked && PreferenceHelper.getInt("selected_second_panel_v450", 0) < 3) {
            PreferenceHelper.putInt("selected_second_panel_v450", 3);
        }
        // No vibration while fullscreen.
        if(shown && !EasyTouchService.this.isFullscreen) {
            HapticUtils.vibrate2(this);
        }
    	View backSetting = panelView.findViewById(R.id.rl_btn_back_setting);
        final RelativeLayout searchDialog = searchPanelLayout;
        boolean searchHaveShown = PreferenceHelper.getBoolean("searchHaveShown", false);
    	if(shown) {
            if(updateSearchPosition()) {
                String launcher = ThemeManager.getLauncherPackage(getApplicationContext());
                // The custom search background is used when the launcher package name is longer
                // than 12 and not a known launcher, or when this app is the launcher. Otherwise it
                // stays transparent.
                boolean needChangeBg = ThemeManager.measureLength(launcher) > 12;
                boolean isInKnownList = ThemeManager.getInstance().isKnownLauncher(launcher);
                if((needChangeBg && !isInKnownList
                        || getPackageName().equals(ThemeManager.getLauncherPackage(getApplicationContext())))) {
                    resourceLoader.applyBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");
                    // apply the alpha once the background is set
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(searchBgLayout != null){
                                searchBgLayout.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                searchBgLayout.invalidate();
                            }
                        }
                    }, 10);
                } else {
                    searchBgLayout.setBackgroundResource(R.color.transparent);
                }

                // Only once the search box has been shown does it get the full panel with mic,
                // arrow, hint and close button. Before that only the search icon is shown.
                if(searchHaveShown) {
                    resourceLoader.applyBackground(searchDialog, getApplicationContext(), "drawable-hdpi", "search_panel");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchPanelLayout.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                            searchPanelLayout.invalidate();
                        }
                    }, 10);
                    searchIcon.setVisibility(View.GONE);
                    micButton.setVisibility(View.VISIBLE);
                    arrowIcon.setVisibility(View.VISIBLE);
                    searchHintView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);

                    if(needChangeBg && !isInKnownList
                            || getPackageName().equals(ThemeManager.getLauncherPackage(getApplicationContext()))) {
                        resourceLoader.applyBackground(searchBgLayout, getApplicationContext(), "drawable-hdpi", "search_bg");
                        // apply the alpha once the background is set
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(searchBgLayout != null){
                                    searchBgLayout.getBackground().setAlpha(AssistiveTouchLogic.getSecondaryAlpha());
                                    searchBgLayout.invalidate();
                                }
                            }
                        }, 10);
                    } else {
                        searchBgLayout.setBackgroundResource(R.color.transparent);
                    }
                } else {
                    searchDialog.setBackgroundResource(R.drawable.search_edit_bg);
                    searchIcon.setVisibility(View.VISIBLE);
                    micButton.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.GONE);
                    searchHintView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    searchBgLayout.setBackgroundResource(R.color.transparent);
                }

                favorBackLayout.setBackgroundDrawable(null);
                backSetting.setBackgroundDrawable(null);
            }
    	} else {
            favorBackLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
            if(!searchHaveShown) {
                searchBgLayout.setVisibility(View.GONE);
            }
            closeButton.setVisibility(View.GONE);
            // The gif view's placement depends on whether the search box has been shown.
            placeGifView(true, searchHaveShown);
    	}

        // panelItems must hold an entry for lay_setting here, because the loop uses it without a
        // null check.
        ArrayList<PanelItem> items = panelItems.get(R.id.lay_setting);
        boolean showNullPanel = true;
        for(PanelItem item : items) {
            Object tag = item.itemView.getTag();
            if(tag instanceof SettingItem) {
                SettingItem st = (SettingItem) tag;
                View v = item.itemView;
                int index = idToSettingIndex(item.index);
                TextView nameLV = (TextView) item.itemView.findViewById(getResources().getIdentifier("btn_setting_" + index, "id", getPackageName()));
                ImageView iconDelete = (ImageView) v.findViewById(getResources().getIdentifier("btn_set_delete_" + index, "id", getPackageName()));
                // Empty slot: in edit mode it shows the placeholder icon with a ripple, and
                // outside edit mode it is hidden with no background.
                if(st.assigned == 0) {
                    nameLV.setText("");
                    resourceLoader.applyTextDrawable(nameLV, getApplicationContext(), "drawable", "selector_ic_favor_null");
                    nameLV.setVisibility(shown?View.VISIBLE:View.GONE);
                    if(!shown) {
                        v.setBackgroundDrawable(null);
                    } else {
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
                    }
                } else {
                    iconDelete.setVisibility(shown?View.VISIBLE:View.GONE);
                    if(shown) {
                        iconDelete.setOnClickListener(this);
                    }
                    // Any assigned slot means the setting panel is not empty, so the empty-state
                    // view is not used.
                    if(shown) {
                        v.setBackgroundDrawable(null);
                        showNullPanel = false;
                    } else {
                        showNullPanel = false;
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
                    }
                }
                v.setClickable(true);
                v.setOnClickListener(this);
            }
        }
        // isCleaning mirrors whether the setting panel is in edit mode.
        isCleaning = shown;

        // The empty-state view can only appear outside edit mode, and only if no slot is assigned.
        if(!shown) {
            showNullSettingPanel(showNullPanel);
        } else {
            showNullSettingPanel(false);
        }
    }

    private void clearSettingSlot(int id){
        PanelItem item = itemsById.get(id);
        if(item != null) {
            View v = item.itemView;
            SettingItem st = (SettingItem) v.getTag();
            int panelKind = panelAdapter.resolvePanelKind();
            // The cleared slot is stored as 0 first. Setting assigned to 0 then keeps
            // hasVisibleSettingDelete from counting this slot.
            AssistiveTouchLogic.getInstance().setSettingFor(panelKind, this.panelIndex, st.settingId, 0);
            st.assigned = 0;
            int index = idToSettingIndex(item.index);
            ImageView iconDelete = (ImageView) v.findViewById(getResources().getIdentifier("btn_set_delete_" + index, "id", getPackageName()));
            TextView nameLV = (TextView) v.findViewById(getResources().getIdentifier("btn_setting_" + index, "id", getPackageName()));
            nameLV.setText("");
            resourceLoader.applyTextDrawable(nameLV, getApplicationContext(), "drawable", "selector_ic_favor_null");
            iconDelete.setVisibility(View.GONE);
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_rectangle));
            v.setClickable(true);
            v.setOnClickListener(this);
            // An empty slot takes no long press. It only reacts to clicks, which go to this
            // service.
            v.setOnLongClickListener(null);
            v.setTag(st);
        }
    }

}
