/*
 * Shows a paged list of users attached to a message, whose id comes from the MESSAGE_ID intent
 * extra; without that id the screen closes at once. Pull-to-refresh and login load page 0 through
 * the presenter, and the adapter's load-more asks for the next page. The presenter answers with
 * showUserList for page 0, appendUserList for later pages, or the matching error method. Tapping a
 * follow button flips the row's flag before the request is sent, and follow events from other
 * screens update the last opened user.
 */
package com.elnevan.kupi.ui.news.userlist;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.FollowUserAdpter;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class UserlistActivity extends BaseTitleFullScreenActivity implements UserlistContract.IPresonallistView{

    SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private FollowUserAdpter userAdapter;
    private UserlistContract.IPresonallistPresenter presenter;

    /**
     * Both values go into every list request; messageId is set once from the intent and never
     * changes afterwards.
     */
    String currentUserId, messageId;
    /**
     * Zero-based page number, sent as text; the presenter replaces the whole list only for page 0
     * and appends every other page.
     */
    int pageIndex;
    private View emptyView;


    private View statusBarView;
    private TextView titleView, emptyNoticeView;

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    void initViews() {
        // Inflated without a parent, this view is attached to the adapter only when a page 0
        // result is empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        emptyNoticeView = emptyView.findViewById(R.id.tv_empty_notice);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText("用户列表");
        statusBarView = findViewById(R.id.status_bar);

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        userAdapter = new FollowUserAdpter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(userAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull resets paging to page 0, so the result replaces the list instead of being
                // appended to it.
                pageIndex = 0;
                presenter.loadUserList(currentUserId, pageIndex + "", messageId);
            }
        });
    }

    /**
     * Follow and unfollow both post the same TYPE_LIST_FOLLOW type with no data, so listeners
     * learn only that some follow state in this list changed.
     */
    @Override
    public void onFollowSuccess() {
        BaseEvent attentionSuccess = EventFactory.createEvent();
        attentionSuccess.type = "TYPE_LIST_FOLLOW";
        EventBusUtils.post(attentionSuccess);
    }

    @Override
    public void onUnfollowSuccess() {
        BaseEvent cancelAttention = EventFactory.createEvent();
        cancelAttention.type = "TYPE_LIST_FOLLOW";
        EventBusUtils.post(cancelAttention);
    }

    /**
     * This is the row last opened in the personal center. It is the same object as the adapter's
     * element, so changing it in handleEvent changes what that row shows.
     */
    UserInfo selectedUser;
    void initListeners() {
        userAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedUser = userAdapter.getData().get(position);
                PageJumpIn.jumpToPersonalCenter(UserlistActivity.this, userAdapter.getData().get(position));
            }
        });
        userAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tvFollow) {
                    // A visitor with no stored user info is sent to login, and the row keeps its
                    // current state.
                    if (Preferences.getUserInfo() == null) {
                        PageJumpIn.jumpToLogin(UserlistActivity.this);
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(UserlistActivity.this)) {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                        return;
                    }
                    // A flag of 1 is treated as followed, so the tap unfollows; any other value
                    // follows. The flag is set before the request goes out, so the button redraws
                    // at once without waiting for the server.
                    if (userAdapter.getData().get(position).getCurrentFollowTarget() == 1) {
                        userAdapter.getData().get(position).setCurrentFollowTarget(0);
                        presenter.unfollowUser(userAdapter.getData().get(position).getId());
                        UmEventUtils.onEvent(UserlistActivity.this, "unfollow", "page", "news_list");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), userAdapter.getData().get(position).getId(), "unfollow", "page", String.valueOf(System.currentTimeMillis()), "news_list", "clk", "");
                    } else {
                        userAdapter.getData().get(position).setCurrentFollowTarget(1);
                        presenter.followUser(userAdapter.getData().get(position).getId());
                        UmEventUtils.onEvent(UserlistActivity.this, "follow", "page", "news_list");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), userAdapter.getData().get(position).getId(), "follow", "page", String.valueOf(System.currentTimeMillis()), "news_list", "clk", "");
                    }
                    userAdapter.notifyDataSetChanged();
                }
            }
        });
        // Each load-more requests the next page, and showLoadMoreError steps the number back when
        // that request fails.
        userAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                presenter.loadUserList(currentUserId, pageIndex + "", messageId);
            }
        }, recyclerView);
    }

    @Override
    public void setPresenter(UserlistContract.IPresonallistPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showUserList(List<UserInfo> users) {
        // appendUserList turns over-scroll on once the last page is reached, so a fresh page 0
        // listing turns it off again.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.finishRefresh();
        userAdapter.setNewData(users);
        if (users == null || users.size() == 0) {
            // The empty view is set only when page 0 has no users.
            userAdapter.setEmptyView(emptyView);
        }
    }

    /**
     * On Lollipop and later, this sets the status bar spacer to the real status bar height by
     * changing the existing LayoutParams object in place.
     */
    void adjustStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
    }


    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void appendUserList(List<UserInfo> users) {
        // A null or empty page means there is no more data, so the load-more footer shows its end
        // state and over-scroll is turned on.
        if (users == null || users.size() <= 0) {
            userAdapter.loadMoreEnd(true);
            refreshLayout.setEnableOverScrollDrag(true);
        } else {
            userAdapter.addData(users);
            userAdapter.loadMoreComplete();
        }
    }

    @Override
    public void showRefreshError() {
        // pageIndex is already 0 here, so the list stays as it was and only the refresh spinner
        // stops.
        refreshLayout.finishRefresh();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void showLoadMoreError() {
        // Steps back so the next load-more requests the failed page again. For example, if page 2
        // fails, pageIndex drops to 1 and the retry increments it back to 2.
        pageIndex--;
        userAdapter.loadMoreFail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        ButterKnife.bind(this);
        // The user id is read at creation and again after login.
        currentUserId = Preferences.getUserId();
        if (getIntent() != null) {
            messageId = getIntent().getStringExtra("MESSAGE_ID");
        }
        // Without a message id there is nothing to list, so the activity finishes before any views
        // or presenter are built.
        if (TextUtils.isEmpty(messageId)) {
            finish();
            return;
        }
        // The presenter must exist before initViews, because its refresh listener calls it.
        // initListeners needs the adapter that initViews creates. autoRefresh comes last and fires
        // that listener to load page 0.
        presenter = new UserlistPresenter(this);
        initViews();
        initListeners();
        adjustStatusBarHeight();
        refreshLayout.autoRefresh();
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event != null && "TYPE_LOGIN_SUCCESS".equals(event.type)) {
            // After login the list is cleared and page 0 is reloaded directly for the new user id,
            // without the refresh header; the result arrives through showUserList.
            userAdapter.setNewData(null);
            currentUserId = Preferences.getUserId();
            pageIndex = 0;
            presenter.loadUserList(currentUserId, pageIndex + "", messageId);
        } else if (event != null && "TYPE_ATTENTION_SUCCESS".equals(event.type)) {
            // Keep the follow state of the last opened user in sync
            if (selectedUser != null && selectedUser.getId() != null && selectedUser.getId().equals(event.data)) {
                // event.data is compared with the id of the user opened from this list, so events
                // for any other user change nothing.
                selectedUser.setCurrentFollowTarget(1);
                userAdapter.notifyDataSetChanged();
            }
        } else if (event != null && "TYPE_CANCEL_ATTENTION_SUCCESS".equals(event.type)) {
            if (selectedUser != null && selectedUser.getId() != null && selectedUser.getId().equals(event.data)) {
                selectedUser.setCurrentFollowTarget(0);
                userAdapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
