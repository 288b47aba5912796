/*
 * Runs a search screen with three tabbed pages (feed, user, topic), sending the typed query to the
 * pages as "TYPE_SEARCH" events on the event bus. onCreate first looks up the views, then sizes
 * the status bar spacer, builds the pager and picks a hint. The pager adapter's current fragment
 * receives the play, pause and stop calls and the feed refresh. Page switches, and the first
 * resume, send analytics events.
 */
package com.elnevan.kupi.ui.search.all;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ViewPagerFragmentAdapter;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.ui.base.BaseVideoActivity;
import com.elnevan.kupi.ui.base.BaseVideoFragment;
import com.elnevan.kupi.ui.search.all.feed.FeedFragment;
import com.elnevan.kupi.ui.search.all.topic.TopicFragment;
import com.elnevan.kupi.ui.search.all.user.UserFragment;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.KeybordUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.RandomUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.widget.SimpleTextWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionSuccess;

public class SearchAllActivity extends BaseVideoActivity {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private ViewPagerFragmentAdapter pagerAdapter;
    private View statusBarView;
    private EditText searchEdit;
    private boolean firstResume = true;

    @Override
    public String getPageName() {
        return "search";
    }

    /**
     * Picks a random entry from the cached default-search texts as the hint. The size check keeps
     * an empty or missing list from reaching RandomUtils, and the hint is left unchanged in that
     * case.
     */
    void setDefaultSearchHint() {
        InitInfo info = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (info != null && info.getSerchDefaultText() != null && info.getSerchDefaultText().size() > 0) {
            int index = RandomUtils.nextInt(info.getSerchDefaultText().size());
            searchEdit.setHint(info.getSerchDefaultText().get(index));
        }
    }

