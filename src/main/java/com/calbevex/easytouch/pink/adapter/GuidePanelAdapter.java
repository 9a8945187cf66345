package com.calbevex.easytouch.pink.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.ScreenLightActivity;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The one page of the guide's panel: the second main panel with its nine slots, which the guide
 * teaches to fill. In mode 0 (the demonstration) the guide slot shows empty whatever is stored in
 * it; in mode 3, after the user picked an item for it, every slot shows what is stored. In edit
 * mode empty slots show the add image and filled ones their delete button.
 */
public final class GuidePanelAdapter extends PagerAdapter {

    /** The panel whose items the guide shows; the guide's item picker saves into it too. */
    public static final int GUIDE_PANEL = 1;
    /** The slot the guide points at and lets the user fill. */
    public static final int GUIDE_SLOT = 2;
    private static final String ID_PREFIX = "btn_second_panel_";

    public Context context;
    /** 0 while the guide demonstrates, 3 once its slot was edited. */
    public int mode = 0;
    /** The adapter serves the guide: a tap on the guide slot opens the item picker. */
    public boolean guideMode = true;
    /** True while an item is held down in edit mode. */
    public boolean dragging = false;
    /** The guide slot's view, where the hand taps. */
    public View handleLayout;
    /** The first filled slot's view, where the hand long-presses. */
    public View floatButtonView;
    /** The page's items, by the id of the pager. */
    public HashMap<Integer, ArrayList<PanelItem>> itemsByPanel = new HashMap<Integer, ArrayList<PanelItem>>();

    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final View.OnTouchListener holdListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                dragging = editing;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragging = false;
            }
            return false;
        }
    };
    private boolean editing = false;
    private View pageView;

    /** panelLayout is the guide panel that holds the pager; the pages need nothing from it. */
    public GuidePanelAdapter(Context context, View panelLayout, View.OnClickListener clickListener,
                             View.OnLongClickListener longClickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /** Edit mode for the page at index (0 is the only page), as after a long press there. */
    public final void setSelectedIndex(int index) {
        if (index >= 0 && index < getCount()) {
            setEditing(true);
        }
    }

    public final void setEditing(boolean editing) {
        this.editing = editing;
        if (!editing) {
            dragging = false;
        }
        bindItems();
    }

    public final boolean isEditMode() {
        return editing;
    }

    /** True while the screen light (ScreenLightActivity) is the top screen. */
    @SuppressWarnings("deprecation")
    public final boolean isScreenLightOn() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks != null && !tasks.isEmpty()
                    && ScreenLightActivity.class.getName().equals(tasks.get(0).topActivity.getClassName());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on every notifyDataSetChanged, so a change of mode shows at once. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pageView = View.inflate(context, R.layout.layout_fragment_panel_second, null);
        Resources res = context.getResources();
        ArrayList<PanelItem> items = new ArrayList<PanelItem>();
        for (int slot = 0; slot < 9; slot++) {
            int id = res.getIdentifier(ID_PREFIX + slot, "id", context.getPackageName());
            PanelItem item = PanelItem.create(pageView, id, R.id.lay_guidepager,
                    PanelItem.gridColumn(slot), PanelItem.gridRow(slot));
            item.position = GUIDE_PANEL;
            item.view.setOnClickListener(clickListener);
            item.view.setOnLongClickListener(longClickListener);
            item.view.setOnTouchListener(holdListener);
            items.add(item);
        }
        itemsByPanel.put(R.id.lay_guidepager, items);
        container.addView(pageView);
        bindItems();
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (object == pageView) {
            pageView = null;
        }
    }

    /** Shows the stored item of every slot, as the mode and edit state want it. */
    private void bindItems() {
        ArrayList<PanelItem> items = itemsByPanel.get(R.id.lay_guidepager);
        if (items == null || pageView == null) {
            return;
        }
        ArrayList<QuickAction> actions = MainPanelLogic.getInstance().getPanelItems(GUIDE_PANEL);
        floatButtonView = null;
        for (int slot = 0; slot < items.size(); slot++) {
            QuickAction action = actions.get(slot);
            if (mode == 0 && slot == GUIDE_SLOT) {
                action.position = QuickAction.ACTION_NONE;
            }
            View view = items.get(slot).view;
            view.setTag(action);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView label = (TextView) view.findViewById(R.id.label);
            View deleteButton = view.findViewById(R.id.btn_delete);
            view.findViewById(R.id.iv_hongdian).setVisibility(View.GONE);
            view.findViewById(R.id.label_time).setVisibility(View.GONE);
            if (action.position == QuickAction.ACTION_NONE) {
                label.setText("");
                deleteButton.setVisibility(View.GONE);
                if (editing) {
                    ThemeManager.getInstance().applyDrawable(icon, context, "drawable", "selector_ic_favor_null", 1);
                } else {
                    icon.setImageDrawable(null);
                }
            } else {
                icon.setImageDrawable(QuickAction.getIcon(context, action.position));
                label.setText(QuickAction.getLabel(context, action.position));
                deleteButton.setVisibility(editing ? View.VISIBLE : View.GONE);
                if (floatButtonView == null) {
                    floatButtonView = view;
                }
            }
            if (slot == GUIDE_SLOT) {
                handleLayout = view;
            }
        }
        if (floatButtonView == null) {
            floatButtonView = handleLayout;
        }
    }
}
