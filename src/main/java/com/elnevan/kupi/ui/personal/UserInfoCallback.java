/*
 * Relays a user info request's outcome to an optional listener, which stays null unless a caller
 * sets it. Transport failures pass the throwable with code 600. A null body or unsuccessful status
 * fails with the HTTP status code, e.g. 404.
 */
package com.elnevan.kupi.ui.personal;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.impl.OnLoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserInfoCallback implements Callback<Bean<UserInfo>> {
    OnLoadListener listener;

    @Override
    public void onFailure(Call<Bean<UserInfo>> call, Throwable t) {
        if (listener != null) {
            listener.onLoadFailed(t, 600);
        }
    }

    @Override
    public void onResponse(Call<Bean<UserInfo>> call, Response<Bean<UserInfo>> response) {
        // A null body or an unsuccessful status is reported as a failure with the HTTP status code.
        if (listener != null && response.body() != null && response.isSuccessful()) {
            listener.onLoadSuccess(response.body());
        } else if (listener != null) {
            listener.onLoadFailed(new Exception("HTTP " + response.code()), response.code());
        }
    }
}
