/*
 * Shows one topic: a header with the topic's icon, name, description, follower count and
 * active-user ranking, above a paged feed list whose videos play inline through a shared player.
 * Requests go through the presenter field, which only setPresenter assigns, and replies come back
 * through onTopicDetailLoaded, onMoreTopicDetailLoaded and the two error callbacks;
 * pull-to-refresh resets pageIndex to 0 and load-more raises it by one. onCreate must call
 * loadIntentData, initViews, bindTopicData, bindListeners and addScrollListener in that order,
 * because each step uses fields set by the step before it. Playback state is shared through the
 * AssistPlayer singleton, the playing position held by playLogic and the keepPlayback flag, which
 * onPause and onResume read. Rotation switches receiver settings between list and full-screen
 * playback, and a share-dialog action can download a video into the camera folder while a progress
 * overlay is shown.
 */
package com.elnevan.kupi.ui.topicdetail;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ActiveUsersAdapter;
import com.elnevan.kupi.adapter.TopicDetailAdapter;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.bean.TopicDetailBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.eventbus.FeedCommentEvent;
import com.elnevan.kupi.eventbus.FeedPraiseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.service.PublishService;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.AlbumNotifyHelper;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.ImageUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.FeedPlayLogic;
import com.elnevan.kupi.video.cover.GestureCover;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.play.GifAssistPlayer;
import com.elnevan.kupi.video.play.ReceiverGroupManager;
import com.elnevan.kupi.widget.DialogView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * Serves as the view for the topic-detail contract, the click handler for the header and title-bar
 * controls, the listener for player and receiver events from the shared player, and the adapter
 * callback for comment praise and inline playback.
 */
