/*
 * Binds a horizontal strip of recommended users. Each row shows a circular avatar, sets the
 * visibility of its selection marker from the inverse of isSelect, and reports taps on that marker
 * through the adapter's child-click listener. After the content is bound, applyEdgeMargins picks
 * side margins by the row's position, and applyMargins writes them as fresh layout params on
 * rl_item_view.
 */
package com.elnevan.kupi.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.GuideBean;
import com.elnevan.kupi.utils.ScreenUtils;

public class RecommendBarAdapter extends BaseQuickAdapter<GuideBean.UserInfo, BaseViewHolder> {
    public RecommendBarAdapter() {
        super(R.layout.recommend_bar_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, GuideBean.UserInfo item) {
        bindUser(helper, item);
    }

    protected void bindUser(BaseViewHolder helper, GuideBean.UserInfo userInfo) {
        if (userInfo != null) {
            // Error and placeholder both use default_header_icon, so a missing or failed avatar
            // still shows the default picture.
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .dontAnimate()
                            .circleCrop()
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon))
                    .load(userInfo.getAvatar())
                    .into((ImageView) helper.getView(R.id.iv_user_icon));
            //是否显示选择按钮
            helper.setGone(R.id.iv_select, !userInfo.isSelect());
            //是否显示动画
            helper.setGone(R.id.iv_animation, false);
            helper.addOnClickListener(R.id.iv_select);
            // Margins are recomputed on each bind because a recycled row may land at a different
            // position.
            applyEdgeMargins(helper);
        }
    }

    /**
     * 设置边缘数据
     */
    private void applyEdgeMargins(BaseViewHolder helper) {
        int layoutPosition = helper.getLayoutPosition();
        // Outer edges get 14 dp and inner gaps 7 dp. A single item takes this first branch, so it
        // gets 14 on the left and 7 on the right.
        if (layoutPosition == 0) {
            applyMargins(helper, 14, 7);
        } else if (getData().size() > 1 && layoutPosition == getData().size() - 1) {
            applyMargins(helper, 7, 14);
        } else {
            applyMargins(helper, 7, 7);
        }
    }

    private void applyMargins(BaseViewHolder helper, int leftMargin, int rightMargin) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top 15 dp and bottom 12 dp are fixed. The side values arrive in dp and are converted to
        // pixels here.
        layoutParams.setMargins(ScreenUtils.dp2px(mContext, leftMargin), ScreenUtils.dp2px(mContext, 15.0F), ScreenUtils.dp2px(mContext, rightMargin), ScreenUtils.dp2px(mContext, 12.0F));
        helper.getView(R.id.rl_item_view).setLayoutParams(layoutParams);
    }
}
