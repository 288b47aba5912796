package com.elnevan.kupi.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.GuideBean;
import com.elnevan.kupi.utils.ImageLoaderUtils;

/**
 * Grid of the users suggested after the first sign-in: avatar, nickname, tag and a tick that
 * shows whether the user is selected for the batch follow.
 */
public class GuideFollowAdapter extends BaseQuickAdapter<GuideBean.UserInfo, BaseViewHolder> {

    public GuideFollowAdapter() {
        super(R.layout.item_guide_follow);
    }

    @Override
    protected void convert(BaseViewHolder helper, GuideBean.UserInfo item) {
        ImageLoaderUtils.load(mContext, (ImageView) helper.getView(R.id.iv_user_icon), item.getAvatar());
        helper.setText(R.id.tv_nickname, item.getNickname());
        helper.setText(R.id.tv_tag, item.getTagName());
        helper.setImageResource(R.id.iv_select, item.isSelect() ? R.mipmap.selected_icon : R.mipmap.no_selected_icon);
    }
}
