/*
 * Wraps six calls to the api service from ServiceGenerator, each sent asynchronously with its own
 * callback and with no state besides the view. Five of them pass the data, or a success signal for
 * follow and unfollow, to the matching PersonalCenterView method; the report shows a toast
 * instead. Unlike the other presenters shown, it does not register itself with the view, so the
 * view keeps the reference it constructed.
 */
package com.elnevan.kupi.ui.personal.center;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.RongStatusBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.bean.UserOtherBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人主页：用户信息、计数与关注关系、私信状态、关注、举报。Only answers with code 1 reach the
 * view; a report shows the server's message.
 */
public class PersonalCenterPresenter {
    private PersonalCenterView view;

    public PersonalCenterPresenter(PersonalCenterView view) {
        this.view = view;
    }

    public void loadUserInfo(String userId) {
        ServiceGenerator.getApiService().getUserInfo(userId).enqueue(new Callback<Bean<UserInfo>>() {
            @Override
            public void onResponse(Call<Bean<UserInfo>> call, Response<Bean<UserInfo>> response) {
                // A null body from an HTTP error and any code other than 1 both leave the view
                // untouched; no error callback exists.
                if (response.body() != null && response.body().getCode() == 1) {
                    view.showUserInfo(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<Bean<UserInfo>> call, Throwable t) {
            }
        });
    }

    /**
     * 获赞、神评、关注、粉丝数，以及当前用户与该用户的关注关系
     */
    public void loadFollowInfo(String userId) {
        ServiceGenerator.getApiService().getUserCounts(userId).enqueue(new Callback<Bean<UserOtherBean>>() {
            @Override
            public void onResponse(Call<Bean<UserOtherBean>> call, Response<Bean<UserOtherBean>> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    // Lands in showOtherUserInfo; on the user's own page this fills the liked,
                    // following and follower counts.
                    view.showOtherUserInfo(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<Bean<UserOtherBean>> call, Throwable t) {
            }
        });
    }

    public void loadRongStatus(String userId) {
        ServiceGenerator.getApiService().getRongStatus(userId).enqueue(new Callback<Bean<RongStatusBean>>() {
            @Override
            public void onResponse(Call<Bean<RongStatusBean>> call, Response<Bean<RongStatusBean>> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    view.showRongStatus(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<Bean<RongStatusBean>> call, Throwable t) {
            }
        });
    }

    public void follow(String userId) {
        ServiceGenerator.getApiService().attention(userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    // The view learns only of success; a refused or failed follow produces no
                    // callback, so the view keeps its current follow state.
                    view.onFollowSuccess();
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }

    public void unfollow(String userId) {
        ServiceGenerator.getApiService().cancelAttention(userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    view.onUnfollowSuccess();
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }

    /**
     * 举报用户，reason是举报弹窗里点中的那一项
     */
    public void report(String userId, String reporterId, String reason) {
        ServiceGenerator.getApiService().reportUser(userId, reporterId, reason).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // The message is toasted whatever the code, so a refusal reads the same way as an
                // acceptance; a missing body shows nothing.
                if (response.body() != null) {
                    ToastUtils.showToast(response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }
}
