/*
 * Callbacks that a feed list raises to the page hosting it. Post actions pass the whole
 * FeedListBean, while dislike, follow, unfollow, video play and comment likes pass only ids.
 * onGodCommentClick and onRefresh pass nothing.
 */
package com.elnevan.kupi.impl;

import com.elnevan.kupi.bean.FeedListBean;

/**
 * 首页动态列表（FeedListAdapter）的操作回调，由列表所在的页面实现
 */
public interface FeedCallBack {

    void onItemClick(FeedListBean feedBean);

    void onPraise(FeedListBean feedBean);

    void onCancelPraise(FeedListBean feedBean);

    void onComment(FeedListBean feedBean);

    void onShare(FeedListBean feedBean);

    /**
     * 踩 / 取消踩
     */
    void onStep(FeedListBean feedBean, boolean isStep);

    /**
     * 不感兴趣，动态已从列表移除
     */
    void onDislike(String feedId);

    void onFollow(String userId);

    void onUnfollow(String userId);

    void onVideoPlay(String videoId);

    /**
     * 点击了神评
     */
    void onGodCommentClick();

    /**
     * 点击了“上次看到这里，点击刷新”
     */
    void onRefresh();

    /**
     * 神评点赞 / 取消点赞
     */
    void onCommentAction(String feedId, String commentId, Boolean isLike);
}
