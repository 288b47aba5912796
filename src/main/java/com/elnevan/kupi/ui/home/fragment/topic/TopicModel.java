/*
 * Wraps four asynchronous Retrofit calls on apiService, which this class gets through BaseModel.
 * Each method enqueues its call and reports the result to the given OnLoadListener: the response
 * body on success, or the Throwable with the fixed code 600 on transport failure. A response that
 * is unsuccessful or has no body triggers neither callback, so the listener hears nothing in that
 * case. A null listener is allowed and simply receives nothing.
 */
package com.elnevan.kupi.ui.home.fragment.topic;

import com.elnevan.kupi.bean.BannerBean;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicModel implements BaseModel {

    /**
     * Fetches one page of topics; index is the page number as a string.
     */
    public void fetchTopics(String index, OnLoadListener listener) {
        apiService.getTopicData(index).enqueue(new Callback<Bean<TopicBean>>() {
            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response) {
                // Success is reported only when the HTTP status is successful and the body is
                // non-null.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable t) {
                if (listener != null) {
                    // Transport failures are reported with the fixed code 600, the same in all
                    // four methods.
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }

    /**
     * Sends a follow request for topicId and forwards the plain Bean reply.
     */
    public void collectTopic(String topicId, OnLoadListener listener) {
        apiService.collectTopic(topicId).enqueue(new Callback<Bean>() {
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
     * Sends an unfollow request for topicId and forwards the reply the same way.
     */
    public void cancelCollection(String topicId, OnLoadListener listener) {
        apiService.cancelCollection(topicId).enqueue(new Callback<Bean>() {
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
     * Fetches the banner list; clientType is not passed on to the call.
     */
    public void fetchAdvertisements(String clientType, OnLoadListener listener) {
        apiService.advertisementList().enqueue(new Callback<Bean<BannerBean>>() {
            @Override
            public void onResponse(Call<Bean<BannerBean>> call, Response<Bean<BannerBean>> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean<BannerBean>> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }
}
