/*
 * Sends one publish request through the apiService and reports the outcome to an OnLoadListener.
 * Success needs a successful HTTP response with a body whose code is 1.
 */
package com.elnevan.kupi.ui.chains.publish;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublishChainsModel implements BaseModel {

    public void publishChains(String userId, String content, String type, String title, final OnLoadListener l) {
        apiService.publishChains(userId, content, type, title).enqueue(new Callback<Bean>() {

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (l != null) {
                    // A transport error passes its Throwable on, while a rejected response passes
                    // null; both use code 600.
                    l.onLoadFailed(t, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (l != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    l.onLoadSuccess(response.body());
                } else {
                    if (l != null) {
                        l.onLoadFailed(null, 600);
                    }
                }
            }
        });
    }

}
