package com.elnevan.kupi.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.ui.personal.center.collection.CollectionAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the profile's collection list: each feed that comes on screen while scrolling is
 * reported once ("profile_feed", "show", by category). The list must use a LinearLayoutManager.
 */
public class FeedCollectionBurialPointUtils {

    private final Set<String> reported = new HashSet<>();

    public FeedCollectionBurialPointUtils(final Context context, RecyclerView recyclerView, final CollectionAdapter adapter) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                for (int i = layoutManager.findFirstVisibleItemPosition(); i >= 0 && i <= layoutManager.findLastVisibleItemPosition(); i++) {
                    FeedListBean feed = adapter.getFeed(i);
                    if (feed != null && feed.getId() != null && reported.add(feed.getId())) {
                        FeedBurialPointUtils.reportShow(context, "profile_feed", feed);
                    }
                }
            }
        });
    }
}
