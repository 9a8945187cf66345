/*
 * Shows a system-overlay dialog that lists one contact's communication channels with check boxes.
 * onCreate wires the views and listeners and starts LoadContactsTask on a worker thread, which
 * posts message 200 to dataHandler; the handler stores the list in items, sizes the list view and
 * installs a ContactListAdapter. Row and check-box clicks toggle ContactItem.selected inside that
 * shared list. OK sets selectionConfirmed and starts SaveContactsTask, while Cancel only
 * dismisses. show registers a receiver for the close-system-dialogs broadcast and the dismiss
 * listener unregisters it, and onStop picks which broadcast to send from homePressed and
 * selectionConfirmed.
 */
package com.calbevex.easytouch.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.db.ContactAppKeyDao;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.simpletools.common.log.Logger;

import java.util.List;

public final class CommunicationSelectDialog extends HomeKeyDialog {


    Context context;
    ListView listView ;
    private TextView cancelButton;
    private TextView okButton;
    View topLine, bottomLine;
    List<ContactItem> items = null;
    ContactAppKeyDao contactManager;
    /**
     * List heights in pixels, computed in onCreate from 196dp and 412dp; dataHandler applies them
     * for short and long lists.
     */
    int shortListHeight, tallListHeight;
    /**
     * Set by closeDialogReceiver when the Home key closes system dialogs; read and cleared in
     * onStop.
     */
    private boolean homePressed = false;
    int contactId;
    private static final String TAG2 = "CommunicationSelectDialog";
    public CommunicationSelectDialog(Context context, ContactAppKeyDao contactManager, int contactId) {
        super(context, R.style.CommunicationListDialog);
        this.context = context;
        this.contactManager = contactManager;
        this.contactId = contactId;
        // Installs the internal dismiss listener once. The overridden setOnDismissListener below
        // only stores the caller's listener, so it never replaces this one.
        setupDismissListener();
    }

    /** Called when the dialog is first created. */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the assistive logic is set to show while the screen is off, the error window type
        // is used, otherwise the alert type; both are system overlay types that draw above other
        // apps.
        if (AssistiveTouchLogic.getInstance().isShowWhenScreenOff()) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setContentView(R.layout.lay_communication_select);
        // Converted once here because dataHandler needs pixel heights when it resizes the list.
        shortListHeight = DensityUtils.dip2px(context, 196);
        tallListHeight = DensityUtils.dip2px(context, 412);
        listView = (ListView)findViewById(R.id.communicationlistview);
        cancelButton = (TextView) findViewById(R.id.btn_cancle);
        okButton = (TextView) findViewById(R.id.btn_ok);
        topLine = findViewById(R.id.topline);
        bottomLine = findViewById(R.id.bottomline);
        listView.setOnItemClickListener(new ItemClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        okButton.setOnClickListener(new OkClickListener(this));
        // Contacts are read off the main thread and delivered through dataHandler, so items stays
        // null until message 200 is handled.
        new Thread(new LoadContactsTask(this)).start();
    }

