/*
 * Shows one home feed tab as a pull-to-refresh list whose row 0 is a search header, fills it
 * through a presenter, and splices native ads from one of two ad SDKs into each loaded page. A
 * refresh (pull-down, lazy first load, tab click, or login change) sets loadingMore, may fetch ads
 * first, then asks the presenter for feeds. onFeedsLoaded inserts the results at index 1 for a
 * refresh or appends them for scroll-up paging. Tab type "10" checks followed users before loading
 * and requests no ads. Tab "0" caches up to 30 rows in Preferences and restores them on lazy load.
 * Placeholder rows with category -1 or -2 and a TYPE_RECORDS divider mark the empty states and the
 * last-read position.
 */
package com.elnevan.kupi.ui.home.fragment.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.FeedListAdapter;
import com.elnevan.kupi.adapter.RecommendBarAdapter;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.bean.GuideBean;
import com.elnevan.kupi.bean.HomeFeedCacheBean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.config.TTAdManagerHolder;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.eventbus.FeedCommentEvent;
import com.elnevan.kupi.eventbus.FeedPraiseEvent;
import com.elnevan.kupi.impl.FeedCallBack;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseLazyFragment;
import com.elnevan.kupi.ui.home.HomeContract.IHomePresenter;
import com.elnevan.kupi.ui.home.HomeContract.IHomeView;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.ui.home.HomePresenter;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.FeedBurialPointUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.play.GifAssistPlayer;
import com.elnevan.kupi.widget.DefLinearLayoutManager;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.refreshrv.OnRcvScrollListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeListFragment  extends BaseLazyFragment implements View.OnClickListener, FeedCallBack, IHomeView {

    private RecyclerView      recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * The adapter is built over feedList itself, so every change to feedList must be followed by a
     * notify call on this adapter.
     */
    private FeedListAdapter   feedAdapter;
    /**
     * Only assigned in setPresenter, and onCreateView constructs the HomePresenter with this view.
     */
    private IHomePresenter presenter;
    /**
     * Selects the loading path. "0" adds caching and cache restore, "10" goes through the
     * follow-user checks, and any other value uses the ad-aware loadWithAd.
     */
    public String homeListType;
    public String homeListTabName;
    /**
     * The last feed opened in detail, through onItemClick, onComment or openPlayingFeed. The event
     * handlers at the end update its counts and flags, and its abtype is attached to tracking
     * uploads.
     */
    private FeedListBean currentFeed;
    private DialogView shareDialog;
    private FeedBurialPointUtils burialPointUtils;


    private TTAdNative adNative;
    private NativeExpressAD gdtNativeAd;
    private InitInfo initInfo;
    /**
     * Set to 1 by loadGdtAd and to 2 by loadToutiaoAd, and never reset, so insertAds keeps using
     * the last SDK tried.
     */
    private int adType; //0代表无广告  1代表广点通 2代表穿山甲

    private LinearLayout recommendLayout;
    private RecyclerView recommendRecyclerView;
    private RecommendBarAdapter recommendBarAdapter;

    /**
     * Shared with feedAdapter. Index 0 holds the TYPE_SEARCH header, and new refresh results are
     * inserted from index 1.
     */
    private List<FeedListBean> feedList = new ArrayList<>();
    /**
     * True means the next onRefresh came from a user pull and is tracked as "drop_down".
     * Programmatic autoRefresh callers set it false first, and onRefresh sets it back to true
     * after reading it.
     */
    private boolean dropDownRefresh = true;

    /**
     * The latest TT feed ad batch. A new non-empty batch replaces it, so insertToutiaoAds uses
     * only its first two entries.
     */
    private List<TTFeedAd>         toutiaoAds     = new ArrayList<>();
    private String toutiaoCodeId  = StringUtils.getString(R.string.tt_ad_feed_codeid);
    private List<NativeExpressADView> gdtAds = new ArrayList<>();
    /**
     * Links each inserted NativeExpressADView to its wrapper row, so onADClosed can find the row
     * to remove and onDestroy can destroy the views.
     */
    private HashMap<NativeExpressADView, FeedListBean> gdtAdFeedMap = new HashMap<>();

    /**
     * Paging cursor sent with each feed request. It holds the id of the last feed in the latest
     * non-empty result, taken before ads are inserted, and login or logout sets it back to "0".
     */
    private String lastFeedId = "0";
    /**
     * Page size for loadMoreFeeds and the INSERT_FEEDS request. refreshFeeds passes its own
     * literal "5".
     */
    int pageSize = 5;

    /**
     * True while a refresh-style load is pending, so onFeedsLoaded prepends results at index 1 and
     * the ad callbacks call refreshFeeds. False means paging, which appends. Cleared at the end of
     * onFeedsLoaded and in onRequestFailed.
     */
    boolean loadingMore = false;


    /**
     * Paging trigger for the feed list. The two early returns stop paging while the list holds
     * only the header, or the header plus one placeholder.
     */
    OnRcvScrollListener scrollListener = new OnRcvScrollListener() {
        @Override
        public void onLoadMore(int lastVisibleItem, int totalItemCount) {
            // Size 1 means only the search header exists and nothing has loaded yet, so paging
            // waits for a refresh to fill the list.
            if (feedList != null && feedList.size() == 1) {
                return;
            }
            //在两个全是 空白页的情况下不再加载新CardView
            if (feedList != null && feedList.size() == 2 && feedList.get(1).getCategory() == -1) {
                return;
            }
            // Every paging request is tracked as a "drop_up" gesture, both to the analytics SDK
            // and to AppTrackUpload.
            UmEventUtils.onEvent(getActivity(), "refresh", "gesture", "drop_up");
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "",
                    "refresh", "gesture", String.valueOf(System.currentTimeMillis()), "drop_up", "clk", "");
            // Tab "10" pages directly. Other tabs go through loadWithAd(false), which may fetch
            // ads before requesting the next page.
            if ("10".equals(homeListType)) {
                loadMoreFeeds();
            } else {
                loadWithAd(false);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the keys written by newInstance. Without arguments both fields stay null.
        Bundle args = getArguments();

        if (args != null) {
            homeListType = args.getString("homeListType");
            homeListTabName = args.getString("homeListTabName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_home_list, container, false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_feed_list);
        recyclerView.setLayoutManager(new DefLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // feedList is a field that outlives the view. Clearing it and re-adding the header makes a
        // recreated view start from just the search row at index 0.
        feedList.clear();

        FeedListBean feedListBean = new FeedListBean();
        feedListBean.setType(FeedListBean.TYPE_SEARCH);
        feedList.add(feedListBean);

        // The adapter receives feedList and the tab type and name, and its callbacks (praise,
        // share, comment and so on) come back to this fragment through setFeedCallBack.
        feedAdapter = new FeedListAdapter(getActivity(), recyclerView, feedList, homeListType, homeListTabName);
        recyclerView.setAdapter(feedAdapter);
        feedAdapter.setFeedCallBack(HomeListFragment.this);

        // scrollListener drives paging. initListeners adds a second scroll listener for the parent
        // entrance state.
        recyclerView.addOnScrollListener(scrollListener);

        // 修复局部刷新 item 会闪烁的问题  主要是通过这个禁止刷新的动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recommendLayout = view.findViewById(R.id.ll_recommend);
        recommendRecyclerView = view.findViewById(R.id.recommend_user_list);
        // The recommended-user bar scrolls horizontally above the feed and stays hidden until
        // onRecommendUsersLoaded gets a non-empty list.
        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recommendBarAdapter = new RecommendBarAdapter();

        recommendRecyclerView.setAdapter(recommendBarAdapter);

        // Exposure tracking works on the same RecyclerView and adapter. onFeedsLoaded calls
        // recordRefresh and checkExposure after each load.
        burialPointUtils = new FeedBurialPointUtils(getContext(), recyclerView, feedAdapter);

        new HomePresenter(this);
        // Every refresh, whether from a user pull or from autoRefresh(), ends up in this listener.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Only a real pull-down is tracked. Programmatic refreshes set dropDownRefresh to
                // false beforehand, and the flag is reset here so the next pull counts again.
                if (dropDownRefresh) {
                    UmEventUtils.onEvent(getActivity(), "refresh", "gesture", "drop_down");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "",
                            "refresh", "gesture", String.valueOf(System.currentTimeMillis()), "drop_down", "clk", currentFeed == null ? "" : currentFeed.getAbtype());
                }
                dropDownRefresh = true;

                // On tab "10" a logged-in user first loads followed users; onFollowUsersLoaded or
                // onFollowUsersEmpty then calls refreshFeeds. A logged-out user skips straight to
                // the feeds.
                if ("10".equals(homeListType)) {
                    if (Preferences.isLogin()) {
                        presenter.loadFollowUsers(Preferences.getUserId(), "0");
                    } else {
                        feedAdapter.setHasFollow(false);
                        refreshFeeds();
                    }
                } else {
                    // loadWithAd(true) marks the load as a refresh and may fetch ads before the
                    // feed request.
                    loadWithAd(true);
                }
            }
        });

        // The TT ad loader is created per view and used by loadToutiaoAd.
        adNative = TTAdManagerHolder.get().createAdNative(getActivity());
        initListeners();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only GIF playback stops here. Video playback is stopped through stopPlayback when the
        // tab is hidden or a refresh starts.
        stopGifPlayback();
    }

    private void initListeners() {
        recommendBarAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Copies id, avatar and nickname from the GuideBean entry into a UserInfo, which
                // is what the personal center page expects.
                if (recommendBarAdapter.getData().size() > 0) {
                    GuideBean.UserInfo userInfo = recommendBarAdapter.getData().get(position);
                    if (userInfo != null) {
                        UserInfo info = new UserInfo();
                        info.setId(userInfo.getId());
                        info.setAvatar(userInfo.getAvatar());
                        info.setNickname(userInfo.getNickname());
                        PageJumpIn.jumpToPersonalCenter(getActivity(), info);
                    }
                }
            }
        });
        recommendBarAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The holder is looked up by layout position so the tapped row's views can be
                // animated in place.
                final BaseViewHolder holder = (BaseViewHolder) recommendRecyclerView.findViewHolderForLayoutPosition(position);

                final GuideBean.UserInfo userInfo = recommendBarAdapter.getData().get(position);
                switch (view.getId()) {
                    // Plays the follow animation, then hides it after 20 * 62 = 1240 ms.
                    case R.id.iv_select:
                        holder.setGone(R.id.iv_select, false);
                        holder.setGone(R.id.iv_animation, true);
                        holder.setImageResource(R.id.iv_animation, R.drawable.follow_animation_list);
                        ((AnimationDrawable) ((ImageView) holder.getView(R.id.iv_animation)).getDrawable()).start();
                        holder.getView(R.id.iv_animation).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.setGone(R.id.iv_animation, false);
                            }
                        }, 20 * 62);

                        // isSelect true means the user is already followed, so the tap unfollows.
                        // The flag is flipped locally without waiting for the presenter's result.
                        if (userInfo.isSelect()) {
                            presenter.unfollowUser(userInfo.getId());
                        } else {
                            presenter.followUser(userInfo.getId());
                        }
                        userInfo.setSelect(!userInfo.isSelect());
                        break;
                }
            }
        });

        // Tells a HomeFragment parent to show its entrance when scrolling stops and hide it while
        // the user drags. The settling state leaves it unchanged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof HomeFragment) {
                    HomeFragment f = (HomeFragment) parentFragment;
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            f.updateEntranceState(true);
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            f.updateEntranceState(false);
                            break;
                    }
                }


            }
        });
    }

    private void loadInitialData() {

        // The cached init info is read once and supplies the ad config that loadWithAd checks.
        if (initInfo == null) {
            initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        }
        // Only tab "0" restores the cached list. Every other tab auto-refreshes on its first lazy
        // load.
        if ("0".equals(homeListType)) {
            String cacheTime = Preferences.getObject("feed_list_cache_time", String.class);
            HomeFeedCacheBean cacheBean = Preferences.getObject("feed_list_cache", HomeFeedCacheBean.class);
            if (cacheBean != null && cacheBean.getFeedListBeans() != null && cacheBean.getFeedListBeans().size() > 0) {
                // Removes the -1 placeholder at index 1 before the cached rows are appended after
                // the header.
                removePlaceholderItem();
                feedList.addAll(cacheBean.getFeedListBeans());
                feedAdapter.notifyDataSetChanged();

                // After 200 ms, scrolls so row 1 sits at the top and the search header is hidden.
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(1, 0);
                    }
                }, 200);
            }

            // 缓存超过一小时自动刷新
            if (!TextUtils.isEmpty(cacheTime) && (System.currentTimeMillis() - Long.valueOf(cacheTime)) > 60 * 60 * 1000l) {
                // The cache time is stored in milliseconds. For example, saved at T and checked at
                // T + 3,700,000 exceeds 3,600,000, so an auto refresh starts.
                UmEventUtils.onEvent(getActivity(), "refresh", "gesture", "auto");

                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "",
                        "refresh", "gesture", String.valueOf(System.currentTimeMillis()), "auto", "exp", currentFeed == null ? "" : currentFeed.getAbtype());
                // loadingMore marks the load as a refresh, and dropDownRefresh false keeps
                // onRefresh from tracking it as a pull.
                loadingMore = true;
                dropDownRefresh = false;
                refreshLayout.autoRefresh();
            }
            // Size 2 means no cache was restored, so only the header and the placeholder added in
            // onLazyLoad remain.
            if (feedList.size() == 2) { //当只有两个 cardView项时，一个首页占位空白，一个空白页的时候

                UmEventUtils.onEvent(getActivity(), "refresh", "gesture", "auto");

                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "",
                        "refresh", "gesture", String.valueOf(System.currentTimeMillis()), "auto", "exp", currentFeed == null ? "" : currentFeed.getAbtype());
                loadingMore = true;
                dropDownRefresh = false;
                refreshLayout.autoRefresh();
            }

        } else {
            // Non-"0" tabs always auto-refresh on lazy load, tracked as "auto" with the same flag
            // setup.
            UmEventUtils.onEvent(getActivity(), "refresh", "gesture", "auto");

            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "",
                    "refresh", "gesture", String.valueOf(System.currentTimeMillis()), "auto", "exp", currentFeed == null ? "" : currentFeed.getAbtype());
            loadingMore = true;
            dropDownRefresh = false;
            refreshLayout.autoRefresh();
        }



    }

    /**
     * Called while only the header exists, so the row lands at index 1, which is where
     * removePlaceholderItem looks for it.
     */
    private void addPlaceholderItem() {
        FeedListBean feedListBean = new FeedListBean();
        feedListBean.setCategory(-1);
        feedList.add(feedListBean);
        feedAdapter.notifyItemRangeChanged(1, 1);
    }

    private void removePlaceholderItem() {
        // Only index 1 is checked. Category -1 is the loading placeholder and -2 is the empty
        // footer added by onFeedsLoaded.
        if (feedList != null && feedList.size() >= 2 && (feedList.get(1).getCategory() == -1 || feedList.get(1).getCategory() == -2)) {
            feedList.remove(1);
        }
    }

    private void resetFeedList() {
        // Leaves only the search header. An already empty list is left empty, and the adapter is
        // not notified here, so callers rely on the reload that follows.
        if (feedList != null && feedList.size() > 0) {
            feedList.clear();
            FeedListBean feedListBean = new FeedListBean();
            feedListBean.setType(FeedListBean.TYPE_SEARCH);
            feedList.add(feedListBean);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Stores the type and tab name as arguments so onCreate can read them back, including after
     * the fragment is recreated.
     */
    public static HomeListFragment newInstance(String type, String listTabName) {
        HomeListFragment fragment = new HomeListFragment();
        Bundle b = new Bundle();
        b.putString("homeListType", type);
        b.putString("homeListTabName", listTabName);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Jumps to the top first so the refresh header can show, and sets dropDownRefresh false so
        // this refresh is not tracked as a pull.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, 0);
        dropDownRefresh = false;
        refreshLayout.autoRefresh();
    }

    @Override
    public void onGodCommentClick() {
        // Sets fullscreen pending on the host before any detail page opens, and only when the host
        // is a HomeNewActivity.
        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).setFullscreenPending(true);
        }
    }

    @Override
    public void onItemClick(FeedListBean feedListBean) {
        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).setFullscreenPending(true);
        }
        if (feedListBean != null) {
            // Category 4 opens the category feed page without tracking and without setting
            // currentFeed. Other items are tracked, open the detail page, and become currentFeed
            // so the events at the end can update them.
            if (feedListBean.getCategory() == 4) {
                PageJumpIn.jumpToCategoryFeed(getActivity(), feedListBean);
            } else {
                UmEventUtils.onEvent(getActivity(), "detail_enter", "enter", "feed_post");

                AppTrackUpload.uploadEvent(feedListBean.getUuid(), Preferences.getUserId(), feedListBean.getId(),
                        "detail_enter", "enter", String.valueOf(System.currentTimeMillis()), "feed_post", "clk", feedListBean.getAbtype());

                PageJumpIn.jumpToFeedDetail(getActivity(), feedListBean, "TYPE_FEED_ITEM");
                currentFeed = feedListBean;
            }
        }
    }

    @Override
    public void onStep(FeedListBean feedListBean, boolean isDislike) {
        // The same callback handles both directions: isDislike true dislikes the feed, false
        // cancels the dislike.
        if (isDislike) {
            presenter.dislikeFeed(feedListBean.getId());
        } else {
            presenter.cancelDislikeFeed(feedListBean.getId());
        }
    }

    @Override
    public void onPraise(FeedListBean feedListBean) {
        if (feedListBean != null) {
            // Category 4 items use the course like endpoint, others the feed endpoint with the
            // user id. The tracking upload needs a non-null bean, but the analytics event below
            // fires regardless.
            if (feedListBean.getCategory() == 4) {
                presenter.likeCourse(feedListBean.getId());
            } else {
                presenter.likeFeed(feedListBean.getId(), Preferences.getUserId());
            }
            AppTrackUpload.uploadEvent(feedListBean.getUuid(), Preferences.getUserId(), feedListBean.getId(),
                    "digg_post", "page", String.valueOf(System.currentTimeMillis()), "feed", "clk", feedListBean.getAbtype());
        }

        UmEventUtils.onEvent(getActivity(), "digg_post", "page", "feed");
    }

    @Override
    public void onCancelPraise(FeedListBean feedListBean) {
        if (feedListBean != null) {
            // Mirrors onPraise, so category 4 goes to the course endpoint. No tracking is sent for
            // a cancel.
            if (feedListBean.getCategory() == 4) {
                presenter.cancelLikeCourse(feedListBean.getId());
            } else {
                presenter.cancelLikeFeed(feedListBean.getId(), Preferences.getUserId());
            }
        }
    }

    /**
     * A video the user started in the list is counted as one play.
     */
    @Override
    public void onVideoPlay(String videoId) {
        presenter.playVideo(videoId);
    }

    @Override
    public void onComment(FeedListBean feedListBean) {
        if (feedListBean != null) {
            UmEventUtils.onEvent(getActivity(), "comment", "page", "feed");
            AppTrackUpload.uploadEvent(feedListBean.getUuid(), Preferences.getUserId(), feedListBean.getId(),
                    "comment", "page", String.valueOf(System.currentTimeMillis()), "feed", "clk", feedListBean.getAbtype());

            if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
                ((HomeNewActivity) getActivity()).setFullscreenPending(true);
            }
            // Opens the detail page in comment mode and remembers the feed, so a later
            // FeedCommentEvent increments this feed's count.
            PageJumpIn.jumpToFeedDetail(getActivity(), feedListBean, "TYPE_FEED_COMMENT");

            currentFeed = feedListBean;
        }
    }

    private void increaseShareCount(FeedListBean feedListBean) {
        // A non-numeric share count is left as is. "12" becomes "13", and the whole list is
        // redrawn because the row position is not known here.
        if (StringUtils.isNumber(feedListBean.getSharecount())) {
            int n = Integer.valueOf(feedListBean.getSharecount());
            n += 1;
            feedListBean.setSharecount(n + "");
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShare(final FeedListBean feedListBean) {
        if (feedListBean == null) {
            return;
        }
        UmEventUtils.onEvent(getActivity(), "share", "page", "feed");

        AppTrackUpload.uploadEvent(feedListBean.getUuid(), Preferences.getUserId(), feedListBean.getId(),
                "share", "page", String.valueOf(System.currentTimeMillis()), "feed", "exp", feedListBean.getAbtype());
        // The tracking event is sent even when the fragment is already detached.
        if (getActivity() == null) {
            return;
        }
        // The cast is unconditional, so the host must be a HomeNewActivity when sharing.
        final HomeNewActivity homeActivity = (HomeNewActivity) getActivity();

        // The third argument is true only when the feed has at least one video.
        shareDialog = DialogManager.showShareDialog(getActivity(), feedListBean, feedListBean.getVideos() != null &&  feedListBean.getVideos().size() > 0, true,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share target shares, stops video playback and bumps the local share count
                // without waiting for the share result.
                switch (v.getId()) {
                    case R.id.rl_share_wechat:
                        ShareHelper.share(homeActivity, SHARE_MEDIA.WEIXIN, feedListBean, 0);
                        stopPlayback();
                        increaseShareCount(feedListBean);
                        break;

                    case R.id.rl_share_friend_circle:
                        ShareHelper.share(homeActivity, SHARE_MEDIA.WEIXIN_CIRCLE, feedListBean, 0);
                        stopPlayback();
                        increaseShareCount(feedListBean);
                        break;

                    case R.id.rl_share_qq:
                        ShareHelper.share(homeActivity, SHARE_MEDIA.QQ, feedListBean, 0);
                        stopPlayback();

                        increaseShareCount(feedListBean);
                        break;

                    case R.id.rl_share_qzone:
                        ShareHelper.share(homeActivity, SHARE_MEDIA.QZONE, feedListBean, 0);
                        stopPlayback();
                        increaseShareCount(feedListBean);
                        break;

                    case R.id.rl_share_sina:
                        ShareHelper.share(homeActivity, SHARE_MEDIA.SINA, feedListBean, 0);
                        stopPlayback();
                        increaseShareCount(feedListBean);
                        break;
                    // Saves only the first video, and only when the host is a HomeNewActivity and
                    // videos exist.
                    case R.id.rl_download:
                        if (getActivity() != null && getActivity() instanceof HomeNewActivity && feedListBean.getVideos() != null &&  feedListBean.getVideos().size() > 0) {
                            ((HomeNewActivity) getActivity()).saveFeedVideo(feedListBean.getVideos().get(0));
                        }
                        break;

                }
                // The dialog is dismissed for any clicked id, including ids not handled above.
                shareDialog.dismiss();
            }
        });

    }

    public void onFeedCollect(FeedListBean feedListBean) {

        if (feedListBean != null) {

            // Category 4 items are collected as courses. Other feeds are sent with the user id and
            // the global channel.
            if (feedListBean.getCategory() == 4) {
                presenter.collectCourse(feedListBean.getId());
            } else {
                presenter.collectFeed(feedListBean.getId(), Preferences.getUserId(), GlobalParams.channel);
            }

        }

    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();

        // The placeholder must be added before loadInitialData, whose size() == 2 check relies on
        // it to detect that no cache was restored.
        addPlaceholderItem();
        loadInitialData();
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the tab stops both video and GIF playback. Showing it resumes video and reports
        // how far the list is scrolled. Both paths tolerate being called before the view exists.
        if (!isVisibleToUser) {
            stopPlayback();
        } else {
            resumePlayback();
            postRefreshChangeEvent();
        }
    }


    public FeedListAdapter getFeedAdapter() {
        return feedAdapter;
    }


    @Override
    public void setPresenter(IHomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFeedsLoaded(List<FeedListBean> result) {
        // The loading placeholder is removed before the detach check, so it is gone even when the
        // rest is skipped.
        removePlaceholderItem();
        if (getActivity() == null) {
            return;
        }

        // pendingRefresh is set only by refreshByClick. It is consumed here once, to stop the
        // parent's refresh animation.
        if (pendingRefresh) {
            pendingRefresh = false;
            if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
                HomeNewActivity homeActivity = (HomeNewActivity) getActivity();
                if (homeActivity.homeFragment != null) {
                    homeActivity.homeFragment.clearRefreshAnimation();
                }
            }
        }

        // A null result skips all merging, but loadingMore is still cleared and exposure still
        // checked below.
        if (result != null) {
            if (result .size() > 0) {
                // The cursor is taken before insertAds changes result, so it is always a feed id
                // and never an ad row.
                lastFeedId = result.get(result.size() - 1).getId();
            }

            // insertAds modifies result in place, so the counts used below include any inserted ad
            // rows.
            insertAds(result);

            if (loadingMore) {
                if (result .size() > 0) {
                    burialPointUtils.recordRefresh(true, homeListType, result .size());
                }

                // Drops the old divider within the first 25 rows so each refresh leaves at most
                // the new one.
                removeLastReadDivider(feedList);

                // With more than 10 new rows and existing content, the divider goes to index 1 and
                // addAll(1, result) then pushes it below the new rows. For example, [header, A, B]
                // plus 12 rows gives [header, r1..r12, divider, A, B].
                if (result .size() > 10 && feedList.size() > 1) {
                    FeedListBean feedListBean = new FeedListBean();
                    feedListBean.setType(FeedListBean.TYPE_RECORDS);
                    feedList.add(1, feedListBean);
                }

                stopPlayback();

                // The new rows go at index 1 and the whole list is cached afterwards. cacheFeeds
                // returns early for tabs other than "0".
                feedList.addAll(1, result );
                //每次请求成功才缓存默认推荐的数据
                cacheFeeds(feedList);
            } else {
                // Paging appends after everything already shown.
                stopPlayback();
                feedList.addAll(result );
            }

            if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
                HomeNewActivity homeActivity = (HomeNewActivity) getActivity();
                if (homeActivity.homeFragment != null) {
                    // The tip count is result.size() after ad insertion, so it includes ad rows.
                    homeActivity.homeFragment.showRefreshTip(result.size(), homeListType);
                }
            }

            // A refresh finishes after 200 ms. It posts TYPE_HOME_REFRESH_END and closes the
            // refresh header. If row 0 is still visible, it snaps row 1 to the top, hiding the
            // search header, then redraws the whole list.
            if (loadingMore) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        BaseEvent event = EventFactory.createEvent();
                        event.type = "TYPE_HOME_REFRESH_END";
                        EventBusUtils.post(event);

                        refreshLayout.finishRefresh(0);

                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if (firstVisibleItem == 0) {
                            if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                                RecyclerView.SmoothScroller topScroller = new LinearSmoothScroller(getActivity()) {
                                    @Override
                                    protected int getVerticalSnapPreference() {
                                        return LinearSmoothScroller.SNAP_TO_START;
                                    }
                                };
                                topScroller.setTargetPosition(1);
                                recyclerView.getLayoutManager().startSmoothScroll(topScroller);
                            }
                        }

                        feedAdapter.notifyDataSetChanged();
                    }
                }, 200);
            } else {
                feedAdapter.notifyDataSetChanged();
            }

        }

        // The -2 footer is added only when an empty page arrives and the list holds nothing but
        // the header.
        if (result != null && result .size() == 0 && feedList != null && feedList.size() == 1) { //更多后没数据时要加底部提示的布局
            FeedListBean feedListBean = new FeedListBean();
            feedListBean.setCategory(-2);
            feedList.add(feedListBean);
            feedAdapter.notifyItemRangeChanged(1, 1);
        }

        // Cleared only after all branching on it above, so refreshByClick can start a new refresh
        // afterwards.
        loadingMore = false;

        burialPointUtils.checkExposure();
    }

    private void insertAds(List<FeedListBean> result) {
        // adType 0 inserts nothing.
        if (adType == 1) {
            insertGdtAds(result);
        } else if (adType == 2) {
            insertToutiaoAds(result);
        }
    }

    @Override
    public void onRequestFailed() {
        // Ends the refresh the same way a successful load does, and clears loadingMore so a later
        // click can refresh again. Any -1 placeholder row stays in place.
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_HOME_REFRESH_END";
        EventBusUtils.post(event);

        refreshLayout.finishRefresh();
        loadingMore = false;
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onRequestComplete() {

    }

    @Override
    public void onFollowUsersEmpty() {
        // No followed users: the recommend bar is hidden and feeds load in the no-follow mode.
        recommendLayout.setVisibility(View.GONE);
        feedAdapter.setHasFollow(false);
        refreshFeeds();
    }

    @Override
    public void onRecommendUsersEmpty() {
        recommendLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRecommendUsersLoaded(GuideBean guideBean) {

        // The bar is shown only for a non-empty user list. setNewData replaces the previous
        // entries.
        if (guideBean != null && guideBean.getUserList() != null && guideBean.getUserList().size() > 0) {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendBarAdapter.setNewData(guideBean.getUserList());
        } else {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFollowUsersLoaded(FollowUserList userList) {
        // Either a positive total or a non-empty list counts as having follows, and then the
        // recommend bar is loaded as well.
        if (userList.getTotalCount() > 0 || (userList.getList() != null && userList.getList().size() > 0)) {
            feedAdapter.setHasFollow(true);
            presenter.loadRecommendUsers(Preferences.getUserId(), "followTab");
        } else {
            recommendLayout.setVisibility(View.GONE);
            // Rows from the earlier has-follow state are cleared only when the adapter was in that
            // state.
            if (feedAdapter.hasFollow()) { // 清理有底部提示的空白页
                resetFeedList();
            }
            feedAdapter.setHasFollow(false);
        }
        // Both branches end by refreshing feeds, so a follow-user response always triggers a feed
        // load.
        refreshFeeds();
    }

    @Override
    public void onFollowSuccess() {

    }
    @Override
    public void onUnfollowSuccess() {

    }

    @Override
    public void onNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onFollow(String userId) {
        // Empty or null user ids are ignored.
        if (!TextUtils.isEmpty(userId)) {
            presenter.followUser(userId);
        }
    }

    @Override
    public void onUnfollow(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            presenter.unfollowUser(userId);
        }
    }

    @Override
    public void onDislike(String feedId) {
        // A dislike from the adapter is sent to the presenter as a report on the feed.
        presenter.reportFeed(feedId);
    }

    public void deleteFeed(String feedId) {
        // Public entry point. It does nothing until a presenter is set.
        if (presenter != null) {
            presenter.deleteFeed(feedId);
        }
    }

    @Override
    public void onCommentAction(String feedId, String commentId, Boolean isLike) {
        // isLike is unboxed here. Only likes are tracked; a cancel goes straight to the presenter.
        if (isLike) {
            UmEventUtils.onEvent(getActivity(), "digg_comment", "page", "feed");
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), commentId,
                    "digg_comment", "page", String.valueOf(System.currentTimeMillis()), "feed", "clk", currentFeed == null ? "" : currentFeed.getAbtype());
            presenter.likeComment(feedId, commentId);
        } else {
            presenter.cancelCommentLike(feedId, commentId);
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if ("TYPE_LOGIN_SUCCESS".equals(event.type)) {
            // Login resets the cursor on every tab, but only tab "10" clears the list and reloads
            // followed users, which then leads to refreshFeeds.
            lastFeedId = "0";
            if ("10".equals(homeListType)) {
                resetFeedList();
                if (presenter != null) {
                    presenter.loadFollowUsers(Preferences.getUserId(), "0");
                }
            }
        } else if ("TYPE_LOGOUT_SUCCESS".equals(event.type)) {
            lastFeedId = "0";
            if ("10".equals(homeListType)) {
                resetFeedList();
                // After logout, tab "10" hides the bar, leaves no-follow mode and reloads from the
                // reset cursor.
                recommendLayout.setVisibility(View.GONE);
                feedAdapter.setHasFollow(false);
                refreshFeeds();
            }
        } else if ("TYPE_FALLOW".equals(event.type)) {
            // The event data is used only when it is a String. It is compared with currentFeed's
            // id, and the value "0" or "1" sets the follow target; any other value is ignored.
            String userId = null;
            if(event.data instanceof String) {
                userId = (String) event.data;
            }
            if(currentFeed != null && currentFeed.getUserInfo() != null) {
                if (currentFeed.getId().equals(userId)) {
                    if ("0".equals(event.value)) {
                        currentFeed.getUserInfo().setCurrentFollowTarget(0);
                    } else if ("1".equals(event.value)) {
                        currentFeed.getUserInfo().setCurrentFollowTarget(1);
                    }

                }
            }

        } else if ("TYPE_COLLECTION".equals(event.type) || "TYPE_DIALOG_COLLECTION".equals(event.type)) {
            // The event data is cast to FeedListBean, and only the collected flag of a matching
            // currentFeed is copied.
            FeedListBean feedListBean = (FeedListBean) event.data;
            if (currentFeed != null && feedListBean.getId().equals(currentFeed.getId())) {
                currentFeed.setCollected(feedListBean.isCollected());
            }
        } else if ("INSERT_FEEDS".equals(event.type)) {
            // Only a non-"10" tab whose type equals event.value reacts. It fetches pageSize rows
            // after lastFeedId straight from the API, without the presenter.
            if (!"10".equals(homeListType)) {
                if (homeListType.equals(event.value)) {
                    ServiceGenerator
                            .getApiService()
                            .getHomeData(Preferences.getUserId(), String.valueOf(pageSize), GlobalParams.channel, homeListType, lastFeedId)
                            .enqueue(new Callback<Bean<List<FeedListBean>>>() {
                                @Override
                                public void onResponse(Call<Bean<List<FeedListBean>>> call, Response<Bean<List<FeedListBean>>> response) {
                                    if (response.body() != null && response.isSuccessful()) {
                                        Bean<List<FeedListBean>> bean = response.body();
                                        // A code of 1 marks a successful body, and only then is
                                        // the data inserted.
                                        if (bean.getCode() == 1) {
                                            List<FeedListBean> ads = bean.getData();
                                            if (ads != null && ads.size() > 0) {

                                                // The new rows go just before the first TYPE_RECORDS
                                                // divider. With no divider the index stays 0, which
                                                // is the header, and nothing is inserted. The cursor
                                                // is not advanced here, and failures are ignored.
                                                int localInsertIndex = 0;  // 本地列表中正确的插入位置
                                                for (int i = 0; i < feedList.size(); i++) {
                                                    if (feedList.get(i).getType() == FeedListBean.TYPE_RECORDS) {
                                                        localInsertIndex = i;
                                                        break;
                                                    }
                                                }

                                                if (feedList != null) {
                                                    if (localInsertIndex == 0) {
                                                        return;
                                                    }
                                                    feedList.addAll(localInsertIndex, ads);
                                                    if (feedAdapter != null) {
                                                        feedAdapter.notifyItemRangeInserted(localInsertIndex, ads.size());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<Bean<List<FeedListBean>>> call, Throwable t) {
                                }
                            });
                }
            }
        }
    }

    protected RefreshState getRefreshState() {
        // Returns null before the view has been created.
        if (refreshLayout != null) {
            return refreshLayout.getState();
        }
        return null;
    }

    void refreshFeeds() {
        // Stops playback and marks the load as a refresh before requesting. If the presenter or
        // the activity is missing, nothing is requested and loadingMore stays true.
        stopPlayback();
        loadingMore = true;
        scrollListener.reset();
        if (presenter != null && getActivity() != null) {
            // Offline, it goes straight to onRequestFailed so the refresh header closes and the
            // error toast shows.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Requests 5 rows after lastFeedId. The result arrives in onFeedsLoaded or
                // onRequestFailed.
                presenter.loadFeeds(Preferences.getUserId(), "5", homeListType, lastFeedId);
            } else {
                onRequestFailed();
            }
        }
    }


    public void scrollToTopAndRefresh() {
        // Behaves like onRefresh, but is public for callers outside the adapter callback.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, 0);

        dropDownRefresh = false;
        refreshLayout.autoRefresh();
    }

    /**
     * Set by refreshByClick and cleared in onFeedsLoaded.
     */
    boolean pendingRefresh;
    public void refreshByClick() {
        // Tracked as a "click" refresh, then the list jumps to the top.
        UmEventUtils.onEvent(getActivity(), "refresh", "gesture", "click");
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "",
                "refresh", "gesture", String.valueOf(System.currentTimeMillis()), "click", "clk", currentFeed == null ? "" : currentFeed.getAbtype());

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, 0);

        pendingRefresh = true;
        dropDownRefresh = false;
        //刷新时不要重复刷新
        if (!loadingMore) {
            // When a load is already running, no new refresh starts, but pendingRefresh stays set,
            // so that load's result still clears the parent animation.
            refreshLayout.autoRefresh();
        }
    }

    public void openPlayingFeed() {
        // A playing position of -1 means no video is playing. Otherwise the row is redrawn and its
        // feed becomes currentFeed before the detail page opens.
        if (feedAdapter != null && feedAdapter.getVideoPlayLogic().getPlayingPosition() != -1) {
            feedAdapter.notifyItemChanged(feedAdapter.getVideoPlayLogic().getPlayingPosition());
            currentFeed = feedAdapter.getFeedItem(feedAdapter.getVideoPlayLogic().getPlayingPosition());
            PageJumpIn.jumpToFeedDetail(getActivity(),
                    feedAdapter.getFeedItem(feedAdapter.getVideoPlayLogic().getPlayingPosition()), "TYPE_FEED_ITEM");
        }
    }

    public void stopPlayback() {
        // The video player is stopped only when a row is playing. That row is redrawn before its
        // position is cleared to -1. The GIF player is stopped in every case.
        if (feedAdapter != null && feedAdapter.getVideoPlayLogic().getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            feedAdapter.notifyItemChanged(feedAdapter.getVideoPlayLogic().getPlayingPosition());
            feedAdapter.getVideoPlayLogic().setPlayingPosition(-1);
        }
        stopGifPlayback();
    }

    public void stopGifPlayback() {
        if (feedAdapter != null) {
            GifAssistPlayer.getInstance().stop();
            // The adapter's GIF position is reset to -1, the same no-playback value used for
            // video.
            feedAdapter.playingPosition = -1;
        }
    }

    public void resumePlayback() {
        // Hands resuming to the adapter's play logic, and only when the adapter exists.
        if (feedAdapter != null && feedAdapter.getVideoPlayLogic() != null) {
            feedAdapter.getVideoPlayLogic().resumePlaying();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void postRefreshChangeEvent() {
        if (recyclerView != null && feedAdapter != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_HOME_REFRESH_CHANGE";
            // "1" when the last visible position is 10 or more: position 12 gives "1" and position
            // 4 gives "0".
            event.value = lastVisibleItemPosition >= (10) ? "1" : "0";
            EventBusUtils.post(event);
        }
    }


    void loadGdtAd() {
        // adType is set before the permission check. When the code falls back to loadToutiaoAd,
        // that call changes it to 2.
        adType = 1;

        // 6.0 以上缺少权限时改用穿山甲广告
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasRequiredPermissions()) {
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT); // 消息流中用AUTO_HEIGHT
            gdtNativeAd = new NativeExpressAD(getActivity(), adSize, StringUtils.getString(R.string.ad_gdt_app_id), StringUtils.getString(R.string.ad_gdt_feed_pos_id), new NativeExpressAD.NativeExpressADListener() {

                @Override
                public void onNoAD(final AdError adError) {
                    if (loadingMore) {
                        refreshFeeds();
                    } else {
                        loadMoreFeeds();
                    }
                }


                @Override
                public void onADLoaded(List<NativeExpressADView> list) {

                    // A non-empty batch replaces the previous one, then feed loading continues the
                    // same way as in onNoAD.
                    if (list != null && list.size() > 0) {

                        if (gdtAds != null && gdtAds.size() > 0) {
                            gdtAds.clear();
                        }

                        if (gdtAds == null) {
                            gdtAds = new ArrayList<>();
                        }

                        gdtAds.addAll(list);

                        if (loadingMore) {
                            refreshFeeds();
                        } else {
                            loadMoreFeeds();
                        }
                    }
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    // Finds the wrapper row through the map, destroys the view and removes that
                    // row from the adapter by its index in feedList.
                    FeedListBean adFeed = gdtAdFeedMap.get(nativeExpressADView);

                    gdtAdFeedMap.remove(nativeExpressADView);

                    nativeExpressADView.destroy();//需要释放掉广告

                    int index = feedList.indexOf(adFeed);

                    feedAdapter.removeFeedItem(index);
                }


                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                }


                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                }

            });
            // Requests two ads, matching the two ad slots insertGdtAds fills.
            gdtNativeAd.loadAD(2);
        } else {
            loadToutiaoAd();
        }
    }

    @TargetApi(23)
    private boolean hasRequiredPermissions() {
        // Both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE must be granted. checkSelfPermission
        // exists from API 23, and loadGdtAd calls this method only on M or later.
        final List missedPermissions = new ArrayList();
        if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            missedPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (missedPermissions.size() == 0) {
            return true;
        }
        return false;
    }

    private void loadToutiaoAd() {
        adType = 2;
        // The code id is read again from resources if it is empty.
        if (TextUtils.isEmpty(toutiaoCodeId)) {
            toutiaoCodeId = StringUtils.getString(R.string.tt_ad_feed_codeid);
        }

        // Requests two ads with deep links and a 640 by 320 image size. The count matches the two
        // slots in insertToutiaoAds.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(toutiaoCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640,  320)
                .setAdCount(2)
                .build();

        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                if (loadingMore) {
                    refreshFeeds();
                } else {
                    loadMoreFeeds();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list != null && list.size() > 0) {
                    if (toutiaoAds != null && toutiaoAds.size() > 0) {
                        toutiaoAds.clear();
                    }

                    if (toutiaoAds == null) {
                        toutiaoAds = new ArrayList<>();
                    }

                    toutiaoAds.addAll(list);

                    if (loadingMore) {
                        refreshFeeds();
                    } else {
                        loadMoreFeeds();
                    }
                }
            }
        });
    }

    private void insertGdtAds(List<FeedListBean> result) {
        if (result != null && gdtAds != null) {
            // The first ad goes to index 4 and becomes the fifth row. The second needs at least 15
            // rows after that, so 14 feeds become 15 and get a second ad at index 14. A 5-row page
            // gets one ad at index 4.
            if (result.size() >= 5 && gdtAds.size() > 0) {
                FeedListBean feedListBean= new FeedListBean(gdtAds.get(0));
                result.add(4, feedListBean);
                gdtAdFeedMap.put(gdtAds.get(0), feedListBean);
            }
            if (result.size() >= 15 && gdtAds.size() > 1) {
                FeedListBean feedListBean= new FeedListBean(gdtAds.get(1));
                result.add(14, feedListBean);
                gdtAdFeedMap.put(gdtAds.get(1), feedListBean);
            }
        }
    }

    private void insertToutiaoAds(List<FeedListBean> result) {
        if (result != null && toutiaoAds != null) {
            // Uses the same positions as insertGdtAds, but wraps each ad as a TYPE_TTAd row and
            // adds no map entry.
            if (result.size() >= 5 && toutiaoAds.size() > 0) {
                FeedListBean feedListBean = new FeedListBean();
                feedListBean.setType(FeedListBean.TYPE_TTAd);
                feedListBean.setTtFeedAd(toutiaoAds.get(0));
                result.add(4, feedListBean);
            }

            if (result.size() >= 15 && toutiaoAds.size() > 1) {
                FeedListBean feedListBean = new FeedListBean();
                feedListBean.setType(FeedListBean.TYPE_TTAd);
                feedListBean.setTtFeedAd(toutiaoAds.get(1));
                result.add(14, feedListBean);
            }
        }
    }

    void loadMoreFeeds() {
        // Requests pageSize rows after lastFeedId without null-checking presenter. The result
        // appends unless loadingMore is set.
        presenter.loadFeeds(Preferences.getUserId(), String.valueOf(pageSize), homeListType, lastFeedId);
    }

    void loadWithAd(boolean up) { //判断上下拉刷新时的广告显示
        // up is true for refreshes, which also sets loadingMore. The getTencentFeedDisplay flag is
        // checked first, then getCsjFeedDisplay; each needs initInfo and its ad config. Without
        // either, no ads are loaded.
        if (up) {
            loadingMore = true;

            if (initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getTencentFeedDisplay() == 1) { //优先走腾讯广告
                loadGdtAd();
            } else if (initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getCsjFeedDisplay() == 1) {
                loadToutiaoAd();
            } else {
                refreshFeeds();
            }
        } else {
            if (initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getTencentFeedDisplay() == 1) { //优先走腾讯广告
                loadGdtAd();
            } else if (initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getCsjFeedDisplay() == 1) {
                loadToutiaoAd();
            } else {
                loadMoreFeeds();
            }
        }
    }

    void cacheFeeds(List<FeedListBean> result) {

        // Only tab "0" caches, and only a non-empty list.
        if (!"0".equals(homeListType) || result == null || result.size() <= 0) {
            return;
        }

        List<FeedListBean> cacheList = new ArrayList<>();
        int size = result.size();
        // Scans at most the first 30 rows, including the header. Header and ad rows are skipped,
        // so at most 29 rows are stored, and divider rows are kept.
        int outcome = size  < 30 ? result.size() : 30;

        for (int i = 0; i < outcome; i++) {
            if (result.get(i).getType() != FeedListBean.TYPE_SEARCH && result.get(i).getType() != FeedListBean.TYPE_TTAd && result.get(i).getType() != FeedListBean.TYPE_GDTAd) {
                cacheList.add(result.get(i));
            }
        }


        HomeFeedCacheBean cacheBean = new HomeFeedCacheBean();
        cacheBean.setFeedListBeans(cacheList);
        Preferences.putObject("feed_list_cache", cacheBean);
        // The time is stored as a millisecond string, which loadInitialData parses for its
        // one-hour check.
        Preferences.putObject("feed_list_cache_time", System.currentTimeMillis() + "");
    }

    // 删除列表前段中的上次阅读位置分隔项
    void removeLastReadDivider(List<FeedListBean> result) {
        if (result == null) {
            return;
        }

        int size = result.size();
        // Only the first 25 rows are scanned and only the first divider found is removed, so a
        // divider at index 30 stays.
        int outcome = size  < 25 ? result.size() : 25;

        for (int i = 0; i < outcome; i++) {
            if (result.get(i).getType() == FeedListBean.TYPE_RECORDS) {
                result.remove(i);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys every ad view still mapped when the fragment is destroyed. The map itself is
        // not cleared.
        if (gdtAdFeedMap != null) {
            Iterator<Map.Entry<NativeExpressADView, FeedListBean>> iterator = gdtAdFeedMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<NativeExpressADView, FeedListBean> next = iterator.next();
                if (next.getValue().getGdtFeedAd() != null) {
                    NativeExpressADView expressADView = (NativeExpressADView) next.getValue().getGdtFeedAd();
                    if (expressADView != null) {
                        expressADView.destroy();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent event) {

        // Counts only for currentFeed, with a matching id and a numeric count: "7" becomes "8".
        if (event != null && currentFeed != null && currentFeed.getId().equals(event.getFeedId()) && StringUtils.isNumber(currentFeed.getCommentcount())) {
            int commentcount = Integer.valueOf(currentFeed.getCommentcount());
            commentcount += 1;
            currentFeed.setCommentcount(commentcount + "");
            getFeedAdapter().notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent event) {

        // A like sets the flag and adds 1 to the like count. If the feed was unliked, that flag is
        // cleared and the unlike count drops by 1. An unlike subtracts 1 from the likes, so "5"
        // becomes "4".
        if (event != null && currentFeed != null && currentFeed.getId().equals(event.getFeedId())) {
            if (event.isPraised()) {
                currentFeed.setIsLiked(1);
                if (StringUtils.isNumber(currentFeed.getLikecount())) {
                    int commentcount = Integer.valueOf(currentFeed.getLikecount());
                    commentcount += 1;
                    currentFeed.setLikecount(commentcount + "");
                }

                if (currentFeed.getIsUnlike() == 1) { //如果当前评论是不喜欢的状态，取消当前的 不喜欢
                    currentFeed.setIsUnlike(0);

                    if (StringUtils.isNumber(currentFeed.getUnlikecount())) {
                        long commentcount = Long.valueOf(currentFeed.getUnlikecount());
                        commentcount -= 1;
                        currentFeed.setUnlikecount(commentcount + "");
                    }
                }
            } else {
                currentFeed.setIsLiked(0);
                if (StringUtils.isNumber(currentFeed.getLikecount())) {
                    int commentcount = Integer.valueOf(currentFeed.getLikecount());
                    commentcount -= 1;
                    currentFeed.setLikecount(commentcount + "");
                }
            }
            getFeedAdapter().notifyDataSetChanged();
        }
    }

}
