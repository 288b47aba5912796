/*
 * Each action drives the view around one GetIntegralModel request: show loading, send, hide
 * loading, then branch on the answer's code. Code 1 means done; anything else shows the server's
 * message. Failures of any kind end in onNetworkError for the task status and in onRequestError
 * for the other two actions.
 */
package com.elnevan.kupi.ui.integral.getintegral;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.SigninBean;
import com.elnevan.kupi.bean.TaskStatusBean;
import com.elnevan.kupi.impl.OnLoadListener;

/**
 * Presenter of the check-in and tasks page: the task status, the day's check-in (refused by the
 * server once done that day, its message shown) and the invitation code.
 */
public class GetIntegralPresenter implements GetIntegralContract.IGetIntegralPresenter {

    private GetIntegralContract.IGetIntegralView view;
    private GetIntegralModel model;

    /**
     * Registers itself with the view, so constructing it is enough to wire the pair.
     */
    public GetIntegralPresenter(GetIntegralContract.IGetIntegralView view) {
        this.view = view;
        model = new GetIntegralModel();
        view.setPresenter(this);
    }

    @Override
    public void loadTaskStatus(final boolean showLoading) {
        // Reloads after an event pass false and so also skip hideLoading, which keeps show and
        // hide paired.
        if (showLoading) {
            view.showLoading();
        }
        model.getTaskStatus(new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                if (showLoading) {
                    view.hideLoading();
                }
                if (bean.getCode() == 1) {
                    // The cast holds because this listener only receives answers to the
                    // task-status request.
                    view.renderTaskStatus((TaskStatusBean) bean.getData());
                } else {
                    view.showMessage(bean.getMessage());
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                if (showLoading) {
                    view.hideLoading();
                }
                // The failure code is not read, so an HTTP error and a lost connection look the
                // same here.
                view.onNetworkError();
            }
        });
    }

    @Override
    public void signIn() {
        view.showLoading();
        model.signIn(new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.hideLoading();
                if (bean.getCode() == 1) {
                    view.showSigninDialog((SigninBean) bean.getData());
                } else {
                    view.showMessage(bean.getMessage());
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.hideLoading();
                view.onRequestError();
            }
        });
    }

    @Override
    public void submitInvitationCode(String code) {
        view.showLoading();
        model.submitInvitationCode(code, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.hideLoading();
                // The message is shown whatever the code, so an accepted and a refused invitation
                // code both reach the user.
                view.showMessage(bean.getMessage());
                if (bean.getCode() == 1) {
                    // the code earned beans
                    view.notifyBeanNumChanged();
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.hideLoading();
                view.onRequestError();
            }
        });
    }
}
