/*
 * Connects the publish list view to a PublishModel that this presenter creates itself, and
 * registers itself with the view at construction. Each user action is passed to the model along
 * with an OnLoadListener. Only loadPublishList and deleteFeed act on the results, through the
 * view's loading and feed hooks. loadPublishList brackets its request with showLoading and
 * hideLoading. deleteFeed only calls hideLoading, so any loading state it clears must already have
 * been started by the caller.
 */
package com.elnevan.kupi.ui.home.fragment.personal.publish;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class PublishPresenter implements PublishContract.IPublishPresenter {
    private PublishContract.IPublishView view;
    private PublishModel model;

    /**
     * The view must be non-null. setPresenter runs last, after the model exists, so a view that
     * calls straight back into the presenter finds it ready.
     */
    public PublishPresenter(PublishContract.IPublishView view) {
        this.view = view;
        this.model = new PublishModel();
        this.view.setPresenter(this);
    }

    @Override
    public void deleteFeed(String feedId) {
        model.deleteFeed(feedId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {
                // hideLoading runs only when the result is non-null with code 1; any other outcome
                // leaves the loading state as it was.
                if (result != null && result.getCode() == 1) {
                    view.hideLoading();
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int resId) {
            }
        });
    }

    @Override
    public void praiseFeed(String feedId, String userId) {
        model.praiseFeed(feedId, userId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {

            }

            @Override
            public void onLoadFailed(Throwable e, int resId) {

            }
        });
    }

    @Override
    public void cancelFeedPraise(String feedId, String userId, String deviceId) {
        model.cancelFeedPraise(feedId, userId, deviceId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {

            }

            @Override
            public void onLoadFailed(Throwable e, int resId) {

            }
        });
    }

    @Override
    public void loadPublishList(String userId, String pageSize, String page, String tab) {
        // Shown before the request starts so that the hideLoading in either callback always has a
        // matching show.
        view.showLoading();
        model.loadPublishList(userId, pageSize, page, tab, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {
                // Hidden before the code is checked, so the loading state also closes on a null
                // result or a code other than 1.
                view.hideLoading();

                if (result != null && result.getCode() == 1) {
                    // Code 1 marks success; the cast assumes the model stores a PublishBean as
                    // data and throws ClassCastException otherwise.
                    PublishBean updateList = (PublishBean) result.getData();
                    view.showFeed(updateList);
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int resId) {
                view.hideLoading();
            }
        });
    }

    @Override
    public void playVideo(String feedId) {
        // No listener is passed, so no outcome of this call reaches the presenter or the view.
        model.playVideo(feedId);
    }

    @Override
    public void likeComment(String feedId, String commentId) {
        model.likeComment(feedId, commentId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {

            }

            @Override
            public void onLoadFailed(Throwable e, int resId) {

            }
        });
    }

    @Override
    public void chainLike(String feedId) {
        model.chainLike(feedId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {

            }

            @Override
            public void onLoadFailed(Throwable e, int resId) {

            }
        });
    }

    @Override
    public void cancelCommentLike(String feedId, String commentId) {
        model.cancelCommentLike(feedId, commentId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {

            }

            @Override
            public void onLoadFailed(Throwable e, int resId) {

            }
        });
    }


    @Override
    public void cancelChainLike(String feedId) {
        model.cancelChainLike(feedId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {

            }

            @Override
            public void onLoadFailed(Throwable e, int resId) {

            }
        });
    }

}
