/*
 * Renders one user's comments as RecyclerView rows, each showing the comment, its time, like and
 * reply counts with their increments, an excellent-comment badge, the commented feed's text and
 * cover, the shared userInfo avatar and nickname, and a nested media list. Row actions leave
 * through the CommentCallBack given to setCallBack: like and cancel-like change the bean first and
 * then call back, and confirm-delete stores selectedPosition before calling onDeleteComment.
 * removeSelected later drops the row at selectedPosition. onCreateViewHolder and onBindViewHolder
 * only delegate to createCommentViewHolder and bindViewHolder. The listeners call callBack without
 * a null check, so it must be set before rows are tapped.
 */
package com.elnevan.kupi.ui.home.fragment.personal.comment;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.CommentImageAdapter;
import com.elnevan.kupi.bean.CommentMsgBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.home.fragment.personal.PersonCacheUtil;
import com.elnevan.kupi.utils.GlideCircleTransform;
import com.elnevan.kupi.utils.GlideRoundTransform;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<CommentMsgBean.DataBean> comments;
    private UserInfo userInfo;
    /**
     * When true the excellent badge stays hidden whatever the comment's isexcellent value is.
     */
    private boolean hideExcellent;
    CommentCallBack callBack;
    /**
     * Each delete-icon tap appends the bound position as a string; this class only appends, so
     * repeated taps add duplicates.
     */
    public List<String> deleteIndexes = new ArrayList<>();

    //选中的position
    private int selectedPosition = -1;

    /**
     * The caller's list is kept by reference, so removeSelected changes that same list.
     */
    public CommentAdapter(Context context, List<CommentMsgBean.DataBean> comments, UserInfo userInfo, boolean hideExcellent) {
        this.context = context;
        this.comments = comments;
        this.userInfo = userInfo;
        this.hideExcellent = hideExcellent;
    }


    @NonNull
    public CommentViewHolder createCommentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the parent's layout params apply while RecyclerView
        // does the attaching itself.
        CommentViewHolder viewHolder = new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_comment_item, parent, false));
        return viewHolder;
    }
    /**
     * Removes the comment at the index saved by the last confirm-delete. With 5 comments and
     * selectedPosition 2, the list drops to 4, row 2 is reported removed and rows 2 to 3 are
     * rebound. selectedPosition is not reset afterwards, so a second call removes whatever now
     * sits at that index.
     */
    public void removeSelected() {
        if (selectedPosition!=-1) {
            comments.remove(selectedPosition);
            notifyItemRemoved(selectedPosition);
            //刷新被删除数据，以及其后面的数据
            if (selectedPosition!=comments.size()) {
                notifyItemRangeChanged(selectedPosition, comments.size()-selectedPosition);
            }
        }
    }
    public void bindViewHolder(@NonNull CommentViewHolder holder, final int position) {
        // A null bean leaves the recycled holder showing whatever it was last bound to.
        final CommentMsgBean.DataBean bean = comments.get(position);
        if (bean != null) {
            holder.contentText.setText(bean.getContent());
            if (TextUtils.isEmpty(bean.getContent())) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
            }

            //评论时间
            holder.timeText.setText(bean.getCreatetime().substring(0,10));

            //点赞
            holder.praiseCountText.setText(NumberUtils.formatCount(bean.getLikecount()));
            // isLiked 0 means not liked; any other value shows the pressed icon and the pink count
            // colour.
            holder.praiseIcon.setImageResource(bean.getIsLiked()==0?R.mipmap.b_praise_normal_icon:R.mipmap.b_praise_pressed_icon);
            holder.praiseCountText.setTextColor(context.getResources().getColor(bean.getIsLiked()==0?R.color.color_333333:R.color.color_F25168));
            holder.commentCountText.setText(NumberUtils.formatCount(bean.getCommentcount()));

            //点赞更新
            if (!TextUtils.isEmpty(bean.getLikeCountInc())&&!bean.getLikeCountInc().equals("0")&&Integer.parseInt(bean.getLikeCountInc())>0) {
                holder.praiseAddText.setVisibility(View.VISIBLE);
                holder.praiseAddText.setText("+"+NumberUtils.formatCount(bean.getLikeCountInc()));
            } else {
                holder.praiseAddText.setVisibility(View.GONE);
            }

            //评论更新
            if (!TextUtils.isEmpty(bean.getCommentCountInc())&&!bean.getCommentCountInc().equals("0")&&Integer.parseInt(bean.getCommentCountInc())>0) {
                holder.commentAddText.setVisibility(View.VISIBLE);
                holder.commentAddText.setText("+"+NumberUtils.formatCount(bean.getCommentCountInc()));
            } else {
                holder.commentAddText.setVisibility(View.GONE);
            }

            // The new-excellent flag only chooses which badge image is shown.
            if (!hideExcellent && bean.getIsexcellent() == 1) {
                holder.godIcon.setVisibility(View.VISIBLE);
                holder.godIcon.setImageResource(bean.isNewExc() ? R.mipmap.new_god_comment_icon : R.mipmap.god_comment_icon);
            } else {
                holder.godIcon.setVisibility(View.GONE);
            }

            // When the feed is null, its text, the avatar, nickname and picture are left as they
            // are and the time keeps the 10-character date.
            final FeedListBean feed = bean.getFeed();
            if (feed != null) {
                holder.feedContentText.setText(feed.getContent());

                // 用户信息
                if (userInfo!=null) {
                    Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().transform(new GlideCircleTransform()).
                            error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon)).load(userInfo.getAvatar()).into(holder.portraitView);
                    //用户昵称
                    holder.nicknameText.setText(userInfo.getNickname());
                }
                // Replaces the date set above with the relative publish time followed by the
                // suffix.
                holder.timeText.setText(TimeUtils.formatPublishTime(bean.getCreatetimestamp())+"评论");
                // 动态图片和视频封面
                Glide.with(context).clear(holder.pictureView);
                holder.pictureView.setImageDrawable(null);
                if (feed.getImglist()!=null && feed.getImglist().size()>0){
                    // Only the first image is used as the cover.
                    Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().transforms(new CenterCrop(),new GlideRoundTransform(0)).
                            error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon)).asBitmap().load(feed.getImglist().get(0).getUrl()).into(holder.pictureView);
                }

                // Runs after the image branch and targets the same view, so when a feed has both,
                // the newer video request replaces the image request.
                if (feed.getVideos() != null && feed.getVideos().size() > 0) {
                    FeedListBean.VideoInfo info=feed.getVideos().get(0);
                    if (TextUtils.isEmpty(info.getFirstpic())) {
                        // Without a stored cover, Glide extracts a frame from the video itself;
                        // the value is in microseconds, so 1500*1000 picks the frame at 1.5
                        // seconds.
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions().frame(1500*1000).centerCrop().error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon).
                                transforms(new CenterCrop(),new GlideRoundTransform(0))).load(info.getVideourl()).into(holder.pictureView);
                    } else {
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon).
                                transforms(new CenterCrop(),new GlideRoundTransform(0))).load(info.getFirstpic()).into(holder.pictureView);
                    }

                }
            }

            // Reset on every bind because holders are recycled, so a confirm bar opened on one
            // comment does not appear on another. Another user's comments offer no delete.
            holder.deleteIcon.setVisibility(PersonCacheUtil.isOtherUser((Activity) context) ? View.GONE : View.VISIBLE);
            holder.deleteLayout.setVisibility(View.INVISIBLE);
            // 删除按钮
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the icon for the confirm bar until cancel or confirm is tapped.
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                    deleteIndexes.add(""+position);
                }
            });
            // 取消删除
            holder.cancelDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    holder.deleteLayout.setVisibility(View.INVISIBLE);
                }
            });
            // 确认删除
            holder.confirmDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.deleteLayout.setVisibility(View.GONE);
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    // Saved before the callback so removeSelected knows which row to drop; it is
                    // the position captured at bind time, which the range refresh in
                    // removeSelected keeps current.
                    selectedPosition=position;
                    // A comment without a feed still sets selectedPosition but triggers no delete
                    // callback.
                    if (comments.get(position).getFeed()!=null) {
                        callBack.onDeleteComment(comments.get(position).getFeed().getId(),comments.get(position).getId());
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comments.get(position).getFeed()!=null) {
                        callBack.onFeedClick(comments.get(position).getFeed());
                    }
                }
            });

            //点赞按钮
            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean!=null) {
                        // Taps are ignored while the like animation view is visible.
                        if (holder.praiseAnim.getVisibility()==View.VISIBLE)return;
                        // 未点赞则点赞，否则取消点赞
                        if (bean.getIsLiked()==0) {
                            bean.setIsLiked(1);
                            bean.setLikecount(String.valueOf(Integer.parseInt(bean.getLikecount())+1));
                            holder.praiseCountText.setText(NumberUtils.formatCount(bean.getLikecount()));
                            holder.praiseCountText.setTextColor(context.getResources().getColor(R.color.color_F25168));
                            callBack.onLike(bean);
                            holder.praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        } else {
                            bean.setIsLiked(0);
                            bean.setLikecount(String.valueOf(Integer.parseInt(bean.getLikecount())-1));
                            holder.praiseCountText.setText(NumberUtils.formatCount(bean.getLikecount()));
                            holder.praiseCountText.setTextColor(context.getResources().getColor(R.color.color_333333));
                            holder.praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                            callBack.onCancelLike(bean);
                        }
                    }
                }
            });

            //评论按钮
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the comment detail directly, without going through callBack.
                    PageJumpIn.toCommentDetail(context,bean.getObjid(),bean.getId());
                }
            });

            //图片视频列表
            if ((bean.getImages()!=null&&bean.getImages().size() > 0)||bean.getVideos()!=null&&bean.getVideos().size()>0) {
                holder.imageList.setVisibility(View.VISIBLE);
                CommentImageAdapter adapter=new CommentImageAdapter(holder.imageList,bean.getImages(),bean.getVideos(),false);
                holder.imageList.setAdapter(adapter);
            } else {
                // The nested adapter is cleared so a recycled holder does not keep the previous
                // row's media.
                holder.imageList.setAdapter(null);
                holder.imageList.setVisibility(View.GONE);
            }


        }
    }
    public void setCallBack(CommentCallBack callBack) {
        this.callBack = callBack;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        if (comments == null) {
            return 0;
        } else {
            return comments.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder.
        bindViewHolder((CommentViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private final TextView nicknameText;//用户昵称
        private final ImageView portraitView;//头像
        private final ImageView pictureView;//动态图片或者视频封面
        private final ImageView deleteIcon;//删除按钮
        private final TextView feedContentText;//动态内容
        private final TextView contentText;//评论内容
        private final TextView timeText;//评论时间
        ImageView praiseIcon;//点赞图标
        TextView praiseCountText;//点赞数量
        RelativeLayout praiseLayout;//点赞按钮
        RelativeLayout commentLayout;//评论按钮
        TextView commentCountText;//评论数量
        ImageView godIcon;//神评
        TextView praiseAddText;//点赞更新
        TextView commentAddText;//评论更新
        LottieAnimationView praiseAnim;//点赞动画
        LinearLayout deleteLayout;//删除确认布局
        ImageView cancelDeleteView;//取消删除按钮
        ImageView confirmDeleteView;//确认删除按钮
        RecyclerView imageList;//图片视频列表

        /**
         * Looks up every child view once so binds reuse the references.
         */
        public CommentViewHolder(View view) {
            super(view);
            timeText=view.findViewById(R.id.tv_comment_time);
            deleteIcon = view.findViewById(R.id.iv_delete_icon);
            contentText = view.findViewById(R.id.tv_comment_content);

            feedContentText = view.findViewById(R.id.tv_content);
            pictureView = view.findViewById(R.id.iv_picture);
            praiseIcon = view.findViewById(R.id.iv_b_praise_icon);
            praiseCountText = view.findViewById(R.id.tv_praise_count);
            portraitView = view.findViewById(R.id.iv_user_portrait);
            nicknameText = view.findViewById(R.id.tv_user_nickname);
            praiseLayout = view.findViewById(R.id.ll_praise);
            commentLayout = view.findViewById(R.id.ll_comment);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            godIcon=view.findViewById(R.id.iv_god_icon);
            praiseAddText=view.findViewById(R.id.tv_praise_add_tag);
            commentAddText=view.findViewById(R.id.tv_comment_add_tag);
            praiseAnim=view.findViewById(R.id.iv_b_praise_icon_anim);
            deleteLayout=view.findViewById(R.id.ll_delete);
            cancelDeleteView=view.findViewById(R.id.iv_cancel_delete);
            confirmDeleteView=view.findViewById(R.id.iv_confirm_delete);
            imageList=view.findViewById(R.id.rvImg);
        }
    }
}
