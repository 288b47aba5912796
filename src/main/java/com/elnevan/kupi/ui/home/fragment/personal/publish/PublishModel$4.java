package com.elnevan.kupi.ui.home.fragment.personal.publish;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes a successful, non-null body to listener. Other responses call neither method, and
 * transport failures pass code 600.
 */
class PublishModel$4 implements Callback<Bean> {
    OnLoadListener listener;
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
}
