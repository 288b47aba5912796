/*
 * Lists topic categories, each row holding a title, a see-more button and its own horizontal list
 * of sub-topics. bindTopicGroup builds a new LinearLayoutManager and SubTopicAdapter on every bind
 * and fills the nested list from the group's topics. Tapping a sub-topic opens its detail page.
 */
package com.elnevan.kupi.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.SortTopicBean;
import com.elnevan.kupi.pagejump.PageJumpIn;

public class SortTopicAdapter extends BaseQuickAdapter<SortTopicBean.TopicsBeanX, BaseViewHolder> {

    public SortTopicAdapter() {
        super(R.layout.topic_level_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, SortTopicBean.TopicsBeanX item) {
        bindTopicGroup(helper, item);
    }

    protected void bindTopicGroup(BaseViewHolder helper, SortTopicBean.TopicsBeanX topicsBeanX) {
        if (topicsBeanX == null) {
            return;
        }
        helper.setText(R.id.tv_title, topicsBeanX.getTopictype());
        // The see-more tap is reported through this outer adapter's child-click listener rather
        // than handled here.
        helper.addOnClickListener(R.id.tv_see_more);
        RecyclerView recyclerView = helper.getView(R.id.rv_sub_topic_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        final SubTopicAdapter subTopicAdapter = new SubTopicAdapter();
        recyclerView.setAdapter(subTopicAdapter);
        subTopicAdapter.setNewData(topicsBeanX.getTopics());
        subTopicAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is relative to the nested adapter, so the topic is read from
                // subTopicAdapter's own data.
                PageJumpIn.jumpToTopicDetail(mContext, subTopicAdapter.getData().get(position));
            }
        });

    }
}
