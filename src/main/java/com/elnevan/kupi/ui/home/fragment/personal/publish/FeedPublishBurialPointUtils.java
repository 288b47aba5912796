/*
 * Reports a "show" event for each feed item as it scrolls out of view in the publish list. The
 * constructor attaches a scroll listener that compares the visible range from the previous scroll
 * callback with the current one. Each position in the old range but outside the new one is looked
 * up in the adapter and reported through both UmEventUtils and AppTrackUpload as a words, video or
 * image show, chosen by its category. The same pass rebinds that position if it is in the
 * adapter's pendingDeletes, then drops the entry.
 */
package com.elnevan.kupi.ui.home.fragment.personal.publish;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.ui.personal.center.publish.PublishAdapter;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.Preferences;

public class FeedPublishBurialPointUtils {

    private final Context context;
    private final RecyclerView recyclerView;
    private final PublishAdapter adapter;

    /**
     * Visible range from the previous onScrolled call. Both start at 0, which the listener reads
     * as "no earlier range".
     */
    int firstVisiblePosition = 0;
    int lastVisiblePosition = 0;


    public FeedPublishBurialPointUtils(Context context, RecyclerView recyclerView, PublishAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;

        // Registers the listener at construction, so callers need no further call; every new
        // instance adds one more listener to the same RecyclerView.
        addScrollListener();
    }

    void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (adapter == null ) return;

                // Assumes a LinearLayoutManager; with any other layout manager this cast throws
                // ClassCastException.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                // A stored range of 0..0 means no earlier scroll, so nothing is reported; this
                // also skips reporting when only position 0 was on screen before.
                if (lastVisiblePosition == 0 && firstVisiblePosition == 0){
                }else {
                    // Example: a previous range of 2..5 and a current range of 4..7 report
                    // positions 2 and 3, the items that just left the screen.
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                        if (!(i <= last && i >= first)) {
                            // Skips positions past the end of the adapter, which appear when the
                            // list shrank between scroll callbacks.
                            if (i > adapter.getItemCount() - 1) {
                                continue;
                            }

                            FeedListBean feedList = adapter.getFeed(i);
                            // Record and search rows are never reported.
                            if (feedList == null || feedList.getType() == FeedListBean.TYPE_RECORDS)
                                continue;

                            if (feedList.getType() == FeedListBean.TYPE_SEARCH)
                                continue;


                            //上传埋点
                            Log.i("ee", "退出" + i);
                            // Categories 0, 1 and 2 map to show_words, show_video and show_image.
                            // Any other category sends no event but still reaches the
                            // pendingDeletes step below.
                            switch (feedList.getCategory()) {
                                case 0:
                                    UmEventUtils.onEvent(context, "profile_feed", "show", "show_words");

                                    AppTrackUpload.uploadEvent(feedList == null ? "" : feedList.getUuid(),
                                            Preferences.getUserId(),
                                            feedList.getId(),
                                            "profile_feed", "show", String.valueOf(System.currentTimeMillis()),
                                                    "show_words",
                                            "exp",
                                            feedList == null ? "" : feedList.getAbtype());

                                    break;
                                case 1:
                                    UmEventUtils.onEvent(context, "profile_feed", "show", "show_video");
                                    AppTrackUpload.uploadEvent(feedList == null ? "" : feedList.getUuid(),
                                            Preferences.getUserId(),
                                            feedList.getId(),
                                            "profile_feed", "show", String.valueOf(System.currentTimeMillis()),
                                                     "show_video",
                                            "exp",
                                            feedList == null ? "" : feedList.getAbtype());
                                    break;
                                case 2:
                                    UmEventUtils.onEvent(context, "profile_feed", "show", "show_image");
                                    AppTrackUpload.uploadEvent(feedList == null ? "" : feedList.getUuid(),
                                            Preferences.getUserId(),
                                            feedList.getId(),
                                            "profile_feed", "show", String.valueOf(System.currentTimeMillis()),
                                                    "show_image",
                                            "exp",
                                            feedList == null ? "" : feedList.getAbtype());
                                    break;
                            }

                            // pendingDeletes holds positions as strings, so the lookup uses i +
                            // "". A listed row is rebound only once it has left view, and its
                            // entry is then removed so this happens once.
                            if (adapter.pendingDeletes.contains(i + "")) {
                                adapter.notifyItemChanged(i);
                                adapter.pendingDeletes.remove(i + "");
                            }

                        }
                    }
                }
                //保存当前的positions
                firstVisiblePosition = first;
                // Saved after the loop, so the next callback compares against this range even when
                // the first-call branch reported nothing.
                lastVisiblePosition = last;

            }
        });
    }
}
