package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;

public final class GuideTipDialog extends HomeKeyDialog implements View.OnClickListener {

    private TextView confirmButton;
    private TextView messageView;
    private int tipType;

    public GuideTipDialog(Context context, int tipType) {
        super(context, R.style.WeatherTempSettingDialog);
        this.tipType = tipType;
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (tipType == 27) {
            // The system-error type places the tip above ordinary system-alert windows.
            getWindow().setType(LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setContentView(R.layout.et_guildtip_layout_dialog);
        messageView = (TextView) findViewById(R.id.messageView);
        // The button is looked up through the window, and its own listener dismisses the dialog;
        // the dialog-level onClick is never registered here.
        confirmButton = (TextView) getWindow().findViewById(R.id.iknow);
        if (tipType == 27) {
            messageView.setText(R.string.message_init_protect_oppo_color3_smart);
        } else if (tipType == 29) {
            messageView.setText(R.string.message_init_protect_oppo_color3_smart);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public final void onBackPressed() {
        // dismiss is called again after the default back handling, so the tip closes even if the
        // base class handles back without dismissing.
        super.onBackPressed();
        this.dismiss();
    }

    public final void dismiss() {
        super.dismiss();
    }

    public final void onClick(View v) {

    }
}
