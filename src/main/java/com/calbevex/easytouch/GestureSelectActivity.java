/*
 * Shows the actions that can be bound to one gesture, picked by the "type" extra (1 click, 2
 * double click, 3 long click). Each ActionItem in the list holds that type and its action id. The
 * list goes to GestureAdapter, and GestureItemClickListener handles taps on it.
 */
package com.calbevex.easytouch;

import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.simpletools.common.BaseActivity;

import java.util.ArrayList;

public class GestureSelectActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_select);
        // A missing extra gives 0, which matches no case, so the title view is set to null.
        int type = getIntent().getIntExtra("type", 0);
        String title = null;
        switch (type) {
            case 1:
                title = getString(R.string.title_custom_action_choose_click);
                break;
            case 2:
                title = getString(R.string.title_custom_action_choose_double_click);
                break;
            case 3:
                title = getString(R.string.title_custom_action_choose_long_click);
                break;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        // Ids 1 to 8 are offered; below API 14 id 4 is left out, which leaves 7 rows.
        for (int id = 1; id <= 8; id++) {
            // action 4 needs API level 14
            if (id != 4 || Build.VERSION.SDK_INT >= 14) {
                ActionItem action = new ActionItem();
                action.type = type;
                action.id = id;
                actions.add(action);
            }
        }
        listView = (ListView) findViewById(R.id.lv_custom_action);
        listView.setOnItemClickListener(new GestureItemClickListener(this));

        GestureAdapter adapter = new GestureAdapter(this, actions);
        listView.setAdapter(adapter);
    }
}
