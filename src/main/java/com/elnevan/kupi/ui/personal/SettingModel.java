package com.elnevan.kupi.ui.personal;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.VersionBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingModel implements BaseModel {
    /**
     * listener may be null, in which case results are dropped. Success requires a non-null body,
     * an HTTP success status and code 1. Any other response and any transport failure both call
     * onLoadFailed with a null throwable and code 600, so callers cannot tell them apart.
     */
    public void updateVersion(final OnLoadListener listener) {
        Call<Bean<VersionBean>> versionupgrade = apiService.versionupgrade();
        versionupgrade.enqueue(new Callback<Bean<VersionBean>>() {
            @Override
            public void onFailure(Call<Bean<VersionBean>> call, Throwable t) {
                if (null != listener) {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean<VersionBean>> call, Response<Bean<VersionBean>> response) {
                if (null != listener && null != response.body() && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                } else if (null != listener) {
                    listener.onLoadFailed(null, 600);
                }
            }
        });
    }
}
