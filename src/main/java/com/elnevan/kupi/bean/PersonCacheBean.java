/*
 * Bundles one CommentMsgBean and two PublishBean references, praiseBean and publishBean, behind
 * plain accessors with no logic. Because the two PublishBean fields share a type, passing the
 * wrong one to a setter compiles without error. Serializing a filled instance requires both
 * referenced types to be Serializable.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;

public class PersonCacheBean implements Serializable{
    private CommentMsgBean commentMsgBean;

    private PublishBean praiseBean;

    private PublishBean publishBean;

    public CommentMsgBean getCommentMsgBean() {
        return commentMsgBean;
    }

    public PublishBean getPraiseBean() {
        return praiseBean;
    }

    public PublishBean getPublishBean() {
        return publishBean;
    }

    public void setCommentMsgBean(CommentMsgBean commentMsgBean) {
        this.commentMsgBean = commentMsgBean;
    }

    public void setPraiseBean(PublishBean praiseBean) {
        this.praiseBean = praiseBean;
    }

    public void setPublishBean(PublishBean publishBean) {
        this.publishBean = publishBean;
    }
}
