/*
 * Runs the home feed screen: three HomeListFragment pages in a ViewPager with tabs, a shared
 * AssistPlayer singleton whose ReceiverGroup is reconfigured on resume and on orientation change,
 * share actions triggered by player receiver events, and a background video save into DCIM/Camera.
 * A Handler message, delayed by a server-given interval, shows the refresh-count tip while the
 * first tab is selected; tab changes, onPause and onDestroy cancel it. The refresh button spins
 * until a "home_list_refresh_success" broadcast arrives. onCreate must call initViews before
 * initPager and initListeners, because both use the views that initViews looks up.
 */
package com.elnevan.kupi.ui.home;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.KuPiApplication;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ViewPagerFragmentAdapter;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.service.PublishService;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.ui.home.fragment.home.HomeListFragment;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.AlbumNotifyHelper;
import com.elnevan.kupi.utils.GlideCircleTransform;
import com.elnevan.kupi.utils.ImageUtils;
import com.elnevan.kupi.utils.MIUtils;
import com.elnevan.kupi.utils.NotifyUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TabLayoutUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.cover.GestureCover;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.play.ReceiverGroupManager;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeListActivity extends BaseTitleFullScreenActivity implements
        View.OnClickListener,
        OnPlayerEventListener,
        OnReceiverEventListener,HomeListCallBack{
    /**
     * Bound to homePager in initPager, so the tab titles come from the adapter's titles array.
     */
    private TabLayout homeTabLayout;
    private ViewPager homePager;

    ImageView dislikeToast;

    /**
     * Holds the three page fragments; getCurrentFragment can return null, and each caller here
     * checks for null before casting to HomeListFragment.
     */
    private ViewPagerFragmentAdapter pagerAdapter;
    private TextView refreshText;  // 头部 刷新
    private ImageView avatarView; // 个人中心按钮
    private ImageView postButton; // 发表按钮
    private ImageView refreshButton;

    private ReceiverGroup receiverGroup;
    /**
     * Set just before opening the vertical video page; while true, onPause leaves the player
     * running and onResume resumes it instead of keeping it paused, after which onResume clears
     * it.
     */
    boolean returningFromPlayer;

    private FrameLayout playerContainer;

    /**
     * Updated only in onConfigurationChanged; decides whether back presses rotate to portrait and
     * which way receiver event -104 flips the orientation.
     */
    private boolean isLandscape;

    private BroadcastReceiver refreshReceiver;
    ObjectAnimator refreshAnimator;

    //连续点击返回退出的相关参数
    private long lastBackPressTime;

    boolean shareEnabled = false;

    TextView refreshCount;
    TextView refreshCount2;

    /**
     * Makes onResume report the recommend_list exposure once per activity instance; later
     * exposures are reported from onPageSelected.
     */
    boolean recommendTracked = false;
    /**
     * Captured only if the adapter already has a current fragment when initPager runs.
     */
    private RecyclerView feedRecyclerView;
    boolean feedLoaded = false;

    /**
     * Mirrors the selected page; onResume restarts the tip timer only while it is 0.
     */
    int currentTabIndex = 0;

    /**
     * Server init data cached in Preferences under "publish_init_cache"; while null, the tip texts
     * are never set and the tip timer is never started from initViews, onPageSelected or onResume.
     */
    InitInfo initInfo;

    RelativeLayout newsBar;
    ImageView newsUserIcon;

    /**
     * Prepares the landscape player: black background, a gesture cover added under
     * "gesture_cover", the top controller flag turned on, then playback moved into playerContainer
     * so the video fills the full-screen container.
     */
    private void enableLandscapeControls() {
        playerContainer.setBackgroundColor(Color.BLACK);
        receiverGroup.addReceiver("gesture_cover", new GestureCover(this));
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        // 设置全屏显示
        AssistPlayer.getInstance().play(playerContainer, null, "play_normal");
    }

    /**
     * Hands playback back to the current feed page. It returns early when there is no current
     * fragment or its feed adapter is null, and in that case the gesture cover and the top
     * controller flag stay as they were.
     */
    private void disableLandscapeControls() {
        if (pagerAdapter.getCurrentFragment() == null) {
            return;
        }
        HomeListFragment homeListFragment = (HomeListFragment) pagerAdapter.getCurrentFragment();
        if (homeListFragment.getFeedAdapter() == null) {
            return;
        }
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        homeListFragment.getFeedAdapter().getVideoPlayLogic().resumePlaying();
    }

    private void initListeners() {
        avatarView.setOnClickListener(this);
        postButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        //新闻栏
        newsBar.setOnClickListener(this);

        // Only onPageSelected acts; the scroll callbacks are left empty.
        homePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the recommend tab: the tip timer starts again. Example: an interval of
                // "30" gives 30 * 1000 = 30000 ms before the tip shows; an empty interval or "0"
                // starts no timer.
                if (position == 0) {
                    currentTabIndex = 0;
                    // 开始定时
                    if (initInfo != null && !TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) && !"0".equals(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
                        refreshHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
                    }
                    UmEventUtils.onEvent(HomeListActivity.this, "feed_show", "page", "recommend_list");
                    // Every selection also uploads a feed_show exposure with the page name and the
                    // current time in milliseconds.
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "feed_show", "page", String.valueOf(System.currentTimeMillis()), "recommend_list", "exp", "");
                } else if (position == 1) {
                    currentTabIndex = 1;
                    // Leaving the recommend tab cancels any pending tip message, so the tip only
                    // appears after waiting on page 0.
                    refreshHandler.removeMessages(1);
                    UmEventUtils.onEvent(HomeListActivity.this, "feed_show", "page", "video_list");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "feed_show", "page", String.valueOf(System.currentTimeMillis()), "video_list", "exp", "");
                } else if (position == 2) {
                    currentTabIndex = 2;
                    // 停止定时
                    refreshHandler.removeMessages(1);
                    UmEventUtils.onEvent(HomeListActivity.this, "feed_show", "page", "picture_list");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "feed_show", "page", String.valueOf(System.currentTimeMillis()), "picture_list", "exp", "");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the pages in the same order as the titles array, so page positions 0, 1 and 2 match
     * the indexes handled in onPageSelected.
     */
    private void initPager() {
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>(3);
        // Categories and tab names as the server's tabs give them: recommend, video, picture.
        fragmentArrayList.add(HomeListFragment.newInstance("0", "recommend"));
        fragmentArrayList.add(HomeListFragment.newInstance("1", "video"));
        fragmentArrayList.add(HomeListFragment.newInstance("2", "picture"));

        // A limit of 2 keeps both other pages alive beside the visible one, so with three pages
        // none is destroyed when switching tabs.
        homePager.setOffscreenPageLimit(2);
        String[] titles = {StringUtils.getString(R.string.home_recommend), StringUtils.getString(R.string.home_video), StringUtils.getString(R.string.home_image_text)};
        pagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentArrayList, titles);
        homePager.setAdapter(pagerAdapter);
        homeTabLayout.setupWithViewPager(homePager);
        // Registered here and unregistered in onDestroy.
        registerRefreshReceiver();
        TabLayoutUtils.setIndicatorMargin(homeTabLayout, 12, 12);
        // The cast holds because every fragment added above is a HomeListFragment.
        if (pagerAdapter.getCurrentFragment() != null) {
            feedRecyclerView = ((HomeListFragment)(pagerAdapter.getCurrentFragment())).getRecyclerView();
        }
    }

    private void initViews() {
        // 状态栏占位高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.status_bar).getLayoutParams().height = StatusBarUtil.getStatusBarHeight(this);
        }
        refreshText = findViewById(R.id.tv_refresh);
        avatarView = findViewById(R.id.iv_user);
        postButton = findViewById(R.id.iv_post);
        homeTabLayout = findViewById(R.id.id_home_tab_tl);
        homePager = findViewById(R.id.id_home_vp);
        refreshButton = findViewById(R.id.iv_refresh);
        playerContainer = findViewById(R.id.listPlayContainer);
        dislikeToast = findViewById(R.id.iv_dislike_toast);

        //定义刷新数量栏
        refreshCount = findViewById(R.id.tv_home_refresh_count_tip);
        refreshCount2 = findViewById(R.id.tv_home_refresh_count_tip2);

        //新闻栏头像加载icon
        newsUserIcon = findViewById(R.id.iv_news_user_icon);

        //新闻栏
        newsBar = findViewById(R.id.rl_news_bar);

        // Loads a fixed picture into the news bar icon, center-cropped and made circular, with
        // header_icon shown while loading and on error.
        Glide.with(this).setDefaultRequestOptions(new RequestOptions().centerCrop().transform(new GlideCircleTransform()).error(R.mipmap.header_icon).placeholder(R.mipmap.header_icon)).load("https://images.example/avatar/news_user.jpg").into(newsUserIcon);

        // Listeners on the player singleton; onDestroy removes both, onPause removes the receiver
        // listener and onResume adds it back.
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        AssistPlayer.getInstance().addOnPlayerEventListener(this);
        // The group comes from ReceiverGroupManager; network_resource marks the source as coming
        // from the network.
        receiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(this);
        // 设置网络类型
        receiverGroup.getGroupValue().putBoolean("network_resource", true);

        downloadBar =  findViewById(R.id.rl_download);
        downloadProgress = findViewById(R.id.progress);
        downloadTipText = findViewById(R.id.tv_download_tip);
        // Progress starts at zero; each VideoDownloadTask writes its percentage into this bar.
        downloadProgress.setProgress(0);

        // When MIUtils.isMIUI is true: below Android M setupMiui runs at once; on M and above
        // READ_PHONE_STATE is requested with code 101, and permissionSuccess runs setupMiui once
        // it is granted.
        if (MIUtils.isMIUI(this)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                MIUtils.setupMiui(this);
            } else {
                PermissionGen.with(this).addRequestCode(101).permissions(Manifest.permission.READ_PHONE_STATE).request();
            }
        }

        // The tips show at start only when the "is_show_refresh_count" preference is true and the
        // count is not "0"; in every other case both tips are hidden.
        initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo != null) {
            boolean isShowRefreshCount = Preferences.getBoolean("is_show_refresh_count", false);
            if (isShowRefreshCount) {
                refreshCount.setVisibility(View.VISIBLE);
                refreshCount2.setVisibility(View.VISIBLE);
                if (!"0".equals(initInfo.getRefreshDisplayCount())) {
                    refreshCount.setText(initInfo.getRefreshDisplayCount());
                    refreshCount2.setText(initInfo.getRefreshDisplayCount());
                } else {
                    refreshCount.setVisibility(View.GONE);
                    refreshCount2.setVisibility(View.GONE);
                }
            } else {
                refreshCount.setVisibility(View.GONE);
                refreshCount2.setVisibility(View.GONE);
            }
            // Same delay rule as in onPageSelected: an interval of "15" schedules the tip after
            // 15000 ms.
            if (!TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) && !"0".equals(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
                refreshHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
            }
        }
    }

    // 定时显示刷新数量提示
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshCount.setVisibility(View.VISIBLE);
            refreshCount2.setVisibility(View.VISIBLE);
            if (initInfo != null) {
                if (!"0".equals(initInfo.getRefreshDisplayCount())) {
                    refreshCount.setText(initInfo.getRefreshDisplayCount());
                    refreshCount2.setText(initInfo.getRefreshDisplayCount());
                } else {
                    refreshCount.setVisibility(View.GONE);
                    refreshCount2.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 判断是否需要SD卡权限
     */
    Boolean ensureStoragePermission(SHARE_MEDIA shareMedia) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shareMedia == SHARE_MEDIA.QQ) {
            if (findDeniedPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).size() > 0) {
                PermissionGen.with(this).addRequestCode(103).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void stopRefreshAnimation(){
        // Ends the endless rotation started by startRefreshAnimation.
        refreshButton.clearAnimation();
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                AssistPlayer.getInstance().reset();
                break;
        }
    }


    /**
     * Shares a feed item through Umeng. A null bean does nothing. The share is recorded on the
     * server first and the reply is ignored, so the count is sent even when a permission check
     * later ends the share. The thumbnail depends on category: 1 uses the first video's first
     * frame, 2 the first image URL when it is not empty, otherwise the bundled default icon.
     * Example: category 2 with an empty image list falls back to the icon, and for QQ on Android M
     * with storage denied the method returns before sharing.
     */
    public void shareFeed(SHARE_MEDIA shareMedia, final FeedListBean bean) {
        if (bean == null) {
            return;
        }

        // Logged-in users are identified by user id, otherwise by device id; the device id is sent
        // as well in both cases.
        String uid = GlobalParams.deviceId;
        if (Preferences.getUserInfo() != null) {
            uid = Preferences.getUserId();
        }

        Call<Bean> shareAddBean = ServiceGenerator.getApiService().shareAdd(bean.getId(), uid, GlobalParams.deviceId);
        shareAddBean.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });

        UMWeb web = new UMWeb(ShareHelper.getShareUrl(bean));
        // Title is the post content; when that is empty it is the share_title string formatted
        // with the author's nickname, or an empty name when there is no user info.
        web.setTitle(TextUtils.isEmpty(bean.getContent()) ? StringUtils.getFormattedString(R.string.share_title, bean.getUserInfo() != null ? bean.getUserInfo().getNickname() : "") : bean.getContent() + "");
        web.setDescription(StringUtils.getString(R.string.share_description));
        UMImage image = null;
        switch (bean.getCategory()) {
            case 0: // 文字
                if (ensureStoragePermission(shareMedia)) {
                    return;
                }
                image = new UMImage(HomeListActivity.this, BitmapFactory.decodeResource(HomeListActivity.this.getResources(), R.mipmap.share_default_icon));
                break;
            case 1: // 视频
                if (bean.getVideos() != null && bean.getVideos().size() > 0) {
                    FeedListBean.VideoInfo video = bean.getVideos().get(0);
                    image = new UMImage(this, video.getFirstpic());
                } else {
                    if (ensureStoragePermission(shareMedia)) {
                        return;
                    }
                    image = new UMImage(HomeListActivity.this, BitmapFactory.decodeResource(HomeListActivity.this.getResources(), R.mipmap.share_default_icon));
                }
                break;
            case 2: // 图文
                if (bean.getImglist() != null && bean.getImglist().size() > 0 && !TextUtils.isEmpty(bean.getImglist().get(0).getUrl())) {
                    FeedListBean.ImageInfo image1 = bean.getImglist().get(0);
                    image = new UMImage(this, image1.getUrl());
                } else {
                    if (ensureStoragePermission(shareMedia)) {
                        return;
                    }
                    image = new UMImage(HomeListActivity.this, BitmapFactory.decodeResource(HomeListActivity.this.getResources(), R.mipmap.share_default_icon));
                }
                break;
            default:
                if (ensureStoragePermission(shareMedia)) {
                    return;
                }
                image = new UMImage(HomeListActivity.this, BitmapFactory.decodeResource(HomeListActivity.this.getResources(), R.mipmap.share_default_icon));
                break;
        }

        web.setThumb(image);
        // Callbacks toast on success, error and cancel; onStart does nothing.
        new ShareAction(HomeListActivity.this)
                .setPlatform(shareMedia)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastUtils.showToast(StringUtils.getString(R.string.share_success));
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        ToastUtils.showToast(StringUtils.getString(R.string.share_fail));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        ToastUtils.showToast(StringUtils.getString(R.string.cancel_share));
                    }
                })
                .share();
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -104:
                FeedListBean bean = Preferences.getObject("feed_bean", FeedListBean.class);
                if (bean != null && bean.getVideos() != null) {
                    FeedListBean.VideoInfo videoInfo = bean.getVideos().get(0);
                    if (videoInfo != null) {
                        int h = videoInfo.getHeight();
                        int w = videoInfo.getWidth();
                        if (h > w) {
                            // Set before leaving so onPause does not pause the player and onResume
                            // resumes it.
                            returningFromPlayer = true;
                            PageJumpIn.toVerticalVideo(this, videoInfo);
                        } else {
                            setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }
                break;
            case -100:
                // In landscape this rotates back to portrait instead of leaving the screen.
                onBackPressed();
                break;
            case 111:
                FeedListBean bean2 = Preferences.getObject("feed_bean", FeedListBean.class);
                shareFeed(SHARE_MEDIA.WEIXIN, bean2);
                ShareHelper.uploadShareEvent(SHARE_MEDIA.WEIXIN, bean2, 1, this);
                break;
            case 110:
                FeedListBean bean3 = Preferences.getObject("feed_bean", FeedListBean.class);
                shareFeed(SHARE_MEDIA.WEIXIN_CIRCLE, bean3);
                ShareHelper.uploadShareEvent(SHARE_MEDIA.WEIXIN_CIRCLE, bean3, 1, this);
                break;
            case 112:
                FeedListBean bean4 = Preferences.getObject("feed_bean", FeedListBean.class);
                shareFeed(SHARE_MEDIA.QQ, bean4);
                ShareHelper.uploadShareEvent(SHARE_MEDIA.QQ, bean4, 1, this);
                break;
            case 113:
                FeedListBean bean5 = Preferences.getObject("feed_bean", FeedListBean.class);
                shareFeed(SHARE_MEDIA.SINA, bean5);
                ShareHelper.uploadShareEvent(SHARE_MEDIA.SINA, bean5, 1, this);
                break;
            case 116:
                FeedListBean bean6 = Preferences.getObject("feed_bean", FeedListBean.class);
                shareFeed(SHARE_MEDIA.QZONE, bean6);
                break;
        }
    }

    /**
     * Spins the refresh icon around its center, 0 to 359 degrees every 400 ms; a repeat count of
     * -1 repeats without end, and the linear interpolator keeps the speed even across turns.
     */
    public void startRefreshAnimation(){
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(400);
        refreshButton.setAnimation(rotateAnimation);
        refreshButton.startAnimation(rotateAnimation);
    }

    /**
     * The refresh result arrives as a broadcast; a null intent is ignored, and only the success
     * action stops the spin.
     */
    public void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                switch (action){
                    case "home_list_refresh_success" :
                        stopRefreshAnimation();
                        break;
                }
            }
        };
        NotifyUtils.registerReceiver(refreshReceiver, "home_list_refresh_success");
    }

    /**
     * The reference is dropped after unregistering.
     */
    public void unregisterRefreshReceiver(){
        NotifyUtils.unregisterReceiver(refreshReceiver);
        refreshReceiver = null;
    }

    public interface CallBack {

    }

    /**
     * Reached through PermissionGen when READ_PHONE_STATE from request 101 is granted;
     * onRequestPermissionsResult must forward the result for this to run.
     */
    @PermissionSuccess(requestCode = 101)
    public void permissionSuccess() {
        MIUtils.setupMiui(this);
    }

    /**
     * On denial nothing happens, so setupMiui is not run.
     */
    @PermissionFail(requestCode = 101)
    public void permissionFailure() {

    }

    @Override
    public void onBackPressed() {
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user:
                UmEventUtils.onEvent(this, "profile", "enter", "my_profile");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile", "enter", String.valueOf(System.currentTimeMillis()), "my_profile", "clk", "");
                if (pagerAdapter.getCurrentFragment() != null) {
                    HomeListFragment fragment = (HomeListFragment) pagerAdapter.getCurrentFragment();
                    if (fragment != null) {
                        fragment.stopPlayback();
                    }
                }
                PageJumpIn.jumpToPersonalCenter(this, Preferences.getUserInfo());
                break;
            case R.id.iv_post:
                UmEventUtils.onEvent(this, "post", "enter", "feed_topright");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post", "enter", String.valueOf(System.currentTimeMillis()), "feed_topright", "clk", "");
                if (PublishService.publishing) {
                    ToastUtils.showToast("帖子正在发布中，稍后重试");
                    return;
                } else {
                    PageJumpIn.jumpToPublish(this);
                }
                break;
            case R.id.iv_refresh:
                if (pagerAdapter.getCurrentFragment() == null) {
                    return;
                }
                HomeListFragment homeListFragment = (HomeListFragment) pagerAdapter.getCurrentFragment();
                if (homeListFragment != null) {
                    //点击之后播放动画
                    startRefreshAnimation();

                    homeListFragment.refreshByClick();
                }
                break;

            case R.id.rl_news_bar:
                ToastUtils.showToast("news notify!!!");


        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playerContainer.setBackground(null);
        playerContainer.setBackground(null);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.enterFullScreen(this);
            enableLandscapeControls();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ScreenUtils.exitFullScreen(this);
            disableLandscapeControls();
        }
        receiverGroup.getGroupValue().putBoolean("isLandscape", isLandscape);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_list);
        initViews();
        initPager();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AssistPlayer.getInstance().removeOnReceiverEventListener(this);
        AssistPlayer.getInstance().removeOnPlayerEventListener(this);
        AssistPlayer.getInstance().destroy();
        unregisterRefreshReceiver();
        refreshHandler.removeMessages(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控物理返回键
            long currentTime = System.currentTimeMillis();
            if (isLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return super.onKeyDown(keyCode, event);
            } else if (currentTime - lastBackPressTime > 2000) {
                Toast.makeText(this, getString(R.string.quit_app_prompt), Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
                return true;
            } else {
                //两秒内连续点击返回键时退出应用
                KuPiApplication.getInstance().exitApp();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshHandler.removeMessages(1);
        if (!returningFromPlayer && AssistPlayer.getInstance().getDataSource() != null) {
            AssistPlayer.getInstance().pause();
        }
        AssistPlayer.getInstance().removeOnReceiverEventListener((OnReceiverEventListener) this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentTabIndex == 0 && refreshCount.getVisibility() == View.GONE && initInfo != null && !TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) && !"0".equals(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
            refreshHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("screen_switch_enable", true);
        AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "home", this);
        // 4：暂停状态
        if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED && !returningFromPlayer) {
            AssistPlayer.getInstance().pause();
        } else {
            if (isLandscape) {
                enableLandscapeControls();
            } else {
                disableLandscapeControls();
            }
            AssistPlayer.getInstance().resume();
        }
        // Cleared after use so only the resume right after the vertical page is treated specially.
        returningFromPlayer = false;

        // The avatar is reloaded on each resume, so a login or logout elsewhere shows up on
        // return.
        UserInfo userInfo = Preferences.getUserInfo();
        if (userInfo != null) {
            Glide.with(this).setDefaultRequestOptions(new RequestOptions().centerCrop().transform(new GlideCircleTransform()).error(R.mipmap.header_icon).placeholder(R.mipmap.header_icon)).load(userInfo.getAvatar()).into(avatarView);
        } else {
            avatarView.setImageResource(R.mipmap.header_icon);
        }

        // The push token is uploaded on resume until a success is stored; failures leave the flag
        // unset, so the upload is tried again on a later resume.
        if (!Preferences.getBoolean("um_token_success", false) && !TextUtils.isEmpty(PushAgent.getInstance(HomeListActivity.this).getRegistrationId())) {
            new HomeModel().uploadPushToken(PushAgent.getInstance(HomeListActivity.this).getRegistrationId(), Preferences.getUserId(), new OnLoadListener() {
                @Override
                public void onLoadSuccess(Bean bean) {
                    Preferences.putBoolean("um_token_success", true);
                }

                @Override
                public void onLoadFailed(Throwable throwable, int code) {

                }
            });
        }

        // Page 0 is shown first, and onPageSelected is not called for it, so this reports its
        // first exposure.
        if (!recommendTracked) {
            UmEventUtils.onEvent(this, "feed_show", "page", "recommend_list");
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "feed_show", "page", String.valueOf(System.currentTimeMillis()), "recommend_list", "exp", "");
            recommendTracked = true;
        }
    }

    /**
     * Read when storage request 102 succeeds to build DCIM/Camera/<videoName>d.mp4 and to start
     * the download.
     */
    String videoName;
    String videoUrl;

    @PermissionSuccess(requestCode = 102)
    public void permissionSuccessVideo() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoName + "d.mp4");
        if (file.exists()) {
            ToastUtils.showToast("已成功保存到相册");
        } else {
            new VideoDownloadTask(String.valueOf(videoName)).execute(new String[]{videoUrl});
        }
    }

    // 视频下载
    BGAProgressBar downloadProgress;
    TextView downloadTipText;
    RelativeLayout downloadBar;

    /**
     * Saves one video into DCIM/Camera. doInBackground forwards to downloadVideo on a worker
     * thread, onPostExecute to onDownloadFinished, and onPreExecute shows the bar first.
     */
    class VideoDownloadTask extends AsyncTask {
        String videoName;
        /**
         * Content length from the connection; it is -1 when the server gives none, which turns off
         * the progress updates.
         */
        int totalBytes;
        int downloadedBytes;
        /**
         * Set by any exception during the download; onDownloadFinished then deletes the partial
         * file.
         */
        boolean failed;

        public VideoDownloadTask(String name) {
            this.videoName = name;
        }

        /**
         * Reads the length from one connection and the data from a second stream opened by
         * openStream, creates DCIM/Camera if needed, and copies 1024-byte chunks into the output
         * file. Progress is percent of the known length: 500000 of 2000000 bytes gives 500000 *
         * 100 / 2000000 = 25. The 100L makes the product a long, so the multiplication cannot
         * overflow an int on large files.
         */
        protected Void downloadVideo(String... urls) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                totalBytes = connection.getContentLength();

                input = new BufferedInputStream(url.openStream(), 8192);
                File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/");
                if (!outputFile.isDirectory()) {
                    outputFile.mkdirs();
                }
                output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoName + "d.mp4");
                byte data[] = new byte[1024];
                int count = 0;
                while ((count = input.read(data)) != -1) {
                    downloadedBytes += count;
                    if (totalBytes > 0) {
                        int progress = (int) ((downloadedBytes * 100L) / totalBytes);
                        downloadProgress.setProgress(progress);
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                failed = true;
            } finally {
                // Closing again in finally covers the exception path, where the streams were not
                // closed in the try block.
                ImageUtils.closeQuietly(output);
                ImageUtils.closeQuietly(input);
            }
            return null;
        }

        /**
         * On failure the partial file is deleted and the failure text shows; on success the file
         * is registered in the media store so the gallery lists it. Either way the bar hides
         * afterwards.
         */
        protected void onDownloadFinished(Void result) {
            super.onPostExecute(result);
            if (failed) {
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoName + "d.mp4").delete();
                downloadTipText.setText("保存失败");
            } else {
                downloadTipText.setText("保存成功");
            }
            // The result text stays visible for 800 ms before the bar is hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadBar.setVisibility(View.GONE);
                }
            }, 800);
            // 刷新系统相册
            if (!failed) {
                AlbumNotifyHelper.insertVideoToMediaStore(HomeListActivity.this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoName + "d.mp4", 0, 0, 0, 0);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadVideo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDownloadFinished((Void) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadBar.setVisibility(View.VISIBLE);
            downloadTipText.setText("正在保存至相册");
        }


    }
}
