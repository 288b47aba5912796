/*
 * Renders a user profile screen, either for the signed-in user or for another user, with a
 * collapsing header of counts, follow and chat controls, medals, tags and a tabbed pager of list
 * fragments. onCreate reads the intent, binds views, builds the tabs and creates a
 * PersonalCenterPresenter with this activity as its PersonalCenterView; the show* callbacks then
 * fill the header from loaded data. The signed-in user's counts are cached in Preferences, and
 * comparing fresh totals with those cached values drives the "new" badges. The activity also
 * shares the AssistPlayer singleton with its fragments, moving playback between list items and a
 * full-screen container as the orientation changes. It can also save a feed video into the public
 * DCIM/Camera folder, showing a progress overlay.
 */
package com.elnevan.kupi.ui.personal.center;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.flyco.tablayout.SlidingTabLayout;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ViewPagerFragmentAdapter;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.RongStatusBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.bean.UserOtherBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.ui.home.fragment.personal.Praise.PraiseFragment;
import com.elnevan.kupi.ui.personal.center.collection.CollectionFragment;
import com.elnevan.kupi.ui.home.fragment.personal.comment.CommentFragment;
import com.elnevan.kupi.ui.home.fragment.personal.publish.PublishFragment;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.AlbumNotifyHelper;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.GlideCircleTransform;
import com.elnevan.kupi.utils.ImageUtils;
import com.elnevan.kupi.utils.LoginUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.cover.GestureCover;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.play.ReceiverGroupManager;
import com.elnevan.kupi.widget.CoolViewPager;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.NumberScrollTextView;
import com.elnevan.kupi.widget.flowlayout.FlowLayout;
import com.elnevan.kupi.widget.flowlayout.TagFlowLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.imkit.RongIM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class PersonalCenterActivity extends BaseTitleFullScreenActivity implements View.OnClickListener, OnPlayerEventListener, OnReceiverEventListener, PersonalCenterView {

    private RelativeLayout profileLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView backButton;
    private TextView titleText;
    private ImageView rightMenuButton;
    private View userLayout;
    private LinearLayout loginLayout;
    private CoolViewPager viewPager;
    private AppBarLayout appBar;
    private ImageView userIcon;
    private TextView editButton;
    private TextView attentionButton;
    private TextView signature;
    private NumberScrollTextView praiseCount;
    private NumberScrollTextView commentCount;
    private NumberScrollTextView attentionCount;
    private NumberScrollTextView fansCount;
    private LinearLayout attentionLayout;
    private LinearLayout fansLayout;
    private TagFlowLayout tagFlowLayout;
    private TextView tagNews;
    private TextView tagGod;
    private TextView publishText;
    private TextView commentText;
    private TextView tagNewsPublish;
    private SlidingTabLayout tabLayout;
    private ViewPagerFragmentAdapter pagerAdapter;
    private ReceiverGroup receiverGroup;
    private FrameLayout playContainer;
    private List<Fragment> fragments;
    private UserInfo userInfo;
    private LinearLayout godCommentLayout;
    private PersonalCenterPresenter presenter;
    private RelativeLayout downloadLayout;
    private BGAProgressBar progressBar;
    private TextView downloadTip;
    private String videoUrl;
    private String videoName;
    private DialogView reportDialog;
    /**
     * Set just before opening the avatar preview so that the next onResume returns at once,
     * leaving the player, header and fragments as they were; onResume clears it again.
     */
    private boolean avatarPreviewing;
    private ImageView medalIcon;
    private LinearLayout followLayout;
    private TextView beAttentionButton;
    private TextView attentionEachOther;
    private LinearLayout privateChatLayout;
    private LinearLayout beansLayout;
    private TextView beanCount;
    private ImageView bigVIcon;
    private LinearLayout authenticationLayout;
    private ImageView smallVIcon;
    private TextView authenticationText;
    /**
     * Index of the selected tab, kept by the pager listener. onResume reads it to stop playback
     * rather than pause it when the second tab is showing.
     */
    private int currentPage = 0;

    /**
     * Mirrors the last orientation seen in onConfigurationChanged. Back presses and play
     * completion read it to rotate back to portrait, and onResume reads it to pick the player
     * layout.
     */
    private boolean landscape;
    /**
     * True while a taller-than-wide video owns the player. It keeps onPause from pausing playback
     * and makes onResume leave the player alone; onResume clears it at its end.
     */
    private boolean portraitVideo;

    /**
     * Tab to open first, taken from the TYPE_INT extra; 0 leaves the pager on its default first
     * tab.
     */
    private int initialPage;

    /**
     * Set from the chat status; when true, the private-chat click shows a limit toast instead of
     * opening a conversation.
     */
    private boolean chatLimited;
    /**
     * Last follow-relation data from showOtherUserInfo. The follow click reads
     * getTargetFollowCurrent from it to choose between the one-way and the mutual "followed"
     * button.
     */
    private UserOtherBean otherBean;

    /**
     * A missing USER_INFO extra leaves userInfo null; isOtherUser then returns false, so the page
     * takes the own-profile branches and skips every presenter load.
     */
    private void readIntentData() {
        if (getIntent() != null) {
            userInfo = (UserInfo) getIntent().getSerializableExtra("USER_INFO");
            initialPage = getIntent().getIntExtra("TYPE_INT", 0);
        }
    }

    /**
     * Runs last in onCreate, after setupFragments has set the adapter, so an initialPage jump made
     * there does not trigger these listeners or their analytics.
     */
    private void bindListeners() {
        loginLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        beAttentionButton.setOnClickListener(this);
        attentionEachOther.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        privateChatLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rightMenuButton.setOnClickListener(this);
        beansLayout.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Recorded before the null check so onResume still sees the right tab when no user
                // is set.
                currentPage = position;

                if (userInfo == null) {
                    return;
                }

                // Each tab sends one exposure event, tagged as the own or other profile. Selecting
                // the posts tab also hides the tagNews badge, and selecting the comments tab hides
                // tagNewsPublish and tagGod, so a badge goes away once its tab is opened. The
                // fourth (collection) tab sends nothing.
                String page;
                if (position == 0) {
                    tagNews.setVisibility(View.GONE);
                    if (!Preferences.getUserId().equals(userInfo.getId())) {
                        UmEventUtils.onEvent(PersonalCenterActivity.this, "profile_other", "action", "post_list");
                        page = "profile_other";
                    } else {
                        UmEventUtils.onEvent(PersonalCenterActivity.this, "profile_my", "action", "post_list");
                        page = "profile_my";
                    }
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", page, "action", String.valueOf(System.currentTimeMillis()), "post_list", "exp", "");
                } else if (position == 1) {
                    tagNewsPublish.setVisibility(View.GONE);
                    tagGod.setVisibility(View.GONE);
                    if (!Preferences.getUserId().equals(userInfo.getId())) {
                        UmEventUtils.onEvent(PersonalCenterActivity.this, "profile_other", "action", "comment_list");
                        page = "profile_other";
                    } else {
                        UmEventUtils.onEvent(PersonalCenterActivity.this, "profile_my", "action", "comment_list");
                        page = "profile_my";
                    }
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", page, "action", String.valueOf(System.currentTimeMillis()), "comment_list", "exp", "");
                } else if (position == 2) {
                    if (!Preferences.getUserId().equals(userInfo.getId())) {
                        UmEventUtils.onEvent(PersonalCenterActivity.this, "profile_other", "action", "digg_list");
                        page = "profile_other";
                    } else {
                        UmEventUtils.onEvent(PersonalCenterActivity.this, "profile_my", "action", "digg_list");
                        page = "profile_my";
                    }
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", page, "action", String.valueOf(System.currentTimeMillis()), "digg_list", "exp", "");
                }
            }
        });
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The header fades as the app bar collapses. For example, with a scroll range of
                // 300 and an offset of -150, 150 / 300 gives alpha 0.5; fully collapsed gives 0,
                // fully expanded gives 1.
                float totalScrollRange = appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset);
                float alpha = totalScrollRange / appBarLayout.getTotalScrollRange();
                profileLayout.setAlpha(alpha);
            }
        });
        // A second listener on the same pager; swipe-back is switched on only while the first tab
        // is selected and off on every other tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                if (position == 0) {
                    setSwipeBackEnabled(true);
                } else {
                    setSwipeBackEnabled(false);
                }
            }
        });
    }

    /**
     * Builds three tabs for another user (posts, comments, praises) and four for one's own
     * profile, which adds the collection tab. The titles array is sized the same way. The
     * offscreen limit is set to the tab count minus one so every fragment stays alive. handleEvent
     * calls this again after login, which replaces the adapter and the presenter.
     */
    private void setupFragments() {
        fragments = new ArrayList<>(isOtherUser() ? 3 : 4);
        fragments.add(new PublishFragment());
        fragments.add(new CommentFragment());
        fragments.add(new PraiseFragment());
        if (!isOtherUser()) {
            fragments.add(new CollectionFragment());
        }
        viewPager.setOffscreenPageLimit(isOtherUser() ? 2 : 3);
        String[] titles = new String[isOtherUser() ? 3 : 4];
        titles[0] = StringUtils.getString(R.string.personal_center_publish);
        titles[1] = StringUtils.getString(R.string.personal_center_comment);
        titles[2] = StringUtils.getString(R.string.personal_center_praise);
        if (!isOtherUser()) {
            titles[3] = StringUtils.getString(R.string.personal_center_collection);
        }
        pagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollAnimation(false);
        tabLayout.setViewPager(viewPager);
        // Draws the first tab title in bold.
        tabLayout.getTitleView(0).getPaint().setFakeBoldText(true);

        // A fresh presenter is bound to this view on every call, and the click handlers and event
        // handlers use this latest one.
        presenter = new PersonalCenterPresenter(this);
        publishText.setText(StringUtils.getString(R.string.personal_center_publish));
        commentText.setText(StringUtils.getString(R.string.personal_center_comment));

        // The user, follow and chat-status loads start only when a user is known; their results
        // come back through showUserInfo, showOtherUserInfo and showRongStatus.
        if (userInfo != null) {
            presenter.loadUserInfo(userInfo.getId());
            presenter.loadFollowInfo(userInfo.getId());
            presenter.loadRongStatus(userInfo.getId());
        }

        // No animation is used for the jump. Because bindListeners has not run yet, the jump sends
        // no page-selected event or analytics.
        if (initialPage != 0) {
            viewPager.setCurrentItem(initialPage, false);
        }
    }

    /**
     * Binds the views and sets their starting state. It depends on userInfo already being read,
     * because isOtherUser picks between cached and zero counts and decides which buttons are
     * shown.
     */
    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        // From API 21 up, the toolbar's top margin is set to the status bar height, which moves it
        // down below the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            params.topMargin = StatusBarUtil.getStatusBarHeight(this);
        }
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        profileLayout = findViewById(R.id.rl_profile);
        appBar = findViewById(R.id.appbar);
        viewPager = findViewById(R.id.viewpager);
        userIcon = findViewById(R.id.iv_user_icon);
        loginLayout = findViewById(R.id.rl_login);
        userLayout = findViewById(R.id.ll_user);
        editButton = findViewById(R.id.iv_edit_btn);
        attentionButton = findViewById(R.id.iv_attention_btn);
        followLayout = findViewById(R.id.ll_follow);
        beAttentionButton = findViewById(R.id.iv_be_attention);
        attentionEachOther = findViewById(R.id.iv_attention_each_other);
        playContainer = findViewById(R.id.listPlayContainer);
        signature = findViewById(R.id.tv_signature);
        praiseCount = findViewById(R.id.tv_praise_count);
        commentCount = findViewById(R.id.tv_comment_count);
        godCommentLayout = findViewById(R.id.ll_god_comment);
        attentionCount = findViewById(R.id.tv_attention_count);
        fansCount = findViewById(R.id.tv_fans_count);
        attentionLayout = findViewById(R.id.ll_attention);
        fansLayout = findViewById(R.id.ll_fans);
        tagFlowLayout = findViewById(R.id.tag_flow_layout);
        tagNews = findViewById(R.id.tv_tag_news);
        tagGod = findViewById(R.id.tv_tag_god);
        publishText = findViewById(R.id.tv_publish);
        commentText = findViewById(R.id.tv_comment);
        tagNewsPublish = findViewById(R.id.tv_tag_news_publish);
        medalIcon = findViewById(R.id.iv_medal_icon);
        privateChatLayout = findViewById(R.id.ll_private_chat);
        beansLayout = findViewById(R.id.ll_beans);
        beanCount = findViewById(R.id.tv_bean_count);
        bigVIcon = findViewById(R.id.iv_big_v);
        authenticationLayout = findViewById(R.id.ll_authentication);
        smallVIcon = findViewById(R.id.iv_small_v);
        authenticationText = findViewById(R.id.tv_authentication);
        tabLayout = findViewById(R.id.tl_tab_layout);
        downloadLayout = findViewById(R.id.rl_download);
        progressBar = findViewById(R.id.progress);
        downloadTip = findViewById(R.id.tv_download_tip);
        progressBar.setProgress(0);

        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        rightMenuButton = findViewById(R.id.iv_right_menu);

        // The signed-in user's counts come from the Preferences cache so figures appear at once;
        // showOtherUserInfo and showCounts later replace them and update the cache. For another
        // user every count starts at "0", and the badges and beans row are hidden until data
        // arrives.
        if (!isOtherUser()) {
            praiseCount.setText(NumberUtils.formatCount(Preferences.getString("personal_praise_count", "0")));
            commentCount.setText(NumberUtils.formatCount(Preferences.getString("personal_comment_count", "0")));
            attentionCount.setText(NumberUtils.formatCount(Preferences.getString("personal_attention_count", "0")));
            fansCount.setText(NumberUtils.formatCount(Preferences.getString("personal_fans_count", "0")));
            beansLayout.setVisibility(View.VISIBLE);
        } else {
            praiseCount.setText("0");
            commentCount.setText("0");
            attentionCount.setText("0");
            fansCount.setText("0");
            tagNews.setVisibility(View.GONE);
            tagGod.setVisibility(View.GONE);
            tagNewsPublish.setVisibility(View.GONE);
            beansLayout.setVisibility(View.GONE);
        }

        // Registers this activity on the shared player; onDestroy removes both listeners. The
        // receiver listener is also dropped in onPause while a portrait video plays and added back
        // in onResume.
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        AssistPlayer.getInstance().addOnPlayerEventListener(this);// 设置播放事件监听
        receiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(this);// 初始化ReceiverGroup
        // Tells the player's receivers that sources on this page are network streams.
        receiverGroup.getGroupValue().putBoolean("network_resource", true);

        // Only a signed-in user on their own profile gets the edit button. Every other case,
        // including a signed-out user or a missing userInfo, shows the private-chat entry and the
        // report menu.
        if (Preferences.isLogin() && !isOtherUser()) {
            editButton.setVisibility(View.VISIBLE);
            privateChatLayout.setVisibility(View.GONE);
            rightMenuButton.setVisibility(View.GONE);
            updateBeanCount();
        } else {
            editButton.setVisibility(View.GONE);
            privateChatLayout.setVisibility(View.VISIBLE);
            rightMenuButton.setVisibility(View.VISIBLE);
            rightMenuButton.setImageResource(R.mipmap.report_icon);
        }

        // Sends the exposure event for the tab that is visible first, since the pager listener is
        // attached later and reports only page changes.
        if (userInfo != null) {
            String page;
            if (!Preferences.getUserId().equals(userInfo.getId())) {
                UmEventUtils.onEvent(this, "profile_other", "action", "post_list");
                page = "profile_other";
            } else {
                UmEventUtils.onEvent(this, "profile_my", "action", "post_list");
                page = "profile_my";
            }
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", page, "action", String.valueOf(System.currentTimeMillis()), "post_list", "exp", "");
        }
    }

    /**
     * Shows the bean balance only for the signed-in user's own profile, and hides the row in every
     * other case. When userInfo is null or has no bean number, the row is left as it was.
     * Long.parseLong throws if the bean number is not a plain integer.
     */
    private void updateBeanCount() {
        if (!Preferences.isLogin() || isOtherUser()) {
            beansLayout.setVisibility(View.GONE);
            return;
        }
        if (userInfo == null || TextUtils.isEmpty(userInfo.getBeannum())) {
            return;
        }
        beansLayout.setVisibility(View.VISIBLE);

        long beanNum = Long.parseLong(userInfo.getBeannum());
        // From one million up, the count is shown in units of ten thousand with one decimal. For
        // example, 1,234,567 becomes 123.4567, which "#0.0" formats as "123.5" and then gets the
        // ten-thousand suffix. A value of 2,000,000 gives "200.0", whose ".0" is removed, so it
        // shows "200" plus the suffix.
        if (beanNum >= 1000 * 1000) {
            float tenThousands = beanNum / 10000.0f;
            String countText;
            try {
                countText = String.valueOf(tenThousands);
            } catch (Exception e) {
                countText = "0.0";
            }
            try {
                DecimalFormat df = new DecimalFormat("#0.0");
                countText = df.format(Double.valueOf(countText));
            } catch (Exception e) {
            }

            // Removes a zero decimal so whole values show no fraction.
            if (countText.endsWith(".0")) {
                countText = countText.substring(0, countText.length() - 2);
            }
            countText += "万";
            beanCount.setText(countText);
            return;
        }
        // Below one million the raw bean number is shown, or "0" when the stored signed-in profile
        // has an empty bean number.
        beanCount.setText(TextUtils.isEmpty(Preferences.getUserInfo().getBeannum()) ? "0" : userInfo.getBeannum());
    }


    /**
     * Moves the shared player into the full-screen playContainer over a black background. It adds
     * the gesture cover and turns on the top controller and completion-top flags, then resumes
     * playback if the player was paused so rotation does not leave the video frozen.
     */
    private void enterLandscape() {
        playContainer.setBackgroundColor(0xFF000000);  // 黑屏背景

        receiverGroup.addReceiver("gesture_cover", new GestureCover(this));
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", true);
        AssistPlayer.getInstance().play(playContainer, null, "play_normal");
        // 4: paused
        if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
            AssistPlayer.getInstance().resume();
        }
    }

    /**
     * Gives playback back to the current list fragment. The gesture cover is removed, the top
     * flags are cleared, and the fragment adapter's play logic is resumed. For the comments tab or
     * any other fragment the shared player is stopped instead. Nothing happens if there is no
     * current fragment or the fragment's adapter is still null.
     */
    private void exitLandscape() {
        if (pagerAdapter.getCurrentFragment() != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof PraiseFragment) {
                PraiseFragment praiseFragment = (PraiseFragment) pagerAdapter.getCurrentFragment();
                if (praiseFragment.getAdapter() != null) {
                    receiverGroup.removeReceiver("gesture_cover");
                    receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
                    receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
                    praiseFragment.getAdapter().getPlayLogic().resume();
                }
            } else if (fragment instanceof PublishFragment) {
                PublishFragment publishFragment = (PublishFragment) pagerAdapter.getCurrentFragment();
                if (publishFragment.getAdapter() != null) {
                    receiverGroup.removeReceiver("gesture_cover");
                    receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
                    receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
                    publishFragment.getAdapter().getPlayLogic().resume();
                }
            } else if (fragment instanceof CollectionFragment) {
                CollectionFragment collectionFragment = (CollectionFragment) pagerAdapter.getCurrentFragment();
                if (collectionFragment.getAdapter() != null) {
                    receiverGroup.removeReceiver("gesture_cover");
                    receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
                    receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
                    collectionFragment.getAdapter().getPlayLogic().resume();
                }
            } else {
                AssistPlayer.getInstance().stop();
            }
        }
    }

    /**
     * Asks the user to bind a phone number before chatting. The cancel button has no listener, and
     * confirming opens the login flow in "bindphone" mode.
     */
    private void showBindPhoneDialog() {
        DialogManager.showCommonDialog(this, "绑定手机号", "根据国家相关法律的规定，使用私信功能需要进行身份验证，为了保证你能正常私信，建议尽快完成手机号绑定", "取消", "去绑定", true, false, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageJumpIn.jumpToLogin(PersonalCenterActivity.this, "bindphone");
            }
        });
    }

    /**
     * Dispatches every click registered in bindListeners by view id. Analytics in the follow
     * branches run whatever the network or login state, so events are counted even when the action
     * is refused.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_edit_btn:
                UmEventUtils.onEvent(this, "profile_my", "action", "edit");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_my", "action", String.valueOf(System.currentTimeMillis()), "edit", "clk", "");
                if (Preferences.getUserInfo() != null) {
                    PageJumpIn.jumpToEditProfile(this);
                }
                break;
            case R.id.ll_user:
                break;
            case R.id.iv_user_icon:
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatar())) {
                    avatarPreviewing = true;
                    PageJumpIn.jumpToImagePreview(this, 0, null, null, userInfo.getAvatar());
                }
                break;
            // Both "followed" buttons unfollow. The buttons switch back to "follow" right away,
            // before the request completes, and the fan count is only changed later in
            // onUnfollowSuccess. The TYPE_FOLLOW_OTHERS event is posted even when offline or
            // signed out.
            case R.id.iv_be_attention:
            case R.id.iv_attention_each_other:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (LoginUtils.isLoggedIn()) {
                        if (userInfo != null) {
                            presenter.unfollow(userInfo.getId());
                            followLayout.setVisibility(View.VISIBLE);
                            beAttentionButton.setVisibility(View.GONE);
                            attentionEachOther.setVisibility(View.GONE);
                        }
                    } else {
                        PageJumpIn.jumpToLogin(this);
                    }
                } else {
                    ToastUtils.showToast(StringUtils.getString(R.string.no_network));
                }
                UmEventUtils.onEvent(this, "unfollow", "page", "profile");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), null == userInfo ? "" : userInfo.getId(), "unfollow", "page", String.valueOf(System.currentTimeMillis()), "profile", "clk", "");

                BaseEvent be = EventFactory.createEvent();
                be.type = "TYPE_FOLLOW_OTHERS";
                EventBusUtils.post(be);
                break;
            // Follows the user and switches the buttons right away. If the target does not follow
            // back (getTargetFollowCurrent() == 0) the one-way "followed" button shows; otherwise
            // the mutual one shows. The branch reads otherBean, which showOtherUserInfo sets.
            case R.id.ll_follow:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (LoginUtils.isLoggedIn()) {
                        if (userInfo != null) {
                            presenter.follow(userInfo.getId());
                            followLayout.setVisibility(View.GONE);
                            if (otherBean.getTargetFollowCurrent() == 0) {
                                beAttentionButton.setVisibility(View.VISIBLE);
                                attentionEachOther.setVisibility(View.GONE);
                            } else {
                                beAttentionButton.setVisibility(View.GONE);
                                attentionEachOther.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        PageJumpIn.jumpToLogin(this);
                    }
                } else {
                    ToastUtils.showToast(StringUtils.getString(R.string.no_network));
                }
                UmEventUtils.onEvent(this, "follow", "page", "profile");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), null == userInfo ? "" : userInfo.getId(), "follow", "page", String.valueOf(System.currentTimeMillis()), "profile", "clk", "");
                be = EventFactory.createEvent();
                be.type = "TYPE_FOLLOW_OTHERS";
                EventBusUtils.post(be);
                break;
            // Chat needs a signed-in user whose stored profile has a mobile number and who is not
            // limited by the chat status. Without a mobile number the bind-phone dialog is shown,
            // and without a sign-in the login page opens. The target id is turned into a String by
            // concatenating it with "".
            case R.id.ll_private_chat:
                if (Preferences.isLogin()) {
                    if (Preferences.getUserInfo() != null && !TextUtils.isEmpty(Preferences.getUserInfo().getMobile())) {
                        if (chatLimited) {
                            ToastUtils.showToast(StringUtils.getString(R.string.top_limit_tip));
                            return;
                        }

                        RongIM.getInstance().startPrivateChat(PersonalCenterActivity.this, userInfo.getId() + "", userInfo.getNickname());
                    } else {
                        showBindPhoneDialog();
                    }
                } else {
                    PageJumpIn.jumpToLogin(PersonalCenterActivity.this);
                }
                break;
            // The fans and follow lists open for the profile being viewed, using the TYPE_FANS or
            // TYPE_FOLLOW type. Clicks before a user is known do nothing.
            case R.id.ll_fans:
                if (userInfo != null) {
                    UmEventUtils.onEvent(this, "user_list", "enter", "fans_list");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "user_list", "enter", String.valueOf(System.currentTimeMillis()), "fans_list", "exp", "");

                    PageJumpIn.jumpToFollowList(this, userInfo.getId(), "TYPE_FANS");
                }
                break;
            case R.id.ll_attention:
                if (userInfo != null) {
                    UmEventUtils.onEvent(this, "user_list", "enter", "follow_list");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "user_list", "enter", String.valueOf(System.currentTimeMillis()), "follow_list", "exp", "");

                    PageJumpIn.jumpToFollowList(this, userInfo.getId(), "TYPE_FOLLOW");
                }
                break;
            case R.id.rl_login:
                UmEventUtils.onEvent(this, "login", "enter", "profile_login");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "login", "enter", String.valueOf(System.currentTimeMillis()), "profile_login", "clk", "");
                PageJumpIn.jumpToLogin(this);
                break;
            // Reporting is offered only for another user and checks the network before any dialog
            // appears. The clicked option's text becomes the report reason, and the dialog is
            // dismissed before the request is sent.
            case R.id.iv_right_menu:
                if (isOtherUser()) {
                    UmEventUtils.onEvent(this, "profile_other", "action", "report");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_other", "action", String.valueOf(System.currentTimeMillis()), "report", "clk", "");

                    if (!NetworkUtils.isNetworkAvailable(PersonalCenterActivity.this)) {
                        ToastUtils.showToast(StringUtils.getString(R.string.no_network));
                        return;
                    }

                    reportDialog = DialogManager.showReportDialog(PersonalCenterActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportDialog.dismiss();
                            presenter.report(userInfo.getId(), Preferences.getUserId(), ((TextView) v).getText().toString());
                        }
                    });
                }
                break;
            // Opens the bean detail page with the argument "0".
            case R.id.ll_beans:
                PageJumpIn.jumpToBeanDetail(this, "0");
                break;
        }
    }

    /**
     * Shows the praise and comment totals, and only the first call per activity instance has any
     * effect, because statsReported blocks later calls until onDestroy. For another user the
     * numbers are simply displayed. For one's own profile each total is compared with its cached
     * value, changed values are written back, and the badges are shown or hidden. Integer.parseInt
     * throws if a cached or incoming value is not numeric.
     */
    public void showCounts(String praiseTotal, String commentTotal, String publishPraiseTotal, String commentPraiseTotal) {
        if (statsReported) {
            return;
        }
        statsReported = true;

        // The excellent-comment block for another user appears only when its total is non-empty
        // and not "0".
        if (isOtherUser()) {
            praiseCount.setText(NumberUtils.formatCount(praiseTotal));
            if (!TextUtils.isEmpty(commentTotal) && !"0".equals(commentTotal)) {
                godCommentLayout.setVisibility(View.VISIBLE);
                commentCount.setText(NumberUtils.formatCount(commentTotal));
            } else {
                godCommentLayout.setVisibility(View.GONE);
            }
            return;
        }
        // Empty incoming totals count as 0 here, but the raw strings are what get saved, so an
        // empty string can end up cached when the old value was not 0.
        int oldPraiseTotal = Integer.parseInt(Preferences.getString("personal_praise_count", "0"));
        int PraiseTotal = Integer.parseInt(TextUtils.isEmpty(praiseTotal) ? "0" : praiseTotal);
        int oldCommentTotal = Integer.parseInt(Preferences.getString("personal_comment_count", "0"));
        int CommentTotal = Integer.parseInt(TextUtils.isEmpty(commentTotal) ? "0" : commentTotal);
        int oldPublishPraiseTotal = Integer.parseInt(Preferences.getString("personal_publish_praise_comment_count", "0"));
        int PublishPraiseTotal = Integer.parseInt(TextUtils.isEmpty(publishPraiseTotal) ? "0" : publishPraiseTotal);
        int oldCommentPraiseTotal = Integer.parseInt(Preferences.getString("personal_comment_praise_comment_count", "0"));
        int CommentPraiseTotal = Integer.parseInt(TextUtils.isEmpty(commentPraiseTotal) ? "0" : commentPraiseTotal);
        if (oldPraiseTotal != PraiseTotal) {
            Preferences.putString("personal_praise_count", praiseTotal);
        }
        if (oldCommentTotal != CommentTotal) {
            Preferences.putString("personal_comment_count", commentTotal);
        }
        // A rising comment total shows the tagGod badge with the increase, e.g. old 5 and new 8
        // give "+3" after the label. The badge is placed by hand. With a 1080 px screen and 30 dp
        // equal to 90 px, interval = (1080 - 180) / 8 = 112 by integer division, so leftMargin =
        // 90 + 336 + half the measured comment-title width.
        if (CommentTotal > oldCommentTotal) {
            tagGod.setVisibility(View.VISIBLE);
            // Unspecified measure specs let the title report its natural width, even if it has not
            // been laid out yet.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            commentText.measure(w, h);
            int commentTextWidth = commentText.getMeasuredWidth();
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int interval = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 30) * 2) / 8;
            rl.leftMargin = ScreenUtils.dp2px(this, 30) + interval * 3 + commentTextWidth / 2;
            rl.topMargin = ScreenUtils.dp2px(this, 5);
            tagGod.setText("神+" + NumberUtils.formatCount(String.valueOf(CommentTotal - oldCommentTotal)));
            tagGod.setLayoutParams(rl);
        } else {
            tagGod.setVisibility(View.GONE);
        }
        // The post-praise badge appears when that total rose and hides when it fell, and the new
        // total is cached in both cases. An unchanged total leaves both the badge and the cache as
        // they were.
        if (PublishPraiseTotal != oldPublishPraiseTotal) {
            if (PublishPraiseTotal > oldPublishPraiseTotal) {
                tagNews.setVisibility(View.VISIBLE);
            } else {
                tagNews.setVisibility(View.GONE);
            }
            Preferences.putString("personal_publish_praise_comment_count", publishPraiseTotal);
        }
        // When the comment-praise total changes, this badge is shown only if that total rose while
        // the comment total did not. A rising comment total brings up tagGod instead, so this
        // check never shows both badges together. The new value is cached either way.
        if (CommentPraiseTotal != oldCommentPraiseTotal) {
            if (CommentTotal > oldCommentTotal || CommentPraiseTotal <= oldCommentPraiseTotal) {
                tagNewsPublish.setVisibility(View.GONE);
            } else {
                tagNewsPublish.setVisibility(View.VISIBLE);
            }
            Preferences.putString("personal_comment_praise_comment_count", commentPraiseTotal);
        }
    }

    /**
     * Guards showCounts so it applies only once; onDestroy resets it.
     */
    private boolean statsReported;

    @Override
    public void onDataLoaded() {

    }

    /**
     * Applies rotation only to the player on this page. The change is ignored when the inherited
     * skipConfigurationChange flag is set or when the player belongs to the "detail" page.
     * Landscape moves playback full screen, portrait gives it back to the list, and the final flag
     * tells the receivers which mode is active.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (skipConfigurationChange) {
            return;
        }
        if (AssistPlayer.getInstance().getPlayPage().equals("detail")) {
            return;
        }

        playContainer.setBackground(null);
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so this is the same test as
        // the branch below.
        landscape = newConfig.orientation == 2;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterLandscape();
            enterFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitLandscape();
            exitFullScreen();
        }
        receiverGroup.getGroupValue().putBoolean("isLandscape", landscape);
    }

    /**
     * True only when a user is set and their id differs from the signed-in id; with no user the
     * page acts as one's own profile.
     */
    public boolean isOtherUser() {
        return userInfo != null && !Preferences.getUserId().equals(userInfo.getId());
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The order matters. The intent must be read before findViews, which calls isOtherUser.
     * setupFragments needs the pager from findViews. bindListeners comes last so the initial tab
     * jump sends no events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);

        readIntentData();
        findViews();
        setupFragments();
        bindListeners();
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Sends a "return" analytics event, tagged as own or other profile, when the page finishes.
     */
    @Override
    public void onFinishPage() {
        super.onFinishPage();
        if (userInfo != null) {
            String page;
            if (!Preferences.getUserId().equals(userInfo.getId())) {
                UmEventUtils.onEvent(this, "profile_other", "action", "return");
                page = "profile_other";
            } else {
                UmEventUtils.onEvent(this, "profile_my", "action", "return");
                page = "profile_my";
            }
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", page, "action", String.valueOf(System.currentTimeMillis()), "return", "clk", "");
        }
    }

    /**
     * In landscape, back first asks for portrait; onConfigurationChanged then returns playback to
     * the list, and a second back press leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        super.onBackPressed();
    }

    /**
     * Pauses the shared player on leaving. While a portrait video is playing, playback is kept and
     * only the receiver listener is removed; onResume adds it back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!portraitVideo) {
            AssistPlayer.getInstance().pause();
        } else {
            AssistPlayer.getInstance().removeOnReceiverEventListener(this);
        }
    }

    /**
     * Returning from the avatar preview skips all of this once. Otherwise the shared player's
     * receiver group is taken back under the "personal" key with portrait settings and screen
     * switching on. A player that is paused, with no portrait video, is stopped on the second tab
     * and kept paused on the others. In any other state the player is placed for the current
     * orientation and resumed. The header is then refreshed and the current fragment resumes its
     * video.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (avatarPreviewing) {
            avatarPreviewing = false;
            return;
        }
        AssistPlayer.getInstance().addOnReceiverEventListener(this);

        // 横竖屏切换
        receiverGroup.removeReceiver("gesture_cover");

        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("screen_switch_enable", true);
        AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "personal", this);

        // 4: paused
        if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED && !portraitVideo) {
            if (currentPage == 1) {
                AssistPlayer.getInstance().stop();
            } else {
                AssistPlayer.getInstance().pause();
            }
        } else {
            if (landscape) {
                enterLandscape();
            } else {
                exitLandscape();
            }
            AssistPlayer.getInstance().resume();
        }
        // The portrait-video exemption lasts for a single pause/resume cycle.
        portraitVideo = false;

        if (userInfo != null) {
            if (!isOtherUser()) {
                // An empty signed-in id on one's own profile means no one is signed in, so the
                // login prompt replaces the user header.
                if (Preferences.getUserId().equals("")) {
                    userLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                } else {
                    userLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    if (!ActivityUtils.isActivityDestroyed(this)) {
                        Glide.with(this).setDefaultRequestOptions(
                                new RequestOptions().centerCrop()
                                        .transform(new GlideCircleTransform())
                                        .error(R.mipmap.default_header_icon)
                                        .placeholder(R.mipmap.default_header_icon))
                                .load(userInfo.getAvatar())
                                .into(userIcon);
                    }
                    titleText.setText(userInfo.getNickname());
                }
            } else {
                loginLayout.setVisibility(View.GONE);
                userLayout.setVisibility(View.VISIBLE);
                if (!ActivityUtils.isActivityDestroyed(this)) {
                    Glide.with(this).setDefaultRequestOptions(
                            new RequestOptions().centerCrop()
                                    .transform(new GlideCircleTransform())
                                    .error(R.mipmap.default_header_icon)
                                    .placeholder(R.mipmap.default_header_icon))
                            .load(userInfo.getAvatar())
                            .into(userIcon);
                }
                titleText.setText(userInfo.getNickname());
            }
            // The introduction is shown with a prefix label, or the no-signature text when it is
            // empty.
            signature.setText(!TextUtils.isEmpty(userInfo.getIntroduce()) ? "个性签名：" + userInfo.getIntroduce() : StringUtils.getString(R.string.no_signature));
        }
        resumeCurrentFragment();
    }

    /**
     * Stops video in the current tab. Posts, praises and collections each have their own stop
     * method, and the comments tab is not touched. Called when a pushed feed detail is about to
     * open.
     */
    void pauseCurrentFragment() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof PublishFragment) {
                PublishFragment publishFragment = (PublishFragment) fragment;
                if (publishFragment != null) {
                    publishFragment.stopVideo();
                }
            } else if (fragment instanceof PraiseFragment) {
                PraiseFragment praiseFragment = (PraiseFragment) fragment;
                if (praiseFragment != null) {
                    praiseFragment.stopPlayback();
                }
            } else if (fragment instanceof CollectionFragment) {
                CollectionFragment collectionFragment = (CollectionFragment) fragment;
                if (collectionFragment != null) {
                    collectionFragment.stopVideoPlay();
                }
            }
        }
    }

    /**
     * Lets the current posts or praises tab restart its video after onResume; collection and
     * comment tabs are left alone.
     */
    void resumeCurrentFragment() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof PublishFragment) {
                PublishFragment publishFragment = (PublishFragment) fragment;
                if (publishFragment != null) {
                    publishFragment.resumeVideo();
                }
            } else if (fragment instanceof PraiseFragment) {
                PraiseFragment praiseFragment = (PraiseFragment) fragment;
                if (praiseFragment != null) {
                    praiseFragment.resumePlayback();
                }
            }
        }
    }

    /**
     * Reloads the posts or praises tab. The portrait-video path in onReceiverEvent uses it in
     * place of rotating the screen.
     */
    void refreshCurrentFragment() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof PublishFragment) {
                PublishFragment publishFragment = (PublishFragment) fragment;
                if (publishFragment != null) {
                    publishFragment.refresh();
                }
            } else if (fragment instanceof PraiseFragment) {
                PraiseFragment praiseFragment = (PraiseFragment) fragment;
                if (praiseFragment != null) {
                    praiseFragment.refresh();
                }
            }
        }
    }

    /**
     * Adds one to the cached fan count under the other-user key or the own-profile key and shows
     * it. For example, a cached "12" becomes 13. The other-user key is filled by
     * showOtherUserInfo, and an empty cache counts as 0. A success event with the user id is then
     * posted for other screens.
     */
    @Override
    public void onFollowSuccess() {
        int fansNum = Integer.parseInt(Preferences.getString(isOtherUser() ? "personal_other_people_fans_count" : "personal_fans_count", "0"));
        Preferences.putString(isOtherUser() ? "personal_other_people_fans_count" : "personal_fans_count", String.valueOf(++fansNum));
        fansCount.setText(NumberUtils.formatCount(String.valueOf(fansNum)));

        if (userInfo != null) {
            BaseEvent be = EventFactory.createEvent();
            be.type = "TYPE_ATTENTION_SUCCESS";
            be.data = userInfo.getId();
            EventBusUtils.post(be);
        }
    }

    /**
     * The same as onFollowSuccess, but the cached fan count goes down by one and a cancel event is
     * posted.
     */
    @Override
    public void onUnfollowSuccess() {
        int fansNum = Integer.parseInt(Preferences.getString(isOtherUser() ? "personal_other_people_fans_count" : "personal_fans_count", "0"));
        Preferences.putString(isOtherUser() ? "personal_other_people_fans_count" : "personal_fans_count", String.valueOf(--fansNum));
        fansCount.setText(NumberUtils.formatCount(String.valueOf(fansNum)));

        if (userInfo != null) {
            BaseEvent be = EventFactory.createEvent();
            be.type = "TYPE_CANCEL_ATTENTION_SUCCESS";
            be.data = userInfo.getId();
            EventBusUtils.post(be);
        }
    }

    /**
     * An empty watermark field means the plain video URL is downloaded; otherwise the watermark
     * URL is used. The video id becomes the file-name stem.
     */
    public void downloadVideo(FeedListBean.VideoInfo video) {
        if (video != null) {
            boolean noWatermark = TextUtils.isEmpty(video.getWatermark());
            saveVideoToAlbum(video.getId(), noWatermark ? video.getVideourl() : video.getWatermark());
        }
    }

    /**
     * Runs when the request-code-102 storage permission from saveVideoToAlbum is granted. An
     * existing "<id>d.mp4" in DCIM/Camera only shows the saved toast; otherwise the download
     * starts with the url and name saved earlier.
     */
    @PermissionSuccess(requestCode = 102)
    public void permissionSuccessVideo() {
        if (new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoName + "d.mp4").exists()) {
            ToastUtils.showToast("已成功保存到相册");
        } else {
            new load_video(videoName).execute(new String[]{videoUrl});
        }
    }

    /**
     * Downloads one URL into DCIM/Camera as "<fileName>d.mp4" while the overlay shows progress.
     * Byte counters and the failure flag live on the task, so each download needs a new instance.
     */
    class load_video extends AsyncTask {
        String fileName;
        int downloadedBytes;
        int totalBytes;
        boolean failed;

        public load_video(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Runs on the UI thread before the download and shows the overlay with its saving text.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadLayout.setVisibility(View.VISIBLE);
            downloadTip.setText("正在保存至相册");
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return doDownload((String[]) objects);
        }

        /**
         * Opens the URL twice: once to read Content-Length for the percentage, then again as a
         * stream for the data. A length of -1 or 0 means no progress messages are sent. The long
         * cast keeps downloadedBytes * 100 from overflowing an int past about 21 MB; for example,
         * 30,000,000 of 60,000,000 bytes gives 50. Any exception sets failed and the method still
         * returns null.
         */
        protected Void doDownload(String... url) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL downurl = new URL(url[0]);
                URLConnection connection = downurl.openConnection();
                connection.connect();
                totalBytes = connection.getContentLength();
                input = new BufferedInputStream(downurl.openStream(), 8192);
                // Creates the Camera folder if it is missing so the FileOutputStream can be
                // opened.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/");
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + fileName + "d.mp4");
                byte data[] = new byte[1024];
                int count;
                int downloadProgress;
                while ((count = input.read(data)) != -1) {
                    downloadedBytes += count;
                    if (totalBytes > 0) {
                        downloadProgress = (int) ((long) downloadedBytes * 100 / totalBytes);
                        // Runs on the background thread; progressHandler carries the percent in
                        // arg1 to the main thread.
                        progressHandler.obtainMessage(0, downloadProgress, 0).sendToTarget();
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                failed = true;
            } finally {
                // Closes the streams on every path, including after an exception; for streams
                // already closed in the try, this is a second close.
                ImageUtils.closeQuietly(output);
                ImageUtils.closeQuietly(input);
            }
            return null;
        }

        /**
         * Called through onPostExecute on the UI thread. It shows the result text, then handles
         * the file. On failure the partial file is deleted. On success the file is added to the
         * MediaStore with zero size, duration and dimensions so gallery apps can list it.
         */
        protected void onDownloadFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            downloadTip.setText(failed ? "保存失败" : "保存成功");
            // The progress overlay stays visible 800 ms after the result text before it is
            // hidden.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadLayout.setVisibility(View.GONE);
                }
            }, 800);
            if (failed) {
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + fileName + "d.mp4").delete();
                return;
            }
            AlbumNotifyHelper.insertVideoToMediaStore(PersonalCenterActivity.this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + fileName + "d.mp4", 0L, 0, 0, 0L);
        }

        /**
         * Bridges the raw AsyncTask's Object result to the typed finish handler.
         */
        @Override
        protected void onPostExecute(Object o) {
            onDownloadFinished((Void) o);
        }
    }

    /**
     * Created as a field during construction on the main thread, so messages sent from the
     * download thread are handled there; arg1 is the percentage.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            progressBar.setProgress(msg.arg1);
        }
    };

    /**
     * Saves the id and URL in fields because on API 23 and up the work continues in
     * permissionSuccessVideo after the storage request. Below API 23 the check and download run at
     * once. An empty URL does nothing.
     */
    public void saveVideoToAlbum(String imageId, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        videoName = imageId;
        videoUrl = imageUrl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionGen.with(this).addRequestCode(102)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request();
        } else {
            if (new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + imageId + "d.mp4").exists()) {
                ToastUtils.showToast("已成功保存到相册");
            } else {
                new load_video(String.valueOf(imageId)).execute(new String[]{imageUrl});
            }
        }
    }

    /**
     * Passes permission results to PermissionGen, which calls the method annotated with the
     * matching request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(PersonalCenterActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * When playback completes, the player is stopped and a landscape screen is turned back to
     * portrait, so the list layout returns.
     */
    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // playback complete
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                AssistPlayer.getInstance().stop();
                if (landscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    public void onPlayProgress(int currentPosition, int duration) {

    }

    /**
     * Lets a list fragment mark a portrait video so that onPause keeps playback going.
     */
    public void setPortraitVideo(boolean portraitVideo) {
        this.portraitVideo = portraitVideo;
    }

    /**
     * For a rotate request, the first video of the cached "feed_bean" is checked. If it is taller
     * than wide, the activity marks portraitVideo and refreshes the current tab instead of
     * rotating. Otherwise the requested orientation is flipped. The share codes each send the
     * cached feed bean to the SHARE_MEDIA platform named in their branch, and -100 acts as a back
     * press.
     */
    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // rotate screen request
            case -104:
                FeedListBean videoBean = Preferences.getObject("feed_bean", FeedListBean.class);
                if (videoBean != null && videoBean.getVideos() != null) {
                    FeedListBean.VideoInfo video = videoBean.getVideos().get(0);
                    if (video != null) {
                        if (video.getHeight() > video.getWidth()) {
                            portraitVideo = true;
                            refreshCurrentFragment();
                            return;
                        }
                        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                break;
            case 113:
                ShareHelper.share(this, SHARE_MEDIA.SINA, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 112:
                ShareHelper.share(this, SHARE_MEDIA.QQ, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 110:
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 111:
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 116:
                ShareHelper.share(this, SHARE_MEDIA.QZONE, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case -100:
                onBackPressed();
                break;
        }
    }

    /**
     * Unregisters from the shared player and resets the showCounts guard.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AssistPlayer.getInstance().removeOnReceiverEventListener((OnReceiverEventListener) this);
        AssistPlayer.getInstance().removeOnPlayerEventListener((OnPlayerEventListener) this);
        statsReported = false;
    }

    /**
     * Login or profile edits adopt the stored profile when the page had no user, no profile is
     * stored, or the page showed one's own profile; a page about someone else stays unchanged. In
     * that case the tabs and presenter are rebuilt, the header is refilled, the three loads run
     * again, and the report menu follows isOtherUser. Follow-list changes reload the follow info.
     * A pushed feed detail stops the current tab's video unless a portrait video is playing. Bean,
     * publish and consume events reload the user.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);

        // After this, userInfo may be null when no profile is stored; the header then falls back
        // to the login prompt.
        if (event.type.equals("TYPE_LOGIN_SUCCESS") || event.type.equals("TYPE_MODIFY_PROFILE_SUCCESS")) {
            if (userInfo == null || Preferences.getUserInfo() == null || Preferences.getUserId().equals(userInfo.getId())) {
                userInfo = Preferences.getUserInfo();
                setupFragments();

                if (userInfo != null) {
                    userLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    if (!ActivityUtils.isActivityDestroyed(this)) {
                        Glide.with(this).setDefaultRequestOptions(
                                new RequestOptions().centerCrop()
                                        .transform(new GlideCircleTransform())
                                        .error(R.mipmap.default_header_icon)
                                        .placeholder(R.mipmap.default_header_icon))
                                .load(userInfo.getAvatar())
                                .into(userIcon);
                    }
                    titleText.setText(userInfo.getNickname());
                    signature.setText(!TextUtils.isEmpty(userInfo.getIntroduce()) ? "个性签名：" + userInfo.getIntroduce() : StringUtils.getString(R.string.no_signature));

                    presenter.loadRongStatus(userInfo.getId());
                    presenter.loadFollowInfo(userInfo.getId());
                    presenter.loadUserInfo(userInfo.getId());

                    if (isOtherUser()) {
                        rightMenuButton.setVisibility(View.VISIBLE);
                        rightMenuButton.setImageResource(R.mipmap.report_icon);
                    } else {
                        rightMenuButton.setVisibility(View.GONE);
                    }
                } else {
                    userLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (event.type.equals("TYPE_LIST_FOLLOW")) {
            if (presenter != null && userInfo != null) {
                presenter.loadFollowInfo(userInfo.getId());
            }
        } else if (event.type.equals("TYPE_PUSH_OPEN_FEED_DETAIL")) {
            if (!portraitVideo) {
                pauseCurrentFragment();
            }
        } else if (event.type.equals("TYPE_BEAN_NUM_CHANGE") || event.type.equals("TYPE_PUBLISH_SUCCESS") || event.type.equals("TYPE_CONSUME_BEANS")) {
            if (userInfo != null) {
                presenter.loadUserInfo(userInfo.getId());
            }
        }
    }

    /**
     * Replaces the page user with the loaded one and refreshes everything that depends on it. A
     * null result changes nothing. Only the first entry in getTags is used. For isVip "0", the
     * medal icon shows. For isVip "1", the large icon and the authentication row with a small icon
     * and the tag name are loaded. Any other value leaves these views untouched.
     */
    @Override
    public void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            this.userInfo = userInfo;
            updateBeanCount();
            if (userInfo.getTags() != null && userInfo.getTags().size() > 0) {
                final UserInfo.TagInfo tagInfo = userInfo.getTags().get(0);
                if ("0".equals(userInfo.getIsVip())) {
                    medalIcon.setVisibility(View.VISIBLE);
                    bigVIcon.setVisibility(View.GONE);
                    authenticationLayout.setVisibility(View.GONE);
                    if (!ActivityUtils.isActivityDestroyed(this)) {
                        Glide.with(this).setDefaultRequestOptions(
                                new RequestOptions()
                        ).load(tagInfo.getIcon()).into(medalIcon);
                    }
                } else if ("1".equals(userInfo.getIsVip())) {
                    medalIcon.setVisibility(View.GONE);
                    if (!ActivityUtils.isActivityDestroyed(this)) {
                        Glide.with(this).setDefaultRequestOptions(
                                new RequestOptions()
                        ).load(tagInfo.getIcon()).listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object o, Object o2, Target target, DataSource dataSource, boolean b) {
                                bigVIcon.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(bigVIcon);
                        Glide.with(this).setDefaultRequestOptions(
                                new RequestOptions()
                        ).load(tagInfo.getIcon2()).listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object o, Object o2, Target target, DataSource dataSource, boolean b) {
                                // The authentication row appears only once its small icon has
                                // loaded; returning false lets Glide still put the image into the
                                // view.
                                authenticationLayout.setVisibility(View.VISIBLE);
                                authenticationText.setText(tagInfo.getName());
                                return false;
                            }
                        }).into(smallVIcon);
                    }
                }
            } else {
                medalIcon.setVisibility(View.GONE);
                bigVIcon.setVisibility(View.GONE);
                authenticationLayout.setVisibility(View.GONE);
            }
            if (!ActivityUtils.isActivityDestroyed(this)) {
                Glide.with(this).setDefaultRequestOptions(
                        new RequestOptions().centerCrop()
                                .transform(new GlideCircleTransform())
                                .error(R.mipmap.default_header_icon)
                                .placeholder(R.mipmap.default_header_icon))
                        .load(userInfo.getAvatar())
                        .into(userIcon);
            }
            titleText.setText(this.userInfo.getNickname());
            signature.setText(!TextUtils.isEmpty(this.userInfo.getIntroduce()) ? "个性签名：" + this.userInfo.getIntroduce() : StringUtils.getString(R.string.no_signature));
            // The custom tag row shows only when there is at least one tag.
            if (userInfo.getCustomTags() != null && userInfo.getCustomTags().size() > 0) {
                tagFlowLayout.setVisibility(View.VISIBLE);
                showCustomTags(userInfo.getCustomTags());
            } else {
                tagFlowLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the flow layout with one inflated chip per custom tag. The icon is shown only when a
     * URL is given, and its image is kept in Glide's disk cache for both source and decoded data.
     */
    private void showCustomTags(final List<UserInfo.CustomTagInfo> tags) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }

        tagFlowLayout.setAdapter(new com.elnevan.kupi.widget.flowlayout.TagAdapter<UserInfo.CustomTagInfo>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, UserInfo.CustomTagInfo tagInfo) {
                View view = LayoutInflater.from(PersonalCenterActivity.this).inflate(R.layout.personal_tag_layout, parent, false);
                TextView textView = view.findViewById(R.id.tv_tag);
                ImageView imageView = view.findViewById(R.id.iv_icon);
                textView.setText(tagInfo.getName());
                if (!TextUtils.isEmpty(tagInfo.getIcon())) {
                    imageView.setVisibility(View.VISIBLE);
                    if (!ActivityUtils.isActivityDestroyed(PersonalCenterActivity.this)) {
                        Glide.with(PersonalCenterActivity.this).setDefaultRequestOptions(
                                new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        ).load(tagInfo.getIcon()).into(imageView);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }

                return view;
            }
        });
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Clicks on a missing tag are ignored; tags whose getCanClick() is 1 open the tag
                // info page from a string resource. Returning false in every case leaves the click
                // unconsumed.
                if (tags == null || tags.size() <= 0 || tags.get(position) == null) {
                    return false;
                }

                if (1 == tags.get(position).getCanClick()) {
                    String url = StringUtils.getString(R.string.tag_info_url);
                    PageJumpIn.jumpToWebView(PersonalCenterActivity.this, url, "");
                }
                return false;
            }
        });
    }

    /**
     * Signed out, the chat entry stays visible, and clicking it goes to login. On one's own
     * profile it is hidden. For another user a banned value of "1" hides it, the banned value is
     * saved under "rong_status", and the limited flag is stored for the chat click. A null result
     * changes nothing.
     */
    @Override
    public void showRongStatus(RongStatusBean bean) {
        if (Preferences.isLogin()) {
            if (isOtherUser()) {
                if (bean != null) {
                    Preferences.putString("rong_status", bean.getBaned());
                    if ("1".equals(bean.getBaned())) {
                        privateChatLayout.setVisibility(View.GONE);
                    } else {
                        privateChatLayout.setVisibility(View.VISIBLE);
                    }
                    chatLimited = "1".equals(bean.getLimited());
                }
            } else {
                privateChatLayout.setVisibility(View.GONE);
            }
        } else {
            privateChatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the follow state and counts, and keeps the bean in otherBean for the follow click. For
     * another user, the counts are shown and cached under the other-user keys.
     * getCurrentFollowTarget() == 0 shows the follow button; 1 hides it and uses
     * getTargetFollowCurrent to show the one-way or the mutual "followed" button. For one's own
     * profile, the follow controls are hidden, and each count is updated and cached only when it
     * differs from the cache.
     */
    @Override
    public void showOtherUserInfo(UserOtherBean bean) {
        if (bean != null) {
            otherBean = bean;
            if (isOtherUser()) {
                editButton.setVisibility(View.GONE);
                fansCount.setText(NumberUtils.formatCount(bean.getFollowerCount()));
                attentionCount.setText(NumberUtils.formatCount(bean.getFollowingCount()));

                Preferences.putString("personal_other_people_fans_count", bean.getFollowerCount());
                Preferences.putString("personal_other_people_attention_count", bean.getFollowingCount());

                if (bean.getCurrentFollowTarget() == 0) {
                    followLayout.setVisibility(View.VISIBLE);
                    beAttentionButton.setVisibility(View.GONE);
                    attentionEachOther.setVisibility(View.GONE);
                } else if (bean.getCurrentFollowTarget() == 1) {
                    followLayout.setVisibility(View.GONE);
                    if (bean.getTargetFollowCurrent() == 0) {
                        beAttentionButton.setVisibility(View.VISIBLE);
                        attentionEachOther.setVisibility(View.GONE);
                    } else if (bean.getTargetFollowCurrent() == 1) {
                        beAttentionButton.setVisibility(View.GONE);
                        attentionEachOther.setVisibility(View.VISIBLE);
                    }
                }

                praiseCount.setText(NumberUtils.formatCount(bean.getBeLikedCount()));
                if (TextUtils.isEmpty(bean.getExcellentCommentCount()) || "0".equals(bean.getExcellentCommentCount())) {
                    godCommentLayout.setVisibility(View.GONE);
                } else {
                    godCommentLayout.setVisibility(View.VISIBLE);
                    commentCount.setText(NumberUtils.formatCount(bean.getExcellentCommentCount()));
                }
            } else {
                followLayout.setVisibility(View.GONE);
                attentionEachOther.setVisibility(View.GONE);
                beAttentionButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);

                int oldAttentionCount = Integer.parseInt(Preferences.getString("personal_attention_count", "0"));
                int newAttentionCount = Integer.parseInt(TextUtils.isEmpty(bean.getFollowingCount()) ? "0" : bean.getFollowingCount());
                int oldFansCount = Integer.parseInt(Preferences.getString("personal_fans_count", "0"));
                int newFansCount = Integer.parseInt(TextUtils.isEmpty(bean.getFollowerCount()) ? "0" : bean.getFollowerCount());
                if (oldAttentionCount != newAttentionCount) {
                    attentionCount.setText(NumberUtils.formatCount(String.valueOf(newAttentionCount)));
                    Preferences.putString("personal_attention_count", bean.getFollowingCount());
                }
                if (oldFansCount != newFansCount) {
                    fansCount.setText(NumberUtils.formatCount(String.valueOf(newFansCount)));
                    Preferences.putString("personal_fans_count", bean.getFollowerCount());
                }
                godCommentLayout.setVisibility(View.GONE);
                praiseCount.setText(NumberUtils.formatCount(String.valueOf(bean.getBeLikedCount())));
            }
        }
    }

    /**
     * Stops the shared player whenever the base class reports that the page is being left.
     */
    @Override
    public void stopPlayerOnLeave() {
        super.stopPlayerOnLeave();
        AssistPlayer.getInstance().stop();
    }
}
