/*
 * Pairs a presenter that carries out publish-list actions with a view that shows a loaded
 * PublishBean page. The presenter's actions are delete, praise and its cancel, loading a page,
 * counting a play, and comment and chain likes with their cancels. The view also receives its
 * presenter and shows or hides loading.
 */
package com.elnevan.kupi.ui.home.fragment.personal.publish;

import com.elnevan.kupi.bean.PublishBean;

public interface PublishContract {

    interface IPublishPresenter {

        void deleteFeed(String feedId);

        void praiseFeed(String feedId, String userId);

        void cancelFeedPraise(String feedId,String userId, String deviceId);

        /**
         * Page size and page number are passed as strings.
         */
        void loadPublishList(String userId,String pageSize, String page,String tab);

        void playVideo(String feedId);

        void likeComment(String feedId,String commentId);

        void chainLike(String feedId);

        void cancelCommentLike(String feedId,String commentId);

        void cancelChainLike(String feedId);


    }

    interface IPublishView {

        void showFeed(PublishBean moment);

        void setPresenter(IPublishPresenter presenter);

        void showLoading();

        void hideLoading();
    }
}
