/*
 * Drives the edit-profile screen through one or two chained Retrofit calls. saveProfile shows the
 * loading state, optionally uploads the avatar, and then hands off to modify. Every path ends the
 * loading state exactly once: either the upload callback ends it on failure, or modify ends it on
 * its own answer. The view must accept setPresenter during construction.
 */
package com.elnevan.kupi.ui.personal.modify;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.utils.StringUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 编辑资料：有新头像时先上传头像文件，再把资料和头像地址一起保存。The saved user comes back
 * to the view only on code 1; any other answer is shown as a toast.
 */
public class ModifyPresenter implements ModifyContract.IModifyPresenter {
    /**
     * The screen that both network callbacks report to, held for the presenter's lifetime.
     */
    private ModifyContract.IModifyView view;

    public ModifyPresenter(ModifyContract.IModifyView view) {
        this.view = view;
        // Registering here means the view holds its presenter as soon as the presenter is built.
        this.view.setPresenter(this);
    }

    @Override
    public void saveProfile(final String userId, final String name, final String intro, final String sex, final String birthdate,
                            final String province, final String city, String filePath) {
        // Loading is shown before either branch; each branch later calls hideLoading once.
        view.showLoading();
        // Without a new avatar the upload is skipped and modify gets a null avatar.
        if (filePath == null) {
            modify(userId, name, intro, sex, birthdate, province, city, null);
            return;
        }
        File file = new File(filePath);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        ServiceGenerator.getApiService().uploadImage(part).enqueue(new Callback<Bean<String>>() {
            @Override
            public void onResponse(Call<Bean<String>> call, Response<Bean<String>> response) {
                Bean<String> bean = response.body();
                // The upload only counts with a body and code 1; its data, the avatar address, is
                // passed on to modify.
                if (bean != null && bean.getCode() == 1) {
                    modify(userId, name, intro, sex, birthdate, province, city, bean.getData());
                } else {
                    // Loading must end here, because modify, which would otherwise end it, is
                    // never reached.
                    view.hideLoading();
                    // Retrofit gives a null body for a non-2xx answer, which shows as the generic
                    // network error; otherwise the server's message is shown.
                    view.showToast(bean == null ? StringUtils.getString(R.string.network_error) : bean.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Bean<String>> call, Throwable t) {
                view.hideLoading();
                view.showToast(StringUtils.getString(R.string.network_error));
            }
        });
    }

    /**
     * avatar null keeps the current avatar.
     */
    private void modify(String userId, String name, String intro, String sex, String birthdate, String province, String city, String avatar) {
        ServiceGenerator.getApiService().modifyUserInfo(userId, name, intro, sex, birthdate, province, city, avatar)
                .enqueue(new Callback<Bean<UserInfo>>() {
                    @Override
                    public void onResponse(Call<Bean<UserInfo>> call, Response<Bean<UserInfo>> response) {
                        // Hidden first, so the loading state ends whatever the answer.
                        view.hideLoading();
                        Bean<UserInfo> bean = response.body();
                        if (bean != null && bean.getCode() == 1) {
                            // The whole Bean is handed over, not just the UserInfo inside it.
                            view.onModifySuccess(bean);
                        } else {
                            view.showToast(bean == null ? StringUtils.getString(R.string.network_error) : bean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<Bean<UserInfo>> call, Throwable t) {
                        view.hideLoading();
                        view.showToast(StringUtils.getString(R.string.network_error));
                    }
                });
    }
}
