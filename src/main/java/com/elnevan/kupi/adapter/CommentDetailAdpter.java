/*
 * Binds a list whose items are either CommentVo or CommentBean objects, all sharing the
 * item_comment_detail layout. convert picks bindComment or bindReply by type. Because holders are
 * recycled, each binder sets the visibility of every view it uses. It then fills in the name,
 * avatar, content, like count and media sub-list. Each binder also installs a like-area click
 * handler that updates the row and the item first, and only then tells the matching optional
 * listener. Section titles on CommentVo rows depend on the hotSort and dividerPosition values
 * stored by setDividerState.
 */
package com.elnevan.kupi.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentBean;
import com.elnevan.kupi.bean.CommentVo;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.ToastUtils;

/**
 * 评论详情
 */
public class CommentDetailAdpter extends BaseQuickAdapter {
    /**
     * Told about like toggles on CommentVo rows after the row and the vo have changed; null means
     * no callback.
     */
    private OnClickPraise praiseListener;
    /**
     * Like toggles of CommentBean rows (the comment-detail screens); optional like praiseListener.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Index in the data where fresh comments start under hotSort; it is compared with the layout
     * position minus one.
     */
    private int dividerPosition;
    private boolean hotSort; //false为最新评论排序，true为热门评论排序

    public CommentDetailAdpter() {
        // Both item types use this one layout, so views that one binder uses must be hidden or
        // reset by the other.
        super(R.layout.item_comment_detail);
    }

