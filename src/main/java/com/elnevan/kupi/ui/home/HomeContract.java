package com.elnevan.kupi.ui.home;

import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.bean.GuideBean;

import java.util.List;

/**
 * Contract between a home feed list (HomeListFragment) and its presenter. The view receives its
 * presenter through setPresenter.
 */
public interface HomeContract {
    interface IHomeView {
        void setPresenter(IHomePresenter presenter);

        /**
         * One page of the list, as the server sent it (may be empty).
         */
        void onFeedsLoaded(List<FeedListBean> result);

        /**
         * The page could not be loaded.
         */
        void onRequestFailed();

        /**
         * A page request has been answered, successfully or not.
         */
        void onRequestComplete();

        /**
         * The followed users could not be read.
         */
        void onFollowUsersEmpty();

        void onRecommendUsersEmpty();

        void onRecommendUsersLoaded(GuideBean guideBean);

        void onFollowUsersLoaded(FollowUserList userList);

        void onFollowSuccess();

        void onUnfollowSuccess();

        /**
         * An action on a post or user did not reach the server.
         */
        void onNetworkError();
    }

    interface IHomePresenter {
        /**
         * The next page of list homeListType after the post lastFeedId ("0" = from the top).
         */
        void loadFeeds(String userId, String pageSize, String homeListType, String lastFeedId);

        void loadFollowUsers(String userId, String page);

        void loadRecommendUsers(String userId, String tag);

        void followUser(String userId);

        void unfollowUser(String userId);

        void likeFeed(String feedId, String userId);

        void cancelLikeFeed(String feedId, String userId);

        /**
         * Like / cancel the like of a chains post (category 4).
         */
        void likeCourse(String feedId);

        void cancelLikeCourse(String feedId);

        /**
         * Step on (踩) a post / take the step back.
         */
        void dislikeFeed(String feedId);

        void cancelDislikeFeed(String feedId);

        void collectFeed(String feedId, String userId, String channel);

        void collectCourse(String feedId);

        /**
         * Not interested in the post.
         */
        void reportFeed(String feedId);

        void deleteFeed(String feedId);

        void likeComment(String feedId, String commentId);

        void cancelCommentLike(String feedId, String commentId);

        /**
         * One play of a video started from the list.
         */
        void playVideo(String videoId);
    }
}
