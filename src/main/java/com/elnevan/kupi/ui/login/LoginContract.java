package com.elnevan.kupi.ui.login;

import android.content.Context;

import com.elnevan.kupi.bean.UserInfo;

/**
 * View and presenter contract of the sign-in page: phone number and SMS code, third-party
 * sign-in, and binding a phone to the signed-in user.
 */
public interface LoginContract {

    interface ILoginView {
        void setPresenter(ILoginPresenter presenter);

        /**
         * The countdown is over: the code may be sent again.
         */
        void enableSendCode();

        /**
         * The code was sent: the code input takes the place of the phone input.
         */
        void showPasswordInput();

        void showProgress();

        void hideProgress();

        void showError(String error);

        Context getContext();

        /**
         * Seconds left until the code may be sent again.
         */
        void showCountdown(int count);

        /**
         * from is "0" for a phone sign-in, "1" for a third-party one.
         */
        void onLoginSuccess(UserInfo userInfo, String from);

        /**
         * The code was refused: back to the phone input with the server's message.
         */
        void resetInputAfterError(String error);

        void onBindSuccess();

        void showMessage(String msg);
    }

    interface ILoginPresenter {
        void sendVerifyCode(String phone);

        /**
         * Counts 60 seconds down through showCountdown, then enableSendCode.
         */
        void startCountdown();

        void stopCountdown();

        void login(String phone, String code);

        /**
         * source is "wechat", "qq" or "weibo"; unionId is only known for WeChat.
         */
        void loginByThirdParty(String nickname, String avatar, String uid, String unionId, String source);

        void bindPhone(String phone, String code);
    }
}
