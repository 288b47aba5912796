/*
 * Connects the collection view to CollectionModel, forwarding each view request to one model call
 * with its own listener. The constructor stores the view, makes its own model and registers itself
 * through view.setPresenter, so a view gets a working presenter just by constructing one. Only the
 * page request reports back, toggling the loading view and passing code-1 data to showPublish; the
 * like, praise and play calls ignore their results.
 */
package com.elnevan.kupi.ui.personal.center.collection;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class CollectionPresenter implements CollectionContract.ICollectionPresenter{
    private CollectionModel model;
    private CollectionContract.ICollectionView view;
    /**
     * setPresenter runs last, so the view's presenter field is set as soon as this constructor
     * returns; the fragment's loadData relies on that.
     */
    public CollectionPresenter(CollectionContract.ICollectionView view){
        this.view=view;
        model=new CollectionModel();
        view.setPresenter(this);
    }
    @Override
    public void reportVideoPlay(String videoId) {
        model.playVideo(videoId);
    }
    /**
     * Both outcomes are ignored, so the view is not told whether the praise succeeded.
     */
    @Override
    public void praiseFeed(String feedId, String userId) {
        model.praiseFeed(feedId, userId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {
            }

            @Override
            public void onLoadFailed(Throwable e, int errorCode) {

            }
        });
    }
    @Override
    public void cancelFeedPraise(String feedId, String userId, String deviceId) {
        model.cancelFeedPraise(feedId,userId,deviceId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {
            }

            @Override
            public void onLoadFailed(Throwable e, int errorCode) {

            }
        });
    }

    /**
     * Shows the loading view, then hides it on either outcome. Only a reply with code 1 reaches
     * showPublish, with its data cast to PublishBean; any other code just hides the loading view
     * and leaves the list unchanged.
     */
    @Override
    public void getPublishAndCollect(String userId, String pageSize, String page, String type) {
        view.showLoading();
        model.loadPublishAndPraise(userId, pageSize, page, type, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {
                view.hideLoading();
                if (t != null) {
                    if (t.getCode() == 1) {
                        view.showPublish((PublishBean) t.getData());
                    }
                }
            }

            @Override
            public void onLoadFailed(Throwable throwable, int code) {
                view.hideLoading();
            }
        });
    }


    /**
     * Takes a feed id and passes it to the model as the chain id; the outcome is not reported
     * back.
     */
    @Override
    public void likeChain(String feedId) {
        model.chainLike(feedId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {

            }

            @Override
            public void onLoadFailed(Throwable e, int errorCode) {
            }
        });
    }

    @Override
    public void likeComment(String feedId, String commentId) {
        model.likeComment(feedId, commentId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {

            }

            @Override
            public void onLoadFailed(Throwable e, int errorCode) {
            }
        });
    }

    /**
     * Forwards an unlike for one comment of a feed; as with likeComment, the view hears nothing
     * about the result.
     */
    @Override
    public void cancelCommentLike(String feedId, String commentId) {
        model.cancelLikeComment(feedId, commentId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {

            }

            @Override
            public void onLoadFailed(Throwable e, int errorCode) {

            }
        });
    }
}
