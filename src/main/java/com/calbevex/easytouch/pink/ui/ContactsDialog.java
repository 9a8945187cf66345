/*
 * Shows a tip dialog as a system overlay that only its close text dismisses; outside touches are
 * ignored. The style is looked up by name at runtime. The window type is chosen from the
 * screen-off setting before the content view is set.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.util.ResourceUtil;

public final class ContactsDialog extends HomeKeyDialog {
    private TextView closeView;
    private Context context;

    public ContactsDialog(Context context) {
        super(context,
                ResourceUtil.getIdentifier(context, "style", "ContactsDialog"));
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the windowType
        AssistiveTouchLogic.getInstance();
        // Both branches use system overlay types, so the tip can appear over other apps; the error
        // type is used when it must also show with the screen off.
        if (AssistiveTouchLogic.isShowWhenScreenOff()) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setContentView(R.layout.dialog_contacts_tip);
        // touching outside does not close the dialog
        setCanceledOnTouchOutside(false);
        closeView = (TextView) findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsDialog.this.dismiss();
            }
        });
    }
}
