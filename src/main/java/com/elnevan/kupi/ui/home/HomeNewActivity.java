package com.elnevan.kupi.ui.home;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.KuPiApplication;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.GuideSettingConfig;
import com.elnevan.kupi.bean.PersonalMessageList;
import com.elnevan.kupi.bean.RongImTokenBean;
import com.elnevan.kupi.bean.RongStatusBean;
import com.elnevan.kupi.bean.VersionBean;
import com.elnevan.kupi.websocket.WsBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.service.CommentPublishService;
import com.elnevan.kupi.service.DownloadService;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.ui.home.fragment.home.HomeFragment;
import com.elnevan.kupi.ui.home.fragment.home.HomeListFragment;
import com.elnevan.kupi.ui.home.fragment.news.NewsFragment;
import com.elnevan.kupi.ui.home.fragment.personal.RevisionPersonalFragment;
import com.elnevan.kupi.ui.home.fragment.topic.RevisionTopicFragment;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.AlbumNotifyHelper;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.FeedDetailHelper;
import com.elnevan.kupi.utils.ImageUtils;
import com.elnevan.kupi.utils.MIUtils;
import com.elnevan.kupi.utils.NotchScreenUtils;
import com.elnevan.kupi.utils.NotificationUtil;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.SystemUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.cover.GestureCover;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.play.GifAssistPlayer;
import com.elnevan.kupi.video.play.ReceiverGroupManager;
import com.elnevan.kupi.websocket.WsManager;
import com.elnevan.kupi.widget.DialogView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the four bottom tabs (0 home, 1 personal, 2 topic, 3 news), the shared list player's
 * container and orientation switching, the news badge, the update and permission dialogs, and
 * saving feed videos to the album.
 */
