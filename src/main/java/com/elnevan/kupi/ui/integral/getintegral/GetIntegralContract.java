package com.elnevan.kupi.ui.integral.getintegral;

import com.elnevan.kupi.bean.SigninBean;
import com.elnevan.kupi.bean.TaskStatusBean;

public interface GetIntegralContract {
    interface IGetIntegralView {
        void setPresenter(IGetIntegralPresenter presenter);

        void showLoading();

        void hideLoading();

        void showMessage(String msg);

        void onNetworkError();

        void onRequestError();

        void notifyBeanNumChanged();

        void showSigninDialog(SigninBean signinBean);

        void renderTaskStatus(TaskStatusBean bean);
    }

    interface IGetIntegralPresenter {
        /**
         * showLoading is true for the first load, which shows the loading view; reloads after an
         * event pass false.
         */
        void loadTaskStatus(boolean showLoading);

        void signIn();

        void submitInvitationCode(String code);
    }
}
