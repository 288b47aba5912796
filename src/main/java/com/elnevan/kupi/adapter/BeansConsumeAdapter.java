/*
 * Binds a ConsumeLogBean to one spending row: the prize image loaded with Glide, then title,
 * status, creation time and the beans spent.
 */
package com.elnevan.kupi.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.ConsumeLogBean;

/**
 * Rows of the beans spending records: the prize, what came of it, when, and the beans spent.
 */
public class BeansConsumeAdapter extends BaseQuickAdapter<ConsumeLogBean, BaseViewHolder> {

    public BeansConsumeAdapter() {
        super(R.layout.item_beans_consume);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConsumeLogBean item) {
        // The default icon shows while the prize image loads and when loading fails.
        Glide.with(mContext)
                .setDefaultRequestOptions(new RequestOptions().centerCrop()
                        .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon))
                .load(item.getPrizeimg())
                .into((ImageView) helper.getView(R.id.iv_icon));
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_status, item.getStatus());
        helper.setText(R.id.tv_time, item.getCreatetime());
        // The minus sign is added here rather than taken from the data, e.g. beannum 20 shows as
        // "-20".
        helper.setText(R.id.tv_beans, "-" + item.getBeannum());
    }
}
