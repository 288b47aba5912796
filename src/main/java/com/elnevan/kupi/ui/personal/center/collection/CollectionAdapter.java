/*
 * Shows the profile collection feed in a RecyclerView with two row kinds, picked by category:
 * category 4 feeds become chain rows, and all others become post rows with text, an optional
 * topic, an image grid, one video cover and top comments. The adapter builds a
 * PersonalCollectionPlayLogic on the same RecyclerView, and clicks that start a video or leave the
 * list go through its playing position, where -1 means nothing is playing. Row, avatar, like,
 * comment, share, topic and top-comment taps go to the PraiseCallback, which setCallback must
 * supply before any tap. A like tap updates the bound feed and its views first and then tells the
 * callback.
 */
package com.elnevan.kupi.ui.personal.center.collection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.FeedImageAdapter;
import com.elnevan.kupi.adapter.GodCommentAdapter;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.personal.center.Praise.PraiseCallback;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.FeedBurialPointUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.utils.TouchableSpan;
import com.elnevan.kupi.video.PersonalCollectionPlayLogic;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.utils.PUtil;
import com.elnevan.kupi.widget.SlantedTextView;
import com.elnevan.kupi.widget.SpanTouchFixTextView;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedBurialPointUtils.ProfileFeeds {
    /**
     * True unless the cached publish settings hold a video display type other than "1". When it is
     * false, video cards get 7dp side margins and itemWidth shrinks by 14dp to match.
     */
    boolean isVideoFullWidth = true;
    /**
     * Receives every user action from both holder types. It is dereferenced without a null check
     * in the click handlers, so it must be set before the first tap.
     */
    PraiseCallback callback;
    private Context context;
    private List<FeedListBean> feedList;
    /**
     * Row whose image grid gets the five-argument FeedImageAdapter constructor. The default of -1
     * matches no row until a caller assigns an index.
     */
    public int selectedPosition = -1;
    /**
     * Pixel width that video covers are sized against, fixed once in the constructor. For example,
     * a 1080px screen at density 3 gives 1080 - 42 = 1038 when videos are not full width.
     */
    private int itemWidth;
    /**
     * Built once per adapter from the constructor's RecyclerView. Holders and callers read it
     * through getPlayLogic and setPlayingPosition.
     */
    private final PersonalCollectionPlayLogic playLogic;

    public PersonalCollectionPlayLogic getPlayLogic() {
        return playLogic;
    }

    public void setPlayingPosition(int position) {
        playLogic.setPlayingPosition(position);
    }

    /**
     * The RecyclerView is passed only to build the play logic. The adapter is still attached to it
     * by the caller.
     */
    public CollectionAdapter(Context context, List<FeedListBean> feedList, RecyclerView recyclerView) {
        this.context = context;
        this.feedList = feedList;
        playLogic = new PersonalCollectionPlayLogic(this.context, recyclerView, this);
        // The display mode comes from the "publish_init_cache" preference. A missing cache counts
        // as full width, like a type of "1".
        InitInfo cacheInitData = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (cacheInitData != null && !"1".equals(cacheInitData.getVideoDisplayType())) {
            isVideoFullWidth = false;
            // Subtracts 14dp because narrow mode puts a 7dp margin on each side of the video card
            // during bind.
            itemWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 14.0F);
        } else {
            itemWidth = ScreenUtils.getScreenWidth(context);
        }
    }

    public void setCallback(PraiseCallback callback) {
        this.callback = callback;
    }

    public FeedListBean getFeed(int position) {
        // Returns null instead of throwing when the list is null or empty or the position is
        // outside 0..size-1. For example, a position of 5 in a three-item list yields null.
        return (feedList == null || feedList.size() <= 0 || position<0 ||position >= feedList.size()) ? null : feedList.get(position);
    }

    @Override
    public int getItemCount() {
        return feedList == null ? 0 : feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only reached for positions below getItemCount, so a null feedList is never dereferenced
        // here. Category 4 is the only value that selects the chain layout.
        if (feedList.get(position).getCategory() == 4) {
            return FeedListBean.TYPE_CHAINS;
        } else {
            return FeedListBean.TYPE_NORMAL;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CollectionViewHolder) {
            CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
            // Card elevation is set again on every bind, as 3dp converted to pixels.
            ViewCompat.setElevation(collectionViewHolder.card, PUtil.dip2px(context, 3.0F));
            collectionViewHolder.bind(feedList.get(position), position);
        } else if (holder instanceof ChainsViewHolder) {
            ChainsViewHolder chainsViewHolder = (ChainsViewHolder) holder;
            chainsViewHolder.bind(feedList.get(position), position);

        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view type from getItemViewType decides the layout. Any type other than TYPE_CHAINS
        // falls back to the post layout.
        RecyclerView.ViewHolder myViewHolder = null;
        if (viewType == FeedListBean.TYPE_CHAINS) {
            myViewHolder = new ChainsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_chains, viewGroup, false));
        } else {
            myViewHolder = new CollectionViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_collection_item, viewGroup, false));
        }
        return myViewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Only post rows load images worth cancelling. Clearing their Glide requests stops a late
        // cover or blur image from landing on a holder that now shows another feed.
        if (holder != null && holder instanceof CollectionViewHolder) {
            CollectionViewHolder viewHolder = (CollectionViewHolder) holder;
            ImageView albumImage = viewHolder.albumImage;
            ImageView vagueImage = viewHolder.vagueImage;
            if (!ActivityUtils.isActivityDestroyed(context)) {
                // activity不可用时不再操作Glide
                if (albumImage != null) {
                    Glide.with(context).clear(albumImage);
                }
                if (vagueImage != null) {
                    Glide.with(context).clear(vagueImage);
                }
            }
        }
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GodCommentAdapter.GodCommentCallBack {
        ImageView avatar;  // 用户头像
        TextView nickname; // 用户昵称
        SpanTouchFixTextView content;  // 用户提交消息内容

        ImageView praiseIcon;   // 点赞的icon
        TextView praiseCount;   // 点赞数量的
        ImageView commentIcon;  // 评论的icon
        TextView commentCount;  // 评论数量
        ImageView shareIcon;    // 分享的icon
        TextView shareCount;    // 分享的数量
        RelativeLayout praiseLayout;    // 点赞按钮
        RelativeLayout commentLayout;   // 评论按钮
        RelativeLayout shareLayout; // 分享按钮
        RecyclerView imageList; // 图片列表展示的
        View card;
        public FrameLayout layoutContainer;
        public RelativeLayout layBox;    //按视频宽高比设置尺寸的容器
        public FrameLayout videoBox;//图片视频容器
        View albumLayout;       // 相册的布局按钮
        ImageView albumImage;
        public RelativeLayout playCounterLayout;    //播放次数与时间布局容器
        TextView playCountText, playTimeText;   //播放次数 和 视频时间
        TextView praiseTimeText;    //赞过时间
        RelativeLayout godCommentLayout;    //神评论区域
        RecyclerView godCommentList;  //神评论列表
        LottieAnimationView praiseAnim; //点赞动画
        public ImageView playIcon;   //播放按钮的图片

        SlantedTextView featureTag; // 标签
        FeedListBean feed;
        int position;

        View divider;

        ImageView vagueImage;

        ImageView vipIcon;//会员标签

        public CollectionViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_user_icon);
            nickname = itemView.findViewById(R.id.tv_user_nickname);
            content = itemView.findViewById(R.id.tv_content);

            praiseIcon = itemView.findViewById(R.id.iv_b_praise_icon);
            praiseCount = itemView.findViewById(R.id.tv_b_praise_count);
            commentIcon = itemView.findViewById(R.id.iv_comment_icon);
            commentCount = itemView.findViewById(R.id.tv_comment_count);
            shareIcon = itemView.findViewById(R.id.iv_share_icon);
            shareCount = itemView.findViewById(R.id.tv_share_count);

            praiseLayout = itemView.findViewById(R.id.rl_praise);
            commentLayout = itemView.findViewById(R.id.rl_comment);
            shareLayout = itemView.findViewById(R.id.rl_share);

            imageList = itemView.findViewById(R.id.gv_image);
            card = itemView.findViewById(R.id.card);
            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            layBox = itemView.findViewById(R.id.layBox);
            videoBox = itemView.findViewById(R.id.flImgVideoBox);
            albumLayout = itemView.findViewById(R.id.album_layout);
            albumImage = (ImageView) itemView.findViewById(R.id.albumImage);
            playCounterLayout = itemView.findViewById(R.id.rl_play_counter);
            playCountText = (TextView) itemView.findViewById(R.id.tv_video_play_count);
            playTimeText = (TextView) itemView.findViewById(R.id.tv_video_play_time);
            praiseTimeText = (TextView) itemView.findViewById(R.id.tv_praise_time);
            godCommentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_god_comment);
            godCommentList = itemView.findViewById(R.id.recycler_god_comment_list);
            praiseAnim = itemView.findViewById(R.id.iv_b_praise_icon_anim);
            vagueImage = itemView.findViewById(R.id.imgVague);

            playIcon = (ImageView) itemView.findViewById(R.id.imgPlay);

            featureTag = itemView.findViewById(R.id.feed_tag);
            divider = itemView.findViewById(R.id.divider);

            vipIcon = itemView.findViewById(R.id.iv_v_icon);
        }

        /**
         * Holders are reused, so bind first resets the views that an earlier bind or a play tap
         * may have changed: the blur layer, the play icon and the container background.
         */
        public void bind(FeedListBean feed, int position) {
            this.feed = feed;
            this.position = position;

            vagueImage.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            layoutContainer.setBackground(null);

            // A null feed leaves everything except those three reset views as the previous bind
            // left them, and sets no listeners.
            if (this.feed != null) {
                // The hot flag wins over the high-quality flag. When both are "1", only the first
                // tag style is shown.
                if ("1".equals(feed.getIshot())) {
                    featureTag.setVisibility(View.VISIBLE);
                    featureTag.setText("热门");
                    featureTag.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_F25168));
                    featureTag.setTextColor(context.getResources().getColor(R.color.white));
                } else if ("1".equals(feed.getHighquality())) {
                    featureTag.setVisibility(View.VISIBLE);
                    featureTag.setText("精选");
                    featureTag.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_FED743));
                    featureTag.setTextColor(context.getResources().getColor(R.color.color_242424));
                } else {
                    featureTag.setVisibility(View.GONE);
                }

                // The text view is hidden only when there is no content and no topic name. A topic
                // alone still shows as "#name#".
                if (TextUtils.isEmpty(feed.getContent()) && (feed.getTopicInfo() == null || TextUtils.isEmpty(feed.getTopicInfo().getName()))) {
                    content.setVisibility(View.GONE);
                } else {
                    //处理话题
                    content.setVisibility(View.VISIBLE);
                    if (feed.getTopicInfo() != null && !TextUtils.isEmpty(feed.getTopicInfo().getName())) {
                        // For a topic named "abc", topical is "#abc#" with length 5, so the span
                        // covers characters 0 to 4 and the content follows unstyled.
                        String topical = "#" + feed.getTopicInfo().getName() + "#";
                        String value = feed.getContent() == null ? "" : feed.getContent();
                        SpannableString spannableString = new SpannableString(topical + value);
                        spannableString.setSpan(new TouchableSpan(Color.parseColor("#8628D1"), Color.parseColor("#8628D1"), 0, 0) {

                            @Override
                            public void onSpanClick(View widget) {

                                // Before leaving for the topic page, any playing video is stopped.
                                // Its row is rebound through notifyItemChanged and the playing
                                // position is reset to -1.
                                if (getPlayLogic().getPlayingPosition() != -1) {
                                    AssistPlayer.getInstance().stop();
                                    notifyItemChanged(getPlayLogic().getPlayingPosition());
                                    getPlayLogic().setPlayingPosition(-1);
                                }
                                UmEventUtils.onEvent(context, "topic_detail", "enter", "profile");
                                // Reads the holder's current feed at click time, not the feed
                                // bound when the span was made.
                                AppTrackUpload.uploadEvent(CollectionViewHolder.this.feed.getUuid(), Preferences.getUserId(), CollectionViewHolder.this.feed.getId(), "topic_detail", "enter", String.valueOf(System.currentTimeMillis()), "profile", "clk", CollectionViewHolder.this.feed.getAbtype());
                                PageJumpIn.jumpToTopicDetail(context, CollectionViewHolder.this.feed.getTopicInfo());

                            }
                        }, 0, topical.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        content.setNeedForceEventToParent(true);
                        content.setMovementMethodDefault();
                        content.setText(spannableString);
                    } else {
                        content.setText(feed.getContent());
                    }
                }

                // The member badge shows only when user info exists and its isVip value is exactly
                // "1".
                if (feed.getUserInfo() != null && "1".equals(feed.getUserInfo().getIsVip())) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }

                // Resets the like animation view so a previous tap's animation does not carry over
                // into the reused row.
                praiseAnim.setVisibility(View.INVISIBLE);
                praiseIcon.setVisibility(View.VISIBLE);

                praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                commentCount.setText(NumberUtils.formatCount(feed.getCommentcount()));
                shareCount.setText(NumberUtils.formatCount(feed.getSharecount()));

                // An isLiked value of 0 means not liked. Any other value shows the pressed icon
                // and the highlight color.
                praiseIcon.setImageResource(feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                praiseCount.setTextColor(context.getResources().getColor(feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));

                if (feed.getUserInfo() != null) {
                    // With user info present, both the avatar load and the nickname are skipped if
                    // the activity is already destroyed.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop().error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon)).load(feed.getUserInfo().getAvatar()).into(avatar);
                        nickname.setText(feed.getUserInfo().getNickname());
                    }
                } else {
                    // Without user info, any pending avatar load is cancelled before the default
                    // icon is set, so a late image cannot replace it.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        Glide.with(context).clear(avatar);
                    }
                    avatar.setImageResource(R.mipmap.default_header_icon);
                    nickname.setText("");
                }
                praiseTimeText.setText(TimeUtils.formatPublishTime(feed.getCreatetimestamp()) + "赞过");
                praiseTimeText.setVisibility(View.GONE);

                if (feed.getImglist() != null && feed.getImglist().size() > 0) {
                    imageList.setVisibility(View.VISIBLE);
                    imageList.setNestedScrollingEnabled(false);
                    GridLayoutManager gridLayoutManager;
                    // Chooses columns by image count: 1 image gives one column, 2 or 4 give two (4
                    // becomes a 2x2 grid), and any other count gives three. For example, 5 images
                    // lay out as rows of 3 and 2.
                    if (feed.getImglist().size() == 1) {
                        gridLayoutManager = new GridLayoutManager(context, 1);
                    } else if (feed.getImglist().size() == 2 || feed.getImglist().size() == 4) {
                        gridLayoutManager = new GridLayoutManager(context, 2);
                    } else {
                        gridLayoutManager = new GridLayoutManager(context, 3);
                    }
                    imageList.setLayoutManager(gridLayoutManager);
                    FeedImageAdapter adapter;
                    // A new FeedImageAdapter is built on every bind. Only the row equal to
                    // selectedPosition gets the extra true argument.
                    if (selectedPosition == position) {
                        adapter = new FeedImageAdapter(context, feed.getImglist(), feed, 2, true);
                    } else {
                        adapter = new FeedImageAdapter(context, feed.getImglist(), feed, 2);
                    }
                    imageList.setAdapter(adapter);
                } else {
                    imageList.setVisibility(View.GONE);
                }

                if (feed.getVideos() != null && feed.getVideos().size() > 0) {
                    //根据客户端展示图片类型，重新设置视频的宽度
                    card.setVisibility(View.VISIBLE);
                    // Fresh layout params are made on each bind, so margins from a narrow-mode
                    // bind never stay on a reused card.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (!isVideoFullWidth) {
                        params.setMargins(ScreenUtils.dp2px(context, 7.0F), 0, ScreenUtils.dp2px(context, 7.0F), 0);
                    }
                    card.setLayoutParams(params);

                    // Only the first video in the list is shown and played.
                    FeedListBean.VideoInfo videoInfo = feed.getVideos().get(0);
                    playCountText.setText(StringUtils.getFormattedString(R.string.video_play_count, NumberUtils.formatCount(videoInfo.getPlaytimes())));
                    // getTime must hold a whole-number string, since parseLong throws on anything
                    // else and the bind fails.
                    playTimeText.setText(TimeUtils.formatDuration(Long.parseLong(videoInfo.getTime())));
                    // Starts the cover at full item width. The portrait full-width path in
                    // updateVideoCoverSize narrows it afterwards.
                    albumImage.getLayoutParams().width = itemWidth;
                    // Only strictly landscape videos take updateCoverSize. Square and portrait
                    // videos, and videos with zero dimensions, take updateVideoCoverSize.
                    if (videoInfo.getWidth() > videoInfo.getHeight()) {//宽图处理
                        updateCoverSize(this,videoInfo.getWidth(), videoInfo.getHeight());
                    } else {
                        updateVideoCoverSize(this,videoInfo.getWidth(), videoInfo.getHeight(), isVideoFullWidth, videoInfo);
                    }

                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        // With no first-frame picture, the video URL itself is handed to Glide as
                        // the cover source. A neutral color fills in while loading or on error.
                        if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
                            Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.color.color_EDECED)
                                    .placeholder(R.color.color_EDECED)).load(videoInfo.getVideourl()).into(albumImage);
                        } else {
                            Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.color.color_EDECED)
                                    .placeholder(R.color.color_EDECED)).load(videoInfo.getFirstpic()).into(albumImage);
                        }
                    }
                    // Empties the container so child views added to this holder during an earlier
                    // use do not appear on the new feed.
                    layoutContainer.removeAllViews();
                    playCounterLayout.setVisibility(View.VISIBLE);
                    // The listener captures the bind-time position and videoInfo, so a row that
                    // moves without rebinding still reports its old index.
                    albumLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmEventUtils.onEvent(context, "video_play", "page", "profile");
                            AppTrackUpload.uploadEvent(CollectionViewHolder.this.feed.getUuid(), Preferences.getUserId(), CollectionViewHolder.this.feed.getId(), "video_play", "page", String.valueOf(System.currentTimeMillis()), "profile", "clk", CollectionViewHolder.this.feed.getAbtype());

                            // Saves the feed under "feed_bean" before playback starts, so other
                            // code reading that preference sees the tapped feed.
                            Preferences.putObject("feed_bean", CollectionViewHolder.this.feed);
                            setPlayingPosition(position);
                            // A zero width or height means the box used the fallback ratio, and a
                            // black background then fills any space the video does not cover.
                            if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                                layoutContainer.setBackgroundColor(Color.BLACK);
                            }
                            // Marks the row as playing before asking the play logic to play it,
                            // then hides the counter and play icon that sit over the cover.
                            playLogic.playVideoAt(position);
                            playCounterLayout.setVisibility(View.GONE);
                            playIcon.setVisibility(View.GONE);
                            callback.onVideoPlay("" + feed.getVideos().get(0).getId());

                        }
                    });
                } else {
                    card.setVisibility(View.GONE);
                }

                // Top comments get a new vertical list and adapter on every bind. This holder is
                // the adapter's callback, and the feed position is passed through to it.
                if (feed.getComments() != null && feed.getComments().size() > 0) {
                    godCommentLayout.setVisibility(View.VISIBLE);
                    LinearLayoutManager godCommentLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    godCommentList.setLayoutManager(godCommentLayoutManager);
                    GodCommentAdapter godCommentAdapter = new GodCommentAdapter(context, feed.getComments(), feed, "2", position);
                    godCommentList.setAdapter(godCommentAdapter);
                    godCommentAdapter.setGodCommentCallBack(this);
                } else {
                    godCommentLayout.setVisibility(View.GONE);
                }
                // Listeners are set last and only for a non-null feed, so they always refer to the
                // feed just bound.
                setListeners(feed, position);
            }
        }

        private void setListeners(FeedListBean item, int position) {
            // Row taps on a category 1 feed that has a video record it as the playing position
            // before onItemClick, which is told either way.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getCategory() == 1 && item.getVideos() != null && item.getVideos().size() > 0) {
                        setPlayingPosition(position);
                    }
                    callback.onItemClick(feed);
                }
            });

            // These five views share onClick below, which tells them apart by view id.
            praiseLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            avatar.setOnClickListener(this);
            nickname.setOnClickListener(this);
        }

        //根据图片宽高来更改现实规则
        private void updateCoverSize(CollectionAdapter.CollectionViewHolder holder,int picWidth, int picHeight) {
            // Sizes the box to keep the picture's aspect ratio at item width. For example,
            // itemWidth 1080 and a 1920x1080 video give a height of 1080*1080/1920 = 607.
            ViewGroup.LayoutParams params = holder.layBox.getLayoutParams();
            if (picWidth > 0 && picHeight > 0) {
                params.height = itemWidth * picHeight / picWidth;
                params.width = itemWidth;
            } else {
                params.width = itemWidth;
                // Without valid dimensions, a 16:9 box is used: 1080*9/16 = 607 with truncating
                // integer division.
                params.height = itemWidth * 9 / 16;
            }
            holder.layBox.setLayoutParams(params);
        }

        private void updateVideoCoverSize(CollectionAdapter.CollectionViewHolder holder,final int picWidth, final int picHeight, final boolean videoFullWidth, final FeedListBean.VideoInfo videoInfo) {
            ViewGroup.LayoutParams params = holder.layBox.getLayoutParams();
            if (picWidth > 0 && picHeight > 0) {
                // The box is never taller than 1.2 times the item width. At itemWidth 1080 the cap
                // is 1296.
                int maxHeight = (int) (itemWidth * 1.2);
                double rate = picHeight / (double) picWidth;
                // A height/width ratio below 1.2 keeps the natural proportions. For example,
                // 1080x1200 at itemWidth 1080 has ratio 1.11 and gets a height of 1200.
                if (rate < 1.2) { //不是竖图,按照默认处理规则
                    params.height = picHeight * itemWidth / picWidth;
                    params.width = itemWidth;
                } else { //竖图情况下
                    // A tall video is capped at maxHeight. For example, 720x1280 at itemWidth 1080
                    // has ratio 1.78 and gets a height of 1296.
                    params.height = maxHeight;
                    if (videoFullWidth) {
                        params.width = itemWidth;
                        // In full-width mode the box stays full width, and the cover shrinks to
                        // keep its ratio (1296*720/1280 = 729 in the example). The blurred layer
                        // fills the space on either side.
                        holder.vagueImage.setVisibility(View.VISIBLE);
                        holder.albumImage.getLayoutParams().width = maxHeight * picWidth / picHeight;
                        if (!ActivityUtils.isActivityDestroyed(CollectionAdapter.this.context)) {
                            if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
                                // The blur source is downscaled to 100x100 before the blur
                                // transform runs, and it uses the same first-frame-or-video-URL
                                // choice as the main cover.
                                Glide.with(context)
                                        .setDefaultRequestOptions(new RequestOptions()
                                                .centerCrop()
                                                .override(100, 100)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .error(R.mipmap.default_icon)
                                                .placeholder(R.mipmap.default_icon)
                                        )
                                        .load("" + videoInfo.getVideourl())
                                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                        .into(holder.vagueImage);
                            } else {
                                Glide.with(context)
                                        .setDefaultRequestOptions(new RequestOptions()
                                                .centerCrop()
                                                .override(100, 100)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .error(R.mipmap.default_icon)
                                                .placeholder(R.mipmap.default_icon)
                                        )
                                        .load("" + videoInfo.getFirstpic())
                                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                        .into(holder.vagueImage);
                            }
                        }
                    } else {
                        // In narrow mode the box itself shrinks to the cover's scaled width, 729
                        // in the example above, instead of adding a blurred fill.
                        params.width = maxHeight * picWidth / picHeight;
                    }

                }
            } else {
                // Missing dimensions get a 10:16 box at the height cap. For example, itemWidth
                // 1080 gives 1296 high and 1296*10/16 = 810 wide.
                params.height = (int) (itemWidth * 1.2);
                params.width = (int) (itemWidth * 1.2) * 10 / 16;
            }


            holder.layBox.setLayoutParams(params);
        }

        @Override
        public void onGodCommentClick(int position) {
            // The position comes from GodCommentAdapter, which received this row's bind-time
            // position, and it is recorded as playing before the callback runs.
            setPlayingPosition(position);
            callback.onGodCommentClick();
        }

        @Override
        public void onCommentPraise(String feedId, String commentId, Boolean isLike) {
            callback.onGodCommentPraise(feedId, commentId, isLike);
        }

        @Override
        public void onClick(View v) {
            // Avatar and nickname taps are logged before the user-info check, so the event is sent
            // even when nothing opens.
            switch (v.getId()) {
                case R.id.iv_user_icon:
                case R.id.tv_user_nickname:
                    UmEventUtils.onEvent(context, "other_profile", "enter", "profile_post");
                    AppTrackUpload.uploadEvent(feed.getUuid(), Preferences.getUserId(), feed.getId(), "other_profile", "enter", String.valueOf(System.currentTimeMillis()), "profile_post", "clk", feed.getAbtype());

                    if (feed.getUserInfo() != null) {
                        // Any playing video is stopped and its row rebound before the anonymity
                        // check, so playback ends even when the jump is refused.
                        if (getPlayLogic().getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            notifyItemChanged(getPlayLogic().getPlayingPosition());
                            getPlayLogic().setPlayingPosition(-1);
                        }
                        // Anonymous posts show a toast instead of opening the author's page.
                        if (feed.getIsAnonymous() == 1) {
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            return;
                        }
                        PageJumpIn.jumpToPersonalCenter(context, feed.getUserInfo());
                    }
                    break;
                case R.id.rl_share:
                    callback.onShareClick(feed);
                    break;
                case R.id.rl_comment:
                    // As with row taps, only category 1 feeds with a video record their position
                    // before onCommentClick.
                    if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
                        if (AssistPlayer.getInstance().getState() != BaseInternalPlayer.STATE_IDLE) {
                            AssistPlayer.getInstance().getState();
                        }
                        setPlayingPosition(position);
                    }
                    callback.onCommentClick(feed);
                    break;
                case R.id.rl_praise:
                    // The like state is read once so that the views, the feed fields and the
                    // callback choice all follow the same before-tap value.
                    int praiseState = feed.getIsLiked();
                    if (praiseState == 0) {  // 如果是处于未点赞状态
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        // The animation drawable must be an animation-list resource, because the
                        // next line casts it to AnimationDrawable and starts it.
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        ((AnimationDrawable) praiseAnim.getDrawable()).start();
                    } else {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    // Flips the like flag and moves the count by one, so "12" becomes "13" on like
                    // and "11" on unlike. getLikecount must be a plain integer string, or parseInt
                    // throws.
                    feed.setIsLiked(praiseState == 0 ? 1 : 0);
                    feed.setLikecount(String.valueOf(praiseState == 0 ? Integer.parseInt(feed.getLikecount()) + 1 : Integer.parseInt(feed.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                    // The callback is told after the local change, with onPraise for a new like
                    // and onCancelPraise for an undo.
                    if (praiseState == 0) {
                        callback.onPraise(feed);
                    } else {
                        callback.onCancelPraise(feed);
                    }
                    break;
            }


        }

    }

    /**
     * Holder for category 4 chain rows. It shares the adapter's callback and play logic but has no
     * video or image handling of its own.
     */
    public class ChainsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar;//头像
        TextView nickname;//昵称
        TextView title;
        TextView content;
        ImageView praiseIcon;//点赞icon
        TextView praiseCount;//点赞数
        TextView floorCount;//楼层数
        RelativeLayout praiseLayout;
        LinearLayout dislikeLayout;
        ImageView dislikeIcon;
        ImageView praiseAnim;


        FeedListBean feed;

        public ChainsViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_chains_user_icon);
            nickname = itemView.findViewById(R.id.tv_chains_user_nickname);
            title = itemView.findViewById(R.id.tv_chains_title);
            content = itemView.findViewById(R.id.tv_chains_content);
            praiseIcon = itemView.findViewById(R.id.iv_chains_praise);
            praiseCount = itemView.findViewById(R.id.tv_chains_praise_count);
            floorCount = itemView.findViewById(R.id.tv_chains_floor_count);
            dislikeIcon = itemView.findViewById(R.id.tv_chains_uninterested);
            dislikeLayout = itemView.findViewById(R.id.ll_chains_dislike);
            praiseLayout = itemView.findViewById(R.id.ll_chains_praise);
            praiseAnim = itemView.findViewById(R.id.iv_AnimationView);
            // Both dislike views are hidden here, and bind never shows them again.
            dislikeIcon.setVisibility(View.GONE);
            dislikeLayout.setVisibility(View.GONE);
        }

        /**
         * Shows the chain's author, title, text, likes and floor count, as the likes list does.
         * The row opens through ChainsClickListener; the author and like views come to onClick.
         */
        public void bind(FeedListBean feed, int position) {
            // The bound feed is stored for onClick, which reads it when a tap happens.
            this.feed = feed;
            if (feed.getUserInfo() != null) {
                if (!ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop().error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon)).load(feed.getUserInfo().getAvatar()).into(avatar);
                }
                // Unlike the post row, the nickname is set even when the activity is destroyed.
                // Only the avatar load is skipped.
                nickname.setText(feed.getUserInfo().getNickname());
            } else {
                if (!ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context).clear(avatar);
                }
                avatar.setImageResource(R.mipmap.default_header_icon);
                nickname.setText("");
            }
            praiseAnim.setVisibility(View.INVISIBLE);
            praiseIcon.setVisibility(View.VISIBLE);
            title.setText(feed.getTitle());
            content.setText(feed.getContent());
            praiseIcon.setImageResource(feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
            praiseCount.setTextColor(context.getResources().getColor(feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
            praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
            // The floor count is passed as the single format argument of the update_floor string.
            floorCount.setText(StringUtils.getFormattedString(R.string.update_floor, new Object[]{feed.getFloorcount()}));

            // A new ChainsClickListener is made per bind, carrying this holder, the feed and the
            // bind-time position for row taps.
            ChainsClickListener rowClick = new ChainsClickListener();
            rowClick.holder = this;
            rowClick.feed = feed;
            rowClick.position = position;
            itemView.setOnClickListener(rowClick);
            avatar.setOnClickListener(this);
            nickname.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_chains_user_icon:
                case R.id.tv_chains_user_nickname:
                    // Same author handling as the post row: any playback is stopped and its row
                    // rebound, anonymous authors get a toast, and others open the personal page.
                    // No tracking events are sent here.
                    if (feed.getUserInfo() != null) {
                        if (getPlayLogic().getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            notifyItemChanged(getPlayLogic().getPlayingPosition());
                            getPlayLogic().setPlayingPosition(-1);
                        }
                        if (feed.getIsAnonymous() == 1) {
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            return;
                        }
                        PageJumpIn.jumpToPersonalCenter(context, feed.getUserInfo());
                    }

                    break;
                case R.id.ll_chains_praise:
                    // Same optimistic toggle as the post row. The icon, color, like flag and count
                    // change before onPraise or onCancelPraise, and the count must parse as an
                    // integer.
                    int praiseState = feed.getIsLiked();
                    if (praiseState == 0) {  // 如果是处于未点赞状态
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        ((AnimationDrawable) praiseAnim.getDrawable()).start();
                    } else {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    feed.setIsLiked(praiseState == 0 ? 1 : 0);
                    feed.setLikecount(String.valueOf(praiseState == 0 ? Integer.parseInt(feed.getLikecount()) + 1 : Integer.parseInt(feed.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                    if (praiseState == 0) {
                        callback.onPraise(feed);
                    } else {
                        callback.onCancelPraise(feed);
                    }
                    break;

            }
        }
    }

    /**
     * Row click handler for chain rows. Its fields are filled by ChainsViewHolder.bind right after
     * it is created.
     */
    class ChainsClickListener implements View.OnClickListener {
        ChainsViewHolder holder;
        FeedListBean feed;
        int position;

        @Override
        public void onClick(View v) {
            // Records the playing position only for a category 1 feed with a video, the same rule
            // as the post row's item click.
            if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0 ) {
                setPlayingPosition(position);
            }
            // Reports the holder's feed at click time, which is the one set by the latest bind of
            // that holder.
            callback.onItemClick(holder.feed);

        }
    }

}
