/*
 * Only the constructor does work: it passes the context, RecyclerView and PraiseAdapter straight
 * to the shared tracker and keeps no reference, so the instance itself can be dropped.
 */
package com.elnevan.kupi.ui.home.fragment.personal.Praise;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.elnevan.kupi.ui.personal.center.Praise.PraiseAdapter;
import com.elnevan.kupi.utils.FeedBurialPointUtils;

/**
 * 喜欢列表埋点统计: the profile's liked list, tracked by {@link FeedBurialPointUtils#trackProfileList}.
 */
public class FeedPraiseBurialPointUtils {

    public FeedPraiseBurialPointUtils(Context context, RecyclerView recyclerView, PraiseAdapter adapter) {
        FeedBurialPointUtils.trackProfileList(context, recyclerView, adapter);
    }
}