public class HomeNewActivity extends BaseTitleFullScreenActivity implements View.OnClickListener, OnPlayerEventListener, OnReceiverEventListener, IUnReadMessageObserver {
    public HomeFragment homeFragment;
    public RevisionPersonalFragment personalFragment;
    public RevisionTopicFragment topicFragment;
    public NewsFragment newsFragment;
    private Fragment currentFragment;
    private FragmentTransaction transaction;
    private ReceiverGroup receiverGroup;
    private boolean fullscreenPending;
    private boolean isLandscape;
    private FrameLayout playContainer;
    private BGAProgressBar downloadProgress;
    private TextView downloadTip;
    private RelativeLayout downloadLayout;
    private LinearLayout homeTab;
    private int currentTab = 0;
    /**
     * Built on the thread that creates the activity, so progress that the download thread sends
     * arrives on that thread; arg1 carries the percent from 0 to 100.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null)
                downloadProgress.setProgress(msg.arg1);
        }
    };
    private LinearLayout personTab;
    private ImageView publishIcon;
    private ImageView homeTabIcon;
    private ImageView personTabIcon;
    private DialogView updateDialog;
    private LinearLayout topicTab;
    private RelativeLayout newsTab;
    private ImageView topicTabIcon;
    private ImageView newsTabIcon;
    private TextView newsBadge;
    private boolean isRefreshTab;
    private boolean isRefreshing;
    ImageView guidePublish;
    private DialogView notificationDialog;
    private LinearLayout commentFailLayout;
    private TextView commentAgain;
    private ImageView commentClose;
    private TextView homeTabText;
    private String saveVideoId;
    private String saveVideoUrl;
    private RelativeLayout topLayout;
    private long lastBackPressTime;
    private int rongUnreadCount = 0;
    private int messageUnreadCount = 0;
    ObjectAnimator pulseAnimatorX;
    ObjectAnimator pulseAnimatorY;
    Handler pulseHandlerX;
    Handler pulseHandlerY;
    boolean isPulsing;
    boolean isGuideShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run first: bindClickListeners, handleIntentPage and switchTab all use the
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
        recordVideoPageHeight();
        bindClickListeners();
        checkVersionUpgrade();
        showNotificationDialog();
        handleIntentPage();
        requestStoragePermission();
        loadMessageStatus();
        registerUnreadObserver();
        fetchRongStatus();
        checkGuideSetting();
    }

    final void hideGuidePublish() {
        // Setting isPulsing to false stops the pulse loop, because the end listeners only restart
        // an animator while it is true. They create new handlers when they find these null.
        guidePublish.setVisibility(View.GONE);
        isPulsing = false;
        pulseHandlerX = null;
        pulseHandlerY = null;
    }

    void requestStoragePermission() {
        // The request runs at most once per 24 * 60 * 1000 = 1,440,000 ms (24 minutes). A success
        // or failure for code 301 moves on to code 302 (phone state), and code 302 moves on to 303
        // (location).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            long lastRequestTime = Preferences.getLong("permission_time", 0L);
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastRequestTime > 24 * 60 * 1000) {
                Preferences.putLong("permission_time", nowTime);
                PermissionGen.with(this).addRequestCode(301).permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
            }
        }
    }

    void playTabBounce() {
        // Grows the home icon back from 80% to full size on both axes over 150 ms, after a refresh
        // ends.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(homeTabIcon, "scaleX", 0.8f, 1.0f);
        objectAnimator1.setDuration(150);
        objectAnimator1.start();
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(homeTabIcon, "scaleY", 0.8f, 1.0f);
        objectAnimator2.setDuration(150);
        objectAnimator2.start();
    }

    void connectRongIm() {
        // Runs only when a user is stored and no token is cached. With a cached token it neither
        // fetches nor connects here. A code of 1 counts as success.
        if (Preferences.getUserInfo() != null) {
            String rongToken = Preferences.getRongToken();
            if (TextUtils.isEmpty(rongToken)) {
                ServiceGenerator.getApiService().getRongtoken().enqueue(new Callback<Bean<RongImTokenBean>>() {
                    @Override
                    public void onResponse(Call<Bean<RongImTokenBean>> call, Response<Bean<RongImTokenBean>> response) {
                        if (response.isSuccessful()) {
                            Bean<RongImTokenBean> bean = response.body();
                            if (bean != null) {
                                if (bean.getCode() == 1) {
                                    RongImTokenBean rongImTokenBean = bean.getData();
                                    if (rongImTokenBean != null && !TextUtils.isEmpty(rongImTokenBean.getToken())) {
                                        Preferences.putString("user_rong_im_token", rongImTokenBean.getToken());
                                        // The token is cached before connecting, so later calls
                                        // skip the fetch even if this connect fails. Connect
                                        // results are not handled.
                                        RongIM.connect(rongImTokenBean.getToken(), new RongIMClient.ConnectCallback() {
                                            @Override
                                            public void onTokenIncorrect() {
                                            }

                                            @Override
                                            public void onSuccess(String s) {
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode errorCode) {
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Bean<RongImTokenBean>> call, Throwable t) {
                    }
                });
            }
        }
    }

    void fetchRongStatus() {
        if (Preferences.getUserInfo() != null) {
            // Stores the banned flag under "rong_status" only after a successful response with
            // code 1. Failures leave the old value in place.
            ServiceGenerator.getApiService().getRongStatus("0").enqueue(
                    new Callback<Bean<RongStatusBean>>() {
                        @Override
                        public void onResponse(Call<Bean<RongStatusBean>> call, Response<Bean<RongStatusBean>> response) {
                            if (response.isSuccessful()) {
                                Bean<RongStatusBean> bean = response.body();
                                if (bean != null && bean.getCode() == 1) {
                                    RongStatusBean rongStatusBean = bean.getData();
                                    if (rongStatusBean != null) {
                                        Preferences.putString("rong_status", rongStatusBean.getBaned());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Bean<RongStatusBean>> call, Throwable t) {
                        }
                    }
            );
        }
    }

    private void registerUnreadObserver() {
        // Only private conversations count toward onCountChanged. The observer is removed in
        // onDestroy.
        Conversation.ConversationType[] types = new Conversation.ConversationType[1];
        types[0] = Conversation.ConversationType.PRIVATE;
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, types);
    }

    void recordVideoPageHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            topLayout = findViewById(R.id.rlTop);
            // Posting waits until the layout pass, so getHeight() returns the measured height
            // rather than 0.
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (topLayout != null) {
                        int heightPlus = topLayout.getHeight();
                        // On notched screens the status bar height is taken off. For example, 1920
                        // - 80 stores 1840.
                        Preferences.putInt("video_page_height", NotchScreenUtils.hasNotch(HomeNewActivity.this) ? topLayout.getHeight() - StatusBarUtil.getStatusBarHeight((Context) HomeNewActivity.this) : heightPlus);
                    }
                }
            });
        }
    }

    private void bindClickListeners() {
        homeTab.setOnClickListener(this);
        personTab.setOnClickListener(this);
        publishIcon.setOnClickListener(this);
        topicTab.setOnClickListener(this);
        newsTab.setOnClickListener(this);
        // The socket opened here is closed in onDestroy. Its messages arrive in handleEvent as
        // "TYPE_WEBSOCKET".
        WsManager.getInstance(KuPiApplication.getInstance()).connect(KuPiApplication.getInstance());
    }

    private void initViews() {
        playContainer = findViewById(R.id.listPlayContainer);
        // The receiver listener is removed in onPause and added again in onResume. The player
        // listener stays until onDestroy.
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        AssistPlayer.getInstance().addOnPlayerEventListener(this);
        homeTab = findViewById(R.id.ll_home_tab);
        personTab = findViewById(R.id.ll_person_tab);
        topicTab = findViewById(R.id.ll_topic_tab);
        newsTab = findViewById(R.id.rl_news_tab);
        publishIcon = findViewById(R.id.iv_publish_icon);
        homeTabIcon = findViewById(R.id.iv_home_tab);
        homeTabText = findViewById(R.id.tv_home_tab);
        personTabIcon = findViewById(R.id.iv_person_tab);
        topicTabIcon = findViewById(R.id.iv_topic_tab);
        newsTabIcon = findViewById(R.id.iv_news_tab);
        homeTabIcon.setImageResource(R.mipmap.home_pressed_icon);
        receiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(this);
        receiverGroup.getGroupValue().putBoolean("network_resource", true);
        downloadLayout = findViewById(R.id.rl_download);
        downloadProgress = findViewById(R.id.progress);
        downloadTip = findViewById(R.id.tv_download_tip);
        downloadProgress.setProgress(0);
        newsBadge = findViewById(R.id.tv_tag_news);
        guidePublish = findViewById(R.id.iv_guide_publish);
        commentFailLayout = findViewById(R.id.llCommentFail);
        commentFailLayout.setVisibility(View.GONE);
        commentAgain = findViewById(R.id.tvCommentAgain);
        commentClose = findViewById(R.id.ivCommentClose);
        commentAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentFailLayout.setVisibility(View.GONE);
                Intent intent = new Intent(HomeNewActivity.this, CommentPublishService.class);
                startService(intent);
            }
        });
        commentClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the static service state keeps onResume from showing the failure bar
                // again.
                CommentPublishService.publishFailed = false;
                CommentPublishService.publishing = false;
                CommentPublishService.publishingComment = null;
                commentFailLayout.setVisibility(View.GONE);
            }
        });
        // The && stops hasPhonePermission, which uses an API 23 call, from running on older
        // releases.
        if (MIUtils.isMIUI(this)) {
            if (Build.VERSION.SDK_INT < 23 || hasPhonePermission()) {
                MIUtils.setupMiui(this);
            }
        }
    }

    void refreshHomeList() {
        // Only the home tab acts: the current pager page is cast to HomeListFragment and asked for
        // portrait full screen.
        if (currentTab == 0) {
            if (homeFragment != null && homeFragment.adapter != null && homeFragment.adapter.getCurrentFragment() != null) {
                HomeListFragment homeListFragment = (HomeListFragment) homeFragment.adapter.getCurrentFragment();
                if (homeListFragment != null) {
                    homeListFragment.openPlayingFeed();
                }
            }
        } else {
            int tab = currentTab;
        }
    }

    void handleIntentPage() {
        int tabIndex = 0;

        // The extra maps to a tab as in onNewIntent; any other value opens the home tab.
        if (getIntent() != null && getIntent().hasExtra("HOME_TYPE_PAGE")) {
            String page = getIntent().getStringExtra("HOME_TYPE_PAGE");
            if ("tag_news".equals(page)) {
                tabIndex = 3;
            } else if ("tag_topic".equals(page)) {
                tabIndex = 2;
            } else if ("tag_personal".equals(page)) {
                tabIndex = 1;
            }
        }
        switchTab(tabIndex);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPhonePermission() {
        List<String> permissions = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        return permissions.size() == 0;
    }

    private void loadMessageStatus() {
        if (Preferences.isLogin()) {
            // "0" is used for a category that has never been read.
            String lastReadAnnounceDatetime = Preferences.getString("lastReadAnnounceDatetime", "0");
            String lastReadAssistantMsgDatetime = Preferences.getString("lastReadAssistantMsgDatetime", "0");
            String lastReadCommentMsgDatetime = Preferences.getString("lastReadCommentMsgDatetime", "0");
            String lastReadLikeMsgDatetime = Preferences.getString("lastReadLikeMsgDatetime", "0");
            String lastReadFollowMsgDatetime = Preferences.getString("lastReadFollowMsgDatetime", "0");
            fetchMessageList(Preferences.getUserId(), lastReadAnnounceDatetime,
                    lastReadAssistantMsgDatetime,
                    lastReadCommentMsgDatetime,
                    lastReadLikeMsgDatetime,
                    lastReadFollowMsgDatetime);
        }
    }

    private void checkGuideSetting() {
        ServiceGenerator.getApiService().checkGuideSetting(GlobalParams.deviceId).enqueue(new Callback<Bean<GuideSettingConfig>>() {
            @Override
            public void onResponse(Call<Bean<GuideSettingConfig>> call, Response<Bean<GuideSettingConfig>> response) {
                // A user who has not been through the interest guide is sent to the follow guide.
                if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    GuideSettingConfig guideSettingConfig = response.body().getData();
                    if (!guideSettingConfig.isInterests()) {
                        PageJumpIn.jumpToGuideFollowUser(HomeNewActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<GuideSettingConfig>> call, Throwable t) {
            }
        });
    }

    private void fetchMessageList(String userId,
                                  String lastReadAnnounceDatetime,
                                  String lastReadAssistantMsgDatetime,
                                  String lastReadCommentMsgDatetime,
                                  String lastReadLikeMsgDatetime,
                                  String lastReadFollowMsgDatetime) {
        ServiceGenerator.getApiService().messageList(userId, lastReadAnnounceDatetime,
                lastReadAssistantMsgDatetime, lastReadCommentMsgDatetime,
                lastReadLikeMsgDatetime, lastReadFollowMsgDatetime, GlobalParams.deviceId).enqueue(new Callback<Bean<PersonalMessageList>>() {
            @Override
            public void onResponse(Call<Bean<PersonalMessageList>> call, Response<Bean<PersonalMessageList>> response) {
                if (response.isSuccessful()) {
                    Bean<PersonalMessageList> messageBean = response.body();
                    if (messageBean != null) {
                        if (messageBean.getCode() == 1) {
                            PersonalMessageList messageList = messageBean.getData();
                            if (messageList != null) {
                                // The total is announce + assistant + follow + like + comment
                                // counts. For example 1 + 0 + 2 + 3 + 0 = 6, and the badge adds
                                // the chat count to that.
                                int assistantNum = Integer.parseInt(messageList.getHasAnnounceNum());
                                int noticeNum = Integer.parseInt(messageList.getHasAssistantMsgNum());
                                int praiseNum = Integer.parseInt(messageList.getHasReadFollowMsgNum())
                                        + Integer.parseInt(messageList.getHasReadLikeMsgNum())
                                        + Integer.parseInt(messageList.getHasReadCommentMsgNum());
                                messageUnreadCount = assistantNum + noticeNum + praiseNum;
                                int allSum = messageUnreadCount + rongUnreadCount;
                                if (allSum > 0) {
                                    newsBadge.setVisibility(View.VISIBLE);
                                    newsBadge.setText(String.valueOf(allSum));
                                    // The news list is only told to refresh when the combined
                                    // count is above zero.
                                    notifyNewsRefresh(messageList);
                                } else {
                                    newsBadge.setVisibility(View.GONE);
                                    newsBadge.setText("");
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<PersonalMessageList>> call, Throwable t) {
            }
        });
    }

    private void notifyNewsRefresh(PersonalMessageList messageList) {
        BaseEvent baseEvent = EventFactory.createEvent();
        baseEvent.type = "TYPE_NOTIFY_REFRESH_NEWS_LIST";
        baseEvent.data = messageList;
        EventBusUtils.post(baseEvent);
    }

    private void switchTab(int index) {
        // Indexes outside 0..3 only update currentTab and the icons; no fragment changes.
        currentTab = index;
        updateTabIcons(index);
        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                currentFragment = showFragment(currentFragment, homeFragment, "tag_home");
                break;
            case 1:
                // The refresh event is posted only when the personal fragment already exists, and
                // it is posted before the fragment is shown.
                if (personalFragment != null) {
                    BaseEvent baseEvent = EventFactory.createEvent();
                    baseEvent.type = "TYPE_REFRESH_MY_PAGE";
                    EventBusUtils.post(baseEvent);
                }
                if (personalFragment == null) {
                    personalFragment = new RevisionPersonalFragment();
                }
                currentFragment = showFragment(currentFragment, personalFragment, "tag_personal");
                break;
            case 2:
                if (topicFragment == null) {
                    topicFragment = new RevisionTopicFragment();
                }
                currentFragment = showFragment(currentFragment, topicFragment, "tag_topic");
                break;
            case 3:
                if (newsFragment == null) {
                    newsFragment = new NewsFragment();
                }
                currentFragment = showFragment(currentFragment, newsFragment, "tag_news");
                break;
        }
    }

    private void updateTabIcons(int index) {
        // Leaving the home tab stops any spin, so no refresh animation keeps running on a tab that
        // is not shown.
        if (index != 0) {
            if (isRefreshing) {
                isRefreshing = false;
                stopRefreshAnimation();
            }
        }
        // The home icon and label switch to the refresh look only while on home with isRefreshTab
        // set.
        homeTabIcon.setImageResource(index == 0 ? (isRefreshTab ? R.mipmap.home_fresh_tab : R.mipmap.home_pressed_icon) : R.mipmap.home_normal_icon);
        personTabIcon.setImageResource(index == 1 ? R.mipmap.person_pressed_icon : R.mipmap.person_normal_icon);
        topicTabIcon.setImageResource(index == 2 ? R.mipmap.topic_pressed_icon : R.mipmap.topic_normal_icon);
        newsTabIcon.setImageResource(index == 3 ? R.mipmap.news_pressed_icon : R.mipmap.news_normal_icon);

        homeTabText.setText(StringUtils.getString((isRefreshTab && index == 0) ? R.string.refresh : R.string.home));
    }

    void checkVersionUpgrade() {
        new HomeModel().versionupgrade(new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                VersionBean versionBean = bean.getData() != null ? (VersionBean) bean.getData() : null;
                if (versionBean != null) {
                    if (!TextUtils.isEmpty(versionBean.getApkUrl())) {
                        if (!TextUtils.isEmpty(SystemUtils.getVersionCode(HomeNewActivity.this))) {
                            if (versionBean.getVersionCode() > Integer.valueOf(SystemUtils.getVersionCode(HomeNewActivity.this))) {
                                // A forced update is shown on every launch. Otherwise a frequency
                                // of 0 never shows the dialog.
                                if ("1".equals(versionBean.getForceUpdate())) {
                                    showUpdateDialog(versionBean);
                                } else {
                                    if ("0".equals(String.valueOf(versionBean.getFrequency())))
                                        return;
                                    long showTime = Preferences.getLong("version_show_time", 0L);
                                    // Non-forced prompts run in 16-hour windows: the first show in
                                    // a window resets the count to 1, and later shows need count <
                                    // frequency. With frequency 3, the dialog shows at most 3
                                    // times per window.
                                    if (showTime == 0 || System.currentTimeMillis() - showTime > 16L * 60 * 60 * 1000) {
                                        showUpdateDialog(versionBean);
                                        Preferences.putLong("version_show_time", System.currentTimeMillis());
                                        Preferences.putLong("version_show_frequency", 1L);
                                    } else {
                                        long frequency = Preferences.getLong("version_show_frequency", 0L);
                                        if (frequency < versionBean.getFrequency()) {
                                            showUpdateDialog(versionBean);
                                            Preferences.putLong("version_show_frequency", frequency + 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadFailed(Throwable error, int code) {
            }
        });

    }

    void showNotificationDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !NotificationUtil.isNotificationEnabled(this)) {
            long lastRequestTime = Preferences.getLong("notification_time", 0L);
            long nowTime = System.currentTimeMillis();
            // Asks at most once per week: 60 * 60 * 1000 * 24 * 7 = 604,800,000 ms.
            if (nowTime - lastRequestTime > 60l * 60 * 1000 * 24 * 7) {
                Preferences.putLong("notification_time", nowTime);
                notificationDialog = DialogManager.showNoticeDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notificationDialog.dismiss();
                        if (view.getId() == R.id.tvRight) {
                            PageJumpIn.jumpToAppSettings(HomeNewActivity.this);
                        }
                    }
                });
            }
        }
    }

    void showUpdateDialog(final VersionBean versionBean) {
        // A finishing activity cannot host the dialog, so nothing is shown then.
        if (!isFinishing()) {
            if (versionBean == null) return;
            UmEventUtils.onEvent(this, "update_android", "action", "show");
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "update_android", "action", String.valueOf(System.currentTimeMillis()), "show", "clk", "");
            updateDialog = DialogManager.showVersionDialog(this, versionBean.getVersionDesc(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateDialog.dismiss();
                    if (view.getId() == R.id.tv_ok) {
                        UmEventUtils.onEvent(HomeNewActivity.this, "update_android", "action", "click_update");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "update_android", "action", String.valueOf(System.currentTimeMillis()), "click_update", "clk", "");
                        ToastUtils.showToast("正在下载");
                        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
                        intent.putExtra("downloadUrl", versionBean.getApkUrl());
                        startService(intent);
                    } else if (view.getId() == R.id.imgCancel) {
                        UmEventUtils.onEvent(HomeNewActivity.this, "update_android", "action", "click_cancel");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "update_android", "action", String.valueOf(System.currentTimeMillis()), "click_cancel", "clk", "");
                        // Cancelling a forced update closes this activity.
                        if ("1".equals(versionBean.getForceUpdate())) {
                            finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_topic_tab:
                UmEventUtils.onEvent(this, "tab_bar", "click", "topic");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "tab_bar", "click", String.valueOf(System.currentTimeMillis()), "topic", "clk", "");
                if (currentTab != 2) {
                    switchTab(2);
                }
                break;
            case R.id.rl_news_tab:
                UmEventUtils.onEvent(this, "tab_bar", "click", "news");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "tab_bar", "click", String.valueOf(System.currentTimeMillis()), "news", "clk", "");
                if (currentTab != 3) {
                    UmEventUtils.onEvent(this, "news", "action", "show");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "news", "action", String.valueOf(System.currentTimeMillis()), "show", "clk", "");
                    switchTab(3);
                }
                break;
            case R.id.ll_home_tab:
                AssistPlayer.getInstance().setPlayPage("home");
                UmEventUtils.onEvent(this, "tab_bar", "click", "home");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "tab_bar", "click", String.valueOf(System.currentTimeMillis()), "home", "clk", "");
                if (currentTab != 0) {
                    switchTab(0);
                } else {
                    // Tapping home while on home starts a refresh only when the list is idle
                    // (RefreshState.None), so a running refresh is not restarted.
                    if (homeFragment != null && homeFragment.getRefreshState() != null && homeFragment.getRefreshState() == RefreshState.None) {
                        BaseEvent baseEvent = EventFactory.createEvent();
                        baseEvent.type = "TYPE_HOME_REFRESH_START";
                        EventBusUtils.post(baseEvent);
                        UmEventUtils.onEvent(this, "refresh", "gesture", "tab_home");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "refresh", "gesture", String.valueOf(System.currentTimeMillis()), "tab_home", "clk", "");
                    }

                }
                break;
            case R.id.iv_publish_icon:
                UmEventUtils.onEvent(this, "tab_bar", "click", "post");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "tab_bar", "click", String.valueOf(System.currentTimeMillis()), "post", "clk", "");
                UmEventUtils.onEvent(this, "post", "enter", "tab_post");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post", "enter", String.valueOf(System.currentTimeMillis()), "tab_post", "clk", "");
                openPostPage();
                break;
            case R.id.ll_person_tab:
                AssistPlayer.getInstance().setPlayPage("personal");
                UmEventUtils.onEvent(this, "tab_bar", "click", "me");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "tab_bar", "click", String.valueOf(System.currentTimeMillis()), "me", "clk", "");
                if (currentTab != 1) {
                    switchTab(1);
                }
                break;
            case R.id.iv_guide_publish:
                // Saving the flag keeps GuidePublishRunnable from showing the guide again.
                Preferences.putBoolean("is_used_guide_publish", true);
                hideGuidePublish();
                openPostPage();
                break;
        }
    }

    void openPostPage() {
        if (Preferences.isLogin()) {
            PageJumpIn.jumpToPublish(this);
        } else {
            PageJumpIn.jumpToLogin(this);
        }
    }

    public void stopRefreshAnimation() {
        homeTabIcon.clearAnimation();
    }

    public void startRefreshAnimation() {
        // Rotates 0 to 359 degrees about the icon centre, repeating forever at 400 ms per turn,
        // until stopRefreshAnimation clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(400);
        homeTabIcon.setAnimation(rotateAnimation);
        homeTabIcon.startAnimation(rotateAnimation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (skipConfigurationChange) {
            return;
        }

        // The "detail" page handles its own orientation, so this activity leaves it alone.
        if (AssistPlayer.getInstance().getPlayPage().equals("detail")) {
            return;
        }

        playContainer.setBackground(null);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.enterFullScreen(this);
            setupLandscapePlayer();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ScreenUtils.exitFullScreen(this);
            exitLandscapePlayer();
        }
        // Covers read "isLandscape" from the group to lay themselves out.
        receiverGroup.getGroupValue().putBoolean("isLandscape", isLandscape);
    }

    @Override
    public void onCountChanged(int i) {
        // i counts unread private chats only; the badge adds the message counts to it.
        rongUnreadCount = i;
        int allSum = rongUnreadCount + messageUnreadCount;
        if (allSum > 0) {
            newsBadge.setVisibility(View.VISIBLE);
            newsBadge.setText(String.valueOf(allSum));
        } else {
            newsBadge.setVisibility(View.GONE);
            newsBadge.setText("");
        }
    }

    /**
     * num is the unread message count the socket sends (type 30); it replaces the loaded count,
     * and the badge adds the chat count to it as above.
     */
    private void showSocketNum(int num) {
        messageUnreadCount = num;
        onCountChanged(rongUnreadCount);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AssistPlayer.getInstance().removeOnReceiverEventListener((OnReceiverEventListener) HomeNewActivity.this);
        AssistPlayer.getInstance().removeOnPlayerEventListener((OnPlayerEventListener) HomeNewActivity.this);
        // The player singletons are torn down here, together with the socket and chat observer
        // registered in onCreate.
        AssistPlayer.getInstance().destroy();
        GifAssistPlayer.getInstance().destroy();
        FeedDetailHelper.getInstance().release();
        WsManager.getInstance(KuPiApplication.getInstance()).disconnect(KuPiApplication.getInstance());
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // fullscreenPending is set when a portrait video goes full screen, so playback continues
        // through that hand-off instead of pausing.
        if (!fullscreenPending) {
            if (AssistPlayer.getInstance().getDataSource() != null) {
                AssistPlayer.getInstance().pause();
            }
        }

        // Removed so receiver events raised while another screen owns the player do not reach this
        // activity.
        AssistPlayer.getInstance().removeOnReceiverEventListener((OnReceiverEventListener) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CommentPublishService.publishFailed) {
            commentFailLayout.setVisibility(View.VISIBLE);
        } else {
            commentFailLayout.setVisibility(View.GONE);
        }
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        // Starts in portrait setup; setupLandscapePlayer adds the gesture cover again if needed.
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("screen_switch_enable", true);
        AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "home", this);
        // State 4 without a pending hand-off stays paused. Otherwise the player is reattached to
        // the container for the current orientation and resumed.
        if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED && !fullscreenPending) {
            AssistPlayer.getInstance().pause();
        } else {
            if (isLandscape) {
                setupLandscapePlayer();
            } else {
                exitLandscapePlayer();
            }
            AssistPlayer.getInstance().resume();
        }

        // The flag covers only one pause/resume pair.
        fullscreenPending = false;

        // The push id is uploaded on every resume until one upload succeeds.
        if (!Preferences.getBoolean("um_token_success", false)) {
            String token = PushAgent.getInstance(this).getRegistrationId();
            if (!TextUtils.isEmpty(token)) {
                new HomeModel().uploadPushToken(PushAgent.getInstance(this).getRegistrationId(),
                        Preferences.getUserId(), new OnLoadListener() {
                            @Override
                            public void onLoadSuccess(Bean bean) {
                                Preferences.putBoolean("um_token_success", true);
                            }

                            @Override
                            public void onLoadFailed(Throwable error, int code) {
                            }
                        });
            }
        }

        connectRongIm();
    }

    private void setupLandscapePlayer() {
        playContainer.setBackgroundColor(Color.BLACK);
        // The gesture cover exists only in landscape. exitLandscapePlayer and onResume remove it
        // again.
        receiverGroup.addReceiver("gesture_cover", new GestureCover(this));
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", true);
        AssistPlayer.getInstance().play(playContainer, null, "play_normal");
        if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED)
            AssistPlayer.getInstance().resume();
    }

    private void exitLandscapePlayer() {
        // Only the home tab reattaches the player to the current list row. Other tabs do nothing
        // here.
        if (currentTab == 0) {
            AssistPlayer.getInstance().setPlayPage("home");
            if (homeFragment != null && homeFragment.adapter != null) {
                if (homeFragment.adapter.getCurrentFragment() != null) {
                    HomeListFragment homeListFragment = (HomeListFragment) homeFragment.adapter.getCurrentFragment();
                    if (homeListFragment.getFeedAdapter() != null) {
                        receiverGroup.removeReceiver("gesture_cover");
                        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
                        receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
                        homeListFragment.getFeedAdapter().getVideoPlayLogic().resumePlaying();
                    }
                }
            }
        } else {
            int tab = currentTab;
        }
    }

    public void setFullscreenPending(boolean pending) {
        fullscreenPending = pending;
    }

    public boolean isFullscreenPending() {
        return fullscreenPending;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // 播放完成
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                AssistPlayer.getInstance().stop();
                // After playback stops in landscape, the screen goes back to portrait.
                if (isLandscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 is the request code passed to forResult in openGalleryPicker.
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    PageJumpIn.jumpToPublish(HomeNewActivity.this, selectList);
                    break;
            }
        }
    }

    /**
     * Nothing is written to the bundle, so the fragment manager's state is not saved and a
     * recreated activity starts without the old tab fragments.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // -100 is handled like a back press: in landscape it rotates to portrait.
            case -100:
                onBackPressed();
                break;
            case -104:
                // The first video of the cached feed item decides the mode. A tall video (height >
                // width) goes to portrait full screen with fullscreenPending set; otherwise the
                // orientation toggles.
                FeedListBean feedListBean = Preferences.getObject("feed_bean", FeedListBean.class);
                if (feedListBean != null) {
                    if (feedListBean.getVideos() != null) {
                        FeedListBean.VideoInfo videoInfo = feedListBean.getVideos().get(0);
                        if (videoInfo != null) {
                            if (videoInfo.getHeight() > videoInfo.getWidth()) {
                                fullscreenPending = true;
                                refreshHomeList();
                            } else {
                                setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        }
                    }
                }
                break;
            // 111, 110, 112, 116 and 113 share the cached feed item to WeChat, WeChat Moments, QQ,
            // Qzone and Weibo.
            case 111:
                //微信分享
                ShareHelper.share(HomeNewActivity.this, SHARE_MEDIA.WEIXIN, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 110:
                //微信圈分享
                ShareHelper.share(HomeNewActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 112:
                ShareHelper.share(HomeNewActivity.this, SHARE_MEDIA.QQ, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 116:
                ShareHelper.share(HomeNewActivity.this, SHARE_MEDIA.QZONE, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
            case 113:
                ShareHelper.share(HomeNewActivity.this, SHARE_MEDIA.SINA, Preferences.getObject("feed_bean", FeedListBean.class), 1);
                break;
        }
    }

    public void saveFeedVideo(FeedListBean.VideoInfo videoInfo) {
        if (videoInfo != null) {
            String url;
            // The watermarked URL is preferred; the plain video URL is used only when it is empty.
            if (!TextUtils.isEmpty(videoInfo.getWatermark())) {
                url = videoInfo.getWatermark();
            } else {
                url = videoInfo.getVideourl();
            }
            saveVideo(videoInfo.getId(), url);
        }
    }

    public void saveVideo(String videoId, String videoUrl) {
        // Kept in fields because the permission callback for code 102 runs later and reads them.
        saveVideoId = videoId;
        saveVideoUrl = videoUrl;
        if (TextUtils.isEmpty(saveVideoUrl)) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionGen.with(this).addRequestCode(102).permissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
        } else {
            // The file is DCIM/Camera/<id>d.mp4. If it already exists, the video counts as saved
            // and nothing is downloaded.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                    "/Camera/" + videoId + "d.mp4");
            if (file.exists()) {
                ToastUtils.showToast("已成功保存到相册");
            } else {
                new load_video(videoId).execute(new String[]{videoUrl});
            }
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Sends results to the @PermissionSuccess and @PermissionFail methods whose request code
        // matches.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionFail(requestCode = 101)
    public void permissionFailure() {
    }

    @PermissionSuccess(requestCode = 101)
    public void permissionSuccess() {
        MIUtils.setupMiui(this);
    }

    @PermissionFail(requestCode = 303)
    public void permissionLOCATIONFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage("获取位置信息：为您推荐更合适您的内容");
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(HomeNewActivity.this);
            }
        });
        builder.create().show();
    }

    @PermissionSuccess(requestCode = 303)
    public void permissionLOCATIONSuccess() {

    }

    @PermissionFail(requestCode = 302)
    public void permissionPHONEFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage("获取手机信息：开启后推荐内容更符合您的口味哦，同时提高账户安全系数");
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Either button continues the chain to the location request (303).
                PermissionGen.with(HomeNewActivity.this).addRequestCode(303).permissions(
                        Manifest.permission.ACCESS_FINE_LOCATION).request();
            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionGen.with(HomeNewActivity.this).addRequestCode(303).permissions(
                        Manifest.permission.ACCESS_FINE_LOCATION).request();
                PageJumpIn.jumpToAppSettings(HomeNewActivity.this);
            }
        });
        builder.create().show();
    }

    @PermissionSuccess(requestCode = 302)
    public void permissionPHONESuccess() {
        PermissionGen.with(this).addRequestCode(303).permissions(
                Manifest.permission.ACCESS_FINE_LOCATION).request();
    }

    @PermissionFail(requestCode = 301)
    public void permissionWRITEFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage("储存：浏览图片缓存需要本地读写，方便浏览节约流量");
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Either button continues the chain to the phone state request (302).
                PermissionGen.with(HomeNewActivity.this).addRequestCode(302).permissions(
                        Manifest.permission.READ_PHONE_STATE).request();
            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionGen.with(HomeNewActivity.this).addRequestCode(302).permissions(
                        Manifest.permission.READ_PHONE_STATE).request();
                PageJumpIn.jumpToAppSettings(HomeNewActivity.this);
            }
        });
        builder.create().show();
    }

    @PermissionSuccess(requestCode = 301)
    public void permissionWRITESuccess() {
        PermissionGen.with(this).addRequestCode(302).permissions(
                Manifest.permission.READ_PHONE_STATE).request();
    }

    @PermissionFail(requestCode = 105)
    public void permissionPicFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage(getString(R.string.publish_permission_hint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(HomeNewActivity.this);
            }
        });
        builder.create().show();
    }

    @PermissionSuccess(requestCode = 105)
    public void permissionPicSuccess() {
        openGalleryPicker();
    }

    void openGalleryPicker() {

        // Up to 9 images or videos, with videos limited to 1–300 s. The result comes back through
        // onActivityResult with code 188.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_white_style)
                .compress(true)
                .isCamera(true)
                .isGif(true)
                .maxSelectNum(9)
                .videoMaxSecond(300)
                .videoMinSecond(1)
                .isSelectNodata(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @PermissionSuccess(requestCode = 102)
    public void permissionSuccessVideo() {
        // Same path as saveVideo, using the id and URL stored before the permission request.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                "/Camera/" + saveVideoId + "d.mp4");
        if (file.exists()) {
            ToastUtils.showToast("已成功保存到相册");
        } else {
            new load_video(saveVideoId).execute(new String[]{saveVideoUrl});
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("HOME_TYPE_PAGE")) {
            String page = intent.getStringExtra("HOME_TYPE_PAGE");
            if ("tag_news".equals(page)) {
                switchTab(3);
            } else if ("tag_topic".equals(page)) {
                switchTab(2);
            } else if ("tag_personal".equals(page)) {
                switchTab(1);
            } else if ("tag_home".equals(page)) {
                switchTab(0);
            }
        } else {
            // After logout, the personal and news fragments are dropped. Their fields keep the
            // instances, and showFragment adds them again because isAdded() is false after
            // removal.
            if (Preferences.getUserInfo() == null) {
                if (personalFragment != null) {
                    switchTab(0);
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(personalFragment);
                    if (newsFragment != null) {
                        transaction.remove(newsFragment);
                    }
                    transaction.commit();
                }
            } else {
                if (currentTab != 0) {
                    switchTab(0);
                }
            }
        }
    }

    /**
     * Hides from and shows to, adding to under tag on first use. The returned fragment becomes
     * currentFragment.
     */
    public Fragment showFragment(Fragment from, Fragment to, String tag) {
        transaction = getSupportFragmentManager().beginTransaction();
        if (!to.isAdded()) { // 先判断是否被add过
            if (from != null) {
                transaction.hide(from);
            }
            transaction.add(R.id.content, to, tag); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            // Reached only when to is already added, which means some tab was shown before, so
            // from is set.
            transaction.hide(from).show(to); // 隐藏当前的fragment，显示下一个
        }
        transaction.commit();
        to.setUserVisibleHint(true);
        return to;
    }

    @Override
    public void handleEvent(BaseEvent baseEvent) {
        super.handleEvent(baseEvent);
        if (baseEvent.type.equals("TYPE_WEBSOCKET")) {
            String msg = (String) baseEvent.data;
            // The socket message is JSON. Type 20 reloads the message counts, type 30 goes to
            // showSocketNum, and malformed JSON is logged and ignored.
            if (TextUtils.isEmpty(msg)) return;
            try {
                Gson gson = new Gson();
                WsBean data = gson.fromJson(msg, WsBean.class);
                if (data == null) return;
                if (data.getType() == 20) {
                    loadMessageStatus();
                }
                if (data.getType() == 30) {
                    showSocketNum(data.getNum());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else if ("TYPE_HOME_REFRESH_CHANGE".equals(baseEvent.type)) {
            // "1" shows the refresh look, "00" clears the flag but keeps the icon while it spins,
            // and anything else stops the spin and clears the look. The icons are redrawn only
            // when the state changes.
            if ("1".equals(baseEvent.value)) {
                if (isRefreshing) {
                    isRefreshing = false;
                    stopRefreshAnimation();
                }
                if (isRefreshTab) {
                    return;
                }
                isRefreshTab = true;
            } else if ("00".equals(baseEvent.value)) {
                isRefreshTab = false;
                if (isRefreshing) {
                    return;
                }
            } else {
                if (isRefreshing) {
                    isRefreshing = false;
                    stopRefreshAnimation();
                }
                if (!isRefreshTab) {
                    return;
                }
                isRefreshTab = false;
            }
            updateTabIcons(0);
        } else if ("TYPE_HOME_REFRESH_START".equals(baseEvent.type)) {
            if (isRefreshTab) {
                if (!isRefreshing) {
                    isRefreshing = true;
                    startRefreshAnimation();
                    // The spin and the fragment refresh start together, and the isRefreshing guard
                    // keeps a second tap from starting another.
                    homeFragment.refreshCurrentList();
                }
            } else {
                isRefreshTab = true;
                if (!isRefreshing) {
                    updateTabIcons(0);
                    isRefreshing = true;
                    startRefreshAnimation();
                    homeFragment.refreshCurrentList();
                }
            }
            // Posted on every start event, even when a refresh is already running.
            BaseEvent baseEvent2 = EventFactory.createEvent();
            baseEvent2.type = "TYPE_REFRESH_BUTTON";
            EventBusUtils.post(baseEvent2);
        } else if ("TYPE_HOME_REFRESH_END".equals(baseEvent.type)) {
            isRefreshTab = false;
            if (isRefreshing) {
                isRefreshing = false;
                stopRefreshAnimation();
                // The bounce only plays when the user is still on the home tab.
                if (currentTab == 0) {
                    updateTabIcons(0);
                    playTabBounce();
                }
            }
        } else if (baseEvent.type.equals("TYPE_COMMENT_FAIL")) {
            commentFailLayout.setVisibility(View.VISIBLE);
        } else if (baseEvent.type.equals("TYPE_COMMENT_FAIL_CANCEL")) {
            commentFailLayout.setVisibility(View.GONE);
        } else if (baseEvent.type.equals("TYPE_LOGIN_SUCCESS")) {
            loadMessageStatus();
            connectRongIm();
            fetchRongStatus();
        } else if ("TYPE_LOGOUT_SUCCESS".equals(baseEvent.type)) {
            newsBadge.setVisibility(View.GONE);
            newsBadge.setText("");
            rongUnreadCount = 0;
            messageUnreadCount = 0;
        } else if ("TYPE_REDUCE_RED_DOT".equals(baseEvent.type)) {
            // data must be a boxed int holding the number of messages just read.
            int readCount = (int) baseEvent.data;
            messageUnreadCount -= readCount;
            int allSum = messageUnreadCount + rongUnreadCount;
            if (allSum > 0) {
                newsBadge.setVisibility(View.VISIBLE);
                newsBadge.setText(String.valueOf(allSum));
            } else {
                newsBadge.setVisibility(View.GONE);
                newsBadge.setText("");
            }
        } else if ("TYPE_REFRESH_TAB".equals(baseEvent.type)) {
            // Spins the icon without calling homeFragment.startRefresh.
            isRefreshTab = true;
            if (!isRefreshing) {
                updateTabIcons(0);
                isRefreshing = true;
                startRefreshAnimation();
            }
        }
    }

    // 下载视频并保存到相册
    class load_video extends AsyncTask {
        String videoId;
        int downloadedBytes, totalBytes;
        boolean saved;

        public load_video(String videoId) {
            this.videoId = videoId;
        }

        /**
         * Reads the file in 1024-byte chunks and reports the percent only when the server sent a
         * length; getContentLength() returns -1 when it did not.
         */
        protected Void downloadInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                totalBytes = connection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                File cacheDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/");
                if (!cacheDir.isDirectory()) {
                    cacheDir.mkdirs();
                }
                output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" +
                        this.videoId + "d.mp4");
                byte[] data = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    downloadedBytes += count;
                    if (totalBytes > 0) {
                        // The multiply is done in long because downloadedBytes * 100 would pass
                        // the int maximum of 2,147,483,647 once about 21.5 MB are read; 30,000,000
                        // * 100 = 3,000,000,000.
                        int percentComplete = (int) ((downloadedBytes * 100L) / (long) totalBytes);
                        progressHandler.obtainMessage(0, percentComplete, 0).sendToTarget();
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                saved = true;
                input.close();
            } catch (Exception e) {
            } finally {
                ImageUtils.closeQuietly(output);
                ImageUtils.closeQuietly(input);
                if (!saved && output != null) {
                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" +
                            this.videoId + "d.mp4").delete();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadLayout.setVisibility(View.VISIBLE);
            downloadTip.setText("正在保存至相册");
        }

        protected void onDownloadFinished(Void result) {
            super.onPostExecute(result);
            downloadTip.setText(saved ? "保存成功" : "保存失败");
            // The tip stays for 800 ms, and a saved file is then added to the album index.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadLayout.setVisibility(View.GONE);
                }
            }, 800);
            if (saved) {
                AlbumNotifyHelper.insertVideoToMediaStore(HomeNewActivity.this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                                "/Camera/" + videoId + "d.mp4",
                        0L, 0, 0, 0L);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Bridges the raw AsyncTask signature to the typed helper; params[0] is the URL.
            return downloadInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            onDownloadFinished((Void) object);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false in landscape lets the back key fall through to onBackPressed, which
            // also asks for portrait.
            if (isLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            } else {
                // Two presses within 2000 ms exit the app. A press after 2500 ms only shows the
                // prompt and restarts the timer.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    ToastUtils.showToast(StringUtils.getString(R.string.quit_app_prompt));
                    lastBackPressTime = System.currentTimeMillis();
                    return true;
                } else {
                    KuPiApplication.getInstance().exitApp();
                    Preferences.putBoolean("is_showed_emoji_feed", false);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
