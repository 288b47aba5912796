/*
 * Fills the horizontal sub-topic strip inside each category row with a name, a rounded album image
 * and position-based side margins. loadAlbumImage builds a GIF request when the icon URL ends in
 * .gif and a still-image request otherwise. Either way it applies center-crop plus 5 dp rounded
 * corners. applyEdgeMargins and applyMargins give every item a 100 dp width, with wider gaps at
 * the two ends of the strip.
 */
package com.elnevan.kupi.adapter;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.utils.ScreenUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SubTopicAdapter extends BaseQuickAdapter<TopicBean.TopicInfo, BaseViewHolder> {

    public SubTopicAdapter() {
        super(R.layout.sub_topic_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBean.TopicInfo item) {
        bindTopic(helper, item);
    }

    protected void bindTopic(BaseViewHolder helper, TopicBean.TopicInfo topicInfo) {
        if (topicInfo != null) {
            helper.setText(R.id.tv_title, topicInfo.getName());
            // getNewicon must be non-null, because loadAlbumImage calls toLowerCase on it without
            // a check.
            loadAlbumImage(topicInfo.getNewicon(), helper);
            applyEdgeMargins(helper);
        }
    }

    /**
     * 加载专辑图
     */
    private void loadAlbumImage(String icon, BaseViewHolder helper) {
        RequestBuilder requestBuilder;
        MultiTransformation multiTransformation;
        // The suffix test ignores case, so "A.GIF" and "a.gif" both take the GIF path. A URL with
        // anything after the extension, such as a query string, takes the still-image branch.
        if (icon.toLowerCase().endsWith(".gif")) {
            requestBuilder = Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon))
                    .asGif()
                    .load(icon);
            multiTransformation = new MultiTransformation<Bitmap>(
                    new CenterCrop(),
                    new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 5.0F), 0));
        } else {
            // The still-image request adds dontAnimate, so the loaded picture replaces the
            // placeholder without a transition.
            requestBuilder = Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon))
                    .load(icon);
            multiTransformation = new MultiTransformation<Bitmap>(
                    new CenterCrop(),
                    new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 5.0F), 0));
        }
        // Both branches share default_icon as placeholder and error image, so a missing or failed
        // album shows that icon.
        requestBuilder.apply(RequestOptions.bitmapTransform(multiTransformation))
                .into((ImageView) helper.getView(R.id.iv_topic_album));
    }

    /**
     * 设置边缘数据
     */
    private void applyEdgeMargins(BaseViewHolder helper) {
        int layoutPosition = helper.getLayoutPosition();

        // End items get 15 dp on their outer side and inner gaps are 5.5 dp, which is why these
        // values are floats. A lone item takes this first branch and gets 15 on the left and 5.5
        // on the right.
        if (layoutPosition == 0) {
            applyMargins(helper, 15, 5.5f);
        } else if (getData().size() > 1 && layoutPosition == getData().size() - 1) {
            applyMargins(helper, 5.5f, 15);
        } else {
            applyMargins(helper, 5.5f, 5.5f);
        }
    }

    private void applyMargins(BaseViewHolder helper, float leftMargin, float rightMargin) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Vertical margins are zero; only the sides vary with position.
        layoutParams.setMargins(ScreenUtils.dp2px(mContext, leftMargin), 0, ScreenUtils.dp2px(mContext, rightMargin), 0);
        // The width is fixed at ScreenUtils.dp2px(mContext, 100.0F) whatever the content.
        layoutParams.width = ScreenUtils.dp2px(mContext, 100.0F);
        helper.getView(R.id.rl_item_view).setLayoutParams(layoutParams);
    }
}
