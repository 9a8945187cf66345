/*
 * Shows a blocking progress dialog while a panel is initialized for the first time, as tracked by
 * the isHaveInitContactPanel preference. The activity closes itself when the finishAction
 * broadcast arrives. launch starts it from any context, and dismissProgress later hides the static
 * dialog and sends finishAction. When the preference says setup already ran, onCreate skips the
 * dialog and finishes at once.
 */
package com.calbevex.easytouch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

public class PanelInitBlankActivity extends Activity{

    private static final String logTag = PanelInitBlankActivity.class.getSimpleName();

    /**
     * Static so dismissProgress can reach the dialog from outside the activity; it keeps a
     * reference to this activity's dialog until cleared.
     */
    public static ProgressDialog progressDialog;
    public static String finishAction = "action.finish.blank.activity";

    public static void launch(Context context) {
        Intent intent = new Intent(context, PanelInitBlankActivity.class)
                .putExtra("extra.FINISH", false);
        try {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only in that case.
            if (!(context instanceof Activity) && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Closes this activity when finishAction arrives, which is how dismissProgress ends it without
     * holding an activity reference.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (finishAction.equals(action)){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isInit = PreferenceHelper.getBoolean("isHaveInitContactPanel", false);
        if (!isInit){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = ProgressDialog.show(PanelInitBlankActivity.this, "", getResources().getString(R.string.str_panel_initializing));
            } else {
                // From Lollipop on, the dialog uses a custom theme and is widened to the full
                // window width with 20dp padding on each side. The window attributes are changed
                // after show().
                progressDialog = new ProgressDialog(this, R.style.theme_progressbar);
                progressDialog.setTitle("");
                progressDialog.setMessage(getResources().getString(R.string.str_panel_initializing));
                progressDialog.show();
                Window window = progressDialog.getWindow();
                if (window != null) {
                    View decor = window.getDecorView();
                    if (decor != null){
                        decor.setPadding(DensityUtils.dip2px(this, 20.0F), 0,
                                DensityUtils.dip2px(this, 20.0F), 0);
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(wlp);
                    }
                }
            }
        }else {
            // Also tells any other open instance, whose receiver is already registered, to close
            // before this one finishes.
            sendBroadcast(new Intent(finishAction));
            finish();
        }
        // The receiver is registered even on the finishing path, so onDestroy always has a
        // registration to remove.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(finishAction);
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(finishReceiver != null){
            unregisterReceiver(finishReceiver);
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // launch always puts false here, so this closes the activity only when an intent carries
        // the extra as true.
        if (getIntent().getBooleanExtra("extra.FINISH", false)) finish();
    }

    @Override
    public void finish(){
       super.finish();
    }

    /**
     * Works when no dialog is showing: the broadcast is sent regardless, so the activity closes
     * either way.
     */
    public static void dismissProgress(Context context) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
            context.sendBroadcast(new Intent(finishAction));
        } catch (Exception e) {
            Logger.logException(logTag, e);
            e.printStackTrace();
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
