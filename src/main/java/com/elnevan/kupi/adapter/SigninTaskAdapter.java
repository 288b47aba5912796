/*
 * Shows sign-in task days, switching between the rlStatus0 and rlStatus1 layouts by status and
 * labelling each row with its reward and day number.
 */
package com.elnevan.kupi.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.SigninBean;

public class SigninTaskAdapter extends BaseQuickAdapter<SigninBean.Signin, BaseViewHolder> {
    public SigninTaskAdapter() {
        super(R.layout.item_signin_task);
    }

    @Override
    protected void convert(BaseViewHolder helper, SigninBean.Signin item) {
        bindTask(helper, item);
    }

    protected void bindTask(BaseViewHolder helper, SigninBean.Signin signinBean) {
        if (signinBean.isStatus()) {
            helper.getView(R.id.rlStatus0).setVisibility(View.VISIBLE);
            helper.getView(R.id.rlStatus1).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.rlStatus0).setVisibility(View.GONE);
            helper.getView(R.id.rlStatus1).setVisibility(View.VISIBLE);
        }
        helper.setText(R.id.tvBeanNum1, "+" + signinBean.getBeanNum());
        // The day label comes from the position, not the data, so position 2 reads "3天".
        // signinBean must not be null, because bindTask reads it without a check.
        helper.setText(R.id.tvDay, (helper.getLayoutPosition() + 1) + "天");
    }
}
