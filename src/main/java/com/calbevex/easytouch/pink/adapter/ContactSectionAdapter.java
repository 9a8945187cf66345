/*
 * Backs a list of contact sections, each row a FullShowGridView of the contacts under one key of
 * sectionMap. getView picks one of two layouts, styles the row by its place in the list and builds
 * a SectionHolder on first use. Only when ContactPickerDialog.scrollFlag is set does it give the
 * grid a ContactGridAdapter, which handles taps itself and reports to gridHandler. touchHandler is
 * assigned from outside and hears taps on empty grid space.
 */
package com.calbevex.easytouch.pink.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.ui.FullShowGridView;
import com.calbevex.easytouch.ui350.ContactPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactSectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private ArrayList<String> sectionKeys;
    private String sectionTag;
    public HashMap<String, ArrayList<ContactInfo>> sectionMap;
    public ArrayList<ContactInfo> contacts;
    public Context context;
    /**
     * Public so the owner can set it after construction; it is read only when non-null.
     */
    public Handler touchHandler;
    /**
     * Passed to every ContactGridAdapter, whose taps report to it.
     */
    private Handler gridHandler;
    private HashMap<Integer, View> viewCache = new HashMap<>();

    public final class SectionHolder {
        public FullShowGridView grid;
        public Button firstLetter;
    }

    public ContactSectionAdapter(HashMap<String, ArrayList<ContactInfo>> sectionMap, ArrayList<String> sectionKeys, Context context, String sectionTag, Handler gridHandler) {
        this.sectionMap = sectionMap;
        this.context = context;
        this.sectionKeys = sectionKeys;
        this.sectionTag = sectionTag;
        this.gridHandler = gridHandler;
    }

    /**
     * Left empty because taps are handled by the listeners each ContactGridAdapter puts on its
     * cells.
     */
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public final int getCount() {
        return sectionKeys.size();
    }

    public final Object getItem(int position) {
        if (viewCache.size() == 0) {
            return null;
        }
        return viewCache.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Two view types keep recycled rows on the matching layout: type 0 only for a "*" key at
     * position 0, and type 1 for every other row.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == 0 && "*".equals(sectionKeys.get(position))) ? 0 : 1;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final SectionHolder holder;
        final String sectionKey = sectionKeys.get(position);
        if (view == null) {
            if (position == 0 && "*".equals(sectionKey)) {
                view = View.inflate(context, R.layout.all_apps_list_view_item, null);
            } else {
                view = View.inflate(context, R.layout.all_apps_list_view_item_other, null);
            }
        }
        // Rounded pieces join the rows into one block. With keys ["*","A","B"], A gets the first
        // piece and B the last; with ["A","B","C"], A gets first, B center and C last. The "*" row
        // keeps its layout's own background.
        if (!(position == 0 && "*".equals(sectionKey))) {
            if (sectionKeys.get(0).equals("*")){
                if (position == 1) {
                    view.setBackgroundResource(R.drawable.search_app_first_background);
                } else if (position == sectionKeys.size() - 1) {
                    view.setBackgroundResource(R.drawable.search_app_last_background);
                } else {
                    view.setBackgroundResource(R.drawable.search_app_center_background);
                }
            } else {
                if (position == 0) {
                    view.setBackgroundResource(R.drawable.search_app_first_background);
                } else if (position == sectionKeys.size() - 1) {
                    view.setBackgroundResource(R.drawable.search_app_last_background);
                } else {
                    view.setBackgroundResource(R.drawable.search_app_center_background);
                }
            }
        }
        // The holder is created once per view, keyed on the tag rather than on convertView, and
        // then reused.
        if (view.getTag() == null) {
            holder = new SectionHolder();
            holder.grid = (FullShowGridView) view.findViewById(R.id.gv);
            holder.grid.setOnItemClickListener(this);
            holder.grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long presses are consumed and do nothing.
                    return true;
                }
            });

            holder.grid.setOnTouchInvalidPositionListener(new FullShowGridView.OnTouchInvalidPositionListener() {
                public final boolean onTouchInvalidPosition() {
                    if (touchHandler != null) {
                        touchHandler.sendEmptyMessage(1001);
                    }
                    return false;
                }
            });
            holder.firstLetter = (Button) view.findViewById(R.id.iv_all_apps_first_letter);
            view.setTag(holder);
        } else {
            holder = (SectionHolder) view.getTag();
        }
        // The "*" section shows a picture with no letter; others show their key on the letter
        // background.
        if ("*".equals(sectionKey)) {
            holder.firstLetter.setBackgroundResource(R.drawable.recent_background_big);
            holder.firstLetter.setText("");
        } else {
            holder.firstLetter.setText(sectionKey);
            holder.firstLetter.setBackgroundResource(R.drawable.first_letter_background);
        }
		// Every key must be present in sectionMap, because ContactGridAdapter counts the list
		// without a null check.
		contacts = sectionMap.get(sectionKeys.get(position));
		// While scrolling, the grid keeps its earlier adapter. The key is passed as searchKey, so
		// the "*" grid is capped at 8 contacts.
		if (ContactPickerDialog.scrollFlag) {
			holder.grid.setAdapter(new ContactGridAdapter(contacts, context, sectionKey, sectionTag, gridHandler));
		}
        
        // getItem returns these cached row views, or null before the first bind.
        viewCache.put(position, view);
        return view;
    }
}
