/*
 * loadTopicDetail is the one request whose answer is used: its type decides whether results and
 * errors go to the view's refresh callbacks or its load-more callbacks. Each action method
 * enqueues one ApiService call with the shared IGNORED callback, so failures stay silent and
 * nothing is retried. The view must accept setPresenter during construction.
 */
package com.elnevan.kupi.ui.topicdetail;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicDetailBean;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.utils.Preferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the topic page by pages and sends the page's actions. The actions' answers are not
 * read: the page has already shown their result.
 */
public class TopicDetailPresenter implements TopicDetailContract.ITopicDetailPresenter {

    private final TopicDetailContract.ITopicDetailView view;
    /**
     * Fetched once per presenter and reused by every request below.
     */
    private final ApiService apiService = ServiceGenerator.getApiService();

    public TopicDetailPresenter(TopicDetailContract.ITopicDetailView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadTopicDetail(String topicId, String page, final String type, String feedId, boolean showLoading) {
        // With showLoading false the view's loading state is left alone, but the results and
        // errors still arrive.
        if (showLoading) {
            view.showLoading();
        }
        // Computed once for both callbacks. Any type other than "loadmore" counts as a refresh,
        // including null, since equals is called on the literal. For example, "loadmore" leads to
        // onMoreTopicDetailLoaded or onLoadMoreError, and "refresh" leads to onTopicDetailLoaded
        // or onRefreshError.
        final boolean loadMore = "loadmore".equals(type);
        apiService.getTopicDetail(topicId, page, type, feedId).enqueue(new Callback<Bean<TopicDetailBean>>() {
            @Override
            public void onResponse(Call<Bean<TopicDetailBean>> call, Response<Bean<TopicDetailBean>> response) {
                // Only code 1 with a body counts; anything else is shown as a network error.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 1) {
                    if (loadMore) {
                        view.onMoreTopicDetailLoaded(response.body().getData());
                    } else {
                        view.onTopicDetailLoaded(response.body().getData());
                    }
                } else {
                    // Routes a bad answer to the same error callback as a failed call; the null
                    // throwable is never read.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<Bean<TopicDetailBean>> call, Throwable t) {
                // Uses the same branch as the success path, so an error reaches the list state
                // that made the request.
                if (loadMore) {
                    view.onLoadMoreError();
                } else {
                    view.onRefreshError();
                }
            }
        });
    }

    @Override
    public void followTopic(String topicId) {
        apiService.collectTopic(topicId).enqueue(IGNORED);
    }

    @Override
    public void unfollowTopic(String topicId) {
        apiService.cancelCollection(topicId).enqueue(IGNORED);
    }

    @Override
    public void likeFeed(String feedId, String userId) {
        // The device id here comes from GlobalParams, and praiseFeed takes it before the user id;
        // cancelFeedPraise takes both from the caller in the order user, device.
        apiService.praiseFeed(feedId, GlobalParams.deviceId, userId).enqueue(IGNORED);
    }

    @Override
    public void unlikeFeed(String feedId, String userId, String deviceId) {
        apiService.cancelFeedPraise(feedId, userId, deviceId).enqueue(IGNORED);
    }

    @Override
    public void dislikeFeed(String feedId) {
        apiService.uninterestFeed(feedId).enqueue(IGNORED);
    }

    @Override
    public void likeChainsFeed(String feedId) {
        apiService.chainsLike(feedId).enqueue(IGNORED);
    }

    @Override
    public void unlikeChainsFeed(String feedId) {
        apiService.chainsLikecancel(feedId).enqueue(IGNORED);
    }

    @Override
    public void praiseComment(String feedId, String commentId) {
        apiService.likeComment(feedId, commentId).enqueue(IGNORED);
    }

    @Override
    public void unpraiseComment(String feedId, String commentId) {
        apiService.likeCancelComment(feedId, commentId).enqueue(IGNORED);
    }

    @Override
    public void reportVideoPlay(String feedId) {
        // A guest's play is counted under the device.
        apiService.playVideo(feedId, Preferences.isLogin() ? Preferences.getUserId() : GlobalParams.deviceId).enqueue(IGNORED);
    }

    /**
     * The callback keeps no state, so one static instance serves every action. Because it is a
     * Callback<Bean>, each action call it is passed to must return Call<Bean>.
     */
    private static final Callback<Bean> IGNORED = new Callback<Bean>() {
        @Override
        public void onResponse(Call<Bean> call, Response<Bean> response) {
        }

        @Override
        public void onFailure(Call<Bean> call, Throwable t) {
        }
    };
}
