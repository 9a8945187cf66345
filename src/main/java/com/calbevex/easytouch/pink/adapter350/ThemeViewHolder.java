/*
 * Holds the views of one theme card from the activity_item_theme_shop layout, looked up once by ID
 * when the holder is built. ThemeShowAdapter then reads and writes these fields directly on every
 * bind instead of searching the view tree again. Each field is a cast of findViewById, so the
 * layout must use the matching view types for these IDs or the constructor throws a
 * ClassCastException.
 */
package com.calbevex.easytouch.pink.adapter350;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;

final class ThemeViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "ViewHolder";
    TextView nameText;
    ImageView iconView;
    ImageView coverView;
    ImageView superscriptView;
    ImageView priceFlagView;
    TextView priceText;
    TextView unitText;
    RelativeLayout downloadLayout;
    public TextView goldText;
    public ProgressBar progressBar;
    public TextView buttonText;
    TextView downloadCountText;

    /**
     * Called only by ThemeShowAdapter.createViewHolder, which then sets coverView's height, so the
     * iv_cover view must have layout params.
     */
    public ThemeViewHolder(View view) {
        super(view);
        this.nameText = (TextView) view.findViewById(R.id.tv_name);
        this.iconView = (ImageView) view.findViewById(R.id.iv_icon);
        this.coverView = (ImageView) view.findViewById(R.id.iv_cover);
        this.superscriptView = (ImageView) view.findViewById(R.id.iv_superscript);
        this.priceFlagView = (ImageView) view.findViewById(R.id.iv_price_flag);
        this.priceText = (TextView) view.findViewById(R.id.tv_price);
        this.unitText = (TextView) view.findViewById(R.id.tv_unit);
        this.downloadLayout = (RelativeLayout) view.findViewById(R.id.theme_download);
        this.goldText = (TextView) view.findViewById(R.id.txt_gold);
        this.progressBar = (ProgressBar) view.findViewById(R.id.pb_theme);
        this.buttonText = (TextView) view.findViewById(R.id.btn_txt);
        this.downloadCountText = (TextView) view.findViewById(R.id.download_count_text);
    }



}
