/*
 * Draws a row of sign-in days from SigninBean.Signin entries. The whole SigninBean passed at
 * construction decides which day plays the gold-coin animation. Signed days show rlStatus0 and an
 * orange "+beans" label. Unsigned days show rlStatus1 and an "N天" label derived from the row
 * position.
 */
package com.elnevan.kupi.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.SigninBean;

public class SigninAdapter extends BaseQuickAdapter<SigninBean.Signin, BaseViewHolder> {
    private SigninBean signinInfo;

    protected SigninAdapter(SigninBean signinInfo) {
        super(0);
        this.signinInfo = signinInfo;
    }

    @Override
    protected void convert(BaseViewHolder helper, SigninBean.Signin item) {
        bindSignin(helper, item);
    }

    protected void bindSignin(BaseViewHolder helper, SigninBean.Signin signinBean) {
        // Hidden first so a recycled row does not keep a coin from an earlier bind.
        helper.getView(R.id.ivGold).setVisibility(View.GONE);
        String day;
        if (signinBean.isStatus()) {
            helper.getView(R.id.rlStatus0).setVisibility(View.VISIBLE);
            helper.getView(R.id.rlStatus1).setVisibility(View.GONE);
            helper.setTextColor(R.id.tvDay, ContextCompat.getColor(mContext, R.color.color_FF8200));
            day = "+" + signinBean.getBeanNum();
        } else {
            helper.getView(R.id.rlStatus0).setVisibility(View.GONE);
            helper.getView(R.id.rlStatus1).setVisibility(View.VISIBLE);
            helper.setTextColor(R.id.tvDay, ContextCompat.getColor(mContext, R.color.color_444444));
            day = (helper.getLayoutPosition() + 1) + "天";
        }
        helper.setText(R.id.tvDay, day);
        helper.setText(R.id.tvBeanNum1, "+" + signinBean.getBeanNum());
        if (signinInfo != null && signinInfo.isTodayFirstTime()) {
            // The animation runs only on the row whose day number equals continueTime, e.g.
            // continueTime "3" matches position 2. A non-numeric continueTime throws
            // NumberFormatException from Integer.valueOf.
            if (!TextUtils.isEmpty(signinInfo.getContinueTime()) && Integer.valueOf(signinInfo.getContinueTime()).intValue() == helper.getLayoutPosition() + 1) {
                if (signinBean.isStatus()) {
                    helper.getView(R.id.ivGold).setVisibility(View.VISIBLE);
                    helper.getView(R.id.rlStatus0).setVisibility(View.GONE);
                    ImageView ivGold = helper.getView(R.id.ivGold);
                    // The cast below relies on gold_animation_list inflating to an
                    // AnimationDrawable. On that signed day, the coin takes the place of
                    // rlStatus0.
                    ivGold.setImageResource(R.drawable.gold_animation_list);
                    ((AnimationDrawable) ivGold.getDrawable()).start();
                }
            }
        }
    }
}
