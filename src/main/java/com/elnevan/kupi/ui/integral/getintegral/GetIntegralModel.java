/*
 * Issues the three requests of the check-in page through BaseModel's apiService and turns each
 * Retrofit answer into an OnLoadListener call. All three share deliver, so the presenter sees one
 * success path carrying the Bean and one failure path carrying a throwable and an int code.
 */
package com.elnevan.kupi.ui.integral.getintegral;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.SigninBean;
import com.elnevan.kupi.bean.TaskStatusBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetIntegralModel implements BaseModel {

    /**
     * An answer with a body reaches onLoadSuccess whatever its code; the presenter checks it.
     * Transport failures are reported with code 600.
     */
    void getTaskStatus(final OnLoadListener listener) {
        apiService.taskStatus().enqueue(new Callback<Bean<TaskStatusBean>>() {
            @Override
            public void onResponse(Call<Bean<TaskStatusBean>> call, Response<Bean<TaskStatusBean>> response) {
                deliver(response, listener);
            }

            @Override
            public void onFailure(Call<Bean<TaskStatusBean>> call, Throwable t) {
                listener.onLoadFailed(t, 600);
            }
        });
    }

    void signIn(final OnLoadListener listener) {
        apiService.signIn().enqueue(new Callback<Bean<SigninBean>>() {
            @Override
            public void onResponse(Call<Bean<SigninBean>> call, Response<Bean<SigninBean>> response) {
                deliver(response, listener);
            }

            @Override
            public void onFailure(Call<Bean<SigninBean>> call, Throwable t) {
                listener.onLoadFailed(t, 600);
            }
        });
    }

    void submitInvitationCode(String code, final OnLoadListener listener) {
        apiService.inputInviteCode(code).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                deliver(response, listener);
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                listener.onLoadFailed(t, 600);
            }
        });
    }

    /**
     * An HTTP error, or a success with no body, reaches onLoadFailed with a null throwable and the
     * HTTP status, such as 404 or 500. A body-less 200 therefore arrives as code 200, and only
     * transport failures carry 600.
     */
    private static void deliver(Response<? extends Bean> response, OnLoadListener listener) {
        if (response.isSuccessful() && response.body() != null) {
            listener.onLoadSuccess(response.body());
        } else {
            listener.onLoadFailed(null, response.code());
        }
    }
}
