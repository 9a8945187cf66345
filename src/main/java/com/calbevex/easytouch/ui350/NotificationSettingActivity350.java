/*
 * Lets the user pick one of three foreground notification types, stored as 1, 2 or 3 through
 * ForegroundNotificationManager, and fill six slots shown in a preview strip. onCreate sizes the
 * preview to the screen width at an 8:1 ratio. It also sends each radio button and its row to the
 * shared onClick. onResume reads the saved type to check the matching radio, and it redraws every
 * slot from CustomNotificationPanel.loadItem. Tapping a slot opens
 * CustomNotificationItemSelectActivity350 with that slot's index.
 */
package com.calbevex.easytouch.ui350;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.NotificationItem;
import com.calbevex.easytouch.pink.notification.ForegroundNotificationManager;
import com.calbevex.easytouch.pink.notify.CustomNotificationPanel;
import com.calbevex.easytouch.pink.ui.ETRadioButton;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.simpletools.common.BaseActivity;

public class NotificationSettingActivity350 extends BaseActivity implements View.OnClickListener {

    private ETRadioButton noneRadio;
    private ETRadioButton mainAcRadio;
    private ETRadioButton customRadio;
    private LinearLayout notificationLayout;
    private View noneLayout;
    private View mainAcLayout;
    private View customLayout;

    private WindowManager windowManager;

    private LinearLayout previewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting_3_5);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
        display.getMetrics(dm);

        noneRadio = (ETRadioButton) findViewById(R.id.cb_fn_none);
        mainAcRadio = (ETRadioButton) findViewById(R.id.cb_fn_main_ac);
        customRadio = (ETRadioButton) findViewById(R.id.cb_fn_custom);
        notificationLayout = (LinearLayout) findViewById(R.id.ll_notification);
        // These casts require notificationLayout to sit in a RelativeLayout and previewLayout in a
        // LinearLayout; a different parent layout makes them throw ClassCastException.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) notificationLayout.getLayoutParams();
        previewLayout = (LinearLayout) findViewById(R.id.ll_custom_setting_preview);
        LinearLayout.LayoutParams pParams = (LinearLayout.LayoutParams) previewLayout.getLayoutParams();
        // Width left for the preview is the screen width minus the side margins of both layouts.
        // For example, 1080 px with four 24 px margins leaves 984 px.
        int width = dm.widthPixels - params1.leftMargin - params1.rightMargin
                - pParams.leftMargin - pParams.rightMargin;
        float density = getResources().getDisplayMetrics().density;
        // The pixel width is converted to dp with rounding, and the height is an eighth of it by
        // integer division. At density 3, 984 px gives 328 dp wide and 41 dp high, which dip2px
        // turns back into pixels.
        int dpWidth = (int) ((width / density) + 0.5f);
        int dpHeight = dpWidth / 8;
        pParams.width = DensityUtils.dip2px(this, dpWidth);
        pParams.height = DensityUtils.dip2px(this, dpHeight);
        previewLayout.setLayoutParams(pParams);

        noneRadio.setOnClickListener(this);
        mainAcRadio.setOnClickListener(this);
        customRadio.setOnClickListener(this);

        noneLayout = findViewById(R.id.ll_fn_none);
        mainAcLayout = findViewById(R.id.ll_fn_main_ac);
        customLayout = findViewById(R.id.ll_fn_custom);

        noneLayout.setOnClickListener(this);
        mainAcLayout.setOnClickListener(this);
        customLayout.setOnClickListener(this);

        // On API level 10 or lower the custom option and its preview are removed from the layout,
        // so type 3 cannot be chosen from this screen.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {//<=10
            customLayout.setVisibility(View.GONE);
            previewLayout.setVisibility(View.GONE);
        }

        AnalyticsTracker.trackScreenView("notice_bar_settings");
    }

    protected void onResume() {
        super.onResume();
        // All three radios are cleared first, so exactly one ends up checked for a stored type of
        // 1, 2 or 3; any other value leaves none checked.
        noneRadio.setCheck(false);
        mainAcRadio.setCheck(false);
        customRadio.setCheck(false);

        int type = ForegroundNotificationManager.getInstance(getApplicationContext()).loadNotificationType();
        if (type == 1) {
            noneRadio.setCheck(true);
        } else if (type == 2) {
            mainAcRadio.setCheck(true);
        } else if (type == 3) {
            customRadio.setCheck(true);
        }

        // Slots 0 to 5 are looked up by resource name, item_j with icon_j inside it. This loop
        // runs on every resume, so a pick made in the selection screen shows once this screen
        // returns, without any onActivityResult here.
        for (int j = 0; j < 6; j++) {
            View item = findViewById(getResources().getIdentifier("item_" + j,
                    "id", this.getPackageName()));
            NotificationItem item1 = CustomNotificationPanel.loadItem(getApplicationContext(), j);
            ImageView iconView = (ImageView) item.findViewById(getResources().getIdentifier("icon_" + j,
                    "id", this.getPackageName()));
            // An empty slot, where loadItem returned null, shows the ic_add_round placeholder.
            if (item1 != null) {
                iconView.setImageDrawable(item1.getIcon(getApplicationContext()));
            } else {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_round));
            }
            // The slot index is kept in the tag so the shared click handler can pass it on as
            // "position".
            item.setTag(j);
            item.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    int i = ((Integer) view.getTag()).intValue();
                    Intent intent = new Intent(NotificationSettingActivity350.this, CustomNotificationItemSelectActivity350.class);
                    intent.putExtra("position", i);
                    startActivityForResult(intent, 0);
                }

            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_fn_none:
            case R.id.ll_fn_none: {
                // The analytics events fire only when the tapped type differs from the saved one,
                // but the radios are reset and the type is saved on every tap. The other two cases
                // follow the same pattern with types 2 and 3.
                if (ForegroundNotificationManager.getInstance(getApplicationContext()).loadNotificationType() != 1) {
                    MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
                    AnalyticsTracker.trackEvent("notice_bar_settings", "none", null);
                }
                mainAcRadio.setCheck(false);
                customRadio.setCheck(false);
                noneRadio.setCheck(true);
                // This saved value is what onResume reads back to decide which radio to check.
                ForegroundNotificationManager.getInstance(getApplicationContext()).saveNotificationType(1);
                break;
            }
            case R.id.cb_fn_main_ac:
            case R.id.ll_fn_main_ac: {
                if (ForegroundNotificationManager.getInstance(getApplicationContext()).loadNotificationType() != 2) {
                    MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
                    AnalyticsTracker.trackEvent("notice_bar_settings", "settingeasytouch", null);
                }
                noneRadio.setCheck(false);
                customRadio.setCheck(false);
                mainAcRadio.setCheck(true);
                ForegroundNotificationManager.getInstance(getApplicationContext()).saveNotificationType(2);
                break;
            }
            case R.id.cb_fn_custom:
            case R.id.ll_fn_custom: {
                if (ForegroundNotificationManager.getInstance(getApplicationContext()).loadNotificationType() != 3) {
                    MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
                    AnalyticsTracker.trackEvent("notice_bar_settings", "customshortcut", null);
                }
                noneRadio.setCheck(false);
                mainAcRadio.setCheck(false);
                customRadio.setCheck(true);
                ForegroundNotificationManager.getInstance(getApplicationContext()).saveNotificationType(3);
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
