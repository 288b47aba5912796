package com.elnevan.kupi.ui.topicdetail;

import com.elnevan.kupi.bean.TopicDetailBean;

/**
 * Contract between the topic page and its presenter. The presenter hands itself to the view
 * through setPresenter when it is built.
 */
public interface TopicDetailContract {
    interface ITopicDetailView {
        void setPresenter(ITopicDetailPresenter presenter);

        void showLoading();

        /**
         * A refresh (or the first load): the topic's follow state and count, posts newer than the
         * first one shown, and its active users.
         */
        void onTopicDetailLoaded(TopicDetailBean topicDetailBean);

        /**
         * The posts after the last one shown.
         */
        void onMoreTopicDetailLoaded(TopicDetailBean topicDetailBean);

        void onRefreshError();

        void onLoadMoreError();

        void onNetworkRetry();
    }

    interface ITopicDetailPresenter {
        /**
         * type "refresh" (feedId = first post shown, "" for a fresh list) or "loadmore" (feedId =
         * last post shown); page counts from "0".
         */
        void loadTopicDetail(String topicId, String page, String type, String feedId, boolean showLoading);

        void followTopic(String topicId);

        void unfollowTopic(String topicId);

        void likeFeed(String feedId, String userId);

        void unlikeFeed(String feedId, String userId, String deviceId);

        void dislikeFeed(String feedId);

        void likeChainsFeed(String feedId);

        void unlikeChainsFeed(String feedId);

        void praiseComment(String feedId, String commentId);

        void unpraiseComment(String feedId, String commentId);

        void reportVideoPlay(String feedId);
    }
}
