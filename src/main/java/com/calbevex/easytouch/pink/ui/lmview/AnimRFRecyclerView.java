/*
 * Checks for more data only on downward scrolls: each onScrolled with positive dy tests whether
 * the adapter's last item is on screen, and if so sets loading and calls onLoadMore. The loading
 * and noMore flags block further calls until the caller clears them. Only LinearLayoutManager and
 * its subclasses, GridLayoutManager among them, are checked; any other layout manager never
 * triggers a load.
 */
package com.calbevex.easytouch.pink.ui.lmview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks its LoadDataListener for the next page when the last item scrolls into
 * view. One request runs at a time: loadMoreComplete() allows the next one, setNoMore() ends paging
 * until a new adapter is set.
 */
public class AnimRFRecyclerView extends RecyclerView {

    public interface LoadDataListener {
        void onLoadMore();
    }

    private LoadDataListener loadDataListener;
    private boolean loading = false;
    private boolean noMore = false;

    public AnimRFRecyclerView(Context context) {
        this(context, null);
    }

    public AnimRFRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimRFRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and a dy of 0 are ignored, so a list too short to scroll never
                // asks for a page from here.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setLoadDataListener(LoadDataListener listener) {
        this.loadDataListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // A new adapter starts fresh, so a pending request or an end of data from the old adapter
        // does not block it.
        loading = false;
        noMore = false;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void setNoMore() {
        noMore = true;
        // Clearing loading as well means no loadMoreComplete call is needed after the final page.
        loading = false;
    }

    private void checkLoadMore() {
        LayoutManager manager = getLayoutManager();
        Adapter adapter = getAdapter();
        if (loading || noMore || loadDataListener == null || adapter == null
                || !(manager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        // With 20 items, last visible position 19 meets 20 - 1 and triggers one call; further
        // scrolling does nothing until loading is cleared.
        if (last >= adapter.getItemCount() - 1) {
            loading = true;
            loadDataListener.onLoadMore();
        }
    }
}
