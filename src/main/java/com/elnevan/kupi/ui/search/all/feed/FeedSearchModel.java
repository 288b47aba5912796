/*
 * Issues the feed search screen's network requests through the apiService constant inherited from
 * BaseModel, and each method enqueues an asynchronous Retrofit call. The methods that report back
 * turn replies into OnLoadListener callbacks, checking first for a null listener. Success needs a
 * non-null body and a successful HTTP status, and the search, cancel-praise and comment-like calls
 * also need a body code of 1. Failures are reported with the fixed code 600. The class keeps no
 * state between calls, so they can be made in any order.
 */
package com.elnevan.kupi.ui.search.all.feed;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.SearchFeedBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedSearchModel implements BaseModel {
    /**
     * A reply with no body or a failed HTTP status calls neither listener method, so only
     * transport failures reach onLoadFailed.
     */
    public void playVideo(String f_id, final OnLoadListener listener) {
        // Logged-in users send their user id; otherwise the device id takes that argument.
        apiService.playVideo(f_id, Preferences.isLogin() ? Preferences.getUserId() : GlobalParams.deviceId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
                    // The body code is not checked here, so a reply with any code counts as
                    // success.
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
     * The device id is always sent as the second argument; e.g. userId "0" sends the device id in
     * both slots, while "42" sends the device id and then "42".
     */
    public void praiseFeed(String fId, String userId, final OnLoadListener listener) {
        // an empty or "0" user id falls back to the default one
        apiService.praiseFeed(fId, GlobalParams.deviceId, StringUtils.isEmpty(userId) || "0".equals(userId) ? GlobalParams.deviceId : userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
                    // As in playVideo, any body code counts as success and a failed reply produces
                    // no callback.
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
     * Ids go to the API exactly as passed, with none of praiseFeed's device-id fallback.
     */
    public void cancelPraise(String feedId, String userId, String deviceId, final OnLoadListener listener) {
        apiService.cancelFeedPraise(feedId, userId, deviceId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
                    // Here code 1 is required, but any other reply is dropped without calling
                    // onLoadFailed.
                    if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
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

    public void likeComment(String fId, String fcId, final OnLoadListener listener) {
        apiService.likeComment(fId, fcId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
                    // Non-success replies go to onLoadFailed with a null throwable, even on a
                    // network error, so callers cannot inspect the cause.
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

    /**
     * Mirrors likeComment for the unlike endpoint: a code-1 body is success, and any other reply
     * or a transport failure calls onLoadFailed(null, 600).
     */
    public void cancelLikeComment(String f_id, String fcId, final OnLoadListener listener) {
        apiService.likeCancelComment(f_id, fcId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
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

    public void chainLike(String fId, final OnLoadListener listener) {
        apiService.chainsLike(fId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
    }

    public void cancelChainLike(String fId, final OnLoadListener listener) {
        apiService.chainsLikecancel(fId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
    }

    /**
     * On success the listener receives a new Bean whose data is the feed list alone, not the
     * SearchFeedBean wrapper.
     */
    public void searchFeeds(String keyword, String page, final OnLoadListener listener) {
        apiService.getFeedSearch(keyword, page).enqueue(new Callback<Bean<SearchFeedBean>>() {
            @Override
            public void onResponse(Call<Bean<SearchFeedBean>> call, Response<Bean<SearchFeedBean>> response) {
                if (listener != null) {
                    if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                        if (response.body().getData() != null) {
                            // Only the feeds are copied; the reply's code and the other
                            // SearchFeedBean fields are dropped, and the presenter casts getData()
                            // straight to a List.
                            Bean bean = new Bean<>();
                            bean.setData(response.body().getData().getFeeds());
                            listener.onLoadSuccess(bean);
                        } else {
                            // A code-1 reply without data counts as a failure, so the presenter
                            // shows an error rather than an empty list.
                            listener.onLoadFailed(null, 600);
                        }
                    } else {
                        // No throwable exists for a rejected reply, so null is passed in its
                        // place.
                        listener.onLoadFailed(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<SearchFeedBean>> call, Throwable t) {
                if (listener != null) {
                    // Transport errors keep their throwable, unlike the two reply-based failure
                    // branches above.
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }
}
