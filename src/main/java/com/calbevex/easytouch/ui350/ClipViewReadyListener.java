/*
 * Sets the first image transform once the ClipView has its geometry: it scales the bitmap so it
 * covers the whole frame, centres it on the frame's centre, and only then hands the bitmap to the
 * picture view. It unregisters itself first, so it runs at most once per registration.
 */
package com.calbevex.easytouch.ui350;

import android.widget.ImageView;

import com.calbevex.easytouch.pink.ui.ClipView;

final class ClipViewReadyListener implements ClipView.ClipViewListener {
    final ClipPictureActivity activity;

    ClipViewReadyListener(ClipPictureActivity clipPictureActivity) {
        this.activity = clipPictureActivity;
    }

    @Override
    public final void onClipReady() {
        this.activity.clipView.readyListener = null;
        int clipHeight = this.activity.clipView.getClipHeight();
        int clipWidth = this.activity.clipView.getClipWidth();
        int centerX = this.activity.clipView.getClipLeftMargin() + (clipWidth / 2);
        int centerY = this.activity.clipView.getClipTopMargin() + (clipHeight / 2);
        int width = this.activity.bitmap.getWidth();
        int height = this.activity.bitmap.getHeight();
        this.activity.scale = (((float) clipWidth) * 1.0f) / ((float) width);
        // Fit the bitmap so it fills the clip area, then centre it there
        if (width > (height * clipWidth) / clipHeight) {
            this.activity.scale = (((float) clipHeight) * 1.0f) / ((float) height);
        } else {
            this.activity.scale = (((float) clipWidth) * 1.0f) / ((float) width);
        }
        float halfWidth = (((float) width) * this.activity.scale) / 2.0f;
        float halfHeight = (((float) height) * this.activity.scale) / 2.0f;
        this.activity.pictureView.setScaleType(ImageView.ScaleType.MATRIX);
        this.activity.matrix.postScale(this.activity.scale, this.activity.scale);
        // Subtracting the top bar height converts the frame centre into the picture view's
        // coordinates.
        this.activity.matrix.postTranslate(((float) centerX) - halfWidth, ((float) centerY) - (halfHeight + this.activity.clipView.getCustomTopBarHeight()));
        this.activity.pictureView.setImageMatrix(this.activity.matrix);
        this.activity.pictureView.setImageBitmap(this.activity.bitmap);
    }
}
