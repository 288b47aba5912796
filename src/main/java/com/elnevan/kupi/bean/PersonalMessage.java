/*
 * Carries one message record as a mutable, Serializable bean with no behaviour: identifiers for
 * the user, comment, feed comment, feed and target, their contents and statuses, media lists,
 * display fields and an update time. The image and video lists reuse the nested
 * FeedListBean.ImageInfo and FeedListBean.VideoInfo types, so changes to those types change what
 * this bean holds. Every field except isanonymous is a reference that stays null until set, and
 * every getter hands back the stored object itself.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

public class PersonalMessage implements Serializable {

    /**
     * This is stored separately from commentId below, and nothing here keeps the two identifiers
     * in step.
     */
    private String feedCommentId;
    private String userid;
    private String commentId;
    private String avatar;
    private String commentContent;
    /**
     * Statuses are free-form Strings with no enforced set of allowed values, so callers comparing
     * them must match the exact text supplied.
     */
    private String commentStatus;
    /**
     * The underscore in comment_images and comment_videos carries into the accessor names, so
     * their bean property names keep it too, unlike the camel-case images and videos lists.
     */
    private List<FeedListBean.ImageInfo> comment_images;
    private List<FeedListBean.VideoInfo> comment_videos;
    private String feedCategory;
    private String feedCommentContent;
    private String feedCommentStatus;
    private String feedContent;
    private String feedId;
    private String feedThumbnail;
    /**
     * This identifier sits beside feedId and commentId, and the bean does not relate it to either.
     */
    private String id;
    private List<FeedListBean.ImageInfo> images;
    /**
     * This is the only primitive field, an int that is 0 until set, and any meaning of other
     * values is decided by callers, not here.
     */
    private int isanonymous;
    /**
     * This is held as a String rather than a number, so a count must be parsed before arithmetic
     * and may be null.
     */
    private String num;
    private String targetContent;
    private String targetId;
    private String targetStatus;
    private String type;
    /**
     * This is stored as raw text with no parsing, so its format is whatever the setter was given.
     */
    private String updatetime;
    private String username;
    private List<FeedListBean.VideoInfo> videos;

    public String getAvatar() {
        return avatar;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    /**
     * Returns the live list, not a copy, so editing it edits this record.
     */
    public List<FeedListBean.ImageInfo> getComment_images() {
        return comment_images;
    }

    public List<FeedListBean.VideoInfo> getComment_videos() {
        return comment_videos;
    }

    public String getFeedCategory() {
        return feedCategory;
    }

    public String getFeedCommentContent() {
        return feedCommentContent;
    }

    public String getFeedCommentId() {
        return feedCommentId;
    }

    public String getFeedCommentStatus() {
        return feedCommentStatus;
    }

    public String getFeedContent() {
        return feedContent;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedThumbnail() {
        return feedThumbnail;
    }

    public String getId() {
        return id;
    }

    public List<FeedListBean.ImageInfo> getImages() {
        return images;
    }

    public int getIsanonymous() {
        return isanonymous;
    }

    public String getNum() {
        return num;
    }

    public String getTargetContent() {
        return targetContent;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetStatus() {
        return targetStatus;
    }

    public String getType() {
        return type;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public List<FeedListBean.VideoInfo> getVideos() {
        return videos;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentStatus(String commentStatus) {
        this.commentStatus = commentStatus;
    }

    public void setComment_images(List<FeedListBean.ImageInfo> comment_images) {
        this.comment_images = comment_images;
    }

    public void setComment_videos(List<FeedListBean.VideoInfo> comment_videos) {
        this.comment_videos = comment_videos;
    }

    public void setFeedCategory(String feedCategory) {
        this.feedCategory = feedCategory;
    }

    public void setFeedCommentContent(String feedCommentContent) {
        this.feedCommentContent = feedCommentContent;
    }

    public void setFeedCommentId(String feedCommentId) {
        this.feedCommentId = feedCommentId;
    }

    public void setFeedCommentStatus(String feedCommentStatus) {
        this.feedCommentStatus = feedCommentStatus;
    }

    public void setFeedContent(String feedContent) {
        this.feedContent = feedContent;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFeedThumbnail(String feedThumbnail) {
        this.feedThumbnail = feedThumbnail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(List<FeedListBean.ImageInfo> images) {
        this.images = images;
    }

    public void setIsanonymous(int isanonymous) {
        this.isanonymous = isanonymous;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setTargetContent(String targetContent) {
        this.targetContent = targetContent;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetStatus(String targetStatus) {
        this.targetStatus = targetStatus;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideos(List<FeedListBean.VideoInfo> videos) {
        this.videos = videos;
    }
}
