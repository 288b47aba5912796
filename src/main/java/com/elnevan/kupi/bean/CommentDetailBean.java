package com.elnevan.kupi.bean;

import java.util.List;

/**
 * A comment with a page of its replies.
 */
public class CommentDetailBean {
    private CommentBean rootComment;
    private List<CommentBean> comments;

    public List<CommentBean> getComments() {
        return comments;
    }

    public CommentBean getRootComment() {
        return rootComment;
    }
}
