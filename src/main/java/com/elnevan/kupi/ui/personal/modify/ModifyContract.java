/*
 * Pairs the profile-edit view with its presenter. The presenter receives every profile field in
 * one saveProfile call, with filePath null when there is no new avatar. The view reports progress
 * and success and is handed its presenter through setPresenter.
 */
package com.elnevan.kupi.ui.personal.modify;

import com.elnevan.kupi.bean.Bean;

public interface ModifyContract {

    interface IModifyPresenter {
        void saveProfile(String userId, String name, String intro, String sex, String birthdate, String province, String city, String filePath);
    }

    interface IModifyView {
        void showToast(String msg);
        void showLoading();

        void hideLoading();

        void onModifySuccess(Bean bean);

        void setPresenter(IModifyPresenter presenter);
    }


}
