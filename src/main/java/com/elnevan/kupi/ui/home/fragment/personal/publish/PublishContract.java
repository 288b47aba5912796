package com.elnevan.kupi.ui.home.fragment.personal.publish;

import com.elnevan.kupi.bean.PublishBean;

/**
 * Presenter and view pair for the publish list. The view receives its presenter through
 * setPresenter.
 */
public interface PublishContract {

    interface IPublishPresenter {

        void deleteFeed(String rd);

        void praiseFeed(String rd, String feedId);

        void cancelFeedPraise(String rd,String id, String replyId);

        void loadPublishList(String rd,String id, String content,String imels);

        void playVideo(String rd);

        void likeComment(String rd,String userId);

        void chainLike(String rd);

        void cancelCommentLike(String rd,String mi);

        void cancelChainLike(String mi);


    }

    /**
     * Screen side of the contract, covering loading state, loaded feeds and the empty case.
     */
    interface IPublishView {

        void showFeed(PublishBean moment);

        void setPresenter(IPublishPresenter presenter);

        void showLoading();

        void hideLoading();
    }
}