    @Override
    public final void show() {
        // A registration failure is logged and the dialog is still shown; the matching unregister
        // happens in the dismiss listener.
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getContext().registerReceiver(closeDialogReceiver, intentFilter);
        } catch (Exception ex) {
            Logger.error(TAG2, ex);
            ex.printStackTrace();
        }
        super.show();
    }

    public final void setupDismissListener() {
        // Calls the superclass directly because the public override only stores a listener and
        // would swallow this internal one.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Unregistering a receiver that show never registered throws; the exception is
                    // logged and the caller's listener still runs.
                    getContext().unregisterReceiver(closeDialogReceiver);
                } catch (Exception ex) {
                    Logger.error(TAG2, ex);
                    ex.printStackTrace();
                }
                if (dismissListener2 != null) {
                    dismissListener2.onDismiss(dialog);
                }
            }
        });

    }

    OnDismissListener dismissListener2;  //listener set by callers, run after the receiver is unregistered
    @Override
    public final void setOnDismissListener(OnDismissListener dismissListener) {
        // The stored listener is invoked from the internal one, after the receiver has been
        // unregistered.
        this.dismissListener2 = dismissListener;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }



    @Override
    protected final void onStart() {
        super.onStart();
        // Asks EasyTouchService to hide the floating button quickly while the dialog is visible.
        Intent intent = new Intent();
        intent.setAction(EasyTouchService.ACTION_HIDE_FLOATBUTTON);
        intent.putExtra("quickhide", true);
        context.sendBroadcast(intent);
    }


    @Override
    protected final void onStop() {
        super.onStop();
        // Three exits. After a Home press the floating button is forced back into view. On any
        // other stop before OK, the communication panel is reopened. After OK the flag is only
        // reset, because SaveContactsTask sends the panel broadcast itself.
        if (homePressed) {
            homePressed = false;
            Intent intent = new Intent();
            intent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
            intent.putExtra("force_show", 1);
            context.sendBroadcast(intent);
        } else if (!selectionConfirmed) {
            Intent intent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
            intent.putExtra("panel_id", R.id.lay_communication);
            context.sendBroadcast(intent);
        } else {
            selectionConfirmed = false;
        }
    }


    /**
     * Set by OkClickListener before it dismisses, so onStop can tell a confirmed close from a
     * cancelled one.
     */
    boolean selectionConfirmed = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog.
     * LoadContactsTask posts to it from its worker thread, so the view changes below run on that
     * looper's thread.
     */
    Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200 : // channel list loaded
                    Object arg = msg.obj;
                    // Anything that is not a List, including a null result from the query, leaves
                    // items null.
                    if (arg instanceof List) {
                        items = (List<ContactItem>) arg;
                    } else {
                        items = null;
                    }

                    // Height rules: null or up to 2 items get the short height, 3 or 4 items wrap
                    // content, and 5 or more get the tall height. For example, 4 items wrap, while
                    // 7 items get 412dp.
                    if (items != null && items.size() > 2) {
                        if (items.size() >= 5) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                            lp.height = tallListHeight;
                            listView.setLayoutParams(lp);
                            listView.invalidate();
                        } else {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            listView.setLayoutParams(lp);
                            listView.invalidate();
                        }

                    } else {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                        lp.height = shortListHeight;
                        listView.setLayoutParams(lp);
                        listView.invalidate();
                    }

                    // The divider lines show only when items is null or holds more than 5 entries.
                    // With exactly 5 items the list is tall but the lines stay hidden.
                    if (items != null && items.size() <= 5) {
                        bottomLine.setVisibility(View.GONE);
                        topLine.setVisibility(View.GONE);
                    } else {
                        bottomLine.setVisibility(View.VISIBLE);
                        topLine.setVisibility(View.VISIBLE);
                    }
                    // The adapter keeps a reference to this dialog so check-box clicks can reach
                    // items and listView.
                    ContactListAdapter adapter = new ContactListAdapter(CommunicationSelectDialog.this, context, items);
                    listView.setAdapter(adapter);
                    break;
            }
        };
    };


    BroadcastReceiver closeDialogReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            if ((intent != null) && (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent //$NON-NLS-1$
                    .getAction()))) {
                String reason = intent.getStringExtra("reason"); //$NON-NLS-1$
                // Closes from the global-actions (power) menu are ignored. Only the homekey reason
                // dismisses the dialog, and recentapps does nothing.
                if (!"globalactions".equals(reason)) { //$NON-NLS-1$
                    if("homekey".equals(intent.getStringExtra("reason"))) { //$NON-NLS-1$ //$NON-NLS-2$
                        // User has pressed Home key.
                        homePressed = true;
                        // homePressed is set before dismiss so that onStop, which runs after
                        // dismissal, sees it and brings the floating button back.
                        if (isShowing()) {
                            dismiss();
                        }
                    } else if ("recentapps".equals(intent.getStringExtra("reason"))) {  //$NON-NLS-1$//$NON-NLS-2$
                        // User has pressed recent button.
                    }
                }
            }
        }
    };
}
