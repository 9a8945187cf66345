/*
 * Shows a dialog listing the notifications held in the static EasyTouchService.messages list,
 * where the user can open one, swipe one away, or clear them all. onCreate builds the view and
 * binds the adapter to that list. onStart dismisses the dialog when the list is null or empty;
 * otherwise it broadcasts a request for notifications. In both cases it then registers a receiver
 * for the capture and cancel actions. onStop broadcasts a request to show the float button and
 * unregisters that receiver, so every onStart must be paired with an onStop on the same context.
 * Past three messages the list wraps its content; otherwise it keeps a fixed height.
 */
package com.calbevex.easytouch.pink.messagenotification.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.NotificationAdapter;
import com.calbevex.easytouch.pink.bean.EasyTouchMessage;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.easytouch.pink.ui.SlideListView;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;

public class EasyTouchNotificationActivity extends HomeKeyDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView clearButton;
    private View rootView;
    private SlideListView listView;
    private int defaultHeight;
    ImageView backButton;
    Handler handler = new Handler();
    NotificationAdapter adapter;
    private Context context;
    /**
     * A single receiver instance is kept so that the unregister call in onStop matches the
     * register call in onStart.
     */
    private BroadcastReceiver receiver = new NotificationReceiver(this);

    public EasyTouchNotificationActivity(Context context, int theme) {
        // The dialog style is looked up by the resource name "NoticeDialog" in the "style" type
        // through ResourceUtil.
        super(context, ResourceUtil.getIdentifier(context, "style", "NoticeDialog"));
        this.context = context;
    }


    /**
     * Builds and shows the dialog from the given context; show() is what leads to onCreate and
     * onStart running.
     */
    public static void launch(Context appContext) {
        EasyTouchNotificationActivity easyTouchNotificationActivity = new EasyTouchNotificationActivity(appContext, 0);
        easyTouchNotificationActivity.show();
    }


    /**
     * Resizes the list from the message count: 4 messages give WRAP_CONTENT, while 3, 0 or a null
     * list fall back to defaultHeight. It needs listView and defaultHeight, so it is only valid
     * once onCreate has set them.
     */
    public final void updateListHeight() {
        if (EasyTouchService.messages != null) {
            if (EasyTouchService.messages.size() > 3) {
                //变为高度自适应
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                listView.setLayoutParams(params);
                listView.invalidate();
                return;
            }
        }
        //恢复原高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.height = defaultHeight;
        listView.setLayoutParams(params);
        listView.invalidate();
    }

    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // A tap on the root view outside the inner controls dismisses the dialog, and this is
        // checked before the id switch.
        if (v.getId() == rootView.getId()) {
            dismiss();
        } else {
            switch (v.getId()) {
                case R.id.btn_clear:
                    // The shared list is emptied before the adapter is notified. The remove-all
                    // broadcast then lets receivers of that action drop the notifications too.
                    EasyTouchService.messages.clear();

                    adapter.notifyDataSetChanged();
                    {
                        // clear all the notifications
                        Intent broadcast = new Intent("com.calbevex.easytouch.pink.command_removeall_notification");
                        context.sendBroadcast(broadcast);
                    }
                    this.dismiss();

                    break;
                case R.id.btn_back:
                    dismiss();
                    break;
            }
        }

    }

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AssistiveTouchLogic.getInstance();
        // The window type is chosen from the assistive-touch setting for showing while the screen
        // is off.
        if (AssistiveTouchLogic.isShowWhenScreenOff()) {
            getWindow().setType(2010);
        } else {
            getWindow().setType(2003);
        }

        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = View.inflate(context, R.layout.notification_listview, null);
        this.setContentView(rootView);
        this.setCanceledOnTouchOutside(true);

        // 257 dp is converted to pixels for the current density and used as the list height while
        // there are three or fewer messages.
        defaultHeight = DensityUtils.dip2px(context, 257.0F);


        listView = (SlideListView) findViewById(R.id.notification_listview);
        clearButton = (ImageView) findViewById(R.id.btn_clear);
        backButton = (ImageView) findViewById(R.id.btn_back);
        // The height depends only on the message count, so it can be set before the adapter is
        // attached.
        updateListHeight();

        adapter = new NotificationAdapter(context, EasyTouchService.messages);
        listView.setAdapter(adapter);


        rootView.setOnClickListener(this);

        findViewById(R.id.rl_clearall).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Swipe-to-dismiss on a row is handed to SlideListener, which is given this dialog.
        listView.setOnDismissCallback(new com.calbevex.easytouch.pink.messagenotification.ui.SlideListener(this));


    }


    @Override
    public void onItemClick(AdapterView<?> listView, View item, int position, long id) {
        NotificationAdapter adapter = (NotificationAdapter) listView.getAdapter();
        EasyTouchMessage message = (EasyTouchMessage) adapter.getItem(position);
        // Rows without a message or without a contentIntent do nothing when tapped.
        if (message != null && message.contentIntent != null) {
            try {
                message.contentIntent.send();
                // The message is removed only after send() succeeds. If the PendingIntent was
                // cancelled, the catch skips the removal and the dialog stays open.
                EasyTouchService.messages.remove(message);
                adapter.notifyDataSetChanged();
                updateListHeight();
                // Dismisses once the last message has been opened, for example when going from 1
                // message to 0.
                if (EasyTouchService.messages == null) {
                    this.dismiss();
                } else {
                    if (EasyTouchService.messages.size() <= 0) {
                        this.dismiss();
                    }
                }
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no messages there is nothing to show, so the dialog dismisses; otherwise it asks
        // the service to send its notifications.
        if (!(EasyTouchService.messages == null) && EasyTouchService.messages.size() > 0 == true) {
            {
                // notify the service
                Intent broadcast = new Intent();
                broadcast.setAction(EasyTouchService.ACTION_REQUEST_NOTIFICATIONS);

                context.sendBroadcast(broadcast);
            }
        } else {
            this.dismiss();
        }

        // 监听通知
        IntentFilter filter = new IntentFilter("com.calbevex.easytouch.pink.action_capture_notification");
        filter.addAction("com.calbevex.easytouch.pink.action_cancel_notification");

        context.registerReceiver(receiver, filter);

    }

    @Override
    protected void onStop() {
        super.onStop();

        {
            // notify the service with the force_show extra
            Intent broadcast = new Intent();
            broadcast.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
            // The force_show extra is set to 1 when the float button request is broadcast as the
            // dialog stops.
            broadcast.putExtra("force_show", 1);

            context.sendBroadcast(broadcast);
        }

        // 解除注册通知监听
        context.unregisterReceiver(receiver);
    }
}
