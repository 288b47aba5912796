/*
 * Fetches task-status data with Retrofit's asynchronous enqueue and reports the outcome to an
 * OnLoadListener, passing the whole wrapped body on success.
 */
package com.elnevan.kupi.ui.market.fragment.obtain;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TaskStatusBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObtainBeanModel implements BaseModel {

    /**
     * The listener may be null; the request is still sent, and both callbacks then stay silent.
     */
    public void getBeansMarketData(final OnLoadListener listener) {
        apiService.taskStatus().enqueue(new Callback<Bean<TaskStatusBean>>() {
            @Override
            public void onResponse(Call<Bean<TaskStatusBean>> call, Response<Bean<TaskStatusBean>> response) {
                // Only a successful HTTP response with a body reaches the listener. Any other
                // response is reported as a failure with its HTTP status code.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(new Throwable(response.message()), response.code());
                }
            }

            @Override
            public void onFailure(Call<Bean<TaskStatusBean>> call, Throwable t) {
                if (listener != null) {
                    // Transport failures have no HTTP status, so they are reported with code 600
                    // instead.
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }
}
