/*
 * Pairs a view that shows first-page or appended feed lists and their errors with a presenter that
 * runs searches, video plays and like actions.
 */
package com.elnevan.kupi.ui.search.all.feed;

import com.elnevan.kupi.bean.FeedListBean;

import java.util.List;

public interface FeedSearchContract {
    interface ISearchView {
        void showFeeds(List<FeedListBean> feeds);

        void showMoreFeeds(List<FeedListBean> feeds);

        void showRefreshError();

        void showLoadMoreError();

        void hideLoading();

        void setPresenter(ISearchPresenter presenter);
    }

    interface ISearchPresenter {
        /**
         * page is a string; the presenter treats "0" as a new search and any other value as a
         * load-more.
         */
        void searchFeeds(String keyword, String page);

        void playVideo(String feedId);

        void cancelPraise(String feedId, String userId, String deviceId);

        void chainLike(String fId);

        void praiseFeed(String fId, String userId);

        void cancelChainLike(String fId);

        void likeComment(String f_id, String fcId);

        void cancelLikeComment(String f_id, String fcId);
    }

}
