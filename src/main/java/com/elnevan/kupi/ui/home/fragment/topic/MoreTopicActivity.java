/*
 * Lists the topics for a title taken from the launching intent, with pull-to-refresh and a follow
 * toggle on each row. onCreate reads the title, builds the views, loads once and then binds the
 * listeners. requestTopics fetches the list, and its recommend flag decides whether a blocking
 * loading dialog is shown. A follow click updates the row locally at once, then sends collectTopic
 * or cancelCollection, whose callbacks call adapter.revertFollow unless the server confirms.
 * Event-bus messages for topic detail closing, login and logout reload the list without the
 * dialog.
 */
package com.elnevan.kupi.ui.home.fragment.topic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.TopicAdapter;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseCommonTitleActivity;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreTopicActivity extends BaseCommonTitleActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    /**
     * Read from the TOOLBAR_TITLE extra. It can be null, and refreshes and events still pass it to
     * requestTopics as is.
     */
    private String topicTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_topic);
        // The title must be read before loadInitialTopics uses it, and the views must exist before
        // any request callback touches refreshLayout or the adapter.
        readTitleFromIntent();
        initViews();
        loadInitialTopics();
        bindListeners();
    }

    private void readTitleFromIntent() {
        if (getIntent() != null) {
            topicTitle = getIntent().getStringExtra("TOOLBAR_TITLE");
            setTitleText(topicTitle);
        }
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.rv_more_topic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new TopicAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadInitialTopics() {
        // With a null or empty title no first request is sent, so the list stays empty until a
        // refresh or an event.
        if (!TextUtils.isEmpty(topicTitle)) {
            requestTopics(topicTitle, false);
        }
    }


    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestTopics(topicTitle, true);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the follow button is handled; clicks on other child views of the row are
                // ignored.
                if (view.getId() != R.id.tv_topic_follow_button) {
                    return;
                }

                // The network toast and early return only happen while the activity is not
                // destroyed.
                if (!ActivityUtils.isActivityDestroyed(MoreTopicActivity.this) && !NetworkUtils.isNetworkAvailable(MoreTopicActivity.this)) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                    return;
                }

                // A logged-out user is sent to login and the row is left unchanged.
                if (!Preferences.isLogin()) {
                    PageJumpIn.jumpToLogin(MoreTopicActivity.this);
                    return;
                }

                // The row flips before the server answers. The request callbacks roll the local
                // state and count back when the server does not confirm the change.
                if (MoreTopicActivity.this.adapter.getData().get(position).isCollected()) {
                    cancelCollection(MoreTopicActivity.this.adapter.getData().get(position).getId());
                    MoreTopicActivity.this.adapter.getData().get(position).setCollected(false);
                    String s = MoreTopicActivity.this.adapter.getData().get(position).getFocusCount();
                    // parseInt throws NumberFormatException unless focusCount is a plain decimal
                    // integer, for example null or "1.2k"; "10" becomes "9" here and "11" in the
                    // follow branch.
                    int i = Integer.parseInt(s);
                    s = Integer.toString(--i);
                    MoreTopicActivity.this.adapter.getData().get(position).setFocusCount(s);
                } else {
                    collectTopic(MoreTopicActivity.this.adapter.getData().get(position).getId());
                    MoreTopicActivity.this.adapter.getData().get(position).setCollected(true);
                    String s = MoreTopicActivity.this.adapter.getData().get(position).getFocusCount();
                    int i = Integer.parseInt(s);
                    s = Integer.toString(++i);
                    MoreTopicActivity.this.adapter.getData().get(position).setFocusCount(s);
                }
                // Rebinds every row, not just the clicked one.
                MoreTopicActivity.this.adapter.notifyDataSetChanged();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TopicBean.TopicInfo item = MoreTopicActivity.this.adapter.getData().get(position);
                PageJumpIn.jumpToTopicDetail(MoreTopicActivity.this, item);
            }
        });
    }

    private void requestTopics(String title, boolean recommend) {
        // false is used only for the first load, and it shows the dialog. Pull-to-refresh and
        // events pass true and rely on the refresh header alone.
        if (!recommend) {
            showLoadingDialog();
        }
        ServiceGenerator.getApiService().getMoreTopic(title).enqueue(new Callback<Bean<TopicBean>>() {
            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response) {
                if (!recommend) {
                    dismissLoadingDialog();
                }
                // Called on every response, even when no pull-to-refresh was in progress.
                refreshLayout.finishRefresh();

                // Only an HTTP success with a body and code 1 reaches showTopics; every other
                // response only closes the indicators.
                if (response.body() != null && response.isSuccessful()) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        showTopics(response.body().getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable t) {
                if (!recommend) {
                    dismissLoadingDialog();
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    private void showTopics(TopicBean topics) {
        // The request callbacks also finish the refresh indicator on an HTTP error, a non-1
        // code or a network failure.
        refreshLayout.finishRefresh();
        // A null or empty list keeps the rows currently in the adapter instead of clearing them.
        if (topics != null && topics.getTopics() != null && topics.getTopics().size() > 0) {
            adapter.setNewData(topics.getTopics());
        }
    }

    private void collectTopic(String s) {
        ServiceGenerator.getApiService().collectTopic(s).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Any outcome other than HTTP success with a body whose code is 1 hands the topic
                // id to adapter.revertFollow with false. cancelCollection uses the same test with
                // true.
                if (!(response.isSuccessful() && response.body() != null && response.body().getCode() == 1)) {
                    adapter.revertFollow(s, false);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                adapter.revertFollow(s, false);
            }
        });
    }

    private void cancelCollection(String s) {
        ServiceGenerator.getApiService().cancelCollection(s).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (!(response.isSuccessful() && response.body() != null && response.body().getCode() == 1)) {
                    adapter.revertFollow(s, true);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                adapter.revertFollow(s, true);
            }
        });
    }

    @Override
    public void handleEvent(BaseEvent event) {
        // These three event types trigger a reload without the dialog; all other event types are
        // ignored.
        if ("TYPE_TOPIC_DETAIL_FINISH".equals(event.type) || "TYPE_LOGIN_SUCCESS".equals(event.type) || "TYPE_LOGOUT_SUCCESS".equals(event.type)) {
            requestTopics(topicTitle, true);
        }
    }

    @Override
    public boolean isTitleBarShown() {
        return true;
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }
}
