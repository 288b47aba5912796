/*
 * Renders one calendar cell per sign-in day, styling the bean reward label by whether that day is
 * signed and showing the day's date string beneath it.
 */
package com.elnevan.kupi.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.SigninBean;

public class SignInCalendarAdapter extends BaseQuickAdapter<SigninBean.Signin, BaseViewHolder> {
    public SignInCalendarAdapter() {
        super(R.layout.sign_in_calendar_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, SigninBean.Signin item) {
        bindSignin(helper, item);
    }

    protected void bindSignin(BaseViewHolder helper, SigninBean.Signin signin) {
        if (signin != null) {
            boolean visibleCheck; //是否显示对号
            // Both branches set background, text colour and check flag, so a recycled cell never
            // keeps the style of the day it showed before.
            if (signin.isStatus()) {
                helper.getView(R.id.tv_add_beans).setBackgroundResource(R.drawable.calendar_item_yellow_background);
                ((TextView) helper.getView(R.id.tv_add_beans)).setTextColor(ContextCompat.getColor(mContext, R.color.color_FF6B30));
                visibleCheck = true;
            } else {
                helper.getView(R.id.tv_add_beans).setBackgroundResource(R.drawable.calendar_item_ring_background);
                ((TextView) helper.getView(R.id.tv_add_beans)).setTextColor(ContextCompat.getColor(mContext, R.color.color_242424));
                visibleCheck = false;
            }
            helper.setGone(R.id.iv_check, visibleCheck);
            // The reward is shown with a leading plus, e.g. a bean count of 5 becomes "+5".
            helper.setText(R.id.tv_add_beans, "+" + signin.getBeanNum());
            helper.setText(R.id.tv_data, signin.getDateStr());
        }
    }
}
