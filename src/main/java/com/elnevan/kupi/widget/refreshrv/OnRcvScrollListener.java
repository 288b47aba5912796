/*
 * A scroll listener that calls onLoadMore once each time a LinearLayoutManager list reaches its
 * last item. The atEnd flag is set when the call fires and cleared when the last item leaves view
 * or reset runs. This stops further scroll events at the bottom from repeating the call.
 */
package com.elnevan.kupi.widget.refreshrv;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表加载更多：最后一项出现时调用一次 onLoadMore。
 * 停在底部期间不重复触发；离开底部后再次到达底部，或 reset() 之后，才会再次触发。
 */
public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener {

    private boolean atEnd;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, are handled; any
        // other manager never triggers.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // With 20 items, a last visible position of 19 counts as the end; an empty list never
        // does.
        boolean lastShown = totalItemCount > 0 && lastVisibleItem >= totalItemCount - 1;
        if (lastShown && !atEnd) {
            atEnd = true;
            onLoadMore(lastVisibleItem, totalItemCount);
        } else if (!lastShown) {
            atEnd = false;
        }
    }

    /**
     * 列表刷新后调用：下次看到最后一项时重新触发
     */
    public void reset() {
        atEnd = false;
    }

    public abstract void onLoadMore(int lastVisibleItem, int totalItemCount);
}
