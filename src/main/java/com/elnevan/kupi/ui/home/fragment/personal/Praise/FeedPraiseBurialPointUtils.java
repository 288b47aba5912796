package com.elnevan.kupi.ui.home.fragment.personal.Praise;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.ui.personal.center.Praise.PraiseAdapter;
import com.elnevan.kupi.utils.FeedBurialPointUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 喜欢列表埋点统计: each feed that comes on screen while scrolling is reported once
 * ("profile_feed", "show", by category). The list must use a LinearLayoutManager.
 */
public class FeedPraiseBurialPointUtils {

    private final Set<String> reported = new HashSet<>();

    public FeedPraiseBurialPointUtils(final Context context, RecyclerView recyclerView, final PraiseAdapter adapter) {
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
