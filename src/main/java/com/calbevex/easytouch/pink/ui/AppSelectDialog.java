/*
 * Shows a list of launchable apps and starts the one the user taps, optionally remembering it as
 * the default for the event tag given at construction. A row at selectlayout toggles a checkbox.
 * When a list row is clicked, the dialog is cancelled first. Then, if the box is checked, the
 * tapped item's subtitle is stored through ThemeManager under eventTag. Finally the item's intent
 * is started with the dialog's context. AppAdapter binds each LaunchItem's icon and title into an
 * inflated row.
 */
package com.calbevex.easytouch.pink.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.LaunchItem;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;

public final class AppSelectDialog extends Dialog {

    /**
     * Log tag used when starting the chosen app's activity fails.
     */
    final static String TAG = "AppSelectDialog";

    Context context;
    /**
     * Key under which the checked choice is saved as the default app.
     */
    String eventTag;
    /**
     * Items shown in the list; the click handler indexes this same list by row position, so
     * adapter positions and list indexes must match.
     */
    ArrayList<LaunchItem> apps;
    
    public AppSelectDialog(Context context, String eventTag, ArrayList<LaunchItem> apps) {
        super(context);
        this.context = context;
        this.eventTag = eventTag;
        this.apps = apps;
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_select);
        setCanceledOnTouchOutside(true);
        LinearLayout selectLayout = (LinearLayout)findViewById(R.id.selectlayout);
        final CheckBox box = (CheckBox)findViewById(R.id.cb);
        // Tapping anywhere on the row flips the checkbox by hand and swaps its background
        // drawable, so the drawable follows isChecked.
        selectLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (box.isChecked()) {
                    box.setChecked(false);
                    box.setBackgroundResource(R.drawable.radio_unckeck);
                }else {
                    box.setChecked(true);
                    box.setBackgroundResource(R.drawable.radio_checked);
                }
            }
        });
        
        ListView lv = (ListView)findViewById(R.id.lv);
        lv.setAdapter(new AppAdapter(context, apps));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is cancelled before launching, so it closes even if startActivity
                // throws.
                cancel();
                if (box.isChecked()) {
                    ThemeManager.getInstance();
                    // Only the item's subtitle is stored as the default, not its intent.
                    ThemeManager.setDefaultApp(eventTag, apps.get(position).subtitle);
                }
                // Any exception from startActivity, such as no matching activity, is logged and
                // swallowed, so the click does not crash the dialog.
                try {
                    context.startActivity(apps.get(position).intent);
                }catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        });
    }
    
    /**
     * Adapter over the list passed to the dialog; getCount follows its size, so an empty list
     * shows no rows.
     */
    public final class AppAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<LaunchItem> apps;
        
        public AppAdapter(Context _context, ArrayList<LaunchItem> _apps) {
            context = _context;
            apps = _apps;
        }
        
        @Override
        public final int getCount() {
            return apps.size();
        }

        @Override
        public final Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return R.layout.item_layout_app_select;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new layout is inflated only when there is no view to reuse, and
            // both icon and title are set every time so no stale content remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_app_select, null);
            }

            ImageView pic = (ImageView)convertView.findViewById(R.id.pic);
            TextView appname = (TextView)convertView.findViewById(R.id.appname);
            pic.setImageDrawable(apps.get(position).icon);
            appname.setText(apps.get(position).title);
            return convertView;
        }
    }
}
