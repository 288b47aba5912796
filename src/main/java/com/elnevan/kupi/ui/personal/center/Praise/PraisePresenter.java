/*
 * Connects an IPraiseView to a PraiseModel, turning each presenter call into one model request
 * with an OnLoadListener created for that call. The constructor registers itself with the view
 * through setPresenter, so the view holds this presenter from construction on. Only
 * getPublishAndPraise changes the view: it shows loading, hides it when the model reports either
 * outcome, and shows the publish data when the code is 1.
 */
package com.elnevan.kupi.ui.personal.center.Praise;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class PraisePresenter implements PraiseContract.IPraisePresenter {

    private PraiseContract.IPraiseView view;
    /**
     * Set once in the constructor, so every request from this presenter goes through the same
     * field-less model.
     */
    private PraiseModel model;

    public PraisePresenter(PraiseContract.IPraiseView view) {
        this.view = view;
        model = new PraiseModel();
        // Runs after both fields are set, so a view that calls back into the presenter from
        // setPresenter finds the model ready.
        this.view.setPresenter(this);
    }

    @Override
    public void playVideo(String vHash) {
        model.playVideo(vHash);
    }

    @Override
    public void praiseFeed(String feedId, String userId) {
        // An empty or "0" userId is allowed here because the model substitutes the device id.
        model.praiseFeed(feedId, userId,new OnLoadListener(){
            @Override
            public void onLoadSuccess(Bean bean) {
                if (bean != null) {
                    bean.getCode();
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {

            }
        });
    }

    @Override
    public void cancelFeedPraise(String feedId, String userId, String publishId) {
        model.cancelFeedPraise(feedId, userId,publishId,new OnLoadListener(){
            @Override
            public void onLoadSuccess(Bean bean) {
                if (bean != null) {
                    bean.getCode();
                }

            }

            @Override
            public void onLoadFailed(Throwable e, int code) {

            }
        });
    }

    @Override
    public void getPublishAndPraise(String id, String userId, String chains, String vHash) {
        // Loading is shown before the request starts, but the model calls the listener only for a
        // 2xx response with a body or for a transport failure, and only then does hideLoading run.
        view.showLoading();
        model.getPublishAndPraise(id, userId, chains, vHash,new OnLoadListener(){
            @Override
            public void onLoadSuccess(Bean bean) {
                view.hideLoading();
                // A code other than 1 hides loading and shows nothing; the cast holds because the
                // model's response type for this call is Bean<PublishBean>.
                if (bean != null && bean.getCode() == 1) {
                    view.showPublish((PublishBean)bean.getData());
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.hideLoading();
            }
        });
    }

    @Override
    public void likeChains(String chains) {
        model.likeChains(chains,new OnLoadListener(){
            @Override
            public void onLoadSuccess(Bean bean) {

            }

            @Override
            public void onLoadFailed(Throwable e, int code) {

            }
        });
    }

    @Override
    public void likeComment(String commentId, String id) {
        model.likeComment(commentId,id,new OnLoadListener(){
            @Override
            public void onLoadSuccess(Bean bean) {
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
            }
        });
    }

    @Override
    public void likeCancelComment(String commentId, String id) {
        model.likeCancelComment(commentId,id,new OnLoadListener(){
            @Override
            public void onLoadSuccess(Bean bean) {

            }

            @Override
            public void onLoadFailed(Throwable e, int code) {

            }
        });
    }

}
