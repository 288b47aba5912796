package com.elnevan.kupi.ui.personal.center.Praise;

import com.elnevan.kupi.bean.FeedListBean;

/**
 * Row actions of the praise and collection lists (PraiseAdapter, CollectionAdapter), handled by
 * their tab fragments. The praise toggles arrive after the row already shows the new state.
 */
public interface PraiseCallback {

    void onItemClick(FeedListBean feed);

    void onPraise(FeedListBean feed);

    void onCancelPraise(FeedListBean feed);

    void onCommentClick(FeedListBean feed);

    void onShareClick(FeedListBean feed);

    /**
     * 视频开始播放，videoId用来上报播放次数
     */
    void onVideoPlay(String videoId);

    /**
     * 点了神评，即将跳到评论页
     */
    void onGodCommentClick();

    void onGodCommentPraise(String feedId, String commentId, Boolean isPraised);
}
