/*
 * Shows a paged list of a user's feeds in the personal center. The list is fetched through
 * CollectionPresenter and drawn by CollectionAdapter from the feeds list, which this fragment
 * appends to. onCreateView builds the views and the adapter, then loadData creates the presenter,
 * whose constructor hands itself back through setPresenter before the first page request.
 * Scrolling to the end asks for later pages, and showPublish appends each reply. Row taps arrive
 * in the PraiseCallback methods, which open detail pages, send like requests or show a share
 * dialog, while bus events from other screens patch only the feed last opened, held in
 * currentFeed.
 */
package com.elnevan.kupi.ui.personal.center.collection;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.eventbus.FeedCommentEvent;
import com.elnevan.kupi.eventbus.FeedPraiseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseFragment;
import com.elnevan.kupi.ui.personal.center.PersonalCenterActivity;
import com.elnevan.kupi.ui.personal.center.Praise.PraiseCallback;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.FeedCollectionBurialPointUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ProgressBarUtils;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.play.GifAssistPlayer;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.refreshrv.OnRcvScrollListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends BaseFragment implements PraiseCallback ,CollectionContract.ICollectionView{
    /**
     * Empty-state view. It is shown when no feeds are loaded, when the network is down at
     * creation, or when no user is logged in on one's own page. emptyIcon and emptyNotice switch
     * its picture and text between the no-content and no-network cases.
     */
    private View noDataView;
    private ImageView emptyIcon;
    private TextView emptyNotice;
    /**
     * Host activity captured in onCreateView. It supplies the user id for every page request, and
     * while it is null no request is sent.
     */
    private PersonalCenterActivity activity;
    /**
     * Share dialog from the latest onShareClick; that dialog's click listener reads this field to
     * dismiss it.
     */
    private DialogView dialog;
    private RecyclerView recycler;

    /**
     * Zero-based page index sent with every list request. loadData sends the current value and
     * each onLoadMore increments it first, so requests ask for pages 0, 1, 2 and so on.
     */
    private int pageNum = 0;
    /**
     * Backing list handed to CollectionAdapter in onCreateView. It is only ever appended to, by
     * showPublish, so each change is followed by an adapter notify call.
     */
    private List<FeedListBean> feeds = new ArrayList<>();

    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
  private CollectionAdapter adapter;
    /**
     * Feed last opened from onItemClick or onCommentClick. The event handlers match bus events to
     * it by id and patch its counts and flags in place.
     */
    private FeedListBean currentFeed;
    /**
     * Set only through setPresenter, which CollectionPresenter's constructor calls. Every use here
     * assumes loadData has already run.
     */
    private CollectionContract.ICollectionPresenter presenter;

    /**
     * Adds one to the share count kept as a string, for example "9" becomes "10", and then redraws
     * the whole list. A null or empty count is left alone and nothing is redrawn.
     */
    private void increaseShareCount(FeedListBean bean) {
        if (StringUtils.isNotEmpty(bean.getSharecount())) {
            bean.setSharecount((Integer.valueOf(bean.getSharecount()) + 1) + "");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Constructing the presenter is what fills the presenter field, because its constructor calls
     * setPresenter on this view, so the request must come after it. It asks for 20 items of type 3
     * for the host's user, or for an empty user id when the host has no user info.
     */
    private void loadData() {
        new CollectionPresenter(this);
        if (activity != null)
            presenter.getPublishAndCollect(activity.getUserInfo()==null?"":activity.getUserInfo().getId(), "20", pageNum + "", "3");
    }

    /**
     * A follow event carries the feed id as a String in data and "0" or "1" in value, which set
     * the author's follow target; any other value changes nothing. A collection event carries a
     * FeedListBean whose collected flag is copied over. Neither branch refreshes the adapter.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event != null) {
            if ("TYPE_FALLOW".equals(event.type)) {
                String feedId = null;
                // Non-String data leaves feedId null, so the id comparison below fails and the
                // event is ignored.
                if (event.data instanceof String) {
                    feedId = (String) event.data;
                }
                if (currentFeed != null && currentFeed.getUserInfo()!=null && currentFeed.getId().equals(feedId)) {
                    if ("0".equals(event.value)) {
                        currentFeed.getUserInfo().setCurrentFollowTarget(0);
                    } else if ("1".equals(event.value)) {
                        currentFeed.getUserInfo().setCurrentFollowTarget(1);
                    }
                }
            } else if ("TYPE_COLLECTION".equals(event.type) || "TYPE_DIALOG_COLLECTION".equals(event.type)) {
                FeedListBean feedListBean = (FeedListBean) event.data;
                if (currentFeed != null && feedListBean.getId().equals(currentFeed.getId())) {
                    currentFeed.setCollected(feedListBean.isCollected());
                }
            }
        }
    }

    /**
     * Only switches the host activity into portrait video mode; nothing is opened here.
     */
    @Override
    public void onGodCommentClick() {
        ((PersonalCenterActivity) getActivity()).setPortraitVideo(true);
    }

    @Override
    public void onItemClick(FeedListBean feed) {
        ((PersonalCenterActivity) getActivity()).setPortraitVideo(true);
        if (feed != null) {
            // Category 4 rows open a category feed page built from a fresh bean that carries only
            // the title, with the source feed id as its id. This path sends no tracking event and
            // leaves currentFeed unchanged.
            if (feed.getCategory() == 4) {
                FeedListBean feedListBean=new FeedListBean();
                feedListBean.setTitle(feed.getTitle());
                feedListBean.setId(feed.getSourcefeedid());
                PageJumpIn.jumpToCategoryFeed(getActivity(), feedListBean);
                return;
            }

            // Other rows report a detail_enter click to both analytics services before the detail
            // page opens. They then become currentFeed, so later bus events can update them.
            UmEventUtils.onEvent(getActivity(), "detail_enter", "enter", "profile_Digg");
            AppTrackUpload.uploadEvent(feed.getUuid(), Preferences.getUserId(), feed.getId(), "detail_enter",
                    "enter",
                    System.currentTimeMillis() + "",
                    "profile_Digg",
                    "clk",
                    feed.getAbtype());

            PageJumpIn.jumpToFeedDetail(getActivity(), feed, "TYPE_FEED_ITEM");
            currentFeed = feed;
        }
    }

    @Override
    public void onPraise(FeedListBean feed) {
        if (feed != null) {
            // Category 4 feeds go through likeChain, which calls chainLike, instead of the
            // praise request. The same split applies on cancel.
            if(feed.getCategory()==4){
                presenter.likeChain(feed.getId());
                return;
            }
            // Other feeds send a praise request with the stored user id; the model replaces an
            // empty or "0" id with the device id. The result of the request does not change the
            // row.
            presenter.praiseFeed(feed.getId(),Preferences.getUserId());
        }
    }

    @Override
    public void onCancelPraise(FeedListBean feed) {
        if (feed != null) {
            if(feed.getCategory()==4){
                presenter.likeChain(feed.getId());
                return;
            }
            // Cancelling passes GlobalParams.deviceId as the deviceId field of
            // cancelFeedPraise.
            presenter.cancelFeedPraise(feed.getId(),Preferences.getUserId(),GlobalParams.deviceId);
        }
    }

    @Override
    public void onCommentClick(FeedListBean feed) {
        // The comment tap is counted, and portrait mode is set, before the null check. A null feed
        // therefore still sends the event but opens nothing.
        UmEventUtils.onEvent(getActivity(), "comment", "page", "profile");
        ((PersonalCenterActivity) getActivity()).setPortraitVideo(true);
        if (feed != null) {
            AppTrackUpload.uploadEvent(feed.getUuid(), Preferences.getUserId(), feed.getId(), "comment", "page", System.currentTimeMillis() + "", "profile", "exp", feed.getAbtype());
            PageJumpIn.jumpToFeedDetail(getActivity(), feed, "TYPE_FEED_COMMENT");
            currentFeed = feed;
        }
    }

    /**
     * Offers the share dialog with its video option turned on when the feed has at least one
     * video. The tracking event uses currentFeed's abtype, or an empty string when no feed has
     * been opened yet, not the abtype of the shared feed.
     */
    @Override
    public void onShareClick(FeedListBean feed) {
        if (feed == null) {
            return;
        }
        UmEventUtils.onEvent(getActivity(), "share", "page", "profile");
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), feed.getId(), "share", "page",String.valueOf(System.currentTimeMillis()), "profile", "clk", currentFeed==null?"":currentFeed.getAbtype());
        // Captured once so that the listener can check, at click time, whether this activity has
        // since been destroyed.
        final PersonalCenterActivity personalActivity = (PersonalCenterActivity) getActivity();
        dialog = DialogManager.showShareDialog(getActivity(), feed,
                feed.getVideos() != null && feed.getVideos().size() > 0,
                true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returning here skips the dismiss call at the end, so the dialog stays
                        // open on this path.
                        if (ActivityUtils.isActivityDestroyed(personalActivity)) {
                            return;
                        }
                        switch (v.getId()) {
                            // Each share target takes the same steps: hand the feed to
                            // ShareHelper, stop playback, then bump the local share count.
                            case R.id.rl_share_friend_circle:
                                ShareHelper.share(personalActivity, SHARE_MEDIA.WEIXIN_CIRCLE, feed, 0);
                                stopVideoPlay();
                                increaseShareCount(feed);
                                break;
                            case R.id.rl_share_wechat:
                                ShareHelper.share(personalActivity, SHARE_MEDIA.WEIXIN, feed, 0);
                                stopVideoPlay();
                                increaseShareCount(feed);
                                break;
                            case R.id.rl_share_qq:
                                ShareHelper.share(personalActivity, SHARE_MEDIA.QQ, feed, 0);
                                stopVideoPlay();
                                increaseShareCount(feed);
                                break;
                            case R.id.rl_share_qzone:
                                ShareHelper.share(personalActivity, SHARE_MEDIA.QZONE, feed, 0);
                                stopVideoPlay();
                                increaseShareCount(feed);
                                break;
                            case R.id.rl_share_sina:
                                ShareHelper.share(personalActivity, SHARE_MEDIA.SINA, feed, 0);
                                stopVideoPlay();
                                increaseShareCount(feed);
                                break;
                            // Download takes only the first video of the feed, and only while the
                            // host is alive and is a PersonalCenterActivity.
                            case R.id.rl_download:
                                if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                                    if (getActivity() instanceof PersonalCenterActivity) {
                                        if (feed.getVideos() != null && feed.getVideos().size() > 0)
                                            ((PersonalCenterActivity) (getActivity())).downloadVideo(feed.getVideos().get(0));
                                    }
                                }
                                break;
                        }
                        // Reached after every button, including ids that match no case, so any
                        // click that passes the destroyed check closes the dialog.
                        dialog.dismiss();
                    }
                });
    }
    @Override
    public boolean isRegisterEventBus(){
        return true;
    }

    /**
     * A playing position of -1 means no video row is active. Otherwise the shared player is
     * stopped and that row is rebound with notifyItemChanged while its position is still known;
     * only then is the position cleared, since clearing it first would lose the row to redraw. The
     * GIF player is stopped in every case.
     */
    public void stopVideoPlay() {
        if (adapter != null && adapter.getPlayLogic().getPlayingPosition() != -1) {
            AssistPlayer
                    .getInstance()
                    .stop();
            adapter.notifyItemChanged(adapter.getPlayLogic().getPlayingPosition());
            adapter.getPlayLogic().setPlayingPosition(-1);
        }
        stopGifPlayer();
    }

    @Override
    public void setPresenter(CollectionContract.ICollectionPresenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void onVideoPlay(String videoId) {
        // Reports the played video through the presenter.
        presenter.reportVideoPlay(videoId);
    }

    /**
     * Tracks a like tap on a featured comment under the comment id, then sends a like or an unlike
     * request according to isLike. The result does not change the row.
     */
    @Override
    public void onGodCommentPraise(String feedId, String commentId,Boolean isLike) {
        UmEventUtils.onEvent(getActivity(), "digg_comment", "page", "profile");
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), commentId, "digg_comment", "page",String.valueOf(System.currentTimeMillis()), "profile", "clk", currentFeed==null?"":currentFeed.getAbtype());
        if(isLike){
            presenter.likeComment(feedId,commentId);
        }
        else{
            presenter.cancelCommentLike(feedId,commentId);
        }
    }

    /**
     * Called by the presenter for each page reply whose code is 1. A reply without data shows the
     * empty view only when nothing is loaded yet, so rows already shown stay visible. Playback
     * stops before the full redraw, the page is appended, and the empty view follows the total
     * count: 0 new items after 20 loaded keeps the list shown.
     */
    @Override
    public void showPublish(PublishBean bean) {
        if (bean == null||bean.getData()==null) {
            if(feeds.size()==0)
                noDataView.setVisibility(View.VISIBLE);
            return;
        }
        // Skips the update once the fragment is no longer attached to an activity.
        if (bean == null || getActivity() == null) {
            return;
        }
        stopVideoPlay();
        if (bean.getData().size() > 0)
            feeds.addAll(bean.getData());

        if (feeds.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Driven by the presenter: shown before every page request and hidden in both its success and
     * failure callbacks.
     */
    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Paging listener attached in onCreateView. pageNum moves forward before the request, so the
     * first scroll-triggered request asks for page 1 after loadData asked for page 0. With no host
     * activity, nothing is requested and pageNum stays put.
     */
    OnRcvScrollListener scrollListener = new OnRcvScrollListener() {
        // requests the next page
        @Override
        public void onLoadMore(int disX, int disY) {
            if (activity != null) {
                pageNum++;
                presenter.getPublishAndCollect(activity.getUserInfo()==null?"":activity.getUserInfo().getId(), "20", pageNum + "", "3");
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the views, picks the initial empty state and wires the adapter before starting
        // the first load. loadData stays last because showPublish uses the adapter and the empty
        // view set up above.
        View view = inflater.inflate(R.layout.fragment_personal_collection, container, false);
        recycler= (RecyclerView) view.findViewById(R.id.recycler_personal_collection);
        noDataView = view.findViewById(R.id.no_data);
        emptyIcon = (ImageView) view.findViewById(R.id.iv_icon);
        emptyNotice = (TextView) view.findViewById(R.id.tv_empty_notice);
        emptyIcon.setImageResource(R.mipmap.no_content_icon);
        emptyNotice.setText(StringUtils.getString(R.string.no_content));
        activity = (PersonalCenterActivity) getActivity();
        // Without a network, the empty view switches to the no-network picture and text. With a
        // network, a missing logged-in user on one's own page also shows the empty view, though
        // loadData still sends a request.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            noDataView.setVisibility(View.VISIBLE);
            emptyIcon.setImageResource(R.mipmap.no_network_icon);
            emptyNotice.setText(StringUtils.getString(R.string.no_network));
        } else if (NetworkUtils.isNetworkAvailable(getActivity()) && Preferences.getUserInfo() == null && !activity.isOtherUser()) {
            noDataView.setVisibility(View.VISIBLE);
        }
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        recycler.setLayoutManager(manager);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        progressBar = (ProgressBar) view.findViewById(R.id.id_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, progressBar);
        recycler.setFocusableInTouchMode(false);
        recycler.requestFocus();
        recycler.addOnScrollListener(scrollListener);
        // The adapter gets the feeds list and the RecyclerView, and this fragment as its callback,
        // so row taps arrive in the PraiseCallback methods.
        adapter = new CollectionAdapter(getActivity(), feeds, recycler);
        recycler.setAdapter(adapter);
        adapter.setCallback(this);
        ((SimpleItemAnimator) recycler.getItemAnimator()).setSupportsChangeAnimations(false);
        new FeedCollectionBurialPointUtils(getContext(), recycler, adapter);
        loadData();
        return view;
    }

    /**
     * Runs on the main thread when a comment is posted elsewhere. For currentFeed, the stored
     * comment count goes up by one, for example "4" becomes "5", and the list redraws; an empty
     * count is left as is, with no redraw.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent feedCommentEvent) {
        if (feedCommentEvent != null && currentFeed != null && currentFeed.getId().equals(feedCommentEvent.getFeedId())) {
            if (StringUtils.isNotEmpty(currentFeed.getCommentcount())) {
                int count = Integer.valueOf(currentFeed.getCommentcount()) + 1;
                currentFeed.setCommentcount(count + "");
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the GIF player is stopped on pause. Video is stopped in setUserVisibleHint and before
     * list updates.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopGifPlayer();
    }

    /**
     * Copies a like change from another screen onto currentFeed. A praise sets isLiked to 1 and
     * adds one, and an unpraise sets 0 and subtracts one, so "12" becomes "13" or "11". The list
     * redraws whenever the id matches, even when the count string is empty.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent feedPraiseEvent) {
        if (feedPraiseEvent != null && currentFeed != null && currentFeed.getId().equals(feedPraiseEvent.getFeedId())) {
            if (feedPraiseEvent.isPraised()) {
                currentFeed.setIsLiked(1);
                if (StringUtils.isNotEmpty(currentFeed.getLikecount())) {
                    int count = Integer.valueOf(currentFeed.getLikecount()) + 1;
                    currentFeed.setLikecount(count + "");
                }
            } else {
                currentFeed.setIsLiked(0);
                if (StringUtils.isNotEmpty(currentFeed.getLikecount())) {
                    int count = Integer.valueOf(currentFeed.getLikecount()) - 1;
                    currentFeed.setLikecount(count + "");
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Visibility can be reported before onCreateView, and both branches cope with a null adapter.
     * Hiding stops video and GIF playback, while showing resumes the adapter's play logic.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopVideoPlay();
        } else {
                resumeVideo();
        }
    }

    /**
     * Stops the shared GIF player and clears the adapter's selected row; does nothing before the
     * adapter exists.
     */
    public void stopGifPlayer(){
        if(adapter!=null){
            GifAssistPlayer.getInstance().stop();
            adapter.selectedPosition=-1;
        }

    }
    public void resumeVideo(){
        if(adapter!=null&&adapter.getPlayLogic()!=null){
            adapter.getPlayLogic().resume();

        }
    }

    /**
     * Gives outside callers the adapter; null until onCreateView has run.
     */
    public CollectionAdapter getAdapter(){
        return adapter;
    }
}
