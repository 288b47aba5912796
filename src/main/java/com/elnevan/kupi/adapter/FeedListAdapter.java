/*
 * Turns a list of FeedListBean items into RecyclerView rows: normal posts, chain posts, a search
 * bar at position 0, loading and empty placeholders, and two kinds of SDK ads (TTFeedAd and
 * NativeExpressADView). getItemViewType picks an int type from the item's ad image mode, type and
 * category; onCreateViewHolder inflates the layout for that type; onBindViewHolder sends each
 * holder to its bind path. Click handlers change the shared FeedListBean in place (like, step,
 * follow), update the row's views directly and report each action to FeedCallBack, which must be
 * set before any row is clicked. Video playback goes through the VideoPlayLogic built in the
 * constructor and the AssistPlayer singleton, and removeFeedItem stops playback before it removes
 * a row. Ad download progress is routed through a WeakHashMap keyed by holder, so a recycled
 * holder ignores callbacks from an ad it no longer shows.
 */
package com.elnevan.kupi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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
import com.androidquery.callback.AQuery2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.impl.FeedCallBack;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.utils.TouchableSpan;
import com.elnevan.kupi.video.VideoPlayLogic;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.utils.PUtil;
import com.elnevan.kupi.widget.CustomProgressBar;
import com.elnevan.kupi.widget.DislikeDialog;
import com.elnevan.kupi.widget.SlantedTextView;
import com.elnevan.kupi.widget.SpanTouchFixTextView;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * 首页Feed流帖子列表
 */
