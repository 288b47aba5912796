/*
 * Sends the network requests behind video plays, chain likes, feed praise and comment likes, each
 * built from the apiService that BaseModel supplies and enqueued with a Retrofit Callback. Where a
 * listener is used, a successful response with a non-null body goes to onLoadSuccess and a
 * transport failure goes to onLoadFailed with code 600. The two comment-like calls also treat an
 * unsuccessful status, an empty body or a getCode() other than 1 as failure, and pass a null
 * Throwable. The class declares no fields, so calls share no state and need no order.
 */
package com.elnevan.kupi.ui.personal.center.Praise;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Thin wrapper over apiService. Every request is enqueued asynchronously, so results arrive through
 * the listener only after the calling method has returned.
 */
public class PraiseModel implements BaseModel {

    /**
     * The account id is the logged-in user's id when Preferences holds user info, otherwise
     * GlobalParams.deviceId; neither callback does anything, so the caller learns nothing of the
     * outcome.
     */
    public void playVideo(String vHash){
        String accountId = GlobalParams.deviceId;
        if (Preferences.getUserInfo() != null) {
            accountId = Preferences.getUserId();
        }
        apiService.playVideo(vHash,accountId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }

    public void likeChains(String chains, final OnLoadListener listener) {
        apiService.chainsLike(chains).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }

    /**
     * GlobalParams.deviceId is always the second argument and also the third unless userId has
     * content other than "0": userId "0" sends deviceId twice, while "42" sends deviceId then
     * "42".
     */
    public void praiseFeed(String id, String userId, final OnLoadListener listener) {
        // an empty or "0" user id falls back to the default user id
        apiService.praiseFeed(id, GlobalParams.deviceId, StringUtils.isEmpty(userId) || "0".equals(userId) ? GlobalParams.deviceId : userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // A non-2xx status or a null body calls no listener method at all, and the body's
                // code is not checked, so a server code other than 1 still reaches onLoadSuccess.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    // Every failure reports the same 600, so only the Throwable tells one cause
                    // from another.
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }

    /**
     * Unlike praiseFeed, userId is sent exactly as given, with no device-id fallback; the
     * callbacks follow the same rules as praiseFeed.
     */
    public void cancelFeedPraise(String id, String userId, String publishId, final OnLoadListener listener) {
        apiService.cancelFeedPraise(id, userId, publishId).enqueue(new Callback<Bean>() {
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
     * The response is typed Bean<PublishBean> but reaches onLoadSuccess as a plain Bean, so a
     * receiver casts getData() back to PublishBean, as PraisePresenter does.
     */
    public void getPublishAndPraise(String id, String userId, String chains, String vHash, final OnLoadListener listener) {
        apiService.getPublishAndPraise(id, userId, chains, vHash).enqueue(new Callback<Bean<PublishBean>>() {
            @Override
            public void onResponse(Call<Bean<PublishBean>> call, Response<Bean<PublishBean>> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean<PublishBean>> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }

    /**
     * Package-private, like likeCancelComment, so only classes in this package, such as
     * PraisePresenter, can call it.
     */
    void likeComment(String commentId, String id, final OnLoadListener listener) {
        apiService.likeComment(commentId, id).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Success needs a listener, a 2xx status, a non-null body and getCode() == 1; for
                // example, a 200 response with code 0 goes to onLoadFailed(null, 600).
                if(listener!=null && response.body()!=null && response.isSuccessful() && response.body().getCode() == 1){
                    listener.onLoadSuccess(response.body());
                }else {
                    if(listener!=null){
                        listener.onLoadFailed(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    // The Throwable is dropped, so the listener cannot tell a network error from a
                    // rejected like: both arrive as (null, 600).
                    listener.onLoadFailed(null, 600);
                }
            }
        });
    }

    /**
     * Same success test and the same (null, 600) failure report as likeComment, sent to the cancel
     * endpoint.
     */
    void likeCancelComment(String commentId,String id,final OnLoadListener listener) {
        apiService.likeCancelComment(commentId,id).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if(listener!=null && response.body()!=null && response.isSuccessful() && response.body().getCode() == 1){
                    listener.onLoadSuccess(response.body());
                }else {
                    if(listener!=null){
                        listener.onLoadFailed(null, 600);
                    }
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
