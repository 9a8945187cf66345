package com.calbevex.easytouch.pink.bean;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

/**
 * One button of a panel page: its view (found by id under the panel view), the id of the panel
 * layout it belongs to, and its cell in the 3x3 grid. xIndex is the column and yIndex the row,
 * both 0 to 2; the show and hide animations are chosen by that cell.
 */
public final class PanelItem {
	public View view;
	public int id;
	public int layoutId;
	public int xIndex;
	public int yIndex;
	/** The panel (0 to 2) of a main panel slot; its items are saved under it. */
	public int position;

	public static PanelItem create(View panelView, int id, int layoutId, int xIndex, int yIndex) {
		PanelItem item = new PanelItem();
		item.view = panelView.findViewById(id);
		item.id = id;
		item.layoutId = layoutId;
		item.xIndex = xIndex;
		item.yIndex = yIndex;
		return item;
	}

	/** Column of slot 0 to 8 of a main panel page, filled row by row. */
	public static int gridColumn(int slot) {
		return slot % 3;
	}

	/** Row of slot 0 to 8 of a main panel page. */
	public static int gridRow(int slot) {
		return slot / 3;
	}

	/** Sets the text colours of the label with the given id inside the item. */
	public PanelItem withLabelColor(int labelId, ColorStateList colors) {
		View label = view == null ? null : view.findViewById(labelId);
		if (colors != null && label instanceof TextView) {
			((TextView) label).setTextColor(colors);
		}
		return this;
	}

	/** Sets the text colours of the item itself when it is a text view. */
	public PanelItem withColor(ColorStateList colors) {
		if (colors != null && view instanceof TextView) {
			((TextView) view).setTextColor(colors);
		}
		return this;
	}
}
