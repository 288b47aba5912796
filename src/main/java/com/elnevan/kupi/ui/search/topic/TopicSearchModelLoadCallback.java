/*
 * Forwards a Retrofit response to the listener field, which must be assigned before the call
 * completes. While the field is null both callbacks do nothing.
 */
package com.elnevan.kupi.ui.search.topic;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TopicSearchModelLoadCallback implements Callback<Bean>
{
    /**
     * Package-private field with no constructor to set it, so the caller assigns it directly.
     */
    OnLoadListener listener;

    @Override
    public void onResponse(Call<Bean> call, Response<Bean> response)
    {
        // onLoadSuccess requires an HTTP success, a body, and a body code of 1.
        if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1)
        {
            listener.onLoadSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<Bean> call, Throwable t)
    {
        if (listener != null)
        {
            // Transport failures pass on the original throwable with code 600.
            listener.onLoadFailed(t, 600);
        }
    }
}
