package com.elnevan.kupi.ui.home.fragment.personal.publish;

import com.elnevan.kupi.bean.PublishBean;

/**
 * Presenter and view pair for the publish list. The view receives its presenter through
 * setPresenter.
 */
public interface PublishContract {

    interface IPublishPresenter {

        void loadFeedList(String rd);

        void likeFeed(String rd, String feedId);

        void commentFeed(String rd,String id, String replyId);

        void reportFeed(String rd,String id, String content,String imels);

        void deleteFeed(String rd);

        void followUser(String rd,String userId);

        void unfollowUser(String rd);

        void shareFeed(String rd,String mi);

        void cancelLike(String mi);


    }

    /**
     * Screen side of the contract, covering loading state, loaded feeds and the empty case.
     */
    interface IPublishView {

        void showFeed(PublishBean moment);

        void setPresenter(IPublishPresenter presenter);

        void showLoading();

        void hideLoading();

        void showEmptyView();
    }
}