    void refreshFeed() {
        // Acts only while the feed page is showing. For any other page, or before the adapter
        // exists, this does nothing.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null && pagerAdapter.getCurrentFragment() instanceof FeedFragment) {
            FeedFragment fragment = (FeedFragment) pagerAdapter.getCurrentFragment();
            if (fragment != null) {
                fragment.openSelectedFeed();
            }
        }
    }

    void initViews() {
        statusBarView = findViewById(R.id.status_bar);
        viewPager = findViewById(R.id.id_vp);
        tabLayout = findViewById(R.id.tl_tab_layout);
        searchEdit = findViewById(R.id.etSearch);
        // On the keyboard's search action an empty field is filled with the hint, so the shown
        // hint becomes the query.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        // setText also fires the text watcher below, so the hint text is posted
                        // once from there and again just after.
                        searchEdit.setText(searchEdit.getHint());
                    }
                    BaseEvent baseEvent = EventFactory.createEvent();
                    baseEvent.type = "TYPE_SEARCH";
                    baseEvent.data = searchEdit.getText().toString();
                    EventBusUtils.post(baseEvent);
                    KeybordUtils.hideKeyboard(searchEdit, SearchAllActivity.this);
                }
                // Returning false lets the editor's default action handling run as well.
                return false;
            }
        });
        // Posts the full current text after every edit, including deletions down to an empty
        // string.
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                BaseEvent baseEvent = EventFactory.createEvent();
                baseEvent.type = "TYPE_SEARCH";
                baseEvent.data = searchEdit.getText().toString();
                EventBusUtils.post(baseEvent);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                KeybordUtils.hideKeyboard(searchEdit, SearchAllActivity.this);
                // Positions follow the fragment order in setupViewPager: 0 feed, 1 user, 2 topic.
                // Any other position logs nothing.
                switch (position) {
                    case 0:
                        UmEventUtils.onEvent(SearchAllActivity.this, "search", "show", "feed");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "search", "show", String.valueOf(System.currentTimeMillis()), "feed", "clk", "");
                        break;
                    case 1:
                        UmEventUtils.onEvent(SearchAllActivity.this, "search", "show", "user");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "search", "show", String.valueOf(System.currentTimeMillis()), "user", "clk", "");
                        break;
                    case 2:
                        UmEventUtils.onEvent(SearchAllActivity.this, "search", "show", "topic");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "search", "show", String.valueOf(System.currentTimeMillis()), "topic", "clk", "");
                        break;
                }
            }
        });
    }

    void setupViewPager() {
        fragments = new ArrayList<>(3);
        fragments.add(new FeedFragment());
        fragments.add(new UserFragment());
        fragments.add(new TopicFragment());
        String[] tabTitles = {StringUtils.getString(R.string.card), StringUtils.getString(R.string.user), StringUtils.getString(R.string.topic)};
        pagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps both non-visible fragments alive. All three
        // therefore keep receiving search events.
        viewPager.setOffscreenPageLimit(2);
        // Must follow setAdapter, because the tab layout builds its tabs from the pager's adapter.
        tabLayout.setViewPager(viewPager);
    }


    void adjustStatusBarHeight() {
        // Below Lollipop the spacer keeps its layout height, since no height is set there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight((Context) this);
            statusBarView.getLayoutParams().height = statusBarHeight;
        }
    }

    @Override
    public void onReceiverEvent(int opType, Bundle bundle) {
        super.onReceiverEvent(opType, bundle);
        switch (opType) {
            case -100:
                onBackPressed();
                break;
            case -104: //刷新卡片tab
                // Only the first cached video is checked. A refresh happens only when it is taller
                // than wide: height 1280 and width 720 refreshes, while 720 by 1280 does not. An
                // equal height and width does not refresh either.
                FeedListBean feedListBean = Preferences.getObject("feed_bean", FeedListBean.class);
                if (feedListBean != null && feedListBean.getVideos() != null && feedListBean.getVideos().size() > 0) {
                    FeedListBean.VideoInfo video = feedListBean.getVideos().get(0);
                    if (video != null && video.getHeight() > video.getWidth()) {
                        refreshFeed();
                    }
                }
                break;
        }

    }

    @Override
    public void resumePlay() {
        // Playback calls go only to the visible page, and only when it is a BaseVideoFragment.
        // Otherwise the call is ignored, and pauseVideo and stopPlay below follow the same rule.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null && pagerAdapter.getCurrentFragment() instanceof BaseVideoFragment) {
            ((BaseVideoFragment) pagerAdapter.getCurrentFragment()).playVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null && pagerAdapter.getCurrentFragment() instanceof BaseVideoFragment) {
            ((BaseVideoFragment) pagerAdapter.getCurrentFragment()).pauseVideo();
        }
    }

    @Override
    public void stopPlay() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null && pagerAdapter.getCurrentFragment() instanceof BaseVideoFragment) {
            ((BaseVideoFragment) pagerAdapter.getCurrentFragment()).stopPlay();
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // Closes the keyboard when another component asks for it through the bus. This relies on
        // isRegisterEventBus returning true.
        if (event != null && event.type.equals("TYPE_SEARCH_CLOSE_KEYBOARD")) {
            KeybordUtils.hideKeyboard(searchEdit, SearchAllActivity.this);
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // While the player reports the "detail" page, the base handling of the configuration
        // change is skipped entirely.
        String page = AssistPlayer.getInstance().getPlayPage();
        if (page.equals("detail")) {
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        ButterKnife.bind(this);

        // initViews must run first, because the next three calls use the status bar view, the
        // pager, the tab layout and the search field that it looks up.
        initViews();
        adjustStatusBarHeight();
        setupViewPager();
        setDefaultSearchHint();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag limits this to the first resume. On later resumes nothing is logged, and
        // onPageSelected does not fire for the initial page 0, so this call covers the first feed
        // display.
        if (firstResume) {
            firstResume = false;
            // UM埋点
            UmEventUtils.onEvent(this, "search", "show", "feed");
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "search", "show", String.valueOf(System.currentTimeMillis()), "feed", "clk", "");
        }
    }

    /**
     * If the file already exists in DCIM/Camera, only a toast is shown; otherwise the video is
     * loaded. For example, downloadVideoId 42 gives .../DCIM/Camera/42d.mp4.
     */
    @PermissionSuccess(requestCode = 102)
    public void permissionSuccessVideo() {
        String outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/Camera/" + downloadVideoId + "d.mp4";
        File file = new File(outputPath);
        if (file.exists()) {
            ToastUtils.showToast("已成功保存到相册");
        } else {
            new load_video(String.valueOf(downloadVideoId)).execute(downloadVideoUrl);
        }
    }

    /**
     * The generated binding attaches this to R.id.tvCancel.
     */
    @OnClick(R.id.tvCancel)
    void tvCancel() {
        finishPage();
    }
}
