/*
 * Sends comment requests through Retrofit's enqueue and passes each answer to the attached
 * ICommentView. loadCommentDetail wraps its request in showLoading and hideLoading and hands over
 * the loaded data. The other actions share ActionCallback, which treats code 1 as success and
 * sends other answers or failures to onFeedbackText or onNetworkError. Report and follow actions
 * override its onDone hook to tell the view, while likes and deletes keep the empty hook, so their
 * success reaches the view as nothing.
 */
package com.elnevan.kupi.ui.comment;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.CommentDetailBean;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.ui.base.BasePresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads a comment with its replies, and likes, deletes and reports comments and follows their
 * authors. Answers reach the view only while it is attached.
 */
public class CommentPresenter extends BasePresenter<CommentContract.ICommentView> {

    /**
     * One ApiService, taken from ServiceGenerator when the presenter is built, serves every
     * request.
     */
    private ApiService apiService = ServiceGenerator.getApiService();

    public void loadCommentDetail(String feedId, String commentId) {
        if (view != null) {
            view.showLoading();
        }
        apiService.getCommentDetail(feedId, commentId).enqueue(new Callback<Bean<CommentDetailBean>>() {
            @Override
            public void onResponse(Call<Bean<CommentDetailBean>> call, Response<Bean<CommentDetailBean>> response) {
                // A view detached while the request ran gets nothing, not even hideLoading.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                Bean<CommentDetailBean> bean = response.body();
                // Success needs a body with code 1; a null body, which Retrofit gives for a
                // non-2xx status, or another code sends the server's message, or null, to
                // onFeedbackText.
                if (bean != null && bean.getCode() == 1) {
                    view.onCommentDetailLoaded(bean.getData());
                } else {
                    view.onFeedbackText(bean == null ? null : bean.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Bean<CommentDetailBean>> call, Throwable t) {
                // onFailure means no usable answer arrived at all (no connection, or a body that
                // could not be read), so loading ends and a network error is shown.
                if (view != null) {
                    view.hideLoading();
                    view.onNetworkError();
                }
            }
        });
    }

    /**
     * The plain ActionCallback runs the empty onDone on success, so the view learns only of
     * failures; the same holds for unliking and deleting.
     */
    public void praiseComment(String feedId, String commentId) {
        apiService.likeComment(feedId, commentId).enqueue(new ActionCallback());
    }

    public void cancelPraiseComment(String feedId, String commentId) {
        apiService.likeCancelComment(feedId, commentId).enqueue(new ActionCallback());
    }

    public void deleteComment(String feedId, String commentId) {
        apiService.deleteComment(feedId, commentId).enqueue(new ActionCallback());
    }

    public void reportComment(String feedId, String commentId) {
        apiService.reportComment(feedId, commentId).enqueue(new ActionCallback() {
            @Override
            void onDone() {
                // No null check is needed here: onResponse returns before onDone whenever the view
                // is detached.
                view.onReportSuccess();
            }
        });
    }

    public void followUser(String userId) {
        apiService.attention(userId).enqueue(new ActionCallback() {
            @Override
            void onDone() {
                view.onFollowSuccess();
            }
        });
    }

    public void cancelFollowUser(String userId) {
        apiService.cancelAttention(userId).enqueue(new ActionCallback() {
            @Override
            void onDone() {
                view.onCancelFollowSuccess();
            }
        });
    }

    /**
     * An action whose answer carries no data: code 1 runs onDone, another code hands the server's
     * message to the view, a failed request reports a network error.
     */
    private class ActionCallback implements Callback<Bean> {

        /**
         * Hook for code 1; empty here, overridden by the actions whose success the view must hear
         * of.
         */
        void onDone() {
        }

        @Override
        public void onResponse(Call<Bean> call, Response<Bean> response) {
            if (view == null) {
                return;
            }
            Bean bean = response.body();
            if (bean != null && bean.getCode() == 1) {
                onDone();
            } else {
                view.onFeedbackText(bean == null ? null : bean.getMessage());
            }
        }

        @Override
        public void onFailure(Call<Bean> call, Throwable t) {
            if (view != null) {
                view.onNetworkError();
            }
        }
    }
}
