package com.elnevan.kupi.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.TopicBean;

/**
 * Topic rows of the "my topics" tab. The list holds either the user's followed topics or, while
 * the user follows none, topics suggested to follow; only suggestions carry a follow button.
 */
public class FollowTopicAdapter extends TopicAdapter {

    private boolean collection;

    /**
     * true: the rows are the user's followed topics (they open their topic page); false: they are
     * suggestions to follow.
     */
    public void setCollection(boolean collection) {
        this.collection = collection;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBean.TopicInfo item) {
        bindTopic(helper, item);
        helper.setGone(R.id.tv_topic_follow_button, !collection);
    }
}
