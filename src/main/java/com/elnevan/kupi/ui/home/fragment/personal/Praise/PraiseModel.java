/*
 * Wraps the feed-like, praise, comment-like, play-count and list endpoints of apiService as
 * asynchronous Retrofit calls; each method enqueues one request and returns at once. The praise,
 * list and comment-like methods report to an optional OnLoadListener, passing the response body on
 * success and code 600 on failure, and skip the callback when the listener is null. praiseFeed and
 * playVideo fall back to the global device id when no usable user id is available.
 */
package com.elnevan.kupi.ui.home.fragment.personal.Praise;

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

public class PraiseModel implements BaseModel {
    /**
     * 点赞接口
     */
    public void likeFeed(final String chainsId, final OnLoadListener<Bean> listener) {
        apiService.chainsLike(chainsId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }


    /**
     * 取消点赞接口
     */
    public void cancelLike(final String chainsId, final OnLoadListener<Bean> listener) {
        apiService.chainsLikecancel(chainsId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }

    /**
     * 播放视频量（上报）
     */
    public void playVideo(String feedId) {
        // Starts as the device id and is replaced by the stored user id whenever user info exists.
        String userId = GlobalParams.deviceId;
        if (Preferences.getUserInfo() != null) {
            userId = Preferences.getUserId();
        }
        apiService.playVideo(feedId, userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }

    /**
     * 喜欢动态
     */
    public void praiseFeed(String feedId, String userId,
                           final OnLoadListener<Bean> listener) {
        // An empty or "0" userId is sent as the guest id.
        apiService.praiseFeed(feedId, GlobalParams.deviceId,
                (StringUtils.isEmpty(userId) || "0".equals(userId)) ? GlobalParams.deviceId : userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
                    // Only a successful response with a body is reported; an HTTP error or an
                    // empty body produces no callback.
                    if (response.body() != null && response.isSuccessful()) {
                        listener.onLoadSuccess(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    // Network and conversion failures pass the throwable along with code 600.
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }

    /**
     * 取消喜欢动态
     */
    public void cancelPraiseFeed(String feedId, String userId, String deviceId,
                                 final OnLoadListener<Bean> listener) {
        // userId and deviceId are passed through unchanged, with no guest fallback.
        apiService.cancelFeedPraise(feedId, userId, deviceId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
                    // Same rule as praiseFeed: an HTTP error or an empty body produces no
                    // callback.
                    if (response.body() != null && response.isSuccessful()) {
                        listener.onLoadSuccess(response.body());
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

    /**
     * 加载点赞数据
     */
    public void loadPublishAndPraise(String userId, String pageSize, String page, String type,
                                     final OnLoadListener<Bean<PublishBean>> listener) {
        // A non-2xx response or an empty body reaches onLoadFailed with a null throwable.
        apiService.getPublishAndPraise(userId, pageSize, page, type).enqueue(new Callback<Bean<PublishBean>>() {
            @Override
            public void onResponse(Call<Bean<PublishBean>> call, Response<Bean<PublishBean>> response) {
                if (listener != null) {
                    if (response.body() != null && response.isSuccessful()) {
                        listener.onLoadSuccess(response.body());
                    } else {
                        listener.onLoadFailed(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<PublishBean>> call, Throwable t) {
                if (listener != null) {
                    // Here the throwable from Retrofit is forwarded, unlike the comment-like
                    // methods below.
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }

    /**
     * 喜欢动态的评论
     */
    void likeComment(String feedId, String commentId, final OnLoadListener<Bean> listener) {
        // Package-private, so only callers in this package can use it.
        apiService.likeComment(feedId, commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
                    // Success needs a 2xx status, a body and a body code of 1; anything else, e.g.
                    // code 0, is reported as a failure with a null throwable.
                    if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                        listener.onLoadSuccess(response.body());
                    } else {
                        listener.onLoadFailed(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    // The throwable is dropped, so callers see null for network failures too.
                    listener.onLoadFailed(null, 600);
                }
            }
        });
    }

    /**
     * 取消喜欢动态的评论
     */
    void cancelCommentLike(String feedId, String commentId, final OnLoadListener<Bean> listener) {
        apiService.likeCancelComment(feedId, commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
                    // Same rule as likeComment: the body code must be 1, or the failure callback
                    // runs with a null throwable.
                    if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                        listener.onLoadSuccess(response.body());
                    } else {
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