public class TopicDetailActivity extends BaseTitleFullScreenActivity implements View.OnClickListener,
        OnPlayerEventListener, OnReceiverEventListener, TopicDetailAdapter.CallBack, TopicDetailContract.ITopicDetailView {
    // title
    private ImageView backButton;
    private RelativeLayout activeUsersLayout;
    private RelativeLayout publishLayout;
    private TextView activeUsersTitle;
    private RecyclerView activeUsersRecycler;
    private ActiveUsersAdapter activeUsersAdapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView feedRecycler;
    /**
     * Overlay for a running video download; load_video shows it before the transfer starts and
     * hides it 800 ms after the result is shown.
     */
    private RelativeLayout rlDownload;
    private BGAProgressBar downloadProgressBar;
    /**
     * Status text inside the download overlay; it shows a saving message first and a success or
     * failure message at the end.
     */
    private TextView tvDownloadTip;
    //    title_topic_info_part
    private RelativeLayout titleBar;
    private ImageView titleIcon;
    private TextView titleContent;
    private TextView titleFollowButton;
    private TextView peopleNumberText;
    private DialogView shareDialog;
    private ImageView albumImage;
    private TextView contentText;
    private TextView descriptionText;
    /**
     * Flipped on every tap of either follow button, so an even number of taps leaves it false;
     * onFinishPage posts the finish event only while it is true.
     */
    private boolean followToggled;
    private TextView followButton;
    /**
     * Name and URL from the most recent downloadVideo call, kept so that permissionSuccessVideo
     * can start the download after the runtime storage permission is granted.
     */
    private String pendingVideoName;
    private String pendingVideoUrl;
    /**
     * Feed item most recently tapped in the list or opened by openCurrentVideoDetail. handleEvent,
     * onDynamicEvent and onPraiseEvent change only this item, and only when the event's feed id
     * matches its id, so changes made on a detail page show up in this list.
     */
    private FeedListBean currentFeed;
    // player
    private FrameLayout playerContainer;
    private ReceiverGroup receiverGroup;
    /**
     * Set before leaving for a detail or category page and by playItemAt; while it is true,
     * onPause leaves the player running and onResume resumes instead of staying paused. onResume
     * clears it after use.
     */
    private boolean keepPlayback;
    /**
     * Tracks the playing row as a layout position, which is the adapter data index plus 1 because
     * of the header; -1 means nothing is playing.
     */
    private FeedPlayLogic playLogic;
    /**
     * Orientation last applied by onConfigurationChanged; while it is true, back presses, play
     * completion and the screen-switch receiver event rotate back to portrait instead of their
     * usual action.
     */
    private boolean landscape;
    private TopicBean.TopicInfo topicInfo;
    private TopicDetailAdapter feedAdapter;
    private View emptyView;
    // content
    private TopicDetailContract.ITopicDetailPresenter presenter;
    /**
     * Page counter sent as a string. Refresh sends 0, and each load-more adds 1 before sending, so
     * the first load-more after the first load asks for page 1.
     */
    private int pageIndex;

    /**
     * Data indexes, kept as strings, of rows whose dislike panel is open. When one of these rows
     * scrolls out of view, the scroll listener rebinds it with notifyItemChanged and removes the
     * entry, so the adapter redraws that row from its data.
     */
    public List<String> uninterestedPositions = new ArrayList<>();
    /**
     * Data indexes, kept as strings, of rows waiting for a praise rebind; a praise tap removes the
     * row's entry, and the scroll listener rebinds the row and removes it when the row leaves the
     * screen.
     */
    public List<String> praisePositions = new ArrayList<>();

    /**
     * Created in a field initializer, so it uses the looper of the thread that builds the
     * activity, the main thread; the download thread sends the percent, 0 to 100, in arg1 and the
     * bar is updated here.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                downloadProgressBar.setProgress(msg.arg1);
            }
        }
    };
    /**
     * Visible range from the previous scroll callback, stored as data indexes where -1 is the
     * header. Both start at 0, and the listener compares them with the new range to find the rows
     * that left or entered the screen.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;

    /**
     * Reads the topic the caller passed under TOPIC_INFO. If there is none, topicInfo stays null
     * and the header binding, the first load, refresh, load-more and publishing are all skipped.
     */
    private void loadIntentData() {
        if (getIntent() != null) {
            topicInfo = (TopicBean.TopicInfo) getIntent().getSerializableExtra("TOPIC_INFO");
        }
    }

    /**
     * Finds the views and builds both adapters. It must run before bindTopicData and
     * bindListeners, which use these fields. The feed adapter starts with no data, and the first
     * page replaces that empty list in onTopicDetailLoaded.
     */
    private void initViews() {
        View statusBGView = findViewById(R.id.status_bar);
        // The spacer gets the real status-bar height only on API 21 and later; on older levels the
        // height from the layout stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams statusBarParams = statusBGView.getLayoutParams();
            statusBarParams.height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        backButton = (ImageView) findViewById(R.id.iv_back);
        feedRecycler = (RecyclerView) findViewById(R.id.topic_feed_recycler);
        feedAdapter = new TopicDetailAdapter(null, 0);
        // FeedPlayLogic receives the list and adapter so it can find and play rows; "topicdetail"
        // is the same page name that onResume passes when installing the receiver group.
        playLogic = new FeedPlayLogic(this, feedRecycler, feedAdapter, "topicdetail");
        feedRecycler.setLayoutManager(new LinearLayoutManager(this));
        feedRecycler.setAdapter(feedAdapter);
        feedAdapter.setCallBack(this);
        ((SimpleItemAnimator) feedRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // header
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_topic_detail_header_revision, null);
        // The header takes layout position 0, so data index n sits at layout position n + 1
        // everywhere in this class, in view-holder lookups, playing positions and rebinds.
        feedAdapter.setHeaderView(headerView);
        albumImage = (ImageView) headerView.findViewById(R.id.iv_topic_album);
        contentText = (TextView) headerView.findViewById(R.id.tv_topic_content);
        descriptionText = (TextView) headerView.findViewById(R.id.tv_topic_description);
        followButton = (TextView) headerView.findViewById(R.id.tv_topic_follow_button);
        peopleNumberText = (TextView) headerView.findViewById(R.id.tv_people_number);
        activeUsersLayout = (RelativeLayout) headerView.findViewById(R.id.rl_active_users);
        activeUsersTitle = (TextView) headerView.findViewById(R.id.tv_active_title);
        activeUsersRecycler = (RecyclerView) headerView.findViewById(R.id.active_users_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        activeUsersRecycler.setLayoutManager(layoutManager);
        activeUsersAdapter = new ActiveUsersAdapter();
        activeUsersRecycler.setAdapter(activeUsersAdapter);

        rlDownload = (RelativeLayout) findViewById(R.id.rl_download);
        downloadProgressBar = (BGAProgressBar) findViewById(R.id.progress);
        tvDownloadTip = (TextView) findViewById(R.id.tv_download_tip);
        downloadProgressBar.setProgress(0);
        playerContainer = (FrameLayout) findViewById(R.id.listPlayContainer);
        // Both listeners are registered on the shared player. onPause removes only the receiver
        // listener and onResume adds it back, while onDestroy removes both.
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        AssistPlayer.getInstance().addOnPlayerEventListener(this);
        // The receiver group comes from a shared manager, and its group values are flags read by
        // receivers; the flag set here marks the sources as network resources.
        receiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(this);
        receiverGroup.getGroupValue().putBoolean("network_resource", true);
        // Inflated once and attached by onTopicDetailLoaded only when the first load returns no
        // items.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        publishLayout = (RelativeLayout) findViewById(R.id.rll_publish);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        titleIcon = (ImageView) findViewById(R.id.iv_title_topic_icon);
        titleContent = (TextView) findViewById(R.id.tv_title_topic_content);
        titleFollowButton = (TextView) findViewById(R.id.tv_title_topic_follow_button);

    }


    /**
     * Fills the header and the title bar from the intent's topic, then constructs the presenter
     * and, if the presenter field is set by then, requests page 0. The page-view analytics are
     * sent even when topicInfo is null, with an empty topic id.
     */
    private void bindTopicData() {
        //头部话题详情布局
        if (topicInfo != null) {
            RequestBuilder builder;
            // An icon URL ending in .gif, in any letter case, is loaded as an animated GIF. Any
            // other URL loads as a still image with the fade-in turned off. Both use the same
            // placeholder and error image.
            if (topicInfo.getNewicon().toLowerCase().endsWith(".gif")) {
                builder = Glide.with(this)
                        .setDefaultRequestOptions(new RequestOptions().centerCrop()
                                .error(R.mipmap.default_header_icon)
                                .placeholder(R.mipmap.default_header_icon))
                        .asGif()
                        .load(topicInfo.getNewicon());
            } else {
                builder = Glide.with(this)
                        .setDefaultRequestOptions(new RequestOptions().centerCrop().dontAnimate()
                                .error(R.mipmap.default_header_icon)
                                .placeholder(R.mipmap.default_header_icon))
                        .load(topicInfo.getNewicon());
            }
            // Center-crop followed by 5 dp rounded corners on all four corners is applied in both
            // branches.
            builder.apply(RequestOptions.bitmapTransform(
                            new MultiTransformation<>(
                                    new CenterCrop(),
                                    new RoundedCornersTransformation(ScreenUtils.dp2px(this, 5.0F), 0, RoundedCornersTransformation.CornerType.ALL))))
                    .into(albumImage);
            contentText.setText(topicInfo.getName());
            descriptionText.setText(topicInfo.getDesc());
            // An empty follower count is shown as 0 and then stored back as "0", so the follow
            // handler's integer parsing starts from a number.
            peopleNumberText.setText(StringUtils.getFormattedString(R.string.follow_people_number,
                    new Object[]{NumberUtils.formatCount(TextUtils.isEmpty(topicInfo.getFocusCount()) ? "0" : topicInfo.getFocusCount())}));
            if (TextUtils.isEmpty(topicInfo.getFocusCount())) {
                topicInfo.setFocusCount("0");
            }

            //标题栏话题信息布局
            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions().centerCrop().dontAnimate()
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon))
                    .load(topicInfo.getNewicon())
                    .apply(RequestOptions.bitmapTransform(
                            new MultiTransformation<>(
                                    new CenterCrop(),
                                    new RoundedCornersTransformation(ScreenUtils.dp2px(this, 5.0F), 0, RoundedCornersTransformation.CornerType.ALL))))
                    .into(titleIcon);
            // Names longer than 8 characters are cut to their first 8 characters plus "..."; a
            // 10-character name shows 8 characters and the dots, and a name of 8 or fewer
            // characters is shown unchanged.
            titleContent.setText(topicInfo.getName() != null && topicInfo.getName().length() > 8 ?
                    topicInfo.getName().substring(0, 8) + "..." : topicInfo.getName());
        }

        new TopicDetailPresenter(this);
        if (presenter != null && topicInfo != null) {
            // First load: page 0, mode "refresh", no anchor id and true as the last argument; the
            // reply arrives in onTopicDetailLoaded.
            presenter.loadTopicDetail(topicInfo.getId(), pageIndex + "", "refresh", "", true);
        }
        UmEventUtils.onEvent(TopicDetailActivity.this, "feed_show", "page", "topic");
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), topicInfo == null ? "" : topicInfo.getId(), "feed_show", "page", System.currentTimeMillis() + "", "topic", "exp", "");

    }

    /**
     * Removes the gesture cover, turns off the top bars of the controller and the completion view,
     * then lets playLogic resume the row that was playing in the list.
     */
    private void setupPortraitPlayer() {
        // receiver
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
        playLogic.resumeCurrent();
    }

    /**
     * Adds the gesture cover and turns on the top bars, then moves playback into the full-screen
     * container in play_normal mode. A player that is paused after the move is resumed.
     */
    private void setupLandscapePlayer() {
        // receiver
        playerContainer.setBackgroundColor(Color.BLACK);
        receiverGroup.addReceiver("gesture_cover", new GestureCover(this));
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", true);
        //横屏全屏播放
        AssistPlayer.getInstance().play(playerContainer, null, "play_normal");
        if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
            AssistPlayer.getInstance().resume();
        }
    }

    //添加监听事件
    private void bindListeners() {
        backButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        titleFollowButton.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        activeUsersLayout.setOnClickListener(this);
        feedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is the adapter data index. It is stored in currentFeed before the null
                // check, so a null item clears currentFeed.
                FeedListBean feedBean = feedAdapter.getData().get(position);
                currentFeed = feedBean;
                if (feedBean == null) {
                    return;
                }
                int position2 = position + 1;
                // Only category 1 items with at least one video mark their row as playing, so the
                // opened detail page can continue it; a tap on data index 2 sets playing position
                // 3.
                if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                    playLogic.setPlayingPosition(position2);
                }
                // Keeps playback going through the onPause that follows navigation, and onResume
                // clears the flag when the user comes back.
                keepPlayback = true;
                // Category 4 opens a category feed and sends no detail-enter analytics; every
                // other category sends them and opens the feed detail as TYPE_FEED_ITEM.
                if (feedBean.getCategory() == 4) {
                    PageJumpIn.jumpToCategoryFeed(TopicDetailActivity.this, feedBean);
                } else {
                    UmEventUtils.onEvent(TopicDetailActivity.this, "detail_enter", "enter", "topic");
                    AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(), "detail_enter", "enter", System.currentTimeMillis() + "", "topic", "exp", feedBean.getAbtype());
                    PageJumpIn.jumpToFeedDetail(TopicDetailActivity.this, feedBean, "TYPE_FEED_ITEM");
                }
            }
        });
        feedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                FeedListBean feedBean = feedAdapter.getData().get(position);
                currentFeed = feedBean;
                // The holder is looked up by layout position, the data index plus 1. If the row is
                // not laid out, the click is ignored before any state or request changes.
                BaseViewHolder holder = (BaseViewHolder) feedRecycler.findViewHolderForLayoutPosition(position + 1);
                if (holder == null) {
                    return;
                }
                if (feedBean == null) {
                    return;
                }
                switch (view.getId()) {
                    // The removal shifts every later row up, so any playing video is stopped and
                    // the playing position cleared first; the old position would otherwise point
                    // at a different row.
                    case R.id.iv_chains_dislike:
                        if (playLogic.getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            playLogic.setPlayingPosition(-1);
                        }
                        // The item is removed locally and the dislike is then reported to the
                        // presenter with the item's id.
                        feedAdapter.remove(position);
                        feedAdapter.notifyDataSetChanged();
                        holder.getView(R.id.ll_chains_dislike).setVisibility(View.GONE);
                        holder.getView(R.id.tv_chains_uninterested).setVisibility(View.VISIBLE);
                        if (presenter != null) {
                            presenter.dislikeFeed(feedBean.getId());
                        }
                        break;
                    // Opens the dislike panel and records the index, so the scroll listener can
                    // rebind the row once it leaves the screen.
                    case R.id.tv_chains_uninterested:
                        holder.getView(R.id.tv_chains_uninterested).setVisibility(View.GONE);
                        holder.getView(R.id.ll_chains_dislike).setVisibility(View.VISIBLE);
                        uninterestedPositions.add(position + "");
                        break;
                    // Closes the panel and drops the recorded index, if present, so no rebind is
                    // done later.
                    case R.id.iv_chains_reduce:
                        holder.getView(R.id.ll_chains_dislike).setVisibility(View.GONE);
                        holder.getView(R.id.tv_chains_uninterested).setVisibility(View.VISIBLE);
                        if (uninterestedPositions.contains(position + "")) {
                            uninterestedPositions.remove(position + "");
                        }
                        break;
                    // Opening a profile stops the player and rebinds the playing row first.
                    // Anonymous posts, isAnonymous 1, show a toast instead of opening the profile,
                    // and nothing happens when the item has no user info.
                    case R.id.iv_user_icon:
                    case R.id.tv_user_nickname:
                        if (feedBean.getUserInfo() != null) {
                            if (playLogic.getPlayingPosition() != -1) {
                                AssistPlayer.getInstance().stop();
                                feedAdapter.notifyItemChanged(playLogic.getPlayingPosition());
                                playLogic.setPlayingPosition(-1);
                            }
                            if (feedBean.getIsAnonymous() == 1) {
                                ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            } else {
                                PageJumpIn.jumpToPersonalCenter(TopicDetailActivity.this, feedBean.getUserInfo());
                            }
                        }
                        break;
                    // Same behavior as the regular user icon and nickname, for the chains row
                    // layout.
                    case R.id.iv_chains_user_icon:
                    case R.id.tv_chains_user_nickname:
                        if (feedBean.getUserInfo() != null) {
                            if (playLogic.getPlayingPosition() != -1) {
                                AssistPlayer.getInstance().stop();
                                feedAdapter.notifyItemChanged(playLogic.getPlayingPosition());
                                playLogic.setPlayingPosition(-1);
                            }
                            if (feedBean.getIsAnonymous() == 1) {
                                ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            } else {
                                PageJumpIn.jumpToPersonalCenter(TopicDetailActivity.this, feedBean.getUserInfo());
                            }
                        }
                        break;
                    // Regular-row variant of opening the dislike panel; the index is recorded for
                    // the scroll listener.
                    case R.id.tv_uninterested:
                        holder.getView(R.id.tv_uninterested).setVisibility(View.GONE);
                        holder.getView(R.id.ll_dislike).setVisibility(View.VISIBLE);
                        uninterestedPositions.add(position + "");
                        break;
                    case R.id.iv_reduce:
                        holder.getView(R.id.ll_dislike).setVisibility(View.GONE);
                        holder.getView(R.id.tv_uninterested).setVisibility(View.VISIBLE);
                        if (uninterestedPositions.contains(position + "")) {
                            uninterestedPositions.remove(position + "");
                        }
                        break;
                    // Regular-row dislike: analytics are sent, any video is stopped, the row is
                    // removed and the dislike is reported, in the same order as the chains
                    // variant.
                    case R.id.iv_dislike:
                        UmEventUtils.onEvent(TopicDetailActivity.this, "dislike", "page", "topic");
                        AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(), "dislike", "page", System.currentTimeMillis() + "", "topic", "exp", feedBean.getAbtype());
                        if (playLogic.getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            playLogic.setPlayingPosition(-1);
                        }
                        feedAdapter.remove(position);
                        feedAdapter.notifyDataSetChanged();
                        holder.getView(R.id.ll_dislike).setVisibility(View.GONE);
                        holder.getView(R.id.tv_uninterested).setVisibility(View.VISIBLE);

                        if (presenter != null) {
                            presenter.dislikeFeed(feedBean.getId());
                        }
                        break;
                    // Toggles the item's isUnlike mark, where 0 means unset. Setting it plays the
                    // frame animation and, if the item was liked, clears the like and lowers the
                    // like count by one, so 12 becomes 11. Clearing it only restores the icon.
                    // Only local state changes here; no presenter call is made.
                    case R.id.ll_step:
                        if (feedBean.getIsUnlike() == 0) {
                            holder.getView(R.id.iv_b_step_icon).setVisibility(View.INVISIBLE);
                            holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_trample_pressed_icon);
                            holder.setTextColor(R.id.tv_b_step_count, ContextCompat.getColor(TopicDetailActivity.this, R.color.color_F25168));
                            holder.getView(R.id.iv_step_anim).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_step_anim, R.drawable.trample_animation_list);
                            AnimationDrawable anim = (AnimationDrawable) ((LottieAnimationView) holder.getView(R.id.iv_step_anim)).getDrawable();
                            anim.start();
                            if (feedBean.getIsLiked() == 1) {
                                feedBean.setIsLiked(0);
                                feedBean.setLikecount(String.valueOf(Integer.parseInt(feedBean.getLikecount()) - 1));
                                holder.setText(R.id.tv_b_praise_count, NumberUtils.formatCount(feedBean.getLikecount()));
                                holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.INVISIBLE);
                                holder.getView(R.id.iv_b_praise_icon).setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_b_praise_icon, R.mipmap.b_praise_normal_icon);
                                holder.setTextColor(R.id.tv_b_praise_count, ContextCompat.getColor(TopicDetailActivity.this, R.color.color_333333));

                            }
                            feedBean.setIsUnlike(1);
                        } else {
                            holder.getView(R.id.iv_b_step_icon).setVisibility(View.VISIBLE);
                            holder.getView(R.id.iv_step_anim).setVisibility(View.INVISIBLE);
                            holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_trample_normal_icon);
                            holder.setTextColor(R.id.tv_b_step_count, ContextCompat.getColor(TopicDetailActivity.this, R.color.color_333333));
                            feedBean.setIsUnlike(0);
                        }
                        break;
                    // Toggles the like on a chains row. Icon, color and count change first, then
                    // the presenter call. With isLiked 0 and a count of "7", the row shows 8 and
                    // likeChainsFeed is called.
                    case R.id.ll_chains_praise:
                        int isLiked = feedBean.getIsLiked();
                        if (isLiked == 0) {
                            ((TextView) holder.getView(R.id.tv_chains_praise_count)).setTextColor(getResources().getColor(R.color.color_F25168));
                            holder.getView(R.id.iv_chains_praise).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_AnimationView).setVisibility(View.VISIBLE);
                            ((ImageView) holder.getView(R.id.iv_chains_praise)).setImageResource(R.mipmap.b_praise_pressed_icon);
                            ((ImageView) holder.getView(R.id.iv_AnimationView)).setImageResource(R.drawable.praise_animation_list);
                            AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) holder.getView(R.id.iv_AnimationView)).getDrawable();
                            animationDrawable.start();
                        } else {
                            holder.setTextColor(R.id.tv_chains_praise_count, ContextCompat.getColor(TopicDetailActivity.this, R.color.color_333333));
                            holder.getView(R.id.iv_AnimationView).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_chains_praise).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_chains_praise, R.mipmap.b_praise_normal_icon);
                        }
                        // isLiked was read before this flip, so the count change and the request
                        // below both follow the old state.
                        feedBean.setIsLiked(isLiked == 0 ? 1 : 0);
                        feedBean.setLikecount(String.valueOf(isLiked == 0 ? Integer.parseInt(feedBean.getLikecount()) + 1 : Integer.parseInt(feedBean.getLikecount()) - 1));
                        holder.setText(R.id.tv_chains_praise_count, NumberUtils.formatCount(feedBean.getLikecount()));
                        if (isLiked == 0) {
                            presenter.likeChainsFeed(feedBean.getId());
                        } else {
                            presenter.unlikeChainsFeed(feedBean.getId());
                        }
                        break;
                    // Clicks on this view are taken and do nothing.
                    case R.id.ly_records:
                        break;
                    // A video row is marked playing by its layout position, and playback is kept
                    // while the detail opens with the TYPE_FEED_COMMENT entry type.
                    case R.id.ll_comment:
                        UmEventUtils.onEvent(TopicDetailActivity.this, "comment", "page", "topic");
                        AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(), "comment", "page", System.currentTimeMillis() + "", "topic", "clk", feedBean.getAbtype());
                        if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                            if (AssistPlayer.getInstance().getState() != BaseInternalPlayer.STATE_IDLE) {
                                AssistPlayer.getInstance().getState();
                            }
                            playLogic.setPlayingPosition(position + 1);
                        }

                        keepPlayback = true;
                        PageJumpIn.jumpToFeedDetail(TopicDetailActivity.this, feedBean, "TYPE_FEED_COMMENT");
                        break;
                    // Sends share analytics and opens the share dialog for this item; the dialog
                    // buttons do the sharing.
                    case R.id.ll_share:
                        UmEventUtils.onEvent(TopicDetailActivity.this, "share", "page", "topic");
                        AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(), "share", "page", System.currentTimeMillis() + "", "topic", "clk", feedBean.getAbtype());
                        showShareDialog(feedBean);
                        break;
                    // Toggles the like on a regular row. wasLiked is read before the flip, so
                    // icon, color, count and request all follow the old state. The count changes
                    // only when it parses as a number; a count of "abc" stays as it is while the
                    // icon still flips.
                    case R.id.ll_praise:
                        UmEventUtils.onEvent(TopicDetailActivity.this, "digg_post", "page", "topic");
                        AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(), "digg_post", "page", System.currentTimeMillis() + "", "topic", "exp", feedBean == null ? "" : feedBean.getAbtype());
                        int wasLiked = feedBean.getIsLiked();
                        if (praisePositions.contains(position + "")) {
                            praisePositions.remove(position + "");
                        }
                        holder.setTextColor(R.id.tv_b_praise_count, ContextCompat.getColor(TopicDetailActivity.this, wasLiked == 0 ? R.color.color_F25168 : R.color.color_333333));
                        holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.iv_b_praise_icon).setVisibility(View.VISIBLE);
                        holder.setImageResource(R.id.iv_b_praise_icon, wasLiked == 0 ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
                        feedBean.setIsLiked(wasLiked == 0 ? 1 : 0);
                        if (StringUtils.isNumber(feedBean.getLikecount())) {
                            feedBean.setLikecount(String.valueOf(wasLiked == 0 ? Integer.parseInt(feedBean.getLikecount()) + 1 : Integer.parseInt(feedBean.getLikecount()) - 1));
                        }
                        holder.setText(R.id.tv_b_praise_count, NumberUtils.formatCount(feedBean.getLikecount()));
                        if (wasLiked == 0) {
                            presenter.likeFeed(feedBean.getId(), Preferences.getUserId());
                        } else {
                            presenter.unlikeFeed(feedBean.getId(), Preferences.getUserId(), GlobalParams.deviceId);
                        }
                        break;
                    // Starts inline playback: the row is marked playing by layout position before
                    // playVideoAt is called. A first video with zero width or height gets a black
                    // container. The play counter and play icon are hidden, and the play is
                    // reported to the presenter.
                    case R.id.album_layout:
                        UmEventUtils.onEvent(TopicDetailActivity.this, "video_play", "page", "topic_list");
                        AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(), "video_play", "page", System.currentTimeMillis() + "", "topic_list", "clk", feedBean.getAbtype());
                        // The feed whose video is started is stored under "feed_bean". The player
                        // event handler onReceiverEvent reads it back for the -104 and share
                        // events, so those events act on the last video started here.
                        Preferences.putObject("feed_bean", feedBean);
                        playLogic.setPlayingPosition(position + 1);
                        if (feedBean.getVideos().get(0).getWidth() == 0 || feedBean.getVideos().get(0).getHeight() == 0) {
                            ((FrameLayout) holder.getView(R.id.layoutContainer)).setBackgroundColor(Color.BLACK);
                        }
                        playLogic.playVideoAt(position + 1);
                        holder.getView(R.id.rl_play_counter).setVisibility(View.GONE);
                        holder.getView(R.id.imgPlay).setVisibility(View.GONE);
                        if (presenter != null) {
                            presenter.reportVideoPlay(feedBean.getId());
                        }
                        break;

                }
            }
        });
        // Uses the id of the last loaded item as the anchor, or an empty id when the list is
        // empty, and raises pageIndex before the request; after page 0 the first load-more sends
        // "1".
        feedAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (presenter != null && topicInfo != null) {
                    String lastId = "";
                    if (feedAdapter != null && feedAdapter.getData() != null && feedAdapter.getData().size() > 0) {
                        int position = feedAdapter.getData().size() - 1;
                        lastId = feedAdapter.getData().get(position).getId();
                    }
                    pageIndex++;
                    presenter.loadTopicDetail(topicInfo.getId(), pageIndex + "", "loadmore", lastId, false);
                }
            }
        }, feedRecycler);
        // Sends the id of the first item and resets the page to 0; onTopicDetailLoaded then puts
        // any returned items in front of the existing list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (presenter != null && topicInfo != null) {
                    String firstId = "";
                    if (feedAdapter != null && feedAdapter.getData().size() > 0) {
                        firstId = feedAdapter.getData().get(0).getId();
                    }
                    pageIndex = 0;
                    presenter.loadTopicDetail(topicInfo.getId(), pageIndex + "", "refresh", firstId, false);
                }
            }
        });
        // A touch that ends on the horizontal user strip is turned into a click on the surrounding
        // layout, which opens the ranking page. Returning false lets the strip still scroll.
        activeUsersRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    activeUsersLayout.performClick();
                }
                return false;
            }
        });
    }

    /**
     * On every scroll the visible range is turned into data indexes, the layout position minus 1,
     * so -1 stands for the header, and compared with the previous range. Rows that left send an
     * exposure event by category and are rebound if a dislike or praise entry is pending. The
     * header leaving fades the title bar in, and the header coming back fades it out.
     */
    private void addScrollListener() {
        feedRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (feedAdapter == null) {
                    return;
                }
                //position是排除了header之后的position
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // These calls count partly visible rows too, so a row stays in range while any
                // part of it is on screen.
                int firstCompletelyVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastCompletelyVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int firstPos = firstCompletelyVisiblePosition - 1;
                int lastPos = lastCompletelyVisiblePosition - 1;

                // The previous range started at data 0 and the header is now visible, so the title
                // bar is hidden.
                if (TopicDetailActivity.this.firstVisiblePosition == 0 && firstPos == -1) {
                    fadeOut(titleBar);
                }
                // A previous range of exactly 0..0, as on the first callback, skips both
                // comparison loops and only records the new range.
                if (TopicDetailActivity.this.lastVisiblePosition != 0 || TopicDetailActivity.this.firstVisiblePosition != 0) {

                    for (int i = TopicDetailActivity.this.firstVisiblePosition; i <= TopicDetailActivity.this.lastVisiblePosition; i++) {
                        // An index outside the new range belongs to a row that scrolled away; with
                        // a previous range 2..4 and a new range 3..5, only i = 2 is handled.
                        if (i > lastPos || i < firstPos) {
                            // 当前范围的子控件不见了的逻辑
                            if (i <= feedAdapter.getItemCount() - 1) {
                                //排除header，position = -1处理
                                if (i != -1) {
                                    FeedListBean feedInfo = feedAdapter.getItem(i);
                                    if (feedInfo != null) {
                                        switch (feedInfo.getCategory()) {
                                            // Exposure events exist only for category 0, 1 and 2
                                            // items, reported as words, video and image; other
                                            // categories send nothing.
                                            case 0:
                                                UmEventUtils.onEvent(TopicDetailActivity.this, "topic", "show", "show_words");
                                                AppTrackUpload.uploadEvent(feedInfo == null ? "" : feedInfo.getUuid(), Preferences.getUserId(), feedInfo.getId(), "topic", "show", System.currentTimeMillis() + "", "show_words", "exp", feedInfo == null ? "" : feedInfo.getAbtype());
                                                break;
                                            case 1:
                                                UmEventUtils.onEvent(TopicDetailActivity.this, "topic", "show", "show_video");
                                                AppTrackUpload.uploadEvent(feedInfo == null ? "" : feedInfo.getUuid(), Preferences.getUserId(), feedInfo.getId(), "topic", "show", System.currentTimeMillis() + "", "show_video", "exp", feedInfo == null ? "" : feedInfo.getAbtype());
                                                break;
                                            case 2:
                                                UmEventUtils.onEvent(TopicDetailActivity.this, "topic", "show", "show_image");
                                                AppTrackUpload.uploadEvent(feedInfo == null ? "" : feedInfo.getUuid(), Preferences.getUserId(), feedInfo.getId(), "topic", "show", System.currentTimeMillis() + "", "show_image", "exp", feedInfo == null ? "" : feedInfo.getAbtype());
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                // The stored data index plus 1 gives the layout position to
                                // rebind.
                                if (TopicDetailActivity.this.uninterestedPositions.contains(i + "")) {
                                    //记得+1，filter header
                                    TopicDetailActivity.this.feedAdapter.notifyItemChanged(i + 1);
                                    TopicDetailActivity.this.uninterestedPositions.remove(i + "");
                                }
                                if (TopicDetailActivity.this.praisePositions.contains(i + "")) {
                                    //记得+1，filter header
                                    TopicDetailActivity.this.feedAdapter.notifyItemChanged(i + 1);
                                    TopicDetailActivity.this.praisePositions.remove(i + "");
                                }
                                // The header has left the screen, so the title bar is made visible
                                // and faded in.
                                if (i == -1) {
                                    TopicDetailActivity.this.titleBar.setVisibility(View.VISIBLE);
                                    fadeIn(titleBar);
                                }
                            }
                        }
                    }

                    // Rows that newly entered the range; only the header, index -1, matters, and
                    // its return fades the title bar out.
                    for (int i = firstPos; i <= lastPos; i++) {
                        if (i > TopicDetailActivity.this.lastVisiblePosition || i < TopicDetailActivity.this.firstVisiblePosition) {
                            //排除header，position = -1处理
                            if (i == -1) {
                                fadeOut(titleBar);
                            }
                        }
                    }
                }

                // Kept for the next callback's comparison.
                TopicDetailActivity.this.firstVisiblePosition = firstPos;
                TopicDetailActivity.this.lastVisiblePosition = lastPos;
            }
        });
    }

    /**
     * Setting the listener to null also removes a listener left by fadeOut on the same view's
     * animator, so a pending fade-out end no longer hides the bar after it fades back in.
     */
    private void fadeIn(View view) {
        view.animate().alpha(1.0f)
                .setDuration(300).setListener(null).start();
    }

    /**
     * Fades the view to transparent over 300 ms, then sets it GONE unless the activity is already
     * destroyed; the listener removes itself, so later animations on this view do not hide it.
     */
    private void fadeOut(final View view) {
        final ViewPropertyAnimator animator = view.animate();
        animator.alpha(0.0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!ActivityUtils.isActivityDestroyed(TopicDetailActivity.this)) {
                            animator.setListener(null);
                            view.setVisibility(View.GONE);
                        }
                    }
                }).start();
    }

    /**
     * Each share target shares the item, stops any inline video and adds one to the share count;
     * the download entry saves the item's first video. Every tap dismisses the dialog. The boolean
     * passed tells the dialog whether the item has a video.
     */
    private void showShareDialog(final FeedListBean feedBean) {
        if (feedBean != null) {
            shareDialog = DialogManager.showShareDialog(this, feedBean, feedBean.getVideos() != null && feedBean.getVideos().size() > 0, true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    switch (view.getId()) {
                        case R.id.rl_share_wechat:
                            ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.WEIXIN, feedBean, 0);
                            releaseCurrentVideo();
                            incrementShareCount(feedBean);
                            break;
                        case R.id.rl_share_friend_circle:
                            ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, feedBean, 0);
                            releaseCurrentVideo();
                            incrementShareCount(feedBean);
                            break;
                        case R.id.rl_share_sina:
                            ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.SINA, feedBean, 0);
                            releaseCurrentVideo();
                            incrementShareCount(feedBean);
                            break;
                        case R.id.rl_share_qq:
                            ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.QQ, feedBean, 0);
                            releaseCurrentVideo();
                            incrementShareCount(feedBean);
                            break;
                        case R.id.rl_share_qzone:
                            ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.QZONE, feedBean, 0);
                            releaseCurrentVideo();
                            incrementShareCount(feedBean);
                            break;
                        case R.id.rl_download:

                            if (feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                                saveVideoInfo(feedBean.getVideos().get(0));
                            }
                            break;
                        default:
                            break;
                    }
                    shareDialog.dismiss();
                }
            });
        }

    }

    /**
     * Stores name and URL first, because on API 23 and above the download starts only from
     * permissionSuccessVideo after the request with code 102 succeeds. Below API 23 it checks for
     * an existing file and then starts the task. An empty path returns before any of this, but
     * after the fields are set.
     */
    private void downloadVideo(String name, String path) {
        pendingVideoName = name;
        pendingVideoUrl = path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionGen.with(this)
                    .addRequestCode(102)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .request();
            return;
        }
        // The target is DCIM/Camera/ followed by the name and "d.mp4"; for the name 42 it ends in
        // Camera/42d.mp4. An existing file counts as already saved, and only the toast is shown.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + name + "d.mp4");
        if (file.exists()) {
            ToastUtils.showToast("已成功保存到相册");
            return;
        }
        new load_video(name).execute(path);
    }

    /**
     * Styles the header and title-bar follow buttons the same way and stores the state on
     * topicInfo, where the click handler reads it to choose follow or unfollow.
     */
    private void updateFollowButton(boolean followed) {
        followButton.setVisibility(View.VISIBLE);
        followButton.setTextColor(followed ? ContextCompat.getColor(this, R.color.color_9c9c9c) : ContextCompat.getColor(this, R.color.color_333333));
        followButton.setBackgroundResource(followed ? R.drawable.personal_button_grey_background : R.drawable.personal_button_background);
        followButton.setText(followed ? StringUtils.getString(R.string.followed) : StringUtils.getString(R.string.follow));
        titleFollowButton.setTextColor(followed ? ContextCompat.getColor(this, R.color.color_9c9c9c) : ContextCompat.getColor(this, R.color.color_333333));
        titleFollowButton.setBackgroundResource(followed ? R.drawable.personal_button_grey_background : R.drawable.personal_button_background);
        titleFollowButton.setText(followed ? StringUtils.getString(R.string.followed) : StringUtils.getString(R.string.follow));
        if (topicInfo != null) {
            topicInfo.setCollected(followed);
        }
    }

    /**
     * Adds one only when the count parses as a number; "9" becomes "10", and any other value is
     * left as it is without redrawing the list.
     */
    private void incrementShareCount(FeedListBean feedBean) {
        if (StringUtils.isNumber(feedBean.getSharecount())) {
            feedBean.setSharecount((Integer.valueOf(feedBean.getSharecount()) + 1) + "");
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the shared player when the page finishes. The TYPE_TOPIC_DETAIL_FINISH event is posted
     * only after an odd number of follow taps.
     */
    @Override
    public void onFinishPage() {
        super.onFinishPage();
        AssistPlayer.getInstance().stop();
        // The finish event tells the topic lists that the follow state was toggled here.
        if (followToggled) {
            BaseEvent baseEvent = EventFactory.createEvent();
            ((BaseEvent) baseEvent).type = "TYPE_TOPIC_DETAIL_FINISH";
            EventBusUtils.post(baseEvent);
        }
    }

    /**
     * Autoplay of the visible row is skipped once the activity is destroyed; this matters because
     * onTopicDetailLoaded calls it from a delayed post.
     */
    public void playCurrentItem() {
        if (!ActivityUtils.isActivityDestroyed(this) && feedAdapter != null && playLogic != null) {
            playLogic.autoPlayVisible();
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    /**
     * Adapter callback: records the playing row and keeps playback through the next pause.
     */
    @Override
    public void playItemAt(int position) {
        if (playLogic != null) {
            playLogic.setPlayingPosition(position);
            keepPlayback = true;
        }
    }

    /**
     * On completion the player is stopped. In landscape the activity also asks for portrait, and
     * the orientation change then runs the portrait setup in onConfigurationChanged.
     */
    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                AssistPlayer.getInstance().stop();
                if (landscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    /**
     * Uses the watermark URL, or the plain video URL when the watermark is empty; the video id
     * becomes the file name.
     */
    public void saveVideoInfo(FeedListBean.VideoInfo videoInfo) {

        if (videoInfo == null) {
            return;
        }
        String videoName = videoInfo.getId();
        String videoPath = TextUtils.isEmpty(videoInfo.getWatermark()) ? videoInfo.getVideourl() : videoInfo.getWatermark();
        downloadVideo(videoName, videoPath);
    }

    /**
     * Handles the reply to the first load and to pull-to-refresh. Any inline video is stopped
     * first because rows may shift. New items go in front when the list already has data and
     * become the whole list otherwise. An empty reply shows a toast, or the empty view under the
     * header when the list is empty. The visible row autoplays after 100 ms.
     */
    @Override
    public void onTopicDetailLoaded(TopicDetailBean topicDetailBean) {
        dismissLoadingDialog();
        // Over-scroll drag stays off while more pages may follow; it is turned back on where the
        // end of the list is reached.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.finishRefresh();
        releaseCurrentVideo();
        if (topicDetailBean != null) {
            updateFollowButton(topicDetailBean.isCollected());
            // An empty count from the server is treated as "0" for both the display and topicInfo.
            String focusCount = TextUtils.isEmpty(topicDetailBean.getFocusCount()) ? "0" : topicDetailBean.getFocusCount();
            if (topicInfo != null) {
                topicInfo.setFocusCount(focusCount);
            }
            peopleNumberText.setText(StringUtils.getFormattedString(R.string.follow_people_number, new Object[]{NumberUtils.formatCount(focusCount)}));
            List<FeedListBean> feedList = topicDetailBean.getFeedList();
            if (feedList != null && feedList.size() > 0) {
                if (feedAdapter.getData().size() > 0) {
                    // On refresh, new items are inserted before the old ones; 3 new items over 20
                    // old ones give 23 rows with the new ones first.
                    feedAdapter.getData().addAll(0, feedList);
                    feedAdapter.notifyDataSetChanged();
                } else {
                    feedAdapter.setNewData(feedList);
                    // Fewer than 20 items on a first load are taken as the last page, so load-more
                    // is ended right away.
                    if (feedList.size() < 20) {
                        refreshLayout.setEnableOverScrollDrag(true);
                        feedAdapter.loadMoreEnd(true);
                    }
                }
            } else {
                if (feedAdapter.getData().size() > 0) {
                    ToastUtils.showToast(StringUtils.getString(R.string.no_more_data));
                } else {
                    // Header and empty view are shown together, so the topic header stays visible
                    // above the empty state.
                    feedAdapter.setHeaderAndEmpty(true);
                    feedAdapter.setEmptyView(emptyView);
                }
            }
            //活跃用户排行版
            if (topicDetailBean.isShowActiveUsers()) {
                List<TopicDetailBean.UserInfo> userInfos = topicDetailBean.getMostActiveUsers();
                if (userInfos != null && userInfos.size() > 0) {
                    activeUsersLayout.setVisibility(View.VISIBLE);
                    activeUsersTitle.setText(topicDetailBean.getActiveUserRankText());
                    activeUsersAdapter.setNewData(userInfos);
                } else {
                    activeUsersLayout.setVisibility(View.GONE);
                }
            } else {
                activeUsersLayout.setVisibility(View.GONE);
            }
        }
        // The 100 ms post runs autoplay after this callback returns, when the list has had a
        // chance to lay out the new rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playCurrentItem();
            }
        }, 100);
    }

    @Override
    public void setPresenter(TopicDetailContract.ITopicDetailPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Sends analytics with the comment id, then calls praiseComment when commentIsPraised is true
     * and unpraiseComment when it is false.
     */
    @Override
    public void onCommentPraise(String feedId, String commentId, Boolean commentIsPraised) {
        UmEventUtils.onEvent(TopicDetailActivity.this, "digg_comment", "page", "topic");
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), commentId, "digg_comment", "page",
                System.currentTimeMillis() + "", "topic", "clk", "");
        if (commentIsPraised) {
            presenter.praiseComment(feedId, commentId);
        } else {
            presenter.unpraiseComment(feedId, commentId);
        }
    }

    /**
     * -104 reads the feed stored under feed_bean: a first video taller than it is wide opens the
     * detail page with playback kept, and any other video toggles between portrait and landscape.
     * -100 acts as a back press. The numbered share codes share the stored feed with 1 as the last
     * argument, where the dialog passes 0.
     */
    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -104:
                FeedListBean feedListBean = Preferences.getObject("feed_bean", FeedListBean.class);
                if (feedListBean != null && feedListBean.getVideos() != null) {
                    FeedListBean.VideoInfo videoInfo = feedListBean.getVideos().get(0);
                    if (videoInfo == null) {
                        return;
                    }
                    if (videoInfo.getHeight() > videoInfo.getWidth()) { //是否是竖屏视频
                        keepPlayback = true;
                        //竖屏视频，跳转视频详情页播放
                        openCurrentVideoDetail();
                    } else {
                        if (landscape) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }
                break;
            case -100:
                onBackPressed();
                break;
            case 111: //微信好友分享
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 110: //微信朋友圈分享
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 112: //QQ好友分享
                ShareHelper.share(this, SHARE_MEDIA.QQ, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 113: //新浪微博分享
                ShareHelper.share(this, SHARE_MEDIA.SINA, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 116: //QQ空间分享
                ShareHelper.share(this, SHARE_MEDIA.QZONE, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
        }
    }

    /**
     * Swipe-back is turned off for this page.
     */
    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Starts the visible row again after a network retry.
     */
    @Override
    public void onNetworkRetry() {
        playCurrentItem();
    }

    /**
     * A non-empty page is appended and load-more is reset for the next request; a null or empty
     * page ends load-more and turns over-scroll drag back on.
     */
    @Override
    public void onMoreTopicDetailLoaded(TopicDetailBean topicDetailBean) {
        if (topicDetailBean != null) {
            List<FeedListBean> feedList = topicDetailBean.getFeedList();
            if (feedList != null && feedList.size() > 0) {
                feedAdapter.addData(feedList);
                feedAdapter.loadMoreComplete();
                return;
            }
        }
        refreshLayout.setEnableOverScrollDrag(true);
        feedAdapter.loadMoreEnd(false);
    }

    /**
     * Closes the loading dialog and the refresh header and shows a network error toast; the list
     * stays as it was.
     */
    @Override
    public void onRefreshError() {
        dismissLoadingDialog();
        refreshLayout.finishRefresh();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    /**
     * Marks the load-more as failed and shows a network error toast; pageIndex keeps the value it
     * was raised to.
     */
    @Override
    public void onLoadMoreError() {
        feedAdapter.loadMoreFail();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    /**
     * Rebinds the playing row, stores the item at the data index (layout position minus 1) as
     * currentFeed and opens its detail; nothing happens when no row is playing.
     */
    void openCurrentVideoDetail() {
        if (feedAdapter != null && playLogic.getPlayingPosition() != -1) {
            feedAdapter.notifyItemChanged(playLogic.getPlayingPosition());
            // getPlayingPosition is a layout position, so 1 is subtracted to index the adapter
            // data.
            currentFeed = feedAdapter.getItem(playLogic.getPlayingPosition() - 1);
            PageJumpIn.jumpToFeedDetail(TopicDetailActivity.this, feedAdapter.getItem(playLogic.getPlayingPosition() - 1), "TYPE_FEED_ITEM");
        }

    }

    /**
     * Stops the list player, rebinds its row and clears the playing position; the GIF player is
     * reset in every case, even when no video was playing.
     */
    public void releaseCurrentVideo() {
        if (feedAdapter != null && playLogic.getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            feedAdapter.notifyItemChanged(playLogic.getPlayingPosition());
            playLogic.setPlayingPosition(-1);
        }
        resetPlayState();
    }

    /**
     * Stops the shared GIF player and marks no adapter row as playing a GIF.
     */
    public void resetPlayState() {
        if (feedAdapter != null) {
            GifAssistPlayer.getInstance().stop();
            feedAdapter.gifPlayingPosition = -1;
        }
    }

    /**
     * For TYPE_FALLOW events whose string data equals the current feed's id, copies follow state 0
     * or 1 onto that feed's user. Other values, other feeds and non-string data are ignored.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event != null && "TYPE_FALLOW".equals(event.type)) {
            String tag = null;
            if (event.data instanceof String) {
                tag = (String) event.data;
            }
            if (currentFeed == null || currentFeed.getUserInfo() == null || (!currentFeed.getId().equals(tag))) {
                return;
            }
            if ("0".equals(event.value)) {
                currentFeed.getUserInfo().setCurrentFollowTarget(0);
            } else if ("1".equals(event.value)) {
                currentFeed.getUserInfo().setCurrentFollowTarget(1);
            }
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    /**
     * In landscape a back press only rotates to portrait; the page closes only from portrait.
     */
    @Override
    public void onBackPressed() {
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the back button, publishing, both follow buttons and the active-users ranking.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishPage();
                break;
            // Topics whose isDZJL is true open their own publish page; otherwise a publish already
            // running shows a toast instead of opening the publish page.
            case R.id.rll_publish:
                if (this.topicInfo != null) {
                    UmEventUtils.onEvent(TopicDetailActivity.this, "post", "enter", "topic");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post", "enter", System.currentTimeMillis() + "", "topic", "exp", "");
                    if (this.topicInfo.isDZJL()) {
                        PageJumpIn.jumpToDZJLPublish(this);
                    } else if (PublishService.publishing) {
                        ToastUtils.showToast("帖子正在发布中，稍后重试");
                    } else {
                        PageJumpIn.jumpToPublish(this, this.topicInfo);
                    }
                }
                break;
            // Checks network, then login, before any change. Count and buttons update at once,
            // before the request's result; with a count of "15", unfollow shows 14 and follow
            // shows 16.
            case R.id.tv_topic_follow_button:
            case R.id.tv_title_topic_follow_button:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                    return;
                }
                if (!Preferences.isLogin()) {
                    PageJumpIn.jumpToLogin(this);
                    return;
                }

                if (this.topicInfo != null) {
                    if (this.topicInfo.isCollected()) {
                        UmEventUtils.onEvent(TopicDetailActivity.this, "topic_follow", "action", "detail_unfollow");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), this.topicInfo.getId(), "topic_follow", "action", System.currentTimeMillis() + "", "detail_unfollow", "clk", "");

                        presenter.unfollowTopic(this.topicInfo.getId());
                        String focusCount = Integer.toString(Integer.parseInt(this.topicInfo.getFocusCount()) - 1);
                        peopleNumberText.setText(StringUtils.getFormattedString(R.string.follow_people_number, new Object[]{NumberUtils.formatCount(focusCount)}));
                        this.topicInfo.setFocusCount(focusCount);
                        updateFollowButton(false);
                    } else {
                        UmEventUtils.onEvent(TopicDetailActivity.this, "topic_follow", "action", "detail_follow");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), this.topicInfo.getId(), "topic_follow", "action", System.currentTimeMillis() + "", "detail_follow", "clk", "");

                        presenter.followTopic(this.topicInfo.getId());
                        String focusCount = Integer.toString(Integer.parseInt(this.topicInfo.getFocusCount()) + 1);
                        peopleNumberText.setText(StringUtils.getFormattedString(R.string.follow_people_number, new Object[]{NumberUtils.formatCount(focusCount)}));
                        this.topicInfo.setFocusCount(focusCount);
                        updateFollowButton(true);
                    }
                }
                // Flipped on every tap that passes the network and login checks, whichever way the
                // follow went.
                this.followToggled = !this.followToggled;
                break;
            // The ranking URL is the base from resources plus topicid and userid query parameters.
            case R.id.rl_active_users:
                final String activeUserUrl = StringUtils.getString(R.string.active_ranking_url) + "?topicid=" + this.topicInfo.getId() + "&userid=" + Preferences.getUserId();
                PageJumpIn.jumpToWebView(this, activeUserUrl, "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The skipConfigurationChange flag and a player already showing on the "detail" page both
        // skip all player switching here.
        if (skipConfigurationChange) {
            return;
        }
        if (AssistPlayer.getInstance().getPlayPage().equals("detail")) {
            return;
        }
        // Clears the black background set by the landscape setup before the new layout is applied.
        playerContainer.setBackground(null);
        // Set before the setup calls below, which do not read it, and stored in the receiver group
        // afterwards.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.enterFullScreen(this);
            setupLandscapePlayer();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ScreenUtils.exitFullScreen(this);
            setupPortraitPlayer();
        }
        receiverGroup.getGroupValue().putBoolean("isLandscape", landscape);
    }

    /**
     * The helper order matters: each step uses fields set by the one before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        loadIntentData();
        initViews();
        bindTopicData();
        bindListeners();
        addScrollListener();
    }

    /**
     * Removes both player listeners and releases the share API for this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AssistPlayer.getInstance().removeOnReceiverEventListener((OnReceiverEventListener) this);
        AssistPlayer.getInstance().removeOnPlayerEventListener((OnPlayerEventListener) this);
        UMShareAPI.get(this).release();
    }

    /**
     * Runs on the main thread. A comment on the current feed adds one to its numeric comment
     * count, so "4" becomes "5", and redraws the list; a non-numeric count is left alone.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent event) {
        if (event != null) {
            if (currentFeed != null && currentFeed.getId().equals(event.getFeedId())) {
                if (StringUtils.isNumber(currentFeed.getCommentcount())) {
                    int c = Integer.valueOf(currentFeed.getCommentcount()) + 1;
                    currentFeed.setCommentcount(c + "");
                    feedAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Pauses only when no navigation asked to keep playback and a source is loaded. The receiver
     * listener is removed so receiver events sent while this page is in the background do not
     * reach it; the GIF player always stops.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!keepPlayback && AssistPlayer.getInstance().getDataSource() != null) {
            AssistPlayer.getInstance().pause();
        }
        AssistPlayer.getInstance().removeOnReceiverEventListener((OnReceiverEventListener) this);
        resetPlayState();
    }

    /**
     * Mirrors a praise change made elsewhere onto the current feed. Praising sets liked, adds one
     * to a numeric count and clears isUnlike; unpraising clears liked and subtracts one.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent event) {
        if (event != null) {
            if (currentFeed != null && currentFeed.getId().equals(event.getFeedId())) {
                if (event.isPraised()) {
                    currentFeed.setIsLiked(1);
                    if (StringUtils.isNumber(currentFeed.getLikecount())) {
                        int p = Integer.valueOf(currentFeed.getLikecount()) + 1;
                        currentFeed.setLikecount(p + "");
                    }
                    if (currentFeed.getIsUnlike() == 1) {
                        currentFeed.setIsUnlike(0);
                    }
                } else {
                    currentFeed.setIsLiked(0);
                    if (StringUtils.isNumber(currentFeed.getLikecount())) {
                        int p = Integer.valueOf(currentFeed.getLikecount()) - 1;
                        currentFeed.setLikecount(p + "");
                    }
                }
                feedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(TopicDetailActivity.this, requestCode, permissions, grantResults);

    }

    /**
     * Takes the shared player back: adds the receiver listener again, installs this page's
     * receiver group under "topicdetail" and turns on screen switching. A paused player stays
     * paused unless keepPlayback was set; otherwise the orientation setup runs and playback
     * resumes. keepPlayback is then cleared and the visible row autoplays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("screen_switch_enable", true);
        AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "topicdetail", this);
        if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED && !keepPlayback) {
            AssistPlayer.getInstance().pause();
        } else {
            if (landscape) {
                setupLandscapePlayer();
            } else {
                setupPortraitPlayer();
            }
            AssistPlayer.getInstance().resume();
        }
        keepPlayback = false;
        playCurrentItem();
    }

    /**
     * Uses the name and URL stored by downloadVideo and runs the same existing-file check before
     * starting the task.
     */
    @PermissionSuccess(requestCode = 102)
    public void permissionSuccessVideo() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + pendingVideoName + "d.mp4");
        if (file.exists()) {
            ToastUtils.showToast("已成功保存到相册");
            return;
        }
        new load_video(pendingVideoName).execute(pendingVideoUrl);
    }

    /**
     * Downloads one URL into DCIM/Camera/ on a background thread, sending percent progress through
     * progressHandler, then shows the result and either removes the partial file or registers the
     * saved one.
     */
    class load_video extends AsyncTask<String, Integer, Void> {
        String videoName;
        /**
         * Stays -1 when the server gives no length, and progress updates are then skipped.
         */
        int totalBytes;
        int downloadedBytes;
        /**
         * Set by any exception during the transfer and read on the main thread after it.
         */
        boolean failed;

        public load_video(String name) {
            this.videoName = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the transfer, showing the overlay with its starting
            // text.
            rlDownload.setVisibility(View.VISIBLE);
            tvDownloadTip.setText("正在保存至相册");
        }

        @Override
        protected Void doInBackground(String... videoUrl) {
            InputStream is = null;
            OutputStream os = null;
            try {
                // 声明URL
                URL fileUrl = new URL(videoUrl[0]);
                // 打开链接
                URLConnection connection = fileUrl.openConnection();
                // 连接
                connection.connect();
                // getContentLength returns -1 for an unknown length, which the check in the loop
                // uses to skip progress.
                this.totalBytes = connection.getContentLength();
                is = new BufferedInputStream(fileUrl.openStream(), 8192);
                // Creates the camera folder when it is not yet a directory, so opening the output
                // file can succeed.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + "");
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                os = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoName + "d.mp4");
                byte data[] = new byte[1024];

                int len = 0;
                while ((len = is.read(data)) != -1) {
                    this.downloadedBytes += len;
                    if (this.totalBytes > 0) {
                        // Multiplying as a long before the division keeps large files from
                        // overflowing int; 512,000 of 1,024,000 bytes gives 50.
                        int progress = (int) (this.downloadedBytes * 100L / this.totalBytes);
                        progressHandler.obtainMessage(0, progress, 0).sendToTarget();

                    }
                    os.write(data, 0, len);
                }

                // Flushed and closed on success; the finally block closes both streams quietly
                // again, which also covers the failure path.
                os.flush();
                os.close();
                is.close();
            } catch (Exception e) {
                failed = true;
            } finally {
                ImageUtils.closeQuietly(is);
                ImageUtils.closeQuietly(os);
            }
            return null;
        }

        protected void onDownloadComplete(Void v) {
            // onPostExecute calls this method. After a caught exception in doInBackground a
            // failure text is shown and the partial file is removed instead of being registered.
            super.onPostExecute(v);
            tvDownloadTip.setText(failed ? "保存失败" : "保存成功");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The overlay stays up for 800 ms so the result text can be read.
                    rlDownload.setVisibility(View.GONE);
                }
            }, 800);
            if (failed) {
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoName + "d.mp4").delete();
                return;
            }
            // On success the saved path is passed to AlbumNotifyHelper.insertVideoToMediaStore
            // along with fixed zero values.
            AlbumNotifyHelper.insertVideoToMediaStore(TopicDetailActivity.this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoName + "d.mp4", 0L, 0, 0, 0L);
        }

        /**
         * Runs on the main thread after doInBackground and hands off to onDownloadComplete.
         */
        @Override
        protected void onPostExecute(Void result) {
            onDownloadComplete(result);
        }

    }
}
