/*
 * Sends the two paged topic requests, unfiltered and by keyword, through apiService with
 * Retrofit's asynchronous enqueue. Each reports to an OnLoadListener that may be null: on success
 * the whole Bean is passed, and on failure a throwable and code 600. Failures carry either the
 * transport error or a new Exception whose message names the HTTP status.
 */
package com.elnevan.kupi.ui.search.topic;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicSearchModel implements BaseModel
{
    public void loadTopics(String page, final OnLoadListener listener)
    {
        apiService.getTopicData(page).enqueue(new Callback<Bean<TopicBean>>()
        {

            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response)
            {
                // onLoadSuccess requires an HTTP success, a body, and a body code of 1.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1)
                {
                    listener.onLoadSuccess(response.body());
                }
                else if (listener != null)
                {
                    // The message shows the HTTP status even when the failure came from the body
                    // code, so a 200 response whose body code is 2 reads "HTTP 200".
                    listener.onLoadFailed(new Exception("Topic request failed: HTTP " + response.code()), 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable t)
            {
                if (listener != null)
                {
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }

    /**
     * Same handling as loadTopics; the keyword is passed as given, and the activity calls this
     * only with non-empty text.
     */
    public void searchTopics(String keyword, String page, final OnLoadListener listener)
    {
        apiService.getTopicSearch(keyword, page).enqueue(new Callback<Bean<TopicBean>>()
        {
            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response)
            {
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1)
                {
                    listener.onLoadSuccess(response.body());
                }
                else if (listener != null)
                {
                    listener.onLoadFailed(new Exception("Topic search failed: HTTP " + response.code()), 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable throwable)
            {
                if (listener != null)
                {
                    // The transport error is passed on unchanged, so the listener can tell it
                    // apart from a rejected response.
                    listener.onLoadFailed(throwable, 600);
                }
            }
        });
    }
}
