/*
 * Shows a vertical list of topics of one type inside a fragment. A factory stores the type in the
 * fragment's arguments, and onCreate reads it back into mType. onCreateView then inflates the
 * layout, connects a RecyclerView to a TopicAdapter, asks the presenter for the first page when
 * one is set, and attaches the item click handlers.
 */
package com.elnevan.kupi.ui.home.fragment.topic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.TopicAdapter;
import com.elnevan.kupi.ui.base.BaseFragment;

public class TopicChildFragment extends BaseFragment {
    /**
     * Bundle key shared by getInstance, which writes the type, and onCreate, which reads it back.
     */
    private static final String TOPIC_LIST_TYPE = "topicType";

    private RecyclerView mTopicRecyclerView;
    private TopicContract.ITopicPresenter mPresenter;
    private TopicAdapter mTopicAdapter;
    private String mType;

    /**
     * Use this instead of the constructor so the arguments Bundle exists, because onCreate reads
     * it without a null check.
     */
    public static TopicChildFragment getInstance(String type) {
        TopicChildFragment topicChildFragment = new TopicChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TOPIC_LIST_TYPE, type);
        topicChildFragment.setArguments(bundle);
        return topicChildFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments on every creation keeps the type when the system recreates
        // the fragment.
        mType = getArguments().getString(TOPIC_LIST_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_child, container, false);
        // initView must run first because it creates mTopicAdapter, which initListener
        // dereferences.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initData() {
        // Nothing loads unless a presenter has been assigned before the view is created.
        if (mPresenter != null) {
            mPresenter.loadTopicPage("0", false);
        }
    }

    private void initListener() {
        mTopicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        mTopicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    default:
                        break;
                }
            }
        });
    }

    private void initView(View view) {
        mTopicRecyclerView = (RecyclerView) view.findViewById(R.id.topic_recyclerView);
        mTopicAdapter = new TopicAdapter();
        // A LinearLayoutManager with no orientation given lays the rows out as a single vertical
        // list.
        mTopicRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTopicRecyclerView.setAdapter(mTopicAdapter);
    }
}
