/*
 * Shows the topics the user follows in a refreshable list with a text header, fetching them
 * directly from the API service. The first load comes from onLazyLoad and shows the loading
 * overlay. Pull-to-refresh and three EventBus event types reload without it, and each good
 * response replaces the adapter's data. Tapping a row's follow button flips its followed flag and
 * count in place, then sends the matching collect or cancel request; a rejected or failed request
 * asks the adapter to revert that row by id. initViews must run before initListeners, which uses
 * the adapter and refresh layout it creates.
 */
package com.elnevan.kupi.ui.home.fragment.topic.follow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.FollowTopicAdapter;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseLazyFragment;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ProgressBarUtils;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowTopicFragment extends BaseLazyFragment
{


    //数据
    private FollowTopicAdapter adapter;
    //控件
    private RecyclerView recyclerView;
    /**
     * Built in code by initHeader and attached as the adapter's header view. Its text follows the
     * response's collection flag.
     */
    private TextView headerText;
    private SmartRefreshLayout refreshLayout;
    private ProgressBar       loadingBar;
    /**
     * Overlay shown only for the first load, never for refreshes.
     */
    private View          loadingLayout;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_follow_topic, container, false);
        initViews(view);
        initListeners();
        return view;
    }

    private void initViews(View view)
    {
        refreshLayout = view.findViewById(R.id.refreshLayout);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_follow_topic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new FollowTopicAdapter();
        recyclerView.setAdapter(adapter);
        loadingBar = view.findViewById(R.id.id_loading);
        loadingLayout = view.findViewById(R.id.layout_loading);
        ProgressBarUtils.setProgressColor(getActivity(),R.color.color_FFDD00,loadingBar);
        // Runs last because it attaches the header to the adapter created above.
        initHeader();
    }

    /**
     * 显示推荐话题数据和关注话题数据
     */
    private void showTopics(TopicBean bean)
    {
        // Stops any pull-to-refresh animation even when bean is null. A null bean leaves both the
        // list and the header unchanged.
        refreshLayout.finishRefresh();
        if(bean != null)
        {
            // The list is replaced on every response, so an empty response clears the previous
            // rows as well as changing the header text.
            headerText.setText(bean.isCollection()?"我关注的话题":"快来关注一些有趣的话题吧～");
            if (bean.getTopics() != null && bean.getTopics().size() > 0)
            {
                adapter.setCollection(bean.isCollection());
                adapter.setNewData(bean.getTopics());
            }
            else
            {
                adapter.setCollection(bean.isCollection());
                adapter.setNewData(null);
            }
        }

    }

    // 只当做是关注添加功能使用
    private void collectTopic(String id)
    {
        // The click handler has already updated the row locally before this call returns, so a
        // rejected or failed request puts the row back.
        ServiceGenerator.getApiService().collectTopic(id).enqueue(new Callback<Bean>()
        {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response)
            {
                if(!response.isSuccessful()||response.body() == null||response.body().getCode()!=1)
                {
                    // false restores the unfollowed state the row had before the click marked it
                    // followed.
                    adapter.revertFollow(id, false);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t)
            {
                adapter.revertFollow(id, false);
            }
        });
    }

    /**
     * 获取关注的话题信息
     */
    private void loadData(final boolean isRefresh)
    {
        // isRefresh is false only for the lazy first load, so only that load shows the overlay.
        // Refreshes rely on the pull-to-refresh indicator.
        if(!isRefresh)
        {
            showLoading();
        }
        ServiceGenerator.getApiService().getCollectionTopic().enqueue(new Callback<Bean<TopicBean>>()
        {
            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response)
            {
                if(!isRefresh) {hideLoading();}
                // A non-successful status, a missing body or a code other than 1 is handled like a
                // transport failure. The refresh stops, a toast is shown and the current list is
                // kept.
                if(!response.isSuccessful()||response.body() == null||response.body().getCode()!=1)
                {
                    showNetworkError();
                    return ;
                }
                showTopics(response.body().getData());
            }

            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable t)
            {
                if(!isRefresh) {hideLoading();}
                showNetworkError();
            }
        });
    }

    // 只当做是关注取消功能使用
    private void cancelCollection(String id)
    {
        // The click handler has already updated the row locally before this call returns, so a
        // rejected or failed request puts the row back.
        ServiceGenerator.getApiService().cancelCollection(id).enqueue(new Callback<Bean>()
        {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response)
            {
                if(!response.isSuccessful()||response.body() == null||response.body().getCode()!=1)
                {
                    // true restores the followed state the row had before the click cleared it.
                    adapter.revertFollow(id, true);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t)
            {
                adapter.revertFollow(id, true);
            }
        });
    }

    /**
     * 初始化 头部关注的话题文本
     */
    private void initHeader()
    {
        headerText = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                .LayoutParams.WRAP_CONTENT);
        // Margins of 15dp left, 10dp top and 13dp bottom, converted to pixels for the screen
        // density.
        params.setMargins(ScreenUtils.dp2px(getActivity(),15),ScreenUtils.dp2px(getActivity(),10),0,ScreenUtils.dp2px(getActivity(),13));
        headerText.setLayoutParams(params);
        headerText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_333333));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        adapter.setHeaderView(headerText);
    }

    private void initListeners()
    {
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout)
            {
                loadData(true);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
		{
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
			{
				switch (view.getId()) {
					case R.id.tv_topic_follow_button:
						// The network check only runs while the activity is alive. With a
						// destroyed activity the flow goes straight on to the login check.
						if (!ActivityUtils.isActivityDestroyed(getActivity()) && !NetworkUtils.isNetworkAvailable(getActivity())) {
							ToastUtils.showToast(StringUtils.getString(R.string.network_check));
							return;
						}
						// When not logged in, the login screen opens and the row is left
						// unchanged.
						if (!Preferences.isLogin()) {
							PageJumpIn.jumpToLogin(getActivity());
							return;
						}
						// The local flip does not wait for the response. Example: a followed row
						// with focus count "12" becomes unfollowed with "11". If the cancel
						// request then fails, revertFollow(id, true) is asked to restore it.
						if (FollowTopicFragment.this.adapter.getData().get(position).isCollected()) {
							cancelCollection(FollowTopicFragment.this.adapter.getData().get(position).getId());
							// getFocusCount returns a string, and Integer.parseInt throws
							// NumberFormatException if it is not a plain integer.
							int follow = Integer.parseInt(FollowTopicFragment.this.adapter.getData().get(position).getFocusCount()) - 1;
							FollowTopicFragment.this.adapter.getData().get(position).setCollected(false);
							FollowTopicFragment.this.adapter.getData().get(position).setFocusCount(String.valueOf(follow));
						} else {
							collectTopic(FollowTopicFragment.this.adapter.getData().get(position).getId());
							int follow = Integer.parseInt(FollowTopicFragment.this.adapter.getData().get(position).getFocusCount()) + 1;
							FollowTopicFragment.this.adapter.getData().get(position).setCollected(true);
							FollowTopicFragment.this.adapter.getData().get(position).setFocusCount(String.valueOf(follow));
						}
						// Redraws the whole list so the changed button and count show.
						FollowTopicFragment.this.adapter.notifyDataSetChanged();
						break;

					default:
						break;
				}
			}
		});
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position)
			{
				PageJumpIn.jumpToTopicDetail(getActivity(), FollowTopicFragment.this.adapter.getData().get(position));
			}
		});
    }

    private void showNetworkError()
    {
        // Shared by both error paths, so a failed refresh always stops its indicator before the
        // toast.
        refreshLayout.finishRefresh();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    public void showLoading()
    {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading()
    {
        loadingLayout.setVisibility(View.GONE);
    }


    @Override
    public boolean isRegisterEventBus()
    {
        // Returning true registers the fragment with EventBus for handleEvent.
        return true;
    }

    @Override
    public void onLazyLoad()
    {
        // The base class runs first, then the first load starts with the loading overlay.
        super.onLazyLoad();
        loadData(false);
    }

    @Override
    public void handleEvent(final BaseEvent event)
    {
        // Leaving a topic detail page, logging in or logging out each trigger a reload in refresh
        // mode, without the overlay. Other event types are ignored.
        if ("TYPE_TOPIC_DETAIL_FINISH".equals(event.type) || "TYPE_LOGIN_SUCCESS".equals(event.type) || "TYPE_LOGOUT_SUCCESS".equals(event.type))
        {
            loadData(true);
        }
    }
}
