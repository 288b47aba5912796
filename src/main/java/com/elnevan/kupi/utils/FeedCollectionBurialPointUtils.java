/*
 * Starts scroll exposure tracking for the collection list by passing its adapter, as a
 * ProfileFeeds source, to the shared profile-list tracker.
 */
package com.elnevan.kupi.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.elnevan.kupi.ui.personal.center.collection.CollectionAdapter;

/**
 * Tracks the profile's collection list, tracked by {@link FeedBurialPointUtils#trackProfileList}.
 */
public class FeedCollectionBurialPointUtils {

    public FeedCollectionBurialPointUtils(Context context, RecyclerView recyclerView, CollectionAdapter adapter) {
        // The scroll listener is attached to the RecyclerView and does not refer to this object,
        // so the object need not be kept.
        FeedBurialPointUtils.trackProfileList(context, recyclerView, adapter);
    }
}
