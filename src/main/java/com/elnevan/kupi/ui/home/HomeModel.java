/*
 * Wraps each home-screen endpoint of apiService in an asynchronous Retrofit call and sends every
 * one through the shared enqueue helper, so all methods report back the same way. Methods that
 * take a boolean use it to choose between an action and its undo. Calls tied to the device read
 * GlobalParams.deviceId at the moment of the call, and loadFeeds adds GlobalParams.channel, so
 * those values must be set before the first request.
 */
package com.elnevan.kupi.ui.home;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home screen's network calls: the version check, the push id, the activity entrance, and
 * the feed lists with the actions on their posts. Each answer goes to the listener (which may be
 * null): a body with HTTP success to onLoadSuccess, whatever its code; anything else to
 * onLoadFailed.
 */
public class HomeModel implements BaseModel {

    public void versionupgrade(OnLoadListener listener) {
        enqueue(apiService.versionupgrade(), listener);
    }

    public void uploadPushToken(String registrationId, String userId, OnLoadListener listener) {
        enqueue(apiService.uploadPushToken(registrationId, userId), listener);
    }

    public void loadHomeActivity(OnLoadListener listener) {
        enqueue(apiService.getHomeActivity(), listener);
    }

    public void loadFeeds(String userId, String pageSize, String homeListType, String lastFeedId, OnLoadListener listener) {
        // The channel is not a parameter: it is inserted third, between pageSize and homeListType,
        // in the order getHomeData expects.
        enqueue(apiService.getHomeData(userId, pageSize, GlobalParams.channel, homeListType, lastFeedId), listener);
    }

    public void loadFollowUsers(String userId, String page, OnLoadListener listener) {
        enqueue(apiService.following(userId, page), listener);
    }

    public void loadRecommendUsers(String userId, String tag, OnLoadListener listener) {
        enqueue(apiService.recommentUserList(userId, tag), listener);
    }

    public void followUser(String userId, boolean follow, OnLoadListener listener) {
        enqueue(follow ? apiService.attention(userId) : apiService.cancelAttention(userId), listener);
    }

    /**
     * A guest likes as the device.
     */
    public void praiseFeed(String feedId, String userId, boolean praise, OnLoadListener listener) {
        // The two endpoints take deviceId and userId in opposite orders, the device third for the
        // like and second for the cancel, so swapping the arguments would send each id in the
        // other's place.
        enqueue(praise ? apiService.praiseFeed(feedId, GlobalParams.deviceId, userId)
                : apiService.cancelFeedPraise(feedId, userId, GlobalParams.deviceId), listener);
    }

    public void praiseChains(String feedId, boolean praise, OnLoadListener listener) {
        enqueue(praise ? apiService.chainsLike(feedId) : apiService.chainsLikecancel(feedId), listener);
    }

    public void unlikeFeed(String feedId, boolean unlike, OnLoadListener listener) {
        enqueue(unlike ? apiService.unlikeFeed(feedId, GlobalParams.deviceId)
                : apiService.cancelUnlikeFeed(feedId, GlobalParams.deviceId), listener);
    }

    public void collectFeed(String feedId, OnLoadListener listener) {
        enqueue(apiService.collectFeed(feedId), listener);
    }

    public void uninterestFeed(String feedId, OnLoadListener listener) {
        enqueue(apiService.uninterestFeed(feedId), listener);
    }

    public void deleteFeed(String feedId, OnLoadListener listener) {
        enqueue(apiService.deleteFeed(feedId), listener);
    }

    public void likeComment(String feedId, String commentId, boolean like, OnLoadListener listener) {
        enqueue(like ? apiService.likeComment(feedId, commentId) : apiService.likeCancelComment(feedId, commentId), listener);
    }

    /**
     * Counts one play; the player is the signed-in user, else the device.
     */
    public void playVideo(String videoId, String userId, OnLoadListener listener) {
        enqueue(apiService.playVideo(videoId, userId), listener);
    }

    /**
     * It is generic over the Bean type so that one callback serves every endpoint; the listener
     * sees only Bean, and callers cast getData themselves.
     */
    private static <T extends Bean> void enqueue(Call<T> call, final OnLoadListener listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // The request is still sent with a null listener, as HomePresenter.playVideo does,
                // and its answer is then dropped.
                if (listener == null) {
                    return;
                }
                // Both checks must pass. A 2xx answer with no body, or an error status with a
                // body, goes to onLoadFailed with the HTTP code and no throwable; a 500, for
                // example, becomes onLoadFailed(null, 500).
                if (response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                } else {
                    listener.onLoadFailed(null, response.code());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (listener != null) {
                    // A transport failure has no HTTP status, so the fixed code 600 marks it; it
                    // lies outside the 100–599 status range. The throwable carries the cause.
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }
}
