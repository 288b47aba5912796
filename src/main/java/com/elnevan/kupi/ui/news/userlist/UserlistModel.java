package com.elnevan.kupi.ui.news.userlist;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class UserlistModel implements BaseModel {
    /**
     * Requests one page of 20 users. A null body, an HTTP error, a code other than 1 and a
     * transport failure all arrive as onLoadFailed(null, 600). The caller cannot tell these cases
     * apart.
     */
    void requestUserList(String userId, String pageIndex,String messageId, final OnLoadListener listener) {
        apiService.userlist(userId, pageIndex, messageId, GlobalParams.clientParam, "20").enqueue(new Callback<com.elnevan.kupi.bean.Bean<List<UserInfo>>>() {
            @Override
            public void onResponse(Call<com.elnevan.kupi.bean.Bean<List<UserInfo>>> call, retrofit2.Response<com.elnevan.kupi.bean.Bean<List<UserInfo>>> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    // Only code 1 counts as success for the list request.
                    if (response.body().getCode() == 1) {
                        listener.onLoadSuccess(response.body());
                    } else {
                        listener.onLoadFailed(null, 600);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<com.elnevan.kupi.bean.Bean<List<UserInfo>>> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }
        });
    }

    void attentionUser(String userId, final OnLoadListener listener) {
        apiService.attention(userId).enqueue(new Callback<com.elnevan.kupi.bean.Bean>() {
            @Override
            public void onResponse(Call<com.elnevan.kupi.bean.Bean> call, retrofit2.Response<com.elnevan.kupi.bean.Bean> response) {
                // onLoadSuccess fires for any HTTP success with a body, whatever its code, so the
                // caller must check the code itself. An HTTP error or a null body calls neither
                // callback.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<com.elnevan.kupi.bean.Bean> call, Throwable t) {
                // Only a transport failure reaches onLoadFailed here, with the throwable and 600.
                if (listener != null) {
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }

    void cancelAttentionUser(String userId, final OnLoadListener listener) {
        apiService.cancelAttention(userId).enqueue(new Callback<com.elnevan.kupi.bean.Bean>() {
            @Override
            public void onResponse(Call<com.elnevan.kupi.bean.Bean> call, retrofit2.Response<com.elnevan.kupi.bean.Bean> response) {
                // This behaves like attentionUser: the code is not checked here, and an HTTP error
                // or null body calls no callback.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<com.elnevan.kupi.bean.Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }
}
