/*
 * Draws one vertical bar per value in equal-width slots across the view, each rising from the
 * bottom edge in proportion to its percentage. The list is held as given, so changes to it show on
 * the next redraw.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Bar chart of the chance of rain (0 to 100 percent) for the coming hours, one bar per value.
 */
public final class RainChartView extends View {
    private final List<Float> values;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RainChartView(Context context, List<Float> values) {
        super(context);
        this.values = values;
        paint.setColor(0xFF4FA3E0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = values.size();
        if (count == 0) {
            return;
        }
        float slot = (float) getWidth() / count;
        float height = getHeight();
        for (int i = 0; i < count; i++) {
            // Values are clamped to 0..100, so 130 draws a full-height bar and -5 draws none.
            float percent = Math.max(0f, Math.min(100f, values.get(i)));
            float top = height - height * percent / 100f;
            // Each bar leaves 20% of its slot empty on both sides: with a 300 px view and 5 values
            // the slot is 60 px and bar 0 spans 12 to 48.
            canvas.drawRect(i * slot + slot * 0.2f, top, (i + 1) * slot - slot * 0.2f, height, paint);
        }
    }
}
