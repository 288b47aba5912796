/*
 * Calls apiService directly through callbacks and owns the single CountDownTimer. Phone and
 * third-party sign-in share SignInCallback, which differs only in the from tag handed to
 * onLoginSuccess. Binding has its own callback with a bind-fail fallback text. Each request that
 * shows progress hides it in both its callbacks, and a successful sign-in or bind stops the
 * countdown.
 */
package com.elnevan.kupi.ui.login;

import android.os.CountDownTimer;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.SendSMSBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.ui.base.BaseModel;
import com.elnevan.kupi.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the SMS code and signs in with it (or binds the phone), counts down until the code may be
 * sent again, and signs in with a third-party account. A refusal shows the server's message, a
 * failed request the network error.
 */
public class LoginPresenter implements LoginContract.ILoginPresenter {

    private LoginContract.ILoginView view;
    /**
     * At most one timer runs at a time; stopCountdown cancels it and nulls the field, so a second
     * stop does nothing.
     */
    private CountDownTimer countDownTimer;

    public LoginPresenter(LoginContract.ILoginView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void sendVerifyCode(String phone) {
        BaseModel.apiService.sendVerifyCode(phone).enqueue(new Callback<SendSMSBean>() {
            @Override
            public void onResponse(Call<SendSMSBean> call, Response<SendSMSBean> response) {
                // Sending does not start the countdown itself. On a refusal or failure, it cancels
                // any running countdown and re-enables sending so the user can retry at once. A
                // null body falls back to the network error text.
                SendSMSBean bean = response.body();
                if (bean != null && bean.getCode() == 1) {
                    view.showPasswordInput();
                } else {
                    stopCountdown();
                    view.enableSendCode();
                    view.showMessage(bean != null ? bean.getMessage() : StringUtils.getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(Call<SendSMSBean> call, Throwable t) {
                stopCountdown();
                view.enableSendCode();
                view.showError(StringUtils.getString(R.string.network_error));
            }
        });
    }

    @Override
    public void startCountdown() {
        // Cancels any earlier timer first, so repeated starts never leave two timers ticking
        // against one view.
        stopCountdown();
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 59980 ms shows 59.
                view.showCountdown((int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                view.enableSendCode();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void login(String phone, String code) {
        view.showProgress();
        // Tag "0" marks a phone sign-in for the view.
        BaseModel.apiService.login(phone, code).enqueue(new SignInCallback("0"));
    }

    @Override
    public void loginByThirdParty(String nickname, String avatar, String uid, String unionId, String source) {
        view.showProgress();
        // Tag "1" marks a third-party sign-in.
        BaseModel.apiService.loginByThirdParty(nickname, avatar, uid, unionId, source).enqueue(new SignInCallback("1"));
    }

    @Override
    public void bindPhone(String phone, String code) {
        view.showProgress();
        BaseModel.apiService.bindPhone(phone, code).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                view.hideProgress();
                Bean bean = response.body();
                if (bean != null && bean.getCode() == 1) {
                    stopCountdown();
                    view.onBindSuccess();
                } else {
                    // A refused bind returns to the phone input with the server's message, or with
                    // the bind-fail text when no body came back.
                    view.resetInputAfterError(bean != null ? bean.getMessage() : StringUtils.getString(R.string.bind_fail));
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                view.hideProgress();
                view.showError(StringUtils.getString(R.string.network_error));
            }
        });
    }

    /**
     * The answer of a sign-in: the user with its token, passed on with from.
     */
    private class SignInCallback implements Callback<Bean<UserInfo>> {
        private final String from;

        SignInCallback(String from) {
            this.from = from;
        }

        @Override
        public void onResponse(Call<Bean<UserInfo>> call, Response<Bean<UserInfo>> response) {
            view.hideProgress();
            Bean<UserInfo> bean = response.body();
            // Code 1 with a body is the only success. An HTTP error leaves the body null and falls
            // into the refusal branch with the network error text, while a lost connection reaches
            // onFailure.
            if (bean != null && bean.getCode() == 1) {
                stopCountdown();
                view.onLoginSuccess(bean.getData(), from);
            } else {
                view.resetInputAfterError(bean != null ? bean.getMessage() : StringUtils.getString(R.string.network_error));
            }
        }

        @Override
        public void onFailure(Call<Bean<UserInfo>> call, Throwable t) {
            view.hideProgress();
            view.showError(StringUtils.getString(R.string.network_error));
        }
    }
}
