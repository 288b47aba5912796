package com.elnevan.kupi.ui.home.fragment.personal.publish;

import com.elnevan.kupi.bean.FeedListBean;

/**
 * Actions raised from the publish list. Each passes the feed it concerns, except onVideoPlay,
 * onGodCommentItemClick, onRefresh and onCommentPraise.
 */
public interface PublishCallback {


    void onVideoPlay(String feedId);

    void onItemClick(FeedListBean feedListBean);

    void onPraise(FeedListBean feedListBean);

    void onComment(FeedListBean feedListBean);

    void onShare(FeedListBean feedListBean);

    void onDelete(FeedListBean feedListBean);

    void onCancelPraise(FeedListBean feedListBean);

    void onGodCommentItemClick();

    void onRefresh();

    /**
     * 神评点赞 和取消点赞
     */
    void onCommentPraise(String feedId,String commentId, Boolean isPraised);
}
