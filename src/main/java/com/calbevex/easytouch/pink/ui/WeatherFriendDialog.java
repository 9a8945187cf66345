/*
 * Two-button prompt: cancel just closes it, while OK first calls the optional callback and then
 * closes it. The callback field is public and may be null, in which case OK behaves like cancel.
 */
package com.calbevex.easytouch.pink.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calbevex.easytouch.pink.R;

public final class WeatherFriendDialog extends Dialog implements View.OnClickListener {

    private View cancelButton;
    private View okButton;
    /**
     * Set by the caller before the user taps OK; it is read only at click time.
     */
    public OnConfirmListener callback;

    public WeatherFriendDialog(Context context) {
        super(context, R.style.WeatherTempSettingDialog);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_weather_friend_hint);
        cancelButton = findViewById(R.id.btn_cancle);
        okButton = findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_cancle:
            dismiss();
            break;
        case R.id.btn_ok:
            // The callback runs before dismiss, so it executes while the dialog is still showing.
            if (callback != null) {
                callback.onConfirm();
            }
            dismiss();
            break;
        default:
            break;
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
