/*
 * Lists the four gesture slots: single, double, long and triple click. It shows the action label
 * for each slot and opens GestureSelectActivity350 when a row is tapped. The from_where extra
 * picks the mode. A value of 1 marks the boot-guide flow: labels come from getDefaultClickAction,
 * and BootGuideDialog.isGestureSetupDone stays true while the screen exists. In that flow a
 * receiver closes the screen on the guide close broadcast, and the long-click illustration is
 * aligned to its row. Any other value shows labels from loadClickAction and skips all guide
 * handling.
 */
package com.calbevex.easytouch.ui350;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.Logger;

public class GuideGestureSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GuideGestureSettingActivity";
    RelativeLayout longClickLayout;
    /**
     * Stays 0 unless the launching intent carries from_where; only the value 1 changes behaviour
     * in this class.
     */
    private int fromWhere = 0;
    /**
     * Created with the activity and shared with GuideFinishRunnable, which posts its delayed
     * finish on it.
     */
    Handler handler = new Handler();
    /**
     * Registered only in the guide flow; intents with any other action, or a null intent, are
     * ignored.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && "com.calbevex.easytouch.guide.activity.close".equals(intent.getAction())) {
                GuideGestureSettingActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        Intent i = getIntent();
        // Read once here; onResume, onStop, onRestart and onDestroy all branch on this value.
        fromWhere = i.getIntExtra("from_where", 0);
        findViewById(R.id.lay_custom_action_click).setOnClickListener(this);
        findViewById(R.id.lay_custom_action_double_click).setOnClickListener(this);
        longClickLayout = (RelativeLayout) findViewById(R.id.lay_custom_action_long_click);
        longClickLayout.setOnClickListener(this);
        findViewById(R.id.lay_custom_action_three_click).setOnClickListener(this);

        if (fromWhere == 1) {
            // Set here and cleared in onDestroy, so it is true for the screen's whole life in the
            // guide flow.
            BootGuideDialog.isGestureSetupDone = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.calbevex.easytouch.guide.activity.close");
            registerReceiver(closeReceiver, filter);
            // The listener is never removed, so the image margin is set again on every layout pass
            // of the tree.
            longClickLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayout());
        }
    }

    @Override
    public void onClick(View v) {
        // Each row maps to a type extra: click 1, double 2, long 3, triple 4. A view with any
        // other id starts nothing.
        Intent i = new Intent(getApplicationContext(), GestureSelectActivity350.class);

        switch (v.getId()) {
            case R.id.lay_custom_action_click:
                i.putExtra("type", 1);
                startActivity(i);
                break;
            case R.id.lay_custom_action_double_click:
                i.putExtra("type", 2);
                startActivity(i);
                break;
            case R.id.lay_custom_action_long_click:
                i.putExtra("type", 3);
                startActivity(i);
                break;
            case R.id.lay_custom_action_three_click:
                i.putExtra("type", 4);
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Labels are set on every resume, not only at creation, so they are read again each time
        // the screen returns to the foreground.
        if (fromWhere == 1) {
            AssistiveTouchLogic.getInstance();
            ((TextView) findViewById(R.id.tv_action_one_click)).setText(
                    AssistiveTouchLogic.getDefaultClickAction(1).getLabel(getApplicationContext()));
            AssistiveTouchLogic.getInstance();
            ((TextView) findViewById(R.id.tv_action_double_click)).setText(
                    AssistiveTouchLogic.getDefaultClickAction(2).getLabel(getApplicationContext()));
            AssistiveTouchLogic.getInstance();
            ((TextView) findViewById(R.id.tv_action_long_click)).setText(
                    AssistiveTouchLogic.getDefaultClickAction(3).getLabel(getApplicationContext()));
            AssistiveTouchLogic.getInstance();
            ((TextView) findViewById(R.id.tv_action_three_click)).setText(
                    AssistiveTouchLogic.getDefaultClickAction(4).getLabel(getApplicationContext()));

        } else {
            AssistiveTouchLogic.getInstance();
            ((TextView) findViewById(R.id.tv_action_one_click)).setText(
                    AssistiveTouchLogic.loadClickAction(1).getLabel(getApplicationContext()));
            AssistiveTouchLogic.getInstance();
            ((TextView) findViewById(R.id.tv_action_double_click)).setText(
                    AssistiveTouchLogic.loadClickAction(2).getLabel(getApplicationContext()));
            AssistiveTouchLogic.getInstance();
            ((TextView) findViewById(R.id.tv_action_long_click)).setText(
                    AssistiveTouchLogic.loadClickAction(3).getLabel(getApplicationContext()));
            AssistiveTouchLogic.getInstance();
            ((TextView) findViewById(R.id.tv_action_three_click)).setText(
                    AssistiveTouchLogic.loadClickAction(4).getLabel(getApplicationContext()));
        }
    }

    @Override
    protected void onStop() {
        // The receiver is unregistered at each stop and registered again in onRestart, matching
        // the registration in onCreate. Any failure to unregister is logged and swallowed, so
        // super.onStop still runs.
        if (fromWhere == 1) {
            try {
                unregisterReceiver(closeReceiver);
            } catch (Exception e) {
                Logger.error(TAG, e);
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-registers the receiver that onStop removed, so the close broadcast still works after
        // the screen comes back.
        if (fromWhere == 1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.calbevex.easytouch.guide.activity.close");
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the select-complete broadcast for the guide flow only, then clears the flag set in
        // onCreate.
        if (fromWhere == 1) {
            //同步快捷设置选择动作完毕
            Intent i = new Intent("com.calbevex.easytouch.guide.guesture.select.complete");
            this.sendBroadcast(i);
            BootGuideDialog.isGestureSetupDone = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow just closes this screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the long-click illustration vertically level with the long-click row.
     */
    private class GlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // 示意图和长按的项对齐
            final RelativeLayout longClickLayout = (RelativeLayout) findViewById(R.id.lay_custom_action_long_click);
            // getTop is the row's offset in pixels within its own parent. For example, a row 240
            // px down gives the image a top margin of 240 px.
            int longClickTop = longClickLayout.getTop();
            final ImageView ivLongClick = (ImageView) findViewById(R.id.iv_click_long);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivLongClick.getLayoutParams();
            lp.topMargin = longClickTop;
            // Setting the params again is what applies the changed margin, through a new layout
            // request.
            ivLongClick.setLayoutParams(lp);
        }
    }
}
