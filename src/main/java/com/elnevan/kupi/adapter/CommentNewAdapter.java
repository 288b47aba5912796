/*
 * Binds CommentVo items as a tree of comments, one row per comment, using the item_comment_new
 * layout. convert casts each item and calls bindComment. bindComment first draws the connector
 * lines through bindTreeLines, based on the comment's level string and its getLastList entries. It
 * then fills in the name, like state, content, highlight, avatar and time, and installs the like
 * toggle. Only level "0" rows show the image and video sub-list. The optional like listener is
 * told after the row and the vo have been updated.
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
import com.elnevan.kupi.bean.CommentVo;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.ToastUtils;

/**
 * 评论：树状评论列表适配器
 */
public class CommentNewAdapter extends BaseQuickAdapter {
    /**
     * Told about like toggles after the row and vo change; null means no callback.
     */
    private OnClickPraise praiseListener;
    /**
     * Compared with each vo's commentId to choose bold content. A null value bolds nothing.
     */
    private String highlightCommentId;   //高亮评论

    public CommentNewAdapter(String highlightCommentId) {
        // A null highlight id is allowed and disables bolding.
        super(R.layout.item_comment_new);
        this.highlightCommentId = highlightCommentId;
    }


    /**
     * 绑定评论内容、点赞状态与图片列表
     */
    protected void bindComment(final BaseViewHolder holder, final CommentVo vo) {
        // This runs first because it sets the name's max width for the level, before the name text
        // is applied.
        bindTreeLines(holder, vo);

        holder.addOnClickListener(R.id.ly_praise);
        holder.addOnClickListener(R.id.img_head);
        holder.addOnClickListener(R.id.tv_name);

        // Reset because a recycled holder may have hidden the content for an earlier empty
        // comment.
        holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
        holder.setText(R.id.tv_name, vo.getUserNickname());

        if (vo.isLiked()) {
            holder.setImageResource(R.id.img_praise, R.mipmap.praise_pressed_comment_icon);
            holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_FF3333));
        } else {
            holder.setImageResource(R.id.img_praise, R.mipmap.praise_normal_comment_icon);
            holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_242424));
        }

        //被删除评论
        if ("1".equals(vo.getStatus())) {
            StringUtils.setDeletedTextColor(((TextView) holder.getView(R.id.tv_content)), R.color.color_999999);
        } else {
            StringUtils.setNormalTextColor(((TextView) holder.getView(R.id.tv_content)), R.color.color_1c1c1c);
        }

        //如果该评论已被删除
        if ("1".equals(vo.getStatus())) {
            holder.setText(R.id.tv_content, "该评论已删除");
        } else if ("2".equals(vo.getStatus())) {
            holder.setText(R.id.tv_content, "该评论已屏蔽");
        } else {
            holder.setText(R.id.tv_content, vo.getContent());
            if (TextUtils.isEmpty(vo.getContent())) {
                holder.getView(R.id.tv_content).setVisibility(View.GONE);
            }
        }

        TextView tvComment = (TextView) holder.getView(R.id.tv_content);
        // The paint flag must be cleared in the else branch, or a recycled holder would keep bold
        // text from the highlighted row.
        if (highlightCommentId != null && highlightCommentId.equals(vo.getCommentId())) {
            tvComment.getPaint().setFakeBoldText(true);
        } else {
            tvComment.getPaint().setFakeBoldText(false);
        }
        // The formatted count is shown, while the raw likeCount string stays in the vo for the
        // click handler's arithmetic.
        holder.setText(R.id.tv_num, NumberUtils.formatCount(vo.getLikeCount()));
        if (!ActivityUtils.isActivityDestroyed(mContext))
            Glide.with(mContext).setDefaultRequestOptions(
                    new RequestOptions()
                            .centerCrop().dontAnimate().circleCrop()
                            .error(R.mipmap.default_header_icon)     //出现异常时显示占位图
                            .placeholder(R.mipmap.default_header_icon)   //加载过程时显示占位图
            )
                    .load(vo.getUserAvatar()).into((ImageView) holder.getView(R.id.img_head));
        // A non-empty dt is parsed as a long timestamp and must be numeric. An empty dt shows a
        // single space.
        holder.setText(R.id.tv_time, !TextUtils.isEmpty(vo.getDt()) ? TimeUtils.formatPublishTime(Long.valueOf(vo.getDt())) : " ");

        // A new listener is installed on each bind, so it always acts on this holder's current vo.
        holder.getView(R.id.ly_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a toast is shown and the like state is left untouched.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    return;
                }

                //点赞控件隐藏后，动画播放完毕前点击无效
                if (holder.getView(R.id.img_praise).getVisibility() == View.INVISIBLE) {
                    return;
                }
                // Unlike path: no animation, so the next tap is accepted at once.
                if (vo.isLiked()) {
                    holder.setImageResource(R.id.img_praise, R.mipmap.praise_normal_comment_icon);
                    holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_242424));
                    vo.setLiked(false);
                    // Only a numeric likeCount is adjusted; for example "7" becomes "6". Any other
                    // value stays as shown.
                    if (StringUtils.isNumber(vo.getLikeCount())) {
                        int y = Integer.valueOf(vo.getLikeCount());
                        vo.setLikeCount((--y) + "");
                        holder.setText(R.id.tv_num, NumberUtils.formatCount((y) + ""));
                    }
                    // The listener sees the vo already marked unliked with its reduced count.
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
                    holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_FF3333));
                    if (praiseListener != null) {
                        praiseListener.onPraise(vo);
                    }
                    // Hiding img_praise during the frame animation makes the visibility check
                    // above ignore taps until it returns.
                    final ImageView view = (ImageView) holder.getView(R.id.iv_b_praise_icon_anim);
                    holder.setImageResource(R.id.img_praise, R.mipmap.praise_pressed_comment_icon);
                    holder.getView(R.id.img_praise).setVisibility(View.INVISIBLE);
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(R.drawable.praise_animation_list);
                    AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
                    animationDrawable.start();
                    // After 480 ms img_praise, already set to the pressed icon, is visible again,
                    // which is what re-enables clicks.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.INVISIBLE);
                            holder.getView(R.id.img_praise).setVisibility(View.VISIBLE);
                        }
                    }, 480);
                }
            }
        });

        //图片列表初始化
        if (((vo.getImages() != null && vo.getImages().size() > 0) || (vo.getVideos() != null && vo.getVideos().size() > 0)) && "0".equals(vo.getLevel())) {
            // Media shows only on level "0" rows. A level "2" reply with images shows no sub-list.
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
     * 设置点赞回调
     */
    public void setOnClickPraise(OnClickPraise praiseListener) {
        this.praiseListener = praiseListener;
    }

    /**
     * Told after a row's like state and count have already changed locally.
     */
    public interface OnClickPraise {
        void onPraise(CommentVo vo);

        void onCancelPraise(CommentVo vo);
    }

    /**
     * 设置树状图，通过层次判断布局展开情况
     */
    void bindTreeLines(BaseViewHolder holder, CommentVo vo) {
        // Every connector view is reset first. Each level branch below turns on only the views it
        // needs, and recycled holders would otherwise keep lines from a different depth.
        holder.getView(R.id.left_line0).setVisibility(View.GONE);
        holder.getView(R.id.left_line1).setVisibility(View.GONE);
        holder.getView(R.id.left_line2).setVisibility(View.GONE);
        holder.getView(R.id.left_line3).setVisibility(View.GONE);
        holder.getView(R.id.left_line4).setVisibility(View.GONE);

        holder.getView(R.id.head_line).setVisibility(View.VISIBLE);
        holder.getView(R.id.top_line).setVisibility(View.GONE);
        holder.getView(R.id.vertical_line).setVisibility(View.GONE);
        holder.getView(R.id.child_line).setVisibility(View.GONE);
        holder.getView(R.id.ly_line).setVisibility(View.VISIBLE);

        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        //判断子评论处理
        if (null != vo.getComments() && vo.getComments().size() > 0) {
            holder.getView(R.id.child_line).setVisibility(View.VISIBLE);
        }
        // The root gets the widest name, 196dp. head_line is made INVISIBLE so it keeps its space
        // but draws nothing, and the ly_line group is removed.
        if ("0".equals(vo.getLevel())) {
            tvName.setMaxWidth(ScreenUtils.dp2px(mContext, 196f));
            holder.getView(R.id.head_line).setVisibility(View.INVISIBLE);
            holder.getView(R.id.ly_line).setVisibility(View.GONE);
        } else if ("1".equals(vo.getLevel())) {
            tvName.setMaxWidth(ScreenUtils.dp2px(mContext, 170f));
            if (!"1".equals(vo.getLastList().get(1))) {
                holder.getView(R.id.vertical_line).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.vertical_line).setVisibility(View.VISIBLE);
            }
        } else if ("2".equals(vo.getLevel())) {
            tvName.setMaxWidth(ScreenUtils.dp2px(mContext, 144f));
            if ("1".equals(vo.getLastList().get(1))) {
                holder.getView(R.id.left_line0).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line0).setVisibility(View.INVISIBLE);
            }
            if (!"1".equals(vo.getLastList().get(2))) {
                holder.getView(R.id.vertical_line).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.vertical_line).setVisibility(View.VISIBLE);
            }
        } else if ("3".equals(vo.getLevel())) {
            tvName.setMaxWidth(ScreenUtils.dp2px(mContext, 118f));
            if ("1".equals(vo.getLastList().get(1))) {
                holder.getView(R.id.left_line0).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line0).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if ("1".equals(vo.getLastList().get(2))) {
                holder.getView(R.id.left_line1).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line1).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if (!"1".equals(vo.getLastList().get(3))) {
                holder.getView(R.id.vertical_line).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.vertical_line).setVisibility(View.VISIBLE);
            }
        } else if ("4".equals(vo.getLevel())) {
            tvName.setMaxWidth(ScreenUtils.dp2px(mContext, 92f));
            if ("1".equals(vo.getLastList().get(1))) {
                holder.getView(R.id.left_line0).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line0).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if ("1".equals(vo.getLastList().get(2))) {
                holder.getView(R.id.left_line1).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line1).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if ("1".equals(vo.getLastList().get(3))) {
                holder.getView(R.id.left_line2).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line2).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if (!"1".equals(vo.getLastList().get(4))) {
                holder.getView(R.id.vertical_line).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.vertical_line).setVisibility(View.VISIBLE);
            }
        } else if ("5".equals(vo.getLevel())) {
            tvName.setMaxWidth(ScreenUtils.dp2px(mContext, 66f));
            if ("1".equals(vo.getLastList().get(1))) {
                holder.getView(R.id.left_line0).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line0).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if ("1".equals(vo.getLastList().get(2))) {
                holder.getView(R.id.left_line1).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line1).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if ("1".equals(vo.getLastList().get(3))) {
                holder.getView(R.id.left_line2).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line2).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if ("1".equals(vo.getLastList().get(4))) {
                holder.getView(R.id.left_line3).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line3).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if (!"1".equals(vo.getLastList().get(5))) {
                holder.getView(R.id.vertical_line).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.vertical_line).setVisibility(View.VISIBLE);
            }
        } else if ("6".equals(vo.getLevel())) {
            tvName.setMaxWidth(ScreenUtils.dp2px(mContext, 40f));
            if ("1".equals(vo.getLastList().get(1))) {
                holder.getView(R.id.left_line0).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line0).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if ("1".equals(vo.getLastList().get(2))) {
                holder.getView(R.id.left_line1).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line1).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if ("1".equals(vo.getLastList().get(3))) {
                holder.getView(R.id.left_line2).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line2).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if ("1".equals(vo.getLastList().get(4))) {
                holder.getView(R.id.left_line3).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line3).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if ("1".equals(vo.getLastList().get(5))) {
                holder.getView(R.id.left_line4).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.left_line4).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            }
            if (!"1".equals(vo.getLastList().get(6))) {
                holder.getView(R.id.vertical_line).setVisibility(View.INVISIBLE);
                holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.vertical_line).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every item must be a CommentVo; any other type fails this cast.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        CommentVo vo = (CommentVo) item;
        bindComment(helper, vo);
    }
}
