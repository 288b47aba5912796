/*
 * Carries one comment as shown on detail screens: the author and the user replied to, the text,
 * attached media and counters. Most fields come only from parsing. The like state, the follow flag
 * and replyDirectly have setters and so can be changed locally. spannableContent is a public field
 * left for whoever renders the text.
 */
package com.elnevan.kupi.bean;

import android.text.SpannableString;
import java.util.List;

/**
 * A comment or reply of the detail and comment-detail screens, author fields flattened.
 * spannableContent caches the rendered text and is never sent or received.
 */
public class CommentBean {
    private int id;
    private String userid;
    private String userNickname;
    private String userAvatar;
    private int isAnonymous;
    private String replyUserId;
    private String replyUserNickname;
    private int replyUserAnonymous;
    private String content;
    private int depth;
    /**
     * likecount and liked are set separately, so a local like updates both. For example, liked
     * goes from false to true and likecount from 7 to 8.
     */
    private int likecount;
    private int commentcount;
    private boolean liked;
    private boolean currentFollowTarget;
    private boolean replyDirectly;
    /**
     * Reuses FeedListBean's image and video types. Either list is null when the answer carries
     * none.
     */
    private List<FeedListBean.ImageInfo> images;
    private List<FeedListBean.VideoInfo> videos;
    /**
     * Public so a renderer can store and reuse the built text without a setter. Being transient,
     * it is null on every freshly parsed comment.
     */
    public transient SpannableString spannableContent;

    public int getCommentcount() {
        return commentcount;
    }

    public String getContent() {
        return content;
    }

    public int getDepth() {
        return depth;
    }

    public int getId() {
        return id;
    }

    public List<FeedListBean.ImageInfo> getImages() {
        return images;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public int getLikecount() {
        return likecount;
    }

    public int getReplyUserAnonymous() {
        return replyUserAnonymous;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserNickname() {
        return replyUserNickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserid() {
        return userid;
    }

    public List<FeedListBean.VideoInfo> getVideos() {
        return videos;
    }

    public boolean isCurrentFollowTarget() {
        return currentFollowTarget;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isReplyDirectly() {
        return replyDirectly;
    }

    public void setCurrentFollowTarget(boolean currentFollowTarget) {
        this.currentFollowTarget = currentFollowTarget;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setReplyDirectly(boolean replyDirectly) {
        this.replyDirectly = replyDirectly;
    }
}
