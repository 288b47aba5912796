package com.elnevan.kupi.ui.home.fragment.personal.publish;

import com.elnevan.kupi.bean.FeedListBean;

/**
 * Actions raised from the publish list. Each passes the feed it concerns, except onError and
 * onRetry.
 */
public interface PublishCallback {


    void onError(String errorMsg);

    void onItemClick(FeedListBean feedListBean);

    void onLike(FeedListBean feedListBean);

    void onComment(FeedListBean feedListBean);

    void onShare(FeedListBean feedListBean);

    void onDelete(FeedListBean feedListBean);

    void onReport(FeedListBean feedListBean);

    void onRetry();

    /**
     * 关注 和取消关注
     */
    void onFollowStateChanged(String feedId,String targetUserId, Boolean type);
}
