/*
 * Lists the actions that can be bound to one gesture, chosen by the "type" extra (1 click, 2
 * double click, 3 long click), and saves the tapped one through
 * AssistiveTouchLogic.saveClickAction before closing. Each entry is an Action carrying the gesture
 * type and an action number, and its label comes from getActionLabel.
 */
package com.calbevex.easytouch.pink;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.assistivetouch.bean.Action;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.adapter.ItemListAdapter;

import java.util.ArrayList;

public class GestureSelectActivity extends BaseActivity {
	private ListView lvGestureItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_select);

		int type = getIntent().getIntExtra("type", 0);
		// Any other type, including the default 0, leaves the title null, so the title view shows
		// no text.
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
		default:
			break;
		}

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);

		ArrayList<Action> actionList = new ArrayList<Action>();
		// Action numbers run from 1 to 6, except that 4 is dropped below API 14; on API 10, for
		// example, the list is 1, 2, 3, 5, 6.
		for (int i = 1; i <= 6; i++) {
			if (i == 4 && Build.VERSION.SDK_INT < 14) {
				continue;
			}

			Action action = new Action();
			action.type = type;
			action.action = i;
			actionList.add(action);
		}

		lvGestureItems = (ListView) findViewById(R.id.lv_custom_action);
		lvGestureItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Action action = (Action) adapterView.getItemAtPosition(position);
				ActionItem item = new ActionItem();
				// The gesture type is saved as the item's position and the chosen number as its
				// action.
				item.position = action.type;
				item.action = action.action;
				AssistiveTouchLogic.saveClickAction(item);
				finish();
			}
		});
		CustomActionChooseAdapter adapter = new CustomActionChooseAdapter(actionList);
		lvGestureItems.setAdapter(adapter);
	}

	private class CustomActionChooseAdapter extends ItemListAdapter<Action> {
		public CustomActionChooseAdapter(ArrayList<Action> objectList) {
			super(objectList);
		}

		@Override
		public long getItemId(int position) {
			// The same constant for every row.
			return 2130903069L;
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// bindView fills convertView in place, so it expects a row that already contains
			// tv_name.
			Context context = parent.getContext();
			Action action = (Action) getItem(position);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvName.setText(action.getActionLabel(context));
			return convertView;
		}
		
	}
}
