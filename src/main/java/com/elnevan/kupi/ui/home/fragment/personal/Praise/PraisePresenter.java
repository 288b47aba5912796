/*
 * Connects a praise-list view to a PraiseModel. The constructor stores the view, creates the model
 * and registers itself with the view through setPresenter. Only loadPraiseList reports back to the
 * view: it shows loading, asks the model for publish-and-praise data of the given type, hides
 * loading on either outcome, and passes the result on only on success. The like, cancel-like,
 * praise and comment-like methods forward to the model with listeners whose callbacks have empty
 * bodies, so the view hears nothing from them, and playVideo forwards with no listener at all.
 */
package com.elnevan.kupi.ui.home.fragment.personal.Praise;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class PraisePresenter implements PraiseContract.IPraisePresenter {
    private PraiseModel model;
    private PraiseContract.IPraiseView view;

    public PraisePresenter(PraiseContract.IPraiseView view){
        this.view=view;
        model=new PraiseModel();
        // Runs after the model is created, so a view that calls back into the presenter from
        // setPresenter already finds the model in place.
        this.view.setPresenter(this);

    }


    @Override
    public void playVideo(String feedId) {
        model.playVideo(feedId);
    }

    @Override
    public void likeComment(String feedId, String commentId) {
            model.likeComment(feedId, commentId, new OnLoadListener() {
                @Override
                public void onLoadSuccess(Bean bean_) {

                }

                @Override
                public void onLoadFailed(Throwable ex, int errorId) {

                }
            });
    }

    @Override
    public void cancelCommentLike(String feedId, String commentId) {
            model.cancelCommentLike(feedId, commentId, new OnLoadListener() {
                @Override
                public void onLoadSuccess(Bean bean_) {

                }

                @Override
                public void onLoadFailed(Throwable ex, int errorId) {

                }
            });
    }

    @Override
    public void likeFeed(String id) {
        model.likeFeed(id, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean_) {

            }

            @Override
            public void onLoadFailed(Throwable ex, int errorId) {

            }
        });
    }

    @Override
    public void cancelLike(String id) {

        model.cancelLike(id, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean_) {

            }

            @Override
            public void onLoadFailed(Throwable ex, int errorId) {

            }
        });
    }

    @Override
    public void loadPraiseList(String userId,String pageSize,String page,String type) {
        view.showLoading();
        model.loadPublishAndPraise(userId,pageSize,page, type, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean_) {
                // Hidden on both success and failure so the indicator never stays up after a
                // finished request.
                view.hideLoading();
                if (bean_ != null) {
                    int code = bean_.getCode();
                    // Code 1 is the only success code; any other code, or a null bean, ends with
                    // loading hidden and no data shown.
                    if (code == 1) {
                        // Assumes getData() holds a PublishBean for this request; any other type
                        // throws ClassCastException here.
                        PublishBean publishBean=(PublishBean) bean_.getData();

                        view.showPraiseData(publishBean);

                    }
                }
            }

            @Override
            public void onLoadFailed(Throwable ex, int errorId) {
                view.hideLoading();
            }
        });
    }

    @Override
    public void praiseFeed(String feedId, String userId) {
            model.praiseFeed(feedId, userId, new OnLoadListener() {
                @Override
                public void onLoadSuccess(Bean bean_) {
                }
                @Override
                public void onLoadFailed(Throwable ex, int errorId) {
                }
            });
    }

    @Override
    public void cancelFeedPraise(String feedId, String userId, String deviceId) {
            // The model method takes a deviceId on top of the ids that praiseFeed sends.
            model.cancelPraiseFeed(feedId, userId, deviceId, new OnLoadListener() {
                @Override
                public void onLoadSuccess(Bean bean_) {
                }
                @Override
                public void onLoadFailed(Throwable ex, int errorId) {
                }
            });
    }
}
