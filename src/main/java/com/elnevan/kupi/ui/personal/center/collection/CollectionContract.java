/*
 * Defines the contract between a collection screen and its presenter: the presenter reports plays,
 * handles feed praise and comment likes, and loads paged published items, with paging values
 * passed as strings, while the view receives its presenter and shows loading and publish results.
 */
package com.elnevan.kupi.ui.personal.center.collection;

import com.elnevan.kupi.bean.PublishBean;

public interface CollectionContract {

    interface ICollectionPresenter{

         void reportVideoPlay(String videoId);

         void praiseFeed(String feedId, String userId);

         void cancelFeedPraise(String feedId, String userId, String deviceId);

         void getPublishAndCollect(String userId, String pageSize, String page, String type);

         void likeChain(String feedId);

         void likeComment(String feedId, String commentId);

         void cancelCommentLike(String feedId, String commentId);
     }

    interface ICollectionView{

         void setPresenter(ICollectionPresenter presenter);

         void showLoading();

         void hideLoading();

         void showPublish(PublishBean bean);
     }
}
