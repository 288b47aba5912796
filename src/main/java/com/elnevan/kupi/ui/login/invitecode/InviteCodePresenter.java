/*
 * Submits an invite code through the model with the loading dialog shown, and hides the dialog on
 * every outcome. A reply with code 1 tells the view the code was accepted. Any other code shows
 * the reply's message as a toast, while network or HTTP failures only hide the dialog.
 */
package com.elnevan.kupi.ui.login.invitecode;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;

public class InviteCodePresenter implements InviteCodeContract.IInviteCodePresenter{
    private InviteCodeContract.IInviteCodeView view;
    private InviteCodeModel model;
    public InviteCodePresenter(InviteCodeContract.IInviteCodeView view){
        this.view = view;
        model = new InviteCodeModel();
        this.view.setPresenter(this);
    }
    @Override
    public void submitInviteCode(String invite_code) {
        view.showLoading();
        model.submitInviteCode(invite_code, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.hideLoading();
                if(bean != null){
                    if(bean.getCode() == 1)
                        view.onInviteSuccess();
                    else
                        view.showToast(bean.getMessage());
                }
            }

            @Override
            public void onLoadFailed(Throwable t, int errorCode) {
                view.hideLoading();
            }
        });
    }
}
