/*
 * Immutable message that carries a post id and its new praise state: true when praised, false when
 * the praise was withdrawn.
 */
package com.elnevan.kupi.eventbus;

/**
 * 动态被点赞或取消点赞，列表据此更新点赞状态与点赞数
 */
public class FeedPraiseEvent {

    private final String feedId;
    private final boolean praised;

    public FeedPraiseEvent(String feedId, boolean praised) {
        this.feedId = feedId;
        this.praised = praised;
    }

    public String getFeedId() {
        return feedId;
    }

    public boolean isPraised() {
        return praised;
    }
}
