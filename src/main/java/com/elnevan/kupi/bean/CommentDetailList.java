/*
 * Holds one set of comments as two CommentVo lists, the regular ones and the hot ones, with plain
 * accessors and no logic.
 */
package com.elnevan.kupi.bean;

import java.util.List;

public class CommentDetailList {
    private List<CommentVo> comments;
    private List<CommentVo> hotComments;

    public List<CommentVo> getComments() {
        return comments;
    }

    public List<CommentVo> getHotComments() {
        return hotComments;
    }

    public void setComments(List<CommentVo> comments) {
        this.comments = comments;
    }

    public void setHotComments(List<CommentVo> hotComments) {
        this.hotComments = hotComments;
    }
}
