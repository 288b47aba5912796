/*
 * Lists items that can be redeemed with beans: a circular icon, title, subtitle, bean text and a
 * status button whose label comes from the bean. The button is greyed out when the item is limited
 * or the user lacks enough beans. Taps on it are reported through the base adapter's child-click
 * listener.
 */
package com.elnevan.kupi.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.ConsumeBean;

public class ConsumeBeanAdapter extends BaseQuickAdapter<ConsumeBean, BaseViewHolder> {

    public ConsumeBeanAdapter() {
        super(R.layout.item_consume_bean);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConsumeBean item) {
        ConsumeBean bean = (ConsumeBean) item;

        bindBean(helper, bean);
    }

    protected void bindBean(BaseViewHolder holder, ConsumeBean bean) {
        // A null item binds nothing.
        if (bean != null) {
            // circleCrop follows centerCrop, so the icon is cropped to a circle. dontAnimate shows
            // it without a fade.
            Glide.with(mContext)
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .centerCrop()
                                    .dontAnimate()
                                    .circleCrop()
                                    .error(R.mipmap.default_icon)
                                    .placeholder(R.mipmap.default_icon)
                    )
                    .load(bean.getIcon())
                    .into((ImageView) holder.getView(R.id.iv_icon));

            holder.setText(R.id.tv_title, bean.getTitle());
            holder.setText(R.id.tv_content, bean.getSubtitle());
            holder.setText(R.id.tv_beans, bean.getBeantext());

            TextView tvStatus = (TextView) holder.getView(R.id.tv_status);
            // The button is grey unless limited is 0 and beanenough is 1. For example, limited 0
            // and beanenough 0 is grey, while limited 0 and beanenough 1 is active.
            if (bean.getLimited() != 0 || bean.getBeanenough() != 1) {
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_979797));
                tvStatus.setBackgroundResource(R.drawable.personal_button_grey_background);
            } else {
                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_242424));
                tvStatus.setBackgroundResource(R.drawable.personal_button_background);
            }
            tvStatus.setText(bean.getBtntext());

            // Registers the button so the owner's item-child click listener receives its taps.
            holder.addOnClickListener(R.id.tv_status);
        }
    }
}
