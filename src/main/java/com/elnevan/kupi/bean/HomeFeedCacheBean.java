/*
 * Wraps a list of FeedListBean entries; the getter returns the same list reference the setter
 * stored.
 */
package com.elnevan.kupi.bean;

import java.util.List;

public class HomeFeedCacheBean {

    private List<FeedListBean> feedListBeans;

    public List<FeedListBean> getFeedListBeans() {
        return feedListBeans;
    }

    public void setFeedListBeans(List<FeedListBean> feedListBeans) {
        this.feedListBeans = feedListBeans;
    }
}
