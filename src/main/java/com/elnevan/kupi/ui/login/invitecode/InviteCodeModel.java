package com.elnevan.kupi.ui.login.invitecode;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteCodeModel implements BaseModel{
    public void submitInviteCode(String invite_code, final OnLoadListener onLoadListener){
        apiService.inputInviteCode(invite_code).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // The listener gets success only for a successful HTTP response with a body. Otherwise
                // it is told of the failure with the HTTP status code.
                if(onLoadListener != null && response.body() != null && response.isSuccessful()){
                    onLoadListener.onLoadSuccess(response.body());
                } else if(onLoadListener != null){
                    onLoadListener.onLoadFailed(null, response.code());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                // The Throwable is not passed on here. The listener receives null with code 600.
                if(onLoadListener != null)
                    onLoadListener.onLoadFailed(null, 600);
            }
        });
    }
}
