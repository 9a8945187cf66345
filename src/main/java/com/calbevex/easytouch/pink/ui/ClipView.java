package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.calbevex.easytouch.pink.util.DensityUtils;

/**
 * The crop frame of ClipPictureActivity, drawn over the picture: everything outside the frame is
 * dimmed. clipType 1 frames a floating panel: the search bar strip on top (clipHeight_TopBar high)
 * and, two lines below it, the square panel. clipType 0 frames a square floating button. Margins
 * are in this view's coordinates, whose top is customTopBarHeight above the picture's top. Once the
 * frame is known, readyListener is told.
 */
public class ClipView extends View {

    public interface ClipViewListener {
        void onClipReady();
    }

    public ClipViewListener readyListener;
    private final int clipType;
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint();
    private int customTopBarHeight;
    private int clipWidth;
    private int clipHeight;
    private int clipHeightTopBar;
    private int clipLeftMargin;
    private int clipTopMargin;
    private final int clipLineHeight;

    public ClipView(Context context, int clipType) {
        super(context);
        this.clipType = clipType;
        clipLineHeight = DensityUtils.dip2px(context, 2.0f);
        shadePaint.setColor(0xaa000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(clipLineHeight);
    }

    public void setCustomTopBarHeight(int height) {
        customTopBarHeight = height;
    }

    public int getCustomTopBarHeight() {
        return customTopBarHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int areaHeight = h - customTopBarHeight;
        // The panel is at most 284 dp wide, as the picture is loaded for, with 16 dp on each side.
        clipWidth = Math.min(w - 2 * DensityUtils.dip2px(getContext(), 16.0f), DensityUtils.dip2px(getContext(), 284.0f));
        if (clipType == 1) {
            clipHeightTopBar = clipWidth / 6;
            clipHeight = clipHeightTopBar + 2 * clipLineHeight + clipWidth;
            if (clipHeight > areaHeight) {
                // Shrunk to fit: clipWidth * 7 / 6 plus the two lines must fit the height.
                clipWidth = (areaHeight - 2 * clipLineHeight) * 6 / 7;
                clipHeightTopBar = clipWidth / 6;
                clipHeight = clipHeightTopBar + 2 * clipLineHeight + clipWidth;
            }
        } else {
            clipWidth = Math.min(clipWidth, areaHeight);
            clipHeightTopBar = 0;
            clipHeight = clipWidth;
        }
        clipLeftMargin = (w - clipWidth) / 2;
        clipTopMargin = customTopBarHeight + (areaHeight - clipHeight) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int right = clipLeftMargin + clipWidth;
        int bottom = clipTopMargin + clipHeight;
        canvas.drawRect(0, customTopBarHeight, w, clipTopMargin, shadePaint);
        canvas.drawRect(0, bottom, w, h, shadePaint);
        canvas.drawRect(0, clipTopMargin, clipLeftMargin, bottom, shadePaint);
        canvas.drawRect(right, clipTopMargin, w, bottom, shadePaint);
        if (clipType == 1) {
            // The gap between the search strip and the panel is shaded too.
            int gapTop = clipTopMargin + clipHeightTopBar;
            canvas.drawRect(clipLeftMargin, gapTop, right, gapTop + 2 * clipLineHeight, shadePaint);
            canvas.drawRect(clipLeftMargin, clipTopMargin, right, gapTop, linePaint);
            canvas.drawRect(clipLeftMargin, gapTop + 2 * clipLineHeight, right, bottom, linePaint);
        } else {
            canvas.drawRect(clipLeftMargin, clipTopMargin, right, bottom, linePaint);
        }
        if (readyListener != null && clipWidth > 0) {
            readyListener.onClipReady();
        }
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public int getClipHeight_TopBar() {
        return clipHeightTopBar;
    }

    public int getClipLineHeight() {
        return clipLineHeight;
    }

    public int getClipLeftMargin() {
        return clipLeftMargin;
    }

    public int getClipTopMargin() {
        return clipTopMargin;
    }
}
