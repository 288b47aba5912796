/*
 * Binds each FeedListBean of a topic or search list into one layout that holds two sections. The
 * chain section is shown for category 4 and the feed section otherwise. The feed binder resets
 * state that recycling can leave behind, builds nested adapters for images and god comments, and
 * fills the video cover and the praise, step, comment and share bar. It registers the tap targets
 * for the page's child-click listener. gifPlayingPosition, set from outside, decides which row's
 * image adapter plays GIFs. CallBack carries god-comment taps and likes from the nested adapter
 * out to the page.
 */
package com.elnevan.kupi.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;

import java.util.List;

/**
 * Feed rows of a topic page (type 0) and of the search page's post tab (type 1): text, images or
 * GIFs, a video cover the list player plays into, the like/step/comment/share bar, and chains
 * (category 4) with their own row. Taps on the row's parts go to the child-click listener.
 */
public class TopicDetailAdapter extends BaseQuickAdapter<FeedListBean, BaseViewHolder> {

    /**
     * Layout position of the row whose GIFs play, -1 for none. The play logic sets it to the
     * first half-visible GIF row.
     */
    public int gifPlayingPosition = -1;
    /**
     * 0 is the topic page and 1 the search post tab; only 1 changes the text, by putting the topic
     * name in front.
     */
    private int type;
    /**
     * May stay null; god-comment taps and likes then stop here, though a tap still opens the
     * detail.
     */
    private CallBack callBack;

