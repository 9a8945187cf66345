/*
 * Offers three foreground-notification styles as mutually exclusive check boxes and stores the
 * chosen one through the ForegoundNotificationManager singleton. initUI reads the stored style and
 * ticks the matching box before any change listener is attached. After that, onCheckedChanged
 * clears the other two boxes and writes the new style. Two more views open an explanation screen
 * and the custom notification settings.
 */
package com.calbevex.easytouch.pink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calbevex.assistivetouch.manager.ForegoundNotificationManager;
import com.calbevex.simpletools.common.BaseActivity;

/**
 * Acts as click listener for the help icon and the custom-setting button, and as check listener
 * for all three boxes.
 */
public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener {
    private CheckBox cbFNNone;
    private CheckBox cbFNMainAc;
    private CheckBox cbFNCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        View btnBack = findViewById(R.id.btn_topbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initUI();
    }

    private void initUI() {
        View btnCustomNotification = findViewById(R.id.btn_custom_notification_setting);
        btnCustomNotification.setOnClickListener(this);

        // These fields must be filled before the listeners below are attached, because
        // onCheckedChanged unchecks boxes through them.
        cbFNNone = (CheckBox) findViewById(R.id.cb_fn_none);
        cbFNMainAc = (CheckBox) findViewById(R.id.cb_fn_main_ac);
        cbFNCustom = (CheckBox) findViewById(R.id.cb_fn_custom);
        // 1 = none, 2 = main activity, 3 = custom notification
        int style = ForegoundNotificationManager.getInstance(
                getApplicationContext()).getForegoundNotification();
        // A stored style other than 1, 2 or 3 leaves every box unchecked.
        if (style == 1) {
            cbFNNone.setChecked(true);
        } else if (style == 2) {
            cbFNMainAc.setChecked(true);
        } else if (style == 3) {
            cbFNCustom.setChecked(true);
        }
        // Listeners are attached only after the saved style has been restored, so restoring it
        // does not write it back to the manager.
        cbFNNone.setOnCheckedChangeListener(this);
        cbFNMainAc.setOnCheckedChangeListener(this);
        cbFNCustom.setOnCheckedChangeListener(this);
        findViewById(R.id.iv_question).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_question:
                Intent intent = new Intent(getApplicationContext(), ExplainNotificationNoneActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_custom_notification_setting:
                Intent customNtf = new Intent(getApplicationContext(), CustomNotificationSettingActivity.class);
                startActivity(customNtf);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Clearing the other two boxes calls this method again with isChecked false, and this
        // check ignores those calls. Example: ticking the main activity box unchecks the none and
        // custom boxes, and those two calls return here doing nothing; then style 2 is stored
        // once.
        if (isChecked) {
            if (buttonView.getId() == R.id.cb_fn_none) {
                cbFNMainAc.setChecked(false);
                cbFNCustom.setChecked(false);
                ForegoundNotificationManager.getInstance(getApplicationContext()).setForegoundNotification(1);
            } else if (buttonView.getId() == R.id.cb_fn_main_ac) {
                cbFNNone.setChecked(false);
                cbFNCustom.setChecked(false);
                ForegoundNotificationManager.getInstance(getApplicationContext()).setForegoundNotification(2);
            } else if (buttonView.getId() == R.id.cb_fn_custom) {
                cbFNNone.setChecked(false);
                cbFNMainAc.setChecked(false);
                ForegoundNotificationManager.getInstance(getApplicationContext()).setForegoundNotification(3);
            }
        }

    }
}
