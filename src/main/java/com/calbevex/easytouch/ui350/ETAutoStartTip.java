/*
 * Sends the user to a device-specific system settings screen and then stacks a guide tip over it.
 * Callers start this activity through startTipActivity with a "type" code. It shows "go set" and
 * "has set" buttons, unless the "directGoSet" extra is true; then it opens the setting at once and
 * closes. startSystemSetting opens the screen for the type and posts a delayed message with the
 * same number, which handler turns into an ETGuildTipActivity tip code. A type with no case opens
 * nothing and shows no tip.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.util.VendorUtils;
import com.calbevex.simpletools.common.BaseActivity;

public class ETAutoStartTip extends BaseActivity implements View.OnClickListener
{
    /**
     * Both buttons stay null on the directGoSet path, because no layout is inflated there.
     */
    TextView hasSetButton;
    TextView goSetButton;

    // maps the opened setting type to the guide tip shown over it
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages 20 to 23 are translated (for example, 21 shows tip 17), 101 and 102 pass
            // through unchanged, and any other value is ignored. Nothing removes pending messages,
            // so the tip still starts after this activity has finished.
            int what = msg.what;
            switch (what)
            {
                case 20:
                    ETGuildTipActivity.showTip(getApplicationContext(), 15);
                    break;
                case 21:
                    ETGuildTipActivity.showTip(getApplicationContext(), 17);
                    break;
                case 22:
                    ETGuildTipActivity.showTip(getApplicationContext(), 18);
                    break;
                case 23:
                    ETGuildTipActivity.showTip(getApplicationContext(), 21);
                    break;
                case 101:
                case 102:
                    ETGuildTipActivity.showTip(getApplicationContext(), what);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        boolean directGoSet = getIntent().getBooleanExtra("directGoSet", false);
        if (directGoSet) {
            // The delayed tip message posted by startSystemSetting fires even though finish()
            // follows immediately.
            startSystemSetting();
            finish();
        } else {
            setContentView(R.layout.et_autostart_tip_layout);
            hasSetButton = (TextView) findViewById(R.id.btn_hasset);
            goSetButton = (TextView) findViewById(R.id.btn_goset);
            hasSetButton.setOnClickListener(this);
            goSetButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only "go set" opens settings first; every click, "has set" included, ends by closing the
        // activity.
        switch (v.getId()) {
            case R.id.btn_goset:
                startSystemSetting();
                break;
        }
        finish();
    }

    private void startSystemSetting() {
        // A missing type gives 0, which matches no case, so nothing opens.
        int type = getIntent().getIntExtra("type",0);
        switch (type)
        {
            case 20:
                VendorUtils.openHuaweiBootManager(getApplicationContext());
                // The tip is posted 100 to 300 ms after the settings screen is started, with the
                // delay depending on the type.
                handler.sendEmptyMessageDelayed(20, 300);
                break;
            case 21:
                VendorUtils.openMiuiAppPermissions(getApplicationContext());
                handler.sendEmptyMessageDelayed(21, 100);
                break;
            case 22:
                VendorUtils.openMiuiPermissionCenter(getApplicationContext());
                handler.sendEmptyMessageDelayed(22, 100);
                break;
            case 23:
                VendorUtils.openFlymeAppOps(getApplicationContext());
                handler.sendEmptyMessageDelayed(23, 200);
                break;
            case 101:
                VendorUtils.openSamsungMemoryManager(getApplicationContext());
                handler.sendEmptyMessageDelayed(101, 300);
                break;
            case 102:
                VendorUtils.openSamsungSmRam(getApplicationContext());
                handler.sendEmptyMessageDelayed(102, 300);
                break;

        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the activity the same way "has set" does, without opening settings.
        finish();
    }

    public static void startTipActivity(Context context, int type) {
        Intent intent = new Intent(context, ETAutoStartTip.class);
        intent.putExtra("type", type);
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as a
        // service or the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
