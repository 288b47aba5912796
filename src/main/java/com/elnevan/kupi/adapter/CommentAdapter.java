/*
 * Binds each CommentBean to a comment row and registers the row's tap targets with the base
 * adapter, which hands them to the page's child-click listener. Likes take a separate route. A
 * listener set directly on the praise area flips the bean's liked flag and count in place and
 * redraws only the praise views through bindPraise. It then tells the OnItemClickListener, if one
 * is set. Images and videos go to a nested CommentImageAdapter that is rebuilt on each bind.
 */
package com.elnevan.kupi.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentBean;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NumberUtils;

/**
 * 详情页评论列表：一条评论一行（头像、昵称、内容、图片或视频、点赞、回复）。
 * 头像、昵称、内容、回复、回复数的点击与长按交给页面（child click），点赞在行内切换后通知 OnItemClickListener。
 */
public class CommentAdapter extends BaseQuickAdapter<CommentBean, BaseViewHolder> {

    /**
     * May stay null; like taps then still change the row, but the page is not told.
     */
    private OnItemClickListener praiseListener;

    public CommentAdapter() {
        super(R.layout.item_comment);
    }

    /**
     * Overloads the base adapter's item-listener setter with this class's own interface, so it
     * receives only like and unlike events.
     */
    public void setOnItemClickListener(OnItemClickListener praiseListener) {
        this.praiseListener = praiseListener;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final CommentBean comment) {
        holder.addOnClickListener(R.id.img_head);
        holder.addOnClickListener(R.id.tv_name);
        holder.addOnClickListener(R.id.tv_content);
        holder.addOnClickListener(R.id.content_cover);
        holder.addOnClickListener(R.id.tv_reply);
        holder.addOnClickListener(R.id.tv_total);

        holder.setText(R.id.tv_name, comment.getUserNickname());
        holder.setText(R.id.tv_content, comment.getContent());
        // An empty or null text hides the view, so a comment with only media shows no blank line.
        holder.setGone(R.id.tv_content, !TextUtils.isEmpty(comment.getContent()));
        if (!ActivityUtils.isActivityDestroyed(mContext)) {
            Glide.with(mContext).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                    .error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                    .load(comment.getUserAvatar()).into((ImageView) holder.getView(R.id.img_head));
        }
        // 有回复时显示回复数，点击进入评论详情
        holder.setGone(R.id.tv_total, comment.getCommentcount() > 0);
        // The text is set even when hidden; a count of 3 reads 共3条回复.
        holder.setText(R.id.tv_total, "共" + comment.getCommentcount() + "条回复");
        bindPraise(holder, comment);

        // A recycled row may still hold another comment's media, so the else branch clears the
        // adapter before hiding the list.
        RecyclerView mediaList = holder.getView(R.id.rvImg);
        if ((comment.getImages() != null && comment.getImages().size() > 0)
                || (comment.getVideos() != null && comment.getVideos().size() > 0)) {
            mediaList.setVisibility(View.VISIBLE);
            // Either list may be null here; the nested adapter receives both as they are.
            mediaList.setAdapter(new CommentImageAdapter(mediaList, comment.getImages(), comment.getVideos(), false));
        } else {
            mediaList.setAdapter(null);
            mediaList.setVisibility(View.GONE);
        }

        // setOnClickListener replaces the listener from the previous bind, so a recycled row
        // toggles the comment it now shows.
        holder.getView(R.id.ly_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row changes first; the page is told afterwards.
                comment.setLiked(!comment.isLiked());
                // The count follows the new state: liking at 5 gives 6, and unliking at 6 gives 5.
                comment.setLikecount(comment.getLikecount() + (comment.isLiked() ? 1 : -1));
                bindPraise(holder, comment);
                // The state after the toggle picks the call: liked goes to onLike, unliked to
                // onDislike.
                if (praiseListener != null) {
                    if (comment.isLiked()) {
                        praiseListener.onLike(comment);
                    } else {
                        praiseListener.onDislike(comment);
                    }
                }
            }
        });
    }

    /**
     * Used both on bind and after a toggle, so both paths draw the same count text, icon and color
     * for the bean's current state.
     */
    private void bindPraise(BaseViewHolder holder, CommentBean comment) {
        holder.setText(R.id.tv_num, NumberUtils.formatCount(String.valueOf(comment.getLikecount())));
        holder.setImageResource(R.id.img_praise, comment.isLiked() ? R.mipmap.praise_pressed_comment_icon : R.mipmap.praise_normal_comment_icon);
        holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, comment.isLiked() ? R.color.color_F25168 : R.color.color_242424));
    }

    /**
     * Like and unlike of a comment, called after the row has changed.
     */
    public interface OnItemClickListener {
        void onLike(CommentBean bean);

        void onDislike(CommentBean bean);
    }
}
