/*
 * Binds UserInfo items into item_follow_user rows: a name, an introduction or a no-signature
 * fallback, a circular avatar, and a follow button whose text, colour and background show the
 * follow relation. convert forwards each item to bindUser, which a subclass can reuse. Taps on the
 * follow button are not handled here; they go to the adapter's child-click listener.
 */
package com.elnevan.kupi.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.Preferences;

/**
 * 关注用户适配器
 */
public class FollowUserAdpter extends BaseQuickAdapter<UserInfo, BaseViewHolder>{

    public FollowUserAdpter() {
        super(R.layout.item_follow_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {
        UserInfo userInfo = (UserInfo)item;
        bindUser(helper,userInfo);
    }

    protected void bindUser(BaseViewHolder helper, UserInfo userInfo) {
        // Registers tvFollow so its taps reach BaseQuickAdapter's item child click listener, which
        // the adapter's owner sets.
        helper.addOnClickListener(R.id.tvFollow);

        helper.setText(R.id.tvName,userInfo.getNickname());
        helper.setText(R.id.tvIntroduce,userInfo.getIntroduce());
        // An empty or null introduction is replaced by the no_signature string.
        if(TextUtils.isEmpty(userInfo.getIntroduce())){
            helper.setText(R.id.tvIntroduce,R.string.no_signature);
        }

        if(!ActivityUtils.isActivityDestroyed(mContext)){
            Glide.with(mContext)
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .centerCrop()
                                    .dontAnimate()
                                    .circleCrop()
                                    .error(R.mipmap.default_header_icon)
                                    .placeholder(R.mipmap.default_header_icon)
                    )
                    .load(userInfo.getAvatar())
                    .into((ImageView)helper.getView(R.id.imgHead));
        }

        TextView loadButton=helper.getView(R.id.tvFollow);
        // Reset to visible on every bind, because a recycled row may have been hidden for the
        // current user.
        loadButton.setVisibility(View.VISIBLE);
        //设置关注按钮的内容，包括按钮显示文字、文字颜色和按钮背景样式
        //获取当前用户与该用户的关注状态
        int cur=userInfo.getCurrentFollowTarget();
        if(cur==0){
            //未关注
            loadButton.setTextColor(ContextCompat.getColor(mContext,R.color.color_242424));
            loadButton.setBackgroundResource(R.drawable.personal_button_background);
            loadButton.setText("关注");
        }else if(cur==1){
            //已关注--该提示按钮
            int other=userInfo.getTargetFollowCurrent();
            if(other==0){
                //对方未关注自己
                loadButton.setTextColor(ContextCompat.getColor(mContext,R.color.color_9c9c9c));
                loadButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                loadButton.setText("已关注");
            }else if(other==1){
                //对方也关注了自己，互相关注
                loadButton.setTextColor(ContextCompat.getColor(mContext,R.color.color_9c9c9c));
                loadButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                loadButton.setText("相互关注");
            }
        }

        //如果是自己，则隐藏关注按钮
        if(!TextUtils.isEmpty(Preferences.getUserId())&&Preferences.getUserId().equals(userInfo.getId())){
            loadButton.setVisibility(View.GONE);
        }
    }
}
