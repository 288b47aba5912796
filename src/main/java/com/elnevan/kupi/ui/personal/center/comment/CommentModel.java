/*
 * Wraps the personal-comment endpoints in asynchronous Retrofit calls and turns each outcome into
 * an OnLoadListener callback. Every method enqueues one request through the apiService that
 * BaseModel provides and returns at once. The result arrives later, either through onLoadSuccess
 * with the whole Bean or through onLoadFailed with code 600. The methods differ in what counts as
 * success: the comment list and deletion accept any non-empty 2xx body, while like and cancel-like
 * also demand code 1. A null listener turns any call into a request whose outcome nobody hears.
 */
package com.elnevan.kupi.ui.personal.center.comment;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.CommentMsgBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentModel implements BaseModel {
    /**
     * Requests one page of a user's comments. page and pageSize are passed through as given, so
     * any paging arithmetic belongs to the caller.
     */
    public void getPersonalComment(String userId ,String page, String pageSize,final OnLoadListener listener){
        apiService.getPersonalCommment(userId,page,pageSize).enqueue(new Callback<Bean<CommentMsgBean>>() {
            @Override
            public void onResponse(Call<Bean<CommentMsgBean>> call, Response<Bean<CommentMsgBean>> response) {
                // A non-2xx status or an empty body goes to onLoadFailed with a null throwable. The
                // caller, not this class, checks the code.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<CommentMsgBean>> call, Throwable t) {
                if (listener != null) {
                    // Transport failures, such as no connection or a timeout, keep their throwable
                    // here, unlike the like methods below.
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }
    /**
     * Deletes one comment. An empty body or a non-2xx status produces no callback at all, so the
     * listener hears only about a usable body or a transport failure.
     */
    public void deleteComment(String userId, String commentId,final OnLoadListener listener){
        apiService.deleteComment(userId,commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }
    /**
     * Package-private, like cancelLikeComment, so only classes in this package such as
     * CommentPresenter can call it.
     */
    void likeComment(String userId,String commentId,final OnLoadListener listener){
        apiService.likeComment(userId,commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Like and cancel-like also require code 1. Any other outcome goes to onLoadFailed
                // with a null throwable, so the cause is not passed on.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    // The throwable is dropped here too, so onLoadFailed always receives null from
                    // this method.
                    listener.onLoadFailed(null, 600);

                }
            }
        });
    }
    /**
     * Mirrors likeComment against the cancel-like endpoint, with the same code-1 test and a null
     * throwable with code 600 on both failure paths.
     */
    void cancelLikeComment(String userId , String commentId , final OnLoadListener listener){
        apiService.likeCancelComment(userId,commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(null, 600);

                }
            }
        });
    }

}
