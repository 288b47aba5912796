/*
 * Wraps a single list of FeedListBean items, and the getter returns that same list, or null if it
 * was never set.
 */
package com.elnevan.kupi.bean;

import java.util.List;

public class SearchFeedBean {
    private List<FeedListBean> feeds;

    public List<FeedListBean> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedListBean> feeds) {
        this.feeds = feeds;
    }
}
