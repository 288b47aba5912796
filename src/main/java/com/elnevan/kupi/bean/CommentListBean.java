/*
 * Holds either a page of comments in comments or the fields of a single comment row. Parsing fills
 * whichever the answer carries and leaves the rest null or 0.
 */
package com.elnevan.kupi.bean;

import java.util.List;

/**
 * A page of comments (comments), or, on the older detail screen, one comment row.
 */
public class CommentListBean {
    private List<CommentBean> comments;
    private String id;
    private String content;
    /**
     * isLiked is an int but likecount is a String, so raising the count locally means parsing and
     * rewriting it, for example from "9" to "10".
     */
    private int isLiked;
    private String likecount;
    private UserInfo userInfo;

    public List<CommentBean> getComments() {
        return comments;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public String getLikecount() {
        return likecount;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public void setLikecount(String likecount) {
        this.likecount = likecount;
    }
}
