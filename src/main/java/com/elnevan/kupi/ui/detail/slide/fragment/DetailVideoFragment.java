/*
 * Shows one video post as a detail screen: a video header inside a collapsible app bar above the
 * comment list, with author info, follow buttons and a drag-to-close container. onCreateView lets
 * the base class inflate the layout, then initVideoViews binds views, sizes the video area from
 * the video's aspect ratio in updateVideoLayout, attaches the app bar offset listener and starts
 * playback through the AssistPlayer singleton. As the app bar moves, that listener resizes the
 * video container, switches the render between fit and fill, and flips the bottom bar between its
 * over-video and normal styles. Fields such as videoAreaHeight, contentHeight, aspectMode and
 * isCollapsed are written by these callbacks and read by the drag handler, click handling and
 * playVideo.
 */
package com.elnevan.kupi.ui.detail.slide.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentListBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.ImageLoaderUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.NotchScreenUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.widget.DragView;
import com.elnevan.kupi.widget.design.widget.AppBarLayout;
import com.elnevan.kupi.widget.design.widget.HeaderBehavior;

import jp.wasabeef.glide.transformations.BlurTransformation;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionSuccess;

public class DetailVideoFragment extends DetailBaseFragment {

    private ImageView albumImage;
    private ImageView blurredImage;
    private ImageView playIcon;
    private FrameLayout playerContainer;

    private ImageView userIcon;
    private ImageView vIcon;
    private TextView nicknameText;
    private TextView topicText;
    private TextView contentText;
    private TextView followText;
    private TextView followTopText;

    private View userLineView;
    private RelativeLayout topLayout;
    private RelativeLayout videoTopLayout;
    private Toolbar toolbar;
    private int toolbarHeight;
    private int screenWidth;
    private int screenHeight;
    private LinearLayout videoContainer;
    private AppBarLayout appBarLayout;
    private AppBarLayout.Behavior appBarBehavior;
    private boolean isCollapsed;

    /**
     * Height-to-width ratios that pick the layout mode in updateVideoLayout: ratioLow is 0.625,
     * ratioDefault is 0.5625 (a 16:9 landscape frame) and ratioHigh is about 1.556; the toolbar is
     * always sized with ratioDefault.
     */
    private double ratioLow = 625.0/1000, ratioDefault = 9.0 / 16, ratioHigh = 28.0/18;
    /**
     * videoLayoutMode is 0, 1 or 2 for the three ratio bands; expandedHeight is the width-scaled
     * video height plus toolbar; contentHeight is the current visible video height written by the
     * offset listener and stays 0 until it first fires.
     */
    private int videoLayoutMode, expandedHeight, contentHeight;
    /**
     * Cached so the offset listener only touches the scale type and the render when the mode
     * actually changes, not on every scroll pixel.
     */
    private int aspectMode; // 0: FIT_PARENT, 1: FILL_PARENT
    /**
     * Full height of the video area (video plus toolbar) when the app bar offset is 0; the offset
     * listener subtracts the offset from it.
     */
    private int videoAreaHeight;

    private RelativeLayout userLayout;
    private RelativeLayout userTopLayout;
    private RelativeLayout userBackTopLayout;
    private ImageView userIconTop;
    private ImageView vIconTop;
    private TextView nicknameTextTop;
    private LinearLayout controllerBottomContainer;
    private ImageView moreIcon;
    private ImageView backIcon;
    private DragView dragView;
    /**
     * Last state reported by DragView; 1 while dragging and 0 when stopped, matching the branches
     * in onDragStateChanged.
     */
    private int dragState = 0;
    private int dragOffset;//拖拽时界面的偏移量

