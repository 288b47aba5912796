/*
 * Shows a paged list of the feeds a user has praised and passes each row action to a presenter. A
 * worker thread reads the cached first page (own profile only) and posts it to messageHandler on
 * the fragment's Looper, while initData asks the presenter for page 0 at the same time.
 * showPraiseData then replaces, appends or caches the results and updates tab index 2's count on
 * the parent personal page. Scrolling to the end raises pageIndex and requests the next page of
 * 20. Opening an item or its comments stores it in currentFeed, so event-bus callbacks can patch
 * that feed's counts in place and redraw the list.
 */
package com.elnevan.kupi.ui.home.fragment.personal.Praise;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.elnevan.kupi.ui.personal.center.Praise.PraiseAdapter;
import com.elnevan.kupi.ui.personal.center.Praise.PraiseCallback;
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

public class PraiseFragment extends BaseFragment implements PraiseCallback, PraiseContract.IPraiseView {
    private PraiseContract.IPraisePresenter presenter;
    private RecyclerView recyclerView;
    private PraiseAdapter adapter;
    private View noDataView;

    private DialogView feedDialog;

    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    /**
     * Starts true so the first load shows the loading overlay; the refresh event sets it false and
     * nothing sets it back, so showLoading does nothing after a refresh.
     */
    private boolean loadingVisible = true;

    /**
     * Set by the refresh event so the next non-null result clears the list before adding rows;
     * showPraiseData resets it there.
     */
    private boolean refreshPending = false;
    /**
     * Parent page found by tag in onCreateView; it may be null, so each setTabCount call is
     * guarded.
     */
    private RevisionPersonalFragment personalFragment;
    /**
     * 序列化后转换数据
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the Looper of the thread that created the fragment, so the page read by
            // initData's worker thread is applied to praiseList and the adapter there. A null
            // value arrives for another user's profile or when there is no cache.
            Bundle bundle = msg.getData();
            PersonCacheBean personCacheBean = (PersonCacheBean) bundle.getSerializable("data");
            if (personCacheBean != null && personCacheBean.getPraiseBean() != null
                    && personCacheBean.getPraiseBean().getData() != null && praiseList.isEmpty()) {
                // Cached items are shown only while the list is still empty, so a first page that
                // arrived earlier is kept as it is.
                praiseList.addAll(personCacheBean.getPraiseBean().getData());
                adapter.notifyDataSetChanged();
                if (personalFragment != null) {
                    // Tab index 2 gets the cached total, the same index that showPraiseData
                    // updates.
                    personalFragment.setTabCount(2, personCacheBean.getPraiseBean().getTotalCount());
                }
            }
        }
    };
    OnRcvScrollListener scrollListener = new OnRcvScrollListener() {

        @Override
        public void onLoadMore(int newState, int lastVisibleItem) {
            // With no network the page index stays unchanged, so the next scroll asks for the same
            // page again.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                return;
            }
            // pageIndex is raised before the request and showPraiseData reads it to tell page 0
            // from later pages; for example, the third load asks for page "2".
            pageIndex++;
            presenter.loadPraiseList(PersonCacheUtil.getTabsUserId(getActivity()), "20", pageIndex + "", "2");
        }
    };
    /**
     * Zero-based page number, sent as a string with every request and reset to 0 by the refresh
     * event.
     */
    private int pageIndex = 0;
    /**
     * Set by item, comment and full-screen actions; the event handlers patch only the feed whose
     * id matches this one.
     */
    private FeedListBean currentFeed; // 当前操作的动态

    private void incrementShareCount(FeedListBean item) {
        // Only a non-empty count is raised, e.g. "7" becomes "8"; a string that is not an integer
        // makes Integer.valueOf throw.
        if (StringUtils.isNotEmpty(item.getSharecount())) {
            int count = Integer.valueOf(item.getSharecount()) + 1;
            item.setSharecount(count + "");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * PraiseAdapter is built on this same list instance, so each change here must be followed by a
     * notify call.
     */
    private List<FeedListBean> praiseList = new ArrayList<>();

    private void initData() {
        new Thread() {
            @Override
            public void run() {
                // The cache is read off the main thread, and another user's profile always sends
                // null instead of cached data.
                PersonCacheBean person = PersonCacheUtil.isOtherUser(getActivity()) ? null : PersonCacheUtil.getPersonCache();
                Message msg = messageHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", person);
                msg.setData(bundle);
                msg.what = 0;
                messageHandler.sendMessage(msg);
            }
        }.start();
        // The next lines dereference presenter, so it must be assigned by the time this
        // constructor returns.
        new PraisePresenter(this);
        recyclerView.addOnScrollListener(scrollListener);
        // First request: page size "20", page "0" and type "2", for the user id that
        // PersonCacheUtil.getTabsUserId returns.
        presenter.loadPraiseList(PersonCacheUtil.getTabsUserId(getActivity()), "20", pageIndex + "", "2");
    }

    @Override
    public void onGodCommentClick() {
        // The fullscreen-pending flag is set only when the host is HomeNewActivity.
        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).setFullscreenPending(true);
        }
    }

