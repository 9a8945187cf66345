/*
 * Makes the TextView children of a LinearLayout act as a single-choice group by toggling their
 * selected state. On the first attach to a window, it collects every child, gives each one a
 * shared click listener and selects the child whose id matches checkedId. A click deselects every
 * other child, then selects the clicked one and records its id in checkedId.
 */
package com.calbevex.simpletools.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TextRadioGroup extends LinearLayout
{
    /**
     * Id of the selected child; it starts at 0, so no child starts selected unless a child has
     * that id.
     */
    private int checkedId;
    /**
     * Filled on the first attach and null before that.
     */
    ArrayList<TextView> radioButtons;
    private OnRadioSelectedListener listener;

    /** Whoever is told of the selected radio; it declares no callback. */
    public interface OnRadioSelectedListener {
    }

    public TextRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    static void deselect(TextView view)
    {
        view.setSelected(false);
    }

    private class RadioClickListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            for (TextView radio : radioButtons)
            {
                // Identity comparison; the clicked view itself is left for selectButton.
                if (radio != v)
                {
                    deselect(radio);
                }
            }
            selectButton((TextView) v);
        }

    }

    /**
     * Guards setup so that a detach and reattach does not rebuild the list or reset the selection;
     * children added after the first attach get no listener.
     */
    private boolean initialized = false;

    final void selectButton(TextView radio)
    {
        radio.setSelected(true);
        checkedId = radio.getId();
        System.out.println("radio.setSelected(true);");
        if (listener != null)
        {
            OnRadioSelectedListener selectedListener = listener;
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if (!initialized)
        {
            initialized = true;
            RadioClickListener listener = new RadioClickListener();
            radioButtons = new ArrayList<TextView>();
            int count = getChildCount();
            for (int i = 0; i < count; i++)
            {
                // Every child must be a TextView, or this cast throws.
                TextView view = (TextView) getChildAt(i);
                view.setOnClickListener(listener);
                radioButtons.add(view);
                if (checkedId == view.getId())
                {
                    selectButton(view);
                }
                else
                {
                    view.setSelected(false);
                }
            }
        }
    }
}
