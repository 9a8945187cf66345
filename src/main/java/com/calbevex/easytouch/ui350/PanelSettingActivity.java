/*
 * Shows three panel pages in a ViewPager backed by PanelSettingAdapter, with a title and three dot
 * indicators that follow the selected page. Under an Arabic locale the pager starts on page 2, and
 * the first and third titles swap, so page 2 is labeled as the first panel. A receiver for
 * EasyTouchService.ACTION_MAIN_PANEL_CHANGED and every onResume both call notifyDataSetChanged so
 * the pages redraw. Back and the bottom bar's back entries both open SettingAcitivity and finish
 * this screen with a fade.
 */
package com.calbevex.easytouch.ui350;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter350.PanelSettingAdapter;
import com.calbevex.easytouch.pink.ui.SuiCustomBottomBar;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.simpletools.common.BaseActivity;

public class PanelSettingActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = PanelSettingActivity.class.getSimpleName();
    public  TextView directionTitle;
    public  ImageView dot1, dot2, dot3;
    private ViewPager viewPager;
    private PanelSettingAdapter adapter;
    private SuiCustomBottomBar bottomBar;
    /**
     * Registered on this activity at the end of onCreate, after adapter is assigned, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver panelReceiver = new BroadcastReceiver() {

        public final void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            if (EasyTouchService.ACTION_MAIN_PANEL_CHANGED.equals(str)) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Page whose title and dots are on screen. It starts at -1, and onCreate then sets it to the
     * opening page so onPageSelected skips a repeat of that page.
     */
    private int currentPanel = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_panel_settting);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        directionTitle = (TextView) findViewById(R.id.panel_direction_title);
        dot1 = (ImageView) findViewById(R.id.iv_panel_dot1);
        dot2 = (ImageView) findViewById(R.id.iv_panel_dot2);
        dot3 = (ImageView) findViewById(R.id.iv_panel_dot3);

        viewPager = (ViewPager) findViewById(R.id.layout_main_custom);
        viewPager.setOnClickListener(this);
        adapter = new PanelSettingAdapter(this, viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PanelOnPageChangeListener());

        // Arabic opens on page 2, which the page listener labels as the first panel, so the panels
        // run from right to left.
        if (DisplayUtils.isArabicLocale()) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }

        currentPanel = viewPager.getCurrentItem();


        bottomBar = findViewById(R.id.layout_panel_bottom_bar);
        bottomBar.setListener(this);
        bottomBar.setSetVisibility(View.INVISIBLE);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(EasyTouchService.ACTION_MAIN_PANEL_CHANGED);

        registerReceiver(panelReceiver, intentfilter);

    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(panelReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Opens SettingAcitivity explicitly rather than returning to whatever lies below, with the
        // same fade used on entry.
        startActivity(new Intent(PanelSettingActivity.this,
                SettingAcitivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the back button and the bar itself take the same exit path as onBackPressed.
            case R.id.BTN_bottom_back:
            case R.id.Bottom_bar:
                startActivity(new Intent(PanelSettingActivity.this, SettingAcitivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    public class PanelOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // Title and dots change only when the page differs from the one last applied.
            if (currentPanel != i) {
                boolean isArabicLocale = DisplayUtils.isArabicLocale();
                switch (i) {
                    // The selected page's dot gets my_theme_point and the other two get
                    // my_theme_point2; page 1 shows the second-panel title in every locale.
                    case 0:
                        if (isArabicLocale) {
                            directionTitle.setText(R.string.setting_third_panel);
                        } else {
                            directionTitle.setText(R.string.setting_first_panel);
                        }
                        dot1.setImageResource(R.drawable.my_theme_point);
                        dot2.setImageResource(R.drawable.my_theme_point2);
                        dot3.setImageResource(R.drawable.my_theme_point2);
                        break;
                    case 1:
                        directionTitle.setText(R.string.setting_second_panel);
                        dot1.setImageResource(R.drawable.my_theme_point2);
                        dot2.setImageResource(R.drawable.my_theme_point);
                        dot3.setImageResource(R.drawable.my_theme_point2);
                        break;
                    case 2:
                        if (isArabicLocale) {
                            directionTitle.setText(R.string.setting_first_panel);
                        } else {
                            directionTitle.setText(R.string.setting_third_panel);
                        }
                        dot1.setImageResource(R.drawable.my_theme_point2);
                        dot2.setImageResource(R.drawable.my_theme_point2);
                        dot3.setImageResource(R.drawable.my_theme_point);
                        break;
                }
                currentPanel = i;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
}
