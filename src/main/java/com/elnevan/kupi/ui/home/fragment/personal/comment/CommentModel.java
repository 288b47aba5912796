/*
 * Sends the personal comment list, delete, like and unlike requests asynchronously with Retrofit
 * through the apiService from BaseModel, and reports each outcome to an OnLoadListener, which may
 * be null. Only HTTP status and body checks happen here, and like and unlike also require code 1;
 * for the list and delete replies the code check is left to the caller. Failures that are reported
 * carry type 600.
 */
package com.elnevan.kupi.ui.home.fragment.personal.comment;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.CommentMsgBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentModel implements BaseModel{


    /**
     * pageSize and pageNum travel as strings, e.g. "20" and "0" for the first page; a success
     * passes the whole Bean, not just its CommentMsgBean.
     */
    public void getPersonalComments(String userId, String pageSize, String pageNum, final OnLoadListener listener) {
        Call<Bean<CommentMsgBean>> call = apiService.getPersonalCommment(userId, pageSize, pageNum);
        call.enqueue(new Callback<Bean<CommentMsgBean>>() {
            @Override
            public void onResponse(Call<Bean<CommentMsgBean>> call, Response<Bean<CommentMsgBean>> response) {
                // A non-2xx reply or an empty body reaches onLoadFailed with a null throwable.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<CommentMsgBean>> call, Throwable t) {
                if (listener != null) {
                    // 600 is the only type value this class passes to onLoadFailed.
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }

    /**
     * Unlike the other three calls, a non-2xx reply or an empty body calls neither listener method
     * here; only a network failure reaches onLoadFailed, and it keeps its throwable.
     */
    public void deleteComment(String objId, String reviewId, final OnLoadListener listener) {
        Call<Bean> call = apiService.deleteComment(objId, reviewId);
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful())
                    listener.onLoadSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null)
                    listener.onLoadFailed(t, 600);
            }
        });
    }

    /**
     * A reply whose code is not 1 is turned into onLoadFailed here, so the presenter's own code
     * check only ever sees code 1.
     */
    void likeComment(String objId, String reviewId, final OnLoadListener listener) {
        Call<Bean> call = apiService.likeComment(objId, reviewId);
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Like and unlike also require code 1; any other reply, and any network failure,
                // reaches onLoadFailed with a null throwable.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                } else {
                    if (listener != null)
                        listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null)
                    listener.onLoadFailed(null, 600);
            }
        });
    }

    /**
     * Same rules as likeComment, against the unlike endpoint: success needs a 2xx reply, a body
     * and code 1.
     */
    void cancelLikeComment(String objId, String reviewId, final OnLoadListener listener) {
        Call<Bean> call = apiService.likeCancelComment(objId, reviewId);
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                } else {
                    if (listener != null)
                        listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null)
                    listener.onLoadFailed(null, 600);
            }
        });
    }
}
