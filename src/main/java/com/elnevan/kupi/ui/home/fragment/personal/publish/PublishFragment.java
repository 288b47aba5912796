/*
 * Lists, in a profile tab, the feeds of the user given by PersonCacheUtil.getTabsUserId and passes
 * the adapter's item actions to a PublishContract presenter. initData reads the local cache on a
 * background thread and hands it to the main-thread handler while page 0 is requested at once; the
 * handler shows cached items only if the list is still empty. The presenter answers through
 * showFeed, which replaces the list on page 0, appends later pages and only then turns on
 * load-more paging. currentFeed holds the last feed opened from the list so comment and praise
 * events can update its counts here.
 */
package com.elnevan.kupi.ui.home.fragment.personal.publish;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.PersonCacheBean;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.eventbus.FeedCommentEvent;
import com.elnevan.kupi.eventbus.FeedPraiseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseFragment;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.ui.home.fragment.personal.PersonCacheUtil;
import com.elnevan.kupi.ui.home.fragment.personal.RevisionPersonalFragment;
import com.elnevan.kupi.ui.personal.center.publish.PublishAdapter;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ProgressBarUtils;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.play.GifAssistPlayer;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.refreshrv.OnRcvScrollListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人首页另一个tab页面
 */

public class PublishFragment extends BaseFragment implements PublishCallback,PublishContract.IPublishView{

    private RecyclerView recyclerView;
    /**
     * Parent profile fragment, looked up by a tag; it may be null, so every tab-count update
     * checks it first.
     */
    private RevisionPersonalFragment personalFragment;
    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    /**
     * Feed last opened through an item click, a comment tap or refresh; the event handlers below
     * change its counts in place and then redraw the whole list.
     */
    private FeedListBean currentFeed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When false, showLoading leaves the loading layout untouched. handleEvent sets it to false so
     * that refreshes run without the spinner.
     */
    private boolean loadingVisible = true;
    /**
     * Set by handleEvent before a page-0 reload so that showFeed clears the old rows only once the
     * new page has arrived.
     */
    private boolean refreshing = false;
    /**
     * Backing list shared with the adapter; it is changed here and then announced with
     * notifyDataSetChanged, so it is only touched on the main thread.
     */
    private List<FeedListBean> feeds = new ArrayList<>();
    private DialogView shareDialog;
    private PublishAdapter adapter;
    /**
     * Zero-based page index sent to the server: 0 means a fresh load, and each load-more adds 1.
     */
    private int page = 0;
    /**
     * Total reported by the last page; removeDeletedFeed lowers it by one per delete, e.g. 10
     * becomes 9, without waiting for the server.
     */
    private int totalCount;
    private View noDataView;

