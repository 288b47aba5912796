/*
 * Immutable message that carries only the id of a post that got a new comment.
 */
package com.elnevan.kupi.eventbus;

/**
 * 动态新增了评论，列表据此更新评论数
 */
public class FeedCommentEvent {

    private final String feedId;

    public FeedCommentEvent(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedId() {
        return feedId;
    }
}
