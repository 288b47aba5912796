/*
 * Shows a user's liked feed posts in a RecyclerView using two row layouts. One is for chain posts
 * (category 4); the other is for ordinary posts with text, an image grid, a single video card and
 * featured comments. The constructor reads a cached display setting that fixes the item width, and
 * each bind sizes the video box from the first video's dimensions against that width. Playback
 * goes through a shared PersonalPraisePlayLogic and the AssistPlayer singleton: rows move the
 * playing position, and leaving for another page stops the player, rebinds the old row and resets
 * the position to -1. Clicks and like toggles change the bound FeedListBean in place and are then
 * reported to a PraiseCallback, which must be set before any row is clicked.
 */
package com.elnevan.kupi.ui.personal.center.Praise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.elnevan.kupi.video.PersonalPraisePlayLogic;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.utils.PUtil;
import com.elnevan.kupi.widget.SlantedTextView;
import com.elnevan.kupi.widget.SpanTouchFixTextView;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Adapter and ProfileFeeds source for the liked-posts list. The play logic it builds is given this
 * adapter, so both work on the same list positions.
 */
public class PraiseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedBurialPointUtils.ProfileFeeds {

    private Context context;
    /**
     * Backing list, held by reference. getItemCount treats null as empty, but getItemViewType and
     * onBindViewHolder index into it directly.
     */
    private List<FeedListBean> feedList;
    /**
     * Pixel width that every video box and cover image is fitted to; set once in the constructor.
     */
    private int itemWidth;
    /**
     * Chooses between an edge-to-edge video with a blurred side fill (true) and an inset card with
     * 7dp side margins (false).
     */
    boolean isVideoFullWidth = true;
    /**
     * Row index whose image grid gets the extra flag passed to FeedImageAdapter; the default -1
     * matches no row.
     */
    public int selectedPosition = -1;
    private final PersonalPraisePlayLogic playLogic;
    /**
     * Receives every user action. The listeners call it with no null check, so setCallback must
     * run before the user can click.
     */
    private PraiseCallback callback;

