/*
 * Shows a paged list of users, either the users someone follows or that user's fans, and lets the
 * signed-in user follow or unfollow each entry. The intent supplies the list kind and the user
 * whose list it is, and without a kind the screen closes at once. The presenter fetches page 0 at
 * start and later pages when the adapter asks for more, then calls back showList, appendList or
 * the failure hooks, which keep the page counter in step. A follow toggle updates its row at once,
 * and events from other screens update the row that was last opened.
 */
package com.elnevan.kupi.ui.personal.center.followfans;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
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
import com.elnevan.kupi.bean.FollowUserList;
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

public class FollowFansActivity extends BaseTitleFullScreenActivity implements FollowFansContract.IFollowFansView {
    private TextView emptyNoticeView;
    private View emptyView;
    /**
     * "TYPE_FOLLOW" or "TYPE_FANS" selects the title, the empty text and the endpoint. Any other
     * non-empty value gets a blank title, and the presenter sends no request for it.
     */
    private String formId;
    private RecyclerView recyclerView;
    private FollowFansContract.IFollowFansPresenter presenter;
    private FollowUserAdpter adapter;
    private TextView titleView;
    /**
     * The user whose row was last tapped. Attention events are matched against its id so that this
     * row's follow button can be redrawn.
     */
    private UserInfo currentUser;
    boolean resumed;
    private View statusBarView;

