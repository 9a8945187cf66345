/*
 * Shows a list of main panel choices with types 0 to 12 and applies the one the user picks. The
 * pick is copied into the MainPanelBean passed in the starting Intent, which is saved through
 * MainPanelLogic for the panel index from the Intent. The activity then closes and
 * EasyTouchService is restarted. Type 0 is shown as a "none" row with no icon and no description.
 */
package com.calbevex.easytouch.pink;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.MainPanelBean;
import com.calbevex.assistivetouch.logic.MainPanelLogic;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;
import com.calbevex.simpletools.common.log.StringUtils;

import java.util.ArrayList;

public class MainPanelSelectActivity extends BaseActivity {

    private ListView lvMainPanelItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because initUI looks up lv_main_panel_item in it.
        setContentView(R.layout.activity_main_panel_select);
        initUI();
        ArrayList<MainPanelBean> mainPanelBeans = new ArrayList<MainPanelBean>();
        // The inclusive bound gives 13 beans, types 0, 1, …, 12. Only the type is set here; the
        // label, icon and description are resolved from the type when each row is drawn.
        for (int i = 0; i <= 12; i++) {
            MainPanelBean mainPanelBean = new MainPanelBean();
            mainPanelBean.type = i;
            mainPanelBeans.add(mainPanelBean);
        }
        Adapter adapter = new Adapter(mainPanelBeans);
        lvMainPanelItem.setAdapter(adapter);
    }

    private void initUI() {
        lvMainPanelItem = (ListView) findViewById(R.id.lv_main_panel_item);
        lvMainPanelItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainPanelBean selectedMainPanelBean = (MainPanelBean) parent.getItemAtPosition(position);
                // The bean being edited comes from the "main_panel_bean" extra. Only its type is
                // replaced; every other field stays as the caller sent it.
                MainPanelBean mainPanelBean = (MainPanelBean) getIntent().getSerializableExtra("main_panel_bean");
                mainPanelBean.type = selectedMainPanelBean.type;
                // When the caller sets no "panel" extra, the bean is saved for panel 1.
                int panel = getIntent().getIntExtra("panel", 1);
                MainPanelLogic.getInstance().saveMainPanelBean(getApplicationContext(), panel, mainPanelBean);
                // saveMainPanelBean has already been called by this point, so finishing first does
                // not lose the choice before EasyTouchService.restart runs.
                finish();
                EasyTouchService.restart(getApplicationContext());
            }
        });
    }

    private class Adapter extends BaseAdatperImpl<MainPanelBean> {

        public Adapter(ArrayList<MainPanelBean> list) {
            super(list);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports this same constant id, so ids do not tell rows apart; the click
            // listener works from the position instead.
            return 2130903070L;
        }

        /**
         * Binds a row that convertView already holds. It looks up tv_name, iv_icon and tv_desc
         * inside it and fills them from the bean's type, so convertView must be non-null here.
         */
        @Override

        public View getItemView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            MainPanelBean mainPanelBean = (MainPanelBean) getItem(position);

            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView ivICon = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);

            // Both branches set the icon, name and description visibility explicitly, because a
            // reused row view keeps whatever the previous row left in it.
            if (mainPanelBean.type == 0) {
                ivICon.setImageDrawable(null);
                tvName.setText(R.string.none);
                tvDesc.setVisibility(View.GONE);
            } else {
                ivICon.setImageDrawable(MainPanelBean.getIcon(context, mainPanelBean.type));
                tvName.setText(MainPanelBean.getLabel(context, mainPanelBean.type));
                String description = MainPanelBean.getDescription(context, mainPanelBean.type);
                // The description line is shown only when StringUtils.isNull rejects the text.
                // Otherwise it is set to GONE, so the row collapses to the name alone.
                if (!StringUtils.isNull(description)) {
                    tvDesc.setText(description);
                    tvDesc.setVisibility(View.VISIBLE);
                } else {
                    tvDesc.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }
}
