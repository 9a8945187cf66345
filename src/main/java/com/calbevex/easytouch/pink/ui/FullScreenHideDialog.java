package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;

/**
 * Asked when an app goes full screen while the float button shows: hide the button into the
 * notification bar for now? "Hide" runs the given action. With "don't ask again" ticked the answer
 * is kept (full-screen hide action 1 hide, 2 keep showing) and the question is not asked again.
 */
public final class FullScreenHideDialog extends HomeKeyDialog implements View.OnClickListener {

    public static final int ACTION_HIDE = 1;
    public static final int ACTION_KEEP = 2;

    private final Runnable hideAction;
    private CheckBox noHintBox;

    public FullScreenHideDialog(Context context, Runnable hideAction) {
        super(context, R.style.FullScreenHideDialog);
        this.hideAction = hideAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown from the service, which has no activity window to attach to.
        getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(R.layout.dialog_full_screen_hide);
        setCanceledOnTouchOutside(true);
        noHintBox = (CheckBox) findViewById(R.id.cb_full_screen_no_hint);
        findViewById(R.id.tv_full_screen_hide).setOnClickListener(this);
        findViewById(R.id.tv_full_screen_keep).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean hide = v.getId() == R.id.tv_full_screen_hide;
        if (noHintBox.isChecked()) {
            AssistiveTouchLogic.setNoHintForever(true);
            AssistiveTouchLogic.setFullScreenHideAction(hide ? ACTION_HIDE : ACTION_KEEP);
        }
        dismiss();
        if (hide) {
            hideAction.run();
        }
    }
}
