/*
 * Holds the data for publishing one comment: its text, the poster, the feed and target comment it
 * answers, and optional image paths or a video path. Callers fill it through setters and read it
 * back through getters. The one derived value is the category, which getCategory rebuilds from the
 * media fields on every call instead of returning what was stored.
 */
package com.elnevan.kupi.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class CommentPublishBean implements Serializable {

    private int category; /**评论分类  0纯文字 1视频 2图片 */

    private String content; /**评论内容*/

    private List<String> imgPaths; /**图片路径集合   category为2的时候需要传*/

    private String target;  /**评论目标*/

    private int targetCommentDepth; /**评论目标级别*/

    private String userId; /**评论发布者id*/

    private String feedId; /**评论所属内容id*/

    private String videoPath; /**视频路径   category为1的时候需要传*/

    private String commentId;

    private String rootCommentId;

    /**
     * Derives the category and writes it back. A non-empty videoPath gives 1 even when images are
     * also set. Otherwise a non-null, non-empty imgPaths gives 2, and anything else gives 0. For
     * example, videoPath null and imgPaths holding one path yields 2. Any value passed to
     * setCategory is replaced on the next call.
     */
    public int getCategory() {
        category = !TextUtils.isEmpty(videoPath) ? 1 : (imgPaths != null && imgPaths.size() >0) ? 2 : 0;
        return category;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getFeedId() {
        return feedId;
    }

    public List<String> getImgPaths() {
        return imgPaths;
    }

    public String getRootCommentId() {
        return rootCommentId;
    }

    public String getTarget() {
        return target;
    }

    public int getTargetCommentDepth() {
        return targetCommentDepth;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setImgPaths(List<String> imgPaths) {
        this.imgPaths = imgPaths;
    }

    public void setRootCommentId(String rootCommentId) {
        this.rootCommentId = rootCommentId;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetCommentDepth(int targetCommentDepth) {
        this.targetCommentDepth = targetCommentDepth;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
