/*
 * Wraps three requests on apiService, which the class inherits through BaseModel, and queues each
 * one asynchronously. Each Retrofit outcome is turned into one OnLoadListener call. A transport
 * failure passes its Throwable, while a server-side failure passes an Exception built from the
 * HTTP message together with a code.
 */
package com.elnevan.kupi.ui.search.all.topic;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit calls for topic search and following. onLoadSuccess fires only for an HTTP success whose
 * body is non-null with code 1. Any other response calls onLoadFailed.
 */
public class TopicSearchModel implements BaseModel {
    public void collectTopic(String id, final OnLoadListener listener) {
        apiService.collectTopic(id).enqueue(new Callback<Bean>() {
            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    // A fixed 600 is passed for every transport failure, where no HTTP status
                    // exists.
                    listener.onLoadFailed(t, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null&&response.isSuccessful()&&response.body().getCode()==1) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    // The code is taken from the body when one was parsed, otherwise the HTTP
                    // status is used. Example: HTTP 200 with body code 0 reports 0; HTTP 500 with
                    // no body reports 500.
                    listener.onLoadFailed(new Exception(response.message()), response.body() != null ? response.body().getCode() : response.code());
                }
            }
        });
    }

    public void fetchTopics(String keyword, String page, final OnLoadListener listener) {
        // The keyword and the page string are passed to the request exactly as given.
        apiService.getTopicSearch(keyword,page).enqueue(new Callback<Bean<TopicBean>>() {
            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response) {
                if (listener != null && response.body() != null&&response.isSuccessful()&&response.body().getCode()==1) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(new Exception(response.message()), response.body() != null ? response.body().getCode() : response.code());
                }
            }
        });
    }

    public void cancelCollection(String id, final OnLoadListener listener) {
        // Follows the same success and failure mapping as collectTopic; only the endpoint differs.
        apiService.cancelCollection(id).enqueue(new Callback<Bean>() {
            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null&&response.isSuccessful()&&response.body().getCode()==1) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(new Exception(response.message()), response.body() != null ? response.body().getCode() : response.code());
                }
            }
        });
    }
}
