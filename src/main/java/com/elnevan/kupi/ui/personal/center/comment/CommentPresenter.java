/*
 * Connects a comment view to CommentModel: each view action becomes one model request, and the
 * listener maps a code-1 reply onto a view callback. Failures produce no view call, except that
 * the list load always closes its loading indicator.
 */
package com.elnevan.kupi.ui.personal.center.comment;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.CommentMsgBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class CommentPresenter implements CommentContract.ICommentPresenter {
    private CommentModel model;
    CommentContract.ICommentView view;

    /**
     * Constructing the presenter registers it with the view through setPresenter, so the view has
     * a presenter only after this constructor runs. The model is created here and used only by
     * this presenter.
     */
    public CommentPresenter(CommentContract.ICommentView view) {
        this.view = view;
        this.model = new CommentModel();
        this.view.setPresenter(this);
    }

    @Override
    public void loadComments(String userId , String page, String pageSize) {
        // showLoading is matched by hideLoading in both listener branches, so the indicator closes
        // whether the request succeeds or fails.
        view.showLoading();
        model.getPersonalComment(userId, page, pageSize, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {
                view.hideLoading();
                // The model passes on any non-empty 2xx body, so the code check happens here. A
                // body with another code hides the indicator but leaves the shown comments
                // unchanged.
                if (result != null && result.getCode() == 1) {
                    view.showComments((CommentMsgBean) result.getData());
                }
            }

            @Override
            public void onLoadFailed(Throwable t, int code) {
                view.hideLoading();
            }
        });
    }

    @Override
    public void deleteComment(String userId, String commentId) {
        model.deleteComment(userId, commentId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {
                // deleteComment in the model does not check the code, so only code 1 tells the
                // view the comment is gone.
                if (result != null && result.getCode() == 1) {
                    view.onCommentDeleted();
                }
            }

            @Override
            public void onLoadFailed(Throwable t, int code) {

            }
        });
    }

    @Override
    public void likeComment(String userId, String commentId) {
        model.likeComment(userId, commentId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {
                if(result!=null){
                    int code = result.getCode();

                }
            }

            @Override
            public void onLoadFailed(Throwable t, int code) {
                
            }
        });
    }

    @Override
    public void cancelLikeComment(String userId, String commentId) {
        model.cancelLikeComment(userId, commentId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean result) {
                // The model calls onLoadSuccess only for code 1, so this check repeats its
                // condition.
                if (result != null && result.getCode() == 1) {
                    view.onCancelLikeSuccess();
                }
            }

            @Override
            public void onLoadFailed(Throwable t, int code) {

            }
        });
    }
}