    public TopicDetailAdapter(List<FeedListBean> data, int type) {
        super(R.layout.item_topic_detail);
        this.type = type;
        // With null, setNewData is skipped and the list starts as the base adapter left it.
        if (data != null) {
            setNewData(data);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedListBean item) {
        // Both sections live in one layout. Exactly one is visible, and only its binder runs, so
        // the hidden section keeps its old values.
        boolean chains = item.getCategory() == 4;
        helper.setGone(R.id.ll_feed, !chains);
        helper.setGone(R.id.ll_chains, chains);
        if (chains) {
            bindChains(helper, item);
        } else {
            bindFeed(helper, item);
        }
    }

    private void bindFeed(BaseViewHolder helper, FeedListBean feed) {
        bindUser(helper, feed, R.id.iv_user_icon, R.id.tv_user_nickname);
        // A recycled row closes its dislike choices again.
        helper.setGone(R.id.tv_uninterested, true);
        helper.setGone(R.id.ll_dislike, false);
        // The search tab mixes topics, so there the post names its topic in front of the text.
        String content = feed.getContent() == null ? "" : feed.getContent();
        if (type == 1 && feed.getTopicInfo() != null && !TextUtils.isEmpty(feed.getTopicInfo().getName())) {
            // Example: topic "Cats" and text "hi" give "#Cats#hi"; with an empty text the row
            // shows just "#Cats#".
            content = "#" + feed.getTopicInfo().getName() + "#" + content;
        }
        helper.setText(R.id.tv_content, content);
        // On the topic page the text view hides when content is null or empty.
        helper.setGone(R.id.tv_content, !TextUtils.isEmpty(content));

        RecyclerView imageGrid = helper.getView(R.id.gv_image);
        if (feed.getImglist() != null && feed.getImglist().size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.setNestedScrollingEnabled(false);
            // Columns by image count: 1 -> 1, 2 or 4 -> 2, else 3.
            int size = feed.getImglist().size();
            // E.g. 5 images give 3 columns in two rows; 4 images give a 2x2 grid.
            imageGrid.setLayoutManager(new GridLayoutManager(mContext, size == 1 ? 1 : size == 2 || size == 4 ? 2 : 3));
            // Only the row the play logic picked plays its GIFs.
            imageGrid.setAdapter(new FeedImageAdapter(mContext, feed.getImglist(), feed, 1,
                    helper.getLayoutPosition() == gifPlayingPosition));
        } else {
            imageGrid.setVisibility(View.GONE);
        }

        FrameLayout playerContainer = helper.getView(R.id.layoutContainer);
        // The list player may have left its views in a recycled row.
        playerContainer.removeAllViews();
        playerContainer.setBackground(null);
        if (feed.getVideos() != null && feed.getVideos().size() > 0) {
            // Only the first video is shown; any further entries are ignored.
            FeedListBean.VideoInfo video = feed.getVideos().get(0);
            helper.setGone(R.id.flImgVideoBox, true);
            helper.setGone(R.id.rl_play_counter, true);
            helper.setGone(R.id.imgPlay, true);
            helper.setText(R.id.tv_video_play_count, StringUtils.getFormattedString(R.string.video_play_count,
                    NumberUtils.formatCount(video.getPlaytimes())));
            // A numeric time goes through TimeUtils.formatDuration; any other text is shown
            // unchanged.
            helper.setText(R.id.tv_video_play_time, StringUtils.isNumber(video.getTime())
                    ? TimeUtils.formatDuration(Long.parseLong(video.getTime())) : video.getTime());
            // The cover is firstpic, or the video URL when firstpic is empty. A plain color shows
            // while loading and on error.
            if (!ActivityUtils.isActivityDestroyed(mContext)) {
                Glide.with(mContext)
                        .setDefaultRequestOptions(new RequestOptions().centerCrop()
                                .error(R.color.color_EDECED).placeholder(R.color.color_EDECED))
                        .load(TextUtils.isEmpty(video.getFirstpic()) ? video.getVideourl() : video.getFirstpic())
                        .into((ImageView) helper.getView(R.id.albumImage));
            }
            // Registered in the video branch, where the cover is visible.
            helper.addOnClickListener(R.id.album_layout);
        } else {
            helper.setGone(R.id.flImgVideoBox, false);
        }

        // God comments: a tap keeps this row's video playing into the post's page, a like goes to
        // the page that shows the list.
        if (feed.getComments() != null && feed.getComments().size() > 0) {
            helper.setGone(R.id.rl_god_comment, true);
            RecyclerView godCommentList = helper.getView(R.id.recycler_god_comment_list);
            godCommentList.setLayoutManager(new LinearLayoutManager(mContext));
            // Built on every bind with the row's current layout position, which the nested adapter
            // hands back on a tap; pageType is passed as an empty string.
            GodCommentAdapter godCommentAdapter = new GodCommentAdapter(mContext, feed.getComments(), feed,
                    "", helper.getLayoutPosition());
            godCommentAdapter.setGodCommentCallBack(new GodCommentAdapter.GodCommentCallBack() {
                @Override
                public void onGodCommentClick(int position) {
                    if (callBack != null) {
                        // Forwards the layout position this row had when it was bound.
                        callBack.playItemAt(position);
                    }
                }

                @Override
                public void onCommentPraise(String feedId, String commentId, Boolean isLike) {
                    if (callBack != null) {
                        callBack.onCommentPraise(feedId, commentId, isLike);
                    }
                }
            });
            godCommentList.setAdapter(godCommentAdapter);
        } else {
            helper.setGone(R.id.rl_god_comment, false);
        }

        // Only 1 counts as liked here, and below only 1 counts as stepped; any other value draws
        // the normal icon.
        boolean liked = feed.getIsLiked() == 1;
        helper.setImageResource(R.id.iv_b_praise_icon, liked ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
        helper.setTextColor(R.id.tv_b_praise_count, mContext.getResources().getColor(liked ? R.color.color_F25168 : R.color.color_333333));
        helper.setText(R.id.tv_b_praise_count, NumberUtils.formatCount(feed.getLikecount()));
        // The static icon is made visible and the animation view hidden, so an animation state
        // left in a recycled row does not show.
        helper.getView(R.id.iv_b_praise_icon).setVisibility(View.VISIBLE);
        helper.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.INVISIBLE);
        boolean stepped = feed.getIsUnlike() == 1;
        helper.setImageResource(R.id.iv_b_step_icon, stepped ? R.mipmap.b_trample_pressed_icon : R.mipmap.b_trample_normal_icon);
        helper.setTextColor(R.id.tv_b_step_count, mContext.getResources().getColor(stepped ? R.color.color_F25168 : R.color.color_333333));
        // An empty step count shows as 0, while the like, comment and share counts go to
        // formatCount as they are.
        helper.setText(R.id.tv_b_step_count, NumberUtils.formatCount(TextUtils.isEmpty(feed.getUnlikecount()) ? "0" : feed.getUnlikecount()));
        helper.getView(R.id.iv_b_step_icon).setVisibility(View.VISIBLE);
        helper.getView(R.id.iv_step_anim).setVisibility(View.INVISIBLE);
        helper.setText(R.id.tv_comment_count, NumberUtils.formatCount(feed.getCommentcount()));
        helper.setText(R.id.tv_share_count, NumberUtils.formatCount(feed.getSharecount()));

        // These ids reach the page through the base adapter's child-click listener; the page tells
        // them apart by view id.
        helper.addOnClickListener(R.id.iv_user_icon);
        helper.addOnClickListener(R.id.tv_user_nickname);
        helper.addOnClickListener(R.id.tv_uninterested);
        helper.addOnClickListener(R.id.iv_dislike);
        helper.addOnClickListener(R.id.iv_reduce);
        helper.addOnClickListener(R.id.ll_praise);
        helper.addOnClickListener(R.id.ll_step);
        helper.addOnClickListener(R.id.ll_comment);
        helper.addOnClickListener(R.id.ll_share);
    }

    /**
     * Chain rows have no media, god comments, or comment and share buttons; of the bar, only the
     * like part is bound.
     */
    private void bindChains(BaseViewHolder helper, FeedListBean feed) {
        bindUser(helper, feed, R.id.iv_chains_user_icon, R.id.tv_chains_user_nickname);
        helper.setGone(R.id.tv_chains_uninterested, true);
        helper.setGone(R.id.ll_chains_dislike, false);
        helper.setText(R.id.tv_chains_title, feed.getTitle());
        helper.setText(R.id.tv_chains_content, feed.getContent());
        // floorcount is formatted into the update_floor string.
        helper.setText(R.id.tv_chains_floor_count, StringUtils.getFormattedString(R.string.update_floor, feed.getFloorcount()));
        boolean liked = feed.getIsLiked() == 1;
        helper.setImageResource(R.id.iv_chains_praise, liked ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
        helper.setTextColor(R.id.tv_chains_praise_count, mContext.getResources().getColor(liked ? R.color.color_F25168 : R.color.color_333333));
        helper.setText(R.id.tv_chains_praise_count, NumberUtils.formatCount(feed.getLikecount()));
        helper.getView(R.id.iv_chains_praise).setVisibility(View.VISIBLE);
        helper.getView(R.id.iv_AnimationView).setVisibility(View.INVISIBLE);

        helper.addOnClickListener(R.id.iv_chains_user_icon);
        helper.addOnClickListener(R.id.tv_chains_user_nickname);
        helper.addOnClickListener(R.id.tv_chains_uninterested);
        helper.addOnClickListener(R.id.iv_chains_dislike);
        helper.addOnClickListener(R.id.iv_chains_reduce);
        helper.addOnClickListener(R.id.ll_chains_praise);
    }

    private void bindUser(BaseViewHolder helper, FeedListBean feed, int iconId, int nicknameId) {
        // With no user, the nickname is blanked and any pending avatar load is cleared, so an
        // earlier request from a recycled row cannot overwrite the default icon set next.
        if (feed.getUserInfo() == null) {
            helper.setText(nicknameId, "");
            if (!ActivityUtils.isActivityDestroyed(mContext)) {
                Glide.with(mContext).clear(helper.<View>getView(iconId));
            }
            helper.setImageResource(iconId, R.mipmap.default_header_icon);
            return;
        }
        helper.setText(nicknameId, feed.getUserInfo().getNickname());
        if (!ActivityUtils.isActivityDestroyed(mContext)) {
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                            .error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                    .load(feed.getUserInfo().getAvatar())
                    .into((ImageView) helper.getView(iconId));
        }
    }

    /**
     * What the row hands to its page: play the video of a row (layout position) and keep it
     * playing on the next page; praise (true) or un-praise a comment shown under a post.
     */
    public interface CallBack {
        void playItemAt(int position);

        void onCommentPraise(String feedId, String commentId, Boolean commentIsPraised);
    }
}
