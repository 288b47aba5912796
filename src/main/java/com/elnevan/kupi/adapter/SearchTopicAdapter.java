/*
 * Lists topic search results, writing only each topic's name into tv_item; a null entry leaves the
 * row's views as they were last bound.
 */
package com.elnevan.kupi.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.TopicBean;

public class SearchTopicAdapter extends BaseQuickAdapter<TopicBean.TopicInfo, BaseViewHolder> {
    public SearchTopicAdapter() {
        super(R.layout.search_topic_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBean.TopicInfo item) {
        bindTopic(helper, item);
    }

    protected void bindTopic(BaseViewHolder helper, TopicBean.TopicInfo topicInfo) {
        if (topicInfo != null) {
            helper.setText(R.id.tv_item, topicInfo.getName());
        }
    }
}
