/*
 * Edits what the floating panel shows across three tabs: two nine-slot grids filled from
 * MainPanelLogic (panel 0 and panel 1) and an eight-slot switch grid filled from
 * AssistiveTouchLogic. initUI wires click listeners to every slot, found by resource-name lookup,
 * and opens the first tab. onResume rebinds all three grids and stores each slot's bean as the
 * view's tag. onClick reads that tag back and opens a selection activity for the slot, so a change
 * made there shows once this fragment resumes.
 */
package com.calbevex.easytouch.pink;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.MainPanelBean;
import com.calbevex.assistivetouch.bean.SettingBean;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.assistivetouch.logic.MainPanelLogic;

import java.util.ArrayList;

public class PanelSettingFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Tab header views in the order first panel, second panel, settings; filled once in initUI and
     * walked by selectTab.
     */
    private ArrayList<View> tabs = new ArrayList<View>(3);
    @Override
    protected int getContentView() {
        return R.layout.fragment_panel_setting;
    }

    @Override
    protected String getFragmentTitle(Context context) {
        return context.getString(R.string.activity_topbar_title_panel_setting);
    }


    /**
     * Returns the fully qualified class name, so every instance of this fragment shares one tag.
     */
    public static String getFragmentTag(){
        return PanelSettingFragment.class.getName();
    }
    @Override
    protected void initUI() {
        // Ids are looked up by name at run time, so the layout must define btn_setting_1 to _8 and
        // btn_main_panel_ and btn_second_panel_ 0 to 8. A missing name gives id 0, findViewById
        // then returns null and setOnClickListener throws.
        for(int i = 1 ; i <= 8 ; i ++) {
            Resources resources = getApplicationContext().getResources();
            int id = resources.getIdentifier("btn_setting_" + i, "id", getApplicationContext().getPackageName());
            View view = contentView.findViewById(id);
            view.setOnClickListener(this);
        }
        for(int i = 0 ; i <= 8 ; i ++) {
            Resources resources = getApplicationContext().getResources();
            int id = resources.getIdentifier("btn_main_panel_" + i, "id", getApplicationContext().getPackageName());
            View view = contentView.findViewById(id);
            view.setOnClickListener(this);
        }
        for(int i = 0 ; i <= 8 ; i ++) {
            Resources resources = getApplicationContext().getResources();
            int id = resources.getIdentifier("btn_second_panel_" + i, "id", getApplicationContext().getPackageName());
            View view = contentView.findViewById(id);
            view.setOnClickListener(this);
        }

        // Only views added here get their selected state changed by selectTab.
        tabs.add(contentView.findViewById(R.id.first_panel));
        tabs.add(contentView.findViewById(R.id.second_panel));
        tabs.add(contentView.findViewById(R.id.settings_panel));
        for(View tab : tabs){
            tab.setOnClickListener(this);
        }

        // Every call to initUI opens on the first panel tab.
        selectTab(R.id.first_panel);
    }

    /**
     * Marks the tab with the matching id as selected and clears the others, then shows only the
     * grid layout tied to that tab. An id not found in tabs deselects every tab and leaves the
     * grids' visibility as it was.
     */
    private void selectTab(int tabId){
        for(View tab : tabs){
            if(tab.getId() == tabId){
                tab.setSelected(true);
                switch (tabId){
                    case R.id.first_panel:
                        contentView.findViewById(R.id.lay_first_panel).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.lay_second_panel).setVisibility(View.GONE);
                        contentView.findViewById(R.id.lay_setting_panel).setVisibility(View.GONE);
                        break;
                    case R.id.second_panel:
                        contentView.findViewById(R.id.lay_first_panel).setVisibility(View.GONE);
                        contentView.findViewById(R.id.lay_second_panel).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.lay_setting_panel).setVisibility(View.GONE);
                        break;
                    case R.id.settings_panel:
                        contentView.findViewById(R.id.lay_first_panel).setVisibility(View.GONE);
                        contentView.findViewById(R.id.lay_second_panel).setVisibility(View.GONE);
                        contentView.findViewById(R.id.lay_setting_panel).setVisibility(View.VISIBLE);
                        break;
                }
            }else{
                tab.setSelected(false);
            }
        }
    }

    @Override
    public void onResume() {
        // All three grids are rebuilt on each resume. A slot changed in MainPanelSelectActivity or
        // SwitchPanelItemSelectActivity therefore shows its new icon and label on return, and
        // every tag is set before the user can click.
        super.onResume();
        loadFirstPanel();
        loadSecondPanel();
        loadSettingsPanel();
    }

    /**
     * Binds panel 1's beans to btn_second_panel_0 onward by list position. The list must hold at
     * most nine beans, since position 9 names no view, findViewById returns null and the next call
     * on it throws.
     */
    private void loadSecondPanel(){
        Context context = getActivity();
        ArrayList<MainPanelBean> mainPanelBeans = MainPanelLogic.getInstance().getMainPanelBeans(
                context, 1);
        Resources resources = getResources();
        String packageName = getActivity().getPackageName();
        for(int i = 0 ; i < mainPanelBeans.size() ; i ++){
            MainPanelBean mainPanelBean = mainPanelBeans.get(i);
            int id = resources.getIdentifier("btn_second_panel_" + i, "id", packageName);
            TextView tvSettingItem = (TextView) contentView.findViewById(id);
            // Overwrites the bean's index with its slot position; the tag carries this index to
            // MainPanelSelectActivity.
            mainPanelBean.index = i;
            int item = mainPanelBean.type;
            // Example: a bean at position 4 with type 0 gets the null-favourite selector and the
            // none string, replacing what getIcon and getLabel returned.
            Drawable draw = MainPanelBean.getIcon(context, item);
            String text = MainPanelBean.getLabel(context, item);
            // type 0 means an empty slot
            if(item == 0){
                draw = getActivity().getResources().getDrawable(R.drawable.selector_ic_favor_null);
                text = getString(R.string.none);
            }
            tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
            tvSettingItem.setText(text);
            tvSettingItem.setTag(mainPanelBean);
        }
    }
    /**
     * Does the same binding as loadSecondPanel, but for panel 0 and the btn_main_panel_ ids. The 0
     * passed here matches the panel extra that onClick sends for these views.
     */
    private void loadFirstPanel(){
        Context context = getActivity();
        ArrayList<MainPanelBean> mainPanelBeans = MainPanelLogic.getInstance().getMainPanelBeans(
                context, 0);
        Resources resources = getResources();
        String packageName = getActivity().getPackageName();
        for(int i = 0 ; i < mainPanelBeans.size() ; i ++){
            MainPanelBean mainPanelBean = mainPanelBeans.get(i);
            int id = resources.getIdentifier("btn_main_panel_" + i, "id", packageName);
            TextView tvSettingItem = (TextView) contentView.findViewById(id);
            mainPanelBean.index = i;
            int item = mainPanelBean.type;
            Drawable draw = MainPanelBean.getIcon(context, item);
            String text = MainPanelBean.getLabel(context, item);
            // type 0 means an empty slot
            if(item == 0){
                draw = getActivity().getResources().getDrawable(R.drawable.selector_ic_favor_null);
                text = getString(R.string.none);
            }
            tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
            tvSettingItem.setText(text);
            tvSettingItem.setTag(mainPanelBean);
        }
    }

    /**
     * Places each setting bean by its own index field rather than its list position. Each index
     * must therefore be 1 to 8 to reach one of the btn_setting_ views wired in initUI; the bean's
     * type then picks the icon and label.
     */
    private void loadSettingsPanel(){
        final ArrayList<SettingBean> settingBeans = AssistiveTouchLogic.getInstance().getSettingBeans(getApplicationContext());
        Resources resources = getApplicationContext().getResources();
        for(int i = 0 ; i < settingBeans.size() ; i ++){
            SettingBean clickedSettingBean = settingBeans.get(i);
            // Example: a bean with index 3 and type 7 lands on btn_setting_3 and shows the GPS
            // icon and label.
            int id = resources.getIdentifier("btn_setting_" + clickedSettingBean.index, "id", getApplicationContext().getPackageName());
            TextView tvSettingItem = (TextView) contentView.findViewById(id);
            tvSettingItem.setTag(clickedSettingBean);
            // Each type from 1 to 13 also marks the view selected, and types 10 and 11 both show
            // the volume-up icon and volume label. A type outside 1 to 13 still sets the tag but
            // leaves the view's icon, text and selected state unchanged.
            switch(clickedSettingBean.type){
                case 1:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_screen_lightness), null, null);
                    tvSettingItem.setText(R.string.screen_lightness);
                    tvSettingItem.setSelected(true);
                    break;
                case 2:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_auto_orientation), null, null);
                    tvSettingItem.setText(R.string.auto_orientation);
                    tvSettingItem.setSelected(true);
                    break;
                case 3:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_flashlight), null, null);
                    tvSettingItem.setText(R.string.flashlight);
                    tvSettingItem.setSelected(true);
                    break;
                case 4:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_bluetooth), null, null);
                    tvSettingItem.setText(R.string.blue_tooth);
                    tvSettingItem.setSelected(true);
                    break;
                case 5:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_mobile_network), null, null);
                    tvSettingItem.setText(R.string.moblie_network);
                    tvSettingItem.setSelected(true);
                    break;
                case 6:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_wifi), null, null);
                    tvSettingItem.setText(R.string.wifi);
                    tvSettingItem.setSelected(true);
                    break;
                case 7:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_gps), null, null);
                    tvSettingItem.setText(R.string.gps);
                    tvSettingItem.setSelected(true);
                    break;
                case 8:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_ringer_normal), null, null);
                    tvSettingItem.setText(R.string.ringer_mode);
                    tvSettingItem.setSelected(true);
                    break;
                case 9:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_airplane), null, null);
                    tvSettingItem.setText(R.string.airplane_mode);
                    tvSettingItem.setSelected(true);
                    break;
                case 10:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_volume_up), null, null);
                    tvSettingItem.setText(R.string.volume);
                    tvSettingItem.setSelected(true);
                    break;
                case 11:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_volume_up), null, null);
                    tvSettingItem.setText(R.string.volume);
                    tvSettingItem.setSelected(true);
                    break;
                case 12:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_screen_light), null, null);
                    tvSettingItem.setText(R.string.screen_light);
                    tvSettingItem.setSelected(true);
                    break;
                case 13:
                    tvSettingItem.setCompoundDrawablesWithIntrinsicBounds(null,
                            resources.getDrawable(R.drawable.selector_ic_sync), null, null);
                    tvSettingItem.setText(R.string.auto_sync);
                    tvSettingItem.setSelected(true);
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Only the three tabs and the slot buttons wired in initUI have this listener.
        switch (v.getId()){
            case R.id.first_panel:
            case R.id.second_panel:
            case R.id.settings_panel:
                selectTab(v.getId());
                break;
            case R.id.btn_main_panel_0:
            case R.id.btn_main_panel_1:
            case R.id.btn_main_panel_2:
            case R.id.btn_main_panel_3:
            case R.id.btn_main_panel_4:
            case R.id.btn_main_panel_5:
            case R.id.btn_main_panel_6:
            case R.id.btn_main_panel_7:
            case R.id.btn_main_panel_8:
                // The tag is the bean set by loadFirstPanel in onResume. Panel 0 tells the select
                // activity which panel list the slot belongs to.
                MainPanelBean mainPanelBean = (MainPanelBean)v.getTag();
                Intent mainIntent = new Intent(getApplicationContext(), MainPanelSelectActivity.class);
                mainIntent.putExtra("main_panel_bean", mainPanelBean);
                mainIntent.putExtra("panel", 0);
                getActivity().startActivity(mainIntent);
                break;
            case R.id.btn_second_panel_0:
            case R.id.btn_second_panel_1:
            case R.id.btn_second_panel_2:
            case R.id.btn_second_panel_3:
            case R.id.btn_second_panel_4:
            case R.id.btn_second_panel_5:
            case R.id.btn_second_panel_6:
            case R.id.btn_second_panel_7:
            case R.id.btn_second_panel_8:
                // Same as the main panel case, but panel 1 marks the second grid.
                MainPanelBean mainPanelBean1 = (MainPanelBean)v.getTag();
                Intent mainIntent1 = new Intent(getApplicationContext(), MainPanelSelectActivity.class);
                mainIntent1.putExtra("main_panel_bean", mainPanelBean1);
                mainIntent1.putExtra("panel", 1);
                getActivity().startActivity(mainIntent1);
                break;
            // The only other views given this listener are btn_setting_1 to _8, so the tag here is
            // a SettingBean set by loadSettingsPanel.
            default:
                SettingBean settingBean = (SettingBean)v.getTag();
                Intent intent = new Intent(getApplicationContext(), SwitchPanelItemSelectActivity.class);
                intent.putExtra("setting_bean", settingBean);
                getActivity().startActivity(intent);
                break;
        }
    }
}