    /**
     * Index of the last page requested. onLoadMoreRequested raises it before the request and
     * loadMoreFailed lowers it again, so a failed page is requested again next time.
     */
    private int page;
    private String userId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_fans);
        ButterKnife.bind(this);
        userId = getIntent().getStringExtra("USER_ID");
        formId = getIntent().getStringExtra("FORM_ID");
        if (TextUtils.isEmpty(formId)) {
            finish();
        } else {
            // The presenter's constructor calls setPresenter on this activity, which fills the
            // presenter field without an assignment here. It must run before any loadList call.
            new FollowFansPresenter(this);
            // initViews creates the adapter that setListeners then configures, so these two calls
            // must stay in this order.
            initViews();
            setListeners();
            adjustStatusBarHeight();
            page = 0;
            presenter.loadList(formId, userId, page + "");
        }
    }

    protected void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
        }
    }

    /**
     * On API 21 and later the layout's status-bar placeholder takes the system status bar height.
     * The params object is changed in place, and because this runs in onCreate before the first
     * layout pass, the new height is applied then.
     */
    void adjustStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = StatusBarUtil.getStatusBarHeight((Context) FollowFansActivity.this);
        }
    }

    void setListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Remember the tapped user before leaving, so handleEvent can update this row when
                // a follow or unfollow event arrives for it.
                currentUser = FollowFansActivity.this.adapter.getData().get(position);
                PageJumpIn.jumpToPersonalCenter(FollowFansActivity.this, FollowFansActivity.this.adapter.getData().get(position));

            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tvFollow) {
                    // Tapping follow while signed out opens login instead. After a login,
                    // handleEvent reloads the list on TYPE_LOGIN_SUCCESS.
                    if (Preferences.getUserInfo() == null) {
                        PageJumpIn.jumpToLogin(FollowFansActivity.this);
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(FollowFansActivity.this)) {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                        return;
                    }
                    // A value of 1 means the row is followed. The flag is flipped before the
                    // request is sent, so the row shows its new state without waiting for the
                    // server.
                    if (FollowFansActivity.this.adapter.getData().get(position).getCurrentFollowTarget() == 1) {
                        FollowFansActivity.this.adapter.getData().get(position).setCurrentFollowTarget(0);
                        presenter.unfollow(FollowFansActivity.this.adapter.getData().get(position).getId());
                        // The analytics label follows the list kind: follow_list for TYPE_FOLLOW
                        // and fans_list for TYPE_FANS. Other kinds send no analytics.
                        if ("TYPE_FOLLOW".equals(formId)) {
                            UmEventUtils.onEvent(FollowFansActivity.this, "unfollow", "page", "follow_list");
                            AppTrackUpload.uploadEvent("", Preferences.getUserId(),
                                    FollowFansActivity.this.adapter.getData().get(position).getId(),
                                    "unfollow", "page", String.valueOf(System.currentTimeMillis()), "follow_list", "clk", "");
                        } else if ("TYPE_FANS".equals(formId)) {
                            UmEventUtils.onEvent(FollowFansActivity.this, "unfollow", "page", "fans_list");
                            AppTrackUpload.uploadEvent("", Preferences.getUserId(),
                                    FollowFansActivity.this.adapter.getData().get(position).getId(),
                                    "unfollow", "page", String.valueOf(System.currentTimeMillis()), "fans_list", "clk", "");
                        }
                    } else {

                        FollowFansActivity.this.adapter.getData().get(position).setCurrentFollowTarget(1);
                        presenter.follow(FollowFansActivity.this.adapter.getData().get(position).getId());
                        if ("TYPE_FOLLOW".equals(formId)) {
                            UmEventUtils.onEvent(FollowFansActivity.this, "follow", "page", "follow_list");
                            AppTrackUpload.uploadEvent("", Preferences.getUserId(),
                                    FollowFansActivity.this.adapter.getData().get(position).getId(),
                                    "follow", "page", String.valueOf(System.currentTimeMillis()), "follow_list", "clk", "");
                        } else if ("TYPE_FANS".equals(formId)) {
                            UmEventUtils.onEvent(FollowFansActivity.this, "follow", "page", "fans_list");
                            AppTrackUpload.uploadEvent("", Preferences.getUserId(),
                                    FollowFansActivity.this.adapter.getData().get(position).getId(),
                                    "follow", "page", String.valueOf(System.currentTimeMillis()), "fans_list", "clk", "");
                        }
                    }
                    // Redraws the list so the toggled button shows the flag set above.
                    FollowFansActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });
        // The adapter calls this when the user scrolls to the end. For example, after page 0 loads
        // the first request sends "1". If that request fails, loadMoreFailed puts page back to 0,
        // so the next request sends "1" again.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                presenter.loadList(formId, userId, page + "");
            }
        }, recyclerView);
    }

    void initViews() {
        // The empty view is inflated once without a parent and is attached to the adapter only
        // when the first page comes back empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        emptyNoticeView = (TextView) emptyView.findViewById(R.id.tv_empty_notice);
        titleView = (TextView) findViewById(R.id.tvTitle);
        if ("TYPE_FOLLOW".equals(formId)) {
        	emptyNoticeView.setText(getString(R.string.follow_no_data));
            // The title uses the first-person form only when a user is stored and the list belongs
            // to that user. Otherwise it uses the third-person form.
            if (Preferences.getUserInfo() != null && Preferences.getUserId().equals(userId)) {
                titleView.setText("我的关注");
            } else {
                titleView.setText("ta的关注");
            }
        } else if ("TYPE_FANS".equals(formId)) {
        	emptyNoticeView.setText(getString(R.string.fans_no_data));
            if (Preferences.getUserInfo() != null && Preferences.getUserId().equals(userId)) {
                titleView.setText("我的粉丝");
            } else {
                titleView.setText("ta的粉丝");
            }
        } else {
            titleView.setText("");
        }
        statusBarView = findViewById(R.id.status_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new FollowUserAdpter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void showList(FollowUserList result) {
        // A null result changes nothing. A non-null result replaces every row, and a missing or
        // empty list also shows the empty view.
        if (result != null) {
            adapter.setNewData(result.getList());
            if (result.getList() == null || result.getList().size() == 0) {
                adapter.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void appendList(FollowUserList result) {
        // For example, a page of 20 users is appended and load-more is re-armed. A missing or
        // empty page calls loadMoreEnd(true), which ends further load-more requests.
        if (result != null && result.getList() != null && result.getList().size() > 0) {
            adapter.addData(result.getList());
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd(true);
        }
    }

    @OnClick({R.id.iv_back})
    void back() {
        finish();
    }

    @OnClick({R.id.img_search})
    void search() {
        PageJumpIn.jumpToSearch(this);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    /**
     * Undoes the increment from onLoadMoreRequested so the same page number is requested on retry.
     */
    @Override
    public void loadMoreFailed() {
        page--;
        adapter.loadMoreFail();
    }

    /**
     * Follow and unfollow both post the same TYPE_LIST_FOLLOW event, and neither sets any data on
     * it here.
     */
    @Override
    public void postFollowListEventOnFollow() {
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_LIST_FOLLOW";
        EventBusUtils.post(event);
    }

    @Override
    public void postFollowListEventOnCancel() {
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_LIST_FOLLOW";
        EventBusUtils.post(event);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // After a login the adapter is emptied and the list is fetched again from page 0 under the
        // new session.
        if (event != null && "TYPE_LOGIN_SUCCESS".equals(event.type)) {
            adapter.setNewData(null);
            page = 0;
            presenter.loadList(formId, userId, page + "");
        } else if (event != null && "TYPE_ATTENTION_SUCCESS".equals(event.type)) {
            if (currentUser == null || currentUser.getId() == null) {
                return;
            }
            if (currentUser.getId().equals(event.data)) {
                currentUser.setCurrentFollowTarget(1);
                adapter.notifyDataSetChanged();
            }

        } else if (event != null && "TYPE_CANCEL_ATTENTION_SUCCESS".equals(event.type)) {
            if (currentUser == null || currentUser.getId() == null) {
                return;
            }
            if (currentUser.getId().equals(event.data)) {
                currentUser.setCurrentFollowTarget(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setPresenter(FollowFansContract.IFollowFansPresenter presenter) {
        this.presenter = presenter;
    }
}
