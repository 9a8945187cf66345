/*
 * Shows a prompt that either opens the system accessibility settings or closes, recording the
 * user's choice as a MobclickAgent event. Two views lead to each choice, and both choices finish
 * the activity.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.calbevex.easytouch.pink.R;
import com.calbevex.simpletools.common.BaseServiceActivity;
import com.umeng.analytics.MobclickAgent;

public class AccessibilitySettingActivity extends BaseServiceActivity implements View.OnClickListener {
    private static final String TAG = "AccessibilitySettingActivity";
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_access_cancel:
            case R.id.btn_access_cancel:
                // The cancel event is recorded before the activity finishes.
                MobclickAgent.onEvent(this, "noroot_dialog_cancel");
                finish();
                break;
            case R.id.iv_access_settings:
            case R.id.btn_access_settings:
                MobclickAgent.onEvent(this, "noroot_dialog_ok");
                // Failures to start the settings screen, such as having no activity for the
                // action, are caught so the prompt still finishes.
                try {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }

                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility_message);
        // Each action has two clickable views, and all four views share this listener.
        findViewById(R.id.layout_access_cancel).setOnClickListener(this);
        findViewById(R.id.btn_access_cancel).setOnClickListener(this);
        findViewById(R.id.iv_access_settings).setOnClickListener(this);
        findViewById(R.id.btn_access_settings).setOnClickListener(this);
    }
}
