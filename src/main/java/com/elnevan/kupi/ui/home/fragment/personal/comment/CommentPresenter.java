/*
 * Connects the comment view to CommentModel. The constructor builds the model and hands itself to
 * the view through setPresenter, so creating it is how the view gets its presenter. loadComments
 * wraps the request in showLoading and hideLoading, passing the data on code 1 and null on
 * failure. Delete and like tell the view only on code 1; their failures, and every unlike result,
 * are dropped.
 */
package com.elnevan.kupi.ui.home.fragment.personal.comment;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.CommentMsgBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class CommentPresenter implements CommentContract.ICommentPresenter{
    private CommentModel model;
    CommentContract.ICommentView view;
    public CommentPresenter(CommentContract.ICommentView view){
        this.view = view;
        model = new CommentModel();
        this.view.setPresenter(this);
    }

    @Override
    public void loadComments(String userId, String pageSize, String pageNum) {
        view.showLoading();
        model.getPersonalComments(userId, pageSize, pageNum, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean tBean) {
                view.hideLoading();
                // A success with a code other than 1 hides loading but does not call
                // onCommentsLoaded, so the view's page stays where onLoadMore left it.
                if(tBean != null && tBean.getCode() == 1)
                    view.onCommentsLoaded((CommentMsgBean) tBean.getData());
            }

            @Override
            public void onLoadFailed(Throwable error, int type) {
                view.hideLoading();
                // Null tells the view to step its page index back.
                view.onCommentsLoaded(null);
            }
        });
    }

    @Override
    public void deleteComment(String objId, String reviewId) {
        model.deleteComment(objId, reviewId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean tBean) {
                if(tBean != null && tBean.getCode() == 1){
                    view.onDeleteSuccess();
                }
            }

            @Override
            public void onLoadFailed(Throwable error, int type) {

            }
        });
    }

    @Override
    public void likeComment(String objId, String reviewId) {
        model.likeComment(objId, reviewId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean tBean) {
                if(tBean != null && tBean.getCode() == 1){
                    view.onLikeSuccess();
                }
            }

            @Override
            public void onLoadFailed(Throwable error, int type) {

            }
        });
    }

    @Override
    public void cancelLikeComment(String objId, String reviewId) {
        model.cancelLikeComment(objId, reviewId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean tBean) {
                if(tBean != null && tBean.getCode() == 1){
                }
            }

            @Override
            public void onLoadFailed(Throwable error, int type) {

            }
        });;
    }

}
