/*
 * Binds a list of feed posts to a RecyclerView using two row kinds. Category-4 posts get the
 * compact chains layout. All other posts get the full card with text, an image grid, one video
 * cover and featured comments. Each holder stores its bean and adapter position at bind time and
 * sends taps to the shared PublishCallback, while video playback goes through the
 * PersonalPublishPlayLogic built in the constructor. Likes are flipped on the bean and on screen
 * before the callback hears of them, and deletion needs a confirm tap that stores deletePosition,
 * so the row only leaves the list when removeDeletedItem is called afterwards.
 */
package com.elnevan.kupi.ui.personal.center.publish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.elnevan.kupi.bean.VideoInfo;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.home.fragment.personal.publish.PublishCallback;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.TouchableSpan;
import com.elnevan.kupi.utils.VideoUtils;
import com.elnevan.kupi.video.PersonalPublishPlayLogic;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.utils.PUtil;
import com.elnevan.kupi.widget.SlantedTextView;
import com.elnevan.kupi.widget.SpanTouchFixTextView;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Keeps the caller's list object itself, so removeDeletedItem edits that list. The callback must
 * be set before any tap, because most tap handlers call it without a null check.
 */
public class PublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PublishCallback callback;
    private Context context;
    private List<FeedListBean> feeds;
    /**
     * A position is appended as a decimal string on each delete-icon tap. This adapter only ever
     * adds to the list, so a row whose delete icon is tapped twice appears twice.
     */
    public List<String> pendingDeletes = new ArrayList<>();
    private boolean isOwnProfile;
    /**
     * Shared by every holder, so one playing position covers the whole list.
     */
    private final PersonalPublishPlayLogic playLogic;
    /**
     * Decided once in the constructor. True gives full-width video cards. False narrows them and
     * adds side margins, and it also turns on the blurred backdrop for tall videos.
     */
    boolean showVideoInline = true;
    /**
     * Compared with the bind position to pick the FeedImageAdapter variant with the extra true
     * flag. The value -1 matches no row.
     */
    public int selectedPosition = -1;
    /**
     * Set by a confirm-delete tap and read by removeDeletedItem. It is not reset after removal.
     */
    private int deletePosition;
    /**
     * Width in pixels that every video box is scaled against: the screen width, less
     * ScreenUtils.dp2px(context, 14) when videos are not inline.
     */
    private int imageWidth;

    /**
     * Returns null instead of throwing for a null or empty list or for any position outside
     * 0..size-1. For example, position 5 on a five-item list gives null.
     */
    public FeedListBean getFeed(int position) {
        if (feeds != null && feeds.size()>0 && position >= 0 && position < feeds.size()) {
            return feeds.get(position);
        }
        return null;
    }

    public PublishAdapter(Context context, RecyclerView recyclerView, List<FeedListBean> feeds, boolean isOwnProfile) {
        this.context = context;
        this.feeds = feeds;
        this.isOwnProfile = isOwnProfile;
        playLogic = new PersonalPublishPlayLogic(context, recyclerView, this);
        // A missing cached InitInfo or display type "1" keeps inline full-width cards. Any other
        // type switches to the inset layout, whose 14dp matches the two 7dp card margins that bind
        // sets.
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo == null || "1".equals(initInfo.getVideoDisplayType())) {
            showVideoInline = true;
            imageWidth = ScreenUtils.getScreenWidth(context);
        } else {
            showVideoInline = false;
            imageWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 14);
        }
    }

    public PersonalPublishPlayLogic getPlayLogic() {
        return playLogic;
    }

    public void setCallback(PublishCallback callback) {
        this.callback = callback;
    }

    /**
     * Relies on deletePosition from the last confirm-delete tap. After removing that row it
     * rebinds every row after it, because each holder captured its old index in its click
     * listeners. Example: with five items, deleting index 1 leaves four and calls
     * notifyItemRangeChanged(1, 3). Deleting the last index skips that call, since no row follows
     * it.
     */
    public void removeDeletedItem() {
        if (deletePosition != -1) {
            feeds.remove(deletePosition);
            notifyItemRemoved(deletePosition);
            if (deletePosition != feeds.size()) {
                notifyItemRangeChanged(deletePosition, feeds.size() - deletePosition);
            }
        }
    }

    /**
     * Only switches the play logic's current position. The cover click also calls playLogic.playAt
     * to start playback.
     */
    public void playAt(int position) {
        playLogic.switchPlayingTo(position);
    }

    @Override
    public int getItemCount() {
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (feeds.get(position).getCategory() == 4) {
            return FeedListBean.TYPE_CHAINS;
        } else {
            return FeedListBean.TYPE_NORMAL;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PublishViewHolder) {
            PublishViewHolder publishViewHolder = (PublishViewHolder) holder;
            // Elevation is set again on every bind through ViewCompat, which does nothing on
            // platforms without view elevation.
            ViewCompat.setElevation(publishViewHolder.card, PUtil.dip2px(context, 3));
            publishViewHolder.bind(feeds.get(position), position);
        } else if (holder instanceof ChainsViewHolder) {
            ChainsViewHolder godCommentItemViewHolder = (ChainsViewHolder) holder;
            godCommentItemViewHolder.bind(feeds.get(position), position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == FeedListBean.TYPE_CHAINS) {
            viewHolder = new ChainsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_publish_chains, parent, false));
        } else {
            viewHolder = new PublishViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_publish_item, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels pending Glide loads for the cover and blur views, so a slow request cannot paint
        // an old image into a holder reused for another row. This is skipped when the activity is
        // destroyed, the same guard used before every Glide call in this adapter.
        if(holder!=null && holder instanceof  PublishViewHolder){
            ImageView albumImage = ((PublishViewHolder) holder).albumImage;
            ImageView vagueImage = ((PublishViewHolder) holder).vagueImage;
            if(!ActivityUtils.isActivityDestroyed(context)){
                if (albumImage != null){
                    Glide.with(context).clear(albumImage);
                }
                if(vagueImage!=null){
                    Glide.with(context).clear(vagueImage);
                }
            }
        }
    }

    /**
     * Each holder owns one post card. bind copies the bean and index into feed and position, and
     * onClick reads those fields later, so taps act on whatever row was bound last.
     */
    public class PublishViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GodCommentAdapter.GodCommentCallBack {

        SpanTouchFixTextView contentText;
        ImageView praiseIcon;
        TextView praiseCount;
        ImageView commentIcon;
        TextView commentCount;
        ImageView shareIcon;
        TextView shareCount;
        RelativeLayout praiseLayout;
        RelativeLayout commentLayout;
        RelativeLayout shareLayout;
        RecyclerView imageGrid;
        View card;//视频
        public FrameLayout coverContainer;
        public RelativeLayout coverBox; //视频外部容器

        public FrameLayout imageVideoBox;

        View albumLayout;//视频view
        ImageView albumImage;//视频封面
        public RelativeLayout playCounterLayout;//视频时间
        TextView playCountText;//播放次数
        TextView playTimeText;//播放时间

        TextView publishTimeText;//发布时间
        ImageView deleteIcon;//删除
        ImageView userIcon;//用户头像
        TextView nicknameText;//用户昵称
        RelativeLayout godCommentLayout;//god评论布局
        RecyclerView godCommentList;
        ImageView illegalIcon;//非法内容图片
        FeedListBean feed;
        TextView praiseAddTag;
        TextView commentAddTag;
        TextView shareAddTag;
        LottieAnimationView praiseAnim;
        LinearLayout deleteLayout;
        ImageView cancelDeleteIcon;
        ImageView confirmDeleteIcon;

        ImageView vagueImage;//模糊
        public ImageView playIcon;
        int position;
        SlantedTextView feedTag;
        View divider;
        ImageView vipIcon;

        public PublishViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
            praiseIcon = itemView.findViewById(R.id.iv_b_praise_icon);
            praiseCount = itemView.findViewById(R.id.tv_b_praise_count);
            commentIcon = itemView.findViewById(R.id.iv_comment_icon);
            commentCount = itemView.findViewById(R.id.tv_comment_count);
            shareIcon = itemView.findViewById(R.id.iv_share_icon);
            shareCount = itemView.findViewById(R.id.tv_share_count);
            praiseLayout = itemView.findViewById(R.id.ll_praise);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            shareLayout = itemView.findViewById(R.id.ll_share);
            imageGrid = itemView.findViewById(R.id.gv_image);
            card = itemView.findViewById(R.id.card);
            coverContainer = itemView.findViewById(R.id.layoutContainer);
            coverBox = itemView.findViewById(R.id.layBox);
            imageVideoBox = itemView.findViewById(R.id.flImgVideoBox);
            albumLayout = itemView.findViewById(R.id.album_layout);
            albumImage = itemView.findViewById(R.id.albumImage);
            playCounterLayout = itemView.findViewById(R.id.rl_play_counter);
            playCountText = itemView.findViewById(R.id.tv_video_play_count);
            playTimeText = itemView.findViewById(R.id.tv_video_play_time);
            publishTimeText = itemView.findViewById(R.id.tv_publish_time);
            deleteIcon = itemView.findViewById(R.id.iv_delete_icon);
            userIcon = itemView.findViewById(R.id.iv_user_icon);
            nicknameText = itemView.findViewById(R.id.tv_user_nickname);
            godCommentLayout = itemView.findViewById(R.id.rl_god_comment);
            godCommentList = itemView.findViewById(R.id.recycler_god_comment_list);
            illegalIcon = itemView.findViewById(R.id.iv_illegal);
            praiseAddTag = itemView.findViewById(R.id.tv_praise_add_tag);
            commentAddTag = itemView.findViewById(R.id.tv_comment_add_tag);
            shareAddTag = itemView.findViewById(R.id.tv_share_add_tag);
            praiseAnim = itemView.findViewById(R.id.iv_b_praise_icon_anim);
            deleteLayout = itemView.findViewById(R.id.ll_delete);
            cancelDeleteIcon = itemView.findViewById(R.id.iv_cancel_delete);
            confirmDeleteIcon = itemView.findViewById(R.id.iv_confirm_delete);
            // The same isOwnProfile rule is applied again in bind, which also hides the confirm
            // layout each time.
            deleteIcon.setVisibility(isOwnProfile ? View.GONE : View.VISIBLE);
            deleteLayout.setVisibility(View.INVISIBLE);
            vagueImage = itemView.findViewById(R.id.imgVague);
            playIcon = itemView.findViewById(R.id.imgPlay);

            feedTag = itemView.findViewById(R.id.feed_tag);
            divider = itemView.findViewById(R.id.divider);
            vipIcon = itemView.findViewById(R.id.iv_v_icon);
        }

        /**
         * Created with the no-argument constructor while the holder is built in
         * onCreateViewHolder, so it runs on the main thread's looper. It receives the probed
         * VideoInfo from loadVideoInfo and passes it to bindVideoInfo there.
         */
        @SuppressLint("HandlerLeak")
        Handler videoInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                FeedListBean.VideoInfo info = (FeedListBean.VideoInfo) data.getSerializable("videoinfo");
                if (info != null) {
                    bindVideoInfo(info);
                }
            }
        };

        /**
         * Probes the video URL on a new thread and writes width, height and, if missing, the
         * duration into the same bean that bind holds, so later binds of this feed skip the probe.
         * Nothing happens for an empty URL or a null probe result.
         */
        private void loadVideoInfo(final FeedListBean.VideoInfo videoInfo) {
            if (!TextUtils.isEmpty(videoInfo.getVideourl())) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        VideoInfo info = VideoUtils.getVideoInfo(videoInfo.getVideourl());
                        if (info != null) {
                            // The probe returns dimensions as strings, and they are parsed into
                            // the bean's int fields.
                            videoInfo.setWidth(Integer.parseInt(info.getWidth()));
                            videoInfo.setHeight(Integer.parseInt(info.getHeight()));
                            // The probed duration is in milliseconds and is stored as whole
                            // seconds, only when the bean's time is empty or "0". For example,
                            // "15300" becomes "15".
                            if ("0".equals(videoInfo.getTime()) || TextUtils.isEmpty(videoInfo.getTime())) {
                                videoInfo.setTime(String.valueOf(Long.parseLong(info.getDuration()) / 1000));
                            }
                            // Views may only be changed on the main thread, so the result travels
                            // by message instead of calling bindVideoInfo directly.
                            Message message = videoInfoHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videoinfo", videoInfo);
                            message.setData(bundle);
                            message.what = 0;
                            videoInfoHandler.sendMessage(message);
                        }
                    }
                }.start();
            }
        }

        /**
         * The tag check compares the video id that bind put on coverBox with the info's id, so a
         * probe result arriving after the holder was rebound to another feed is dropped. bind sets
         * that tag before its own first call here.
         */
        private void bindVideoInfo(FeedListBean.VideoInfo info) {
            if (((String) coverBox.getTag()).equals(info.getId())) {
                playCountText.setText(StringUtils.getFormattedString(R.string.video_play_count, NumberUtils.formatCount(info.getPlaytimes())));
                // getTime may be empty until the probe fills it; otherwise it is a numeric count
                // of seconds, as written by loadVideoInfo.
                playTimeText.setText(TextUtils.isEmpty(info.getTime()) ? "" : TimeUtils.formatDuration(Long.parseLong(info.getTime())));
                // Resets the cover to the full box width before sizing, because the tall-video
                // blur path narrows it and a reused holder would otherwise keep that width.
                albumImage.getLayoutParams().width = imageWidth;
                // Only strictly landscape videos get plain scaling. Square, portrait and unknown
                // 0x0 sizes go to the blur variant, where 0x0 falls through to its fixed fallback
                // box.
                if (info.getWidth() > info.getHeight()) {
                    sizeVideoBox(this, info.getWidth(), info.getHeight());
                } else {
                    sizeVideoBoxWithBlur(this, info.getWidth(), info.getHeight(), showVideoInline, info);
                }
                if (!ActivityUtils.isActivityDestroyed(context)) {
                    // Uses the first-frame picture when there is one, otherwise gives the video
                    // URL itself to Glide. A flat grey color shows while loading and on error.
                    if (TextUtils.isEmpty(info.getFirstpic())) {
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.color.color_EDECED)
                                .placeholder(R.color.color_EDECED)).load(info.getVideourl()).into(albumImage);
                    } else {
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.color.color_EDECED)
                                .placeholder(R.color.color_EDECED)).load(info.getFirstpic()).into(albumImage);
                    }
                }
            }
        }

        /**
         * Listeners are set again on each bind. The item listener captures this bind's bean and
         * position, while the other views share the holder's onClick, which reads the feed and
         * position fields.
         */
        private void bindClicks(final FeedListBean feedBean, final int pos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a video post, meaning category 1 with at least one video, moves the
                    // play position before the callback sees the tap.
                    if (feedBean.getCategory() == 1 &&
                            feedBean.getVideos() != null &&
                            feedBean.getVideos().size() > 0) {
                        playAt(pos);
                    }
                    callback.onItemClick(feed);
                }
            });
            praiseLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            confirmDeleteIcon.setOnClickListener(this);
            cancelDeleteIcon.setOnClickListener(this);
        }

        @Override
        public void onGodCommentClick(int pos) {
            playAt(pos);
            callback.onGodCommentItemClick();
        }

        public void bind(FeedListBean feedBean, int pos) {
            int index = pos;
            this.feed = feedBean;
            position = index;

            // Clears state a reused holder may carry: the blur backdrop from a tall video, a
            // hidden play icon, and the black background set when a video of unknown size was
            // tapped.
            vagueImage.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            coverContainer.setBackground(null);

            if (feed != null) {
                // A hot post takes precedence over a high-quality one, so a post flagged as both
                // shows only the red hot tag.
                if ("1".equals(feed.getIshot())) {
                    feedTag.setVisibility(View.VISIBLE);
                    feedTag.setText("热门");
                    feedTag.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_F25168));
                    feedTag.setTextColor(context.getResources().getColor(R.color.white));
                } else if ("1".equals(feed.getHighquality())) {
                    feedTag.setVisibility(View.VISIBLE);
                    feedTag.setText("精选");
                    feedTag.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_FED743));
                    feedTag.setTextColor(context.getResources().getColor(R.color.color_242424));
                } else {
                    feedTag.setVisibility(View.GONE);
                }
                // Re-hides the delete confirmation, so a reused holder does not show another row's
                // pending delete.
                deleteIcon.setVisibility(isOwnProfile ? View.GONE : View.VISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(feed.getContent())) {
                    contentText.setVisibility(View.VISIBLE);
                    // Verify status 30 puts an illegal-content badge before the text. "[ill] " is
                    // prefixed, and the ImageSpan replaces its first five characters, from '[' at
                    // index 0 to one past ']' at index 4, drawn 60px tall.
                    if (feed.getVerifystatus() == 30) {
                        String text = "[ill] " + feed.getContent();
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.illeagle_content_icon);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), 60);
                        SpannableString spannableString = new SpannableString(text);
                        spannableString.setSpan(new ImageSpan(drawable), text.indexOf('['), text.indexOf(']') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentText.setText(spannableString);
                    } else {
                        contentText.setText(feed.getContent());
                    }
                } else {
                    contentText.setVisibility(View.GONE);
                }
                // Status-30 posts skip this block, so the badge text set above stays and no topic
                // link is added. For other posts the text view is hidden only when both the
                // content and the topic name are empty.
                if (feed.getVerifystatus() != 30) {
                    if (TextUtils.isEmpty(feed.getContent()) && (feed.getTopicInfo() == null || TextUtils.isEmpty(feed.getTopicInfo().getName()))) {
                        contentText.setVisibility(View.GONE);
                    } else {
                        contentText.setVisibility(View.VISIBLE);
                        // Topic and content are joined: topic "cats" and content "hi" give
                        // "#cats#hi". The clickable span covers only indices 0..6, which is the
                        // "#cats#" part.
                        if (feed.getTopicInfo() != null && !TextUtils.isEmpty(feed.getTopicInfo().getName())) {
                            //设置话题内容
                            String topicStr = "#" + feed.getTopicInfo().getName() + "#";
                            String contentStr = feed.getContent() == null ? "" : feed.getContent();
                            SpannableString sp = new SpannableString(topicStr + contentStr);
                            TouchableSpan touchableSpan = new TouchableSpan(Color.parseColor("#8628D1"), Color.parseColor("#8628D1"), 0, 0) {
                                @Override
                                public void onSpanClick(View widget) {
                                    // Stops any playing video before leaving for the topic page.
                                    // It refreshes that row so bind restores its cover and clears
                                    // the playing position to -1.
                                    if (getPlayLogic().getPlayingPosition() != -1) {
                                        AssistPlayer.getInstance().stop();
                                        notifyItemChanged(getPlayLogic().getPlayingPosition());
                                        getPlayLogic().switchPlayingTo(-1);
                                    }
                                    UmEventUtils.onEvent(context, "topic_detail", "enter", "profile");
                                    AppTrackUpload.uploadEvent(feed.getUuid(), Preferences.getUserId(), feed.getId(), "topic_detail",
                                            "enter", String.valueOf(System.currentTimeMillis()), "profile",
                                            "clk", feed.getAbtype());
                                    PageJumpIn.jumpToTopicDetail(context, feed.getTopicInfo());
                                }
                            };
                            sp.setSpan(touchableSpan, 0, topicStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            contentText.setNeedForceEventToParent(true);
                            contentText.setMovementMethodDefault();
                            contentText.setText(sp);
                        } else {
                            contentText.setText(feed.getContent());
                        }
                    }
                }
                if (feed.getUserInfo() != null && "1".equals(feed.getUserInfo().getIsVip())) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                praiseAnim.setVisibility(View.INVISIBLE);
                praiseIcon.setVisibility(View.VISIBLE);
                praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                commentCount.setText(NumberUtils.formatCount(feed.getCommentcount()));
                shareCount.setText(NumberUtils.formatCount(feed.getSharecount()));
                // An isLiked value of 0 means not liked, and any other value means liked. This
                // picks both the icon and the count color.
                praiseIcon.setImageResource(feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                praiseCount.setTextColor(context.getResources().getColor(feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));

                // Increment badges are updated only for other users' profiles. Each shows "+n"
                // only when its string is non-empty, not "0", and parses to more than zero: "3"
                // gives "+3", while "-2" hides it.
                if (!isOwnProfile) {
                    if (!TextUtils.isEmpty(feed.getLikeCountInc()) && !feed.getLikeCountInc().equals("0") && Integer.parseInt(feed.getLikeCountInc()) > 0) {
                        praiseAddTag.setVisibility(View.VISIBLE);
                        praiseAddTag.setText("+" + NumberUtils.formatCount(feed.getLikeCountInc()));
                    } else {
                        praiseAddTag.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(feed.getCommentCountInc()) && !feed.getCommentCountInc().equals("0") && Integer.parseInt(feed.getCommentCountInc()) > 0) {
                        commentAddTag.setVisibility(View.VISIBLE);
                        commentAddTag.setText("+" + NumberUtils.formatCount(feed.getCommentCountInc()));
                    } else {
                        commentAddTag.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(feed.getShareCountInc()) && !feed.getShareCountInc().equals("0") && Integer.parseInt(feed.getShareCountInc()) > 0) {
                        shareAddTag.setVisibility(View.VISIBLE);
                        shareAddTag.setText("+" + NumberUtils.formatCount(feed.getShareCountInc()));
                    } else {
                        shareAddTag.setVisibility(View.GONE);
                    }
                }

                if (feedBean.getUserInfo() != null) {
                    // Avatar and nickname are set together, only when user info exists and the
                    // activity is alive.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop()
                                .circleCrop()
                                .error(R.mipmap.default_header_icon)
                                .placeholder(R.mipmap.default_header_icon)).asBitmap().load(feedBean.getUserInfo().getAvatar()).into(userIcon);
                        nicknameText.setText(feedBean.getUserInfo().getNickname());
                    }
                }
                // The formatted publish time is followed by the suffix 发布.
                publishTimeText.setText(TimeUtils.formatPublishTime(feedBean.getCreatetimestamp()) + "发布");
                if (feed.getImglist() != null && feed.getImglist().size() > 0) {
                    imageGrid.setVisibility(View.VISIBLE);
                    imageGrid.setNestedScrollingEnabled(false);
                    // Columns follow the image count. One image gets a single column, two or four
                    // images get two columns, and any other count gets three, so five images give
                    // rows of 3 and 2.
                    int spanCount = 3;
                    if (feedBean.getImglist().size() == 1) {
                        spanCount = 1;
                    } else if (feed.getImglist().size() == 2 || feed.getImglist().size() == 4) {//两列
                        spanCount = 2;
                    }
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
                    imageGrid.setLayoutManager(gridLayoutManager);
                    // A new image adapter is built on every bind. The row matching
                    // selectedPosition gets the variant with the trailing true flag.
                    FeedImageAdapter imageAdapter = selectedPosition == pos
                            ? new FeedImageAdapter(context, feed.getImglist(), feedBean, 2, true)
                            : new FeedImageAdapter(context, feed.getImglist(), feedBean, 2);
                    imageGrid.setAdapter(imageAdapter);
                } else {
                    imageGrid.setVisibility(View.GONE);
                }
                if (feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                    card.setVisibility(View.VISIBLE);
                    // Card params are rebuilt on each bind, so the 7dp side margins apply only
                    // when videos are not inline.
                    RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (!showVideoInline) {
                        cardParams.setMargins(ScreenUtils.dp2px(context, 7), 0, ScreenUtils.dp2px(context, 7), 0);
                    }
                    card.setLayoutParams(cardParams);
                    // Only the first video of a post is shown.
                    final FeedListBean.VideoInfo videoInfo = feedBean.getVideos().get(0);
                    // Tags the box with this video's id before bindVideoInfo, whose check compares
                    // against it. A late probe result for an earlier feed then no longer matches.
                    coverBox.setTag(videoInfo.getId());
                    // A zero width or height starts the background probe. Meanwhile the
                    // bindVideoInfo call just after sizes the box from the zero values, which
                    // gives the fallback box until the probe result binds again.
                    if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                        loadVideoInfo(videoInfo);
                    }
                    bindVideoInfo(videoInfo);
                    // Removes any child views left in the cover container from an earlier bind of
                    // this holder.
                    coverContainer.removeAllViews();
                    playCounterLayout.setVisibility(View.VISIBLE);
                    albumLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UmEventUtils.onEvent(context, "video_play", "page", "profile");
                            AppTrackUpload.uploadEvent("", Preferences.getUserId(), feedBean.getId(),
                                    "video_play", "page", String.valueOf(System.currentTimeMillis()),
                                    "profile", "clk", feed.getAbtype());
                            // Stores the tapped feed in preferences under "feed_bean" before
                            // playback starts.
                            Preferences.putObject("feed_bean", feed);

                            // Switches the playing position first, then starts playback for this
                            // row. A black background covers the box while the video's size is
                            // still unknown.
                            playAt(pos);
                            if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                                coverContainer.setBackgroundColor(Color.BLACK);
                            }
                            playLogic.playAt(pos);
                            playCounterLayout.setVisibility(View.GONE);
                            playIcon.setVisibility(View.GONE);
                            // The callback receives the first video's id as a string.
                            callback.onVideoPlay(feedBean.getVideos().get(0).getId() + "");
                        }
                    });
                } else {
                    card.setVisibility(View.GONE);
                }

                if (feedBean.getComments() != null && feedBean.getComments().size() > 0) {
                    godCommentLayout.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    godCommentList.setLayoutManager(layoutManager);
                    // The comment adapter gets this row's position and reports taps back through
                    // onGodCommentClick.
                    GodCommentAdapter adapter = new GodCommentAdapter(context, feedBean.getComments(), feedBean, "", pos);
                    godCommentList.setAdapter(adapter);
                    adapter.setGodCommentCallBack(this);
                } else {
                    godCommentLayout.setVisibility(View.GONE);
                }

                // Listeners are attached last, after feed and position are set.
                bindClicks(feedBean, pos);
            }
        }

        @Override
        public void onCommentPraise(String feedId, String commentId, Boolean isPraised) {
            callback.onCommentPraise(feedId, commentId, isPraised);
        }

        /**
         * Dispatches by view id. Every branch acts on the feed and position from the most recent
         * bind.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_praise:
                    // Optimistic toggle: the screen and the bean flip first. Then the callback
                    // gets onPraise if the post was not liked before, and onCancelPraise
                    // otherwise.
                    int isLiked = feed.getIsLiked();
                    if (isLiked == 0) {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        // The animation list is set on the view, cast to AnimationDrawable and
                        // started on each new like.
                        AnimationDrawable drawable = (AnimationDrawable) praiseAnim.getDrawable();
                        drawable.start();
                    } else {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    feed.setIsLiked(isLiked == 0 ? 1 : 0);
                    // The like count is a numeric string moved by one: "12" becomes "13" on like
                    // and "11" on unlike.
                    feed.setLikecount(String.valueOf(isLiked == 0 ? Integer.parseInt(feed.getLikecount()) + 1 : Integer.parseInt(feed.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                    if(isLiked ==0 ) {
                        callback.onPraise(feed);
                    }else{
                        callback.onCancelPraise(feed);
                    }
                    break;
                case R.id.ll_comment:
                    // Commenting on a video post selects this row for playing before the comment
                    // callback runs.
                    if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
                        if (AssistPlayer.getInstance().getState() != BaseInternalPlayer.STATE_IDLE) {
                            AssistPlayer.getInstance().getState();
                        }
                        playAt(position);
                    }
                    callback.onComment(feed);
                    break;
                case R.id.ll_share:
                    callback.onShare(feed);
                    break;
                case R.id.iv_delete_icon:
                    // First step of deleting: shows the confirm/cancel pair and records this row's
                    // position as a string in pendingDeletes.
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                    pendingDeletes.add(position + "");
                    break;
                case R.id.iv_cancel_delete:
                    deleteLayout.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_confirm_delete:
                    deleteLayout.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    // Saves the index for removeDeletedItem and tells the callback. If this row is
                    // playing, playback stops and the playing position is cleared, so the play
                    // logic no longer points at it.
                    deletePosition = position;
                    callback.onDelete(feed);
                    if (playLogic.getPlayingPosition() == position) {
                        AssistPlayer.getInstance().stop();
                        playLogic.setPlayingPosition(-1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * view高度小于宽度，等比缩放铺满屏幕
     *
     * @param holder PublishViewHolder
     * @param vW     视频宽度
     * @param vH     视频高度
     */
    private void sizeVideoBox(PublishAdapter.PublishViewHolder holder, int vW, int vH) {
        // Scales a landscape video to imageWidth while keeping its aspect ratio. For example,
        // 1920x1080 at a width of 1080 gives a height of 1080*1080/1920 = 607. A zero or negative
        // dimension falls back to a 16:9 box, 1080*9/16 = 607.
        ViewGroup.LayoutParams lp = holder.coverBox.getLayoutParams();
        if (vW > 0 && vH > 0) {
            lp.height = vH * imageWidth / vW;
            lp.width = imageWidth;
        } else {
            lp.width = imageWidth;
            lp.height = imageWidth * 9 / 16;
        }
        holder.coverBox.setLayoutParams(lp);
    }

    /**
     * view高度大于宽度，高度最大为显示宽度的1.2倍，可选启用背景模糊
     *
     * @param holder    PublishViewHolder
     * @param vW        视频宽度
     * @param vH        视频高度
     * @param showScale 是否启用背景模糊
     * @param info      VideoInfo
     */
    private void sizeVideoBoxWithBlur(PublishAdapter.PublishViewHolder holder, int vW, int vH, boolean showScale, FeedListBean.VideoInfo info) {
        ViewGroup.LayoutParams linearParams = holder.coverBox.getLayoutParams();
        if (vW > 0 && vH > 0) {
            linearParams.width = (int) (imageWidth * 1.2) * vW / vH;
            // The height cap is 1.2 times imageWidth, which is 1296 for a width of 1080.
            int maxContentHeight = (int) (imageWidth * 1.2);
            int maxContentWidth = imageWidth;

            // Videos less than 1.2 times taller than they are wide simply scale to imageWidth. For
            // example, 1000x1100 gives a box 1080 wide and 1100*1080/1000 = 1188 high, and a
            // square video gets a square box.
            if (((double) vH / vW) < 1.2) {
                linearParams.height = vH * imageWidth / vW;
                linearParams.width = imageWidth;
            } else {
                // Taller videos are capped at 1296 high. With blur on, the box stays 1080 wide and
                // the cover shrinks to the scaled video width: 720x1280 gives 720*1296/1280 = 729,
                // with the blurred copy filling the sides.
                linearParams.height = maxContentHeight;
                if (showScale) {
                    linearParams.width = maxContentWidth;
                    holder.vagueImage.setVisibility(View.VISIBLE);
                    holder.albumImage.getLayoutParams().width = (vW * maxContentHeight / vH);
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        if(!TextUtils.isEmpty(info.getFirstpic())){
                            // The backdrop is a 100x100 center-cropped image blurred with radius
                            // 20. It comes from the first-frame picture, or from the video URL
                            // when there is none.
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon)).load(info.getFirstpic() + "")
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.vagueImage);
                        }else{
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon)).load(info.getVideourl() + "")
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.vagueImage);
                        }
                    }
                } else {
                    // Without blur, the box itself shrinks to the scaled width, for example 729
                    // for 720x1280.
                    linearParams.width = (vW * maxContentHeight / vH);
                }
            }
        } else {
            // Unknown size gives a 1296-high box that is 10/16 of that wide, 810 for an imageWidth
            // of 1080.
            linearParams.height = (int) (imageWidth * 1.2);
            linearParams.width = (((int) (imageWidth * 1.2) * 10 / 16));
        }
        holder.coverBox.setLayoutParams(linearParams);
    }

    /**
     * Compact row for category-4 posts showing avatar, title, text, like count and floor count. It
     * shares the like toggle and the two-step delete flow of the card holder, but has no media,
     * comments or share button.
     */
    public class ChainsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView userIcon;
        TextView nicknameText;
        TextView titleText;
        TextView contentText;
        ImageView praiseIcon;
        TextView praiseCountText;
        TextView floorCountText;
        FeedListBean feed;
        int position;
        RelativeLayout praiseLayout;
        ImageView praiseAnim;
        ImageView deleteIcon;
        LinearLayout deleteLayout;
        ImageView cancelDeleteIcon;
        ImageView confirmDeleteIcon;

        public ChainsViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.iv_chains_user_icon);
            nicknameText = itemView.findViewById(R.id.tv_chains_user_nickname);
            titleText = itemView.findViewById(R.id.tv_chains_title);
            contentText = itemView.findViewById(R.id.tv_chains_content);
            praiseIcon = itemView.findViewById(R.id.iv_chains_praise);
            praiseCountText = itemView.findViewById(R.id.tv_chains_praise_count);
            floorCountText = itemView.findViewById(R.id.tv_chains_floor_count);
            praiseLayout = itemView.findViewById(R.id.ll_chains_praise);
            praiseAnim = itemView.findViewById(R.id.iv_AnimationView);
            deleteIcon = itemView.findViewById(R.id.iv_chains_delete_icon);
            deleteLayout = itemView.findViewById(R.id.ll_chains_delete);
            cancelDeleteIcon = itemView.findViewById(R.id.iv_chains_cancel_delete);
            confirmDeleteIcon = itemView.findViewById(R.id.iv_chains_confirm_delete);

            // The delete icon's visibility is set only here. This holder's bind does not change
            // delete visibility.
            deleteIcon.setVisibility(isOwnProfile ? View.GONE : View.VISIBLE);
        }

        private void bindClicks(final FeedListBean feedBean, final int pos) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feedBean.getCategory() == 1 &&
                            feedBean.getVideos() != null &&
                            feedBean.getVideos().size() > 0) {
                        playAt(pos);
                    }
                    callback.onItemClick(feed);
                }
            });
            praiseLayout.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            cancelDeleteIcon.setOnClickListener(this);
            confirmDeleteIcon.setOnClickListener(this);
        }

        public void bind(FeedListBean feedBean, int pos) {
            // A null bean skips every view update, but the listeners are still installed with it.
            if (feedBean != null) {
                this.feed = feedBean;
                this.position = pos;
                if (feedBean.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .circleCrop()
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon)).load(feedBean.getUserInfo().getAvatar()).into(userIcon);
                    nicknameText.setText(feedBean.getUserInfo().getNickname());
                }
                praiseAnim.setVisibility(View.INVISIBLE);
                praiseIcon.setVisibility(View.VISIBLE);
                titleText.setText(feedBean.getTitle());
                contentText.setText(feedBean.getContent());
                praiseIcon.setImageResource(feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                praiseCountText.setTextColor(context.getResources().getColor(feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
                praiseCountText.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                // The floor count is inserted into the update_floor string resource.
                floorCountText.setText(StringUtils.getFormattedString(R.string.update_floor, feed.getFloorcount()));
            }
            bindClicks(feedBean, pos);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_chains_praise:
                    // Same optimistic like toggle as the card holder, using this row's count text
                    // view.
                    int isLiked = feed.getIsLiked();
                    if (isLiked == 0) {
                        praiseCountText.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        AnimationDrawable drawable = (AnimationDrawable) praiseAnim.getDrawable();
                        drawable.start();
                    } else {
                        praiseCountText.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    feed.setIsLiked(isLiked == 0 ? 1 : 0);
                    feed.setLikecount(String.valueOf(isLiked == 0 ? Integer.parseInt(feed.getLikecount()) + 1 : Integer.parseInt(feed.getLikecount()) - 1));
                    praiseCountText.setText(NumberUtils.formatCount(feed.getLikecount()));
                    if(isLiked ==0 ) {
                        callback.onPraise(feed);
                    }else{
                        callback.onCancelPraise(feed);
                    }
                    break;
                case R.id.iv_chains_delete_icon:
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                    // Records the position the same way as the card holder, as a string appended
                    // to the shared list.
                    pendingDeletes.add(position + "");
                    break;
                case R.id.iv_chains_cancel_delete:
                    deleteLayout.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    break;
                // Confirming stores deletePosition for removeDeletedItem and notifies the
                // callback. It also stops playback if the play logic currently points at this row.
                case R.id.iv_chains_confirm_delete:
                    deleteLayout.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    deletePosition = position;
                    callback.onDelete(feed);
                    if (playLogic.getPlayingPosition() == position) {
                        AssistPlayer.getInstance().stop();
                        playLogic.setPlayingPosition(-1);
                    }
                    break;
            }
        }
    }
}