public class FeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating, Glide and resources, and also cast to Activity in shareEmoji and to
     * HomeNewActivity in requestStoragePermission, so those paths need the adapter to be built
     * with an activity.
     */
    private Context context;
    /**
     * The caller's list object itself is stored, so removeFeedItem changes that same list and the
     * caller sees the removal.
     */
    private List<FeedListBean> feedList;
    /**
     * Positions, stored as strings, whose dislike panel was opened through the uninterested icon.
     * Because the entries are Strings, remove(position + "") uses the remove(Object) overload and
     * removes by value, not by index.
     */
    public List<String> uninterestedPositions = new ArrayList<>();
    /**
     * Public for outside callers; inside this adapter it is only read and shrunk when a like is
     * taken back in FeedViewHolder.
     */
    public List<String> unpraisedPositions = new ArrayList<>();
    /**
     * Read by bindFeed to decide which flag FeedImageAdapter gets: only the row whose position
     * equals this value gets true, and -1 matches no row.
     */
    public int playingPosition = -1;
    private VideoPlayLogic videoPlayLogic;
    /**
     * Width in pixels of a video cover and the base for every cover size computed in setCoverSize
     * and setVideoCoverSize.
     */
    private int cardWidth;
    private int contentWidth;
    private FeedCallBack feedCallBack;
    private AQuery2 aQuery;
    /**
     * Only two values change behaviour here: "10" turns on the follow header and follow button in
     * bindFeed, and "3" makes row 1 keep its first image for emoji sharing.
     */
    private String feedType;
    /**
     * True when videos span the whole screen width; false adds 7dp side margins to the card and
     * lets portrait covers shrink instead of showing a blurred backdrop.
     */
    private boolean fullWidthVideo = true;
    /**
     * Set through setHasFollow and returned by hasFollow; in feedType "10" it chooses the header
     * text and hides the follow button.
     */
    private boolean ownProfile;
    /**
     * Appended to analytics labels, for example "feed_" + source on video play and source +
     * "_list" on dislike.
     */
    private String source;
    /**
     * Maps each ad holder to the listener last bound to it. Weak keys let entries vanish once a
     * holder is garbage collected, and a listener compares itself with this map to tell whether it
     * is still current.
     */
    private Map<AdViewHolder, TTAppDownloadListener> downloadListeners = new WeakHashMap<>();

    /**
     * Needs a RecyclerView because VideoPlayLogic is built from it and this adapter; the card
     * width is computed once here, so a later screen width change is not picked up.
     */
    public FeedListAdapter(Context context, RecyclerView recyclerView, List<FeedListBean> feedList, String feedType, String source) {
        this.context = context;
        this.feedList = feedList;
        videoPlayLogic = new VideoPlayLogic(context, recyclerView, this);
        this.feedType = feedType;
        this.source = source;
        // A missing cache keeps fullWidthVideo true; only a cached InitInfo whose video display
        // type is not "1" switches to the inset card.
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo != null && !"1".equals(initInfo.getVideoDisplayType())) {
            fullWidthVideo = false;
            // The 14dp taken off here matches the two 7dp margins set on the card in bindFeed. For
            // example, if dp2px(14) gives 42 on a 1080-pixel-wide screen, cardWidth is 1038.
            cardWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 14.0F);//margin为14dp
        } else {
            cardWidth = ScreenUtils.getScreenWidth(context);//margin为0dp
        }
        // Screen width less 25dp and 130.5dp, converted to pixels with this adapter's context.
        this.contentWidth = ScreenUtils.getScreenWidth(null) - ScreenUtils.dp2px(this.context, 25.0F) - ScreenUtils.dp2px(this.context, 130.5f);
        this.aQuery = new AQuery2(context);
    }

    /**
     * Click handlers use this to read the playing position and stop playback before leaving the
     * feed.
     */
    public VideoPlayLogic getVideoPlayLogic() {
        return videoPlayLogic;
    }

    /**
     * Delegates to VideoPlayLogic.switchPlayingPosition; used by row clicks, comment clicks and
     * god comment clicks before the callback runs.
     */
    public void playVideoAt(int position) {
        videoPlayLogic.switchPlayingPosition(position);
    }

    public void setFeedCallBack(FeedCallBack callBack) {
        this.feedCallBack = callBack;
    }

    /**
     * Only stores the flag that bindFeed reads for feedType "10" and that hasFollow returns; it
     * does not rebind rows by itself.
     */
    public void setHasFollow(boolean flag) {
        this.ownProfile = flag;
    }

    /**
     * Returns null for a null or empty list and for any position outside 0..size-1, so callers
     * must check for null.
     */
    public FeedListBean getFeedItem(int position) {
        if (feedList != null && feedList.size() > 0) {
            if (position >= 0 && position < feedList.size()) {
                return feedList.get(position);
            }
        }
        return null;
    }

    public boolean hasFollow() {
        return ownProfile;
    }

    public String getSource() {
        return source;
    }

    /**
     * Playback is stopped and reset whenever anything is playing, even if another row is removed,
     * because removal shifts every later position. notifyDataSetChanged rebinds all rows, so the
     * position that each holder saved at bind time matches the new indices. An out-of-range
     * position leaves the list as it was, but playback has still been stopped.
     */
    public void removeFeedItem(int position) {
        if (videoPlayLogic.getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            videoPlayLogic.setPlayingPosition(-1);
        }
        if (position >= 0 && position < feedList.size()) {
            feedList.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows; the other methods read feedList without this check.
        if (feedList == null)return 0;
        return feedList.size();
    }

    /**
     * The checks run in a fixed order: a TTFeedAd first, then the GDT type, then category. Image
     * mode 2 gives type 2, 3 gives 3, 4 gives 1 and 5 gives 4; any other image mode falls through
     * to the checks below. These ints must match the branches in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        TTFeedAd ttFeedAd = feedList.get(position).getTtFeedAd();
        if (ttFeedAd != null) {
            if (ttFeedAd.getImageMode() == 2) {
                return 2;
            } else if (ttFeedAd.getImageMode() == 3) {
                return 3;
            } else if (ttFeedAd.getImageMode() == 4) {
                return 1;
            } else if (ttFeedAd.getImageMode() == 5) {
                //视频广告
                return 4;
            }
        }
        if (feedList.get(position).getType() == FeedListBean.TYPE_GDTAd) {
            //广点通广告
            return 5;
        }
        // Category -1 and category 4 are checked before position 0, so a loading row or chain post
        // at the top keeps its own type. Only other categories at position 0 become the search bar
        // (1001); for example position 0 with category 4 gives TYPE_CHAINS, and position 0 with
        // category 0 gives 1001.
        if (feedList.get(position).getCategory() == -1) {
            return 1000;
        } else if (feedList.get(position).getCategory() == 4) {
            return FeedListBean.TYPE_CHAINS;
        } else if (position == 0) {
            //搜索栏
            return 1001;
        } else if (feedList.get(position).getCategory() == -2) {
            return 1004;
        } else {
            return FeedListBean.TYPE_NORMAL;
        }
    }

    /**
     * Two separate if-chains run: the first binds posts and chain posts, and the second binds ad
     * holders. Each holder matches at most one branch, and search holders get no binding at all.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedViewHolder) {
            FeedViewHolder viewHolder = (FeedViewHolder) holder;
            if (feedList != null) {
                // Elevation is set again on every bind, so a recycled card always has the 3dp
                // shadow.
                ViewCompat.setElevation(((FeedViewHolder) holder).card, PUtil.dip2px(context, 3.0F));
                viewHolder.bindFeed(feedList.get(position), position);
            }
        } else if (holder instanceof ChainsViewHolder) {
            ChainsViewHolder viewHolder = (ChainsViewHolder) holder;
            if (feedList != null) {
                viewHolder.bindChain(feedList.get(position),position);
            }
        } else if (holder instanceof SearchViewHolder) {
        }
        // Small and large picture ads show only the first image, and only when the SDK marks it
        // valid; otherwise the image view keeps whatever it showed before.
        if (holder instanceof SmallAdViewHolder) {
            TTFeedAd ttFeedAd = feedList.get(position).getTtFeedAd();
            SmallAdViewHolder adViewHolder = (SmallAdViewHolder) holder;
            bindAdViewHolder(adViewHolder, ttFeedAd, position);
            if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
                TTImage image = ttFeedAd.getImageList().get(0);
                if (image != null && image.isValid()) {
                    aQuery.id(adViewHolder.image).image(image.getImageUrl());
                }
            }
        } else if (holder instanceof LargeAdViewHolder) {
            TTFeedAd ttFeedAd = feedList.get(position).getTtFeedAd();
            LargeAdViewHolder adViewHolder = (LargeAdViewHolder) holder;
            bindAdViewHolder(adViewHolder, ttFeedAd, position);
            if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
                TTImage image = ttFeedAd.getImageList().get(0);
                if (image != null && image.isValid()) {
                    aQuery.id(adViewHolder.image).image(image.getImageUrl());
                }
            }
        } else if (holder instanceof GroupAdViewHolder) {
            TTFeedAd ttFeedAd = feedList.get(position).getTtFeedAd();
            GroupAdViewHolder adViewHolder = (GroupAdViewHolder) holder;
            bindAdViewHolder(adViewHolder, ttFeedAd, position);

            // Group ads need at least three images; with fewer, none of the three image views is
            // loaded, and each single image is also skipped when it is null or invalid.
            if (ttFeedAd.getImageList() != null && ttFeedAd.getImageList().size() >= 3) {
                TTImage image1 = ttFeedAd.getImageList().get(0);
                TTImage image2 = ttFeedAd.getImageList().get(1);
                TTImage image3 = ttFeedAd.getImageList().get(2);
                if (image1 != null && image1.isValid()) {
                    aQuery.id(adViewHolder.image1).image(image1.getImageUrl());
                }
                if (image2 != null && image2.isValid()) {
                    aQuery.id(adViewHolder.image2).image(image2.getImageUrl());
                }
                if (image3 != null && image3.isValid()) {
                    aQuery.id(adViewHolder.image3).image(image3.getImageUrl());
                }
            }
        } else if (holder instanceof VideoAdViewHolder) {
            TTFeedAd ttFeedAd = feedList.get(position).getTtFeedAd();
            VideoAdViewHolder adViewHolder = (VideoAdViewHolder) holder;
            bindAdViewHolder(adViewHolder, ttFeedAd, position);

            ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd ad) {

                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {

                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) {

                }

                @Override
                public void onVideoAdPaused(TTFeedAd ad) {

                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {

                }
            });

            // The ad's view is attached only if it has no parent. Clearing the container first
            // drops the view of the ad this recycled holder showed before; a view still attached
            // elsewhere is left where it is.
            if (adViewHolder.videoContainer != null) {
                View adView = ttFeedAd.getAdView();
                if (adView != null && adView.getParent() == null) {
                    adViewHolder.videoContainer.removeAllViews();
                    adViewHolder.videoContainer.addView(adView);
                }
            }
        } else if (holder instanceof GDTViewHolder) {
            GDTViewHolder gdtHolder = (GDTViewHolder) holder;
            // The cast needs getGdtFeedAd to hold a NativeExpressADView for every item of
            // TYPE_GDTAd.
            NativeExpressADView nativeExpressADView = (NativeExpressADView) feedList.get(position).getGdtFeedAd();
            // Binding the same ad into the container that already shows it returns early, so
            // render is not called again on a simple rebind.
            if (gdtHolder.adContainer.getChildCount() > 0 && gdtHolder.adContainer.getChildAt(0) == nativeExpressADView) {
                return;
            }
            if (gdtHolder.adContainer.getChildCount() > 0) {
                gdtHolder.adContainer.removeAllViews();
            }
            // An Android view can have only one parent, and addView throws IllegalStateException
            // otherwise, so the ad is first detached from any container that held it.
            if (nativeExpressADView.getParent() != null) {
                ((ViewGroup) nativeExpressADView.getParent()).removeView(nativeExpressADView);
            }
            gdtHolder.adContainer.addView(nativeExpressADView);

            // render is called after the view is attached, each time the ad moves into a new
            // container.
            nativeExpressADView.render();
        }
    }

    /**
     * Ad types 1 to 5 and the special types 1000, 1001, TYPE_CHAINS and 1004 get their own
     * layouts. Every other value, TYPE_NORMAL included, falls to FeedViewHolder, so the null start
     * value is never returned.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_group_pic, parent, false);
            viewHolder = new GroupAdViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_small_pic, parent, false);
            viewHolder = new SmallAdViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_pic, parent, false);
            viewHolder = new LargeAdViewHolder(view);
        } else if (viewType == 4) {
            //视频广告
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_video, parent, false);
            viewHolder = new VideoAdViewHolder(view);
        } else if (viewType == 5) {
            //广点通广告
            View view = LayoutInflater.from(context).inflate(R.layout.item_feed_gdt_ad, parent, false);
            viewHolder = new GDTViewHolder(view);
        } else if (viewType == 1000) {
            viewHolder = new LoadViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_load_background, parent, false));
        } else if (viewType == 1001) {
            viewHolder = new SearchViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_search, parent, false));
        } else if (viewType == FeedListBean.TYPE_CHAINS) {
            viewHolder = new ChainsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_chains, parent, false));
        } else if (viewType == 1004) {
            viewHolder = new EmptyViewViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_empty_view, parent, false));
        } else {
            viewHolder = new FeedViewHolder(LayoutInflater.from(context).inflate(R.layout.feed_list_item, parent, false));
        }
        return viewHolder;
    }

    /**
     * Glide requests on the album cover and the blurred backdrop are cancelled so that a late load
     * does not land on a view that now shows another post. Clearing is skipped when ActivityUtils
     * reports the activity destroyed, because Glide.with cannot be used on a destroyed activity.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder != null && holder instanceof FeedViewHolder) {
            FeedViewHolder feedItem = (FeedViewHolder) holder;
            ImageView icon = feedItem.albumImage;
            ImageView vagueImage = feedItem.vagueImage;
            if (icon != null && !ActivityUtils.isActivityDestroyed(context)) {
                Glide.with(context).clear(icon);
            }
            if (vagueImage != null && !ActivityUtils.isActivityDestroyed(context)) {
                Glide.with(context).clear(vagueImage);
            }
        }
    }

    /**
     * Holder for view type 1004; onBindViewHolder has no branch for it, so the inflated layout is
     * shown as it is.
     */
    public class EmptyViewViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds every view of feed_list_item. feedBean and position are set in bindFeed and read later
     * by onClick, so a click always acts on the post from the latest bind. It also receives god
     * comment callbacks from GodCommentAdapter.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GodCommentAdapter.GodCommentCallBack {
        ImageView userAvatar;
        TextView nickname;
        ImageView vipIcon;
        SpanTouchFixTextView contentText;
        ImageView praiseIcon;
        ImageView stepIcon;
        TextView praiseCount;
        TextView stepCount;
        ImageView commentIcon;
        TextView commentCount;
        ImageView shareIcon;
        TextView shareCount;
        RecyclerView imageGrid;
        View card;
        public FrameLayout layoutContainer;
        public RelativeLayout coverLayout;
        public FrameLayout imageVideoBox;
        View albumLayout;
        ImageView albumImage;
        public RelativeLayout playCounterLayout;
        TextView videoPlayCount;
        TextView videoPlayTime;
        ImageView uninterestedIcon;
        RelativeLayout godCommentLayout;
        RecyclerView godCommentList;
        LinearLayout recordsLayout;
        public RelativeLayout topLayout;
        LinearLayout dislikeLayout;
        ImageView dislikeIcon;
        ImageView reduceIcon;
        RelativeLayout praiseLayout;
        RelativeLayout stepLayout;
        LinearLayout commentLayout;
        LinearLayout shareLayout;
        LottieAnimationView praiseAnim;
        LottieAnimationView stepAnim;
        ImageView vagueImage;
        public ImageView playIcon;
        SlantedTextView tagView;
        ImageView wechatEmojiGuide;
        View divider;

        LinearLayout noFollowLayout;
        ImageView noFollowTipIcon;
        TextView followTipText;
        TextView attentionButton;
        /**
         * The post from the most recent bindFeed; handlers change its like, step and follow fields
         * directly.
         */
        FeedListBean feedBean;
        View lineView;
        int position;
        /**
         * Set only when feedType is "3" and the row is at position 1 with images; otherwise it
         * keeps the value from an earlier bind or stays null, and shareEmoji then returns without
         * sharing.
         */
        FeedListBean.ImageInfo firstImage;

        public FeedViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.iv_user_icon);
            nickname = itemView.findViewById(R.id.tv_user_nickname);
            vipIcon = itemView.findViewById(R.id.iv_v_icon);
            contentText = itemView.findViewById(R.id.tv_content);
            praiseIcon = itemView.findViewById(R.id.iv_b_praise_icon);
            stepIcon = itemView.findViewById(R.id.iv_b_step_icon);
            praiseCount = itemView.findViewById(R.id.tv_b_praise_count);
            stepCount = itemView.findViewById(R.id.tv_b_step_count);
            commentIcon = itemView.findViewById(R.id.iv_comment_icon);
            commentCount = itemView.findViewById(R.id.tv_comment_count);
            shareIcon = itemView.findViewById(R.id.iv_share_icon);
            shareCount = itemView.findViewById(R.id.tv_share_count);
            imageGrid = itemView.findViewById(R.id.gv_image);
            card = itemView.findViewById(R.id.card);
            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            coverLayout = itemView.findViewById(R.id.layBox);
            imageVideoBox = itemView.findViewById(R.id.flImgVideoBox);
            albumLayout = itemView.findViewById(R.id.album_layout);
            albumImage = itemView.findViewById(R.id.albumImage);
            playCounterLayout = itemView.findViewById(R.id.rl_play_counter);
            videoPlayCount = itemView.findViewById(R.id.tv_video_play_count);
            videoPlayTime = itemView.findViewById(R.id.tv_video_play_time);
            uninterestedIcon = itemView.findViewById(R.id.tv_uninterested);
            godCommentLayout = itemView.findViewById(R.id.rl_god_comment);
            godCommentList = itemView.findViewById(R.id.recycler_god_comment_list);
            recordsLayout = itemView.findViewById(R.id.ly_records);
            topLayout = itemView.findViewById(R.id.ly_top);
            dislikeLayout = itemView.findViewById(R.id.ll_dislike);
            dislikeIcon = itemView.findViewById(R.id.iv_dislike);
            reduceIcon = itemView.findViewById(R.id.iv_reduce);

            // Starting state for a new holder; bindFeed sets these visibilities again on every
            // bind for normal posts.
            uninterestedIcon.setVisibility(View.VISIBLE);
            dislikeLayout.setVisibility(View.GONE);

            praiseLayout = itemView.findViewById(R.id.ll_praise);
            stepLayout = itemView.findViewById(R.id.ll_step);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            shareLayout = itemView.findViewById(R.id.ll_share);
            praiseAnim = itemView.findViewById(R.id.iv_b_praise_icon_anim);
            stepAnim = itemView.findViewById(R.id.iv_step_anim);
            vagueImage = itemView.findViewById(R.id.imgVague);
            playIcon = itemView.findViewById(R.id.imgPlay);
            tagView = itemView.findViewById(R.id.feed_tag);
            wechatEmojiGuide = itemView.findViewById(R.id.iv_wechat_emoji_guidance);
            divider = itemView.findViewById(R.id.divider);

            noFollowLayout = itemView.findViewById(R.id.ll_no_follow);
            noFollowTipIcon = itemView.findViewById(R.id.iv_no_follow_tip);
            followTipText = itemView.findViewById(R.id.tv_follow_tip);
            attentionButton = itemView.findViewById(R.id.tv_attention_btn);
            attentionButton.setVisibility(View.GONE);
            lineView = itemView.findViewById(R.id.line);

        }

        /**
         * A new item click listener is made on each bind so that it captures this bind's feed and
         * position. Video posts (category 1 with videos) switch playback to this row before
         * onItemClick. Every other clickable view goes to the holder's own onClick.
         */
        private void bindClickListeners(FeedListBean feed, int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
                        playVideoAt(position);
                    }
                    feedCallBack.onItemClick(feedBean);
                }
            });
            uninterestedIcon.setOnClickListener(this);
            userAvatar.setOnClickListener(this);
            dislikeIcon.setOnClickListener(this);
            reduceIcon.setOnClickListener(this);
            nickname.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);
            stepLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            wechatEmojiGuide.setOnClickListener(this);
            attentionButton.setOnClickListener(this);
            noFollowLayout.setOnClickListener(this);
        }

        /**
         * Holders are recycled, so the blurred backdrop, play icon and container background are
         * reset before any branch runs; setVideoCoverSize shows the backdrop again only for
         * portrait covers that need it.
         */
        public void bindFeed(FeedListBean feed, int position) {
            if (feed == null) return;
            feedBean = feed;
            this.position = position;
            vagueImage.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            layoutContainer.setBackground(null);
            // A records row shows only the records strip and skips all post binding,
            // bindClickListeners included; only recordsLayout gets the holder's click listener.
            if (feed.getType() == FeedListBean.TYPE_RECORDS) {
                topLayout.setVisibility(View.GONE);
                recordsLayout.setVisibility(View.VISIBLE);
                recordsLayout.setOnClickListener(this);
                tagView.setVisibility(View.GONE);
            } else {
                topLayout.setVisibility(View.VISIBLE);
                recordsLayout.setVisibility(View.GONE);
                if (feedBean != null) {
                    //脚标标签，优先级：热门>精选
                    if ("1".equals(feedBean.getIshot())) {
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setText("热门");
                        tagView.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_F25168));
                        tagView.setTextColor(context.getResources().getColor(R.color.white));
                    } else if ("1".equals(feedBean.getHighquality())) {
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setText("精选");
                        tagView.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_FED743));
                        tagView.setTextColor(context.getResources().getColor(R.color.color_242424));
                    } else {
                        tagView.setVisibility(View.GONE);
                    }
                    uninterestedIcon.setVisibility(View.VISIBLE);
                    dislikeLayout.setVisibility(View.GONE);
                    if ("10".equals(feedType)) {//新关注
                        // Only position 1 shows the follow header. With ownProfile the tip icon
                        // and line are hidden and the follower text is shown; otherwise the icon,
                        // line and go-follow text are shown.
                        if (position == 1) {
                            noFollowLayout.setVisibility(View.VISIBLE);
                            if (ownProfile) {
                                noFollowTipIcon.setVisibility(View.GONE);
                                followTipText.setText(StringUtils.getString(R.string.your_follower));
                                lineView.setVisibility(View.GONE);
                            } else {
                                noFollowTipIcon.setVisibility(View.VISIBLE);
                                followTipText.setText(StringUtils.getString(R.string.go_follow));
                                lineView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noFollowLayout.setVisibility(View.GONE);
                        }
                        // Outside the own profile the follow button takes the place of the
                        // uninterested icon. In this branch getUserInfo must be non-null, because
                        // isFollowing is read without a check.
                        if (!ownProfile) {
                            uninterestedIcon.setVisibility(View.GONE);
                            attentionButton.setVisibility(View.VISIBLE);
                            if (feedBean.getUserInfo().isFollowing()) {
                                attentionButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                                attentionButton.setTextColor(ContextCompat.getColor(context, R.color.color_9c9c9c));
                                attentionButton.setText(StringUtils.getString(R.string.followed));
                            } else {
                                attentionButton.setBackgroundResource(R.drawable.personal_button_background);
                                attentionButton.setTextColor(ContextCompat.getColor(context, R.color.color_242424));
                                attentionButton.setText(StringUtils.getString(R.string.follow));
                            }
                        } else {
                            uninterestedIcon.setVisibility(View.VISIBLE);
                            attentionButton.setVisibility(View.GONE);
                        }
                    } else {
                        uninterestedIcon.setVisibility(View.VISIBLE);
                        noFollowLayout.setVisibility(View.GONE);
                        attentionButton.setVisibility(View.GONE);
                    }
                    //会员V标
                    if (feedBean.getUserInfo() != null && "1".equals(feedBean.getUserInfo().getIsVip())) {
                        vipIcon.setVisibility(View.VISIBLE);
                    } else {
                        vipIcon.setVisibility(View.GONE);
                    }
                    // The text view shows when there is content or a topic name; with neither it
                    // is hidden.
                    if (!TextUtils.isEmpty(feedBean.getContent()) || (feedBean.getTopicInfo() != null && !TextUtils.isEmpty(feedBean.getTopicInfo().getName()))) {
                        this.contentText.setVisibility(View.VISIBLE);
                        if (feedBean.getTopicInfo() != null && !TextUtils.isEmpty(feedBean.getTopicInfo().getName())) {
                            // The topic becomes a clickable prefix. For topic "Cats" and content
                            // "hello" the text is "#Cats#hello", and the span covers indices 0 to
                            // 6, the length of "#Cats#".
                            String topicTitle = "#" + feedBean.getTopicInfo().getName() + "#";
                            String content = feedBean.getContent() == null ? "" : feedBean.getContent();
                            SpannableString spannable = new SpannableString(topicTitle + content);
                            spannable.setSpan(new TouchableSpan(Color.parseColor("#8628D1"), Color.parseColor("#8628D1"), 0, 0) {

                                @Override
                                public void onSpanClick(View widget) {
                                    // Playback is stopped and its row rebound before the topic
                                    // page opens, so no video keeps playing behind it.
                                    if (getVideoPlayLogic().getPlayingPosition() != -1) {
                                        AssistPlayer.getInstance().stop();
                                        notifyItemChanged(getVideoPlayLogic().getPlayingPosition());
                                        getVideoPlayLogic().switchPlayingPosition(-1);
                                    }
                                    UmEventUtils.onEvent(context, "topic_detail", "enter", "feed");
                                    AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(),
                                            "topic_detail", "enter", String.valueOf(System.currentTimeMillis()),
                                            "feed", "clk", feedBean.getAbtype());
                                    PageJumpIn.jumpToTopicDetail(context, feedBean.getTopicInfo());
                                }
                            }, 0, topicTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            contentText.setNeedForceEventToParent(true);
                            contentText.setMovementMethodDefault();
                            contentText.setText(spannable);
                        } else {
                            // Setting plain text replaces any topic span left from an earlier bind
                            // of this recycled holder.
                            this.contentText.setText(feedBean.getContent());
                        }
                    } else {
                        this.contentText.setVisibility(View.GONE);
                    }
                    praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                    commentCount.setText(NumberUtils.formatCount(feedBean.getCommentcount()));
                    shareCount.setText(NumberUtils.formatCount(feedBean.getSharecount()));
                    // isLiked 0 shows the normal icon and grey count; any other value shows the
                    // pressed icon and pink count. Both animation views are hidden so a recycled
                    // row does not show an unfinished animation.
                    praiseIcon.setImageResource(feedBean.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                    praiseCount.setTextColor(context.getResources().getColor(feedBean.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
                    praiseAnim.setVisibility(View.INVISIBLE);
                    praiseIcon.setVisibility(View.VISIBLE);
                    stepIcon.setVisibility(View.VISIBLE);
                    // A null step count is stored as "0" in the bean so that the Long.valueOf
                    // calls in the praise and step handlers can parse it.
                    if (feedBean.getUnlikecount() == null) {
                        feedBean.setUnlikecount("0");
                    }
                    stepIcon.setImageResource(feedBean.getIsUnlike() == 0 ? R.mipmap.b_trample_normal_icon : R.mipmap.b_trample_pressed_icon);
                    stepCount.setTextColor(context.getResources().getColor(feedBean.getIsUnlike() == 0 ?
                            R.color.color_333333 : R.color.color_F25168));
                    stepAnim.setVisibility(View.INVISIBLE);
                    // Avatar and nickname are set only when user info exists; otherwise this
                    // recycled holder keeps the previous post's avatar and name.
                    if (feed.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(context)) {
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                                .error(R.mipmap.default_header_icon)
                                .placeholder(R.mipmap.default_header_icon))
                                .load(feedBean.getUserInfo().getAvatar())
                                .into(userAvatar);
                        nickname.setText(feedBean.getUserInfo().getNickname());
                    }
                    if (feedBean.getImglist() != null && feedBean.getImglist().size() > 0) {
                        imageGrid.setVisibility(View.VISIBLE);
                        imageGrid.setNestedScrollingEnabled(false);
                        // Column count follows the image count: 1 image gives 1 column, 2 or 4
                        // give 2 columns, and any other count (3, 5, 6 and so on) gives 3.
                        int spanCount = 3;
                        if (feed.getImglist().size() == 1) {
                            spanCount = 1;
                        } else if (feedBean.getImglist().size() == 2 || feedBean.getImglist().size() == 4) {
                            spanCount = 2;
                        }
                        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
                        imageGrid.setLayoutManager(layoutManager);
                        FeedImageAdapter imageAdapter;
                        // The row equal to playingPosition gets true as the FeedImageAdapter flag;
                        // every other row gets false.
                        if (playingPosition == position) {
                            imageAdapter = new FeedImageAdapter(context, feedBean.getImglist(), feed, 1, true, feedType, this, FeedListAdapter.this);
                        } else {
                            imageAdapter = new FeedImageAdapter(context, feedBean.getImglist(), feed, 1, false, feedType, this, FeedListAdapter.this);
                        }
                        imageGrid.setAdapter(imageAdapter);
                        if ("3".equals(feedType) && position == 1 && feedBean.getImglist() != null && feedBean.getImglist().size()>0) {
                            firstImage = feedBean.getImglist().get(0);
                        }
                    } else {
                        imageGrid.setVisibility(View.GONE);
                    }
                    if (feed.getVideos() != null && feed.getVideos().size() > 0) {
                        card.setVisibility(View.VISIBLE);
                        // -2 is WRAP_CONTENT for both sides; full-width mode keeps zero margins
                        // and the inset mode adds 7dp on each side.
                        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(-2, -2);
                        if (!fullWidthVideo) {
                            pl.setMargins(ScreenUtils.dp2px(context, 7.0F), 0, ScreenUtils.dp2px(context, 7.0F), 0);
                        }
                        card.setLayoutParams(pl);
                        FeedListBean.VideoInfo videoInfo = feed.getVideos().get(0);
                        videoPlayCount.setText(StringUtils.getFormattedString(R.string.video_play_count, NumberUtils.formatCount(videoInfo.getPlaytimes())));
                        // Long.parseLong throws NumberFormatException when the time string is null
                        // or not numeric, so every video must carry a numeric time.
                        videoPlayTime.setText(TimeUtils.formatDuration(Long.parseLong(videoInfo.getTime())));
                        albumImage.getLayoutParams().width = cardWidth;
                        // Landscape video uses setCoverSize; portrait, square and unknown sizes
                        // use setVideoCoverSize. A 0 by 0 video takes the second path and gets the
                        // 10:16 fallback, so setCoverSize's 16:9 fallback is reached only when
                        // width is positive and height is not.
                        if (videoInfo.getWidth() > videoInfo.getHeight()) {
                            setCoverSize(this, videoInfo.getWidth(), videoInfo.getHeight());
                        } else {
                            setVideoCoverSize(this, videoInfo.getWidth(), videoInfo.getHeight(), fullWidthVideo, videoInfo);
                        }
                        if (!ActivityUtils.isActivityDestroyed(context)) {
                            // Without a first-frame picture, the video URL itself is given to
                            // Glide as the cover source.
                            if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
                                Glide.with(context).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(R.color.color_EDECED).placeholder(R.color.color_EDECED))
                                        .load(videoInfo.getVideourl())
                                        .into(albumImage);
                            } else {
                                Glide.with(context).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(R.color.color_EDECED).placeholder(R.color.color_EDECED))
                                        .load(videoInfo.getFirstpic())
                                        .into(albumImage);
                            }
                        }
                        // Clears whatever child views the container still holds from an earlier
                        // bind of this recycled holder.
                        layoutContainer.removeAllViews();
                        playCounterLayout.setVisibility(View.VISIBLE);
                        // The click handler captures this bind's videoInfo and position.
                        albumLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmEventUtils.onEvent(context, "video_play", "page", "feed_" + source);
                                AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(),
                                        "video_play", "page", String.valueOf(System.currentTimeMillis()),
                                        "feed_" + source, "exp", feedBean.getAbtype());
                                // The bean is saved in Preferences under "feed_bean" before
                                // playback starts.
                                Preferences.putObject("feed_bean", feedBean);
                                // Playback is switched to this row first, then started; with an
                                // unknown width or height the container is painted black behind
                                // the player.
                                playVideoAt(position);
                                if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                                    layoutContainer.setBackgroundColor(Color.BLACK);
                                }
                                videoPlayLogic.playVideoAt(position);
                                playCounterLayout.setVisibility(View.GONE);
                                playIcon.setVisibility(View.GONE);
                                feedCallBack.onVideoPlay(feed.getVideos().get(0).getId() + "");
                            }
                        });
                    } else {
                        card.setVisibility(View.GONE);
                    }
                    // A new vertical GodCommentAdapter is built for each bind and given this row's
                    // position, and this holder receives its clicks.
                    if (feed.getComments() != null && feed.getComments().size() > 0) {
                        godCommentLayout.setVisibility(View.VISIBLE);
                        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                        godCommentList.setLayoutManager(manager);
                        GodCommentAdapter adapter = new GodCommentAdapter(context, feed.getComments(), feed, "1", position);
                        godCommentList.setAdapter(adapter);
                        adapter.setGodCommentCallBack(this);
                    } else {
                        godCommentLayout.setVisibility(View.GONE);
                    }
                }
                bindClickListeners(feed, position);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // On a video post, playback is switched to this row before the comment callback
                // runs.
                case R.id.ll_comment:
                    if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                        if (AssistPlayer.getInstance().getState() != BaseInternalPlayer.STATE_IDLE)
                            AssistPlayer.getInstance().getState();
                        playVideoAt(position);
                    }
                    feedCallBack.onComment(feedBean);
                    break;
                case R.id.ll_praise:
                    // The old like state is read first, because isLiked is flipped further down
                    // and the count change and callback must follow the state before the tap.
                    int praiseState = feedBean.getIsLiked();
                    if (feedBean.getIsLiked() == 0) {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        AnimationDrawable drawable = (AnimationDrawable) praiseAnim.getDrawable();
                        drawable.start();
                        // Like and step exclude each other: liking a stepped post clears the step
                        // and lowers its count by one.
                        if (feedBean.getIsUnlike() == 1) {
                            stepIcon.setVisibility(View.VISIBLE);
                            stepAnim.setVisibility(View.INVISIBLE);
                            stepIcon.setImageResource(R.mipmap.b_trample_normal_icon);
                            stepCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                            feedBean.setIsUnlike(0);
                            feedBean.setUnlikecount(String.valueOf(Long.valueOf(feedBean.getUnlikecount()) - 1));
                        }
                    } else {
                        // Taking a like back also removes this row from unpraisedPositions.
                        if (unpraisedPositions.contains(position + "")) {
                            unpraisedPositions.remove(position + "");
                        }
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    feedBean.setIsLiked(praiseState == 0 ? 1 : 0);
                    // For example, likecount "12" with isLiked 0 becomes "13" with isLiked 1 and
                    // calls onPraise; a second tap gives "12" and onCancelPraise. Integer.parseInt
                    // needs a numeric count.
                    feedBean.setLikecount(String.valueOf(praiseState == 0 ? Integer.parseInt(feedBean.getLikecount()) + 1
                            : Integer.parseInt(feedBean.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                    if (praiseState == 0) {
                        feedCallBack.onPraise(feedBean);
                    } else {
                        feedCallBack.onCancelPraise(feedBean);
                    }
                    break;
                case R.id.ll_step:
                    // Stepping plays the step animation and, if the post was liked, takes the like
                    // back and lowers likecount first; the step count then rises by one and onStep
                    // gets true. Taking a step back lowers the count and sends false.
                    if (feedBean.getIsUnlike() == 0) {
                        stepIcon.setVisibility(View.INVISIBLE);
                        stepIcon.setImageResource(R.mipmap.b_trample_pressed_icon);
                        stepCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        stepAnim.setVisibility(View.VISIBLE);
                        stepAnim.setImageResource(R.drawable.trample_animation_list);
                        AnimationDrawable animDrawable = (AnimationDrawable) stepAnim.getDrawable();
                        animDrawable.start();

                        if (feedBean.getIsLiked() == 1) {
                            feedBean.setIsLiked(0);
                            feedBean.setLikecount(String.valueOf(Integer.parseInt(feedBean.getLikecount()) - 1));
                            praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                            praiseAnim.setVisibility(View.INVISIBLE);
                            praiseIcon.setVisibility(View.VISIBLE);
                            praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                            praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        }
                        feedBean.setIsUnlike(1);
                        feedBean.setUnlikecount(String.valueOf(Long.valueOf(feedBean.getUnlikecount()) + 1));
                        feedCallBack.onStep(feedBean, true);
                    } else {
                        stepIcon.setVisibility(View.VISIBLE);
                        stepAnim.setVisibility(View.INVISIBLE);
                        stepIcon.setImageResource(R.mipmap.b_trample_normal_icon);
                        stepCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        feedBean.setIsUnlike(0);
                        feedBean.setUnlikecount(String.valueOf(Long.valueOf(feedBean.getUnlikecount()) - 1));
                        feedCallBack.onStep(feedBean, false);
                    }
                    break;
                case R.id.ll_share:
                    feedCallBack.onShare(feedBean);
                    break;
                // The records strip logs its event and then asks the callback to refresh the feed.
                case R.id.ly_records:
                    UmEventUtils.onEvent(context, "mark_refresh", "page", source + "_list");
                    AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(),
                            "mark_refresh", "page", String.valueOf(System.currentTimeMillis()),
                            source + "_list", "exp", feedBean.getAbtype());
                    feedCallBack.onRefresh();
                    break;
                case R.id.tv_uninterested:
                    // Opens the dislike and reduce panel in place of the uninterested icon and
                    // records the position.
                    uninterestedIcon.setVisibility(View.GONE);
                    dislikeLayout.setVisibility(View.VISIBLE);
                    uninterestedPositions.add(position + "");
                    break;
                case R.id.iv_dislike:
                    UmEventUtils.onEvent(context, "dislike", "page", source + "_list");
                    AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(),
                            "dislike", "page", String.valueOf(System.currentTimeMillis()),
                            source + "_list", "exp", feedBean.getAbtype());
                    // removeFeedItem stops video and rebinds every row. feedBean still points at
                    // the removed post, so onDislike below gets its id. The panel is reset because
                    // this holder will be reused.
                    removeFeedItem(position);
                    dislikeLayout.setVisibility(View.GONE);
                    uninterestedIcon.setVisibility(View.VISIBLE);
                    // The toast is shown only when the adapter was built with HomeNewActivity and
                    // its homeFragment is set.
                    if (context != null && context instanceof HomeNewActivity) {
                        HomeNewActivity homeActivity = (HomeNewActivity) context;
                        if (homeActivity.homeFragment != null) {
                            homeActivity.homeFragment.showDislikeToast();
                        }
                    }
                    feedCallBack.onDislike(feedBean.getId());
                    break;
                case R.id.iv_reduce:
                    dislikeLayout.setVisibility(View.GONE);
                    uninterestedIcon.setVisibility(View.VISIBLE);
                    // Closes the panel and takes this position out of uninterestedPositions.
                    if (uninterestedPositions.contains(position + "")) {
                        uninterestedPositions.remove(position + "");
                    }
                    break;
                case R.id.iv_user_icon:
                case R.id.tv_user_nickname:
                    // Analytics are sent before the user info check, so they are logged even when
                    // no profile opens. Playback is then stopped, and anonymous posts show a toast
                    // and return instead of opening the profile.
                    UmEventUtils.onEvent(context, "other_profile", "enter", "feed_post");
                    AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(),
                            "other_profile", "enter", String.valueOf(System.currentTimeMillis()),
                            "feed_post", "clk", feedBean.getAbtype());
                    if (feedBean.getUserInfo() != null) {
                        if (getVideoPlayLogic().getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            notifyItemChanged(getVideoPlayLogic().getPlayingPosition());
                            getVideoPlayLogic().switchPlayingPosition(-1);
                        }
                        if (feedBean.getIsAnonymous() == 1) {
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            return;
                        }
                        PageJumpIn.jumpToPersonalCenter(context, feedBean.getUserInfo());
                    }
                    break;
                case R.id.iv_wechat_emoji_guidance:
                    // The guide is marked as used and hidden before sharing, so it stays hidden
                    // even if the share is stopped by the permission request.
                    Preferences.putBoolean("is_used_emoji_feed", true);
                    wechatEmojiGuide.setVisibility(View.GONE);
                    shareEmoji(feedBean, firstImage, context);
                    break;
                case R.id.tv_attention_btn:
                    // Logged-out users go to the login page. Otherwise the button,
                    // userInfo.isFollowing and the callback are switched together in memory,
                    // without waiting for a server reply.
                    if (Preferences.isLogin()) {
                        UserInfo userInfo = feedBean.getUserInfo();
                        if (userInfo != null) {
                            if (userInfo.isFollowing()) {
                                attentionButton.setBackgroundResource(R.drawable.personal_button_background);
                                attentionButton.setTextColor(ContextCompat.getColor(context, R.color.color_242424));
                                attentionButton.setText(StringUtils.getString(R.string.follow));
                                feedCallBack.onUnfollow(userInfo.getId());
                                userInfo.setFollowing(false);
                            } else {
                                attentionButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                                attentionButton.setTextColor(ContextCompat.getColor(context, R.color.color_9c9c9c));
                                attentionButton.setText(StringUtils.getString(R.string.followed));
                                feedCallBack.onFollow(userInfo.getId());
                                userInfo.setFollowing(true);
                            }
                        }
                    } else {
                        PageJumpIn.jumpToLogin(context);
                    }
                    break;
            }
        }

        /**
         * The position here comes from GodCommentAdapter, which received this row's position in
         * bindFeed, and it shadows the holder's own field.
         */
        @Override
        public void onGodCommentClick(int position) {
            playVideoAt(position);
            feedCallBack.onGodCommentClick();
        }

        @Override
        public void onCommentPraise(String feedId, String commentId, Boolean isLike) {
            feedCallBack.onCommentAction(feedId, commentId, isLike);
        }
    }

    /**
     * Holder for chain posts in layout_chains: avatar, nickname, title, content, floor count and
     * like, with no step, share or video.
     */
    public class ChainsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userAvatar;
        TextView nickname;
        TextView title;
        TextView content;
        ImageView praiseIcon;
        TextView praiseCount;
        TextView floorCount;
        ImageView uninterestedIcon;
        LinearLayout dislikeLayout;
        ImageView dislikeIcon;
        ImageView reduceIcon;
        RelativeLayout praiseLayout;
        ImageView praiseAnimView;
        FeedListBean feedBean;
        int position;

        public ChainsViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.iv_chains_user_icon);
            nickname = itemView.findViewById(R.id.tv_chains_user_nickname);
            title = itemView.findViewById(R.id.tv_chains_title);
            content = itemView.findViewById(R.id.tv_chains_content);
            praiseIcon = itemView.findViewById(R.id.iv_chains_praise);
            praiseCount = itemView.findViewById(R.id.tv_chains_praise_count);
            floorCount = itemView.findViewById(R.id.tv_chains_floor_count);
            uninterestedIcon = itemView.findViewById(R.id.tv_chains_uninterested);
            dislikeLayout = itemView.findViewById(R.id.ll_chains_dislike);
            dislikeIcon = itemView.findViewById(R.id.iv_chains_dislike);
            reduceIcon = itemView.findViewById(R.id.iv_chains_reduce);
            praiseLayout = itemView.findViewById(R.id.ll_chains_praise);
            praiseAnimView = itemView.findViewById(R.id.iv_AnimationView);
        }

        /**
         * Same handling as FeedViewHolder for chain rows, without analytics. Here the reduce
         * action closes the panel but leaves uninterestedPositions unchanged.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_chains_uninterested:
                    uninterestedIcon.setVisibility(View.GONE);
                    dislikeLayout.setVisibility(View.VISIBLE);
                    uninterestedPositions.add(position + "");
                    break;
                case R.id.iv_chains_dislike:
                    removeFeedItem(position);
                    dislikeLayout.setVisibility(View.GONE);
                    uninterestedIcon.setVisibility(View.VISIBLE);
                    if (context != null && context instanceof HomeNewActivity) {
                        HomeNewActivity homeActivity = (HomeNewActivity) context;
                        if (homeActivity.homeFragment != null) {
                            homeActivity.homeFragment.showDislikeToast();
                        }
                    }
                    feedCallBack.onDislike(feedBean.getId());
                    break;
                case R.id.iv_chains_reduce:
                    dislikeLayout.setVisibility(View.GONE);
                    uninterestedIcon.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_chains_user_icon:
                case R.id.tv_chains_user_nickname:
                    if (feedBean.getUserInfo() != null) {
                        if (getVideoPlayLogic().getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            notifyItemChanged(getVideoPlayLogic().getPlayingPosition());
                            getVideoPlayLogic().switchPlayingPosition(-1);
                        }
                        if (feedBean.getIsAnonymous() == 1) {
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            return;
                        }
                        PageJumpIn.jumpToPersonalCenter(context, feedBean.getUserInfo());
                    }
                    break;
                case R.id.ll_chains_praise:
                    // Same like toggle as FeedViewHolder, with no step to clear: for example,
                    // likecount "5" with isLiked 0 becomes "6" and calls onPraise.
                    int praiseState = feedBean.getIsLiked();

                    if (praiseState == 0) {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnimView.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnimView.setImageResource(R.drawable.praise_animation_list);
                        AnimationDrawable drawable = (AnimationDrawable) praiseAnimView.getDrawable();
                        drawable.start();
                    } else {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseIcon.setVisibility(View.VISIBLE);
                        praiseAnimView.setVisibility(View.INVISIBLE);
                    }
                    feedBean.setIsLiked(praiseState == 0 ? 1 : 0);
                    feedBean.setLikecount(String.valueOf(praiseState == 0 ? Integer.parseInt(feedBean.getLikecount()) + 1
                            : Integer.parseInt(feedBean.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                    if (praiseState == 0) {
                        feedCallBack.onPraise(feedBean);
                    } else {
                        feedCallBack.onCancelPraise(feedBean);
                    }
                    break;

            }
        }

        /**
         * A null bean leaves every view as it was; with a bean, the avatar is loaded only when
         * user info exists and the activity is alive. The dislike panel is closed on every bind.
         */
        public void bindChain(FeedListBean feedBean, int position) {
            if (feedBean != null) {
                this.feedBean = feedBean;
                this.position = position;
                if (feedBean.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon))
                            .load(feedBean.getUserInfo().getAvatar())
                            .into(userAvatar);
                    nickname.setText(feedBean.getUserInfo().getNickname());
                }
                title.setText(feedBean.getTitle());
                content.setText(feedBean.getContent());
                praiseIcon.setImageResource(this.feedBean.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon
                        : R.mipmap.b_praise_pressed_icon);
                praiseCount.setTextColor(context.getResources().getColor(this.feedBean.getIsLiked() == 0 ?
                        R.color.color_333333 : R.color.color_F25168));
                praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                // The floor count is put into the update_floor string resource.
                floorCount.setText(StringUtils.getFormattedString(R.string.update_floor, this.feedBean.getFloorcount()));
                dislikeLayout.setVisibility(View.GONE);
                uninterestedIcon.setVisibility(View.VISIBLE);
            }
            bindClickListeners(feedBean, position);
        }

        /**
         * Same pattern as FeedViewHolder.bindClickListeners, but only avatar, nickname, dislike
         * controls and like are wired.
         */
        private void bindClickListeners(FeedListBean feed, int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
                        playVideoAt(position);
                    }
                    feedCallBack.onItemClick(feedBean);
                }
            });
            userAvatar.setOnClickListener(this);
            nickname.setOnClickListener(this);
            uninterestedIcon.setOnClickListener(this);
            dislikeIcon.setOnClickListener(this);
            reduceIcon.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);
        }
    }

    /**
     * View type 1001, given only to position 0; onBindViewHolder does nothing for it, so
     * searchLayout is only looked up.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout searchLayout;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchLayout = itemView.findViewById(R.id.rl_search);
        }
    }

    /**
     * View type 1000 for category -1 items; it has no binding.
     */
    public class LoadViewHolder extends RecyclerView.ViewHolder {

        public LoadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Scales the cover to cardWidth while keeping the video's aspect ratio, using integer math.
     * For example, with cardWidth 1038 a 1920 by 1080 video gives height 1038 * 1080 / 1920 = 583
     * after truncation.
     */
    private void setCoverSize(FeedViewHolder holder, int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams pl = holder.coverLayout.getLayoutParams();
        if (videoWidth > 0 && videoHeight > 0) {
            pl.height = cardWidth * videoHeight / videoWidth;
            pl.width = cardWidth;
        } else {
            pl.width = cardWidth;
            pl.height = cardWidth * 9 / 16;//视频尺寸异常时按16:9显示
        }
        holder.coverLayout.setLayoutParams(pl);
    }

    /**
     * Caps portrait covers at 1.2 times cardWidth in height. With cardWidth 1000, a 1000 by 1100
     * video (ratio 1.1) gets height 1100. A 720 by 1280 video (ratio about 1.78) gets height 1200
     * and an image width of 1200 * 720 / 1280 = 675.
     */
    private void setVideoCoverSize(FeedViewHolder holder, int videoWidth, int videoHeight, boolean fullWidthVideo, FeedListBean.VideoInfo videoInfo) {
        ViewGroup.LayoutParams pl = holder.coverLayout.getLayoutParams();
        if (videoWidth > 0 && videoHeight > 0) {
            int width = cardWidth;
            int height = (int) (cardWidth * 1.2);
            if (((double) videoHeight) / videoWidth < 1.2) {
                pl.height = cardWidth * videoHeight / videoWidth;
                pl.width = cardWidth;
            } else {
                pl.height = height;
                // In full-width mode the cover keeps cardWidth, the image narrows to 675 in the
                // example, and the blurred backdrop fills the sides.
                if (fullWidthVideo) {
                    pl.width = width;
                    //模糊
                    holder.vagueImage.setVisibility(View.VISIBLE);
                    holder.albumImage.getLayoutParams().width = height * videoWidth / videoHeight;
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                            // The backdrop is decoded at 100 by 100, center cropped and blurred
                            // with BlurTransformation(20), from the first frame or else the video
                            // URL.
                            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().override(100, 100)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.default_icon)
                                    .placeholder(R.mipmap.default_icon))
                                    .load("" + videoInfo.getFirstpic())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.vagueImage);
                        } else {
                            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().override(100, 100)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.default_icon)
                                    .placeholder(R.mipmap.default_icon))
                                    .load("" + videoInfo.getVideourl())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.vagueImage);

                        }
                    }
                } else {
                    // In inset mode the cover itself narrows to the scaled width, 675 in the
                    // example, and no backdrop is shown.
                    pl.width = height * videoWidth / videoHeight;
                }
            }
        } else {
            pl.height = (int) (cardWidth * 1.2);
            //视频尺寸异常时按10:16的竖版比例显示
            pl.width = (int) (cardWidth * 1.2) * 10 / 16;
        }
        holder.coverLayout.setLayoutParams(pl);
    }

    /**
     * A running permission request stops the share, so the user must tap again after granting it.
     * The analytics event is sent before the image check, so it is logged even when nothing is
     * shared. The context must be an Activity for ShareAction.
     */
    private void shareEmoji(FeedListBean feed, FeedListBean.ImageInfo firstImage, Context context) {
        if (requestStoragePermission()) return;
        UmEventUtils.onEvent(this.context, "emotion_share", "page", "emoji_list");
        AppTrackUpload.uploadEvent(feed.getUuid(), Preferences.getUserId(), feed.getId(),
                "emotion_share", "page",
                String.valueOf(System.currentTimeMillis()), "emoji_list", "clk", feed.getAbtype());
        if (firstImage == null || context == null || TextUtils.isEmpty(firstImage.getUrl())) return;
        UMEmoji image = new UMEmoji(context, firstImage.getUrl());
        // Without a thumbnail URL, the share_default_icon resource is used as the preview.
        UMImage thumb = TextUtils.isEmpty(firstImage.getThumbnail()) ? new UMImage(context, R.mipmap.share_default_icon) : new UMImage(context, firstImage.getThumbnail());
        image.setThumb(thumb);
        new ShareAction((Activity) context)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .share();
    }

    /**
     * Returns true only when a runtime permission request was started, telling the caller to stop.
     * Below API 23, or when both storage permissions are already granted, it returns false. The
     * context must be a HomeNewActivity on API 23 and above.
     */
    private boolean requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permission = ((HomeNewActivity) context).findDeniedPermissions((HomeNewActivity) context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission.size() > 0) {
                PermissionGen.with(((HomeNewActivity) context))
                        .addRequestCode(103)
                        .permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .request();
                return true;
            }
        }
        return false;
    }

    /******************************************广告********************************************/

    //下载Listener
    private void bindDownloadListener(AdViewHolder viewHolder, TTFeedAd ad) {

        // The listener captures the holder it was made for, and each callback first checks that it
        // is still that holder's current listener, so progress from an ad this holder no longer
        // shows is dropped.
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {

            @Override
            public void onIdle() {
                if (!isCurrentListener()) {
                    return;
                }
                // Progress is reset to zero, and state 101 is set only while the bar is still in
                // its initial state 0.
                viewHolder.progressBar.setProgress(0);
                if (viewHolder.progressBar.getState() == 0) {
                    viewHolder.progressBar.setState(101);
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrentListener()) {
                    return;
                }

                // Uses long math, so large byte counts do not overflow before the division. For
                // example, 5,000,000 of 20,000,000 bytes gives 25. A total of 0 leaves percent at
                // 0 and avoids dividing by zero.
                int percent = 0;
                if (totalBytes > 0) {
                    percent = (int) (currBytes * 100 / totalBytes);
                }
                if (viewHolder.progressBar.getState() != 102) {
                    viewHolder.progressBar.setState(102);
                }
                viewHolder.progressBar.setProgress(percent);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrentListener()) {
                    return;
                }
                // Same percent formula as the active callback, then state 103 is set on every
                // pause.
                int percent = 0;
                if (totalBytes > 0) {
                    percent = (int) (currBytes * 100 / totalBytes);
                }
                viewHolder.progressBar.setProgress(percent);
                viewHolder.progressBar.setState(103);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrentListener()) {
                    return;
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isCurrentListener()) {
                    return;
                }
                // The progress bar is made visible and the other layout hidden again, because a
                // recycled holder may have shown a different interaction type.
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.otherLayout.setVisibility(View.GONE);
                viewHolder.progressBar.setState(104);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isCurrentListener()) {
                    return;
                }
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.otherLayout.setVisibility(View.GONE);
                viewHolder.progressBar.setState(105);
            }

            /**
             * 不同的ViewHolder绑定不同的listener
             * //ttAppDownloadListener会随着adapter的复用而被覆盖，所以需要在判断一下
             * 需要判断listener是否是与viewHolder绑定的那一个
             */
            private boolean isCurrentListener() {
                // Compares by identity with the listener stored for this holder; once a later bind
                // replaces that entry, this listener stops updating the views.
                return downloadListeners.get(viewHolder) == this;
            }
        };
        // The listener is set on the ad and then stored as this holder's current one, replacing
        // the entry for the ad the holder showed before.
        ad.setDownloadListener(downloadListener); // 注册下载监听器
        downloadListeners.put(viewHolder, downloadListener);
    }

    /**
     * Wires the dislike dialog, registers the whole row as the click view and downloadLayout as
     * the creative view with the SDK, fills title, description and icon, and then sets the action
     * area from the ad's interaction type. The listener callbacks are empty, so the adapter adds
     * no handling of its own.
     */
    private void bindAdViewHolder(AdViewHolder viewHolder, TTFeedAd ad, int i) {
        bindDislikeDialog(viewHolder.dislikeButton, ad, i);
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(viewHolder.itemView);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(viewHolder.downloadLayout);
        ad.registerViewForInteraction((ViewGroup) viewHolder.itemView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
        viewHolder.title.setText(ad.getTitle());
        viewHolder.description.setText(ad.getDescription());
        TTImage image = ad.getIcon();
        if (image != null && image.isValid()) {
            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                    .error(R.mipmap.default_header_icon)
                    .placeholder(R.mipmap.default_header_icon))
                    .load(image.getImageUrl())
                    .into(viewHolder.icon);
        }

        /*绑定下载或其它*/
        viewHolder.downloadLayout.setVisibility(View.VISIBLE);
        // Type 4 shows the progress bar and tracks downloads; type 5 shows the other layout with
        // "立即拨打"; types 2 and 3 show it with "查看详情". Any other type hides the action area and
        // shows a toast.
        switch (ad.getInteractionType()) {
            case 4:
                // The activity is handed to the SDK only when the context is an Activity; other
                // contexts skip this call.
                if (context instanceof Activity) {
                    ad.setActivityForDownloadApp((Activity) context);
                }
                bindDownloadListener(viewHolder, ad);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.otherLayout.setVisibility(View.GONE);
                if (viewHolder.progressBar.getState() == 0) {
                    viewHolder.progressBar.setState(101);
                }
                break;
            case 5:
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.otherLayout.setVisibility(View.VISIBLE);
                viewHolder.otherText.setText("立即拨打");
                break;
            case 3:
            case 2:
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.otherLayout.setVisibility(View.VISIBLE);
                viewHolder.otherText.setText("查看详情");
                break;

            default:
                viewHolder.downloadLayout.setVisibility(View.GONE);
                ToastUtils.showToast("交互类型异常");
        }
    }

    /**
     * Without filter words the method returns early and no dialog or click listener is set.
     * Choosing a reason removes the row at i, the position given at bind time.
     */
    private void bindDislikeDialog(View adDislike, final TTFeedAd ad, final int i) {
        List<FilterWord> filterWords = ad.getFilterWords();
        if (filterWords == null || filterWords.isEmpty()) {
            return;
        }
        final DislikeDialog dislikeDialog = new DislikeDialog(context, filterWords);
        dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
            @Override
            public void onItemClick(FilterWord filterWord) {
                //用户选择不喜欢原因后，移除广告展示
                removeFeedItem(i);
            }
        });
        ad.getDislikeDialog(dislikeDialog);
        adDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dislikeDialog.show();
            }
        });
    }

    /**
     * Base holder for the four TTFeedAd layouts; each subclass fills these shared fields from the
     * same view ids so that bindAdViewHolder and bindDownloadListener can work on any of them. It
     * is static, so it holds no reference to the adapter.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        ImageView icon;
        ImageView dislikeButton;
        RelativeLayout downloadLayout;
        CustomProgressBar progressBar;
        TextView otherText;
        RelativeLayout otherLayout;

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * View type 3; its single image is loaded in onBindViewHolder.
     */
    private static class LargeAdViewHolder extends AdViewHolder {

        public LargeAdViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_listitem_ad_title);
            description = itemView.findViewById(R.id.tv_listitem_ad_desc);
            image = itemView.findViewById(R.id.iv_listitem_image);
            icon = itemView.findViewById(R.id.iv_listitem_icon);
            dislikeButton = itemView.findViewById(R.id.iv_listitem_dislike);
            downloadLayout = itemView.findViewById(R.id.rl_download);
            progressBar = itemView.findViewById(R.id.id_progress);
            otherText = itemView.findViewById(R.id.tv_other);
            otherLayout = itemView.findViewById(R.id.rl_other);
        }

        ImageView image;
    }

    /**
     * View type 2; it has the same fields as the large holder but is inflated from the
     * small-picture layout.
     */
    private static class SmallAdViewHolder extends AdViewHolder {

        public SmallAdViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_listitem_ad_title);
            description = itemView.findViewById(R.id.tv_listitem_ad_desc);
            image = itemView.findViewById(R.id.iv_listitem_image);
            icon = itemView.findViewById(R.id.iv_listitem_icon);
            dislikeButton = itemView.findViewById(R.id.iv_listitem_dislike);
            downloadLayout = itemView.findViewById(R.id.rl_download);
            progressBar = itemView.findViewById(R.id.id_progress);
            otherText = itemView.findViewById(R.id.tv_other);
            otherLayout = itemView.findViewById(R.id.rl_other);
        }

        ImageView image;
    }

    /**
     * View type 1; the three images are filled only when the ad supplies at least three.
     */
    private static class GroupAdViewHolder extends AdViewHolder {

        public GroupAdViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_listitem_ad_title);
            description = itemView.findViewById(R.id.tv_listitem_ad_desc);
            image1 = itemView.findViewById(R.id.iv_listitem_image1);
            image2 = itemView.findViewById(R.id.iv_listitem_image2);
            image3 = itemView.findViewById(R.id.iv_listitem_image3);
            icon = itemView.findViewById(R.id.iv_listitem_icon);
            dislikeButton = itemView.findViewById(R.id.iv_listitem_dislike);
            downloadLayout = itemView.findViewById(R.id.rl_download);
            progressBar = itemView.findViewById(R.id.id_progress);
            otherText = itemView.findViewById(R.id.tv_other);
            otherLayout = itemView.findViewById(R.id.rl_other);
        }

        ImageView image1;
        ImageView image2;
        ImageView image3;
    }

    /**
     * View type 4; videoContainer receives the SDK's own ad view instead of an image.
     */
    private static class VideoAdViewHolder extends AdViewHolder {

        FrameLayout videoContainer;

        public VideoAdViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_listitem_ad_title);
            description = itemView.findViewById(R.id.tv_listitem_ad_desc);
            videoContainer = itemView.findViewById(R.id.iv_listitem_video);
            icon = itemView.findViewById(R.id.iv_listitem_icon);
            dislikeButton = itemView.findViewById(R.id.iv_listitem_dislike);
            downloadLayout = itemView.findViewById(R.id.rl_download);
            progressBar = itemView.findViewById(R.id.id_progress);
            otherText = itemView.findViewById(R.id.tv_other);
            otherLayout = itemView.findViewById(R.id.rl_other);
        }

    }

    /**
     * View type 5; adContainer holds a NativeExpressADView that is moved in and rendered during
     * binding.
     */
    class GDTViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup adContainer;

        public GDTViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.express_ad_container);
        }
    }
}
