package com.elnevan.kupi.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.TopicBean;

/**
 * Topic rows of search results; the flag decides whether the rows carry the follow button.
 */
public class TopicSearchAdapter extends TopicAdapter {

    private boolean showFollowButton;

    public TopicSearchAdapter(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBean.TopicInfo item) {
        bindTopic(helper, item);
        helper.setGone(R.id.tv_topic_follow_button, showFollowButton);
    }
}
