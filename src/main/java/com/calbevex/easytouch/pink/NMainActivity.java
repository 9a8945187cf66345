/*
 * Hosts the main screen: a side navigation drawer whose entries swap four fragments (theme shop,
 * my theme, settings, panel setting) inside lay_content, plus a splash overlay, rating buttons,
 * help and an uninstall entry. Fragments are hidden and shown rather than replaced, so each keeps
 * its state, and curFragmentTag tracks the visible one across recreation. On create it starts
 * EasyTouchService if AssistiveTouchLogic reports it enabled. It also checks for an app update on
 * a background thread when Trigger allows, and loads an advertisement that the back key later
 * offers in an exit dialog.
 */
package com.calbevex.easytouch.pink;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.assistivetouch.bean.Advertisement;
import com.calbevex.assistivetouch.bean.AppUpdate;
import com.calbevex.assistivetouch.logic.AdvertisementLogic;
import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.assistivetouch.logic.VersionLogic;
import com.calbevex.assistivetouch.utils.Trigger;
import com.calbevex.simpletools.common.ui.DialogPlus;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import shared.ui.actionscontentview.ActionsContentView;

public class NMainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Starts as the theme shop tag, so on a fresh start the first updateContent call has nothing
     * to hide and just adds that fragment.
     */
    private String curFragmentTag = ThemeShopFragment.getFragmentTag();
    private TextView tvTopbarTitle;

    private ActionsContentView sideNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_n_main);
        initUI();
        showSplashscreen();
        // Restores the tag written in onSaveInstanceState, so the next updateContent hides the
        // fragment that was visible before recreation.
        if (savedInstanceState != null && savedInstanceState.getString("cur_fragment_tag") != null) {
            curFragmentTag = savedInstanceState.getString("cur_fragment_tag");
        }
        // The theme shop is always opened on create, even after a restore; the restored tag only
        // decides which fragment gets hidden.
        updateContent(ThemeShopFragment.getFragmentTag());
        selectNav(R.id.nav_theme_shop);

        if (AssistiveTouchLogic.getInstance().isAssistantTouchEnable(getApplicationContext())) {
            startService(new Intent(getApplicationContext(), EasyTouchService.class));
        }

        // The update check runs only when Trigger.isTrigger returns true for the key
        // "check_version_update" and the current time.
        if (Trigger.isTrigger(getApplicationContext(), "check_version_update", 172800000L, System.currentTimeMillis())) {
            // The network check, the fetch and the notification call all run on this background
            // thread, not the main thread.
            new Thread() {
                public void run() {
                    if (AndroidUtils.isNetworkAvailable(getApplicationContext())) {
                        AppUpdate appUpdate = VersionLogic.getInstance().getAppUpdateFromBAE(
                                getApplicationContext());
                        // The trigger is updated after the fetch whether or not an update was
                        // found. When no network is available it is left untouched.
                        Trigger.updateTrigger(getApplicationContext(), "check_version_update");
                        if (appUpdate != null) {
                            VersionLogic.getInstance().showAppUpdateNotification(getApplicationContext(), appUpdate);
                        }
                    }
                }
            }.start();
        }

        // The advertisement loaded here is what onKeyDown reads through getAdvertisement when back
        // is pressed.
        AdvertisementLogic.getInstance().load(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MobclickAgent pause and resume calls are paired in onPause and onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore which fragment was showing.
        outState.putString("cur_fragment_tag", curFragmentTag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true; only the branches that fall through to super replace it with the
        // framework's result.
        boolean handled = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back first closes an open drawer. With the drawer closed, it shows the exit dialog
            // if an advertisement exists, and the dialog's button finishes the activity. Otherwise
            // default back handling runs.
            if (sideNavigation.isActionsShown()) {
                sideNavigation.showContent();
            } else {
                Advertisement advertisement = AdvertisementLogic.getInstance().getAdvertisement();
                if (advertisement != null) {
                    DialogPlus exitADDialog = AdvertisementLogic.getInstance().buildDialog(this,
                            advertisement,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    exitADDialog.show();
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
            }
        } else if (KeyEvent.KEYCODE_MENU == keyCode) {
            // The menu key opens or closes the drawer, the same as btn_nav.
            sideNavigation.toggleActions();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Holds the four content nav entries whose selected state selectNav toggles. Help and
     * uninstall are not in it, so they are never highlighted.
     */
    private ArrayList<View> navs = new ArrayList<View>();

    private void initUI() {
        sideNavigation = (ActionsContentView) findViewById(R.id.side_navigation);
        sideNavigation.setSwipingType(0);

        tvTopbarTitle = (TextView) findViewById(R.id.tv_topbar_title);

        findViewById(R.id.nav_theme_shop).setOnClickListener(this);
        findViewById(R.id.nav_my_theme).setOnClickListener(this);
        findViewById(R.id.nav_settings).setOnClickListener(this);
        findViewById(R.id.nav_panel_setting).setOnClickListener(this);
        navs.add(findViewById(R.id.nav_theme_shop));
        navs.add(findViewById(R.id.nav_my_theme));
        navs.add(findViewById(R.id.nav_settings));
        navs.add(findViewById(R.id.nav_panel_setting));
        findViewById(R.id.btn_nav).setOnClickListener(this);

        // vSplashscreen is assigned here, before showSplashscreen posts on it. Its click falls to
        // the default case and does nothing, but having a listener makes the overlay consume taps
        // meant for views beneath it.
        vSplashscreen = findViewById(R.id.splashscreen);
        vSplashscreen.setOnClickListener(this);
        findViewById(R.id.nav_uninstall).setOnClickListener(this);

        findViewById(R.id.happy).setOnClickListener(this);
        findViewById(R.id.unhappy).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);

        findViewById(R.id.nav_help).setOnClickListener(this);
    }

    private View vSplashscreen;

    private void showSplashscreen() {
        // After a 3000 ms delay, the overlay fades out while scaling up, over 400 ms.
        vSplashscreen.postDelayed(new Runnable() {

            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(400);

                // Scales from 1 to 1.1 on both axes around the view's centre, with both pivots at
                // 0.5 relative to itself.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(400);

                // true makes the scale and alpha animations share one interpolator.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setDuration(400);
                animationSet.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Without fillAfter, the view would reappear once the animation ends, so
                        // it is set to GONE here.
                        vSplashscreen.setVisibility(View.GONE);
                        // The explanation activity opens only when AndroidUtils.isFirst reports
                        // the key "tips_install_theme_1" as first.
                        if (AndroidUtils.isFirst("tips_install_theme_1", getApplicationContext())) {
                            startActivity(new Intent(getApplicationContext(), ExplainThemeCantInstallActivity.class));
                        }
                    }
                });
                vSplashscreen.startAnimation(animationSet);
            }
        }, 3000);
    }

    /**
     * Hides the current fragment when the tag differs, finds or creates the target, sets the title
     * bar text, then shows or adds the target and commits. curFragmentTag must name the visible
     * fragment when this is called.
     */
    private void updateContent(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // When the tag equals the current one, nothing is hidden. On a fresh start the first call
        // passes the theme shop tag, which curFragmentTag already holds.
        if (!curFragmentTag.equals(tag)) {
            BaseFragment currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(curFragmentTag);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
        }
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // Four separate checks pick the fragment class; the tag passed in must be one of these
            // four.
            if (tag.equals(ThemeShopFragment.getFragmentTag())) {
                fragment = new ThemeShopFragment();
            }
            if (tag.equals(SettingFragment.getFragmentTag())) {
                fragment = new SettingFragment();
            }
            if (tag.equals(PanelSettingFragment.getFragmentTag())) {
                fragment = new PanelSettingFragment();
            }
            if (tag.equals(MyThemeFragment.getFragmentTag())) {
                fragment = new MyThemeFragment();
            }
        }

        // The title comes from the fragment itself, even one not yet added.
        String title = fragment.getFragmentTitle(getApplicationContext());
        tvTopbarTitle.setText(title);

        // Showing an already-added fragment calls its onHiddenChanged(false); MyThemeFragment uses
        // that to reload its list.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.lay_content, fragment, tag);
        }

        // commit only schedules the transaction, but curFragmentTag is updated at once so the next
        // call hides the right fragment.
        transaction.commit();
        curFragmentTag = tag;
    }

    /**
     * Marks exactly the entry with the given id as selected and clears all the others in navs.
     */
    private void selectNav(int id) {
        for (View nav : navs) {
            if (nav.getId() == id) {
                nav.setSelected(true);
            } else {
                nav.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav:
                sideNavigation.toggleActions();
                break;
            // Each content entry swaps the fragment, closes the drawer and highlights itself.
            case R.id.nav_theme_shop:
                updateContent(ThemeShopFragment.getFragmentTag());
                sideNavigation.showContent();
                selectNav(v.getId());
                break;
            case R.id.nav_my_theme:
                updateContent(MyThemeFragment.getFragmentTag());
                sideNavigation.showContent();
                selectNav(v.getId());
                break;
            case R.id.nav_settings:
                updateContent(SettingFragment.getFragmentTag());
                sideNavigation.showContent();
                selectNav(v.getId());
                break;
            case R.id.nav_panel_setting:
                updateContent(PanelSettingFragment.getFragmentTag());
                sideNavigation.showContent();
                selectNav(v.getId());
                break;

            // Android refuses to uninstall a package with an active device admin, so an active
            // LockScreenAdmin is removed before the uninstall screen opens.
            case R.id.nav_uninstall:
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(
                        Context.DEVICE_POLICY_SERVICE);
                boolean adminActive = devicePolicyManager.isAdminActive(new ComponentName(
                        getApplicationContext(), LockScreenAdmin.class));
                if (adminActive) {
                    try {
                        devicePolicyManager.removeActiveAdmin(new ComponentName(
                                getApplicationContext(), LockScreenAdmin.class));
                        Intent intent = ApplicationUtils.getDeletePackageIntent(getApplicationContext().getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // return leaves onClick after a successful start, the same end the break
                        // would give.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.choose_device_manager),
                                Toast.LENGTH_LONG)
                                .show();
                        Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                } else {
                    Intent intent = ApplicationUtils.getDeletePackageIntent(getApplicationContext().getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.nav_help:
                startActivity(new Intent(getApplicationContext(), QAndAActivity.class));
                break;

            // "Happy" swaps its own text and icon, hides "unhappy" and reveals the rate button.
            case R.id.happy:
                TextView happy = (TextView) v;
                happy.setText(R.string.i_am_happy_thanks);
                happy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_smiley_wink, 0, 0);
                findViewById(R.id.unhappy).setVisibility(View.GONE);
                findViewById(R.id.btn_rate).setVisibility(View.VISIBLE);
                break;
            // "Unhappy" opens the same Q&A screen as the help entry.
            case R.id.unhappy:
                startActivity(new Intent(getApplicationContext(), QAndAActivity.class));
                break;
            case R.id.btn_rate:
                // The "rated" flag is written before the store is opened, so it is saved even when
                // no market app can handle the intent.
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("config",
                        MODE_PRIVATE);
                preferences.edit().putBoolean("rated", true).commit();
                try {
                    // A market: URI for this package. If no activity handles it, startActivity
                    // throws ActivityNotFoundException, which is caught and reported with a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id="
                            + getApplicationContext().getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.error_no_market_client),
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                break;
        }
    }
}
