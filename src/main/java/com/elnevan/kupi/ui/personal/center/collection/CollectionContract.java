package com.elnevan.kupi.ui.personal.center.collection;

import com.elnevan.kupi.bean.PublishBean;

/**
 * Links the collection presenter and view. The view receives its presenter through setPresenter.
 */
public interface CollectionContract {

    interface ICollectionPresenter{

         void loadCollections(String userId);

         void collectFeed(String id, String userId);

         void cancelCollect(String id, String userId, String publishId);

         void getPublishAndCollect(String id, String userId, String chains, String vHash);

         void loadCollection(String id);

         void collectComment(String conmmentId, String aid);

         void cancelCollectComment(String conmmentId, String aid);
     }

    interface ICollectionView{

         void setPresenter(ICollectionPresenter presenter);

         void showLoading();

         void hideLoading();

         void showPublish(PublishBean bean);
     }
}
