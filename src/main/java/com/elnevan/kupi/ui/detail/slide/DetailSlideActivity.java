/*
 * Shows a single feed item in a ViewPager-backed detail screen. The item comes from a serialized
 * intent extra, or is fetched by id from the intent or from a VIEW link's query. Either way it is
 * wrapped in a one-element list and handed to the pager adapter. Window flags are chosen before
 * super.onCreate, and the systemUiMode they set drives the translucent status bar, swipe-back and
 * status-bar styling. Playback calls are forwarded to the current page when it is a
 * BaseVideoFragment, and a comment-failure banner follows CommentPublishService's static flags and
 * event-bus events.
 */
package com.elnevan.kupi.ui.detail.slide;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ViewPagerFragmentDetailAdapter;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.service.CommentPublishService;
import com.elnevan.kupi.ui.base.BaseVideoActivity;
import com.elnevan.kupi.ui.base.BaseVideoFragment;
import com.elnevan.kupi.ui.detail.slide.fragment.DetailVideoFragment;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NotchScreenUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.play.AssistPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 内容详情页
 */
public class DetailSlideActivity extends BaseVideoActivity {

    /**
     * 标识是否为首次onResume
     */
    private boolean firstResume = true;

    /**
     * 沉浸式状态栏模式
     */
    private boolean systemUiMode = true;

