/*
 * Lets the user restyle the floating panel inside the theme editor: two background bitmaps, one
 * for the panel and one for the search bar, each get adjustable corner rounding, and the nine
 * panel slots are previewed. onCreateView inflates the layout and posts the real setup, which
 * loads the bitmaps, wires both seek bars and fills each slot through bindItem followed by
 * updateItem. Dragging a seek bar re-rounds its bitmap live; releasing it saves the "searchCorner"
 * or "panelCorner" preference and pushes the rounded bitmap to the host's preview. Replacing the
 * pictures is a two-step flow: the image picker (request 0) yields a file path, the clip screen
 * (request 1) leaves two encoded images in SharedState, and handler message 0 then re-applies the
 * saved corners to the decoded bitmaps. panelBitmap, searchBitmap and the static
 * ThemeEditActivity.previewUpdated flag are the state shared across these paths.
 */
package com.calbevex.easytouch.pink.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.BitmapUtils;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.easytouch.pink.util.SharedState;
import com.calbevex.easytouch.ui350.ClipPictureActivity;
import com.calbevex.easytouch.ui350.ThemeEditActivity;
import com.calbevex.simpletools.common.log.LifecycleTracker;
import com.calbevex.simpletools.common.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThemeFloatPanelEditFragment extends Fragment implements View.OnClickListener {
    
    private static final String TAG = ThemeFloatPanelEditFragment.class.getSimpleName();
    ThemeEditActivity editActivity;
    private View rootView;
    public int counter = 0;
    private String selectedPicturePath;
    private Button changePicButton;

    long createStartTime = 0 ;
    long createEndTime = 0;
    
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the fragment. Message 0 re-applies the saved corner radii after new pictures arrive. Message
     * 1 only refreshes the host preview.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                {
                    // The radius is the bitmap height times the stored corner value divided by
                    // 200. For example, a 120-pixel-high bitmap with corner 50 gets radius
                    // 120*50/200 = 30, and corner 100 gives half the height, which fully rounds
                    // the ends.
                    int panelCorner = AssistiveTouchLogic.getInstance().getPrefInt("panelCorner");
                    Bitmap resizedBitmap = BitmapUtils.getRoundedCornerBitmap(panelBitmap, Math.abs(panelBitmap.getHeight() * panelCorner / 200));
                    panelBgLayout.setBackgroundDrawable(new BitmapDrawable(resizedBitmap));
                    // The Arabic layout shows the bar mirrored, so a stored corner of 30 is
                    // displayed as progress 70. The seek bar listeners undo the same mirroring
                    // when they read progress.
                    if (DisplayUtils.isArabicLocale()) {
                        panelCorner = 100 - panelCorner;
                    }
                    // Because the listener is already attached, a changed progress value makes
                    // onProgressChanged redraw the background again from the same bitmap.
                    panelSeekBar.setProgress(panelCorner);
                    panelBgLayout.invalidate();
                    int searchCorner = AssistiveTouchLogic.getInstance().getPrefInt("searchCorner");
                    Bitmap searchBg = BitmapUtils.getRoundedCornerBitmap(searchBitmap, Math.abs(searchBitmap.getHeight() * searchCorner / 200));
                    searchRippleLayout.setBackgroundDrawable(new BitmapDrawable(searchBg));
                    if (DisplayUtils.isArabicLocale()) {
                        searchCorner = 100 - searchCorner;
                    }
                    searchSeekBar.setProgress(searchCorner);
                    searchRippleLayout.invalidate();
                    // The rounded versions go to the preview, while the fields keep the unrounded
                    // source bitmaps so later radius changes start from the original picture.
                    editActivity.refreshPreview();
                    editActivity.previewView.setPanelBitmap(resizedBitmap);
                    editActivity.previewView.setSearchBitmap(searchBg);
                }
                // Case 0 has no break, so control runs on into this case and the preview is
                // refreshed once more after the new bitmaps are set.
                case 1:
                    editActivity.refreshPreview();
                    break;
                default:
                    break;
            }
        }
        
    };
    
    private boolean bitmapsReady = false;
    
    RelativeLayout panelBgLayout;
    TextView searchHintView;
    RelativeLayout searchRippleLayout;
    ImageView iconView;
    /**
     * These slot fields are overwritten by each bindItem call and read by the updateItem call that
     * follows it, so the two must be called in pairs for the same slot id.
     */
    View itemView;
    int itemType;
    String itemLabel;
    TextView labelView;
    TextView timeLabelView;
    int itemViewId;
    PanelItem currentItem;
    ThemeManager themeManager;
    public AssistiveTouchLogic panelSettings;
    String itemIdPrefix;
    private AdjustArLanSeekBar searchSeekBar;
    private AdjustArLanSeekBar panelSeekBar;
    /**
     * These hold the last un-mirrored corner values from onProgressChanged; the
     * onStopTrackingTouch handlers save them and use them to build the preview bitmap.
     */
    int panelCornerProgress;
    int searchCornerProgress;
    /**
     * These are the unrounded source images that every rounding call starts from. They are set
     * lazily from the theme in onCreateView, or replaced by the clip result in onActivityResult.
     */
    public Bitmap panelBitmap;
    public Bitmap searchBitmap;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to ThemeEditActivity, whose previewView, refreshPreview and
        // modified members are used throughout. Any other host throws ClassCastException here.
        editActivity = ((ThemeEditActivity) activity);
    }
    
    public static ThemeFloatPanelEditFragment newInstance() {
        // The arguments bundle is always empty; the fragment takes all of its state from
        // singletons and from its host activity.
        ThemeFloatPanelEditFragment f = new ThemeFloatPanelEditFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two timestamps only span inflation, because the view wiring below is posted and runs
        // after this method has returned.
        createStartTime = System.currentTimeMillis();
        rootView = inflater.inflate(R.layout.theme_float_panel_edit_fargment, container, false);

        // The setup is posted to the handler, so the returned root view has no listeners or
        // backgrounds until the message queue reaches this runnable.
        uiHandler.post(new Runnable() {
            public final void run() {
                searchHintView = (TextView) rootView.findViewById(R.id.tv_search_hint);
                searchHintView.setTextColor(ThemeManager.getInstance().getThemeColor(editActivity,
                        "color",
                        "selector_color_icon",
                        "values",
                        "colors",
                        "stylecolors"));
                changePicButton = (Button)rootView.findViewById(R.id.btn_change_pic);
                changePicButton.setOnClickListener(ThemeFloatPanelEditFragment.this);
                searchRippleLayout = (RelativeLayout) rootView.findViewById(R.id.lay_search_ripple);
                panelBgLayout = (RelativeLayout) rootView.findViewById(R.id.lay_panel_bg);
                Drawable drawable;
                try {
                    // When a bitmap is already held, that bitmap is what gets set as the
                    // background.
                    drawable = null;
                    // An existing bitmap is kept, for example one decoded from the clip result
                    // before the view was recreated. Only when none exists is the theme's
                    // "search_panel" drawable loaded and converted. On failure the error is logged
                    // and the layout keeps its default background.
                    if (searchBitmap == null) {
                        drawable = ThemeManager.getInstance().loadDrawable(editActivity, "drawable-hdpi", "search_panel");
                        searchBitmap = BitmapUtils.drawableToBitmap(drawable);
                    } else {
                        drawable = new BitmapDrawable(searchBitmap);
                    }
                    searchRippleLayout.setBackgroundDrawable(drawable);
                } catch (Exception e1) {
                    Logger.error(TAG, e1);
                    e1.printStackTrace();
                }
                try {
                    drawable = null;
                    // Mirrors the search branch above, but loads the theme's "bg_touch" drawable
                    // for the panel background.
                    if (panelBitmap == null) {
                        drawable = ThemeManager.getInstance().loadDrawable(editActivity, "drawable-hdpi", "bg_touch");
                        panelBitmap = BitmapUtils.drawableToBitmap(drawable);
                    } else {
                        drawable = new BitmapDrawable(panelBitmap);
                    }
                    panelBgLayout.setBackgroundDrawable(drawable);
                } catch (Exception e22) {
                    Logger.error(TAG, e22);
                    e22.printStackTrace();
                }
                searchSeekBar = (AdjustArLanSeekBar) rootView.findViewById(R.id.seek_bar_search);
                // In the Arabic layout the mirrored bar starts at 100, which stands for corner 0.
                // This is set before the listener is attached, so no redraw fires.
                if (DisplayUtils.isArabicLocale()) {
                    searchSeekBar.setProgress(100);
                }
                searchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    	AnalyticsTracker.reportEventWithType(editActivity, "theme_edit", "panelsearchround");
                        // The preference is written only on release, not on every drag step, and
                        // the host preview receives the bitmap rounded with the saved value.
                        AssistiveTouchLogic.getInstance().setPrefInt(searchCornerProgress, "searchCorner");
                        Bitmap bitmap = BitmapUtils.getRoundedCornerBitmap(searchBitmap, Math.abs(searchCornerProgress * searchBitmap.getHeight() / 200));
                        editActivity.previewView.setSearchBitmap(bitmap);
                    }

                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Mirrored progress is turned back into the stored corner value, so in the
                        // Arabic layout progress 70 becomes corner 30.
                        if (DisplayUtils.isArabicLocale()) {
                            progress = 100 - progress;
                        }
                        searchCornerProgress = progress;
                        final Bitmap resizeBitmap = BitmapUtils.getRoundedCornerBitmap(searchBitmap,
                                Math.abs(searchBitmap.getHeight() * progress / 200));
                        searchRippleLayout.setBackgroundDrawable(new BitmapDrawable(resizeBitmap));
                        // Only the first change while the static flag is false refreshes the host
                        // preview. This class only ever sets the flag to true.
                        if (!ThemeEditActivity.previewUpdated) {
                            Message msg = uiHandler.obtainMessage(1);
                            // handleMessage is called directly, so the refresh runs synchronously
                            // inside the drag callback instead of going through the message queue.
                            uiHandler.handleMessage(msg);
                            ThemeEditActivity.previewUpdated = true;
                        }
                    }
                });
                panelSeekBar = (AdjustArLanSeekBar) rootView.findViewById(R.id.seek_bar_panel);
                if (DisplayUtils.isArabicLocale()) {
                    panelSeekBar.setProgress(100);
                }
                panelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                        AnalyticsTracker.reportEventWithType(editActivity, "theme_edit", "panelround");
                        AssistiveTouchLogic.getInstance().setPrefInt(panelCornerProgress, "panelCorner");
                        Bitmap bitmap = BitmapUtils.getRoundedCornerBitmap(panelBitmap, Math.abs(panelCornerProgress * panelBitmap.getHeight() / 200));
                        editActivity.previewView.setPanelBitmap(bitmap);
                    }

                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (DisplayUtils.isArabicLocale()) {
                            progress = 100 - progress;
                        }
                        panelCornerProgress = progress;
                        final Bitmap resizedBitmap = BitmapUtils.getRoundedCornerBitmap(panelBitmap,Math.abs(panelBitmap.getHeight() * progress / 200));
                        panelBgLayout.setBackgroundDrawable(new BitmapDrawable(resizedBitmap));
                        if (!ThemeEditActivity.previewUpdated) {
                            Message msg = uiHandler.obtainMessage(1);
                            uiHandler.handleMessage(msg);
                            ThemeEditActivity.previewUpdated = true;
                        }
                    }
                });
                
                themeManager = ThemeManager.getInstance();
                panelSettings = AssistiveTouchLogic.getInstance();
                itemIdPrefix="btn_main_panel_";
                
                long time = System.currentTimeMillis();
                // Slots 0 to 8 are each bound and then painted in their untouched state, with no
                // override drawable.
                for (int i = 0; i < 9; i++) {
                    bindItem(i);
                    updateItem(i, false, "");
                }
                long now = System.currentTimeMillis();
            }
        });
        createEndTime = System.currentTimeMillis();
        return rootView;
    }
    
    /**
     * Resolves the slot view by resource name, so slot 4 looks up the id "btn_main_panel_4" in the
     * app package. It then builds a PanelItem for that view and caches its label and icon views in
     * the shared fields for updateItem.
     */
    final void bindItem(int id) {
        itemViewId = editActivity.getResources().getIdentifier(
                this.itemIdPrefix + id, "id", editActivity.getPackageName());
        currentItem = PanelItem
                .create(rootView, itemViewId, R.id.lay_guidepager, PanelItem.gridRow(id), PanelItem.gridColumn(id));
        itemView = currentItem.view;
        // Only slot 2 has a time label. updateItem's case 3 writes to the time label captured
        // here.
        if (id == 2) {
            timeLabelView = (TextView) currentItem.view.findViewById(R.id.label_time);
        }
        labelView = (TextView) currentItem.view.findViewById(R.id.label);
        iconView = (ImageView) currentItem.view.findViewById(R.id.icon);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment does not hold the view tree after it is destroyed; later
        // Snackbar calls use this field as their anchor.
        rootView = null;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_change_pic:
        	AnalyticsTracker.reportEventWithType(editActivity, "theme_edit", "panelpic");
            // Asks for any image from external media through a PICK intent. The result comes back
            // to onActivityResult with request code 0.
            Intent intent = new Intent("android.intent.action.PICK");
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); 
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Flushes the lifecycle log three seconds after the picker is launched.
            uiHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    LifecycleTracker.flush();
                }
            }, 3000);
            startActivityForResult(intent, 0);
            break;

        default:
            break;
        }
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // -1 is Activity.RESULT_OK. Request 0 is the image picker; request 1, handled further
        // down, is the clip screen.
        if (resultCode == -1 && requestCode == 0) {
            if (data != null) {
                Uri imageuri = data.getData();
                if (imageuri != null) {
                    selectedPicturePath = null;
                    try {
                        String pick_path = null;
                        Activity a = editActivity;
                        boolean atLeastKitKat = Build.VERSION.SDK_INT >= 19;
                        Uri uri;
                        String[] strings;
                        // Storage-provider document URIs from API 19 onward carry their location
                        // in the document id, so each known authority is turned into a filesystem
                        // path differently.
                        if (atLeastKitKat && DocumentsContract.isDocumentUri(a, imageuri)) {
                            if ("com.android.externalstorage.documents".equals(imageuri.getAuthority())) {
                                // A document id such as "primary:DCIM/a.jpg" becomes the external
                                // storage directory plus "/DCIM/a.jpg". Ids for any volume other
                                // than "primary" leave the path null.
                                strings = DocumentsContract.getDocumentId(imageuri).split(":");
                                if (strings != null && strings.length > 1 && "primary".equalsIgnoreCase(strings[0])) {
                                    pick_path = Environment.getExternalStorageDirectory() + "/" + strings[1];
                                }
                            } else if ("com.android.providers.downloads.documents".equals(imageuri.getAuthority())) {
                                // The downloads document id is parsed as a number and appended to
                                // the public downloads URI. A non-numeric id throws
                                // NumberFormatException, which the generic catch below logs.
                                String id = DocumentsContract.getDocumentId(imageuri);
                                pick_path = queryDataPath(a, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue()), null, null);
                            } else if ("com.android.providers.media.documents".equals(imageuri.getAuthority())) {
                                // An id such as "image:42" selects the images table and queries
                                // the row whose _id is 42. The same pattern applies to the video
                                // and audio tables.
                                strings = DocumentsContract.getDocumentId(imageuri).split(":");
                                if (strings != null && strings.length > 1) {
                                    String type = strings[0];
                                    if ("image".equals(type)) {
                                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    } else if ("video".equals(type)) {
                                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                    } else if ("audio".equals(type)) {
                                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                    } else {
                                        uri = null;
                                    }
                                    pick_path = queryDataPath(a, uri, "_id=?", new String[]{strings[1]});
                                }
                            }
                        } else if ("content".equalsIgnoreCase(imageuri.getScheme())) {
                            // For this photos provider the last path segment of the URI is used
                            // directly as the path. Any other content URI is resolved by querying
                            // its _data column.
                            if ("com.google.android.apps.photos.content".equals(imageuri.getAuthority())) {
                                pick_path = imageuri.getLastPathSegment();
                            } else {
                                pick_path = queryDataPath(a, imageuri, null, null);
                            }
                        } else if ("file".equalsIgnoreCase(imageuri.getScheme())) {
                            pick_path = imageuri.getPath();
                        }
                        selectedPicturePath = pick_path;
                        if (!TextUtils.isEmpty(selectedPicturePath)) {
                            // Takes the text after the last dot. "/x/a.PNG" yields "PNG", which
                            // passes because the comparison ignores case. A path with no dot
                            // yields the whole path and is rejected.
                            String displayFileName = selectedPicturePath.substring(selectedPicturePath.lastIndexOf(".") + 1);
                            if (!displayFileName.equalsIgnoreCase("jpg")
                                    && (!displayFileName.equalsIgnoreCase("png") && !displayFileName.equalsIgnoreCase("jpeg"))) {
                                Snackbar.make(rootView,R.string.not_support_filename, Snackbar.LENGTH_LONG).show();
                                // Returning here skips both the clip screen and the super call at
                                // the end of the method.
                                return;
                            }
                        }
                    } catch (OutOfMemoryError outOfMemoryError) {
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                        new StringBuilder("Exception ,").append(e.toString());
                    }
                }
                // Reached even after the catches above; an empty path, for example from an
                // unmatched authority or a failed query, shows the same unsupported-file message.
                if (imageuri != null && !TextUtils.isEmpty(selectedPicturePath)) {
                    String path = selectedPicturePath;
                    Intent intent = new Intent();
                    intent.setClass(editActivity, ClipPictureActivity.class);
                    // From API 19 onward the clip screen gets a file URI built from the resolved
                    // path. Older versions get the picker's original URI. Both forms are also
                    // passed as extras.
                    if (Build.VERSION.SDK_INT >= 19) {
                        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                    } else {
                        intent.setDataAndType(imageuri, "image/*");
                    }
                    intent.putExtra("picture_path_key", path);
                    intent.putExtra("picture_imageuri", imageuri);
                    intent.putExtra("cliptype", 1);
                    try {
                        // Request code 1 routes the clip result back into the second branch of
                        // this method.
                        startActivityForResult(intent, 1);
                    } catch (Exception exception) {
                        Logger.error(TAG, exception);
                        System.out.print(exception.getMessage());
                    }
                } else {
                    Snackbar.make(rootView,R.string.not_support_filename, Snackbar.LENGTH_LONG).show();
                }
                // Ends picker handling without calling super.onActivityResult.
                return;
            }
        } else if (resultCode == -1 && requestCode == 1 && data != null) {
                // The clip screen's output is read from two shared static buffers: thirdBuffer
                // holds the search image and secondBuffer holds the panel image.
                byte[] searchBytes = SharedState.thirdBuffer;
                Bitmap decodedSearch = BitmapFactory.decodeByteArray(searchBytes, 0, searchBytes.length);
                byte[] panelBytes = SharedState.secondBuffer;
                Bitmap decodedPanel = BitmapFactory.decodeByteArray(panelBytes, 0, panelBytes.length);
                // Both images must decode; if either is null, the fields, the preview and the
                // modified flag are all left unchanged.
                if (decodedSearch != null && decodedPanel != null) {
                    searchBitmap = decodedSearch;
                    panelBitmap = decodedPanel;
                    bitmapsReady = true;
                    // Unlike the seek bars, this message is queued, so the corner re-rounding runs
                    // after onActivityResult returns.
                    Message msg = uiHandler.obtainMessage(0);
                    msg.obj = new Bitmap[]{searchBitmap, panelBitmap};
                    uiHandler.sendMessage(msg);
                    // Marks the theme as edited on the host and sets the static flag, so the next
                    // seek bar drag does not trigger another one-time refresh.
                    editActivity.modified = true;
                    ThemeEditActivity.previewUpdated = true;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Returns the _data column of the first row matching the query, or null when the resolver
     * returns no cursor or no rows. The cursor is closed in the finally block on every path.
     */
    private static String queryDataPath(Context context, Uri uri, String selection , String[] selectionArgs ) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if(cursor == null) return null;
            if (cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the provider lacks a _data column; the
                // caller's catch logs it and the picked path stays unset.
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Paints the slot most recently bound by bindItem. It looks up the default item type for the
     * slot, sets its label and themed text colour, then picks the icon selector for that type.
     * isTouched and firstStateDrawable are passed through to the theme lookups.
     */
    final void updateItem(int id, boolean isTouched, String firstStateDrawable) {
        
        itemType = MainPanelLogic.getDefaultItemType(0, id);
        
        itemLabel = QuickAction.getLabel(editActivity, itemType);
        
        labelView.setText(itemLabel);
        
        // Every type first gets this label and colour; case 902 replaces both, and case 0 clears
        // the label outside slot 8.
        labelView.setTextColor(ThemeManager.getThemeColor(
                editActivity.getApplicationContext(),
                "color",
                "selector_color_icon",
                "values",
                "colors",
                "stylecolors",
                isTouched,
                firstStateDrawable));
        
        switch (itemType) {
        
        case 8:
            try {
                ThemeManager.getInstance().applyDrawable(iconView,
                        this.editActivity,
                        "drawable",
                        "selector_ic_clean_memory",
                        isTouched,
                        firstStateDrawable);
            } catch (Exception e) {
                Logger.error(TAG, e);
                e.printStackTrace();
            }
            break;

        case 15:
            try {
                ThemeManager.getInstance().applyDrawable(iconView,
                        this.editActivity,
                        "drawable",
                        "selector_ic_main_program",
                        isTouched,
                        firstStateDrawable);
            } catch (Exception e) {
                Logger.error(TAG, e);
                e.printStackTrace();
            }
            break;
        case 17:
            ThemeManager.getInstance().applyDrawable(iconView,
                    editActivity,
                    "drawable",
                    "selector_ic_screenshot",
                    isTouched,
                    firstStateDrawable);
            break;
        case 10:
            try {
                ThemeManager.getInstance().applyDrawable(iconView,
                        this.editActivity,
                        "drawable",
                        "selector_ic_phone",
                        isTouched,
                        firstStateDrawable);
            } catch (Exception e) {
                Logger.error(TAG, e);
                e.printStackTrace();
            }
            break;
        case 902:
            try {
                ThemeManager.getInstance().applyDrawable(iconView,
                        this.editActivity,
                        "drawable",
                        "selector_ic_flashlight",
                        isTouched,
                        firstStateDrawable);
            } catch (Exception e) {
                Logger.error(TAG, e);
                e.printStackTrace();
            }
            labelView.setText(R.string.str_toolbox_flashlight);
            // The flashlight slot uses a separate switch colour selector, so its text colour can
            // follow the selected state set just below.
            labelView.setTextColor(ThemeManager.getThemeColor(
                    editActivity.getApplicationContext(),
                    "color",
                    "selector_color_icon_switch",
                    "values",
                    "stylecolors",
                    "colors",
                    isTouched,
                    firstStateDrawable));
            // The selected state mirrors whether the flash is on right now, so the preview matches
            // the live flashlight state.
            if (panelSettings.isFlashOn()) {
                itemView.setSelected(true);
                break;
            }
            itemView.setSelected(false);
            break;
        case 20:
            try {
                ThemeManager.getInstance().applyDrawable(iconView,
                        this.editActivity,
                        "drawable",
                        "selector_ic_systemtask",
                        isTouched,
                        firstStateDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, e);
            }
            break;
        case 12:
            try {
                ThemeManager.getInstance().applyDrawable(iconView,
                        this.editActivity,
                        "drawable",
                        "selector_ic_recent_task",
                        isTouched,
                        firstStateDrawable);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            break;
        case 6:
            try {
                ThemeManager.getInstance().applyDrawable(iconView,
                        this.editActivity,
                        "drawable",
                        "selector_ic_back_key",
                        isTouched,
                        firstStateDrawable);
            } catch (Exception e) {
                Logger.error(TAG, e);
                e.printStackTrace();
            }
            break;
        case 7:
            try {
                ThemeManager.getInstance().applyDrawable(iconView,
                        this.editActivity,
                        "drawable",
                        "selector_ic_home",
                        isTouched,
                        firstStateDrawable);
            } catch (Exception e) {
                Logger.error(TAG, e);
                e.printStackTrace();
            }
            break;
        case 16:
            try {
                ThemeManager.getInstance().applyDrawable(iconView,
                        this.editActivity,
                        "drawable",
                        "selector_ic_themepanel",
                        isTouched,
                        firstStateDrawable);
            } catch (Exception e) {
                Logger.error(TAG, e);
                e.printStackTrace();
            }
            break;
        case 3:
            // Shows the current time as hours and minutes, for example "14:05", in the label
            // captured for slot 2.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String date = sdf.format(new Date());
            timeLabelView.setVisibility(View.VISIBLE);
            timeLabelView.setText(date);
            // The theme's own time colour is used only for a built-in theme, a theme whose version
            // is above 11, or a theme package equal to this app's package. Any other theme falls
            // back to white.
            if (ThemeManager.isBuiltInTheme(
                    ThemeManager.getCurrentThemePackage(this.editActivity))
                    || (ThemeManager.getThemeVersion(
                            ThemeManager.getCurrentThemePackage(this.editActivity)) > 11)
                    || (this.editActivity.getPackageName()
                            .equals(ThemeManager.getCurrentThemePackage(this.editActivity)))) {
                timeLabelView.setTextColor(ThemeManager.getThemeColor(this.editActivity,
                        "values",
                        "stylecolors",
                        "color_notify_time_color",
                        isTouched,
                        firstStateDrawable));
            } else {
                timeLabelView.setTextColor(editActivity.getResources().getColor(R.color.white));
            }
            try {
                ThemeManager.getInstance().applyDrawable(iconView,
                        this.editActivity,
                        "drawable",
                        "selector_ic_notification",
                        isTouched,
                        firstStateDrawable);
            } catch (Exception e) {
                Logger.error(TAG, e);
                e.printStackTrace();
            }
            break;
        case 0:
            // an empty last slot shows the centre button
            if (id == 8) {
                try {
                    ThemeManager.getInstance().applyDrawable(iconView,
                            this.editActivity,
                            "drawable",
                            "selector_ic_center_one",
                            isTouched,
                            firstStateDrawable);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                break;
            }
            // Any empty slot other than slot 8 ends up with no icon background and an empty label.
            iconView.setBackgroundDrawable(null);
            labelView.setText("");
        break;
        default:
            break;
        }
       
    }
}
