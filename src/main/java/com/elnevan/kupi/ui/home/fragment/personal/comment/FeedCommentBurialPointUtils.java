/*
 * Watches the list's scrolling and remembers the last visible position range. On each scroll,
 * positions from the previous range that are now outside the new range, still inside the adapter
 * and listed in the adapter's deleteIndexes are redrawn with notifyItemChanged and removed from
 * that set. The constructor attaches the listener at once, so creating an instance is all the
 * setup needed.
 */
package com.elnevan.kupi.ui.home.fragment.personal.comment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 评论我回复列表埋点统计
 */
public class FeedCommentBurialPointUtils {
    private Context context;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;

    /**
     * A stored range of 0 to 0 counts as nothing recorded, so the first scroll only records the
     * range.
     */
    int firstVisiblePosition = 0;
    int lastVisiblePosition = 0;

    public FeedCommentBurialPointUtils(Context context, RecyclerView recyclerView, CommentAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        bindScrollListener();
    }

    private void bindScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter == null) return;
                // The cast holds because CommentFragment installs a LinearLayoutManager before it
                // creates this helper.
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = llm.findFirstVisibleItemPosition();
                int last = llm.findLastVisibleItemPosition();

                // Refresh items that scrolled out of view and were recorded as exposed
                if (lastVisiblePosition != 0 || firstVisiblePosition != 0) {
                    // Example: previous range 3 to 8 and new range 5 to 10, so positions 3 and 4
                    // are checked. If "3" is in deleteIndexes and the adapter still has at least 4
                    // items, item 3 is redrawn and "3" is dropped.
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        // deleteIndexes holds positions as strings, hence i + "" for both the
                        // lookup and the removal.
                        if ((i > last || i < first) && i <= adapter.getItemCount() - 1 && adapter.deleteIndexes.contains(i + "")) {
                            adapter.notifyItemChanged(i);
                            adapter.deleteIndexes.remove(i + "");
                        }
                    }
                }
                firstVisiblePosition = first;
                lastVisiblePosition = last;
            }
        });
    }

}
