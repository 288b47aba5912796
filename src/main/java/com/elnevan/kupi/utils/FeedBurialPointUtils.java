package com.elnevan.kupi.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnevan.kupi.adapter.FeedListAdapter;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the home feed: each feed that comes on screen is reported once ("feed", "show",
 * show_words / show_video / show_image by category), and each page that loads is reported with
 * its size. The list must use a LinearLayoutManager.
 */
public class FeedBurialPointUtils {

    private final Context context;
    private final RecyclerView recyclerView;
    private final FeedListAdapter adapter;
    private final Set<String> reported = new HashSet<>();

    public FeedBurialPointUtils(Context context, RecyclerView recyclerView, FeedListAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkExposure();
            }
        });
    }

    /** A profile list's adapter: the feed at an adapter position, or null. */
    public interface ProfileFeeds {
        FeedListBean getFeed(int position);
    }

    /**
     * Tracks a profile list (likes, collection): each feed that comes on screen while scrolling is
     * reported once ("profile_feed", "show", by category). The list must use a LinearLayoutManager.
     */
    public static void trackProfileList(final Context context, RecyclerView recyclerView, final ProfileFeeds feeds) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private final Set<String> reported = new HashSet<>();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                for (int i = layoutManager.findFirstVisibleItemPosition(); i >= 0 && i <= layoutManager.findLastVisibleItemPosition(); i++) {
                    FeedListBean feed = feeds.getFeed(i);
                    if (feed != null && feed.getId() != null && reported.add(feed.getId())) {
                        reportShow(context, "profile_feed", feed);
                    }
                }
            }
        });
    }

    /**
     * Reports the feeds now on screen that were not reported yet.
     */
    public void checkExposure() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        for (int i = layoutManager.findFirstVisibleItemPosition(); i >= 0 && i <= layoutManager.findLastVisibleItemPosition(); i++) {
            FeedListBean feed = adapter.getFeedItem(i);
            if (feed != null && feed.getId() != null && feed.getCategory() >= 0 && reported.add(feed.getId())) {
                reportShow(context, "feed", feed);
            }
        }
    }

    /**
     * refresh: a refresh (true) or a further page (false) of the list type, with its count.
     */
    public void recordRefresh(boolean refresh, String listType, int count) {
        String key = refresh ? "refresh" : "load_more";
        UmEventUtils.onEvent(context, "feed_load", key, listType);
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "feed_load", key,
                String.valueOf(System.currentTimeMillis()), listType + "_" + count, "exp", "");
    }

    /**
     * Reports one feed shown under the event ("feed" on the home feed, "profile_feed" in the
     * profile's lists); categories other than words, video and image are not reported.
     */
    public static void reportShow(Context context, String event, FeedListBean feed) {
        String value;
        switch (feed.getCategory()) {
            case 0:
                value = "show_words";
                break;
            case 1:
                value = "show_video";
                break;
            case 2:
                value = "show_image";
                break;
            default:
                return;
        }
        UmEventUtils.onEvent(context, event, "show", value);
        AppTrackUpload.uploadEvent(feed.getUuid(), Preferences.getUserId(), feed.getId(), event, "show",
                String.valueOf(System.currentTimeMillis()), value, "exp", feed.getAbtype());
    }
}
