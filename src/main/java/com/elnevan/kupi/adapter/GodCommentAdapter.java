/*
 * A plain RecyclerView adapter for the hot comments shown under one post in a list. It keeps the
 * comment list, the post and the post's row position given at construction. Each bind writes
 * nickname and content into one text and attaches a nested CommentImageAdapter when there is
 * media. It also wires two listeners. A row tap reports the post's position to GodCommentCallBack
 * and then opens the post's detail. A like tap flips the comment's state and count in place,
 * redraws the praise views and reports the change with the post and comment ids.
 */
package com.elnevan.kupi.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.StringUtils;

import java.util.List;

/**
 * 神评：列表中一条帖子下的热门评论（昵称：内容、图片或视频、点赞）。点评论打开帖子详情的评论区，点赞在行内切换。
 * pageType is the list showing the post ("1" home, "2" likes and collections, "" published); the
 * rows are the same in each.
 */
public class GodCommentAdapter extends RecyclerView.Adapter<GodCommentAdapter.GodCommentHolder> {

    private final Context context;
    private final List<FeedListBean.CommentInfo> comments;
    /**
     * The post these comments belong to; its id goes with each like report, and a row tap opens
     * it.
     */
    private final FeedListBean feed;
    /**
     * The post's row position, handed unchanged to onGodCommentClick; it is not the index of a
     * comment.
     */
    private final int position;
    /**
     * May stay null; taps then still open the detail, and likes still change the row.
     */
    private GodCommentCallBack callBack;

    /**
     * position is the post's row in the list that shows it.
     */
    public GodCommentAdapter(Context context, List<FeedListBean.CommentInfo> comments, FeedListBean feed, String pageType, int position) {
        this.context = context;
        this.comments = comments;
        this.feed = feed;
        this.position = position;
    }

    public void setGodCommentCallBack(GodCommentCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter then shows no rows.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public GodCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GodCommentHolder(LayoutInflater.from(context).inflate(R.layout.item_god_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final GodCommentHolder holder, int index) {
        final FeedListBean.CommentInfo comment = comments.get(index);
        // A missing user gives an empty nickname, so the text reads "：hello". A null content gives
        // "Tom：".
        String nickname = comment.getUserInfo() == null ? "" : comment.getUserInfo().getNickname();
        holder.contentText.setText(nickname + "：" + (comment.getContent() == null ? "" : comment.getContent()));
        // Media shows if either list is non-empty. Otherwise the adapter is cleared, so a recycled
        // holder drops the previous comment's media.
        if ((comment.getImages() != null && comment.getImages().size() > 0)
                || (comment.getVideos() != null && comment.getVideos().size() > 0)) {
            holder.mediaList.setVisibility(View.VISIBLE);
            holder.mediaList.setAdapter(new CommentImageAdapter(holder.mediaList, comment.getImages(), comment.getVideos(), false));
        } else {
            holder.mediaList.setAdapter(null);
            holder.mediaList.setVisibility(View.GONE);
        }
        bindPraise(holder, comment);
        // Listeners are set again on every bind, so a recycled holder acts on the comment now
        // bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // The callback runs before the jump, so the list's page can act on the post's
                    // row before the detail page opens.
                    callBack.onGodCommentClick(position);
                }
                PageJumpIn.jumpToFeedDetail(context, feed, "TYPE_FEED_COMMENT");
            }
        });
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row changes first; the list's page sends the request.
                boolean like = comment.getIsLiked() == 0;
                comment.setIsLiked(like ? 1 : 0);
                // likecount is a string. It changes only when StringUtils.isNumber accepts it,
                // e.g. "12" becomes "13" on like; other text stays as it is while the icon still
                // flips.
                if (StringUtils.isNumber(comment.getLikecount())) {
                    comment.setLikecount(String.valueOf(Integer.parseInt(comment.getLikecount()) + (like ? 1 : -1)));
                }
                bindPraise(holder, comment);
                if (callBack != null) {
                    // isLike carries the new state, true right after liking.
                    callBack.onCommentPraise(feed.getId(), comment.getId(), like);
                }
            }
        });
    }

    private void bindPraise(GodCommentHolder holder, FeedListBean.CommentInfo comment) {
        // Only exactly 1 draws as liked.
        boolean liked = comment.getIsLiked() == 1;
        holder.praiseCount.setText(NumberUtils.formatCount(comment.getLikecount()));
        holder.praiseIcon.setImageResource(liked ? R.mipmap.praise_pressed_comment_icon : R.mipmap.praise_normal_comment_icon);
        holder.praiseCount.setTextColor(ContextCompat.getColor(context, liked ? R.color.color_F25168 : R.color.color_242424));
    }

    /**
     * Views are looked up once per holder and reused across binds.
     */
    static class GodCommentHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        RecyclerView mediaList;
        View praiseLayout;
        ImageView praiseIcon;
        TextView praiseCount;

        GodCommentHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
            mediaList = itemView.findViewById(R.id.rvImg);
            praiseLayout = itemView.findViewById(R.id.ly_praise);
            praiseIcon = itemView.findViewById(R.id.img_praise);
            praiseCount = itemView.findViewById(R.id.tv_num);
        }
    }

    /**
     * Implemented by the rows of the lists that show god comments.
     */
    public interface GodCommentCallBack {
        /**
         * A god comment of the post at position was tapped (the post's detail opens next).
         */
        void onGodCommentClick(int position);

        /**
         * A god comment was liked (true) or unliked (false).
         */
        void onCommentPraise(String feedId, String commentId, Boolean isLike);
    }
}