    /**
     * Stops base playback, then the current page's player. Before the adapter exists, for example
     * while the feed is still loading, only the base part runs.
     */
    @Override
    public void stopPlay() {
        super.stopPlay();
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment != null && fragment instanceof BaseVideoFragment) {
                ((BaseVideoFragment)fragment).stopPlay();
            }
        }
    }

    @Override
    public void onVideoStart() {

    }

    /**
     * Unlike stopPlay, this does not call super and acts only on the current page fragment. It
     * does nothing until setupViewPager has built the adapter.
     */
    @Override
    public void resumePlay() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment != null && fragment instanceof BaseVideoFragment) {
                ((BaseVideoFragment)fragment).resumePlay();
            }
        }
    }

    @Override
    public int getEnterAnim() {
        return enterAnim;
    }

    @Override
    public int getExitAnim() {
        return exitAnim;
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isTitleBarShown() {
        return false;
    }

    /**
     * Returning true opts this screen into the base class's event-bus registration, which is how
     * handleEvent below receives comment-failure events.
     */
    @Override
    public boolean isRegisterEventBus() {
        return true;
    }


    /**
     * On M and above, the status bar is black on notched screens and transparent otherwise, and
     * the layout extends under it. Below M, plain fullscreen is used and systemUiMode becomes
     * false. That turns off the translucent status bar, swipe-back and the styling in
     * setupViewPager.
     */
    void setupWindowFlags() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(NotchScreenUtils.hasNotch(this)) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            systemUiMode = true;
        } else {
            systemUiMode = false;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The failure banner starts hidden; onResume and handleEvent decide later whether it shows.
     */
    void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        commentFailLayout = (LinearLayout) findViewById(R.id.llCommentFail);
        commentFailLayout.setVisibility(View.GONE);

        commentAgainButton = (TextView) findViewById(R.id.tvCommentAgain);
        commentCloseButton = (ImageView) findViewById(R.id.ivCommentClose);

        commentAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the banner and starts the publish service again, which works from
                // its own static state.
                commentFailLayout.setVisibility(View.GONE);
                Intent intent = new Intent(DetailSlideActivity.this, CommentPublishService.class);
                startService(intent);
            }
        });

        commentCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentFailLayout.setVisibility(View.GONE);
                // Clearing these static flags keeps onResume from showing the banner again on this
                // or any later detail screen.
                CommentPublishService.publishFailed = false;
                CommentPublishService.publishing = false;
                CommentPublishService.publishingComment = null;
            }
        });
    }

    /**
     * Built here with exactly one element, from either the intent extra or the network response.
     */
    private List<FeedListBean> feedList;

    private String feedId;

    private String formType;

    FeedListBean feedBean;

    /**
     * True only when FORM_ID is TYPE_FEED_COMMENT; it is passed to the adapter.
     */
    private boolean fromCommentForm;

    private ViewPagerFragmentDetailAdapter pagerAdapter;

    private LinearLayout commentFailLayout;

    private TextView commentAgainButton;

    private ImageView commentCloseButton;

    private ViewPager viewPager;

    /**
     * Styling applies only in systemUiMode. A category 1 item with at least one video keeps the
     * status bar without the light flag, so icons stay light. Anything else, or a missing bean,
     * gets a transparent bar plus LIGHT_STATUS_BAR for dark icons. For example, category 1 with
     * two videos leaves plain STABLE|FULLSCREEN, and category 2 adds the light flag.
     */
    void setupViewPager() {
        if(systemUiMode){
            if (feedBean != null && feedBean.getCategory() == 1) {
                if(feedBean.getVideos().size()>0){
                    // getVideos() is dereferenced here, so a category 1 bean is expected to carry
                    // a non-null video list.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
            else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        pagerAdapter = new ViewPagerFragmentDetailAdapter(getSupportFragmentManager(), feedList, fromCommentForm);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipe-back is allowed only on the first page. onPageSelected does not fire for
                // the initial page, which is why onCreate enables it up front.
                if (position == 0) {
                    setSwipeBackEnabled(true);
                } else {
                    setSwipeBackEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Clears the container background so the area under the transparent status bar is not
        // painted.
        findViewById(R.id.id_container).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    /**
     * A null feedId is sent as an empty string. Only code 1 with data builds the pager. Code 1
     * with null data shows the deleted-content toast and closes the screen. Any other code, an
     * unsuccessful response or a network failure just dismisses the dialog and leaves the screen
     * without an adapter.
     */
    public void loadFeedDetail(String feedId, String userId) {
        showLoadingDialog();
        ServiceGenerator.getApiService().getDetailData(feedId == null? "" : feedId, userId, GlobalParams.deviceId)
                .enqueue(new Callback<Bean<FeedListBean>>() {
                    @Override
                    public void onResponse(Call<Bean<FeedListBean>> call, Response<Bean<FeedListBean>> response) {
                        dismissLoadingDialog();
                        if (response.body() != null && response.isSuccessful()) {
                            if (response.body().getCode() == 1) {
                                feedBean = response.body().getData();
                                if (feedBean !=null) {
                                    feedList = new ArrayList<>();
                                    feedList.add(feedBean);

                                    setupViewPager();
                                }else {
                                    ToastUtils.showToast("该内容已被删除");
                                    finish();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Bean<FeedListBean>> call, Throwable t) {
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    public boolean isTranslucentStatusBar() {
        return systemUiMode;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return systemUiMode;
    }

    /**
     * Three routes, in priority order: a FEED_BEAN extra is shown directly, a FEED_ID is fetched,
     * and otherwise an ACTION_VIEW link is parsed.
     */
    private void parseIntent() {
        if (getIntent() != null) {
            formType = getIntent().getStringExtra("FORM_ID");
            feedId = getIntent().getStringExtra("FEED_ID");

            if ("TYPE_FEED_COMMENT".equals(formType)) {
                fromCommentForm = true;
            }

            // The bean wins even when FEED_ID is also present, and no request is made.
            feedBean = (FeedListBean) getIntent().getSerializableExtra("FEED_BEAN");
            if (feedBean != null) {
                feedList = new ArrayList<>();
                feedList.add(feedBean);

                setupViewPager();
            } else if (TextUtils.isEmpty(feedId)) {
                // 通过外部链接打开时，从链接参数中取视频 id
                Intent intent = getIntent();

                String action = intent.getAction();
                Uri data = null;
                if (Intent.ACTION_VIEW.equals(action)) {
                    data = intent.getData();
                }

                // A non-VIEW launch with neither bean nor id has nothing to show, so the screen
                // closes.
                if (data == null) {
                    finish();
                    return;
                }

                String type = data.getQueryParameter("type");
                String vid = data.getQueryParameter("vid");

                // Only type "1" with a non-empty vid is accepted. For example, ?type=1&vid=abc
                // loads "abc", while ?type=2&vid=abc or a missing vid closes the screen.
                if ("1".equals(type) && !TextUtils.isEmpty(vid)) {
                    feedId = vid;

                    loadFeedDetail(feedId, Preferences.getUserId());
                } else {
                    finish();
                    return;
                }
            } else {
                loadFeedDetail(feedId, Preferences.getUserId());
            }
        }
    }

    /**
     * setupWindowFlags runs before super.onCreate so that systemUiMode already holds its final
     * value for the base setup. initViews must precede parseIntent, because the pager view is
     * needed once setupViewPager runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupWindowFlags();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_slide);
        initViews();
        setSwipeBackEnabled(true);
        parseIntent();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is re-read from the static flag on every resume. A failure flagged while this
        // screen was not resumed therefore still shows.
        if (CommentPublishService.publishFailed) {
            commentFailLayout.setVisibility(View.VISIBLE);
        } else {
            commentFailLayout.setVisibility(View.GONE);
        }

        // The first resume right after onCreate skips resumePlay. Only later resumes, such as
        // coming back from another screen, restart the current page's player.
        if (firstResume){
            firstResume = false;
            return;
        }
        resumePlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is a shared singleton, and it is paused only when it has a data source.
        if (AssistPlayer.getInstance().getDataSource() != null){
            AssistPlayer.getInstance().pause();
        }
    }

    @Override
    public void handleEvent(BaseEvent event){
        super.handleEvent(event);

        // TYPE_COMMENT_FAIL shows the banner and TYPE_COMMENT_FAIL_CANCEL hides it. Other event
        // types leave it unchanged.
        if("TYPE_COMMENT_FAIL".equals(event.type)) {
            commentFailLayout.setVisibility(View.VISIBLE);
        } else if(event.type.equals("TYPE_COMMENT_FAIL_CANCEL")) {
            commentFailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinishPage(){
        // If HomeNewActivity is not already running, the home screen is started. Before that, the
        // shared player is stopped for a category 1 item that has videos.
        if(!ActivityUtils.isActivityExist(this, HomeNewActivity.class)){
            if(feedBean!=null&&feedBean.getCategory() == 1&&feedBean.getVideos().size()>0){
                AssistPlayer.getInstance().stop();
            }
            startActivity(new Intent(this, HomeNewActivity.class));
            return;
        }
        // When home exists, the player keeps running only for TYPE_FEED_ITEM and TYPE_FEED_COMMENT
        // launches. Every other launch stops it for a category 1 item with videos.
        if(!"TYPE_FEED_ITEM".equals(formType)&&!"TYPE_FEED_COMMENT".equals(formType)) {
            if(feedBean!=null&&feedBean.getCategory() == 1&&feedBean.getVideos().size()>0){
                AssistPlayer.getInstance().stop();
            }
        }
    }

    @Override
    public void onReceiverEvent(int position, Bundle bundle) {
        super.onReceiverEvent(position, bundle);
        switch (position) {
            // Receiver event 114 opens the share dialog, but only when the current page is a
            // DetailVideoFragment.
            case 114:
                if(pagerAdapter!=null&&pagerAdapter.getCurrentFragment()!=null&&pagerAdapter.getCurrentFragment() instanceof DetailVideoFragment){
                    ((DetailVideoFragment)pagerAdapter.getCurrentFragment()).showShareDialog();
                }
                break;
        }
    }

    @Override
    public String getPageName() {
        return "detail";
    }

    /**
     * Runs after permission request 102 is granted. It checks DCIM/Camera/<downloadVideoId>d.mp4,
     * for example .../DCIM/Camera/42d.mp4 for id 42. If the file exists, only the saved toast is
     * shown; otherwise load_video is started with the id string and downloadVideoUrl.
     */
    @PermissionSuccess(requestCode = 102)
    public void permissionSuccessVideo() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/"
                + downloadVideoId + "d.mp4");
        if(file.exists()){
            ToastUtils.showToast("已成功保存到相册");
            return;
        }
        new load_video(String.valueOf(downloadVideoId)).execute(downloadVideoUrl);
    }
}