    /**
     * True when the comment list is not at its top; written on every scroll and read by the drag
     * handler's shouldDisallow.
     */
    private boolean listCanScrollUp;//列表上滑结果

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_video;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlPraise: {
                // The base click handling runs first; in the over-video style, an unliked post is
                // given back its white icon and count colour so the bar keeps that look.
                if (isCollapsed && feedBean.getIsLiked() == 0) {
                    praiseIcon.setImageResource(R.mipmap.b_praise_normal_video_icon);
                    praiseCount.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            }
                break;
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.iv_user_icon:
            case R.id.iv_user_icon_top:
            case R.id.tv_user_nickname:
            case R.id.tv_user_nickname_top: {
                if (feedBean == null) {
                    return;
                }
                UmEventUtils.onEvent(getContext(), "other_profile", "enter", "detail_post");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(), "other_profile", "enter", String.valueOf(System.currentTimeMillis()), "detail_post", "clk", feedBean == null ? "" : feedBean.getAbtype());
                if (feedBean.getUserInfo() != null) {
                    // Anonymous posts show a tip instead of opening the author's profile, but the
                    // analytics events above have already been sent.
                    if(1==feedBean.getIsAnonymous()){
                        ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                        return;
                    }
                    // Flags that a page jump is under way; playVideo(1) reads this flag when the
                    // screen becomes visible again to decide whether to keep the current source.
                    profileJumpPending = true;
                    PageJumpIn.jumpToPersonalCenter(getContext(), feedBean.getUserInfo());
                }

            }
            break;
            case R.id.iv_comment_icon:
                // Collapses the app bar with animation so the comment list moves up.
                appBarLayout.setExpanded(false, true);
                break;
            case R.id.tvTopic:
                profileJumpPending = true;
                UmEventUtils.onEvent(getContext(), "topic_detail", "enter", "detail");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(), "topic_detail", "enter", String.valueOf(System.currentTimeMillis()), "detail", "clk", feedBean == null ? "" : feedBean.getAbtype());
                PageJumpIn.jumpToTopicDetail(getContext(), feedBean.getTopicInfo());
                break;
            case R.id.ivMore:
                showShareDialog();
                break;
            case R.id.tvFollow:
            case R.id.tvFollowTop: {
                // Following needs a logged-in user and a network connection; either missing ends
                // the click before any state changes.
                if (Preferences.getUserInfo() == null) {//跳转登录页
                    PageJumpIn.jumpToLogin(getActivity());
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    return;
                }
                // The follow state is toggled locally before the presenter request, so the button
                // and the posted event show the new value at once.
                if (feedBean.getUserInfo().getCurrentFollowTarget() == 1) {//取消关注

                    feedBean.getUserInfo().setCurrentFollowTarget(0);

                    presenter.unfollowUser(feedBean.getUserInfo().getId());
                } else {//关注

                    feedBean.getUserInfo().setCurrentFollowTarget(1);

                    presenter.followUser(feedBean.getUserInfo().getId());

                }
                // Must run after the toggle above so the labels match the new state; it changes
                // only text and style, not visibility.
                updateFollowButton(feedBean.getUserInfo());

                // Broadcasts the change with the feed id as data and the new follow state ("0" or
                // "1") as value, so other screens holding the same post can update.
                BaseEvent event = EventFactory.createEvent();
                event.type = "TYPE_FALLOW";
                event.data = feedBean.getId() + "";
                event.value = feedBean.getUserInfo().getCurrentFollowTarget() + "";
                EventBusUtils.post(event);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCommentDetailDismissed() {
        // Playback resumes only when the comment detail child fragment is gone or hidden; the
        // state 1 passed in selects the return-to-screen branch in playVideo.
        Fragment detailFragment = getChildFragmentManager().findFragmentByTag("flag_comment_detail");
        if (detailFragment == null || !detailFragment.isVisible()) {
            playVideo(1);
        }
    }

    /**
     * overVideo true gives the transparent, white-text bar drawn on top of the video; false gives
     * the normal light bar. Liked or collected icons are left unchanged in both styles, so only
     * unliked and uncollected icons are swapped.
     */
    void updateBarStyle(boolean overVideo) {
        updateControllerHeight(overVideo);
        if (overVideo) {
            commentInputLayout.setBackgroundResource(R.drawable.comment_input_transparent_background);
            commentBottomLayout.setVisibility(View.INVISIBLE);
            bottomButtonsLayout.setBackgroundResource(R.drawable.video_page_bottom_shape);
            commentHint.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            // 改变点赞按钮
            if (feedBean.getIsLiked() == 0) {
                // Only the unliked icon is swapped; a liked icon keeps whatever the base class
                // set.
                praiseIcon.setImageResource(R.mipmap.b_praise_normal_video_icon);
                praiseCount.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }

            shareCount.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            shareIcon.setImageResource(R.mipmap.share_video_full_icon);
            // 改变收藏按钮
            if (feedBean.isCollected() == 0) {
                collectionIcon.setImageResource(R.mipmap.detail_collection_normal_white_icon);
            }
        } else {
            commentInputLayout.setBackgroundResource(R.drawable.comment_input_eee9e2_background);
            commentBottomLayout.setVisibility(View.VISIBLE);
            bottomButtonsLayout.setBackground(null);
            commentHint.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
            // 改变点赞按钮
            if (feedBean.getIsLiked() == 0) {
                praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                praiseCount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            }

            shareCount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            shareIcon.setImageResource(R.mipmap.share_icon);
            // 改变收藏按钮
            if (feedBean.isCollected() == 0) {
                collectionIcon.setImageResource(R.mipmap.detail_collection_normal_icon);
            }
        }
    }

    /**
     * Uses 150dp when the bar sits over the video and 36dp otherwise. controllerBottomContainer is
     * null until playVideo has looked it up inside the player container, so early calls return
     * without doing anything.
     */
    void updateControllerHeight(boolean over) {
        if (over) {
            if (controllerBottomContainer == null) {
                return;
            }
            controllerBottomContainer.getLayoutParams().height = ScreenUtils.dp2px(getActivity(), 150);
        } else {
            if (controllerBottomContainer == null) {
                return;
            }
            controllerBottomContainer.getLayoutParams().height = ScreenUtils.dp2px(getActivity(), 36);
        }
    }

    /**
     * Runs once from onCreateView after the base layout has been inflated. The order matters:
     * updateVideoLayout must set videoLayoutMode and videoAreaHeight before the offset listener
     * and playVideo read them.
     */
    void initVideoViews(View view) {
        // On notched devices from API 21 up, the placeholder status bar view is given the real
        // status bar height.
        if (NotchScreenUtils.hasNotch(getActivity()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            view.findViewById(R.id.status_bar).getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) getActivity());
        }

        // The post text and topic live in a header row of the comment adapter, so they scroll with
        // the comments rather than staying in the app bar.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.detail_video_header_item, null);
        commentAdapter.addHeaderView(itemView);

        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        topicText = (TextView) itemView.findViewById(R.id.tvTopic);
        topicText.setOnClickListener(this);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        topLayout = view.findViewById(R.id.rlTop);
        videoTopLayout = view.findViewById(R.id.rlVideoTop);
        videoContainer = view.findViewById(R.id.llVideo);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        appBarLayout.setTargetElevation(0);
        // The behavior is kept only when it is this package's AppBarLayout.Behavior; the offset
        // listener casts it to HeaderBehavior to push the current header height into it.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            appBarBehavior = (AppBarLayout.Behavior) behavior;
        }
        albumImage = view.findViewById(R.id.albumImage);
        blurredImage = view.findViewById(R.id.imgVague);
        playIcon = view.findViewById(R.id.imgPlay);
        playerContainer = view.findViewById(R.id.layoutContainer);

        userIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        userIcon.setOnClickListener(this);
        vIcon = (ImageView) view.findViewById(R.id.iv_v_icon);
        nicknameText = (TextView) view.findViewById(R.id.tv_user_nickname);
        nicknameText.setOnClickListener(this);
        userLineView = view.findViewById(R.id.vWUserLine);
        userBackTopLayout = (RelativeLayout) view.findViewById(R.id.rlUserBackTop);
        userLayout = (RelativeLayout) view.findViewById(R.id.rlUser);
        userTopLayout = view.findViewById(R.id.rlUserTop);
        userTopLayout.setVisibility(View.GONE);
        userIconTop = (ImageView) view.findViewById(R.id.iv_user_icon_top);
        userIconTop.setOnClickListener(this);
        vIconTop = (ImageView) view.findViewById(R.id.iv_v_icon_top);
        nicknameTextTop = (TextView) view.findViewById(R.id.tv_user_nickname_top);
        nicknameTextTop.setOnClickListener(this);

        backIcon = (ImageView) view.findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);
        followTopText = view.findViewById(R.id.tvFollowTop);
        followTopText.setOnClickListener(this);
        followText = view.findViewById(R.id.tvFollow);
        followText.setOnClickListener(this);
        moreIcon = view.findViewById(R.id.ivMore);
        moreIcon.setOnClickListener(this);

        // Without a notch, from API 23 up, the top user bar and back icon are pushed down by the
        // status bar height, and the bar's backing layout grows by that amount plus 72dp.
        if (!NotchScreenUtils.hasNotch(getActivity()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            userBackTopLayout.getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) getActivity()) + ScreenUtils.dp2px(getContext(), 72);

            userTopLayout.setPadding(0, StatusBarUtil.getStatusBarHeight((Context) getActivity()), 0, 0);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backIcon.getLayoutParams();
            layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight((Context) getActivity()), 0, 0);
            backIcon.setLayoutParams(layoutParams);
        }

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true when the list is not at its top; the divider
                // under the user bar shows only then.
                listCanScrollUp = commentList.canScrollVertically(-1);
                userLineView.setVisibility(listCanScrollUp ? View.VISIBLE : View.GONE);
            }
        });

        dragView = view.findViewById(R.id.dragView);
        // screenHeight becomes the lower bound for tall videos in updateVideoLayout and the
        // reference for the collapse test in the offset listener.
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        // On notched devices the status bar height is removed from the screen height, e.g. 2340 -
        // 80 = 2260 px.
        if (NotchScreenUtils.hasNotch(getActivity())) {
            screenHeight = ScreenUtils.getScreenHeight(getContext()) - StatusBarUtil.getStatusBarHeight((Context) getActivity());
        }
        // A height measured on an earlier visit, when one has been stored, replaces the computed
        // screen height; 0 means none was stored yet.
        int height = Preferences.getInt("video_page_height", 0);
        if (height > 0) {
            screenHeight = height;
        }
        updateVideoLayout(screenHeight);

        addAppBarOffsetListener();

        // Measures topLayout after layout and stores its height for the next visit (minus the
        // status bar on notched devices), so only later openings use the measured value.
        topLayout.post(new Runnable() {
            @Override
            public void run() {
                int h = topLayout.getHeight();
                Preferences.putInt("video_page_height", NotchScreenUtils.hasNotch(getActivity()) ? topLayout.getHeight() - StatusBarUtil.getStatusBarHeight((Context) getActivity()) : h);
            }
        });

        // State 0 is the first start from view creation; controllerBottomContainer is found inside
        // this call.
        playVideo(0);
    }

    /**
     * Fills the post text, topic and author views, then sizes the toolbar and video area from the
     * first video's height/width ratio. videoAreaLowHeight caps tall videos. Example at 1080 px
     * width with a 156 px toolbar: 1920x1080 gives 0.5625, mode 0, area 607+156=763; 1080x1080
     * gives 1.0, mode 1, area min(1080, cap)+156; 720x1280 gives 1.778, mode 2, area cap+156.
     */
    void updateVideoLayout(int videoAreaLowHeight) {

        if (TextUtils.isEmpty(feedBean.getContent())) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(feedBean.getContent());
        }
        if (feedBean.getTopicInfo() == null || TextUtils.isEmpty(feedBean.getTopicInfo().getName())) {
            topicText.setVisibility(View.GONE);
        } else {
            topicText.setVisibility(View.VISIBLE);
            topicText.setText(feedBean.getTopicInfo().getName());
        }

        UserInfo user = feedBean.getUserInfo();
        if (user != null) {
            if(!ActivityUtils.isActivityDestroyed(getActivity())){
                ImageLoaderUtils.load(getContext(),userIcon,user.getAvatar());
                ImageLoaderUtils.load(getContext(),userIconTop,user.getAvatar());
            }
            nicknameText.setText(user.getNickname());
            nicknameTextTop.setText(user.getNickname());
            if ("1".equals(user.getIsVip())) {
                vIcon.setVisibility(View.VISIBLE);
                vIconTop.setVisibility(View.VISIBLE);
            } else {
                vIcon.setVisibility(View.GONE);
                vIconTop.setVisibility(View.GONE);
            }

            // The viewer's own post hides both follow buttons; the updateFollowButton call below
            // changes only text and colours, so they stay hidden.
            if (Preferences.getUserInfo() != null && user.getId() != null && user.getId().equals(Preferences.getUserInfo().getId())) {
                followTopText.setVisibility(View.GONE);
                followText.setVisibility(View.GONE);
            }

            updateFollowButton(user);
        } else {
            vIcon.setVisibility(View.GONE);
            vIconTop.setVisibility(View.GONE);
            followTopText.setVisibility(View.GONE);
            followText.setVisibility(View.GONE);
        }

        // Reads the first entry of the video list; the layout, the blurred background and playback
        // all use only this one.
        FeedListBean.VideoInfo videoInfo = feedBean.getVideos().get(0);
        if (videoInfo != null) {
            // A 52dp title strip is added to every height computed below.
            toolbarHeight = ScreenUtils.dp2px(getContext(), 52);
            double name;
            // Unknown dimensions fall back to the 16:9 default ratio and mode 0.
            if (videoInfo.getHeight() == 0 || videoInfo.getWidth() == 0) {
                toolbar.getLayoutParams().height = (int) (screenWidth * ratioDefault) + toolbarHeight;
                videoAreaHeight = (int) (screenWidth * ratioDefault) + toolbarHeight;
                videoTopLayout.getLayoutParams().height = videoAreaHeight;
                expandedHeight = (int) (screenWidth * ratioDefault) + toolbarHeight;
                videoLayoutMode = 0;
                name = ratioDefault;
            } else {
                // Height over width, so portrait videos give values above 1.
                name = videoInfo.getHeight() * 1.0 / videoInfo.getWidth();
                // 展开时的小窗高度（包含了小标题高度）
                expandedHeight = (int) (screenWidth * name) + toolbarHeight;
                // Wide videos up to 0.625 take their exact scaled height with no cap.
                if (name <= ratioLow) {
                    toolbar.getLayoutParams().height = (int) (screenWidth * name) + toolbarHeight;
                    videoAreaHeight = (int) (screenWidth * name) + toolbarHeight;
                    videoTopLayout.getLayoutParams().height = videoAreaHeight;
                    videoLayoutMode = 0;
                } else if (name < ratioHigh) {
                    // Between the bounds, the scaled height is used but capped at
                    // videoAreaLowHeight, e.g. 1080*1.2=1296 px with a cap of 2000 stays 1296.
                    toolbar.getLayoutParams().height = (int) (screenWidth * ratioDefault) + toolbarHeight;
                    int videoHeight = (int) (screenWidth * name);
                    videoAreaHeight = (videoHeight <= videoAreaLowHeight ? videoHeight : videoAreaLowHeight)
                            + toolbarHeight;
                    videoTopLayout.getLayoutParams().height = videoAreaHeight;
                    videoLayoutMode = 1;
                } else {
                    // At or above ratioHigh, the area is always the cap plus the toolbar, whatever
                    // the exact ratio.
                    toolbar.getLayoutParams().height = (int) (screenWidth * ratioDefault) + toolbarHeight;
                    videoAreaHeight = videoAreaLowHeight + toolbarHeight;
                    videoTopLayout.getLayoutParams().height = videoAreaHeight;
                    videoLayoutMode = 2;
                }
            }
            // The ratio used above (the default when dimensions are missing) is handed to
            // DragView.
            dragView.setVideoScale((float) name);
        }

        // Opening straight to comments collapses the app bar without animation.
        if (scrollToComment) {
            appBarLayout.setExpanded(false, false);
        }

        //设置滑动关闭界面正确的逻辑
        dragView.setIAnimClose(new DragView.IAnimClose() { //监听关闭动画是否执行完成
            @Override
            public void onCloseAnimationEnd() {
                // Closing uses no transition because the drag animation has already moved the
                // screen away.
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0); //过渡动画置为空
            }

            @Override
            public void onDragProgress(float progress) {
                // Progress is clamped to 0..1 and mapped to alpha with a floor of 100, e.g. 0.2
                // gives 51 then 100, 0.8 gives 204.
                int i = (int) (255 * Math.min(1, Math.max(0, progress)));
                if (i < 100) {
                    i = 100;
                }
                topLayout.setBackgroundColor(Color.argb(i, 255, 255, 255));
            }

            //返回界面的偏移量
            @Override
            public void onDragOffset(int offset) {
                dragOffset = offset;
            }


            @Override
            public void onCloseClick(View v) {

                getActivity().finish();
                getActivity().overridePendingTransition(0, 0); //过渡动画置为空
            }

            @Override
            public void onDragStateChanged(int state) {
                // Visibility is changed only on a real state change; the remembered state is
                // updated each time.
                if (dragState != state) {
                    if (state == 1) {

                        //滑动时将控件隐藏
                        commentList.setVisibility(View.INVISIBLE);
                        commentBottom.setVisibility(View.INVISIBLE);
                        userBackTopLayout.setVisibility(View.INVISIBLE);
                        userLayout.setVisibility(View.INVISIBLE);

                    } else if (state == 0) {

                        //停止滑动时将控件显示
                        commentList.setVisibility(View.VISIBLE);
                        commentBottom.setVisibility(View.VISIBLE);
                        userBackTopLayout.setVisibility(View.VISIBLE);
                        userLayout.setVisibility(View.VISIBLE);
                    }
                }
                dragState = state;
            }
        });

        //设置控制是否可允许滑动处理的逻辑
        dragView.setDisallowHandler(new DragView.AllowHandler() {

            // Returns true only when the app bar is fully expanded (contentHeight equals
            // videoAreaHeight and is not 0) and either the drag offset is still below that height
            // or the comment list is at its top.
            @Override
            public boolean shouldDisallow() {
                if (contentHeight != 0 && contentHeight == videoAreaHeight) {
                    if (dragOffset < contentHeight || !listCanScrollUp) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        // The blurred backdrop loads the first-frame image when one exists, otherwise the video
        // URL, downscaled to 100x100 with blur radius 20.
        if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
            Glide.with(getContext())
                    .setDefaultRequestOptions(new RequestOptions().error(R.mipmap.default_icon).override(100,100)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.default_icon)).load("" + videoInfo.getFirstpic())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20))).into(blurredImage);
        } else {
            Glide.with(getContext()).setDefaultRequestOptions(new RequestOptions().error(R.mipmap.default_icon).override(100,100)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.default_icon))
                    .load("" + videoInfo.getVideourl())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20))).into(blurredImage);
        }
        // The sharp cover takes the same source choice without blur or downscaling, showing a flat
        // colour while loading or on error.
        if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
            Glide.with(this).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.color.color_EDECED).placeholder(R.color.color_EDECED)).load(videoInfo.getVideourl()).into(albumImage);
        } else {
            Glide.with(this).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.color.color_EDECED).placeholder(R.color.color_EDECED)).load(videoInfo.getFirstpic()).into(albumImage);
        }
    }

    /**
     * Target 0 shows the follow label; target 1 shows "following" or "mutual" depending on whether
     * the author follows back. Only followText gets the colour and background change;
     * followTopText gets text only. Other values leave both unchanged.
     */
    void updateFollowButton(UserInfo user) {
        switch (user.getCurrentFollowTarget()) {
        case 0:
            followText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_242424));
            followText.setBackgroundResource(R.drawable.personal_button_background);
            followText.setText("关注");
            followTopText.setText("关注");
            break;
        case 1:
            switch (user.getTargetFollowCurrent()) {
            case 0:
                followText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                followText.setBackgroundResource(R.drawable.personal_button_grey_background);
                followText.setText("已关注");
                followTopText.setText("已关注");
                break;
            case 1:
                followText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                followText.setBackgroundResource(R.drawable.personal_button_grey_background);
                followText.setText("相互关注");
                followTopText.setText("相互关注");
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * The listener is the single place where contentHeight, aspectMode, isCollapsed and the top
     * user bar visibility are kept in step with the app bar offset.
     */
    void addAppBarOffsetListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offsets are 0 or negative, so the visible height shrinks as the bar collapses,
                // e.g. 2156 - 500 = 1656.
                int height = videoAreaHeight - Math.abs(verticalOffset);
                videoContainer.getLayoutParams().height = height;
                // A new layout pass is requested only when the height changed.
                if (contentHeight != height) {
                    videoContainer.requestLayout();
                }
                contentHeight = height;
                // Keeps the custom header behavior's idea of the header height equal to the
                // visible video height.
                if (appBarBehavior != null) {
                    ((HeaderBehavior) appBarBehavior).setHeaderHeight(contentHeight);
                }
                // Above the width-scaled height the video is cropped to fill; at or below it, it
                // fits. With expandedHeight 2076, a visible height of 1656 selects fit.
                if (height > expandedHeight) {
                    if (aspectMode != 1) {
                        aspectMode = 1;
                        albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (AssistPlayer.getInstance().getRenderHolder() != null && AssistPlayer.getInstance().getRenderHolder().getRender() != null) {
                            AssistPlayer.getInstance().getRenderHolder().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
                        }
                    }
                } else {
                    if (aspectMode != 0) {
                        aspectMode = 0;
                        albumImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (AssistPlayer.getInstance().getRenderHolder() != null && AssistPlayer.getInstance().getRenderHolder().getRender() != null) {
                            AssistPlayer.getInstance().getRenderHolder().getRender().updateAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
                        }
                    }
                }

                // Space left under the video area; under 50dp the bar switches to the over-video
                // style. For example, 2000 + 156 - 2156 = 0 also shows the top user bar, which
                // returns only at exactly 0.
                int h = screenHeight + toolbarHeight - contentHeight;
                if (h < ScreenUtils.dp2px(getActivity(), 50)) {
                    if (!isCollapsed) {
                        isCollapsed = true;
                        updateBarStyle(isCollapsed);
                    }
                    // The top user bar appears only when the video area covers the whole screen
                    // height exactly; it is hidden again only when the style flips back.
                    if (screenHeight + toolbarHeight - contentHeight == 0) {
                        userTopLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isCollapsed) {
                        isCollapsed = false;
                        updateBarStyle(isCollapsed);
                        userTopLayout.setVisibility(View.GONE);

                    }
                }
            }
        });
    }

     /**
      * state 0 is the first start, 1 is the return after the comment detail closes; other values
      * only reach the last inner else. The data source is replaced by null when the player is
      * playing the same URL (or has none), except for a paused player with state 0, or with state
      * 1 while a page jump is pending.
      */
     void playVideo(int state) {
        playIcon.setVisibility(View.GONE);

        // Each call records a play for the first video and saves the post under "feed_bean" before
        // playback starts.
        presenter.addPlayCount(feedBean.getVideos().get(0).getId() + "");
        Preferences.putObject("feed_bean", feedBean);
        DataSource dataSource = new DataSource(feedBean.getVideos().get(0).getVideourl());
        dataSource.setTitle("");
        DataSource oldSource = AssistPlayer.getInstance().getDataSource();
        // Stays false when the player has no previous source, so an empty player counts as the
        // same source here.
        boolean differentSource = oldSource != null && !oldSource.getData().equals(dataSource.getData());
        if (AssistPlayer.getInstance().isPlaying() && !differentSource) {
            // A paused player with state 1 and no pending page jump is stopped before being given
            // a null source.
            if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
                if (state == 0) {

                } else if (state == 1) {
                    if (profileJumpPending) {

                    } else {
                        AssistPlayer.getInstance().stop();
                        dataSource = null;
                    }
                } else {
                    dataSource = null;
                }
            } else {
                dataSource = null;
            }
        }
        // Only mode 0 (wide or default ratio videos) enables the screen switch value in the
        // receiver group.
        if (AssistPlayer.getInstance().getReceiverGroup() != null) {
            if (videoLayoutMode==0) {
                AssistPlayer.getInstance().getReceiverGroup().getGroupValue().putBoolean("screen_switch_enable", true);
            } else {
                AssistPlayer.getInstance().getReceiverGroup().getGroupValue().putBoolean("screen_switch_enable", false);
            }
        }
            // playerContainer receives the shared player's view each time, whether or not a new
            // source was built.
            AssistPlayer.getInstance().play(playerContainer, dataSource, "play_normal");
        try {
            // The controller's bottom bar can be looked up only after play has put the player's
            // views into the container.
            controllerBottomContainer = playerContainer.findViewById(R.id.cover_player_controller_bottom_container);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On return, the pending jump flag is cleared and the fill ratio is reapplied when the
        // video was last cropped.
        if (state == 1) {
            profileJumpPending = false;
            if (aspectMode == 1 && AssistPlayer.getInstance().getRenderHolder() != null && AssistPlayer.getInstance().getRenderHolder().getRender() != null) {
                AssistPlayer.getInstance().getRenderHolder().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
            }
        }

    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
    }

    @Override
    public void onLoadProgress() {
        super.onLoadProgress();
        // Calls play with a null source into the same container.
        AssistPlayer.getInstance().play(playerContainer, null, "play_normal");
    }

    @Override
    public void showComments(CommentListBean commentList) {
        // When the screen opened for comments, the app bar collapses with animation once comments
        // arrive.
        if (scrollToComment) {
            appBarLayout.setExpanded(false, true);
        }
        super.showComments(commentList);
    }

    @Override
    public void appendComments(CommentListBean commentList) {
        // Any fling still running is halted before more comments are appended.
        this.commentList.stopScroll();
        super.appendComments(commentList);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // After a collection change, an uncollected post in the over-video style gets its white
        // icon back.
        if ("TYPE_COLLECTION".equals(event.type)) {
            if (isCollapsed && feedBean.isCollected() == 0) {
                collectionIcon.setImageResource(R.mipmap.detail_collection_normal_white_icon);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller height goes back to 36dp, the value used by the normal style in
        // updateControllerHeight.
        if (controllerBottomContainer != null) {
            controllerBottomContainer.getLayoutParams().height = ScreenUtils.dp2px(getActivity(), 36);
        }
    }

    public void postCollectionEvent() {
        // Reapplies the fill ratio when the video is currently cropped.
        if (aspectMode == 1 && AssistPlayer.getInstance().getRenderHolder() != null && AssistPlayer.getInstance().getRenderHolder().getRender() != null) {
            AssistPlayer.getInstance().getRenderHolder().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by the base class must exist before initVideoViews can find its
        // children.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initVideoViews(view);
        return view;
    }

    /**
     * The permission library routes results for request code 201 here and for 202 to the methods
     * below; each method only delegates to the base class.
     */
    @PermissionSuccess(requestCode = 201)
    @Override
    public void permissionVideoSuccess() {
        super.permissionVideoSuccess();
    }

    @PermissionFail(requestCode = 201)
    @Override
    public void permissionVideoFailure() {
        super.permissionVideoFailure();
    }

    @PermissionSuccess(requestCode = 202)
    @Override
    public void permissionPicSuccess() {
        super.permissionPicSuccess();
    }

    @PermissionFail(requestCode = 202)
    @Override
    public void permissionPicFailure() {
        super.permissionPicFailure();
    }
}
