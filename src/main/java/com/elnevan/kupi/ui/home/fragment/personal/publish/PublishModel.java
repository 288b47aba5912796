/*
 * Sends the publish tab's network requests through the inherited apiService and reports results to
 * an OnLoadListener. Each method builds one Retrofit call and enqueues it, so it returns at once
 * and the listener runs later from Retrofit's callback. The reporting methods differ in what
 * counts as success: all need a non-null body and a 2xx status, and the comment like calls also
 * need a body code of 1. Every reported failure carries the code 600.
 */
package com.elnevan.kupi.ui.home.fragment.personal.publish;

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
 * PublishModel
 */

public class PublishModel implements BaseModel {

    public void playVideo(String videoId) {
        String userId;
        // Without stored user info the device id identifies the viewer, otherwise the user id; the
        // response is not acted on.
        if (Preferences.getUserInfo() == null) {
            userId = GlobalParams.deviceId;
        } else {
            userId = Preferences.getUserId();
        }

        apiService.playVideo(videoId,userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }

    public void deleteFeed(String id, final OnLoadListener listener){
        Call<Bean> call = apiService.deleteFeed(id);
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // A non-2xx status or a null body reaches neither listener method, so the caller
                // hears only of success or a transport failure.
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

    public void praiseFeed(String feedId, String uid, final OnLoadListener listener) {
        // An empty uid or "0" means no signed-in user, so the device id is used instead; the
        // device id is also sent as its own parameter.
        if (StringUtils.isEmpty(uid) || "0".equals(uid)) {
            uid = GlobalParams.deviceId;
        }

        Call<Bean> call = apiService.praiseFeed(feedId, GlobalParams.deviceId, uid);
        call.enqueue(new Callback<Bean>() {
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

    public void cancelFeedPraise(String feedId, String uid, String deviceId, final OnLoadListener listener) {
        Call<Bean> call = apiService.cancelFeedPraise(feedId, uid, deviceId);
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // As in deleteFeed, a non-2xx status or a null body reaches neither listener
                // method.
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
     * Arguments are strings as the api takes them, e.g. pageSize "20" and page "0" from the
     * fragment.
     */
    public void loadPublishList(String touid, String pageSize, String page, String tab, final OnLoadListener listener) {
        Call<Bean<PublishBean>> call = apiService.getPublishAndPraise(touid, pageSize, page, tab);
        call.enqueue(new Callback<Bean<PublishBean>>() {
            @Override
            public void onResponse(Call<Bean<PublishBean>> call, Response<Bean<PublishBean>> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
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

    public void chainLike(String feedId,OnLoadListener onLoadListener) {
        apiService.chainsLike(feedId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });

    }

    /**
     * Success also requires a body code of 1. Any other outcome, including a transport failure,
     * calls onLoadFailed with a null throwable and 600.
     */
    void likeComment(String feedId,String commentId,final OnLoadListener listener){
        Call<Bean> call = apiService.likeComment(feedId,commentId);
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                    return;
                }
                if (listener != null) {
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

    public void cancelChainLike(String feedId,OnLoadListener onLoadListener) {
        apiService.chainsLikecancel(feedId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
    }

    /**
     * As with likeComment: only a body code of 1 counts as success. Every other outcome calls
     * onLoadFailed with a null throwable and 600.
     */
    void cancelCommentLike(String feedId, String commentId, final OnLoadListener listener){
        Call<Bean> call = apiService.likeCancelComment(feedId,commentId);
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                    return;
                }
                if (listener != null) {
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
