/*
 * Hosts two MyThemeFragment pages in a ViewPager with tabs. Page 0 is officialFragment, built with
 * false, and page 1 is customFragment, built with true. onCreate builds the views once through
 * setupViews; onResume calls setupViews again only after onRestoreInstanceState has cleared
 * loaded, so a recreated screen reopens on its saved page. The floating button asks for storage
 * permission and then opens ThemeEditActivity for a result. A successful result switches to page
 * 1, reloads customFragment and runs showPraiseBoxIfNeeded. Back and the Up arrow leave edit mode
 * in both fragments when officialFragment is in it, and otherwise finish; a toolbar tap only
 * leaves edit mode.
 */
package com.calbevex.easytouch.ui350;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.helper.FiveStarLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.ui.MyThemeFragment;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.FileUtils;
import com.calbevex.simpletools.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyThemeActivity extends BaseActivity implements View.OnClickListener {
    public TabLayout tabLayout;
    private List<String> tabTitles;
    private ViewPager viewPager;
    private MyAdapter pagerAdapter;
    private ArrayList<MyThemeFragment> fragments;
    public MyThemeFragment officialFragment;
    private MyThemeFragment customFragment;
    private FloatingActionButton fab;
    public FiveStarLogic themeManager;
    private Context context;
    /**
     * Registered on the application context in onCreate for FileUtils.configChangedAction, and
     * unregistered from that same context in onDestroy; unregistering from a different context
     * than the one it was registered on throws IllegalArgumentException.
     */
    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            // the comparison result is not used
            FileUtils.configChangedAction.equals(str);
        }

    };
    private Toolbar toolbar;
    /**
     * Index of the selected page, 0 for official and 1 for custom. The page listener keeps it
     * current, and onRestoreInstanceState refills it from the "isuserfolder" key before setupViews
     * reads it.
     */
    int currentPage = 0;
    /**
     * True once the views are built. onCreate sets it so the first onResume does not build them a
     * second time, and onRestoreInstanceState clears it so the next onResume rebuilds them on the
     * restored page.
     */
    boolean loaded = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.toolbar:
                // Edit mode is read from officialFragment only, yet both fragments are told to
                // leave it.
                if (officialFragment.isEditMode()) {
                    officialFragment.exitEditMode();
                    customFragment.exitEditMode();
                }
                break;
            case com.calbevex.easytouch.pink.R.id.fab:
                // ThemeEditActivity opens only after storage write permission is granted, and both
                // outcomes broadcast EasyTouchService.ACTION_BUTTON_SHOW.
                PermissionActivity.launch(context, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(MyThemeActivity.this,
                                ThemeEditActivity.class);
                        intent.putExtra("frommytheme", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Request code 0 is the code that onActivityResult matches before it
                        // reloads the custom page.
                        startActivityForResult(intent, 0);
                        MyThemeActivity.this.sendBroadcast(new Intent(EasyTouchService.ACTION_BUTTON_SHOW));
                    }

                    @Override
                    public void onDenied() {
                        MyThemeActivity.this.sendBroadcast(new Intent(EasyTouchService.ACTION_BUTTON_SHOW));
                    }
                }
                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , com.calbevex.easytouch.pink.R.drawable.per_storage
                        , com.calbevex.easytouch.pink.R.string.dialog_info_custom_theme
                        , com.calbevex.easytouch.pink.R.string.custom_theme_request_permission_tip);

                // Reported as soon as the permission flow is launched, whatever the user later
                // answers.
                AnalyticsTracker.reportEventWithType(context,
                        "theme_menu", "themeedit");

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for request 0, the editor started from the floating button, changes the
        // pages; any other result leaves them as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            viewPager.setCurrentItem(1);
            customFragment.reload();
            // Passing true picks officialFragment, whose selection is cleared by calling
            // updateSelection with -1.
            resetFragmentSelection(true);
            showPraiseBoxIfNeeded();
            if (officialFragment.isEditMode()) {
                officialFragment.exitEditMode();
                customFragment.exitEditMode();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (officialFragment.isEditMode()) {
            officialFragment.exitEditMode();
            customFragment.exitEditMode();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            setupViews();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved page is read here, but onCreate has already built the views on page 0, so
            // loaded is cleared to make onResume build them again on this page.
            currentPage = savedInstanceState.getInt("isuserfolder");
            loaded = false;
        }
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        toolbar.setOnClickListener(this);
        fab = findViewById(com.calbevex.easytouch.pink.R.id.fab);
        fab.setOnClickListener(this);
        // 第一步：初始化切换卡按钮
        // 添加切换按钮
        tabLayout = findViewById(com.calbevex.easytouch.pink.R.id.tab_theme_layout);

        // 第二步：初始化切换卡
        // 生成Fragment
        fragments = new ArrayList<MyThemeFragment>();
        // The list order fixes the page index, officialFragment first and customFragment second.
        // onActivityResult, the "refresh" extra and setupTabs all rely on that index.
        officialFragment = new MyThemeFragment(false);
        fragments.add(officialFragment);
        customFragment = new MyThemeFragment(true);
        fragments.add(customFragment);


        // 第三步 初始化ViewPager
        // 初始化数据

        // 实例化ViewPager
        viewPager = findViewById(com.calbevex.easytouch.pink.R.id.mytheme_viewpager);
        // 实例化适配器
        pagerAdapter = new MyAdapter(this.getSupportFragmentManager(),
                fragments);

        // 设置适配器
        viewPager.setAdapter(pagerAdapter);
        // currentPage is 0 on a first build and the restored index on a rebuild.
        viewPager.setCurrentItem(currentPage);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
                // 页面状态改变时
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // 页面位置改变过程中
            }

            public void onPageSelected(int position) {
                // 页面改变成功
                currentPage = position;

            }
        });
        // setupWithViewPager creates one tab per adapter page, so setupTabs must run after it;
        // called earlier, getTabAt would return null.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
    }

    /**
     * Forwards local to the refresh of one fragment: officialFragment when isOfficial is true,
     * customFragment otherwise.
     */
    public final void refreshFragment(boolean isOfficial, boolean local) {
        if (isOfficial) {
            officialFragment.refresh(local);
        } else {
            customFragment.refresh(local);
        }
    }

    public final void resetFragmentSelection(boolean isOfficial) {
        if (isOfficial) {
            officialFragment.updateSelection(-1);
        } else {
            customFragment.updateSelection(-1);
        }
    }

    private void setupTabs() {
        tabTitles = new ArrayList<String>();
        tabTitles.add(getResources().getString(com.calbevex.easytouch.pink.R.string.official));
        tabTitles.add(getResources().getString(com.calbevex.easytouch.pink.R.string.custom));
        for (int i = 0; i < tabTitles.size(); i++) {
            // Titles are added in fragment order, so tab 0 gets the official string and tab 1 the
            // custom string.
            tabLayout.getTabAt(i).setText(tabTitles.get(i));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calbevex.easytouch.pink.R.layout.my_theme);
        loaded = true;
        context = getApplicationContext();
        themeManager = new FiveStarLogic(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "open");
        MobclickAgent.onEvent(context, "mytheme", params);
        IntentFilter themeFilter = new IntentFilter();
        themeFilter.addAction(FileUtils.configChangedAction);
        this.getApplicationContext().registerReceiver(themeReceiver, themeFilter);
        setupViews();

        Intent intent = getIntent();
        if (intent != null) {
            // A true "refresh" extra opens the custom page and checks the praise prompt, as after
            // a successful edit result, but without reloading the fragment.
            if (intent.getBooleanExtra("refresh", false)) {
                viewPager.setCurrentItem(1);
                showPraiseBoxIfNeeded();
            }
        }

    }

    private void showPraiseBoxIfNeeded() {
        ThemeManager.getInstance();
        // The current theme package goes to themeManager.triggerThemePrompt, and the pop_praisebox
        // event is logged only when that call returns true.
        String lastSuccessTheme = ThemeManager.getCurrentThemePackage(context);
        if (themeManager.triggerThemePrompt(lastSuccessTheme)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "theme");
            MobclickAgent.onEvent(context, "pop_praisebox", params);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    protected void onDestroy() {
        super.onDestroy();
        if (themeReceiver != null) {
            this.getApplicationContext().unregisterReceiver(themeReceiver);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (officialFragment.isEditMode()) {
                officialFragment.exitEditMode();
                customFragment.exitEditMode();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Stores the visible page under "isuserfolder", the key onRestoreInstanceState reads
            // back into currentPage.
            outState.putInt("isuserfolder", viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    // 定义一个ViewPager适配器
    public class MyAdapter extends FragmentStatePagerAdapter {
        /**
         * After construction this holds the activity's own list, so page i is fragments.get(i):
         * officialFragment, then customFragment.
         */
        ArrayList<MyThemeFragment> fragments = new ArrayList<>();

        @Override
        public Fragment getItem(int i) {
            return (MyThemeFragment) fragments.get(i);
        }

        public MyAdapter(FragmentManager fm,
                         ArrayList<MyThemeFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public void startUpdate(View arg0) {
            super.startUpdate(arg0);
        }


        // 获取条目数量
        public int getCount() {
            // A null or empty list yields 0 pages; otherwise there is one page per fragment, two
            // here.
            return fragments != null && fragments.size() > 0 ? fragments.size()
                    : 0;
        }
    }

}
