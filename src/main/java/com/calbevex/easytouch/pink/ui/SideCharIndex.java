/*
 * Stacks one letter per section in equal cells down the view's padded height and maps a touch back
 * to a cell with the same arithmetic. Touches do nothing until setupWithList has given both
 * sections and a list. The visible range is not worked out here: it comes only through
 * setVisibleRange, which redraws only when the range changes. Letters in that range and the
 * touched letter use the highlight colour, the touched one also bold, and the touch mark is
 * cleared on lift or cancel.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calbevex.easytouch.pink.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bar of section letters beside a sectioned list, one list row per section. Touching or
 * sliding over a letter scrolls the list to that section; the letters of the rows on screen are
 * drawn highlighted.
 */
public class SideCharIndex extends View {

    /**
     * Filled with a copy of the caller's names, so later changes to that list reach the bar only
     * through another setupWithList call.
     */
    private final List<String> sections = new ArrayList<String>();
    private ListView listView;
    /**
     * -1 for both bounds means no range, so no letter is highlighted for being on screen.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;
    /**
     * -1 while no finger is down, otherwise the cell under the finger.
     */
    private int touchedIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int highlightColor;

    public SideCharIndex(Context context) {
        this(context, null);
    }

    public SideCharIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = context.getResources().getColor(R.color.side_index_normal);
        highlightColor = context.getResources().getColor(R.color.side_index_highlight);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Binds the bar to the list whose rows are the given sections, in the same order. */
    public void setupWithList(ListView list, List<String> sectionNames) {
        listView = list;
        sections.clear();
        sections.addAll(sectionNames);
        // The old range may not fit the new sections, so it is cleared until setVisibleRange
        // reports again.
        firstVisible = -1;
        lastVisible = -1;
        invalidate();
    }

    /** Marks rows first (included) to last (excluded) as the ones on screen. */
    public void setVisibleRange(int first, int last) {
        if (first != firstVisible || last != lastVisible) {
            firstVisible = first;
            lastVisible = last;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = sections.size();
        if (count == 0) {
            return;
        }
        float cellHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
        // Text size is 80% of the smaller of a cell's height and the view's width, so each letter
        // fits its cell both ways.
        paint.setTextSize(Math.min(cellHeight * 0.8f, getWidth() * 0.8f));
        float x = getWidth() / 2f;
        for (int i = 0; i < count; i++) {
            boolean highlighted = i == touchedIndex || (i >= firstVisible && i < lastVisible);
            paint.setColor(highlighted ? highlightColor : normalColor);
            paint.setFakeBoldText(i == touchedIndex);
            // Places the baseline so the span from ascent to descent is centred in the cell;
            // ascent is negative, which is why it is subtracted.
            float y = getPaddingTop() + cellHeight * i + (cellHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(sections.get(i), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = sections.size();
        if (count == 0 || listView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                float cellHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
                // Same cell arithmetic as onDraw: with 260 px of padded height and 26 sections
                // each cell is 10 px, so a touch 57 px below the top padding gives cell 5.
                int index = (int) ((event.getY() - getPaddingTop()) / cellHeight);
                // Touches above or below the letters clamp to the first or last section, so
                // sliding off the ends keeps the end letter selected.
                index = Math.max(0, Math.min(count - 1, index));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    // Header views come before the section rows in the list, so their count is
                    // added to land on the section's row.
                    listView.setSelection(index + listView.getHeaderViewsCount());
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
            // All other events are consumed too, so the rest of the gesture stays with the bar.
            default:
                return true;
        }
    }
}
