/*
 * Defines the two sides of the settings screen's view–presenter pairing. The view takes results
 * and loading state, and the presenter runs version checks and cache work.
 */
package com.elnevan.kupi.ui.personal;

import android.content.Context;

import com.elnevan.kupi.bean.VersionBean;

public interface SettingContract {
    interface ISettingView {
        void setPresenter(SettingContract.ISettingPresenter presenter);

        void onVersionChecked(VersionBean versionBean);

        void showLoading();

        void hideLoading();

        void setCacheSize(String size);
    }

    interface ISettingPresenter {
        void checkVersion();

        void calculateCacheSize(Context context);

        void clearCache(Context context);
    }
}
