package com.elnevan.kupi.ui.home.fragment.personal.publish;

import com.elnevan.kupi.bean.Bean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Discards both the response and any failure.
 */
class PublishModel$3 implements Callback<Bean> {
    @Override
    public void onResponse(Call<Bean> call, Response<Bean> response) {
    }
    @Override
    public void onFailure(Call<Bean> call, Throwable t) {
    }
}