    /**
     * Builds the play logic for the given RecyclerView, then derives itemWidth. Example: on a 1080
     * px screen at density 3 in inset mode, itemWidth is 1080 - 42 = 1038 px. The 14dp removed
     * equals the two 7dp card margins that bind adds. Full-width mode keeps 1080.
     */
    public PraiseAdapter(Context context, List<FeedListBean> feedList, RecyclerView recyclerView) {
        this.context = context;
        this.feedList = feedList;
        playLogic = new PersonalPraisePlayLogic(this.context, recyclerView, this);
        // A missing cache entry keeps the full-width default. Only a present entry whose display
        // type is not "1" switches to inset mode.
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo != null && !"1".equals(initInfo.getVideoDisplayType())) {
            isVideoFullWidth = false;
            itemWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 14f);
        } else {
            itemWidth = ScreenUtils.getScreenWidth(context);
        }
    }

    /**
     * Fits the video box to the item width; falls back to 16:9 when the size is unknown.
     *
     * @param holder
     * @param width  原图宽
     * @param height 原图高
     */
    private void updateCoverSize(PraiseViewHolder holder, int width, int height) {
        // Keeps the width at itemWidth and scales the height by the source ratio. Example: a
        // 1920x1080 video on width 1080 gives 1080*1080/1920 = 607 px. Multiplying before the
        // integer division means the fraction is dropped only once, at the end.
        ViewGroup.LayoutParams params = holder.box.getLayoutParams();
        // Zero or negative dimensions are replaced by 16:9, so a 1080 px width again gives a 607
        // px box.
        if (width <= 0 || height <= 0) {
            width = 16;
            height = 9;
            params.width = itemWidth;
            params.height = itemWidth * height / width;
        } else {
            params.height = itemWidth * height / width;
            params.width = itemWidth;
        }
        holder.box.setLayoutParams(params);
    }

    // Portrait video: the height is capped at 1.2 times the item width; in full width mode a blurred cover fills the sides
    private void updateVideoCoverSize(PraiseViewHolder holder, int width, int height, boolean isFullWidth, FeedListBean.VideoInfo feedVideo) {
        // Reached for videos that are not strictly wider than tall, including those of unknown
        // size. The box height never exceeds 1.2 times itemWidth.
        ViewGroup.LayoutParams params = holder.box.getLayoutParams();
        if (width <= 0 || height <= 0) {
            // Unknown size gives a box 1.2 times itemWidth tall at a 10:16 shape. For width 1080
            // that is 1296 px tall and 1296*10/16 = 810 px wide.
            params.height = (int) (itemWidth * 1.2);
            params.width = (int) (itemWidth * 1.2) * 10 / 16;
        } else {
            // Provisional value; both branches below overwrite the width.
            params.width = (int) (itemWidth * 1.2) * width / height;
            int fullWidth = itemWidth;
            int maxHeight = (int) (itemWidth * 1.2);
            double divide = (double) height / (double) width;
            // A height-to-width ratio under 1.2 fits at full width without reaching the cap.
            // Example: a square 720x720 video gives a 1080x1080 box.
            if (divide < 1.2) {
                params.height = (int) (fullWidth * height / width);
                params.width = fullWidth;
            } else {
                // Taller videos are held at the cap. Example: 720x1280 (ratio 1.78) gives a box
                // 1296 px high.
                params.height = maxHeight;
                // In full-width mode the box still spans 1080 px. The cover image narrows to
                // 1296*720/1280 = 729 px, and the blurred view shown behind it fills the sides.
                if (isFullWidth) {
                    params.width = fullWidth;
                    holder.vagueImage.setVisibility(View.VISIBLE);
                    holder.albumImage.getLayoutParams().width = maxHeight * width / height;
                    // Glide refuses to start loads for a destroyed activity, so the blur load is
                    // skipped in that case.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        //如果视频没有封面取视频url作为封面
                        if (!TextUtils.isEmpty(feedVideo.getFirstpic())) {
                            // Loads a small 100x100 copy with a blur transformation; the blur
                            // hides the low resolution once it is stretched to the box.
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon))
                                    .load("" + feedVideo.getFirstpic())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.vagueImage);
                        } else {
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .error(R.mipmap.default_icon)
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.mipmap.default_icon))
                                    .load("" + feedVideo.getVideourl())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.vagueImage);
                        }
                    }
                } else {
                    // Inset mode gives no blurred fill; the box itself shrinks to the scaled
                    // width, 729 px in the 720x1280 example.
                    params.width = (int) (maxHeight * width / height);
                }
            }
        }
        // Writing the params back makes the parent lay out the box at its new size.
        holder.box.setLayoutParams(params);
    }

    /**
     * Lets holders and outside code read the playing position and drive playback.
     */
    public PersonalPraisePlayLogic getPlayLogic() {
        return playLogic;
    }

    /**
     * Only moves the playing position. Playback itself starts through playLogic.playAt, which only
     * the cover click calls.
     */
    public void setPlayingPosition(int playingPosition) {
        playLogic.switchPlayingTo(playingPosition);
    }

    public void setCallback(PraiseCallback callback) {
        this.callback = callback;
    }


    /**
     * Bounds-checked lookup that returns null for a null or empty list or an out-of-range
     * position, unlike the direct list reads elsewhere in this class.
     */
    public FeedListBean getFeed(int position) {
        if (feedList != null && feedList.size() > 0 && position >= 0 &&
                position < feedList.size()) return feedList.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        if (feedList == null) return 0;
        else return feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Category 4 rows get 1003 and all others get 1002. onCreateViewHolder builds the chains
        // layout only when the type equals FeedListBean.TYPE_CHAINS.
        int multiple = 1002;
        if (feedList.get(position).getCategory() == 4) {
            multiple = 1003;
        }
        return multiple;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // After binding, the video card's elevation is set on every bind of an ordinary row.
        if (holder instanceof PraiseViewHolder) {
            ((PraiseViewHolder) holder).bind(feedList.get(position), position);
            ViewCompat.setElevation(((PraiseViewHolder) holder).card, PUtil.dip2px(context, 3f));
        } else if (holder instanceof ChainsViewHolder) {
            ((ChainsViewHolder) holder).bind(feedList.get(position), position);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than TYPE_CHAINS inflates the ordinary praise row.
        if (viewType == FeedListBean.TYPE_CHAINS) {
            ChainsViewHolder chainsViewHolder = new ChainsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_chains, parent, false));
            return chainsViewHolder;
        } else {
            PraiseViewHolder viewHolder = new PraiseViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_praise_item, parent, false));
            return viewHolder;
        }

    }

    /**
     * Holder for ordinary posts. It keeps the bound feed and position so one shared onClick
     * handler and the featured-comment callbacks act on the row currently shown. Its container,
     * box, imgVideoBox, play counter and play icon are public, so code outside the holder can
     * reach them.
     */
    public class PraiseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GodCommentAdapter.GodCommentCallBack {
        ImageView avatar;
        TextView nickname;
        SpanTouchFixTextView content;
        ImageView praiseIcon;
        TextView praiseCount;
        TextView commentCount;
        ImageView commentIcon;
        ImageView shareIcon;
        TextView shareCount;
        RelativeLayout praiseLayout;
        RelativeLayout commentLayout;
        RelativeLayout shareLayout;
        RecyclerView imageList;
        /**
         * The post currently bound; the like toggle edits it directly.
         */
        FeedListBean feed;
        View card;
        public FrameLayout container;
        public RelativeLayout box;
        public FrameLayout imgVideoBox;
        View albumLayout;
        ImageView albumImage;
        public RelativeLayout playCounterLayout;
        TextView playCount;
        TextView playTime;
        TextView praiseTime;
        RelativeLayout godCommentLayout;
        RecyclerView godCommentList;
        LottieAnimationView praiseAnim;
        /**
         * Row index from the last bind, used by the comment click and the featured-comment
         * callbacks.
         */
        int position;
        ImageView vagueImage;
        public ImageView playIcon;
        SlantedTextView tagView;
        View divider;
        ImageView vipIcon;


        /**
         * Looks up every child view once, using ids from personal_praise_item.
         */
        public PraiseViewHolder(View itemView) {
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
            container = itemView.findViewById(R.id.layoutContainer);
            box = itemView.findViewById(R.id.layBox);
            imgVideoBox = itemView.findViewById(R.id.flImgVideoBox);
            albumLayout = itemView.findViewById(R.id.album_layout);
            albumImage = itemView.findViewById(R.id.albumImage);
            playCounterLayout = itemView.findViewById(R.id.rl_play_counter);
            playCount = itemView.findViewById(R.id.tv_video_play_count);
            playTime = itemView.findViewById(R.id.tv_video_play_time);
            praiseTime = itemView.findViewById(R.id.tv_praise_time);
            godCommentLayout = itemView.findViewById(R.id.rl_god_comment);
            godCommentList = itemView.findViewById(R.id.recycler_god_comment_list);
            praiseAnim= itemView.findViewById(R.id.iv_b_praise_icon_anim);
            vagueImage = itemView.findViewById(R.id.imgVague);
            playIcon = itemView.findViewById(R.id.imgPlay);
            tagView = itemView.findViewById(R.id.feed_tag);
            divider = itemView.findViewById(R.id.divider);
            vipIcon = itemView.findViewById(R.id.iv_v_icon);

        }

        /**
         * Called at the end of each bind, so the closure captures that bind's bean and position.
         */
        private void setListeners(final FeedListBean bean, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a category 1 post with at least one video, the playing position moves to
                    // this row before the item click is reported.
                    if (bean.getCategory() == 1) {
                        if (bean.getVideos() != null && bean.getVideos().size() > 0) {
                            setPlayingPosition(position);
                        }
                    }
                    callback.onItemClick(feed);
                }
            });

            // These five views share the holder's onClick, which dispatches on the view id.
            praiseLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            avatar.setOnClickListener(this);
            nickname.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            FeedListBean feed;
            switch (v.getId()) {
                case R.id.rl_share:
                    callback.onShareClick(this.feed);
                    break;
                // A comment click on a category 1 post that has a video also moves the playing
                // position to this row before it is reported.
                case R.id.rl_comment:
                    if (this.feed.getCategory() == 1) {
                        if (this.feed.getVideos() != null && this.feed.getVideos().size() > 0) {
                            if (AssistPlayer.getInstance().getState() != BaseInternalPlayer.STATE_IDLE) {
                                AssistPlayer.getInstance().getState();
                            }
                            setPlayingPosition(position);
                        }
                    }
                    callback.onCommentClick(this.feed);
                    break;
                // Changes the like state and count locally first, then reports the direction to
                // the callback.
                case R.id.rl_praise:
                    feed = this.feed;
                    // isPraise is captured before the flag flips, so it records which way this
                    // click goes.
                    boolean isPraise = feed.getIsLiked() == 0;
                    // Liking swaps the static icon for the frame animation; unliking restores the
                    // static icon.
                    if (this.feed.getIsLiked() == 0) {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        AnimationDrawable drawable = (AnimationDrawable) praiseAnim.getDrawable();
                        drawable.start();
                    } else {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    //点过赞把本项点赞数+1，取消点赞-1
                    this.feed.setIsLiked(isPraise ? 1 : 0);
                    // Example: a count of "12" becomes "13" on like and "11" on unlike. A count
                    // that is not an integer string makes Integer.parseInt throw
                    // NumberFormatException.
                    this.feed.setLikecount(String.valueOf(isPraise ? Integer.parseInt(this.feed.getLikecount()) + 1 : Integer.parseInt(this.feed.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(this.feed.getLikecount()));
                    if (isPraise) {
                        callback.onPraise(this.feed);
                    } else {
                        callback.onCancelPraise(this.feed);
                    }
                    break;
                // Avatar and nickname clicks share this branch. It records the profile-entry
                // analytics event before checking whether navigation is possible.
                case R.id.iv_user_icon:
                case R.id.tv_user_nickname:
                    UmEventUtils.onEvent(context, "other_profile", "enter", "profile_post");
                    AppTrackUpload.uploadEvent(this.feed.getUuid(), Preferences.getUserId(), this.feed.getId(), "other_profile", "enter", System.currentTimeMillis() + "", "profile_post", "clk", this.feed.getAbtype());
                    if (this.feed.getUserInfo() != null) {
                        // Stops playback before leaving the page. notifyItemChanged rebinds the
                        // previously playing row so it shows its cover again, and the position is
                        // then cleared to -1.
                        if (getPlayLogic().getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            PraiseAdapter.this.notifyItemChanged(getPlayLogic().getPlayingPosition());
                            getPlayLogic().switchPlayingTo(-1);
                        }
                        // Anonymous posts show a tip instead of opening the author's profile.
                        if (this.feed.getIsAnonymous() == 1) {
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                        } else {
                            PageJumpIn.jumpToPersonalCenter(context, this.feed.getUserInfo());
                        }
                    }
                    break;
            }
        }

        @Override
        public void onCommentPraise(String feedId, String commentId, Boolean isLike) {
            // Passed unchanged to the adapter's callback.
            callback.onGodCommentPraise(feedId, commentId, isLike);
        }

        @Override
        public void onGodCommentClick(int position) {
            // The position is the one GodCommentAdapter hands back, which is the row index given
            // to it in bind.
            PraiseAdapter.this.setPlayingPosition(position);
            PraiseAdapter.this.callback.onGodCommentClick();
        }

        /**
         * Resets the state a reused holder may carry from another row, then fills each section.
         * Sections without data are hidden, so content from an earlier row never shows through.
         */
        public void bind(FeedListBean bean, int position) {
            this.feed = bean;
            this.position = position;
            // Reset here because updateVideoCoverSize only ever makes the blurred view visible.
            vagueImage.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            container.setBackground(null);

            // With a null bean, only the three resets above take effect.
            if (feed != null) {
                //判断是否热门、精选
                if ("1".equals(feed.getIshot())) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText("热门");
                    tagView.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_F25168));
                    tagView.setTextColor(context.getResources().getColor(R.color.white));
                } else if ("1".equals(feed.getHighquality())) {//精选的
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText("精选");
                    tagView.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_FED743));
                    tagView.setTextColor(context.getResources().getColor(R.color.color_242424));
                } else {
                    tagView.setVisibility(View.GONE);
                }

                // The text view is hidden only when both the body and the topic name are empty.
                if (TextUtils.isEmpty(feed.getContent())
                        && (feed.getTopicInfo() == null || TextUtils.isEmpty(feed.getTopicInfo().getName()))) {
                    content.setVisibility(View.GONE);
                } else {
                    content.setVisibility(View.VISIBLE);
                    if (feed.getTopicInfo() != null && !TextUtils.isEmpty(feed.getTopicInfo().getName())) {
                        // The topic name wrapped in '#' is placed before the body and made
                        // clickable. Example: topic "abc" with content "hi" gives "#abc#hi", with
                        // the span covering the first 5 characters.
                        String topicName = "#" + feed.getTopicInfo().getName() + "#";
                        String contentStr = feed.getContent() == null ? "" : feed.getContent();
                        SpannableString spanString = new SpannableString(topicName + contentStr);
                        TouchableSpan ts = new TouchableSpan(Color.parseColor("#8628D1"), Color.parseColor("#8628D1"), 0, 0) {
                            @Override
                            public void onSpanClick(View view) {
                                // Stops any playing video the same way the profile jump does
                                // before opening the topic page.
                                if (getPlayLogic().getPlayingPosition() != -1) {
                                    AssistPlayer.getInstance().stop();
                                    notifyItemChanged(getPlayLogic().getPlayingPosition());
                                    getPlayLogic().switchPlayingTo(-1);
                                }
                                UmEventUtils.onEvent(context, "topic_detail", "enter", "profile");
                                AppTrackUpload.uploadEvent(feed.getUuid(), Preferences.getUserId(), feed.getId(), "topic_detail", "enter", System.currentTimeMillis() + "", "profile", "clk", feed.getAbtype());
                                PageJumpIn.jumpToTopicDetail(context, feed.getTopicInfo());
                            }
                        };
                        spanString.setSpan(ts, 0, topicName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        content.setNeedForceEventToParent(true);
                        content.setMovementMethodDefault();
                        content.setText(spanString);
                    } else {
                        content.setText(feed.getContent());
                    }
                }

                if (feed.getUserInfo()!=null && "1".equals(feed.getUserInfo().getIsVip())) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }

                // Hides a like animation left visible by an earlier like on this holder.
                praiseAnim.setVisibility(View.INVISIBLE);
                praiseIcon.setVisibility(View.VISIBLE);
                praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                commentCount.setText(NumberUtils.formatCount(feed.getCommentcount()));
                shareCount.setText(NumberUtils.formatCount(feed.getSharecount()));
                // The icon and count color follow isLiked, so a rebind shows the state the toggle
                // wrote into the bean.
                praiseIcon.setImageResource(feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                praiseCount.setTextColor(context.getResources().getColor(feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));

                if (bean.getUserInfo() != null) {
                    // The avatar load and the nickname are both skipped when the activity is
                    // destroyed.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        Glide.with(context)
                                .setDefaultRequestOptions(new RequestOptions()
                                        .centerCrop()
                                        .circleCrop()
                                        .error(R.mipmap.default_header_icon)
                                        .placeholder(R.mipmap.default_header_icon))
                                .load(feed.getUserInfo().getAvatar())
                                .into(avatar);
                        nickname.setText(feed.getUserInfo().getNickname());
                    }
                } else {
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        // Clearing cancels any pending avatar load started for an earlier row, so
                        // it cannot land on this holder.
                        Glide.with(context).clear(avatar);
                    }
                    avatar.setImageResource(R.mipmap.default_header_icon);
                    nickname.setText("");
                }
                // The like timestamp is formatted with a fixed suffix appended.
                praiseTime.setText(TimeUtils.formatPublishTime(bean.getLiketimestamp()) + "赞过");
                if (feed.getImglist() != null && feed.getImglist().size() > 0) {
                    imageList.setVisibility(View.VISIBLE);
                    // Turns off nested scrolling so the grid does not scroll on its own inside the
                    // outer list.
                    imageList.setNestedScrollingEnabled(false);
                    // Columns are chosen by image count: 1 image gives 1 column, 2 or 4 give 2,
                    // anything else gives 3. So 4 images form a 2x2 grid and 5 images fill 3
                    // columns over two rows.
                    int gridSize = 3;
                    if (bean.getImglist().size() == 1) {
                        gridSize = 1;
                    } else if (feed.getImglist().size() == 2 || feed.getImglist().size() == 4) {
                        gridSize = 2;
                    }
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, gridSize);
                    imageList.setLayoutManager(gridLayoutManager);
                    // A new adapter is built on each bind. The five-argument constructor is used
                    // only for the row at selectedPosition.
                    FeedImageAdapter imageAdapter = selectedPosition != position ? new FeedImageAdapter(context, feed.getImglist(), bean, 2) : new FeedImageAdapter(context, feed.getImglist(), bean, 2, true);
                    imageList.setAdapter(imageAdapter);
                } else {
                    imageList.setVisibility(View.GONE);
                }

                // Only the first video of the list is shown.
                if (bean.getVideos() != null && bean.getVideos().size() > 0) {
                    card.setVisibility(View.VISIBLE);
                    // New params are built on each bind. Inset mode adds 7dp on each side,
                    // matching the 14dp subtracted from itemWidth.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (!isVideoFullWidth) {
                        params.setMargins(ScreenUtils.dp2px(context, 7f), 0, ScreenUtils.dp2px(context, 7f), 0);
                    }
                    card.setLayoutParams(params);
                    FeedListBean.VideoInfo feedVideo = bean.getVideos().get(0);
                    playCount.setText(StringUtils.getFormattedString(R.string.video_play_count, new Object[]{NumberUtils.formatCount(feedVideo.getPlaytimes())}));
                    // The duration string is parsed as a long; a non-numeric value throws
                    // NumberFormatException.
                    playTime.setText(TimeUtils.formatDuration(Long.parseLong(feedVideo.getTime())));
                    // Reset to full item width each bind. updateVideoCoverSize narrows it only for
                    // tall videos in full-width mode.
                    albumImage.getLayoutParams().width = itemWidth;
                    // Strictly wider videos go to updateCoverSize. Square, taller or zero-size
                    // videos go to updateVideoCoverSize.
                    if (feedVideo.getWidth() > feedVideo.getHeight()) {
                        updateCoverSize(this, feedVideo.getWidth(), feedVideo.getHeight());
                    } else {
                        updateVideoCoverSize(this, feedVideo.getWidth(), feedVideo.getHeight(), isVideoFullWidth, feedVideo);
                    }
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        //如果视频没有封面取视频url作为封面
                        if (!TextUtils.isEmpty(feedVideo.getFirstpic())) {
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.color.color_EDECED)
                                            .placeholder(R.color.color_EDECED))
                                    .load(feedVideo.getFirstpic())
                                    .into(albumImage);
                        } else {
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.color.color_EDECED)
                                            .placeholder(R.color.color_EDECED))
                                    .load(feedVideo.getVideourl())
                                    .into(albumImage);
                        }
                    }
                    // Removes any child views added to the container since the last bind, so a
                    // reused holder starts without them.
                    container.removeAllViews();
                    playCounterLayout.setVisibility(View.VISIBLE);
                    // A cover click records analytics and stores the feed under "feed_bean". It
                    // then moves the playing position, starts playback at this row, hides the
                    // overlay and reports the video id.
                    albumLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmEventUtils.onEvent(context, "video_play", "page", "profile");
                            AppTrackUpload.uploadEvent(PraiseViewHolder.this.feed.getUuid(), Preferences.getUserId(), PraiseViewHolder.this.feed.getId(), "video_play", "page", System.currentTimeMillis() + "", "profile", "clk", PraiseViewHolder.this.feed.getAbtype());
                            Preferences.putObject("feed_bean", PraiseViewHolder.this.feed);
                            setPlayingPosition(position);
                            // An unknown video size gives the container a black background. The
                            // next bind clears it back to null.
                            if (feedVideo.getWidth() == 0 || feedVideo.getHeight() == 0) {
                                container.setBackgroundColor(Color.BLACK);
                            }
                            playLogic.playAt(position);
                            playCounterLayout.setVisibility(View.GONE);
                            playIcon.setVisibility(View.GONE);
                            callback.onVideoPlay("" + bean.getVideos().get(0).getId());
                        }
                    });
                } else {
                    card.setVisibility(View.GONE);
                }
                // Featured comments get a fresh vertical list and adapter on each bind. The holder
                // itself receives their callbacks.
                if (bean.getComments() != null && bean.getComments().size() > 0) {
                    godCommentLayout.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    godCommentList.setLayoutManager(layoutManager);
                    // The row position is passed in so that onGodCommentClick can report it back.
                    GodCommentAdapter adapter = new GodCommentAdapter(context, bean.getComments(), bean, "2", position);
                    godCommentList.setAdapter(adapter);
                    adapter.setGodCommentCallBack(this);
                } else {
                    godCommentLayout.setVisibility(View.GONE);
                }
                // Attached last, after every view reflects the new bean.
                setListeners(bean, position);
            }
        }
    }

    /**
     * Holder for chain posts. Its dislike views are hidden once in the constructor, and bind never
     * shows them again.
     */
    public class ChainsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar;
        TextView nickname;
        TextView content;
        ImageView praiseIcon;
        TextView praiseCount;
        ImageView dislikeIcon;
        LinearLayout dislikeLayout;
        RelativeLayout praiseLayout;
        FeedListBean feed;
        ImageView praiseAnim;
        int position;
        TextView title;
        TextView floorCount;

        public ChainsViewHolder(View itemView) {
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
            dislikeIcon.setVisibility(View.GONE);
            dislikeLayout.setVisibility(View.GONE);
        }

        /**
         * Same click wiring as the ordinary row, rebuilt on each bind so it captures the current
         * bean and position.
         */
        private void setListeners(final FeedListBean bean, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getCategory() == 1) {
                        if (bean.getVideos() != null && bean.getVideos().size() > 0) {
                            setPlayingPosition(position);
                        }
                    }
                    callback.onItemClick(feed);
                }
            });
            avatar.setOnClickListener(this);
            nickname.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Follows the same like-toggle flow as ordinary rows, using the chain layout's views
            // and the same local count update.
            switch (v.getId()) {
                case R.id.ll_chains_praise:
                    boolean isPraise = feed.getIsLiked() == 0;
                    if (feed.getIsLiked() == 0) {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        AnimationDrawable drawable = (AnimationDrawable) praiseAnim.getDrawable();
                        drawable.start();
                    } else {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    //点过赞把本项点赞数+1，取消点赞-1
                    feed.setIsLiked(isPraise ? 1 : 0);
                    // Same arithmetic as the ordinary row: "12" becomes "13" or "11", and a
                    // non-integer count throws.
                    feed.setLikecount(String.valueOf(isPraise ? Integer.parseInt(feed.getLikecount()) + 1 : Integer.parseInt(feed.getLikecount()) - 1));

                    praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));

                    if (isPraise) {
                        callback.onPraise(feed);
                    } else {
                        callback.onCancelPraise(feed);
                    }
                    break;
                case R.id.iv_chains_user_icon:
                case R.id.tv_chains_user_nickname:
                    // Stops playback and respects anonymity like the ordinary row, but records no
                    // analytics event.
                    if (feed.getUserInfo() != null) {
                        if (getPlayLogic().getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            PraiseAdapter.this.notifyItemChanged(getPlayLogic().getPlayingPosition());
                            getPlayLogic().switchPlayingTo(-1);
                        }
                        if (feed.getIsAnonymous() == 1) {
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                        } else {
                            PageJumpIn.jumpToPersonalCenter(context, feed.getUserInfo());
                        }
                    }

                    break;
            }
        }

        /**
         * Fills the author, title, body, like state and floor count. Unlike the ordinary row,
         * there is no video, image or tag section to reset.
         */
        public void bind(FeedListBean bean, int position) {
            if (bean != null) {
                this.feed = bean;
                this.position = position;
                if (bean.getUserInfo() != null) {
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        Glide.with(context)
                                .setDefaultRequestOptions(new RequestOptions()
                                        .centerCrop()
                                        .circleCrop()
                                        .error(R.mipmap.default_header_icon)
                                        .placeholder(R.mipmap.default_header_icon))
                                .load(bean.getUserInfo().getAvatar())
                                .into(avatar);
                        nickname.setText(bean.getUserInfo().getNickname());
                    }
                } else {
                    // A row without author info cancels any pending avatar load and shows the
                    // default icon and an empty nickname.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        Glide.with(context).clear(avatar);
                    }
                    avatar.setImageResource(R.mipmap.default_header_icon);
                    nickname.setText("");
                }
                praiseAnim.setVisibility(View.INVISIBLE);
                praiseIcon.setVisibility(View.VISIBLE);
                title.setText(bean.getTitle());
                content.setText(bean.getContent());
                praiseIcon.setImageResource(feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                praiseCount.setTextColor(context.getResources().getColor(feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));

                praiseCount.setText(NumberUtils.formatCount(bean.getLikecount()));
                // The floor count is inserted into the update_floor string resource.
                floorCount.setText(StringUtils.getFormattedString(R.string.update_floor, new Object[]{this.feed.getFloorcount()}));
            }
            setListeners(bean, position);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder != null) {
            if (holder instanceof PraiseViewHolder) {
                PraiseViewHolder viewHolder = (PraiseViewHolder) holder;
                ImageView simpleDraweeView = viewHolder.albumImage;
                ImageView vagueImageView = viewHolder.vagueImage;
                if (!ActivityUtils.isActivityDestroyed(context)) {
                    if (simpleDraweeView != null) {
                        Glide.with(context).clear(simpleDraweeView);
                    }
                    if (vagueImageView != null) {
                        Glide.with(context).clear(vagueImageView);
                    }
                }
            }
        }
    }
}