    /**
     * 评论标题栏以及底部分隔线相关的处理
     * 标题栏情况：
     * 1、热门评论选项时，热门、最新
     * 2、最新评论选项时，最新
     */
    protected void bindComment(final BaseViewHolder holder, final CommentVo vo) {
        // Recycled holders may still show the title, line or a hidden content view from an earlier
        // row, so those are reset before the checks.
        holder.getView(R.id.line).setVisibility(View.GONE);
        //标题栏默认隐藏
        holder.getView(R.id.tv_comment_title).setVisibility(View.GONE);
        holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
        //第一条评论栏
        if (holder.getLayoutPosition() == 1) {
            holder.getView(R.id.tv_comment_title).setVisibility(View.VISIBLE);
            //如果存在热门评论选项
            String commentState = "热门评论";
            //否则为最新评论选项
            if (!hotSort) commentState = "新鲜评论";
            holder.setText(R.id.tv_comment_title, commentState);
        } else if (hotSort) {     //热门评论时，最新评论的评论栏
            //分隔行在第一行，所以要去掉一行
            if (holder.getLayoutPosition() - 1 == dividerPosition) {
                //分隔栏部分，底部加分隔线
                holder.getView(R.id.line).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_comment_title).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_comment_title, "新鲜评论");
            }
        }
        // Taps on these views are reported through the adapter's item-child click listener.
        holder.addOnClickListener(R.id.ly_praise);
        holder.addOnClickListener(R.id.tv_name);
        holder.addOnClickListener(R.id.img_head);
        holder.addOnClickListener(R.id.tv_reply_ount);
        if (vo.isExcellent()) {
            holder.getView(R.id.iv_god_icon).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_god_icon).setVisibility(View.GONE);
        }
        TextView nickName = holder.getView(R.id.tv_name);
        //控制名字长度
        nickName.setMaxWidth(ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 220f));
        holder.setText(R.id.tv_name, vo.getUserNickname());
        //被删除评论
        if ("1".equals(vo.getStatus())) {
            StringUtils.setDeletedTextColor(((TextView) holder.getView(R.id.tv_content)), R.color.color_999999);
        } else {
            StringUtils.setNormalTextColor(((TextView) holder.getView(R.id.tv_content)), R.color.color_1c1c1c);
        }
        //回复内容
        if (vo.isReply()) {
            holder.setText(R.id.tv_content, "回复@" + vo.getReplyUserNickname() + ":" + vo.getContent());
        } else {
            holder.setText(R.id.tv_content, vo.getContent());
            // Empty content is hidden only for normal comments, because statuses "1" and "2" get
            // replacement text just below and must stay visible.
            if (TextUtils.isEmpty(vo.getContent()) && !"1".equals(vo.getStatus()) && !"2".equals(vo.getStatus())) {
                holder.getView(R.id.tv_content).setVisibility(View.GONE);
            }
        }
        //如果该评论已被删除
        if ("1".equals(vo.getStatus())) {
            holder.setText(R.id.tv_content, "该评论已删除");
        } else if ("2".equals(vo.getStatus())) {
            holder.setText(R.id.tv_content, "该评论已屏蔽");
        }

        //时间
        holder.setText(R.id.tv_comment_time, !TextUtils.isEmpty(vo.getDt()) ? TimeUtils.formatPublishTime(Long.valueOf(vo.getDt())) : " ·");
        //图片加载
        if (!ActivityUtils.isActivityDestroyed(mContext))
            Glide.with(mContext).setDefaultRequestOptions(
                    new RequestOptions()
                            .centerCrop().dontAnimate().circleCrop()
                            .error(R.mipmap.default_header_icon)     //出现异常时显示占位图
                            .placeholder(R.mipmap.default_header_icon)   //加载过程时显示占位图
            )
                    .load(vo.getUserAvatar()).into((ImageView) holder.getView(R.id.img_head));
        //评论样式判断
        holder.getView(R.id.tv_reply_ount).setVisibility(View.VISIBLE);
        // A replyCount of "0" at depth "0" hides the dot and label. A replyCount of "0" at any
        // other depth shows "view conversation". A count of "3" shows "3 replies in total", except
        // at depth "6", which shows "view conversation".
        holder.getView(R.id.tv_dot).setVisibility(View.VISIBLE);
        if ("0".equals(vo.getReplyCount())) {
            if ("0".equals(vo.getDepth())) { //一级评论
                holder.getView(R.id.tv_dot).setVisibility(View.GONE);
                holder.getView(R.id.tv_reply_ount).setVisibility(View.GONE);
            } else {
                holder.setText(R.id.tv_reply_ount, "查看对话");
            }
        } else {
            holder.setText(R.id.tv_reply_ount, "共" + vo.getReplyCount() + "条回复");
            if ("6".equals(vo.getDepth())) { //最后一个楼层，查看对话标识
                holder.setText(R.id.tv_reply_ount, "查看对话");
            }
        }
        //点赞
        holder.setText(R.id.tv_num, NumberUtils.formatCount(vo.getLikeCount()));
        // The like icon and count colour follow isLiked at bind time. The click handler below
        // keeps them in step afterwards.
        if (vo.isLiked()) {
            holder.setImageResource(R.id.img_praise, R.mipmap.praise_pressed_comment_icon);
            holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_F25168));
        } else {
            holder.setImageResource(R.id.img_praise, R.mipmap.praise_normal_comment_icon);
            holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_242424));
        }
        // A new listener replaces the old one on each bind, so it always acts on this holder's
        // current vo.
        holder.getView(R.id.ly_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a toast is shown and neither the row nor the vo changes.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    return;
                }

                //点赞控件隐藏后，动画播放完毕前点击无效
                if (holder.getView(R.id.img_praise).getVisibility() == View.INVISIBLE) {
                    return;
                }
                // Unlike path: the icon, colour and flag change immediately, with no animation.
                if (vo.isLiked()) {
                    holder.setImageResource(R.id.img_praise, R.mipmap.praise_normal_comment_icon);
                    holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_242424));
                    vo.setLiked(false);
                    // The count changes only when likeCount is numeric; for example "12" becomes
                    // "11". A non-numeric value is left as it is.
                    if (StringUtils.isNumber(vo.getLikeCount())) {
                        int y = Integer.valueOf(vo.getLikeCount());
                        vo.setLikeCount((--y) + "");
                        holder.setText(R.id.tv_num, NumberUtils.formatCount((y) + ""));
                    }
                    if (praiseListener != null) {
                        praiseListener.onCancelPraise(vo);
                    }
                } else {
                    // Like path: the vo is updated and the listener told before the animation
                    // starts.
                    vo.setLiked(true);
                    if (StringUtils.isNumber(vo.getLikeCount())) {
                        int y = Integer.valueOf(vo.getLikeCount());
                        vo.setLikeCount((++y) + "");
                        holder.setText(R.id.tv_num, NumberUtils.formatCount((y) + ""));
                    }
                    holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_F25168));
                    if (praiseListener != null) {
                        praiseListener.onPraise(vo);
                    }
                    // Hiding img_praise while the frame animation plays makes the visibility check
                    // above ignore taps until it is shown again.
                    final ImageView view = (ImageView) holder.getView(R.id.iv_b_praise_icon_anim);
                    holder.setImageResource(R.id.img_praise, R.mipmap.praise_pressed_comment_icon);
                    holder.getView(R.id.img_praise).setVisibility(View.INVISIBLE);
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(R.drawable.praise_animation_list);
                    AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
                    animationDrawable.start();
                    // After 800 ms the animation is hidden and img_praise, already set to the
                    // pressed icon, is shown again, which re-enables clicks.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.INVISIBLE);
                            holder.getView(R.id.img_praise).setVisibility(View.VISIBLE);
                        }
                    }, 800);
                }
            }
        });

        //图片列表初始化
        if ((vo.getImages() != null && vo.getImages().size() > 0) || (vo.getVideos() != null && vo.getVideos().size() > 0)) {
            // A fresh CommentImageAdapter is built on every bind from the vo's images and videos,
            // both passed even if one is null.
            final RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rvImg);
            recyclerView.setVisibility(View.VISIBLE);
            CommentImageAdapter commentImageAdapter = new CommentImageAdapter(recyclerView, vo.getImages(), vo.getVideos(), false);
            recyclerView.setAdapter(commentImageAdapter);
        } else {
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rvImg);
            // Clearing the adapter keeps a recycled holder from showing another row's media.
            recyclerView.setAdapter(null);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 评论详情页（ui.comment）的一行：主评论（第 0 行）或它的回复。
     * 回复别人的回复时内容前加 "回复@昵称:"，直接回复主评论的不加。
     */
    protected void bindReply(final BaseViewHolder holder, final CommentBean comment) {
        // This layout is shared with CommentVo rows, so the title, line, god icon, dot, reply
        // label and time are all blanked here.
        holder.addOnClickListener(R.id.tv_name);
        holder.addOnClickListener(R.id.img_head);
        holder.addOnClickListener(R.id.tv_content);
        holder.addOnClickListener(R.id.content_cover);
        holder.getView(R.id.line).setVisibility(View.GONE);
        holder.getView(R.id.tv_comment_title).setVisibility(View.GONE);
        holder.getView(R.id.iv_god_icon).setVisibility(View.GONE);
        holder.getView(R.id.tv_dot).setVisibility(View.GONE);
        holder.getView(R.id.tv_reply_ount).setVisibility(View.GONE);
        holder.setText(R.id.tv_comment_time, "");
        holder.setText(R.id.tv_name, comment.getUserNickname());
        if (!ActivityUtils.isActivityDestroyed(mContext))
            Glide.with(mContext).setDefaultRequestOptions(
                    new RequestOptions()
                            .centerCrop().dontAnimate().circleCrop()
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon)
            )
                    .load(comment.getUserAvatar()).into((ImageView) holder.getView(R.id.img_head));
        // A null content becomes "" so it never prints as text after the reply prefix.
        String content = comment.getContent() == null ? "" : comment.getContent();
        holder.setText(R.id.tv_content, comment.isReplyDirectly() ? content
                : "回复@" + comment.getReplyUserNickname() + ":" + content);
        // Only a direct reply with empty content can leave the text empty, because the prefix form
        // always has text. Such a row hides tv_content.
        holder.getView(R.id.tv_content).setVisibility(TextUtils.isEmpty(holder.<TextView>getView(R.id.tv_content).getText())
                ? View.GONE : View.VISIBLE);

        holder.setText(R.id.tv_num, NumberUtils.formatCount(String.valueOf(comment.getLikecount())));
        holder.setImageResource(R.id.img_praise, comment.isLiked() ? R.mipmap.praise_pressed_comment_icon : R.mipmap.praise_normal_comment_icon);
        holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, comment.isLiked() ? R.color.color_F25168 : R.color.color_242424));
        // As for CommentVo rows: the row and the bean change first, then the listener is told.
        holder.getView(R.id.ly_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    return;
                }
                // The flag flips first and the count moves by the new state. For example, unliked
                // with 4 becomes liked with 5. There is no animation or visibility guard, so every
                // tap toggles.
                comment.setLiked(!comment.isLiked());
                comment.setLikecount(comment.getLikecount() + (comment.isLiked() ? 1 : -1));
                holder.setText(R.id.tv_num, NumberUtils.formatCount(String.valueOf(comment.getLikecount())));
                holder.setImageResource(R.id.img_praise, comment.isLiked() ? R.mipmap.praise_pressed_comment_icon : R.mipmap.praise_normal_comment_icon);
                holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, comment.isLiked() ? R.color.color_F25168 : R.color.color_242424));
                if (itemClickListener != null) {
                    if (comment.isLiked()) {
                        itemClickListener.onPraise(comment);
                    } else {
                        itemClickListener.onCancelPraise(comment);
                    }
                }
            }
        });

        // Same media rule as for CommentVo rows: the sub-list is shown only when there are images
        // or videos, and cleared otherwise.
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rvImg);
        if ((comment.getImages() != null && comment.getImages().size() > 0) || (comment.getVideos() != null && comment.getVideos().size() > 0)) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new CommentImageAdapter(recyclerView, comment.getImages(), comment.getVideos(), false));
        } else {
            recyclerView.setAdapter(null);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Pass null to stop like callbacks for CommentBean rows.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Like toggles of CommentBean rows, told after the row changed.
     */
    public interface OnItemClickListener {
        void onPraise(CommentBean commentBean);

        void onCancelPraise(CommentBean commentBean);
    }

    /**
     * Pass null to stop like callbacks for CommentVo rows.
     */
    public void setOnClickPraise(OnClickPraise praiseListener) {
        this.praiseListener = praiseListener;
    }

    /**
     * Only rows bound after this call see the new values; the method does not refresh the list
     * itself.
     */
    public void setDividerState(boolean hotSort, int dividerPosition) {
        this.dividerPosition = dividerPosition;
        this.hotSort = hotSort;
    }

    /**
     * Told after a CommentVo row's like state and count have already changed locally.
     */
    public interface OnClickPraise {
        void onPraise(CommentVo vo);

        void onCancelPraise(CommentVo vo);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // CommentBean rows come from the comment-detail screens; every other item must be a CommentVo.
        if (item instanceof CommentBean) {
            bindReply(helper, (CommentBean) item);
            return;
        }
        // An item that is neither a CommentBean nor a CommentVo fails this cast.
        CommentVo vo = (CommentVo) item;
        bindComment(helper, vo);
    }
}
