/*
 * Lets the user choose what one slot of a custom notification panel shows, then saves that choice.
 * onCreate builds one NotificationItem per entry of NotificationItem.TYPES, and SwitchItemAdapter
 * draws each one as a grid cell with a label and an icon. Tapping a cell tags the item with the
 * slot index from the launching intent's "position" extra. It then saves the item through
 * CustomNotificationPanel, broadcasts the change and closes. Other components can close the picker
 * by broadcasting finishAction. The receiver for that action is registered in onCreate and
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package com.calbevex.easytouch.ui350;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.AllAppsDialog;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.NotificationItem;
import com.calbevex.easytouch.pink.notification.ForegroundNotificationManager;
import com.calbevex.easytouch.pink.notify.CustomNotificationPanel;
import com.calbevex.easytouch.pink.ui.ETMarqueeTextView;
import com.calbevex.easytouch.pink.ui.NoScrollGridView21;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.adapter.ItemListAdapter;

import java.util.ArrayList;

public class CustomNotificationItemSelectActivity350 extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * finishReceiver is registered for this action only; any broadcast carrying it closes the
     * picker.
     */
    public final String finishAction = "com.calbevex.easytouch.action.finish";

    /**
     * Adapter over the item list built in onCreate; ItemListAdapter hands bindView the item view
     * to fill for each position.
     */
    private final class SwitchItemAdapter extends ItemListAdapter<NotificationItem>
    {
        public SwitchItemAdapter(ArrayList<NotificationItem> list)
        {
            super(list);
        }

        @Override
        public long getItemId(int paramInt)
        {
            // Every position reports the same id, the item layout resource; onItemClick ignores
            // the id and reads the item by position instead.
            return R.layout.item_switch_select;
        }

        @Override
        public View bindView(int position, View itemView, ViewGroup parent)
        {
            // Below API 21 the cell background is replaced with this drawable; from API 21 on, the
            // layout's own background is kept.
            if (itemView != null && Build.VERSION.SDK_INT < 21)
            {
                itemView.setBackgroundResource(R.drawable.ripple_colorbg_rectangle);
            }

            NotificationItem item = (NotificationItem) getItem(position);
            ETMarqueeTextView tvName = (ETMarqueeTextView) itemView.findViewById(R.id.tv_name);
            ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);

            // -1 marks an empty placeholder cell
            if (item.kind == -1)
            {
                // Placeholder cells hide both views and are disabled and unclickable, so tapping
                // them does nothing.
                tvName.setVisibility(View.GONE);
                ivIcon.setVisibility(View.GONE);
                itemView.setClickable(false);
                itemView.setOnClickListener(null);
                itemView.setEnabled(false);
            } else if (item.kind == 0)
            {
                // Kind 0 shows its label over a fixed drawable rather than an icon from the item
                // itself.
                tvName.setText(item.getLabel(getApplicationContext()));
                ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_n_bg));
            } else
            {
                // Any other kind takes both its label and its icon from the item.
                tvName.setText(item.getLabel(getApplicationContext()));
                ivIcon.setImageDrawable(item.getIcon(getApplicationContext()));
            }
            return itemView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setFinishOnTouchOutside exists only from API 11; when it applies, touching outside the
        // window closes the picker.
        if (Build.VERSION.SDK_INT >= 11)
        {
            setFinishOnTouchOutside(true);
        }

        overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out);
        setContentView(R.layout.activity_custom_notification_item_select_3_5);
        ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();

        // Only kind is set here, one item per TYPES entry in array order; the slot index is added
        // later, at click time.
        for (int i = 0; i < NotificationItem.TYPES.length; i++)
        {
            NotificationItem item = new NotificationItem();
            item.kind = NotificationItem.TYPES[i];
            items.add(item);
        }

        NoScrollGridView21 gvIconSelect = (NoScrollGridView21) findViewById(R.id.lv_switch_items);
        gvIconSelect.setAdapter(new SwitchItemAdapter(items));
        gvIconSelect.setOnItemClickListener(this);

        findViewById(R.id.app_shortcut).setOnClickListener(this);
        findViewById(R.id.bt_main_panel_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        registerReceiver(finishReceiver, new IntentFilter(finishAction));
        // Alpha 255 is the maximum, so the scroll container's background is drawn fully opaque.
        findViewById(R.id.lay_scroll_notify).getBackground().setAlpha(255);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver()
    {

        @Override
        public final void onReceive(Context paramContext, Intent paramIntent)
        {
            // The intent filter already limits deliveries to finishAction; this check repeats that
            // condition.
            if (paramIntent.getAction().equals(finishAction))
            {
                CustomNotificationItemSelectActivity350.this.finish();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        NotificationItem item = (NotificationItem) parent.getItemAtPosition(position);
        // A missing "position" extra yields -1, and that -1 is stored as the item's type
        // unchanged.
        int index = getIntent().getIntExtra("position", -1);
        // type now holds the slot index, while kind still holds the entry that was picked.
        item.type = index;
        CustomNotificationPanel.saveItemState(getApplicationContext(), item);
        // Besides saving the item, stores notification type 3 in ForegroundNotificationManager.
        ForegroundNotificationManager.getInstance(getApplicationContext()).saveNotificationType(3);
        // The handler is created on the main thread, and the change broadcast goes out 100 ms
        // later. finish() runs first, so receivers hear about the change after this activity has
        // begun closing.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public final void run()
            {
                sendBroadcast(new Intent(CustomNotificationPanel.ACTION_CUSTOM_CHANGED));
            }
        }, 100);
        MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
        finish();

    }


    @Override
    public void onClick(View v)
    {
        // Only the app shortcut button is routed here; the close button and the grid have their
        // own listeners.
        switch (v.getId())
        {
            case R.id.app_shortcut:
            {
                AllAppsDialog.openDialog(this, 1012, true);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Must mirror the registerReceiver call in onCreate; without it the receiver stays
        // registered after the activity is gone.
        unregisterReceiver(finishReceiver);
    }

}
