/*
 * Binds each active user to a round avatar cell loaded with Glide, showing the default head icon
 * while loading and on error.
 */
package com.elnevan.kupi.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.TopicDetailBean;
import com.elnevan.kupi.utils.ActivityUtils;

/**
 * Avatars of a topic's most active users, in a row under the topic page's header.
 */
public class ActiveUsersAdapter extends BaseQuickAdapter<TopicDetailBean.UserInfo, BaseViewHolder> {

    public ActiveUsersAdapter() {
        super(R.layout.item_active_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicDetailBean.UserInfo item) {
        // Glide.with throws for a destroyed activity, so the load is skipped then and the cell
        // keeps whatever image it already had.
        if (!ActivityUtils.isActivityDestroyed(mContext)) {
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                            .error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                    .load(item.getAvatar())
                    .into((ImageView) helper.getView(R.id.iv_active_user_icon));
        }
    }
}
