/*
 * Shows a paged list of either announcements or assistant messages, chosen by the "TYPE_NEW_PAGE"
 * intent extra, and acts as the view that AnnouncementPresenter drives. onCreate reads the type
 * and user id, builds the list and its listeners, then loadData shows any cached first page before
 * asking the presenter for page 0. Pull-to-refresh resets the page counter to 0 and load-more
 * increments it. The presenter answers page 0 with showAnnouncements, which replaces and caches
 * the list, and later pages with appendAnnouncements. A failed load-more rolls the counter back so
 * the same page is asked for again.
 */
package com.elnevan.kupi.ui.news.announcement;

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
import com.elnevan.kupi.adapter.AnnouncementAdpter;
import com.elnevan.kupi.bean.Announce;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ACache;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.List;

public class AnnouncementActivity extends BaseTitleFullScreenActivity implements AnnouncementContract.IAnnouncementView {
    private AnnouncementContract.IAnnouncementPresenter presenter;
    private AnnouncementAdpter adapter;
    /**
     * Index of the last page requested, starting at 0; it is sent to the presenter as a string,
     * and the presenter treats "0" as the first page.
     */
    private int page;
    private View emptyView;
    private TextView emptyNoticeView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View statusBarView;
    private TextView titleView;
    /**
     * Either "announcement" or "helper"; any other value, including null when the extra is
     * missing, leaves the title unset and sends no requests.
     */
    private String pageType;
    /**
     * Built in loadData from the class name, user id and page type, so each user and each list
     * type has its own cached first page.
     */
    private String cacheKey;
    private ACache cache;
    private String userId;
    /**
     * Set on the first onResume so the exposure event is sent once per activity instance, not each
     * time the screen comes back to the front.
     */
    boolean hasTrackedExposure;

    void initViews() {
        // Inflated without a parent; it is handed to the adapter only when a first page comes back
        // empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        emptyNoticeView = emptyView.findViewById(R.id.tv_empty_notice);
        titleView = findViewById(R.id.tvTitle);
        if ("announcement".equals(pageType)) {
            titleView.setText(StringUtils.getString(R.string.announcement_news));
        } else if ("helper".equals(pageType)) {
            titleView.setText(StringUtils.getString(R.string.helper_news));
        }
        statusBarView = findViewById(R.id.status_bar);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        adapter = new AnnouncementAdpter(pageType);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from the first page. Passing false means the presenter
                // shows no loading dialog; the pull header shows progress instead.
                page = 0;
                if ("announcement".equals(pageType)) {
                    presenter.loadAnnouncements(userId, null, "" + page, false);
                } else if ("helper".equals(pageType)) {
                    presenter.loadAssistantMessages(userId, "" + page, false);
                }
            }
        });
    }

    @Override
    public void setPresenter(AnnouncementContract.IAnnouncementPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAnnouncements(List<Announce> announces) {
            // Reached only for page 0. It ends the pull indicator and turns off over-scroll drag,
            // which appendAnnouncements turns back on once a page comes back empty.
            refreshLayout.finishRefresh();
            refreshLayout.setEnableOverScrollDrag(false);
            adapter.setNewData(announces);

        // Only a non-empty first page is written to the cache, so an empty reply shows the empty
        // view but leaves the previously cached list for the next launch.
        if (announces != null && announces.size() != 0) {
            cache.put(cacheKey, (Serializable) announces);
        } else {
            adapter.setEmptyView(emptyView);
        }
    }

    @Override
    public void appendAnnouncements(List<Announce> announces) {
        // A null or empty page is taken as the end of the data: paging stops and over-scroll drag
        // is re-enabled.
        if (announces != null && announces.size() > 0) {
            adapter.addData(announces);
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd(true);
            refreshLayout.setEnableOverScrollDrag(true);
        }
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
        refreshLayout.finishRefresh();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void loadMoreFailed() {
        // Undoes the increment made before the request, so the next load-more asks for the same
        // page; e.g. page 2 fails, page goes back to 1, and the next scroll requests 2 again.
        page--;
        adapter.loadMoreFail();
    }

    /**
     * Only on API 21 and above is the placeholder's height set to the status bar height, by
     * changing its existing layout params object in place.
     */
    void adjustStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }


    private void loadData() {
        cache = ACache.get(this);
        cacheKey = this.getClass().getName() + userId + pageType;
        List<Announce> dataCaches = (List<Announce>) cache.getAsObject(cacheKey);
        if (dataCaches != null && dataCaches.size() > 0) {
            adapter.setNewData(dataCaches);
        }
        // The presenter constructor calls setPresenter on this activity, so it must run before the
        // load calls below, which read the presenter field.
        new AnnouncementPresenter(this);
        // the loading indicator is only shown when there is no cached list to display
        if ("announcement".equals(pageType)) {
            presenter.loadAnnouncements(userId, null, "" + page, dataCaches == null || dataCaches.size() == 0);
        } else if ("helper".equals(pageType)) {
            presenter.loadAssistantMessages(userId, "" + page, dataCaches == null || dataCaches.size() == 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);

        ButterKnife.bind(this);
        // Must come before initViews, because the title text and the adapter both depend on
        // pageType.
        readIntentExtras();
        userId = Preferences.getUserId();
        initViews();
        // Needs the adapter and recyclerView created by initViews.
        setListeners();
        adjustStatusBarHeight();
        page = 0;
        loadData();

        // Opening the list stores the current time in milliseconds as the last-read time for that
        // list type.
        if ("announcement".equals(pageType)) {
            Preferences.putString("lastReadAnnounceDatetime", System.currentTimeMillis() + "");
        } else if ("helper".equals(pageType)) {
            Preferences.putString("lastReadAssistantMsgDatetime", System.currentTimeMillis() + "");
        }
    }

    void setListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Each item click first sends the same click event to both tracking calls, then
                // opens the item's targets.
                UmEventUtils.onEvent(AnnouncementActivity.this, "news_official", "action", "click_detail");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "news_official", "action", String.valueOf(System.currentTimeMillis()), "click_detail", "clk", "");

                // A non-empty URL opens the web view, and a feed id that is neither empty nor "0"
                // opens the feed detail, so an item with both starts both screens.
                Announce announce = (Announce) AnnouncementActivity.this.adapter.getData().get(position);
                if (!TextUtils.isEmpty(announce.getUrl())) {
                    PageJumpIn.jumpToWebView(AnnouncementActivity.this, announce.getUrl(), announce.getTitle(),
                            announce.getIsshare(), announce.getSharetile(),
                            announce.getSharedesc(), announce.getShareUrl(), announce.getSharesource());
                }
                if (!TextUtils.isEmpty(announce.getFeedid()) && !"0".equals(announce.getFeedid())) {
                    PageJumpIn.jumpToFeedDetail(AnnouncementActivity.this, announce.getFeedid());
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before the request is made; loadMoreFailed decrements it again if
                // the request fails.
                page++;
                if ("announcement".equals(pageType)) {
                    presenter.loadAnnouncements(userId, null, "" + page, false);
                } else if ("helper".equals(pageType)) {
                    presenter.loadAssistantMessages(userId, "" + page, false);
                }
            }
        }, recyclerView);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            pageType = getIntent().getStringExtra("TYPE_NEW_PAGE");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasTrackedExposure == false) {
            hasTrackedExposure = true;
            UmEventUtils.onEvent(this, "news_official", "action", "show");

            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "news_official", "action", String.valueOf(System.currentTimeMillis()), "show", "exp", "");
        }
    }
}
