/*
 * Shows the advanced settings for EasyTouchService and keeps each switch row in step with a value
 * held through AssistiveTouchLogic's static accessors. onCreate copies each stored value into its
 * switch before attaching that switch's change listener. Each listener saves the new value, logs
 * analytics, and for some settings also restarts the service or sends a broadcast. Tapping a row
 * calls toggle on its switch in onClick, so row taps and switch taps reach the same listener. The
 * lock-screen radio pair stores type 1 or 2 and is re-read in onResume.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.ui.ETRadioButton;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.simpletools.common.BaseActivity;

import java.util.HashMap;

public class AdvanceSettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Rows are kept as fields because onClick toggles their switches and several listeners refer
     * back to them. smartHideItem, hideWhenScreenOffItem and fullscreenHideItem are hidden below
     * API level 11.
     */
    private ClientSettingItemView smartDisplacementItem;
    ClientSettingItemView smartHideItem;
    ClientSettingItemView hideWhenScreenOffItem;
    ClientSettingItemView optionalPositionItem;
    ClientSettingItemView vibrateItem;
    ClientSettingItemView animItem;
    ClientSettingItemView fullscreenHideItem;
    /**
     * These two buttons behave as one group. resetRadioButtons clears both before exactly one is
     * checked, both here and in onClick.
     */
    private ETRadioButton normalRadio, rootRadio;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_setting453);
        AnalyticsTracker.trackScreenView("advanced_settings");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // These two rows open other settings screens from onClick instead of toggling a switch.
        findViewById(R.id.lay_screenshot_setting).setOnClickListener(this);
        findViewById(R.id.lay_notification).setOnClickListener(this);
        smartDisplacementItem = (ClientSettingItemView) findViewById(R.id.rl_smart_displacement);
        // Throughout this class getInstance is called before each static accessor and its result
        // is unused. The value itself comes from the static isSmartDisplacement call.
        AssistiveTouchLogic.getInstance();
        boolean isSmartPositionOpen = AssistiveTouchLogic.isSmartDisplacement();
        // The stored value is set while no listener is attached yet, so this first setChecked
        // neither saves anything nor logs an event. The same order is kept for every row below.
        smartDisplacementItem.getSwitch().setChecked(isSmartPositionOpen);
        smartDisplacementItem.setOnClickListener(this);
        smartDisplacementItem.getSwitch().setOnCheckedChangeListener(new
                                                                             com.rey.material.widget.Switch.OnCheckedChangeListener() {
                                                                                 @Override
                                                                                 public final void onCheckedChanged(com.rey.material.widget.Switch view, boolean time) {

                                                                                     AssistiveTouchLogic.getInstance();
                                                                                     // This listener only saves the value and logs.
                                                                                     // Unlike the rows below, it does not call setChecked
                                                                                     // on its own switch.
                                                                                     AssistiveTouchLogic.setSmartDisplacement(time);
                                                                                     // Logged as "intelligent_dispaly" with "on" or "off"
                                                                                     // from the new checked state.
                                                                                     AnalyticsTracker.trackEvent("intelligent_dispaly", time ? "on" : "off", null);
                                                                                     MobclickAgent.onEvent(getApplicationContext(), "change_advanced");

                                                                                 }
                                                                             });

        // Below API level 11 the smart hide row is looked up only to be hidden and gets no
        // listener, so this setting cannot be changed from this screen there.
        if (Build.VERSION.SDK_INT >= 11) {
            smartHideItem = (ClientSettingItemView) findViewById(R.id.rl_smart_hide);
            AssistiveTouchLogic.getInstance();
            boolean isSmartHide = AssistiveTouchLogic.isSmartHide();
            smartHideItem.getSwitch().setChecked(isSmartHide);
            smartHideItem.setOnClickListener(this);
            smartHideItem.getSwitch().setOnCheckedChangeListener(new
                                                                         com.rey.material.widget.Switch.OnCheckedChangeListener() {
                                                                             @Override
                                                                             public final void onCheckedChanged(com.rey.material.widget.Switch view, boolean time) {
                                                                                 smartHideItem.getSwitch().setChecked(time);
                                                                                 AssistiveTouchLogic.getInstance();
                                                                                 // Saved first, then logged as "avoid_keyboard" with
                                                                                 // "on" or "off".
                                                                                 AssistiveTouchLogic.setSmartHide(time);
                                                                                 AnalyticsTracker.trackEvent("avoid_keyboard", time ? "on" : "off", null);
                                                                                 MobclickAgent.onEvent(getApplicationContext(), "change_advanced");

                                                                             }
                                                                         });
        } else {
            smartHideItem = (ClientSettingItemView) findViewById(R.id.rl_smart_hide);
            smartHideItem.setVisibility(View.GONE);
        }

        // Looked up before the version check so that both branches can use the same view.
        hideWhenScreenOffItem = (ClientSettingItemView) findViewById(R.id.rl_hide_when_screen_off);
        if (Build.VERSION.SDK_INT >= 11) {
            AssistiveTouchLogic.getInstance();
            // The switch shows the show-when-screen-off value, while the listener below saves the
            // hide flag as its inverse. For example, switching on stores hide = false, and
            // switching off stores hide = true.
            boolean isHide = AssistiveTouchLogic.isShowWhenScreenOff();
            hideWhenScreenOffItem.getSwitch().setChecked(isHide);
            hideWhenScreenOffItem.setOnClickListener(this);
            hideWhenScreenOffItem.getSwitch().setOnCheckedChangeListener(new
                                                                                 com.rey.material.widget.Switch.OnCheckedChangeListener() {
                                                                                     @Override
                                                                                     public final void onCheckedChanged(com.rey.material.widget.Switch view, boolean time) {
                                                                                         hideWhenScreenOffItem.getSwitch().setChecked(time);
                                                                                         AssistiveTouchLogic.getInstance();
                                                                                         AssistiveTouchLogic.setHideWhenScreenOff(!time);
                                                                                         // The service is restarted only after the new value
                                                                                         // has been saved above.
                                                                                         SystemIntents.restartEasyTouchService(getApplicationContext());
                                                                                         MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
                                                                                         // The event reports the switch's own state ("on"
                                                                                         // means shown when the screen is off), not the
                                                                                         // inverted hide flag.
                                                                                         AnalyticsTracker.trackEvent("lockscreen_display", time ? "on" : "off", null);

                                                                                     }
                                                                                 });
        } else {
            hideWhenScreenOffItem.setVisibility(View.GONE);
        }

        optionalPositionItem = (ClientSettingItemView) findViewById(R.id.rl_optional_position);
        AssistiveTouchLogic.getInstance();
        // Optional position is read the same way and has no API-level check, so it is shown on
        // every device.
        boolean isOptionalPosition = AssistiveTouchLogic.isOptionalPosition();
        optionalPositionItem.getSwitch().setChecked(isOptionalPosition);
        optionalPositionItem.setOnClickListener(this);
        optionalPositionItem.getSwitch().setOnCheckedChangeListener(new
                                                                            com.rey.material.widget.Switch.OnCheckedChangeListener() {
                                                                                @Override
                                                                                public final void onCheckedChanged(com.rey.material.widget.Switch view, boolean time) {

                                                                                    optionalPositionItem.getSwitch().setChecked(time);
                                                                                    AssistiveTouchLogic.getInstance();
                                                                                    AssistiveTouchLogic.setOptionalPosition(time);
                                                                                    // After saving, an ACTION_ALARM broadcast with no
                                                                                    // extras is sent, so the new value exists only in
                                                                                    // the stored setting. This differs from the
                                                                                    // animation row, which passes its value in the
                                                                                    // intent.
                                                                                    Intent locationIntent = new Intent(EasyTouchService.ACTION_ALARM);
                                                                                    getApplicationContext().sendBroadcast(locationIntent);
                                                                                    AnalyticsTracker.trackEvent("anywherestop", time ? "on" : "off", null);
                                                                                    MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
                                                                                }
                                                                            });

        vibrateItem = (ClientSettingItemView) findViewById(R.id.lay_vibrate_setting);
        AssistiveTouchLogic.getInstance();
        // The vibrate switch only saves its value and logs. It sends no broadcast and does not
        // restart the service.
        boolean isVibrateOpen = AssistiveTouchLogic.isVibrateOpen();
        vibrateItem.getSwitch().setChecked(isVibrateOpen);
        vibrateItem.setOnClickListener(this);
        vibrateItem.getSwitch().setOnCheckedChangeListener(new
                                                                   com.rey.material.widget.Switch.OnCheckedChangeListener() {
                                                                       @Override
                                                                       public final void onCheckedChanged(com.rey.material.widget.Switch view, boolean time) {
                                                                           vibrateItem.getSwitch().setChecked(time);
                                                                           AssistiveTouchLogic.getInstance();
                                                                           AssistiveTouchLogic.setVibrateOpen(time);
                                                                           MobclickAgent.onEvent(getApplicationContext(), "change_advanced");

                                                                       }
                                                                   });

        animItem = (ClientSettingItemView) findViewById(R.id.lay_anim_setting);
        AssistiveTouchLogic.getInstance();
        // The animation row saves first and then broadcasts, so the stored value and the broadcast
        // extra carry the same state.
        boolean isAnimOpen = AssistiveTouchLogic.isAnimOpen();
        animItem.getSwitch().setChecked(isAnimOpen);
        animItem.setOnClickListener(this);
        animItem.getSwitch().setOnCheckedChangeListener(new
                                                                com.rey.material.widget.Switch.OnCheckedChangeListener() {
                                                                    @Override
                                                                    public final void onCheckedChanged(com.rey.material.widget.Switch view, boolean time) {
                                                                        animItem.getSwitch().setChecked(time);
                                                                        AssistiveTouchLogic.getInstance();
                                                                        AssistiveTouchLogic.setAnimOpen(time);
                                                                        // The new state travels in the "isShowAnim" extra of
                                                                        // the ACTION_SETTING_ANIM_CHANGED broadcast. No Analytics event is
                                                                        // logged for this switch.
                                                                        Intent animationIntent = new Intent(EasyTouchService.ACTION_SETTING_ANIM_CHANGED);
                                                                        animationIntent.putExtra("isShowAnim", time);

                                                                        // Sent through the application context, like the
                                                                        // optional-position broadcast.
                                                                        getApplicationContext().sendBroadcast(animationIntent);

                                                                    }
                                                                });

        // Full-screen hiding, like smart hide, is available only from API level 11. On older
        // versions the row is looked up and hidden with no listener.
        if (Build.VERSION.SDK_INT >= 11) {
            fullscreenHideItem = (ClientSettingItemView) findViewById(R.id.lay_fullscreen_hide);
            AssistiveTouchLogic.getInstance();
            boolean isMessageHide = AssistiveTouchLogic.isFullScreenHide();
            fullscreenHideItem.getSwitch().setChecked(isMessageHide);
            fullscreenHideItem.setOnClickListener(this);
            fullscreenHideItem.getSwitch().setOnCheckedChangeListener(new
                                                                              com.rey.material.widget.Switch.OnCheckedChangeListener() {
                                                                                  @Override
                                                                                  public final void onCheckedChanged(com.rey.material.widget.Switch view, boolean time) {
                                                                                      fullscreenHideItem.getSwitch().setChecked(time);
                                                                                      AssistiveTouchLogic.getInstance();
                                                                                      // Saved before the event is logged. Both branches
                                                                                      // log "full_screen_hidden" and differ only in the
                                                                                      // "type" value, with this activity as the context.
                                                                                      AssistiveTouchLogic.setFullScreenHide(time);
                                                                                      if(time){
                                                                                          HashMap<String, String> map = new HashMap<String,
                                                                                                  String>();
                                                                                          map.put("type","on");
                                                                                          MobclickAgent.onEvent(AdvanceSettingActivity.this,
                                                                                                  "full_screen_hidden", map);
                                                                                      }else{
                                                                                          HashMap<String, String> map = new HashMap<String,
                                                                                                  String>();
                                                                                          map.put("type","off");
                                                                                          MobclickAgent.onEvent(AdvanceSettingActivity.this, "full_screen_hidden", map);
                                                                                      }
                                                                                  }
                                                                              });
        } else {
            fullscreenHideItem = (ClientSettingItemView) findViewById(R.id.lay_fullscreen_hide);
            fullscreenHideItem.setVisibility(View.GONE);
        }

        // Radio taps are handled in onClick, which also saves the lock-screen type.
        normalRadio = (ETRadioButton) findViewById(R.id.rb_normal);
        rootRadio = (ETRadioButton) findViewById(R.id.rb_root);
        normalRadio.setOnClickListener(this);
        rootRadio.setOnClickListener(this);
        // Any stored type other than 1 selects the root button, so a value of 0 or 3 would also
        // show rb_root checked.
        AssistiveTouchLogic.getInstance();
        // lock screen type: 1 = normal, 2 = root
        if (AssistiveTouchLogic.getLockScreenType() == 1){
            resetRadioButtons();
            normalRadio.setCheck(true);
        }else{
            resetRadioButtons();
            rootRadio.setCheck(true);
        }
    }


    /**
     * Clears both buttons. Every caller then checks exactly one, so the pair never shows two
     * checked at once.
     */
    private void resetRadioButtons(){
        normalRadio.setCheck(false);
        rootRadio.setCheck(false);
    }

    @Override
    protected void onResume() {
        // Only the radio pair is re-read on resume; the switches keep the state set in onCreate.
        // On first start both onCreate and onResume run this selection.
        super.onResume();
        AssistiveTouchLogic.getInstance();
        if (AssistiveTouchLogic.getLockScreenType() == 1){
            resetRadioButtons();
            normalRadio.setCheck(true);
        }else{
            resetRadioButtons();
            rootRadio.setCheck(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's up arrow finishes the screen and consumes the event; other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_smart_displacement:
                // Each row tap flips its switch, which fires that switch's change listener, so
                // saving and logging happen there rather than here.
                smartDisplacementItem.getSwitch().toggle();
                break;
            case R.id.rl_hide_when_screen_off:
                hideWhenScreenOffItem.getSwitch().toggle();
                break;
            case R.id.rl_smart_hide:
                // Below API level 11 this row is hidden, so in practice taps reach this case only
                // on newer devices.
                smartHideItem.getSwitch().toggle();
                break;
            case R.id.rl_optional_position:
                optionalPositionItem.getSwitch().toggle();
                break;
            case R.id.lay_vibrate_setting:
                vibrateItem.getSwitch().toggle();
                break;
            case R.id.lay_anim_setting:
                animItem.getSwitch().toggle();
                break;
            case R.id.lay_fullscreen_hide:
                fullscreenHideItem.getSwitch().toggle();
                break;
            // Both screens are started with the application context and no transition animation.
            case R.id.lay_notification:
                startActivity(new Intent(getApplicationContext(), NotificationSettingActivity350.class));
                break;
            case R.id.lay_screenshot_setting:
                startActivity(new Intent(getApplicationContext(), ScreenCutSettingActivity.class));
                break;
            // Radio taps save at once: rb_normal stores type 1 and rb_root stores type 2, each
            // after making its button the only checked one. Either tap logs "change_advanced".
            case R.id.rb_normal: {
                resetRadioButtons();
                normalRadio.setCheck(true);
                AssistiveTouchLogic.getInstance();
                AssistiveTouchLogic.setLockScreenType(1);
                MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
                break;
            }
            case R.id.rb_root: {
                resetRadioButtons();
                rootRadio.setCheck(true);
                AssistiveTouchLogic.getInstance();
                AssistiveTouchLogic.setLockScreenType(2);
                MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
                break;
            }
        }
    }

    /**
     * Only the superclass runs here, so unlike the About screen no fade transition is applied on
     * close.
     */
    @Override
    public void finish() {
        super.finish();
    }
}
