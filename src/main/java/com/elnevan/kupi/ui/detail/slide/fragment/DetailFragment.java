/*
 * Shows one feed post as a detail page: a comment list whose header holds the author, text, topic,
 * an image grid for category 2 posts and an inline video card for category 1 posts. newInstance
 * stores the FeedListBean in the arguments and onCreate reads it back. onCreateView then runs
 * initScreenWidth before initViews inflates the header and calls bindFeed, so all sizing sees the
 * final width. Playback goes through the shared AssistPlayer singleton: becoming visible or
 * tapping the cover starts it, and becoming hidden stops it and clears the container.
 * initScreenWidth sets screenWidth and withMargin together, and bindVideo and the sizing methods
 * read them.
 */
package com.elnevan.kupi.ui.detail.slide.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.taurus.playerbase.entity.DataSource;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.CommentDetailAdpter;
import com.elnevan.kupi.adapter.FeedImageAdapter;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.FeedListBean.VideoInfo;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseVideoFragment;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.ImageLoaderUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailFragment extends BaseVideoFragment implements View.OnClickListener {
    private FeedListBean feedBean;
    private CommentDetailAdpter commentAdapter;
    private RecyclerView detailList;
    /**
     * Pixel width that the video box is laid out against: the full screen width, or 14 dp less in
     * the inset layout. It is set in initScreenWidth before any binding happens.
     */
    private int screenWidth;
    private ImageView userIcon;
    private TextView userNickname;
    private TextView contentText;
    private TextView topicText;
    private RecyclerView imageList;
    private FeedImageAdapter imageAdapter;
    private FrameLayout playerContainer;
    private View cardView;
    private RelativeLayout videoBox;
    private ImageView albumImage;
    private ImageView vagueImage;
    private ImageView playIcon;
    private RelativeLayout playCounter;
    private TextView playCountText;
    private TextView playTimeText;

    /**
     * Stays true when the card spans the full width. initScreenWidth clears it for the inset
     * layout, which makes bindVideo add side margins and makes applyVideoSizeWithCover shrink the
     * box instead of showing a blurred backdrop.
     */
    private boolean withMargin = true;

    /**
     * The bean travels as a Serializable argument under detail_feed_bean, so it survives the
     * framework recreating the fragment; onCreate reads it back.
     */
    public static DetailFragment newInstance(FeedListBean feedBean) {
        DetailFragment detailFragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail_feed_bean", feedBean);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    private void initViews(View rootView) {
        // The placeholder is sized to the real status bar height only on API 21 and newer. Below
        // that, it keeps the height from its layout.
        if (Build.VERSION.SDK_INT >= 21) {
            rootView.findViewById(R.id.status_bar).getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) getActivity());
        }
        detailList = rootView.findViewById(R.id.rv_detail_list);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        detailList.setLayoutManager(llm);
        commentAdapter = new CommentDetailAdpter();
        detailList.setAdapter(commentAdapter);
        // The header is inflated with a null parent, so its root layout attributes from XML are
        // not applied. It is added as the adapter's header above the comments.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.detail_header_item, null);
        commentAdapter.addHeaderView(headerView);
        userIcon = headerView.findViewById(R.id.iv_user_icon);
        userNickname = headerView.findViewById(R.id.tv_user_nickname);
        contentText = headerView.findViewById(R.id.tv_content);
        topicText = headerView.findViewById(R.id.tvTopic);
        // Hidden by default; bindFeed shows it only when the post has a named topic.
        topicText.setVisibility(View.GONE);
        imageList = headerView.findViewById(R.id.gv_image);
        // Nested scrolling is turned off so the image grid inside the header does not scroll on
        // its own within the outer comment list.
        imageList.setNestedScrollingEnabled(false);
        cardView = headerView.findViewById(R.id.card);
        playerContainer = headerView.findViewById(R.id.layoutContainer);
        videoBox = headerView.findViewById(R.id.layBox);
        albumImage = headerView.findViewById(R.id.albumImage);
        vagueImage = headerView.findViewById(R.id.imgVague);
        playIcon = headerView.findViewById(R.id.imgPlay);
        playCounter = headerView.findViewById(R.id.rl_play_counter);
        playCountText = headerView.findViewById(R.id.tv_video_play_count);
        playTimeText = headerView.findViewById(R.id.tv_video_play_time);
        // onCreate runs before onCreateView, so feedBean is already read from the arguments here;
        // bindFeed ignores a null bean.
        bindFeed(feedBean);
    }

    /**
     * Fills screenWidth and scales the height by the video's ratio. For example, screenWidth 1080
     * with a 1920x1080 video gives a height of 1080*1080/1920 = 607. Zero or negative dimensions
     * fall back to 16:9, which for a width of 1080 also gives 607.
     */
    private void applyVideoSize(RelativeLayout view, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (w <= 0 || h <= 0) {
            params.width = this.screenWidth;
            params.height = (this.screenWidth * 9) / 16;
        } else {
            params.height = (this.screenWidth * h) / w;
            params.width = this.screenWidth;
        }
        view.setLayoutParams(params);
    }

    /**
     * Sizes portrait or square video boxes with the height capped at 1.2 times screenWidth.
     * Unknown dimensions give a 10:16 box at the cap on a dark container. A video less than 1.2
     * times as tall as it is wide fills the width at its own ratio. Taller videos get the capped
     * height; they either fill the width with a blurred image behind a narrower cover (hasMargin)
     * or shrink the box width to keep their ratio.
     */
    private void applyVideoSizeWithCover(RelativeLayout view, int w, int h, boolean hasMargin, VideoInfo videoInfo) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (w <= 0 || h <= 0) {
            params.height = (int) (((double) this.screenWidth) * 1.2d);
            params.width = (((int) (((double) this.screenWidth) * 1.2d)) * 10) / 16;
            playerContainer.setBackgroundColor(-16777216);
        } else {
            params.width = (((int) (((double) this.screenWidth) * 1.2d)) * w) / h;
            int i = this.screenWidth;
            int i2 = (int) (((double) i) * 1.2d);
            // Example with screenWidth 1000: a 1000x1100 video has a ratio of 1.1, so it gets
            // height 1100 and width 1000. A 720x1280 video has a ratio of about 1.78, so its
            // height is capped at 1200 and, without the margin, its width is 1200*720/1280 = 675.
            if (((double) h) / ((double) w) < 1.2d) {
                params.height = (i * h) / w;
                params.width = i;
            } else if (hasMargin) {
                params.height = i2;
                params.width = i;
                vagueImage.setVisibility(View.VISIBLE);
                // The sharp cover keeps the video's ratio at the capped height, which leaves the
                // sides of the full-width box to the blurred image behind it.
                albumImage.getLayoutParams().width = (i2 * w) / h;
                // The blurred image is not loaded once the hosting activity is destroyed, but the
                // box size computed above is still applied.
                if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                    // The backdrop uses the first-frame picture when one exists, otherwise the
                    // video URL itself.
                    if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                        ImageLoaderUtils.loadBlurred(getContext(), vagueImage, videoInfo.getFirstpic() + "");
                    } else {
                        ImageLoaderUtils.loadBlurred(getContext(), vagueImage, videoInfo.getVideourl() + "");
                    }
                }
            } else {
                params.height = i2;
                params.width = (i2 * w) / h;
            }
        }
        view.setLayoutParams(params);
    }

    /**
     * Does nothing here; playback is started and stopped by setUserVisibleHint and the cover click
     * instead.
     */
    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumePlay() {
    }

    /**
     * Reads the cached InitInfo. With no cache, or display type "1", the video uses the full
     * screen width and withMargin stays true. Any other type subtracts 14 dp, matching the 7 dp
     * per side that bindVideo adds as margins, and clears withMargin.
     */
    private void initScreenWidth() {
        InitInfo initInfo = (InitInfo) Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo == null || "1".equals(initInfo.getVideoDisplayType())) {
            this.screenWidth = ScreenUtils.getScreenWidth(getContext());
            return;
        }
        withMargin = false;
        this.screenWidth = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 14.0f);
    }

    /**
     * Does nothing for a null bean or a destroyed activity. The image grid shows only for category
     * 2 with a non-empty image list, and the video card only for category 1 with at least one
     * video; otherwise those views are hidden.
     */
    public void bindFeed(FeedListBean bean) {
        if (bean != null) {
            if (ActivityUtils.isActivityDestroyed(getActivity())) {
                return;
            }

            if (!TextUtils.isEmpty(bean.getContent())) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(bean.getContent());
            } else {
                contentText.setVisibility(View.GONE);
            }
            contentText.setText(bean.getContent());
            UserInfo user = bean.getUserInfo();
            if (user != null) {
                ImageLoaderUtils.load(getContext(), userIcon, user.getAvatar());
                userNickname.setText(user.getNickname());
                // The avatar and nickname become clickable only when user info exists; onClick
                // then opens the author's profile.
                userIcon.setOnClickListener(this);
                userNickname.setOnClickListener(this);
            }

            if (bean.getTopicInfo() == null
                    || TextUtils.isEmpty(bean.getTopicInfo().getName())) {
                topicText.setVisibility(View.GONE);
            } else {
                topicText.setVisibility(View.VISIBLE);
                topicText.setText(bean.getTopicInfo().getName());
                topicText.setOnClickListener(this);
            }

            if (bean.getCategory() != 2 || bean.getImglist() == null || bean.getImglist().size() <= 0) {
                imageList.setVisibility(View.GONE);
            } else {
                bindImages(bean);
            }

            if (bean.getCategory() != 1 || bean.getVideos() == null || bean.getVideos().size() <= 0) {
                cardView.setVisibility(View.GONE);
            } else {
                bindVideo(feedBean);
            }
        }
    }

    /**
     * Picks the number of grid columns from the image count: 1 image gives 1 column, 2 or 4 images
     * give 2, and any other count gives 3. For example, 5 images lay out as a row of 3 and a row
     * of 2. bindFeed calls this only when the list is non-empty.
     */
    void bindImages(FeedListBean bean) {
        this.imageList.setVisibility(View.VISIBLE);
        int width = 2;
        if (bean.getImglist().size() == 1) {
            width = 1;
        } else if (bean.getImglist().size() != 2 && bean.getImglist().size() != 4) {
            width = 3;
        }
        GridLayoutManager manager = new GridLayoutManager(getContext(), width);
        imageList.setLayoutManager(manager);
        imageAdapter = new FeedImageAdapter(getContext(), bean.getImglist(), bean, 3, false);
        imageList.setAdapter(imageAdapter);
    }

    /**
     * Plays the first video into playerContainer. When the player has no current source,
     * sourceChanged stays false, so whether null is passed depends only on the playback-state and
     * paused checks. A different URL or a paused player always gets a new DataSource.
     */
    @Override
    public void playVideo() {
        if (feedBean != null) {
            DataSource dataSource;
            if (feedBean.getCategory() == 1 && feedBean.getVideos().size() > 0) {
                dataSource = new DataSource(feedBean.getVideos().get(0).getVideourl());
                DataSource currentDataSource = AssistPlayer.getInstance().getDataSource();
                boolean sourceChanged = false;
                if (currentDataSource != null) {
                    sourceChanged = !currentDataSource.getData().equals(dataSource.getData());
                }
                // The player already runs this source: keep the current playback
                if (AssistPlayer.getInstance().isInPlaybackState() && !sourceChanged && AssistPlayer.getInstance().getState() != BaseInternalPlayer.STATE_PAUSED) {
                    dataSource = null;
                }
                playCounter.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                AssistPlayer.getInstance().play(playerContainer, dataSource, "play_normal");
            }
        }
    }

    /**
     * Shows the video card using only the first entry in the video list. Landscape videos (width
     * greater than height) go through applyVideoSize; portrait and square ones go through
     * applyVideoSizeWithCover. It then loads the cover, play count and duration.
     */
    void bindVideo(FeedListBean feedbean) {
        cardView.setVisibility(View.VISIBLE);
        albumImage.setOnClickListener(this);
        // -2 is WRAP_CONTENT for both dimensions. In the inset layout the card gets 7 dp on each
        // side, which is the 14 dp that initScreenWidth already removed from screenWidth.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        if (!withMargin) {
            params.setMargins(ScreenUtils.dp2px(getContext(), 7.0f), 0, ScreenUtils.dp2px(getContext(), 7.0f), 0);
        }
        cardView.setLayoutParams(params);
        if (feedbean.getVideos().get(0).getWidth() > feedbean.getVideos().get(0).getHeight()) {
            applyVideoSize(videoBox, feedbean.getVideos().get(0).getWidth(), feedbean.getVideos().get(0).getHeight());
        } else {
            applyVideoSizeWithCover(videoBox,
                    feedbean.getVideos().get(0).getWidth(),
                    feedbean.getVideos().get(0).getHeight(),
                    withMargin, feedbean.getVideos().get(0));
        }
        // Without a first-frame picture, the video URL is passed to the image loader instead. Both
        // paths use the same color resource for both color arguments.
        if (TextUtils.isEmpty(feedbean.getVideos().get(0).getFirstpic())) {
            ImageLoaderUtils.loadWithPlaceholder(getContext(), albumImage, feedbean.getVideos().get(0).getVideourl(), R.color.color_EDECED, R.color.color_EDECED);
        } else {
            ImageLoaderUtils.loadWithPlaceholder(getContext(), albumImage, feedbean.getVideos().get(0).getFirstpic(), R.color.color_EDECED, R.color.color_EDECED);
        }
        playCountText.setText(StringUtils.getFormattedString(R.string.video_play_count,
                new Object[]{NumberUtils.formatCountSpannable(feedbean.getVideos().get(0).getPlaytimes())}));
        // The duration string must be a plain integer; Long.parseLong throws NumberFormatException
        // on null or non-numeric text.
        playTimeText.setText(TimeUtils.formatDuration(Long.parseLong(feedbean.getVideos().get(0).getTime())));
    }

    /**
     * Stops the shared player, restores the play icon and counter that startInlineVideo hid, and
     * removes the player view. onClick checks that icon's visibility to decide whether a cover tap
     * starts playback.
     */
    void stopVideo() {
        AssistPlayer.getInstance().stop();
        playCounter.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        playerContainer.removeAllViews();
    }

    /**
     * Hides the overlay, logs a video_play event to both analytics paths, caches the bean under
     * feed_bean, plays the first video and reports the play to the server. Callers reach it only
     * once a video exists: setUserVisibleHint checks the category and list size, and the cover
     * listener is set only in bindVideo.
     */
    void startInlineVideo() {
        playCounter.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        UmEventUtils.onEvent(getContext(), "video_play", "page", "detail");
        AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(),
                "video_play", "page", System.currentTimeMillis() + "", "detail", "exp", feedBean == null ? "" : feedBean.getAbtype());
        DataSource dataSource = new DataSource(feedBean.getVideos().get(0).getVideourl());
        Preferences.putObject("feed_bean", feedBean);
        AssistPlayer.getInstance().play(playerContainer, dataSource, "play_normal");
        // GlobalParams.deviceId is used unless Preferences.getUserInfo() is non-null, in which case
        // Preferences.getUserId() replaces it.
        String userId = GlobalParams.deviceId;
        if (Preferences.getUserInfo() != null) {
            userId = Preferences.getUserId();
        }
        // Both callbacks are empty, so the outcome of the play report, including a network
        // failure, is ignored.
        ServiceGenerator.getApiService().playVideo(feedBean.getId(), userId).enqueue(new Callback<Bean>() {
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }

    /**
     * Tapping the topic, the avatar or the nickname logs an analytics event and opens the topic or
     * author page. Tapping the cover starts playback only while the play icon is visible, so taps
     * during playback do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTopic:
                UmEventUtils.onEvent(getContext(), "topic_detail", "enter", "detail");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(),
                        "topic_detail", "enter", System.currentTimeMillis() + "", "detail", "clk", feedBean == null ? "" : feedBean.getAbtype());
                PageJumpIn.jumpToTopicDetail(getContext(), feedBean.getTopicInfo());
                return;
            case R.id.albumImage:
                if (playIcon.getVisibility() == View.VISIBLE) {
                    startInlineVideo();
                    return;
                }
                return;
            case R.id.iv_user_icon:
            case R.id.tv_user_nickname:
                if (feedBean == null) {
                    return;
                }
                UmEventUtils.onEvent(getContext(), "other_profile", "enter", "detail_post");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(),
                        "other_profile", "enter", System.currentTimeMillis() + "", "detail_post", "clk", feedBean == null ? "" : feedBean.getAbtype());
                // The profile event is logged even without user info; navigation happens only when
                // user info is present.
                if (feedBean.getUserInfo() != null) {
                    PageJumpIn.jumpToPersonalCenter(getContext(), feedBean.getUserInfo());
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the bundle set by newInstance; a fragment created without arguments gets null
        // from getArguments() here.
        feedBean = (FeedListBean) getArguments().getSerializable("detail_feed_bean");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_detail, container, false);
        // Must run before initViews, because bindFeed, called from there, sizes the video box from
        // screenWidth and withMargin.
        initScreenWidth();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (feedBean != null && feedBean.getCategory() == 1 && feedBean.getVideos().size() > 0) {
            if (isVisibleToUser) {
                startInlineVideo();
            } else {
                stopVideo();
            }
        }
    }

}
