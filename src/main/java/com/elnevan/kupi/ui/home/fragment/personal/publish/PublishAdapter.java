/*
 * Feeds a RecyclerView with a user's published feed items, using one of two row layouts:
 * category-4 items get the chains row, and every other item gets the full row with text, image
 * grid, video cover, counters and highlighted comments. Rows send user actions (like, comment,
 * share, delete, row and comment taps) out through a PublishCallback. Playback state is shared
 * with the PersonalPublishPlayLogic built in the constructor, reached through playAt and
 * getPlayLogic. Deletion takes two steps: confirming in a row stores removePosition and calls
 * onDelete, and deleteSelectedItem then drops that index from the list. Video sizes that arrive as
 * zero are probed on a worker thread and handed back through a Handler before the cover is sized.
 */
package com.elnevan.kupi.ui.home.fragment.personal.publish;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.elnevan.kupi.bean.VideoInfo;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.VideoUtils;
import com.elnevan.kupi.utils.ViewToDrawableUtils;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.utils.PUtil;
import com.elnevan.kupi.widget.SlantedTextView;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflation, resources, Glide requests and page jumps, so it must be an
     * Activity-backed context for the destroyed-activity checks to mean anything.
     */
    private Context context;
    /**
     * The list is held, not copied, so the caller and deleteSelectedItem both change the same list
     * the adapter reads.
     */
    private List<FeedListBean> feedList;
    /**
     * Target width in pixels for the video box and album image; every size computed in
     * adjustCoverSize and adjustVideoBox scales from this value.
     */
    private int itemWidth;
    /**
     * Each tap on a delete icon appends the row position as a string, and nothing here ever
     * removes entries, so repeated taps on one row add duplicates.
     */
    public List<String> deletedPositions = new ArrayList<>();
    private PublishCallback callback;
    /**
     * Stored from the constructor's isSelf flag but not read anywhere in this class.
     */
    private boolean ownerMode;
    private final PersonalPublishPlayLogic playLogic;
    /**
     * True when the cached display type is absent or "1"; it selects the full-width card and is
     * passed to adjustVideoBox as its isAdapterLong flag.
     */
    boolean compactLayout = true;
    /**
     * Set by a confirmed delete in either holder type and read by deleteSelectedItem; it starts at
     * 0, not -1.
     */
    private int removePosition;
    /**
     * Row whose image grid adapter is built with the extra true flag in bind; -1 means no row is
     * selected.
     */
    public int selectedPosition = -1;

    public PublishAdapter(Context mContext, RecyclerView recyclerView, List<FeedListBean> mFeedList, boolean isSelf) {
        this.context = mContext;
        feedList = mFeedList;
        ownerMode = isSelf;
        // The play logic gets the RecyclerView and this adapter, so video rows and playback share
        // one object for the adapter's lifetime.
        playLogic = new PersonalPublishPlayLogic(context, recyclerView, this);
        // Layout mode comes from an InitInfo cached in Preferences under "publish_init_cache", and
        // it is fixed when the adapter is built: a later change to the cache has no effect until a
        // new adapter is made.
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        // A missing cache counts as display type "1", which gives the compact, full-width layout.
        if (null == initInfo || "1".equals(initInfo.getVideoDisplayType())) {
            compactLayout = true;
            itemWidth = ScreenUtils.getScreenWidth(mContext);
        } else {
            compactLayout = false;
            // The 14 dp taken off here matches the 7 dp left and right margins that bind puts on
            // the video card in non-compact mode, so the box fits the narrowed card. For example,
            // on a 1080 px screen at 3x density, itemWidth is 1080 - 42 = 1038.
            itemWidth = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 14f);
        }
    }


    @Override
    public int getItemCount() {
        // A null list is reported as empty. getItemViewType and onBindViewHolder index the list
        // directly, but RecyclerView only calls them for positions below this count.
        return feedList == null ? 0 : feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Category 4 maps to view type 1003 (ChainsViewHolder in onCreateViewHolder), and any
        // other category maps to 1002 (PublishViewHolder).
        if (feedList.get(position).getCategory() == 4) {
            return 1003;
        }
        return 1002;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PublishViewHolder) {
            PublishViewHolder publishViewHolder = (PublishViewHolder) holder;
            // Elevation is set again on each bind, so the card keeps its 3 dp shadow whichever row
            // the recycled holder showed before.
            ViewCompat.setElevation(publishViewHolder.card, PUtil.dip2px(context, 3.0F));
            ((PublishViewHolder) holder).bind(feedList.get(position), position);
        } else if (holder instanceof ChainsViewHolder) {
            ((ChainsViewHolder) holder).bind(feedList.get(position), position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type numbers here must stay in step with getItemViewType; any type other than
        // 1003 falls back to the full publish row.
        if (viewType == 1003) {
            return new ChainsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_publish_chains, parent, false));
        } else {
            return new PublishViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_publish_item, parent, false));
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Guards against a null holder before the type checks; the super call has already run.
        if (holder == null) {
            return;
        }

        if (holder instanceof PublishViewHolder) {
            PublishViewHolder topicViewHolder = (PublishViewHolder) holder;
            ImageView albumImage = topicViewHolder.albumImage;
            ImageView vagueImage = topicViewHolder.vagueImage;
            // Clear pending Glide loads so a recycled holder does not show an image that finishes
            // loading for its previous row. Skipped when ActivityUtils.isActivityDestroyed(context)
            // returns true.
            if (albumImage != null && !ActivityUtils.isActivityDestroyed(context)) {
                Glide.with(context).clear(albumImage);
            }
            if (vagueImage != null && !ActivityUtils.isActivityDestroyed(context)) {
                Glide.with(context).clear(vagueImage);
            }
        }
    }

    public FeedListBean getItem(int position) {
        // Returns null for a null or empty list and for any index outside 0..size-1, so callers
        // can pass unchecked positions.
        if (feedList != null && feedList.size() > 0 && position >= 0 && position < feedList.size()) {
            return feedList.get(position);
        }

        return null;
    }

    public PersonalPublishPlayLogic getPlayLogic() {
        return playLogic;
    }

    public void setCallback(PublishCallback callback) {
        this.callback = callback;
    }

    /**
     * Removes the item at the position stored by the last confirmed delete, then shifts the rows
     * that follow. The range-changed call makes the later rows rebind, because each holder keeps
     * the old index in its position field and click listeners. For example, with 5 items and
     * removePosition 2, the list drops to 4 and rows 2 and 3 are rebound. If the last item was
     * removed, removePosition equals the new size and nothing follows it.
     */
    public void deleteSelectedItem() {
        if (-1 != removePosition) {
            feedList.remove(removePosition);
            notifyItemRemoved(removePosition);
            if (removePosition != feedList.size()) { // 如果移除的是最后一个，忽略
                notifyItemRangeChanged(removePosition, feedList.size() - removePosition);
            }
        }
    }

    public void playAt(int position) {
        // The playing index is kept only in the play logic; the adapter holds no copy.
        playLogic.updatePlayingPosition(position);
    }

    /**
     * Full feed row: text with optional topic chip, counters, an image grid, one video cover,
     * highlighted comments and an inline delete confirmation. It also receives the comment-list
     * callbacks from GodCommentAdapter.
     */
    public class PublishViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GodCommentAdapter.GodCommentCallBack {
        TextView contentText;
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
        public FrameLayout layoutContainer;
        public RelativeLayout layBox;
        public FrameLayout imgVideoBox;
        View card;
        View albumLayout;
        ImageView albumImage;
        public RelativeLayout playCounterLayout;
        TextView videoPlayCount;
        TextView videoPlayTime;
        TextView publishTime;
        ImageView deleteIcon;
        ImageView userIcon;
        TextView userNickname;
        RelativeLayout godCommentLayout;
        RecyclerView godCommentList;
        ImageView illegalIcon;
        TextView praiseAddTag;
        TextView commentAddTag;
        TextView shareAddTag;
        LottieAnimationView praiseAnim;
        LinearLayout deleteLayout;
        ImageView cancelDeleteIcon;
        ImageView confirmDeleteIcon;
        ImageView vagueImage;
        public ImageView playIcon;
        SlantedTextView featureTag;
        TextView topicText;
        View divider;
        ImageView vipIcon;
        /**
         * Index given to the latest bind; onClick uses it for play, delete and removePosition, so
         * it goes stale until the row is rebound after a list change.
         */
        int position;
        /**
         * Item given to the latest bind, which onClick and the callbacks act on.
         */
        FeedListBean feedBean;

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
            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            layBox = itemView.findViewById(R.id.layBox);
            imgVideoBox = itemView.findViewById(R.id.flImgVideoBox);
            albumLayout = itemView.findViewById(R.id.album_layout);
            albumImage = itemView.findViewById(R.id.albumImage);
            playCounterLayout = itemView.findViewById(R.id.rl_play_counter);
            videoPlayCount = itemView.findViewById(R.id.tv_video_play_count);
            videoPlayTime = itemView.findViewById(R.id.tv_video_play_time);
            publishTime = itemView.findViewById(R.id.tv_publish_time);
            deleteIcon = itemView.findViewById(R.id.iv_delete_icon);
            userIcon = itemView.findViewById(R.id.iv_user_icon);
            userNickname = itemView.findViewById(R.id.tv_user_nickname);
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
            // Starting state for the delete controls: the icon shows and the confirm/cancel strip
            // is hidden but keeps its space (INVISIBLE). bind puts this state back each time.
            deleteIcon.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.INVISIBLE);
            vagueImage = itemView.findViewById(R.id.imgVague);
            playIcon = itemView.findViewById(R.id.imgPlay);
            featureTag = itemView.findViewById(R.id.feed_tag);
            topicText = itemView.findViewById(R.id.tvTopic);
            divider = itemView.findViewById(R.id.divider);
            vipIcon = itemView.findViewById(R.id.iv_v_icon);
        }

        /**
         * Listeners are set again on each bind so that the row click captures the current item and
         * index. The shared handlers in onClick read feedBean and position instead.
         */
        private void setClickListeners(final FeedListBean feed, final int index) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only category-1 items with at least one video move the play position before
                    // the item click is reported.
                    if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
                        playAt(index);
                    }
                    callback.onItemClick(feedBean);
                }
            });
            praiseLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            confirmDeleteIcon.setOnClickListener(this);
            cancelDeleteIcon.setOnClickListener(this);
            topicText.setOnClickListener(this);
        }

        /**
         * Fills every part of the row from one item, and resets the blur layer, play icon and
         * container background first, so nothing from a previously bound item shows through. A
         * null item leaves the rest of the row as it was and sets no click listeners.
         */
        public void bind(final FeedListBean feed, final int mPosition) {
            feedBean = feed;
            position = mPosition;
            vagueImage.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            layoutContainer.setBackground(null);
            if (feedBean != null) {
                // Hot takes precedence over high quality when both flags are "1"; with neither,
                // the tag is hidden.
                if ("1".equals(feedBean.getIshot())) {
                    featureTag.setVisibility(View.VISIBLE);
                    featureTag.setText("热门");
                    featureTag.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_F25168));
                    featureTag.setTextColor(context.getResources().getColor(R.color.white));
                } else if ("1".equals(feedBean.getHighquality())) {
                    featureTag.setVisibility(View.VISIBLE);
                    featureTag.setText("精选");
                    featureTag.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_FED743));
                    featureTag.setTextColor(context.getResources().getColor(R.color.color_242424));
                } else {
                    featureTag.setVisibility(View.GONE);
                }
                // The topic view is always hidden; a topic is shown instead as an inline chip at
                // the start of the content text, built below.
                topicText.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);

                if (!TextUtils.isEmpty(feedBean.getContent())) {
                    contentText.setVisibility(View.VISIBLE);
                    // Verify status 30 prefixes the text with an icon. The five characters "[ill]"
                    // are replaced by the image span (indices 0 to 5, taken from the bracket
                    // positions), and the drawable is forced to 60 px high at its own width.
                    if (feedBean.getVerifystatus() == 30) {
                        String stringV = "[ill] " + feedBean.getContent();
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.illeagle_content_icon);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), 60);
                        SpannableString spannableString2 = new SpannableString(stringV);
                        spannableString2.setSpan(new ImageSpan(drawable), stringV.indexOf('['), stringV.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentText.setText(spannableString2);
                    } else {
                        contentText.setText(feedBean.getContent());
                    }
                } else {
                    contentText.setVisibility(View.GONE);
                }

                // This block can overwrite the text set above. For status 30 it is skipped, so
                // those items never show a topic chip. Otherwise the text is hidden only when both
                // the content and the topic name are empty.
                if (feedBean.getVerifystatus() != 30) {
                    if (TextUtils.isEmpty(feedBean.getContent()) && (feedBean.getTopicInfo() == null || TextUtils.isEmpty(feedBean.getTopicInfo().getName()))) {
                        contentText.setVisibility(View.GONE);
                    } else {
                        contentText.setVisibility(View.VISIBLE);
                        if (feedBean.getTopicInfo() == null || TextUtils.isEmpty(feedBean.getTopicInfo().getName())) {
                            contentText.setText(feedBean.getContent());
                        } else {
                            String txt = "";
                            if (!TextUtils.isEmpty(feedBean.getContent())) {
                                txt = feedBean.getContent();
                            }

                            // The topic layout is inflated off-screen and turned into a drawable,
                            // so the chip can sit inline in the text as an image span.
                            View topicView = LayoutInflater.from(context).inflate(R.layout.layout_item_feed_topic, null);
                            TextView topicTxt = topicView.findViewById(R.id.tvTopic);
                            topicTxt.setText(feedBean.getTopicInfo().getName());
                            Drawable drawable = ViewToDrawableUtils.convertViewToDrawable(topicView);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());

                            // 前两个字符是话题标签图片的占位
                            SpannableString spannableString = new SpannableString("bq" + txt);
                            // The placeholder span covers indices 0 to 2, exactly the "bq" prefix,
                            // so the content itself starts right after the chip.
                            spannableString.setSpan(new ImageSpan(drawable), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    // Opening a topic stops any playing video first: the player is
                                    // stopped, the playing row is refreshed, and the play position
                                    // is reset to -1 so no row stays marked as playing.
                                    if (getPlayLogic().getPlayingPosition() != -1) {
                                        AssistPlayer.getInstance().stop();
                                        notifyItemChanged(getPlayLogic().getPlayingPosition());
                                        getPlayLogic().updatePlayingPosition(-1);
                                    }
                                    UmEventUtils.onEvent(context, "topic_detail", "enter", "profile");
                                    AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(), "topic_detail", "enter", String.valueOf(System.currentTimeMillis()), "profile", "clk", feedBean.getAbtype());
                                    PageJumpIn.jumpToTopicDetail(context, feedBean.getTopicInfo());
                                }
                            }, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            contentText.setText(spannableString);
                            // LinkMovementMethod is what lets the ClickableSpan on the chip
                            // receive taps; without it the chip would show but do nothing.
                            contentText.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }

                if (feedBean.getUserInfo() != null && "1".equals(feedBean.getUserInfo().getIsVip())) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }

                // Counts are strings from the item and go through NumberUtils for display; the
                // same method formats the increments below.
                praiseCount.setText(NumberUtils.formatCountSpannable(feedBean.getLikecount()));
                commentCount.setText(NumberUtils.formatCountSpannable(feedBean.getCommentcount()));
                shareCount.setText(NumberUtils.formatCountSpannable(feedBean.getSharecount()));

                // 点赞按钮显示
                praiseIcon.setImageResource(feedBean.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                praiseCount.setTextColor(context.getResources().getColor(feedBean.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));

                // 显示增长数量
                if (!TextUtils.isEmpty(feedBean.getLikeCountInc()) && !feedBean.getLikeCountInc().equals("0") && Integer.parseInt(feedBean.getLikeCountInc()) > 0) {
                    praiseAddTag.setVisibility(View.VISIBLE);
                    praiseAddTag.setText("+" + NumberUtils.formatCountSpannable(feedBean.getLikeCountInc()));
                } else {
                    praiseAddTag.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(feedBean.getCommentCountInc()) && !feedBean.getCommentCountInc().equals("0") && Integer.parseInt(feedBean.getCommentCountInc()) > 0) {
                    commentAddTag.setVisibility(View.VISIBLE);
                    commentAddTag.setText("+" + NumberUtils.formatCountSpannable(feedBean.getCommentCountInc()));
                } else {
                    commentAddTag.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(feedBean.getShareCountInc()) && !feedBean.getShareCountInc().equals("0") && Integer.parseInt(feedBean.getShareCountInc()) > 0) {
                    shareAddTag.setVisibility(View.VISIBLE);
                    shareAddTag.setText("+" + NumberUtils.formatCountSpannable(feedBean.getShareCountInc()));
                } else {
                    shareAddTag.setVisibility(View.GONE);
                }

                // Avatar and nickname are set only when user info exists; otherwise the views keep
                // whatever the recycled holder showed before.
                if (feed.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop()
                                    .circleCrop()
                                    .error(R.mipmap.default_header_icon)
                                    .placeholder(R.mipmap.default_header_icon))
                            .asBitmap()
                            .load(feed.getUserInfo().getAvatar())
                            .into(userIcon);

                    userNickname.setText(feed.getUserInfo().getNickname());
                }

                publishTime.setText(TimeUtils.formatPublishTime(feedBean.getCreatetimestamp()) + "发布");

                // Column count depends on how many images there are. For example, 5 images give 3
                // columns in two rows (3 + 2), and 4 images give 2 columns in a 2x2 block.
                if (null != feedBean.getImglist() && feedBean.getImglist().size() > 0) { // 一张图出成一个列，两张图出两个列，四图2*2，其他全用三列
                    imageGrid.setVisibility(View.VISIBLE);
                    // Nested scrolling is turned off so the grid does not scroll by itself inside
                    // the outer list.
                    imageGrid.setNestedScrollingEnabled(false);
                    int spanCount = 3;
                    if (feed.getImglist().size() == 1) {
                        spanCount = 1;
                    } else if (feedBean.getImglist().size() == 2 || feedBean.getImglist().size() == 4) {
                        spanCount = 2;
                    } else {
                        spanCount = 3;
                    }
                    // A new layout manager and adapter are made on each bind, so the grid never
                    // shows a previous item's images.
                    RecyclerView.LayoutManager glm = new GridLayoutManager(context, spanCount);
                    imageGrid.setLayoutManager(glm);
                    FeedImageAdapter nineAdapter;
                    // The selected row's grid adapter gets the extra true argument; every other
                    // row uses the four-argument constructor.
                    if (selectedPosition == mPosition) {
                        nineAdapter = new FeedImageAdapter(context, feedBean.getImglist(), feed, 2, true);
                    } else {
                        nineAdapter = new FeedImageAdapter(context, feedBean.getImglist(), feed, 2);
                    }
                    imageGrid.setAdapter(nineAdapter);
                } else {
                    imageGrid.setVisibility(View.GONE);
                }

                if (feed.getVideos() != null && feed.getVideos().size() > 0) {
                    card.setVisibility(View.VISIBLE);
                    // Layout params are replaced on every bind; the 7 dp side margins are added
                    // only in non-compact mode, where they match the 14 dp removed from itemWidth.
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (!compactLayout) {
                        layoutParams1.setMargins(ScreenUtils.dp2px(context, 7.0F), 0, ScreenUtils.dp2px(context, 7.0F), 0);
                    }
                    card.setLayoutParams(layoutParams1);
                    // Only the first video in the list is shown.
                    final FeedListBean.VideoInfo feedVideo = (FeedListBean.VideoInfo) feed.getVideos().get(0);
                    // The layBox tag marks which video this holder shows right now; bindVideoCover
                    // checks it, so a late result from fetchVideoMeta cannot resize a holder that
                    // has since been bound to another item.
                    layBox.setTag(feedVideo.getId());
                    // When either dimension is missing, the cover is first drawn with the fallback
                    // sizes below. The worker thread then sends the real size and bindVideoCover
                    // runs again.
                    if (feedVideo.getWidth() == 0 || feedVideo.getHeight() == 0) {
                        fetchVideoMeta(feedVideo);
                    }

                    bindVideoCover(feedVideo);
                    // Clears any child views added to layoutContainer during an earlier bind of
                    // this holder.
                    layoutContainer.removeAllViews();
                    // 视频计数 时间
                    playCounterLayout.setVisibility(View.VISIBLE);
                    // Tapping the cover logs the play events and stores the item in Preferences
                    // under "feed_bean". It moves the play position before asking the play logic
                    // to play that index, hides the counters and play icon, and passes the video
                    // id to callback.onError.
                    albumLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmEventUtils.onEvent(context, "video_play", "page", "profile");
                            AppTrackUpload.uploadEvent("", Preferences.getUserId(), feed.getId(), "video_play", "page", String.valueOf(System.currentTimeMillis()), "profile", "clk", feedBean.getAbtype());
                            Preferences.putObject("feed_bean", feedBean);
                            playAt(mPosition);
                            playLogic.playVideoAt(mPosition);
                            playCounterLayout.setVisibility(View.GONE);
                            playIcon.setVisibility(View.GONE);
                            callback.onError("" + ((FeedListBean.VideoInfo) feed.getVideos().get(0)).getId());
                        }
                    });
                } else {
                    card.setVisibility(View.GONE);
                }
                // Highlighted comments get their own vertical list and adapter on each bind, with
                // this holder as the adapter's callback.
                if (feed.getComments() != null && feed.getComments().size() > 0) {
                    godCommentLayout.setVisibility(View.VISIBLE);
                    RecyclerView.LayoutManager glmGodComment = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    godCommentList.setLayoutManager(glmGodComment);
                    GodCommentAdapter godCommentAdapter = new GodCommentAdapter(context, feed.getComments(), feed, "", mPosition);
                    godCommentList.setAdapter(godCommentAdapter);
                    godCommentAdapter.setGodCommentCallBack(this);
                } else {
                    godCommentLayout.setVisibility(View.GONE);
                }
                // Runs only for a non-null item, because it is inside the null check.
                setClickListeners(feed, mPosition);
            }
        }

        @Override
        public void onClick(View v) {
            // Shared handler for the like, comment, share, delete, confirm, cancel and topic
            // views; it reads the bound feedBean and position, not the values captured at bind
            // time.
            switch (v.getId()) {
                case R.id.ll_praise: // 点赞
                    // The like toggles on the item first: the icon and colour change, the flag
                    // flips, and the count moves by one (for example "9" becomes "10" on a like
                    // and "10" becomes "9" on an unlike). Only after that does the callback run,
                    // so a failed request leaves the item changed.
                    int isLiked = feedBean.getIsLiked();
                    if (isLiked == 0) {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                    } else {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                    }
                    feedBean.setIsLiked(isLiked == 0 ? 1 : 0);
                    feedBean.setLikecount(String.valueOf(isLiked == 0 ? Integer.parseInt(feedBean.getLikecount()) + 1 : Integer.parseInt(feedBean.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCountSpannable(feedBean.getLikecount()));
                    // A like goes to callback.onLike, and an unlike goes to callback.onReport.
                    if (isLiked == 0) { // 点赞
                        callback.onLike(feedBean);
                    } else { // 取消点赞
                        callback.onReport(feedBean);
                    }
                    break;
                case R.id.ll_comment: // 评论
                    // For video items of category 1, the play position is moved to this row before
                    // the comment action is reported.
                    if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                        if (AssistPlayer.getInstance().getState() != BaseInternalPlayer.STATE_IDLE) {
                            AssistPlayer.getInstance().getState();
                        }
                        playAt(position);
                    }
                    callback.onComment(feedBean);
                    break;
                case R.id.ll_share: // 分享
                    callback.onShare(feedBean);
                    break;
                case R.id.iv_delete_icon: // 删除按钮
                    // The first tap only opens the confirm/cancel strip and records the position;
                    // nothing is deleted yet.
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                    deletedPositions.add("" + position);
                    break;
                case R.id.iv_confirm_delete: // 删除
                    deleteLayout.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    // Stores the index for deleteSelectedItem before the owner is told through
                    // onDelete.
                    removePosition = position;
                    callback.onDelete(feedBean);
                    // If the deleted row is the one playing, playback stops and the play position
                    // clears, so no removed row stays marked as playing.
                    if (playLogic.getPlayingPosition() == position) {
                        AssistPlayer.getInstance().stop();
                        playLogic.setPlayingPosition(-1);
                    }
                    break;
                case R.id.iv_cancel_delete: // 取消删除
                    // Cancel hides the strip with INVISIBLE (keeping its space), while confirm
                    // uses GONE; in both cases the delete icon shows again.
                    deleteLayout.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    break;
                // Same steps as the topic chip's ClickableSpan in bind: stop and clear any playing
                // row, log, then open the topic page.
                case R.id.tvTopic:
                    if (getPlayLogic().getPlayingPosition() != -1) {
                        AssistPlayer.getInstance().stop();
                        notifyItemChanged(getPlayLogic().getPlayingPosition());
                        getPlayLogic().updatePlayingPosition(-1);
                    }
                    UmEventUtils.onEvent(context, "topic_detail", "enter", "profile");
                    AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(), "topic_detail", "enter", String.valueOf(System.currentTimeMillis()), "profile", "clk", feedBean.getAbtype());
                    PageJumpIn.jumpToTopicDetail(context, feedBean.getTopicInfo());
                    break;
            }
        }

        /**
         * Made as the holder is built, which happens on the UI thread from onCreateViewHolder, so
         * a no-argument Handler hands messages from fetchVideoMeta's worker thread back to that
         * thread.
         */
        Handler videoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle mBundle = msg.getData();
                // The message carries the updated video object under the key "videoinfo"; a
                // missing entry is ignored.
                FeedListBean.VideoInfo vIfo = (FeedListBean.VideoInfo) mBundle.getSerializable("videoinfo");
                if (null != vIfo) {
                    bindVideoCover(vIfo);
                }
            }
        };

        /**
         * Used for landscape videos. The box takes the full item width and a height in the video's
         * proportion, for example a 1080 px item and a 1920x1080 video give 1080*1080/1920 = 607.
         * When a dimension is zero it falls back to 16:9, which is also 607 for 1080.
         */
        private void adjustCoverSize(PublishViewHolder topicViewHolder, int width, int height) {
            ViewGroup.LayoutParams lp = topicViewHolder.layBox.getLayoutParams();
            if (width > 0 && height > 0) {
                lp.height = itemWidth * height / width;
                lp.width = itemWidth;
            } else {
                lp.width = itemWidth;
                lp.height = itemWidth * 9 / 16;
            }
            topicViewHolder.layBox.setLayoutParams(lp);
        }

        /**
         * Used for portrait or square videos and for unknown sizes. Heights are capped at 1.2
         * times itemWidth. With isAdapterLong, which is compactLayout, a clipped video keeps the
         * full box width and fills the sides with a blurred copy. Otherwise the box shrinks to the
         * video's width at the capped height.
         */
        private void adjustVideoBox(PublishViewHolder topicViewHolder, int width, int height, boolean isAdapterLong, FeedListBean.VideoInfo videoInfo) {
            ViewGroup.LayoutParams lp = topicViewHolder.layBox.getLayoutParams();
            if (width > 0 && height > 0) {
                lp.width = (int) (itemWidth * 1.2) * width / height;
                int tempItemWidth = itemWidth;
                int tempMaxHeight = (int) (itemWidth * 1.2);
                // Below a height/width ratio of 1.2 the video fits uncapped at full width. For
                // example, 1000x1100 at itemWidth 1080 gives a height of 1100*1080/1000 = 1188.
                if ((double) height / width < 1.2) {
                    lp.height = height * tempItemWidth / width;
                    lp.width = tempItemWidth;
                } else {
                    lp.height = tempMaxHeight;
                    if (isAdapterLong) {
                        lp.width = tempItemWidth;
                        topicViewHolder.vagueImage.setVisibility(View.VISIBLE);
                        // At the capped height the album image keeps the video's proportion. For
                        // example, itemWidth 1080 gives a 1296 px cap, and a 720x1280 video gives
                        // 1296*720/1280 = 729 px wide, centred over the blur.
                        long tempWidth = tempMaxHeight * width / height;
                        topicViewHolder.albumImage.getLayoutParams().width = (int) tempWidth;
                        if (!ActivityUtils.isActivityDestroyed(context)) {
                            // The blur background comes from the first frame picture when there is
                            // one, or else from the video URL. It is decoded at 100x100 and
                            // blurred with radius 20, since it only fills the bars at the sides.
                            if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                                Glide.with(context)
                                        .setDefaultRequestOptions(new RequestOptions()
                                                .centerCrop()
                                                .override(100, 100)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .error(R.mipmap.default_icon)
                                                .placeholder(R.mipmap.default_icon))
                                        .load(videoInfo.getFirstpic() + "")
                                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                        .into(topicViewHolder.vagueImage);
                            } else {
                                Glide.with(context)
                                        .setDefaultRequestOptions(new RequestOptions()
                                                .centerCrop()
                                                .override(100, 100)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .error(R.mipmap.default_icon)
                                                .placeholder(R.mipmap.default_icon))
                                        .load(videoInfo.getVideourl() + "")
                                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                        .into(topicViewHolder.vagueImage);
                            }
                        }
                    } else {
                        // Without the blur, the box itself narrows to the scaled video width, 729
                        // px in the example above.
                        lp.width = (int) (tempMaxHeight * width / height);
                    }
                }
            } else {
                // Unknown dimensions get a portrait box of 1.2 times itemWidth high with a 10:16
                // width, for example 1296 by 810 at itemWidth 1080.
                lp.height = (int) (itemWidth * 1.2);
                lp.width = (int) (itemWidth * 1.2) * 10 / 16;
            }
            topicViewHolder.layBox.setLayoutParams(lp);
        }

        /**
         * Probes the video URL on a new thread for its width, height and duration, and writes them
         * into the video object shared with the item. The result goes back through videoHandler so
         * that the views are only touched on the UI thread. An empty URL or a null probe result
         * leaves the fallback layout in place.
         */
        private void fetchVideoMeta(final FeedListBean.VideoInfo feedVideo) {
            if (!TextUtils.isEmpty(feedVideo.getVideourl())) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        VideoInfo videoInfo = VideoUtils.getVideoInfo(feedVideo.getVideourl());
                        if (null != videoInfo) {
                            feedVideo.setWidth(Integer.parseInt(videoInfo.getWidth()));
                            feedVideo.setHeight(Integer.parseInt(videoInfo.getHeight()));
                            // Duration is filled in only when the item has none or "0"; the probe
                            // reports milliseconds, stored as whole seconds, so "65400" becomes
                            // "65".
                            if ("0".equals(feedVideo.getTime()) || TextUtils.isEmpty(feedVideo.getTime())) {
                                feedVideo.setTime("" + Long.parseLong(videoInfo.getDuration()) / 1000);
                            }
                            Message m = videoHandler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putSerializable("videoinfo", feedVideo);
                            m.setData(b);
                            m.what = 0;
                            videoHandler.sendMessage(m);
                        }
                    }
                }.start();
            }
        }

        /**
         * Does nothing unless the layBox tag still matches this video's id, which makes it safe to
         * call from the handler after the holder has been recycled for another item.
         */
        private void bindVideoCover(FeedListBean.VideoInfo feedVideo) {
            if (layBox.getTag().equals(feedVideo.getId())) {
                videoPlayCount.setText(StringUtils.getFormattedString(R.string.video_play_count, new Object[]{NumberUtils.formatCountSpannable(feedVideo.getPlaytimes())}));
                if (TextUtils.isEmpty(feedVideo.getTime())) {
                    videoPlayTime.setText("");
                } else {
                    // The stored time is taken as seconds and formatted by TimeUtils; an empty
                    // time clears the label.
                    videoPlayTime.setText(TimeUtils.formatDuration(Long.parseLong(feedVideo.getTime())));
                }
                albumImage.getLayoutParams().width = itemWidth;
                // Wider-than-tall videos use adjustCoverSize. Ties and zero sizes go to
                // adjustVideoBox, so a square video is also capped at 1.2 times the width.
                if (feedVideo.getWidth() > feedVideo.getHeight()) {
                    adjustCoverSize(this, feedVideo.getWidth(), feedVideo.getHeight());
                } else {
                    adjustVideoBox(this, feedVideo.getWidth(), feedVideo.getHeight(), compactLayout, feedVideo);
                }
                if (!ActivityUtils.isActivityDestroyed(context)) {
                    // Without a first-frame picture, the video URL itself is passed to Glide for
                    // the cover; both paths use a flat grey placeholder and error colour.
                    if (TextUtils.isEmpty(feedVideo.getFirstpic())) {
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.color.color_EDECED).placeholder(R.color.color_EDECED)).load(feedVideo.getVideourl()).into(albumImage);
                    } else {
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.color.color_EDECED).placeholder(R.color.color_EDECED)).load(feedVideo.getFirstpic()).into(albumImage);
                    }
                }
            }
        }

        @Override
        public void onGodCommentClick(int pos) {
            playAt(pos);
            callback.onRetry();
        }

        @Override
        public void onCommentPraise(String feedId, String commentId, Boolean nextPage) {
            // Comment-like events are passed through unchanged to callback.onFollowStateChanged.
            callback.onFollowStateChanged(feedId, commentId, nextPage);
        }
    }

    /**
     * Row for category-4 chain items: author, title, content, like count and floor count, with the
     * same two-step delete as the full row but no media or topic.
     */
    public class ChainsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userIcon;
        TextView userNickname;
        TextView titleText;
        TextView contentText;
        ImageView praiseIcon;
        TextView praiseCount;
        TextView floorCount;
        RelativeLayout praiseLayout;
        ImageView animationView;
        ImageView deleteIcon;
        LinearLayout deleteLayout;
        ImageView cancelDeleteIcon;
        ImageView confirmDeleteIcon;
        int position;
        FeedListBean feedBean;

        public ChainsViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.iv_chains_user_icon);
            userNickname = itemView.findViewById(R.id.tv_chains_user_nickname);
            titleText = itemView.findViewById(R.id.tv_chains_title);
            contentText = itemView.findViewById(R.id.tv_chains_content);
            praiseIcon = itemView.findViewById(R.id.iv_chains_praise);
            praiseCount = itemView.findViewById(R.id.tv_chains_praise_count);
            floorCount = itemView.findViewById(R.id.tv_chains_floor_count);
            praiseLayout = itemView.findViewById(R.id.ll_chains_praise);
            animationView = itemView.findViewById(R.id.iv_AnimationView);
            deleteIcon = itemView.findViewById(R.id.iv_chains_delete_icon);
            deleteLayout = itemView.findViewById(R.id.ll_chains_delete);
            cancelDeleteIcon = itemView.findViewById(R.id.iv_chains_cancel_delete);
            confirmDeleteIcon = itemView.findViewById(R.id.iv_chains_confirm_delete);
        }

        /**
         * The row click has the same category-1 video check as the full row before reporting
         * onItemClick; the other listeners go to onClick.
         */
        private void setClickListeners(final FeedListBean feed, final int index) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
                        playAt(index);
                    }
                    callback.onItemClick(feedBean);
                }
            });
            praiseLayout.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            cancelDeleteIcon.setOnClickListener(this);
            confirmDeleteIcon.setOnClickListener(this);
        }

        /**
         * A null item leaves the previous views and position in place, but click listeners are
         * still attached, with the null item captured.
         */
        public void bind(FeedListBean feed, int mPosition) {
            if (feed != null) {
                feedBean = feed;
                position = mPosition;
                if (feed.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop().error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon)).load(feed.getUserInfo().getAvatar()).into(userIcon);
                    userNickname.setText(feed.getUserInfo().getNickname());
                }
                titleText.setText(feed.getTitle());
                contentText.setText(feed.getContent());

                // 点赞按钮显示
                praiseIcon.setImageResource(feedBean.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                praiseCount.setTextColor(context.getResources().getColor(feedBean.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
                praiseCount.setText(NumberUtils.formatCountSpannable(feed.getLikecount()));
                // The floor count is passed raw into the update_floor format string.
                floorCount.setText(StringUtils.getFormattedString(R.string.update_floor, new Object[]{feedBean.getFloorcount()}));
            }
            setClickListeners(feed, mPosition);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_chains_praise: // 点赞
                    // Same toggle as the full row: the item is changed and the count moves by one
                    // before onLike or onReport is called.
                    int isLiked = feedBean.getIsLiked();
                    if (isLiked == 0) {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                    } else {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                    }
                    feedBean.setIsLiked(isLiked == 0 ? 1 : 0);
                    feedBean.setLikecount(String.valueOf(isLiked == 0 ? Integer.parseInt(feedBean.getLikecount()) + 1 : Integer.parseInt(feedBean.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCountSpannable(feedBean.getLikecount()));
                    if (isLiked == 0) { // 点赞
                        callback.onLike(feedBean);
                    } else { // 取消点赞
                        callback.onReport(feedBean);
                    }
                    break;
                case R.id.iv_chains_delete_icon: // 删除按钮
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                    // Appends to the adapter-wide deletedPositions just like the full row, so both
                    // row types share one record of tapped positions.
                    deletedPositions.add("" + position);
                    break;
                case R.id.iv_chains_confirm_delete: // 删除
                    deleteLayout.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    // Shares removePosition with the full row, so only the latest confirmed delete
                    // of either type is removed by deleteSelectedItem.
                    removePosition = position;
                    callback.onDelete(feedBean);
                    // Chain rows have no video of their own, but the playing position is still
                    // compared in case this index was marked as playing.
                    if (playLogic.getPlayingPosition() == position) {
                        AssistPlayer.getInstance().stop();
                        playLogic.setPlayingPosition(-1);
                    }
                    break;
                case R.id.iv_chains_cancel_delete: // 取消删除
                    deleteLayout.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
