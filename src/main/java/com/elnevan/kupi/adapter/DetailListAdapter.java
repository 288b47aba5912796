/*
 * Shows comments in a RecyclerView, one row per CommentListBean, with avatar, nickname, time, like
 * count and content. onCreateViewHolder inflates the single row layout, and onBindViewHolder
 * passes each item and its position to NormalViewHolder.bindData, which fills the views and sets
 * the click handlers. The list is shared with the caller: a like tap edits the bean in place and
 * then tells the DetailCallBack, so later binds show the new state. Tapping the avatar or nickname
 * logs an event and opens that user's profile.
 */
package com.elnevan.kupi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentListBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.impl.DetailCallBack;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.GlideCircleTransform;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.video.utils.PUtil;

import java.util.List;

public class DetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Kept by reference, so the caller and this adapter see the same beans; like taps change them,
     * and a rebind reads the changed values.
     */
    private List<CommentListBean> commentList;
    /**
     * Gets each comment right after it is liked locally, through onDiggCommentReady.
     */
    private DetailCallBack callBack;
    private Context context;

    public DetailListAdapter(Context context, List<CommentListBean> commentList, DetailCallBack callBack) {
        this.context = context;
        this.commentList = commentList;
        this.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if(commentList==null){
            return 0;
        }
        return commentList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof  NormalViewHolder){
            ((NormalViewHolder)holder).bindData(commentList.get(position),position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored and every row uses detail_normal_item; the row is not attached to
        // parent because RecyclerView attaches it itself.
        return new NormalViewHolder(LayoutInflater.from(context).inflate(R.layout.detail_normal_item,parent,false));
    }

    private class NormalViewHolder extends RecyclerView.ViewHolder{
        TextView commentTitle; //评论模块title
        ImageView avatarView; //头像控件
        TextView nicknameView; //昵称控件
        TextView timeView; //时间控件
        TextView praiseCountView; //点赞数控件
        ImageView praiseIcon; //点赞按钮控件
        TextView contentView; //评论内容控件


        public NormalViewHolder(View itemView) {
            super(itemView);
            commentTitle=itemView.findViewById(R.id.tv_comment_title);
            avatarView=itemView.findViewById(R.id.iv_commentator_portrait);

            nicknameView=itemView.findViewById(R.id.tv_commentator_nickname);
            // Caps the nickname width at the screen width minus the dp2px result for 220, leaving
            // room for the other row items: on a 1080 px screen where that result is 660, the cap
            // is 420 px. The cap is set once per holder, not on each bind.
            nicknameView.setMaxWidth(PUtil.getScreenWidth(context) - ScreenUtils.dp2px(context, 220));

            timeView=itemView.findViewById(R.id.tv_comment_time);

            praiseCountView=itemView.findViewById(R.id.tv_praise_count);
            praiseIcon=itemView.findViewById(R.id.iv_praise_icon);

            contentView=itemView.findViewById(R.id.tv_comment_content);
        }

        public void bindData(final CommentListBean comment,int position){
            if(comment!=null){
                // Only the first row shows the section title. Both branches set visibility because
                // holders are reused, and a recycled first-row holder would otherwise keep its
                // title.
                if(position==0){
                    commentTitle.setVisibility(View.VISIBLE);
                }else{
                    commentTitle.setVisibility(View.GONE);
                }

                contentView.setText(comment.getContent());
                //为头像控件、昵称控件和时间控件设置内容
                final UserInfo userInfo=comment.getUserInfo();
                // The avatar load is skipped while ActivityUtils reports the context's activity
                // destroyed, because Glide will not start a load for a destroyed Activity.
                if(userInfo!=null && !ActivityUtils.isActivityDestroyed(context)){
                    Glide.with(context)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop()
                                    .transform(new GlideCircleTransform())
                                    .error(R.mipmap.default_header_icon)
                                    .placeholder(R.mipmap.default_header_icon)
                            )
                            .load(userInfo.getAvatar())
                            .into(avatarView);

                    nicknameView.setText(userInfo.getNickname());
                    timeView.setText(userInfo.getCreatetime());
                }

                praiseCountView.setText(comment.getLikecount());
                // An isLiked of 0 means not liked and picks the grey icon and text; any other
                // value shows the pressed icon and red text.
                praiseIcon.setImageResource(comment.getIsLiked()==0?R.mipmap.praise_normal_icon:R.mipmap.praise_pressed_icon);
                praiseCountView.setTextColor(context.getResources().getColor(comment.getIsLiked()==0?R.color.color_9F9F9F:R.color.color_F0240E));
                //为点赞控件绑定点击事件
                praiseIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only an unliked comment reacts. Once it is liked, further taps do
                        // nothing, so there is no unlike path.
                        if(comment.getIsLiked()==0){
                            //点赞
                            comment.setIsLiked(1);
                            // The count is a numeric string: "12" becomes "13" and is written back
                            // to the bean, so a rebind shows it.
                            comment.setLikecount(String.valueOf(Integer.parseInt(comment.getLikecount())+1));

                            praiseCountView.setText(comment.getLikecount());
                            praiseIcon.setImageResource(R.mipmap.praise_pressed_icon);
                            praiseCountView.setTextColor(context.getResources().getColor(R.color.color_F0240E));

                            // The bean and views are updated before the callback, so the row shows
                            // the like at once.
                            callBack.onDiggCommentReady(comment);
                        }
                    }
                });

                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The analytics event and the tracking upload fire on every tap, carrying
                        // the comment id and the current time in milliseconds, even when userInfo
                        // is null.
                        UmEventUtils.onEvent(context,"other_profile","enter","detail_comment");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(),comment.getId(), "other_profile", "enter",String.valueOf(System.currentTimeMillis()), "detail_comment", "clk", "");
                        if(userInfo!=null){
                            PageJumpIn.jumpToPersonalCenter(context,userInfo);
                        }
                    }
                });

                nicknameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmEventUtils.onEvent(context,"other_profile","enter","detail_comment");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(),comment.getId(), "other_profile", "enter",String.valueOf(System.currentTimeMillis()), "detail_comment", "clk", "");
                        if(userInfo!=null){
                            PageJumpIn.jumpToPersonalCenter(context,userInfo);
                        }
                    }
                });
            }
        }
    }
}