    @Override
    public void onItemClick(FeedListBean data) {
        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).setFullscreenPending(true);
        }
        if (data != null) {
            if (data.getCategory() == 4) { //文章跳转
                // Category 4 opens the source item through a fresh bean that carries only the
                // title and the source feed id.
                FeedListBean feedListBean = new FeedListBean();
                feedListBean.setTitle(data.getTitle());
                feedListBean.setId(data.getSourcefeedid());
                PageJumpIn.jumpToCategoryFeed(getActivity(), feedListBean);
            } else {
                UmEventUtils.onEvent(getActivity(), "detail_enter", "enter", "profile_Digg");
                AppTrackUpload.uploadEvent(data.getUuid(), Preferences.getUserId(), data.getId(),
                        "detail_enter", "enter",
                        System.currentTimeMillis() + "", "profile_Digg", "clk", data.getAbtype());
                PageJumpIn.jumpToFeedDetail(getActivity(), data, "TYPE_FEED_ITEM");
                // Stored so that comment, praise and follow events coming back from the detail
                // page update this row.
                currentFeed = data;
            }
        }
    }

    @Override
    public void showPraiseData(PublishBean publishAndPraise) {

        // Page 0 means a first load or a refresh. The listener is removed and re-added so only one
        // copy stays registered, the own-user cache is overwritten with an empty bean, and the
        // list is cleared before anything else.
        if (pageIndex == 0) {
            recyclerView.removeOnScrollListener(scrollListener);//开启滚动监听
            recyclerView.addOnScrollListener(scrollListener);
            if (!PersonCacheUtil.isOtherUser(getActivity())) PersonCacheUtil.savePraiseCache(new PublishBean());
            praiseList.clear();
            adapter.notifyDataSetChanged();
        }
        if (publishAndPraise != null && publishAndPraise.getData() != null) {
            // Playback is stopped before rows change, because the playing position would no longer
            // point at the same item.
            stopPlayback();
            if (refreshPending) {
                praiseList.clear();
                refreshPending = false;
            }
            if (publishAndPraise != null && getActivity() != null) {
                if (publishAndPraise.getData().size() > 0) {
                    if (pageIndex == 0 && praiseList != null && praiseList.size() > 0) {
                        praiseList.clear();
                    }
                    praiseList.addAll(publishAndPraise.getData());
                    // Only the first page is cached, and only for the viewer's own profile; this
                    // is what initData's worker thread reads back.
                    if (pageIndex == 0 && !PersonCacheUtil.isOtherUser(getActivity())) {
                        PersonCacheUtil.savePraiseCache(publishAndPraise);
                    }
                }
                // The empty view follows the whole list, so an empty later page leaves the earlier
                // rows visible.
                if (praiseList.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                if (personalFragment != null) {
                    personalFragment.setTabCount(2, publishAndPraise.getTotalCount());
                }
            }

        } else {
            // A null response keeps rows already loaded. For page 0 the list was cleared above, so
            // the empty view always appears there.
            if (praiseList.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void setPresenter(PraiseContract.IPraisePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onVideoPlay(String feedId) {
        presenter.playVideo(feedId);
    }

    @Override
    public void onGodCommentPraise(String feedId, String commentId, Boolean isLike) {
        UmEventUtils.onEvent(getActivity(), "digg_comment", "page", "profile");
        // The comment id goes in the item-id slot with an empty uuid, and abtype comes from the
        // last opened feed rather than from this comment's feed.
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), commentId, "digg_comment",
                "page", System.currentTimeMillis() + "", "profile",
                "clk", currentFeed == null ? "" : currentFeed.getAbtype());
        // true likes the comment and false cancels the like. A null isLike throws on unboxing.
        if (isLike) {
            presenter.likeComment(feedId, commentId);
        } else {
            presenter.cancelCommentLike(feedId, commentId);
        }
    }

    @Override
    public void showLoading() {
        if (loadingVisible) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 喜欢视频
     */
    @Override
    public void onPraise(FeedListBean data) {
        if (data != null) {
            if (data.getCategory() == 4) { //文章喜欢点赞的接口
                presenter.likeFeed(data.getId());
            } else {
                // Other categories go through praiseFeed with the stored user id.
                presenter.praiseFeed(data.getId(), Preferences.getUserId());
            }
        }
    }

    @Override
    public void onCommentClick(FeedListBean data) {
        UmEventUtils.onEvent(getActivity(), "comment",
                "page", "profile");
        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).setFullscreenPending(true);
        }
        if (data != null) {
            // Logged as "exp" instead of "clk", then the detail page opens with type
            // TYPE_FEED_COMMENT.
            AppTrackUpload.uploadEvent(data.getUuid(), Preferences.getUserId(), data.getId(),
                    "comment", "page", System.currentTimeMillis() + "",
                    "profile", "exp", data.getAbtype());
            PageJumpIn.jumpToFeedDetail(getActivity(), data, "TYPE_FEED_COMMENT");
            currentFeed = data;
        }
    }

    @Override
    public void onShareClick(final FeedListBean data) {
        if (data == null)
            return;
        UmEventUtils.onEvent(getActivity(), "share", "page", "profile");
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), data.getId(),
                "share", "page", System.currentTimeMillis() + "", "profile",
                "clk", currentFeed == null ? "" : currentFeed.getAbtype());
        // The activity is captured now, so taps that arrive after it is destroyed only dismiss the
        // dialog.
        final Activity homeActivity = getActivity();
        // The third argument tells the dialog whether the feed has at least one video.
        feedDialog = DialogManager.showShareDialog(getActivity(), data, data.getVideos() != null && data.getVideos().size() > 0, true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ActivityUtils.isActivityDestroyed(homeActivity)) {
                    switch (v.getId()) {
                        case R.id.rl_share_wechat:
                            ShareHelper.share(homeActivity, SHARE_MEDIA.WEIXIN, data, 0);
                            break;
                        case R.id.rl_share_friend_circle:
                            ShareHelper.share(homeActivity, SHARE_MEDIA.WEIXIN_CIRCLE, data, 0);
                            break;
                        case R.id.rl_share_qq:
                            ShareHelper.share(homeActivity, SHARE_MEDIA.QQ, data, 0);
                            break;
                        case R.id.rl_share_qzone:
                            ShareHelper.share(homeActivity, SHARE_MEDIA.QZONE, data, 0);
                            // The QZone branch is the only one that raises the local share count.
                            incrementShareCount(data);
                            break;
                        case R.id.rl_share_sina:
                            ShareHelper.share(homeActivity, SHARE_MEDIA.SINA, data, 0);
                            break;
                        // Download dismisses the dialog and returns early; it saves only the first
                        // video, and only when the host is HomeNewActivity.
                        case R.id.rl_download: {
                            feedDialog.dismiss();
                            if (getActivity() != null && getActivity() instanceof HomeNewActivity && data.getVideos() != null
                                    && data.getVideos().size() > 0) {
                                ((HomeNewActivity) getActivity()).saveFeedVideo(data.getVideos().get(0));
                            }
                            return;
                        }
                    }
                }
                // Reached after each share target, for unknown view ids and when the activity is
                // destroyed.
                feedDialog.dismiss();
            }
        });

    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_praise, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_personal_praise);
        noDataView = view.findViewById(R.id.no_data);
        ImageView noDataIcon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView noDataText = (TextView) view.findViewById(R.id.tv_empty_notice);
        noDataIcon.setImageResource(R.mipmap.no_content_icon);
        noDataText.setText(StringUtils.getString(R.string.no_content));
        // Found by tag through getActivity(), which must be non-null here. The cast throws if a
        // fragment of another type holds that tag.
        personalFragment = (RevisionPersonalFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("tag_personal");
        PersonCacheBean person = PersonCacheUtil.isOtherUser(getActivity()) ? null : PersonCacheUtil.getPersonCache();
        // With no cached first page the empty view is shown at once: with the no-network icon and
        // text when offline, or plain when online but no user info is stored.
        if (person == null || person.getPraiseBean() == null || person.getPraiseBean().getData() == null || person.getPraiseBean().getData().size() == 0) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                noDataView.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.mipmap.no_network_icon);
                noDataText.setText(StringUtils.getString(R.string.no_network));
            } else {
                if (NetworkUtils.isNetworkAvailable(getActivity()) && Preferences.getUserInfo() == null) {
                    noDataView.setVisibility(View.VISIBLE);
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

        // The adapter gets praiseList itself, so later mutations reach it through notify calls
        // only.
        adapter = new PraiseAdapter(getActivity(), praiseList, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setCallback(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        new FeedPraiseBurialPointUtils(getContext(), recyclerView, adapter);
        // initData runs last because it needs recyclerView, adapter and the scroll listener target
        // to be set.
        initData();
        return view;
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent event) {
        // Only the stored feed is patched, matched by id; events for other feeds are ignored.
        if (event != null && currentFeed != null && currentFeed.getId().equals(event.getFeedId())) {
            if (StringUtils.isNotEmpty(currentFeed.getCommentcount())) {
                // For example "12" becomes "13"; an empty count is left as it is.
                int count = Integer.valueOf(currentFeed.getCommentcount()) + 1;
                currentFeed.setCommentcount(count + "");
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }


    @Override
    public void hideLoading() {
        // Always hides the overlay, whatever loadingVisible holds.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        // The refresh event turns off the overlay, marks the list for clearing, and requests page
        // 0 again with the listener re-registered once.
        if (event.type.equals("TYPE_REFRESH_MY_PAGE")) {
            loadingVisible = false;
            refreshPending = true;
            pageIndex = 0;
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            // Without an activity or presenter no request is made, but the flags stay set for the
            // next load.
            if (getActivity() != null && presenter != null) {
                presenter.loadPraiseList(PersonCacheUtil.getTabsUserId(getActivity()), "20", pageIndex + "", "2");
            }
        } else if (event != null && "TYPE_FALLOW".equals(event.type)) {
            // Data that is not a String gives a null id, which never matches.
            String userId = event.data instanceof String ? (String) event.data : null;
            if (currentFeed != null && currentFeed.getUserInfo() != null) {
                if (currentFeed.getId().equals(userId)) {
                    // Only "0" and "1" change the follow target; any other value leaves it.
                    if ("0".equals(event.value)) {
                        currentFeed.getUserInfo().setCurrentFollowTarget(0);
                    } else if ("1".equals(event.value)) {
                        currentFeed.getUserInfo().setCurrentFollowTarget(1);
                    }
                }
            }
        }
    }

    /**
     * 停止视频播放
     */
    public void stopPlayback() {
        // -1 means nothing is playing. Otherwise the shared player stops, the old row redraws, and
        // the position resets to -1.
        if (adapter != null && adapter.getPlayLogic().getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            adapter.notifyItemChanged(adapter.getPlayLogic().getPlayingPosition());
            adapter.getPlayLogic().switchPlayingTo(-1);
        }
        // GIF playback is stopped even when no video was playing.
        stopGifPlayback();
    }

    /**
     * 取消喜欢动态
     */
    @Override
    public void onCancelPraise(FeedListBean data) {
        String userId = Preferences.getUserId();
        if (data != null) {
            if (data.getCategory() == 4) { //文章取消点赞的接口
                presenter.cancelLike(data.getId());
            } else {
                // Unlike onPraise, this path also sends the global device id.
                presenter.cancelFeedPraise(data.getId(), userId, GlobalParams.deviceId);
            }
        }
    }

    /**
     * 停止GIF的播放
     */
    public void stopGifPlayback() {
        if (adapter != null) {
            GifAssistPlayer.getInstance().stop();
            // -1 clears the adapter's selected GIF row.
            adapter.selectedPosition = -1;
        }
    }

    /**
     * 当前页面切换到前台，resume视频播放
     */
    public void resumePlayback() {
        if (adapter != null && adapter.getPlayLogic() != null) {
            adapter.getPlayLogic().resume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent event) {
        if (event != null && currentFeed != null && currentFeed.getId().equals(event.getFeedId())) {
            if (event.isPraised()) { // 喜欢
                currentFeed.setIsLiked(1);
                if (StringUtils.isNotEmpty(currentFeed.getLikecount())) {
                    // Liking adds one and unliking removes one, e.g. "5" becomes "6" or "4".
                    // isLiked is set to 1 or 0 even when the count is empty.
                    int count = Integer.valueOf(currentFeed.getLikecount()) + 1;
                    currentFeed.setLikecount(count + "");
                }
            } else {// 取消喜欢
                currentFeed.setIsLiked(0);
                if (StringUtils.isNotEmpty(currentFeed.getLikecount())) {
                    int count = Integer.valueOf(currentFeed.getLikecount()) - 1;
                    currentFeed.setLikecount(count + "");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hidden tabs stop video and GIF playback; visible ones resume the adapter's play logic.
        if (!isVisibleToUser) {
            stopPlayback();
        } else {
            resumePlayback();
        }
    }

    public PraiseAdapter getAdapter() {
        return adapter;
    }

    /**
     * 竖屏视频点了全屏：打开正在播放的那条动态的详情页
     */
    public void refresh() {
        // The playing row is redrawn and becomes currentFeed, so events from the opened detail
        // page update it.
        if (adapter != null && adapter.getPlayLogic().getPlayingPosition() != -1) {
            adapter.notifyItemChanged(adapter.getPlayLogic().getPlayingPosition());
            currentFeed = adapter.getFeed(adapter.getPlayLogic().getPlayingPosition());
            PageJumpIn.jumpToFeedDetail(getActivity(), currentFeed, "TYPE_FEED_ITEM");
        }
    }
}
