/*
 * Hosts the home screen's tabbed feed. It builds the tab strip and view pager from cached init
 * configuration, or from a default tab list when none is cached, and adds a refresh-count badge, a
 * sliding refresh tip, a looping GIF on the category "3" tab and a news bar. The news bar is fed
 * by websocket events: handleEvent parses them with Gson and queues them, showBarrage loads the
 * avatar, updateNewsBar shows the bar, and newsBarHandler hides it after 3 s and pulls the next
 * message through wsMessageHandler. onCreateView must call initViews, setupTabs and
 * applyInitConfig in that order, because each step reads the views, tab list and indexes set by
 * the one before. Video in the current list page is stopped or resumed when the fragment is
 * hidden, shown or resumed, and before some navigation.
 */
package com.elnevan.kupi.ui.home.fragment.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ViewPagerFragmentHomeAdapter;
import com.elnevan.kupi.bean.HomeActivityBean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.bean.TabInfo;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.websocket.WsBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseFragment;
import com.elnevan.kupi.ui.base.BasePresenter;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.ButtonUtils;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.GlideCircleTransform;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ProgressBarUtils;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TabInfoListUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.ActivityEntranceView;
import com.elnevan.kupi.widget.CoolViewPager;
import com.elnevan.kupi.widget.DialogView;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeContract.IHomeView {
    /**
     * Read from preferences in initViews and never reassigned afterwards; TYPE_INIT_CONFIG_SUCCESS
     * takes only the tab list from a fresh copy, so every other setting keeps its first loaded
     * value. May be null when nothing is cached.
     */
    private InitInfo initInfo;
    /**
     * Set when the tip slide-in starts and cleared at the end of the fade; showRefreshTip returns
     * while it is true, so a second tip never starts over a running one.
     */
    private boolean tipShowing = false;
    /**
     * page_show打点
     */
    private boolean feedShowTracked = false;
    /**
     * Guards showDislikeToast so repeated calls are ignored until the fade-out finishes.
     */
    private boolean dislikeToastShowing = false;
    /**
     * Follows onHiddenChanged; onResume only schedules the video reset while this is true.
     */
    private boolean visibleToUser = true;
    /**
     * True when no news bar is on screen and the queue has drained; handleEvent shows a message
     * directly only in that state, otherwise the newsBarHandler chain takes it from the queue.
     */
    private boolean newsBarIdle = true;
    /**
     * False between onPause and onResume, during which handleEvent drops websocket messages
     * instead of queueing them.
     */
    private boolean wsEnabled = true;
    /**
     * Created in onCreateView, recreated in handleEvent if null, and cleared on pause and destroy.
     */
    private WsMessageQueue messageQueue;
    private CoolViewPager viewPager;
    public ViewPagerFragmentHomeAdapter adapter;
    private SlidingTabLayout tabLayout;
    private List<TabInfo> tabInfoList;
    /**
     * Set from the default tab in setupTabs and from onPageSelected; compared with
     * zeroCategoryTabIndex to decide whether the refresh-count timer runs.
     */
    private int currentTabIndex;
    /**
     * Index of the first tab whose category is "0", or -1 when there is none; badge and timer code
     * does nothing while it is -1.
     */
    private int zeroCategoryTabIndex = -1;
    // 新闻 (tab container)
    private LinearLayout newsTabContainer;
    private RelativeLayout tip99Layout;
    // 搜索icon
    private ImageView searchIcon, signInIcon;
    private View loadingLayout;
    private ProgressBar loadingProgress;
    // 推荐tab计数
    private TextView refreshCountText, refreshCountText2;
    private ImageView refreshIcon, dislikeToastIcon, newsUserIcon;
    private RelativeLayout newsBarLayout, refreshButtonLayout;
    private TextView newsNicknameText;
    private TextView newsContentText;
    private WsBean currentWsBean;
    private ObjectAnimator tipSlideInAnimator, tipBounceAnimator, tipFadeAnimator;
    private ActivityEntranceView entranceView;
    // TAB个数较少的情况兼容
    private boolean refreshCountShown;
    /**
     * Chooses how the count is shown: true uses the plain count text, false uses the tab strip's
     * MsgView badge.
     */
    private boolean tabSpaceEqual;
    /**
     * Lists with at most this many tabs get equal widths; at 0 that holds only for an empty list.
     */
    private int tabSpaceThreshold = 0;
    private TextView refreshTipText;
    /**
     * 应援文案
     */
    private TextView emotionTitleView;
    /**
     * 应援图
     */
    private GifImageView emotionImageView;
    /**
     * The GIF behind emotionImageView; recycled after the tenth play, after which fadeOutEmotion's
     * end listener stops replaying.
     */
    private GifDrawable emotionDrawable;
    /**
     * Incremented after each fade-out; the cycle stops when it reaches 10.
     */
    private int emotionPlayCount;
    /**
     * Created once in fadeOutEmotion and retargeted on each run.
     */
    private ObjectAnimator emotionAlphaAnimator;
    /**
     * Package-private so the separate listener and callback classes in this package can dismiss
     * and replace them.
     */
    DialogView signinDialog, confirmDialog;

    /**
     * playEmotion sets the loop count to 1, so this fires after a single pass; holding the last
     * frame 2 s before fading leads, through fadeOutEmotion, to the next play.
     */
    AnimationListener emotionAnimationListener = new AnimationListener() {
        @Override
        public void onAnimationCompleted(int loopNumber) {
            // 延时2秒后淡出
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeOutEmotion();
                }
            }, 2000);
        }
    };
    // 定时显示推荐tab的刷新计数
    Handler refreshCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs when the what = 1 message posted by the refresh timer arrives. When the
            // configured count is "0" both texts are hidden again; when initInfo is null they are
            // shown with whatever text they already hold.
            if (tabSpaceEqual) {
                refreshCountText.setVisibility(View.VISIBLE);
            } else {
                showRefreshCountBadge();
            }
            refreshCountText2.setVisibility(View.VISIBLE);
            if (initInfo != null) {
                if (!"0".equals(initInfo.getRefreshDisplayCount())) {
                    refreshCountText.setText(initInfo.getRefreshDisplayCount());
                    refreshCountText2.setText(initInfo.getRefreshDisplayCount());
                } else {
                    refreshCountText.setVisibility(View.GONE);
                    refreshCountText2.setVisibility(View.GONE);

                }
            }
        }
    };
    /**
     * Handles the what = 3 message posted 300 ms after the bar hides, showing the next queued
     * message unless horseRaceLampShow is "0".
     */
    Handler wsMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (initInfo != null && "0".equals(initInfo.getHorseRaceLampShow())) {
                return;
            }
            if (messageQueue.size() > 0) {
                WsBean wsBean = messageQueue.poll();
                showBarrage(wsBean);
            }
        }
    };
    /**
     * 广播条幕消失
     */
    Handler newsBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                newsBarLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.home_news_bar_slide_out));
                newsBarLayout.setVisibility(View.GONE);
                // A non-empty queue schedules the next message 300 ms later so the slide-out can
                // play first; an empty one marks the bar idle so the next websocket message is
                // shown at once.
                if (messageQueue.size() > 0) {
                    wsMessageHandler.sendEmptyMessageDelayed(3, 300);
                } else if (messageQueue.size() == 0) {
                    newsBarIdle = true;
                }
            }
        }
    };

    private void initViews(View view) {
        // Status bar height setting
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar placeholder is sized to the system status bar only on Lollipop and
            // later; older versions keep the layout's height.
            view.findViewById(R.id.status_bar).getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) this
                    .getActivity());
        }
        loadingProgress = (ProgressBar) view.findViewById(R.id.id_loading);
        loadingLayout = view.findViewById(R.id.layout_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, loadingProgress);

        refreshTipText = (TextView) view.findViewById(R.id.tv_refresh);
        viewPager = (CoolViewPager) view.findViewById(R.id.id_home_vp);
        refreshIcon = (ImageView) view.findViewById(R.id.iv_refresh);

        newsBarLayout = (RelativeLayout) view.findViewById(R.id.rl_news_bar);
        newsUserIcon = (ImageView) view.findViewById(R.id.iv_news_user_icon);
        newsNicknameText = (TextView) view.findViewById(R.id.tv_nickname);
        newsContentText = (TextView) view.findViewById(R.id.tv_new_content);
        dislikeToastIcon = (ImageView) view.findViewById(R.id.iv_dislike_toast);
        refreshCountText = (TextView) view.findViewById(R.id.tv_home_refresh_count_tip);
        refreshCountText2 = (TextView) view.findViewById(R.id.tv_home_refresh_count_tip2);
        newsTabContainer = (LinearLayout) view.findViewById(R.id.lyNews);
        tip99Layout = (RelativeLayout) view.findViewById(R.id.rl_tip_99);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);
        signInIcon = (ImageView) view.findViewById(R.id.iv_sign_in);
        refreshButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_refresh);
        entranceView = (ActivityEntranceView) view.findViewById(R.id.entrance);
        // Loaded here because setupTabs and applyInitConfig, called right after, read it.
        initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tl_tab_layout);
        // This view gets its click listener here, while the other clickable views are wired in
        // bindListeners.
        view.findViewById(R.id.iv_bean).setOnClickListener(this);
    }

    /**
     * 显示广播
     */
    private void showBarrage(final WsBean wsBean) {
        // Marked busy right away so handleEvent keeps queueing while the avatar loads.
        newsBarIdle = false;
        if (wsBean != null) {
            // 埋点(曝光)
            UmEventUtils.onEvent(getActivity(), "barrage", "action", "show");
            // Each tracked action is reported to both UmEventUtils and AppTrackUpload with the
            // same labels.
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "barrage", "action",
                    String.valueOf(System.currentTimeMillis()), "show", "exp", "");

            // Glide rejects requests for a destroyed activity, so the bar is not shown at all in
            // that case.
            if (ActivityUtils.isActivityDestroyed(getActivity())) {
                return;
            }
            Glide.with(getActivity()).setDefaultRequestOptions(new RequestOptions().centerCrop().transform
                    (new GlideCircleTransform()).error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                    .load(wsBean.getAvatar()).listener(new RequestListener<Drawable>() {
                // Both outcomes call updateNewsBar, so the bar appears with either the avatar or
                // the error placeholder; returning false lets Glide set the drawable on the target
                // itself.
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                            Target<Drawable> target, boolean isFirstResource) {
                    updateNewsBar(wsBean);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    updateNewsBar(wsBean);
                    return false;
                }
            })
                    .into(newsUserIcon);
        }
    }

    /**
     * 根据配置调整广播条幕位置
     */
    private void layoutNewsBar(String horseRaceLampPosition) {
        // Position "1" anchors the bar to the right with a 12.5 dp right margin; any other value,
        // null included, anchors it left with a 12.5 dp left margin. The bottom margin is 50 dp
        // either way.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule("1".equals(horseRaceLampPosition) ? RelativeLayout.ALIGN_PARENT_RIGHT
                : RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if ("1".equals(horseRaceLampPosition)) {
            layoutParams.rightMargin = ScreenUtils.dp2px(getActivity(), 12.5f);
        } else {
            layoutParams.leftMargin = ScreenUtils.dp2px(getActivity(), 12.5f);
        }
        layoutParams.bottomMargin = ScreenUtils.dp2px(getActivity(), 50f);
        newsBarLayout.setLayoutParams(layoutParams);
    }

    /**
     * 更新广播条幕
     */
    private void updateNewsBar(WsBean wsBean) {
        // Kept so clicks on the bar or its avatar act on the message currently shown.
        currentWsBean = wsBean;
        // Nicknames longer than 6 characters are cut to their first 6 plus "...", so an
        // 8-character name shows 6 characters and the ellipsis; null passes through unchanged.
        newsNicknameText.setText((wsBean.getNickname() != null && wsBean.getNickname().length() > 6) ? wsBean
                .getNickname().substring(0, 6) + "..." : wsBean.getNickname());
        newsContentText.setText(wsBean.getMsg());

        if (getActivity() != null) {
            newsBarLayout.setVisibility(View.VISIBLE);
            newsBarLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.home_news_bar_slide_in));
            // Schedules the hide with what = 2 after 3000 ms.
            newsBarHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    public void updateEntranceState(boolean restoreEntrance) {
        if (restoreEntrance) {
            entranceView.restore();
        } else {
            entranceView.save();
        }
    }

    private void initMessageQueue() {
        messageQueue = new WsMessageQueue();
    }

    private void setupTabs() {
        // Configured tabs are used only when the list is present and non-empty; otherwise the
        // default list is used.
        tabInfoList = initInfo != null && initInfo.getTabInfo() != null && initInfo.getTabInfo().size
                () > 0 ? initInfo.getTabInfo() : TabInfoListUtils.getDefaultTabInfoList();
        // tab数较少时tab等分宽度
        tabSpaceEqual = tabInfoList.size() <= tabSpaceThreshold;
        // With a threshold of 0, only an empty list would get equal spacing.
        tabLayout.setTabSpaceEqual(tabSpaceEqual);
        adapter = new ViewPagerFragmentHomeAdapter(getChildFragmentManager(), tabInfoList);
        viewPager.setAdapter(adapter);
        viewPager.setScrollAnimation(false);
        tabLayout.setViewPager(viewPager);
        // 最多预加载5页
        int offsetCount = tabInfoList.size() <= 5 ? tabInfoList.size() : 5;
        viewPager.setOffscreenPageLimit(offsetCount);
        // Setting the weight sum to the tab count lets applyTipLayout size the tip layout in
        // tab-width units.
        newsTabContainer.setWeightSum(tabInfoList.size());
        // 需要调整“推荐”的tip位置
        applyTipLayout();
        setupEmotionView();
        // Integer.parseInt throws NumberFormatException if the configured default index is not
        // numeric.
        if (initInfo != null && !TextUtils.isEmpty(initInfo.getDefaultTagIndex())) {
            // 默认tab
            int defaultTagIndex = Integer.parseInt(initInfo.getDefaultTagIndex());
            // The starting tab's title is drawn in fake bold.
            tabLayout.getTitleView(defaultTagIndex).getPaint().setFakeBoldText(true);
            tabLayout.setCurrentTab(defaultTagIndex);
            currentTabIndex = defaultTagIndex;
        } else {
            tabLayout.getTitleView(0).getPaint().setFakeBoldText(true);
            tabLayout.setCurrentTab(0);
            currentTabIndex = 0;
        }
    }

    /**
     * 调整“推荐” tip位置
     */
    private void applyTipLayout() {
        // Reset first so a tab list with no category "0" tab leaves -1 and not a stale index.
        zeroCategoryTabIndex = -1;
        for (int i = 0; i < tabInfoList.size(); i++) {
            // Only the first category "0" tab counts, because the loop returns after it.
            if ("0".equals(tabInfoList.get(i).getCategory())) {
                zeroCategoryTabIndex = i;
                // 调整位置
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, RelativeLayout
                        .LayoutParams.MATCH_PARENT, i + 1.1f);
                // The weight is i + 1.1 out of a sum equal to the tab count, so for tab 1 of 5 the
                // tip layout takes 2.1/5 of the width and ends just past that tab's slot.
                tip99Layout.setLayoutParams(layoutParams);
                return;
            }
        }
    }

    /**
     * Finds the category "3" tab, puts a GIF view over its title and starts the title/GIF cycle.
     */
    private void setupEmotionView() {
        // 动画显示
        if (tabInfoList == null) {
            return;
        }
        // The loop does not stop at the first match; every category "3" tab gets a GIF view, but
        // the emotion fields end up pointing at the last one.
        for (int i = 0; i < tabInfoList.size(); i++) {
            if ("3".equals(tabInfoList.get(i).getCategory())) {
                emotionTitleView = tabLayout.getTitleView(i);
                RelativeLayout parent = (RelativeLayout) tabLayout.getTitleView(i).getParent();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(getContext(), 40f));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                emotionImageView = new GifImageView(getContext());
                emotionImageView.setLayoutParams(layoutParams);
                emotionImageView.setImageResource(R.mipmap.home_emotion);
                emotionDrawable = (GifDrawable) emotionImageView.getDrawable();
                // The GIF is added to the title's parent and centred in it with a height of 40 dp,
                // so it covers the title's spot.
                parent.addView(emotionImageView, layoutParams);
                // 应援
                playEmotion();
            }
        }
    }

    /**
     * One cycle: the title shows for 2 s, the GIF plays once, holds 2 s and fades over 300 ms,
     * then fadeOutEmotion counts the pass and calls this again.
     */
    private void playEmotion() {
        if (getActivity() == null) {
            return;
        }
        if (emotionImageView != null && emotionTitleView != null) {
            // 先显示文字，隐藏应援图
            emotionImageView.setVisibility(View.INVISIBLE);
            emotionTitleView.setVisibility(View.VISIBLE);
        }

        // Stopped and rewound so every cycle starts from the first frame.
        if (emotionDrawable != null) {
            emotionDrawable.stop();
            emotionDrawable.seekTo(0);
        }

        // Waits 2 s with the title visible before switching to the GIF.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception during the switch is only printed, so one failed cycle does not
                // crash the screen.
                try {
                    if (getActivity() != null && emotionImageView != null && emotionTitleView != null) {
                        // 切换图片
                        emotionImageView.setVisibility(View.VISIBLE);
                        emotionTitleView.setVisibility(View.INVISIBLE);
                        emotionImageView.setAlpha(1f);
                    }
                    // The listener is removed before it is added so replays never attach it twice,
                    // which would double the fade-out and the play count.
                    if (emotionDrawable != null) {
                        emotionDrawable.reset();
                        emotionDrawable.setLoopCount(1);
                        emotionDrawable.removeAnimationListener(emotionAnimationListener);
                        emotionDrawable.addAnimationListener(emotionAnimationListener);
                        emotionDrawable.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    /**
     * Fades the GIF out and, from the fade's end listener, either starts the next cycle or ends
     * the sequence.
     */
    private void fadeOutEmotion() {
        if (getActivity() == null || emotionImageView == null) {
            return;
        }
        // Built once; its end listener and 300 ms duration are reused for every fade.
        if (emotionAlphaAnimator == null) {
            emotionAlphaAnimator = ObjectAnimator.ofFloat(emotionImageView, "alpha", 1, 0);
            emotionAlphaAnimator.setDuration(300);
            emotionAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (getActivity() == null || emotionDrawable == null) {
                        return;
                    }
                    emotionPlayCount++;
                    // The count reaches 10 after the tenth fade; then the title stays visible, the
                    // GIF is hidden and its drawable is recycled.
                    if (emotionPlayCount < 10) {
                        playEmotion();
                    } else {
                        if (emotionTitleView != null && emotionImageView != null) {
                            emotionImageView.setVisibility(View.GONE);
                            emotionTitleView.setVisibility(View.VISIBLE);
                            if (emotionDrawable != null && !emotionDrawable.isRecycled()) {
                                // 10个循环结束
                                emotionDrawable.recycle();
                            }
                        }
                    }
                }
            });
        }
        // Retargeted each time because setupEmotionView may have replaced emotionImageView after
        // the tabs were rebuilt.
        emotionAlphaAnimator.setTarget(emotionImageView);
        emotionAlphaAnimator.start();
    }

    private void bindListeners() {
        refreshIcon.setOnClickListener(this);
        newsBarLayout.setOnClickListener(this);
        newsUserIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        signInIcon.setOnClickListener(this);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {
                // Tapping the selected tab again logs "<tabName>_title" and then scrolls the
                // current list to the top and refreshes it.
                if (tabInfoList != null && position < tabInfoList.size()) {
                    // 埋点（TAB标题刷新次数）
                    UmEventUtils.onEvent(getActivity(), "refresh", "gesture", tabInfoList.get(position)
                            .getTabName() + "_title");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "refresh", "gesture",
                            String.valueOf(System.currentTimeMillis()), tabInfoList.get(position)
                                    .getTabName() + "_title", "clk", "");
                }
                refreshCurrentList();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scales titles during a swipe: at offset 0.4 the current title is at 1 + 0.6 ×
                // 0.25 = 1.15 and the one to its right at 1 + 0.4 × 0.25 = 1.1, so the larger
                // title follows the drag.
                TextView current = tabLayout.getTitleView(position);
                TextView right = null;
                if (position + 1 < tabLayout.getTabCount()) {
                    right = tabLayout.getTitleView(position + 1);
                }

                // The last tab has no right neighbour, which leaves right null.
                if (current != null) {
                    // 字体从1.25 -> 1
                    current.setScaleX(1 + (1 - positionOffset) * 0.25f);
                    current.setScaleY(1 + (1 - positionOffset) * 0.25f);
                }
                if (right != null) {
                    // 字体从1 -> 1.25
                    right.setScaleX(1 + positionOffset * 0.25f);
                    right.setScaleY(1 + positionOffset * 0.25f);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // 恢复上一个tab标题的scale
                TextView currentTitle = tabLayout.getTitleView(currentTabIndex);
                if (currentTitle != null) {
                    currentTitle.setScaleX(1);
                    currentTitle.setScaleY(1);
                }
                currentTabIndex = position;
                // 此处应失效上次的刷新设置
                if (position == zeroCategoryTabIndex) {
                    // On the category "0" tab the count reappears after the configured number of
                    // seconds × 1000, for example "30" gives 30000 ms; leaving that tab cancels
                    // the pending what = 1 message.
                    if (initInfo != null && !TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) && !"0".equals
                            (initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
                        refreshCountHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo
                                .getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
                    }
                } else {
                    refreshCountHandler.removeMessages(1);
                }
                // The position is checked against the list because the tab strip and the list may
                // differ in size while the tabs are being rebuilt.
                if (tabInfoList != null && position < tabInfoList.size()) {
                    String tabName = tabInfoList.get(position)
                            .getTabName() + "_list";
                    // 埋点
                    UmEventUtils.onEvent(getActivity(), "feed_show", "page", tabName);
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "feed_show", "page",
                            String.valueOf(System.currentTimeMillis()), tabName, "exp", "");
                }
            }
        });
    }


    /**
     * Waits 500 ms before asking the current list page to resume playback; the current page is
     * assumed to be a HomeListFragment.
     */
    private void scheduleResetVideoState() {
        // 重置视频控件
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getCurrentFragment() != null) {
                    HomeListFragment currentFragment = (HomeListFragment) adapter.getCurrentFragment();
                    if (currentFragment != null) {
                        currentFragment.resumePlayback();
                    }
                }
            }
        }, 500);
    }

    /**
     * Used by createPresenter; onResume and setUserVisibleHint cast presenter back to
     * HomePresenter.
     */
    @NonNull
    protected HomePresenter newPresenter() {
        return new HomePresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // The order of calls below matters: setupTabs needs the views and initInfo from initViews,
        // and applyInitConfig needs tabSpaceEqual and zeroCategoryTabIndex from setupTabs.
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);

        initViews(view);
        setupTabs();
        applyInitConfig();
        initMessageQueue();
        bindListeners();
        return view;
    }

    /**
     * 刷新计数器
     */
    public void resetRefreshCountTimer() {
        // Acts only while the category "0" tab is selected: it hides the count texts and badge,
        // cancels the pending message and starts the interval again, so each refresh result
        // restarts the countdown.
        if (currentTabIndex == zeroCategoryTabIndex) {
            refreshCountText.setVisibility(View.GONE);
            refreshCountText2.setVisibility(View.GONE);
            if (!tabSpaceEqual) {
                hideRefreshCountBadge();
            }
            refreshCountHandler.removeMessages(1);
            if (currentTabIndex == zeroCategoryTabIndex) {
                if (initInfo != null && !TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) && !"0".equals
                        (initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
                    refreshCountHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo
                            .getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
                }
            }
        }
    }

    /**
     * 不喜欢气泡tip
     */
    public void showDislikeToast() {
        // Fades the dislike icon in over 600 ms, holds it 700 ms and fades it out over 600 ms.
        if (dislikeToastShowing) {
            return;
        }
        dislikeToastShowing = true;
        dislikeToastIcon.setVisibility(View.VISIBLE);
        dislikeToastIcon.setAlpha(0f);
        // Both fades use an accelerate interpolator and chain through end listeners, so the flag
        // is cleared only after the second fade ends.
        dislikeToastIcon.animate().alpha(1f).setDuration(600).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDestroyed(getActivity())) {
                            return;
                        }
                        dislikeToastIcon.animate().alpha(0f).setDuration(600).setInterpolator(new
                                AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                                    return;
                                }
                                dislikeToastShowing = false;
                                dislikeToastIcon.setVisibility(View.GONE);
                            }
                        }).start();
                    }
                }, 700);
            }
        }).start();
    }

    /**
     * 显示刷新tip
     */
    public void showRefreshTip(int count, String homeListType) {
        // The count timer is reset before any check, so this happens even when no tip is shown.
        resetRefreshCountTimer();
        if (adapter.getCurrentFragment() != null) {
            HomeListFragment currentFragment = (HomeListFragment) adapter.getCurrentFragment();
            // A result is shown only when it comes from the page currently on screen, matched by
            // homeListType.
            if (currentFragment == null || homeListType == null || !homeListType.equals(currentFragment.homeListType)) {
                return;
            }
            if (tipShowing) {
                return;
            }
            // A count of 0 shows the no-new-items text; any other count is formatted into the
            // hint, for example "5".
            if (count == 0) {
                refreshTipText.setText(StringUtils.getString(R.string.refresh_feed_no_hint));
            } else {
                refreshTipText.setText(StringUtils.getFormattedString(R.string.refresh_feed_hint, count + ""));
            }
            playRefreshTipAnimation();
        }
    }

    /**
     * 显示首页活动入口
     */
    @Override
    public void showHomeActivity(HomeActivityBean fileBean) {
        // The entrance is shown only when the flag is "1" and both icon and URL are non-empty; a
        // null bean hides it.
        if (fileBean == null || !"1".equals(fileBean.getHomeActivityEntrance()) || TextUtils.isEmpty(fileBean.getHomeActivityIcon())
                || TextUtils.isEmpty(fileBean.getHomeActivityUrl())) {
            entranceView.setVisibility(View.GONE);
        } else {
            entranceView.setVisibility(View.VISIBLE);
            entranceView.setData(fileBean.getHomeActivityIcon(), fileBean.getHomeActivityUrl());
        }
    }

    /**
     * 隐藏加载界面
     */
    public void hideLoading() {
        // Also called by the sign-in callback when a request completes.
        loadingLayout.setVisibility(View.GONE);

    }

    /**
     * Returns null when the current page is not a HomeListFragment or is absent; onClick treats
     * null as busy.
     */
    public RefreshState getRefreshState() {
        if (adapter.getCurrentFragment() instanceof HomeListFragment) {
            return ((HomeListFragment) adapter.getCurrentFragment()).getRefreshState();
        } else {
            return null;
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    /**
     * Applies the cached config to the count texts, the timer, the refresh button and the news bar
     * position; when initInfo is null only the bar is laid out, using position "0" (left).
     */
    void applyInitConfig() {
        String defaultInitRefreshDisplayCount = "0";
        String defaultHorseRaceLampPosition = "0";
        String newshorseRaceLampPosition = defaultHorseRaceLampPosition;
        String newsRefreshDisplayCount = defaultInitRefreshDisplayCount;
        if (initInfo != null) {
            newsRefreshDisplayCount = initInfo.getRefreshDisplayCount();
            // The count shows at start only when the "is_show_refresh_count" preference is true
            // and the count is not "0".
            if (Preferences.getBoolean("is_show_refresh_count", false) && !"0".equals(newsRefreshDisplayCount)) {
                if (tabSpaceEqual) {
                    refreshCountText.setVisibility(View.VISIBLE);
                } else {
                    showRefreshCountBadge();
                }
                refreshCountText2.setVisibility(View.VISIBLE);
                refreshCountText.setText(newsRefreshDisplayCount);
                refreshCountText2.setText(newsRefreshDisplayCount);
            } else {
                refreshCountText.setVisibility(View.GONE);
                refreshCountText2.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) && !"0".equals
                    (initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
                // The timer is armed here without checking which tab is selected.
                refreshCountHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo
                        .getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
            }
            // Only "0" hides the refresh button; any other value, null included, shows it.
            if ("0".equals(initInfo.getRefreshButtonShow())) {
                refreshButtonLayout.setVisibility(View.GONE);
            } else {
                refreshButtonLayout.setVisibility(View.VISIBLE);
            }
            newshorseRaceLampPosition = initInfo.getHorseRaceLampPosition();
        }

        // Runs in every case, so the bar always gets layout params before its first appearance.
        layoutNewsBar(newshorseRaceLampPosition);
    }

    /**
     * Draws the count in the tab strip's MsgView on the category "0" tab.
     */
    void showRefreshCountBadge() {
        if (zeroCategoryTabIndex == -1) {
            return;
        }
        // Nothing is drawn for a count of "0" or an empty count.
        if (initInfo != null && !"0".equals(initInfo.getRefreshDisplayCount()) && !TextUtils.isEmpty(initInfo
                .getRefreshDisplayCount())) {
            MsgView msgView = tabLayout.getMsgView(zeroCategoryTabIndex);

            TextView tabTitleView = tabLayout.getTitleView(zeroCategoryTabIndex);

            if (msgView != null) {
                msgView.setPadding(ScreenUtils.dp2px(getContext(), 5f), 0, ScreenUtils.dp2px(getContext(), 5f), 0);
                msgView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_F25168));
                msgView.setStrokeWidth(0);
                msgView.setVisibility(View.VISIBLE);
                msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(getContext(), 10f));
                msgView.setText(initInfo.getRefreshDisplayCount());

                // 调整位置，需要测量
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                        .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (tabTitleView != null) {
                    float tabTitleWidth = tabTitleView.getPaint().measureText(tabTitleView.getText().toString());
                    float msgViewWidth = msgView.getPaint().measureText(msgView.getText().toString());
                    // The left margin is 15 dp + title text width − badge text width, so the
                    // badge's right end sits under the title's end; at density 3, a 60 px title
                    // and a 12 px badge give 45 + 60 − 12 = 93 px. The top margin is 7 dp.
                    layoutParams.setMargins(ScreenUtils.dp2px(getContext(), 15f) + (int) tabTitleWidth - (int) msgViewWidth,
                            ScreenUtils.dp2px(getContext(), 7f), 0, 0);
                } else {
                    // Without a title view a fixed 25 dp left margin is used.
                    layoutParams.setMargins(ScreenUtils.dp2px(getContext(), 25f), ScreenUtils.dp2px(getContext(), 7f), 0, 0);
                }
                msgView.setLayoutParams(layoutParams);
                refreshCountShown = true;
            }
        }
    }

    void hideRefreshCountBadge() {
        if (zeroCategoryTabIndex == -1) {
            return;
        }
        // Returns early when a "0" count means showRefreshCountBadge never drew the badge.
        if (initInfo == null || "0".equals(initInfo.getRefreshDisplayCount())) {
            return;
        }

        MsgView msgView = tabLayout.getMsgView(zeroCategoryTabIndex);
        if (msgView != null) {
            msgView.setVisibility(View.GONE);
            refreshCountShown = false;
        }
    }

    /**
     * 隐藏刷新动画
     */
    public void clearRefreshAnimation() {
        // Lets callers outside the fragment stop the spinning icon.
        stopRefreshIconAnimation();
    }

    /**
     * Dispatches event-bus events by their type string; unknown types are ignored.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        if (event.type.equals("TYPE_WEBSOCKET")) {
            // Websocket payloads arrive as JSON strings; empty ones are skipped.
            String message = (String) event.data;
            if (TextUtils.isEmpty(message)) {
                return;
            }
            try {
                Gson gson = new Gson();
                // Only JsonSyntaxException is caught, so malformed JSON is printed and dropped.
                WsBean wsBean = gson.fromJson(message, WsBean.class);
                if (wsBean == null) {
                    return;
                }

                // Messages of type 20 or 30 never reach the queue.
                if (wsBean.getType() == 20 || wsBean.getType() == 30) {
                    // 类型20、30的消息不显示
                    return;
                }

                // 是否显示跑马灯
                if (initInfo != null && "0".equals(initInfo.getHorseRaceLampShow())) {
                    // 不显示
                    return;
                }

                // Messages are dropped while paused, not queued.
                if (!wsEnabled) {
                    return;
                }
                if (messageQueue == null) {
                    messageQueue = new WsMessageQueue();
                }
                messageQueue.add(wsBean);
                // Shown at once only when the bar is idle and this is the only queued message;
                // otherwise it waits for newsBarHandler to drain the queue.
                if (newsBarIdle && messageQueue.size() == 1) {
                    showBarrage(messageQueue.poll());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else if (event.type.equals("TYPE_PUSH_OPEN_FEED_DETAIL")) {
            // Stops the current video unless the host HomeNewActivity reports a pending
            // fullscreen.
            if (getActivity() == null || !(getActivity() instanceof HomeNewActivity)) {
                return;
            }
            if (((HomeNewActivity) getActivity()).isFullscreenPending()) {
                return;
            }
            releaseCurrentPlayer();
        } else if (event.type.equals("TYPE_INIT_CONFIG_SUCCESS")) {
            // Compares the freshly cached tab list with the one in use and rebuilds the pager only
            // when they differ.
            final InitInfo latestInitInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
            if (ActivityUtils.isActivityDestroyed(getActivity()) || latestInitInfo == null || tabInfoList == null) {
                return;
            }
            // TAB是否有更新
            if (TabInfoListUtils.isTabInfoChanged(tabInfoList, latestInitInfo.getTabInfo())) {
                // 全局刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDestroyed(getActivity())) {
                            return;
                        }
                        // Runs 300 ms later and repeats the setupTabs steps, except for choosing
                        // the default tab and the title bolding.
                        tabInfoList = latestInitInfo.getTabInfo();
                        tabSpaceEqual = tabInfoList.size() <= tabSpaceThreshold;
                        tabLayout.setTabSpaceEqual(tabSpaceEqual);
                        // TAB内容有必要重建，否则不生效
                        adapter = new ViewPagerFragmentHomeAdapter(getChildFragmentManager(), tabInfoList);
                        // A new adapter is needed because replacing the list alone would not
                        // rebuild the child pages.
                        viewPager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        tabLayout.notifyDataSetChanged();
                        // 预加载页数
                        int offsetCount = tabInfoList.size() <= 5 ? tabInfoList.size() : 5;
                        // Here the limit is one less than in setupTabs: 8 tabs give 4 and 3 tabs
                        // give 2.
                        viewPager.setOffscreenPageLimit(offsetCount - 1);
                        newsTabContainer.setWeightSum(tabInfoList.size());
                        // "推荐"位置
                        applyTipLayout();
                        setupEmotionView();
                    }
                }, 300);

            }
        } else if (event.type.equals("TYPE_REFRESH_BUTTON")) {
            // 刷新动画
            HomeListFragment currentFragment = (HomeListFragment) adapter.getCurrentFragment();
            // Starts the spin and a refresh without the idle check that the refresh icon's click
            // performs.
            if (currentFragment != null) {
                startRefreshRotation();
                currentFragment.refreshByClick();
            }
        } else if ("TYPE_HOME_REFRESH_END".equals(event.type)) {
            // A finished refresh stops the spinning icon.
            stopRefreshIconAnimation();
        }
    }

    /**
     * 停止刷新图标动画
     */
    public void stopRefreshIconAnimation() {
        // Clearing the view animation ends the infinite rotation started in startRefreshRotation.
        refreshIcon.clearAnimation();
    }

    /**
     * 开始顶部旋转
     */
    public void startRefreshRotation() {
        // Turns 0 to 359 degrees around the centre in 400 ms, with a linear interpolator for
        // constant speed, and repeats until cleared.
        RotateAnimation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(400);
        refreshIcon.setAnimation(animation);
        refreshIcon.startAnimation(animation);
    }

    /**
     * Called when a tab is reselected; delegates scrolling and refreshing to the current list
     * page.
     */
    public void refreshCurrentList() {
        if (adapter.getCurrentFragment() != null) {
            HomeListFragment currentFragment = (HomeListFragment) adapter.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.scrollToTopAndRefresh();
            }
        }
    }

    public void playRefreshTipAnimation() {
        // The three animators are built on first use and chained: slide down by height + 5 dp over
        // 600 ms, nudge back 1 dp in 10 ms, wait 500 ms, fade over 300 ms. The distances use the
        // height at that first call; at density 3 a 60 px tip slides to 75 px, then settles at 72
        // px.
        if (tipSlideInAnimator == null) {
            tipSlideInAnimator = ObjectAnimator.ofFloat(refreshTipText, "translationY", 0f,
                    refreshTipText.getHeight() + ScreenUtils.dp2px(getActivity(), 5f));
            tipSlideInAnimator.setDuration(600);
            tipSlideInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    tipBounceAnimator.start();
                }
            });
        }

        // The 10 ms step only shifts the end position by 1 dp before the pause.
        if (tipBounceAnimator == null) {
            tipBounceAnimator = ObjectAnimator.ofFloat(refreshTipText, "translationY", refreshTipText.getHeight()
                            + ScreenUtils.dp2px(getActivity(), 5f),
                    refreshTipText.getHeight() + ScreenUtils.dp2px(getActivity(), 4f));
            tipBounceAnimator.setDuration(10);
            tipBounceAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipFadeAnimator.start();
                        }
                    }, 500);
                }
            });
        }

        // The fade's end hides the tip and clears tipShowing, ending the sequence.
        if (tipFadeAnimator == null) {
            tipFadeAnimator = ObjectAnimator.ofFloat(refreshTipText, "alpha", 1, 0);
            tipFadeAnimator.setDuration(300);
            tipFadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    tipShowing = false;
                    refreshTipText.setVisibility(View.GONE);
                }
            });
        }
        // Made visible with alpha reset to 1 because the previous run left it hidden and at alpha
        // 0.
        refreshTipText.setVisibility(View.VISIBLE);
        refreshTipText.setAlpha(1);
        tipSlideInAnimator.start();
        tipShowing = true;
    }

    /**
     * Stops video in the current list page; used before navigation, on hide and on push-open
     * events.
     */
    void releaseCurrentPlayer() {
        if (adapter != null && adapter.getCurrentFragment() != null) {
            HomeListFragment currentFragment = (HomeListFragment) adapter.getCurrentFragment();
            if (currentFragment != null) {
                // 释放视频资源
                currentFragment.stopPlayback();
            }
        }
    }

    @Override
    public void onClick(View v) {
        UserInfo userInfo;
        switch (v.getId()) {
            case R.id.iv_refresh:
                {
                if (adapter.getCurrentFragment() != null) {
                    final HomeListFragment currentFragment = (HomeListFragment) adapter.getCurrentFragment();
                    // A click refreshes only when the current list is idle (RefreshState.None); a
                    // null state or an active refresh ignores it.
                    if (getRefreshState() == null || getRefreshState() != RefreshState.None || currentFragment == null) {
                        return;
                    }
                    startRefreshRotation();
                    currentFragment.refreshByClick();
                    // After the refresh starts, TYPE_REFRESH_TAB is posted to the event bus.
                    BaseEvent baseEvent = EventFactory.createEvent();
                    baseEvent.type = "TYPE_REFRESH_TAB";
                    EventBusUtils.post(baseEvent);
                }
            }
                break;

            case R.id.rl_news_bar:
                // Stops the current video before leaving for the message's target.
                if (adapter.getCurrentFragment() != null) {
                    HomeListFragment currentFragment = (HomeListFragment) adapter.getCurrentFragment();
                    if (currentFragment != null) {
                        // 释放视频资源
                        currentFragment.stopPlayback();
                    }
                }
                // 埋点：Android点击广播条的次数
                UmEventUtils.onEvent(getActivity(), "barrage", "action", "click");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "barrage", "action",
                        String.valueOf(System.currentTimeMillis()), "click", "clk", "");
                if (currentWsBean != null) {
                    // Type 31 opens the sender's personal centre; other types open the feed detail
                    // by feedId.
                    if (currentWsBean.getType() == 31) {
                        // A userId of "0" or empty shows the not-logged-in toast instead of
                        // opening a profile.
                        if (currentWsBean != null && !"0".equals(currentWsBean.getUserId()) && !TextUtils.isEmpty(currentWsBean.getUserId())) {
                            userInfo = new UserInfo();
                            userInfo.setAvatar(currentWsBean.getAvatar());
                            userInfo.setId(currentWsBean.getUserId() + "");
                            userInfo.setNickname(currentWsBean.getNickname());
                            PageJumpIn.jumpToPersonalCenter(getActivity(), userInfo);
                        } else {
                            ToastUtils.showToast("该用户未登录");
                        }
                    } else {
                        // Opening the detail from the bar is logged as "barrage_click".
                        PageJumpIn.jumpToFeedDetail(getActivity(), currentWsBean.getFeedId());
                        UmEventUtils.onEvent(getActivity(), "detail_enter", "enter", "barrage_click");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "detail_enter", "enter",
                                String.valueOf(System.currentTimeMillis()), "barrage_click", "exp", "");
                    }
                }
                break;
            // Tapping the avatar always targets the user, whatever the message type, with the same
            // userId check as type 31.
            case R.id.iv_news_user_icon:
                //点击跳转到用户详情
                if (currentWsBean != null && !"0".equals(currentWsBean.getUserId()) && !TextUtils.isEmpty(currentWsBean.getUserId())) {
                    userInfo = new UserInfo();
                    userInfo.setAvatar(currentWsBean.getAvatar());
                    userInfo.setId(currentWsBean.getUserId() + "");
                    userInfo.setNickname(currentWsBean.getNickname());
                    PageJumpIn.jumpToPersonalCenter(getActivity(), userInfo);
                } else {
                    ToastUtils.showToast("该用户未登录");
                }
                break;
            case R.id.iv_search:
                releaseCurrentPlayer();
                PageJumpIn.jumpToSearch(getActivity());
                break;
            case R.id.iv_sign_in: // 签到
                // Logged before the double-click check, so fast repeated taps are still counted.
                UmEventUtils.onEvent(getContext(), "check_in", "page", "feed");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "check_in", "page",
                        String.valueOf(System.currentTimeMillis()), "feed", "clk", "");
                if (ButtonUtils.isFastDoubleClick(R.id.iv_sign_in)) {
                    return;
                }
                // A missing stored user sends the tap to login instead of sign-in.
                if (Preferences.getUserInfo() == null) {
                    PageJumpIn.jumpToLogin(getActivity());
                } else {
                    PageJumpIn.toSignIn(getActivity());
                }
                break;
            case R.id.iv_bean:
                // Shows the bean detail page when logged in, otherwise the login page.
                if (Preferences.isLogin()) {
                    PageJumpIn.jumpToBeanDetail(getActivity(), "0");
                } else {
                    PageJumpIn.jumpToLogin(getActivity());
                }
                break;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除消息并清空队列
        refreshCountHandler.removeMessages(1);
        // Removes each handler's only message code: 1 for the count, 2 for the bar hide, 3 for the
        // next message. Runnables posted through new Handler() instances are not cancelled here.
        newsBarHandler.removeMessages(2);
        wsMessageHandler.removeMessages(3);
        if (messageQueue != null && messageQueue.size() > 0) {
            messageQueue.clear();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops video right away; showing resumes it after the 500 ms delay.
        if (hidden) {
            visibleToUser = false;
            // 回收视频控件
            releaseCurrentPlayer();
        } else {
            visibleToUser = true;
            // 重置视频控件
            scheduleResetVideoState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the count timer and stops accepting websocket messages until onResume.
        refreshCountHandler.removeMessages(1);
        wsEnabled = false;
        // Queued messages are dropped, not kept for the next resume.
        if (messageQueue != null && messageQueue.size() > 0) {
            messageQueue.clear();
        }
    }

    @Override
    public void onResume() {
        // Reloads the activity entrance on every resume.
        super.onResume();
        ((HomePresenter) presenter).loadHomeActivity();

        // 恢复推荐tab刷新计时
        wsEnabled = true;
        // Restarts the count timer only on the category "0" tab while the plain count is hidden;
        // in badge mode with the badge already showing, the method returns here, skipping the page
        // log and video reset below.
        if (currentTabIndex == zeroCategoryTabIndex && refreshCountText.getVisibility() == View.GONE) {
            if (!tabSpaceEqual && refreshCountShown) {
                return;
            }
            if (initInfo != null && !TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())
                    && !"0".equals(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
                refreshCountHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo
                        .getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
            }
        }


        // 打开page show
        if (!feedShowTracked) {

            // The first resume logs the first tab's list, whatever tab is selected.
            if (tabInfoList != null && tabInfoList.size() > 0) {
                UmEventUtils.onEvent(getActivity(), "feed_show", "page", tabInfoList.get(0)
                        .getTabName() + "_list");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post", "enter", String.valueOf(System.currentTimeMillis()),
                        tabInfoList.get(0).getTabName() + "_list", "clk", "");
            }
            // The flag is set even when there are no tabs, so this log is attempted once per
            // fragment instance.
            feedShowTracked = true;
        }
        // Skipped while hidden, so video does not resume behind another fragment.
        if (visibleToUser) {
            // 重置视频控件
            scheduleResetVideoState();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Checks presenter because this can be called before the presenter exists.
        if (isVisibleToUser && presenter != null) {
            ((HomePresenter) presenter).loadHomeActivity();
        }
    }
}
