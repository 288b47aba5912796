/*
 * Declares the one presenter call, submitting an invite code, and the view callbacks it drives,
 * including setPresenter for wiring.
 */
package com.elnevan.kupi.ui.login.invitecode;

public interface InviteCodeContract {
    interface IInviteCodePresenter{
          void submitInviteCode(String invite_code);
    }
    interface IInviteCodeView{
          void showLoading();
          void onInviteSuccess();
          void hideLoading();
          void showToast(String msg);
          void setPresenter(IInviteCodePresenter presenter);
    }
}
