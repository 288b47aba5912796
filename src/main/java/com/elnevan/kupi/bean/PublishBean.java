package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of feeds of a personal page tab; totalCount is the number shown on the tab.
 */
public class PublishBean implements Serializable {
    private List<FeedListBean> data;
    private int totalCount;

    public List<FeedListBean> getData() {
        return data;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
