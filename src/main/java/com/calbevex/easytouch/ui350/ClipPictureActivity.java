/*
 * Loads a picture off the main thread, fits it behind a ClipView frame, lets the user drag and
 * pinch it, and on save cuts the framed region or regions from the image view's drawing cache.
 * onCreate reads the cliptype, path and URI extras and starts LoadPictureTask. Its onPostExecute
 * stores the bitmap and adds a ClipView, whose ready callback sets the initial matrix and shows
 * the bitmap. onTouch then edits the shared matrix so the image keeps covering the frame, and
 * onOptionsItemSelected reads the frame geometry to crop; the save does nothing until clipView
 * exists.
 */
package com.calbevex.easytouch.ui350;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.ClipView;
import com.calbevex.easytouch.pink.util.BitmapUtils;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.SharedState;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Lets the user pan and pinch an image behind a ClipView frame, then returns the framed region as
 * compressed bytes through SharedState. clipType 1 produces two crops (secondBuffer: panel,
 * thirdBuffer: search bar); clipType 0 produces one (firstBuffer).
 */
public class ClipPictureActivity extends BaseActivity implements View.OnTouchListener {
    private static final String TAG = "ClipPictureActivity";
    /**
     * Created only after the bitmap loads and null until then, which touch and save handling check
     * before using it.
     */
    ClipView clipView;
    ImageView pictureView;
    private MenuItem themeEditItem;
    private ClipPictureActivity activity;
    /**
     * From the cliptype extra; 1 selects the two-crop panel mode, while only 0 produces the single
     * crop on save.
     */
    private int clipType;
    /**
     * Used only for its extension: a .png ending picks PNG decoding and compression, anything else
     * JPEG. toLowerCase is called on it, so it must be non-null when decoding and saving.
     */
    private String picturePath;
    /**
     * The content the decoder actually opens through the ContentResolver.
     */
    private Uri pictureUri;
    private ProgressDialog progressDialog;
    Bitmap bitmap;
    /**
     * The initial fit scale, set by ClipViewReadyListener.
     */
    protected float scale;
    /**
     * savedMatrix snapshots matrix at the start of a gesture, so each move reapplies its offset or
     * scale to that start state instead of adding to the previous move.
     */
    private Matrix savedMatrix = new Matrix();
    Matrix matrix = new Matrix();
    /**
     * 0 idle, 1 one-finger drag, 2 pinch; set only in onTouch.
     */
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    /**
     * The pinch pivot, fixed at the frame centre rather than between the fingers.
     */
    private PointF midPoint = new PointF();
    /**
     * Finger spacing when the pinch began; each pinch scale is current spacing divided by this.
     */
    private float startDistance = 1.0f;
    /**
     * Cleared when loading is cancelled or fails; ProgressCancelListener cancels it if it is still
     * set.
     */
    AsyncTask loadTask = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_clipview);
        this.activity = this;
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // getExtras() is dereferenced directly; if it is missing the exception is logged
                // by the outer catch and the load never starts.
                this.clipType = intent.getExtras().getInt("cliptype");
                this.picturePath = intent.getExtras().getString("picture_path_key");
                this.pictureUri = (Uri) intent.getParcelableExtra("picture_imageuri");
                if (this.picturePath == null) {
                    this.picturePath = null;
                }
                try {
                    // execute runs onPreExecute on this thread at once, so the loading dialog
                    // shows before the views below are looked up.
                    this.loadTask = new LoadPictureTask();
                    this.loadTask.execute();
                } catch (Exception e) {
                    Logger.log(TAG, e);
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                Logger.log(TAG, e2);
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.custom_floating_panel));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // The title chosen here replaces the one set before setSupportActionBar.
        if (this.clipType == 1) {
            toolbar.setTitle(getString(R.string.custom_floating_panel));
        } else {
            toolbar.setTitle(getString(R.string.custom_floating_button));
        }
        this.pictureView = (ImageView) findViewById(R.id.src_pic);
        // This activity handles every touch on the picture and moves it through setImageMatrix.
        this.pictureView.setOnTouchListener(this);
        // The listener removes itself on the first layout pass and does nothing more.
        this.pictureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                ClipPictureActivity.this.pictureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the theme_edit menu, with its item given a save icon and title.
        getMenuInflater().inflate(R.menu.theme_edit, menu);
        this.themeEditItem = menu.findItem(R.id.menu_theme_edit);
        this.themeEditItem.setIcon(R.drawable.ic_save);
        this.themeEditItem.setTitle(getString(R.string.theme_editing));
        return true;
    }

    /**
     * The other handled item finishes the screen; the save item crops from the picture view's
     * drawing cache using the frame geometry, with every crop's top shifted up by a fixed 56dp.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean onOptionsItemSelected;
        int itemId = menuItem.getItemId();
        if (itemId == 16908332) {
            finish();
            onOptionsItemSelected = true;
        } else if (itemId == R.id.menu_theme_edit) {
            // Before loading finishes clipView is null, so the save item is consumed without doing
            // anything.
            if (this.clipView != null) {
                if (this.clipType == 1) {
                    this.pictureView.setDrawingCacheEnabled(true);
                    this.pictureView.buildDrawingCache();
                    Bitmap createBitmap = Bitmap.createBitmap(this.pictureView.getDrawingCache(), this.clipView.getClipLeftMargin(), this.clipView.getClipTopMargin() - DensityUtils.dip2px(this.activity, 56.0f) + this.clipView.getClipHeight_TopBar() + (this.clipView.getClipLineHeight() * 2), this.clipView.getClipWidth(), this.clipView.getClipWidth());
                    this.pictureView.destroyDrawingCache();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Compression follows the file extension; quality 100 has no effect on PNG,
                    // which is lossless.
                    createBitmap.compress(this.picturePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] toByteArray = byteArrayOutputStream.toByteArray();
                    this.pictureView.setDrawingCacheEnabled(true);
                    this.pictureView.buildDrawingCache();
                    Bitmap createBitmap2 = Bitmap.createBitmap(this.pictureView.getDrawingCache(), this.clipView.getClipLeftMargin(), this.clipView.getClipTopMargin() - DensityUtils.dip2px(this.activity, 56.0f), this.clipView.getClipWidth(), this.clipView.getClipHeight_TopBar() - this.clipView.getClipLineHeight());
                    this.pictureView.destroyDrawingCache();
                    ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
                    createBitmap2.compress(this.picturePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream2);
                    byte[] byteArray = byteArrayOutputStream2.toByteArray();
                    // The crops travel through SharedState rather than the result intent, which
                    // carries no extras.
                    Intent intent = new Intent();
                    SharedState.secondBuffer = toByteArray;
                    SharedState.thirdBuffer = byteArray;
                    setResult(-1, intent);
                    finish();
                } else if (this.clipType == 0) {
                    // Button mode takes one crop: the whole frame, clip width by clip height.
                    this.pictureView.setDrawingCacheEnabled(true);
                    this.pictureView.buildDrawingCache();
                    Bitmap createBitmap3 = Bitmap.createBitmap(this.pictureView.getDrawingCache(), this.clipView.getClipLeftMargin(), this.clipView.getClipTopMargin() - DensityUtils.dip2px(this.activity, 56.0f), this.clipView.getClipWidth(), this.clipView.getClipHeight());
                    this.pictureView.destroyDrawingCache();
                    ByteArrayOutputStream byteArrayOutputStream3 = new ByteArrayOutputStream();
                    createBitmap3.compress(this.picturePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream3);
                    byte[] byteArray2 = byteArrayOutputStream3.toByteArray();
                    Intent intent2 = new Intent();
                    SharedState.firstBuffer = byteArray2;
                    setResult(-1, intent2);
                    finish();
                }
            }
            // The save item is reported as handled even when no crop was made.
            onOptionsItemSelected = true;
        } else {
            onOptionsItemSelected = super.onOptionsItemSelected(menuItem);
        }
        return onOptionsItemSelected;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Every event ends by applying the current matrix to the view and returns true so the view
     * keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float scaleFactor;
        ImageView imageView = (ImageView) view;
        motionEvent.getPointerCount();
        // Masking with 255 drops the pointer-index bits, leaving only the action.
        switch (motionEvent.getAction() & 255) {
            // First touch: snapshot the matrix and the drag origin, and enter drag mode.
            case 0:
                this.savedMatrix.set(this.matrix);
                this.startPoint.set(motionEvent.getX(), motionEvent.getY());
                this.touchMode = 1;
                break;
            // Lifting any finger ends the gesture; a finger still down does not drag until a new
            // first touch.
            case 1:
            case 6:
                this.touchMode = 0;
                break;
            // Move events are ignored until both the frame and a drawable exist.
            case 2:
                if (this.clipView == null || imageView.getDrawable() == null) {
                    break;
                }
                getTopLeft();
                getBottomRight();
                int clipLeftMargin = this.clipView.getClipLeftMargin();
                int clipRight = this.clipView.getClipLeftMargin() + this.clipView.getClipWidth();
                int clipTopMargin = this.clipView.getClipTopMargin();
                int clipBottom = this.clipView.getClipTopMargin() + this.clipView.getClipHeight();
                if (this.touchMode == 1) {
                    // Drag, then push the image back so it keeps covering the clip area
                    this.matrix.set(this.savedMatrix);
                    this.matrix.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                    PointF topLeft = getTopLeft();
                    // Each edge check re-reads the corners after the previous correction. The
                    // frame's vertical bounds are shifted up by the custom top bar height, set to
                    // the picture view's top offset, to match the image view's coordinates.
                    // Example: an image left edge at 50 with the frame's left at 40 is pushed 10
                    // to the left.
                    if (topLeft.x > ((float) clipLeftMargin)) {
                        this.matrix.postTranslate((((float) clipLeftMargin) - topLeft.x) + 0.0f, 0.0f);
                    }
                    PointF bottomRight = getBottomRight();
                    if (bottomRight.x < ((float) clipRight)) {
                        this.matrix.postTranslate(((float) clipRight) - bottomRight.x, 0.0f);
                    }
                    PointF topLeft2 = getTopLeft();
                    if (topLeft2.y > ((float) clipTopMargin) - this.clipView.getCustomTopBarHeight()) {
                        this.matrix.postTranslate(0.0f, (((float) clipTopMargin) - this.clipView.getCustomTopBarHeight()) - topLeft2.y);
                    }
                    PointF bottomRight2 = getBottomRight();
                    if (bottomRight2.y < ((float) clipBottom) - this.clipView.getCustomTopBarHeight()) {
                        this.matrix.postTranslate(0.0f, (((float) clipBottom) - this.clipView.getCustomTopBarHeight()) - bottomRight2.y);
                        break;
                    }
                } else if (this.touchMode == 2) {
                    // Pinch zoom around the clip centre, limited so the image still covers the clip area
                    float fingerSpacing = getFingerSpacing(motionEvent);
                    this.matrix.set(this.savedMatrix);
                    float rawScale = fingerSpacing / this.startDistance;
                    // Shrinking is damped: a raw ratio of 0.6 becomes 0.6 + 0.4/2 = 0.8, so a
                    // pinch-in zooms out half as fast; enlarging uses the ratio unchanged.
                    if (rawScale < 1.0f) {
                        scaleFactor = rawScale + (1.0f - rawScale) / 2.0f;
                    } else {
                        scaleFactor = rawScale;
                    }
                    PointF topLeft3 = getTopLeft();
                    PointF bottomRight3 = getBottomRight();
                    // Predict where each edge would land if the saved matrix were scaled about
                    // midPoint.
                    float newLeft = this.midPoint.x - ((this.midPoint.x - topLeft3.x) * scaleFactor);
                    float newTop = this.midPoint.y - ((this.midPoint.y - topLeft3.y) * scaleFactor);
                    float newRight = this.midPoint.x - ((this.midPoint.x - bottomRight3.x) * scaleFactor);
                    float newBottom = this.midPoint.y - ((this.midPoint.y - bottomRight3.y) * scaleFactor);
                    // The scale is applied only if every predicted edge still lies beyond the
                    // frame.
                    if (newLeft < ((float) clipLeftMargin) && newTop < ((float) clipTopMargin) - this.clipView.getCustomTopBarHeight() && newRight > ((float) clipRight) && newBottom > ((float) clipBottom) - this.clipView.getCustomTopBarHeight()) {
                        this.matrix.postScale(scaleFactor, scaleFactor, this.midPoint.x, this.midPoint.y);
                    }
                    // Each overlap is how far a predicted edge stays beyond the frame; a negative
                    // value means that edge would expose part of the frame.
                    float leftOverlap = ((float) clipLeftMargin) - newLeft;
                    float rightOverlap = newRight - ((float) clipRight);
                    float topOverlap = (((float) clipTopMargin) - this.clipView.getCustomTopBarHeight()) - newTop;
                    float bottomOverlap = newBottom - (((float) clipBottom) - this.clipView.getCustomTopBarHeight());
                    // If this edge has the most negative overlap, scale the saved matrix by the
                    // factor that puts it exactly on the frame. Example: midPoint.x 340, frame
                    // left 40, image left 20 gives 300/320 = 0.9375.
                    if (leftOverlap < 0.0f && Math.min(leftOverlap, rightOverlap) == leftOverlap && Math.min(leftOverlap, topOverlap) == leftOverlap && Math.min(leftOverlap, bottomOverlap) == leftOverlap) {
                        float scaleLeft = (this.midPoint.x - ((float) clipLeftMargin)) / (this.midPoint.x - topLeft3.x);
                        this.matrix.postScale(scaleLeft, scaleLeft, this.midPoint.x, this.midPoint.y);
                    }
                    if (rightOverlap < 0.0f && Math.min(leftOverlap, rightOverlap) == rightOverlap && Math.min(rightOverlap, topOverlap) == rightOverlap && Math.min(rightOverlap, bottomOverlap) == rightOverlap) {
                        float scaleRight = (this.midPoint.x - ((float) clipRight)) / (this.midPoint.x - bottomRight3.x);
                        this.matrix.postScale(scaleRight, scaleRight, this.midPoint.x, this.midPoint.y);
                    }
                    if (topOverlap < 0.0f && Math.min(topOverlap, rightOverlap) == topOverlap && Math.min(leftOverlap, topOverlap) == topOverlap && Math.min(topOverlap, bottomOverlap) == topOverlap) {
                        float scaleTop = (this.midPoint.y - (((float) clipTopMargin) - this.clipView.getCustomTopBarHeight())) / (this.midPoint.y - topLeft3.y);
                        this.matrix.postScale(scaleTop, scaleTop, this.midPoint.x, this.midPoint.y);
                    }
                    if (bottomOverlap < 0.0f && Math.min(bottomOverlap, rightOverlap) == bottomOverlap && Math.min(bottomOverlap, topOverlap) == bottomOverlap && Math.min(leftOverlap, bottomOverlap) == bottomOverlap) {
                        float scaleBottom = (this.midPoint.y - (((float) clipBottom) - this.clipView.getCustomTopBarHeight())) / (this.midPoint.y - bottomRight3.y);
                        this.matrix.postScale(scaleBottom, scaleBottom, this.midPoint.x, this.midPoint.y);
                        break;
                    }
                }
                break;
            // Another finger goes down: record the spacing of the first two pointers, fix the
            // pivot at the frame centre in image-view coordinates, and enter pinch mode.
            case 5:
                if (this.clipView == null) {
                    break;
                }
                this.startDistance = getFingerSpacing(motionEvent);
                this.savedMatrix.set(this.matrix);
                this.midPoint.set((float) (this.clipView.getClipLeftMargin() + (this.clipView.getClipWidth() / 2)), (float) ((this.clipView.getClipTopMargin() - this.clipView.getCustomTopBarHeight()) + (this.clipView.getClipHeight() / 2)));
                this.touchMode = 2;
                break;
        }
        imageView.setImageMatrix(this.matrix);
        return true;
    }

    /**
     * Entries 2 and 5 are the translation. They equal the image's top-left only because every
     * change here is a scale or a translation.
     */
    private PointF getTopLeft() {
        this.pictureView.getDrawable().getBounds();
        float[] values = new float[9];
        this.matrix.getValues(values);
        return new PointF(values[2], values[5]);
    }

    /**
     * Adds the drawable bounds, scaled by entries 0 and 4, to the translation. Example: bounds
     * 1000×800, scale 0.6 and offset (−10, 20) give (590, 500).
     */
    private PointF getBottomRight() {
        Rect bounds = this.pictureView.getDrawable().getBounds();
        float[] values = new float[9];
        this.matrix.getValues(values);
        return new PointF((((float) bounds.width()) * values[0]) + values[2], values[5] + (values[4] * ((float) bounds.height())));
    }

    /**
     * Euclidean distance between pointers 0 and 1; the event must hold at least two pointers.
     */
    private static float getFingerSpacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    /**
     * Recycles the loaded bitmap and dismisses the dialog so it does not outlive the window.
     */
    @Override
    public void onDestroy() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * A recreated instance finishes at once, because the bitmap and matrix live only in fields.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            finish();
        }
    }

    /**
     * Saving state ends this screen: the bitmap is recycled, the dialog is dropped and the
     * activity finishes, so it never continues from saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            finish();
        }
    }

    /**
     * Decodes on a background thread. Back on the main thread, it either installs the bitmap and a
     * ClipView, or clears loadTask and closes the dialog.
     */
    public final class LoadPictureTask extends AsyncTask {
        /**
         * Starts at 284dp by 500 and lowers the target height by 100 after each failure: at most
         * five attempts (500, 400, 300, 200, 100) before it returns null.
         */
        private Bitmap decodeBitmap() {
            Bitmap bitmap;
            if (isCancelled()) {
                bitmap = null;
            } else {
                float reqWidth = DensityUtils.dip2px(ClipPictureActivity.this.activity, 284.0f);
                float reqHeight = 500.0f;
                bitmap = null;
                // Retry with a smaller target height after each failure
                while (true) {
                    boolean isNotPng = true;
                    if (reqHeight <= 0.0f) {
                        break;
                    }
                    try {
                        // A new stream is opened for every attempt, since a failed decode may have
                        // consumed the previous one.
                        InputStream openInputStream = ClipPictureActivity.this.activity.getContentResolver().openInputStream(ClipPictureActivity.this.pictureUri);
                        String path = ClipPictureActivity.this.picturePath;
                        // A null path throws here and counts as a failed attempt, so all five
                        // attempts fail and the result is null.
                        if (ClipPictureActivity.this.picturePath.toLowerCase().endsWith(".png")) {
                            isNotPng = false;
                        }
                        bitmap = BitmapUtils.decodeSampledBitmap(openInputStream, path, reqWidth, reqHeight, isNotPng);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        reqHeight -= 100.0f;
                        Logger.log(ClipPictureActivity.TAG, e);
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return decodeBitmap();
        }

        /**
         * Runs instead of onPostExecute after a cancel; it clears the task reference and closes
         * the dialog.
         */
        @Override
        protected final void onCancelled() {
            super.onCancelled();
            ClipPictureActivity.this.loadTask = null;
            if (ClipPictureActivity.this.progressDialog != null) {
                ClipPictureActivity.this.progressDialog.cancel();
            }
        }

        /**
         * The dialog is created once and its cancel is wired to ProgressCancelListener. It is made
         * non-cancelable, so that listener fires only through an explicit cancel() call, such as
         * the one in onPostExecute, which therefore also clears loadTask.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (ClipPictureActivity.this.progressDialog == null) {
                ClipPictureActivity.this.progressDialog = ProgressDialog.show(ClipPictureActivity.this.activity, "", ClipPictureActivity.this.getString(R.string.loading));
                ClipPictureActivity.this.progressDialog.setOnCancelListener(new ProgressCancelListener(ClipPictureActivity.this));
            }
            ClipPictureActivity.this.progressDialog.setCancelable(false);
            ClipPictureActivity.this.progressDialog.show();
        }

        /**
         * On success, any different earlier bitmap is recycled, the new one is kept, and a
         * full-screen ClipView is added; the image shows only when that view reports ready. On
         * null, the task is cleared and the dialog closed, leaving the screen without a frame.
         */
        @Override
        protected final void onPostExecute(Object obj) {
            Bitmap bitmap = (Bitmap) obj;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                if (ClipPictureActivity.this.progressDialog != null) {
                    ClipPictureActivity.this.progressDialog.cancel();
                }
                ClipPictureActivity clipPictureActivity = ClipPictureActivity.this;
                if (clipPictureActivity.bitmap != null && clipPictureActivity.bitmap != bitmap) {
                    Bitmap oldBitmap = clipPictureActivity.bitmap;
                    if (oldBitmap != null) {
                        try {
                            try {
                                BitmapUtils.recycleBitmap(oldBitmap);
                            } catch (Exception e) {
                                Logger.log(TAG, e);
                                e.printStackTrace();
                            }
                        } catch (Throwable th) {
                        }
                    }
                }
                clipPictureActivity.bitmap = bitmap;
                // The picture view's offset within its parent becomes the frame's top bar height,
                // used to convert frame coordinates into the picture view's coordinates.
                int top = clipPictureActivity.pictureView.getTop();
                clipPictureActivity.clipView = new ClipView(clipPictureActivity, clipPictureActivity.clipType);
                clipPictureActivity.clipView.setCustomTopBarHeight(top);
                clipPictureActivity.clipView.readyListener = new ClipViewReadyListener(clipPictureActivity);
                clipPictureActivity.addContentView(clipPictureActivity.clipView, new ViewGroup.LayoutParams(-1, -1));
                return;
            }
            ClipPictureActivity.this.loadTask = null;
            if (ClipPictureActivity.this.progressDialog != null) {
                ClipPictureActivity.this.progressDialog.cancel();
            }
        }
    }
}
