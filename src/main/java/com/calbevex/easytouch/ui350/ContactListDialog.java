/*
 * Shows a list of number strings in an overlay dialog and hands the tapped one to a
 * caller-supplied listener. onCreate inflates the layout, sizes the ListView by item count and
 * binds ContactListAdapter, an inner adapter that reads the same items list the dialog holds. On a
 * tap the dialog dismisses, the listener gets the string at that position, and an
 * ACTION_DIALOG_CLOSED broadcast goes out.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;

import java.util.ArrayList;

public final class ContactListDialog extends HomeKeyDialog {

	/**
	 * Receives the string of the tapped row. The constructor accepts a null listener, in which
	 * case a tap only closes the dialog and broadcasts.
	 */
	public interface OnContactSelectedListener {
		void onSelected(String number);
	}

	/**
	 * 最小高度
	 */
	private int minHeight;
	/**
	 * 最大高度
	 */
	private int maxHeight;
	private Context context;
	private ArrayList<String> items = null;
	private ListView listView;
	private ContactListAdapter adapter;
	private String title;
	private TextView titleView;
	private OnContactSelectedListener listener;
	private View divider;

	/**
	 * Only stores the arguments. All views are built later in onCreate, so items and title must
	 * already be set when show() runs.
	 */
	public ContactListDialog(Context context, ArrayList<String> items,
			String title, OnContactSelectedListener listener) {
		super(context, R.style.AppListDialog);
		this.context = context;
		this.items = items;
		this.title = title;
		this.listener = listener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TYPE_SYSTEM_ALERT lets the dialog appear over other apps. It is set in onCreate, which
		// runs inside show() before the window is added, so the window is added with this type.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		setContentView(R.layout.more_than_contacts);
		minHeight = DensityUtils.dip2px(context, 144.0F);
		maxHeight = DensityUtils.dip2px(context, 412.0F);

		titleView = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.lv_more_than_contacts);
		divider = findViewById(R.id.topline);
		titleView.setText(title);
		adapter = new ContactListAdapter();
		// With more than five rows the list gets the fixed maxHeight of 412 dp and scrolls; for
		// example, 8 numbers share one 412 dp box. Five or fewer use WRAP_CONTENT, so the dialog
		// shrinks to fit.
		if (items.size() > 5) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			params.height = maxHeight;
			listView.setLayoutParams(params);
			listView.invalidate();
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			listView.setLayoutParams(params);
			listView.invalidate();
		}
		// The top divider uses the same five-row threshold: it is hidden when the list fits and
		// shown when the list is height-capped and scrollable.
		if(items!=null && items.size()<=5){
			divider.setVisibility(View.GONE);
		}else{
			divider.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismisses before calling the listener. The position indexes items directly
				// because the adapter shows the same list in the same order.
				dismiss();
				if (listener != null) {
					listener.onSelected(items.get(position));
				}
				Intent i = new Intent();
				// Tells the service the dialog closed. This is sent whether or not a listener is
				// set.
				i.setAction(EasyTouchService.ACTION_DIALOG_CLOSED);
				context.sendBroadcast(i);
			}
		});
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Adapter over the dialog's items list. Ids equal positions, and each row shows its string
	 * as-is.
	 */
	final class ContactListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when convertView is null. Its TextView is cached in a
			// ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.more_than_contacts_item, null);
				holder.label = (TextView) convertView
						.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.label.setText(items.get(position));

			return convertView;
		}

		final class ViewHolder {
			TextView label;
		}

	}
}