    /**
     * Assigned only through setPresenter.
     */
    private PublishContract.IPublishPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_publish, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_personal_publish);
        noDataView = view.findViewById(R.id.no_data);
        // A null result here only skips the tab-count updates.
        personalFragment = (RevisionPersonalFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tag_personal");

        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tv_empty_notice = (TextView) view.findViewById(R.id.tv_empty_notice);
        iv_icon.setImageResource(R.mipmap.no_content_icon);
        tv_empty_notice.setText(StringUtils.getString(R.string.no_content));

        // Only the signed-in user's own profile uses the cache; for another user's profile
        // cacheBean is null, so the empty-state checks below run.
        PersonCacheBean cacheBean =  PersonCacheUtil.isOtherUser(getActivity()) ? null : PersonCacheUtil.getPersonCache();
        if (cacheBean == null
                || cacheBean.getPublishBean() == null
                || cacheBean.getPublishBean().getData() == null
                || cacheBean.getPublishBean().getData().size() == 0){
            // With no cached items: offline shows the no-network icon and text, while online with
            // no stored user info shows the default empty notice set above.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                noDataView.setVisibility(View.VISIBLE);
                iv_icon.setImageResource(R.mipmap.no_network_icon);
                tv_empty_notice.setText(StringUtils.getString(R.string.no_network));
            } else {
                if (NetworkUtils.isNetworkAvailable(getActivity())){
                    if (com.elnevan.kupi.utils.Preferences.getUserInfo() == null) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        loadingBar = (ProgressBar) view.findViewById(R.id.id_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, loadingBar);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Removed rows, as after a delete, animate for 200 ms; change animations are off so
        // notifyItemChanged redraws a row without a crossfade.
        animator.setRemoveDuration(200);
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        // The last argument tells the adapter whether this profile belongs to another user.
        adapter = new PublishAdapter(getActivity(), recyclerView, feeds, PersonCacheUtil.isOtherUser(getActivity()));
        recyclerView.setAdapter(adapter);
        // Item actions from the adapter arrive at the PublishCallback methods of this fragment.
        adapter.setCallback(this);

        new FeedPublishBurialPointUtils(getContext(),recyclerView,adapter);
        initData();
        return view;
    }

    /**
     * Starts both loads: the cache read runs on a new thread and reports through handler with what
     * 0, and the first network page is requested right away with page size 20 and tab "1".
     */
    private void initData() {
        // 先在子线程读取本地缓存，再请求第一页数据
        new Thread() {
            @Override
            public void run() {
                PersonCacheBean personCacheBean = PersonCacheUtil.isOtherUser(getActivity()) ? null : PersonCacheUtil.getPersonCache();

                // Handler messaging works across threads, so the worker thread only posts the
                // cache and leaves every list change to handleMessage.
                final Message msg = handler.obtainMessage();
                Bundle bun = new Bundle();
                bun.putSerializable("data", personCacheBean);
                msg.setData(bun);
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }.start();

        // The presenter field is set only by setPresenter, so the loadPublishList call below
        // relies on this constructor having called it.
        new PublishPresenter(this);
        // No load-more while page 0 is pending; showFeed adds the listener back once that page
        // arrives.
        recyclerView.removeOnScrollListener(scrollListener);
        presenter.loadPublishList(PersonCacheUtil.getTabsUserId(getActivity()), "20", page + "", "1");
    }

    /**
     * Built without a Looper argument, so it runs on the thread that creates the fragment,
     * normally the main thread, which lets handleMessage touch feeds and the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PersonCacheBean personCacheBean = (PersonCacheBean) msg.getData().getSerializable("data");
            if (personCacheBean != null) {
                if (personCacheBean.getPublishBean() != null) {
                    if (personCacheBean.getPublishBean().getData() != null && feeds.isEmpty()) {
                        // Cached items are shown only while the list is still empty, so a first
                        // page that arrived earlier is kept as it is.
                        feeds.addAll(personCacheBean.getPublishBean().getData());
                        adapter.notifyDataSetChanged();
                        if (personalFragment != null){
                            // Tab 0 of the parent shows the cached total until a network page
                            // replaces it.
                            personalFragment.setTabCount(0,personCacheBean.getPublishBean().getTotalCount());
                        }
                    }
                }
            }
        }
    };


    /**
     * Fires at the list end: offline it only shows a toast and leaves page unchanged, otherwise it
     * asks for the next 20 items, e.g. page 1, then 2.
     */
    OnRcvScrollListener scrollListener = new OnRcvScrollListener() {
        @Override
        public void onLoadMore(int newState, int dy) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showToast(StringUtils.getString(R.string.network_error));
            } else {
                page += 1;
                presenter.loadPublishList(PersonCacheUtil.getTabsUserId(getActivity()),
                        "20", page + "", "1");

            }
        }
    };


    @Override
    public void showLoading() {
        if (loadingVisible) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showFeed(PublishBean bean) {
        // On page 0 the scroll listener is removed before being added so it is never registered
        // twice; the saved cache is reset to an empty PublishBean for the user's own profile and
        // the list is cleared before any other check.
        if (page == 0) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            if (!PersonCacheUtil.isOtherUser(getActivity())) PersonCacheUtil.savePublishCache(new PublishBean());
            feeds.clear();
            adapter.notifyDataSetChanged();
        }
        // A detached fragment returns here, after the page-0 reset has already emptied the list.
        if (getActivity() == null) {
            return;
        }
        // A null bean or null data shows the empty view only when no rows are listed.
        if (bean == null || bean.getData() == null) {
            if (feeds.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Stops any playing video or GIF before the rows are replaced or extended.
        stopVideo();
        // A refresh from handleEvent clears the old rows only now, once new data is in hand, and
        // the flag is dropped so this happens once per refresh.
        if (refreshing) {
            feeds.clear();
            refreshing = false;
        }
        if (bean != null) {
            totalCount = bean.getTotalCount();
            if (bean.getData().size() > 0) {
                if (page == 0) {
                    if (feeds != null && feeds.size() > 0) {
                        feeds.clear();
                    }
                }
                feeds.addAll(bean.getData());
                // Only page 0 of the user's own profile is cached, so the next opening can show
                // the first page from the cache.
                if (page == 0 && !PersonCacheUtil.isOtherUser(getActivity())){
                    PersonCacheUtil.savePublishCache(bean);
                }
            }
            // An empty later page keeps the existing rows; the empty view appears only when no
            // rows remain.
            if (feeds.size() > 0){
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
            // Tab 0 in the parent takes the server's total, e.g. 35, however many rows have loaded
            // so far.
            if (personalFragment != null){
                personalFragment.setTabCount(0,bean.getTotalCount());
            }
        }
    }

    @Override
    public void onGodCommentItemClick() {
        // Sets a flag on HomeNewActivity before leaving the list; any other host activity is
        // ignored.
        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).setFullscreenPending(true);
        }
    }

    @Override
    public void onItemClick(FeedListBean item) {
        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).setFullscreenPending(true);
        }
        if (item != null) {
            // Category 4 items open the category feed of their source feed, built from only the
            // title and source feed id, and skip the tracking and currentFeed update below.
            if (item.getCategory() == 4) {
                FeedListBean sourceFeed = new FeedListBean();
                sourceFeed.setTitle(item.getTitle());
                sourceFeed.setId(item.getSourcefeedid());
                PageJumpIn.jumpToCategoryFeed(getActivity(), sourceFeed);
                return;
            }
            UmEventUtils.onEvent(getActivity(), "detail_enter", "enter", "profile_post");
            AppTrackUpload.uploadEvent(item.getUuid(), Preferences.getUserId(), item.getId(),
                    "detail_enter", "enter", String.valueOf(System.currentTimeMillis()), "profile_post",
                    "clk", item.getAbtype());
            PageJumpIn.jumpToFeedDetail(getActivity(), item, "TYPE_FEED_ITEM");
            // Remembered so that events coming back from the detail page can update this row's
            // counts.
            currentFeed = item;
        }
    }

    @Override
    public void onVideoPlay(String feedId) {
        presenter.playVideo(feedId);
    }
    /**
     * 赞评论
     */
    @Override
    public void onCommentPraise(String feedId, String commentId,Boolean isPraised) {
        UmEventUtils.onEvent(getActivity(), "digg_comment", "page", "profile");
        // Only feed and comment ids are passed in, so the abtype comes from the last opened feed,
        // or an empty string when none has been opened.
        AppTrackUpload.uploadEvent("",Preferences.getUserId(),commentId,"digg_comment","page",
                String.valueOf(System.currentTimeMillis()),"profile",
                "clk",currentFeed==null ? "" : currentFeed.getAbtype());
        if (isPraised){
            presenter.likeComment(feedId,commentId);
        }else{
            presenter.cancelCommentLike(feedId,commentId);
        }
    }

    @Override
    public void onPraise(FeedListBean item) {
        if (item != null) {
            // Category 4 items use the chain like request, others the feed praise request with the
            // user id; onCancelPraise splits the same way.
            if (item.getCategory() == 4){
                presenter.chainLike(item.getId());
            } else {
                presenter.praiseFeed(item.getId(),Preferences.getUserId());
            }
            AppTrackUpload.uploadEvent(item.getUuid(), Preferences.getUserId(), item.getId(),
                    "digg_post", "page",
                    String.valueOf(System.currentTimeMillis()), "profile",
                    "clk",item.getAbtype());
        }
        UmEventUtils.onEvent(getActivity(), "digg_post", "page", "profile");//友盟统计
    }

    @Override
    public void onComment(FeedListBean item) {
        UmEventUtils.onEvent(getActivity(), "comment", "page", "profile");
        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).setFullscreenPending(true);
        }
        if (item != null) {
            AppTrackUpload.uploadEvent(item.getUuid(), Preferences.getUserId(), item.getId(),
                    "comment", "page", String.valueOf(System.currentTimeMillis()), "profile",
                    "clk",item.getAbtype());
            PageJumpIn.jumpToFeedDetail(getActivity(), item, "TYPE_FEED_COMMENT");
            currentFeed = item;
        }
    }

    @Override
    public void onShare(final FeedListBean item) {
        if (item == null) {
            return;
        }
        // Items not yet approved for sharing get a toast and no dialog.
        if (!item.isCanShare()) {
            ToastUtils.showToast("该贴暂未审核通过不可被分享");
            return;
        }
        UmEventUtils.onEvent(getActivity(), "share", "page", "profile");
        AppTrackUpload.uploadEvent(item.getUuid(), Preferences.getUserId(),item.getId(),
                "share", "page", String.valueOf(System.currentTimeMillis()), "profile",
                "clk",item.getAbtype());
        final Activity homeActivity = getActivity();
        // The activity is captured and checked once here because the dialog's click handler runs
        // later and shares through this reference.
        if (ActivityUtils.isActivityDestroyed(homeActivity)) {
            return;
        }
        // The third argument is true when the item has at least one video.
        shareDialog = DialogManager.showShareDialog(getActivity(), item, item.getVideos() != null && item.getVideos().size() > 0, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_share_wechat:
                        ShareHelper.share(homeActivity, SHARE_MEDIA.WEIXIN, item, 0);
                        break;
                    case R.id.rl_share_friend_circle:
                        ShareHelper.share(homeActivity, SHARE_MEDIA.WEIXIN_CIRCLE, item, 0);
                        break;
                    case R.id.rl_share_sina:
                        ShareHelper.share(homeActivity, SHARE_MEDIA.SINA, item, 0);
                        break;
                    case R.id.rl_share_qq:
                        ShareHelper.share(homeActivity, SHARE_MEDIA.QQ, item, 0);
                        break;
                    case R.id.rl_share_qzone:
                        ShareHelper.share(homeActivity, SHARE_MEDIA.QZONE, item, 0);
                        break;
                    // Download dismisses the dialog, saves the first video through HomeNewActivity
                    // and returns before the share count is touched.
                    case R.id.rl_download:
                        shareDialog.dismiss();
                        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
                            if (item.getVideos() != null && item.getVideos().size() > 0) {
                                ((HomeNewActivity) getActivity()).saveFeedVideo(item.getVideos().get(0));
                            }
                        }
                        return;
                }
                // Each platform share raises the shown count locally, e.g. "3" becomes "4", and
                // redraws the list before the dialog closes.
                if (StringUtils.isNotEmpty(item.getSharecount())) {
                    int count = Integer.valueOf(item.getSharecount());
                    count++;
                    item.setSharecount(count + "");
                    adapter.notifyDataSetChanged();
                }
                shareDialog.dismiss();
            }
        });
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDelete(FeedListBean item) {
        if (item != null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // The row and tab count drop before the server call is sent; the adapter chooses
                // which row to remove, as the item is not passed to it.
                removeDeletedFeed();
                presenter.deleteFeed(item.getId());
            } else {
                ToastUtils.showToast(StringUtils.getString(R.string.network_error));
            }
        }
    }

    public void removeDeletedFeed() {
        // totalCount and the tab change together and only when the parent fragment is present,
        // e.g. 12 becomes 11.
        if (personalFragment != null) {
            totalCount--;
            personalFragment.setTabCount(0, totalCount);
        }

        if (adapter != null) {
            adapter.removeDeletedItem();
        }
    }

    @Override
    public void onCancelPraise(FeedListBean item) {
        if (item != null) {
            if (item.getCategory() == 4){
                presenter.cancelChainLike(item.getId());
            } else {
                presenter.cancelFeedPraise(item.getId(),Preferences.getUserId(),GlobalParams.deviceId);
            }
        }
    }

    public void stopVideo() {
        // A playing position of -1 means nothing plays; otherwise the shared player stops, that
        // row is redrawn and the position is reset to -1. GIF playback stops in every case.
        if (adapter != null && adapter.getPlayLogic().getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            adapter.notifyItemChanged(adapter.getPlayLogic().getPlayingPosition());
            adapter.getPlayLogic().setPlayingPosition(-1);
        }
        stopGif();
    }

    public void stopGif() {
        if (adapter != null) {
            GifAssistPlayer.getInstance().stop();
            // -1 clears the adapter's selected GIF row.
            adapter.selectedPosition = -1;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent event) {
        if (event != null) {
            // Adds one comment to currentFeed when the event names its id, e.g. "7" becomes "8"; a
            // count that is not a number is left alone.
            if (currentFeed != null && currentFeed.getId().equals(event.getFeedId())) {
                if (StringUtils.isNumber(currentFeed.getCommentcount())) {
                    int count = Integer.valueOf(currentFeed.getCommentcount());
                    count++;
                    currentFeed.setCommentcount(count + "");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent event) {
        if (event != null) {
            if (currentFeed != null && currentFeed.getId().equals(event.getFeedId())) {
                // Praised sets isLiked to 1 and adds one like, unpraised sets 0 and removes one,
                // e.g. "5" becomes "6" or "4"; an empty count is left as it is.
                if (event.isPraised()) {
                    currentFeed.setIsLiked(1);
                    if (StringUtils.isNotEmpty(currentFeed.getLikecount())) {
                        int count = Integer.valueOf(currentFeed.getLikecount());
                        count++;
                        currentFeed.setLikecount(count + "");
                    }
                } else {
                    currentFeed.setIsLiked(0);
                    if (StringUtils.isNotEmpty(currentFeed.getLikecount())) {
                        int count = Integer.valueOf(currentFeed.getLikecount());
                        count--;
                        currentFeed.setLikecount(count + "");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleEvent(BaseEvent baseEvent) {
        // Both refresh event types reload page 0 quietly: no spinner, old rows kept until showFeed
        // clears them, and no load-more until that page arrives.
        if (baseEvent.type.equals("TYPE_REFRESH_MY_PAGE") || baseEvent.type.equals("TYPE_PUBLISH_SUCCESS")) {
            loadingVisible = false;
            refreshing = true;
            page = 0;
            recyclerView.removeOnScrollListener(scrollListener);
            // The reload is skipped if the fragment is detached or no presenter is set, while the
            // flags above stay set.
            if (getActivity() != null && presenter != null) {
                presenter.loadPublishList(PersonCacheUtil.getTabsUserId(getActivity()), "20", page + "", "1");
            }
            return;
        }
        // The event data is compared with currentFeed's id, and only the values "0" and "1" change
        // the follow target of that feed's user.
        if (baseEvent != null && "TYPE_FALLOW".equals(baseEvent.type)){
            String userId = baseEvent.data instanceof String ? (String) baseEvent.data : null;
            if (currentFeed != null && currentFeed.getUserInfo() != null && currentFeed.getId().equals(userId)){
                if ("0".equals(baseEvent.value)){
                    currentFeed.getUserInfo().setCurrentFollowTarget(0);
                } else if ("1".equals(baseEvent.value)){
                    currentFeed.getUserInfo().setCurrentFollowTarget(1);
                }
            }
        }
    }

    public void resumeVideo() {
        if (adapter != null && adapter.getPlayLogic() != null) {
            adapter.getPlayLogic().resume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Playback follows tab visibility: hiding stops video and GIF, showing asks the adapter's
        // play logic to resume.
        if (!isVisibleToUser) {
            stopVideo();
        } else {
            resumeVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only GIF playback is stopped on pause; video is not stopped here.
        stopGif();
    }

    @Override
    public void setPresenter(PublishContract.IPublishPresenter presenter) {
        this.presenter = presenter;
    }

    public PublishAdapter getAdapter() {
        return adapter;
    }

    /**
     * 竖屏视频点了全屏：打开正在播放的那条动态的详情页
     */
    public void refresh() {
        // Acts only when a video is playing; that row is redrawn and its feed becomes currentFeed
        // before the detail page opens.
        if (adapter != null && adapter.getPlayLogic().getPlayingPosition() != -1) {
            adapter.notifyItemChanged(adapter.getPlayLogic().getPlayingPosition());
            currentFeed = adapter.getFeed(adapter.getPlayLogic().getPlayingPosition());
            PageJumpIn.jumpToFeedDetail(getActivity(), currentFeed, "TYPE_FEED_ITEM");
        }
    }
}
