/*
 * Lists topics with an icon, title, description, follower count and a follow button whose tap goes
 * to the child-click listener. bindTopic draws each row from its TopicInfo, first resetting the
 * button and then styling it by isCollected. revertFollow walks the data to roll back a follow
 * change on matching rows, adjusting the stored count, and then redraws the whole list.
 */
package com.elnevan.kupi.adapter;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TopicAdapter extends BaseQuickAdapter<TopicBean.TopicInfo, BaseViewHolder> {

    public TopicAdapter() {
        super(R.layout.topic_list_item);
    }

    /**
     * Puts a topic's follow flag and follower count back after a follow or unfollow that the
     * server did not take. A row already in that state is left alone.
     */
    public void revertFollow(String id, boolean collected) {
        // Every row with that id is adjusted, so a topic listed twice changes in both places.
        for (TopicBean.TopicInfo info : getData()) {
            if (TextUtils.equals(info.getId(), id) && info.isCollected() != collected) {
                info.setCollected(collected);
                // focusCount must hold an integer here, and an empty or non-numeric value throws
                // NumberFormatException (bindTopic, by contrast, shows an empty count as 0). For
                // example, reverting to collected=true turns "10" into "11", and reverting to
                // false turns it into "9".
                int i = Integer.parseInt(info.getFocusCount());
                info.setFocusCount(Integer.toString(collected ? i + 1 : i - 1));
            }
        }
        // This runs even when no row matched, so the full list redraws either way.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBean.TopicInfo item) {
        bindTopic(helper, item);
    }

    protected void bindTopic(BaseViewHolder helper, TopicBean.TopicInfo topicInfo) {
        // topicInfo must not be null, because bindTopic reads it without a check.
        helper.setText(R.id.tv_topic_content, topicInfo.getName()); //话题的标题
        helper.setText(R.id.tv_topic_description, topicInfo.getDesc()); //话题的描述信息
        helper.addOnClickListener(R.id.tv_topic_follow_button);

        //话题的icon头像
        if (!ActivityUtils.isActivityDestroyed(mContext)) {
            // When ActivityUtils.isActivityDestroyed(mContext) is true, nothing is loaded and
            // iv_topic_icon keeps the image from its last use.
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .dontAnimate()
                            .error(R.mipmap.default_icon)
                            .placeholder(R.mipmap.default_icon))
                    .load(topicInfo.getIcon())
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(
                            new CenterCrop(),
                            new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 5.0F), 0, RoundedCornersTransformation.CornerType.ALL))))
                    .into((ImageView) helper.getView(R.id.iv_topic_icon));
        }


        //关注按钮
        TextView followButton = helper.getView(R.id.tv_topic_follow_button);
        followButton.setTextColor(ContextCompat.getColor(mContext, R.color.color_242424));
        followButton.setBackgroundResource(R.drawable.personal_button_background);
        followButton.setText(StringUtils.getString(R.string.follow));

        //根据是否关注判断
        if (topicInfo.isCollected()) {
            // A followed topic gets the grey background, the 9c9c9c text colour and the followed
            // label. The else branch restores the default colour, background and follow text.
            followButton.setTextColor(ContextCompat.getColor(mContext, R.color.color_9c9c9c));
            followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
            followButton.setText(StringUtils.getString(R.string.followed));
        } else {
            followButton.setTextColor(ContextCompat.getColor(mContext, R.color.color_242424));
            followButton.setBackgroundResource(R.drawable.personal_button_background);
            followButton.setText(StringUtils.getString(R.string.follow));
        }
        //关注人数
        String followValue = !TextUtils.isEmpty(topicInfo.getFocusCount()) ? topicInfo.getFocusCount() : "0";
        // NumberUtils formats the count as a span, which is then placed into the
        // follow_people_number string, so an empty count reads as a formatted 0.
        SpannableStringBuilder spannableStringBuilder = NumberUtils.formatCountSpannable(followValue);
        helper.setText(R.id.tv_people_number, (StringUtils.getFormattedString(R.string.follow_people_number, spannableStringBuilder)));
    }
}
