/*
 * Plain data holder for one comment: its text, author fields, counts, media lists and flags, with
 * one getter and setter per field and no logic. It is recursive: a CommentVo can hold one nested
 * CommentVo and a list of more, so replies can form a tree of any depth.
 */
package com.elnevan.kupi.bean;

import java.util.List;

/**
 * 评论信息内容
 *
 */
public class CommentVo {
    private boolean canReply;
    /**
     * A single nested comment of the same type; nothing here limits how deep the nesting goes.
     */
    private CommentVo comment;
    private String commentId;
    /**
     * Child comments, also of type CommentVo, so each entry may carry its own comments list.
     */
    private List<CommentVo> comments;
    private String content;
    /**
     * depth, level, likeCount, replyCount and status are all kept as strings, so a caller that
     * needs a number must parse them.
     */
    private String depth;
    private String dt;
    /**
     * Images and videos reuse the nested ImageInfo and VideoInfo types from FeedListBean.
     */
    private List<FeedListBean.ImageInfo> images;
    private boolean isExcellent;
    private boolean isHot;
    /**
     * Unlike CommentListBean, which keeps the like state as an int and the count in likecount,
     * this type uses a boolean here and likeCount below.
     */
    private boolean isLiked;
    private boolean isReply;
    private List<String> lastList;
    private String level;
    private String likeCount;
    private String replyCount;
    private String replyUserNickname;
    private String rootCommentId;
    private String status;
    private String userAvatar;
    private String userId;
    private String userNickname;
    private List<FeedListBean.VideoInfo> videos;

    /**
     * Returns the nested comment as stored, which is null until setComment is called.
     */
    public CommentVo getComment() {
        return comment;
    }

    public String getCommentId() {
        return commentId;
    }

    public List<CommentVo> getComments() {
        return comments;
    }

    public String getContent() {
        return content;
    }

    public String getDepth() {
        return depth;
    }

    public String getDt() {
        return dt;
    }

    public List<FeedListBean.ImageInfo> getImages() {
        return images;
    }

    public List<String> getLastList() {
        return lastList;
    }

    public String getLevel() {
        return level;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public String getReplyUserNickname() {
        return replyUserNickname;
    }

    public String getRootCommentId() {
        return rootCommentId;
    }

    public String getStatus() {
        return status;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public List<FeedListBean.VideoInfo> getVideos() {
        return videos;
    }

    /**
     * Boolean setters drop the is prefix: isHot() reads the field isHot and setHot(...) writes it,
     * while canReply is read through isCanReply().
     */
    public boolean isCanReply() {
        return canReply;
    }

    public boolean isExcellent() {
        return isExcellent;
    }

    public boolean isHot() {
        return isHot;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isReply() {
        return isReply;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public void setComment(CommentVo comment) {
        this.comment = comment;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setComments(List<CommentVo> comments) {
        this.comments = comments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public void setExcellent(boolean excellent) {
        isExcellent = excellent;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public void setImages(List<FeedListBean.ImageInfo> images) {
        this.images = images;
    }

    public void setLastList(List<String> lastList) {
        this.lastList = lastList;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setReply(boolean reply) {
        isReply = reply;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public void setReplyUserNickname(String replyUserNickname) {
        this.replyUserNickname = replyUserNickname;
    }

    public void setRootCommentId(String rootCommentId) {
        this.rootCommentId = rootCommentId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setVideos(List<FeedListBean.VideoInfo> videos) {
        this.videos = videos;
    }
}
