/*
 * Sends the network requests behind the collection page through apiService, each enqueued
 * asynchronously. Feed praise, praise cancel and the page request treat a 2xx status with a body
 * as success. The two comment-like requests also need a body code of 1. Every other outcome
 * reaches onLoadFailed with code 600, while the play report and the chain like discard their
 * replies.
 */
package com.elnevan.kupi.ui.personal.center.collection;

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

public class CollectionModel implements BaseModel{
    /**
     * Reports a video play under the logged-in user's id, or under the device id when no user info
     * is stored. Both callbacks ignore the reply.
     */
    public void playVideo(String videoId) {
        String uid = GlobalParams.deviceId;
        if (Preferences.getUserInfo() != null) {
            uid = Preferences.getUserId();
        }
        apiService
                .playVideo(videoId, uid)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {

                    }

                    @Override
                    public void onFailure(Call<Bean> call, Throwable t) {

                    }
                });

    }
    /**
     * Sends the chain like request for the given id. Both callbacks are empty, so the outcome is
     * not reported.
     */
    public void chainLike(String chainId,final OnLoadListener listener) {
        apiService
                .chainsLike(chainId)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {

                    }

                    @Override
                    public void onFailure(Call<Bean> call, Throwable t) {

                    }
                });
    }
    /**
     * An empty or "0" user id counts as logged out and is replaced by the device id. A guest like
     * therefore sends the device id as both arguments.
     */
    public void praiseFeed(String feedId, String userId,final OnLoadListener listener) {
        if (StringUtils.isEmpty(userId) || "0".equals(userId)) {
            userId = GlobalParams.deviceId;
        }
        apiService.praiseFeed(feedId, GlobalParams.deviceId, userId)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        // On a non-2xx status or an empty body the listener gets onLoadFailed with
                        // a null throwable and code 600.
                        if (listener != null && response.body() != null && response.isSuccessful()) {
                            listener.onLoadSuccess(response.body());
                        } else if (listener != null) {
                            listener.onLoadFailed(null, 600);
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
     * Passes its three values through unchanged; the presenter fills the third with the device id.
     */
    public void cancelFeedPraise(String feedid, String userId, String type,final OnLoadListener listener) {
        apiService
                .cancelFeedPraise(feedid, userId, type)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        if (listener != null && response.body() != null && response.isSuccessful()) {
                            listener.onLoadSuccess(response.body());
                        } else if (listener != null) {
                            listener.onLoadFailed(null, 600);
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
     * Requests one page of a user's items, with size, page and type sent as strings, for example
     * "20", "0" and "3" from the fragment. The listener gets the whole Bean, and the presenter
     * checks its code.
     */
    public void loadPublishAndPraise(String uId, String size, String page, String type, final OnLoadListener listener) {
        apiService.getPublishAndPraise(uId, size, page, type)
                .enqueue(new Callback<Bean<PublishBean>>() {
                    @Override
                    public void onResponse(Call<Bean<PublishBean>> call, Response<Bean<PublishBean>> response) {
                        // A non-2xx reply or an empty body calls onLoadFailed with a null
                        // throwable, so a caller that hides a loading view in both callbacks hides
                        // that view.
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
    void likeComment(String feedId, String commentId,final OnLoadListener listener) {
        apiService.likeComment(feedId, commentId)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        // Success here also requires a body code of 1. Any other reply reaches
                        // onLoadFailed with a null throwable and code 600, the same as a network
                        // failure.
                        if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                            listener.onLoadSuccess(response.body());
                        } else {
                            if (listener != null) {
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

    /**
     * Removes a comment like with the same code-1 success rule as likeComment. Here a network
     * failure passes its Throwable on to onLoadFailed.
     */
    void cancelLikeComment(String feedId, String commentId,final OnLoadListener listener) {
        apiService.likeCancelComment(feedId, commentId)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                            listener.onLoadSuccess(response.body());
                        } else {
                            if (listener != null) {
                                listener.onLoadFailed(null, 600);
                            }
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
}
