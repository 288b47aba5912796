/*
 * Binds a list of liked feed posts into two kinds of rows: category-4 posts use a compact chain
 * layout, and every other post uses a full card with text, an image grid, an optional video cover
 * and featured comments. The constructor reads a cached init setting to pick the video width and
 * the side margins once, and setCoverSize and setVideoCover then size each video box from that
 * width. Playback state lives in the shared PersonalPraisePlayLogic, whose playing position the
 * holders set before handing a tap to the PraiseCallback. Before a row opens another page, the
 * current playback is stopped and the row that was playing is refreshed. A callback must be set
 * through setCallback before any row is tapped, because the click handlers call it without a null
 * check.
 */
package com.elnevan.kupi.ui.home.fragment.personal.Praise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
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
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.ViewToDrawableUtils;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.utils.PUtil;
import com.elnevan.kupi.widget.SlantedTextView;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PraiseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating, Glide loads, resources, tracking events and page jumps.
     */
    private Context context;
    /**
     * Kept as the caller's own list reference, so changes the caller makes show up at the next
     * notify call; it may be null, and then getItemCount returns 0.
     */
    private List<FeedListBean> feedList;
    private PraiseCallback callback;
    /**
     * True when video boxes span the whole screen width; it defaults to true, so a missing cached
     * init setting also gives full-width videos.
     */
    boolean fullWidthVideo=true;
    /**
     * Width in pixels that video boxes and covers are laid out against. It is fixed in the
     * constructor, so it is not updated if the screen width changes later.
     */
    private int screenWidth;
    /**
     * Shared playback controller; it is built with this adapter and the RecyclerView, so it can
     * look up rows and be notified by them.
     */
    private final PersonalPraisePlayLogic playLogic;
    /** 与该位置相同的条目以选中状态展示图片 */
    public int selectedPosition = -1;

    /**
     * The RecyclerView passed here is handed only to the play logic; the adapter itself does not
     * keep it.
     */
    public PraiseAdapter(Context context, List<FeedListBean> feedList,RecyclerView recyclerView) {
        this.context = context;
        this.feedList = feedList;
        playLogic=new PersonalPraisePlayLogic(context,recyclerView,this);
        // The cached init setting decides the layout: any display type other than "1" switches to
        // inset videos. These are 14dp narrower in total, which matches the two 7dp card margins
        // added in bind.
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo!=null && !"1".equals(initInfo.getVideoDisplayType())) {
            fullWidthVideo=false;
            screenWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 14.0F);
        }else {
            screenWidth=ScreenUtils.getScreenWidth(context);
        }
    }
    public PersonalPraisePlayLogic getPlayLogic(){
        return playLogic;
    }
    /**
     * Delegates to the play logic, so every holder and the topic and user click paths share one
     * playing position, where -1 means nothing is playing.
     */
    public void setPlayingPosition(int playingPosition){
        playLogic.setPlayingPosition(playingPosition);
    }
    public void setCallback(PraiseCallback callback) {
        this.callback = callback;
    }
    /**
     * Returns null for a null or empty list and for any index outside 0 to size-1, so callers must
     * check the result.
     */
    public FeedListBean getFeed(int position){
        if(feedList!=null && feedList.size()>0 && position>=0 && position<feedList.size()) return feedList.get(position);
        return null;
    }
    @Override
    public int getItemCount() {
        return feedList == null ? 0 : feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Category 4 maps to type 1003, which onCreateViewHolder turns into the chain layout;
        // every other category, including unknown ones, gets 1002 and the praise card.
        if (feedList.get(position).getCategory()==4){
            return 1003;
        }
        return 1002;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if(holder instanceof PraiseViewHolder){
            // The card elevation is set again on every bind, at 3dp converted to pixels, before
            // the row data is applied.
            ViewCompat.setElevation(((PraiseViewHolder)holder).card, PUtil.dip2px(context, 3.0F));
            ((PraiseViewHolder)holder).bind(feedList.get(i), i);
        }else if(holder instanceof ChainsViewHolder){
            ((ChainsViewHolder)holder).bind(feedList.get(i), i);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Only type 1003 gets a ChainsViewHolder; any other type falls through to the praise card,
        // so a new view type needs its own branch here and in onBindViewHolder.
        if (i == 1003) {
            return new ChainsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_chains, viewGroup, false));
        } else {
            return new PraiseViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_praise_item, viewGroup, false));
        }

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only praise cards load cover images. Cancelling both Glide targets here stops a late
        // load from an earlier post from landing in a reused view.
        if(holder!=null && (holder instanceof PraiseViewHolder)){
            ImageView imageView1=((PraiseViewHolder)holder).albumImage;
            ImageView imageView2=((PraiseViewHolder)holder).vagueImage;
            if(null!=imageView1){
                Glide.with(context).clear(imageView1);
            }
            if(null!=imageView2){
                Glide.with(context).clear(imageView2);
            }
        }
    }

    /**
     * The Praise ViewHolder.
     */
    public class PraiseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GodCommentAdapter.GodCommentCallBack {
        /**
         * The User icon.
         */
        ImageView userIcon;
        /**
         * The Nickname.
         */
        TextView nickname;
        /**
         * The Content.
         */
        TextView content;
        /**
         * The Praise icon.
         */
        ImageView praiseIcon;
        /**
         * The Praise count.
         */
        TextView praiseCount;
        /**
         * The Comment icon.
         */
        ImageView commentIcon;
        /**
         * The Comment count.
         */
        TextView commentCount;
        /**
         * The Share icon.
         */
        ImageView shareIcon;
        /**
         * The Share count.
         */
        TextView shareCount;
        /**
         * The Praise layout.
         */
        RelativeLayout praiseLayout;
        /**
         * The Comment layout.
         */
        RelativeLayout commentLayout;
        /**
         * The Share layout.
         */
        RelativeLayout shareLayout;
        /**
         * The Image grid.
         */
        RecyclerView imageGrid;

        /**
         * Video container; it is shown only when the post has videos, and its margins depend on
         * fullWidthVideo.
         */
        View card;
        /**
         * Holds the player view while a video plays; bind empties it so a reused row never keeps
         * another post's player.
         */
        public FrameLayout layoutContainer;
        /**
         * Video box whose width and height setCoverSize or setVideoCover compute from the video's
         * dimensions.
         */
        public RelativeLayout layBox;
        FrameLayout imgVideoBox;
        /**
         * The Video Play count.
         */
        TextView videoPlayCount;
        /**
         * The Video Play time.
         */
        TextView videoPlayTime;

        View albumLayout;

        /**
         * Video cover image; its width is set to screenWidth on each bind and may be narrowed for
         * tall videos.
         */
        ImageView albumImage;
        /**
         * Play count and duration overlay; it is hidden when playback starts from this row and
         * shown again on the next bind.
         */
        public RelativeLayout playCounterLayout;
        /**
         * The Praise time.
         */
        TextView praiseTime;
        /**
         * The God comment layout.
         */
        RelativeLayout godCommentLayout;
        /**
         * The God comment list.
         */
        RecyclerView godCommentList;
        LottieAnimationView praiseIconAnim;

        /**
         * Blurred copy of the cover that fills the sides of a tall full-width video; bind hides it
         * first, so only setVideoCover can show it.
         */
        ImageView vagueImage;
        /**
         * Play icon; bind shows it again because the video click hides it.
         */
        public ImageView playImage;
        /**
         * The Feed bean.
         */
        FeedListBean feed;
        /**
         * The Position.
         */
        int position;
        SlantedTextView feedTag;
        TextView topicText;
        View divider;
        ImageView vIcon;

        /**
         * Instantiates a new Praise view holder.
         *
         * @param itemView the item view
         */
        public PraiseViewHolder(View itemView) {
            super(itemView);
            // All views are looked up once here; bind only changes their content and visibility.
            userIcon = itemView.findViewById(R.id.iv_user_icon);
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
            imageGrid = itemView.findViewById(R.id.gv_image);
            card=itemView.findViewById(R.id.card);
            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            layBox = itemView.findViewById(R.id.layBox);
            imgVideoBox = itemView.findViewById(R.id.flImgVideoBox);
            albumLayout = itemView.findViewById(R.id.album_layout);
            albumImage = itemView.findViewById(R.id.albumImage);
            playCounterLayout=itemView.findViewById(R.id.rl_play_counter);
            videoPlayCount = itemView.findViewById(R.id.tv_video_play_count);
            videoPlayTime = itemView.findViewById(R.id.tv_video_play_time);
            praiseTime = itemView.findViewById(R.id.tv_praise_time);
            godCommentLayout = itemView.findViewById(R.id.rl_god_comment);
            godCommentList = itemView.findViewById(R.id.recycler_god_comment_list);
            praiseIconAnim = itemView.findViewById(R.id.iv_b_praise_icon_anim);
            vagueImage =  itemView.findViewById(R.id.imgVague);
            playImage = itemView.findViewById(R.id.imgPlay);
            feedTag = itemView.findViewById(R.id.feed_tag);
            topicText=itemView.findViewById(R.id.tvTopic);
            divider=itemView.findViewById(R.id.divider);
            vIcon = itemView.findViewById(R.id.iv_v_icon);
        }

        /**
         * Bind.
         *
         * @param feedListBean the feed list bean
         * @param pos          the pos
         */
        public void bind(final FeedListBean feedListBean, final int pos) {
            // The feed and position are stored before the null check, so the click handlers set up
            // later read the values of this binding.
            feed = feedListBean;
            position = pos;
            // These three resets run before the null return, which clears state that a previous
            // video binding left on a reused holder: blur visible, play icon hidden, or a black
            // background.
            vagueImage.setVisibility(View.GONE);
            playImage.setVisibility(View.VISIBLE);
            layoutContainer.setBackground(null);
            if (this.feed == null) return;

            // A hot post takes precedence over a high-quality one; a post that is neither hides
            // the slanted tag.
            if ("1".equals(this.feed.getIshot())) {
                feedTag.setVisibility(View.VISIBLE);
                feedTag.setText("热门");
                feedTag.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_F25168));
                feedTag.setTextColor(context.getResources().getColor(R.color.white));
            } else if ("1".equals(this.feed.getHighquality())) {
                feedTag.setVisibility(View.VISIBLE);
                feedTag.setText( "精选");
                feedTag.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_FED743));
                feedTag.setTextColor(context.getResources().getColor(R.color.color_242424));
            } else {
                feedTag.setVisibility(View.GONE);
            }

            topicText.setVisibility(View.GONE);
            // Text is hidden only when there is neither content nor a topic name; a topic name on
            // its own still produces a line showing just the topic badge.
            if (TextUtils.isEmpty(this.feed.getContent()) && (this.feed.getTopicInfo()==null || TextUtils.isEmpty(this.feed.getTopicInfo().getName()))) {
                content.setVisibility(View.GONE);
            }else{
                content.setVisibility(View.VISIBLE);
                if (this.feed.getTopicInfo()!=null&& !TextUtils.isEmpty(this.feed.getTopicInfo().getName())){
                    String dynamicString="";
                    if (!TextUtils.isEmpty(this.feed.getContent()))
                        dynamicString = this.feed.getContent();
                    // The topic badge layout is inflated without a parent and turned into a
                    // drawable, so it can sit inline in the text as an image.
                    View topicView=LayoutInflater.from(context).inflate(R.layout.layout_item_feed_topic, null);
                    TextView topicText = topicView.findViewById(R.id.tvTopic);
                    topicText.setText(this.feed.getTopicInfo().getName());
                    Drawable bitmapDrawable =  ViewToDrawableUtils.convertViewToDrawable(topicView);
                    bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getMinimumHeight());
                    // 前两个占位字符替换为话题标签图片
                    SpannableString spanText = new SpannableString("bq"+dynamicString);
                    // The two placeholder characters are covered by both the image span and the
                    // click span, so only the badge is tappable. For content "hi" the text is
                    // "bqhi": indices 0 and 1 show the badge and "hi" follows as plain text.
                    spanText.setSpan(new ImageSpan(bitmapDrawable), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // Before leaving for the topic page, any playing video is stopped and
                            // its row is refreshed so it rebinds to its cover; the position is
                            // then reset to -1.
                            if (getPlayLogic().getPlayingPosition() != -1) {
                                AssistPlayer.getInstance().stop();
                                notifyItemChanged(getPlayLogic().getPlayingPosition());
                                getPlayLogic().setPlayingPosition(-1);
                            }
                            UmEventUtils.onEvent(context, "topic_detail", "enter", "profile");
                            AppTrackUpload.uploadEvent(
                                    feed.getUuid(),Preferences.getUserId(),feed.getId(),
                                    "topic_detail", "enter",
                                    String.valueOf(System.currentTimeMillis()), "profile",
                                    "clk",feed.getAbtype());
                            PageJumpIn.jumpToTopicDetail(context,feed.getTopicInfo());
                        }
                    }, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setText(spanText);
                    // ClickableSpan only gets taps when the TextView has a link movement method.
                    content.setMovementMethod(LinkMovementMethod.getInstance());
                }else{
                    content.setText(this.feed.getContent());
                }
            }
            if (feedListBean.getUserInfo() != null && "1".equals(feedListBean.getUserInfo().getIsVip())) {
                vIcon.setVisibility(View.VISIBLE);
            } else {
                vIcon.setVisibility(View.GONE);
            }
            // Counts are stored as strings and shown through NumberUtils.formatCount. The like
            // state picks both the icon and the text colour: 0 means not liked, and any other
            // value is treated as liked.
            this.praiseCount.setText(NumberUtils.formatCount(this.feed.getLikecount()));
            this.commentCount.setText(NumberUtils.formatCount(this.feed.getCommentcount()));
            this.shareCount.setText(NumberUtils.formatCount(this.feed.getSharecount()));
            this.praiseIcon.setImageResource(this.feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
            this.praiseCount.setTextColor(context.getResources().getColor(this.feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));

            if (feedListBean.getUserInfo() != null) {
                Glide.with(context)
                        .setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop().error(R.mipmap.default_header_icon)
                                .placeholder(R.mipmap.default_header_icon))
                        .load(this.feed.getUserInfo().getAvatar())
                        .into(this.userIcon);
                this.nickname.setText(this.feed.getUserInfo().getNickname());
            } else {
                // Cancelling the earlier request first keeps a late avatar from a previous post
                // from replacing the default icon.
                Glide.with(context).clear(this.userIcon);
                this.userIcon.setImageResource(R.mipmap.default_header_icon);
                this.nickname.setText("");
            }
            // The like time is formatted from the post's create timestamp and followed by a fixed
            // suffix.
            this.praiseTime.setText(TimeUtils.formatPublishTime(this.feed.getCreatetimestamp()) + "赞过");
            if (this.feed.getImglist() != null && this.feed.getImglist().size() > 0) {
                this.imageGrid.setVisibility(View.VISIBLE);
                // Nested scrolling is turned off so the inner grid lays out at full height and
                // does not take scroll gestures from the outer list.
                this.imageGrid.setNestedScrollingEnabled(false);
                GridLayoutManager gridLayoutManager;
                // Column count follows the image count: 1 image gives 1 column, 2 or 4 images give
                // 2 columns (4 fills a 2x2 block), and 3 or 5 or more give 3 columns. A new layout
                // manager and adapter are created on every bind.
                if (feedListBean.getImglist().size() == 1){
                    gridLayoutManager = new GridLayoutManager(context, 1);
                }else if (this.feed.getImglist().size()==2 || this.feed.getImglist().size()==4){
                    gridLayoutManager = new GridLayoutManager(context, 2);
                }else {
                     gridLayoutManager = new GridLayoutManager(context, 3);
                }
                this.imageGrid.setLayoutManager(gridLayoutManager);
                FeedImageAdapter adapter ;
                // The selected variant is used only when selectedPosition equals this row; the
                // default -1 matches no row.
                if (selectedPosition == position) {
                    adapter = new FeedImageAdapter(context, this.feed.getImglist(), feedListBean, 2,true);
                } else {
                    adapter = new FeedImageAdapter(context, this.feed.getImglist(), feedListBean, 2);
                }
                this.imageGrid.setAdapter(adapter);
            } else {
                this.imageGrid.setVisibility(View.GONE);
            }
            if (feedListBean.getVideos() != null && feedListBean.getVideos().size() > 0){
                card.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Inset mode adds 7dp on each side, matching the 14dp taken off screenWidth in the
                // constructor.
                if(!fullWidthVideo){
                    cardParams.setMargins(ScreenUtils.dp2px(context, 7.0F), 0, ScreenUtils.dp2px(context, 7.0F), 0);
                }
                card.setLayoutParams(cardParams);
                // Only the first video of a post is shown and played.
                final FeedListBean.VideoInfo videoInfo = feedListBean.getVideos().get(0);
                videoPlayCount.setText(StringUtils.getFormattedString(R.string.video_play_count,NumberUtils.formatCount(videoInfo.getPlaytimes())));
                // The duration string is parsed as a long, so a missing or non-numeric value
                // throws NumberFormatException during bind.
                videoPlayTime.setText(TimeUtils.formatDuration(Long.parseLong(videoInfo.getTime())));
                albumImage.getLayoutParams().width=screenWidth;
                // Strictly wider videos use the simple fit-to-width sizing. Square, tall and
                // zero-sized videos go to setVideoCover, which caps the height and may blur the
                // sides.
                if (videoInfo.getWidth() > videoInfo.getHeight()){
                    setCoverSize(this, videoInfo.getWidth(), videoInfo.getHeight());
                } else {
                    setVideoCover(this, videoInfo.getWidth(), videoInfo.getHeight(), fullWidthVideo,videoInfo);
                }

                // Without a first-frame picture, the video URL itself is handed to Glide to get a
                // cover.
                if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                    Glide.with(context)
                        .setDefaultRequestOptions(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.color.color_EDECED)
                                .placeholder(R.color.color_EDECED)).load(videoInfo.getFirstpic()).into(albumImage);
                }else {
                    Glide.with(context)
                        .setDefaultRequestOptions(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.color.color_EDECED)
                                .placeholder(R.color.color_EDECED)).load(videoInfo.getVideourl()).into(albumImage);
                }
                // Any player view attached during an earlier binding is removed, and the play
                // count overlay is shown again.
                layoutContainer.removeAllViews();
                playCounterLayout.setVisibility(View.VISIBLE);
                albumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmEventUtils.onEvent(context, "video_play", "page", "profile");
                        AppTrackUpload.uploadEvent(
                                feed.getUuid(),Preferences.getUserId(),feed.getId(),
                                "video_play", "page",
                                String.valueOf(System.currentTimeMillis()), "profile",
                                "clk", feed.getAbtype());
                        // The tapped feed is stored in Preferences under "feed_bean" before
                        // playback starts.
                        Preferences.putObject("feed_bean", feed);
                       // The position must be set before play(pos), which relies on the play logic
                       // knowing the playing row.
                       setPlayingPosition(pos);
                        // With unknown video dimensions the box has no matching cover size, so a
                        // black background fills the container behind the player.
                        if(videoInfo.getWidth()==0||videoInfo.getHeight()==0){
                            layoutContainer.setBackgroundColor(Color.BLACK);
                        }
                        playLogic.play(pos);
                        playCounterLayout.setVisibility(View.GONE);
                        playImage.setVisibility(View.GONE);
                        // The callback receives the first video's id as a string once playback has
                        // been started.
                        callback.onVideoPlay("" + feedListBean.getVideos().get(0).getId());
                    }
                });
            }else {
                card.setVisibility(View.GONE);
            }
            if (feedListBean.getComments() != null && feedListBean.getComments().size() > 0) {
                godCommentLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                godCommentList.setLayoutManager(linearLayoutManager);
                // Featured comments get their own adapter with this row's position, and this
                // holder receives its click and reply events.
                GodCommentAdapter godCommentAdapter = new GodCommentAdapter(context, feedListBean.getComments(), feedListBean, "2", pos);
                godCommentList.setAdapter(godCommentAdapter);
                godCommentAdapter.setGodCommentCallBack(this);
            } else {
                godCommentLayout.setVisibility(View.GONE);
            }
            bindClicks(feedListBean, pos);
        }

        /**
         * Listeners are set again on every bind; the item listener captures the feed and position
         * passed in here.
         */
        private void bindClicks(final FeedListBean feed, final int position){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only category-1 posts with at least one video record the row as playing
                    // before the item callback.
                    if (feed.getCategory() == 1) {
                        if(feed.getVideos()!=null && feed.getVideos().size()>0){
                            setPlayingPosition(position);
                        }
                    }
                    // Passes the holder's current feed field, which is the feed from the latest
                    // bind.
                    callback.onItemClick(PraiseViewHolder.this.feed);
                }
            });
            praiseLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            userIcon.setOnClickListener(this);
            nickname.setOnClickListener(this);
            topicText.setOnClickListener(this);
        }
        @Override
        public void onGodCommentClick(int godPosition) {
            // The index supplied by the comment adapter becomes the playing position before the
            // callback runs.
            setPlayingPosition(godPosition);
            callback.onGodCommentClick();
        }

        @Override
        public void onCommentPraise(String godCommentContent, String commentId, Boolean isGod) {
            callback.onGodCommentReply(godCommentContent, commentId, isGod);
        }
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //点赞
                case R.id.rl_praise:
                    // The like is toggled at once, before the callback, and the stored state and
                    // count are changed in place. With likecount "12" and status 0 the row turns
                    // pressed, isLiked becomes 1, the count becomes "13" and onPraise runs; with
                    // status 1 the count becomes "11" and onCancelPraise runs. A non-numeric
                    // likecount throws NumberFormatException.
                    int status = feed.getIsLiked();
                    praiseCount.setTextColor(context.getResources().getColor(status == 0 ? R.color.color_F25168 : R.color.color_333333));
                    praiseIcon.setImageResource(status == 0 ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
                    feed.setIsLiked(status == 0 ? 1 : 0);
                    feed.setLikecount(String.valueOf(status == 0 ? Integer.parseInt(feed.getLikecount()) + 1 : Integer.parseInt(feed.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                    if (status == 0) {
                        callback.onPraise(feed);
                    } else {
                        callback.onCancelPraise(feed);
                    }
                    break;
                //评论
                case R.id.rl_comment:
                    // Category-1 video posts record this row as playing before the comment page is
                    // opened.
                    if (feed.getCategory() == 1) {
                        if(feed.getVideos()!=null && feed.getVideos().size()>0){
                            if (AssistPlayer.getInstance().getState() != BaseInternalPlayer.STATE_IDLE)
                                AssistPlayer.getInstance().getState();
                            setPlayingPosition(position);
                        }
                    }
                    callback.onCommentClick(feed);
                    break;
                //分享
                case R.id.rl_share:
                    callback.onShareClick(feed);
                    break;
                case R.id.iv_user_icon:
                case R.id.tv_user_nickname:
                    // Both the avatar and the nickname open the author's profile. The tracking
                    // event is sent even when there is no user info, but the page jump happens
                    // only when user info exists.
                    UmEventUtils.onEvent(context, "other_profile", "enter", "profile_post");
                    AppTrackUpload.uploadEvent(
                            feed.getUuid(),Preferences.getUserId(),feed.getId(),
                            "other_profile", "enter",
                            String.valueOf(System.currentTimeMillis()), "profile_post",
                            "clk",feed.getAbtype());
                    if (feed.getUserInfo() != null) {
                        // Any playing video is stopped and its row is refreshed before leaving the
                        // list, so the row shows its cover again when the user returns.
                        if (getPlayLogic().getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            notifyItemChanged(getPlayLogic().getPlayingPosition());
                            getPlayLogic().setPlayingPosition(-1);
                        }
                        PageJumpIn.jumpToPersonalCenter(context,feed.getUserInfo());
                    }
                    break;
                case R.id.tvTopic:
                    // Same stop-and-refresh step as the profile jump, then a topic-detail event is
                    // tracked and the topic page opens.
                    if (getPlayLogic().getPlayingPosition() != -1) {
                        AssistPlayer.getInstance().stop();
                        notifyItemChanged(getPlayLogic().getPlayingPosition());
                        getPlayLogic().setPlayingPosition(-1);
                    }
                    UmEventUtils.onEvent(context, "topic_detail", "enter", "profile");
                    AppTrackUpload.uploadEvent(
                            feed.getUuid(),Preferences.getUserId(),feed.getId(),
                            "topic_detail", "enter",
                            String.valueOf(System.currentTimeMillis()), "profile",
                            "clk",feed.getAbtype());
                    PageJumpIn.jumpToTopicDetail(context,feed.getTopicInfo());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The Chains view holder.
     */
    public class ChainsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The User icon.
         */
        ImageView userIcon;
        /**
         * The Nickname.
         */
        TextView nickname;
        /**
         * The Title.
         */
        TextView title;
        /**
         * The Content.
         */
        TextView content;
        /**
         * The Praise icon.
         */
        ImageView praiseIcon;
        /**
         * The Praise count.
         */
        TextView praiseCount;
        /**
         * The Floor count.
         */
        TextView floorCount;
        /**
         * The Uninterested Icon.
         */
        ImageView uninterestedIcon;
        /**
         * The Dislike layout.
         */
        LinearLayout dislikeLayout;
        /**
         * The Praise layout.
         */
        RelativeLayout praiseLayout;
        /**
         * The Animation view.
         */
        ImageView animationView;
        /**
         * The Feed bean.
         */
        FeedListBean feed;
        /**
         * Row index from the latest bind.
         */
        int position;

        /**
         * Instantiates a new Chains view holder.
         *
         * @param itemView the item view
         */
        public ChainsViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.iv_chains_user_icon);
            nickname = itemView.findViewById(R.id.tv_chains_user_nickname);
            title = itemView.findViewById(R.id.tv_chains_title);
            content = itemView.findViewById(R.id.tv_chains_content);
            praiseIcon = itemView.findViewById(R.id.iv_chains_praise);
            praiseCount = itemView.findViewById(R.id.tv_chains_praise_count);
            floorCount = itemView.findViewById(R.id.tv_chains_floor_count);
            uninterestedIcon = itemView.findViewById(R.id.tv_chains_uninterested);
            dislikeLayout = itemView.findViewById(R.id.ll_chains_dislike);
            praiseLayout = itemView.findViewById(R.id.ll_chains_praise);
            animationView = itemView.findViewById(R.id.iv_AnimationView);
            // The dislike and uninterested controls are hidden once at creation, and nothing in
            // this adapter shows them again.
            uninterestedIcon.setVisibility(View.GONE);
            dislikeLayout.setVisibility(View.GONE);
        }

        /**
         * Bind.
         *
         * @param feedListBean the feed list bean
         * @param pos          the pos
         */
        public void bind(FeedListBean feedListBean, int pos) {
            // A null feed skips all view updates but still reaches bindClicks, so the listeners
            // are set either way.
            if (feedListBean != null) {
                feed = feedListBean;
                position = pos;
                // The avatar load is skipped when ActivityUtils reports the context's activity as
                // destroyed, because Glide rejects loads for a destroyed activity. The nickname is
                // not updated in that case.
                if (feedListBean.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context)
                            .setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop().error(R.mipmap.default_header_icon)
                                    .placeholder(R.mipmap.default_header_icon))
                            .load(feedListBean.getUserInfo().getAvatar())
                            .into(userIcon);
                    nickname.setText(feedListBean.getUserInfo().getNickname());
                }
                this.title.setText(feedListBean.getTitle());
                this.content.setText(feedListBean.getContent());
                this.praiseIcon.setImageResource(this.feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                this.praiseCount.setTextColor(context.getResources().getColor(this.feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
                this.praiseCount.setText(NumberUtils.formatCount(feedListBean.getLikecount()));
                // The floor count is put into the update_floor string resource.
                this.floorCount.setText(StringUtils.getFormattedString(R.string.update_floor, this.feed.getFloorcount()));
            }
            bindClicks(feedListBean, pos);
        }

        /**
         * This mirrors the praise card's item click; the category-1 video check runs here as well.
         */
        private void bindClicks(final FeedListBean feed, final int position){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feed.getCategory() == 1) {
                        if(feed.getVideos()!=null && feed.getVideos().size()>0){
                            setPlayingPosition(position);
                        }
                    }
                    callback.onItemClick(ChainsViewHolder.this.feed);
                }
            });
            userIcon.setOnClickListener(this);
            nickname.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //点赞
                case R.id.ll_chains_praise:
                    // This toggles the like the same way as the praise card: it changes icon,
                    // colour, stored state and count first, then calls onPraise or onCancelPraise.
                    int status = feed.getIsLiked();
                    praiseCount.setTextColor(context.getResources().getColor(status == 0 ? R.color.color_F25168 : R.color.color_333333));
                    praiseIcon.setImageResource(status == 0 ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
                    feed.setIsLiked(status == 0 ? 1 : 0);
                    feed.setLikecount(String.valueOf(status == 0 ? Integer.parseInt(feed.getLikecount()) + 1 : Integer.parseInt(feed.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                    if (status == 0) {
                        callback.onPraise(feed);
                    } else {
                        callback.onCancelPraise(feed);
                    }
                    break;
                case R.id.iv_chains_user_icon:
                case R.id.tv_chains_user_nickname:
                    // Unlike the praise card, this path sends no tracking event; it only stops
                    // playback and opens the profile when user info exists.
                    if (feed.getUserInfo() != null) {
                        if (getPlayLogic().getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            notifyItemChanged(getPlayLogic().getPlayingPosition());
                            getPlayLogic().setPlayingPosition(-1);
                        }
                        PageJumpIn.jumpToPersonalCenter(context,feed.getUserInfo());
                    }
                    break;
                default:
                    break;
            }
        }
    }



    /**
     * Fits a wide video to screenWidth while keeping its aspect ratio. With screenWidth 1000, a
     * 1280x720 video gets a height of 1000*720/1280 = 562. A zero or negative dimension falls back
     * to 16:9, which is also 562.
     */
    private void setCoverSize(PraiseViewHolder vhV3, int vWidth, int vHeight) {
        ViewGroup.LayoutParams layoutParams = vhV3.layBox.getLayoutParams();
        if (vWidth > 0 && vHeight > 0) {
            // The multiplication runs before the division, so integer rounding happens once. Very
            // large pixel values could overflow an int.
            layoutParams.height = screenWidth * vHeight / vWidth;
            layoutParams.width = screenWidth;
            vhV3.layBox.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = screenWidth;
            layoutParams.height = screenWidth * 9 / 16;
            vhV3.layBox.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sizes the box for square, tall or unknown-size videos. The height is capped at 1.2 times
     * screenWidth, and in full-width mode a blurred copy of the cover fills the empty sides.
     */
    private void setVideoCover(PraiseViewHolder vh, int videoWidth, int videoHeight, boolean fullWidthV, FeedListBean.VideoInfo videoInfo) {
        ViewGroup.LayoutParams layoutParam = vh.layBox.getLayoutParams();
        if (videoWidth > 0 && videoHeight > 0) {
            layoutParam.width=(int) (screenWidth*1.2)*videoWidth/videoHeight;
            int width=screenWidth;
            int height = (int) (screenWidth*1.2);
                // For videos less than 1.2 times as tall as they are wide, the box fits the width.
                // With screenWidth 1000, a 1000x1100 video (ratio 1.1) gets 1000x1100, and a
                // square video gets 1000x1000.
                if((double)videoHeight/(double)videoWidth<1.2){
                    layoutParam.height = videoHeight * width / videoWidth;
                    layoutParam.width=width;
                }else {
                    // Taller videos are capped at 1.2 times the width. A 720x1280 video with
                    // screenWidth 1000 gets a height of 1200.
                    layoutParam.height = height;
                    if(fullWidthV){
                        // 竖屏视频两侧用模糊封面填充
                        layoutParam.width=width;
                        vh.vagueImage.setVisibility(View.VISIBLE);
                        // In full-width mode the box stays 1000 wide while the cover shrinks to
                        // 1200*720/1280 = 675, leaving room on both sides for the blurred image
                        // behind it.
                        vh.albumImage.getLayoutParams().width=(height*videoWidth)/videoHeight;
                        if(!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                            // The blurred copy is decoded at 100x100 and blurred with radius 20;
                            // it uses the first frame, or the video URL when there is none.
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon)).load("" + videoInfo.getFirstpic())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(vh.vagueImage);
                        }else {
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .error(R.mipmap.default_icon)
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.mipmap.default_icon)).load("" + videoInfo.getVideourl())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(vh.vagueImage);
                        }
                    }else {
                        // Inset mode shrinks the box itself to the cover width, 675 in the example
                        // above, so there are no sides to fill.
                        layoutParam.width=height*videoWidth/videoHeight;
                    }
                }
        } else {
            // Unknown dimensions give a 1.2x-tall box with a 10:16 width. With screenWidth 1000
            // that is 750x1200.
            layoutParam.height = (int) (screenWidth*1.2);
            layoutParam.width = (int) (screenWidth*1.2)*10/16;
        }
        // The params object is applied again in every branch so the layout picks up the new size.
        vh.layBox.setLayoutParams(layoutParam);
    }
}
