/*
 * Binds icon packs into RecyclerView cells. Position 0 always shows the bundled default image and
 * name, and every other position loads its pack's iconUrl through the shared image loader. The
 * check mark follows selectedPosition. Taps only report a position to itemClickListener; the
 * adapter itself never changes selectedPosition.
 */
package com.calbevex.easytouch.pink.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.IconInfo;
import com.calbevex.easytouch.pink.util.ImageLoaderHolder;

import java.util.ArrayList;

/**
 * The icon packs of the theme editor. Entry 0 is the default icon set; the cell at
 * selectedPosition shows the check mark, and a tap is handed to itemClickListener.
 */
public class IconGridViewAdapter extends RecyclerView.Adapter<IconGridViewAdapter.IconHolder> {

    public interface ItemClickListener {
        void onItemSelected(int position);
    }

    public ArrayList<IconInfo> data;
    public ItemClickListener itemClickListener;
    /**
     * Read only during binding, so a new value shows only on cells rebound after it is set; the
     * starting value 0 checks the default set.
     */
    public int selectedPosition = 0;
    private final Context context;

    public IconGridViewAdapter(ArrayList<IconInfo> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconHolder(LayoutInflater.from(context).inflate(R.layout.item_theme_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(IconHolder holder, final int position) {
        // This fetch runs for every position, so data must hold an entry at index 0 even though
        // that entry's fields go unused.
        IconInfo icon = data.get(position);
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.ic_theme_icon_default);
            holder.title.setText(R.string.theme_icon_default);
        } else {
            // The empty picture replaces whatever a recycled cell showed, until the loader sets
            // this pack's image.
            holder.icon.setImageResource(R.drawable.picture_empty48);
            ImageLoaderHolder.initImageLoader(context).displayImage(icon.iconUrl, holder.icon, ImageLoaderHolder.config);
            holder.title.setText(icon.title);
        }
        holder.check.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind and reports the position captured at that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null data means no cells.
        return data == null ? 0 : data.size();
    }

    static final class IconHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView check;
        final TextView title;

        IconHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            check = (ImageView) view.findViewById(R.id.ic_chose);
            title = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
