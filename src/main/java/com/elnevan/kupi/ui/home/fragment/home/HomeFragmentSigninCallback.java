/*
 * Retrofit callback for a sign-in request that reports back to a HomeFragment, which must be
 * assigned before the call completes. Both outcomes hide the fragment's loading view; success
 * shows a sign-in dialog and failure a network-error toast.
 */
package com.elnevan.kupi.ui.home.fragment.home;

import android.view.View;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.SigninBean;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class HomeFragmentSigninCallback implements Callback<Bean<SigninBean>> {
    HomeFragment homeFragment;

    @Override
    public void onResponse(Call<Bean<SigninBean>> call, final Response<Bean<SigninBean>> response) {
        homeFragment.hideLoading();
        // Success needs a body, an HTTP success status and code 1; any other response only hides
        // loading.
        if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
            // An earlier dialog is dismissed before the new one replaces the field.
            if (homeFragment.signinDialog != null) {
                homeFragment.signinDialog.dismiss();
            }
            homeFragment.signinDialog = DialogManager.showSigninDialog(homeFragment.getActivity(), response.body().getData(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the cancel image closes the dialog; other clicks are ignored here.
                    if (v.getId() == R.id.imgCancel) {
                        homeFragment.signinDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onFailure(Call<Bean<SigninBean>> call, Throwable t) {
        homeFragment.hideLoading();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

}
